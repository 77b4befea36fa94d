/*
 * Tag with an unrecognised name. Renaming re-registers it with TagDefinitionListener, ID checks
 * read its "id" attribute, it refuses include/exclude attributes, and it may hold character data.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IProperty;

class UnknownTag extends Tag implements IUnknownTag 
{

	@Override
	public void setName(XMLName newName) 
	{
		super.setName(newName);
		
		TagDefinitionListener.listen(this);
	}
	
	@Override
	public boolean hasID(String ID) 
	{
		IProperty property = getAttribute("id");
		
		if (property != null) 
		{
			if (property.getStringValue().equals(ID))
				return true;
		}
		
		return false;
	}
	
	@Override
	public boolean supportsIncludeExcludeAttributes()
	{
		return false;
	}

	@Override
	boolean canHaveCharacterData() 
	{
		// Unknown tags may contain character data.
		return true;
	}

}
