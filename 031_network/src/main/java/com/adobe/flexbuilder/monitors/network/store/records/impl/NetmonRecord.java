package com.adobe.flexbuilder.monitors.network.store.records.impl;

import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;

import java.util.HashSet;
import java.util.Set;

/**
 * Base class for a collection of Netmon Events which have a common id. At
 * minimum a Netmon Record will have a unique id and a phase tracker (whose
 * enumeration is specific to the type of record).
 * 
 * All Netmon record specific events and services (e.g. RPC calls) will derive
 * from this.
 */
public abstract class NetmonRecord implements INetmonRecord {

	private String id;
	private Set<Phase> phases;
	private Status status;
	private String statusDetail;

	/**
	 * Construct a new netmon record with just the id.
	 */
	public NetmonRecord(String id) {
		this.id = id;
		// getPhases() is a virtual call made during construction, so subclasses must return a
		// value that does not depend on their own instance fields, which are not yet set at this
		// point.
		this.phases = new HashSet<Phase>(getPhases().length);
	}

	public String getID() {
		return id;
	}

	public String toString() {
		return "Type: " + getTypeName() //$NON-NLS-1$
				+ ", Status: " + getStatus() //$NON-NLS-1$
				+ ", Time: " + getTime() //$NON-NLS-1$
				+ ", TagID: " + getTagID() //$NON-NLS-1$
				+ ", Method: " + getOperation(); //$NON-NLS-1$
	}

	protected abstract Phase[] getPhases();

	/**
	 * Only phases listed by getPhases() may be marked; adding one twice has no effect because
	 * phases is a set.
	 */
	protected void setPhaseComplete(Phase phase) {
		assert (arrayContainsItem(getPhases(), phase)) : "Record type does not support this type of phase, according to getPhases()"; //$NON-NLS-1$
		this.phases.add(phase);
	}

	/**
	 * Null slots in the array are skipped rather than compared.
	 */
	private boolean arrayContainsItem(Object[] array, Object item) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] != null && array[i].equals(item)) {
				return true;
			}
		}
		return false;
	}

	protected boolean isPhaseComplete(Phase phase) {
		return phases.contains(phase);
	}

	public Status getStatus() {
		return status;
	}

	protected void setStatus(Status status) {
		this.status = status;
	}

	public String getStatusDetail() {
		return statusDetail;
	}

	protected void setStatusDetail(String statusDetail) {
		this.statusDetail = statusDetail;
	}
}
