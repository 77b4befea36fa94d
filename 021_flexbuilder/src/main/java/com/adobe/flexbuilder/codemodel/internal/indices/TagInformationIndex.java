/*
 * Keeps the project's index from MXML tag names to TagInformation objects, updated as classes are
 * added and deleted. addClass skips non-public classes and classes under the extra class path
 * (except a few builtin names), records the class by qualified name, and creates one
 * TagInformation per tag name that getTagsForClass resolves from the manifests and the class's own
 * component tag. Registered listeners are told of each tag added or deleted. getTagInformation
 * attaches extra information from the ExtraTagInformationStore to the stored tag on lookup,
 * resolved with or without a context tag, and remembers which attachments were context-specific.
 * Most public methods assert that the CMFactory lock is held.
 */
package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.PrefixedXMLName;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndexListener;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationStore;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.tree.ClassNode;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class TagInformationIndex extends BaseDefinitionIndex implements ITagInformationIndex
{
	/**
	 * Maps each tag's XMLName to its TagInformation; reset replaces it with an empty map.
	 */
	protected HashMap fTags;
	protected HashSet fListeners = null;
	protected IProject fProject;
	/**
	 * Keys are interned qualified names; reset does not clear this map, so deleteClass is the only
	 * path that removes entries.
	 */
	private HashMap fNameMap = new HashMap();		// This map holds the fully qualified names of classes and
													// the class definition.
	protected ExtraTagInformationStore fExtraTags;
	// Tags whose attached extra information was resolved for a specific context.
	private HashSet fContextExtraTags = new HashSet();
	
	/**
	 * Compared against a tag's XML namespace, not a package, in getUnmappedTagNames.
	 */
	private static String FRAMEWORK_PACKAGE_PREFIX = "mx.";
	
	public TagInformationIndex(IProject project)
	{
		assert CMFactory.hasLockObject();
		
		fListeners = new HashSet();
		fProject = project;
		
		fExtraTags = new ExtraTagInformationStore();
		
		// reset relies on fContextExtraTags, which the field initializer has already created by
		// this point.
		reset();
	}
	
	protected void reset() 
	{
		fTags = new HashMap();
		fContextExtraTags.clear();
	}
	
	public String getIndexID()
	{
		return "tagInfo";
	}
	
	public void addListener(ITagInformationIndexListener listener)
	{
		assert CMFactory.hasLockObject();
		
		fListeners.add(listener);
	}
	
	public void removeListener(ITagInformationIndexListener listener)
	{
		assert CMFactory.hasLockObject();
		
		fListeners.remove(listener);
	}
	
	protected void addTag(TagInformation tagInfo)
	{
		// A tag with the same name replaces the earlier entry; listeners hear only of the new one
		// being added, with no deletion for the replaced one.
		fTags.put(tagInfo.getName(), tagInfo);
		
		Iterator listenerIter = fListeners.iterator();
		while (listenerIter.hasNext())
		{
			ITagInformationIndexListener listener = (ITagInformationIndexListener) listenerIter.next();
			listener.tagInformationAdded(tagInfo);
		}
	}
	
	protected void deleteTag(XMLName name)
	{
		// Listeners are notified only when the name is present; removing an absent name does
		// nothing.
		if (fTags.containsKey(name))
		{
			ITagInformation tagInfo = (ITagInformation) fTags.get(name);
			Iterator listenerIter = fListeners.iterator();
			while (listenerIter.hasNext())
			{
				ITagInformationIndexListener listener = (ITagInformationIndexListener) listenerIter.next();
				listener.tagInformationDeleted(tagInfo);
			}
		}
		
		fTags.remove(name);
	}

	public ITagInformation getTagInformation(String rawTagName, IMXMLDataProvider document)
	{
		assert CMFactory.hasLockObject();
		
		HashMap prefixToXmlNamespaceMap = getPrefixToXmlNamespaceMap(document);
		XMLName tagName = new PrefixedXMLName(rawTagName, prefixToXmlNamespaceMap);
		
		return getTagInformation(tagName, null);
	}
	
	public ITagInformation getTagInformation(String rawTagName, String rawContextTag, IMXMLDataProvider document)
	{
		assert CMFactory.hasLockObject();
		
		HashMap prefixToXmlNamespaceMap = getPrefixToXmlNamespaceMap(document);
		XMLName tagName = new PrefixedXMLName(rawTagName, prefixToXmlNamespaceMap);
		XMLName context = new PrefixedXMLName(rawContextTag, prefixToXmlNamespaceMap);
		
		return getTagInformation(tagName, context);
	}
	
	public ITagInformation getTagInformation(XMLName tagName)
	{
		assert CMFactory.hasLockObject();

		return getTagInformation(tagName, null);
	}
	
	public ITagInformation getTagInformation(XMLName tagName, XMLName context)
	{
		assert CMFactory.hasLockObject();

		// A tag is returned at once only if extra information was attached by a lookup without
		// context; otherwise the store is queried again and the result reattached.
		ITagInformation tagInfo = (ITagInformation) fTags.get(tagName);
		TagInformation tagInformation = null;
		
		// Check to make sure we've added our extra information.
		if (tagInfo instanceof TagInformation && context == null)
		{
			tagInformation = (TagInformation) tagInfo;
			// getExtraInformationSet stays true even after addExtraTagInformation(null), so a tag
			// with no extra information still takes this fast path on later lookups.
			if (tagInformation.getExtraInformationSet() && !fContextExtraTags.contains(tagInfo))
			{
				return tagInfo;
			}
		}
				
		if (fExtraTags != null)
		{
			// Example: a lookup with context C attaches C's extra information and marks the tag;
			// the next lookup without context misses the fast path because of the mark,
			// re-resolves, and clears the mark.
			ITagInformation information = fExtraTags.getTagInformation(tagName, context);			
			if (tagInfo != null)
			{
				// Attach the extra information (or none) to the base information.
				if (tagInfo instanceof TagInformation)
				{
					if (information != null && information instanceof ExtraTagInformation)
					{ 
						((TagInformation)tagInfo).addExtraTagInformation((ExtraTagInformation) information);
					}
					else
					{
						((TagInformation)tagInfo).addExtraTagInformation(null);
					}
					if (context != null)
					{
						fContextExtraTags.add(tagInfo);
					}
					else
					{
						fContextExtraTags.remove(tagInfo);
					}
				}
				
				return tagInfo;
			}
			// With no base tag for this name, the store's answer is returned as is, which may be
			// null or an ExtraTagInformation.
			return information;
		}
		
		// Reached only when there is no extra tag store.
		return null;
	}
	
	public String[] getTagNames(IMXMLDataProvider document)
	{
		assert CMFactory.hasLockObject();
		
		HashMap prefixToXmlNamespaceMap = getPrefixToXmlNamespaceMap(document);
		// Order follows the HashMap, so callers get no stable ordering.
		XMLName[] tags = (XMLName[]) fTags.keySet().toArray(new XMLName[] {});
		String[] theseTags = TagResolver.buildTagsWithPrefixes(tags, prefixToXmlNamespaceMap);
		if(fExtraTags!= null)
		{
			String[] extraTags = fExtraTags.getTagNames(document);
			
			ArrayList allTags = new ArrayList();
			allTags.addAll(Arrays.asList(theseTags));
			allTags.addAll(Arrays.asList(extraTags));
			// Names produced by both sources appear twice; no duplicates are removed.
			return (String[]) allTags.toArray(new String[]{});
		}
		else
		{
			return theseTags;
		}
	}
	
	public XMLName[] getUnmappedTagNames(IMXMLDataProvider document)
	{
		assert CMFactory.hasLockObject();

		// Get a map of the namespaces that are mapped in the document
		HashMap prefixToXmlNamespaceMap = getPrefixToXmlNamespaceMap(document);
		HashSet mappedNamespaces = new HashSet();
		Iterator iterator = prefixToXmlNamespaceMap.values().iterator();
		
		while (iterator.hasNext())
		{
			mappedNamespaces.add(iterator.next());
		}
		
		ArrayList unmappedTagNames = new ArrayList();
		
		// Look at the list of all known classes rather than just the list of tags.
		// A class could have multiple tags, hence the computation of the tags for each class.
		iterator = fNameMap.keySet().iterator();
		// Walks the known classes rather than fTags because one class may have several tags.
		while (iterator.hasNext())
		{
			String qualifiedClassName = (String) iterator.next();
			
			IClass classObj = (IClass) fNameMap.get(qualifiedClassName);
			
			//only add public classes
			if (classObj.hasModifier("public"))
			{
				XMLName[] tagNames = getTagsForClass(classObj);
				
				boolean isClassMapped = false;
				// Stops at the first tag whose namespace the document already maps; one mapped tag
				// makes the whole class mapped.
				for (int i = 0; (!isClassMapped && i < tagNames.length); ++i)
				{
					if (mappedNamespaces.contains(tagNames[i].getXmlNamespace()))
					{
						isClassMapped = true;
					}
				}
				
				// If the tags for a class returns at least one element, and none of its
				// namespaces is mapped, then it is an unmapped tag that can be added to the list
				if ((tagNames.length > 0) && !isClassMapped)
				{
					// Never put in tags whose namespace starts with the framework prefix.
					if (!tagNames[0].getXmlNamespace().startsWith(FRAMEWORK_PACKAGE_PREFIX))
					{
						// Only the first tag name is reported, even when a class has several.
						unmappedTagNames.add(tagNames[0]);
					}
				}
			}
		}
		return (XMLName[])unmappedTagNames.toArray(new XMLName[] {});
	}
	
	public HashMap getPrefixToXmlNamespaceMap(IMXMLDataProvider document)
	{
		assert CMFactory.hasLockObject();
		
		return TagResolver.getPrefixToXmlNamespaceMap(document);
	}
	
	public XMLName[] getTagsForClass(IClass classObj)
	{
		assert CMFactory.hasLockObject();
		
		String qualifiedName = classObj.getQualifiedName();
		// The component tag of a ClassNode is appended after the manifest names, so index 0 is a
		// manifest name whenever the manifests give any.
		List tags = fProject.resolveUsingManifests(qualifiedName);
		
		if (classObj instanceof ClassNode)
		{
			XMLName tagName = ((ClassNode)classObj).resolveToComponentTag();
			if (tagName != null)
			{
				tags.add((Object)tagName);
			}
		}
		
		return (XMLName[])tags.toArray(new XMLName[] {});
	}
	
	// Classes from the extra class path that still get tags
	private final HashSet fBuiltins = new HashSet( Arrays.asList( new String[] {
			"Array", "Boolean", "Number", "Object", "String"
	}));
	
	public void addClass(IClass classObj)
	{
		IPath filePath = new Path(classObj.getContainingFilePath());
		IPath extraClassPath = CMFactoryInternal.getManager().getExtraClassPath();
		// Example: a class named String under the extra class path is still indexed, while any
		// other class there is skipped.
		if(extraClassPath.isPrefixOf(filePath) && !fBuiltins.contains(classObj.getName()))
		{
			return;
		}
		
		if (!classObj.hasModifier("public"))
		{
			// only public classes get tags
			return;
		}
		
		String qualifiedName = classObj.getQualifiedName();
        // Interned key, so equal names share one string instance in the map.
        fNameMap.put(qualifiedName.intern(), classObj);
		
		XMLName[] tagNames = getTagsForClass(classObj);
						
		for (int i = 0; i < tagNames.length; i++)
		{
			TagInformation tag = new TagInformation(fProject, tagNames[i], classObj);
			addTag(tag);
		}
	}

	public void deleteClass(IClass classObj)
	{
		IPath filePath = new Path(classObj.getContainingFilePath());
		IPath extraClassPath = CMFactoryInternal.getManager().getExtraClassPath();
		// Unlike addClass, every class under the extra class path is ignored here, the builtin
		// names included, so their tags remain until reset.
		if(extraClassPath.isPrefixOf(filePath))
		{
			return;
		}

		String qualifiedName = classObj.getQualifiedName();
		
		fNameMap.remove(qualifiedName);
		
		// Tag names are recomputed from the manifests now, so they match those added only if
		// resolution gives the same names as at add time.
		XMLName[] tagNames = getTagsForClass(classObj);
				
		for (int i = 0; i < tagNames.length; i++)
		{
			deleteTag(tagNames[i]);
		}
	}
	
	public void beforeReset()
	{
		// Clears tags and the context marks but keeps fNameMap, listeners and the extra tag store.
		reset();
	}
	
	public ITagInformationStore getExtraTags()
	{
		assert CMFactory.hasLockObject();
		
		return fExtraTags;
	}
}
