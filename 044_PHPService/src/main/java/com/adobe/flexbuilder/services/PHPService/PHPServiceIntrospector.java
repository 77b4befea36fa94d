/*
 * Asks a PHP server over AMF to describe one service class and hands back the answer as a string.
 * init stores the service's absolute endpoint URL, so it must run before doIntrospect, which
 * connects to that URL and sends one RemotingMessage to the server-side introspector, with the PHP
 * class name as its only argument. Client and server failures are turned into
 * IntrospectionException messages. A reply that is not AMF is read as plain text by
 * getNonAMFResponse. Most other methods do nothing or return fixed values.
 */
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

	private static final String _INTROSPECTOR_CLASS_NAME = "Zend_Amf_Adobe_Introspector";
	private static final String _INTROSPECTION_FUNCTION_NAME = "introspect";
	/**
	 * Endpoint URL copied from the service in init; it stays null until init has run.
	 */
	private String _url;

	@Override
	public void init(IFlexService service)
	{
		super.init(service);
		_url = service.getAbsoluteEndpointUrl();
	}

	/**
	 * Calls the server-side introspector for the service class and returns
	 * its raw result, or null when the result is not a string
	 */
	protected String doIntrospect() throws IntrospectionException
	{
		// The PHP class name comes from the service's config params and is the only value in the
		// body of the message.
		String className = (String) getService().getConfig().getParams().get(PHPConfigParams.PHP_CLASS_NAME.attributeName());
		AMFConnection amfConnection = new AMFConnection();
	    try {
	    	amfConnection.connect(_url);
	    } catch(ClientStatusException cse) {
	    	throw new IntrospectionException(cse.getMessage());
	    }

	    Object[] args = {className};

	    RemotingMessage message = new RemotingMessage();
	    message.setMessageId(UUIDUtils.createUUID());
	    message.setOperation(_INTROSPECTION_FUNCTION_NAME);
	    message.setBody(args);
	    message.setSource(_INTROSPECTOR_CLASS_NAME);
	    // The destination is set to the same "introspect" string used as the operation.
	    message.setDestination(_INTROSPECTION_FUNCTION_NAME);
	    // AMF3 object encoding
	    amfConnection.setObjectEncoding(3);
	    amfConnection.setInstantiateTypes(false);

	    Object returnValue;
	    try
	    {
	    	// The message is passed as the only call argument, with a null command.
	    	returnValue = amfConnection.call(null, new Object[] {message} );
	    }
	    catch(ClientStatusException cse)
	    {
	    	String strMsg = null;
	    	if (cse.getMessage() == null)	{
	    		throw new IntrospectionException("SERVER_INTERNAL_ERROR");
	    	}
	    	else if (cse.getMessage().equals("Unsupported AMF version")) {
	    		strMsg =  (String) getNonAMFResponse(cse.getHttpResponseInfo());
	    		strMsg = Messages.getString("PHPIntrospection.error.production") + "\n\n" + strMsg;
	    	}
	    	else
	    		strMsg = cse.getMessage();
	    	throw new IntrospectionException(strMsg);
	    }
		catch(ServerStatusException sse)
		{
			// A server fault message is extended with the faultString and faultDetail of an
			// ErrorMessage, or with the toString of any other data.
			String strMsg = sse.getMessage() + "\n\n";
			Object obj = sse.getData();

			if(obj != null)
			{
				if(obj instanceof ErrorMessage)
				{
					ErrorMessage e = (ErrorMessage) obj;
					strMsg += e.faultString + "\n";
					strMsg += e.faultDetail + "\n";
				}
				else
					strMsg += obj.toString();
			}
			throw new IntrospectionException(strMsg);
		}
		finally {
			// Runs on success and on every exception path, so the connection is always closed.
			amfConnection.close();
		}

	    // The reply is cast to AcknowledgeMessage. A body that is not a String makes the method
	    // return null.
	    Object methodDataStr = ((AcknowledgeMessage)returnValue).getBody();
	    if(methodDataStr instanceof String)
	    {
	    	return (String) methodDataStr;
	    }
		else
			return null;
	}

	/**
	 * Joins the response lines with no separators. An IOException is swallowed, so the text read
	 * so far is returned.
	 */
	private String getNonAMFResponse(AMFConnection.HttpResponseInfo httpResponseInfo) {
		InputStream s = httpResponseInfo.getResponseInputStream();
		String response = "";

		BufferedReader in = new BufferedReader(new InputStreamReader(s));
		String line;
		try {
			while((line = in.readLine()) != null) {
				response += line;
			}
			in.close();
		} catch (IOException e) {
		}

		return response;
	}


	public void validateInstallation() throws IntrospectionCancelledException
	{
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.DCDService.extensions.ServiceIntrospectorBase#getTypeConverisonMap()
	 */
	public Map<String, String> getTypeConverisonMap()
	{
		// The PHP type mapping is taken from PHPToFiberTypeMap.
		return PHPToFiberTypeMap.getTypeMap();
	}

	public boolean addEntryToACL() {
		return false;
	}

	protected void installIntrospector() {
	}

	protected boolean addIpToIntrospector(String dnsNameOrIpAddress) {
		return true;
	}

	public boolean isInstallationValid() {
		return true;
	}

	@Override
	public boolean IsPHPFileValid() throws IntrospectionException {
		return true;
	}

	public boolean isInstalledOnServer() {
		return true;
	}
}
