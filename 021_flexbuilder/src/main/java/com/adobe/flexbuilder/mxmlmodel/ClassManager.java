package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;

import java.util.HashSet;

/**
 * Tag---Property map.
 *
 * Take a tag name and a property name, and determine 
 * the model class, default property and property information
 * from the code model or the hard coded class info.
 */
class ClassManager
{
	/*
	 * Special MXML tags and the model class names used for them.
	 * ENTRIES MUST BE UNIQUE : there is no check for duplicates 
	 * and the second entry for any key will be ignored.
	 */
	private static final String[][] specialTags =
	{
		/*
		 * TOP LEVEL TAGS
		 */

		/*
		 * 1) This tag defines a Model whose data comes from an external XML file.
		 */
		{"Model", "XMLWithExternalSource"},
		/*
		 * 2) This tag defines global styles (CSS).
		 */
		{"Style", "Style"},
		
		/*
		 * ACTIONSCRIPT CLASS TAGS
		 */
		{"Array", "Array"},
		{"Boolean", "StringData"},
		{"Number", "StringData"},
		{"Object", "Data"},
		{"String", "StringData"},
		/*
		 * Example XML (Source)
		 * <mx:XML format = "e4x" source="../xml/books.xml"/>
		 */
		{"XML", "DataWithExternalSource"},
		{"XMLList", "Data"},

		/*
		 * WEB SERVICE TAGS
		 */
		{"WebService", "NonVisualComponentInstance"},
		{"HTTPService", "NonVisualComponentInstance"},
		{"RemoteObject", "NonVisualComponentInstance"},

		/*
		 * SPECIALIZED TAGS
		 */
		{"Metadata", "OtherTag"},
		{"Script", "Script"},
		{"Effect", "OtherTag"},
		{"Binding", "OtherTag"},

		/*
		 * STATE TAGS
		 */	
		{"State", "State"},
		{"AddChild", "AddChild"},
		{"RemoveChild", "RemoveChild"},
		{"SetEventHandler", "SetProperty"},
		{"SetProperty", "SetProperty"},
		{"SetStyle", "SetProperty"},
	};
	
	/**
	 * This returns null when there is no context or no tag information index.
	 */
	static ITagInformation getTagInformation(XMLName name, IMXMLContext context)
	{
		if(context != null)
		{
			ITagInformationIndex tagInfoIndex = context.getTagInfoIndex();
			if(tagInfoIndex != null)
			{
				return tagInfoIndex.getTagInformation(name);
			}
		}
		return null;
	}
	
	static IClass getClass(XMLName name, IMXMLContext context)
	{
		ITagInformation tagInfo = getTagInformation(name, context);
		if(tagInfo != null)
		{
			return tagInfo.getClassForTag();
		}
		return null;
	}
	
	/*
	 * Return the Java Class for the CodeModel IClass associated 
	 * with the given tag.
	 * <p>
	 * @param name XMLName of tag
	 * @return Class, the Java class object.
	 */
	static Class getJavaClassForTag(XMLName name, IMXMLContext context)
	{
		// Lookups into the code model are made while holding the CMFactory lock.
		synchronized(CMFactory.getLockObject())
		{
			// The temporary index on MXMLModel, if set, is used in preference to the context's own
			// index.
			IDesignModelInfoIndex infoIndex = MXMLModel.tempDesignModelInfoIndex;
			if(infoIndex == null && context != null)
			{
				infoIndex = context.getDesignModelInfoIndex();
			}

			if(infoIndex != null)
			{
				Class result = infoIndex.getJavaClassForTag(name);
				if (result != null){
					return result;
				}
			}
			String className = getJavaClassNameForTag(name, context);
			if(className != null)
				try
				{
					// A class name found here must name a class in this package. The class that is
					// found is cached in the index.
					Class result = Class.forName("com.adobe.flexbuilder.mxmlmodel." + className);
					if (result != null && infoIndex != null){
						infoIndex.setJavaClassForTag(name, result);
					}
					return result;
				}
				catch (ClassNotFoundException e)
				{
					e.printStackTrace();
					assert false;
				}
			return null;
		}
	}
	
	/*
	 * Find the name of the model class for the given tag: special MXML tags first,
	 * then the code model class, then the hard coded class info.
	 * <p>
	 * @param name XMLName, tag name.
	 */
	private static String getJavaClassNameForTag(XMLName name, IMXMLContext context)
	{		
		/*
		 * 0. Check for special tags
		 */
		if(name.getXmlNamespace().equals("http://www.adobe.com/2006/mxml"))
		{
			// Special tags are matched only in the MXML 2006 namespace, and the first match wins.
			for( int i = 0; i < specialTags.length; i++)
			{
				String[] specialEntry = specialTags[i]; 
				if(specialEntry[0].equals(name.getName()))
				{
					return specialEntry[1];
				}
			}
		}

		synchronized(CMFactory.getLockObject())
		{			
			IClass iClass = getClass(name, context);
			if(iClass != null)
			{
				// A class that is not a UIComponent becomes a NonVisualComponentInstance. A
				// UIComponent that is also a Container becomes a ContainerInstance; any other
				// UIComponent becomes a ComponentInstance.
				if(!iClass.isInstanceOf("mx.core.UIComponent"))
				{
					return "NonVisualComponentInstance";	
				}
				else
				{
					if(iClass.isInstanceOf("mx.core.Container"))
						return "ContainerInstance";		
					else
						return "ComponentInstance";

				}
			}
		}
		
		return HardCodedClassInfo.getJavaClass(name);			
	}
	
	/**
	 * Find the default property specified in the code model metadata or the hard coded
	 * class info, or return null if there is none.
	 */    
	static String getDefaultPropertyName(IComponentInstance componentInstance)
	{
		String result = null;
		// The guard is passed to getBaseClassDefinition as the walk goes up the base classes.
		HashSet recursionGuard = new HashSet();
		synchronized(CMFactory.getLockObject())
		{
			IDesignModelInfoIndex infoIndex = MXMLModel.tempDesignModelInfoIndex;
			if(infoIndex == null)
			{
				IMXMLContext context = ((MXMLItem)componentInstance).getContext();
				if(context != null)
				{
					infoIndex = context.getDesignModelInfoIndex();
				}
			}

			if(infoIndex != null)
			{
				result = infoIndex.getDefaultProperty(componentInstance.getName());
				if(result != null)
				{
					// An empty string in the cache means it is already known that the component
					// has no default property.
					if(result.length() > 0)
					{
						return result;
					}
					return null;
				}
			}

			// The walk goes from the class up through its base classes, and the nearest
			// DefaultProperty metadata found wins.
			for(IClass iClass = componentInstance.getCodeModelClass(); iClass != null; iClass = iClass.getBaseClassDefinition(recursionGuard))
			{
				IMetaAttributes attributes = iClass.getMetaAttributes();
				if(attributes != null)
				{
					IMetaAttribute defaultAttribute = attributes.getFirstMetaAttributeByName("DefaultProperty");
					if(defaultAttribute != null)
					{				
						result = defaultAttribute.getSingleValue(IMXMLConstants.emptyString);
						break;
					}
				}
			}
			if(result == null)
			{
				result = HardCodedClassInfo.getDefaultPropertyName(componentInstance, false);
			}			

			// cache the result, an empty string meaning no default property
			if (infoIndex != null){
				if(result != null)
					infoIndex.setDefaultProperty(componentInstance.getName(), result);
				else
					infoIndex.setDefaultProperty(componentInstance.getName(), IMXMLConstants.emptyString);
			}
		}
		return result;
	}
	
	/**
	 * Return the variable/property described in the code model, or null.
	 * @param componentName XMLName, tag name.
	 * @param propertyName String, property name.	 
	 * @return IVariable, the variable or null.
	 */
	private static IVariable getIVariable(XMLName componentName, String propertyName, IMXMLContext context)
	{
		ITagInformation tagInfo = getTagInformation(componentName, context);
		if(tagInfo != null)
		{
			ITagAttribute attr = tagInfo.getTagAttribute(propertyName);
			if(attr instanceof ITagInspectableAttribute)
			{
				return ((ITagInspectableAttribute)attr).getInspectable();
			}	
		}
		return null;
	}

	/**
	 * Get the short variable type, "Object" if none is known.
	 * 
	 * @param componentName XMLName, qualified to identify tag name.
	 * @param propertyName String, property name.
	 * @param context IMXMLContext, context for resolving names
	 * @return String, short property type.
	 */
	static String getShortPropertyType(XMLName componentName, String propertyName, IMXMLContext context)
	{
		String result = null;
		synchronized(CMFactory.getLockObject())
		{
			IVariable variable = getIVariable(componentName, propertyName, context);
			if(variable != null)
			{
				result = variable.getVariableType();

				// A qualified type is cut down to its last segment, for example
				// "mx.controls.Button" becomes "Button".
				int dotIndex = result.lastIndexOf('.');
				if(dotIndex != -1)
				{
					result = result.substring(dotIndex + 1);
				}
			}
		}

		if(result == null)
			result = HardCodedClassInfo.getPropertyType(componentName, propertyName, context,true);

		if(result == null)
			result = "Object";
		return result;
	}	

	/**
	 * Determine whether the property is found.
	 * <p>
	 * The property must be in the same namespace as the component.
	 * 
	 * @param name XMLName, property name.
	 * @param componentInstance IComponentInstance, owning component.	 
	 * @return boolean, true if the property is found.
	 */
	static boolean hasProperty(XMLName name, IComponentInstance componentInstance, IMXMLContext context)
	{
		XMLName componentName = componentInstance.getName();
		// A property in a different namespace from the component is never reported as found, and
		// this result is not cached.
		if(!name.getXmlNamespace().equals(componentName.getXmlNamespace()))
		{
			return false;
		}
		
		synchronized(CMFactory.getLockObject())
		{
			IDesignModelInfoIndex infoIndex = MXMLModel.tempDesignModelInfoIndex;
			if(infoIndex == null && context != null)
			{
				infoIndex = context.getDesignModelInfoIndex();
			}

			String propertyName = name.getName();
			if(infoIndex != null)
			{
				Boolean bResult = infoIndex.hasProperty(componentName, propertyName);
				if(bResult != null)
				{
					return bResult.booleanValue();
				}
			}

			boolean result;
			ITagInformation tagInfo = getTagInformation(componentName, context);
			if(tagInfo != null)
			{
				ITagAttribute attr = tagInfo.getTagAttribute(propertyName);
				result = attr != null;
			}
			else
			{
				result = HardCodedClassInfo.isProperty(name);
			}
			if(infoIndex != null)
			{
				// Both positive and negative results are cached, so later lookups are answered by
				// the index.
				infoIndex.setHasProperty(componentName, propertyName, result);
			}
			return result;
		}
	}
}
