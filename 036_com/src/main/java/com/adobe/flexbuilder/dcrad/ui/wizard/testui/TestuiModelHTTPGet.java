/*
 * Test-UI model for HTTP GET operations. It keeps its own TestuiStateHTTPGet and a complete URL,
 * and builds the invoker call from that state's flags.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.extensions.ArgumentInfo;
import com.adobe.flexbuilder.DCDService.extensions.InvocationException;
import com.adobe.flexbuilder.DCDService.extensions.UnsupportedTypeException;
import com.adobe.flexbuilder.DCDService.introspection.data.DataIntrospectionException;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;

import java.util.LinkedList;

public class TestuiModelHTTPGet extends TestuiModelHTTP
{
	private TestuiStateHTTPGet _state;
	private String _completeUrl = ""; //$NON-NLS-1$

	public TestuiModelHTTPGet(IFlexServiceOperation operation)
    {
        super(operation);
    }
	
	/**
	 * Creates the GET state and keeps it so that getState() can return the subclass type;
	 * getState() returns null until this has run.
	 */
	protected TestuiState createTestuiWizardState()
    {
        _state = new TestuiStateHTTPGet();
        return _state;
    }
    
    @Override
    public TestuiStateHTTPGet getState()
    {
        return _state;
    }
    
    /**
     * Starts as an empty string; it is passed to the invoker only in the local server-project case
     * or when complete-URL entry is active.
     */
    public void setCompleteUrl(String url)
    {
    	_completeUrl = url;
    }
    
    public String getCompleteUrl()
    {
    	return _completeUrl;
    }

	@Override
	protected void doInvokeOperationUsingInvoker(
			LinkedList<ArgumentInfo> arguments) throws InvocationException,
			DataIntrospectionException, UnsupportedTypeException 
	{
		// Special case for calling HTTP service from Service project (local development).		
		if( (isHttpUrl() == false) && (DCRADUtility.isServerProject() == true) )
		{
			String s = DCRADUtility.getOutputFolderURL();
			String e = getFullUrl();
			// this URL will be used as the argument for invocation call.
			setCompleteUrl( DCRADUtility.getOutputFolderURL() + ((s.endsWith("/") == true) || (e.startsWith("/") == true) ? "" : "/") + e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// In this local case the argument list is always null, so only the built URL, any
			// sample response and the optional basic credentials reach the invoker.
			if (getState().isAuthenticationRequired())
	    	{
	    		getInvoker().invoke(null, getState().isEnterSampleResponseActive() ? getSampleResponse() : null, getBasicUsername(), getBasicPassword(), null, null, getCompleteUrl());
	    	}
	    	else
	    	{
	    		getInvoker().invoke(null, getState().isEnterSampleResponseActive() ? getSampleResponse() : null, null, null, null, null, getCompleteUrl());
	    	}					
		}
		else
		{
		
			// Otherwise each input is sent only when its state flag is active; when a flag is off,
			// the invoker gets null in that position, and the complete URL is passed only when
			// complete-URL entry is on.
			if (getState().isAuthenticationRequired())
	    	{
	    		getInvoker().invoke(getState().isEnterArgumentValuesActive() ? arguments : null, 
	    				getState().isEnterSampleResponseActive() ? getSampleResponse() : null, getBasicUsername(), getBasicPassword(), null, null, getState().isEnterCompleteUrlActive() ? getCompleteUrl() : null);
	    	}
	    	else
	    	{
	    		getInvoker().invoke(getState().isEnterArgumentValuesActive() ? arguments : null, 
	    				getState().isEnterSampleResponseActive() ? getSampleResponse() : null, null, null, null, null, getState().isEnterCompleteUrlActive() ? getCompleteUrl() : null);
	    	}
		}
	}
}
