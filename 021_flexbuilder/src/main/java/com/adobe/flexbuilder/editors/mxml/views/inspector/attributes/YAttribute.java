/*
 * Parses and range-checks the Y value through FloatAttribute and also rejects any non-empty value
 * while a vertical anchor is set in the constraints model. Empty or null values count as valid and
 * report no reason, ahead of every other check.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

import com.adobe.flexbuilder.editors.mxml.views.inspector.model.Anchor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsState;

public class YAttribute extends FloatAttribute
{
    private ConstraintsModel myConstraintsModel;

    public YAttribute(String inTagName, String inCategory, 
        String inValue, boolean inIsBindable, ConstraintsModel inConstraintsModel)
    {
        super(inTagName, inCategory, inValue, inIsBindable);
        
        myConstraintsModel = inConstraintsModel;
    }


    /* Overrides FloatAttribute.hasValidValue() */
    public boolean hasValidValue() 
    {
        if (myFloatString == null || myFloatString.length() == 0) return true;

        // Constraints come first, so a value that parses in range still fails while a vertical
        // anchor is set.
        if (!constraintsAreValid())
        {
            return false;
        }

        return super.hasValidValue();
    }


    /* Overrides FloatAttribute.getReasonForInvalidity() */
    public String getReasonForInvalidity()
    {
        if (myFloatString == null || myFloatString.length() == 0) return null;
        
        if (!constraintsAreValid())
        {
            // Constraint conflicts take priority: an unparsable value with a TOP anchor set gets
            // this message, not the invalid-number one.
            return AttributesMessages.getString("YAttribute.Invalid"); //$NON-NLS-1$
        }
        else
        {
            return super.getReasonForInvalidity();
        }
    }


    /**
     * @return true if the constraints for Y allow this attribute to have a
     * valid value.
     */
    private boolean constraintsAreValid()
    {
        if (myConstraintsModel != null)
        {
            // Any nonzero setting on TOP, BOTTOM or VCENTER counts as a conflict.
            ConstraintsState constraints = myConstraintsModel.getConstraintsState();

            // check other vertical constraints for invalidity
            if (constraints.getSetting(Anchor.Type.TOP) != 0 ||
                constraints.getSetting(Anchor.Type.BOTTOM) != 0 ||
                constraints.getSetting(Anchor.Type.VCENTER) != 0)
            {
            	return false;
            }
        }

        return true;
    }
}
