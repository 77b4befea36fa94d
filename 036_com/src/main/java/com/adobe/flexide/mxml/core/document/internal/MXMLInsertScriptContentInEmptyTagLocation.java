package com.adobe.flexide.mxml.core.document.internal;

import org.apache.flex.compiler.mxml.IMXMLTagData;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import org.eclipse.jface.text.BadLocationException;

/**
 * Location for an empty tag that must be opened so a script block can go inside it.
 */
public class MXMLInsertScriptContentInEmptyTagLocation extends MXMLInsertScriptContentLocation 
{
	// An empty tag like <Style /> in which you need to insert a script block:
	//  <Style>
	//  	<script> ...
	//   </Style>
	private IMXMLTagData fEmptyTag;

	public MXMLInsertScriptContentInEmptyTagLocation(int offset, 
			int replaceLength, MXMLDocument doc, IMXMLTagData emptyTag) throws BadLocationException
	{
		// The body column is one indent past the column of the empty tag.
		super(offset, false, false, doc.getColumnForOffset(emptyTag.getStart()) + FlexProjectCore.getDefault().getEffectiveIndentSize(), -1, -1);
		fEmptyTag = emptyTag;
		// Replaces the two /> characters, so the rewrite can add > and a closing tag.
		fReplaceLength = replaceLength;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.mxml.core.document.internal.MXMLInsertScriptContentLocation#generate(com.adobe.flexide.mxml.core.document.MXMLDocument, java.lang.String)
	 */
	@Override
	public String generate(MXMLDocument mxmlDocument, String body) 
	{
		try
		{
			String result = super.generate(mxmlDocument, body);
			// The last line has no delimiter, so the system separator is used instead.
			String delimiter = mxmlDocument.getLineDelimiter(mxmlDocument.getLineOfOffset(getOffset()));	
			// the last line has no delimiter
			if (delimiter == null)
				delimiter = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
			int columnToUse = mxmlDocument.getColumnForOffset(fEmptyTag.getStart());
			
			// Add the trailing > to terminate the empty tag and the end tag
			// after the text we insert into the script block.
			StringBuilder builder = new StringBuilder(">"); //$NON-NLS-1$
			builder.append(delimiter); 
			builder.append(result);
			
			// Add the whitespace of the tag that originally terminated with />
			builder.append(WhitespaceUtility.convertColumnToWhitespace(columnToUse));
			
			// Add the final </TagName format
			builder.append("</");  //$NON-NLS-1$
			builder.append(fEmptyTag.getName());
			builder.append(">");//$NON-NLS-1$
			builder.append(delimiter);
			result = builder.toString();
			return result;
		}
		catch (BadLocationException e)
		{
			// A bad offset gives no text, so nothing is inserted.
			return ""; //$NON-NLS-1$
		}
	}
}
