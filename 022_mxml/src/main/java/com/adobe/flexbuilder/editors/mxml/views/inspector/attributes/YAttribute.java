package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

import com.adobe.flexbuilder.editors.common.ui.pi.model.FloatAttribute;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.Anchor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsState;

/**
 * An explicit y conflicts with any vertical anchor. With no constraints model, only the number
 * format is checked.
 */
public class YAttribute extends FloatAttribute
{
	private ConstraintsModel myConstraintsModel;
	
	public YAttribute(String inTagName, String inCategory, String inValue, boolean inIsBindable, ConstraintsModel inConstraintsModel)
	{
		super(inTagName, inCategory, inValue, inIsBindable);
		
		myConstraintsModel = inConstraintsModel;
	}
	
	public boolean hasValidValue()
	{
		// valid if empty
		if (myFloatString == null || myFloatString.length() == 0)
			return true;
			
		// if top, bottom or verticalcenter is set,
		// we have a conflict
		if (!constraintsAreValid())
			return false;
		
		return super.hasValidValue();
	}
	
	/**
	 * Checks run in the same order as hasValidValue so the reason agrees with it. An empty value
	 * returns null.
	 */
	public String getReasonForInvalidity()
	{
		if (myFloatString == null || myFloatString.length() == 0)
			return null;
		
		if (!constraintsAreValid())
			return MXMLAttributesMessages.getString("YAttribute.Invalid");

		return super.getReasonForInvalidity();
	}

	/**
	 * Invalidate the y attribute if there is a constraints layout with
	 * configuration that is conflicting. Only vcenter, top, and bottom matter
	 * here (any of them being set is a conflict; left, right and
	 * hcenter are ignored)
	 */
	private boolean constraintsAreValid()
	{
		if (myConstraintsModel != null)
		{
			ConstraintsState constraints = myConstraintsModel.getConstraintsState();
			
			// Any nonzero setting counts as set here, unlike SizeAttribute, which tests for
			// exactly 1.
			if (constraints.getSetting(Anchor.Type.TOP) != 0 ||
				constraints.getSetting(Anchor.Type.BOTTOM) != 0 ||
				constraints.getSetting(Anchor.Type.VCENTER) != 0)
				return false;
		}
		
		return true;
	}
}
