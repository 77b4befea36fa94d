package com.adobe.flexide.mxml.core.document.internal;

import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import org.apache.flex.compiler.mxml.IMXMLTagData;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;

/**
 * Class that can locate a place to insert functions inside the script blocks
 * of an MXML document.
 */

public class MXMLFunctionLocator extends MXMLImportLocator 
{
	/**
	 * Finds the insert offset at the end of the script tag's contents: before the ]]> of
	 * a CDATA block if there is one, otherwise before the end tag.
	 */
	protected MXMLInsertScriptContentLocation findImportLocationInScriptTag(MXMLDocument mxmlDocument, IMXMLTagData scriptTag)
	{
		MXMLInsertScriptContentLocation bogusLocation = new MXMLInsertScriptContentLocation();
		
		try
		{
			IMXMLTagData endTag = scriptTag.findMatchingEndTag();
			
			// Pull out all the text inside of the script tag
			int tagContentsStartOffset = ((MXMLTagData)scriptTag).getNameEnd()+1; // +1 is for the closing >
			// With no end tag the contents run to the end of the document.
			int tagContentsLength = (endTag == null) ? 
					mxmlDocument.getLength() - tagContentsStartOffset  
					: 
					endTag.getStart() - tagContentsStartOffset;
					
			String tagContents = mxmlDocument.get(tagContentsStartOffset, tagContentsLength);

			// Now detect if there is a CDATA block in there
			int cdataStartColumn = -1;
			int cdataInsertOffset = -1;
			
			
			Pattern pattern = Pattern.compile("<!\\[CDATA\\["); //$NON-NLS-1$
			Matcher matcher = pattern.matcher(tagContents);
			// Only the first CDATA start counts; its line's starting column is kept for indenting.
			if (matcher.find())
			{
				// if there is a CDATA block there, then find the start of the ]]> that terminates it.
				cdataStartColumn = mxmlDocument.getStartColumnForLineAtOffset(tagContentsStartOffset + matcher.start());
				// The first ]]> in the contents is used, so a second CDATA block will not be
				// reached.
				pattern = Pattern.compile("]]>"); //$NON-NLS-1$
				matcher = pattern.matcher(tagContents);			
				if (matcher.find())
				{
					cdataInsertOffset = tagContentsStartOffset + matcher.start();
				}
				else
				{
					if (endTag == null)
					{
						// Nowhere to insert; bail.
						return bogusLocation;
					}
					// An unterminated CDATA block falls back to inserting just before the end tag.
					cdataInsertOffset = endTag.getStart();
				}
			}
			else
			{
				if (endTag == null)
				{
					// Nowhere to insert; bail.
					return bogusLocation;
				}
				cdataInsertOffset = endTag.getStart();
			}
			
			// if everything from the start of the line to the offset is whitespace, move to the start of the line
			int newOffset = mxmlDocument.findStartOfLineIfAllWhitespaceBetween(cdataInsertOffset);
			cdataInsertOffset = newOffset;
			
			int column = mxmlDocument.getStartColumnForLineAtOffset(scriptTag.getStart());
			// The body column comes from the script tag's line, not from the CDATA line.
			return new MXMLInsertScriptContentLocation(cdataInsertOffset, false, true, column, cdataStartColumn, -1); 
		}
		catch (BadLocationException e)
		{
		      ASCorePlugin.log(e.getLocalizedMessage(), e);
		      return bogusLocation;
		}
		
	}
}
