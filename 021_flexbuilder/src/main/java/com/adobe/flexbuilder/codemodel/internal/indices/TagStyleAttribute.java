/*
 * Describes a tag attribute defined by Style metadata, named by its "name" value, or "" if absent.
 */
package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;

import java.util.ArrayList;

public class TagStyleAttribute extends TagAttribute
{
	private IMetaAttribute fStyleAttribute;
	
	public TagStyleAttribute(IMetaAttribute styleAttribute)
	{
		super(styleAttribute.getDefaultValue("name", ""), null, false); 
		fStyleAttribute = styleAttribute;
	}

	public String[] getDefaultValues()
	{
		// The "" default splits to a single empty piece, which the loop drops, giving an empty
		// array.
		String enumerationString = fStyleAttribute.getValue("enumeration", "");
		String[] enumeration = enumerationString.split(",");
		ArrayList enumerationList = new ArrayList();
		
		for (int i = 0; i < enumeration.length; i++) 
		{
			if (enumeration[i] == null || enumeration[i].equals(""))
				continue;
			
			enumerationList.add(enumeration[i]);
		}
		
		enumeration = (String[]) enumerationList.toArray(new String[] {});
				
		return enumeration;
	}

	public IMetaAttribute getMetaAttribute()
	{
		return fStyleAttribute;
	}	
}
