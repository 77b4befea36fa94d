package com.adobe.flexbuilder.editors.common.editor;

import com.adobe.flexide.editorcore.contentassist.FlexContentAssistDelegate;
import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.matching.IFlexNameMatcher;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 *
 * This is a basic implementation of an ICompletionProposal item.
 * @see org.eclipse.jface.text.contentassist.ICompletionProposal
 */
public class FlexCompletionProposal implements ICompletionProposal, ICompletionProposalExtension2, IFlexCompletionProposal, IAdaptable {

	/**
	 * The replaced region is fReplacementLength characters starting at fReplacementOffset.
	 * fInitialOffset starts as the offset where the proposal was created and is shifted by
	 * addToInitialOffset.
	 */
	protected String fReplacementString;			//actual content
	protected int fReplacementOffset;
	protected int fInitialOffset; 					// utilized to insert this into files
	protected int fReplacementLength;
	protected int fCursorOffset;
	protected Image fImage;							//may be null
	protected String fDisplayString;				//may be null
	protected String fAdditionalProposalInfo;		//may be null
	protected IContextInformation fContextInformation; 	// may be null

	protected boolean fIsCaseSensitive = false;
	protected boolean fIsFiltering = true;
	
	/**
	 * Creates a new completion proposal. All fields are initialized based on the provided information. 
	 * 
	 * @param offset the document offset at which the proposal was created
	 * @param replacementString the actual string to be inserted into the document
	 * @param replacementOffset the offset of the replacement string in the document
	 * @param replacementLength the length of the text to be replaced
	 * @param cursorPosition the position of the cursor inside the replacement string
	 * @param image the icon of the proposal
	 * @param displayString the string to be displayed for the completion proposal
	 * @param contextInformation the context information associated with this proposal
	 * @param additionalProsalInfo the additional information associated with this proposal
	 */
	public FlexCompletionProposal(int offset, String replacementString, int replacementOffset, int replacementLength, int cursorPosition, Image image, String displayString, IContextInformation contextInformation, String additionalProsalInfo) {
		fInitialOffset = offset;
		fReplacementString = replacementString;
		fReplacementOffset = replacementOffset;
		fReplacementLength = replacementLength;
		fCursorOffset = cursorPosition;
		fImage = image;
		fDisplayString = displayString;
		fAdditionalProposalInfo = additionalProsalInfo;
		fContextInformation = contextInformation;	
	}
	
	public FlexCompletionProposal () {
	}
	
	/**
	 * 
	 * @param sensitive set whether the proposal considers case during filtering
	 */
	public void setIsCaseSensitive (boolean sensitive) {
		this.fIsCaseSensitive = sensitive;
	}

	/**
	 * 
	 * @param filtering sets whether this proposal should filter out itself based on content
	 */
	public void setIsFiltering (boolean filtering) {
		this.fIsFiltering = filtering;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getAdditionalProposalInfo()
	 */
	public String getAdditionalProposalInfo() {
		return fAdditionalProposalInfo;		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getContextInformation()
	 */
	public IContextInformation getContextInformation() {
		return fContextInformation;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getDisplayString()
	 */
	public String getDisplayString() {
		// When no display string is given, the popup shows the inserted text, so the result is
		// non-null whenever the replacement string is.
		if (fDisplayString == null)
			return fReplacementString;
			
		return fDisplayString;
	}
	
	/**
	 * The replacement string for this proposal
	 * @return the replacement string, which is actually inserted into the document
	 */
	public String getReplacementString() {
		return fReplacementString;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getImage()
	 */
	public Image getImage() {
		return fImage;
	}

	// Post insertion actions for the completion proposal. 
	// selection : where the cursor should be placed upon insertion completion
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getSelection(org.eclipse.jface.text.IDocument)
	 */
	public Point getSelection(IDocument doc) {
		// The caret goes to fCursorOffset within the inserted text, with nothing selected. For
		// example, replacement offset 10 and cursor position 3 put the caret at 13.
		return new Point(fReplacementOffset + fCursorOffset, 0);
	}

	// Listener callbacks 
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension2#apply(org.eclipse.jface.text.ITextViewer, char, int, int)
	 */
	public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
		// Rationale:  In this case, an offset change has taken place from when we initially created the 
		// proposal to now that we're trying to apply the proposal.  In order to add the resultant tag, we need
		// to remove all the remaining incorrect text after our intended start location which is generally because the user
		// has typed forward beyond our completion start location, but would remain if not checked.
		try {
			IDocument doc = viewer.getDocument();
			if (doc != null) {
				// Only forward movement is cleaned up. If the proposal was created at 20 and is
				// applied at 23, the three characters at 20 to 22 are deleted before inserting. If
				// the offset moved backward, nothing is deleted.
				if (fInitialOffset != offset) {
					if (fInitialOffset < offset) {
						doc.replace(fInitialOffset, offset - fInitialOffset, "");
					}					
				}					
				// The deletion above runs first, and the insert still uses the stored
				// fReplacementOffset and fReplacementLength.
				apply(doc);	
			}				
		} catch (BadLocationException e) {
			
		}			
	}

	// Listener callbacks
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#apply(org.eclipse.jface.text.IDocument)
	 */
	public void apply(IDocument document) {
		try {
			// A BadLocationException is caught here, so the caller is not told when the region is
			// out of range.
			document.replace(fReplacementOffset, fReplacementLength, fReplacementString);
		}
		catch (BadLocationException x) {
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension2#selected(org.eclipse.jface.text.ITextViewer, boolean)
	 */
	public void selected(ITextViewer viewer, boolean smartToggle) {		
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension2#unselected(org.eclipse.jface.text.ITextViewer)
	 */
	public void unselected(ITextViewer viewer) {	
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension2#validate(org.eclipse.jface.text.IDocument, int, org.eclipse.jface.text.DocumentEvent)
	 */
	public boolean validate(IDocument document, int offset, DocumentEvent event) {
		
		// With filtering off, the proposal stays in the list whatever is typed.
		if (!fIsFiltering)
			return true;
		
		try {
			// This is the text between the replacement start and the caret. If the caret is before
			// the replacement start, the length is negative, the get throws, and the method
			// returns false.
			String typedSoFar =  document.get(fReplacementOffset, offset - fReplacementOffset);
			String replace = this.fReplacementString;
			
			// By default, "Bu" keeps "button" in the list. In case-sensitive mode it would not. An
			// empty prefix matches every proposal.
			if (!fIsCaseSensitive) { //default is not case sensitive
				typedSoFar = typedSoFar.toLowerCase();
				replace = replace.toLowerCase();
			}
			if (replace.startsWith(typedSoFar)) {
				return true;				
			}	
		} catch (BadLocationException e) {
		}
		
		
		return false;
	}

	/**
	 * Editor Extension to handle offset changes to the document upon the completion selection
	 * 
	 * @param chars
	 */
	public void addToInitialOffset (int chars) {
		// The value may be negative to move the offset back.
		fInitialOffset += (chars);
	}
	
	public String getName() {
		return fReplacementString;	
	}
	
	public Object getAdapter(Class adapter) {
		return null;
	}
	
	/**
	 *  If our display string is equivalent, use this to say we're the same
	 */
	public boolean equals(Object obj) {
		// Equality compares display strings ignoring case, so "Button" and "button" count as the
		// same proposal.
		if (obj instanceof FlexCompletionProposal) {
			if (getDisplayString().compareToIgnoreCase(((FlexCompletionProposal)obj).getDisplayString()) == 0) {
				return true;
			}
			return false;
		} else {
			return super.equals(obj);
		}
	}

	/** the matcher that last matched this proposal */
	protected IFlexNameMatcher fMatcher;

	public void connect(FlexContentAssistDelegate delegate) {
	}

	public void disconnect(FlexContentAssistDelegate delegate) {
	}

	public void setIntialOffset(int offset) {
		fInitialOffset = offset;
	}

	public void setCursorOffset(int offset) {
		fCursorOffset = offset;
	}

	public void setReplacementOffset(int offset) {
		fReplacementOffset = offset;
	}

	public IInformationControlCreator getInformationControlCreator() {
		return null;
	}

	public int getPrefixCompletionStart(IDocument document, int completionOffset) {
		return fReplacementOffset;
	}

	public CharSequence getPrefixCompletionText(IDocument document, int completionOffset) {
		return null;
	}

	public boolean isAutoInsertable() {
		return true;
	}

	public int compareTo(ICompletionProposal o) {
		return getDisplayString().compareTo(o.getDisplayString());
	}

	public String getMatcherId() {
		return fMatcher == null ? null : fMatcher.getId();
	}

	public IFlexNameMatcher getMatcher() {
		return fMatcher;
	}

	/**
	 * Records the matcher and tells whether it accepts the display string.
	 */
	public boolean matches(IFlexNameMatcher matcher) {
		fMatcher = matcher;
		return matcher.matches(getDisplayString());
	}
}
