package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * DesignModel Event info.
 */
public class DesignModelEvent
{
	/**
	 * Ordered list; consolidateItems relies on this order to compare earlier events with later
	 * ones.
	 */
	private List<ItemEvent> items; //The events for this compound event.

    /**
     * Describes an event (for an item in the design model).
     */
	public static class ItemEvent
	{
		public ItemEvent(IDesignItem item, Type type)
		{
			this(item, type, SUBTYPE_NONE);
		}
		
		public ItemEvent(IDesignItem item, Type type, int subtype)
		{
			this.item = item;
			this.type = type;
			this.subtype = subtype;
		}
		
		public IDesignItem item;
		public Type type;
		public int subtype;
		
		public String getTypeName()
		{
			String result = type.toString().toLowerCase();
			if (subtype != SUBTYPE_NONE)
				result += " ("+subtype+")";
			
			return result;
		}
	}
	
    public enum Type
        {
        ADD,    //Add an item to the model
        DELETE, //Remove an item from the model
        MODIFY, //The state of the item has changed
        VALID,  //The item is now valid (which had been invalid)
        INVALID, //The item is now invalid (which had been valid)
        CODE_UNDO,  //The design model has been recreated due to an external edit of the code.
        };

        public static final int SUBTYPE_NONE = 0;
        public static final int SUBTYPE_MODIFY_DEFINITION = 1;  //Identifies a modification of the item's definition.
        public static final int SUBTYPE_INVALID_MODEL_DIED = 2;  //The item became invalid because its model was recreated

	/**
	 * The model argument is not stored; the event starts with no items.
	 */
	public DesignModelEvent(IDesignModel model)
	{
		items = new ArrayList<ItemEvent>();
	}
	
	public DesignModelEvent(IDesignItem item, Type type)
	{
		this(item, type, SUBTYPE_NONE);
	}
	
	public DesignModelEvent(IDesignItem item, Type type, int subtype)
	{
		items = new ArrayList<ItemEvent>();
		items.add(new ItemEvent(item, type, subtype));
	}
	
	/**
	 * Keeps the caller's list itself, so later add calls change that list.
	 */
	public DesignModelEvent(List<ItemEvent> items)
	{
        this.items = items;
	}
	
	public void add(IDesignItem item, Type type)
	{
		add(item, type, SUBTYPE_NONE);
	}
	
	public void add(IDesignItem item, Type type, int subtype)
	{
		items.add(new ItemEvent(item, type, subtype));
	}
	
	public void add(DesignModelEvent event)
	{
		items.addAll(event.items);
	}
	
	public ItemEvent[] getItems()
	{
		int size = items.size();
		ItemEvent result[] = new ItemEvent[size];
		for (int i = 0; i < size; i++)
			result[i] = items.get(i);
		return result;
	}
	
	public boolean hasItems()
	{
		if (items.size() > 0)
			return true;
		else
			return false;
	}
	
	public String dump()
	{
		String result = IMXMLConstants.emptyString;
		try
		{
			ItemEvent itemEvents[] = getItems();
			for (int i = 0; i < itemEvents.length; i++)
			{
				ItemEvent itemEvent = itemEvents[i];
				if (i != 0)
					result += ", ";
				IDesignItem item = itemEvent.item;
				String itemString = (item != null)?item.toShortString():"null";
				result += itemEvent.getTypeName()+":"+itemString;
				if ((item != null) && (!item.isValid()))
					result += " [invalid]";
			}
		}
		catch (Exception ex)
		{}
		
		return result;
	}

	public String dump2()
	{
		String result = IMXMLConstants.emptyString;
		try
		{
			ItemEvent itemEvents[] = getItems();
			for (int i = 0; i < itemEvents.length; i++)
			{
				ItemEvent itemEvent = itemEvents[i];
				if (i != 0)
					result += ", ";
				IDesignItem item = itemEvent.item;
				String itemString = (item != null)?((DesignItem)item).toString2():"null";
				result += itemEvent.getTypeName()+":"+itemString;
				if ((item != null) && (!item.isValid()))
					result += " [invalid]";
			}
		}
		catch (Exception ex)
		{}
		
		return result;
	}
	
	/**
	 * Removes redundant item events from the event.
	 * Always returns true.
	 */
	public boolean consolidateItems(IDesignModel model)
	{
		//A set of ItemEvents (effectively, a set of <item, type> pairs to be removed)
		Set<ItemEvent> toRemove = new HashSet<ItemEvent>();
		
		// Compares each event B with every earlier event A, which is quadratic in the number of
		// events.
		for (int i = 0; i < items.size(); i++)
		{
			ItemEvent eventB = items.get(i);
			for (int j = 0; j < i; j++)
			{
				ItemEvent eventA = items.get(j);
				Type typeA = eventA.type;
				Type typeB = eventB.type;
				IDesignItem itemA = eventA.item;
				IDesignItem itemB = eventB.item;
				
				// A later delete makes any earlier event on the same item redundant.
				if (typeB == Type.DELETE)
				{
					if (itemB == itemA)
					{
						toRemove.add(eventA);
					}
				}
				// An add followed by a delete of the same item cancels out, so both are dropped.
				if (typeA == Type.ADD && typeB == Type.DELETE && itemA == itemB)
				{
					toRemove.add(eventA);
					toRemove.add(eventB);
				}
				 //if item B is below item A (due to an ADD or DELETE later in our list)
				else if ((typeA == Type.ADD || typeA == Type.DELETE) && ModelUtils.isAncestorOfFAST((DesignItem)itemA, (DesignItem)itemB))
				{
					toRemove.add(eventB);
				}
				 //if item A is below item B (due to an ADD or DELETE later in our list)
				else if ((typeB == Type.ADD || typeB == Type.DELETE) && ModelUtils.isAncestorOfFAST((DesignItem)itemB, (DesignItem)itemA))
				{
					toRemove.add(eventA);
				}
			}
		}
		// Removal is by equals, which ItemEvent leaves as identity, so only the chosen event
		// objects are removed.
		items.removeAll(toRemove);
		return true;
	}
    
    
    public String toString()
    {
        return dump();
    }
}
