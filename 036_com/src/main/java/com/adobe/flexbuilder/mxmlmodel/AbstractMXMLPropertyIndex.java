/*
 * Keeps a two-way index between items and the string value of one property: the item's ID when the
 * property is "id", otherwise a child property's string value. Listeners are told when a value is
 * added or about to be removed. Model changes arrive through handleAdded, handleModified and
 * handleAboutToDeleted, which re-index by calling removeItem before addItem so both maps stay in
 * step. Subclasses decide how each listener is notified.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.DesignItem;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IProperty;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.ListenerList;

abstract public class AbstractMXMLPropertyIndex {
	
	protected String property;

	protected static class PropertyEventInfo implements IMXMLPropertyEventInfo {
		protected final String property;
		protected final String value;
		protected final IMXMLItem item;
		protected final com.adobe.flexbuilder.mxmlmodel.IMXMLPropertyEventInfo.Type type;

		public PropertyEventInfo(String property, String value, IMXMLItem item, IMXMLPropertyEventInfo.Type type) {
			this.property = property;
			this.value = value;
			this.item = item;
			this.type = type;
		}

		public String getProperty() {
			return property;
		}

		public String getValue() {
			return value;
		}

		public IMXMLItem getItem() {
			return item;
		}
		
		public com.adobe.flexbuilder.mxmlmodel.IMXMLPropertyEventInfo.Type getType() {
			return type;
		}
		
		public String toString() {
			return property + ": " + value + " (" + ((DesignItem)item).toString2() + ")";
		}
	}
	
	public AbstractMXMLPropertyIndex(IMXMLModel model, String property) {
		this.property = property;
		this.modelForTesting = model;
	}

	/**
	 * Returns the index's own set, so changing it changes the index; an unknown value gets a new
	 * empty set.
	 */
	public Set<IMXMLItem> get(String value) {
		if (value2items.containsKey(value)) {
			assert value2items.get(value).size() > 0;
			return value2items.get(value);
		}
	    return new HashSet<IMXMLItem>();
	}

	/**
	 * An item maps to v in itemv2value exactly when it is in value2items' set for v; emptied sets
	 * are removed.
	 */
	protected final Map<String, Set<IMXMLItem>> value2items = new HashMap<String, Set<IMXMLItem>>();
	protected final Map<IMXMLItem, String> itemv2value = new HashMap<IMXMLItem, String>();

	protected final IMXMLModel modelForTesting;
	private final ListenerList listeners = new ListenerList();

	public void addListener(Object listener) {
		listeners.add(listener);
	}

	public void removeListener(Object listener) {
		listeners.remove(listener);
	}

	/**
	 * When the added item is the indexed property node, its parent is re-indexed; otherwise every
	 * item in the added subtree is, because descendants may carry values.
	 */
	public void handleAdded(IMXMLItem item) {
		if (item instanceof IProperty && property.equals(item.getName().getName())) {
			IMXMLItem parent = item.getParent();
			removeItem(parent);
			addItem(parent);
		} else if (item != null) {
			item.visit(new IDesignModel.IDesignModelVisitor() {
				public void preVisit(IDesignItem item) {
					removeItem((IMXMLItem)item);
					addItem((IMXMLItem)item);
				}
				public void postVisit(IDesignItem item) {
				}
			});
		}
	}

	/**
	 * Removing the property node unindexes its parent; removing anything else unindexes its whole
	 * subtree.
	 */
	public void handleAboutToDeleted(IMXMLItem item) {
		if (item instanceof IProperty && property.equals(item.getName().getName())) {
			IMXMLItem parent = item.getParent();
			removeItem(parent);
		} else if (item != null) {
			item.visit(new IDesignModel.IDesignModelVisitor() {
				public void preVisit(IDesignItem item) {
					removeItem((IMXMLItem)item);
				}
				public void postVisit(IDesignItem item) {
				}
			});
		}
	}

	public void handleModified(IMXMLItem item) {
		if (item != null) {
			// Any property change re-indexes the owning item, not only a change to the indexed
			// property.
			if (item instanceof IProperty) {
				item = item.getParent();
			}
			removeItem(item);
			addItem(item);
		}
	}

	abstract protected void notifyValueAdded(Object listener,
			PropertyEventInfo propertyEventInfo);

	abstract protected void notifyValueAboutToBeRemoved(Object listener,
			PropertyEventInfo propertyEventInfo);

	protected void addItem(IMXMLItem item) {
		String newValue = getPropertyValue(item);
		// A null value leaves the item out of the index and sends no notification; listeners are
		// told after both maps are updated.
		if (newValue != null) {
			assert log("    Adding new value: " + newValue);
			if (!value2items.containsKey(newValue)) {
				value2items.put(newValue, new HashSet<IMXMLItem>());
			}
			value2items.get(newValue).add(item);
			itemv2value.put(item, newValue);
			
			for(Object listener : listeners.getListeners()) {
				notifyValueAdded(listener, 
						new PropertyEventInfo(property, newValue, item, IMXMLPropertyEventInfo.Type.ADD));
			}
		}
	}

	protected void removeItem(IMXMLItem item) {
		String oldValue = itemv2value.get(item);
		if (oldValue != null) {
			assert log("    Removing old value: " + oldValue);
			// Listeners are told before the maps change, so they can still see the old value.
			for(Object listener : listeners.getListeners()) {
				notifyValueAboutToBeRemoved(listener, 
						new PropertyEventInfo(property, oldValue, item, IMXMLPropertyEventInfo.Type.DELETE));
			}
			assert value2items.containsKey(oldValue);
			Set<IMXMLItem> items = value2items.get(oldValue);
			items.remove(item);
			if (items.size() == 0) {
				value2items.remove(oldValue);
			}
			itemv2value.remove(item);
		}
	}

	private String getPropertyValue(IMXMLItem item) {
		if ("id".equals(property)) {
			return item.getID();
		}
		IMXMLProperty p = item.getChildProperty(property);
		if (p != null) {
			return p.getStringValue();
		}
		return null;
	}

	protected String logName;

	/**
	 * Always returns true so it can sit inside an assert; it then runs, and prints when doLog is
	 * set, only with assertions enabled.
	 */
	protected boolean log(String msg) {
		if (doLog) {
			System.out.println(logName + " (" + 
					modelForTesting + "): " + msg);
		}
		return true;
	}

	protected boolean doLog = false;

}
