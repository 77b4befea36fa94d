package com.adobe.flexbuilder.editors.mxml.views.inspector.model;

import com.adobe.flexbuilder.editors.mxml.MXMLUtils;

/**
 * Internal state of constraint anchors.
 * 
 */
public class ConstraintsState
{

	/**
	 * Anchor has no constraint.
	 */
	public static final int UNSET = 0;

	/**
	 * Anchor has constraint.
	 */
	public static final int SET = 1;

	/**
	 * Anchor has a mix of constraints.
	 */
	public static final int MIXED = 2;

	/**
	 * Anchor values.
	 */
	private String[] values;

	/**
	 * Anchor setting state.
	 */
	private int[] settings;

	/**
	 * Anchor valid state.
	 */
	private boolean[] valids;

	/**
	 * Advanced syntax state.
	 */
	private boolean advancedSyntax;

	/**
	 * Construct object with all anchors cleared.
	 * 
	 */
	public ConstraintsState()
	{
		super();
		// All three arrays have COUNT entries and are indexed by Anchor.Type.index.
		values = new String[Anchor.COUNT];
		settings = new int[Anchor.COUNT];
		valids = new boolean[Anchor.COUNT];
		advancedSyntax = false;
		for (int i = 0; i < Anchor.COUNT; i += 1)
		{
			values[i] = "";
			settings[i] = UNSET;
			valids[i] = true;
		}
	}

	/**
	 * Get advanced syntax state.
	 * 
	 * @return advanced syntax state.
	 */
	public boolean getAdvancedSyntax()
	{
		return advancedSyntax;
	}

	/**
	 * Get anchor value.
	 * 
	 * @param inAnchor
	 * @return Anchor value.
	 */
	public String getValue(Anchor.Type inAnchor)
	{
		return values[inAnchor.index];
	}

	/**
	 * Set anchor value.
	 * 
	 * @param inAnchor
	 * @param inValue
	 */
	public void setValue(Anchor.Type inAnchor, String inValue)
	{
		// The value is passed through MXMLUtils.stripPointZero, unlike setAnchor, which stores the
		// value exactly as given.
		values[inAnchor.index] = MXMLUtils.stripPointZero(inValue);
	}

	/**
	 * Get anchor setting state.
	 * 
	 * @param inAnchor
	 * @return anchor setting state.
	 */
	public int getSetting(Anchor.Type inAnchor)
	{
		return settings[inAnchor.index];
	}

	/**
	 * Set anchor setting state.
	 * 
	 * @param inAnchor
	 * @param inSetting
	 */
	public void setSetting(Anchor.Type inAnchor, int inSetting)
	{
		settings[inAnchor.index] = inSetting;
	}

	/**
	 * Get anchor valid state.
	 * 
	 * @param inAnchor
	 * @return anchor valid state.
	 */
	public boolean isValid(Anchor.Type inAnchor)
	{
		return valids[inAnchor.index];
	}

	/**
	 * Set anchor valid state.
	 * 
	 * @param inAnchor
	 * @param inValid
	 */
	public void setValid(Anchor.Type inAnchor, boolean inValid)
	{
		valids[inAnchor.index] = inValid;
	}

	/**
	 * Set non-advanced anchor state.
	 * 
	 * @param inAnchor
	 * @param inValue
	 * @param inSetting
	 * @param inValid
	 */
	public void setAnchor(Anchor.Type inAnchor, String inValue, int inSetting, boolean inValid)
	{
		// Sets value, setting and validity together; inSetting should be one of UNSET, SET or
		// MIXED.
		values[inAnchor.index] = inValue;
		settings[inAnchor.index] = inSetting;
		valids[inAnchor.index] = inValid;
	}

	/**
	 * Set advanced syntax state.
	 * 
	 * @param inValue
	 */
	public void setAdvancedSyntax(boolean inValue)
	{
		advancedSyntax = inValue;
	}

	/**
	 * Clear anchor state.
	 * 
	 * @param inAnchor
	 */
	public void clearAnchor(Anchor.Type inAnchor)
	{
		// Restores the same state the constructor gives: an empty value, UNSET and valid.
		values[inAnchor.index] = "";
		settings[inAnchor.index] = UNSET;
		valids[inAnchor.index] = true;
	}

	/**
	 * Return if some anchor is set.
	 * 
	 * @return some anchor is set.
	 */
	public boolean someAnchorIsSet()
	{
		// Both SET and MIXED count as set.
		for (int i = 0; i < Anchor.COUNT; i += 1)
			if (settings[i] != UNSET)
				return true;
		return false;
	}

	/**
	 * Return if all anchors are valid.
	 * 
	 * @return all anchors are valid.
	 */
	public boolean allAnchorsAreValid()
	{
		for (int i = 0; i < Anchor.COUNT; i += 1)
			if (!valids[i])
				return false;
		return true;
	}

}
