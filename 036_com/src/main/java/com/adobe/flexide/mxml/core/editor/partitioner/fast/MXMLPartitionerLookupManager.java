/*
 * A single shared instance answers the partitioner's questions about MXML tags (context-tag type,
 * events, tag loading) through a NamespaceRuleMap built once per file path. Each map combines one
 * namespace database per namespace in the document's prefix map, taken from a per-project cache,
 * with an MX database shared across projects for the language namespace. The manager listens to
 * each project's tag information index and clears or drops those databases when tags change or the
 * project closes. namespaceChanged and dispose discard a file's map so the next query rebuilds it.
 */
package com.adobe.flexide.mxml.core.editor.partitioner.fast;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.PrefixMap;
import org.apache.flex.compiler.common.PrefixedXMLName;
import org.apache.flex.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndexListener;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

public class MXMLPartitionerLookupManager implements INamespaceChangedListener, ITagInformationIndexListener
{
	/**
	 * Keyed by project name; each cache holds that project's databases keyed by namespace URI.
	 */
	private HashMap<String, LRUCache<String, NamespaceRuleDatabase>> fDatabases;
	/**
	 * LinkedHashMap built with the default constructor keeps insertion order, so eviction drops
	 * the earliest-inserted namespace, not the least recently read one.
	 */
	private class LRUCache<K, V> extends LinkedHashMap<K, V>
	{
		private static final long	serialVersionUID	= 1L;
		private int fLRUCacheSize = 15;
		private final int CEILING = 50;
		
		public void setCacheSize(int cs)
		{
			// Only sizes 1 to 49 are accepted; anything else leaves the current size unchanged.
			if (cs > 0 && cs < CEILING) fLRUCacheSize = cs;
		}
		
		@Override
		protected boolean removeEldestEntry(Map.Entry<K, V> eldest)
		{
			// Called after each put: with the default size of 15, the 16th distinct namespace
			// evicts the oldest, so a cache never exceeds its cap.
			if (size() > fLRUCacheSize)
			{
				return true;
			}
			else return false;
		}
	}
	
	private static MXMLPartitionerLookupManager fInstance;
	/**
	 * Per-file maps, removed by namespaceChanged, dispose, or a query for a document without a
	 * prefix map.
	 */
	private HashMap<IPath, NamespaceRuleMap> fNamespaceRuleMap
		= new HashMap<IPath, NamespaceRuleMap>();
	/**
	 * Keyed only by language namespace, so every project and file using that namespace shares one
	 * MX database.
	 */
	private HashMap<String, MXNamespaceRuleDatabase> fMXDatabases
		= new HashMap<String, MXNamespaceRuleDatabase>();
	
	private MXMLPartitionerLookupManager()
	{
		fDatabases = new HashMap<String, LRUCache<String, NamespaceRuleDatabase>>(5);
	}
	
	/**
	 * Retrieves singleton instance of the MXML partitioner lookup manager.
	 * @return An instance of MXMLPartitionerLookupManager.
	 */
	public static MXMLPartitionerLookupManager getManager()
	{
		if (fInstance == null) fInstance = new MXMLPartitionerLookupManager();
		return fInstance;
	}
	
	/**
	 * Returns the cached map for the document's path, building it on first request; documents
	 * without a project specification or prefix map get an uncached map whose MX database is
	 * empty.
	 */
	public NamespaceRuleMap getNamespaceMap(IMXMLDataProvider document)
	{
		IPath filePath = document.getIPath();
		MXMLVersion version = document.getMXMLVersion();
		IProjectSpecification projectSpecification = document.getClassBridge().getIProjectSpecification();
		
		//Without a project specification, hand out a map with an empty database.
		if (projectSpecification == null)
		{
			NamespaceRuleMap newMap = new NamespaceRuleMap();
			newMap.setMXNamespaceRuleDatabase(MXNamespaceRuleDatabase.createEmptyDatabase());
			return newMap;
		}
		
		String projectName = projectSpecification.getProjectName();
		
		PrefixMap prefixMap;
		/*
		 * If the document has no prefix map, drop any NamespaceRuleMap cached for its file path.
		 */
		if (document.getPrefixToXmlNamespaceMap() == null)
		{
			if (fNamespaceRuleMap.containsKey(filePath))
			{
				fNamespaceRuleMap.remove(filePath);
			}
			NamespaceRuleMap emptyMap = new NamespaceRuleMap();
			emptyMap.setMXNamespaceRuleDatabase(MXNamespaceRuleDatabase.createEmptyDatabase());
			return emptyMap;
		}
		
		// The first request for a project creates its cache and registers for tag-index events, so
		// registration happens once per cache creation.
		LRUCache<String, NamespaceRuleDatabase> nsDatabase = fDatabases.get(projectName);
		if (nsDatabase == null)
		{
			nsDatabase = new LRUCache<String, NamespaceRuleDatabase>();
			fDatabases.put(projectName, nsDatabase);
			registerWithTagIndexOfProject(document.getClassBridge().getIProject());
		}
		if (fNamespaceRuleMap.containsKey(filePath) == false)
		{
			prefixMap = document.getPrefixToXmlNamespaceMap();
			String[] namespaces = prefixMap.getAllNamespaces();
			
			NamespaceRuleMap newMap = new NamespaceRuleMap();
			for (int i = 0; i < namespaces.length; i++)
			{	
				// Only the first occurrence of the language namespace sets the MX database; the
				// database is built from whichever document asks first and reused for later
				// documents.
				if (namespaces[i].equals(version.getLanguageNamespace()) && !newMap.hasMXRuleDatabase())
				{
					if (fMXDatabases.containsKey(namespaces[i]) == false)
					{
						MXNamespaceRuleDatabase temp = new MXNamespaceRuleDatabase(document, 
								version.getLanguageNamespace());
						fMXDatabases.put(namespaces[i], temp);
					}
					newMap.setMXNamespaceRuleDatabase(fMXDatabases.get(namespaces[i]));
				}
				
				// Every namespace, the language namespace included, also gets a regular namespace
				// database.
				if (nsDatabase.containsKey(namespaces[i]) == false)
				{
					NamespaceRuleDatabase temp = new NamespaceRuleDatabase(namespaces[i]);
					nsDatabase.put(namespaces[i], temp);
				}
				newMap.addNamespaceDatabase(nsDatabase.get(namespaces[i]));
			}
			
			// Guarantees every cached map has an MX database, even when the document never
			// declares the language namespace.
			if (newMap.hasMXRuleDatabase() == false)
			{
				newMap.setMXNamespaceRuleDatabase(MXNamespaceRuleDatabase.createEmptyDatabase());
			}
			fNamespaceRuleMap.put(filePath, newMap);
		}
		return fNamespaceRuleMap.get(filePath);
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.mxml.core.editor.partitioner.fast.INamespaceChangedListener#namespaceChanged(com.adobe.flexide.mxml.core.document.MXMLDocument)
	 */
	public void namespaceChanged(MXMLDocument document)
	{
		if (document.getIFile() != null)
		{
			fNamespaceRuleMap.remove(document.getIPath());
		}
	}
	
	/*
	 * ITagInformationIndexListener methods
	 */

	public void tagInformationAdded(ITagInformation tagInfo, IProject project)
	{
		tagInformationChanged(tagInfo.getName(), project);
	}

	/**
	 * Drops the named tag from each namespace database in the project's cache; projects without a
	 * cache are ignored.
	 */
	public void tagInformationChanged(XMLName name, IProject project)
	{
		if (project != null)
		{
			LRUCache<String, NamespaceRuleDatabase> cache = fDatabases.get(project.getSpecification().getProjectName());
			if (cache != null)
			{
				Iterator<NamespaceRuleDatabase> it = cache.values().iterator();
				while (it.hasNext())
				{
					NamespaceRuleDatabase map = it.next();
					map.removeTag(name);
				}
			}
		}
	}

	/**
	 * Order matters: unregister and reset before removing the cache, since tagInformationReset
	 * looks the cache up by project name. A later query for this project recreates the cache and
	 * registers again.
	 */
	public void tagInformationClosed(IProject project)
	{
		if (project != null)
		{
			unregisterWithTagIndexOfProject(project);
			tagInformationReset(project);
			
			fDatabases.remove(project.getSpecification().getProjectName());
		}
	}

	public void tagInformationReset(IProject project)
	{
		if (project != null)
		{
			LRUCache<String, NamespaceRuleDatabase> cache = fDatabases.get(project.getSpecification().getProjectName());
			if (cache != null)
			{
				Iterator<NamespaceRuleDatabase> iterator = cache.values().iterator();
				while (iterator.hasNext())
				{
					iterator.next().reset();
				}
			}
		}
	}

	public void tagInformationDeleted(ITagInformation tagInfo, IProject project)
	{
		// A deletion is handled like an addition: both just drop the tag from the project's
		// databases.
		if (project != null) tagInformationAdded(tagInfo, project);
	}
	
	/*
	 * Utility methods
	 */
	/**
	 * Listen to changes to the tag information index
	 * of the project.
	 * @param curProj Project to monitor
	 */
	private void registerWithTagIndexOfProject(IProject curProj)
	{
		if (curProj != null)
		{
			// The tag information index is fetched by the key "tagInfo"; projects without one are
			// not monitored.
			ITagInformationIndex tagInformationIndex = (ITagInformationIndex)curProj.getIndex("tagInfo");
			if (tagInformationIndex != null)
			{
				tagInformationIndex.addListener(this);
			}
		}
	}
	
	/**
	 * Stop listening to the tag information index of the project.
	 * @param curProj
	 */
	private void unregisterWithTagIndexOfProject(IProject curProj)
	{
		if (curProj != null)
		{
			ITagInformationIndex tagInformationIndex = (ITagInformationIndex)curProj.getIndex("tagInfo");
			if (tagInformationIndex != null)
			{
				tagInformationIndex.removeListener(this);
			}
		}
	}	
	
	public PartitionType getContextTagTypeInformation(IMXMLDataProvider provider, String rawTagName)
	{
		NamespaceRuleMap map = getNamespaceMap(provider);
		// The raw tag name is resolved against the document's own prefix map before lookup.
		return map.getContextTypeInformation(
				new PrefixedXMLName(rawTagName, provider.getPrefixToXmlNamespaceMap()));
	}
	
	public void loadTag(IMXMLDataProvider provider, String rawTagName)
	{
		NamespaceRuleMap map = getNamespaceMap(provider);
		map.loadTag(provider, 
				new PrefixedXMLName(rawTagName, provider.getPrefixToXmlNamespaceMap()));
	}
	
	public boolean isEvent(IMXMLDataProvider provider, String rawTagName, String attrName)
	{
		NamespaceRuleMap map = getNamespaceMap(provider);
		return map.isValidEventName(provider, new PrefixedXMLName(rawTagName, provider.getPrefixToXmlNamespaceMap()), attrName);
	}

	public PartitionType getEventTagInformation(IMXMLDataProvider provider, String attrName)
	{
		// Strips one trailing '>', then a leading '<', then a leading '/'; for example
		// "</mx:Button>" becomes "mx:Button".
		attrName = normalizeTag(attrName);
		if (attrName == null) return null;
		NamespaceRuleMap map = getNamespaceMap(provider);
		return map.getEventTagInformation(provider, new PrefixedXMLName(attrName, provider.getPrefixToXmlNamespaceMap()));
	}
	
	private String normalizeTag(String attrName)
	{
		if (attrName == null) return null;
		
		attrName = attrName.trim();
		
		if (attrName.length() > 0 && attrName.charAt(attrName.length()-1) == '>')
			attrName = attrName.substring(0, attrName.length()-1);
		
		if (attrName.length() > 0 && attrName.charAt(0) == '<')
			attrName = attrName.substring(1);
		
		if (attrName.length() > 0 && attrName.charAt(0) == '/')
			attrName = attrName.substring(1);
		
		return attrName;
	}
	
	public boolean isContextTag(IMXMLDataProvider provider, String attrName)
	{
		return getNamespaceMap(provider).isContextTag(
				new PrefixedXMLName(attrName, provider.getPrefixToXmlNamespaceMap()));
	}

	/**
	 * True when the name, after the same normalization, resolves to event tag information.
	 */
	public boolean isEvent(IMXMLDataProvider provider, String attrName)
	{
		if (getEventTagInformation(provider, attrName) != null)
			return true;
		return false;
	}
	
	public void dispose(IMXMLDataProvider document)
	{
		// drop the cached namespace map of this document
		fNamespaceRuleMap.remove(document.getIPath());
	}
}
