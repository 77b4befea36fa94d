package com.adobe.flexbuilder.editors.mxml.code.partitioner.fast;

import com.adobe.flexbuilder.editors.common.CommonPlugin;

public class MXMLTagHelper {
	
	/**
	 * Extracts the element name from raw tag text such as "<mx:Button id=", or null for a closing
	 * tag or null input.
	 */
	public static String parseTagName(String aRawTagName) {
		try
		{
			if( aRawTagName == null)
				return null;
			
			int curIndex = aRawTagName.indexOf(" ");
			
			int startIndex = 0;
			if(aRawTagName.indexOf("<") != -1)
				startIndex = 1;
			
			int closingIndex = aRawTagName.indexOf("/");
			
			// A '/' right after the '<' means a closing tag
			if(closingIndex == 1)
				return null;
			
			// If both a space and a closing were found, choose the one which comes first.
			if (curIndex != -1)
			{
				// A '/' before the first space ends the name, so "<a/ b" yields "a".
				if(closingIndex < curIndex && closingIndex > 1)
					curIndex = closingIndex;

				if(curIndex == -1 || curIndex < startIndex)
					curIndex = aRawTagName.length();
				
				return aRawTagName.substring(startIndex, curIndex).trim();
			}
			else
			{
				// No space: the name ends at '>' or '/', or runs to the end while the user is still typing
				curIndex = aRawTagName.indexOf(">");
				if(curIndex == -1 || curIndex < startIndex)
					curIndex = aRawTagName.length();
				
				// For "<br/>" the '/' at 3 comes before '>' at 4, giving "br".
				if(curIndex > closingIndex && closingIndex > 1)
					curIndex = closingIndex;
			
				return aRawTagName.substring(startIndex, curIndex).trim();
			}		
		}
		catch (Exception e)
		{
			// Any parse failure is logged and reported as null.
			CommonPlugin.log("A Problem occured parsing the tag name", e);
		}	
		return null;
	}
	
	public static String parseCloseTagName(String aTagName)
	{
		int curIndex = aTagName.indexOf("/");
		// "</mx:Box>" becomes "mx:Box>" before name parsing; without a '/' the whole text is
		// parsed.
		curIndex = (curIndex == -1) ? 0 : curIndex+1;
		
		return parseTagName(aTagName.substring(curIndex));		
	}
	
	/**
	 * Returns the text between the first space and the last ':' or the '=', for example "<mx:Box
	 * x=" gives "x"; no '=' gives an empty string.
	 */
	public static String parseAttributeName(String attributeName) 
	{
		// MXML spec allows for <mx:xAttr = ...
		// Strip off the noise if this is the case.
		
		try
		{
			int startIndex = attributeName.indexOf("=");
			if(startIndex == -1)
				return "";
			
			int spaceIndex = attributeName.indexOf(" ");
			spaceIndex = (spaceIndex == -1) ? 0 : spaceIndex;
			
			
			int curIndex = attributeName.lastIndexOf(":", startIndex);
			if(curIndex == -1 || curIndex +1 <= spaceIndex+1)
				curIndex = startIndex;
			else
				curIndex++;
			
			return attributeName.substring(spaceIndex+1, curIndex).trim();
		}
		catch (Exception e)
		{
			return "";
		}	
	}
	
	/**
	 * Returns whether a given raw tag name is a complete one.
	 * Not complete one is e.g. <i-m-.
	 */
	public static boolean isCompleteTag(String rawTag) {
		
		if( rawTag != null)
		{
			/*
			 * Check 1.
			 * Find the index of the '<' character in the raw tag name string
			 * If it is not present, it means it is not a tag.
			 */
			int leftBraceIndex = rawTag.indexOf("<");
			if(leftBraceIndex == -1) {
				return false;
			}
			
			/*
			 * Check 2.
			 * Find the index of the separators of tag and its name. 
			 * Presence of either a ' ' character or a '>' character is acceptable
			 * Else it implies there can be something wrong with it
			 */
			int rightSpaceIndex = rawTag.indexOf(" ");
			if(rightSpaceIndex == -1)
			{
				/*
				 * Getting a '-1' means there is no ' ' character found.
				 * So check for '>' character
				 */	
				int tagEndIndex = rawTag.indexOf(">");
				if(tagEndIndex == -1)
				{
					return false;
				}
				else
				{
					// "<>" is rejected because no name lies between the brackets.
					if(tagEndIndex - 1 == leftBraceIndex)
					{
						return false;
					}
				}
			}
			else
			{
				// If the position of the space is wrong, discard
				if(rightSpaceIndex - 1 <= 0)
				{
					return false;
				}
				
				// If the character just before the separator is neither alphabet or number, then DISCARD
				if(!Character.isLetterOrDigit(rawTag.charAt(rightSpaceIndex-1)))
				{
					return false;
				}
			}
		}	
		return true;
	}
}
