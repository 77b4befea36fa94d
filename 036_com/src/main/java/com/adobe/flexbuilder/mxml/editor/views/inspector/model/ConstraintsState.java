/*
 * Keeps one value, one setting and one validity flag for each constraint anchor, in three parallel
 * seven-slot arrays indexed by Anchor.Type.index, plus an advanced-syntax flag. The queries scan
 * all seven slots.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.model;

import com.adobe.flexbuilder.mxml.editor.MXMLUtils;

/**
 *  Holds the value, setting (UNSET, SET, MIXED) and validity of each
 *  constraint anchor, together with the advanced syntax flag.
 */
public class ConstraintsState
{
    /**
     * Setting codes stored per anchor. MIXED stands apart from SET and UNSET.
     */
    public static final int UNSET = 0;
    public static final int SET = 1;
    public static final int MIXED = 2;
    /**
     * The seven-slot size means every Anchor.Type index must lie between 0 and 6.
     */
    private String[] values = new String[7];
    private int[] settings = new int[7];
    private boolean[] valids = new boolean[7];
    private boolean advancedSyntax = false;

    /**
     * Every anchor starts with an empty value, the UNSET setting and a valid flag.
     */
    public ConstraintsState()
    {
        for (int i = 0; i < 7; i++)
        {
            this.values[i] = ""; //$NON-NLS-1$
            this.settings[i] = UNSET;
            this.valids[i] = true;
        }
    }
    public boolean getAdvancedSyntax()
    {
        return advancedSyntax;
    }

    public String getValue(Anchor.Type inAnchor)
    {
        return values[inAnchor.index];
    }

    public void setValue(Anchor.Type inAnchor, String inValue)
    {
        // Values given here pass through MXMLUtils.stripPointZero, while setAnchor stores its
        // value exactly as given.
        values[inAnchor.index] = MXMLUtils.stripPointZero(inValue);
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
        values[inAnchor.index] = inValue;
        settings[inAnchor.index] = inSetting;
        valids[inAnchor.index] = inValid;
    }

    public void setAdvancedSyntax(boolean inValue)
    {
        advancedSyntax = inValue;
    }

    /**
     * Restores the constructor's defaults for a single anchor.
     */
    public void clearAnchor(Anchor.Type inAnchor)
    {
        values[inAnchor.index] = ""; //$NON-NLS-1$
        settings[inAnchor.index] = UNSET;
        valids[inAnchor.index] = true;
    }

    /**
     * Any setting other than UNSET counts, so a MIXED anchor makes this true.
     */
    public boolean someAnchorIsSet()
    {
        // Are any anchors set?
        for (int i = 0; i < 7; i++)
        {
            if (settings[i] != UNSET)
                return true;
        }

        return false;
    }

    /**
     * A single invalid anchor makes the whole state invalid.
     */
    public boolean allAnchorsAreValid()
    {
        // Are all anchors valid?
        for (int i = 0; i < 7; i++)
        {
            if (!valids[i])
                return false;
        }

        return true;
    }
}
