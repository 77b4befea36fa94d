/*
 * Collects the events that describe one HTTP call, all sharing the record's id: the intercepted
 * request and response, the Flex client's send and result, and a service fault. addEvent
 * dispatches each event by its runtime type to a setter, which stores it and, for the four
 * non-fault events, marks the matching phase complete. It then calls updateStatus, which derives a
 * request status and a response status from those phases. The getters merge the two sources of
 * data, each choosing which one to prefer and falling back to the other. HTTPRecordDelegate wraps
 * a record, calling activate before forwarding each getter.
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

public class HTTPRecord extends NetmonRecord implements IHTTPRecord 
{
	/**
	 * One image shared by every HTTP record, loaded once when the class is initialized; the file
	 * name under icons/ comes from the message bundle.
	 */
	private final static Image icon = NetworkMonitorPlugin.getDefault().getImageFactory().
	getImage("icons/" + Messages.getString("HTTPRecord.http_icon")); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The four phases the setters can mark complete, returned by getPhases; the fault event has no
	 * phase of its own.
	 */
	private final static IHTTPRecord.HTTPPhase[] phases = new IHTTPRecord.HTTPPhase[]
	  {IHTTPRecord.HTTPPhase.INTERCEPTOR_REQUEST, 
	   IHTTPRecord.HTTPPhase.INTERCEPTOR_RESPONSE, 
	   IHTTPServiceRecord.HTTPServicePhase.CLIENT_SEND,
	   IHTTPServiceRecord.HTTPServicePhase.CLIENT_RESULT};
	   
	private HTTPRequestInterceptEvent interceptorRequest;
	private HTTPResponseInterceptEvent interceptorResponse;
	private HTTPRequestMessageEvent frameworkSend;
	private HTTPResponseMessageEvent frameworkResult;
	private HTTPServiceFaultEvent fault;
	/**
	 * Both status fields are written only through updateStatus and stay null until the first
	 * addEvent; getStatus reads requestStatus without a null check, so it needs at least one
	 * accepted event first.
	 */
	private INetmonRecord.Status requestStatus;
	private INetmonRecord.Status responseStatus;
	private String service;
	
	public HTTPRecord(String id)
	{
		super(id);
	}
	
	public INetmonRecord createDelegate(IActivatorPassivator activator)
	{
		// The delegate wraps this record together with the activator it will call before each
		// forwarded read.
		return new HTTPRecordDelegate(this, activator);
	}
	
	
	public String getTypeName()
	{
		// May be null when neither the client request nor the intercepted request has arrived.
		return this.getService();
	}
	
	public Image getTypeIcon()
	{
		return HTTPRecord.icon;
	}

	protected Phase[] getPhases()
	{
		return HTTPRecord.phases;
	}
	
	// HTTP calls have two sources for their data: the flex client request and the records
	// from the interceptor. A record may be fully or only partly populated, so the accessors
	// fall back from one source to the other.
	
	public String getURL()
	{
		String result = null;
		// prefer the intercepted request's url
		if(getInterceptorRequest() != null)
		{
			result = getInterceptorRequest().getURL();
		}
		else if(getFrameworkRequest() != null)
		{
			result = getFrameworkRequest().getUrl();
		}
			
		return result;
	}
	
	public Map<String, Object> getParameters()
	{
		Map<String, Object> parameters = null;
		
		if(getInterceptorRequest() != null)
		{
			parameters = getInterceptorRequest().getParameters();
			// An empty intercepted map counts as absent, so the client's parameters are used
			// instead: interceptor {} and client {a=1} gives {a=1}; with no client request the
			// result is null, not the empty map.
			if(parameters == null || parameters.isEmpty())
			{
				parameters = null;
			}	
		}
		
		if(parameters == null && this.getFrameworkRequest() != null)
			parameters = getFrameworkRequest().getParameters();
		
		return parameters;
	}
	
	// return the service being called, used to group and sort services;
	// the flex client request is preferred, the interceptor request is the fallback
	public String getService()
	{
		String result = null;
		// The preference is the reverse of getURL: the client's RPC service name comes first, the
		// intercepted request's service second.
		if(getFrameworkRequest() != null)
		{
			result = this.getFrameworkRequest().getRPCService();
		}
		else if(this.getInterceptorRequest() != null)
		{
			result = this.getInterceptorRequest().getService();
		}
		
		return result;
	}
	
	
	
	////////////////////////////////////////////////////////////////////////////////////////////
	// ACCESSORS that return data only if there is an http request
	
	public HTTPMethod getHTTPMethod()
	{
		// Null without an intercepted request; getOperation relies on that null to fall back to
		// the client operation.
		return this.getInterceptorRequest() == null ? null : HTTPMethod.valueOf(this.getInterceptorRequest().getHTTPMethod());
	}
	
	public HTTPRequest getHTTPRequest()
	{
		// A new wrapper is built on each call, so getBytesSent creates up to three of them per
		// call.
		return this.getInterceptorRequest() == null ? null : new HTTPRequest(this.getInterceptorRequest());
	}

	public HTTPResponse getHTTPResponse()
	{
		return this.getInterceptorResponse() == null ? null : new HTTPResponse(this.getInterceptorResponse());
	}
	
	// this is actually the flex client 
	public String getRPCRequest()
	{
		// Builds " ServiceRequest: op; service; op", a newline, then the raw request body;
		// getOperation supplies the operation both times, and any null part is appended as the
		// text "null".
		StringBuffer buf = new StringBuffer(" ServiceRequest: ");
		buf.append(this.getOperation());
		buf.append("; ");
		buf.append(this.getRPCService());
		buf.append("; ");
		buf.append(this.getOperation());
		buf.append("\n");
		buf.append(this.getRequestBody());
		return buf.toString();
	}
	
	public String getRPCResponse()
	{
		// Destination, then the formatted result body, so the text matches what getBody shows; a
		// null part becomes "null".
		StringBuilder buf = new StringBuilder(" ServiceResponse: ");
		buf.append(this.getDestination());
		buf.append("; "); //$NON-NLS-1$
		buf.append(this.getBody());
		return buf.toString();
	}
	
	/**
	 * Returns the request time, preferring the intercepted request.
	 */
	public Date getTime() 
	{
		// if there is an interceptor request, answer it
		if (this.getInterceptorRequest() != null)
		{
			return this.getInterceptorRequest().getTime();		
		}
		
		// otherwise fall back to the flex client request time
		if (this.getFrameworkRequest() != null)
		{
			return this.getFrameworkRequest().getTime();
		}

		return null;
	}

	public String getRequestBody()
	{
		// The client's body as sent, unlike getBody, which formats the result.
		return (this.getFrameworkRequest() == null) ? null : this.getFrameworkRequest().getBody(); // body is unformatted request
	}
	
	public String getBody()
	{
		// The formatted result text is also what getBytesReceived counts when there is no
		// intercepted body.
		return (this.getFrameworkResult() == null) ? null : StringUtility.getFormattedString(this.getFrameworkResult().getResult());
	}
	
	public Object getResultObject() 
	{
		Object result = null;

		// The intercepted response body wins; the client's result object is used only when nothing
		// was intercepted.
		if(getInterceptorResponse() != null)
		{
			result = getInterceptorResponse().getBody();
		}
		else if(this.getFrameworkResult() != null)
		{
			result = this.getFrameworkResult().getResultObject();
		}
		
		return result;
	}
	
	
	public Object getRequestObject()
	{
		Object result = null;
		
		if(getInterceptorRequest() != null)
		{
			result = getInterceptorRequest().getBody();
		}
		else if(this.getFrameworkRequest() != null)
		{
			result = this.getFrameworkRequest().getRequestObject();
		}
		
		return result;
	}
	
	/**
	 * Returns the destination assigned to the HTTPService
	 */
	public String getDestination() 
	{
		// Chooses by which client event exists: the request's destination when a request is
		// present, otherwise the result's, otherwise null.
		return (this.getFrameworkRequest() != null) ? 
			(this.getFrameworkRequest() == null) ? null : this.getFrameworkRequest().getDestination() : 
			(this.getFrameworkResult() == null) ? null : this.getFrameworkResult().getDestination();
	}

	// the rpc service named by the flex client request, if any
	public String getRPCService() 
	{
		String method = null;

		if (this.getFrameworkRequest() != null)
		{
			// Only the client request names the RPC service; without it the result is null even
			// when the interceptor saw the call.
			method = (getFrameworkRequest() == null) ? null : getFrameworkRequest().getRPCService();
		}
		return method;
	}
	
	/**
	 * The error description.
	 */
	public String getError()
	{
		String error;
		
		// A fault's description overrides any error carried by the client result.
		if(this.fault != null)
		{
			error = this.fault.getError();
		}
		else
		{
			error = (getFrameworkResult() == null) ? null : this.getFrameworkResult().getError();
		}
		
		return error;
	}
	
	public Object getErrorMessage() 
	{
		if (this.fault != null)
		{
			// Only a fault carries an error message; a failed client result still returns null
			// here.
			return this.fault.getErrorMessage();
		}
		
		return null;
	}
	
	// HTTP records carry no tag id
	public String getTagID()
	{
		return null;
	}

	public String getSourceFile() 
	{
		return (getFrameworkRequest() == null) ? null : getFrameworkRequest().getSourceFile();
	}
	
	public Integer getSourceLine() 
	{
		// The line number is boxed so a missing request can return null; the delegate turns that
		// null back into 0.
		return (getFrameworkRequest() == null) ? null : Integer.valueOf(getFrameworkRequest().getSourceLineNo());
	}
	

	public String getOperation()
	{
		String result = null;

		// The intercepted HTTP method's name outranks the client operation, so an intercepted call
		// reports its method rather than its RPC operation.
		if(this.getHTTPMethod() != null)
		{
			result = this.getHTTPMethod().getName();
		}
		else if(getFrameworkRequest() != null)
		{
			result = getFrameworkRequest().getOperation();
		}
		
		return result;
	}
	
	public Date getResponseTime()
	{
		if (getInterceptorResponse() != null)
		{
			return getInterceptorResponse().getTime();
		}
		
		// The client result time is used only without an intercepted request, so this stays paired
		// with getTime, which prefers the intercepted request; an intercepted request with no
		// intercepted response gives null even if a client result exists.
		if (getInterceptorRequest() == null && getFrameworkResult() != null)
		{
			return getFrameworkResult().getTime();
		}
		
		return null;
	}
	

	public Long getElapsedTime()
	{
		// prefer the intercept request and response; otherwise take the flex client send and result
		// when there is no intercepted request
		if (getInterceptorResponse() != null)
		{
			Long result = null;
			// getInterceptorRequest is non-null here because setInterceptorResponse drops
			// responses that have no stored request; a request at 1000 ms and a response at 1250
			// ms give 250.
			if (getInterceptorResponse().getTime() != null && getInterceptorRequest().getTime() != null)
			{
				result = Long.valueOf(getInterceptorResponse().getTime().getTime() - getInterceptorRequest().getTime().getTime());
			}
			
			return result;
		}
		
		HTTPResponseMessageEvent frameworkResult = getFrameworkResult();
		HTTPRequestMessageEvent frameworkRequest = getFrameworkRequest();
		// As with the response time, client times are used only without an intercepted request, so
		// the two sources are never mixed; either time missing gives null.
		if (getInterceptorRequest() == null && frameworkResult != null && frameworkRequest != null)
		{
			Long result = null;
			if (frameworkResult.getTime() != null && frameworkRequest.getTime() != null)
			{
				result = Long.valueOf(frameworkResult.getTime().getTime() - frameworkRequest.getTime().getTime());
			}
			
			return result;
		}
		
		return null;
	}
	
	protected void setFrameworkRequest(HTTPRequestMessageEvent request)
	{
		this.frameworkSend = request;
		// Marking CLIENT_SEND is what lets updateStatus read this request's error state.
		this.setPhaseComplete(IHTTPServiceRecord.HTTPServicePhase.CLIENT_SEND);
	}
	
	public int getRPCRequestSize() 
	{
		if (frameworkSend == null)
		{
			return 0;
		}

		// Counts characters, not bytes: operation "send" and service "svc" give 7.
		return frameworkSend.getOperation().length() + frameworkSend.getRPCService().length();
	}

	public int getRPCResponseSize() 
	{
		// Always 0, so the fallback in getBytesReceived counts only the formatted body.
		return 0;
	}
	
	public int getBytesSent()
	{
		if(getHTTPRequest() != null)
		{
			// Header length is in characters, while the body is counted by its array length.
			return getHTTPRequest().getRawHeaders().length() + ((getHTTPRequest().getBody() == null) ? 0 : getHTTPRequest().getBody().length);
		}
		
		// With no intercepted request, sent size is the RPC name size plus the raw client body
		// length.
		return getRPCRequestSize() + ((getRequestBody() == null) ? 0 : getRequestBody().length());
	}
	
	public int getBytesReceived()
	{
		if(getHTTPResponse() != null)
		{
			// An intercepted body of length zero counts as missing, so an empty body with a
			// formatted result "abc" yields the header length plus 3.
			String body = (getHTTPResponse().getBody().length > 0) ? getHTTPResponse().getBodyString() 
				: ((getBody() == null) ? "" : getBody()); // if there is no body from the interceptor, then use
			                                              // whatever was handed back in the result object
			                                              // NOTE!!!  This is not the raw string!
			return getHTTPResponse().getRawHeaders().length() + body.length();
		}
		return getRPCResponseSize() + ((getBody() == null) ? 0 : getBody().length());
	}
	
	protected HTTPRequestMessageEvent getFrameworkRequest()
	{
		return frameworkSend;
	}
	
	private void setFrameworkResult(HTTPResponseMessageEvent result)
	{
		this.frameworkResult = result;
		// Marking CLIENT_RESULT makes updateStatus derive the response status from this result.
		this.setPhaseComplete(IHTTPServiceRecord.HTTPServicePhase.CLIENT_RESULT);
		
	}
	
	protected HTTPResponseMessageEvent getFrameworkResult()
	{
		return frameworkResult;
	}
	
	
	public void addEvent(INetmonEvent evt) throws INetmonRecord.EventTypeMismatchException 
	{
		// The id check is an assert, so it runs only with assertions enabled; otherwise an event
		// with another id is stored as well.
		assert this.getID().equals(evt.getID());
		if (evt instanceof HTTPRequestMessageEvent)
		{
			this.setFrameworkRequest((HTTPRequestMessageEvent)evt);
		}
		else if (evt instanceof HTTPRequestInterceptEvent)
		{
			this.setInterceptorRequest((HTTPRequestInterceptEvent)evt);
		}
		else if (evt instanceof HTTPResponseInterceptEvent)
		{
			this.setInterceptorResponse((HTTPResponseInterceptEvent)evt);
		}
		else if (evt instanceof HTTPResponseMessageEvent)
		{
			this.setFrameworkResult((HTTPResponseMessageEvent)evt);
		}
		else if (evt instanceof HTTPServiceFaultEvent)
		{
			this.fault = (HTTPServiceFaultEvent)evt;
		}
		else
		{
			// An unknown event type throws before updateStatus, leaving both statuses as they
			// were.
			throw new INetmonRecord.EventTypeMismatchException(evt, this);
		}
		// Each accepted event, the fault included, replaces any earlier event of its type and
		// causes both statuses to be recomputed.
		this.updateStatus();
	}
	
	public Status getStatus() 
	{
		// Merges the two statuses: request OK with no response yet gives a new PENDING status,
		// while a request ERROR always wins, even over a response OK.
		if(responseStatus == null || responseStatus.getType() == StatusType.NONE)
		{
			// if there's no response yet, then if the request status is ok, we have to say that we are pending
			// response
			if(this.requestStatus.getType() == StatusType.OK)
			{
				return new Status(StatusType.PENDING, Messages.getString("HTTPServiceRecord.request_sent_await_response"));
			}
			else
			{
				// request side has an error, so we cant be waiting for a response, show the error
				return requestStatus;
			}
		}
		else // response status is something
		{
			if(requestStatus.getType() == StatusType.ERROR)
			{
				// if request status is error, then the response status isn't worth anything
				return requestStatus; 
			}
			else
			{
				// we dont care what the status of the request is if there is a response status
				return responseStatus; 
			}
		}
	}
	
	/**
	 * The request side prefers the intercepted request over the client send and becomes PENDING
	 * when neither exists. On the response side, a fault comes first, then the client result, then
	 * the intercepted response. If none of them applies, responseStatus keeps its previous value,
	 * which is null before any response arrives.
	 */
	protected void updateStatus() 
	{
		// first update the request status
		if(isPhaseComplete(IHTTPRecord.HTTPPhase.INTERCEPTOR_REQUEST))
		{
			if(getInterceptorRequest().hasError())
			{
				setRequestStatus(new INetmonRecord.Status(
						INetmonRecord.StatusType.ERROR, getInterceptorRequest().getError()));
			}
			else
			{
				setRequestStatus(new INetmonRecord.Status(
						INetmonRecord.StatusType.OK));
			}
		}
		else if(isPhaseComplete(IHTTPServiceRecord.HTTPServicePhase.CLIENT_SEND))
		{
			if(getFrameworkRequest().hasError())
			{
				setRequestStatus(new INetmonRecord.Status(
						INetmonRecord.StatusType.ERROR, getFrameworkRequest().getError()));
			}
			else
			{
				setRequestStatus(new INetmonRecord.Status(
				INetmonRecord.StatusType.OK));
			}
		}
		else
		{
			// request hasn't really gone anywhere yet, status is pending
			setRequestStatus(new INetmonRecord.Status(
					INetmonRecord.StatusType.PENDING, Messages.getString("HTTPServiceRecord.request_sent_await_response")));	
		}
		
		// then update the response status; if this is not the last status that was set, it will have no effect
		// because the request status will win
		// in other words, if there is something in the responseStatus, but the requestStatus is StatusType.ERROR,
		// the requestStatus will win and be returned
		if(fault != null)
		{
			// This status has no description; the fault's text is read through getError.
			setResponseStatus(new INetmonRecord.Status(
					INetmonRecord.StatusType.ERROR)); // call the error description from fault getter
		}
		else if(isPhaseComplete(IHTTPServiceRecord.HTTPServicePhase.CLIENT_RESULT))
		{
			if(getFrameworkResult().hasError())
			{
				setResponseStatus(new INetmonRecord.Status(
						INetmonRecord.StatusType.ERROR, getFrameworkResult().getError()));
			}
			else if(getInterceptorResponse() != null && !isPhaseComplete(IHTTPRecord.HTTPPhase.INTERCEPTOR_RESPONSE))
			{
				// response under way, not complete
				setResponseStatus(new INetmonRecord.Status(
					INetmonRecord.StatusType.PENDING,Messages.getString("HTTPServiceRecord.response_await_intercept")));
			}
			else
			{
				setResponseStatus(new INetmonRecord.Status(
					INetmonRecord.StatusType.OK));
			}
		}
		else if(isPhaseComplete(IHTTPRecord.HTTPPhase.INTERCEPTOR_RESPONSE))
		{
			// An error on the intercepted response is reported only when no fault or client result
			// has set the response status first.
			if(getInterceptorResponse().hasError())
			{
				setResponseStatus(new INetmonRecord.Status(
						INetmonRecord.StatusType.ERROR, getInterceptorResponse().getError()));
			}
			else if(!isPhaseComplete(IHTTPRecord.HTTPPhase.INTERCEPTOR_RESPONSE))
			{
				setResponseStatus(new INetmonRecord.Status(
						INetmonRecord.StatusType.PENDING, Messages.getString("HTTPServiceRecord.response_await_client")));
			}
			else
			{
				setResponseStatus(new INetmonRecord.Status(
					INetmonRecord.StatusType.OK));
			}
		}
	}
	
	protected void setRequestStatus(INetmonRecord.Status status)
	{
		requestStatus = status;
	}
	
	protected void setResponseStatus(INetmonRecord.Status status)
	{
		responseStatus = status;
	}
	
	public INetmonEvent[] getEvents()
	{
		// Lists the client request, client result, intercepted request and intercepted response in
		// that order, skipping absent ones; the fault event is not listed.
		ArrayList<NetmonEvent> events = new ArrayList<NetmonEvent>(4);

		if(getFrameworkRequest() != null)
			events.add(getFrameworkRequest());
		if(getFrameworkResult() != null)
			events.add(getFrameworkResult());
		if(getInterceptorRequest() != null)
			events.add(getInterceptorRequest());
		if(getInterceptorResponse() != null)
			events.add(getInterceptorResponse());

		return events.toArray(new INetmonEvent[events.size()]);
	}
	
	protected void setInterceptorRequest(HTTPRequestInterceptEvent evt)
	{
		this.interceptorRequest = evt;
		// Marking INTERCEPTOR_REQUEST makes updateStatus prefer this request's error state over
		// the client send's.
		this.setPhaseComplete(IHTTPRecord.HTTPPhase.INTERCEPTOR_REQUEST);
	}
	
	protected HTTPRequestInterceptEvent getInterceptorRequest()
	{
		return this.interceptorRequest;
	}
	
	protected void setInterceptorResponse(HTTPResponseInterceptEvent evt)
	{
		// An intercepted response that arrives before its request is dropped without marking its
		// phase, and a later request does not bring it back.
		if(interceptorRequest == null)
		{
			// no intercepted request to match, ignore the response
			return;
		}
		this.interceptorResponse = evt;
		this.setPhaseComplete(IHTTPRecord.HTTPPhase.INTERCEPTOR_RESPONSE);
	}
	
	protected HTTPResponseInterceptEvent getInterceptorResponse()
	{
		return this.interceptorResponse;
	}
	
	/**
	 * Forwards the HTTP getters to the wrapped record, calling activate first each time; most of
	 * them are synchronized on the delegate.
	 */
	protected class HTTPRecordDelegate extends NetmonRecordDelegate implements IHTTPRecord
	{
		private IHTTPRecord record;
		
		public HTTPRecordDelegate(IHTTPRecord record, IActivatorPassivator activator)
		{
			super(record, activator);
			this.record = record;
		}

		public synchronized String getSourceFile()
		{
			this.activate();
			return this.record.getSourceFile();
		}
		
		public synchronized int getSourceLineNo()
		{
			this.activate();
			Integer line = this.record.getSourceLine();
			// A missing source line is reported as 0, since this method returns a primitive int.
			return line == null ? 0 : line.intValue();
		}
		
		public synchronized String getBody()
		{
			this.activate();
			return this.record.getBody();
		}

		public synchronized IHTTPRecord.HTTPMethod getHTTPMethod()
		{
			this.activate();
			return this.record.getHTTPMethod();
		}
		
		public synchronized String getURL()
		{
			this.activate();
			return this.record.getURL();
		}
		
		public synchronized IHTTPRecord.HTTPRequest getHTTPRequest()
		{
			this.activate();
			return this.record.getHTTPRequest();
		}
		
		public synchronized IHTTPRecord.HTTPResponse getHTTPResponse()
		{
			this.activate();
			return this.record.getHTTPResponse();
		}
		
		public synchronized String getRPCRequest()
		{
			this.activate();
			return this.record.getRPCRequest();
		}
		
		public synchronized String getRPCResponse()
		{
			this.activate();
			return this.record.getRPCResponse();
		}
		
		public Status getRequestStatus() 
		{
			this.activate();
			return this.record.getRequestStatus();
		}

		public Status getResponseStatus() 
		{
			this.activate();
			return this.record.getResponseStatus();
		}
		
		public synchronized Map<String, Object> getParameters() 
		{
			this.activate();
			return this.record.getParameters();
		}
		
		public synchronized Object getErrorMessage() 
		{
			this.activate();
			return this.record.getErrorMessage();
		}
	}

	public Status getRequestStatus() 
	{
		// Null until the first accepted event, because only updateStatus sets it.
		return requestStatus;
	}

	public Status getResponseStatus() 
	{
		return responseStatus;
	}
}
