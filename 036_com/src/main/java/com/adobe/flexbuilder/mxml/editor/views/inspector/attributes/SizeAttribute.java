package com.adobe.flexbuilder.mxml.editor.views.inspector.attributes;

import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributesMessages;
import com.adobe.flexbuilder.editorcore.ui.pi.model.FloatAttribute;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.Anchor;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsState;

/**
 * Tag to manage setting of size values.
 * 
 */
public class SizeAttribute extends FloatAttribute
{
    /**
     * Constructor.
     * 
     * @param inTagName Tag attribute name.
     * @param inCategory Category tag belongs to.
     * @param inValue Current value of tag.
     * @param inIsBindable Whether tag is bindable or not.
     * @param inConstraintsModel Model this size is related to.   
     */
    public SizeAttribute(String inTagName, String inCategory, String inValue, boolean inIsBindable, ConstraintsModel inConstraintsModel)
    {
        super(inTagName, inCategory, inValue, inIsBindable);

        myConstraintsModel = inConstraintsModel;

        // The range is zero up to Integer.MAX_VALUE, set before setValue so the initial value is
        // checked against it.
        setMinMax(0.0f, (float) Integer.MAX_VALUE);
        setValue(inValue);
    }

    /**
     * Is this attribute value valid or not?
     * 
     * @return boolean Return flag.
     */
    public boolean hasValidValue()
    {
    	// hasValidValue and getReasonForInvalidity both go through validateValue, so they cannot
    	// disagree.
    	if (validateValue() == reason_Valid)
    		return true;
    	return false;
    }
    
    /**
     * Returns reason, in human readable form, why this value might
     * be invalid.
     * 
     * @return null if its a valid value.
     */
    public String getReasonForInvalidity()
    {
    	int reason = validateValue();
    	
    	switch (reason)
    	{
    	case reason_BadConstraints:
	        {
	        	// Any tag other than "width" is reported as height.
	        	if (getTagName().equals("width"))
	        	{
	        		return MXMLAttributesMessages.getString("SizeAttribute.WidthConstraintWarning");
	        	}
	        	else
	        	{
	        		return MXMLAttributesMessages.getString("SizeAttribute.HeightConstraintWarning");
	        	}
	        }
    	case reason_NegativeValue:
	        {
	        	return getTagName() + MXMLAttributesMessages.getString("SizeAttribute.NegativeValueWarning");
	        }
    	case reason_BadPercentRange:
	        {
	        	return MXMLAttributesMessages.getString("SizeAttribute.PercentRangeWarning");
	        }
    	case reason_BadValue:
	        {
	        	return myFloatString + AttributesMessages.getString("FloatAttribute.Invalid");
	        }

    	case reason_Valid:
    		// fall through
    	default:
	        {
	        	return null;
	        }

    	}
    }
    
    
    /**
     * Determines why this attribute value is invalid, if it is.
     * 
     * @return One of the reason_ constants; reason_Valid if the value is valid.
     */
    private int validateValue()
    {
        int reason = reason_Valid;
        // An empty or null value is valid, meaning the size is unset.
        if (myFloatString != null && myFloatString.length() != 0)
        {
            // Constraints are checked first, so a value such as "-5" on a control anchored on both
            // sides reports the constraint problem.
            if (!constraintsAreValid() )
            {
            	reason = reason_BadConstraints;
            }
            else if (!super.hasValidValue())
            {
            	// Super checks to see if the value is a float or not.
                
                if (myParseOK && myFloat < 0.0f)
                {
                	// negative size values are not valid.
                	reason = reason_NegativeValue;
                }
                else
                {
                	// Check if the user is attempting to use % as a postfix
                	Float percentValue = getValueAsPercent();
                	if (percentValue != null)
                	{
                		// The bounds are inclusive; "0%" and "100%" pass while "101%" gives
                		// BadPercentRange.
                		if (percentValue < 0.0f || percentValue > 100.0f)
                		{
                			reason = reason_BadPercentRange;
                		}
                	}
                	else
                	{
                		// Not sure what the value is, but its not a nice string.
                		reason = reason_BadValue;
                	}
                }
            }
        }
        return reason;
    }
    
    /**
     * Returns true when constraints allow size to be set.
     * 
     * @return boolean Return flag.
     */
    private boolean constraintsAreValid()
    {
        if (myConstraintsModel != null)
        {
            ConstraintsState constraints = myConstraintsModel.getConstraintsState();
            // Width and height are unique in that they can't be set if the object is anchored from both
            // directions.
            if (getTagName().equals("width"))
            {
                // SET on both opposite anchors means the size is fixed by the constraints,
                // so an explicit width cannot be set.
                if (constraints.getSetting(Anchor.Type.LEFT) == ConstraintsState.SET && constraints
                        .getSetting(Anchor.Type.RIGHT) == ConstraintsState.SET)
                    return false;
            }
            else
            {
                if (constraints.getSetting(Anchor.Type.TOP) == ConstraintsState.SET && constraints
                        .getSetting(Anchor.Type.BOTTOM) == ConstraintsState.SET)
                    return false;
            }
        }

        return true;
    }
    
    /**
     * Attempts to get a percent value from a string
     * 
     * @return Float value of the percent, if understood, otherwise return null
     */
    private Float getValueAsPercent()
    {
        if (myFloatString != null 
        	&& myFloatString.endsWith("%"))
         {
        	// Create a substring that removes the % sign and attempt to create a float for this value.
        	String withoutPercent = myFloatString.substring(0, myFloatString.length() - 1);
        	try {
        		// Any parse failure, including "%" alone, returns null and is reported as
        		// BadValue.
        		return new Float(withoutPercent);
        	} catch (Exception e) {
        		return null;
        	}
         }
        
        // Not a percent value
    	return null;
    }
    
    // Private Data Members
    private ConstraintsModel myConstraintsModel;
    
    // Reason why value is not valid.
    private static final int reason_Valid = 0;
    /**
     * These codes are used only inside this class.
     */
    private static final int reason_BadConstraints = 1;
    private static final int reason_NegativeValue = 2;
    private static final int reason_BadPercentRange = 3;
    private static final int reason_BadValue = 4;
}
