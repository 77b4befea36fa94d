/*
 * Fixed set of preference item change kinds, each with a label that toString returns.
 */
package com.adobe.flexbuilder.project;

/**
 * @see com.adobe.flexbuilder.project.IPreferenceItemDelta
 */
public class PreferenceItemChangeType
{
	private String m_type;

	/**
	 * The constructor is private, so only the three constants exist and == can compare change
	 * types.
	 */
	private PreferenceItemChangeType(String type)
	{
		m_type = type;
	}

	public static final PreferenceItemChangeType ADDED = new PreferenceItemChangeType("added");
	public static final PreferenceItemChangeType REMOVED = new PreferenceItemChangeType("removed");
	public static final PreferenceItemChangeType MODIFIED = new PreferenceItemChangeType("modified");

	public String toString()
	{
		return m_type;
	}
}
