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
import com.adobe.flexbuilder.monitors.network.store.records.IHTTPServiceRecord;
import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;

import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;
import java.util.Date;

import org.eclipse.swt.graphics.Image;

/**
 * {@link IHTTPServiceRecord} implementation for time data saved by the monitor
 * along roundtrips made through the <code>mx.rpc.http.HTTPService</code> API.
 */
public class HTTPServiceRecord extends HTTPRecord implements IHTTPServiceRecord {

    /**
     * Built once, when the class is first loaded, so the plugin's image factory must already be
     * available at that point; every record then shares this one image.
     */
    private static final Image icon = NetworkMonitorPlugin.getDefault().getImageFactory().getImage(
    		"icons/" + Messages.getString("HTTPServiceRecord.http_service_icon")); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Lists every phase this record type supports; setPhaseComplete asserts against this array, so
     * a phase missing from it cannot be marked complete. NetmonRecord's constructor also reads its
     * length to size the completed-phase set.
     */
    private static final HTTPPhase[] phases = {
            HTTPServicePhase.CLIENT_SEND,
            HTTPPhase.INTERCEPTOR_REQUEST,
            HTTPPhase.INTERCEPTOR_RESPONSE,
            HTTPServicePhase.CLIENT_RESULT
    };
    
	/* Event fields */

	/**
	 * Client data saved when the <code>HTTPService</code> call is sent
	 * from the SWF file.
	 */
    private HTTPRequestMessageEvent frameworkSend;

	/**
	 * Client data saved when the <code>HTTPService</code> returns a result.
	 */
    private HTTPResponseMessageEvent frameworkResult;

    /**
     * The fault data, if this record covers an HTTPService which resulted in a fault.
     */
    private HTTPServiceFaultEvent fault;

    /**
     * Creates a record with the specified ID.
     */
    public HTTPServiceRecord(String uid) {
        // The superclass constructor calls getPhases(), which only reads the static array, so it
        // is safe to call before this class's own fields are set.
        super(uid);
    }
    
    /**
     * Creates an {@link HTTPServiceRecordDelegate}.
     * 
     * @param activator
     *          The activator to delegate activation and passivation to.
     * 
     * @return An {@link HTTPServiceRecordDelegate} object.
     * 
     * @see IActivatorPassivator
     */
    public INetmonRecord createDelegate(IActivatorPassivator activator) {
        return new HTTPServiceRecordDelegate(this, activator);
    }
    
    /**
     * Returns the name used for this record type: "HTTPService".
     * 
     * @see INetmonRecord#getTypeName()
     */
    public String getTypeName() {
        return "HTTPService";
    }

    /**
     * Returns the icon used for {@link HTTPServiceRecord}s.
     * 
     * @see INetmonRecord#getTypeIcon()
     */
    public Image getTypeIcon() {
        return icon;
    }

    /**
     * Returns the time of the call that this record represents, and <code>null</code>
     * if it is irrelevant to (or unknown by) this record.
     * 
     * @see INetmonRecord#getTime()
     */
    public Date getTime() {
        // Prefers the client-side send time and falls back to the interceptor's request time; null
        // only when neither request event has arrived yet.
        return getFrameworkRequest() == null ?
                (getInterceptorRequest() == null ? null : getInterceptorRequest().getTime()) :
                getFrameworkRequest().getTime();
    }

    /**
     * Returns the time of the HTTPService result received by the client.
     * 
     * @return A {@link Date} representing the response time, or <code>null</code> if it
     *         is irrelevant to (or unknown by) this record.
     * 
     * @see INetmonRecord#getResponseTime()
     * 
     * @see #getTime()
     */
    public Date getResponseTime() {
        // Only the client-side result counts here; an interceptor response alone gives no response
        // time.
        return getFrameworkResult() == null ? null : getFrameworkResult().getTime();
    }
    
    /**
     * Returns the time elapsed between the outgoing HTTPService call and the incoming
     * response in <b>milliseconds</b>, or <code>null</code> if not all required data
     * has been sent to this {@link INetmonRecord} instance to perform such calculation.
     * 
     * @see INetmonRecord#getElapsedTime()
     * 
     * @see #getTime()
     * 
     * @see #getResponseTime()
     */
    public Long getElapsedTime() {
        // Math.abs hides the order of the two clocks; for example, a request at 1000 ms and a
        // result at 1250 ms give 250. It is null until both times are known.
        return getResponseTime() == null || getTime() == null ? null :
            Math.abs(getResponseTime().getTime() - getTime().getTime());
    }


    /**
     * Saves an event to this record, under its request or result fields,
     * according to the event's type.
     * 
     * @param evt The HTTP-related event to be saved by this record.
     *        Calling this method will update each record accordingly as to
     *        be consistent with the data from this event.
     * 
     * @throws EventTypeMismatchException Thrown if evt is not one of
     *         {@link HTTPRequestMessageEvent},
     *         {@link HTTPRequestInterceptEvent},
     *         {@link HTTPResponseInterceptEvent},
     *         {@link HTTPResponseMessageEvent} or
     *         {@link HTTPServiceFaultEvent}, the event
     *         types supported by this record.
     */
    public void addEvent(INetmonEvent evt) throws EventTypeMismatchException {
        
        // Check if the the event is being added to the right record.
        assert(getID().equals(evt.getID()));

        // Each event type fills one slot. A fault is not a phase, so it is stored without touching
        // the phase set and is left out of getEvents().
        if(evt instanceof HTTPRequestMessageEvent)
            setFrameworkRequest((HTTPRequestMessageEvent) evt);
        else if(evt instanceof HTTPRequestInterceptEvent)
            setInterceptorRequest((HTTPRequestInterceptEvent) evt);
        else if(evt instanceof HTTPResponseInterceptEvent)
            setInterceptorResponse((HTTPResponseInterceptEvent) evt);
        else if(evt instanceof HTTPResponseMessageEvent)
            setFrameworkResult((HTTPResponseMessageEvent) evt);
        else if (evt instanceof HTTPServiceFaultEvent) {
        	// A later fault overwrites an earlier one; only the last fault received is kept.
        	this.fault = (HTTPServiceFaultEvent) evt;
        } else
            throw new EventTypeMismatchException(evt, this);
        
        // Runs after every accepted event, so the status always reflects all events received so
        // far. It is not reached when the type check throws.
        updateStatus();
    }

    @Override
    protected void updateStatus() {
    	
    	// Interceptor data outranks the client send: once the interceptor has seen the request,
    	// any client send error is no longer shown.
    	if(isPhaseComplete(HTTPPhase.INTERCEPTOR_REQUEST)){
    		// Phase completion implies the interceptor request was set, so this getter is non-null
    		// here.
    		if(getInterceptorRequest().hasError())
    			setRequestStatus(new Status(StatusType.ERROR,getInterceptorRequest().getError()));
    		else
    			setRequestStatus(new Status(StatusType.OK, Messages.getString("HTTPServiceRecord.request_sent"))); //$NON-NLS-1$
    	} else if(isPhaseComplete(HTTPServicePhase.CLIENT_SEND)){
    		// With only the client send known, the request stays pending until the interceptor
    		// reports it.
    		if(getFrameworkRequest().hasError())
    			setRequestStatus(new Status(StatusType.ERROR,getFrameworkRequest().getError()));
    		else
    			setRequestStatus(new Status(StatusType.PENDING, Messages.getString("HTTPServiceRecord.request_await_intercept"))); //$NON-NLS-1$
    	} else setRequestStatus(new Status(StatusType.NONE));
    	
    	// A fault overrides every response phase, whatever the client or interceptor results say.
    	if (fault != null) {
    		setResponseStatus(new Status(StatusType.ERROR, fault.getError()));
    	} else {
    		
    		// The response is reported OK only when both the client result and the interceptor
    		// response are present and the client result carries no error.
    		if(isPhaseComplete(HTTPServicePhase.CLIENT_RESULT)){
    			if(getFrameworkResult().hasError())
    				setResponseStatus(new Status(StatusType.ERROR,getFrameworkResult().getError()));
    			else if(!isPhaseComplete(HTTPPhase.INTERCEPTOR_RESPONSE))
    				setResponseStatus(new Status(StatusType.PENDING, Messages.getString("HTTPServiceRecord.response_await_monitor_data"))); //$NON-NLS-1$
    			else setResponseStatus(new Status(StatusType.OK));
    		} else if(isPhaseComplete(HTTPPhase.INTERCEPTOR_RESPONSE)){
    			// The interceptor may report before the client does; its response stays pending
    			// until the client result arrives.
    			if(getInterceptorResponse().hasError())
    				setResponseStatus(new Status(StatusType.ERROR,getInterceptorResponse().getError()));
    			else
    				setResponseStatus(new Status(StatusType.PENDING, Messages.getString("HTTPServiceRecord.response_await_client"))); //$NON-NLS-1$
    		} else setResponseStatus(new Status(StatusType.NONE));
    		
    	}
    }

    /**
     * Returns the supported phases of this {@link IHTTPServiceRecord} type.
     * 
     * @see NetmonRecord#getPhases()
     */
    protected Phase[] getPhases() {
        // Returns the shared static array itself; callers must not modify it.
        return phases;
    }
    
    /**
     * Returns the events saved by this record, originated
     * from either the client or Interceptor.
     * 
     * @see INetmonRecord#getEvents()
     */
    public INetmonEvent[] getEvents(){
        // The events are added in round-trip order: client send, interceptor request, interceptor
        // response, client result. Any fault event is not included.
        ArrayList<NetmonEvent> arrEvents = new ArrayList<NetmonEvent>(4);
        if(getFrameworkRequest() != null) arrEvents.add(getFrameworkRequest());
        if(getInterceptorRequest() != null) arrEvents.add(getInterceptorRequest());
        if(getInterceptorResponse() != null) arrEvents.add(getInterceptorResponse());
        if(getFrameworkResult() != null) arrEvents.add(getFrameworkResult());
        
        return arrEvents.toArray(new INetmonEvent[arrEvents.size()]);
    }

    /**
     * Sets the <i>client send</i> data for this represented call. This data
     * must <b>not</b> have been set before.
     * 
     * @param clientSend The {@link HTTPRequestMessageEvent} instance
     *        to save to this record.
     */
    protected void setFrameworkRequest(HTTPRequestMessageEvent clientSend) {
        // A duplicate client send trips this only when assertions are enabled; otherwise the new
        // event replaces the old one.
        assert !isPhaseComplete(HTTPServicePhase.CLIENT_SEND) : "Phase is already complete";
        this.frameworkSend = clientSend;
        setPhaseComplete(HTTPServicePhase.CLIENT_SEND);
    }

    /**
     * Returns the request data for this service call, as sent by the client.
     * 
     * @return The {@link HTTPRequestMessageEvent} instance
     *         representing the data from such request.
     */
    protected HTTPRequestMessageEvent getFrameworkRequest() {
        return frameworkSend;
    }

    /**
     * Sets the <i>client result</i> data for this represented call.
     * 
     * @param result The {@link HTTPResponseMessageEvent}
     *        instance to save to this record.
     */
    private void setFrameworkResult(HTTPResponseMessageEvent result) {
    	// Unlike setFrameworkRequest, there is no duplicate check here; a second result simply
    	// replaces the first.
    	this.frameworkResult = result;
        setPhaseComplete(HTTPServicePhase.CLIENT_RESULT);
    }

    /**
     * Returns the result data sent at the end of this service call.
     * 
     * @return The {@link HTTPResponseMessageEvent} instance
     *         representing the data from such result.
     */
    protected HTTPResponseMessageEvent getFrameworkResult() {
        return frameworkResult;
    }

    /**
     * Delegate that activates the represented record on demand
     * before forwarding calls to it.
     */
    protected class HTTPServiceRecordDelegate extends HTTPRecordDelegate implements IHTTPServiceRecord {
        /**
         * The delegated record.
         */
        private IHTTPServiceRecord record;
        
        /**
         * Creates a delegate for this record.
         */
        public HTTPServiceRecordDelegate(IHTTPServiceRecord record, IActivatorPassivator activator) {
            // Keeps a typed reference in addition to the base class's, so the HTTPService-specific
            // getters below can be forwarded without casting.
            super(record, activator);
            this.record = record;
        }
        
        /**
         * Performs activation and gets the result of the received RPC call.
         * 
         * @see IHTTPServiceRecord#getResult()
         */
        public synchronized ASObject getResult() {
            // Runs the base class activation first so the record's events are loaded before the
            // call is forwarded.
            activate();
            return record.getResult();
        }

        
        /**
         * Performs activation and gets the body of the HTTPService RPC result.
         * 
         * @see IHTTPServiceRecord#getBody()
         */
        public synchronized String getBody() {
            activate();
            return record.getBody();
        }           
    }

    /**
     * Returns <code>null</code>, as it is irrelevant to {@link HTTPServiceRecord}s.
     * 
     * @see com.adobe.flexbuilder.monitors.network.store.records.IHTTPServiceRecord#getResult()
     */
    public ASObject getResult() {
    	// HTTPService results are not kept as an ASObject; callers must handle null.
    	return null;
    }
}
