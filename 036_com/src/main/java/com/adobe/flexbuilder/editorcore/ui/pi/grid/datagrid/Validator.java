package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

/**
 * Validators keep their last warning and error. Calling setError or setWarning stores the value
 * and tells the registered listener.
 */
abstract class Validator
{
	protected String warning;	
	protected String error;
	/**
	 * 
	 * @param dgColumnProperty -  the columnProperty being validated
	 * @param dataColumnConfigTreeNode -  the node that uses the Validator
	 */
	abstract public void validate(DataGridColumnConfigTreeNode.DGColumnProperty dgColumnProperty, DataGridColumnConfigTreeNode dataColumnConfigTreeNode);
	
	public boolean hasWarning()
	{
		// Null or whitespace-only text does not count as a warning.
		if(warning != null && !warning.trim().equals(""))
			return true;
		return false;
	}
	
	public boolean hasError()
	{
		if(error != null && !error.trim().equals(""))
			return true;
		
		return false;
	}
	
	public String getWarning()
	{
		return warning;
	}
	
	public String getError()
	{
		return error;
	}

	private IValidationListener listener;
	
	 /**
     * 
     * @param validationListener
     * @tiptext		Register listeners to validations to act up.
     */
    public void registerValidationListener(IValidationListener validationListener)
    {
		// Only one listener is kept; registering another replaces it.
		listener = validationListener;
	}
	 
    /**
     * @tiptext	inform the listener of notices such as "ValidationSuccess", "Error"  and "Warning"
     */
    protected void notifyValidation()
    {
    		if(listener != null)
    		{
    			// Errors take priority over warnings, and success is reported only when there is
    			// neither.
    			if(hasError())
    			{
    				listener.notifyValidatedWithErrors(error,this);
    			}
    			else if(hasWarning())
    			{
    				listener.notifyValidatedWithWarnings(warning,this);
    			}
    			else
    			{
    				listener.notifyValidationSuccess(this);
    			}
    		}
    }
 
    protected void setError(String error)
	{
		this.error = error;
		notifyValidation();
	}
   
    protected void setWarning(String warning)
	{
		this.warning = warning;
		notifyValidation();
	}
}
