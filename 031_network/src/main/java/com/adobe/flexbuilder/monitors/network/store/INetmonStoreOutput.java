/*
 * Read side of the event store: callers list records overall or for one project, check whether the
 * store is OK or FULL, and register listeners to hear about changes.
 */
package com.adobe.flexbuilder.monitors.network.store;

import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;
import com.adobe.flexbuilder.monitors.network.util.TypesafeEnum;

import java.util.Collection;

public interface INetmonStoreOutput
{
	/**
	 * Returns all records
	 */
	public Collection<INetmonRecord> getRecords();

	/**
	 * NetmonStore returns null here for a project that never received a record, not an empty
	 * collection.
	 */
	public Collection<INetmonRecord> getRecords(String project);

	/**
	 * Clear all records from all projects
	 */
	public void clear();
	
	public Status getStatus();
	
	public void addChangeListener(INetmonStoreListener listener);
	
	public void removeChangeListener(INetmonStoreListener listener);
	
	
	/**
	 * States of the store
	 */
	public static class Status extends TypesafeEnum
	{
		public static final Status OK = new Status("OK"); //$NON-NLS-1$
		
		public static final Status FULL = new Status("FULL"); //$NON-NLS-1$
		
		private Status( String name )
		{ 
			super( name ); 	
		}
	}
}
