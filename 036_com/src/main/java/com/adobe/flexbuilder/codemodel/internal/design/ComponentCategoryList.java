package com.adobe.flexbuilder.codemodel.internal.design;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.components.IComponentCategoryList;
import com.adobe.flexbuilder.codemodel.components.IDefaultAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IVisibleComponentIndex;
import com.adobe.flexbuilder.codemodel.indices.IVisibleComponentIndexListener;
import com.adobe.flexide.codemodel.internal.bridge.CMBridgeActivator;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A list of component categories (containing components that make up the content of these categories).
 */
public class ComponentCategoryList implements IVisibleComponentIndexListener, IDesignListener, IComponentCategoryList
{
	/**
	 * Current required version of <design> element in design.xml in order for component names (@name attr on <component> elements) to be
	 * treated as fully-qualified classnames.
	 */
	public static final int DESIGN_XML_FULL_CLASSNAMES_REQUIRED_VERSION = 2;
	// XML tag names
	/** Name of the top level element */
	public static final String DESIGN_ELEM = "design"; 
	/** version attr for <design> tag */
	public static final String DESIGN_VERSION_ATTR = "version";
	/** List of namespaces in design.xml */
	public static final String NAMESPACES_ELEM = "namespaces"; 
	/** List of categories in design.xml */
	public static final String CATEGORIES_ELEM = "categories"; 
	/** List of components in design.xml */
	public static final String COMPONENTS_ELEM = "components";
	/**Namespace defined in design.xml */
	public static final String NAMESPACE_ELEM = "namespace"; 
	/**Namespace prefix in design.xml */
	public static final String NAMESPACE_PREFIX_ATTR = "prefix";
	/** Namespace URI in design.xml */
	public static final String NAMESPACE_URI_ATTR = "uri";
	/** category element name */
	public static final String CATEGORY_ELEM = "category";
	/**category ID*/
	public static final String CATEGORY_ID_ATTR = "id"; 
	/**category display name */
	public static final String CATEGORY_LABEL_ATTR = "label"; 
	/** "default expand" property of a category */
	public static final String CATEGORY_DEFAULT_EXPAND_ATTR = "defaultExpand";
	/** Category's default expand should be true */
	public static final String CATEGORY_DEFAULT_EXPAND_VALUE_TRUE = "true";
	/** Category will be inserted before the one with id = "insert before" */
	public static final String CATEGORY_INSERT_BEFORE_ATTR="insertBefore";
	/** Allow this collection only to be shown in the filtered collapsed view */
	public static final String CATEGORY_FILTERED_VIEW_ONLY_ATTR = "filteredViewOnly";
	/** Define this category as only for the Filtered Collapsed view */
	public static final String CATEGORY_FILTERED_VIEW_ONLY_VALUE_TRUE = "true";
	/** defaultAttr element name */
	public static final String DEFAULT_ATTRIBUTE_ELEM = "defaultAttribute";
	/** defaultAttr name */
	public static final String DEFAULT_ATTRIBUTE_NAME_ATTR = "name";
	/** defaultAttr value */
	public static final String DEFAULT_ATTRIBUTE_VALUE_ATTR = "value";
	/** defaultAttr auto number flag */
	public static final String DEFAULT_ATTRIBUTE_AUTO_NUMBER_ATTR = "autoNumber";
	/** defaultAttr autonumber true */
	public static final String DEFAULT_ATTRIBUTE_AUTONUMBER_VALUE_TRUE = "true";
	/** component element name */
	public static final String COMPONENT_ELEM = "component"; 
	/** component namespace in design.xml */
	public static final String COMPONENT_NAMESPACE_ATTR = "namespace"; 
	/** component name in design xml */
	public static final String COMPONENT_NAME_ATTR = "name"; 
	/** component's inserter class name in design.xml */
	public static final String COMPONENT_INSERTER_CLASS_ATTR = "inserterClass"; 
	/** component's display name in design.xml */
	public static final String COMPONENT_DISPLAY_NAME_ATTR = "displayName"; 
	/** component's insert style in design.xml */
	public static final String COMPONENT_INSERT_STYLE_ATTR = "insertStyle";
	/** component's insert style value - CONTROL*/
	public static final String COMPONENT_INSERT_STYLE_VALUE_CONTROL = "control"; 
	/** component's insert style value - CONTAINER*/
	public static final String COMPONENT_INSERT_STYLE_VALUE_CONTAINER = "container"; 	
	/** component's category in design.xml */
	public static final String COMPONENT_CATEGORY_ATTR = "category"; 
	/** component's Filtered Category in design.xml */
	public static final String COMPONENT_FILTERED_VIEW_CATEGORY_ATTR = "filteredViewCategory"; 

	
	// Special classes
	/** this is the class name for a mx.core.FlexContentHolder */
	public static final String FLEX_COMPONENT_KIT_CONTENT_HOLDER_CLASS = "FlexContentHolder";
	/** the name of the preferredComponent property that's used for filtered view **/
	public static final String PREFERRED_COMP_NAME = "preferredComponent";
	/** the name of the excludeFromDesignView property that's used for excluding this design.xml */
	public static final String EXCLUDE_FROM_DESIGN_VIEW = "excludeFromDesignView";

	/** when true, no new refresh is queued while one is already pending **/
	public static boolean optimizeRefresh = false;
	/** this is used internally to hold whether a refresh is already pending... **/
	private static volatile boolean refreshPending = false;

	/** The current project of components on this palette. */
	private final IActionScriptProject myProject;

	/** Project type handler. */
	private final ProjectTypeHandler myProjectTypeHandler;
			
	/** Top-level list of categories of standard (SDK) Flex components. */
	private ArrayList<ComponentCategory> myStandardCategoryList = null;
		
	/** Map of category IDs to category object references containing (the standard Flex components). */
	private HashMap<String, ComponentCategory> myStandardCategoryMap = new HashMap<String, ComponentCategory>();
	
	/** Map of previously-visited category IDs to category object references containing (the standard Flex components). */
	private HashMap<String, ComponentCategory> myOldCategoryMap = null;
	
	/** Map of classes to corresponding ComponentDescriptors for standard SDK components. */
	private HashMap<String, ComponentDescriptor> myStandardComponentMap = null;
		
	/** Top-level component category corresponding to the custom section that can hold custom components. */
	private ComponentCategory myCustomComponentList = null;

	/** True if we're listening to the visible index. */
	private boolean myListeningToVisibleIndex = false;
	
	/** Map from namespace URIs to default namespace prefixes. */
	private HashMap<String, String> myNamespaceToPrefixMap = null;
	
	/** Map from namespace prefixes to namespace URIs. */
	private HashMap<String, String> myPrefixToNamespaceMap = null;
	
	/** Listeners notified of all changes to the component catalog. */
	private ArrayList<IComponentListChangeListener> myListeners = new ArrayList<IComponentListChangeListener>();
	
	/** Listeners of the code model's component list API, told the Eclipse project that changed. */
	private ArrayList<com.adobe.flexbuilder.codemodel.components.IComponentListChangeListener> myProjectListeners = new ArrayList<com.adobe.flexbuilder.codemodel.components.IComponentListChangeListener>();
	
	/** Set of all the SWCs that have a design.xml in them. */
	private Set<String> mySwcsThatHaveDesignXml = null;
	
	/** Map from custom component classnames to ComponentDescriptors that were put aside
	 * to create later..
	 */
	private HashMap<String, ComponentDescriptor> myDeferredCustomComponents = null;
	
	private boolean myUseFullyQualifiedClassnames = true;
	
	/** List of class components that should not be automatically added to the Filtered
	 *  collapsed view 
	 **/
	private static final String[] myCustomComponentsToExclude = {
		"spark.components.supportClasses.Skin",
		"spark.components.View",
	};

	/** ID of custom component list category. */
	public static final String CUSTOM_CATEGORY_ID = "_custom_";
	
	/**
	 * Constructor. Creates a component category list for the given project.
	 */
	public ComponentCategoryList(IActionScriptProject project)
	{
		super();
		assert project != null;
		myProject = project;
		myProjectTypeHandler = new ProjectTypeHandler(myProject);
	}	
	
	/** Inform all listeners that the component hierarchy has changed. */
	public void notifyComponentsChanged()
	{
		Iterator<IComponentListChangeListener> iter = myListeners.iterator();
		while(iter.hasNext())
		{
			IComponentListChangeListener listener = iter.next();
			listener.notifyComponentsChanged(myProject);
		}		
		for (com.adobe.flexbuilder.codemodel.components.IComponentListChangeListener listener : myProjectListeners)
			listener.notifyComponentsChanged(myProject.getProject());
	}
	
	/** Add a design listener to this object. */
	public void addComponentListChangeListener(IComponentListChangeListener listener)
	{
		// Duplicate listeners are ignored, so each is notified once per change.
		if(!myListeners.contains(listener))
			myListeners.add(listener);
	}

	/** Remove a design listener from this object. */	
	public void removeComponentListChangeListener(IComponentListChangeListener listener)
	{
		myListeners.remove(listener);
	}

	public void addComponentListChangeListener(com.adobe.flexbuilder.codemodel.components.IComponentListChangeListener listener)
	{
		if(!myProjectListeners.contains(listener))
			myProjectListeners.add(listener);
	}

	public void removeComponentListChangeListener(com.adobe.flexbuilder.codemodel.components.IComponentListChangeListener listener)
	{
		myProjectListeners.remove(listener);
	}

	public ProjectTypeHandler getProjectTypeHandler()
	{
		return myProjectTypeHandler;
	}

	/**
	 * A property is invalid when design.xml excludes it for this project's type, for this
	 * component or for all components.
	 */
	public boolean isPropValidForProject(String namespaceUri, String localName, String name)
	{
		return ExclusionPropertyListHandler.isPropValidForProject(myProjectTypeHandler.getMyProjectTypeString(), localName, name);
	}

	/**
	 * Get the top-level categories of standard Flex components.
	 */
	public ArrayList<ComponentCategory> getStandardCategoryList()
	{
		// The standard list is loaded lazily on first access and reloaded only by a refresh.
		if(myStandardCategoryList == null)
			initialize();
		
		return myStandardCategoryList;
	}

	/**
	 * Return the ComponentDescriptor for a given class, or null if the given class is not
	 * among the standard SDK components.
	 * 
	 * @param classname A fully-qualified classname.
	 * @return the ComponentDescriptor for a given class, or null if the given class not among the standard SDK components.
	 */
	public ComponentDescriptor getStandardComponentDescriptor(String classname)
	{
		if(myStandardComponentMap == null)
			initialize();
		
		return myStandardComponentMap.get(classname);
	}
	
	/**
	 * Return default namespace prefix in-use for a given namespace URI.
	 * 
	 * @param namespaceURI Namespace URI to get prefix for.
	 * @return Preferred prefix to use, or null if none assigned.
	 */
	public String getDefaultNamespacePrefix(String namespaceURI)
	{
		if(myNamespaceToPrefixMap == null)
			initialize();
		
		return myNamespaceToPrefixMap.get(namespaceURI);
	}
	
	/**
	 * Get the top-level category of custom components in use by this project.
	 * 
	 * @return null if the CM index isn't initialized yet.
	 */
	public ComponentCategory getCustomComponents()
	{
		if(myCustomComponentList != null)
			return myCustomComponentList;
		
		// we don't want to load our custom components until the codemodel index is initialized
		IProject curProject = null;
		// The code model lock is held only for the lookup; a null project means the index is not
		// ready, and null is returned without caching so a later call can retry.
		synchronized(CMFactory.getLockObject())
		{
			curProject = CMFactory.getManager().getProjectFor(myProject.getProject());
			if(curProject == null)
				return null;
		}

		myCustomComponentList = new ComponentCategory(Messages.getString("ComponentManager.CustomCategoryName"), CUSTOM_CATEGORY_ID);
		loadCustomComponentCategory(myCustomComponentList);
		
		return myCustomComponentList;
	}

	public ComponentCategory getCustomComponentsFiltered()
	{
		// filters the collection so that only the desired collection shows up on 
		// Filtered collapsed view page
		ComponentCategory unfiltered = getCustomComponents();
		if (unfiltered!=null)
		{
			synchronized(CMFactory.getLockObject())
			{
				// if componentClass==null, just return true to be included
				for (ComponentDescriptor desc : unfiltered.getComponents())
				{
					// Excluded classes stay in the shared custom list; only the filtered view leaves them out.
					if (!shouldAddCustomComponent(desc.getComponentClass()))
					{
						desc.setFilteredViewCategory(null);
					}
				}
			}
			return unfiltered;
		}
		else
		{
			return unfiltered;
		}
	}
	
	/** 
	 * Load the custom category (any classes loaded that aren't on the exclusion list).
	 */
	private void loadCustomComponentCategory(ComponentCategory customCategory)
	{
		try
		{
			if(myStandardComponentMap == null)
				initialize();

			synchronized(CMFactory.getLockObject())
			{
				IProject curProject = CMFactory.getManager().getProjectFor(myProject.getProject());
				// if we have a deactivated bundle project, then the curProject
				// could come back as null, and so we should just return.
				@SuppressWarnings("unchecked")
				IVisibleComponentIndex componentIndex = (IVisibleComponentIndex) (
						curProject != null ? curProject.getIndex("visibleComponent") : null);
				if(componentIndex != null && curProject != null)
				{
					// get all visible components that are marked with [Component]
					if(!myListeningToVisibleIndex)
					{
						// The listener is added only once per open index;
						// visibleComponentIndexClosed clears the flag so the next load subscribes
						// again.
						componentIndex.addListener(this);
						myListeningToVisibleIndex = true;
					}

					IClassDefinition[] componentClasses = componentIndex.getComponentClasses();
					for(int i = 0; i < componentClasses.length; i++)
					{
						IClassDefinition componentClass = componentClasses[i];
						String componentName = componentClass.getQualifiedName();

						// See if this component is a deferred, which means we should
						// use the prepared ComponentDescriptor from when we were first initialized...
						ComponentDescriptor desc=null;
						// A deferred descriptor is used ahead of the mx., spark., standard-map and
						// design.xml-SWC filters below, so a design.xml entry in the custom
						// category is always shown when the index reports its class.
						if (myDeferredCustomComponents!=null && (desc=myDeferredCustomComponents.get(componentName))!=null)
						{
							desc.setFilteredViewCategory(customCategory);
							customCategory.addComponent(desc);
							continue;
						}

						// we don't want to pick up the base classes given by the standard SDK sections
						// or any other class that was defined in a swc with a design.xml
						if(componentName == null || 
								componentName.startsWith("mx.") || 
								componentName.startsWith("spark.") || 
								myStandardComponentMap.containsKey(componentName))
						{
							continue;
						}
						String containingFilePath = componentClass.getContainingFilePath();
						if (containingFilePath!=null)
						{
							IPath containingFile = new Path(containingFilePath);

							// Paths are compared in OS form, matching how readConfigStream records
							// SWCs that carry a design.xml, so classes from those SWCs stay out of
							// the custom category.
							if (mySwcsThatHaveDesignXml.contains(containingFile.toOSString()))
							{
								continue;
							}
						}
						
						// don't include the content holder class
						if (componentName.startsWith(FLEX_COMPONENT_KIT_CONTENT_HOLDER_CLASS))
						{
							continue;
						}

						IClassDefinition iClass = null;
						@SuppressWarnings("unchecked")
						IClassNameIndex index = (IClassNameIndex) curProject.getIndex("className");
						if(index != null)
							iClass = index.getByQualifiedName(componentName);
						else
							assert false;

						ComponentDescriptor customComp = new ComponentDescriptor(componentName, iClass);
						customComp.setFilteredViewCategory(customCategory);
						customCategory.addComponent(customComp);
					}
				}

				customCategory.sortComponents();	
			}
			// Cleared after the load so later reloads build custom descriptors afresh; it is
			// refilled only when design.xml files are read again.
			myDeferredCustomComponents=null; // all deferred comps are now loaded..
		}
		catch(Exception e)
		{
			CMFactoryInternal.getWorkspace().log("Couldn't load custom components", e);
		}
	}
	
	private boolean shouldAddCustomComponent(IClass iClass)
	{
		if (iClass!=null)
		{
			for (int j=0;j<myCustomComponentsToExclude.length;++j)
			{
				String exclude = myCustomComponentsToExclude[j];
				// A class that is an instance of any listed base type, such as a skin or a view,
				// is kept out of the filtered custom list; a null class is always kept.
				if (iClass.isInstanceOf(exclude))
				{
					return false;
				}
			}
	
			return true;
		}
		else
		{
			return true;
		}
	}
	
	// Load the option list from the project's design.xml files
	private void initialize()
	{
		// Category objects from the previous load are kept in myOldCategoryMap and emptied, so
		// processCategory can reuse the same instances and anything holding a reference sees the
		// new contents rather than a stale copy.
		myOldCategoryMap = myStandardCategoryMap;
		Iterator<ComponentCategory> oldCategories = myOldCategoryMap.values().iterator();
		while (oldCategories.hasNext())
		{
			ComponentCategory cat = oldCategories.next();
			cat.removeAll();
		}
		
		myStandardCategoryList = new ArrayList<ComponentCategory>();
		myStandardCategoryMap = new HashMap<String, ComponentCategory>();
		myStandardComponentMap = new HashMap<String, ComponentDescriptor>();
		myNamespaceToPrefixMap = new HashMap<String, String>();
		myPrefixToNamespaceMap = new HashMap<String, String>();
		mySwcsThatHaveDesignXml = new HashSet<String>();
		
		DesignManager designManager = (DesignManager) DesignManager.getDefault();
		// The listener is added on every initialize; whether repeats are ignored is up to
		// DesignManager.
		designManager.addListener(this);
		
		Design[] designList = designManager.getDesign(myProject);
		for(int i = 0; i < designList.length; i++)
			readConfigStream(designList[i]);

		// Sort category IDs (sort is stable, so equivalent items don't swap)
		Collections.sort(myStandardCategoryList, new Comparator<ComponentCategory>() {
			public int compare(ComponentCategory c1, ComponentCategory c2)
			{
				return c1.getID().compareTo(c2.getID());
			}			
		});
								
		// Sort components within each category
		Iterator<ComponentCategory> iter = myStandardCategoryList.iterator();
		while(iter.hasNext())
		{
			ComponentCategory category = iter.next();
			category.sortComponents();
		}
	}

	/**
	 * Returns true if the user is using fully-qualified classnames in the name attribute
	 * of the component elements in their design.xml.
	 */
	public boolean isUsingFullyQualifiedClassnames()
	{
		return myUseFullyQualifiedClassnames;
	}
	
	// Read contents of a design's DOM
	private void readConfigStream(Design design)
	{
		Document document = design.getDesignXml();
		String source = design.getSource();
		if(document != null)
		{
			// add the swc to the list that we know have design.xml info in it.
			// this way when we go through a project we exclude all of these swcs
			// when creating the custom component collection
			IClassPathEntry entry = design.getClassPathEntry();
			// SWCs are recorded before the root element is checked, so even an excluded or
			// mismatched design.xml keeps its SWC out of the custom category.
			if (entry!=null)
			{
				IPath resolvedPath = entry.getResolvedPath();
				if (resolvedPath!=null)
				{
					mySwcsThatHaveDesignXml.add(resolvedPath.toOSString());
				}
			}
			
			// Get the root element
			Element root = document.getDocumentElement();
			
			// Check tag name
			if(root.getTagName().equals("design"))
			{		
				// return immediately if the file should be excluded
				String toBeExcluded = root.getAttribute(EXCLUDE_FROM_DESIGN_VIEW);
				// getAttribute returns an empty string for a missing attribute, so only an
				// explicit "true" excludes the file.
				if (toBeExcluded.equals("true"))
				{
					return;
				}
				
				// If our project type doesn't match, just return.
				if(!myProjectTypeHandler.isElementApplicableForCurrentProjectType(root))
					return;
				
				// Set use of fully-qualified classnames as enabled if version of document is >= 2
				String version = root.hasAttribute(DESIGN_VERSION_ATTR) ?
						root.getAttribute(DESIGN_VERSION_ATTR) :
							"1";
				// The version of each design.xml overwrites this flag, so it holds the value of
				// the design being read; a non-numeric version attribute throws
				// NumberFormatException out of the read.
				myUseFullyQualifiedClassnames = Integer.parseInt(version) >= DESIGN_XML_FULL_CLASSNAMES_REQUIRED_VERSION;
						
				NodeList topLevelChildren = root.getChildNodes();
				Set<String> foundElements = new HashSet<String>();
				
				// Iterate over children
				for(int childIndex = 0; childIndex < topLevelChildren.getLength(); childIndex++)
				{
					Node childNode = topLevelChildren.item(childIndex);
					if(childNode.getNodeType() == Node.ELEMENT_NODE)
					{
						Element childElem = (Element) topLevelChildren.item(childIndex);
						
						// If our project type doesn't match, just skip it.
						if(!myProjectTypeHandler.isElementApplicableForCurrentProjectType(childElem))
							continue;

						String tagName = childElem.getTagName();
						if(tagName.equals(NAMESPACES_ELEM))
						{
							foundElements.add(NAMESPACES_ELEM);
							processNamespaces(design, childElem);
						}
						else if(tagName.equals(CATEGORIES_ELEM))
						{
							foundElements.add(CATEGORIES_ELEM);
							processCategories(design, childElem);
						}
						else if(tagName.equals(COMPONENTS_ELEM))
						{
							foundElements.add(COMPONENTS_ELEM);
							processComponents(childElem, design, source);
						}
						else if (tagName.equals("exclusionList"))
						{
							// Exclusion properties are registered with
							// ExclusionPropertyListHandler and are not counted in foundElements,
							// so no warning refers to them.
							processProjectExclusions(childElem, design, source);
						}
						
					}
				}

				// Only warn about missing sections when debugging design.xml
				if(CMBridgeActivator.getDefault().getDebugDesignDotXml())
				{
					debugWarning(design, foundElements, NAMESPACES_ELEM);
					debugWarning(design, foundElements, CATEGORIES_ELEM);
					debugWarning(design, foundElements, COMPONENTS_ELEM);
				}
			}
		}
	}
	
	private void processProjectExclusions(Element componentsElem, Design design, String source)
	{
		NodeList components = componentsElem.getChildNodes();

		for (int componentIndex = 0; componentIndex < components.getLength(); ++componentIndex)
		{
			Node componentNode = components.item(componentIndex);
			if(componentNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element categoryElem = (Element)componentNode;
				String tagName = categoryElem.getTagName();
				if (tagName.equals("project"))
				{
					// attributes go from high level to low level...
					String projectType = categoryElem.getAttribute("type");
					NodeList propNodes = categoryElem.getChildNodes();
					for (int i=0; i < propNodes.getLength(); ++i)
					{
						Node propertyNode = propNodes.item(i);
						if (propertyNode.getNodeType() == Node.ELEMENT_NODE)
						{
							Element propElement = (Element)propertyNode;
							String propName = propElement.getAttribute("name");
							String propComponent = propElement.getAttribute("component");
							// Each property child of a project element is registered under that
							// project's type attribute, with empty strings for missing name or
							// component attributes.
							ExclusionPropertyListHandler.addProperty(projectType,propComponent,propName);
						}
					}
				}
			}
		}
	}
	
	// Print a warning message.
	private void debugWarning(Design design, Set<String> seenTags, String lookingForTag)
	{
		if(!seenTags.contains(lookingForTag))
		{
			GlobalLog.log("Warning: No <" + lookingForTag + "> tags found in " + design.getSource(), null);
		}
	}

	// Process namespaces
	private void processNamespaces(Design design, Element namespaceRoot)
	{
		NodeList namespaces = namespaceRoot.getChildNodes();
		for(int childIndex = 0; childIndex < namespaces.getLength(); childIndex++)
		{
			Node childNode = namespaces.item(childIndex);
			if(childNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element childElem = (Element) childNode;
				if(childElem.getTagName().equals(NAMESPACE_ELEM))
				{
					String prefix = childElem.getAttribute(NAMESPACE_PREFIX_ATTR);
					String uri = childElem.getAttribute(NAMESPACE_URI_ATTR);
					
					// keep only the first mapping seen for each prefix and URI
					if(!myPrefixToNamespaceMap.containsKey(prefix) && !myNamespaceToPrefixMap.containsKey(uri))
					{
						myPrefixToNamespaceMap.put(prefix, uri);
						myNamespaceToPrefixMap.put(uri, prefix);
					}
				}
				else if(CMBridgeActivator.getDefault().getDebugDesignDotXml())
				{
					GlobalLog.log("Warning: Unrecognized element inside <namespaces>: " + childElem.getTagName() +
							", in " + design.getSource(), null);
				}
			}
		}						
	}
	
	// Process categories
	private void processCategories(Design design, Element categoryRoot)
	{
		NodeList categories = categoryRoot.getChildNodes();
		for(int categoryIndex = 0; categoryIndex < categories.getLength(); categoryIndex++)
		{					
			Node categoryNode = categories.item(categoryIndex);
			if(categoryNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element categoryElem = (Element) categoryNode;
				
				// If our project type doesn't match, just skip it.
				if(!myProjectTypeHandler.isElementApplicableForCurrentProjectType(categoryElem))
					continue;
				
				if(categoryElem.getTagName().equals(CATEGORY_ELEM))
				{
					processCategory(categoryElem);
				}
				else if(CMBridgeActivator.getDefault().getDebugDesignDotXml())
				{
					GlobalLog.log("Warning: Unrecognized element inside <categories>: " + categoryElem.getTagName() +
							", in " + design.getSource(), null);
				}
			}
		}
	}
	
	/**
	 * Return the category with the given ID.
	 * @param id
	 * @return the category with the given ID.
	 */
	public ComponentCategory getCategoryWithID(String id)
	{
		Iterator<ComponentCategory> iterator = myStandardCategoryList.iterator();
		while(iterator.hasNext())
		{
			ComponentCategory category = iterator.next();
			if(category.getID().equals(id))
			{
				return category;
			}
		}
		
		// Standard categories are searched first, so a design.xml category declared with the
		// custom ID shadows the custom list.
		if(id.equals(CUSTOM_CATEGORY_ID))
			return getCustomComponents();
		else
			return null;
	}
	
	// Process a category element
	private void processCategory(Element categoryElem)
	{
		// Create a new category
		String categoryID = categoryElem.getAttribute(CATEGORY_ID_ATTR);
		ComponentCategory category;

		boolean mergeCategory = false;
		// A repeated category ID from another design.xml merges into the existing category: its
		// label, defaultExpand, filteredViewOnly and insertBefore are ignored and it keeps its
		// list position.
		if(myStandardCategoryMap.containsKey(categoryID))
		{
			mergeCategory = true;
			category = myStandardCategoryMap.get(categoryID);
		}
		else
		{
			// A category seen on an earlier load is reused as-is, so label and flag changes in
			// design.xml do not apply to it until a fresh list is built.
			if(myOldCategoryMap.containsKey(categoryID))
			{
				category = myOldCategoryMap.get(categoryID);
			}
			else
			{
				String categoryName = categoryElem.getAttribute(CATEGORY_LABEL_ATTR);
				category = new ComponentCategory(categoryName, categoryID);
			
				// defaultExpand = false unless CATEGORY_DEFAULT_EXPAND_VALUE_TRUE
				if(categoryElem.getAttribute(CATEGORY_DEFAULT_EXPAND_ATTR).equals(CATEGORY_DEFAULT_EXPAND_VALUE_TRUE))
					category.setDefaultExpand(true);
				// if the category is for the filtered collapsed view, then the bool would be true
				if (categoryElem.getAttribute(CATEGORY_FILTERED_VIEW_ONLY_ATTR).equals(CATEGORY_FILTERED_VIEW_ONLY_VALUE_TRUE))
				{
					category.setFilteredViewOnly(true);
				}
			}
		}
	
		if(!mergeCategory)
		{
			// Insert category into the end of the category list
			// unless there's a preferred position listed (insertBefore tag)
			int insertPos = myStandardCategoryList.size();
			String insertBefore = categoryElem.getAttribute(CATEGORY_INSERT_BEFORE_ATTR);
			if (insertBefore!=null)
			{
				for (int i=0;i<myStandardCategoryList.size();++i)
				{
					if (myStandardCategoryList.get(i).getID().equals(insertBefore))
					{
						insertPos = i;
						break;
					}
				}
			}
			myStandardCategoryList.add(insertPos, category);
			myStandardCategoryMap.put(category.getID(), category);
		}
	}
	
	// Process components
	private void processComponents(Element componentsElem, Design design, String source)
	{
		// Create a tag-to-class mapping
		TagToClassMapping tagToClassMapping;
		synchronized(CMFactory.getLockObject())
		{		
			// Get the code model entry for this project
			CMFactory.getRegistrar().registerProject(myProject.getProject(), null);
			IProject codemodelProject = CMFactory.getManager().getProjectFor(myProject.getProject());
			tagToClassMapping = new TagToClassMapping(codemodelProject, design);
		}
		
		// Iterate over children
		NodeList components = componentsElem.getChildNodes();
		for(int componentIndex = 0; componentIndex < components.getLength(); componentIndex++)
		{					
			Node componentNode = components.item(componentIndex);
			if(componentNode.getNodeType() == Node.ELEMENT_NODE)
			{
				Element componentElem = (Element) componentNode;
				
				// If our project type doesn't match, just skip it.
				if(!myProjectTypeHandler.isElementApplicableForCurrentProjectType(componentElem))
					continue;
				
				if(componentElem.getTagName().equals(COMPONENT_ELEM))
				{
					processComponent(componentElem, tagToClassMapping, design, source);
				}
				else if(CMBridgeActivator.getDefault().getDebugDesignDotXml())
				{
					GlobalLog.log("Warning: Unrecognized element inside <components>: " + componentElem.getTagName() +
							", in " + design.getSource(), null);
				}
			}
		}		
	}
	
	/**
	 * Top-level callback method for visibleComponentIndex notification. Refreshes the components
	 * if index is for our project.
	 */
	public void visibleComponentIndexChanged(final IProject project)
	{
		// Only events for this list's own project, compared by reference, trigger a refresh.
		if(project != null && project == CMFactory.getManager().getProjectFor(myProject.getProject()))
			refreshComponents();
	}

	/**
	 * Top-level callback method for visibleComponentIndex notification. Drops the custom components
	 * if index is for our project.
	 */
	public void visibleComponentIndexClosed(final IProject project)
	{
		// Dropping the list makes the next getCustomComponents rebuild it and re-subscribe to the
		// reopened index.
		if(project != null && project == CMFactory.getManager().getProjectFor(myProject.getProject()))
		{
			myCustomComponentList = null;
			myListeningToVisibleIndex = false;
		}
	}
	
	// Helper runnable to refresh the component list on the UI thread.
	private class RefreshComponentsRunnable implements Runnable
	{	
		public void run()
		{
			// The flag is cleared before any work so that a refresh requested while this one runs
			// queues a fresh pass instead of being dropped.
			refreshPending = false;
			if (myProject != null)
			{
				org.eclipse.core.resources.IProject project = myProject.getProject();
				if (project != null)
				{
					// A refresh is skipped while the custom list has never been built or was
					// dropped on index close; the next getCustomComponents call builds it fresh
					// instead.
					if (project.isAccessible() && myCustomComponentList != null)
					{		
						// Rebuilding the standard categories first also empties every old category
						// and refills those still declared, so the filtered categories that custom
						// components point at are current before the custom list is reloaded
						// below.
						initialize(); // this must come first and reset the Filtered Palette as well...
						myCustomComponentList.removeAll();
						loadCustomComponentCategory(myCustomComponentList);
						notifyComponentsChanged();
						return;
					}
				}
			}
		}
	}
		
	/**
	 * Force a refresh of the component list. Called to make GUIs update
	 * when the design is changed.
	 */
	public void refreshComponents()
	{
		// the one and only time we don't run this is when the optimization var is turned on
		// and the bool knows that we are already waiting for this function to run
		if (optimizeRefresh && refreshPending) return; 

		// The flag is set before queuing, so with optimizeRefresh on, any further calls return
		// early until the queued runnable starts on the UI thread.
		refreshPending = true;
		// The reload runs later on the SWT UI thread, not on the caller's thread, so listeners are
		// notified from the UI thread.
		Display.getDefault().asyncExec(new RefreshComponentsRunnable());
	}
	
	/**
	 * This function tells us when the design of a project has changed.
	 */
	public void designChanged(IActionScriptProject project)
	{
		if(project == myProject)
			refreshComponents();
	}
	
	/**
	 * Checks to see if the class is available for the project. This is
	 * useful since the classes could be excluded from the lib or source
	 * path.
	 * @param qualifiedName
	 * @return true if the class is available for the project.
	 */
	private boolean isClassAvailableInProject(String qualifiedName)
	{
		assert qualifiedName != null;
		
		org.eclipse.core.resources.IProject project = myProject.getProject();
		synchronized(CMFactory.getLockObject())
		{
			IProject cmProject = CMFactory.getManager().getProjectFor(project);
			// Any missing piece, whether project, index or class, counts as not available, so the
			// caller drops the component.
			if(cmProject == null)
				return false;
			
			@SuppressWarnings("unchecked")
			IClassNameIndex idx = (IClassNameIndex) cmProject.getIndex("className");
			if(idx == null)
				return false;
			
			IClassDefinition componentClass = idx.getByQualifiedName(qualifiedName);
			if(componentClass == null)
				return false;
			else
				return true;
		}
	}

	// Process a single component element
	private void processComponent(Element componentElem, TagToClassMapping tagToClassMapping, Design design, String source)
	{
		// Get the category, If component element doesn't have a category element, the component is not displayed
		String categoryID = componentElem.getAttribute(COMPONENT_CATEGORY_ATTR);
		// A component without a category attribute is skipped entirely, including the filtered
		// view.
		if (categoryID.length() == 0)
		{
			return;
		}
		
		// process the component name, strips out any extraneous information if necessary
		String componentName = processComponentName(componentElem, tagToClassMapping, design);
		// processComponentName returns an empty string when the class is missing from the project,
		// so components absent from the lib or source path are dropped here.
		if ((componentName==null) || (componentName.trim().length() == 0))
		{
			return;
		}
						
		// Create new descriptor
		ComponentDescriptor descriptor = new ComponentDescriptor(componentName, (IClass) null);
		
		// Process details
		processDescriptorDetails(descriptor, componentElem, source);

		// Process default attributes, if any
		processDefaultAttribtutes(componentElem, descriptor);
		
		// Obtain category descriptor
		ComponentCategory category = myStandardCategoryMap.get(categoryID);
		if(category == null)
		{
			// Get category descriptor if its a custom component
			if(categoryID.equals(CUSTOM_CATEGORY_ID))
			{
				// we can't do this right now, since the classes in the CM wont be available until the codemodel
				// is initialized, so we short-circuit and just save this... :)
				if (myDeferredCustomComponents==null)
				{
					myDeferredCustomComponents = new HashMap<String,ComponentDescriptor>();
				}
				myDeferredCustomComponents.put(componentName,descriptor);
			}
			else
			{
				GlobalLog.log("Can't find category \"" + categoryID + "\" for component \"" + descriptor.getDisplayName() + "\"", null);				
			}
		}
		else
		{
			// Add component to the category
			category.addComponent(descriptor);
			// Only components in a known standard category go into the standard map, which makes
			// them excluded from the custom category and findable by
			// getStandardComponentDescriptor.
			myStandardComponentMap.put(componentName, descriptor);
		}

		// Now handle the Filtered View
		processFilteredCategory(category, componentElem, descriptor);
	}
	
	private void processDefaultAttribtutes(Element componentElem,
			ComponentDescriptor descriptor)
	{
		final ArrayList<IDefaultAttribute> defaultAttributes = new ArrayList<IDefaultAttribute>();
		NodeList children = componentElem.getChildNodes();
		for(int childIndex = 0; childIndex < children.getLength(); childIndex++)
		{
			Node childNode = children.item(childIndex);
			if(childNode.getNodeType() == Node.ELEMENT_NODE)
			{
				final Element childElem = (Element) childNode;
				if(childElem.getTagName().equals(DEFAULT_ATTRIBUTE_ELEM))
				{
					// the element is a final local so the anonymous class can use it
					defaultAttributes.add(new IDefaultAttribute()
					{
						@Override
						public String getName()
						{
							return childElem.getAttribute(DEFAULT_ATTRIBUTE_NAME_ATTR);
						}
		
						@Override
						public String getValue()
						{
							return childElem.getAttribute(DEFAULT_ATTRIBUTE_VALUE_ATTR);
						}
		
						@Override
						public boolean getAutoNumber()
						{
							return childElem.getAttribute(DEFAULT_ATTRIBUTE_AUTO_NUMBER_ATTR).equals(
									DEFAULT_ATTRIBUTE_AUTONUMBER_VALUE_TRUE);
						}
					});
				}
			}
		}
		//make sure that we don't accidently add a bunch of empty default attributes collections...
		if (defaultAttributes!=null && defaultAttributes.size()>0)
		{
			descriptor.setDefaultAttributes(defaultAttributes);
		}
	}
	
	private String getNonFullyQualifiedComponentName(Element componentElem, String componentName, TagToClassMapping tagToClassMapping, Design design)
	{
		String namespace = componentElem.getAttribute(COMPONENT_NAMESPACE_ATTR);
		
		// this is the name of the tag, e.g. "s5:Label"
		String qualifiedName = namespace + ":" + componentName;
		
		String classNameForTag = tagToClassMapping.getClassNameForTag(qualifiedName);

		if (classNameForTag==null)
		{
			if(CMBridgeActivator.getDefault().getDebugDesignDotXml())
			{
				GlobalLog.log("Warning: no class found for " + qualifiedName + " from " +
						design.getSource() + "; ignoring.", null);
			}
			// With no mapping the bare name is returned, and the availability check in
			// processComponentName then usually rejects it.
			return componentName;
		}
		
		componentName = classNameForTag;
		
		// Map component back to a default namespace if possible
		String mappedAbbrev = myPrefixToNamespaceMap.get(namespace);
		if(mappedAbbrev != null)
		{
			namespace = mappedAbbrev;
		}
		
		return componentName;
	}

	/**
	 * Given a ComponentDescriptor, fill the specified additional properties using
	 * the attributes of the provided Element.
	 * @param descriptor The ComponentDescriptor to fill.
	 * @param componentElem The XML element to read details from.
	 */
	private void processDescriptorDetails(ComponentDescriptor descriptor, Element componentElem, String source)
	{
		// Get details
		String inserterClassName = componentElem.getAttribute(COMPONENT_INSERTER_CLASS_ATTR);
		descriptor.setInserterClassName(inserterClassName);
		
		String displayName = componentElem.getAttribute(COMPONENT_DISPLAY_NAME_ATTR);
		if(displayName != null && !displayName.equals(""))
		{
			descriptor.setDisplayName(displayName);
		}
		
		String insertStyle = componentElem.getAttribute(COMPONENT_INSERT_STYLE_ATTR);
		if(insertStyle.equals(COMPONENT_INSERT_STYLE_VALUE_CONTROL))
		{
			// Style 1 stands for control and 2 for container; an empty attribute leaves the
			// descriptor's default untouched.
			descriptor.setInsertStyle(1);
		}
		else if(insertStyle.equals(COMPONENT_INSERT_STYLE_VALUE_CONTAINER))
		{
			descriptor.setInsertStyle(2);
		}
		else if(insertStyle.length() > 0)
		{
			// unknown value, just inform the user.
			GlobalLog.log("insertStyle should be either \"" + COMPONENT_INSERT_STYLE_VALUE_CONTROL + "\" or \"" +
					COMPONENT_INSERT_STYLE_VALUE_CONTAINER + "\" in " + source, null);
		}
	}
	
	/**
	 * Check for the optional existence of the "filteredViewCategory" atribute
	 * if it is not declared, then the Filtered category defined is the same as the regular category
	 * else, it is defined by the filteredViewCategory and this would be used when rendering the
	 * Filtered Collapsed Palette.
	 *
	 * @param currentCategory
	 * @param componentElem
	 * @param descriptor
	 */
	private void processFilteredCategory(ComponentCategory currentCategory, Element componentElem, ComponentDescriptor descriptor) 
	{ 		
		String filteredCategoryID =
			(componentElem.hasAttribute(COMPONENT_FILTERED_VIEW_CATEGORY_ATTR))
				? componentElem.getAttribute(COMPONENT_FILTERED_VIEW_CATEGORY_ATTR)
				: null;
		
		boolean addToCategory = false;
		
		// A missing attribute means the filtered view uses the regular category; an empty or blank
		// value keeps the component out of the filtered view.
		if (filteredCategoryID == null)
		{
			// if the Category isnt defined, which means OK to use same category as currentCategory
			descriptor.setFilteredViewCategory(currentCategory);
		}
		else if (filteredCategoryID.trim().length()==0)
		{
			// string is empty, don't add to filtered palette
			descriptor.setFilteredViewCategory(null);
		}
		else
		{
			// default to adding this to Filtered Collection in case the
			// project doesn't contain a class referenced here
			addToCategory = true;
			String prefCompName = componentElem.getAttribute(PREFERRED_COMP_NAME);
			if (prefCompName!=null && prefCompName.trim().length()!=0)
			{
				// When the preferred component's class exists in the project, this component is
				// left out of the filtered category so that the preferred one is shown there
				// instead.
				if(isClassAvailableInProject(prefCompName))
				{
					addToCategory = false;
				}
			}
		}
				
		// Add component to the category
		if (addToCategory)
		{			
			ComponentCategory filteredCategory = myStandardCategoryMap.get(filteredCategoryID);
			if(filteredCategory == null)
			{
				// print to the log, GUI can't tell the user since it'll be in a long loop...
				GlobalLog.log("Can't find category \"" + filteredCategoryID + "\" for component \"" + descriptor.getDisplayName() + "\"", null);
			}
			else
			{
				// Add component to the filtered category
				descriptor.setFilteredViewCategory(filteredCategory);
				filteredCategory.addComponent(descriptor);
			}
		}
	}
	
	/**
	 * Gives back the qualified name for the component, the gets the classname for it, and makes sure that it is
	 * avaliable in the project.
	 *
	 * @param componentElem
	 * @param tagToClassMapping
	 * @return name of the component, or an empty string if it isn't available
	 */
	private String processComponentName(Element componentElem,
			TagToClassMapping tagToClassMapping, Design design)
	{
		// Get the attributes
		String componentName = componentElem.getAttribute(COMPONENT_NAME_ATTR);
		
		// In version 1 designs the name is a tag name and is first mapped to a classname; in
		// version 2 it is already a full classname.
		if (!isUsingFullyQualifiedClassnames())
		{
			componentName = getNonFullyQualifiedComponentName(componentElem, componentName, tagToClassMapping, design);
			
			// Componennt name should be valid, but just to be safe, check again.
			if(componentName == null || componentName.trim().length() == 0)
			{
				return "";
			}
		}
		
		if(!isClassAvailableInProject(componentName))
		{
			return "";
		}
		else
		{
			return componentName;
		}
	}
}
