package com.adobe.flexbuilder.mxml.editor.views.inspector.attributes;

import com.adobe.flexbuilder.editorcore.ui.pi.model.StringAttribute;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.Anchor;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsState;

/**
 * Tag attribute.
 *
 */
public class ConstraintsAttribute extends StringAttribute
{
    /**
     * Constraints model
     * attribute.    
     */
    private ConstraintsModel myConstraintsModel;
    
    /**
     * The anchor type that this attribute represents,
     * derived from the tag name.
     */
    private Anchor.Type myAnchorType;
    
    /**
     * Constructor.
     *
     * @param inTagName Tag name.
     * @param inCategory Category this tag belongs to.
     * @param inFormat Format of the attribute.
     * @param inValue Value of attribute.
     * @param inIsBindable Is attribute bindable.
     * @param inModel Constraints model
     * @param advancedSyntax Whether the advanced constraints syntax is used.
     */
    public ConstraintsAttribute(String inTagName, String inCategory, int inFormat, String inValue, boolean inIsBindable, ConstraintsModel inModel, boolean advancedSyntax)
    {
        super(inTagName, inCategory, inFormat, inValue, inIsBindable);
        
        myConstraintsModel = inModel;  
        
        // The anchor type is fixed once from the tag name, and every validity query afterwards
        // uses it.
        myAnchorType = ConstraintsModel.getAnchorType(inTagName);
        
        // This sets the syntax mode on the shared constraints state, so it affects every attribute
        // that uses this model.
        myConstraintsModel.getConstraintsState().setAdvancedSyntax(advancedSyntax);
    }
    
    /**
     * Whether this attribute's constraint value is valid or not.
     * 
     * @return true if the constraint value is valid.
     */
    @Override
    public boolean hasValidValue()
    {
    	ConstraintsState constraints = myConstraintsModel.getConstraintsState();
    	
    	// Validity depends on the shared constraints state for this anchor, not on this
    	// attribute's own string.
    	return constraints.isValid(myAnchorType);
    }
    
    /**
	 * If the attribute has an invalid value, returns an explanation of the problem. 
	 */
	public String getReasonForInvalidity()
	{
		// The model explains the problem for this anchor; the local value is not consulted.
		return myConstraintsModel.getReasonForInvalidity(myAnchorType);
	}
}
