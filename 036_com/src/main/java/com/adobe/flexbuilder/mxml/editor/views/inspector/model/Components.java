/*
 * Builds property-inspector selections for MXML component instances. It asks the code model for
 * the tag attributes of a component and turns each one into an AttributeItem. The code model is
 * found through the active editor's file path, its code-model project and that project's "tagInfo"
 * index. createAttributeItem picks each item's category, value format, enum data and bindability,
 * then hands them to a shared MXMLAttributeFactory. For several selected items, the code
 * intersects their attribute-name sets and reduces each shared attribute to one common value.
 * Every code-model read holds the CMFactory lock object. findCommonBaseClass separately compares
 * class ancestries looked up in the "className" index.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.model;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.internal.design.ExclusionPropertyListHandler;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editorcore.ui.pi.IViewConstants;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormUtilities;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeFactory;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editorcore.ui.pi.model.PISelection;
import com.adobe.flexbuilder.editorcore.ui.pi.model.TagEnumAttribute;
import com.adobe.flexbuilder.mxml.editor.views.inspector.attributes.MXMLAttributeFactory;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.TagUtilities;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexide.css.core.themes.SDKThemeValidator;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Utility for constructing Component selections
 */
@SuppressWarnings("restriction")
public final class Components
{
    /**
     * Returned by findCommonClassName when the selected classes differ, and used as the default
     * when a style has no format.
     */
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    /**
     * One static factory instance builds the attribute items for every call of this utility.
     */
    private static final MXMLAttributeFactory factory = new MXMLAttributeFactory();

    /**
     * Creates a PISelection and fills it with the attribute items
     * of a given IComponentInstance. In mobile projects, attributes
     * that are not valid for mobile are filtered out.
     */
    public static PISelection createComponentItem(final IPropertiesModel inModel, IComponentInstance inComponent)
    {
        // The selection is labelled with the component's ActionScript class.
        PISelection theComponentItem = new PISelection(inComponent.getAsClass());

        // The lock is held across the whole attribute lookup so the code model is read under a
        // single lock.
        synchronized (CMFactory.getLockObject())
        {
            // Null when the code model has no tag information for this component. Entries can be
            // null where an attribute was skipped, such as the root's "id" or a style the theme
            // does not use.
            AttributeItem[] attItems = getAttributeItemsOfInstance(inComponent, inModel);
            //now get ActionScriptProject for the filtering information
            final IProject activeProject = EditorUtility.getActiveProject();
            // The project is used here only to decide whether mobile filtering applies.
            IActionScriptProject actionScriptOrFlexProject = FlexProjectManager
                    .getActionScriptOrFlexProject(activeProject);

            if (attItems != null)
            {
                // An item is kept whenever the project is not mobile. In a mobile project, an item
                // with a tag name is kept only if the exclusion list accepts it for "mobile" on
                // this component's tag name. A null item, or one without a tag name,
                // short-circuits the test and is passed to addAttribute unchanged.
                for (AttributeItem item : attItems)
                {
                    //check if attribute is valid for the project
                    if (!isMobileProject(actionScriptOrFlexProject) || item == null || item.getTagName() == null
                            || ExclusionPropertyListHandler.isPropValidForProject("mobile", inComponent.getName() //$NON-NLS-1$
                                    .getName(), item.getTagName()))
                    {
                        theComponentItem.addAttribute(item);
                    }
                }
            }
        }

        return theComponentItem;
    }

    /**
     * True only for an AIR-based project that is not a desktop project. A null project fails the
     * instanceof test and gives false.
     */
    private static boolean isMobileProject(IActionScriptProject project)
    {
        if (project instanceof IAIRBasedProject && !((IAIRBasedProject) project).isDesktopProject())
            return true;
        return false;
    }

    /**
     * The list must be non-empty, and every element is cast to IComponentInstance. Attributes are
     * added in the order of the first item's code-model attributes, and only if every selected
     * item has them.
     */
    public static PISelection createMultiComponentItem(final IPropertiesModel inModel, List<IDesignItem> inSelectedItems)
    {
        // Gives the shared class name, or an empty string when the items differ in class or UI
        // name.
        String componentName = findCommonClassName(inSelectedItems);
        PISelection theComponent = new PISelection(componentName);
        // Built before taking the lock. makeAttributeSet takes the same lock itself, once per
        // component.
        HashSet<String> commonAttributes = makeCommonAttributesSet(inSelectedItems, inModel);
        SDKThemeValidator themeValidator = new SDKThemeValidator(inModel.getProject());

        synchronized (CMFactory.getLockObject())
        {
            // Only the first item's attribute descriptors are used. The common-name set decides
            // which of them appear.
            ITagAttribute[] cmAttributes = getAttributesFromCodeModel((IComponentInstance)inSelectedItems.get(0), inModel);

            if (cmAttributes != null)
            {
                for (int i = 0; i < cmAttributes.length; i++)
                {
                    ITagAttribute attrInfo = cmAttributes[i];
                    String tagName = attrInfo.getName();

                    // A name that the code model does not know, but that all items set explicitly,
                    // stays in the set and still gets no item, because only cmAttributes is
                    // iterated.
                    if (commonAttributes.contains(tagName))
                    {
                    	Object commonValue = getCommonAttributeValue(inSelectedItems, tagName);

                        // No component instance is passed, so the mobile Button icon format never
                        // applies in the multi-selection case.
                        theComponent.addAttribute(createAttributeItem(tagName, commonValue, attrInfo, null, inModel, themeValidator));
                        // Removing the name after use means a name listed twice by the code model
                        // yields only one item.
                        commonAttributes.remove(tagName);
                    }
                }
            }
        }

        return theComponent;
    }

    /**
     * Rejects only "id" on a component without a parent, so the root component never shows an id
     * field.
     */
    private static boolean isAttributeAllowed(ITagAttribute attrInfo, IComponentInstance component)
    {
        if (component.getParent() == null && attrInfo.getName().equals("id")) //$NON-NLS-1$
        {
            return false;
        }
        return true;
    }

    /**
     * Works in stages, and later stages overwrite earlier ones. First the attribute kind sets
     * category, format and bindability. Then enumerated defaults set format 6. Last, fixed
     * attribute names override both. For example, an inspectable "width" with category "General"
     * first gets cat_Common, then ends up with cat_Size and format 14. Returns null when a style
     * attribute is not valid for the theme.
     */
    private static AttributeItem createAttributeItem(String inTagName, Object inValue,
            ITagAttribute inAttrInfo, IComponentInstance inComponentInstance, final IPropertiesModel inModel,
            SDKThemeValidator themeValidator)
    {
        // Defaults used for any attribute kind not matched below: uncategorized, format 0, no enum
        // data, not bindable.
        String category = IViewConstants.cat_Uncategorized;
        int valueFormat = 0;
        Object valueData = null;
        Object actualValueData = null;
        boolean isBindable = false;

        // For inspectable attributes, the category comes from the meta tag's "category" value.
        // "General", "Size" and "Data" map to the view's own categories, and any other non-empty
        // text becomes the category verbatim. A missing or empty value keeps cat_Uncategorized.
        if (inAttrInfo instanceof ITagInspectableAttribute)
        {
            String inspectableFormat = null;
            IDefinition inspectable = ((ITagInspectableAttribute) inAttrInfo).getInspectable();

            if (inspectable != null)
            {
                IMetaTag[] metaAttributes = inspectable.getAllMetaTags();
                if (metaAttributes != null)
                {
                    IMetaTag inspectableTag = ((ITagInspectableAttribute) inAttrInfo).getMetaTag();
                    if (inspectableTag != null)
                    {
                        String inspectableCategory = inspectableTag.getAttributeValue("category"); //$NON-NLS-1$
                        if (inspectableCategory != null)
                        {
                            if (inspectableCategory.equals("General")) //$NON-NLS-1$
                            {
                                category = IViewConstants.cat_Common;
                            }
                            else if (inspectableCategory.equals("Size")) //$NON-NLS-1$
                            {
                                category = IViewConstants.cat_Size;
                            }
                            else if (inspectableCategory.equals("Data")) //$NON-NLS-1$
                            {
                                category = IViewConstants.cat_Data;
                            }
                            else if (!inspectableCategory.equals("")) //$NON-NLS-1$
                            {
                                category = inspectableCategory;
                            }
                        }
                        inspectableFormat = inspectableTag.getAttributeValue("format"); //$NON-NLS-1$
                    }
                }
            }

            //  When we couldn't get the format (type) from the metadata, fall back to the IVar type.
            if ((inspectableFormat == null || inspectableFormat.length() == 0) && inspectable != null)
            {
                String shortVariableType = inspectable.getTypeAsDisplayString();
                int dotIndex = shortVariableType.lastIndexOf('.');
                if (dotIndex != -1)
                    shortVariableType = shortVariableType.substring(dotIndex + 1);

                inspectableFormat = shortVariableType;
            }

            // The format name is turned into a numeric format code by
            // AttributeFactory.determineFormat.
            if (inspectableFormat != null)
            {
                valueFormat = AttributeFactory.determineFormat(inspectableFormat);
            }

            // Every inspectable attribute is bindable, even when no inspectable definition or
            // format was found.
            isBindable = true;
        }
        else if (inAttrInfo instanceof ITagStyleAttribute)
        {
            IStyleDefinition styleAttribute = ((ITagStyleAttribute)inAttrInfo).getStyleTag();

            // If the theme does not use this style, don't add it to the list.
            if (!themeValidator.isValidForTheme(styleAttribute))
            {
                return null;
            }

            category = IViewConstants.cat_Styles;
            isBindable = true;

            String styleType = styleAttribute.getTypeAsDisplayString();
            String styleFormat = Objects.toString(styleAttribute.getFormat(), EMPTY_STRING);
            // An Array-typed style, or one without a format, uses its type. Otherwise it uses its
            // format. For example, type "uint" with format "Color" gives "Color", and type "Array"
            // with format "Color" gives "Array".
            String attrFormat = styleType.equals(ITypeConstants.Array) || styleFormat.equals(EMPTY_STRING)
                ? styleType : styleFormat;

            valueFormat = AttributeFactory.determineFormat(attrFormat);
        }
        else if (inAttrInfo instanceof ITagEffectAttribute)
        {
            // Effects and events only get a category. Their format stays 0 and they are not
            // bindable.
            category = IViewConstants.cat_Effects;
        }
        else if (inAttrInfo instanceof ITagEventAttribute)
        {
            category = IViewConstants.cat_Events;
        }

        if (inAttrInfo != null)
        {
            // Applies to any attribute kind and replaces the format chosen above. It only counts
            // when the list is non-empty and its first entry is not an empty string.
            String[] propEnums = inAttrInfo.getDefaultValues();
            if ((propEnums.length > 0) && !propEnums[0].equals("")) //$NON-NLS-1$
            {
                valueFormat = 6;
                // For currentState, a start-state entry is added before the real states. It shows
                // the localized label and stores an empty actual value. The two lists stay
                // index-aligned, so enums {"a","b"} give display {label,"a","b"} and actual
                // {"","a","b"}.
                if (inTagName.equals("currentState")) //$NON-NLS-1$
                {
                    ArrayList<String> displayNames = new ArrayList<String>();
                    ArrayList<String> stateNames = new ArrayList<String>();
                    displayNames.add(ModelMessages.getString("Components.StartState") );
                    stateNames.add( "" ); //$NON-NLS-1$
                    for (int i = 0; i < propEnums.length; i++)
                    {
                        displayNames.add(propEnums[i]);
                        stateNames.add(propEnums[i]);
                    }
                    valueData = displayNames.toArray(new String[0]);
                    actualValueData = stateNames.toArray(new String[0]);
                }
                else
                {
                    // Other enumerated attributes use the defaults directly as value data, and
                    // leave actualValueData null.
                    valueData = propEnums;
                }
            }
        }

        // These name checks run after the kind-based and enum logic, so they win over both. Among
        // themselves, the later checks overwrite the earlier ones.
        if (inTagName.equals("selectedColor"))
        {
            valueFormat = 7;
        }
        if (inTagName.equals("x"))
        {
            category = IViewConstants.cat_Size;
            valueFormat = 11;
        }
        if (inTagName.equals("y"))
        {
            category = IViewConstants.cat_Size;
            valueFormat = 12;
        }
        if (inTagName.equals("z"))
        {
            category = IViewConstants.cat_Size;
            valueFormat = 13;
        }
        if (inTagName.equals("width"))
        {
            category = IViewConstants.cat_Size;
            valueFormat = 14;
        }
        if (inTagName.equals("height"))
        {
            category = IViewConstants.cat_Size;
            valueFormat = 14;
        }
        // Attributes that ConstraintsModel reports as constraints go into the constraints category
        // with format 10. This replaces the size settings for any name also matched above.
        if (ConstraintsModel.isConstraintAttribute(inTagName))
        {
            category = IViewConstants.cat_Constraints;
            valueFormat = 10;
        }
        // The id field always lands in the common category with format 15.
        if (inTagName.equals("id"))
        {
            category = IViewConstants.cat_Common;
            valueFormat = 15;
        }
        // Only applies when a component instance is given. This check reads the active workbench
        // project, not the project passed to createComponentItem.
        if( inTagName != null &&
            inComponentInstance != null &&
            isMobileProject() &&
            inTagName.equals("icon") && //$NON-NLS-1$
            inComponentInstance.isInstanceOf("spark.components.Button") )
        {
            valueFormat = 17;
        }

        // A layout attribute on a component with a Spark layout skips the factory entirely. The
        // category and format computed above are discarded.
        if( "layout".equals( inTagName )
            && FormUtilities.hasSparkLayout( inComponentInstance ) )
        {
            return createLayoutAttributeItem( inAttrInfo, inComponentInstance, inValue, inModel );
        }

        return factory.createAttribute(inTagName, category, valueFormat, inValue, valueData, isBindable, actualValueData, inAttrInfo, inComponentInstance, inModel);
    }

    /**
     * Unlike the overload above, this resolves the project from the active workbench page. It uses
     * the same rule: AIR-based and not desktop.
     */
    private static boolean isMobileProject()
    {
        IActionScriptProject asProject = null;
        synchronized (CMFactory.getLockObject())
        {
            IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            asProject = EditorUtility.getActiveActionScriptOrFlexProject(activePage);
        }
        if (asProject instanceof IAIRBasedProject &&
            !((IAIRBasedProject) asProject).isDesktopProject())
        {
            return true;
        }

        return false;
    }

    /**
     * Builds an enumerated "layout" item whose choices are the defined layout names plus an empty
     * entry. Sorting puts the empty entry first. For example,
     * {"VerticalLayout","HorizontalLayout"} becomes {"", "HorizontalLayout", "VerticalLayout"}.
     */
    private static AttributeItem createLayoutAttributeItem( ITagAttribute inAttrInfo,
                                                            IComponentInstance inComponentInstance,
                                                            Object inValue,
                                                            IPropertiesModel inModel )
    {
        Collection<String> layouts = TagUtilities.getAllDefinedLayouts(inComponentInstance.getAsClass());
        layouts.add( "" ); //$NON-NLS-1$

        String[] values = layouts.toArray(new String[layouts.size()]);
        Arrays.sort(values);
        TagEnumAttribute attItem = new TagEnumAttribute(inAttrInfo.getName(), IViewConstants.cat_Common, null, values, false, IViewConstants.cat_Layout);

        // With a value present and a layout child instance found, the item's value becomes that
        // layout's class. The layout's own attribute items are attached as children, moved into
        // the layout category, with null entries skipped. Without them, the bare enum item is
        // returned.
        if (inValue != null)
        {
            IComponentInstance layoutCompInstance = attItem.getTagComponentInstance( inComponentInstance );

            if( layoutCompInstance != null )
            {
                attItem.setValue( layoutCompInstance.getAsClass() );

                AttributeItem[] attItems = getAttributeItemsOfInstance(layoutCompInstance, inModel);

                if( attItems != null )
                {
                    for (AttributeItem item : attItems)
                    {
                        if (item == null) continue;
                        item.setCategory(IViewConstants.cat_Layout);
                        attItem.addChildAttribute(item);
                    }

                    return attItem;
                }
            }
        }

        return attItem;
    }

    /**
     * Returns an array index-aligned with the code-model attributes. Slots stay null for a skipped
     * root "id" or a theme-rejected style. Returns null for a null component or when the code
     * model has no tag information. createLayoutAttributeItem calls this for the layout child, so
     * nested layouts recurse through createAttributeItem.
     */
    public static AttributeItem[] getAttributeItemsOfInstance( IComponentInstance inComponentInstance,
                                                               final IPropertiesModel inModel )
    {
        if (inComponentInstance == null) return null;

        AttributeItem[] items = (AttributeItem[])null;

        synchronized (CMFactory.getLockObject())
        {
            // first the Attributes from the code model
            ITagAttribute[] attributes = getAttributesFromCodeModel(inComponentInstance, inModel);

            //if attributes are null it means that we could not get a match from the code model
            if (attributes == null) return null;

            //now lets create the array where things will be stored to.
            items = new AttributeItem[attributes.length];

            // One validator serves the whole attribute loop.
            SDKThemeValidator themeValidator = new SDKThemeValidator(inModel.getProject());

            for (int i = 0; i < attributes.length; i++)
            {
                ITagAttribute att = attributes[i];

                // Skip the "id" attribute on the root component
                if (isAttributeAllowed(att, inComponentInstance))
                {
                    String tagName = att.getName();
                    // The filtered property value is the default shown for every attribute except
                    // the two state attributes below.
                    Object propValue = inComponentInstance.getFilteredPropertyValue(att.getName());

                    // includeIn and excludeFrom are read from the component's base item in the
                    // stateful model rather than from the filtered value. This assumes the model
                    // is an IStatefulMXMLModel. When the property is absent, an empty string is
                    // shown.
                    if (tagName.equals("includeIn") || tagName.equals("excludeFrom")) //$NON-NLS-1$ //$NON-NLS-2$
                    {
                        IBaseMXMLItem comp = ((IStatefulMXMLModel)inComponentInstance.getModel()).getBaseItem(inComponentInstance);

                        if (comp.getChildProperty(tagName) != null)
                        {
                            propValue = comp.getChildProperty(tagName).getValue();
                        }
                        else
                        {
                            propValue = ""; //$NON-NLS-1$
                        }
                    }
                    items[i] = createAttributeItem(att.getName(), propValue, att, inComponentInstance, inModel, themeValidator);
                }
            }
        }

        return items;
    }

    /**
     * Compares both the ActionScript class and the UI name of every item with the first one, and
     * stops at the first difference. A single item returns its own class name.
     */
    private static String findCommonClassName(List<IDesignItem> inComponents)
    {
        boolean sameClass = true;
        String asClassName = ((IComponentInstance)inComponents.get(0)).getAsClass();
        String compQName = ((IComponentInstance)inComponents.get(0)).getNameForUI();

        for (int i = 1; i < inComponents.size(); i++)
        {
            if (!(asClassName.equals(((IComponentInstance)inComponents.get(i)).getAsClass())) ||
                    !(compQName.equals(((IComponentInstance)inComponents.get(i)).getNameForUI())))
            {
               sameClass = false;
               break;
            }
        }

        return sameClass ? asClassName : EMPTY_STRING;
    }

    /**
     * Walks each other component's hierarchy and the first component's hierarchy together, from
     * their last indexes downward. At each step it compares the qualified names of the entries'
     * resolved base classes, with a missing base counted as an empty string. The walk stops at a
     * mismatch, when either index runs out, or below the current common index. For example, with
     * lengths 4 and 3 and all matches, the walk ends with baseIndex 0, so the common index is 1. A
     * mismatch at the very first step leaves the index at 4, which is out of range, so the result
     * is null.
     */
    @SuppressWarnings("boxing")
    public static IClassDefinition findCommonBaseClass(Object[] inComponents, IPropertiesModel inModel)
    {
        ICompilerProject cp = CMFactory.getManager().getProjectForFile(getEditorPath(inModel)).getCompilerProject();
        IClassDefinition[] baseHierarchy = getClassHierarchy((IComponentInstance)inComponents[0], inModel);
        int commonBaseIndex = 0;
        int baseSize = baseHierarchy.length;

        for (int i = 1; i < inComponents.length; i++)
        {
            IClassDefinition[] currHierarchy = getClassHierarchy((IComponentInstance)inComponents[i], inModel);

            int baseIndex = baseSize - 1;
            int currIndex = currHierarchy.length - 1;

            for (; (baseIndex >= commonBaseIndex) && (currIndex >= 0); baseIndex--, currIndex--)
            {
                IClassDefinition curBase = currHierarchy[currIndex].resolveBaseClass(cp);
                IClassDefinition baseBase = baseHierarchy[baseIndex].resolveBaseClass(cp);

                String curBaseName = (curBase != null) ? curBase.getQualifiedName() : IMXMLConstants.emptyString;
                String baseBaseName = (baseBase != null) ? baseBase.getQualifiedName() : IMXMLConstants.emptyString;

                if (curBaseName.compareTo(baseBaseName) != 0)
                    break;
            }
            commonBaseIndex = baseIndex + 1;
        }

        IClassDefinition commonBase = null;
        // The range check covers an empty first hierarchy and a mismatch at the first comparison.
        // Both give null.
        if ((commonBaseIndex >= 0) && (commonBaseIndex < baseSize))
            commonBase = baseHierarchy[commonBaseIndex];

        return commonBase;
    }

    /**
     * Looks up the class by qualified name first. If that fails, it uses the tag's short name and
     * takes the first match. Returns the shared empty array when the project, index or class is
     * not found.
     */
    private static IClassDefinition[] getClassHierarchy(IComponentInstance inComponent, IPropertiesModel inModel)
    {
        IClassDefinition[] classHierarchy = EMPTY_CLASS_HIERARCHY;
        com.adobe.flexbuilder.codemodel.project.IProject project
                = CMFactory.getManager().getProjectForFile(getEditorPath(inModel));

        if (project != null)
        {
            IClassNameIndex ourClassNameIndex
                    = (IClassNameIndex)project.getIndex("className"); //$NON-NLS-1$

            if (ourClassNameIndex != null)
            {
                String compName = inComponent.getAsClass();

                IClassDefinition classNode = ourClassNameIndex.getByQualifiedName(compName);
                if (classNode == null)
                {
                    compName = inComponent.getName().getName();
                    IClassDefinition[] matches = ourClassNameIndex.getByShortName(compName);
                    if ( matches.length > 0 )
                        classNode = matches[0];
                }

                if (classNode != null)
                    classHierarchy = classNode.resolveAncestry(project.getCompilerProject());
            }
        }

        return classHierarchy;
    }

    /**
     * A shared zero-length array, so a failed lookup allocates nothing.
     */
    private static final IClassDefinition[] EMPTY_CLASS_HIERARCHY = new IClassDefinition[0];

    /**
     * Compares each component's property with the value for the
     * same property in the first selected component to find if
     * it's either the same or different than the others. Returns
     * null if the values differ, a plain Object if any value is
     * not a String, and otherwise the common value (an empty
     * string if the property is not used with any component).
     */
    public static Object getCommonAttributeValue(List<IDesignItem> inSelectedItems, String inAttributeName)
    {
        // Worked cases: "10","10",null returns null at the third item. null,null returns an empty
        // string. null,"5" returns null, because "5".equals(null) is false. A fresh Object equals
        // no String, so the mixed-type marker never matches a real value.
        Object commonValue = ((IComponentInstance)inSelectedItems.get(0)).getFilteredPropertyValue(inAttributeName);

        //
        //  Do we have a common non-String value (e.g. binding expression)?
        //  Then the selected values are mixed at the moment.
        //
        if (commonValue != null &&
            !(commonValue instanceof String))
        {
        	return new Object();
        }

        for (int i = 1; i < inSelectedItems.size(); i++)
        {
            Object attrValue = ((IComponentInstance)inSelectedItems.get(i)).getFilteredPropertyValue(inAttributeName);

            if (attrValue == null)
            {
                if (commonValue != null)
                {
                    return null;
                }
            }
            else
            {
            	if (!(attrValue instanceof String))
            	{
                	return new Object();
            	}

            	if (!attrValue.equals(commonValue))
            	{
                    return null;
            	}
            }
        }

        return (commonValue == null) ? IMXMLConstants.emptyString : commonValue;
    }

    /**
     * Finds the set of all common attributes the given components share,
     * using codemodel information as well as properties set on the components.
     */
    private static HashSet<String> makeCommonAttributesSet(List<IDesignItem> inComponents, IPropertiesModel inModel)
    {
        // Starts from the first component's set and intersects it with each other component's set.
        // The returned set is a new one built by makeAttributeSet, so callers may change it.
        HashSet<String> commonAttributes = makeAttributeSet((IComponentInstance)inComponents.get(0), inModel);

        for (int i = 1; i < inComponents.size(); i++)
        {
            HashSet<String> attributeSet = makeAttributeSet((IComponentInstance)inComponents.get(i), inModel);

            commonAttributes.retainAll(attributeSet);
        }

        // We're doing the ID attribute separately
        commonAttributes.remove("id"); //$NON-NLS-1$

        return commonAttributes;
    }

    /**
     * Returns the set of attributes for a single component including those from the code model and
     * properties explicitly set on the component.
     */
    private static HashSet<String> makeAttributeSet(IComponentInstance inComponent, IPropertiesModel inModel)
    {
        // A union of code-model attribute names and names explicitly set on the component. A name
        // found in both is stored once.
        HashSet<String> attributeSet = new HashSet<String>();

        synchronized (CMFactory.getLockObject())
        {
            ITagAttribute[] compAttributes = getAttributesFromCodeModel(inComponent, inModel);

            if (compAttributes != null)
            {
                for (int j = 0; j < compAttributes.length; j++)
                {
                    attributeSet.add(compAttributes[j].getName());
                }
            }
        }

        // Also add attributes that are explicitly set on the component, even if codemodel doesn't know about them
        List<? extends IMXMLProperty> usedProperties = inComponent.getProperties();
        // Properties are read outside the lock, since they come from the component rather than the
        // code model.
        for (int k = 0; k < usedProperties.size(); k++)
        {
            IProperty theProperty = usedProperties.get(k);
            String name = theProperty.getName().getName();
            attributeSet.add(name);
        }

        return attributeSet;
    }

    /**
     * This method attempts to return an array of attributes for the given component
     * using the information available in the codemodel for the component.
     * No attributes are filtered out at this point and therefore the result
     * contains information on all available attributes
     */
    private static ITagAttribute[] getAttributesFromCodeModel(IComponentInstance inComponent, IPropertiesModel inModel)
    {
        // Null when no tag information can be resolved. Callers treat that as no match in the code
        // model.
        ITagInformation info = getTagInformation(inComponent, inModel);
        return (info == null) ? null : info.getTagAttributes();
    }

    /**
     * This method attemps to return tag information for the given component instance
     * from the codemodel
     */
    private static ITagInformation getTagInformation(IComponentInstance inComponent, IPropertiesModel inModel)
    {
        // Returns null if there is no path-based editor, or if no code-model project covers the
        // file.
        IPath editorPath = getEditorPath(inModel);
        if (editorPath == null) return null;

        XMLName compFullName = inComponent.getName();
        // Rebuilds the component's tag name as a compiler XMLName with the same namespace and
        // local name, which is the key the tag index is queried with.
        org.apache.flex.compiler.common.XMLName compTagName = new org.apache.flex.compiler.common.XMLName(compFullName.getXmlNamespace(), compFullName.getName());

        // The active document is cast to IMXMLDataProvider and passed to the index along with the
        // tag name.
        IFlexDocument activeDocument = inModel.getEditor().getCurrentActiveDocument();

        com.adobe.flexbuilder.codemodel.project.IProject project
                = CMFactory.getManager().getProjectForFile(editorPath);

        if (project != null)
        {
            ITagInformationIndex ourTagInformationIndex
                    = (ITagInformationIndex)project.getIndex("tagInfo"); //$NON-NLS-1$

            return ourTagInformationIndex.getTagInformation(compTagName, (IMXMLDataProvider)activeDocument);
        }

        return null;
    }

    /**
     * This method is used for retrieving the path to the Editor that's currently being used
     */
    private static IPath getEditorPath(final IPropertiesModel inModel)
    {
        // Null when the model has no editor or the editor's input does not expose a file path.
        CodeAndDesignEditor editor = inModel.getEditor();
        if (editor != null)
        {
            IEditorInput theEditorInput = editor.getEditorInput();

            if (theEditorInput instanceof IPathEditorInput)
            {
                return ((IPathEditorInput)theEditorInput).getPath();
            }
        }

        return null;
    }
}
