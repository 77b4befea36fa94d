/*
 * Resolves what CSS structure lies at a text offset. init asks the ICSSData for the enclosing rule
 * set and media rule, narrows down to the declaration and then the closest token, and stores each
 * for the getters. Instances also act as adaptable nodes named "item" with no children. They
 * expose offset and description, plus whichever of selector, property name and token were found,
 * as attributes. The static factories build CSSData either from document text with an offset or
 * from a file system path.
 */
package com.adobe.flexbuilder.codemodel.css;

import org.apache.flex.compiler.testing.IAdaptableNode;
import com.adobe.flexbuilder.codemodel.internal.css.CSSData;

import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;

public class CSSOffsetInformation implements IAdaptableNode
{
    public static ICSSData getCSSData(String documentText, int offset)
    {
		return new CSSData (documentText, offset);
    }
    
    public static ICSSData getCSSData(IPath fileSystemPath)
    {
    	return new CSSData (fileSystemPath.toOSString());
    }

	public CSSOffsetInformation (int offset, ICSSData CSSData)
	{
		init (offset, "", CSSData);
	}
	
	public CSSOffsetInformation (int offset, String strDescription, ICSSData CSSData)
	{
		init(offset, strDescription, CSSData);
	}
	
	/**
	 * Both constructors go through here. Each lookup depends on the one before it, so a null rule
	 * set leaves the declaration null, and a null declaration leaves the token null unless a media
	 * rule supplies one.
	 */
	protected void init (int offset, String strDescription, ICSSData CSSData)
	{
		fOffset = offset;
		fDescription = strDescription;
		fData = CSSData;
		fRuleSet = fData.findRuleSetContainingOffset (offset);
		fMediaRule = fData.findMediaRuleContainingOffset (offset);
		// When the offset sits in a media rule but outside the found rule set's start and end, the
		// rule set is dropped so that the lookup falls back to the media rule.
		if (fMediaRule != null && fRuleSet != null && (offset < fRuleSet.getStart() || offset > fRuleSet.getEnd())) {
			fRuleSet = null;
		}
		fDeclaration = fRuleSet != null ? fRuleSet.findDeclarationContainingOffset (offset) : null;
		fClosestToken = fDeclaration != null ? fDeclaration.findClosestTokenToOffset(offset) : null;
		// With no rule set left, the closest token comes from the media rule instead of from a
		// declaration.
		if (fRuleSet == null && fMediaRule != null )
		{
		  	fClosestToken = fMediaRule.findClosestTokenToOffset(offset);
		}
	}
	
	public ICSSMediaData getMediaRule()
	{
		return fMediaRule;
	}
	
	public ICSSRuleSetData getRuleSet ()
	{
		return fRuleSet;
	}
	
	public ICSSDeclarationData getDeclaration ()
	{
		return fDeclaration;
	}
	
	public ICSSToken getClosestToken ()
	{
		return fClosestToken;
	}
	
	public org.apache.flex.compiler.testing.IAdaptableNode[] getAdaptableChildren() {
		return null;
	}

	public String getAdaptableName() {
		return new String ("item");
	}

	public String getAdaptableAttribute(String attribute) {
		if (attribute.equals("offset"))
			return String.valueOf(fOffset);
		else if (attribute.equals("description"))
			return fDescription;
		else if (attribute.equals("selector"))
			return fRuleSet != null ? fRuleSet.getSelector() : null;
		else if (attribute.equals("propertyName"))
			return fDeclaration != null ? fDeclaration.getName() : null;
		else if (attribute.equals ("token"))
			return fClosestToken != null ? fClosestToken.getText() : null;
		else
			return null;
	}

	/**
	 * Offset and description are always listed; the other names appear only when their value was
	 * found, matching what getAdaptableAttribute answers.
	 */
	public String[] getAdaptableAttributes () {
		ArrayList <String> attributes = new ArrayList <String> ();
		attributes.add("offset");
		attributes.add("description");
		if (fRuleSet != null)
			attributes.add("selector");
		if (fDeclaration != null)
			attributes.add("propertyName");
		if (fClosestToken != null)
			attributes.add("token");
		return attributes.toArray(new String[0]);
	}

	protected ICSSData 			fData;
	protected int				fOffset;
	protected ICSSRuleSetData   fRuleSet;
	protected ICSSDeclarationData fDeclaration;
	protected ICSSToken			fClosestToken;
	protected String			fDescription;
	protected ICSSMediaData     fMediaRule;
}
