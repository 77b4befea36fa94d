package com.adobe.flexbuilder.mxml.editor.views.inspector.attributes;

import com.adobe.flexbuilder.editorcore.ui.pi.model.FloatAttribute;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.Anchor;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsState;

/**
 * Tag to manage setting of y position values.
 * 
 */
public class YAttribute extends FloatAttribute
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
    public YAttribute(String inTagName, String inCategory, String inValue, boolean inIsBindable, ConstraintsModel inConstraintsModel)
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
            if (!constraintsAreValid() )
            {
                return false;
            }
            else
            {
            	// Super checks to see if the value is a float or not.
                return super.hasValidValue();
            }
        }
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
                return MXMLAttributesMessages.getString("YAttribute.Invalid");
            }
            else
            {
            	// Super checks to see if the value is a valid number or not.
                return super.getReasonForInvalidity();
            }
        }
        return null;
    }
    
    /**
     * Returns true if constraints don't prevent y from being set.
     * 
     * @return boolean Return flag.
     */
    private boolean constraintsAreValid()
    {
        if (myConstraintsModel != null)
        {
            ConstraintsState constraints = myConstraintsModel.getConstraintsState();
            // y can be set only when top, bottom and vertical center all have setting UNSET; any other
            // setting blocks it.
            if (!(constraints.getSetting(Anchor.Type.TOP) == ConstraintsState.UNSET
            		&& constraints.getSetting(Anchor.Type.BOTTOM) == ConstraintsState.UNSET
            		&& constraints.getSetting(Anchor.Type.VCENTER) == ConstraintsState.UNSET))
                return false;
        }
        return true;
    }
        
    // Private Data Members
    private ConstraintsModel myConstraintsModel;
}
