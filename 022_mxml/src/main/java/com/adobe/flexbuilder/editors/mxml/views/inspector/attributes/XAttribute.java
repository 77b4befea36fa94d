/*
 * A float attribute for x that is also invalid when the constraints model reports x as
 * constrained. Empty text is always valid, and otherwise the parent float checks decide.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

import com.adobe.flexbuilder.editors.common.ui.pi.model.FloatAttribute;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsState;

public class XAttribute extends FloatAttribute
{
	private ConstraintsModel myConstraintsModel;
	
	public XAttribute(String inTagName, String inCategory, String inValue, boolean inIsBindable, ConstraintsModel inConstraintsModel)
	{
		super(inTagName, inCategory, inValue, inIsBindable);
		
		myConstraintsModel = inConstraintsModel;
	}
	
	public boolean hasValidValue()
	{
		// valid if empty
		if (myFloatString == null || myFloatString.length() == 0)
			return true;
			
		// horizontal constraints conflict with an explicit x
		if (!constraintsAreValid())
			return false;
		
		return super.hasValidValue();
	}
	
	public String getReasonForInvalidity()
	{
		// Follows the same order as hasValidValue: empty text first, then the constraint conflict.
		// A conflict message therefore wins over any float parse message.
		if (myFloatString == null || myFloatString.length() == 0)
			return null;
		
		if (!constraintsAreValid())
			return MXMLAttributesMessages.getString("XAttribute.Invalid");

		return super.getReasonForInvalidity();
	}
	
	/**
	 * Invalidate the x attribute if there is a constraints layout with
	 * configuration that is conflicting.
	 */
	private boolean constraintsAreValid()
	{
		if (myConstraintsModel != null)
		{
			ConstraintsState constraints = myConstraintsModel.getConstraintsState();
			
			return !myConstraintsModel.isXConstrained(constraints);
		}
		
		// With no constraints model there is nothing to conflict with, so the check passes.
		return true;
	}
}
