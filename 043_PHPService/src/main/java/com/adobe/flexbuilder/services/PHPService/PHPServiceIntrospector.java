package com.adobe.flexbuilder.services.PHPService;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.extensions.IntrospectionCancelledException;
import com.adobe.flexbuilder.DCDService.extensions.IntrospectionException;
import com.adobe.flexbuilder.DCDService.extensions.ServiceIntrospectorBase;

import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.io.amf.client.exceptions.ClientStatusException;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;
import flex.messaging.messages.AcknowledgeMessage;
import flex.messaging.messages.ErrorMessage;
import flex.messaging.messages.RemotingMessage;
import flex.messaging.util.UUIDUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

public class PHPServiceIntrospector extends ServiceIntrospectorBase implements IPHPServiceIntrospector
{
	/**
	 * Name of the class on the server implementing the introspection
	 */
	private static final String _INTROSPECTOR_CLASS_NAME = "Zend_Amf_Adobe_Introspector";
	
	/**
	 * Name of the function on the class that needs to be called
	 */
	private static final String _INTROSPECTION_FUNCTION_NAME = "introspect";

	/**
	 * URL of the gateway where the introspection class is dropped.
	 */
	private String _url;
	

	/**
	 * cTor
	 */
	public PHPServiceIntrospector()
	{
		super();
	}
	

	public void init(IFlexService service)
	{
		super.init(service);
	
		// The endpoint is captured once here; a later endpoint change on the service is not seen
		// until init runs again.
		_url = service.getAbsoluteEndpointUrl();
	}
	

	/**
	 * Overriding the doIntrospect implementation in the base class.
	 */
	protected String doIntrospect()	throws IntrospectionException
	{
		//Get service config parameters
		  String className = getService().getConfig().getParams().get(PHPConfigParams.PHP_CLASS_NAME.attributeName());
		
		//Make call to the introspector class
		AMFConnection amfConnection = new AMFConnection();
		
		try
		{
			// A connect failure is rethrown with only its message, so the caller sees an
			// IntrospectionException and never a ClientStatusException.
			amfConnection.connect(_url);
		}
		catch(ClientStatusException cse)
		{
			throw new IntrospectionException(cse.getMessage());
		}
		
		// The configured PHP class name is the single argument passed to the server-side
		// introspect call.
		Object[] args = new Object[] { className };
		
		RemotingMessage message = new RemotingMessage();
		message.setMessageId(UUIDUtils.createUUID());
		message.setOperation(_INTROSPECTION_FUNCTION_NAME);
		message.setBody(args);
		message.setSource(_INTROSPECTOR_CLASS_NAME);
		message.setDestination(_INTROSPECTION_FUNCTION_NAME);
				
		Object returnValue = null;
		
		// Encoding 3 selects AMF3; setInstantiateTypes(false) keeps the reply as generic maps
		// instead of mapping it onto local classes.
		amfConnection.setObjectEncoding(3);
		amfConnection.setInstantiateTypes(false);
		
		try 
		{
			returnValue = amfConnection.call(null, new Object[] {message});
		}
		catch(ClientStatusException cse)
		{
			String msg = null;
			// A client error without a message is reported as the fixed key SERVER_INTERNAL_ERROR.
			if (cse.getMessage() == null)
				throw new IntrospectionException("SERVER_INTERNAL_ERROR");
			
			
			// This message means the reply was not AMF (for example a PHP error page), so the raw
			// HTTP body is read and shown under a localized heading.
			if (cse.getMessage().equals("Unsupported AMF version"))
			{
				msg = getNonAMFResponse(cse.getHttpResponseInfo());
				msg = Messages.getString("PHPIntrospection.error.production") + "\n\n" + msg;
			}
			else
				msg = cse.getMessage();
			
			throw new IntrospectionException(msg);
		}
		catch(ServerStatusException sse)
		{
			// Server faults are reported as the status message plus, when the data is an
			// ErrorMessage, its fault string and detail on separate lines.
			String msg = sse.getMessage() + "\n\n";
			Object obj = sse.getData();
			if (obj != null)
			{
				if (obj instanceof ErrorMessage)
				{
					ErrorMessage e = (ErrorMessage)obj;
					msg += e.faultString + "\n";
					msg += e.faultDetail + "\n";
				}
				else
					msg += obj.toString();
			}
			throw new IntrospectionException(msg);
		}
		finally
		{
			// The connection is closed on every path, including the error paths that throw above.
			amfConnection.close();
		}
		
		// The reply is cast to AcknowledgeMessage without a check; only a String body is returned,
		// anything else gives null.
		returnValue = ((AcknowledgeMessage)returnValue).getBody();
		if (returnValue instanceof String)
			return ((String)returnValue);
		else
			return null;
	}

/**
  *  Get the exception message for non-amf http responses.
  *  This implementation extracts the http response string and returns to the client
 * @param httpResponseInfo
 * @return non-amf http response details
*/
	private String getNonAMFResponse(AMFConnection.HttpResponseInfo httpResponseInfo)
	{
		InputStream s = httpResponseInfo.getResponseInputStream();
		String response = "";

		BufferedReader in = new BufferedReader(new InputStreamReader(s));
		try {
			String line = "";
		
			while ((line = in.readLine()) != null)
			{
			   // Lines are joined with no separator, so the line breaks of the response are lost.
			   response += line;
			}
			in.close();
		}
		catch (IOException ioe) {};
		return response;
	}
	
		
	@Override
	protected void installIntrospector()
	{
		//Not implemented for PHP
	}
	
	@Override
	protected boolean addIpToIntrospector(String dnsNameOrIpAddress)
	{
		// Returns true because PHP has no introspector file to update.
		return true;
		//There is no introspector file for PHP
	}

	@Override
	public boolean addEntryToACL()
	{
		//Not implemented for PHP 
		return false;
	}
	
	@Override
	public void validateInstallation() throws IntrospectionCancelledException
	{
		//Not implemented for PHP 
	}

	@Override
	public boolean IsPHPFileValid() throws IntrospectionException
	{
		return true;
	}

	@Override
	public boolean isInstallationValid()
	{
		return true;
	}

	@Override
	public boolean isInstalledOnServer()
	{
		return true;
	}

	public Map<String, String> getTypeConverisonMap()
	{
		return PHPToFiberTypeMap.getTypeMap();
	}
}
