package com.adobe.flexbuilder.monitors.network.store;

import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;

/**
 * A listener class that records a change in the store (i.e. a new record was added, or an existing record updated).
 */
public interface INetmonStoreListener
{
	/**
	 * Notifies the UI that the project has changed.
	 * @param project
	 */
	public void projectChanged(String project);
	
	/**
	 * A record that has not been shown yet has been added to the store.
	 * @param newRecord
	 */
	public void recordAdded(INetmonRecord newRecord);

	/**
	 * A record that was previously shown has had further events added to it.
	 * @param existingRecord
	 */
	public void recordUpdated(INetmonRecord existingRecord);
	
	/**
	 * A record that was previously shown was sent a message that was incompatible with the existing event, so a new
	 * record was generated and added to the store.  In order to avoid confusing the two records, the previous record
	 * is also sent so it can be removed from the UI.
	 * @param existingRecord
	 * @param newRecord
	 */
	public void recordUpdated(INetmonRecord existingRecord, INetmonRecord newRecord);
	
	/**
	 * The status of the store has changed.
	 * @param status
	 */
	public void statusUpdated(INetmonStoreOutput.Status status);
	
	/**
	 * The store has been cleared.
	 */
	public void recordsCleared();
}
