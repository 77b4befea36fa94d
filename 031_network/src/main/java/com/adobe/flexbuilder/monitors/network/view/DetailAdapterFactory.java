package com.adobe.flexbuilder.monitors.network.view;

import com.adobe.flexbuilder.monitors.network.introspection.DataNode;
import com.adobe.flexbuilder.monitors.network.store.records.IHTTPRecord;
import com.adobe.flexbuilder.monitors.network.store.records.IHTTPServiceRecord;
import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;
import com.adobe.flexbuilder.monitors.network.view.adapters.HTTPServiceAdapter;

import java.util.HashMap;

/**
 * Class to encapsulate the logic for finding an appropriate adapter for a given record. This class maintains a registry that maps the record interface to the
 * corresponding adapter instance. When an instance is provided, it first checks the instance's concrete implementation class and then the interfaces that
 * class directly implements. This will allow the use of a seperate adapter per interface if necessary.
 */
public class DetailAdapterFactory {
	/**
	 * Maps a record class or interface to its adapter. It is rebuilt from scratch whenever isDirty
	 * is set.
	 */
	private static HashMap<Object, Object> registry;
	
	private static boolean isDirty = true;
	
	
	/**
	 * Accepts an instance of the INetmonRecord, determines the adapter type needed to support it, and returns that adapter instance.
	 * @param record
	 * @return Object instance of the adapter implementation appropriate for the provided record, or null if no such Adapter exists.
	 */
	public static Object getAdapterFor(INetmonRecord record) {
		// This check is not synchronized. A caller may read the registry while init replaces it.
		if (isDirty)
			init();
		
		// if we already have this type of object in the registry, return it
		if (registry.containsKey(record.getClass())) 
			return registry.get(record.getClass());
		
		// else iterate over all of the interfaces to see if one is in the registry
		for (int i = 0; i < record.getClass().getInterfaces().length; i++) {
			// Interfaces are checked in declaration order, so the first registered one decides the
			// adapter.
			Class intf = record.getClass().getInterfaces()[i];
			if (registry.containsKey(intf))
				return registry.get(intf);
		}
		
		// no adapter is registered for this type
		return null;
	}
	
	/**
	 * Accepts an instance of the DataNode implementation, determines the adapter type needed to support it, and returns that adapter instance.
	 * @param dataNode
	 * @return Object instance of the adapter implementation appropriate for the provided record, or null if no such Adapter exists.
	 */
	public static Object getAdapterFor(DataNode dataNode) {
		if (isDirty)
			init();
		
		// if we already have this type of object in the registry, return it
		if (registry.containsKey(dataNode.getClass())) 
			return registry.get(dataNode.getClass());
		
		// else iterate over all of the interfaces to see if one is in the registry
		for (int i = 0; i < dataNode.getClass().getInterfaces().length; i++) {
			Class intf = dataNode.getClass().getInterfaces()[i];
			if (registry.containsKey(intf))
				return registry.get(intf);
		}
		
		// no adapter is registered for this type
		return null;
	}
	
	/** 
	 * Marks the registry as out of date so that it is rebuilt on the next adapter lookup.
	 */
	public synchronized static void registryUpdated() {
		DetailAdapterFactory.isDirty = true;
	}
	
	/**
	 * Rebuilds the registry. Currently, all registered Classes resolve to the HTTPServiceAdapter.
	 */
	private synchronized static void init() {
		// Each key gets its own HTTPServiceAdapter instance, and a rebuild replaces all of them.
		registry = new HashMap<Object, Object>();
		
		registry.put(IHTTPServiceRecord.class, new HTTPServiceAdapter());
		registry.put(IHTTPRecord.class, new HTTPServiceAdapter());
		registry.put(DataNode.class, new HTTPServiceAdapter());
		
		DetailAdapterFactory.isDirty = false;
	}
}
