package com.adobe.flexbuilder.mxml.editor.views.inspector.attributes;

import com.adobe.flexbuilder.editorcore.ui.pi.model.FloatAttribute;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsState;

/**
 * Tag to manage setting of x position values.
 * 
 */
public class XAttribute extends FloatAttribute
{
    /**
     * Constructor.
     * 
     * @param inTagName Tag attribute name.
     * @param inCategory Category tag belongs to.
     * @param inValue Current value of tag.
     * @param inIsBindable Whether tag is bindable or not.
     * @param inConstraintsModel Model this position is related to.   
     */
    public XAttribute(String inTagName, String inCategory, String inValue, boolean inIsBindable, ConstraintsModel inConstraintsModel)
    {
        super(inTagName, inCategory, inValue, inIsBindable);

        myConstraintsModel = inConstraintsModel;
    }

    /**
     * Is this attribute value valid or not?
     * 
     * @return boolean Return flag.
     */
    public boolean hasValidValue()
    {
        if (myFloatString != null && myFloatString.length() != 0)
        {
            // The constraint check runs before the numeric check, so the constraint message takes
            // priority.
            if (!constraintsAreValid() )
            {
                return false;
            }
            else
            {
            	// Super checks to see if the value is a number or not.
                return super.hasValidValue();
            }
        }
        // An empty or null value is valid.
        return true;
    }

    /**
     * Returns the reason why the value is invalid, or null if it is valid.
     */
    public String getReasonForInvalidity()
    {
        if (myFloatString != null && myFloatString.length() != 0)
        {
            if (!constraintsAreValid() )
            {
                return MXMLAttributesMessages.getString("XAttribute.Invalid");
            }
            else
            {
            	// Super checks to see if the value is a number or not.
                return super.getReasonForInvalidity();
            }
        }
        return null;
    }
    
    /**
     * Returns true when constraints allow x to be set.
     * 
     * @return boolean Return flag.
     */
    private boolean constraintsAreValid()
    {
        if (myConstraintsModel != null)
        {
            ConstraintsState constraints = myConstraintsModel.getConstraintsState();
            
            // x can be set only when the model reports x as unconstrained; with no model it is
            // always allowed.
            if (!myConstraintsModel.isXConstrained(constraints))
                return true;
        } else
        {
            return true;
        }

        return false;
    }

    // Private Data Members
    private ConstraintsModel myConstraintsModel;
}
