package com.adobe.flexbuilder.editorcore.ui.pi.grid;

import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;

/**
 * Grid element of a child attribute of a tag attribute (such as a column of the columns tag). It
 * sorts right after its parent attribute, and its children in name order.
 */
public class ChildAttributeGridElement extends AttributeGridElement
{
	public ChildAttributeGridElement(AttributeItem inAttribute)
	{
		super(inAttribute);
	}

	@Override
	protected String getSortKey()
	{
		AttributeItem parent = getAttribute().getParentAttribute();
		if (parent == null)
			return super.getSortKey();
		// '\u0000' sorts before any character, so the children come right after the parent
		return parent.getTagName() + '\u0000' + getName();
	}
}
