/*
 * Singleton that hands out the per-document NamespaceRuleMap consulted by the MXML partitioner for
 * context tags and event tags. getNamespaceMap builds a map from the document's
 * prefix-to-namespace table and caches it by file path. The rule databases inside a map come from
 * shared caches, so several maps can hold the same database. Namespace changes drop a document's
 * map, and tag index changes remove the affected tag names from every cached database. Every
 * public query delegates to the cached map for MXMLDocument instances and returns null or false
 * for any other document.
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
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;

public class MXMLPartitionerLookupManager implements ILookupManager, INamespaceChangedListener, ITagInformationIndexListener
{
	private static final String EXTERNAL_FILE = "externalFile";
	static private MXMLPartitionerLookupManager fInstance = null;
	
	
	/**
	 * Size-bounded map: after each put, LinkedHashMap asks removeEldestEntry whether to drop its
	 * eldest entry.
	 */
	private class LRUCache extends LinkedHashMap
	{	
		private static final long serialVersionUID = 1L;
		private int fLRUCacheSize = 15;
		private final int CEILING = 50;
		
		/**
		 * Only limits from 1 to 49 are taken; any other value keeps the current limit, 15 at the
		 * start.
		 */
		public void setCacheSize(int cacheSize)
		{
			if(cacheSize > 0 && cacheSize < CEILING)
			{
				fLRUCacheSize = cacheSize;
			}
		}
		
		/**
		 * Returning true once more than fLRUCacheSize entries are held drops the eldest entry, so
		 * with the default of 15 the sixteenth put evicts the first.
		 */
		protected boolean removeEldestEntry(Map.Entry eldest)
		{
			if(size() > fLRUCacheSize)
			{
				return true;				
			}
			return false;
		}
	}
	
	/**
	 * Non-MX databases keyed by namespace followed by prefix, so documents binding the same prefix
	 * to the same namespace share one database.
	 */
	private LRUCache fNSDatabases = new LRUCache();
	/**
	 * Rule maps keyed by the file's full path; all documents without a file share the single
	 * externalFile key.
	 */
	private LRUCache fNamespaceRuleMap = new LRUCache();
	
	/**
	 * MX databases keyed by prefix alone, so their context tags and loaded event tags are shared
	 * by every document using that prefix for the MXML namespace.
	 */
	private LRUCache mMXDatabases = new LRUCache();
	/**
	 * Name of the last tag change handled, used to skip an immediate repeat of the same name.
	 */
	private XMLName fLastTagName = null;
	
	private MXMLPartitionerLookupManager()
	{	
	}
	
	static public MXMLPartitionerLookupManager Instance()
	{
		if(fInstance == null)
		{
			fInstance = new MXMLPartitionerLookupManager();
		}
		return fInstance;
	}
	
	private NamespaceRuleMap getNamespaceMap(MXMLDocument document)
	{		
		// Documents without a file are keyed by the fixed externalFile path.
		IPath filePath = document.getIFile() == null ? new Path(EXTERNAL_FILE) : document.getIFile().getFullPath();		
		// A document whose namespace map is null loses its cached rules; the lookup below then
		// builds a map of placeholders only.
		if(document.getPrefixToXmlNamespaceMap() == null  && fNamespaceRuleMap.containsKey(filePath))
		{
			fNamespaceRuleMap.remove(filePath);
		}
		// Built only on a cache miss; later calls reuse the map until namespaceChanged, the
		// null-map check above or eviction removes it.
		if(!fNamespaceRuleMap.containsKey(filePath))
		{
			Iterator i = document.getPrefixToXmlNamespaceMap() == null ? Collections.EMPTY_SET.iterator() : document.getPrefixToXmlNamespaceMap().keySet().iterator();
			NamespaceRuleMap newMap = new NamespaceRuleMap(document);
			while(i.hasNext())
			{
				String prefix = (String) i.next();
				String namespace = (String) document.getPrefixToXmlNamespaceMap().get(prefix);
				
				// Only the first prefix bound to the MXML namespace gets the MX database; a second
				// prefix for the same namespace falls to the else branch and gets a plain
				// database.
				if(namespace.equals("http://www.adobe.com/2006/mxml") && !newMap.hasMXRuleDatabase())
				{
					if(!mMXDatabases.containsKey(prefix))
					{
						MXNamespaceRuleDatabase temp = new MXNamespaceRuleDatabase(document, "http://www.adobe.com/2006/mxml", prefix);
						mMXDatabases.put(prefix, temp);
					}
					newMap.setMXNamespaceRuleDatabase((MXNamespaceRuleDatabase) mMXDatabases.get(prefix));
				}
				else
				{					
					// databases are shared per namespace and prefix
					String newKey = namespace + prefix;
					
					if(!fNSDatabases.containsKey(newKey))
					{
						NamespaceRuleDatabase temp = new NamespaceRuleDatabase(namespace, prefix);
						fNSDatabases.put(newKey, temp);
					}
					newMap.addNamespaceDatabase((NamespaceRuleDatabase) fNSDatabases.get(newKey));
				}
			}
			
			// The fallbacks below guarantee that every map has an MX database and at least one
			// namespace database, even for a document with no namespace table.
			if(!newMap.hasMXRuleDatabase())
			{
				newMap.setMXNamespaceRuleDatabase(MXNamespaceRuleDatabase.createEmptyDatabase());
			}
			
			if(!newMap.hasNamespaceDatabases())
			{
				newMap.addNamespaceDatabase(new NamespaceRuleDatabase("?***?", "?***?"));
			}
			
			fNamespaceRuleMap.put(filePath, newMap);
		}
		
		return (NamespaceRuleMap) fNamespaceRuleMap.get(filePath);
		
	}
	
	/**
	 * Whenever a namespace changes the cached namespace rule map of the document is dropped.
	 */
	public void namespaceChanged(MXMLDocument document)
	{
		// Documents without a file are skipped here, so the shared externalFile entry is rebuilt
		// only through the null-map check in getNamespaceMap.
		if(document.getIFile() != null)
		{
			fNamespaceRuleMap.remove(document.getIFile().getFullPath());
		}
	}
	
		
	public void tagInformationAdded(ITagInformation tagInfo)
	{
		processTagInfoChange(tagInfo);
	}
	
	public void tagInformationDeleted(ITagInformation tagInfo)
	{
		processTagInfoChange(tagInfo);
	}
	
	/**
	 * A tag added to or deleted from the index is removed from each cached database whose
	 * namespace matches the tag's namespace, so that database no longer returns the tag.
	 */
	private void processTagInfoChange(ITagInformation tagInfo)
	{					
		XMLName name = tagInfo.getName();
		
		if(name.equals(fLastTagName)) return;
		
		Iterator i = fNamespaceRuleMap.values().iterator();
		while(i.hasNext())
		{
			NamespaceRuleMap map = (NamespaceRuleMap) i.next();
			INamespaceRuleDatabase[] db = map.getAllDatabases();
			for(int j = 0; j < db.length; j++)
			{
				if(db[j].getNamespaceForDatabase().equals(name.getXmlNamespace()))
				{					
					db[j].removeTag(name.getName());
				}
			}			
		}		
		fLastTagName = name;
	}
	
	/**
	 * The tag index is looked up under the name "tagInfo"; if the project has no such index,
	 * nothing is registered.
	 */
	public void registerWithTagIndexOfProject(IProject curProj)
	{
		 ITagInformationIndex tagInformationIndex = (ITagInformationIndex)curProj.getIndex("tagInfo");		 
		 if(tagInformationIndex != null) tagInformationIndex.addListener(this);
	}	
	
	public void unregisterWithTagIndexOfProject(IProject curProj)
	{
		ITagInformationIndex tagInformationIndex = (ITagInformationIndex)curProj.getIndex("tagInfo");
		if(tagInformationIndex != null) tagInformationIndex.removeListener(this);
	}
	

	
	/**
	 * This query and the ones below share one pattern: fetch or build the document's cached map,
	 * then ask it.
	 */
	public PartitionType getContextTagTypeInformation(IDocument document, String name) {
		if(document instanceof MXMLDocument)
		{
			NamespaceRuleMap map = getNamespaceMap((MXMLDocument) document);
			return map.getContextTypeInformation(name);
		}
		else
		{
			return null;
		}		
	}
	
	/**
	 * check on all of the event tags.
	 */
	public boolean isEvent(IDocument document, String tag, String attribute) 
	{
		if(document instanceof MXMLDocument)
		{
			NamespaceRuleMap map = getNamespaceMap((MXMLDocument) document);
			return map.isValidEventName(tag, attribute);
		}
		else
		{
			return false;
		}
	}
	
	public PartitionType getEventTagInformation(IDocument document, String tag)
	{		
		if(document instanceof MXMLDocument)
		{
			NamespaceRuleMap map = getNamespaceMap((MXMLDocument) document);
			return map.getEventTagInformation(tag);
		}
		else
		{
			return null;
		}		
	}
	
	/**
	 * check for a context tag from a given namespace.
	 */
	public boolean isContextTag(IDocument document, String tag) 
	{
		if(document instanceof MXMLDocument)
		{
			NamespaceRuleMap map = getNamespaceMap((MXMLDocument) document);
			return map.isContextTag(tag);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Unlike the three-argument overload, this checks the attribute against the event tag table
	 * only, with no tag to qualify it.
	 */
	public boolean isEvent(IDocument document, String attribute) 
	{
		if(document instanceof MXMLDocument)
		{
			NamespaceRuleMap map = getNamespaceMap((MXMLDocument) document);
			return map.getEventTagInformation(attribute) != null ? true : false;
		}
		else
		{
			return false;
		}
	}		
}
