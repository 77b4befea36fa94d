package com.adobe.flexbuilder.DCDService.extensions;

import com.adobe.flexbuilder.DCDService.Messages;

/**
 * Base Exception thrown if the invocation of a service failed.
 * Use the getReason() accessor to get exact reason
 * <p>
 * 
 */
public class InvocationException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Defines the different invocation errors which can occur
	 * <p>
	 * 
	 */
	public enum InvocationExceptionReason
	{		
		//each reason holds the properties file key of its message
		INVOKE_ERROR("OperationInputOutputPage.ErrorInvoke"), 
		INVALID_URL("OperationInputOutputPage.HTTPInvalidURL"), 
		CONNECTION_ERROR("OperationInputOutputPage.HTTPConnectionError"), 
		INVALID_XML_RESPONSE("OperationInputOutputPage.InvalidXMLResponse"),
		SERVER_INVOKE_ERROR("OperationInputOutputPage.ErrorInvokeServer"),
		SERVER_INTERNAL_ERROR("OperationInputOutputPage.ServerInternalError"),
		AMF_INVOKE_ERROR("OperationInputOutputPage.ErrorInvokeAMF"),
		SOAP_ENCODE_ERROR("OperationInputOutputPage.SOAPEncodeError");
		
		/**
		 * The key in the properties file
		 */
		private String _key = null;
		
		private InvocationExceptionReason(String propertiesFileKey)
		{
			_key = propertiesFileKey;
		}
		
		/**
		 * Return the message corresponding to the reason given
		 * 
		 * @return
		 */
		public String getMessage()
		{
			// The message is looked up on every call, not cached.
			return Messages.getString(_key);
		}
		
		/**
		 * Return the message corresponding to the reason and
		 * object passed as parameters to the message
		 * 
		 * @param arguments
		 * @return
		 */
		public String getMessage(Object ... arguments)
		{
			return Messages.getString(_key, arguments);
		}
	
	}
		
	/**
	 * The reason for the error. 
	 */
	private InvocationExceptionReason _reason = null;
	/**
	 * The server response, if any 
	 */
	private String _response = null;
	
	/**
	 * Creates a new Invocation Exception with the given reason
	 * <p>
	 * Note : reason cannot be null.
	 * 
	 * @param reason 
	 */
	public InvocationException(InvocationExceptionReason reason)
	{
		super(reason.getMessage());
		_reason = reason;
	}
	
	/**
	 * Create an exception with the reason and a textual detail
	 * @param reason
	 * @param details
	 */
	public InvocationException(InvocationExceptionReason reason, String details)
	{
		super(reason.getMessage(details));
		_reason = reason;
	}
	
	/** Creates an exception with reason and parameters (such as server response)
	 * to the reason
	 * 
	 * @param reason
	 * @param arguments
	 */
	public InvocationException(InvocationExceptionReason reason, Object ... arguments)
	{
		super(reason.getMessage(arguments));
		_reason = reason;
	}
	
	public InvocationExceptionReason getReason()
	{
		return _reason;
	}
	
	public String getResponse()
	{
		return _response;
	}
	
	public void setResponse(String response)
	{
		// The response is never set by any constructor. It stays null unless the thrower sets it.
		_response = response;
	}
}
