package com.adobe.flexbuilder.editors.common.strategies;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.ui.IFlexUIConstants;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

/**
 * Class to handle indentation and spacing.
 * 
 * This feature adds an extra indent to the new line when the line
 * break is entered after a '{' bracket.
 * 
 */
public class FlexBraceIndentStrategy extends FlexDefaultIndentStrategy
{
	/*
	 * Implement customizeDocumentCommand to look for '{'
	 * @see com.adobe.flexbuilder.editors.common.strategies.FlexDefaultIndentStrategy#customizeDocumentCommand(org.eclipse.jface.text.IDocument, org.eclipse.jface.text.DocumentCommand)
	 */
	public void customizeDocumentCommand(IDocument document, DocumentCommand command) 
	{
		// When auto-insert is off, the base class's newline indentation is skipped too, not just
		// the extra indent.
		boolean enabled = CommonPlugin.getDefault().getPluginPreferences().getBoolean(IFlexUIConstants.PREF_AUTO_INSERT_BRACE);
		if (!enabled)
		{
			return;
		}
		
		int offset = command.offset;
		
		try 
		{
			// are we at the end of the line?
			if (WhitespaceUtility.isEndOfLine(document,command.text,command.length))
			{
				IRegion region = document.getLineInformationOfOffset(offset);
				// An insert at the very end of the document has no character at its offset, so the
				// scan starts from the last existing character instead.
				if (command.offset >= document.getLength())
				{
					offset = document.getLength()-1;
				}
				// Skips trailing whitespace backwards toward the line start; on an all-whitespace
				// line this lands on the line start itself.
				offset = WhitespaceUtility.findEndOfWhitespaceReverse(document, offset, region.getOffset());																	
				// are we after a { ?
				if (document.getChar(offset) == '{' && offset < command.offset)
				{
					String s = processIndentAfterNewLine(document, command);
					
					s += FlexProjectCore.getDefault().getIndentString();				
					command.text = s;
				}				
			}
		}
		catch (BadLocationException e)
		{
		}
	}
}
