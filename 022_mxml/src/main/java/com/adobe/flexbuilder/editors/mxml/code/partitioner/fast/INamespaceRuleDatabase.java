package com.adobe.flexbuilder.editors.mxml.code.partitioner.fast;

import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;

/**
 * The NamespaceRuleDatabase class provides a implementation specific
 * method of determing whether or not a tag is a part of a 
 * namespace rule as well as what the prefix to the tag would be.
 */
public interface INamespaceRuleDatabase
{	
	/**
	 * The prefix and namespace share the same marker string.
	 */
	public String GLOBAL_PREFIX =  "?***?"; //$NON-NLS-1$

	public String GLOBAL_NAMESPACE = "?***?"; //$NON-NLS-1$
	
	/**
	 * @return Returns the namespace
	 */
	public String getNamespaceForDatabase();
	

	/**
	 * @return Returns the prefix
	 */
	public String getPrefixForDatabase();
	
	/**
	 * Determines whether or not the namespace and prefix pair is contained
	 * within the database.
	 * 
	 * @param nameSpace The namespace to use
	 * @param prefix The prefix to use
	 * @return True if it is contained, otherwise false
	 */
	public boolean isContainedInDatabase(String nameSpace, String prefix);
	
	/**
	 * Given a fully qualified tag, remove it from the namespace
	 * 
	 * @param fullyQualifiedTag The tag to remove
	 */
	public void removeTag(String fullyQualifiedTag);
	
	/**
	 * @param typeQualifiedName The string to test
	 * @return Determines if the typeQualifiedName is in the standard set 
	 */
	public boolean isContextTag(String typeQualifiedName);
	
	/**
	 * 
	 * @param document The document that is used to retrieve the namespace information
	 * @param typeQualifiedName The string to test
	 * @param eventName The event to attempt to retrieve
	 * 
	 * @return True if it is an event tag, otherwise false
	 */
	public boolean isValidEventName(MXMLDocument document, String typeQualifiedName, String eventName);
}
