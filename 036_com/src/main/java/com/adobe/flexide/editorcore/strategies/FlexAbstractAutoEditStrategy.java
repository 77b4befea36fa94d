package com.adobe.flexide.editorcore.strategies;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;
import com.adobe.flexide.editorcore.format.BaseAutoIndent.ReindentInfo;

import java.util.HashMap;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;

/*
 * Abstracting out the formatting assist should allow for common code and 
 * easy overriding.  In addition anyone could consume the customizeDocumentCommand
 * API to extend and customize the editor to their own personal needs 
 */

public abstract class FlexAbstractAutoEditStrategy implements IAutoEditStrategy
{
	abstract public void customizeDocumentCommand(final IDocument document, final DocumentCommand command);
	
	//this strategy is used because we always prefer to do the smart indenting
	//as decided by the autoindent strategy even if it deviates from the
	//location of the paste.
	protected void smartPaste(final IFlexDocument document, final DocumentCommand command, final BaseAutoIndent indenter)
	{
		//ignore whitespace-only pastes
		if (command.text.trim().length() == 0)
			return;
		
		try
		{
			// Work on copies, so the command stays untouched if a BadLocationException aborts
			// partway.
			int newOffset = command.offset;
			int newLength = command.length;
			String newText = command.text;

			IRegion line = document.getLineInformationOfOffset(command.offset);
			int	startline = document.getLineOfOffset(command.offset);

			String restofline = document.get(line.getOffset(),
					command.offset - line.getOffset());
			// Only whitespace comes before the paste on its line, so the replacement is widened
			// back to the line start and the indenter can rewrite that whitespace. Example: a
			// paste at offset 14 on a line starting at 10 moves to offset 10 with length +4.
			if (restofline.trim().length() == 0)
			{
				//we need to add the beginning of the line to the paste to account
				//for deletion of the whitespace.
				newLength += restofline.length();
				newOffset = line.getOffset();
			}
			else
			{
				//the first line will not succeed in being smarter than the
				//order of the users preference so we skip it for now
				startline++;
			}

			// separate trailing newlines from the entry
			String linedelim = "";
			String trimmed = command.text;

			// One trailing delimiter is split off and appended again afterwards. This keeps the
			// reindented range ending at the last pasted line instead of an empty one.
			int count = TextUtilities.endsWith(document.getLegalLineDelimiters(), command.text);
			if (count != -1)
			{
				linedelim = document.getLegalLineDelimiters()[count];
				trimmed = command.text.substring(0, command.text.length() - linedelim.length());
			}

			// properly indent the pasted item
			String tmptext = document.get(0, newOffset) + trimmed;
			IFlexDocument tmpdoc = document.createInstance(tmptext);

			int endline = tmpdoc.getLineOfOffset(tmpdoc.getLength());
			// This happens when the first line was skipped and the paste has no further line. The
			// command is then left as it was.
			if (startline > endline)
				return;

			indenter.initDebug();
			HashMap<Integer, ReindentInfo> indentInfo = indenter.buildIndentInfo(tmpdoc, startline, endline);
			indenter.applyChangesToDocument(indentInfo, tmpdoc, startline, endline);

			// Only the part from newOffset onward is taken back, which is the reindented paste.
			newText = tmpdoc.get(newOffset, tmpdoc.getLength() - newOffset) + linedelim;
			command.offset = newOffset;
			command.length = newLength;
			command.text = newText;
		}
		catch(BadLocationException e)
		{
			EditorCore.log(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * doc must be an IFlexDocument, because it is cast without a check.
	 */
	protected void smartIndentAfterNewlineGeneric(final IDocument doc, final DocumentCommand cmd)
	{
		try
		{
			//grab the column from current offset and column from start of line before
			//paste and use the min of the two. This is due to the potentially large
			//discripency between current column and the start of the line
			IFlexDocument flexdoc = (IFlexDocument)doc;
			//we default to these items as we expect cmd's to occur within a context
			int linecol =  ((IFlexDocument)doc).getStartColumnForLineAtOffset(cmd.offset);
			int cmdcol = flexdoc.getColumnForOffset(cmd.offset);
			//get the min col
			int newcol = Math.min(linecol, cmdcol);
			
			String linewhitespace = WhitespaceUtility.convertColumnToWhitespace(newcol);
			
			String text = cmd.text;
			cmd.text = text + linewhitespace;
		}
		catch(BadLocationException e)
		{
			//can't do auto indent so just default
		}
	}

	protected void autoIndentAfterNewline(final IFlexDocument doc,
			final DocumentCommand cmd, final BaseAutoIndent indenter)
		{
			try
			{
				int newLength = cmd.length;
				String newText = cmd.text;

				IRegion lineinfo = doc.getLineInformationOfOffset(cmd.offset);
				int lineend = lineinfo.getOffset() + lineinfo.getLength();

				int endofregion = cmd.offset + cmd.length;
				// Whitespace after the replaced region, up to the line end, joins the replacement
				// so the new line doesn't keep it. With three spaces there, the length grows by 3.
				int endofws = doc.findEndOfWhitespace(endofregion, lineend, true);
				newLength += endofws - endofregion;

				// The line created by the newline.
				int startline = doc.getLineOfOffset(cmd.offset) + 1;

				//the rest of the string allows you to properly indent the line
				//If the rest had some junk after it we might have addded another group
				String restofline = doc.get(cmd.offset, lineend - cmd.offset);
				// The rest of the line is included so the indenter sees what will follow on the
				// new line.
				String tmptext = doc.get(0, cmd.offset) + cmd.text + restofline;
				IFlexDocument tmpdoc = doc.createInstance(tmptext);

				indenter.initDebug();
				HashMap<Integer, ReindentInfo> indentInfo = indenter.buildIndentInfo(tmpdoc, startline, startline);

				//TODO: need to figure out how much whitespace was added/removed with respect
				//to the original cmd.text
				//TODO: we should plug this into the indenter somehow.
				//modify the string so that it is properly indented
				if (indentInfo.containsKey(startline))
				{
					ReindentInfo lineReindentInfo = indentInfo.get(startline);
					String newWhitespace = WhitespaceUtility.convertColumnToWhitespace(lineReindentInfo.newColumn);
					newText += newWhitespace;
				}

				cmd.length = newLength;
				cmd.text = newText;
			}
			catch(BadLocationException e)
			{
				EditorCore.log(e.getLocalizedMessage(), e);
			}
		}

	//used to fix up the indent after the user enters a trigger character (like '.')
	//this will obliterate any user changed whitespace
	protected void autoIndentLineContainingNewCharacter(final IFlexDocument doc,
			final DocumentCommand cmd, final BaseAutoIndent indenter)
	{
		try
		{
			int newOffset = cmd.offset;
			int newLength = cmd.length;
			String newText = cmd.text;

			int line = doc.getLineOfOffset(cmd.offset);

			//grab the beginning of the line and middle section between whitespace
			//and the current cursor while ignoring end of line stuff.
			//We need to reindent before and after the item
			int lineoffset = doc.getLineInformationOfOffset(cmd.offset).getOffset();

			// The replacement starts at the line start, so the leading whitespace and the text
			// before the caret are rewritten together with the typed character.
			newOffset = lineoffset;

			String firstwhitespace = "";
			// At the line start there is no leading whitespace to measure.
			if (cmd.offset != lineoffset)
				firstwhitespace = doc.getLineWhitespace(cmd.offset);

			int betweenwhitespaceoffset = lineoffset + firstwhitespace.length();
			String restofline =
				doc.get(betweenwhitespaceoffset, cmd.offset - betweenwhitespaceoffset);

			// Example: for the line "    foo" with the caret at its end, typing '.' replaces 7
			// characters from the line start with the new whitespace plus "foo.".
			newLength = firstwhitespace.length() + restofline.length();

			String tmptext = doc.get(0, newOffset) + restofline + cmd.text;
			IFlexDocument tmpdoc = doc.createInstance(tmptext);

			indenter.initDebug();
			HashMap<Integer, ReindentInfo> indentInfo = indenter.buildIndentInfo(tmpdoc, line, line);
			if (indentInfo.containsKey(line))
			{
				ReindentInfo lineReindentInfo = indentInfo.get(line);

				String newWhitespace = WhitespaceUtility.convertColumnToWhitespace(lineReindentInfo.newColumn);
				newText = newWhitespace + restofline + cmd.text;
			}

			cmd.offset = newOffset;
			cmd.length = newLength;
			cmd.text = newText;
		}
		catch(BadLocationException ble)
		{
			EditorCore.log(ble.getLocalizedMessage(), ble);
		}
	}

	/**
	 * Moves the text after the caret onto a new indented line and puts a closing brace on the line
	 * after it. The caret ends up before the moved text. BadLocationException goes to the caller.
	 */
	protected void autoAddCloseBraceAfterNewline(final IFlexDocument doc, final DocumentCommand command, final BaseAutoIndent indenter) throws BadLocationException
	{
		String newline = command.text;

		IRegion region = doc.getLineInformationOfOffset(command.offset);
		int lineendoffset = region.getOffset() + region.getLength();
		// Whitespace right after the caret is dropped rather than moved.
		int contentstart = doc.findEndOfWhitespace(command.offset, lineendoffset);

		String existingtext = doc.get(contentstart, lineendoffset - contentstart);
		// The temporary document ends with the brace so the indenter can give it a column.
		String tmptext = doc.get(0, command.offset) + newline + existingtext + newline + "}";
		IFlexDocument tmpdoc = doc.createInstance(tmptext);

		//newBlankLine is the location where the cursor will end up.
		int newBlankLine = doc.getLineOfOffset (command.offset) + 1;
		int newBraceLine = newBlankLine + 1;

		indenter.initDebug();
		HashMap<Integer, ReindentInfo> indentInfo = indenter.buildIndentInfo(tmpdoc, newBlankLine, newBraceLine);

		// With auto-indent on and no indenter info, the new line starts at column 0.
		int newBlankLineCol = 0; //default
		if (EditorCore.getDefault().getPreferenceStore().getBoolean("autoIndentNewLines"))
		{
			if (indentInfo.containsKey(newBlankLine))
				newBlankLineCol = indentInfo.get(newBlankLine).newColumn;
		}
		else
		{		
			// if auto-indent is off then we will remain at the current column
			newBlankLineCol = doc.getStartColumnForLineAtOffset(command.offset);
		}
		
		int newBraceLineCol = indentInfo.containsKey(newBraceLine) ? indentInfo.get(newBraceLine).newColumn : 0;

		String newBlankLineWhitespace = WhitespaceUtility.convertColumnToWhitespace(newBlankLineCol);
		String newBraceLineWhitespace = WhitespaceUtility.convertColumnToWhitespace(newBraceLineCol);

		String newText;
		newText = newline + newBlankLineWhitespace;
		// The caret goes after the newline and its indentation. Example: offset 20, "\n" plus four
		// spaces gives 25.
		int newCaretOffset = command.offset + newText.length();
		newText += existingtext + newline + newBraceLineWhitespace + "}";

		// Everything up to the line end is replaced, since existingtext reappears inside newText.
		command.length = lineendoffset - command.offset;
		command.text = newText;
		command.caretOffset = newCaretOffset;
		// Makes the editor place the caret at caretOffset rather than after the inserted text.
		command.shiftsCaret = false;

	}
	
	protected void handleTabKey(IFlexDocument document, DocumentCommand command) throws BadLocationException
	{
		// When tabs are used, the tab is inserted as typed.
		if (FlexProjectCore.getDefault().isUsingTabs())
		{
			//TODO: can make this more robust by officially supporting tab width
			// and setting it somewhere.
			return;
		}
		
		int col = document.getColumnForOffset(command.offset);
		// Spaces up to the next tab stop replace the tab character.
		String spaces = WhitespaceUtility.getSpacesToNextTabStop(col);
		
		command.text = spaces;
	}

}
