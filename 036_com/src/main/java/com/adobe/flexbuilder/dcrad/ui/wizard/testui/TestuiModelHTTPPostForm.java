/*
 * Test-UI model for form-encoded HTTP POST operations. The invoker gets the arguments and sample
 * response only when their state flags are active, plus basic credentials when authentication is
 * required.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.extensions.ArgumentInfo;
import com.adobe.flexbuilder.DCDService.extensions.InvocationException;
import com.adobe.flexbuilder.DCDService.extensions.UnsupportedTypeException;
import com.adobe.flexbuilder.DCDService.introspection.data.DataIntrospectionException;

import java.util.LinkedList;

public class   TestuiModelHTTPPostForm extends TestuiModelHTTPPost implements ITestuiModelHTTPPostForm
{
	public TestuiModelHTTPPostForm(IFlexServiceOperation operation)
    {
        super(operation);
    }

	@Override
	protected void doInvokeOperationUsingInvoker(
			LinkedList<ArgumentInfo> arguments)
			throws InvocationException, DataIntrospectionException,
			UnsupportedTypeException
	{
		// The credentials are the only difference between the two branches; the final URL position
		// is always null, unlike in the GET model.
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
