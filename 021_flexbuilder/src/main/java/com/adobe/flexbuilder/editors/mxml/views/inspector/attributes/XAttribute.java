/*
 * Parses and range-checks the X value through FloatAttribute and adds a rule from the constraints
 * model: a non-empty value is invalid whenever isXConstrained reports true for the current
 * constraints state. An empty or null value is always valid and has no reason, and a null model
 * means no constraint rule applies.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsState;

public class XAttribute extends FloatAttribute
{
    private ConstraintsModel myConstraintsModel;

    public XAttribute(String inTagName, String inCategory, 
        String inValue, boolean inIsBindable, ConstraintsModel inConstraintsModel)
    {
        super(inTagName, inCategory, inValue, inIsBindable);
        
        myConstraintsModel = inConstraintsModel;
    }


    /* Overrides FloatAttribute.hasValidValue() */
    public boolean hasValidValue() 
    {
        if (myFloatString == null || myFloatString.length() == 0) return true;

        // The constraint check runs before the numeric one, so a conflicting value fails here even
        // when it parses and is in range.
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
            return AttributesMessages.getString("XAttribute.Invalid"); //$NON-NLS-1$
        }
        else
        {
            // FloatAttribute returns null when valid, a between-bounds message when the value
            // parsed but is out of range, or an invalid-number message.
            return super.getReasonForInvalidity();
        }
    }


    /**
     * @return true if the constraints for X allow this attribute to have a
     * valid value.
     */
    private boolean constraintsAreValid()
    {
        if (myConstraintsModel != null)
        {
            ConstraintsState constraints = myConstraintsModel.getConstraintsState();

            // check other horizontal constraints for invalidity
            if (myConstraintsModel.isXConstrained(constraints))
            {
                return false;
            }
        }

        return true;
    }
}
