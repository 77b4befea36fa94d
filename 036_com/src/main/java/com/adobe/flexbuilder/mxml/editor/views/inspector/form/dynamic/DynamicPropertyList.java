/*
 * Builds, for one project, a table from component ids to the property-inspector controls declared
 * in the design XML files. The constructor parses each Design of the project. For each design, a
 * first pass creates a control for each known child of a component's mxmlProperties. A second pass
 * gives components whose mxmlProperties has a "use" attribute copies of the named component's
 * controls, followed by their own. Lookups hand out fresh copies via newIPropertyFromObject and
 * fall back through the class ancestry when a component has no entry. For mobile AIR projects,
 * properties on the exclusion list are removed first.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.internal.design.Design;
import com.adobe.flexbuilder.codemodel.internal.design.DesignManager;
import com.adobe.flexbuilder.codemodel.internal.design.ExclusionPropertyListHandler;
import com.adobe.flexbuilder.codemodel.internal.design.ProjectTypeHandler;
import com.adobe.flexbuilder.codemodel.internal.design.TagToClassMapping;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.FileProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineCheckBoxProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineColorProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineComboProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineConfigColumnProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineDataProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineEventProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineNoDefultStyleTextProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineScaleProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineSparkFormItemHelpContentProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineTextProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.TagUtilities;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexide.editorcore.EditorUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DynamicPropertyList
{
	boolean isFullClassifiedNameNeeded=false;
	
	private static class PropertyStore
	{
		public ArrayList<IProperty> fCommon = new ArrayList<IProperty>();
	}
	
	private static final int INITIAL_CAPACITY = 60;
	/**
	 * Keyed by component id: the plain "name" attribute, or the resolved class name when the
	 * component has a namespace.
	 */
	private HashMap<String, PropertyStore> fComponents =
		new HashMap<String, PropertyStore>(INITIAL_CAPACITY);

	/**
	 * Shared zero-length result for components with no properties, so callers never get null.
	 */
	private static final IProperty[] EMPTY_PROPERTY_LIST = new IProperty[0];
	
	private IActionScriptProject myProject;
	
	/**
	 * Decides which design elements apply to this project's type; it is checked per component, per
	 * mxmlProperties and per child element.
	 */
	private final ProjectTypeHandler projectTypeHandler;

	public DynamicPropertyList(IActionScriptProject project)
	{
		myProject = project;
		projectTypeHandler = new ProjectTypeHandler(myProject);
		// Designs are parsed in order, and add appends to an existing entry, so two designs that
		// declare the same id build one combined list.
		Design[] design = DesignManager.getDefault().getDesign(project);
		for(int i = 0; i < design.length; i++)
		{
			parse(design[i]);
		}
	}
	
	/*
	 * We need to resolve the component name + namespace from the design file
	 * to the full qualified name.  We use the CM tag-to-class mapping to do
	 * that.
	 */
	private String resolveToFullyQualifiedName(Element item, Design design) 
	{
		TagToClassMapping tagToClassMapping;
		// The code-model project is registered and fetched, and a new mapping is built, on every
		// call while holding the CMFactory lock.
		synchronized (CMFactory.getLockObject())
		{
			CMFactory.getRegistrar().registerProject(myProject.getProject(), null);
			IProject codemodelProject = CMFactory.getManager().getProjectFor(myProject.getProject());
			tagToClassMapping = new TagToClassMapping(codemodelProject, design);
		}
		
		String componentName = item.getAttribute("name");
		String namespace = item.getAttribute("namespace");
		
		// For example namespace "s" and name "Button" are looked up as "s:Button"; with no mapping
		// the plain name stays the id.
		String classNameForTag = tagToClassMapping.getClassNameForTag(namespace + ":" + componentName);
		if(classNameForTag != null)
		{
			componentName = classNameForTag;
		}
		return componentName;
	}

	/**
	 * Parsing stops at the first exception within a design. The exception is logged, and any
	 * properties already added stay in the table.
	 */
	private void parse(Design design) throws FactoryConfigurationError
	{
		Document doc = design.getDesignXml();

		// A design without XML adds nothing.
		if (doc != null)
		{
			try
			{			
				NodeList allComponentsList = XMLUtil.selectNodes(doc,
						"design/components/component");
				int numElements = allComponentsList.getLength();
	
				// first pass gives all properties
				for (int i = 0; i < numElements; i++)
				{
					Element item = (Element)allComponentsList.item(i);

					// A component that does not apply to this project type is skipped entirely,
					// with all its properties.
					if(!projectTypeHandler.isElementApplicableForCurrentProjectType(item))
						continue;

					String id = item.getAttribute("name");
					if(item.hasAttribute("namespace"))
					{
						id = resolveToFullyQualifiedName(item, design);
					}
					
					// Get All <mxmlProperties>
					Element mxmlProperties = (Element)XMLUtil.selectSingleNode(item, "mxmlProperties");
					if (mxmlProperties != null && 
							projectTypeHandler.isElementApplicableForCurrentProjectType(mxmlProperties))
					{
						NodeList children = mxmlProperties.getChildNodes();
	
						for (int c = 0; c < children.getLength(); c++)
						{
							Node child = children.item(c);

							// check for valid project types
							if(child instanceof Element)
							{
								// Only elements are checked. Text and comment nodes have names
								// such as "#text", which match no branch below, so they are
								// ignored.
								if(!projectTypeHandler.isElementApplicableForCurrentProjectType((Element) child))
									continue;
							}

							String nodeName = child.getNodeName();
							NamedNodeMap attrNodeMap = child.getAttributes();
							// Each recognised element name maps to one creator, which appends the
							// new control to this component's list in document order. Unknown
							// names are skipped.
							if (nodeName.equals("eventTextfield"))
							{
								createEventProperty(id, attrNodeMap);
							}
							else if (nodeName.equals("textfield"))
							{
								createTextProperty(id, attrNodeMap);
							}
							else if (nodeName.equals("combo"))
							{
								createComboProperty(id, attrNodeMap);
							}
							else if (nodeName.equals("colorpicker"))
							{
								createColorChooser(id, attrNodeMap);
							}
							else if (nodeName.equals("filepicker"))
							{
								createFileChooser(id, attrNodeMap);
							}
							else if (nodeName.equals("assetfilepicker"))
							{
								createAssetChooser(id, attrNodeMap);
							}
							else if (nodeName.equals("slider"))
							{
								createSliderProperty(id, attrNodeMap);
							}
							else if (nodeName.equals("rowcolsize"))
							{
								createConstraintSizeProperty(id, attrNodeMap);
							}
							else if (nodeName.equals("configColumns"))
							{
								createConfigColumnProperty(id, attrNodeMap);
							}
							else if (nodeName.equals("dataTextfield"))
							{
								createDataProperty(id, attrNodeMap);
							}
							else if (nodeName.equals("rendererTextfield"))
							{
								createItemRendererProperty(id, attrNodeMap);
							}
							else if (nodeName.equals("sparkFormItemSkin"))
							{
								createSparkFormItemSkinProperty(id, attrNodeMap);
							}
							else if (nodeName.equals("checkbox"))
							{
								createCheckboxProperty(id, attrNodeMap);
							}
							else if (nodeName.equals("formitemhHelpContent"))
							{
								createFormitemhHelpContentProperty(id, attrNodeMap);
							}
							else if (nodeName.equals("smoothingQualityCombo"))
							{
								createSmoothingQualityComboProperty(id, attrNodeMap);
							}
							else if (nodeName.equals("applicationDPICombo")) 
							{
								createApplicationDPIComboProperty(id, attrNodeMap);
							}
							else if (nodeName.equals("multiImage")){
								createMulitImageSourceProperty(id, attrNodeMap);
							}
							else if (nodeName.equals("noDefaultStyleTextField")){
								createNoDefaultStyleTextProperty(id, attrNodeMap);
							}
						}
					}
				}

				// second pass: components with a "use" attribute get the
				// properties of the component they name
				Element mxmlProperties;
				Element item;
				
				// Runs after the first pass so that a "use" target declared anywhere in this
				// design already has its properties.
				for (int i = 0; i < numElements; i++)
				{
					item = (Element)allComponentsList.item(i);

					if(!projectTypeHandler.isElementApplicableForCurrentProjectType(item))
						continue;

					// This id is resolved the same way as in the first pass.
					String id = item.getAttribute("name");
					if(item.hasAttribute("namespace"))
					{
						id = resolveToFullyQualifiedName(item, design);
					}
					mxmlProperties = (Element)XMLUtil.selectSingleNode(item, "mxmlProperties");
					if (mxmlProperties != null && projectTypeHandler.isElementApplicableForCurrentProjectType(mxmlProperties))
					{	
						String use = mxmlProperties.getAttribute("use");
						// getAttribute returns "" when the attribute is absent, so only components
						// with a non-empty "use" are rebuilt here.
						if (use.length() > 0)
						{
							// this component wants access to all other components' MXML properties
							IProperty [] properties = getPropertiesForComponent(use);
							
							// however, I do not want to alter the original list of components
							ArrayList <IProperty> list = new ArrayList<IProperty>(properties.length);
							int t;
							for (t = 0; t < properties.length; t++)
								list.add(properties[t].newIPropertyFromObject());
							
							// in addition, the component might have its own separate properties
							properties = getPropertiesForExactComponent(id);
							list.addAll(Arrays.asList(properties));
							
							PropertyStore store = new PropertyStore();
							store.fCommon = list;
							// Replaces the first-pass entry, so the stored list now holds the
							// borrowed properties followed by the component's own.
							fComponents.put(id, store);
						}
					}
				}
			}
			catch (Exception e)
			{
				// The exception ends the work on this design only; the constructor goes on with
				// the next one.
				MXMLPlugin.log("Could not parse describer", e);
			}
		}
	}
	
	private void createNoDefaultStyleTextProperty(String component, NamedNodeMap attrNodeMap)
	{
		// getNamedItem returns null for a missing attribute, so a control without "id" or "name"
		// throws here. The throw is caught in parse and ends that design's parsing. The same holds
		// for every creator below.
		String id = attrNodeMap.getNamedItem("id").getNodeValue();
		String name = attrNodeMap.getNamedItem("name").getNodeValue();
		InlineNoDefultStyleTextProperty prop = new InlineNoDefultStyleTextProperty(id, name);
		add(component, prop);
	}
	
	private void createMulitImageSourceProperty(String component, NamedNodeMap attrNodeMap)
	{
		Node currentNode;
		String id = attrNodeMap.getNamedItem("id").getNodeValue();
		String name = attrNodeMap.getNamedItem("name").getNodeValue();
		InlineMultiSourceFileProperty prop 
						= new InlineMultiSourceFileProperty(id, name);
		
		// When present, embed and type are passed on as given.
		currentNode = attrNodeMap.getNamedItem("embed");
		if (currentNode != null)
			prop.setEmbedFixedValueString(currentNode.getNodeValue());
		
		currentNode = attrNodeMap.getNamedItem("type");
		if (currentNode != null)
			prop.setComponentType(currentNode.getNodeValue());

		// expectClass defaults to false, and only "true" in any letter case turns it on.
		currentNode = attrNodeMap.getNamedItem("expectClass");
		if (currentNode != null)
			prop.setExpectClass(Boolean.valueOf(currentNode.getNodeValue()));
		else
			prop.setExpectClass(false);
		


		add(component, prop);
	}
	
	private void createSmoothingQualityComboProperty(String component,
			NamedNodeMap attrNodeMap) {
		
		String id = attrNodeMap.getNamedItem("id").getNodeValue();
		String name = attrNodeMap.getNamedItem("name").getNodeValue();
		SmoothingQualityComboProperty prop = new SmoothingQualityComboProperty(id, name);
		add(component, prop);
	}
	
	private void createFormitemhHelpContentProperty(String component, NamedNodeMap attrNodeMap)
	{
		String id = attrNodeMap.getNamedItem("id").getNodeValue();
		String name = attrNodeMap.getNamedItem("name").getNodeValue();
		InlineSparkFormItemHelpContentProperty prop = new InlineSparkFormItemHelpContentProperty(id, name);

		// The label goes on the left, as for the check box controls.
		prop.setLabelOnRight(false);

		add(component, prop);
	}
	
	private void createSliderProperty(String component, NamedNodeMap attrNodeMap)
	{
		String id = attrNodeMap.getNamedItem("id").getNodeValue();
		String name = attrNodeMap.getNamedItem("name").getNodeValue();
		
		// Defaults are used when an attribute is missing or not an integer; for example max="ten"
		// leaves max at 10. No check links min, max and increment.
		int min = 0;
		int max = 10;
		int increment = 1;
		Node node;
		
		node = attrNodeMap.getNamedItem("min");
		if (node != null)
		{
			try
			{
				min = Integer.parseInt(node.getNodeValue());
			}
			catch (Exception e)
			{}
		}

		node = attrNodeMap.getNamedItem("max");
		if (node != null)
		{
			try
			{
				max = Integer.parseInt(node.getNodeValue());
			}
			catch (Exception e)
			{}
		}
		
		node = attrNodeMap.getNamedItem("increment");
		if (node != null)
		{
			try
			{
				increment = Integer.parseInt(node.getNodeValue());
			}
			catch (Exception e)
			{}
		}
		
		
		InlineScaleProperty prop = new InlineScaleProperty(id, name, min, max, increment);
		add(component, prop);
	}

	private void createFileChooser(String component, NamedNodeMap attrNodeMap)
	{
		Node currentNode;
		String id = attrNodeMap.getNamedItem("id").getNodeValue();
		String name = attrNodeMap.getNamedItem("name").getNodeValue();
		FileProperty prop = new FileProperty(id, name);

		// this is needed for things like <embed source="@Embed
		currentNode = attrNodeMap.getNamedItem("wrapInEmbed");
		if (currentNode != null)
		{
			prop.setWrapInEmbed(Boolean.valueOf(currentNode.getNodeValue()));
		}

		add(component, prop);
	}

	private void createAssetChooser(String component, NamedNodeMap attrNodeMap)
	{
		Node currentNode;
		String id = attrNodeMap.getNamedItem("id").getNodeValue();
		String name = attrNodeMap.getNamedItem("name").getNodeValue();
		AssetFileProperty prop = new AssetFileProperty(id, name);
		// When embed is given, its value is passed on; when it is absent, the embed option is
		// shown instead.
		currentNode = attrNodeMap.getNamedItem("embed");
		if (currentNode != null)
			prop.setEmbed(currentNode.getNodeValue());
		else
			prop.setShowEmbed(true);
		
		currentNode = attrNodeMap.getNamedItem("type");
		if (currentNode != null)
			prop.setComponentType(currentNode.getNodeValue());

		currentNode = attrNodeMap.getNamedItem("expectClass");
		if (currentNode != null)
			prop.setExpectClass(Boolean.valueOf(currentNode.getNodeValue()));
		else
			prop.setExpectClass(false);
		
		add(component, prop);
	}

	private void createColorChooser(String component, NamedNodeMap attrNodeMap)
	{
		String id = attrNodeMap.getNamedItem("id").getNodeValue();
		String name = attrNodeMap.getNamedItem("name").getNodeValue();
		// The name serves both as the label and as the third argument.
		InlineColorProperty prop = new InlineColorProperty(id, name, name);
		add(component, prop);
	}
	
	private void createComboProperty(String component, NamedNodeMap attrNodeMap)
	{
		String id = attrNodeMap.getNamedItem("id").getNodeValue();
		String name = attrNodeMap.getNamedItem("name").getNodeValue();
		InlineComboProperty prop = new InlineComboProperty(id, name);
		add(component, prop);
	}
	
	private void createEventProperty(String component, NamedNodeMap attrNodeMap)
	{
		String id = attrNodeMap.getNamedItem("id").getNodeValue();
		String name = attrNodeMap.getNamedItem("name").getNodeValue();
		InlineEventProperty prop = 
			new InlineEventProperty(id, name);
		add(component, prop);
	}

	private void createConfigColumnProperty(String component, NamedNodeMap attrNodeMap)
	{
		String id = attrNodeMap.getNamedItem("id").getNodeValue();
		String name = attrNodeMap.getNamedItem("name").getNodeValue();
		InlineConfigColumnProperty prop = 
			new InlineConfigColumnProperty(id, name);
		add(component, prop);
	}

	private void createDataProperty(String component, NamedNodeMap attrNodeMap)
	{
		Node currentNode;
		String id = attrNodeMap.getNamedItem("id").getNodeValue();
		String name = attrNodeMap.getNamedItem("name").getNodeValue();
		InlineDataProperty prop = 
			new InlineDataProperty(id, name);

		// showEvent is only set when the attribute exists.
		currentNode = attrNodeMap.getNamedItem("showEvent");
		if (currentNode != null)
		{
			prop.setShowEvent(Boolean.valueOf(currentNode.getNodeValue()));
		}
		
		add(component, prop);
	}

	private void createItemRendererProperty(String component, NamedNodeMap attrNodeMap)
	{
		String id = attrNodeMap.getNamedItem("id").getNodeValue();
		String name = attrNodeMap.getNamedItem("name").getNodeValue();
		ItemRendererProperty prop = 
			new ItemRendererProperty(id, name);
		add(component, prop);
	}

	private void createTextProperty(String component, NamedNodeMap attrNodeMap)
	{
		String id = attrNodeMap.getNamedItem("id").getNodeValue();
		String name = attrNodeMap.getNamedItem("name").getNodeValue();
		Node namedItem = attrNodeMap.getNamedItem("multiLine");
		// multiLine defaults to "false"; any value other than "true" in some letter case also
		// gives a single-line field.
		String multi = "false";
		if (namedItem != null)
		{
			multi = namedItem.getNodeValue();
		}

		InlineTextProperty prop = 
			new InlineTextProperty(id, name);
		
		prop.setIsMutliLine(Boolean.valueOf(multi));
		add(component, prop);
	}

	private void createCheckboxProperty(String component, NamedNodeMap attrNodeMap)
	{
		String id = attrNodeMap.getNamedItem("id").getNodeValue();
		String name = attrNodeMap.getNamedItem("name").getNodeValue();
		InlineCheckBoxProperty prop = new InlineCheckBoxProperty(id, name);
		
		// Puts the label on the left rather than beside the box on its right.
		prop.setLabelOnRight(false);

		add(component, prop);
	}

	private void createConstraintSizeProperty(String component, NamedNodeMap attrNodeMap)
	{
		String id = attrNodeMap.getNamedItem("id").getNodeValue();
		String name = attrNodeMap.getNamedItem("name").getNodeValue();
		RowColSizeProperty prop = new RowColSizeProperty(id, name);
		add(component, prop);
	}

	private void createSparkFormItemSkinProperty(String component, NamedNodeMap attrNodeMap)
	{
		String id = attrNodeMap.getNamedItem("id").getNodeValue();
		String name = attrNodeMap.getNamedItem("name").getNodeValue();
		InlineSparkFormItemSkinProperty prop 
						= new InlineSparkFormItemSkinProperty(id, name);

		add(component, prop);
	}
	
	private void createApplicationDPIComboProperty(String component, NamedNodeMap attrNodeMap) {
		String id = attrNodeMap.getNamedItem("id").getNodeValue();
		String name = attrNodeMap.getNamedItem("name").getNodeValue();
		ApplicationDPIComboProperty prop = 
			new ApplicationDPIComboProperty(id, name);
		add(component, prop);
	}
	
	/**
	 * Creates the list on first use for a component with room for 8 entries; later calls append,
	 * so order follows the design.
	 */
	private void add(String component, IProperty prop)
	{
		if (fComponents.containsKey(component) == true)
		{
			fComponents.get(component).fCommon.add(prop);
		}
		else
		{
			PropertyStore store = new PropertyStore();
			ArrayList<IProperty> temp = new ArrayList<IProperty>(8);
			temp.add(prop);
			store.fCommon = temp;
			fComponents.put(component, store);
		}
	}
	
	/**
	 * Returns copies of the exact entry if it is non-empty. Otherwise it looks up the code-model
	 * class for the id and recurses on an ancestor's qualified name. It stops with the empty list
	 * when no class or ancestor is found.
	 */
	public IProperty[] getPropertiesForComponent(String componentId)
	{
		IProperty[] exactComponentResult = getPropertiesForExactComponent(componentId);
		if (exactComponentResult.length > 0)
			return exactComponentResult;
		
		// If we got here, then we have nothing to show for this component
		// We need to check its base class
		// Get base class from code model
		String ancestorId = null;
		// Only the code-model lookup runs under the lock; the recursion below happens after the
		// lock is released.
		synchronized (CMFactory.getLockObject())
		{
			IClassDefinition classForTag = TagUtilities.getClassForTag(componentId);
			if (classForTag != null)
			{
				IClassDefinition[] ancestry = classForTag.resolveAncestry(EditorUtility.getActiveCodeModelProject(false).getCompilerProject());
				// Index 0 is skipped. The loop takes the first non-null qualified name from index
				// 1 on, so ancestry shorter than two entries gives no ancestor.
				int i = 1;
				while (ancestorId == null && i < ancestry.length)
				{
					ancestorId = ancestry[i].getQualifiedName();
					i++;
				}
			}
		}

		if (ancestorId != null) 
			return getPropertiesForComponent(ancestorId);
		
		// there are no properties
		return EMPTY_PROPERTY_LIST;
	}

	/**
	 * Return copies of the properties registered for exactly this component.
	 * 
	 * @param componentId (IClass.getQualifiedName())
	 * @return IProperty[] 
	 */
	private IProperty[] getPropertiesForExactComponent(String componentId)
	{
		// The entry is only checked for presence here; an empty stored list yields a zero-length
		// array.
		if (fComponents.containsKey(componentId) == true)
		{
			ArrayList<IProperty> list = fComponents.get(componentId).fCommon;
			
			//remove properties that don't apply for mobile projects
			if(this.myProject instanceof IAIRBasedProject && 
					!((IAIRBasedProject)myProject).isDesktopProject()) 
			{
				List<IProperty> propToBeRemoved = new ArrayList<IProperty>();
				for (IProperty property : list) 
				{
					if(property instanceof Property)
					{
						Property prop = (Property)property;
						// Each Property is checked by its id against the "mobile" exclusion list
						// for this component; other IProperty kinds are kept.
						if(!ExclusionPropertyListHandler.isPropValidForProject("mobile", componentId, prop.getId())) 
						{
							propToBeRemoved.add(property);
						}				
					}
	
				}
				list.removeAll(propToBeRemoved);
			}

			// hand out fresh copies of the stored properties
			IProperty[] retVal = new Property[list.size()];
			for (int i = 0; i < list.size(); i++)
				retVal[i] = list.get(i).newIPropertyFromObject();
			
			return retVal;
		}

		return EMPTY_PROPERTY_LIST;
	}
}
