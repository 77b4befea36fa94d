package com.adobe.flexbuilder.editors.css.code;

import com.adobe.flexbuilder.editors.common.editor.FlexCompletionProposal;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Proposal that replaces only the text after the last space typed since the popup opened.
 */
public class CSSCompletionProposal extends FlexCompletionProposal
{
	public CSSCompletionProposal(int initialOffset, String replacementString,
			int replacementOffset, int replacementLength, 
			int cursorPosition, Image image, String displayString,
			IContextInformation contextInformation, String additionalProposalInfo)
	{
		super(initialOffset, replacementString, replacementOffset,
				replacementLength, cursorPosition, image, displayString,
				contextInformation, additionalProposalInfo);
	}

	/**
	 * Override apply() so that the replacement offset and length are set according
	 * to the current selection (otherwise the whole word is replaced!) and the 
	 * prefix is not added (since we add it in the replacement string)
	 */
	public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) 
	{
		IDocument document = null;
		try 
		{
			document = viewer.getDocument();
			if (document != null)
			{
				// Text typed since the proposal popup was opened
				String prefix = "";
				if (offset > fInitialOffset)
				{
					prefix = document.get(fInitialOffset, offset - fInitialOffset);
				}
				// -1 when the prefix has no space, making lastIndex + 1 zero so the whole prefix
				// counts.
				int lastIndex = prefix.lastIndexOf(' ');

				// If the user is doing inline completion, then any text they entered was already
				// added, as far as they know.
				// However, the prefix has been added to the replacement string, as well. We should
				// delete the prefix, if it does not contain any spaces (since we only care about
				// stuff behind spaces, anyway).
				if (fInitialOffset != offset && fInitialOffset < offset && prefix.trim().length() > 0)
				{
					document.replace(fInitialOffset + (lastIndex + 1),
							prefix.length() - (lastIndex + 1), "");
				}

				// If the original selection was > 0, then we need to replace that portion (i.e.,
				// we have an overwrite offset that is different from the insertion offset), for
				// example, if you had highlighted 'lays' in the word 'overlays' before invoking
				// completion.
				Point selection = viewer.getSelectedRange();
				// A non-empty selection overrides the replacement length so the selected text is
				// overwritten.
				if (selection.y != 0)
					fReplacementLength = selection.y;

				// Move the replacement offset past the last space of the prefix
				fReplacementOffset += lastIndex + 1;

				apply(document);
			}
		} 
		catch (BadLocationException x) 
		{
			// ignore
		}
	}

	/**
	 * Override validate() so that the proposal stays valid while the text typed since
	 * the replacement offset is empty or is a prefix of the replacement string.
	 */
	public boolean validate(IDocument document, int offset, DocumentEvent event) 
	{
		// If there is no filtering at all, we're always valid
		if (!fIsFiltering)
			return true;

		try 
		{
			// Throws BadLocationException if offset is before the replacement offset, which makes
			// the proposal invalid.
			String delta = document.get(fReplacementOffset, offset - fReplacementOffset);
			String inputs = this.fReplacementString;

			if (!fIsCaseSensitive) 
			{
				delta = delta.toLowerCase();
				inputs = inputs.toLowerCase();
			}

			// Whitespace-only input keeps the proposal valid, as does any prefix of the
			// replacement.
			if (inputs.startsWith(delta.trim()) || delta.trim().length() == 0)
			{
				return true;
			}

		} 
		catch (BadLocationException e) 
		{
			// ignore concurrently modified document
		}

		return false;
	}

	
}
