package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flexbuilder.codemodel.internal.parsing.MXMLToken;
import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;

/**
 * This class holds all the data corresponding to a text node.
 */
public class MXMLTextData extends MXMLUnitData
{	
	/**
	 * The actual text of this text node.
	 */
	protected String fText;
	
	/**
	 * Create an instance with the specified token. 
	 */
	public MXMLTextData(MXMLToken textToken)
	{
		fText = textToken.getText();
		// Start and end offsets come from the token's location, so this node spans exactly the
		// source range of its text token.
		setOffsets(textToken.getLocation().getStart(), textToken.getLocation().getEnd());
	}
	
	/**
	 * @see com.adobe.flexbuilder.codemodel.mxml.MXMLUnitData#isText()
	 */
	public boolean isText()
	{
		return true;
	}

	/**
	 * Returns the actual text within this text node. 
	 */
	public String getText()
	{
		return fText;
	}
	
	
	//===============================================
	//
	// IAdaptableNode methods
	//
	//===============================================
	
	public String getAdaptableName()
	{
		return "text";
	}

	public com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode[] getAdaptableChildren() 
	{
		// A text node is a leaf, so it reports null rather than an empty array for its children.
		return null;
	}

	public String[] getAdaptableAttributes() 
	{
		String[] attributes = {"text"};
		return attributes;
	}

	public String getAdaptableAttribute(String attribute) 
	{
		// Attribute lookup is by exact name, and "text" is the only attribute listed above; any
		// other name gets null.
		if ("text".equals(attribute)) 
		{
			return fText;
		}
		
		return null;
	}

}
