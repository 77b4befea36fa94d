package com.adobe.flexbuilder.project;

/**
 * Immutable record of one item change; nothing checks that the before and after items fit the
 * change type.
 */
public class PreferenceItemDelta implements IPreferenceItemDelta 
{
	private final PreferenceItemChangeType m_changeType;
	private final IPreferenceItem m_itemBeforeChange;
	private final IPreferenceItem m_itemAfterChange;


	/**
	 * Create a delta describing a change to a preference item.
	 * 
	 * @param changeType The kind of change
	 * @param itemBeforeChange The item before the change
	 * @param afterBeforeChange The item after the change
	 */
	public PreferenceItemDelta(PreferenceItemChangeType changeType, IPreferenceItem itemBeforeChange, IPreferenceItem afterBeforeChange) 
	{
		this.m_changeType = changeType;
		this.m_itemBeforeChange = itemBeforeChange;
		this.m_itemAfterChange = afterBeforeChange;
	}
	
	public PreferenceItemChangeType getChangeType()
	{
		return m_changeType;
	}

	public IPreferenceItem getItemBeforeChange()
	{
		return m_itemBeforeChange;
	}
	
	public IPreferenceItem getItemAfterChange()
	{
		return m_itemAfterChange;
	}
}
