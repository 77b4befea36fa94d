/*
 * Leaf tree node for a keyword token, taking its source span from the token and keeping its text
 * for display and for the "keyword" attribute.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;

public class KeywordNode extends NodeBase
{
	public KeywordNode(ASToken keyword)
	{
		span(keyword);

		// The text is interned so equal keywords share one string; a token with null text leaves
		// fText null.
		fText = keyword.getText() != null ? keyword.getText().intern() : null;
	}
	
	protected int getInitialChildCount()
	{
		return 0;
	}
	
	protected String fText;
	
	public String[] getAdaptableAttributes()
	{
		String[] attributes = new String[] {"keyword"};
		return NodeBase.combineAttributes(super.getAdaptableAttributes(), attributes);
	}

	public String getAdaptableAttribute(String attribute)
	{
		if (attribute.equals("keyword"))
			return fText;
		else
			return super.getAdaptableAttribute(attribute);
	}

	public String toString()
	{
		return new StringBuffer()
			.append(getNodeType())
			.append(": ") //$NON-NLS-1$
			.append(fText)
			.toString();
	}
}
