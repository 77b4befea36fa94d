package com.adobe.flexbuilder.editors.mxml.code.partitioner.fast;

import com.adobe.flexbuilder.editors.common.CommonPlugin;

/**
 * Helper methods for parsing tag names and attribute names.
 * 
 */
public class MXMLTagHelper
{
	
	public static String parseTagName(String startTag)
	{
		try {
			if(startTag != null)
			{
				int space = startTag.indexOf(" ");
				int start = startTag.indexOf("<") != -1 ? 1 : 0;
				int slash = startTag.indexOf("/");
				// A close tag like "</x" yields null.
				if(slash == 1) return null;
			
				if(space != -1) 
				{
					// A slash before the space ends the name, as in "<a/ b".
					if(slash < space && slash > 1) space = slash;
					if(space == -1 || space < start) space = startTag.length();					
					return startTag.substring(start, space).trim();										
				}
				else // we have a tag that looks like <foo> or <foo/>
				{				
					int end = startTag.indexOf(">");
					if( (end == -1 || end < start))
					{
						end = startTag.length();
					}				
					if(end > slash && slash > 1)
					{
						end = slash;
					}
					return startTag.substring(start, end).trim();
				}			
			} else return null;
		} catch(Exception e)
		{
			CommonPlugin.log("A Problem occured parsing the tag name", e);
		}	
		return null;
	}	
	
	public static String parseCloseTagName(String tagName)
	{
		int index = tagName.indexOf("/");
		// Everything up to and including the first slash is cut; with no slash the whole string is
		// parsed.
		index = index == -1 ? 0 : index + 1;
		return parseTagName(tagName.substring(index));
	}
	
	public static String parseAttributeName(String attributeName)
	{
		try {
			int equals = attributeName.indexOf("=");
			// Text without '=' has no attribute name, so "" is returned.
			if(equals == -1) return "";
			
			int space = attributeName.indexOf(" ");
			space = space == -1 ? 0 : space;
			int colon = attributeName.lastIndexOf(":", equals);
			// With a prefix, as in " a:b=", the name ends just after the colon, giving "a:".
			if(colon != -1 && colon + 1 > space + 1)
			{
				equals = colon + 1;
			}
			return attributeName.substring(space + 1, equals).trim();
		} catch (Exception e)
		{
			return "";
		}
	}
		
	public static boolean isCompleteTag(String rawTag) {
		int lBrace;
		// A null tag counts as complete.
		if (rawTag != null) {
			lBrace = rawTag.indexOf("<");
			if(lBrace == -1) return false;

			int space = rawTag.indexOf(" ");
			if (space == -1) { // There is no space; so only check for closing braces
				int rBrace = rawTag.indexOf(">");
				if (rBrace == -1) return false;
				// A complete tag can not be '<>'
				if ((rBrace - 1) == lBrace) return false;				
			} else { // There is a space; so check whether the last character is
				// a letter or digit.
				if((space - 1) <= 0) return false;
				// Before a space the tag name must end in a letter or digit, so "< x" and "<a= x"
				// fail.
				if (!Character.isLetterOrDigit( rawTag.charAt(space - 1)))return false;				
			}
		}
		return true;
	}
}
