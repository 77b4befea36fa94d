/*
 * Tracks a text value, a setting (UNSET, SET or MIXED) and a validity flag for each of the six
 * anchors, stored in three arrays indexed by Anchor.Type.index.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.model;

import com.adobe.flexbuilder.editors.mxml.design.BlueBox;

public class ConstraintsState
{
	static final public int UNSET = 0;
	static final public int SET   = 1;
	static final public int MIXED = 2;
	
	/**
	 * The three arrays run in parallel, each Anchor.COUNT long, and an anchor's index selects its
	 * slot in all three.
	 */
	private String values[];
	private int settings[];
	private boolean valids[];

	/**
	 * Every anchor starts empty, UNSET and valid, the same state that clearAnchor restores.
	 */
	public ConstraintsState()
	{
		values   = new String [Anchor.COUNT];
		settings = new int    [Anchor.COUNT];
		valids   = new boolean[Anchor.COUNT];
		
		for (int i = 0; i < Anchor.COUNT; i++)
		{
			values[i] = ""; //$NON-NLS-1$
			settings[i] = UNSET;
			valids[i] = true;
		}
	}
	
	public String getValue(Anchor.Type inAnchor)
	{
		return values[inAnchor.index];
	}
	
	public void setValue(Anchor.Type inAnchor, String inValue)
	{
		// The value passes through BlueBox.stripPointZero before it is stored.
		values[inAnchor.index] = BlueBox.stripPointZero(inValue);
	}

	public int getSetting(Anchor.Type inAnchor)
	{
		return settings[inAnchor.index];
	}
	
	public void setSetting(Anchor.Type inAnchor, int inSetting)
	{
		settings[inAnchor.index] = inSetting;
	}

	public boolean isValid(Anchor.Type inAnchor)
	{
		return valids[inAnchor.index];
	}
	
	public void setValid(Anchor.Type inAnchor, boolean inValid)
	{
		valids[inAnchor.index] = inValid;
	}

	public void setAnchor(Anchor.Type inAnchor, String inValue, int inSetting, boolean inValid)
	{
		// Unlike setValue, this stores inValue exactly as given, without stripPointZero.
		values[inAnchor.index] = inValue;
		settings[inAnchor.index] = inSetting;
		valids[inAnchor.index] = inValid;
	}

	public void clearAnchor(Anchor.Type inAnchor)
	{
		values[inAnchor.index] = ""; //$NON-NLS-1$
		settings[inAnchor.index] = UNSET;
		valids[inAnchor.index] = true;
	}

	/**
	 * True when any anchor's setting differs from UNSET, so both SET and MIXED count.
	 */
	public boolean someAnchorIsSet()
	{
		for (int i = 0; i < Anchor.COUNT; i++)
		{
			if (settings[i] != UNSET)
			{
				return true;
			}
		}
		
		return false;
	}

	public boolean allAnchorsAreValid()
	{
		for (int i = 0; i < Anchor.COUNT; i++)
		{
			if (!valids[i])
				return false;
		}
		
		return true;
	}
	
}
