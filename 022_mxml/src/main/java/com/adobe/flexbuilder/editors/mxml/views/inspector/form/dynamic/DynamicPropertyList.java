/*
 * Builds, for one project, a map from component tag ids of the form namespace:name to inspector
 * property prototypes, read from each design XML document that the DesignManager returns for the
 * project. Parsing runs in two passes, so that a component's use attribute can name another
 * component whose local properties are already registered. Lookups hand out fresh copies made with
 * newIPropertyFromObject rather than the stored prototypes. A component with no entry falls back
 * to the first ancestor class that has a tag recorded in fClassToTag.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.internal.design.Design;
import com.adobe.flexbuilder.codemodel.internal.design.DesignManager;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.FileProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineColorProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineComboProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineScaleProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineTextProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.TagUtilities;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.XMLUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.xml.parsers.FactoryConfigurationError;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Manages the list of dynamic properties defined in the design XML of a project.
 * DynamicPropertyManager keeps one such list per project.
 */
public class DynamicPropertyList
{
	// Used for hash map initialization
	private static final int INITIAL_CAPACITY = 60;
	
	/**
	 * Holds the ordered property prototypes for one component.
	 */
	private static class PropertyStore
	{
		public ArrayList fCommon;
		
		public PropertyStore()
		{
			fCommon = new ArrayList();
		}
	}

	/**
	 * fComponents maps a tag id to its PropertyStore, and fClassToTag maps the class name from
	 * TagUtilities back to the tag id for the ancestor fallback.
	 */
	private HashMap fComponents;
	private HashMap fClassToTag;
	
	/**
	 * This one shared zero-length array is returned whenever nothing is found.
	 */
	private static final IProperty[] EMPTY_PROPERTY_LIST = new IProperty[0];
	
	public DynamicPropertyList(IActionScriptProject project)
	{
		fComponents = new HashMap(INITIAL_CAPACITY);
		fClassToTag = new HashMap(INITIAL_CAPACITY);

		Design[] design = DesignManager.getDefault().getDesign(project);
		
		// Every document adds to the same maps, so a component listed in more than one design has
		// its properties appended.
		for (int i = 0; i < design.length; i++)
			parse(design[i].getDesignXml());
	}
	
	private void parse(Document document) throws FactoryConfigurationError
	{
		// A design without XML is skipped.
		if (document == null)
			return;

		try
		{
			// Get the components
			NodeList components = XMLUtil.selectNodes(document,
					"design/components/component"); //$NON-NLS-1$

			// First, create properties without inheritance
			int num = components.getLength();

			for (int i = 0; i < num; i++)
			{
				Element component = (Element) components.item(i);
				
				// Get the namespace and name
				String namespace = component.getAttribute("namespace");
				String name = component.getAttribute("name");
				String id = namespace + ":" + name;
				
				// Get the properties node and all its children
				Element properties = (Element) XMLUtil.selectSingleNode(
						component, "mxmlProperties");

				if (properties != null)
				{
					// Create the properties in for this component
					NodeList list = properties.getChildNodes();

					// Child nodes include text and comment nodes; their names, and any unknown
					// element names, match no branch and are skipped. Element order sets the
					// property order.
					for (int c = 0; c < list.getLength(); c++)
					{
						Node node = list.item(c);
						String nodeName = node.getNodeName();
						
						// Create appropriate properties
						if (nodeName.equals("textfield"))
						{
							createTextProperty(id, node.getAttributes());
						}
						else if (nodeName.equals("combo"))
						{
							createComboProperty(id, node.getAttributes());
						}
						else if (nodeName.equals("colorpicker"))
						{
							createColorChooser(id, node.getAttributes());
						}
						else if (nodeName.equals("filepicker"))
						{
							createFileChooser(id, node.getAttributes());
						}
						else if (nodeName.equals("slider"))
						{
							createSliderProperty(id, node.getAttributes());
						}
						else if (nodeName.equals("rowcolsize"))
						{
							createConstraintSizeProperty(id, node.getAttributes());
						}
					}
				}
			}

			// Now, add on inherited properties
			for (int i = 0; i < num; i++)
			{
				Element component = (Element) components.item(i);
				
				// Get the namespace and name
				String namespace = component.getAttribute("namespace");
				String name = component.getAttribute("name");
				String id = namespace + ":" + name;
				
				// Get the properties node and all its children
				Element properties = (Element) XMLUtil.selectSingleNode(
						component, "mxmlProperties");

				if (properties != null)
				{
					// A non-empty use names the parent tag id; a component with use but no local
					// properties gets registered here for the first time.
					String use = properties.getAttribute("use");
					// Inheritance is resolved in document order: a parent handled earlier in this
					// pass contributes its merged list, while a parent handled later contributes
					// only its local list.
					if (use.length() > 0)
					{
						// Get the properties for this use
						IProperty[] parentProperties = getPropertiesForComponent(use);
						
						// Generate a new list of properties that includes the 
						// inherited properties plus the local properties
						ArrayList list = new ArrayList(parentProperties.length);
						
						// The parent's list comes through getPropertiesForComponent, so the
						// ancestor fallback applies to it and its properties come before the local
						// ones.
						for (int t = 0; t < parentProperties.length; t++)
						{
							list.add(parentProperties[t].newIPropertyFromObject());
						}

						IProperty[] currentProperties = getPropertiesForExactComponent(id);
						list.addAll(Arrays.asList(currentProperties));
						
						PropertyStore items = new PropertyStore();
						items.fCommon = list;
						// This replaces the store from the first pass, so the merged list is what
						// lookups see.
						fComponents.put(id, items);
						fClassToTag.put(TagUtilities.getClassNameForTag(id), id);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any exception stops the rest of this document, but properties already added stay
			// registered.
			MXMLPlugin.log("Could not parse describer", e);
		}
	}

	private void createSliderProperty(String component, NamedNodeMap attributes)
	{
		Node attrId = attributes.getNamedItem("id");
		// The id and name attributes are required; if either is missing, a NullPointerException
		// reaches the handler in parse and ends that document.
		String id = attrId.getNodeValue();

		Node attrName = attributes.getNamedItem("name");
		String name = attrName.getNodeValue();

		// A missing or non-integer attribute keeps its default; for example min="abc" with
		// max="20" gives a range of 0 to 20 in steps of 1.
		int min = 0;
		int max = 10;
		int increment = 1;
		
		Node attr = attributes.getNamedItem("min");
		if (attr != null)
		{
			try
			{
				min = Integer.parseInt(attr.getNodeValue());
			}
			catch (Exception e)
			{
				
			}
		}

		attr = attributes.getNamedItem("max");
		if (attr != null)
		{
			try
			{
				max = Integer.parseInt(attr.getNodeValue());
			}
			catch (Exception e)
			{
				
			}
		}

		attr = attributes.getNamedItem("increment");
		if (attr != null)
		{
			try
			{
				increment = Integer.parseInt(attr.getNodeValue());
			}
			catch (Exception e)
			{
				
			}
		}
		
		InlineScaleProperty prop = new InlineScaleProperty(id, name, min, max, increment);
		add(component, prop);
	}

	private void createFileChooser(String component, NamedNodeMap attributes)
	{
		Node attrId = attributes.getNamedItem("id");
		String id = attrId.getNodeValue();

		Node attrName = attributes.getNamedItem("name");
		String name = attrName.getNodeValue();

		FileProperty prop = new FileProperty(id, name);
		
		Node attr = attributes.getNamedItem("wrapInEmbed");
		// Boolean.valueOf yields true only for "true" in any case; any other text gives false.
		if (attr != null)
			prop.setWrapInEmbed(Boolean.valueOf(attr.getNodeValue()));
		
		add(component, prop);
	}

	private void createColorChooser(String component, NamedNodeMap attributes)
	{
		Node attrId = attributes.getNamedItem("id");
		String id = attrId.getNodeValue();

		Node attrName = attributes.getNamedItem("name");
		String name = attrName.getNodeValue();
		
		InlineColorProperty prop = new InlineColorProperty(id, name);
		
		add(component, prop);
	}

	private void createComboProperty(String component, NamedNodeMap attributes)
	{
		Node attrId = attributes.getNamedItem("id");
		String id = attrId.getNodeValue();

		Node attrName = attributes.getNamedItem("name");
		String name = attrName.getNodeValue();
		
		InlineComboProperty prop = new InlineComboProperty(id, name);
		
		add(component, prop);
	}

	private void createTextProperty(String component, NamedNodeMap attributes)
	{
		Node attrId = attributes.getNamedItem("id");
		String id = attrId.getNodeValue();

		Node attrName = attributes.getNamedItem("name");
		String name = attrName.getNodeValue();
		
		Node attrMultiline = attributes.getNamedItem("multiLine");
		// When multiLine is absent, the field is single-line.
		String isMultiLine = "false";
		
		if (attrMultiline != null)
			isMultiLine = attrMultiline.getNodeValue();
		
		InlineTextProperty prop = new InlineTextProperty(id, name);
		prop.setIsMutliLine(Boolean.valueOf(isMultiLine));
		
		add(component, prop);
	}

	private void createConstraintSizeProperty(String component, NamedNodeMap attributes)
	{
		Node attrId = attributes.getNamedItem("id");
		String id = attrId.getNodeValue();

		Node attrName = attributes.getNamedItem("name");
		String name = attrName.getNodeValue();
		
		RowColSizeProperty prop = new RowColSizeProperty(id, name);
		add(component, prop);
	}

	private void add(String component, IProperty prop)
	{
		// Only the first property for a component registers its class-name mapping.
		if (fComponents.containsKey(component))
		{
			// Add property to pre-existing list
			PropertyStore list = (PropertyStore) fComponents.get(component);
			list.fCommon.add(prop);
		}
		else
		{
			// Add new list
			PropertyStore list = new PropertyStore();
			ArrayList temp = new ArrayList(8);
			temp.add(prop);
			
			list.fCommon = temp;
			fComponents.put(component, list);
			fClassToTag.put(TagUtilities.getClassNameForTag(component), component);
		}
	}

	public IProperty[] getPropertiesForComponent(String componentId)
	{
		IProperty[] result = getPropertiesForExactComponent(componentId);
		// An exact entry wins over any ancestor's entry.
		if (result.length > 0)
			return result;

		String newId = null;
		
		// we need to get the super classes and check to see if any of them has known properties
		synchronized (CMFactory.getLockObject()) 
		{
			IClass cls = TagUtilities.getClassForTag(componentId);
			if (cls != null)
			{
				IClass[] ancest = cls.getAncestry();	
				
				// Skip the first class since it is the same as what we already looked up
				for (int i = 1; newId == null && i < ancest.length; i++)
					newId = (String) fClassToTag.get(ancest[i].getQualifiedName());
			}
		}
		
		if (newId != null)
			return getPropertiesForComponent(newId);
		
		return EMPTY_PROPERTY_LIST;
	}
	
	private IProperty[] getPropertiesForExactComponent(String componentId)
	{
		// First check for component-specific properties
		if (fComponents.containsKey(componentId))
		{
			PropertyStore items = (PropertyStore) fComponents.get(componentId);
			ArrayList list = items.fCommon;
			IProperty[] retVal = new Property[list.size()];
 
			for (int i = 0; i < list.size(); i++)
				retVal[i] = ((IProperty)list.get(i)).newIPropertyFromObject();
			
			return retVal;			
		}
		else
		{
			return EMPTY_PROPERTY_LIST;
		}
	}
}
