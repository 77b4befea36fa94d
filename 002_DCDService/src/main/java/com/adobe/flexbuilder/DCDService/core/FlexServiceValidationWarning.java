package com.adobe.flexbuilder.DCDService.core;

/**
 * Warning while validating the input Service.
 */
public class FlexServiceValidationWarning extends Exception
{

	static final long serialVersionUID = 1L;

	/**
     * @param message
     */
    public FlexServiceValidationWarning(String message)
    {
        // Message-only form; a warning is an Exception type but is collected, not thrown, by the
        // validation context.
        super(message);
        
    }

    /**
     * @param e
     */
    public FlexServiceValidationWarning(Exception e)
    {
        // Wraps another exception as the cause.
        super(e);
    }
}
