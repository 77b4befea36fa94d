package com.adobe.flexbuilder.DCDService.extensions;

import com.adobe.flexbuilder.DCDService.Messages;

/**
 * This exception will be thrown by the introspection compilation phase if for some reason a particular introspection
 * datatype cannot be used.  For example, multi-dimensional arrays are not supported.  This exception should
 * provide a message describing what went wrong if valid
 *
 */
public class UnsupportedTypeException extends Exception
{      
	private static final long serialVersionUID = 1L;

	/**
	 * Each constant holds a message key that is resolved through Messages whenever a message is
	 * requested.
	 */
	public enum Reason
    {
        MULTI_DIMENSION_ARRAY("UnsupportedTypeException.MultiDimensionArray"); //$NON-NLS-1$
        
        private String _key = null;
        
        Reason(String key)
        {
            _key = key;
        }
        
        public String getMessage()
        {
            return Messages.getString(_key);
        }
        
        public String getMessage(Object... arguments)
        {
            return Messages.getString(_key, arguments);
        }
    }
    
    private Reason _reason = null;
    
    /**
     * The key's message is formatted with the arguments only when some are given. With none, the
     * plain message is used.
     */
    public UnsupportedTypeException(Reason reason, Object... arguments)
    {
        // the message key follows the format ExceptionName.Reason
        super(arguments.length > 0 ? reason.getMessage(arguments) : reason.getMessage());
    
        // assign the reason
        _reason = reason;
    }
    
    
    /**
     * The given text becomes the exception message as is, and the reason's key is not looked up.
     */
    public UnsupportedTypeException(Reason reason, String details)
    {
        super(details);
        _reason = reason;
    }
    
    public Reason getReason()
    {
        return _reason;
    }
    
}
