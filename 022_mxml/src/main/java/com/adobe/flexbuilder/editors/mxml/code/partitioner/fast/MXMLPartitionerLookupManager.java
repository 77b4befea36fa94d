/*
 * Answers partitioner queries about MXML tags (context tags, event tags and event attributes) by
 * building and caching one NamespaceRuleMap per document file location. Each map is assembled from
 * rule databases for the document's prefix-to-namespace entries. Those databases are cached
 * separately and reused by any map with the same key. A namespace change drops a document's map so
 * that the next query rebuilds it, and tag index events remove tags from cached databases in the
 * matching namespace. One shared instance is reached through Instance().
 */
package com.adobe.flexbuilder.editors.mxml.code.partitioner.fast;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndexListener;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;

public class MXMLPartitionerLookupManager implements ILookupManager, INamespaceChangedListener, ITagInformationIndexListener
{
	private static MXMLPartitionerLookupManager fInstance;
	
	/**
	 * The map uses the default insertion order, so removeEldestEntry drops the entry added
	 * earliest once the size exceeds fLRUCacheSize. With the default of 15, the 16th put evicts
	 * the first entry.
	 */
	private class LRUCache extends LinkedHashMap
	{
		private static final long serialVersionUID = 1L;
		private int fLRUCacheSize;
		private final int CEILING = 50;
		
		public LRUCache()
		{
			fLRUCacheSize = 15;
		}
		
		/**
		 * Only sizes from 1 to 49 are accepted; any other value leaves the current size unchanged.
		 */
		public void setCacheSize(int cacheSize)
		{
			if(cacheSize > 0 && cacheSize < CEILING)
				fLRUCacheSize = cacheSize;
		}
		
		protected boolean removeEldestEntry(Map.Entry eldest)
		{
			if (size() > fLRUCacheSize)
				return true;
			else
				return false;
		}
	}
	
	/**
	 * Three separate caches: namespace databases keyed by namespace plus prefix, rule maps keyed
	 * by file path, and MX databases keyed by prefix.
	 */
	private LRUCache fNSDatabases = new LRUCache();
	private LRUCache fNamespaceRuleMap = new LRUCache();
	private LRUCache fMXDatabases = new LRUCache();
	/**
	 * Name from the most recent tag index event, used to skip a repeated event for the same tag.
	 */
	private XMLName fLastTagName = null;
	
	private MXMLPartitionerLookupManager()
	{
	}
	
	// Singleton stuff
	public static MXMLPartitionerLookupManager Instance()
	{
		if (fInstance == null)
			fInstance = new MXMLPartitionerLookupManager();
		
		return fInstance;
	}
	
	private NamespaceRuleMap getNamespaceMap(MXMLDocument document)
	{
		// Create a new one if necessary.        
		IPath filePath = document.getLocation();
		// A document that has lost its prefix map drops any cached rule map. The lookup below
		// then builds a map of placeholders only.
		if(document.getPrefixToXmlNamespaceMap() == null && fNamespaceRuleMap.containsKey(filePath))
			fNamespaceRuleMap.remove(filePath);
	        
		if (!fNamespaceRuleMap.containsKey(filePath))
		{
			// A missing prefix map gives an empty iteration, so the new map ends up with only the
			// fallback databases added below.
			Iterator it = document.getPrefixToXmlNamespaceMap() == null ? Collections.EMPTY_SET.iterator() : document.getPrefixToXmlNamespaceMap().keySet().iterator();
			NamespaceRuleMap newMap = new NamespaceRuleMap(document);
			while (it.hasNext())
			{
				String prefix = (String)it.next();
				String namespace = (String)document.getPrefixToXmlNamespaceMap().get(prefix);
	            
				// Only the first prefix bound to the MXML 2006 namespace gets the MX database.
				// Later prefixes for that namespace fall through and are added as ordinary
				// namespace databases.
				if (namespace.equals("http://www.adobe.com/2006/mxml") && !newMap.hasMXRuleDatabase())
				{
					// MX databases are shared by prefix across documents, so event tags loaded for
					// the first document with a prefix also serve later documents with that
					// prefix.
					if(!fMXDatabases.containsKey(prefix))
					{
						MXNamespaceRuleDatabase temp = new MXNamespaceRuleDatabase(document, "http://www.adobe.com/2006/mxml", prefix);
						fMXDatabases.put(prefix, temp);
					}
	                
					newMap.setMXNamespaceRuleDatabase((MXNamespaceRuleDatabase)fMXDatabases.get(prefix));
					continue;
				}
				
				// The key is the namespace text directly followed by the prefix; namespace "urn:a"
				// with prefix "b" gives "urn:ab".
				String newKey = new StringBuffer(String.valueOf(namespace)).append(prefix).toString();
				if(!fNSDatabases.containsKey(newKey))
				{
					NamespaceRuleDatabase temp = new NamespaceRuleDatabase(namespace, prefix);
					fNSDatabases.put(newKey, temp);
				}
	            
				newMap.addNamespaceDatabase((NamespaceRuleDatabase)fNSDatabases.get(newKey));
			}
	        
			// After these two steps, every cached map holds an MX database and at least one
			// namespace database.
			if (!newMap.hasMXRuleDatabase())
				newMap.setMXNamespaceRuleDatabase(MXNamespaceRuleDatabase.createEmptyDatabase());
	        
			if (!newMap.hasNamespaceDatabases())
				newMap.addNamespaceDatabase(new NamespaceRuleDatabase("?***?", "?***?"));
	            
			fNamespaceRuleMap.put(filePath, newMap);
		}
		
		return (NamespaceRuleMap)fNamespaceRuleMap.get(filePath);
	}
	
	/**
	 * Skips documents without a workspace file. Otherwise it drops the map for the location, which
	 * is rebuilt on the next query, while the shared databases stay cached.
	 */
	public void namespaceChanged(MXMLDocument document)
	{
		if(document.getIFile() == null)
			return;
		fNamespaceRuleMap.remove(document.getLocation());
	}

	public void tagInformationAdded(ITagInformation tagInfo) {
		processTagInfoChange(tagInfo);
	}
	
	public void tagInformationDeleted(ITagInformation tagInfo) {
		processTagInfoChange(tagInfo);
	}
	
	/**
	 * Added and deleted events both remove the tag's local name from every database whose
	 * namespace matches, across all cached maps. A database shared by several maps gets the
	 * removal once per map.
	 */
	private void processTagInfoChange(ITagInformation tagInfo) {
		XMLName name = tagInfo.getName();
		if(name.equals(fLastTagName))
			return;
		
		Iterator it = fNamespaceRuleMap.values().iterator();
		while(it.hasNext())
		{
			NamespaceRuleMap map = (NamespaceRuleMap)it.next();
			INamespaceRuleDatabase[] db = map.getAllDatabases();
			for(int i =0;i < db.length;i++)
			{
				if(db[i].getNamespaceForDatabase().equals(name.getXmlNamespace()))
					db[i].removeTag(name.getName());
			}
		}
		
		fLastTagName = name;
	}
		
	/**
	 * Subscribes this manager to the project's "tagInfo" index when the project has one; the
	 * unregister method below reverses it.
	 */
	public void registerWithTagIndexOfProject(IProject curProj){
		ITagInformationIndex tagInformationIndex = (ITagInformationIndex) curProj.getIndex("tagInfo"); //$NON-NLS-1$
		if (tagInformationIndex != null)
			tagInformationIndex.addListener(this);
	}
	
	public void unregisterWithTagIndexOfProject(IProject curProj){
		ITagInformationIndex tagInformationIndex = (ITagInformationIndex) curProj.getIndex("tagInfo"); //$NON-NLS-1$
		if (tagInformationIndex != null)
			tagInformationIndex.removeListener(this);
	}
	
	// ILookupManager
	public PartitionType getContextTagTypeInformation(IDocument document, String tagname)
	{
		// A document that is not an MXMLDocument gets null here and false from the boolean queries
		// below.
		if (document instanceof MXMLDocument)
			return getNamespaceMap((MXMLDocument)document).getContextTypeInformation(tagname);
		
		return null;
	}
	
	public boolean isEvent(IDocument document, String tag, String attribute)
	{
		if (document instanceof MXMLDocument)
			return getNamespaceMap((MXMLDocument)document).isValidEventName(tag, attribute);
		
		return false;
	}
	
	public PartitionType getEventTagInformation(IDocument document, String tagname)
	{
		if (document instanceof MXMLDocument)
			return getNamespaceMap((MXMLDocument)document).getEventTagInformation(tagname);		
		
		return null;
	}
	
	public boolean isContextTag(IDocument document, String tagname)
	{
		if (document instanceof MXMLDocument)
			return getNamespaceMap((MXMLDocument)document).isContextTag(tagname);
		
		return false;
	}
	
	/**
	 * True when the event lookup for the tag name returns a PartitionType.
	 */
	public boolean isEvent(IDocument document, String tagname)
	{
		if (document instanceof MXMLDocument)
		{
			if (getNamespaceMap((MXMLDocument)document).getEventTagInformation(tagname) != null)
				return true;
			else
				return false;
		}
		
		return false;
	}
}
