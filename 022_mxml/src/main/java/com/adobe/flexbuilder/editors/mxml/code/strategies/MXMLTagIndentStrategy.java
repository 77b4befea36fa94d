/*
 * Adjusts the text of a line break typed into an MXML document so the new line starts indented.
 * The new line keeps the whitespace of the current line. One more indent unit is added when the
 * break is typed on the same line as the enclosing tag's name. Other edits and other document
 * types pass through unchanged.
 */
package com.adobe.flexbuilder.editors.mxml.code.strategies;

import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagData;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.strategies.FlexDefaultIndentStrategy;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;

public class MXMLTagIndentStrategy extends FlexDefaultIndentStrategy
{

	/**
	 * Creates a new tag indent strategy.
	 */
	public MXMLTagIndentStrategy() 
	{
		super();
	}
	
	/*
	 * On a new line, keep the current line's indentation; add one more level
	 * when the line break is typed on the same line as the tag's name.
	 */
	public void customizeDocumentCommand(IDocument d, DocumentCommand c)
	{
		try
		{
			// The cast to MXMLDocument below assumes every IFlexDocument reaching here is an
			// MXMLDocument.
			if (d instanceof IFlexDocument)
			{
				String[] delims = d.getLegalLineDelimiters();
				for (int i = 0; i < delims.length; i++)
				{
					// Only an insert whose text is exactly one legal delimiter counts, so pasted
					// text containing line breaks is not changed.
					if (delims[i].equals(c.text))
					{								
						String indentString = ((IFlexDocument) d).getLineWhitespace(c.offset);
						MXMLOffsetInformation info = new MXMLOffsetInformation(c.offset, (MXMLDocument)d);
						MXMLTagData currentTag = info.getTagData();
						if(currentTag != null)
						{
							int nameStartLine = d.getLineOfOffset(currentTag.getNameStart());
							int docOffsetLine = d.getLineOfOffset(c.offset);
							// A break typed beside the tag name, as in "<mx:Button" then Enter, is
							// followed by attributes, hence the extra indent level.
							if(nameStartLine == docOffsetLine)
							{
								c.text = c.text + indentString + FlexProjectCore.getDefault().getIndentString();							
							}
							else
							{
								c.text = c.text + indentString;
							}
						}
						else
						{
							c.text = c.text + indentString;
						}
						// Stops after the first matching delimiter, so the indent is added only
						// once.
						return;
					}
				}
	
			}
		}
		catch (BadLocationException e) 
		{
			
		}
	
	}

}
