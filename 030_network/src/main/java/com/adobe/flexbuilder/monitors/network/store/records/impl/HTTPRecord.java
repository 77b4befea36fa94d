/*
 * Gathers all events that share one call id into a single record and answers questions about that
 * call from two sources: interceptor events seen at the HTTP level and framework message events
 * from the client. addEvent stores each event in its slot by type, marks the matching phase
 * complete and then recomputes the request and response status. Each getter picks one source first
 * and falls back to the other, or to null when neither is present. HTTPRecordDelegate wraps a
 * record and calls activate before it forwards each read.
 */
package com.adobe.flexbuilder.monitors.network.store.records.impl;

import com.adobe.flexbuilder.monitors.network.NetworkMonitorPlugin;
import com.adobe.flexbuilder.monitors.network.store.events.INetmonEvent;
import com.adobe.flexbuilder.monitors.network.store.events.impl.HTTPRequestInterceptEvent;
import com.adobe.flexbuilder.monitors.network.store.events.impl.HTTPRequestMessageEvent;
import com.adobe.flexbuilder.monitors.network.store.events.impl.HTTPResponseInterceptEvent;
import com.adobe.flexbuilder.monitors.network.store.events.impl.HTTPResponseMessageEvent;
import com.adobe.flexbuilder.monitors.network.store.events.impl.HTTPServiceFaultEvent;
import com.adobe.flexbuilder.monitors.network.store.events.impl.NetmonEvent;
import com.adobe.flexbuilder.monitors.network.store.persist.IActivatorPassivator;
import com.adobe.flexbuilder.monitors.network.store.records.IHTTPRecord;
import com.adobe.flexbuilder.monitors.network.store.records.IHTTPServiceRecord;
import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;
import com.adobe.flexbuilder.monitors.network.util.StringUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * An HTTPRecord contains events for an HTTP call.
 * 
 *
 */
public class HTTPRecord extends NetmonRecord implements IHTTPRecord
{
	/**
	 * Gets the icon for this record type.
	 */
	private static final Image icon = NetworkMonitorPlugin.getDefault().getImageFactory()
									 	.getImage( "icons/" + Messages.getString( "HTTPRecord.http_icon") ); //$NON-NLS-1$//$NON-NLS-2$
	
	/**
	 * The four phases this record tracks, as returned by getPhases: two filled by interceptor
	 * events and two by framework message events.
	 */
	private static final HTTPPhase[] phases = new HTTPPhase[] { 
		HTTPPhase.INTERCEPTOR_REQUEST,			
		HTTPPhase.INTERCEPTOR_RESPONSE,
		IHTTPServiceRecord.HTTPServicePhase.CLIENT_SEND,
		IHTTPServiceRecord.HTTPServicePhase.CLIENT_RESULT		
	};
	
	/** The request event that was sent to the service */
	private HTTPRequestInterceptEvent interceptorRequest;
	private HTTPResponseInterceptEvent interceptorResponse;
	private HTTPRequestMessageEvent frameworkSend;
	private HTTPResponseMessageEvent frameworkResult;
	private HTTPServiceFaultEvent fault;
	/**
	 * Both status fields stay null until the first updateStatus call. After that, requestStatus is
	 * always set, but responseStatus is set only when a response branch applies.
	 */
	private Status requestStatus;
	private Status responseStatus;
	
	private String service;
	
	/**
	 * Constructor.
	 * @param id
	 */
	public HTTPRecord(String id) 
	{
		// The id is what addEvent checks each incoming event against.
		super( id );		
	}
	
	/**
	 * @see NetmonRecord#createDelegate(IActivatorPassivator)
	 */
	public INetmonRecord createDelegate( IActivatorPassivator activator )
	{
		// Returns a wrapper that forwards reads to this record.
		return new HTTPRecordDelegate( this, activator );
	}
	
	/**
	 * @see IHTTPRecord#getTypeName()
	 */
	public String getTypeName() 
	{
		// Because this is the service name, it is null when no request event has arrived.
		return getService();
	}

	
	/**
	 * @see IHTTPRecord#getTypeIcon()
	 */
	public Image getTypeIcon() 
	{
		return icon;
	}
	
	protected Phase[] getPhases() 
	{		
		return phases;		
	}

	/**
	 * @see IHTTPRecord#getURL()
	 */
	public String getURL()
	{		
		// The interceptor URL is used before the framework URL.
		if( getInterceptorRequest() != null )
		{
			return getInterceptorRequest().getURL();
		}
		
		if( getFrameworkRequest() != null )
		{
			return getFrameworkRequest().getUrl();
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public Map<String, Object> getParameters()
	{
		if( getInterceptorRequest() != null )
		{
			Map<String, Object> params = getInterceptorRequest().getParameters();
			// An empty interceptor map falls through to the framework parameters. For example, a
			// GET with no query string has an empty map, so the framework request's parameters are
			// returned instead.
			if( params != null && !params.isEmpty() )
			{
				return params;
			}
		}
		
		if( getFrameworkRequest() != null )
		{
			return getFrameworkRequest().getParameters();
		}
		
		return null;
	}

	/**
	 * @see HTTPRecord#getService()
	 */
	public String getService() 
	{		
		
		// The precedence is reversed from getURL: the framework RPC service comes first, then the
		// interceptor service.
		if( getFrameworkRequest() != null )
		{
			return getFrameworkRequest().getRPCService();	
		}
		else if( getInterceptorRequest() != null )
		{
			return getInterceptorRequest().getService();
		}
		
		return null;
	}

	public HTTPMethod getHTTPMethod() 
	{
		// Null without an interceptor request; otherwise the interceptor's method string is turned
		// into an HTTPMethod with valueOf.
		return ( getInterceptorRequest() == null ? null :
					HTTPMethod.valueOf(getInterceptorRequest().getHTTPMethod() ) );
	}

	public HTTPRequest getHTTPRequest()
	{
	    // Builds a new wrapper on each call.
	    return ( getInterceptorRequest() == null ? null : 
	    			new HTTPRequest( getInterceptorRequest() ) );
	}

	public HTTPResponse getHTTPResponse()
	{
	   return( getInterceptorResponse() == null ? null : 
			   		new HTTPResponse( getInterceptorResponse() ) );
	}

	public String getRPCRequest()
	{
		// Produces text of the form " ServiceRequest: op; service; op" followed by a newline and
		// the request body. Null parts are appended as the text "null".
		StringBuffer buf = new StringBuffer( " ServiceRequest: " ); //$NON-NLS-1$
		buf.append( getOperation() );
		buf.append( "; "); //$NON-NLS-1$
		buf.append( getRPCService() );
		buf.append( "; "); //$NON-NLS-1$
		buf.append( getOperation() );
		buf.append( "\n"); //$NON-NLS-1$
		buf.append( getRequestBody() );
		
		return buf.toString();
	}

	public String getRPCResponse()
	{
		return " ServiceResponse: " + getDestination() + "; " + getBody(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Date getTime() 
	{
		// The interceptor time comes first. The result is null when neither request event is
		// present.
		if( getInterceptorRequest() != null )
		{
			return getInterceptorRequest().getTime();
		}		
		if( getFrameworkRequest() != null )
		{
			return getFrameworkRequest().getTime();
		}		
		//assume HTTP Service
		return null;				
	}
	
	public String getRequestBody() 
	{
		// Only the framework request supplies this text body; the interceptor body is read through
		// getRequestObject.
		return getFrameworkRequest() == null ? null : 
			getFrameworkRequest().getBody();
	}
	
	public String getBody() 
	{
		// Formats the framework result's string through StringUtility; the interceptor response
		// body is not used here.
		return getFrameworkResult() == null ? null : 
			StringUtility.getFormattedString( getFrameworkResult().getResult() );
	}

	
	public Object getResultObject() {
		// Once an interceptor response exists, its body is returned even if null, with no fallback
		// to the framework result.
		if( getInterceptorResponse() != null )
		{
			return getInterceptorResponse().getBody();
		}
		
		if( getFrameworkResult() != null )
		{
			return getFrameworkResult().getResultObject();
		}
		return null;
	}
	
	public Object getRequestObject()
	{
		if( getInterceptorRequest() != null )
		{
			return getInterceptorRequest().getBody();
		}
		
		if( getFrameworkRequest() != null )
		{
			return getFrameworkRequest().getRequestObject();
		}
		return null;
	}
	
	public String getDestination() 
	{
		// Uses the framework request's destination when that request exists, and otherwise the
		// result's.
		if( getFrameworkRequest() != null )
		{
			return getFrameworkRequest() == null ? null : 
				getFrameworkRequest().getDestination();
		}		
		return getFrameworkResult() == null ? null : getFrameworkResult().getDestination();
	}

	public String getRPCService()
	{
		return getFrameworkRequest() == null ? null : 
			getFrameworkRequest().getRPCService();
	}

	public String getError() 
	{		
		// A fault's error takes precedence over an error on the framework result. Errors on
		// interceptor events are reported through the status instead.
		if( fault != null )
		{
			return fault.getError();
		}		
		return getFrameworkResult() == null ? null : 
			getFrameworkResult().getError();
	}
	
	public Object getErrorMessage()
	{
		if( fault != null )
		{
			return fault.getErrorMessage();
		}
		return null;
	}
	
	
	public String getTagID()
	{
		return null;
	}

	public String getSourceFile() 
	{
		return getFrameworkRequest() == null ? null :
			getFrameworkRequest().getSourceFile();
	}

	public Integer getSourceLine() 
	{
		// Boxes the framework line number; the delegate turns null back into 0.
		return getFrameworkRequest() == null ? null : 
				Integer.valueOf( getFrameworkRequest().getSourceLineNo() );
	}

	public String getOperation() 
	{
		// The HTTP method name wins whenever an interceptor request exists. Each getHTTPMethod
		// call converts the method name again.
		if( getHTTPMethod() != null )
		{
			return getHTTPMethod().getName();
		}
		
		if( getFrameworkRequest() != null )
		{
			return getFrameworkRequest().getOperation();
		}
		return null;
	}
	
	

	public Date getResponseTime() 
	{
		if( getInterceptorResponse() != null )
		{
			return getInterceptorResponse().getTime();
		}
		
		// Framework time is used only when there is no interceptor request at all. A record with
		// an interceptor request but no response yet therefore reports null rather than mixing the
		// two sources.
		if( getInterceptorRequest() == null && getFrameworkResult() != null )
		{
			return getFrameworkResult().getTime();
		}
		return null;
	}

	public Long getElapsedTime() 
	{
		if( getInterceptorResponse() != null )
		{
			// An interceptor response is stored only when an interceptor request exists, so the
			// request can be dereferenced here. For example, a request at 1000 ms and a response
			// at 1250 ms give 250.
			if( getInterceptorResponse().getTime() == null ||
				getInterceptorRequest().getTime() == null ) 
			{
				return null;
			}
			return Long.valueOf( getInterceptorResponse().getTime().getTime() -
				getInterceptorRequest().getTime().getTime() );
		}
		
		HTTPResponseMessageEvent result = getFrameworkResult();
		HTTPRequestMessageEvent request = getFrameworkRequest();
		// The framework pair is used only without an interceptor request, so both times always
		// come from the same source.
		if( getInterceptorRequest() == null && 
			result != null && request != null )
		{
			if( result.getTime() == null || request.getTime() == null ) 
			{
				return null;
			}
			return Long.valueOf( result.getTime().getTime() -
				request.getTime().getTime() );
		}
		return null;
	}

	/**
	 * Sets the RPC send event.
	 * @param event
	 */
	protected void setFrameworkRequest( HTTPRequestMessageEvent event )
	{
		this.frameworkSend = event;
		// Marking CLIENT_SEND complete is what lets updateStatus derive a request status from this
		// event.
		setPhaseComplete( IHTTPServiceRecord.HTTPServicePhase.CLIENT_SEND );		
	}
	
	public int getRPCRequestSize() 
	{		
		// Sums the lengths of the operation and service names, so "getUser" and "UserService" give
		// 7 + 11 = 18. Both names must be non-null once a framework request is set.
		if( frameworkSend == null )
		{
			return 0;
		}
		
		return frameworkSend.getOperation().length() + frameworkSend.getRPCService().length();		
	}

	public int getRPCResponseSize() 
	{
		return 0;
	}

	public int getBytesSent() 
	{
		// Counts header characters plus body array length, so 120 header characters and a 30-byte
		// body give 150. Without an interceptor request, the RPC size is added to the request body
		// length instead, for example 18 + 40 = 58.
		if( getHTTPRequest() != null )
		{
			return getHTTPRequest().getRawHeaders().length() +
			( getHTTPRequest().getBody() == null ? 0 :
				getHTTPRequest().getBody().length );		
		}		
		return getRPCRequestSize() + ( getRequestBody() == null ? 0 : getRequestBody().length() );		
	}

	public int getBytesReceived() 
	{
		if( getHTTPResponse() != null )
		{
			// Uses the interceptor body text when it has bytes, otherwise the formatted framework
			// result, otherwise an empty string. Each getHTTPResponse call builds a new wrapper.
			String body = getHTTPResponse().getBody().length > 0 ? getHTTPResponse().getBodyString() : 
							( getBody() == null ? "" : getBody() );
			
			return getHTTPResponse().getRawHeaders().length() +
			body.length();			
		}	
		// getRPCResponseSize is always 0, so this is just the formatted body length.
		return getRPCResponseSize() + ( getBody() == null ? 0 : getBody().length() );		
	}
	
	protected HTTPRequestMessageEvent getFrameworkRequest()
	{
		return frameworkSend;
	}

	/**
	 * Sets the result event.
	 * @param result
	 */
	private void setFrameworkResult( HTTPResponseMessageEvent result )
	{
		this.frameworkResult = result;
		// Marking CLIENT_RESULT complete is what makes updateStatus check the framework result for
		// a response status.
		setPhaseComplete( IHTTPServiceRecord.HTTPServicePhase.CLIENT_RESULT );
	}
	
	protected HTTPResponseMessageEvent getFrameworkResult()
	{
		return this.frameworkResult;
	}
	
	/* Stores the event according to its type and refreshes the status. */
	public void addEvent( INetmonEvent event )
		throws EventTypeMismatchException
	{
		// Only checked when assertions are enabled; otherwise a mismatched id is stored without
		// complaint.
		assert this.getID().equals( event.getID() );

		// Each event type fills its own slot, and a later event of the same type replaces the
		// earlier one. A fault is stored without marking any phase. Unknown types throw before
		// updateStatus runs, so the status is left unchanged.
		if( event instanceof HTTPRequestMessageEvent )
		{
			setFrameworkRequest( ( HTTPRequestMessageEvent )event );
		}
		else if( event instanceof HTTPRequestInterceptEvent )
		{
			setInterceptorRequest((HTTPRequestInterceptEvent) event);
		}
		else if( event instanceof HTTPResponseInterceptEvent )
		{
			setInterceptorResponse((HTTPResponseInterceptEvent) event);
		}
		else if( event instanceof HTTPResponseMessageEvent )
		{
			setFrameworkResult( (HTTPResponseMessageEvent) event );
		}
		else if( event instanceof HTTPServiceFaultEvent )
		{
			this.fault = (HTTPServiceFaultEvent) event;
		}
		else
		{
			throw new EventTypeMismatchException( event, this );
		}
		
		// Recomputes both statuses from the full set of stored events, so the order in which
		// events arrive does not change the outcome, except for interceptor responses dropped by
		// setInterceptorResponse.
		updateStatus();
	}
	
	/**
	 * Relies on requestStatus being set, which holds after any successful addEvent. For example,
	 * an OK request with no response gives PENDING, while an ERROR request with an OK response
	 * returns the request error.
	 */
	public Status getStatus()
	{
		// If the message has a response if is OK have the request.
		if( this.responseStatus != null &&
		this.responseStatus.getType() != StatusType.NONE 
		)
		{
			// If have a response and the request as an error 
			// return the request error
			// else return the response.
			if( this.requestStatus.getType() == StatusType.ERROR )
			{
				return this.requestStatus;
			}
			
			// Have a "OK" request and a "OK" response.
			return this.responseStatus;
		}
		else 
		{
			// Have no response
			// If the request is OK then this is pending!
			// Else return the request
			if( this.requestStatus.getType() == StatusType.OK )
			{
				return new Status( StatusType.PENDING,
						Messages.getString("HTTPServiceRecord.request_sent_await_response")); //$NON-NLS-1$
			}		
			// Returns OK or Error.
			return this.requestStatus;			
		}		
	}
	
	/**
	 * For the request, the interceptor request phase wins over CLIENT_SEND; with neither, the
	 * request is pending.
	 */
	protected void updateStatus()
	{
		// Request
		if( this.isPhaseComplete( HTTPRecord.HTTPPhase.INTERCEPTOR_REQUEST ) )
		{
			if( this.getInterceptorRequest().hasError() )
			{
				this.setRequestStatus(
						new Status( StatusType.ERROR, 
									this.getInterceptorRequest().getError()
						));
			}
			else
			{
				this.setRequestStatus(
						new Status( StatusType.OK ));
			}
		}
		else if( this.isPhaseComplete( IHTTPServiceRecord.HTTPServicePhase.CLIENT_SEND ) ) 
		{
			if( this.getFrameworkRequest().hasError() )
			{
				this.setRequestStatus(
						new Status( StatusType.ERROR, 
									this.getFrameworkRequest().getError()
						));
			}
			else
			{
				this.setRequestStatus(
						new Status( StatusType.OK ));

			}
		}
		else
		{			
			this.setRequestStatus(
					new Status( StatusType.PENDING,
							//$NON-NLS-1$
							Messages.getString("HTTPServiceRecord.request_sent_await_response"))); 
		}
		
		// Respose
		if( this.fault != null )
		{
			// A fault marks the response as an error with no message, ahead of any result event.
			this.setResponseStatus(
					new Status( StatusType.ERROR ));
		}
		else if( this.isPhaseComplete( IHTTPServiceRecord.HTTPServicePhase.CLIENT_RESULT ) )
		{		
			if( this.getFrameworkResult().hasError() )
			{
				this.setResponseStatus(
						new Status( StatusType.ERROR, 
									this.getFrameworkResult().getError()
						));
			}
			else if( this.getInterceptorResponse() != null &&
					 !this.isPhaseComplete( HTTPRecord.HTTPPhase.INTERCEPTOR_RESPONSE )
					)
			{
				// When the framework result has no error, the code waits on the interceptor only
				// while an interceptor response is set without its phase marked.
				this.setResponseStatus(
						new Status( StatusType.PENDING,
								//$NON-NLS-1$
								Messages.getString( "HTTPServiceRecord.response_await_intercept" ) ) );
			}
			else
			{
				this.setResponseStatus(
						new Status( StatusType.OK ));
			}
		}
		else if( this.isPhaseComplete( HTTPRecord.HTTPPhase.INTERCEPTOR_RESPONSE ) )
		{
			// If no branch matches, responseStatus keeps its previous value, which getStatus
			// treats as having no response.
			if( this.getInterceptorResponse().hasError() )
			{
				this.setResponseStatus(
						new Status( StatusType.ERROR, 
									this.getInterceptorResponse().getError()
						));
			}
			else if( !this.isPhaseComplete( HTTPRecord.HTTPPhase.INTERCEPTOR_RESPONSE ) )
			{
				this.setResponseStatus(
						new Status( StatusType.PENDING,
								//$NON-NLS-1$
								Messages.getString( "HTTPServiceRecord.response_await_client" ) ) );
			}
			else
			{
				this.setResponseStatus(
						new Status( StatusType.OK ));
			}
		}
	}
	
	protected void setRequestStatus( Status status )
	{
		this.requestStatus = status;
	}
	
	protected void setResponseStatus( Status status )
	{
		this.responseStatus = status;
	}
	
	public INetmonEvent[] getEvents()
	{
		// Collects framework request, framework result, interceptor request and interceptor
		// response, in that order, skipping absent ones. The fault event is not included.
		ArrayList<NetmonEvent> l = new ArrayList<NetmonEvent>(4);
		if( getFrameworkRequest() != null )
		{
			l.add( getFrameworkRequest() );
		}
		
		if( getFrameworkResult() != null )
		{
			l.add( getFrameworkResult() );
		}
		
		if( getInterceptorRequest() != null )
		{
			l.add( getInterceptorRequest() );
		}
		
		if( getInterceptorResponse() != null )
		{
			l.add( getInterceptorResponse() );
		}
		
		return (INetmonEvent[])l.toArray( new INetmonEvent[l.size()] );
	}
	

	protected void setInterceptorRequest(HTTPRequestInterceptEvent event )
	{
		this.interceptorRequest = event;
		setPhaseComplete(IHTTPRecord.HTTPPhase.INTERCEPTOR_REQUEST);
	}
	
	protected HTTPRequestInterceptEvent getInterceptorRequest()
	{
		return this.interceptorRequest;
	}
	
	/**
	 * Protected setter for the result event.
	 */
	protected void setInterceptorResponse( HTTPResponseInterceptEvent  event )
	{
		// Responses must be added after their interceptor request; one that arrives first is
		// discarded, and its phase stays incomplete.
		if( this.interceptorRequest == null )
		{
			// Would be hard to determine the request object for this one...
			return;
		}
		
		this.interceptorResponse = event;
		setPhaseComplete(IHTTPRecord.HTTPPhase.INTERCEPTOR_RESPONSE);
	}
	
	protected HTTPResponseInterceptEvent getInterceptorResponse()
	{
		return this.interceptorResponse;
	}
	
	/**
	 * Implementation delegates to main record...
	 */
	protected class HTTPRecordDelegate extends NetmonRecordDelegate implements IHTTPRecord
	{
		/**
		 * Kept as IHTTPRecord so the HTTP-specific getters can be reached, which the base delegate
		 * does not expose.
		 */
		private IHTTPRecord record;
		
		public HTTPRecordDelegate( IHTTPRecord record,
				IActivatorPassivator activator )
		{
			super( record, activator );
			this.record = record;
		}

		public synchronized String getSourceFile()
		{
			// Every getter calls activate first so the wrapped record's state is in place before
			// it is read.
			activate();
			return record.getSourceFile();
		}

		public synchronized int getSourceLineNo()
		{
			activate();
			Integer line = record.getSourceLine();
			// A missing line becomes 0, because this interface method returns a primitive int.
			return line == null ? 0 : line.intValue();
		}

		public synchronized String getBody()
		{
			activate();
			return record.getBody();
		}

		public synchronized HTTPMethod getHTTPMethod()
		{
			activate();
			return record.getHTTPMethod();
		}

		public synchronized String getURL()
		{
			activate();
			return record.getURL();
		}
		
		public synchronized HTTPRequest getHTTPRequest()
		{
			activate();
			return record.getHTTPRequest();
		}

		public synchronized HTTPResponse getHTTPResponse()
		{
			activate();
			return record.getHTTPResponse();
		}
		
		public synchronized String getRPCRequest()
		{
			activate();
			return record.getRPCRequest();
		}
		
		public synchronized String getRPCResponse()
		{
			activate();
			return record.getRPCResponse();
		}
		
		public Status getRequestStatus()
		{
			activate();
			return record.getRequestStatus();
		}
		
		public Status getResponseStatus()
		{
			activate();
			return record.getResponseStatus();
		}
		
		public synchronized Map<String, Object> getParameters()
		{
			activate();
			return record.getParameters();
		}
		
		public synchronized Object getErrorMessage()
		{
			activate();
			return record.getErrorMessage();
		}		
		
	}
	
	public Status getRequestStatus()
	{
		// Null until the first event has been added.
		return this.requestStatus;
	}
	
	public Status getResponseStatus()
	{
		return this.responseStatus;
	}
}
