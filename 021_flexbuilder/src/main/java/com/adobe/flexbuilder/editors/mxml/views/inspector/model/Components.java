/*
 * Builds ComponentItem objects for the properties view from one selected MXML component or from
 * several. Attribute names come first from the code model's tag information for the component's
 * tag, found through the project that owns the file given to setModelData, and then from
 * properties already set on the instance. For a multiple selection only names shared by every item
 * are kept, each with a common value or a marker for a mix. createAttributeItem chooses each
 * attribute's category, format code and choice lists before AttributeFactory builds the item.
 * Without a path from setModelData, no code-model attributes are found.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.model;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeFactory;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IProperty;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/////////////////////////////////////////////////////////////////
//
// Components
//
// PURPOSE: 
//
// Responsible for creating a single or multiple component item
//
/////////////////////////////////////////////////////////////////

public final class Components
{
	 /**
	  * Category labels are loaded from the ModelMessages bundle when the class loads;
	  * createAttributeItem gives each attribute one of these, unless an Inspectable category
	  * overrides it.
	  */
	 static final public String cat_Common		= ModelMessages.getString("Components.Common");//$NON-NLS-1$
	 static final public String cat_Effects		= ModelMessages.getString("Components.Effects");//$NON-NLS-1$
	 static final public String cat_Events		= ModelMessages.getString("Components.Events");//$NON-NLS-1$
	 static final public String cat_Constraints	= ModelMessages.getString("Components.Constraints");//$NON-NLS-1$
	 static final public String cat_Size		= ModelMessages.getString("Components.Size");//$NON-NLS-1$
	 static final public String cat_Styles		= ModelMessages.getString("Components.Styles");//$NON-NLS-1$
	 static final public String cat_Uncategorized		= ModelMessages.getString("Components.Uncategorized");//$NON-NLS-1$
	 
	 static final private String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * Static, so one path is shared by every caller; it is read by each code-model lookup below.
	 */
	static private IPath	myPath = null;
	
	public static void setModelData(IPath filePath)
	{
		myPath = filePath;
	}
	
	/**
	 * Code-model attributes are added first, together with their tag info, so they get categories
	 * and formats. Set properties that are still missing are then added without info, so a name
	 * the code model knows keeps its richer item. The code-model step runs while holding the
	 * CMFactory lock object.
	 */
	static public ComponentItem createComponentItem(IPropertiesModel inModel, IComponentInstance inComponent)
	{
		ComponentItem theComponentItem = new ComponentItem(inComponent.getNameForUI());
		
		// add attributes using what's defined in 'MM:Inspectable's first.
		synchronized(CMFactory.getLockObject())
		{
			// Null when no path is set, no project owns the file, or no tag info is found; then
			// only the set properties are listed.
			ITagAttribute[] attributes = getAttributesFromCodeModel(inComponent);
			if (attributes != null)
			{
				for (int i = 0; i < attributes.length; i++)
				{
					ITagAttribute attrInfo = attributes[i];
					String tagName = attrInfo.getName();
					Object displayValue = inComponent.getFilteredPropertyValue(tagName);
					theComponentItem.addAttribute(createAttributeItem(tagName, displayValue, attrInfo, inComponent, inModel));
				}
			}
		}

		// add the attributes that have specified values, or added dynamically e.g: in design view
		List usedProperties = inComponent.getProperties();

		for (int j = 0; j < usedProperties.size(); j++)
		{
			IProperty theProperty = (IProperty) usedProperties.get(j);
			String name = theProperty.getName().getName();
			// Skips names added above, because addAttribute would otherwise replace them with an
			// item that has no code-model info.
			if(theComponentItem.findAttribute(name) == null)
			{
				Object value = inComponent.getFilteredPropertyValue(name);
				theComponentItem.addAttribute(createAttributeItem(name, value, null /*attrInfo*/, inComponent, inModel));
			}
		}

		return theComponentItem;
	}
	
	/**
	 * Expects a non-empty array of IComponentInstance objects; only the first item's tag info
	 * supplies categories and formats.
	 */
	static public ComponentItem createMultiComponentItem(IPropertiesModel inModel, Object[] inSelectedItems)
	{		
		String 			componentName 		= findCommonClassName(inSelectedItems);
		ComponentItem 	theComponent 		= new ComponentItem(componentName);
		// Names present on every selected item, with id excluded.
		HashSet 		commonAttributes 	= makeCommonAttributesSet(inSelectedItems);
				
		// add attributes using what's defined in 'MM:Inspectable's first.
		synchronized(CMFactory.getLockObject())
		{
			// Shared names found here get their code-model info and are removed from the set, so
			// the loop below does not add them a second time.
			ITagAttribute[] cmAttributes = getAttributesFromCodeModel((IComponentInstance) inSelectedItems[0]);
			if (cmAttributes != null)
			{
				for (int i = 0; i < cmAttributes.length; i++)
				{
					ITagAttribute attrInfo = cmAttributes[i];
					String tagName = attrInfo.getName();
		
					if(commonAttributes.contains(tagName))
					{
						Object commonValue = getCommonAttributeValue(inSelectedItems, tagName);
						// No component instance is passed, since the item stands for several
						// components.
						theComponent.addAttribute(createAttributeItem(tagName, commonValue  /*value*/, attrInfo, null /*inComponentInstance*/, inModel));
						commonAttributes.remove(tagName);
					}
				}
			}
		}
		
		// The remaining shared names have no code-model info for the first item, so they keep the
		// uncategorized defaults unless a name rule in createAttributeItem applies.
		Iterator attrIter = commonAttributes.iterator();
		while(attrIter.hasNext())
		{
			String tagName = (String) attrIter.next();
			Object commonValue = getCommonAttributeValue(inSelectedItems, tagName);
			theComponent.addAttribute(createAttributeItem(tagName, commonValue  /*value*/, null /*attrInfo*/, null /*inComponentInstance*/, inModel));			
		}
				
		return theComponent;
	}
	
	
	// Creates an attribute item, deriving its category and format from the code model info if there is any
	private static AttributeItem createAttributeItem(String inTagName, Object inValue, ITagAttribute inAttrInfo, 
			IComponentInstance inComponentInstance, IPropertiesModel inModel )
	{
		// These are the defaults for an attribute without code-model info: uncategorized, format
		// 0, no choice lists, and not bindable.
		String 	  category = cat_Uncategorized;
		int 	  valueFormat = 0;
		Object 	  valueData = null;
		Object 	  actualValueData = null;
		boolean   isBindable = false;
		
		// Inspectable attributes take category and format from their Inspectable metadata.
		// Category General maps to the Common label, and any other non-empty category is used as
		// written. An empty format falls back to the variable's short type name; e.g.
		// mx.core.UIComponent becomes UIComponent.
		if (inAttrInfo instanceof ITagInspectableAttribute)
		{
			IDefinition inspectable = ((ITagInspectableAttribute) inAttrInfo).getInspectable();

			if (inspectable != null)
			{
				IMetaAttributes metaAttributes = inspectable.getMetaAttributes();

				if (metaAttributes != null)
				{
					IMetaAttribute inspectableAttribute;
					inspectableAttribute = metaAttributes.getFirstMetaAttributeByName("Inspectable"); //$NON-NLS-1$
					if (inspectableAttribute != null)
					{
						String inspectableCategory = inspectableAttribute
								.getValue("category", EMPTY_STRING); //$NON-NLS-1$

						if (inspectableCategory != null)
						{
							if (inspectableCategory.equals("General")) //$NON-NLS-1$
								category = cat_Common;
							else if (inspectableCategory.equals(EMPTY_STRING) == false)
								category = inspectableCategory;
						}

						String inspectableFormat = inspectableAttribute
								.getValue("format", EMPTY_STRING); //$NON-NLS-1$

						if (inspectableFormat == null || inspectableFormat.length()==0)
						{
							if (inspectable instanceof IVariable)
							{
								String shortVariableType = ((IVariable) inspectable)
										.getVariableType();
								int dotIndex = shortVariableType
										.lastIndexOf('.');

								if (dotIndex != -1)
									shortVariableType = shortVariableType
											.substring(dotIndex + 1);

								inspectableFormat = shortVariableType;
							}
						}

						valueFormat = AttributeFactory.determineFormat(inspectableFormat);
					}
				}

			}
			
			// Set for every inspectable attribute, even when no metadata was found.
			isBindable = true;
		}
		else if (inAttrInfo instanceof ITagStyleAttribute)
		{
			// Style attributes always go in the Styles category and are bindable. Their format is
			// the metadata format, but the type is used when the type is Array or the format is
			// empty. E.g. type Number with format Color yields Color, while type Array with any
			// format yields Array.
			IMetaAttribute styleAttribute = ((ITagStyleAttribute) inAttrInfo).getMetaAttribute();
			
			category = cat_Styles;
			isBindable = true;
			
			String styleType = styleAttribute.getValue("type", EMPTY_STRING); //$NON-NLS-1$
			String styleFormat = styleAttribute.getValue("format", EMPTY_STRING); //$NON-NLS-1$			
			String attrFormat = ((styleType.equals("Array") == false) && (styleFormat.equals("") == false))
				? styleFormat : styleType;
			
			valueFormat = AttributeFactory.determineFormat(attrFormat);
		}
		else if (inAttrInfo instanceof ITagEffectAttribute)
		{
			category = cat_Effects;
		}
		else if (inAttrInfo instanceof ITagEventAttribute)
		{
			category = cat_Events;
		}
		
		// A non-empty first default value makes the attribute a choice list. It replaces any
		// format chosen above with code 6 and uses the default values as the choices.
		if(inAttrInfo != null)
		{
			String[] propEnums = inAttrInfo.getDefaultValues();
						
			if( (propEnums.length > 0) && (propEnums[0].equals("") == false) ) //$NON-NLS-1$
			{
				valueFormat = 6;

				// add (Start State) to currentState
				if(inTagName.equals("currentState"))
				{ 
					ArrayList displayNames = new ArrayList();
					ArrayList stateNames = new ArrayList();
					
					displayNames.add(ModelMessages.getString("Components.StartState")); //$NON-NLS-1$
					stateNames.add(""); //$NON-NLS-1$

					for( int i=0; i<propEnums.length; i++ )
					{
						displayNames.add(propEnums[i]);
						stateNames.add(propEnums[i]);
					}
					
					valueData = displayNames.toArray(new String[0]); 
					actualValueData = stateNames.toArray(new String[0]);
				}
				else
				{
					// Here actualValueData stays null; only currentState fills it.
					valueData = propEnums;			
				}		
			}
		}
	
		// handle special cases. make a table when it gets disproportionate.

		if(inTagName.equals("selectedColor"))
		{
			// The name-based rules run after the metadata rules and override whatever category or
			// format those chose, including the choice-list format 6.
			valueFormat = 7;		
		}
		
		if(inTagName.equals("x"))
		{
			category = cat_Size;
			valueFormat = 11;
		}

		if(inTagName.equals("y"))
		{
			category = cat_Size;
			valueFormat = 12;		
		}

		if(inTagName.equals("width"))
		{
			category = cat_Size;
			valueFormat = 13;		
		}
		
		if(inTagName.equals("height"))
		{
			category = cat_Size;
			valueFormat = 13;		
		}

		// constraint properties
		if(ConstraintsModel.isConstraintAttribute(inTagName))
		{
			// Constraint names, as decided by ConstraintsModel, override the size rules above if a
			// name matches both.
			category = cat_Constraints;
			valueFormat = 10;		
		}

		if(inTagName.equals("id"))
		{
			// id is checked last, so its Common category and format 14 win over every earlier
			// rule.
			category = cat_Common;
			valueFormat = 14;		
		}

		// inComponentInstance is null for items built for a multiple selection.
		return AttributeFactory.createAttribute(inTagName, category, valueFormat, 
				inValue, valueData, isBindable, actualValueData, inComponentInstance, inModel); 			
	}

	/**
	 * Returns the first item's UI name only when every item has the same ActionScript class and
	 * the same UI name; otherwise it returns an empty string. A single item gives its own name,
	 * and the array must not be empty.
	 */
	static public String findCommonClassName(Object[] inComponents)
	{
		boolean sameClass = true; 	
		String asClassName = ((IComponentInstance) inComponents[0]).getAsClass();
		String compQName = ((IComponentInstance) inComponents[0]).getNameForUI();

		for(int i = 1; i < inComponents.length; i++)
		{
			if( (asClassName.equals(((IComponentInstance) inComponents[i]).getAsClass()) == false)
				|| (compQName.equals(((IComponentInstance) inComponents[i]).getNameForUI()) == false))
			{
				sameClass = false;
				break;
			}
		}
		return (sameClass) ? compQName : "";
	}

	/**
	 * Walks each other item's ancestry backwards from its end, in step with the first item's
	 * ancestry, and compares the qualified names of each entry's base class (empty when there is
	 * none). It records the lowest index of the first item's ancestry from which every compared
	 * entry matched. That index never decreases, so the shared part only shrinks as items are
	 * added. Null is returned if any hierarchy is unavailable.
	 */
	static public IClass findCommonBaseClass(Object[] inComponents )
	{
		IClass[] baseHierarchy = getClassHierarchy((IComponentInstance) inComponents[0]);
		if (baseHierarchy == null)
			return null;
		int 	 commonBaseIndex = 0;
		int 	 baseSize = baseHierarchy.length;

		for (int i = 1; i < inComponents.length; i++)
		{
			IClass[] currHierarchy = getClassHierarchy((IComponentInstance) inComponents[i]);
			if (currHierarchy == null)
				return null;
			int baseIndex = baseSize - 1;
			int currIndex = currHierarchy.length - 1;

			while ((baseIndex >= commonBaseIndex) && (currIndex >= 0))
			{
				IClass curBase = currHierarchy[currIndex]
						.getBaseClassDefinition(new HashSet());
				IClass baseBase = baseHierarchy[baseIndex]
						.getBaseClassDefinition(new HashSet());

				String curBaseName = curBase != null ? curBase
						.getQualifiedName() : IMXMLConstants.emptyString;
				String baseBaseName = baseBase != null ? baseBase
						.getQualifiedName() : IMXMLConstants.emptyString;
				if (curBaseName.compareTo(baseBaseName) != 0)
					break;

				--baseIndex;
				--currIndex;
			}
			// One past the last compared position. E.g. with lengths 4 and 3 that match only at
			// their last two positions, the indices go 3/2, then 2/1, then mismatch at 1/0, giving
			// 2 and baseHierarchy[2]. A mismatch at the first comparison leaves the index at
			// baseSize, so null is returned.
			commonBaseIndex = baseIndex + 1;
		}
		IClass commonBase = null;
		if ((commonBaseIndex >= 0) && (commonBaseIndex < baseSize))
			commonBase = baseHierarchy[commonBaseIndex];

		return commonBase;
	}
	
	/**
	 * Finds the component's class in the project's className index by its ActionScript qualified
	 * name, falling back to the first match on the tag's short name, and returns that class's
	 * getAncestry. Returns null when no project, index or class is found.
	 */
	static public IClass[] getClassHierarchy(IComponentInstance inComponent)
	{
		IClass[] 			classHierarchy = (IClass[]) null;
		IProject  			project = CMFactory.getManager().getProjectForFile(myPath);
		
		if(project != null)
		{
			IClassNameIndex 	ourClassNameIndex = (IClassNameIndex) project.getIndex("className");
			
			if(ourClassNameIndex != null)
			{
				String compName = inComponent.getAsClass();
				IClass classNode = ourClassNameIndex.getByQualifiedName(compName);
		        
				if( classNode == null )
				{
					compName = inComponent.getName().getName();
					
					IClass[] matches = ourClassNameIndex.getByShortName(compName);
					
					if( matches.length > 0 )
						classNode = matches[0];
				}
		        
				if( classNode != null )
					classHierarchy = classNode.getAncestry();
			}
		}
		
		return classHierarchy;
	}

	/**
	 * Returns the shared String value, or an empty string when no item has a value. It returns
	 * null when the values differ, including when some items have a value and others do not. It
	 * returns a new Object when a non-String value is met before any difference. E.g. "5","5"
	 * gives "5"; "5" and unset gives null; unset and unset gives "".
	 */
	static public Object getCommonAttributeValue(Object[] inSelectedItems, String inAttributeName )
	{
		Object commonValue = ((IComponentInstance)inSelectedItems[0]).getFilteredPropertyValue(inAttributeName);
		
		if( (commonValue != null) && (commonValue instanceof String) == false )
		{
			return new Object();
		}
		
		for( int i = 1; i < inSelectedItems.length; ++i )
		{
			Object attrValue = ((IComponentInstance)inSelectedItems[i]).getFilteredPropertyValue(inAttributeName);
			
			if( attrValue == null )
			{
				if( commonValue != null )
				{
					return null;
				}
			}
			else if( (attrValue instanceof String) == false )
			{
				return new Object();
			}
			else if( attrValue.equals(commonValue) == false )
			{
				return null;
			}
		}
		return (commonValue == null)
			 ? IMXMLConstants.emptyString : commonValue;		
	}
	
	
	/**
	 * Starts from the first item's names and keeps only those found on every later item. id is
	 * removed, so a multiple selection never offers an id attribute.
	 */
	private static HashSet makeCommonAttributesSet(Object[] inComponents)
	{
		HashSet commonAttributes = makeAttributeSet((IComponentInstance) inComponents[0]);
		
		for(int i = 1; i < inComponents.length; i++)
		{
			HashSet attributeSet = makeAttributeSet((IComponentInstance) inComponents[i]);
			commonAttributes.retainAll(attributeSet);
		}
		
		commonAttributes.remove("id");
		
		return commonAttributes;
	}
	
	/**
	 * Takes the union of the code-model attribute names, read under the CMFactory lock, and the
	 * names of properties set on the instance. These are the same two sources createComponentItem
	 * uses.
	 */
	private static HashSet makeAttributeSet(IComponentInstance inComponent)
	{
		HashSet attributeSet = new HashSet();
		
		synchronized(CMFactory.getLockObject())
		{
			ITagAttribute[] compAttributes = getAttributesFromCodeModel(inComponent);
			
			if (compAttributes != null)
			{
				for(int j = 0 ; j < compAttributes.length; j++)
				{
					attributeSet.add(compAttributes[j].getName());
				}
			}
		}
		
		List usedProperties = inComponent.getProperties();

		for (int k = 0; k < usedProperties.size(); k++)
		{
			IProperty theProperty = (IProperty) usedProperties.get(k);
			String name = theProperty.getName().getName();
			attributeSet.add(name);
		}

		return attributeSet;
	}
	
	private static ITagAttribute[] getAttributesFromCodeModel(IComponentInstance inComponent)
	{	
		ITagInformation info = getTagInformation(inComponent); 
		
		return (info == null)
			 ? null : info.getTagAttributes();
	}

	/**
	 * Copies the component's namespace and local name into a new XMLName for the tagInfo index
	 * lookup. Returns null when setModelData gave no path or no project owns that file.
	 */
	private static ITagInformation getTagInformation(IComponentInstance inComponent)
	{
		if(myPath != null)
		{
			XMLName 			compFullName 	= inComponent.getName();
			XMLName 			compTagName 	= new XMLName(compFullName.getXmlNamespace(), compFullName.getName());
			IProject  			project 		= CMFactory.getManager().getProjectForFile(myPath);
			
			if(project != null)
			{
				ITagInformationIndex index = (ITagInformationIndex) project.getIndex("tagInfo");
				return index.getTagInformation(compTagName);
			}
		}		
		return null;
	}
}
