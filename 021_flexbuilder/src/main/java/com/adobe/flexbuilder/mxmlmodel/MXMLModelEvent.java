/*
 * Gathers change records for one model notification, each pairing an item with a type code from
 * the constants below and a subtype. Events can be merged with add(event), read out as an array
 * copy, and rendered as text. consolidateItems removes records already covered by an earlier ADD
 * or DELETE of an ancestor.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;

import java.util.ArrayList;

public class MXMLModelEvent
{
	private ArrayList items = new ArrayList();

	public static final int ADD = 1;
	public static final int DELETE = 2;
	public static final int MODIFY = 3;
	public static final int MOVE = 4;
	public static final int VALID = 5;
	public static final int INVALID = 6;
	public static final int CODE_UNDO = 7;

	public static final int SUBTYPE_NONE = 0;
	public static final int SUBTYPE_MODIFY_DEFINITION = 1;

	public static class ItemEvent
	{
		public IMXMLItem item;
		public int type;
		public int subtype;

		public ItemEvent(IMXMLItem item, int type)
		{
			this(item, type, 0);
		}

		public ItemEvent(IMXMLItem item, int type, int subtype)
		{
			this.item = item;
			this.type = type;
			this.subtype = subtype;
		}

		/**
		 * One entry for each type constant, indexed by type, up to CODE_UNDO (7).
		 */
		private static String[] typeNames =
				{ "", "add", "delete", "modify", "move", "valid", "invalid", "codeUndo" };

		/**
		 * A type outside 0 to 7 throws an index exception; dump and dump2 catch it and return the
		 * text built so far.
		 */
		public String getTypeName() { return typeNames[type]; }
	}

	/**
	 * The model is not stored, and the event starts with no records.
	 */
	public MXMLModelEvent(IMXMLModel model)
	{
	}

	public MXMLModelEvent(IMXMLModel model, IMXMLItem item, int type)
	{
		this(model, item, type, 0);
	}

	/**
	 * The model argument is unused; only the single record is kept.
	 */
	public MXMLModelEvent(IMXMLModel model, IMXMLItem item, int type, int subtype)
	{
		items.add(new ItemEvent(item, type, subtype));
	}

	public void add(IMXMLItem item, int type)
	{
		add(item, type, 0);
	}

	public void add(IMXMLItem item, int type, int subtype)
	{
		items.add(new ItemEvent(item, type, subtype));
	}

	public void add(MXMLModelEvent event)
	{
		items.addAll(event.items);
	}

	/**
	 * Returns a new array each call, so changes to it do not alter the event.
	 */
	public ItemEvent[] getItems()
	{
		int size = items.size();
		ItemEvent[] result = new ItemEvent[size];
		for (int i = 0; i < size; ++i)
			result[i] = (ItemEvent)items.get(i);
		return result;
	}

	/**
	 * Produces "type:item" entries joined by commas, such as "add:Button, delete:null", with "
	 * [invalid]" after each item whose isValid is false.
	 */
	public String dump()
	{
		String result = IMXMLConstants.emptyString;
		try
		{
			ItemEvent[] itemEvents = getItems();
			for (int i = 0; i < itemEvents.length; ++i)
			{
				ItemEvent itemEvent = itemEvents[i];
				if (i != 0)
					result += ", ";
				IMXMLItem item = itemEvent.item;
				String itemString = item != null ? item.toShortString() : "null";
				result += (itemEvent.getTypeName() + ":" + itemString);
				if (item != null && ! item.isValid())
					result += " [invalid]";
			}
		}
		catch (Exception exc)
		{
		}
		return result;
	}
	
	public String dump2() {
		String result = IMXMLConstants.emptyString;
		try {
			ItemEvent[] itemEvents = getItems();
			for (int i = 0; i < itemEvents.length; ++i)
			{
				ItemEvent itemEvent = itemEvents[i];
				if (i != 0)
					result += ", ";
				IMXMLItem item = itemEvent.item;
				// Every non-null item must be an AbstractMXMLItem for this cast.
				String itemString = item != null ? ((AbstractMXMLItem) item).toString2() : "null";
				result += (itemEvent.getTypeName() + ":" + itemString);
				if (item != null && ! item.isValid())
					result += " [invalid]";
			}
		}
		catch (Exception exc)
		{
		}
		return result;	
	}

	// This tidies up the item list in case the calls to changing()
	// included both things that have moved (in which case the vector
	// contains both moved objects and their ancestors) or a single
	// move or delete that is massively out of date (in which case the
	// vector contains both an ancestor and a descendants)
	void consolidateItems() { consolidateItems(true); }
	
	/**
	 * Scans from the end so that a removal at i leaves the lower indices unchanged. A non-MOVE
	 * record is dropped when an earlier ADD or DELETE record's item is its ancestor, and with
	 * consolidateDifferentTypes false the types must also match. Example: [DELETE parent, MODIFY
	 * child] loses the MODIFY only when the flag is true. Index 0 is never removed.
	 */
	void consolidateItems(boolean consolidateDifferentTypes)
	{
		for (int i = items.size()-1; i > 0; --i)
		{
			ItemEvent itemEvent = (ItemEvent)items.get(i);
			if (itemEvent.type == MOVE)
				continue;	// don't consolidate moves

			for (int j = i-1; j >= 0; --j)
			{
				ItemEvent possibleParentEvent = (ItemEvent)items.get(j);
				if ((possibleParentEvent.type == ADD || possibleParentEvent.type == DELETE) &&
						possibleParentEvent.item.isAncestorOf(itemEvent.item) && 
						(consolidateDifferentTypes || possibleParentEvent.type == itemEvent.type) )
				{
					items.remove(i);
					break;
				}
			}
		}
	}
}
