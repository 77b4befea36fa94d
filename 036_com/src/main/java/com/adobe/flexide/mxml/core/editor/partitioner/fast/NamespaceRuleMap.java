/*
 * Routes partitioner questions about tags to the NamespaceRuleDatabase registered for the tag's
 * namespace, plus a separate MX database that alone answers context-tag queries. String overloads
 * turn a prefixed name into a PrefixedXMLName with the provider's prefix-to-namespace map, then
 * delegate to the PrefixedXMLName versions. Tags in a namespace with no registered database get
 * null or false, and loadTag skips context tags.
 */
package com.adobe.flexide.mxml.core.editor.partitioner.fast;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import org.apache.flex.compiler.common.PrefixedXMLName;

import java.util.HashMap;

/**
 * Maps namespaces to their rule databases.
 */
public class NamespaceRuleMap
{
	/**
	 * Keyed by each database's namespace; adding a second database for the same namespace replaces
	 * the first.
	 */
	private HashMap<String, NamespaceRuleDatabase> fDatabaseList;
	/**
	 * Must be set before isContextTag, getContextTypeInformation or loadTag is called, because
	 * they read its namespace without a null check; hasMXRuleDatabase reports whether it is set.
	 */
	private MXNamespaceRuleDatabase fMXDatabase;
	
	public NamespaceRuleMap()
	{
		fDatabaseList = new HashMap<String, NamespaceRuleDatabase>();
	}
	
	public void setMXNamespaceRuleDatabase(MXNamespaceRuleDatabase inDatabase)
	{
		fMXDatabase = inDatabase;
	}
	
	public void addNamespaceDatabase(NamespaceRuleDatabase inDatabase)
	{
		fDatabaseList.put(inDatabase.getNamespaceForDatabase(), inDatabase);
	}
	
	public NamespaceRuleDatabase[] getDatabases()
	{
		// Returns a new array of the databases present at the call, in HashMap order.
		return fDatabaseList.values().toArray(new NamespaceRuleDatabase[0]);
	}
	
	public boolean isContextTag(PrefixedXMLName inTag)
	{
		// A tag counts as a context tag only when its namespace equals the MX database's namespace
		// and that database accepts it.
		if (inTag.getXMLNamespace().equals(fMXDatabase.getNamespaceForDatabase()))
		{
			return fMXDatabase.isContextTag(inTag);
		}

		return false;
	}

	public boolean isContextTag(IMXMLDataProvider inProvider, String inTag)
	{
		return isContextTag(new PrefixedXMLName(inTag, inProvider.getPrefixToXmlNamespaceMap()));
	}
	
	public PartitionType getContextTypeInformation(PrefixedXMLName inTag)
	{
		if (inTag.getXMLNamespace().equals(fMXDatabase.getNamespaceForDatabase()))
		{
			return fMXDatabase.getContextTagInformation(inTag);
		}
		
		return null;
	}
	
	public PartitionType getContextTypeInformation(IMXMLDataProvider inProvider, String inTagName)
	{
		return getContextTypeInformation(new PrefixedXMLName(inTagName, inProvider.getPrefixToXmlNamespaceMap()));
	}
	
	public PartitionType getEventTagInformation(IMXMLDataProvider inProvider, String inTagName)
	{
		return getEventTagInformation(inProvider, new PrefixedXMLName(inTagName, inProvider.getPrefixToXmlNamespaceMap()));
	}
	
	public PartitionType getEventTagInformation(IMXMLDataProvider inProvider, PrefixedXMLName inTagName)
	{
		NamespaceRuleDatabase database = fDatabaseList.get(inTagName.getXMLNamespace());
		if (database != null)
		{
			// The check uses only the tag's local name, through the namespace database's cached
			// event-index lookup. Each hit returns a new PartitionType with the same fixed values.
			if (database.isValidEventTag(inProvider, inTagName))
			{
				return new PartitionType(155, "s");
			}
		}
		
		return null;
	}

	public boolean isValidEventName(IMXMLDataProvider inProvider, PrefixedXMLName inTag, String inAttrName)
	{
		NamespaceRuleDatabase tagDatabase = fDatabaseList.get(inTag.getXMLNamespace());
		if (tagDatabase != null)
		{
			return tagDatabase.isEventTag(inProvider, inTag, inAttrName);
		}
		
		return false;
	}
	
	public boolean isValidEventName(IMXMLDataProvider inProvider, String inTagName, String inAttrName)
	{
		return isValidEventName(inProvider, new PrefixedXMLName(inTagName, inProvider.getPrefixToXmlNamespaceMap()), inAttrName);
	}
	
	public boolean hasMXRuleDatabase()
	{
		if (fMXDatabase != null)
		{
			return true;
		}
		
		return false;
	}
	
	public boolean hasNamespaceDatabases()
	{
		if (fDatabaseList.size() > 0)
		{
			return true;
		}
		
		return false;
	}
	
	public void loadTag(IMXMLDataProvider inProvider, String inName)
	{
		loadTag(inProvider, new PrefixedXMLName(inName, inProvider.getPrefixToXmlNamespaceMap()));
	}
	
	public void loadTag(IMXMLDataProvider inProvider, PrefixedXMLName inName)
	{
		// Context tags in the MX namespace are never loaded into a namespace database.
		if (isContextTag(inName))
			return;
		
	    NamespaceRuleDatabase database = fDatabaseList.get(inName.getXMLNamespace());
		if (database != null)
		{
			database.loadTag(inProvider, inName);
		}
	}
	
	/**
	 * Resolves the attribute text as if it were a tag name, using the document's prefix map. The
	 * result is true exactly when getEventTagInformation finds a database for that namespace whose
	 * event index knows the local name.
	 */
	public boolean isEvent(IMXMLDataProvider inProvider, String inAttribute)
	{
		PartitionType eventInfo = getEventTagInformation(inProvider, inAttribute);
		if (eventInfo != null)
		{
			return true;
		}
		
		return false;
	}
}
