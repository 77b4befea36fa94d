package com.adobe.flexbuilder.DCDService.core;

/**
 * Exception while validating the input Service.
 */
public class FlexServiceValidationException extends Exception
{

	static final long serialVersionUID = 1L;

	/**
     * @param message
     */
    public FlexServiceValidationException(String message)
    {
        // Message-only form.
        super(message);
        
    }

    /**
     * @param e
     */
    public FlexServiceValidationException(Exception e)
    {
        // Wraps another exception as the cause.
        super(e);
    }
}
