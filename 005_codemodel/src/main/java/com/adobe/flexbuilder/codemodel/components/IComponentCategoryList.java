package com.adobe.flexbuilder.codemodel.components;

import java.util.List;

public interface IComponentCategoryList {
    
    /**
     * Element and attribute names used when reading the design XML; changing a value breaks
     * matching against existing files.
     */
    public static final String DESIGN_ELEM = "design";
    public static final String DESIGN_VERSION_ATTR = "version";
    
    // constants
    public static final String NAMESPACES_ELEM = "namespaces";
    /**
     * Name of the element that groups category definitions.
     */
    public static final String CATEGORIES_ELEM = "categories";
    
    // components element
    public static final String COMPONENTS_ELEM = "components";
    
    /**
     * A namespace entry pairs a prefix with a URI, which getDefaultNamespacePrefix can later map
     * back.
     */
    public static final String NAMESPACE_ELEM = "namespace";
    public static final String NAMESPACE_PREFIX_ATTR = "prefix";
    
    public static final String NAMESPACE_URI_ATTR = "uri";
    /**
     * Each category element carries an id, a label and optional expand, insert and filtered-view
     * flags.
     */
    public static final String CATEGORY_ELEM = "category";
    
    public static final String CATEGORY_ID_ATTR = "id";
    
    public static final String CATEGORY_LABEL_ATTR = "label";
    
    public static final String CATEGORY_DEFAULT_EXPAND_ATTR = "defaultExpand";
    
    /**
     * Only this exact string turns default expansion on; any other value leaves the category
     * collapsed.
     */
    public static final String CATEGORY_DEFAULT_EXPAND_VALUE_TRUE = "true";
    
    /**
     * Names the category this one should be placed before in the list order.
     */
    public static final String CATEGORY_INSERT_BEFORE_ATTR = "insertBefore";

    // this is given as to whether the category is shown only in filtered view
    public static final String CATEGORY_FILTERED_VIEW_ONLY_ATTR = "filteredViewOnly";
    
    /**
     * Only this exact string marks a category as filtered-view-only.
     */
    public static final String CATEGORY_FILTERED_VIEW_ONLY_VALUE_TRUE = "true";
    
    /**
     * A default attribute gives a name and value written onto the tag when the component is
     * inserted.
     */
    public static final String DEFAULT_ATTRIBUTE_ELEM = "defaultAttribute";
    
    public static final String DEFAULT_ATTRIBUTE_NAME_ATTR = "name";
    
    public static final String DEFAULT_ATTRIBUTE_VALUE_ATTR = "value";
    
    /**
     * Marks a default attribute whose value is numbered automatically; see the true value below.
     */
    public static final String DEFAULT_ATTRIBUTE_AUTO_NUMBER_ATTR = "autoNumber";
    
    /**
     * Valid values for currently relevant for this setting are "true". If no value or any other value, then
     * the attribute set to false.
     */
    public static final String DEFAULT_ATTRIBUTE_AUTONUMBER_VALUE_TRUE = "true";
    
    /**
     * A component is named by namespace plus name, with optional inserter class, display name,
     * insert style and categories.
     */
    public static final String COMPONENT_ELEM = "component";
    
    /**
     * Namespace of the component tag; it is combined with the name to identify the component.
     */
    public static final String COMPONENT_NAMESPACE_ATTR = "namespace";
    
    public static final String COMPONENT_NAME_ATTR = "name";
    
    public static final String COMPONENT_INSERTER_CLASS_ATTR = "inserterClass";
    
    public static final String COMPONENT_DISPLAY_NAME_ATTR = "displayName";
    
    public static final String COMPONENT_INSERT_STYLE_ATTR = "insertStyle";
    
    /**
     * The generated mxml tag will be just a simple namespace::localname tag name. 
     */
    public static final String COMPONENT_INSERT_STYLE_VALUE_CONTROL = "control";
    
    /**
     * The generated mxml tag will have a closing tag and thus will be a container tag.
     */
    public static final String COMPONENT_INSERT_STYLE_VALUE_CONTAINER = "container";
    
    /**
     * When not specified, the component will be a direct component in the top-level category.
     */
    public static final String COMPONENT_CATEGORY_ATTR = "category";
    
    /**
     * The category for filtered view.
     */
    public static final String COMPONENT_FILTERED_VIEW_CATEGORY_ATTR = "filteredViewCategory";
    
	/**
	 * Name of the content holder class from the flex component kit.
	 */
	public static final String FLEX_COMPONENT_KIT_CONTENT_HOLDER_CLASS = "FlexContentHolder";
	
    /**
     * The attribute name in the Metadata to be looked for in order to add the preferred components 
     * to this category. The value of this attribute is the tag name of the component.
     */
    public static final String PREFERRED_COMP_NAME = "preferredComponent";

    /**
     * Categories built from the framework design data; custom components are served by
     * getCustomComponents.
     */
    public List<? extends IComponentCategory> getStandardCategoryList();
    
    /**
     * Listeners are told through notifyComponentsChanged when the component list of a project
     * changes.
     */
    public void addComponentListChangeListener(
            IComponentListChangeListener listener);

    public void removeComponentListChangeListener(
            IComponentListChangeListener listener);

    /**
     * Returns the IComponentDescriptor for the given componentClassName.</br>
     * This API will return component descriptor only for components defined in the framework library and 
     * NOT any of the custom components.
     * @param componentClassFullyQualifiedName the component class name
     * @return the IComponentDescriptor for this class name. If no such component exists, this will return null.
     */
    public IComponentDescriptor getStandardComponentDescriptor(
            String componentClassFullyQualifiedName);

    /**
     * Handler that decides which design XML elements apply to the current project type.
     */
    public IProjectTypeHandler getProjectTypeHandler();

    /**
     * Returns the default namespace for the given namespace uri
     * @param nsUri the namespace uri
     * @return the default namespace prefix. 
     */
    public String getDefaultNamespacePrefix(String nsUri);

    /**
     * Returns the component category that represents the "Custom Components" category.<br/>
     * In case there are no such components, this method still returns a category that has a
     * non-null list of component descriptors.
     */
    public IComponentCategory getCustomComponents();

    /**
     * Returns a Component Category, that should be filled with the filtered list of custom components.
     * @return a non null Component category (may be empty)
     */
    public IComponentCategory getCustomComponentsFiltered();
    
    /**
     * 
     * @return boolean - true if the user has enabled the fully qualified class names for namespace definitions.
     * false otherwise.  
     */
    public boolean isUsingFullyQualifiedClassnames();
    
    /**
     * 
     * @param catID - the category id for which this function returns the corresponding component category.
     * @return - an existing instance of the component category that has the specified id or null if no such category exists.
     */
    public IComponentCategory getCategoryWithID(String catID);
    
    /**
     * This function should check the property specified  against ignored properties and checking for the project type.
     * i.e., if the property is a mobile property and if the project is a non-mobile project, then the property would be invalid for that project. 
     * Also if the property is declared in ignored properties list, then we will have to make sure it is ignored for all project types. 
     * @param namespaceUri - the namespace uri of the component
     * @param localName - the local name of the component
     * @param name - the property for which this function will check and return. must not be null.
     * @return - true if valid, false otherwise
     */
    public boolean isPropValidForProject(String namespaceUri, String localName, String name);
}
