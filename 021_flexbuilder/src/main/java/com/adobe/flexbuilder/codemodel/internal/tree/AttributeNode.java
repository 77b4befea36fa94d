/*
 * A tree node holding one text string, which it reports through the adaptable-attribute methods
 * under the name "text", alongside the attributes NodeBase already supplies.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

public class AttributeNode extends NodeBase
{
	protected String fText;
	
	public AttributeNode(String text)
	{
		fText = text;
	}
	
	public String getText()
	{
		return fText;
	}
	
	public String[] getAdaptableAttributes()
	{
		String[] myAttrs = { "text" };
		String[] all = combineAttributes(super.getAdaptableAttributes(), myAttrs);

		return all;
	}
	
	public String getAdaptableAttribute(String attribute)
	{
		if( attribute == "text" )
			return fText;

		// Any attribute other than "text" is answered by NodeBase.
		return super.getAdaptableAttribute(attribute);
	}
	
}
