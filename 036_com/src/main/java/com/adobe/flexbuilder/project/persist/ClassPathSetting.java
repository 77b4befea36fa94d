package com.adobe.flexbuilder.project.persist;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexSDKClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.common.CrossDomainRslEntry;
import com.adobe.flexbuilder.util.XMLUtil;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ClassPathSetting represents a single library path or source path. 
 * In the .actionScriptProperties file, this is represented the following 
 * way; it uses the tag name which is passed during creation of the object to determine
 * the XML tag which represents an element:
 * 
 * <entry attr1 attr2>
 * </entry>
 * 
 * The name of the entry tags (<entry> in the example above) is passed in the 
 * constructor. The attributes to be written are passed by the ClassPathEntry object.
 * 
 */
public class ClassPathSetting extends TagSetting {
	
	public ClassPathSetting(String tagName, String entryName, IActionScriptProjectSettings context)
	{
		this(tagName, entryName, 1, context);
	}

	public ClassPathSetting(String tagName, String entryName, int defaultLinkType, IActionScriptProjectSettings context)
	{
		super(tagName);
		this.entryName = entryName;
		this.defaultLinkType = defaultLinkType;
		this.context = context;
	}

	protected String entryName;
	protected IActionScriptProjectSettings context;

	/**
	 * Array of ClassPathEntry objects
	 */
	public IClassPathEntry[] value;
	
	/**
	 * Array of ClassPathSetting objects for children of each of the classPath entries; only
	 * used for the SDK container
	 */
	private ClassPathSetting[] modifiedEntries;
	
	/**
	 * default Library Link Type
	 */
	public int defaultLinkType;

	/**
	 * Writes this entry to the DOM
	 * 
	 * @param parent parent entry
	 */
	public void write(Element parent)
	{
		Element elem = parent.getOwnerDocument().createElement(name);
		
		// Only the libraryPath tag records defaultLinkType, taken from the context rather than
		// this object's field.
		if ("libraryPath".equals(name))
			elem.setAttribute("defaultLinkType", Integer.toString(context.getDefaultLinkType()));
		parent.appendChild(elem);
		for (int i = 0; i < value.length; i++)
		{
			IClassPathEntry entry = value[i];
			// Source attachment entries that still hold the default source value are not written
			// at all.
			if ("sourceAttachmentPathEntry".equals(entryName)) {
				if (entry.isDefaultSourceValue())
					continue;
			}
			Element entryElem = parent.getOwnerDocument().createElement(entryName);
			elem.appendChild(entryElem);
			
			
			// This stuff is all delegated to the object
			entryElem.setAttribute("kind", Integer.toString(entry.getKind()));
			entryElem.setAttribute("path", entry.getValue());
			// Library file entries alone carry useDefaultLinkType and the optional index.
			if (entry.getKind() == IClassPathEntry.KIND_LIBRARY_FILE)
			{
				entryElem.setAttribute("useDefaultLinkType", Boolean.toString(entry.getUseDefaultLinkType()));
				
				Integer position = entry.getLibraryIndex();
				if (position != null)
					entryElem.setAttribute("index", position.toString());
			}
			// Flex SDK entries are the SDK container and carry no linkType of their own.
			if (entry.getKind() != IClassPathEntry.KIND_FLEX_SDK)
			{
				entryElem.setAttribute("linkType", Integer.toString(entry.getLinkType()));
			}
			if (entry.getSourceValue() != null && !entry.isDefaultSourceValue())
				entryElem.setAttribute("sourcepath", entry.getSourceValue());
			
			if (entry.getRslUrl() != null)
			{
				entryElem.setAttribute("rslUrl", entry.getRslUrl());				
				entryElem.setAttribute("autoExtract", Boolean.toString(entry.getAutoExtractSwf()));
			}
			
			// forceLoad and applicationDomain are written only for library file entries with link type
			// cross-domain RSL; read() restores them whenever present.
			if (entry.getKind() == IClassPathEntry.KIND_LIBRARY_FILE && 
				entry.getLinkType() == IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL) 
			{
				entryElem.setAttribute("forceLoad", Boolean.toString(entry.isForceLoad()));				
				String applicationDomain = entry.getApplicationDomain();
				if (applicationDomain != null)
					entryElem.setAttribute("applicationDomain", applicationDomain);
			}			
			
			/**
			 * Cross-domain RSLs
			 */
			writeCrossDomainRsls(entryElem, entry.getCrossDomainRsls());
			
			/**
			 * Save children paths for SDK container
			 */
			if (entry.getKind() == IClassPathEntry.KIND_FLEX_SDK)
			{
				IFlexSDKClassPathEntry flexSdkEntry = (IFlexSDKClassPathEntry)entry;
				IClassPathEntry[] modified = flexSdkEntry.getModifiedEntries();
				// Nested settings reuse this class under the tag names modifiedEntries and
				// excludedEntries; empty lists produce no tag, matching the optional lookups in
				// read().
				if (modified.length > 0)
				{
					ClassPathSetting modifiedSetting = new ClassPathSetting("modifiedEntries", entryName, context);
					modifiedSetting.value = modified;
					modifiedSetting.write(entryElem);
				}
				IClassPathEntry[] excluded = flexSdkEntry.getExcludedEntries();
				if (excluded.length > 0)
				{
					ClassPathSetting excludeSetting = new ClassPathSetting("excludedEntries", entryName, context);
					excludeSetting.value = excluded;
					excludeSetting.write(entryElem);
				}
			}
		}
	}
	
	private void writeCrossDomainRsls(Element parent, CrossDomainRslEntry[] rsls)
	{
		// Cross-domain RSLs are written only beneath libraryPathEntry elements, so other entry
		// tags drop them.
		if( rsls != null && rsls.length != 0
			&& parent.getNodeName().equals("libraryPathEntry"))
		{
			Element elem = parent.getOwnerDocument().createElement("crossDomainRsls");
			parent.appendChild(elem);
			
			for(int i=0; i< rsls.length; i++)
			{
				Element child = parent.getOwnerDocument().createElement("crossDomainRslEntry");
				child.setAttribute("rslUrl", rsls[i].getRslUrl());
				child.setAttribute("policyFileUrl", rsls[i].getPolicyFileUrl());
				child.setAttribute("autoExtract", Boolean.toString(rsls[i].getAutoExtractSwf()));
				elem.appendChild(child);
			}
		}
	}	
	
	private void readCrossDomainRsls(Element parent, IClassPathEntry entry)
	{
		// getElementsByTagName searches all descendants, so a nested crossDomainRsls tag counts
		// too; more than one raises a PersistenceException.
		NodeList nodes = parent.getElementsByTagName("crossDomainRsls");
		if(nodes != null)
		{
			if (nodes.getLength() == 0) return;
			if (nodes.getLength() > 1)
			{
				throw new PersistenceException("Expected a single crossDomainRsls tag but found " + nodes.getLength());
			}
			Node rslContainer = nodes.item(0);
			NodeList entries = XMLUtil.selectNodes(rslContainer, "crossDomainRslEntry");
			CrossDomainRslEntry[] rsls = new CrossDomainRslEntry[entries.getLength()];
			for (int i = 0; i < entries.getLength(); i++) 
			{
				Element element = (Element)entries.item(i);
			
				String rslUrl = element.getAttribute("rslUrl");
				String policyFileUrl = element.getAttribute("policyFileUrl");
				Boolean extract = Boolean.valueOf(element.getAttribute("autoExtract"));
				CrossDomainRslEntry newEntry = new CrossDomainRslEntry(rslUrl, policyFileUrl, extract);
				rsls[i] = newEntry;
			}
			// An empty container leaves the entry's existing RSLs untouched.
			if (rsls.length > 0)
				entry.setCrossDomainRsls(rsls);
		}
	}

	public void read(Element parent)
	{
		Element elem = getSingleElement(parent, name);
		
		// Only the default, internal and RSL link types are kept; any other number, or a missing attribute, becomes
		// internal. A non-numeric value throws NumberFormatException.
		if (elem.hasAttribute("defaultLinkType"))
		{
			defaultLinkType = Integer.parseInt(elem.getAttribute("defaultLinkType"));
			
			if(defaultLinkType != IClassPathEntry.LINK_TYPE_INTERNAL 
				&& defaultLinkType != IClassPathEntry.LINK_TYPE_RSL
				&& defaultLinkType != IClassPathEntry.LINK_TYPE_DEFAULT)
				defaultLinkType = IClassPathEntry.LINK_TYPE_INTERNAL;
		}
		else
		{
			defaultLinkType = IClassPathEntry.LINK_TYPE_INTERNAL;
		}
		
		NodeList entries = XMLUtil.selectNodes(elem, entryName);
		value = new IClassPathEntry[entries.getLength()];
		// Parallel to value: slot i holds the nested settings for SDK entry i, or null. They are
		// applied later by readModifiedEntries().
		modifiedEntries = new ClassPathSetting[entries.getLength()];
		for (int i = 0; i < value.length; i++)
		{
			Element entryElem = (Element)entries.item(i);
			
			// A missing or non-numeric kind throws NumberFormatException.
			int kind = Integer.parseInt(entryElem.getAttribute("kind"));
			String path = entryElem.getAttribute("path");

			// This stuff is all delegated to the object
			value[i] = ClassPathEntryFactory.newEntry(kind, path, context);
			if (entryElem.hasAttribute("linkType"))
				value[i].setLinkType(Integer.parseInt(entryElem.getAttribute("linkType")));
			
			if (entryElem.hasAttribute("sourcepath"))
				value[i].setSourceValue(entryElem.getAttribute("sourcepath"));
			
			if (entryElem.hasAttribute("rslUrl"))
			{
				value[i].setRslUrl(entryElem.getAttribute("rslUrl"));
				value[i].setAutoExtractSwf(Boolean.valueOf(entryElem.getAttribute("autoExtract")));
			}
			
			if (entryElem.hasAttribute("forceLoad"))
				value[i].setForceLoad(Boolean.valueOf(entryElem.getAttribute("forceLoad")));
			
			if (entryElem.hasAttribute("applicationDomain"))
				value[i].setApplicationDomain(entryElem.getAttribute("applicationDomain"));
			
			if (entryElem.hasAttribute("useDefaultLinkType"))				
				value[i].setUseDefaultLinkType(Boolean.valueOf(entryElem.getAttribute("useDefaultLinkType")));
			
			// Only library file entries read cross-domain RSLs and the library index.
			if(value[i].getKind() == IClassPathEntry.KIND_LIBRARY_FILE){
				readCrossDomainRsls(entryElem, value[i]);
				
				String positionStr = entryElem.getAttribute("index");
				if (positionStr != null && positionStr.length() > 0)
					value[i].setLibraryIndex(new Integer(positionStr));
			}
			if (value[i].getKind() == IClassPathEntry.KIND_FLEX_SDK)
			{
				// If the project has custom libraries, it's children and their
				// custom linkage settings are included under the <modifiedEntries> tag;
				// This object represents all such entries and their settings
				IFlexSDKClassPathEntry flexSDKEntry = (IFlexSDKClassPathEntry)value[i];
				if (getOptionalSingleElement(entryElem, "modifiedEntries") != null)
				{
					modifiedEntries[i] = new ClassPathSetting("modifiedEntries", entryName, context);
					modifiedEntries[i].read(entryElem);
				}
				
				if (getOptionalSingleElement(entryElem, "excludedEntries") != null)
				{
					// Exclusions are applied at once, unlike modified entries, which wait for
					// readModifiedEntries().
					ClassPathSetting excludeSetting = new ClassPathSetting("excludedEntries", entryName, context);
					excludeSetting.read(entryElem);
					for (int j = 0; j < excludeSetting.value.length; j++)
						flexSDKEntry.addToExclusionList(excludeSetting.value[j]);
				}
			}
		}
	}

	/**
	 * Call after read(). Each stored modified entry is matched to the SDK entry's current child
	 * libraries by equals/hashCode, and its link settings are copied onto the match; unmatched
	 * entries are ignored.
	 */
	public void readModifiedEntries()
	{
		if (modifiedEntries != null)
		{
			assert value.length == modifiedEntries.length;
			for (int i = 0; i < modifiedEntries.length; i++)
			{
				ClassPathSetting modifiedSetting = modifiedEntries[i];
				if (modifiedEntries[i] != null)
				{
					IFlexSDKClassPathEntry flexSDKEntry = (IFlexSDKClassPathEntry)value[i];
					IClassPathEntry[] childLibraries = flexSDKEntry.getChildLibraries(null);
					Map<IClassPathEntry, IClassPathEntry> childLibrariesMap = new HashMap<IClassPathEntry, IClassPathEntry>();
					for (int j= 0; j < childLibraries.length; j++)
						childLibrariesMap.put(childLibraries[j], childLibraries[j]);
					for (int j = 0; j < modifiedSetting.value.length; j++)
					{
						IClassPathEntry modifiedEntry = modifiedSetting.value[j];
						IClassPathEntry originalEntry = childLibrariesMap.get(modifiedEntry);
						if (originalEntry != null)
						{
							originalEntry.setLinkType(modifiedEntry.getLinkType());
							
							// KIND_PATH children keep their own default-link-type flag and index.
							if (originalEntry.getKind() != IClassPathEntry.KIND_PATH)
							{
								originalEntry.setUseDefaultLinkType(modifiedEntry.getUseDefaultLinkType());
								originalEntry.setLibraryIndex(modifiedEntry.getLibraryIndex());	
							}
								
							// The RSL URL is copied only for link type RSL, and the cross-domain
							// settings only for link type cross-domain RSL.
							if (modifiedEntry.getLinkType() == IClassPathEntry.LINK_TYPE_RSL){
								originalEntry.setAutoExtractSwf(modifiedEntry.getAutoExtractSwf());
								originalEntry.setRslUrl(modifiedEntry.getRslUrl());
							}
							
							if(modifiedEntry.getLinkType() == IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL)
							{
								originalEntry.setCrossDomainRsls(modifiedEntry.getCrossDomainRsls());
								originalEntry.setForceLoad(modifiedEntry.isForceLoad());
								originalEntry.setApplicationDomain(modifiedEntry.getApplicationDomain());
							}
						}
					}
				}
			}			
		}
	}
	
	/**
	 * Entries are cloned and rebound to the destination's context so the copies do not point back
	 * at this setting's project. defaultLinkType is copied only when value is non-empty.
	 */
	public void copyTo(TagSetting dest)
	{
		ClassPathSetting destCP = (ClassPathSetting)dest;
		destCP.value = new IClassPathEntry[value.length];
		for (int i = 0; i < value.length; i++)
		{
			destCP.value[i] = value[i].clone();
			destCP.defaultLinkType = defaultLinkType;
			destCP.value[i].setContext(destCP.context);
		}
	}
}
