/*
 * Specializes the property index to the "id" attribute, turning each added or about-to-be-removed
 * value into an IIdListener callback whose event info exposes the value as an id.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.DesignItem;

public class MXMLModelIdIndex extends AbstractMXMLPropertyIndex
{
	public MXMLModelIdIndex(IMXMLModel model)
	{
		super(model, "id");
	}

	protected void notifyValueAdded(Object listenerObj, AbstractMXMLPropertyIndex.PropertyEventInfo info)
	{
		// Every registered listener must implement IIdListener, or this cast throws
		// ClassCastException.
		IIdListener listener = (IIdListener)listenerObj;
		listener.idAdded(new IdEventInfo(info));
	}

	protected void notifyValueAboutToBeRemoved(Object listenerObj, AbstractMXMLPropertyIndex.PropertyEventInfo info)
	{
		IIdListener listener = (IIdListener)listenerObj;
		listener.idAboutToBeRemoved(new IdEventInfo(info));
	}

	private static class IdEventInfo extends AbstractMXMLPropertyIndex.PropertyEventInfo implements IIdListener.IIdEventInfo
	{
		public IdEventInfo(AbstractMXMLPropertyIndex.PropertyEventInfo e)
		{
			// Copies the value, item and type of the generic event, fixing the property name to
			// "id".
			super("id", e.value, e.item, e.type);
		}

		public String getId()
		{
			return value;
		}
		
		public String toString()
		{
			return value + " (" + ((DesignItem)item).toString2() + ")";
		}

	}

}
