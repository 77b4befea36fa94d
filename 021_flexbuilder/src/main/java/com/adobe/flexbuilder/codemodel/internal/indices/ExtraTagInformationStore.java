/*
 * Answers lookups for MXML tags that the schema model leaves out, using two maps that, among the
 * shown methods, only the constructor fills. fTags holds tags that match under any parent, such as
 * Script, Style and Binding. fContextTags holds tags known only as children of a parent, such as
 * operation under WebService. Names given with a document prefix are resolved to XMLName through
 * TagResolver's prefix map before lookup. The XMLName overload that takes a context tag does the
 * full search, the other lookups delegate to it or read fTags directly, and getTagNames lists the
 * names from both maps.
 */
package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.PrefixedXMLName;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * A class to resolve mxml tags to extra information which is not provided by
 * the schema model.
 */
public class ExtraTagInformationStore implements ITagInformationStore
{
	/**
	 * Maps a tag XMLName to its ExtraTagInformation for tags matched whatever their parent is.
	 */
	protected HashMap fTags; // tags

	/**
	 * Maps a parent tag XMLName to either one ExtraTagInformation or a HashSet of them, the tags
	 * known as its children; every reader tests for HashSet before casting, so new entries must
	 * use one of these two shapes.
	 */
	protected HashMap fContextTags; // needs to be hashmap so that you can get
									// by context AND TagName

	public ExtraTagInformationStore()
	{
		fTags = new HashMap();
		fContextTags = new HashMap();

		// Add the special tags which are not given to us by the Schema model.

		XMLName tagName = null;
		ExtraTagInformation tagInfo = null;

		tagName = new XMLName("http://www.adobe.com/2006/mxml", "Script");
		tagInfo = new ExtraTagInformation(tagName);

		// Each TagAttribute gets a name, an array that is empty unless values are listed, and a
		// flag that is true only for Binding's source and destination and for result and fault.
		tagInfo.addAttribute(new TagAttribute("source", new String[0], false));

		fTags.put(tagName, tagInfo);

		tagName = new XMLName("http://www.adobe.com/2006/mxml", "Style");
		tagInfo = new ExtraTagInformation(tagName);

		tagInfo.addAttribute(new TagAttribute("source", new String[0], false));

		fTags.put(tagName, tagInfo);

		tagName = new XMLName("http://www.adobe.com/2006/mxml", "Model");
		tagInfo = new ExtraTagInformation(tagName);

		tagInfo.addAttribute(new TagAttribute("id", new String[0], false));
		tagInfo.addAttribute(new TagAttribute("source", new String[0], false));

		fTags.put(tagName, tagInfo);

		tagName = new XMLName("http://www.adobe.com/2006/mxml", "XML");
		tagInfo = new ExtraTagInformation(tagName);

		tagInfo.addAttribute(new TagAttribute("id", new String[0], false));
		tagInfo.addAttribute(new TagAttribute("format", new String[] { "e4x",
				"xml" }, false));
		tagInfo.addAttribute(new TagAttribute("source", new String[0], false));
		tagInfo.addAttribute(new TagAttribute("xmlns", new String[0], false));

		fTags.put(tagName, tagInfo);

		tagName = new XMLName("http://www.adobe.com/2006/mxml", "XMLList");
		tagInfo = new ExtraTagInformation(tagName);

		tagInfo.addAttribute(new TagAttribute("id", new String[0], false));
		tagInfo.addAttribute(new TagAttribute("xmlns", new String[0], false));

		fTags.put(tagName, tagInfo);

		tagName = new XMLName("http://www.adobe.com/2006/mxml", "Binding");
		tagInfo = new ExtraTagInformation(tagName);

		tagInfo.addAttribute(new TagAttribute("source", new String[0], true));
		tagInfo
				.addAttribute(new TagAttribute("destination", new String[0],
						true));

		fTags.put(tagName, tagInfo);

		tagName = new XMLName("http://www.adobe.com/2006/mxml", "Metadata");
		tagInfo = new ExtraTagInformation(tagName);

		// Metadata and Component are registered without attributes, so lookups find them but they
		// carry no attribute list from this store.
		fTags.put(tagName, tagInfo);
		
		tagName = new XMLName("http://www.adobe.com/2006/mxml", "Component");
		tagInfo = new ExtraTagInformation(tagName);

		fTags.put(tagName, tagInfo);

		// These TagAttribute objects are added to both operation and method, so the two tags share
		// the same instances.
		TagAttribute nameAttr = new TagAttribute("name", new String[0], false);
		TagAttribute conAttr = new TagAttribute("concurrency", new String[] {
				"single", "last", "multiple" }, false);
		TagAttribute bindableAttr = new TagAttribute("makeObjectsBindable",
				new String[] { "true", "false" }, false);
		TagAttribute resultAttr = new TagAttribute("result", new String[0],
				true);
		TagAttribute faultAttr = new TagAttribute("fault", new String[0], true);

		tagInfo = new ExtraTagInformation(new XMLName(
				"http://www.adobe.com/2006/mxml", "operation"));
		tagInfo.addAttribute(conAttr);
		tagInfo.addAttribute(faultAttr);
		tagInfo.addAttribute(nameAttr);
		tagInfo.addAttribute(resultAttr);
		tagInfo.addAttribute(new TagAttribute("resultFormat", new String[] {
				"xml", "object", "e4x" }, false));
		tagInfo.addAttribute(bindableAttr);
		tagInfo.addChildTag(new ExtraTagInformation(new XMLName(
				"http://www.adobe.com/2006/mxml", "request")));
		// Keyed by the parent WebService; the same operation object also goes into the
		// RemoteObject set below, so both parents hold identical operation info.
		fContextTags.put(new XMLName("http://www.adobe.com/2006/mxml",
				"WebService"), tagInfo);

		HashSet<ExtraTagInformation> remoteObjectTags = new HashSet<ExtraTagInformation>();
		remoteObjectTags.add(tagInfo);

		tagInfo = new ExtraTagInformation(new XMLName(
				"http://www.adobe.com/2006/mxml", "String"));
		tagInfo.addAttribute(new TagAttribute("source", new String[0], false));
		// Keyed by String itself, so a String child of a String parent resolves to this entry with
		// its source attribute.
		fContextTags.put(new XMLName("http://www.adobe.com/2006/mxml",
				"String"), tagInfo);

		tagInfo = new ExtraTagInformation(new XMLName(
				"http://www.adobe.com/2006/mxml", "method"));
		tagInfo.addAttribute(conAttr);
		tagInfo.addAttribute(faultAttr);
		tagInfo.addAttribute(nameAttr);
		tagInfo.addAttribute(resultAttr);
		tagInfo.addAttribute(bindableAttr);
		tagInfo.addChildTag(new ExtraTagInformation(new XMLName(
				"http://www.adobe.com/2006/mxml", "arguments")));
		remoteObjectTags.add(tagInfo);
		// RemoteObject has two children, so its value is the set holding operation and method
		// rather than a single info.
		fContextTags.put(new XMLName("http://www.adobe.com/2006/mxml",
				"RemoteObject"), remoteObjectTags);

		// Registered under operation, so request looked up with operation as context gets xmlns
		// and the Array, Object, XML, String and Number children.
		tagInfo = new ExtraTagInformation(new XMLName(
				"http://www.adobe.com/2006/mxml", "request"));
		tagInfo.addAttribute(new TagAttribute("xmlns", new String[0], false));
		tagInfo.addChildTag(new ExtraTagInformation(new XMLName(
				"http://www.adobe.com/2006/mxml", "Array")));
		tagInfo.addChildTag(new ExtraTagInformation(new XMLName(
				"http://www.adobe.com/2006/mxml", "Object")));
		tagInfo.addChildTag(new ExtraTagInformation(new XMLName(
				"http://www.adobe.com/2006/mxml", "XML")));
		tagInfo.addChildTag(new ExtraTagInformation(new XMLName(
				"http://www.adobe.com/2006/mxml", "String")));
		tagInfo.addChildTag(new ExtraTagInformation(new XMLName(
				"http://www.adobe.com/2006/mxml", "Number")));
		
		fContextTags.put(new XMLName("http://www.adobe.com/2006/mxml",
				"operation"), tagInfo);

		tagInfo = new ExtraTagInformation(new XMLName(
				"http://www.adobe.com/2006/mxml", "arguments"));
		tagInfo.addChildTag(new ExtraTagInformation(new XMLName(
				"http://www.adobe.com/2006/mxml", "Array")));
		fContextTags.put(new XMLName("http://www.adobe.com/2006/mxml",
				"method"), tagInfo);
	}

	/**
	 * Rebuilt from the document on each call; every document-taking lookup calls this once per
	 * lookup.
	 */
	public HashMap getPrefixToXmlNamespaceMap(IMXMLDataProvider document)
	{
		return TagResolver.getPrefixToXmlNamespaceMap(document);
	}

	/**
	 * Resolves a prefixed tag name against the document and looks it up in
	 * the special tags.
	 */
	public ITagInformation getTagInformation(String rawTagName,
			IMXMLDataProvider document)
	{
		HashMap prefixToXmlNamespaceMap = getPrefixToXmlNamespaceMap(document);
		XMLName tagName = new PrefixedXMLName(rawTagName,
				prefixToXmlNamespaceMap);
		// Only fTags is consulted, so a tag known only from fContextTags, such as operation,
		// yields null here.
		Object temp = fTags.get(tagName);
		return (ITagInformation) temp;
	}

	/**
	 * Looks up a tag without a context tag.
	 */
	public ITagInformation getTagInformation(XMLName tagName)
	{
		// A null context skips the parent check and goes to fTags and then the context-tag scans,
		// so unlike the document overload this can answer for operation or method.
		return getTagInformation(tagName, null);
	}

	/**
	 * Gets the prefixed names of all known special and child tags.
	 * 
	 * @param document
	 *            Document to search.
	 * @return The names of all tags.
	 */
	public String[] getTagNames(IMXMLDataProvider document)
	{
		HashMap prefixToXmlNamespaceMap = getPrefixToXmlNamespaceMap(document);

		XMLName[] tags = (XMLName[]) fTags.keySet().toArray(new XMLName[0]);

		ArrayList list = new ArrayList(Arrays
				.asList(TagResolver.buildTagsWithPrefixes(tags,
						prefixToXmlNamespaceMap)));

		// Child names follow the special tags; operation appears twice because the same info sits
		// under WebService and inside the RemoteObject set.
		list.addAll(Arrays.asList(TagResolver.buildTagsWithPrefixes(
				getChildTags(), prefixToXmlNamespaceMap)));

		return (String[]) list.toArray(new String[0]);
	}

	/**
	 * Resolves the prefixed tag and context tag names against the document
	 * and looks up the tag within that context.
	 */
	public ITagInformation getTagInformation(String rawTagName,
			String rawContextTag, IMXMLDataProvider document)
	{
		HashMap prefixToXmlNamespaceMap = getPrefixToXmlNamespaceMap(document);
		XMLName tagName = new PrefixedXMLName(rawTagName,
				prefixToXmlNamespaceMap);
		// Both names resolve against the same prefix map.
		XMLName context = new PrefixedXMLName(rawContextTag,
				prefixToXmlNamespaceMap);
		return getTagInformation(tagName, context);
	}

	/**
	 * Looks up a tag, first within the given context tag, then among the
	 * special tags, and finally among all context tags.
	 */
	public ITagInformation getTagInformation(XMLName tagName, XMLName contextTag)
	{
		Object object = null;
		ITagInformation retVal = null;

		// Example: request with context operation finds the request info stored under operation
		// and returns it at once; a context that is no key, such as request, falls through to the
		// later stages.
		if (contextTag != null)
		{
			object = fContextTags.get(contextTag);

			if (object != null)
			{
				if (object instanceof HashSet)
				{
					Iterator iterator = ((HashSet) object).iterator();

					ExtraTagInformation next = null;

					while (iterator.hasNext())
					{
						next = (ExtraTagInformation) iterator.next();

						// Only names are compared; the first child with an equal name is returned.
						if (next.getName().equals(tagName))
						{
							retVal = next;
							return retVal;
						}
					}
				}
				else
				{
					if (((ExtraTagInformation) object).getName().equals(tagName))
					{
						retVal = (ITagInformation) object;
						return retVal;
					}
				}
			}
		}

		// Special tags win over context tags, so XML without a matching context gets its fTags
		// entry with id, format, source and xmlns.
		retVal = (ITagInformation) fTags.get(tagName);

		if (retVal == null)
		{
			// check the context tags for add-on tags

			ExtraTagInformation info = null;
			ExtraTagInformation next = null;
			Iterator iter = null;
			// First scan: if the tag is itself a parent, build a fresh info named after it whose
			// children are the infos stored under it; keys are unique, so at most one key matches.
			Iterator it = fContextTags.keySet().iterator();

			while (it.hasNext())
			{
				object = it.next();

				if (object.equals(tagName))
				{
					info = new ExtraTagInformation((XMLName) object);
					object = fContextTags.get(object);
					if (object instanceof HashSet)
					{
						iter = ((HashSet) object).iterator();
						while (iter.hasNext())
						{
							info.addChildTag((ITagInformation) iter.next());
						}
					}
					else if (object instanceof ITagInformation)
					{
						info.addChildTag((ITagInformation) object);
					}
				}
			}

			// Second scan: find the tag as a child under any parent and return on the first hit,
			// copying its attributes into the info from the first scan when there is one. Example:
			// method gets child arguments from the first scan, then concurrency, fault, name,
			// result and makeObjectsBindable from the RemoteObject set.
			it = fContextTags.entrySet().iterator();

			while (it.hasNext())
			{
				object = it.next();

				// Which parent is hit first follows HashMap order; for operation both parents hold
				// the same object, so the result does not change.
				if (object != null)
				{
					if (((Map.Entry) object).getValue() instanceof HashSet)
					{
						Iterator iterator = ((HashSet) ((Map.Entry) object)
								.getValue()).iterator();

						while (iterator.hasNext())
						{
							next = (ExtraTagInformation) iterator.next();

							if (next.getName().equals(tagName))
							{
								if (info != null)
								{
									ITagAttribute[] attrs = next
											.getTagAttributes();
									for (int i = 0; i < attrs.length; i++)
									{
										info.addAttribute(attrs[i]);
									}
									retVal = info;

									return retVal;
								}
								else
								{
									retVal = next;
									return retVal;
								}
							}
						}
					}
					else
					{
						if (((ITagInformation) ((Map.Entry) object).getValue())
								.getName().equals(tagName))
						{
							retVal = (ITagInformation) ((Map.Entry) object)
									.getValue();
							if (info != null)
							{
								ITagAttribute[] attrs = retVal
										.getTagAttributes();
								for (int i = 0; i < attrs.length; i++)
								{
									info.addAttribute(attrs[i]);
								}
								retVal = info;
							}
							return retVal;
						}
					}
				}
			}
			// Reached when the tag is a parent but never a child, as with RemoteObject, which
			// yields an attribute-less info with children operation and method; otherwise retVal
			// stays null.
			if (info != null)
			{
				retVal = info;
			}
		}

		return retVal;

	}

	/**
	 * Gets the names of all tags registered under a context tag.
	 */
	public XMLName[] getChildTags()
	{
		// Flattens every fContextTags value, single or set, into a list of child names, keeping
		// duplicates.
		Iterator it = fContextTags.keySet().iterator();
		Object object = null;
		ArrayList list = new ArrayList();
		Iterator iter = null;
		while (it.hasNext())
		{
			object = fContextTags.get(it.next());

			if (object != null)
			{
				if (object instanceof HashSet)
				{
					iter = ((HashSet) object).iterator();

					while (iter.hasNext())
					{
						list.add(((ExtraTagInformation) iter.next())
								.getName());
					}
				}
				else
				{
					list.add(((ExtraTagInformation) object).getName());
				}

			}
		}
		return (XMLName[]) list.toArray(new XMLName[0]);
	}
}
