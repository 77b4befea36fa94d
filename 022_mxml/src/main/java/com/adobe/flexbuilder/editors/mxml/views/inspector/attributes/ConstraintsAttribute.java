/*
 * A string attribute whose validity comes from a shared ConstraintsModel rather than from its own
 * text. The tag name selects an anchor type, and both validity checks ask the model about that
 * anchor in its current constraints state.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

import com.adobe.flexbuilder.editors.common.ui.pi.model.StringAttribute;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.Anchor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsState;

public class ConstraintsAttribute extends StringAttribute
{
	private ConstraintsModel myConstraintsModel;
	private Anchor.Type myAnchorType;
	
	public ConstraintsAttribute(String inTagName, String inCategory, int inFormat, String inValue, boolean inIsBindable, ConstraintsModel inModel, boolean advancedSyntax)
	{
		super(inTagName, inCategory, inFormat, inValue, inIsBindable);
		
		
		myConstraintsModel = inModel;
		myAnchorType = ConstraintsModel.getAnchorType(inTagName);
		
		// The flag is stored in the model's state, not in this attribute, so anything else that
		// later reads that state sees it too.
		myConstraintsModel.getConstraintsState().setAdvancedSyntax(advancedSyntax);
	}
	
	public boolean hasValidValue()
	{
		ConstraintsState constraints = myConstraintsModel.getConstraintsState();
		return constraints.isValid(myAnchorType);
	}
	
	public String getReasonForInvalidity()
	{
		return myConstraintsModel.getReasonForInvalidity(myAnchorType);
	}
}
