package com.adobe.flexbuilder.codemodel.internal.design;

import com.adobe.flexbuilder.codemodel.components.IComponentDescriptor;
import com.adobe.flexbuilder.codemodel.components.IDefaultAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import org.apache.flex.compiler.definitions.IClassDefinition;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Describes one component entry; ordering and display use the display name.
 */
public class ComponentDescriptor implements IComponentDescriptor, Comparable<ComponentDescriptor>
{
	private static final IDefaultAttribute[] EMPTY_ATTRIBUTE_ARRAY = new IDefaultAttribute[0];
	
	private String name;
	private String displayName = null;
	/**
	 * Held weakly so the descriptor does not keep a class definition alive; getComponentClass may
	 * return null once it is collected.
	 */
	private WeakReference<IClass> componentClass;
	private ComponentCategory category;
	private ComponentCategory filteredViewCategory;
	private String iconPath;
	private String inserterClassName = null;
	private int insertStyle = INSERTSTYLE_DEFAULT;
	private ArrayList<IDefaultAttribute> defaultAttributes = null;

	public ComponentDescriptor(String name, IClass compClass)
	{
		this.name = name;
		componentClass = new WeakReference<IClass>(compClass);
	}

	/**
	 * A component found in the project's index, where the compiler's class definition stands for
	 * it; held weakly like the class.
	 */
	public ComponentDescriptor(String name, IClassDefinition compDefinition)
	{
		this.name = name;
		componentDefinition = new WeakReference<IClassDefinition>(compDefinition);
	}

	private WeakReference<IClassDefinition> componentDefinition;

	/**
	 * @return the compiler's definition of the component's class, when the component was found
	 * in the project's index; null otherwise or once it is collected
	 */
	public IClassDefinition getComponentDefinition()
	{
		return componentDefinition != null ? componentDefinition.get() : null;
	}

	public boolean isSeparator()
	{
		return false;
	}

	public void setCategory(ComponentCategory parent)
	{
		category = parent;
	}

	public ComponentCategory getCategory() {
		return category;
	}

	public void setFilteredViewCategory(ComponentCategory parent)
	{
		filteredViewCategory = parent;
	}

	public ComponentCategory getFilteredViewCategory() {
		return filteredViewCategory;
	}

	public String getFullyQualifiedClassName()
	{
		return name;
	}

	public boolean hasCustomDisplayName()
	{
	  if (displayName != null)
	    return true;
	  else
	    return false;
	}
	
	/**
	 * Without a custom name, the text after the last dot of the class name is shown, e.g.
	 * "a.b.Button" gives "Button".
	 */
	public String getDisplayName()
	{
	  if (displayName == null)
	  {
			String name = getFullyQualifiedClassName();
			int i = name.lastIndexOf('.');
			if(i >= 0) name = name.substring(i+1);
			return name;
	  }
	  else
	  {
	    return displayName;
	  }
	}

	/**
	 * Pass in null to delete the current display name
	 * 
	 * @param displayName
	 */
	public void setDisplayName(String displayName)
	{
	  this.displayName = displayName;
	}
	
	public IClass getComponentClass() {
		
		if(componentClass != null)
			return componentClass.get();
		else
			return null;
	}
	
	/**
	 * If null is passed into componentClass setter, previously assigned componentClass is preserved.
	 */
	public void setComponentClass(IClass inClass) {
		
		if(inClass != null)		
			componentClass = new WeakReference<IClass>(inClass);		
	}
	
	public String getInserterClassName()
	{
		return inserterClassName;
	}
	
	public int getInsertStyle()
	{
		return insertStyle;
	}
	
	public void setInsertStyle(int insertStyle)
	{
		this.insertStyle = insertStyle;
	}
	
	public void setInserterClassName(String className)
	{
		inserterClassName = className;
	}
	
	public String toString()
	{
		return getDisplayName();
	}

	/**
	 * Compares display names only, so two descriptors with the same name sort as equal.
	 */
	public int compareTo(ComponentDescriptor o)
	{
		return getDisplayName().compareTo(o.getDisplayName());
	}
	
	/**
	 * Returns a fresh array on each call, or the shared empty array when none are set.
	 */
	public IDefaultAttribute[] getDefaultAttributes()
	{
		if (defaultAttributes != null)
			return defaultAttributes.toArray(new IDefaultAttribute[defaultAttributes.size()]);
		else
			return EMPTY_ATTRIBUTE_ARRAY;
	}

	/**
	 * Set the default attributes, can pass null.
	 *
	 * @param defaultAttributes
	 */
	public void setDefaultAttributes(ArrayList<IDefaultAttribute> defaultAttributes)
	{
		// The list is kept as passed, not copied, so later changes to it show up here.
		this.defaultAttributes = defaultAttributes;
	}
	
	public String getIconPath()
	{
		return iconPath;
	}

	public void setIconPath(String iconPath)
	{
		this.iconPath = iconPath;
	}

	/**
	 * If null is passed in, the definition held before is kept, as with setComponentClass.
	 */
	public void setComponentDefinition(IClassDefinition inDefinition)
	{
		if (inDefinition != null)
			componentDefinition = new WeakReference<IClassDefinition>(inDefinition);
	}
}
