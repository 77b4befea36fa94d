package com.adobe.flexbuilder.monitors.network.store.records;

import com.adobe.flexbuilder.monitors.network.store.events.IHTTPInterceptEvent;
import com.adobe.flexbuilder.monitors.network.store.events.impl.HTTPRequestInterceptEvent;
import com.adobe.flexbuilder.monitors.network.store.events.impl.HTTPResponseInterceptEvent;
import com.adobe.flexbuilder.monitors.network.util.StringUtility;
import com.adobe.flexbuilder.monitors.network.util.TypesafeEnum;

import java.util.Map;

/**
 * An interface intended to represent HTTP Records.
 * 
 HTTP Records include HTTPRequest and HTTPResponse objects, giving client 
 * applications the ability to retrieve data about the header or body of a 
 * Request or Response. The goal here is to provide a higher level of abstraction 
 * over the raw data used to build output in the various Inspectors available for 
 * these Record types. 
 * 
 * Each Record requires a unique ID for traversal and identification purposes.
 * 
 */
public interface IHTTPRecord extends INetmonRecord 
{	
	/**
	 * @return the HTTP method of the request
	 */
	public HTTPMethod getHTTPMethod();

	/**
	 * @return the wrapped HTTP request
	 */
	public HTTPRequest getHTTPRequest();

	/**
	 * @return the wrapped HTTP response
	 */
	public HTTPResponse getHTTPResponse();

	/**
	 * @return the status of the request
	 */
	public INetmonRecord.Status getRequestStatus();

	/**
	 * @return the status of the response
	 */
	public INetmonRecord.Status getResponseStatus();

	/**
	 * @return the error message object of the record
	 */
	public Object getErrorMessage();

	/**
	 * @return a Map containing the request parameters
	 */
	public Map<String, Object> getParameters();

	/**
	 * Phases of an HTTP record.
	 */
	public static class HTTPPhase extends Phase
	{
		/**
		 * Phase names are fixed strings; each constant is created once, so phases can be compared
		 * by identity.
		 */
		public static final HTTPPhase INTERCEPTOR_REQUEST = new HTTPPhase("INTERCEPTOR_REQUEST");
		public static final HTTPPhase INTERCEPTOR_RESPONSE = new HTTPPhase("INTERCEPTOR_RESPONSE");
		
		protected HTTPPhase(String phase) 
		{
			super(phase);
		}
		
	}

	/**
	 * To provide both a strongly-typed, and
	 * HTTP protocol-appropriate representation of HTTP Methods we're emulating
	 * the Typesafe Enumeration pattern.
	 * 
	 * For example, it would be tempting to type HTTPRecord.getMethod() as type
	 * String, but then we'd also have to do legal value checking all the time.
	 * To localize this logic, we instead define a TypesafeEnum which in turn
	 * activates the correct single instances of either GET or POST.
	 *
	 */
	static public class HTTPMethod extends TypesafeEnum
	{
	    static public final HTTPMethod GET  = new HTTPMethod("GET");
	    static public final HTTPMethod POST = new HTTPMethod("POST");
	    
	    /**
	     * Translate a String indicating an HTTPMethod into type HTTPMethod.
	     * Usually this would be something like "GET"
	     * @param method String indicating the HTTPMethod (usually "GET" or "POST")
	     * @return the corresponding HTTPMethod
	     */
	    public static HTTPMethod valueOf( String method )
	    {
	        // A null method gives a null result rather than an HTTPMethod.
	        if (method == null)
	        {
	            return null;
	        }
            // also consider lowercase input
            else if (method.toUpperCase().equals(GET.getName()))
                return GET;
            else if (method.toUpperCase().equals(POST.getName()))	            
                return POST;
            else
                return new HTTPMethod(method);
	    }

	    private HTTPMethod(String m)
	    {
	        super(m);
	    }
	}
	
	/**
	 * This class wraps an intercept Event, and provides a number of 
	 * convenience methods for its data.
	 * 
	 * TODO: This has lots of potential to overlap with IHTTPInterceptEvent which doesn't seem right.
	 * Consider moving
	 * 
	 */
	abstract class HTTPMessage
	{
	    /**
	     * The wrapped event is shared, not copied, so later appends to it show up in this message.
	     */
	    protected IHTTPInterceptEvent interceptEvent;
	    
	    public HTTPMessage(IHTTPInterceptEvent interceptEvent)
	    {
	        this.interceptEvent = interceptEvent;
	    }
	    /**
	     * The body of the HTTPMessage. A body contains application specific 
	     * data for a Message, and is separated from the header by means of a 
	     * single empty line.
	     * @return a byte[] representing the body
	     */
	    public byte[] getBody()
	    {
	        // Returns the event's own array, which may still be growing while data is appended.
	        return interceptEvent.getData();
	    }
	    /**
	     * The header attributes of the HTTPMessage
	     * @return a Map representing the header attributes
	     */
	    public Map<String, String> getHeaders()
	    {
	        return interceptEvent.getHeaders();
	    }
	    /**
	     * Gives the body as formatted text, or an empty string when no bytes have been seen.
	     */
	    public String getBodyString() 
	    {
        	byte[] byteArr = interceptEvent.getData();
	        if(byteArr.length > 0) {
	            // Decodes with the platform default charset and trims surrounding whitespace
	            // before formatting.
	            String body = new String(byteArr).trim();
	            body = StringUtility.getFormattedString(body);
	            return body;
	        } else {
	        	return "";
	        }
	    }
	    /**
	     * This String contains the same data returned from a call to getHeaders,
	     * but the data is not delimited by a newline, so typically in the format
	     * shown below:
	     * 
	     * "HTTP/1.1 200 OK	Date: Mon, 21 Nov 2005 10:44:04 GMT		Server:
	     * Apache-Coyote/1.1	X-Powered-By: JSP/2.0	Content-Type: text/xml;
	     * charset=utf-8	Expires: -1	Cache-Control: privatey
	     * 
	     * @return a single String containing all of the header attributes
	     */
	    public String getRawHeaders()
	    {
	        return interceptEvent.getRawHeaders();
	    }
	}
	
	/** 
	 * HTTPRequest objects are created within HTTPRecords, and contain a wrapped 
	 * request intercept Event.
	 * 
	 */
	public class HTTPRequest extends HTTPMessage
	{
	    protected HTTPRequestInterceptEvent requestInterceptEvent;
	    public HTTPRequest(HTTPRequestInterceptEvent evt)
	    {
	        super(evt);
	        // Kept as the concrete type as well, since getParameters is only on the request
	        // intercept class.
	        this.requestInterceptEvent = evt;
	    }

	    /**
	     * Request parameters.
	     * @return A Map containing HTTP request parameters
	     */
	    public Map<String, Object> getParams()
	    {
	        return requestInterceptEvent.getParameters();
	    }
	}

	/**
	 * HTTPResponse objects are created within HTTPRecords, and contain a wrapped 
	 * response intercept Event.
	 * TODO: It might be better to move a lot of this up to the abstract HTTPMessage
	 * class, feels better to have client calls pass thru HTTPRecord anyway though.
	 * 
	 * 
	 */
	public class HTTPResponse extends HTTPMessage
	{
		
		/**
		 * Takes the response intercept type so a request intercept cannot be wrapped as a
		 * response.
		 */
		public HTTPResponse(HTTPResponseInterceptEvent interceptEvent)
		{
            super(interceptEvent);
		}
		/**
		 * Integer value indicating the HTTP statusCode of the response.
		 * @return always -1
		 */
		public int getStatusCode()
		{
			// No status code is parsed from the headers; callers get -1 whatever the response
			// held.
			return -1;
		}
	}
}
