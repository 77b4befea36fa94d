package com.adobe.flexbuilder.monitors.network.httpproxy;

import com.adobe.flexbuilder.monitors.network.store.INetmonStoreInput;
import com.adobe.flexbuilder.monitors.network.store.events.impl.HTTPRequestMessageEvent;
import com.adobe.flexbuilder.monitors.network.store.events.impl.HTTPResponseMessageEvent;
import com.adobe.flexbuilder.monitors.network.store.events.impl.HTTPServiceFaultEvent;

import flex.messaging.io.SerializationContext;
import flex.messaging.io.amf.ASObject;
import flex.messaging.io.amf.Amf3Input;
import flex.messaging.messages.ErrorMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class manages established connections.
 */
public class RTMPConnection extends Thread {



	/**
	 * Server socket used to accept the follow-up connection after a policy request
	 */
	private ServerSocket serverSocket;

	/**
	 * Underlying socket in connection with the client
	 */
	private Socket sourceSocket;
	
	/**
	 * Input stream read from the client
	 */
	private BufferedInputStream sourceInputStream;
	
	/**
	 * Output stream written to the client
	 */
	private BufferedOutputStream destOutputStream;

	/**
	 * Print stream to reply policy files
	 */
	private PrintWriter destPrintStream;

	
	/* event types which we need to handle */
	private static final int EVENT = 1;
	private static final int RESULT = 2;
	private static final int FAULT = 3;
	private static final int INVOCATION = 4;
	private static final int POLICY_FILE_REQ = 60; /* 60 is used for starting chars <p */
	private static final int SUSPEND = 5;
	private static final int RESUME = 6;	
	private static final int ACK = 7;
	
	private static final String POLICY_REQUEST = "<policy-file-request/>"; 

	private static final String DUPLICATE_SESSION = "Duplicate HTTP-based FlexSession";
	
	/**
	 * Storage
	 */
	private INetmonStoreInput store;
	
	private boolean suspendDone;

	private boolean resumeDone;



	
	public RTMPConnection(ServerSocket serverSocket,Socket sourceSocket,INetmonStoreInput store, boolean suspendDone, boolean resumeDone) {
		super("RTMP Proxy Connection");
		this.sourceSocket = sourceSocket;
		this.serverSocket = serverSocket;
		this.store = store;
		this.suspendDone = suspendDone;
		this.resumeDone = resumeDone;
	}
	
	/**
	 * Runs processRTMPRequest on this thread.
	 */
	public void init() {
		start();
	}
	
	public void run() {
		try {
			processRTMPRequest(sourceSocket);
		} catch (ClassNotFoundException e) {
			// A ClassNotFoundException from AMF decoding ends the thread after this console
			// message.
			System.out.println(" RTMPServer: Exception");
		}
	}
	
    /*
     * Reads 'length' byte from socket
     */
    private byte[] read(int length) throws IOException
    {
    	byte[] bytes = new byte[length];
    	
    	// A single read may return fewer bytes than asked, so this loops until length bytes are
    	// in; end of stream first throws SocketException, which the caller treats as a closed
    	// connection.
    	for (int totalBytesRead = 0; totalBytesRead < length; ) {

		    int bytesRead = this.sourceInputStream.read(bytes, totalBytesRead, length - totalBytesRead);

		    if (bytesRead == -1) {
			throw new SocketException();
		    }
		    totalBytesRead += bytesRead;
    	}
		return bytes;
    }
    
    /*
     * Reads an unsigned 2-byte integer
     */
    private int read16() throws IOException
    {
        final byte[] bytes = read(2);
        // Big-endian: bytes 0x01, 0x02 give 258.
        final int value = ((bytes[0] & 0xFF) << 8 & 0xFF00)
                        + ((bytes[1]) & 0xFF);
        return value;
    }

    
    /*
     * Reads an unsigned 4-byte integer from socket input stream.
     */
    private int read32() throws IOException
    {
        final byte[] bytes = read(4);
        // Big-endian: bytes 0x00, 0x00, 0x01, 0x00 give 256. Values of 0x80000000 and up come back
        // negative because the result is a Java int.
        final int value = ((bytes[0] & 0xFF) << 24 & 0xFF000000)
                        + ((bytes[1] & 0xFF) << 16 & 0x00FF0000)
                        + ((bytes[2] & 0xFF) << 8 & 0x0000FF00)
                        + ((bytes[3]) & 0x000000FF);
        return value;
    }


    /**
     * Reads a string, supports multi-byte UTF strings since the size is read in byte
     */
	private String readString() throws IOException {
        // The prefix counts bytes, not characters, so a string holds at most 65535 encoded bytes.
        final int len = read16();
        // Read in bytes and decode. This allows multibyte character handling.
        final byte[] bytes = read(len);

        return new String(bytes, "UTF-8");		
	}
	
	/*
	 * Read a byte off the wire.
	 */
	private int readByte() throws IOException
	{
		int inByte = this.sourceInputStream.read();
		if (inByte == -1) {
			throw new SocketException();
		}
		return inByte;
	}

	/* Read a policy file request off the input stream. 
	 * @return The request of the policy file.
	 */
	private String readPolicyFile() throws IOException {		
		StringBuffer policyRequest = new StringBuffer();
		boolean done = false;
		
		// The leading '<' was already consumed as the type byte, so it is put back here; reading
		// stops at the terminating zero byte or once the buffer holds 100 characters.
		policyRequest.appendCodePoint(0x3c); /* 0x3c = < */		

		do {
			int inByte = this.sourceInputStream.read();

			if (inByte == 0) {
				done = true;
			} else {
				policyRequest.appendCodePoint(inByte);
			}
		} while (!done && policyRequest.length() < 100);

		return policyRequest.toString();	
	}
	
	/**
	 * Writes the single SUSPEND byte to the client; does nothing before processRTMPRequest has
	 * opened the stream or without a server socket. A failed write is dropped.
	 */
	public void rtmpSuspend() {
		if (serverSocket != null && destOutputStream != null) {
			try {
				destOutputStream.write(SUSPEND);
				destOutputStream.flush();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Same as rtmpSuspend but writes the RESUME byte.
	 */
	public void rtmpResume() {
		if (serverSocket != null && destOutputStream != null) {
			try {
				destOutputStream.write(RESUME);
				destOutputStream.flush();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Processes an RTMP Request
	 */
	private void processRTMPRequest(Socket sourceSocket) throws ClassNotFoundException {
		
		try {
			this.sourceInputStream = new BufferedInputStream(sourceSocket.getInputStream());
			this.destOutputStream = new BufferedOutputStream(sourceSocket.getOutputStream());
			assert (this.sourceInputStream != null);
			assert (this.destOutputStream != null);
			int type = readByte();
			/* a leading '<' starts a policy file request */
			if (type == POLICY_FILE_REQ) {
				// Handling the policy request replaces the socket and both streams with the next
				// accepted connection, so the readByte below reads from the new client.
				processEventType(type);
				type = readByte();
			}
			
			// Sent to whichever connection is current, which after a policy request is the newly
			// accepted one.
			if (suspendDone) {
				rtmpSuspend();
			}
			if (resumeDone) {
				rtmpResume();
			}
			// readByte never returns -1, so this loop ends only when end of stream raises
			// SocketException or an unknown type raises RTMPInterceptorException.
			while (type != -1) {
				processEventType(type);					
				type = readByte();
			}
		} catch (IOException e) {
			// do nothing here as it means the connection has been closed from either
			// end.
		} catch (RTMPInterceptorException e) {
			// unknown event type: stop processing this connection
		}		
	}
	
	/**
	 * Decodes the different events sent by the RTMP assembled object
	 * @param type - Event Type
	 */
	private void processEventType(int type) throws IOException, ClassNotFoundException, RTMPInterceptorException  {
		String event;

		/* common variables*/
		String sourcePath = null;
		int sourceLineNumber = 0;
		String msgBody = null;
		String msgID = null;
		String msgDestination = null;
		String actualFault = null;
		String msgType=null;
		String msgOperation = null;
        
		switch (type) {			
		// ACK carries no payload.
		case ACK: /* do nothing */
			break;
		case EVENT: /* handle events */
			// EVENT carries the id then the event text, recorded as the error of a response event.
			msgID = readString();
			event = readString();
			/*
			 * register as a manual message event as this is not an actual HTTP
			 * request event.
			 */
			HTTPResponseMessageEvent eventMessage = new HTTPResponseMessageEvent(msgID);
			eventMessage.setTime(new Date());
			eventMessage.setError(event);
			store.addEvent(eventMessage);
			break;
		case RESULT: /* handle result of a request*/
			msgID = readString();
			
			SerializationContext context = new SerializationContext();
			// Unknown ActionScript classes become ASObject instead of failing deserialization.
			context.createASObjectForMissingType = true;
			Amf3Input amfReader = new Amf3Input(context);
			amfReader.setInputStream(this.sourceInputStream);
			// The AMF reader consumes the shared buffered stream, so the next readString continues
			// right after the object; RESULT order is id, AMF body, destination.
			Object asObject = amfReader.readObject();
				
			// A null AMF result is recorded as an empty body.
			msgBody = "";
			if (asObject != null) {
				if (asObject.getClass().isArray()) {
					int len = Array.getLength(asObject);
					StringBuffer buf = new StringBuffer();
					for (int k = 0; k < len; k++) {
						// Elements are joined with commas and null elements leave an empty slot,
						// so [1, null, 3] gives "1,,3".
						if (k!=0) {
							buf.append(",");
						}
						Object o = Array.get(asObject,k);
						if (o != null) { buf.append(o.toString()); }
					}
					msgBody = buf.toString();
				} else {
					msgBody = asObject.toString();
				}
			}
			
			msgDestination = readString();
			HTTPResponseMessageEvent responseEvent = new HTTPResponseMessageEvent(msgID);
			responseEvent.setTime(new Date());
			responseEvent.setResult(msgBody);
			responseEvent.setResultObject(asObject);
			responseEvent.setDestination(msgDestination);
			store.addEvent(responseEvent);
			break;
		case FAULT: /* handle fault of a request */
			// FAULT order is id, destination, then the AMF fault object.
			msgID = readString();
			HTTPServiceFaultEvent faultEvent = new HTTPServiceFaultEvent(msgID);
			msgDestination = readString();
			
			
			/*
			 * The fault itself is sent as an AMF 3 object.
			 */
			SerializationContext faultContext = new SerializationContext();
			faultContext.createASObjectForMissingType = true;
			Amf3Input faultAmfReader = new Amf3Input(faultContext);
			faultAmfReader.setInputStream(this.sourceInputStream);
			Object faultObject = faultAmfReader.readObject();
			if (faultObject != null) {
				actualFault = faultObject.toString();
				if (faultObject instanceof ASObject) {
					Object fault = ((ASObject)faultObject).get("message");
					if (fault instanceof ErrorMessage) {
						ErrorMessage error = (ErrorMessage)fault;
						Map<String,String> errorMsg = new LinkedHashMap<String,String>();
						errorMsg.put(Messages.getString("RTMPConnection.faultCode"),error.faultCode);
						errorMsg.put(Messages.getString("RTMPConnection.faultString"),error.faultString);
						errorMsg.put(Messages.getString("RTMPConnection.faultDetail"),error.faultDetail);
						errorMsg.put(Messages.getString("RTMPConnection.destination"),msgDestination);
						// The suggestion is added when either the fault string or the fault detail
						// mentions a duplicate session.
						if (((error.faultString != null) && error.faultString.contains(DUPLICATE_SESSION)) ||
								((error.faultDetail != null) && error.faultDetail.contains(DUPLICATE_SESSION))){
							errorMsg.put(Messages.getString("RTMPConnection.suggestion"),Messages.getString("RTMPConnection.suggestionMsg"));
						}
						faultEvent.setErrorMessage(errorMsg);
						actualFault = ((ErrorMessage)fault).toString(3);
					} else {
						// An ASObject whose message is not an ErrorMessage is stored whole; any
						// other object only supplies the error text.
						faultEvent.setErrorMessage(faultObject);
					}
				}
			} else {
				// A null fault object is recorded as an empty error.
				actualFault = "";
			}
			faultEvent.setError(actualFault);
			store.addEvent(faultEvent);
			break;
		case POLICY_FILE_REQ:
		{

			/* answer the policy request, then switch to the next accepted connection */
			String policyReq = readPolicyFile();
			String policyFile = Strings.buildPolicyFile(Strings.DEFAULT_POLICY,false);
			destPrintStream = new PrintWriter(sourceSocket.getOutputStream(), true);

			assert(policyReq.equals(POLICY_REQUEST));
			/*
			 * Return the policy file.
			 * Note that we are appending a zero byte that is required by Flash.
			 */
			destPrintStream.println(policyFile + "\0");
			if (suspendDone) {
				rtmpSuspend();
			}
			if (resumeDone) {
				rtmpResume();
			}

			this.sourceInputStream.close();
			destPrintStream.close();
			this.sourceSocket.close();

			// Blocks until the next client connects; this thread then serves that connection
			// instead.
			this.sourceSocket = serverSocket.accept();

			/*
			 * Now lets get the streams.
			 */
			this.sourceInputStream = new BufferedInputStream(this.sourceSocket.getInputStream());
			this.destOutputStream = new BufferedOutputStream(this.sourceSocket.getOutputStream());		

	
			break;
		}
		case INVOCATION :

				// INVOCATION order is type, source path, 32-bit line number, id, AMF parameters,
				// body, operation, url, destination.
				msgType = readString();

				sourcePath = readString();
				sourceLineNumber = read32();
				msgID = readString();
				
				/*
				 * Get the parameters as an AMF 3 object.
				 * Store the parameters as they come in. 
				 */
				SerializationContext reqContext = new SerializationContext();
				reqContext.createASObjectForMissingType = true;
				Amf3Input reqAmfReader = new Amf3Input(reqContext);
				reqAmfReader.setInputStream(this.sourceInputStream);
				Object reqObject = reqAmfReader.readObject();

				Map<String,Object> arguments = new LinkedHashMap<String,Object>();
				
				if (reqObject != null) {
					if (reqObject.getClass().isArray()) {
						int len = Array.getLength(reqObject);
	
						for (int k = 0; k < len; k++) {
							Object o = Array.get(reqObject,k);
							// Array elements are keyed from 1: param1, param2, and so on.
							arguments.put("param" + (k+1),o);
						}
					} else {
						arguments.put("Object",reqObject);
					}
				}
				
				msgBody = readString();
				msgOperation = readString();
				/*
				 * For Data Services the real operation is parsed from the message body.
				 */
				if (msgType.equals("DataService") ) {
					int index = msgBody.indexOf("operation =");
					if (index >= 0) {
						// 11 is the length of "operation =": a body holding "operation =
						// fill\n..." gives "fill".
						msgOperation = msgBody.substring(index + 11).trim();
						int end = msgOperation.indexOf("\n");
						if (end >= 0) {
							msgOperation = msgOperation.substring(0,end).trim();
						}
					}
				}
				
				String url = readString();
                msgDestination = readString();
				
                HTTPRequestMessageEvent invokeEvent = new HTTPRequestMessageEvent(msgID);
                invokeEvent.setTime(new Date());
                invokeEvent.setRPCService(msgType);
                invokeEvent.setOperation(msgOperation);
                invokeEvent.setSourceFile(sourcePath);
                invokeEvent.setSourceLineNo(sourceLineNumber);
                invokeEvent.setBody(msgBody);
                invokeEvent.setUrl(url);
                invokeEvent.setDestination(msgDestination);
                invokeEvent.setRequestObject(reqObject);
                // A map payload is used directly as the parameter list; arrays and other single
                // objects use the arguments built above.
                if (reqObject instanceof Map<?,?>) {
                	invokeEvent.setParameters((Map<String,Object>)reqObject);
                } else {
                	invokeEvent.setParameters(arguments);
                }
                store.addEvent(invokeEvent);
        		
			break;
		default: /* unknown event type */
			// Caught in processRTMPRequest, which then stops reading this connection.
			throw new RTMPInterceptorException(" Error event type: " + type);
		}			
	}
}
