/*
 * Describes a tag attribute backed by a variable with Inspectable metadata, and supplies its
 * allowed values from that metadata.
 */
package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;

import java.util.ArrayList;

public class TagInspectableAttribute extends TagAttribute
{
	private IVariable			fInspectable;
	private IMetaAttribute		fMetaAttribute;
	
	public TagInspectableAttribute(IVariable inspectable, IMetaAttribute inspectableAttribute)
	{
		// The attribute takes the variable's name.
		super(inspectable.getName(), null, false);
		
		fInspectable = inspectable;
		fMetaAttribute = inspectableAttribute;
	}

	public String[] getDefaultValues()
	{
		String[] enumeration = new String[0];
		
		if(fMetaAttribute != null)
		{
			// Example: "left,,right" splits to "left", "" and "right", and the empty piece is
			// dropped; pieces are not trimmed, so "a, b" gives "a" and " b".
			String enumerationString = fMetaAttribute.getValue("enumeration", null);
			if(enumerationString != null)
			{
				enumeration = enumerationString.split(",");
				ArrayList enumerationList = new ArrayList();
				
				for (int i = 0; i < enumeration.length; i++) 
				{
					if (enumeration[i] == null || enumeration[i].equals(""))
						continue;
					
					enumerationList.add(enumeration[i]);
				}
				
				enumeration = (String[]) enumerationList.toArray(new String[] {});
			}
		}
		
		// A Boolean variable with no enumeration offers true and false instead of an empty list.
		if(enumeration.length == 0 && "Boolean".equals(fInspectable.getVariableType()))
		{
			enumeration = new String[] {
				"true",
				"false"
			};
		}
		
		return enumeration;
	}

	public IVariable getInspectable()
	{
		return fInspectable;
	}

	public IMetaAttribute getMetaAttribute()
	{
		return fMetaAttribute;
	}
}
