package com.adobe.flexbuilder.components.config;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;

import java.util.ArrayList;

/**
 * Components node in the tree.
 */
public class ComponentDescriptor implements Comparable 
{
	/**
	 * Values returned by getInsertStyle; processCategory maps "control" and "container" to the
	 * last two.
	 */
	public static final int INSERTSTYLE_DEFAULT = 0;
	public static final int INSERTSTYLE_CONTROL = 1;
	public static final int INSERTSTYLE_CONTAINER = 2;

    private String name;
    private String displayName = null;
    private String namespaceURI;
    private IClass componentClass;
    private ComponentCategory category; // the category that this component
                                        // belongs to
    private String iconPath;
    private String inserterClassName = null;
	private int insertStyle = INSERTSTYLE_DEFAULT;
    static public class DefaultAttribute
    {
        private String name;
        private String value;
        private boolean autoNumber;
        
        public DefaultAttribute(String name, String value, boolean autoNumber)
        {
            this.name = name;
            this.value = value;
            this.autoNumber = autoNumber;
        }
        
        public String getName()
        {
            return name;
        }
        public String getValue()
        {
            return value;
        }
        public boolean getAutoNumber()
        {
            return autoNumber;
        }        
    }
    
    private ArrayList defaultAttributes = null;
    private ArrayList styleNames = null;

    /**
     * Constructor.
     */
    public ComponentDescriptor(String name, String namespaceURI, IClass compClass)
    {
        this.name = name;
        this.namespaceURI = namespaceURI;
        this.componentClass = compClass;
    }

    /**
     * Whether or not the node is a separator.
     */
    public boolean isSeparator()
    {
        return false;
    }

    /**
     * Method used to set category of component.
     */
    public void setCategory(ComponentCategory parent)
    {
        this.category = parent;
    }

    /**
     * Method used to get category of component.
     */
    public ComponentCategory getCategory()
    {
        return this.category;
    }

    /**
     * Method used to get name of component.
     */
    public String getName()
    {
        return this.name;
    }
    
    /**
     * Method used to get displayName of component.
     */
    public String getDisplayName()
    {
        // Falls back to the tag name, so the value is never null while name is set.
        if (displayName == null)
            return getName();
        
        return this.displayName;
    }
    
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }
    
    /**
     * Method used to get the namespace for the component.
     */
    public String getNamespaceURI()
    {
        return namespaceURI;
    }
    
    /**
     * Used to get the corresponding class describing the component.
     */
    public IClass getComponentClass()
    {
        return componentClass;
    }
    
    /**
     * Set's the component's class.
     */
    public void setComponentClass(IClass inClass)
    {
        componentClass = inClass;
    }
    
    /**
     * Get the name of the Inserter class that should be called to add this component to an app.
     * Returns null if no value specified, signalling the default implementation should be used.
     */
    public String getInserterClassName()
    {
        return inserterClassName;
    }
    
    /**
     * Get rule for how the insertion of the component into source code should be handled.
     * 0=>implementation chooses based on the type.
     * 1=>inserts as a single tag.
     * 2=>inserts as open and close tags with a sub container
     */
    public int getInsertStyle()
    {
        return insertStyle;
    }
    
    public void setInsertStyle(int insertStyle)
    {
        this.insertStyle = insertStyle;
    }
    

    /**
     * Set the name of the Inserter class that should be called to add this component to an app.
     * @param className May be null to signal default implementation should be used.
     */
    public void setInserterClassName(String className)
    {
        inserterClassName = className;
    }
    
    /**
     * Method to get String representation of object.
     */
    public String toString()
    {
        return getDisplayName();
    }

    /**
     * Interface implementation to compare descriptor with another.
     * Always sorts by component name.
     */
    public int compareTo(Object o)
    {
        // Compares tag names only, so equal names in two namespaces sort as ties; a null name
        // throws.
        return name.compareTo(((ComponentDescriptor)o).name);
    }
    
    /**
     * Method to return full name of component as XMLName instance.
     */
    public XMLName toFullName()
    {
        // Builds the same key type used by the standard component map.
        return new XMLName(namespaceURI, name);
    }
    
    public ArrayList getDefaultAttributes()
    {
        // Null when no defaults were given, never an empty list from the loader.
        return defaultAttributes;
    }
    
    public void setDefaultAttributes(ArrayList defaultAttributes)
    {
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
    
    public void addStyle(String className)
    {
        if (styleNames == null)
            styleNames = new ArrayList();
        
        styleNames.add(className);
    }
    
    public ArrayList getStyleNames()
    {
        // Null until addStyle has been called once.
        return styleNames;
    }
}
