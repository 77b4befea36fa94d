package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagAdapter;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.internal.tree.ClassNode;
import com.adobe.flexbuilder.codemodel.internal.tree.MxmlIdAttribute;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class TagInformation implements ITagInformation
{
	protected IClass			fClass;
	protected IProject			fProject;
	protected XMLName			fTagName;
	private ExtraTagInformation fExtraInformation;
	private boolean				fExtraInformationSet = false;
	
	/**
	 * Creates a new TagInformation with the specified name in the context 
	 * of the specified IProject that represents the specified IClass.
	 *
	 * @param	project		IProject that this classNode is part of
	 * @param	tagName		Name of the tag
	 * @param	tagClass	Actual MXML class for this tag
	 *
	 */
	public TagInformation(IProject project, XMLName tagName, IClass tagClass)
	{
		fTagName = tagName;
		fProject = project;
		fClass = tagClass;
		
		fExtraInformationSet = false;
	}
	
	/**
	 * Adds and links together extra information relating to this tag information.
	 *
	 * @param	evi	Extra Information linked to this class 
	 *
	 */
	public void addExtraTagInformation(ExtraTagInformation evi)
	{
		fExtraInformationSet = true;
		fExtraInformation = evi;
	}
	
	/**
	 * Returns whether or not the extra information was already set or not
	 *
	 * @return	boolean 		whether or not the extra information was already set 
	 *
	 */
	public boolean getExtraInformationSet()
	{
		return fExtraInformationSet;
	}
	
	/**
	 * Computes the complete set of attributes and adds them to a map, with the 
	 * name of the attribute as the key
	 *
	 * @return	HashMap 		a map with ITagAttributes as values, and the name of the attribute as the key 
	 *
	 */
	private HashMap buildTagAttributesFromClass()
	{
		HashMap attributes = new HashMap();
		// Ancestors are walked in the order getAncestry returns them; with first-wins
		// de-duplication below, an attribute from an earlier ancestor shadows a same-named one
		// from a later ancestor within the same category.
		IClass[] ancestry = fClass.getAncestry();
		ArrayList eventAttributes = new ArrayList(1000);
		ArrayList inspectableAttributes = new ArrayList(1000);
		ArrayList effectAttributes = new ArrayList(1000);
		ArrayList styleAttributes = new ArrayList(1000);
		
		HashSet excludedEffectAttributes = new HashSet();
		HashSet excludedEventAttributes = new HashSet();
		HashSet excludedInspectableAttributes = new HashSet();
		HashSet excludedStyleAttributes = new HashSet();
		
		// Go through the ancestry, building the list of excluded attributes.
		for (int j = 0; j < ancestry.length; j++)
		{
			if (ancestry[j] instanceof ClassNode)
			{
				excludedEffectAttributes.addAll(Arrays.asList(((ClassNode) ancestry[j]).getExcludedEffectAttributes()));
				excludedEventAttributes.addAll(Arrays.asList(((ClassNode) ancestry[j]).getExcludedEventAttributes()));
				excludedInspectableAttributes.addAll(Arrays.asList(((ClassNode) ancestry[j]).getExcludedInspectableAttributes()));
				excludedStyleAttributes.addAll(Arrays.asList(((ClassNode) ancestry[j]).getExcludedStyleAttributes()));
			}
		}
		
		// Go through the ancestry getting attributes from the classNode.
		// Those not excluded are associated with the tag and will be displayed.
		for (int i = 0; i < ancestry.length; i++)
		{
			if (ancestry[i] instanceof ClassNode)
			{
				// If this is a ClassNode, get all of the attributes out of it. But check to
				// see if they have been excluded or not.
				ClassNode ancestor = (ClassNode) ancestry[i];
				ITagAttribute[] classAttributes = ancestor.getAttributes();
				for (int attr = 0; attr < classAttributes.length; attr++) 
				{
					// Only the four known attribute kinds are collected; any other ITagAttribute
					// returned by getAttributes is dropped here.
					if (classAttributes[attr] instanceof TagEventAttribute)
					{
						if (!excludedEventAttributes.contains(classAttributes[attr].getName()))
						{
							eventAttributes.add(classAttributes[attr]);
						}
					}
					else if (classAttributes[attr] instanceof TagInspectableAttribute)
					{
						if (!excludedInspectableAttributes.contains(classAttributes[attr].getName()))
						{
							inspectableAttributes.add(classAttributes[attr]);
						}
					}
					else if (classAttributes[attr] instanceof TagEffectAttribute)
					{
						if (!excludedEffectAttributes.contains(classAttributes[attr].getName()))
						{
							effectAttributes.add(classAttributes[attr]);
						}
					}
					else if (classAttributes[attr] instanceof TagStyleAttribute)
					{
						if (!excludedStyleAttributes.contains(classAttributes[attr].getName()))
						{
							styleAttributes.add(classAttributes[attr]);
						}
					}
				}
			}
		}

		// Now we've got a list of attributes. We only want to keep unique attributes. If 
		// we've already seen one with that name, then we'll ignore it, No need to add it into the map.
		// Attributes added first are not overwritten by later ones.
		
		// First we make sure all events are included
		int numEvents = (eventAttributes.size());
		for (int i = 0; i < numEvents; i++) 
		{
			ITagAttribute attribute = (ITagAttribute) eventAttributes.get(i);
			String attributeName = attribute.getName();
			if (!attributes.containsKey(attributeName))
			{
				attributes.put(attributeName, attribute);
			}
		}
		
		// Next we make sure all inspectable attributes are included
		int numInspectables = (inspectableAttributes.size());
		for (int i = 0; i < numInspectables; i++) 
		{
			ITagAttribute attribute = (ITagAttribute) inspectableAttributes.get(i);
			String attributeName = attribute.getName();
			if (!attributes.containsKey(attributeName))
			{
				attributes.put(attributeName, attribute);
			}
		}

		// If the inspectable attributes did not supply an id, add it in
		// manually; applications never get an id attribute.
		boolean isApplication = fClass.isInstanceOf("mx.core.Application");
		if(!attributes.containsKey("id") && !isApplication)
		{
			IMetaAttribute	idInspectableAttribute = MxmlIdAttribute.getInstance().getMetaAttributes().getFirstMetaAttributeByName("Inspectable");
			attributes.put("id", 
					new TagInspectableAttribute(MxmlIdAttribute.getInstance(), idInspectableAttribute));
		}
		else if(isApplication)
		{
			// Removal happens even when an inspectable supplied an id, so an application's map
			// never carries an id from the inspectable or event pass.
			attributes.remove("id");
		}
		
		// Followed by effect attributes
		int numEffects = (effectAttributes.size());
		for (int i = 0; i < numEffects; i++) 
		{
			ITagAttribute attribute = (ITagAttribute) effectAttributes.get(i);
			String attributeName = attribute.getName();
			if (!attributes.containsKey(attributeName))
			{
				attributes.put(attributeName, attribute);
			}
		}
		
		int numStyles = (styleAttributes.size());
		for (int i = 0; i < numStyles; i++) 
		{
			ITagAttribute attribute = (ITagAttribute) styleAttributes.get(i);
			String attributeName = attribute.getName();
			if (!attributes.containsKey(attributeName))
			{
				attributes.put(attributeName, attribute);
			}
		}
		
		return attributes;
	}
	
	/**
	 * Computes the attributes of this tag from its class, with the attributes
	 * of the extra information, if any, added on top.
	 *
	 * @return	Map 	a map with ITagAttributes as values, and the name of the attribute as the key
	 *
	 */
	public Map computeTagAttributes()
	{
		// The map is rebuilt on every call; nothing is cached on this object.
		HashMap attributeMap = buildTagAttributesFromClass();
		if(fExtraInformation != null)
		{
			// Unlike the class attributes, extra attributes overwrite same-named entries, so extra
			// information always wins over anything derived from the class.
			ITagAttribute[] attrs = fExtraInformation.getTagAttributes();
			for(int i = 0; i < attrs.length; i++)
			{
				attributeMap.put(attrs[i].getName(), attrs[i]);
			}
		}
		
		return attributeMap;
	}
	
	/**
	 * Return the tag name
	 *
	 * @return	XMLName which represents the tag in the complete system
	 *
	 */
	public XMLName getName()
	{
		return fTagName;
	}
	
	/**
	 * Returns the class associated with the tag
	 *
	 * @return	IClass that represents the MXML class
	 *
	 */
	public IClass getClassForTag()
	{
		return fClass;
	}

	protected void dumpAttributes()
	{
		try
		{
			// Failures while fetching or printing are swallowed, so this never throws to its
			// caller.
			ITagAttribute[] attributes = getTagAttributes();		

			dumpAttributes(attributes);
		}
		catch(Exception e) {}
	}
	
	protected void dumpAttributes(ITagAttribute[] attributes)
	{
		for (int i = 0; i < attributes.length; i++) 
		{
			ITagAttribute tagAttr = attributes[i];
			System.out.print("  " + tagAttr.getName() + " - " + tagAttr.isActionScript() + " - ");
			String[] possibleValues = tagAttr.getDefaultValues();

			// These are only here for enumeration types
			
			for (int index = 0; index < possibleValues.length; index++)
			{
				System.out.print((index == 0?"":", ") + possibleValues[index]);
			}
			System.out.println("");
		}	
		
	}
	
	/**
	 * Get the TagAttribute corresponding to the name passed in, or null if it
	 * does not exist
	 *
	 * @param	name	Name of the attribute to fetch
	 *
	 * @return	ITagAttribute if the name is valid, or null
	 *
	 */
	public ITagAttribute getTagAttribute(String name)
	{
		// A project without a "tagAttribute" index yields null for every name rather than an
		// error.
		ITagAttributeIndex index = (ITagAttributeIndex)fProject.getIndex("tagAttribute");
		if (index != null)
		{
			return index.getTagAttribute(this, name);
		}
		
		return null;
	}
	
	/**
	 * Get the attributes associated with this tagInformation. 
	 *
	 * @return	ITagAttribute[]
	 *
	 */
	public ITagAttribute[] getTagAttributes()
	{
		ITagAttributeIndex index = (ITagAttributeIndex) fProject.getIndex("tagAttribute");
		if (index != null)
		{
			return index.getTagAttributes(this);
		}
		
		// An empty array, never null, is returned when the project has no "tagAttribute" index.
		return new ITagAttribute[0];
	}

	/**
	 * Returns the tag name
	 *
	 * @return	String
	 *
	 */
	public String toString()
	{
		return fTagName.toString();
	}
	
	/**
	 * Returns the attributes of this tag, followed by the child tags of the
	 * extra information, if any
	 *
	 * @return	ITagAdapter[]
	 *
	 */
	public ITagAdapter[] getChildTags()
	{
		if (fExtraInformation != null)
		{
			// Attributes come first and extra child tags follow; the copy into a new list is
			// needed because Arrays.asList gives a fixed-size list that cannot take addAll.
			ArrayList list = new ArrayList(Arrays.asList(getTagAttributes()));
			list.addAll(Arrays.asList(fExtraInformation.getChildTags()));
			return (ITagAdapter[]) list.toArray(new ITagAdapter[]{});
		}
		else
		{
			// Not the child tags, but the attributes, which for a ITagInformation provide a list 
			// of their children as well.
			return getTagAttributes();
		}
	}
	
	/**
	 * Returns the name of the tag including the prefix
	 *
	 * @param	prefix	The prefix used for the uri
	 *
	 * @return	String	the name of the tag
	 *
	 */
	public String getTagName(String prefix)
	{
		// An empty prefix gives the bare local name; a prefix such as "mx:Button" is cut at its
		// first colon, so "mx:Button" with tag name Button gives "mx:Button". A null prefix throws
		// here.
		String p = prefix;
		if (p.length() > 0)
		{
			int pos = prefix.indexOf(':');
			if (pos != -1)
				p = prefix.substring(0, pos);
			
			return p + ":" + fTagName.getName();
		}
		else
		{
			return fTagName.getName();
		}
	}

}
