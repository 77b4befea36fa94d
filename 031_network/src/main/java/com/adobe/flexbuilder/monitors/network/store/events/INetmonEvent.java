package com.adobe.flexbuilder.monitors.network.store.events;

import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;

import java.util.Date;

/**
 * An abstract event class which stores all common information needed for For Tracer application.
 * Data specific for event types is implemented inside sub class.
 * 
 * 
 */
public interface INetmonEvent 
{
	/**
	 * Get the INetmonRecord associated to this Event.
	 * 
	 * @return Creates a new instance of this INetmonEvent's associated INetmonRecord.
	 */
	public INetmonRecord createContainingRecord();
	/**
     * Returns an id which indicates the source of the event. 
     * Source can be a datagram, group of frames etc.
     * 
     * @return the id of the event
     */
    public String getID();
    
    /**
     * Sets the time when associated event occurred.
     * 
     * @param aTime the time the event occurred
     */
    public void setTime(Date aTime);

    /**
     * Returns the time when associated event occurred.
     *
     * @return The time  
     */
    public Date getTime();
    
    /**
     * Sets the error in case event has an associated fault (error) event.
     *
     * @param error A String message indicating the error
     */
    public void setError(String error);

    /**
     * Returns an error if the request failed. If the request succeeded we expect it to be null.
     * 
     * @return the error message
     */
    public String getError();
    
    /**
     * Does the event have an error
     * @return true if the event contains an error message
     */
    public boolean hasError();
}
