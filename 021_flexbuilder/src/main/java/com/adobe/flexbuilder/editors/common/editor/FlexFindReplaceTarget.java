package com.adobe.flexbuilder.editors.common.editor;

import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IFindReplaceTarget;
import org.eclipse.jface.text.IFindReplaceTargetExtension;
import org.eclipse.jface.text.IFindReplaceTargetExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.texteditor.IFindReplaceTargetExtension2;

/**
 * Delegates find/replace operations to a wrapped target and removes the
 * document partitioners while in replace-all mode.
 */
public class FlexFindReplaceTarget implements IFindReplaceTarget, IFindReplaceTargetExtension, IFindReplaceTargetExtension2, IFindReplaceTargetExtension3 {
	
	/**
	 * Every call goes to fTarget. fRememberedPartitioners holds the partitioners taken off
	 * fDocument during replace-all until they are put back.
	 */
	private IFindReplaceTarget fTarget;
	private Map fRememberedPartitioners;
	private IDocument fDocument;
	
	/**
	 * Default Constructor
	 * 
	 * @param target				The find/replace target
	 * @param document				The current document
	 */
	public FlexFindReplaceTarget(IFindReplaceTarget target, IDocument document)
	{
		fTarget = target;
		fDocument = document;
	}
	
	/**
	 * Returns true if a find is possible
	 * 
	 * @return true if a find is possible 
	 */
	public boolean canPerformFind()
	{
		return fTarget.canPerformFind();
	}
	
	/**
	 * This method searches for the next occurrence of the given find string. 
	 * The search is narrowed if the target supports scoping.
	 * See IFindReplaceTarget.findAndSelect(...) method for more information.
	 * 
	 * @param widgetOffset			The current offset
	 * @param findString			The text to find
	 * @param searchForward			true to search forward
	 * @param caseSensitive			true if the search is case sensitive
	 * @param wholeWord				true to search for whole words						
	 * @return int 					the offset position of the start of the found text or -1 if nothing specified
	 */
	public int findAndSelect(int widgetOffset, String findString, boolean searchForward, boolean caseSensitive, boolean wholeWord)
	{
		return fTarget.findAndSelect(widgetOffset, findString, searchForward, caseSensitive, wholeWord);
	}
	
	
	/**
	 * This method retrieves the current selection in the current document.
	 * @see IFindReplaceTarget.getSelection() 
	 * 
	 * @return Point 					a Point specifying the offset (x) and length (y) of the 
	 * 									current selection
	 */
	public Point getSelection()
	{
		return fTarget.getSelection();
	}
	
	/**
	 * This method retrieves the text of the current selction 
	 * @see IFindReplaceTarget.getSelectionText()
	 * 
	 * @return	String					The text of the current selection
	 */
	public String getSelectionText()
	{
		return fTarget.getSelectionText();
	}
	
	/**
	 * This method returns whether or not the current document is editable.
	 * see IFindReplaceTarget.isEditable() 
	 * @return boolean 					TRUE if a document editable, FALSE if not
	 */
	public boolean isEditable()
	{
		return fTarget.isEditable();
	}
	
	/**
	 * This method replaces the current seletion region with the specified 'text'
	 * @see IFindReplaceTarget.replaceSelection(String text) 
	 * 
	 * @param text	The text that will replace the current selection
	 */
	public void replaceSelection(String text)
	{
		fTarget.replaceSelection(text);
	}
	
	////////////////////////////////////////////////////////////////
	// Begin IFindReplaceTargetExtension methods
	////////////////////////////////////////////////////////////////
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.IFindReplaceTargetExtension#beginSession()
	 */
	public void beginSession() {
		// Extension calls are forwarded only when the wrapped target implements that extension.
		// Otherwise they do nothing.
		if (fTarget instanceof IFindReplaceTargetExtension)
		{
			((IFindReplaceTargetExtension)fTarget).beginSession();
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.IFindReplaceTargetExtension#endSession()
	 */
	public void endSession() {
		if (fTarget instanceof IFindReplaceTargetExtension)
		{
			((IFindReplaceTargetExtension)fTarget).endSession();
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.IFindReplaceTargetExtension#getScope()
	 */
	public IRegion getScope() {
		if (fTarget instanceof IFindReplaceTargetExtension)
		{
			return ((IFindReplaceTargetExtension)fTarget).getScope();
		}
		// Without the extension there is no scope, so null is returned.
		return null;
		
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.IFindReplaceTargetExtension#setScope(org.eclipse.jface.text.IRegion)
	 */
	public void setScope(IRegion scope) {
		if (fTarget instanceof IFindReplaceTargetExtension)
		{
			((IFindReplaceTargetExtension)fTarget).setScope(scope);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.IFindReplaceTargetExtension#getLineSelection()
	 */
	public Point getLineSelection() {
		if (fTarget instanceof IFindReplaceTargetExtension)
		{
			return ((IFindReplaceTargetExtension)fTarget).getLineSelection();
		}
		// Null is returned when the wrapped target cannot report a line selection.
		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.IFindReplaceTargetExtension#setSelection(int, int)
	 */
	public void setSelection(int offset, int length) {
		if (fTarget instanceof IFindReplaceTargetExtension)
		{
			((IFindReplaceTargetExtension)fTarget).setSelection(offset, length);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.IFindReplaceTargetExtension#setScopeHighlightColor(org.eclipse.swt.graphics.Color)
	 */
	public void setScopeHighlightColor(Color color) {
		if (fTarget instanceof IFindReplaceTargetExtension)
		{
			((IFindReplaceTargetExtension)fTarget).setScopeHighlightColor(color);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.IFindReplaceTargetExtension#setReplaceAllMode(boolean)
	 */
	public void setReplaceAllMode(boolean replaceAll) {


		// When the wrapped target lacks the extension, the partitioners are neither removed nor
		// restored.
		if (fTarget instanceof IFindReplaceTargetExtension)
		{
			if (replaceAll)
			{
				// Removing the partitioners stops partitioning from being recomputed after every
				// replacement. They are removed before the target enters replace-all mode.
				fRememberedPartitioners = TextUtilities.removeDocumentPartitioners(fDocument);
			}
			else if (fRememberedPartitioners != null)
			{
				// Partitioners are restored only if some were remembered, so leaving replace-all
				// without entering it leaves the document as it is. They are restored before the
				// target leaves the mode.
				TextUtilities.addDocumentPartitioners(fDocument, fRememberedPartitioners);
			}
			((IFindReplaceTargetExtension)fTarget).setReplaceAllMode(replaceAll);
		}
	}
	////////////////////////////////////////////////////////////////
	// End IFindReplaceTargetExtension methods
	////////////////////////////////////////////////////////////////
	
	////////////////////////////////////////////////////////////////
	// Begin IFindReplaceTargetExtension2 methods
	////////////////////////////////////////////////////////////////
	
	public boolean validateTargetState() {
		if (fTarget instanceof IFindReplaceTargetExtension2)
		{
			return ((IFindReplaceTargetExtension2)fTarget).validateTargetState();
		}
		// A target without Extension2 needs no validation and is reported as in a valid state.
		return true;
	}
	
	////////////////////////////////////////////////////////////////
	// End IFindReplaceTargetExtension2 methods
	////////////////////////////////////////////////////////////////
	
	////////////////////////////////////////////////////////////////
	// Begin IFindReplaceTargetExtension3 methods
	////////////////////////////////////////////////////////////////
	public int findAndSelect(int offset, String findString, boolean searchForward, boolean caseSensitive, boolean wholeWord, boolean regExSearch) {
		if (fTarget instanceof IFindReplaceTargetExtension3)
		{
			return ((IFindReplaceTargetExtension3)fTarget).findAndSelect(offset, findString, searchForward, caseSensitive, wholeWord, regExSearch);
		}	
		// When the wrapped target lacks Extension3, 0 is returned and nothing is searched.
		return 0;
	}
	
	public void replaceSelection(String text, boolean regExReplace) {
		// Without Extension3 on the wrapped target, nothing is replaced.
		if (fTarget instanceof IFindReplaceTargetExtension3)
		{
			((IFindReplaceTargetExtension3)fTarget).replaceSelection(text, regExReplace);
		}	
	}

	////////////////////////////////////////////////////////////////
	// End IFindReplaceTargetExtension3 methods
	////////////////////////////////////////////////////////////////
}
