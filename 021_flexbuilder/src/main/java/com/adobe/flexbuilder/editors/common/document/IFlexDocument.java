package com.adobe.flexbuilder.editors.common.document;

import com.adobe.flexbuilder.editors.common.editor.AbstractFlexDocumentProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

/**
 * Flex document interface
 */
public interface IFlexDocument extends IDocument
{
	/**
	 * get the IFile for the document - this is the physical file if available
	 * @return IFile
	 */
	public IFile getIFile();
	
	/**
	 * set the IFile for the document
	 * @param aFile to set
	 */
	public void setIFile(IFile aFile);
	
	/**
	 * add a reference to this document
	 * @param aProvider to increment reference
	 * @throws Exception when a reference fail occurs
	 */
	public void reference(AbstractFlexDocumentProvider aProvider) throws Exception;
	
	/**
	 * remove a reference from this document
	 * @param aProvider to decrement reference
	 * @throws Exception when a reference fail occurs
	 */
	public void dereference(AbstractFlexDocumentProvider aProvider) throws Exception;
	
	/**
	 * get the reference count
	 * @return int reference count
	 */
	public int getReferenceCount();
}
