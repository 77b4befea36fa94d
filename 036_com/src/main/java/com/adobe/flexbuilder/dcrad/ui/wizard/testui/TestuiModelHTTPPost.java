/*
 * Shared base for the HTTP POST test models, creating and exposing a TestuiStateHTTPPost. Because
 * getState() is final, the form and XML subclasses read this same state.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;

public abstract class TestuiModelHTTPPost extends TestuiModelHTTP implements ITestuiModelHTTPPost
{
	private TestuiStateHTTPPost _state;
	
	public TestuiModelHTTPPost(IFlexServiceOperation operation)
    {
        super(operation);
    }

	protected TestuiState createTestuiWizardState()
    {
        _state = new TestuiStateHTTPPost();
        return _state;
    }
    
    @Override
    public final TestuiStateHTTPPost getState()
    {
        return _state;
    }
}
