package com.adobe.flexbuilder.codemodel.internal.parsing;

import com.adobe.flexbuilder.codemodel.common.PrefixedXMLName;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.internal.common.ASImportTarget;
import com.adobe.flexbuilder.codemodel.internal.indices.IClassInheritanceIndex;
import com.adobe.flexbuilder.codemodel.mxml.MXMLData;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.HashMap;

/**
 * This class converts MXML names to their equivalent ActionScript names, including namespace resolution/conversion and tag-name conversion.
 */
public class MXMLToASTypeConverter {
	/**
	 * Create an object for the given MXML data. This object will resolve namespaces and MXML names for elements in this
	 * MXML data.
	 */
	public MXMLToASTypeConverter(MXMLData mxmlData, IProject project) {
		// Collect the URIs for the prefixes and
		// install the namespace prefixes.
		mxmlData.fillInNamespaces(fNamespaces);
		fProject = project;
		// Without a project, both indices stay null, so getAttribute always returns null and
		// getClassNameForTag returns null.
		fTagIndex = project == null ? null : (ITagInformationIndex) project.getIndex("tagInfo");
		fClassInheritanceIndex = project == null ? null : (IClassInheritanceIndex) project.getIndex("classInheritance");
		fTagEvents = new HashMap();
	}

	/**
	 * Build the XMLName for the given raw tag name.
	 */
	public XMLName getTagName(String rawTagName) {
		return new PrefixedXMLName(rawTagName, fNamespaces);
	}

	/**
	 * Build the qualified ActionScript name for the given raw tag name.
	 */
	public String convert(String rawTagName) {
		XMLName         tagName = new PrefixedXMLName(rawTagName, fNamespaces);
		String          className = convert(tagName);
		return className;
	}

	/**
	 * Build the qualified ActionScript name for the given tag name.
	 */
	public String convert(XMLName tagName) {
		return getClassNameForTag(tagName);
	}

	/**
	 * Return the attribute of the given tag with the given name, or null if it isn't known.
	 */
	public ITagAttribute getAttribute(XMLName tagName, String attribName) {
		HashMap     tagAttributes = new HashMap();
		// Attribute maps are cached per tag name once found. Tags missing from the index are not
		// cached and are looked up again on every call.
		if (fTagEvents.containsKey(tagName))
		{
			tagAttributes = (HashMap)fTagEvents.get(tagName);
		} else if (fTagIndex != null && fClassInheritanceIndex != null)
		{
			// search through the index
			ITagInformation tagInfo = fTagIndex.getTagInformation(tagName);
			if (tagInfo != null)
			{
				ITagAttribute[] attribList = tagInfo.getTagAttributes();
				tagAttributes = new HashMap();
				for (int idx = 0; idx < attribList.length; ++idx)
					tagAttributes.put(attribList[idx].getName(), attribList[idx]);
				fTagEvents.put(tagName, tagAttributes);
			}
		}
		return (ITagAttribute)tagAttributes.get(attribName);
	}

    public String getClassNameForTag(XMLName tagName){
        // First, try resolving the ActionScript type using manifests. This
        // handles both standard Flex SDK MXML tags (like <mx:Button/>) and
        // custom components (like <mylib:MyButton/>)
    	if (fProject == null)
    		return null;
		String className = fProject.resolveUsingManifests(tagName);
		// An empty result from the manifests counts as unresolved, and the namespace-based
		// fallback is tried.
		if ((null != className) && (! className.equals("")) ) {
			return className;
		}
		// Something went wrong while trying to resolve this tag using
		// manifests. We can still try an alternative algorithm
		// that might work for some tags.
		ASImportTarget target = ASImportTarget.buildImportFromXMLNamespace(tagName.getXmlNamespace());
		if (null != target) {
			// This fallback can only build a qualified name from the namespace and the local name;
			// it does not check that the class exists.
			return target.getQualifiedName(tagName.getName());
		}
		// No luck; the tagName wasn't valid :(
		return null;
	}

	/**
	 * Data about the current namespaces
	 */
	protected HashMap                    fNamespaces = new HashMap();
	/**
	 * Data about tag event data; keyed by tag name; contains hashes that have the form { (String) attribName, (ITagAttribute) attrib }.
	 */
	protected HashMap					fTagEvents;
	/**
	 * Data about the tags that we are processing; this can be null if it isn't retrievable or hasn't been loaded.
	 */
	protected ITagInformationIndex      fTagIndex;
	/**
	 * Data about class inheritance; this can be null if it isn't retrievable or hasn't been loaded.
	 */
	protected IClassInheritanceIndex	fClassInheritanceIndex;
	/**
	 * Used to resolve tags using manifests and to look up indices.
	 */
	protected IProject		fProject;
}
