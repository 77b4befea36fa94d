/*
 * Describes a preference list change as per-item deltas, looked up by each item's old name.
 */
package com.adobe.flexbuilder.project;

public interface IPreferenceListDelta
{
	IPreferenceItemDelta getItemDelta(String oldName);
	IPreferenceItemDelta[] getChangedItems();
	void setChangedItems(IPreferenceItemDelta[] changedItems);
}
