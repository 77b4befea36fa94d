/*
 * Test-UI model for HTTP POST operations with an XML body. The body is stored as the value of the
 * first argument, and invocation follows the same flag-driven rules as the form model.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.extensions.ArgumentInfo;
import com.adobe.flexbuilder.DCDService.extensions.InvocationException;
import com.adobe.flexbuilder.DCDService.extensions.UnsupportedTypeException;
import com.adobe.flexbuilder.DCDService.introspection.data.DataIntrospectionException;

import java.util.LinkedList;

public class TestuiModelHTTPPostXml extends TestuiModelHTTPPost implements ITestuiModelHTTPPostXml
{
	public TestuiModelHTTPPostXml(IFlexServiceOperation operation)
    {
        super(operation);
    }
	
	/**
	 * Requires at least one argument; the XML text read here is the first argument's value.
	 */
	public final String getXmlInput()
    {
		ArgumentInfo info = getArguments().get(0); // there should only be one argument
		
		return info.getArgumentValue();
    }
    
    /**
     * Writes the XML into that same first argument, so getXmlInput() returns it and it is sent
     * when argument entry is active.
     */
    public final void setXmlInput(final String xml)
    {
    	getArguments().get(0).setArgumentValue(xml);
    }

	@Override
	protected void doInvokeOperationUsingInvoker(
			LinkedList<ArgumentInfo> arguments)
			throws InvocationException, DataIntrospectionException,
			UnsupportedTypeException {
		
		// Basic credentials are added only when authentication is required; arguments and sample
		// response are each replaced by null when their flag is off.
		if (getState().isAuthenticationRequired())
    	{
    		getInvoker().invoke(getState().isEnterArgumentsActive() ? arguments : null, 
    				getState().isEnterSampleResponseActive() ? getSampleResponse() : null, getBasicUsername(), getBasicPassword(), null, null, null);
    	}
    	else
    	{
    		getInvoker().invoke(getState().isEnterArgumentsActive() ? arguments : null,
    				getState().isEnterSampleResponseActive() ? getSampleResponse() : null, null, null, null, null, null);
    	}
	}
}
