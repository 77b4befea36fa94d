/*
 * Tracks one HTTPService call as a record built from events that share its id: a client send, an
 * interceptor request, an interceptor response, a client result and an optional fault. addEvent
 * routes each event by its runtime type into a field and marks the matching phase complete. It
 * then recomputes the request and response statuses in updateStatus after each accepted event.
 * Timing accessors are derived from the stored events. createDelegate wraps the record in an inner
 * delegate that activates before each read of the result or body.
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

import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;
import java.util.Date;

import org.eclipse.swt.graphics.Image;

public class HTTPServiceRecord extends HTTPRecord implements IHTTPServiceRecord {
	private static final Image icon = NetworkMonitorPlugin.getDefault().getImageFactory().getImage(
			"icons/" + Messages.getString("HTTPServiceRecord.http_service_icon")); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Phases this record type accepts. setPhaseComplete in the base class asserts membership, so a
	 * new event kind needs its phase added here.
	 */
	private static final Phase[] phases = new HTTPPhase[] { HTTPServicePhase.CLIENT_SEND,
			HTTPPhase.INTERCEPTOR_REQUEST, HTTPPhase.INTERCEPTOR_RESPONSE, HTTPServicePhase.CLIENT_RESULT };

	private HTTPRequestMessageEvent frameworkSend;
	private HTTPResponseMessageEvent frameworkResult;
	/**
	 * Kept apart from the phase set: a fault marks no phase, and only updateStatus reads it.
	 */
	private HTTPServiceFaultEvent fault;

	public HTTPServiceRecord(String id) {
		super(id);
	}

	public INetmonRecord createDelegate(IActivatorPassivator activator) {
		return new HTTPServiceRecordDelegate(this, activator);
	}

	public String getTypeName() {
		return "HTTPService"; //$NON-NLS-1$
	}

	public Image getTypeIcon() {
		return icon;
	}

	protected Phase[] getPhases() {
		return HTTPServiceRecord.phases;
	}

	public ASObject getResult() {
		return null;
	}

	/**
	 * Prefers the client-side send time and falls back to the interceptor request time. Returns
	 * null when neither event has arrived.
	 */
	public Date getTime() {
		if (getFrameworkRequest() == null) {
			return getInterceptorRequest() == null ? null : getInterceptorRequest().getTime();
		} else {
			return getFrameworkRequest().getTime();
		}
	}

	public Date getResponseTime() {
		return getFrameworkResult() == null ? null : getFrameworkResult().getTime();

	}

	public Long getElapsedTime() {
		// Absolute millisecond gap between request and response. For example, a send at 1000 ms
		// and a result at 1250 ms gives 250, and abs keeps it positive even if the response time
		// precedes the request time. Null until both times are known.
		return getResponseTime() != null && getTime() != null
				? Long.valueOf(Math.abs(getResponseTime().getTime() - getTime().getTime())) : null;
	}

	public void addEvent(INetmonEvent event) throws EventTypeMismatchException {
		// Only events with this record's id belong here; the check runs only when assertions are
		// enabled.
		assert getID().equals(event.getID());
		if (event instanceof HTTPRequestMessageEvent) {
			setFrameworkRequest((HTTPRequestMessageEvent) event);
		} else if (event instanceof HTTPRequestInterceptEvent) {
			setInterceptorRequest((HTTPRequestInterceptEvent) event);
		} else if (event instanceof HTTPResponseInterceptEvent) {
			setInterceptorResponse((HTTPResponseInterceptEvent) event);
		} else if (event instanceof HTTPResponseMessageEvent) {
			setFrameworkResult((HTTPResponseMessageEvent) event);
		} else if (event instanceof HTTPServiceFaultEvent) {
			fault = (HTTPServiceFaultEvent) event;
		} else {
			// Unknown event types are rejected before updateStatus, so phases and statuses stay
			// unchanged.
			throw new EventTypeMismatchException(event, this);
		}

		updateStatus();
	}

	protected void updateStatus() {
		// DEFINE THE REQUEST STATUS:
		if (isPhaseComplete(HTTPPhase.INTERCEPTOR_REQUEST)) {
			if (getInterceptorRequest().hasError()) {
				setRequestStatus(new Status(StatusType.ERROR, getInterceptorRequest().getError()));
			} else {
				setRequestStatus(new Status(StatusType.OK, Messages.getString("HTTPServiceRecord.request_sent"))); //$NON-NLS-1$
			}
		} else if (isPhaseComplete(HTTPServicePhase.CLIENT_SEND)) {
			if (getFrameworkRequest().hasError()) {
				setRequestStatus(new Status(StatusType.ERROR, getFrameworkRequest().getError()));
			} else {
				setRequestStatus(new Status(StatusType.PENDING,
						Messages.getString("HTTPServiceRecord.request_await_intercept"))); //$NON-NLS-1$
			}
		} else {
			setRequestStatus(new Status(StatusType.NONE));
		}

		// DEFINE THE RESPONSE STATUS:
		if (this.fault != null) {
			setResponseStatus(new Status(StatusType.ERROR, fault.getError()));
		} else if (isPhaseComplete(HTTPServicePhase.CLIENT_RESULT)) {
			if (getFrameworkResult().hasError()) {
				setResponseStatus(new Status(StatusType.ERROR, getFrameworkResult().getError()));
			} else if (!isPhaseComplete(HTTPPhase.INTERCEPTOR_RESPONSE)) {
				setResponseStatus(new Status(StatusType.PENDING,
						Messages.getString("HTTPServiceRecord.response_await_monitor_data"))); //$NON-NLS-1$
			} else {
				setResponseStatus(new Status(StatusType.OK));
			}
		} else if (isPhaseComplete(HTTPPhase.INTERCEPTOR_RESPONSE)) {
			if (getInterceptorResponse().hasError()) {
				setResponseStatus(new Status(StatusType.ERROR, getInterceptorResponse().getError()));
			} else {
				setResponseStatus(new Status(StatusType.PENDING,
						Messages.getString("HTTPServiceRecord.response_await_client"))); //$NON-NLS-1$
			}
		} else {
			setResponseStatus(new Status(StatusType.NONE));
		}
	}

	public INetmonEvent[] getEvents() {
		// Collects the present events in phase order and skips missing ones, so the array holds
		// zero to four entries; the fault is not among them.
		ArrayList<NetmonEvent> events = new ArrayList<NetmonEvent>(4);
		if (getFrameworkRequest() != null)
			events.add(getFrameworkRequest());
		if (getInterceptorRequest() != null)
			events.add(getInterceptorRequest());
		if (getInterceptorResponse() != null)
			events.add(getInterceptorResponse());
		if (getFrameworkResult() != null)
			events.add(getFrameworkResult());
		return events.toArray(new INetmonEvent[events.size()]);
	}

	protected void setFrameworkRequest(HTTPRequestMessageEvent frameworkSend) {
		// A second client send for the same id trips this assertion; with assertions off, it
		// overwrites the first.
		assert !isPhaseComplete(HTTPServicePhase.CLIENT_SEND) : "Phase is already complete"; //$NON-NLS-1$
		this.frameworkSend = frameworkSend;
		setPhaseComplete(HTTPServicePhase.CLIENT_SEND);
	}

	protected HTTPRequestMessageEvent getFrameworkRequest() {
		return this.frameworkSend;
	}

	/**
	 * Unlike setFrameworkRequest there is no duplicate check, so a later result replaces an
	 * earlier one.
	 */
	private void setFrameworkResult(HTTPResponseMessageEvent result) {
		this.frameworkResult = result;
		setPhaseComplete(HTTPServicePhase.CLIENT_RESULT);
	}

	protected HTTPResponseMessageEvent getFrameworkResult() {
		return this.frameworkResult;
	}

	/**
	 * Adds getResult and getBody to the HTTP delegate. Each is synchronized and activates the
	 * wrapped record first.
	 */
	protected class HTTPServiceRecordDelegate extends HTTPRecordDelegate implements IHTTPServiceRecord {
		private IHTTPServiceRecord record;

		public HTTPServiceRecordDelegate(IHTTPServiceRecord record, IActivatorPassivator activator) {
			super(record, activator);
			this.record = record;
		}

		public synchronized ASObject getResult() {
			activate();
			return record.getResult();
		}

		public synchronized String getBody() {
			activate();
			return record.getBody();
		}

	}
}
