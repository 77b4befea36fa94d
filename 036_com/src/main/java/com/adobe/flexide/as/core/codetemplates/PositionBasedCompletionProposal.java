package com.adobe.flexide.as.core.codetemplates;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * One value of a template variable offered in linked mode. It replaces the text of a position
 * that follows the document edits, so several proposals can share the same linked position.
 */
public class PositionBasedCompletionProposal implements ICompletionProposal, ICompletionProposalExtension2
{
	/** The string to be displayed in the completion proposal popup */
	private String fDisplayString;
	/** The replacement string */
	private String fReplacementString;
	/** The replacement position */
	private Position fReplacementPosition;
	/** The cursor position after this proposal has been applied, relative to the position's offset */
	private int fCursorPosition;

	/**
	 * Creates a new completion proposal.
	 *
	 * @param replacementString the actual string to be inserted into the document
	 * @param replacementPosition the position of the text to be replaced
	 * @param cursorPosition the position of the cursor following the insert relative to the replacement offset
	 */
	public PositionBasedCompletionProposal(String replacementString, Position replacementPosition, int cursorPosition)
	{
		fReplacementString = replacementString;
		fReplacementPosition = replacementPosition;
		fCursorPosition = cursorPosition;
		// The popup shows the replacement value itself.
		fDisplayString = replacementString;
	}

	public void apply(IDocument document)
	{
		try
		{
			// The position's offset and length are read at apply time, so edits made since the
			// proposal was created are taken into account.
			document.replace(fReplacementPosition.getOffset(), fReplacementPosition.getLength(), fReplacementString);
		}
		catch (BadLocationException x)
		{
			// the position is no longer in the document: nothing to replace
		}
	}

	public Point getSelection(IDocument document)
	{
		// The caret goes fCursorPosition past the position's current start, with nothing selected;
		// offset 40 and cursor 5 put it at 45.
		return new Point(fReplacementPosition.getOffset() + fCursorPosition, 0);
	}

	public IContextInformation getContextInformation()
	{
		return null;
	}

	public Image getImage()
	{
		return null;
	}

	public String getDisplayString()
	{
		return fDisplayString;
	}

	public String getAdditionalProposalInfo()
	{
		return null;
	}

	public void apply(ITextViewer viewer, char trigger, int stateMask, int offset)
	{
		// Trigger, state mask and offset are ignored; the viewer's document is changed as in
		// apply(IDocument).
		apply(viewer.getDocument());
	}

	public void selected(ITextViewer viewer, boolean smartToggle)
	{
	}

	public void unselected(ITextViewer viewer)
	{
	}

	/**
	 * The proposal stays valid while the text typed since the start of the position is a prefix
	 * of the replacement string.
	 */
	public boolean validate(IDocument document, int offset, DocumentEvent event)
	{
		try
		{
			// Reads the text from the position's start up to the caret: a position at 10 with the
			// caret at 13 reads 3 characters.
			String content = document.get(fReplacementPosition.getOffset(), offset - fReplacementPosition.getOffset());
			// An empty prefix, with the caret at the position's start, keeps every proposal valid.
			if (fReplacementString.startsWith(content))
				return true;
		}
		catch (BadLocationException e)
		{
			// the offset is before the position: not valid
		}
		return false;
	}
}
