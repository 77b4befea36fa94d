/*
 * Stands in for a record, forwarding each INetmonRecord accessor to the wrapped record after
 * activate has ensured it is loaded. When the held record is null, activate asks the activator for
 * the persisted events under the cached id. It builds a fresh record from the first event and
 * replays all the events into it. The forwarding methods are synchronized on the delegate, so
 * loading and reading don't interleave across threads. getID reads the id captured at construction
 * and needs no activation.
 */
package com.adobe.flexbuilder.monitors.network.store.records.impl;

import com.adobe.flexbuilder.monitors.network.store.events.INetmonEvent;
import com.adobe.flexbuilder.monitors.network.store.persist.IActivatorPassivator;
import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;

import java.util.Date;

import org.eclipse.swt.graphics.Image;

public class NetmonRecordDelegate implements INetmonRecord {
	private INetmonRecord record;

	/**
	 * Copied from the record at construction, so the id stays available while the record reference
	 * is null.
	 */
	private String id;

	private IActivatorPassivator activator;

	public NetmonRecordDelegate(INetmonRecord record, IActivatorPassivator activator) {
		this.id = record.getID();
		this.record = record;
		this.activator = activator;
	}

	/**
	 * Delegates don't nest: this returns null, and it fails the assertion when assertions are
	 * enabled.
	 */
	public INetmonRecord createDelegate(IActivatorPassivator activator) {
		assert false : "Delegate shouldn't create other delegates"; //$NON-NLS-1$
		return null;
	}

	public String getID() {
		return id;
	}

	public synchronized void addEvent(INetmonEvent event) throws EventTypeMismatchException {
		activate();
		record.addEvent(event);
	}

	public synchronized INetmonEvent[] getEvents() {
		activate();
		return record.getEvents();
	}

	public synchronized String getTypeName() {
		activate();
		return record.getTypeName();
	}

	public synchronized Image getTypeIcon() {
		activate();
		return record.getTypeIcon();
	}

	public synchronized Status getStatus() {
		activate();
		return record.getStatus();
	}

	public synchronized String getStatusDetail() {
		activate();
		return record.getStatusDetail();
	}

	public synchronized Date getTime() {
		activate();
		return record.getTime();
	}

	public synchronized String getTagID() {
		activate();
		return record.getTagID();
	}

	public synchronized String getOperation() {
		activate();
		return record.getOperation();
	}

	public synchronized int getRPCRequestSize() {
		activate();
		return record.getRPCRequestSize();
	}

	public synchronized int getRPCResponseSize() {
		activate();
		return record.getRPCResponseSize();
	}

	public synchronized String getRPCRequest() {
		activate();
		return record.getRPCRequest();
	}

	public synchronized String getRPCResponse() {
		activate();
		return record.getRPCResponse();
	}

	/**
	 * How many bytes were sent to the server for this record.
	 * 
	 * @return number of bytes sent to the server.
	 */
	public synchronized int getBytesSent() {
		activate();
		return record.getBytesSent();
	}

	/**
	 * How many bytes were received from the server for this record.
	 * 
	 * @return number of bytes received from the server.
	 */
	public synchronized int getBytesReceived() {
		activate();
		return record.getBytesReceived();
	}

	/**
	 * Not synchronized itself; its callers in this class hold the delegate's lock. Precondition:
	 * the activator returns at least one event for the id.
	 */
	protected void activate() {
		if (this.record == null) {
			INetmonEvent[] events = activator.activate(getID());
			assert events.length > 0;
			// The first event decides the record type, so its containing record must accept the
			// remaining events.
			this.record = events[0].createContainingRecord();
			for (int i = 0; i < events.length; i++) {
				try {
					// Every event, including the first, is replayed through addEvent, so the new
					// record derives its phases and statuses from these events.
					this.record.addEvent(events[i]);
				} catch (EventTypeMismatchException e) {
					// With assertions off, a mismatched event is skipped silently and activation
					// continues with the rest.
					assert false : "Persisted event types should match record, although this might happen if vaguer event type came before more specific one."; //$NON-NLS-1$
				}
			}
		}
	}

	public synchronized Date getResponseTime() {
		activate();
		return record.getResponseTime();
	}

	public synchronized String getURL() {
		activate();
		return record.getURL();
	}

	public synchronized String getService() {
		activate();
		return record.getService();
	}

	public synchronized Long getElapsedTime() {
		activate();
		return record.getElapsedTime();
	}

	public synchronized String getSourceFile() {
		activate();
		return record.getSourceFile();
	}

	public synchronized Integer getSourceLine() {
		activate();
		return record.getSourceLine();
	}

	public synchronized String getBody() {
		activate();
		return record.getBody();
	}

	public synchronized String getRequestBody() {
		activate();
		return record.getRequestBody();
	}

	public synchronized String getDestination() {
		activate();
		return record.getDestination();
	}

	public synchronized Object getResultObject() {
		activate();
		return record.getResultObject();
	}

	public synchronized Object getRequestObject() {
		activate();
		return record.getRequestObject();
	}

	public synchronized String getRPCService() {
		activate();
		return record.getRPCService();
	}

	public synchronized String getError() {
		activate();
		return record.getError();
	}

}
