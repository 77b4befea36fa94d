/*
 * Invokes a service operation over AMF3: the arguments become the body of a RemotingMessage that
 * an AMFConnection sends to the service's absolute endpoint, and the body of the
 * AcknowledgeMessage reply is returned. How arguments are packed depends on the server type:
 * LiveCycle ES receives a single map from argument name to value, while other servers receive a
 * positional array of the non-empty arguments plus every blob, with ColdFusion getting one extra
 * array slot when its only argument is untyped or a complex type without a remote class. Basic
 * credentials cause a login CommandMessage to be sent first on the same connection, and remote
 * credentials travel in a message header. Client and server failures are turned into
 * InvocationException carrying the most detailed text available.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IUnknownType;
import com.adobe.flexbuilder.DCDService.core.internal.ASTypeToJavaObjectEnum;
import com.adobe.flexbuilder.DCDService.extensions.AbstractOperationInvoker;
import com.adobe.flexbuilder.DCDService.extensions.ArgumentInfo;
import com.adobe.flexbuilder.DCDService.extensions.InvocationException;
import com.adobe.flexbuilder.DCDService.extensions.InvocationException.InvocationExceptionReason;
import com.adobe.flexbuilder.DCDService.introspection.data.IntrospectionDataType;
import com.adobe.flexbuilder.dcrad.Messages;

import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.io.amf.client.exceptions.ClientStatusException;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;
import flex.messaging.messages.AcknowledgeMessage;
import flex.messaging.messages.CommandMessage;
import flex.messaging.messages.ErrorMessage;
import flex.messaging.messages.RemotingMessage;
import flex.messaging.util.UUIDUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UTFDataFormatException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

/**
 * Service operation invocation implementation for AMF.
 */
public class AMFOperationInvoker extends AbstractOperationInvoker
{
	/**
	 * Both spellings of the server type select the LiveCycle ES map packing.
	 */
	private static final String LCES_OldValue = "LiveCycleES"; //$NON-NLS-1$
	private static final String LCES = "LiveCycle ES"; //$NON-NLS-1$ 
	

	/**
	 * Constructor.
	 */
	public AMFOperationInvoker()
	{
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param operation
	 *            Operation that this invoker works with
	 */
	public AMFOperationInvoker(IFlexServiceOperation operation)
	{
		super(operation);

	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInvoke(LinkedList<ArgumentInfo> argInfo,
							  Object sampleOutput,
							  String encodedBasicUsernamePassword,
							  String encodedRemoteUsernamePassword,
							  String dataServiceURL)
		throws InvocationException
	{	
		// Precondition: the endpoint is taken from the service, never from a user-entered URL.
		Assert.isTrue(dataServiceURL == null, "AMF Operation invocation does not support user entered URLs"); //$NON-NLS-1$ 
		// Any non-null encoded credential string, even an empty one, switches the matching
		// authentication step on.
		boolean isBasicAuthenticationRequired = false;
		if ( encodedBasicUsernamePassword != null )
			isBasicAuthenticationRequired = true;
		boolean isRemoteAuthenticationRequired = false;
		if ( encodedRemoteUsernamePassword != null )
			isRemoteAuthenticationRequired = true;
		
		IFlexService service = getOperation().getService();
		Assert.isTrue(sampleOutput == null, "AMF Operation invoker does not support sample response."); //$NON-NLS-1$

		String url = ""; //$NON-NLS-1$
		Object ret = null;
		// Created before argument packing but connected only after the body is built; it is closed
		// in the finally block around the calls.
		AMFConnection amfConnection = new AMFConnection();

		// count the non-empty arguments
		int nonEmpt = 0;
		Object[] args = null;
		// basic authentication headres
		CommandMessage cmdMessage = null;
		
		// Counts arguments whose string value is not empty, e.g. values "5", "" and "abc" give 2.
		for (ArgumentInfo s : argInfo) {
			if (s.getArgumentValue().compareTo("") != 0) //$NON-NLS-1$
				nonEmpt++;
		}
		
		// ColdFusion with one argument: the counter is raised so args gets an extra element that
		// no argument fills, which stays null.
		if (service.getServerType().equals("ColdFusion")) { //$NON-NLS-1$
			// ColdFusion: reserve an additional parameter when the only
			// argument is untyped or a complex type without a remote class.
			if (argInfo.size() == 1) {
				IDataType argEntity = argInfo.get(0).getArgumentEntity();
				if ((argEntity instanceof IUnknownType) || 
					((argEntity instanceof IComplexType) && ((IComplexType)argEntity).getRemoteClassName() == null)) {
					nonEmpt++;
				}
			}
		}

		if (service.getServerType().equals(LCES) || service.getServerType().equals(LCES_OldValue)) {
			if (nonEmpt != 0) // LiveCycle ES gets all arguments in one map
			{
				Object oneArgument = null;
			
				args = new Object[1];
			
				// Every argument goes into the map, including empty-valued ones; a repeated entity
				// name overwrites the earlier value.
				Map<String, Object> argumentMap = new HashMap<String, Object>();
				
				int i = 0;
				for (ArgumentInfo s : argInfo) {
					if (s.isComplex()) {
						oneArgument = s.getASObject();
					} else {
						// Simple values are converted from their string form according to the
						// argument's data type.
						oneArgument = ASTypeToJavaObjectEnum
								.getJavaObject(s.getDataType(), s
										.getArgumentValue());
					}
					i++;
					argumentMap.put(s.getArgumentEntityInfo().getName(),
							oneArgument);
				}
				// The whole map is sent as the single positional argument.
				args[0] = argumentMap;
				
	
			} else {
				// With no non-empty arguments the body is an empty array, so empty-valued
				// arguments are not sent at all.
				args = new Object[0];
			}
		}
		else {  // all the other server types

			for (ArgumentInfo s : argInfo) {
				if (s.getDataType().equals(FiberToASTypeMap.getASType("blob")) && s.getArgumentValue().compareTo("") == 0) //$NON-NLS-1$ //$NON-NLS-2$
					nonEmpt++;
			}
			// Example: an int "7", an empty string argument and an empty blob give nonEmpt 1 + 1 =
			// 2, so args has two slots: the int and the blob.
			args = new Object[nonEmpt];
			int i = 0;
			for (ArgumentInfo s : argInfo) {

				// Blob arguments are always passed, even when their string value is empty; such
				// blobs are added to nonEmpt before args is sized.
				if (s.getDataType().equals(FiberToASTypeMap.getASType("blob"))) {
					// Blobs are taken from their binary value, not converted from the string form.
					args[i] = s.getBlobArgumentValue();
					i++;

				} else {
					if (s.getArgumentValue().compareTo("") != 0) { //$NON-NLS-1$
						if (s.isComplex())
						{
							// An "opaque" value is tried as an integer, then a double, then a
							// date, then the argument's AS object, and finally the raw string; the
							// first non-null result wins, and a raw string of "null" in any case
							// becomes Java null.
							if(s.getEntityName().compareTo("opaque") == 0)
							{
								Object obj = null;
								obj = ASTypeToJavaObjectEnum.getJavaObject(ASTypeToJavaObjectEnum.INTEGER.getASType(), s.getArgumentValue());
								if(obj == null)
								{
									obj = ASTypeToJavaObjectEnum.getJavaObject(ASTypeToJavaObjectEnum.DOUBLE.getASType(), s.getArgumentValue());
									if(obj == null)
									{
										obj = ASTypeToJavaObjectEnum.getJavaObject(ASTypeToJavaObjectEnum.DATE.getASType(), s.getArgumentValue());
										if(obj == null)
										{
											obj = s.getASObject();
											if(obj == null)	
											{
											 obj = s.getArgumentValue();
											 if(obj.toString().equalsIgnoreCase("null"))
												 obj = null;
											}
										}
									}
								}
								args[i] = obj;
							}
							else
								args[i] = s.getASObject();
						}
						else if ( s.isArray() ){
							// Array arguments are sent as the primitive array the argument builds.
							args[i] = s.getPrimitiveArray();
						}
						else if ( s.getArgumentValue().equalsIgnoreCase("null") && s.getDataType().equals(FiberToASTypeMap.getASType("string"))){
							args[i] = null;
						}
						else {
							args[i] = ASTypeToJavaObjectEnum.getJavaObject(s.getDataType(), s.getArgumentValue());
						}
						// The index advances only for arguments placed in args, so skipped empty
						// arguments leave no gaps.
						i++;
					} 
				}
			}
		}

		url = service.getAbsoluteEndpointUrl();
		String strSource = service.getSource();
		String strDestination = service.getDestination();
		
		try {
			// A failure to connect is reported as a server invocation error before any message is
			// sent.
			amfConnection.connect(url);
		} catch (ClientStatusException cse) {
			throw new InvocationException(InvocationExceptionReason.SERVER_INVOKE_ERROR, cse.getMessage());
		}	

		RemotingMessage message = new RemotingMessage();
		// Each message gets a fresh UUID as its id.
		message.setMessageId(UUIDUtils.createUUID());
		// The operation's remote name, not its display name, identifies the method on the server.
		message.setOperation(getOperation().getRemoteName());
		message.setBody(args);
		message.setSource(strSource);
		message.setDestination(strDestination);
		// Remote credentials ride on the remoting message itself rather than on a separate login.
		if ( isRemoteAuthenticationRequired )
			message.setHeader( "DSRemoteCredentials", encodedRemoteUsernamePassword ); //$NON-NLS-1$
		
		// basic authentication headers
		if ( isBasicAuthenticationRequired ){
			// Login command carrying the encoded basic credentials, addressed to the same
			// destination as the call.
			cmdMessage = new CommandMessage();
			cmdMessage.setMessageId(UUIDUtils.createUUID());
			cmdMessage.setOperation(CommandMessage.LOGIN_OPERATION);
			cmdMessage.setBody(encodedBasicUsernamePassword);
			cmdMessage.setDestination(strDestination);
		}
		
		// the method call
		amfConnection.setObjectEncoding(3); // AMF3
		// With type instantiation off, typed objects in the response are not turned into their
		// Java classes.
		amfConnection.setInstantiateTypes(false);
		try {
			// with basic authentication, log in before the call
			if ( isBasicAuthenticationRequired ){
				// The login goes over the same connection immediately before the call; a failed
				// login raises the same exceptions as the call.
				amfConnection.call((String)null, new Object[] { cmdMessage });
			}
			// Sent with a null command name, with the message as the only argument; the message's
			// own operation and destination fields name the target.
			ret = amfConnection.call((String)null, new Object[] { message });
		} catch (ClientStatusException cse) {
			String strMsg = null;
			// A client error without a message maps to an internal error with no text.
			if ( cse.getMessage() == null )
				throw new InvocationException(InvocationExceptionReason.SERVER_INTERNAL_ERROR);
			
			if (cse.getMessage().equals("Unsupported AMF version")) { //$NON-NLS-1$
				// The response is not AMF; report its raw content
				strMsg = this.getNonAMFResponse(cse.getHttpResponseInfo());
			} else if ( cse.getCause() instanceof UTFDataFormatException ){
				// The response holds strings that cannot be decoded as UTF-8
				strMsg = Messages.getString( "AMFOperationInvoker.UTFDataFormatException" ); //$NON-NLS-1$
			} else {
				strMsg = cse.getMessage();
				}
			// Every client-side failure after connecting is reported as an AMF invocation error
			// with the message chosen above.
			throw new InvocationException(InvocationExceptionReason.AMF_INVOKE_ERROR, strMsg);
		} catch (ServerStatusException sse) {
			// Server faults can have more than just a simple message and we want to
			// try and display as much as possible, so try figuring out the data type.
			String strMsg = sse.getMessage() + "\n\n"; //$NON-NLS-1$
			// Fault data may be an ErrorMessage or any other object, and its text is appended
			// after the fault message.
			Object obj = sse.getData();
			if(obj != null)
			{
				if(obj instanceof ErrorMessage)
				{
					ErrorMessage e = (ErrorMessage)obj;
					// Example result: "msg\n\nfaultString\nfaultDetail\n"; any other data object
					// is appended as its toString.
					strMsg += e.faultString + "\n";  //$NON-NLS-1$
					strMsg += e.faultDetail + "\n";  //$NON-NLS-1$
				}
				else
				{
					strMsg += obj.toString();
				}
			}
			
			throw new InvocationException(InvocationExceptionReason.SERVER_INVOKE_ERROR, strMsg);
		} finally {
			amfConnection.close();
		}

		// A successful call is expected to return an AcknowledgeMessage, whose body is the
		// operation's result.
		ret = ((AcknowledgeMessage) ret).getBody();

		return ret;
	}

	/**
	 * Collects the raw HTTP response body for display when the reply is not AMF.
	 */
	private String getNonAMFResponse( AMFConnection.HttpResponseInfo httpResponseInfo ){
		InputStream s = httpResponseInfo.getResponseInputStream();
		String response = "\n"; //$NON-NLS-1$
		BufferedReader in = new BufferedReader(new InputStreamReader(s));
		String line;
		try {
			while ((line = in.readLine()) != null) {
				// Lines are joined without separators after the leading newline, e.g. "<html>" and
				// "<body>" give "\n<html><body>"; on an IOException, whatever was read so far is
				// returned.
				response += line;
			}
			in.close();
		} catch (IOException e) {
			// return what was read so far
		}
		
		return response;
	}
	
	protected IntrospectionDataType getIntrospectionDataType()
	{
		// Marks results of this invoker as AMF introspection data.
		return IntrospectionDataType.AMF;
	}
}
