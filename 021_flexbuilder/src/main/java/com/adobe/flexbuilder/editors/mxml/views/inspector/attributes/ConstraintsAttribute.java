package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

import com.adobe.flexbuilder.editors.mxml.views.inspector.model.Anchor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsState;

/**
 * Class for representing constraint-based attributes. Note that 
 * all Constraints are stored as integers.
 */
public class ConstraintsAttribute extends IntegerAttribute
{
	/**
	 * Constructor for ConstraintsAttribute.
	 * @param inTagName The attribute's tag name, such as "leftAnchor".
	 * @param inCategory The attribute's category, such as "Constraint".
	 * @param inValue A String representation of the integer value for this Attribute.
	 * @param inIsBindable True if the property allows bindings and values to be defined in code.
	 * @param inModel The ConstraintsModel associated with this attribute.
	 */
	public ConstraintsAttribute(String inTagName, String inCategory, String inValue, boolean inIsBindable,
		ConstraintsModel inModel)
	{
		super(inTagName, inCategory, inValue, inIsBindable);
		myConstraintsModel = inModel;
		// The anchor type is fixed at construction from the tag name, so renaming the tag later
		// would not change it.
		myAnchorType = ConstraintsModel.getAnchorType(inTagName);
	}

	/**
	 * Returns true if the constraints state reports this attribute's anchor as valid.
	 */
	public boolean hasValidValue()
	{
		// This requires a non-null model; the factory's Constraint case never builds one without
		// it.
		ConstraintsState constraints = myConstraintsModel.getConstraintsState();
		return constraints.isValid(myAnchorType);
	}

	public String getReasonForInvalidity()
	{
		return myConstraintsModel.getReasonForInvalidity(myAnchorType);
	}

	// The constraints model for this attribute.
	private ConstraintsModel myConstraintsModel;
	private Anchor.Type myAnchorType;

}
