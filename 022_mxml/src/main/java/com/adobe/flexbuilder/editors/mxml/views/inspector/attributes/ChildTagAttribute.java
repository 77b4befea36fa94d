/*
 * A read-only string attribute used as a placeholder: its displayed value is a fixed localized
 * message, and it refuses to be edited as a string.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

import com.adobe.flexbuilder.editors.common.ui.pi.model.AttributesMessages;
import com.adobe.flexbuilder.editors.common.ui.pi.model.StringAttribute;

public class ChildTagAttribute extends StringAttribute
{
	public ChildTagAttribute(String inTagName, String inCategory, int inFormat)
	{
		super(inTagName, inCategory, inFormat, null, false);
		myValue = AttributesMessages.getString("CollectionAttribute.EditInCode");
	}
	
	public boolean editableAsAString()
	{
		// Returning false keeps callers from editing the placeholder message as though it were the
		// real value.
		return false;
	}
}
