/*
 * Wraps a private attribute of the base model; reading and setting its string value both pass
 * straight to the base item.
 */
package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IPrivateAttribute;

class SPrivateAttribute extends SMXMLItem<IPrivateAttribute> implements IPrivateAttribute
{
	public String getStringValue()
	{
		return getBaseItemAsType().getStringValue();
	}

	public void setValue(String value) throws ModelEditException
	{
		getBaseItemAsType().setValue(value);
	}

}
