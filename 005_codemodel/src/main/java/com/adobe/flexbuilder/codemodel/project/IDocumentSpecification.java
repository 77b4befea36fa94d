package com.adobe.flexbuilder.codemodel.project;

import java.io.Reader;

/**
 * This class specifies a source document, either on disk, a virtual document in the
 * IDE, or anything which provides code model or the services.  
 * 
 */
public interface IDocumentSpecification 
{
	/**
	 * Generate a String depending on the kind of IDocument represented.
	 * 
	 * @param startOffset the beginning point in the document.
	 * @param endOffset the last character in the range.
	 * @return A correctly composed string for the range.
	 */
	public String get(int startOffset, int endOffset) throws Exception;
	
	/**
	 * @return The size of the source code document.
	 */
	public int getLength();
	
	/**
	 * Return the char at the offset.
	 * 
	 * @param offset Int offset to the character.
	 * @return The char at the requested offset.
	 */
	public char getChar(int offset) throws Exception;
	
	/**
	 * Create a Reader object for the String contained in the IDocument
	 * @return A Reader
	 */
	public Reader createReader();
	
	/**
	 * Add an listener for the document change event.
	 * 
	 * @param listener 
	 */
	public void addDocumentListener(IDocumentSpecificationListener listener);

	/**
	 * Remove an existing document listener.
	 * 
	 * @param listener
	 */
	public void removeDocumentListener(IDocumentSpecificationListener listener);
	
	/**
	 * @return The full path if this document represents a java.io.File instance, otherwise null.
	 */
	public String getPath();
	
	/**
	 * This will not exist if the document does not live in eclipse
	 * 
	 * @return the IProject in the IDE
	 */
	public IProject getProject();
}
