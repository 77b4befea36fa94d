/*
 * Builds the source text of one metadata tag, such as [Name(key="value")], for insertion at a
 * document offset. Callers set the tag name, any values, an optional doc comment and the
 * blank-line flags, then call generate. It reads the start column and line delimiter at the
 * insertion offset, writes the comment and the tag, and adds a newline before or after only when
 * the flag asks for it and the document lacks a blank line there. A BadLocationException is logged
 * and yields an empty string.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.code.internal.AbstractElement;
import com.adobe.flexide.as.core.document.IMetaTagElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;

public class MetaTagElement extends AbstractElement 
	implements IMetaTagElement
{
	private String fTagName;	
	private String fComment;
	/**
	 * Insertion-ordered so key="value" pairs are written in the order they were added; the key
	 * "single" switches the output to one bare value.
	 */
	private Map< String, String> fValues;
	private boolean precededByBlankLine = true;
	private boolean followedByBlankLine = true;

	/**
	 * @return true, if should be preceded by a blank line
	 */
	public boolean isPrecededByBlankLine()
	{
		return precededByBlankLine;
	}

	/**
	 * Sets the precededByBlankLine.
	 * @param precededByBlankLine - The precededByBlankLine to set
	 */
	public void setPrecededByBlankLine(boolean precededByBlankLine)
	{
		this.precededByBlankLine = precededByBlankLine;
	}
	
	public boolean isFollowedByBlankLine()
	{
		return followedByBlankLine;
	}

	/**
	 * Sets the followedByBlankLine.
	 * @param followedByBlankLine The followedByBlankLine to set
	 */
	public void setFollowedByBlankLine(boolean followedByBlankLine)
	{
		this.followedByBlankLine = followedByBlankLine;
	}

	public MetaTagElement()
	{
		fValues = new LinkedHashMap<String, String>();
	}
	
	/**
	 * Clears earlier values so that this value is the only argument generate writes.
	 */
	public void addSingleValue(String value)
	{		
		fValues.clear();
		fValues.put("single", value); //$NON-NLS-1$
	}
	
	public void addValue(String key, String value)
	{
		fValues.put(key, value);
	}
	
	public void setTagName(String tagName)
	{
		fTagName = tagName;
	}

	public String generate(IFlexDocument document, InsertLocation location)
	{		
		int insertionOffset = location.getOffset();
		
		try
		{
			int baseColumn = document.getStartColumnForLineAtOffset(insertionOffset);
			String newline = EditorUtility.getDelimiter(document, insertionOffset);
			String indent0 = WhitespaceUtility.convertColumnToWhitespace(baseColumn);			
			
			StringBuilder builder = new StringBuilder();
			// The newline is added only when a blank line is wanted and the document has none
			// before the offset already.
			if (isPrecededByBlankLine() && !document.isPrecededByBlankLine(insertionOffset))
				builder.append(newline);
			
			if((fComment != null) && (fComment.length() > 0))
			{
				// Each line of the comment gets the whitespace of the insertion line's start
				// column; the tag itself is appended with no indent.
				String asdoc = WhitespaceUtility.precedeEachLineWith(fComment, indent0);
				builder.append(asdoc);
			}
			
			builder.append("[");
			
			builder.append(fTagName);
			
			// An empty map writes just [Tag] with no parentheses.
			if(fValues.size() > 0)
			{
				builder.append("(");
				
				String sValue = fValues.get("single"); //$NON-NLS-1$
				// Without a "single" entry, the values become key="value" pairs joined by ", ",
				// for example name="change", type="Event".
				if(sValue == null)
				{
					// build the argument list
					Iterator<String> it = fValues.keySet().iterator();
					
					String key;
					
					while(it.hasNext())
					{					
						key = it.next();
						
						builder.append(key);
						builder.append("=\"");
						builder.append(fValues.get(key));
						builder.append("\"");
						
						// if another value follows, separate with a comma and a space
						if(it.hasNext())
						{
							builder.append(", ");
						}
					}
				}
				else
				{
					builder.append(sValue);
				}
				
				builder.append(")");
			}
			
			
			builder.append("]");
			
			if (isFollowedByBlankLine() && !document.isFollowedByBlankLine(insertionOffset))
				builder.append(newline);
			
			return builder.toString();
			
		}
		catch(BadLocationException e)
		{
			ASCorePlugin.log(e.getLocalizedMessage(), e);
		}
		return ""; //$NON-NLS-1$
	}

	public void setASDoc(String asdoc)
	{
		fComment = asdoc;		
	}
}
