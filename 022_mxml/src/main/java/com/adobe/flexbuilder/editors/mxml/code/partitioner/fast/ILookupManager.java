package com.adobe.flexbuilder.editors.mxml.code.partitioner.fast;

import org.eclipse.jface.text.IDocument;

/**
 * A lookup manager which is capable of performing quick, fast
 * lookups of if an identifier is an appropriate part of the 
 * actual MXML Compiler. The semantic equivalents of this
 * will be used when looking at event tags as well as
 * context tags
 */
public interface ILookupManager
{

	/**
	 * Determines if the qualifiedName can determine either an event tag or context
	 * tag in the system.
	 *
	 * @param document The document to use
	 * @param typeQualifiedName The type (or context) name
	 * @return True if the context is an appropriate item to have, otherwise false
	 */
	public boolean isContextTag(IDocument document, String typeQualifiedName);

	/**
	 * Determines if the typeQualifiedName and eventName is an actual event tag
	 * 
	 * @param document The document to use
	 * @param typeQualifiedName The type (or context) name
	 * @param eventName The event name
	 * @return True if the context is an appropriate item to have, otherwise false
	 */
	public boolean isEvent(IDocument document, String typeQualifiedName, String eventName);
	
	/**
	 * Determines if the tagXMLName is a top-level event tag
	 * 
	 * @param document The document to use
	 * @param tagXMLName The XML name of the tag
	 * @return True if is an event tag, otherwise false
	 */
	public boolean isEvent(IDocument document, String tagXMLName);
	
	/**
	 * Retrieves information about the context tag definition
	 * 
	 * @param document The document to use
	 * @param typeQualifiedName The type (or context) name
	 * @return The data representing the context tag, or null if does not exist
	 */
	public PartitionType getContextTagTypeInformation(IDocument document, String typeQualifiedName);
	
	/**
	 * Retrieves information about the event tag
	 * @param document The document to use
	 * @param tagXMLName The tag name to retrieve
	 * @return The data representing the tag, or null if does not exist
	 */
	public PartitionType getEventTagInformation(IDocument document, String tagXMLName);

}
