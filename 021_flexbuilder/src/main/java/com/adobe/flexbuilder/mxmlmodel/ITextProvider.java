/*
 * Declares the text source an MXML model works against. It exposes the full text and its
 * IDocument, applies replace-style edits and selections, and brackets edits between per-model
 * begin and end batch calls. It also maps an offset to a line and column and keeps a set of
 * registered listeners.
 */
package com.adobe.flexbuilder.mxmlmodel;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public interface ITextProvider {
    public String getText();
    public void edit(int pos, int replacedTextLength, String text);
    public void setSelection(int pos, int length);
    public void beginEditBatch(IMXMLModel model);
    public void endEditBatch(IMXMLModel model);
    public void addListener(ITextProviderListener aListener);
    
    public void removeListener(ITextProviderListener aListener);
    public IFile getFile();
    public String getFileName();
    /**
     * Callers must handle BadLocationException for offsets the text cannot map.
     */
    public IDocumentLocation getDocumentLocation(int offset) throws BadLocationException;
    public IDocument getDocument();
    
    /**
     * Return the default line-ending string for the text that this
     * ITextProvider gives.
     */
    public String getDefaultLineDelimiter();
    
    /**
     * Restore the state that was saved in a snapshot
     */
    public void restore(ModelSnapshot snap);

    public interface ITextProviderListener  {
    	/**
    	 * Any Exception may escape, so code that calls listeners must handle checked failures.
    	 */
    	public void textReplaced(ITextProvider aProvider) throws Exception;
    }
    public static interface IDocumentLocation {
    	public int getLineNumber();
    	public int getColumnNumber();
    }

}
