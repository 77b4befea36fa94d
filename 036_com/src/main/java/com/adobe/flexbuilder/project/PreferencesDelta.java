/*
 * Holds a preference list change's item deltas, searchable by each item's name before the change.
 */
package com.adobe.flexbuilder.project;

public class PreferencesDelta implements IPreferenceListDelta
{
	protected IPreferenceItemDelta[] fChangedItems;

	public IPreferenceItemDelta[] getChangedItems()
	{
		return fChangedItems;
	}
	
	public void setChangedItems(IPreferenceItemDelta[] changed)
	{
		fChangedItems = changed;
	}
	
	public IPreferenceItemDelta getItemDelta(String oldName)
	{
		// setChangedItems must be called first; deltas with no before-item, such as ADDED ones,
		// are skipped.
		for (int i = 0; i < fChangedItems.length; i++)
		{
			IPreferenceItemDelta delta = fChangedItems[i];
			IPreferenceItem itemBeforeChange = delta.getItemBeforeChange();
			if (itemBeforeChange != null && oldName.equals(itemBeforeChange.getName()))
			{
				return delta;
			}
		}
		return null;
	}
}
