package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.mxmlmodel.ModelSnapshot;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;

/**
 * Supplies and edits the source text behind a design model, and notifies listeners when the whole
 * text is replaced.
 */
public interface ITextProvider
{
    public interface ITextProviderListener
    {
	/**
	 * May throw, so callers must guard each listener.
	 */
	void textReplaced(ITextProvider textProvider) throws Exception;
    }

    public interface IDocumentLocation
    {
	public int getLineNumber();
	public int getColumnNumber();
    }
    
    String getText();

    /**
     * Replaces deleteLength characters at offset with text.
     */
    void edit(int offset, int deleteLength, String text);
    
    void setSelection(int offset, int length);

    /**
     * Notifies text provider of edits to the designModel pertaining to a single change (such as 'setAttributeValue').
     */
    void beginEditBatch(IDesignModel designModel);

    void endEditBatch(IDesignModel designModel);

    void addListener(ITextProviderListener listener);

    void removeListener(ITextProviderListener listener);

    IFile getFile();

    /**
     * Returns a short version of the filename.  The short version is not guaranteed to
     * be a unique identifier for the text provider.
     */
    String getFileName();

    /**
     * Note: can return null on global synch edits
     */
    IProject getProject();

    /**
     * Throws when the offset cannot be mapped to a line and column.
     */
    IDocumentLocation getDocumentLocation(int offset) throws UnresolvedOffsetException;

    IDocument getDocument();

    String getDefaultLineDelimiter();

    /**
     * Restore the text to a previous state via ModelSnapshot.
     */
    void restore(ModelSnapshot modelSnapshot);

    /**
     * Synchronize the text in the provider with that in the source.
     */
	void syncToSource();
	
	/**
     * Disconnects the text provider from the underlying document.
     * Once this method has been called, edits will not be reflected.
     * {@link getText} will return the last synchronized text. This method
     * should used in the case that edits/no longer valid/desired
     */
	void disconnectFromDocument();
    
    /**
     * Reconnects the text provider to the underlying document.
     * {@link getText} will return the last synchronized text. This method
     * may be used after {@link disconnectFromDocument} has been called.
     */
	void connectToDocument();

	/**
	 * Thrown when an offset cannot be resolved to a document location.
	 */
	class UnresolvedOffsetException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public UnresolvedOffsetException() { }
		public UnresolvedOffsetException(Throwable cause) { super(cause); }
	}
}
