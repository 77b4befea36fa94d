package com.adobe.flexbuilder.services.PHPService.serverproto;

import com.adobe.flexbuilder.services.PHPService.Messages;

import flex.messaging.io.amf.ASObject;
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

import org.apache.commons.lang.StringUtils;

/**
 * This class is meant to be used to invoke a remote method on the server via AMF. It assumes
 * that the server method will return an object and thus cannot be used if the return type is
 * void.
 */
public class AbstractAMFOperation {
	
	/**
	 * The endpoint we wish to send the message to
	 */
	private String fEndpointUrl;
	
	/**
	 * The URL is kept as given and used unchanged on every invoke.
	 */
	protected AbstractAMFOperation(String urlText) {
		fEndpointUrl = urlText;
	}
	
	/**
	 * @return the endpoint url
	 */
	protected String getEndpointUrl() {
		return fEndpointUrl;
	}
	
	
	/**
	 * Invokes the given operation (server method) with the given arguments.
	 * 
	 * @param operationName the method to invoke
	 * @param source the source object (related to remoting destinations)
	 * @param destination the destination (related to remoting destinations)
	 * @param base64credentials basic authentication credentials
	 * @param args list of arguments to pass to the remote method
	 * @return Object the object returned by the server method. May be null
	 */
	public Object invoke(String operationName, String source, String destination, String base64credentials,  Object[] args) {
		
		AMFConnection amfConnection = new AMFConnection();
		try {
			amfConnection.connect(fEndpointUrl);
		} catch(ClientStatusException cse) {
			// Connection failures become unchecked exceptions carrying only the message, so
			// callers do not have to declare AMF exceptions.
			throw new RuntimeException(cse.getMessage());
		}
		
		RemotingMessage message = new RemotingMessage();
		message.setMessageId(UUIDUtils.createUUID());
		message.setOperation(operationName);
		
		// always send a body, even without arguments
		if(args == null) {
			args = new Object[0];
		}
		
		message.setBody(args);
		message.setSource(source);
		message.setDestination(destination);

		if(!StringUtils.isEmpty(base64credentials)) {
			message.setHeader("DSRemoteCredentials", base64credentials);
		}
		// AMF3 object encoding
		amfConnection.setObjectEncoding(3);
		// Responses stay as generic ASObjects and are not mapped to local Java classes.
		amfConnection.setInstantiateTypes(false);
		Object returnValue = null;
		try {
			// The remoting message is sent as the single argument of the call. Any failure below
			// still closes the connection in finally.
			returnValue = amfConnection.call(null, new Object[] { message });
		} catch(ClientStatusException cse) {
			
			String strMsg = null;
			if(cse.getMessage() == null) {
				throw new RuntimeException();
			} else if(cse.getMessage().equals("Unsupported AMF version")){
				strMsg = getNonAMFResponse(cse.getHttpResponseInfo());
			} else {
				strMsg = cse.getMessage();
			}
			
			throw new RuntimeException(strMsg);
		} catch(ServerStatusException sse) {
			
			
			String strMsg = sse.getMessage()+"\n\n";

			Object obj = sse.getData();
			// When args[1] is a map carrying a host, a colon in that host adds a hint that IPv6
			// hosts are not supported.
			if(args.length > 1 && args[1] instanceof ASObject) {
				ASObject as = (ASObject)args[1];
				String hostName = (String) as.get("host");
				if (hostName != null && hostName.contains(":")) 
				{
					strMsg+=Messages.getString("MySQLConfigurationDialog.IPv6Incompatible")+"\n";
				}
			}
			
			if(obj != null) {
				if(obj instanceof ErrorMessage) {
					ErrorMessage e = (ErrorMessage)obj;
					strMsg+=e.faultString+"\n";
				} else {
					strMsg+=obj.toString();
				}
				
			}
			throw new RuntimeException(strMsg);
		} finally {
			amfConnection.close();
		}
		
		// A successful call is expected to return an AcknowledgeMessage. Any other result throws a
		// ClassCastException.
		AcknowledgeMessage message2 = (AcknowledgeMessage)returnValue;
		return message2.getBody();
		
	}
	
	/**
	 * Lines are joined with no separators after a leading newline. A read error silently keeps
	 * what was read so far.
	 */
	private String getNonAMFResponse(AMFConnection.HttpResponseInfo httpResponseInfo) {
		InputStream responseStream = httpResponseInfo.getResponseInputStream();
		
		String response = "\n";
		
		BufferedReader in =new BufferedReader(new InputStreamReader(responseStream));
		String line;
		try {
			while((line=in.readLine()) != null) {
					response += line;
			}
			
			in.close();
		} catch (IOException e) {
		}
		 
		
		return response;
		
	}
	
	

}
