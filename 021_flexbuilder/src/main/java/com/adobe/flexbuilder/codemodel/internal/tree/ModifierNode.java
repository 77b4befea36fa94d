package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;

/**
 * One modifier keyword ("static", "final", "override", "dynamic", "native") as written in the
 * source. The parser collects these and folds them into the ModifiersNode of the definition they
 * precede.
 */
public class ModifierNode extends NodeBase
{
	protected String fModifier;

	public ModifierNode(String modifier)
	{
		fModifier = (modifier != null) ? modifier.intern() : ""; //$NON-NLS-1$
	}

	public ModifierNode(ASToken modifier)
	{
		this(modifier.getText());
		span(modifier);
	}

	protected int getInitialChildCount()
	{
		return 0;
	}

	/**
	 * @return the modifier keyword
	 */
	public String getModifierString()
	{
		return fModifier;
	}

	public String[] getAdaptableAttributes()
	{
		String[] attributes = { "modifier" }; //$NON-NLS-1$
		return NodeBase.combineAttributes(super.getAdaptableAttributes(), attributes);
	}

	public String getAdaptableAttribute(String attribute)
	{
		if (attribute.equals("modifier")) //$NON-NLS-1$
			return fModifier;
		return super.getAdaptableAttribute(attribute);
	}

	public String toString()
	{
		return fModifier;
	}
}
