/*
 * Keeps a lazily filled cache of tag information and event-name answers for one XML namespace, for
 * use by the fast partitioner. isEventTag and loadTag check both maps before calling
 * initializeTag. initializeTag puts found information into fInformation and failed lookups into a
 * bounded miss cache that holds a shared placeholder. A tag found or recorded as missing is not
 * looked up again while it stays cached. Answers from the project's event-attribute index are
 * cached by local name in fIsEventName. removeTag and reset empty the miss and event caches, so
 * later queries reload from the project indices.
 */
package com.adobe.flexide.mxml.core.editor.partitioner.fast;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.IEventAttributeIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagAdapter;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.mxml.IMXML4Language;
import com.adobe.flexbuilder.codemodel.mxml.MXML4ClassBridge;
import com.adobe.flexbuilder.codemodel.partitioner.IPartitionerConstants;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Caches tag and event information for the tags of a single namespace.
 */
public class NamespaceRuleDatabase implements IPartitionerConstants
{
	/**
	 * An insertion-ordered map that drops its oldest entry once it holds more than 40, so at most
	 * 40 tags are remembered as missing. The 41st put evicts the first tag put in, and that tag is
	 * looked up again on its next query.
	 */
	private class MissCache extends LinkedHashMap<XMLName, ITagInformation>
	{
		public MissCache(int inSize)
		{
			super(inSize);
		}
		
		protected boolean removeEldestEntry(Map.Entry<XMLName, ITagInformation> eldest)
		{
			if (this.size() > 40)
				return true;
			
			return false;
		}

		private static final long serialVersionUID = 4979002126593107751L;
	}
	
	protected String fNamespace;
	/**
	 * Tags whose information was found; entries leave only through removeTag or reset, with no
	 * size limit.
	 */
	protected HashMap<XMLName, ITagInformation> fInformation;
	/**
	 * Answers from the event-attribute index, keyed by the tag's local name only, without its
	 * namespace.
	 */
	protected HashMap<String, Boolean> fIsEventName;
	protected MissCache fMissCache;
	
	/**
	 * Shared placeholder stored in the miss cache; each of its methods returns null or false, and
	 * only its presence as a key matters to the lookups.
	 */
	private static final ITagInformation MISS = new ITagInformation() {
		public String getTagName(String inQualifiedName)
		{
			return null;
		}
		
		public boolean isActionScriptBuiltin()
		{
			return false;
		}
		
		public boolean isFlexBuiltin()
		{
			return false;
		}
		
		public ITagAttribute getTagAttribute(String attrName)
		{
			return null;
		}
		
		public ITagAttribute[] getTagAttributes()
		{
			return null;
		}

		public ITagAttribute[] getTagAttributes(boolean isRootTag)
		{
			return null;
		}
		
		public ITagAttribute getTagAttribute(String attrName, boolean isRootTag, boolean includeLanguageAttrs)
		{
			return null;
		}
		
		public XMLName getName()
		{
			return null;
		}
		
		public IClassDefinition getClassForTag()
		{
			return null;
		}

		public ITagAdapter[] getChildTags()
		{
			return null;
		}		
	};
	
	public NamespaceRuleDatabase(String inNamespace)
	{
		fNamespace = inNamespace;
		fInformation = new HashMap<XMLName, ITagInformation>(10);
		fIsEventName = new HashMap<String, Boolean>(100);
		fMissCache = new MissCache(40);
	}

	/**
	 * Null tags and tags of another namespace return without recording anything in either map, so
	 * they are retried on every query.
	 */
	protected void initializeTag(IMXMLDataProvider inProvider, XMLName inTag)
	{
		if (inTag == null)
			return;
		
		if (inTag.getXMLNamespace() == null || !inTag.getXMLNamespace().equals(fNamespace))
			return;
		
		IProject project = inProvider.getClassBridge().getIProject();
		if (project != null)
		{
			// The tag-information index is tried first; for MXML 4 languages, the class bridge's
			// definition lookup is the fallback when the index returns null.
			ITagInformationIndex index = (ITagInformationIndex)project.getIndex("tagInfo");
			// With a project but no index, neither map is updated, so the tag is tried again next
			// time.
			if (index != null)
			{
				ITagInformation info = null;
				info = index.getTagInformation(inTag, inProvider);

				if (info == null)
				{
					if (inProvider.getCoreMXMLLanguage() instanceof IMXML4Language) {
						MXML4ClassBridge bridge = (MXML4ClassBridge)inProvider.getClassBridge();
						info = bridge.getDefinitionTagInformation(inTag, false);
					}
				}
	            
	            if (info != null)
				{
	                fInformation.put(inTag, info);
	            } else {
	            	fMissCache.put(inTag, MISS);
	            }
			}
		} else {
			// Without a project, the tag is recorded as a miss and is not retried until it is
			// evicted or a cache is cleared.
			fMissCache.put(inTag, MISS);
		}
	}
	
	/**
	 * Besides forgetting the named tag, this empties the whole miss cache and event-name cache, so
	 * every earlier miss and event answer is recomputed on next use.
	 */
	public void removeTag(XMLName inName)
	{
		fInformation.remove(inName);
		fMissCache.clear();
		fIsEventName.clear();
    }
	
	public void reset()
	{
		fInformation.clear();
		fMissCache.clear();
		fIsEventName.clear();
    }
	
	public String getNamespaceForDatabase()
	{
		return fNamespace;
	}
	
	/**
	 * True only when the tag's information is known and the attribute's info is an
	 * ITagEventAttribute; a null attribute result fails the instanceof test and gives false.
	 */
	public boolean isEventTag(IMXMLDataProvider inProvider, XMLName inTagName, String inAttrName)
	{
		if (!fInformation.containsKey(inTagName) && !fMissCache.containsKey(inTagName))
		{
			// We need to load up the information now...
			this.initializeTag(inProvider, inTagName);
		}
		
		ITagInformation tagInformation = fInformation.get(inTagName);
		if (tagInformation != null)
		{
			return (tagInformation.getTagAttribute(inAttrName) instanceof ITagEventAttribute);
		}
		
		return false;
	}
	
    /**
     * Checks the local name against the project's event index and caches the answer. When no
     * project is found, false is returned without caching, so later calls ask again. The provider
     * must be an MXMLDocument for the cast.
     */
    public boolean isValidEventTag(IMXMLDataProvider inProvider, XMLName inName)
    {
    	Boolean retVal = fIsEventName.get(inName.getName());
    	if (retVal != null)
    		return retVal;
    	
        IProject project = CMFactory.getManager().getProjectForDocument((MXMLDocument)inProvider);
        if (project != null)
        {
            IEventAttributeIndex index = (IEventAttributeIndex)project.getIndex("eventAttributes");
            String name = inName.getName();
            boolean eventName = index.hasEventName(name);
            fIsEventName.put(inName.getName(), eventName);
            return eventName;
        }
        return false;
    }
    
    /**
     * The same lazy load that isEventTag does, without the query, so callers can fill the cache
     * ahead of use.
     */
    public void loadTag(IMXMLDataProvider inProvider, XMLName inName)
    {
        if (!fInformation.containsKey(inName) && !fMissCache.containsKey(inName))
        {
            initializeTag(inProvider, inName);
        }
    }
}
