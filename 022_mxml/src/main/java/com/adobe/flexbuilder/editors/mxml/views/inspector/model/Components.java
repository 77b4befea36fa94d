package com.adobe.flexbuilder.editors.mxml.views.inspector.model;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IInspectableTag;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IMetaTags;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IStyleTag;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.editors.common.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editors.common.ui.pi.IViewConstants;
import com.adobe.flexbuilder.editors.common.ui.pi.model.AttributeFactory;
import com.adobe.flexbuilder.editors.common.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editors.common.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.common.ui.pi.model.PISelection;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.MXMLAttributeFactory;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPathEditorInput;

/**
 * Static methods for getting information about UI component instances.
 * 
 */
public final class Components
{

	private static final String EMPTY_STRING = "";

	private static final MXMLAttributeFactory factory = new MXMLAttributeFactory();

	/**
	 * Create a PISelection for the specified IComponentInstance,
	 * with AttributeItems for all code model attributes and properties
	 * on the instance. The AttributeItems contain information about
	 * their names, values, and types.
	 * 
	 * @param  inModel The Properties Inspector Model
	 * @param  inComponent IComponentInstance
	 * @return PISelection for this component.
	 * Details: have to concatenate attributes from the component
	 * definition from the code model with any properties set
	 * on the component. For the latter, we have no attribute
	 * information, so they are created without it.
	 */
	public static PISelection createComponentItem(
			IPropertiesModel inModel,
			IComponentInstance inComponent)
	{

		// The display name comes from the component itself, so it is set even when the code model
		// gives no attribute information.
		PISelection theComponentItem = new PISelection(inComponent.getNameForUI());

		// Code model access is synchronized on the code model lock object.
		synchronized (CMFactory.getLockObject())
		{

			// Get the attribute information from the Code Model
			ITagAttribute[] attributes = getAttributesFromCodeModel(inComponent, inModel);

			// Loop over the UIComponent attributes, creating AttributeItems

			if (attributes != null)
			{
				// Code-model attributes are added first, so the property loop below skips any name
				// already present.
				for (int i = 0; i < attributes.length; i++)
				{

					ITagAttribute attrInfo = attributes[i];
					if (isAttributeAllowed(attrInfo, inComponent))
					{

						String tagName = attrInfo.getName();
						// The filtered value is used for display and may be null when the
						// attribute is not set.
						Object displayValue = inComponent.getFilteredPropertyValue(tagName); // value for display

						theComponentItem.addAttribute(createAttributeItem(
								tagName,
								displayValue,
								attrInfo,
								inComponent,
								inModel));
					} // isAttributeAllowed
				}
			}
		}

		// Create attribute items for any properties that might be set on
		// the component that aren't in the indexed attributes.

		List usedProperties = inComponent.getProperties();

		// Properties that the code model does not know about get an item without attribute
		// information, so they take the default category and format.
		for (int j = 0; j < usedProperties.size(); j++)
		{

			IProperty theProperty = (IProperty) usedProperties.get(j);
			String name = theProperty.getName().getName();

			// Names already added from the code model are skipped, so each attribute appears once.
			if (theComponentItem.findAttribute(name) == null)
			{
				Object value = inComponent.getFilteredPropertyValue(name); // value for display
				theComponentItem.addAttribute(createAttributeItem(name, value, null, inComponent, inModel));
			}
		}

		return theComponentItem;
	}

	/**
	 * Create a PISelection for multiple UI components.
	 * This creates the list of PISelection.getItems() with mixed values
	 * and null values.
	 * 
	 * @param  inModel The Properties Inspector Model
	 * @param  inSelectedItems Object array of UI components.
	 * @return PISelection
	 */
	public static PISelection createMultiComponentItem(IPropertiesModel inModel, Object[] inSelectedItems)
	{

		/**
		 * We display the component name as the shared class name.
		 */
		String componentName = findCommonClassName(inSelectedItems);
		PISelection theComponent = new PISelection(componentName);

		/**
		 * Get the common attributes across all the selected components.
		 */
		HashSet commonAttributes = makeCommonAttributesSet(inSelectedItems, inModel);

		/**
		 * Create the attribute items for the common attributes using the
		 * code model. Init values to the common value.
		 * 
		 * Code model access is synchronized on the code model lock object.
		 */
		synchronized (CMFactory.getLockObject())
		{

			// The first component's code-model attributes supply the type information for every
			// common attribute. This assumes the array has at least one element.
			ITagAttribute[] cmAttributes = getAttributesFromCodeModel(
					(IComponentInstance) inSelectedItems[0],
					inModel);
			if (cmAttributes != null)
			{
				for (int i = 0; i < cmAttributes.length; i++)
				{

					ITagAttribute attrInfo = cmAttributes[i];
					String tagName = attrInfo.getName();

					if (commonAttributes.contains(tagName))
					{
						Object commonValue = getCommonAttributeValue(inSelectedItems, tagName);
						theComponent
								.addAttribute(createAttributeItem(tagName, commonValue, attrInfo, null, inModel));
						// Removing the name here leaves only the names without code-model
						// information for the loop below.
						commonAttributes.remove(tagName);
					}
				}
			}
		}

		// add non-code-model attributes

		Iterator attrIter = commonAttributes.iterator();
		while (attrIter.hasNext())
		{
			String tagName = (String) attrIter.next();
			Object commonValue = getCommonAttributeValue(inSelectedItems, tagName);
			theComponent.addAttribute(createAttributeItem(tagName, commonValue, null, null, inModel));
		}

		return theComponent;
	}

	/**
	 * Determine if the attribute should be allowed:
	 * in general, all attributes are allowed; only "id"
	 * is disallowed for a component without a parent.
	 * 
	 * @param  attrInfo ITagAttribute
	 * @param  component IComponentInstance
	 * @return true if attribute allowed.
	 */
	private static boolean isAttributeAllowed(ITagAttribute attrInfo, IComponentInstance component)
	{
		// Only a component without a parent hides "id"; everywhere else every attribute is
		// allowed.
		if (component.getParent() == null)
		{
			if (attrInfo.getName().equals("id"))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Create an AttributeItem with the given name and value.
	 * Determines the category, type, and default enumerated values
	 * (displayed in the combo box).
	 * 
	 * @param  inTagName Name of attribute/property
	 * @param  inValue Current setting value
	 * @param  inAttrInfo Tag attribute information. May be null.
	 * @param  inComponentInstance Component instance. May be null.
	 * @param  inModel Properties Inspector Model
	 * @return AttributeItem
	 */
	private static AttributeItem createAttributeItem(
			String inTagName,
			Object inValue,
			ITagAttribute inAttrInfo,
			IComponentInstance inComponentInstance,
			IPropertiesModel inModel)
	{
		String category = IViewConstants.cat_Uncategorized;
		// A format of 0 is kept when nothing below chooses a more specific format.
		int valueFormat = 0;
		Object valueData = null;
		Object actualValueData = null;
		boolean isBindable = false;

		if (inAttrInfo instanceof ITagInspectableAttribute)
		{
			String inspectableFormat = null;

			IDefinition inspectable = ((ITagInspectableAttribute) inAttrInfo).getInspectable();

			if (inspectable != null)
			{
				IMetaTags metaAttributes = inspectable.getMetaTags();
				if (metaAttributes != null)
				{
					IMetaTag inspectableTag = metaAttributes.getTagByName("Inspectable");
					// Only a tag that implements IInspectableTag can give a category and format.
					if (inspectableTag != null && inspectableTag instanceof IInspectableTag)
					{
						String inspectableCategory = ((IInspectableTag) inspectableTag).getCategory();
						if (inspectableCategory != null)
						{
							// Map the Inspectable categories General and Size
							// onto the inspector's categories; other non-empty
							// categories are used as they are.

							if (inspectableCategory.equals("General"))
							{
								category = IViewConstants.cat_Common;
							}
							else if (inspectableCategory.equals("Size"))
							{
								category = IViewConstants.cat_Size;
							}
							else if (!inspectableCategory.equals(""))
							{
								category = inspectableCategory;
							}
						}
						inspectableFormat = ((IInspectableTag) inspectableTag).getFormat();
					}
				}

				// If there isn't an inspectable format, take the short
				// variable type as the format.
				if ((inspectableFormat == null || inspectableFormat.length() == 0)
						&& inspectable instanceof IVariable)
				{
					String shortVariableType = ((IVariable) inspectable).getVariableType();
					// A qualified type keeps only the part after the last dot, so "a.b.Foo"
					// becomes "Foo".
					int dotIndex = shortVariableType.lastIndexOf('.');
					if (dotIndex != -1)
					{
						shortVariableType = shortVariableType.substring(dotIndex + 1);
					}
					inspectableFormat = shortVariableType;
				}
			}

			// We have to have a non-null format for determineFormat() to
			// return a valid value.
			if (inspectableFormat != null)
			{
				valueFormat = AttributeFactory.determineFormat(inspectableFormat);
			}
			// Inspectable attributes are bindable even when no format could be found.
			isBindable = true;
		}
		else if (inAttrInfo instanceof ITagStyleAttribute)
		{
			IStyleTag styleAttribute = ((ITagStyleAttribute) inAttrInfo).getStyleTag();
			category = IViewConstants.cat_Styles;
			isBindable = true;

			// StyleTag has both type and format fields. We prefer format and
			// use type if format is empty or the type is "Array".

			String styleType = styleAttribute.getTypeName();
			String styleFormat = styleAttribute.getFormat();
			String attrFormat = styleType;
			// The type wins when it is "Array" or when the format is empty; otherwise the format
			// wins.
			if (!styleType.equals("Array") && !styleFormat.equals(""))
			{
				attrFormat = styleFormat;
			}
			valueFormat = AttributeFactory.determineFormat(attrFormat);
		}
		else if (inAttrInfo instanceof ITagEffectAttribute)
		{
			category = IViewConstants.cat_Effects;
		}
		else if (inAttrInfo instanceof ITagEventAttribute)
		{
			category = IViewConstants.cat_Events;
		}

		// See if the enumerations are specified in the ITagAttribute object.

		if (inAttrInfo != null)
		{
			String[] propEnums = inAttrInfo.getDefaultValues();
			// An enumeration counts only when its first entry is non-empty. It overrides the
			// format found above with 6.
			if (propEnums.length > 0 && !propEnums[0].equals(""))
			{
				valueFormat = 6;

				// For currentState, the empty state name is shown as a localized start-state
				// label, so the display list and the value list are built in parallel with the
				// same indices.
				if (inTagName.equals("currentState"))
				{
					/**
					 * Special case the currentState attribute to support
					 * a display name for the empty string.
					 */
					ArrayList displayNames = new ArrayList();
					ArrayList stateNames = new ArrayList();
					displayNames.add(ModelMessages.getString("Components.StartState"));
					stateNames.add("");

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
					valueData = propEnums;
				}
			}
		}

		// Customize some common attributes that have more specific
		// widgets they should be using.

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
		if (inTagName.equals("width"))
		{
			category = IViewConstants.cat_Size;
			valueFormat = 13;
		}
		if (inTagName.equals("height"))
		{
			category = IViewConstants.cat_Size;
			valueFormat = 13;
		}

		// The constraint check comes after the x, y, width and height overrides, so it takes
		// precedence over them.
		if (ConstraintsModel.isConstraintAttribute(inTagName))
		{
			category = IViewConstants.cat_Constraints;
			valueFormat = 10;
		}

		// id belongs in Common.
		if (inTagName.equals("id"))
		{
			category = IViewConstants.cat_Common;
			valueFormat = 14;
		}

		return factory.createAttribute(
				inTagName,
				category,
				valueFormat,
				inValue,
				valueData,
				isBindable,
				actualValueData,
				inComponentInstance,
				inModel);
	}

	/**
	 * Find a common class name for the selected components.
	 * This is computed from the directly selected item,
	 * not the base classes of possible different components
	 * above.
	 * 
	 * @param  inComponents Object array of IComponentInstance components
	 * @return Empty string if no common class selected by the user.
	 */
	private static String findCommonClassName(Object[] inComponents)
	{
		boolean sameClass = true;
		// The name is shared only when both the class and the UI name match on every component. A
		// single mismatch gives the empty string.
		String asClassName = ((IComponentInstance) inComponents[0]).getAsClass();
		String compQName = ((IComponentInstance) inComponents[0]).getNameForUI();

		for (int i = 1; i < inComponents.length; i++)
		{
			if (!asClassName.equals(((IComponentInstance) inComponents[i]).getAsClass())
					|| !compQName.equals(((IComponentInstance) inComponents[i]).getNameForUI()))
			{

				sameClass = false;
				break;
			}
		}

		return sameClass ? compQName : "";
	}

	/**
	 * Find the lowest common base class for the specified
	 * UI components.
	 * 
	 * @param inComponents IComponentInstance
	 * @param inModel IPropertiesModel;
	 *                needed so we can get the project associated
	 *                with the current mxml document.
	 * @return IClass, or null if none was found
	 */
	public static IClass findCommonBaseClass(Object[] inComponents, IPropertiesModel inModel)
	{

		// The walk starts from the last entries of both hierarchies and moves toward index 0,
		// comparing the qualified names of their base classes while the names match.
		// commonBaseIndex ends one past the first mismatch. Each component can only raise it, so
		// the result is the shallowest ancestor shared by all.
		IClass[] baseHierarchy = getClassHierarchy((IComponentInstance) inComponents[0], inModel);
		int commonBaseIndex = 0;
		int baseSize = baseHierarchy.length;

		for (int i = 1; i < inComponents.length; i++)
		{

			IClass[] currHierarchy = getClassHierarchy((IComponentInstance) inComponents[i], inModel);

			int baseIndex = baseSize - 1;
			int currIndex = currHierarchy.length - 1;

			for (; baseIndex >= commonBaseIndex && currIndex >= 0; baseIndex--, currIndex--)
			{

				// A new HashSet is passed on each call.
				IClass curBase = currHierarchy[currIndex].getBaseClassDefinition(new HashSet());
				IClass baseBase = baseHierarchy[baseIndex].getBaseClassDefinition(new HashSet());

				String curBaseName = (curBase != null) ? curBase.getQualifiedName() : IMXMLConstants.emptyString;
				String baseBaseName = (baseBase != null) ? baseBase.getQualifiedName() : IMXMLConstants.emptyString;

				if (curBaseName.compareTo(baseBaseName) == 0)
				{
					continue;
				}
				else
				{
					break;
				}
			}
			// If all compared entries match, baseIndex can drop below commonBaseIndex, and then
			// commonBaseIndex can become 0 or less.
			commonBaseIndex = baseIndex + 1;
		}

		IClass commonBase = null;
		// An empty hierarchy, or a mismatch at the last entry, leaves the index out of range, so
		// null is returned.
		if ((commonBaseIndex >= 0) && commonBaseIndex < baseSize)
		{
			commonBase = baseHierarchy[commonBaseIndex];
		}
		return commonBase;
	}

	/**
	 * Get the array of ancestor IClass objects for this component.
	 * Returns the empty array if the class can not be determined
	 * from the code model.
	 * 
	 * @param  inComponent IComponentInstance
	 * @param  inModel IPropertiesModel needed to get editor
	 * @return IClass[] array
	 */
	private static IClass[] getClassHierarchy(IComponentInstance inComponent, IPropertiesModel inModel)
	{
		IClass[] classHierarchy = EMPTY_CLASS_HIERARCHY;

		// get class index for current project
		IProject project = CMFactory.getManager().getProjectForFile(getEditorPath(inModel));

		if (project != null)
		{

			IClassNameIndex ourClassNameIndex = (IClassNameIndex) project.getIndex("className");

			if (ourClassNameIndex != null)
			{
				// get component qualified class name - where possible
				String compName = inComponent.getAsClass();
				IClass classNode = ourClassNameIndex.getByQualifiedName(compName);

				// If class by that name doesn't exist, this could be
				// an unqualified name.

				if (classNode == null)
				{
					// Falls back to the short tag name and takes the first match when several
					// classes share that short name.
					compName = inComponent.getName().getName();
					IClass[] matches = ourClassNameIndex.getByShortName(compName);

					if (matches.length > 0)
					{
						classNode = matches[0];
					}
				}

				if (classNode != null)
				{
					classHierarchy = classNode.getAncestry();
				}
			}
		}
		return classHierarchy;
	}

	private static final IClass[] EMPTY_CLASS_HIERARCHY = new IClass[0];

	/**
	 * Get the common attribute value.
	 * Examines the value from the UI components to check the
	 * value for common attributes. Only set value if the
	 * attribute is a String on all components.
	 * Use getFilteredPropertyValue() to format the value for display.
	 * 
	 * @param	inSelectedItems Object array of UI components.
	 * @param	inAttributeName String name of the attribute.
	 * @return	The common value (empty string if unset on all components),
	 *          null if the values differ, or a new Object if some value
	 *          is not a String.
	 */
	public static Object getCommonAttributeValue(Object[] inSelectedItems, String inAttributeName)
	{
		Object commonValue = ((IComponentInstance) inSelectedItems[0]).getFilteredPropertyValue(inAttributeName);
		// A value that is not a String makes the result a new Object, which never equals any other
		// value.
		if (commonValue != null && !(commonValue instanceof String))
		{
			return new Object();
		}

		for (int i = 1; i < inSelectedItems.length; i++)
		{
			Object attrValue = ((IComponentInstance) inSelectedItems[i]).getFilteredPropertyValue(inAttributeName);
			if (attrValue == null)
			{
				// If the first value is null, later nulls still count as a match. A null after a
				// non-null value makes the result mixed (null).
				if (commonValue != null)
				{
					return null;
				}
			}
			else
			{
				if (attrValue instanceof String)
				{
					if (attrValue.equals(commonValue))
					{
						continue;
					}
					else
					{
						return null;
					}
				}
				else
				{
					return new Object();
				}
			}
		}

		// When the attribute is unset on every component, the result is the empty string, not
		// null, so that null can mean "values differ".
		return commonValue == null ? IMXMLConstants.emptyString : commonValue;
	}

	/**
	 * Compute the set of attributes common to all the
	 * selected objects.
	 */
	private static HashSet makeCommonAttributesSet(Object[] inComponents, IPropertiesModel inModel)
	{
		HashSet commonAttributes = makeAttributeSet((IComponentInstance) inComponents[0], inModel);

		// Create the set of attributes common to all components.

		for (int i = 1; i < inComponents.length; i++)
		{
			HashSet attributeSet = makeAttributeSet((IComponentInstance) inComponents[i], inModel);
			// retainAll keeps only the names that every component has, in the same way as an
			// intersection.
			commonAttributes.retainAll(attributeSet);
		}

		// id is never shown as a common attribute.
		commonAttributes.remove("id");

		return commonAttributes;
	}

	/**
	 * Get the set of all attribute names on the specified component.
	 * Uses the code model attributes of the component and adds
	 * any properties set on the component.
	 */
	private static HashSet makeAttributeSet(IComponentInstance inComponent, IPropertiesModel inModel)
	{
		HashSet attributeSet = new HashSet();

		// We need to synchronize here: see comments in createComponentItem()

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

		// Add any additional properties that may be set on the component

		List usedProperties = inComponent.getProperties();

		for (int k = 0; k < usedProperties.size(); k++)
		{

			IProperty theProperty = (IProperty) usedProperties.get(k);
			String name = theProperty.getName().getName();
			attributeSet.add(name);
		}

		return attributeSet;
	}

	/**
	 * Get attribute information from the code model.
	 * A null return value means no attribute info is there
	 * for the given component.
	 * 
	 * @param inComponent Component instance
	 * @param inModel properties inspector model
	 * @return array of attributes, or null.
	 */
	private static ITagAttribute[] getAttributesFromCodeModel(
			IComponentInstance inComponent,
			IPropertiesModel inModel)
	{

		ITagInformation info = getTagInformation(inComponent, inModel);
		return (info == null) ? null : info.getTagAttributes();
	}

	/**
	 * Get code model tag information for the specified component.
	 * 
	 * Returns null if there is no editor path or no project for it.
	 * 
	 * @param inComponent Component instance
	 * @param inModel properties inspector model
	 * @return object
	 */

	private static ITagInformation getTagInformation(
			IComponentInstance inComponent,
			IPropertiesModel inModel)
	{

		// We need a valid path to do any code model work.
		IPath editorPath = getEditorPath(inModel);
		if (editorPath != null)
		{

			XMLName compFullName = inComponent.getName();
			// A new name is built from only the namespace and the local name.
			XMLName compTagName = new XMLName(compFullName.getXmlNamespace(), compFullName.getName());

			// Get a tag information index so we can get the information
			// for the attributes.

			IProject project = CMFactory.getManager().getProjectForFile(editorPath);
			if (project != null)
			{
				ITagInformationIndex index = (ITagInformationIndex) project
						.getIndex("tagInfo");
				// The index is not checked for null, unlike the className index in
				// getClassHierarchy.
				return index.getTagInformation(compTagName);
			}
		}
		return null;
	}

	/**
	 * Returns the path of the mxml file if it exists,
	 * using the editor of the Properties Inspector model.
	 * 
	 * @param inModel properties inspector data model
	 * @return IPath or null
	 */
	private static IPath getEditorPath(IPropertiesModel inModel)
	{

		CodeAndDesignEditor editor = inModel.getEditor();
		if (editor != null)
		{

			IEditorInput theEditorInput = editor.getEditorInput();
			// Editor inputs that are not path based give null, and then no code-model lookup
			// happens.
			if (theEditorInput instanceof IPathEditorInput)
			{
				return ((IPathEditorInput) theEditorInput).getPath();
			}
		}
		return null;
	}
}
