package com.adobe.flexbuilder.monitors.network.store.records.impl;

import com.adobe.flexbuilder.monitors.network.store.events.INetmonEvent;
import com.adobe.flexbuilder.monitors.network.store.persist.IActivatorPassivator;
import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;

import java.util.Date;

import org.eclipse.swt.graphics.Image;

/**
 * Delegate for an {@link INetmonRecord} that activates the represented
 * record on demand before forwarding calls to it.
 */
public class NetmonRecordDelegate implements INetmonRecord {

    /**
     * The delegated record.
     */
    private INetmonRecord record;

    /**
     * The delegate's activator, being used to
     * load the represented record's events from
     * persistence.
     */
    private IActivatorPassivator activator;
    
    /**
     * The delegate's id, which must mirror the represented
     * record's.
     */
    private String id;
    
    /**
     * Creates a delegate for an {@link INetmonRecord} instance,
     * being able to activate it when necessary through the
     * <code>activator</code> parameter.
     * 
     * @param record The delegated {@link INetmonRecord}.
     * 
     * @param activator An {@link IActivatorPassivator} which will activate
     *        this delegate only when it is really needed.
     * 
     * @see IActivatorPassivator#activate(String)
     */
    public NetmonRecordDelegate(INetmonRecord record, IActivatorPassivator activator) {
        // The id is copied now so getID() keeps working without activation, even if the record
        // reference is later cleared.
        this.id = record.getID();
        this.record = record;
        this.activator = activator;
    }
    
    /**
     * Delegates don't create other delegates.
     * 
     * @param activator
     *          The activator to delegate activation and passivation to.
     * 
     * @return Always <code>null</code>.
     * 
     * @see IActivatorPassivator
     */
    public INetmonRecord createDelegate(IActivatorPassivator activator) {
        // With assertions off, this returns null silently instead of failing.
        assert(false): "Delegate shouldn't create other delegates";
        return null;
    };
    
    /**
     * Returns the delegated record's unique identifier.
     */
    public String getID() {
        return id;
    }

    /**
     * Gives an event to the record, activating it
     * before doing so.
     * 
     * @see INetmonRecord#addEvent(INetmonEvent)
     */
    public synchronized void addEvent(INetmonEvent evt) throws EventTypeMismatchException{
        // Activation happens before the event is added, so the new event joins the events rebuilt
        // from persistence rather than replacing them.
        activate();
        record.addEvent(evt);
    }
    
    /**
     * Gets the events from the activated record.
     * 
     * @see INetmonRecord#getEvents()
     */
    public synchronized INetmonEvent[] getEvents() {
        activate();
        return record.getEvents();
    }

    /**
     * Gets the type name of the activated record.
     * 
     * @see INetmonRecord#getTypeName()
     */
    public synchronized String getTypeName() {
        activate();
        return record.getTypeName();
    }

    /**
     * Gets the type icon of the activated record.
     * 
     * @see INetmonRecord#getTypeIcon()
     */
    public synchronized Image getTypeIcon(){
        activate();
        return record.getTypeIcon();
    }
    
    /**
     * Gets the status of the activated record.
     * 
     * @see INetmonRecord#getStatus()
     */
    public synchronized Status getStatus(){
        activate();
        return record.getStatus();
    }
    
    /**
     * Gets the status detail of the activated record.
     * 
     * @see INetmonRecord#getStatusDetail()
     */
    public synchronized String getStatusDetail() {
        activate();
        return record.getStatusDetail();
    }
    
    /**
     * Gets the request time for the RPC service call of
     * this record.
     * 
     * @see INetmonRecord#getTime()
     */
    public synchronized Date getTime(){
        activate();
        return record.getTime();
    }
    
    /**
     * Gets the tag ID of the activated record.
     * 
     * @see INetmonRecord#getTagID()
     */
    public synchronized String getTagID(){
        activate();
        return record.getTagID();
    }
    
    /**
     * Gets the name of the method that was called within the target service 
     * destination.
     * 
     * @see INetmonRecord#getOperation()
     */
    public synchronized String getOperation(){
        activate();
        return record.getOperation();
    }
    
    /**
     * Gets the size of the request of the call, as per the record activation.
     * 
     * @see INetmonRecord#getRPCRequestSize()
     */      
    public synchronized int getRPCRequestSize() {
        activate();
        return record.getRPCRequestSize();
    }
    
    /**
     * Gets the size of the response to the call, as per the record activation.
     * 
     * @see INetmonRecord#getRPCResponseSize()
     */
    public synchronized int getRPCResponseSize() {
        activate();
        return record.getRPCResponseSize();
    }
    
    /**
     * Gets the RPC Request of the activated record.
     * 
     * @see INetmonRecord#getRPCRequest()
     */
    public synchronized String getRPCRequest() {
        activate();
        return record.getRPCRequest();
    }
    
    /**
     * Gets the RPC Response of the activated record.
     * 
     * @see INetmonRecord#getRPCResponse()
     */
    public synchronized String getRPCResponse() {
        activate();
        return record.getRPCResponse();
    }

    /**
     * Gets the number of bytes sent by the request.
     * 
     * @see INetmonRecord#getBytesSent()
     */
    public synchronized int getBytesSent() {
        activate();
        return record.getBytesSent();
    }

    /**
     * Gets the number of bytes received by the response.
     * 
     * @see INetmonRecord#getBytesReceived()
     */
    public synchronized int getBytesReceived() {
        activate();
        return record.getBytesReceived();
    }

    /**
     * Activates the delegate's mirrored record from persistence.
     * <p>
     * The implementation of this method does not do anything if
     * the object has already been activated. Subclasses overriding
     * this method have to call this super class method first.
     *
     * @see IActivatorPassivator#activate(String)
     */
    protected void activate() {
        
        // A non-null record means it is already active, so repeat calls do nothing. Callers hold
        // the delegate's monitor through their synchronized methods, so activation runs at most
        // once at a time per delegate.
        if(this.record == null) {
            
            // Rebuilds the record from its persisted events.
            INetmonEvent[] events = this.activator.activate(this.getID());
            // An empty result breaks on the next line with an index error when assertions are off;
            // activation relies on at least one persisted event existing for this id.
            assert(events.length > 0);
            // The first event picks the concrete record type, so the persisted order decides which
            // record class holds all the events.
            this.record = events[0].createContainingRecord();
            // The loop starts at 0 because the record built from events[0] does not yet contain
            // that event.
            for (int i = 0; i < events.length; i++) {
                try {
                    this.record.addEvent(events[i]);
                } catch (EventTypeMismatchException e) {
                    // A mismatched event is dropped and the rest are still added, so the rebuilt
                    // record may be incomplete when assertions are disabled.
                    assert(false) : "Persisted event types should match record, although this might happen if vaguer event type came before more specific one.";
                }
            }
        }

    }
 
    /**
     * @see INetmonRecord#getResponseTime()
     */
    public synchronized Date getResponseTime() {
        activate();
        return record.getResponseTime();
    }
    
    /**
     * @see INetmonRecord#getURL()
     */
    public synchronized String getURL(){
        activate();
        return record.getURL();
    }
    
    /**
     * @see INetmonRecord#getService()
     */
    public synchronized String getService() {
        activate();
        return record.getService();
    }
    
    /**
     * @see INetmonRecord#getElapsedTime()
     */
    public synchronized Long getElapsedTime(){
        activate();
        return record.getElapsedTime();
    }

    /**
     * @see INetmonRecord#getSourceFile()
     */
    public synchronized String getSourceFile() {
        activate();
        return record.getSourceFile();
    }
    
    /**
     * @see INetmonRecord#getSourceLine()
     */
    public synchronized Integer getSourceLine() {
        activate();
        return record.getSourceLine();
    }

    /**
     * @see INetmonRecord#getBody()
     */
    public synchronized String getBody() {
        activate();
        return record.getBody();
    }

    /**
     * @see INetmonRecord#getRequestBody()
     */
    public synchronized String getRequestBody() {
        activate();
        return record.getRequestBody();
    }

    /**
     * @see INetmonRecord#getDestination()
     */
    public synchronized String getDestination() {
        activate();
        return record.getDestination();
    }

    /**
     * @see INetmonRecord#getResultObject()
     */
    public synchronized Object getResultObject() {
        activate();
        return record.getResultObject();
    }
    
    /**
     * @see INetmonRecord#getRequestObject()
     */
    public synchronized Object getRequestObject() {
        activate();
        return record.getRequestObject();
    }

    /**
     * @see INetmonRecord#getRPCService()
     */
    public synchronized String getRPCService() {
        activate();
        return record.getRPCService();
    }

    /**
     * @see INetmonRecord#getError()
     */
    public synchronized String getError() {
        activate();
        return record.getError();
    }
}
