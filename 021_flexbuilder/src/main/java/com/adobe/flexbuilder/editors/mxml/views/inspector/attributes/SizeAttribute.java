package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

import com.adobe.flexbuilder.editors.mxml.views.inspector.model.Anchor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsState;

/**
 * A width or height value that may be a non-negative number or a percentage from 0 to 100, such as
 * "50%". It is invalid when both opposing anchors are set.
 */
public class SizeAttribute extends FloatAttribute
{
    private ConstraintsModel myConstraintsModel;

    // Results of validateValue().
    private static final int reason_Valid = 0;
    private static final int reason_BadConstraints = 1;
    private static final int reason_NegativeValue = 2;
    private static final int reason_BadPercentRange = 3;
    private static final int reason_BadValue = 4;
	
    public SizeAttribute(String inTagName, String inCategory, 
        String inValue, boolean inIsBindable, ConstraintsModel inConstraintsModel)
    {
        super(inTagName, inCategory, inValue, inIsBindable);
        
        myConstraintsModel = inConstraintsModel;
        // Negative sizes are rejected. Parsed values below 0 are then reported as negative rather
        // than out of range.
        setMinMax(0, Integer.MAX_VALUE);
        
        // The FloatAttribute constructor already called setValue() with the
        // default range; re-parse now that the range has been narrowed.
    	setValue(inValue);
    }


    /* Overrides FloatAttribute.hasValidValue() */
    public boolean hasValidValue() 
    {
        // Validity is decided by validateValue, which also accepts percentages that the float
        // parse alone rejects.
        if (validateValue() == reason_Valid) return true;
        return false;
    }


    /* Overrides FloatAttribute.getReasonForInvalidity() */
    public String getReasonForInvalidity()
    {
        int reason = validateValue();

        switch (reason)
        {
            case reason_BadConstraints:
                if (getTagName().equals("width")) //$NON-NLS-1$
                {
                    return AttributesMessages.getString("SizeAttribute.WidthConstraintWarning"); //$NON-NLS-1$
                }
                else // assume height
                {
                    return AttributesMessages.getString("SizeAttribute.HeightConstraintWarning"); //$NON-NLS-1$
                }

            case reason_NegativeValue:
                return getTagName() + AttributesMessages.getString("SizeAttribute.NegativeValueWarning"); //$NON-NLS-1$

            case reason_BadPercentRange:
                return AttributesMessages.getString("SizeAttribute.PercentRangeWarning"); //$NON-NLS-1$

            case reason_BadValue:
                return myFloatString + AttributesMessages.getString("FloatAttribute.Invalid"); //$NON-NLS-1$
        }

        // reason_Valid falls through to here, so a valid value has no reason.
        return null;
    }


    /**
     * The order matters. Conflicting constraints override any value, a plain number in range wins
     * before percent parsing, and a parsed negative number is reported before the percent check.
     * For example, "-5" gives reason_NegativeValue, "150%" gives reason_BadPercentRange, and "abc"
     * gives reason_BadValue.
     */
    private int validateValue()
    {
        // valid if null
        if (myFloatString == null || myFloatString.length() == 0) return reason_Valid;

        // always invalid if the constraints do not allow a valid value
        if (!constraintsAreValid()) return reason_BadConstraints;

        // check to see if it is a good number
        if (super.hasValidValue()) // note this checks the min/max range
        {
            return reason_Valid;
        }

        // check to see if it is a legit negative number
        if (myParseOK && myFloat < 0)
        {
            return reason_NegativeValue;
        }

        // check to see if it is a percentage
        Float percentValue = getValueAsPercent();
        if (percentValue != null)
        {
            if (percentValue < 0 || percentValue > 100)
            {
                return reason_BadPercentRange;
            }
            else
            {
                return reason_Valid;
            }
        }

        // Since we passed all the number and percentage cases, the value
        // must be bad for some other reason.
        return reason_BadValue;
    }


    /**
     * @return true if the constraints for this size (width or height)
     * are valid (do not conflict).
     */
    private boolean constraintsAreValid()
    {
        if (myConstraintsModel != null)
        {
            ConstraintsState constraints = myConstraintsModel.getConstraintsState();
    
            // Any tag other than "width" is treated as height.
            if (getTagName().equals("width"))  // doing width //$NON-NLS-1$
            {
                // A setting of 1 on both opposing anchors means the size is fixed by the anchors,
                // so an explicit size conflicts.
                if (constraints.getSetting(Anchor.Type.LEFT) == 1 &&
                    constraints.getSetting(Anchor.Type.RIGHT) == 1)
                {
                	return false;
                }
            }
            else // doing height
            {
                if (constraints.getSetting(Anchor.Type.TOP) == 1 &&
                    constraints.getSetting(Anchor.Type.BOTTOM) == 1)
                {
                	return false;
                }
            }
        }
        
        return true;
    }


    /**
     * @return the value as a percent, or null if this attribute has no value
     * or it is not a percentage value.
     */
    private Float getValueAsPercent()
    {
        // Only a trailing "%" marks a percentage. For "25%" the text "25" is parsed, giving 25.0.
        if (myFloatString == null || !myFloatString.endsWith("%")) return null; //$NON-NLS-1$

        String withoutPercent = myFloatString.substring(0, myFloatString.length() - 1);

        try
        {
            return new Float(withoutPercent);
        }
        catch (Exception ex)
        {
            return null;
        }
    }
}
