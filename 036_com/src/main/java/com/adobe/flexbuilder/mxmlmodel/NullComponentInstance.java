/*
 * Provides one shared IComponentInstance that answers every query with null, false or an empty
 * list and ignores edits, so callers can hold it where no real component exists instead of
 * checking for null. It extends NullMXMLItem, which supplies the item-level answers, including
 * isNull returning true; that is how callers tell it apart from a real instance.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.ArrayList;
import java.util.List;

/**
 * The null <code>IComponentInstance</code> object.
 * <p>This class implements the null design pattern. Use it instead of returning null for
 * <code>IComponentInstance</code> objects.
 */
public class NullComponentInstance extends NullMXMLItem implements IComponentInstance
{
    /**
     * Private so that get() hands out the only instance; the class holds no state, so one object
     * serves all callers.
     */
    private NullComponentInstance()
    {
        super();
    }

    /**
     * Created eagerly during class initialization, so get() needs no synchronization and never
     * returns null.
     */
    private static NullComponentInstance instance = new NullComponentInstance();
    
    public static NullComponentInstance get()
    {
        return instance;
    }

    public IBaseMXMLModel getComponentDefinition()
    {
        return null;
    }

    public IClassDefinition getCodeModelClass()
    {
        return null;
    }

    public IArray getArrayAccessor( String name )
    {
        return null;
    }

    public boolean isVisual()
    {
        return false;
    }

    public ITagInformation getTagInformation()
    {
        return null;
    }

    /**
     * The property setters accept any name and value and change nothing; the declared
     * ModelEditException is never thrown here.
     */
    public void setProperty( String propertyName, String value )
            throws ModelEditException
    {
        // Do nothing
    }

    public void setProperty( String propertyName, Number value )
            throws ModelEditException
    {
        // Do nothing
    }

    public void setPropertyInAllStates( String propertyname, String value )
            throws ModelEditException
    {
        // Do nothing
        
    }

    public void setPropertyInAllStates( String propertyname, Number value )
            throws ModelEditException
    {
        // Do nothing
        
    }

    public String getAsClass()
    {
        return null;
    }

    public Object getPropertyValue( String propertyName )
    {
        return null;
    }

    public Object getFilteredPropertyValue( String propertyName )
    {
        return null;
    }

    public String getPropertyStringValue( String propertyName )
    {
        return null;
    }

    public String getFilteredPropertyStringValue( String propertyName )
    {
        return null;
    }

    /**
     * Returns null rather than an empty list, unlike getPrivateAttributes, so callers that iterate
     * must check for null.
     */
    public List<? extends IMXMLProperty> getProperties()
    {
        return null;
    }

    public IMXMLProperty getProperty(String name)
    {
        return null;
    }
    
    public boolean hasProperty( String propertyName )
    {
        return false;
    }

    public ITagAttribute getPropertyInfo( String propertyName )
    {
        return null;
    }

    /**
     * Creates nothing and returns null whatever the name, tag or rule.
     */
    public IMXMLItem newPropertyValue( String propertyName, XMLName defaultTagName,
            int rule ) throws ModelEditException
    {
        return null;
    }

    public String getNameForUI()
    {
        return null;
    }

    public String getDefaultPropertyName()
    {
        return null;
    }

    /**
     * With assertions enabled this call fails at once; without them it returns null like the other
     * factory methods.
     */
    public IMixedContentHost newMixedContentPropertyValue( String propertyName )
        throws ModelEditException
    {
        assert false;
        return null;
    }

    public boolean isRoot()
    {
        // a null item is not a root.
        return false;
    }

    public String getPrivateAttribute( String namespaceURI, String localName )
    {
        return null;
    }

    public void setPrivateAttribute( String namespaceURI, String localName,
            String value ) throws ModelEditException
    {
        // Do nothing
        
    }

    /**
     * A new empty list on each call, so a caller that adds to it affects no other caller.
     */
    public List<IPrivateAttribute> getPrivateAttributes()
    {
        return new ArrayList<IPrivateAttribute>();
    }

    /**
     * Reports unlocked and not open, and the matching setters below discard their argument.
     */
    public boolean getLock()
    {
        return false;
    }

    public void setLock( boolean locked ) throws ModelEditException
    {
        // Do nothing
    }

    public boolean isAncestorLocked()
    {
        return false;
    }

	public boolean isOpen() {
		return false;
	}

	public void setOpen(boolean open) throws ModelEditException 
	{
	}

	public IState getDefiningState()
	{
		return null;
	}
}
