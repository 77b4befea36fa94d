package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.internal.common.ASImportTarget;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * An index of interfaces by name.
 * Supports queries by short (unqualified) interface name, as well as
 * queries by qualified interface name.
 * 
 * @see com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex
 */
public class InterfaceNameIndex extends BaseDefinitionIndex implements IInterfaceNameIndex 
{
    //--------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------
    /**
     * Constructor for InterfaceNameIndex.
     */
    protected InterfaceNameIndex()
    {        
        // The constructor relies on reset() to create both maps, so it carries the same lock
        // assertion as every other entry point.
        this.reset();
    }

	/**
	 * Initializes or resets the state the interface name index.
	 */    
    protected void reset() 
    {
    	assert CMFactory.hasLockObject();
        this.fShortNameIndex = new HashMap();
        this.fQualifiedNameIndex = new HashMap();
    }

    //--------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------
    
    /**
     * @return The ID of this index.
     */
    public String getIndexID()
    {
        return "interface";
    }
    
    /**
     * @see com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex#getByShortName(String)
     */
    public IInterface[] getByShortName(String name)
    {
        assert CMFactory.hasLockObject();
        // A short name can map to several interfaces in different packages, so the short-name map
        // holds a list per name rather than a single entry.
        LinkedList matchingInterfaces = (LinkedList) fShortNameIndex.get(name);
        if ((matchingInterfaces == null) || matchingInterfaces.isEmpty())
        {
            // An unknown or emptied name gives an empty array, never null, so callers can loop
            // over the result without checking it.
            return new IInterface[0];
        }
        else
        {
            return (IInterface[]) matchingInterfaces.toArray(new IInterface[0]);
        }
    }

    /**
     * Gets an IInterface from the supplied qualified name.
     * @param qualifiedName The fully qualified name of the supplied item.
     * @return An interface, found using the supplied qualified name.
     */
    public IInterface getByQualifiedName(String qualifiedName)
    {
        assert CMFactory.hasLockObject();
        return (IInterface) this.fQualifiedNameIndex.get(qualifiedName);
    }

    /**
     * @see com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex#getByAsIsName(String, List)
     */
    public IInterface getByAsIsName(String name, List importedPackages)
    {
        assert CMFactory.hasLockObject();
        IInterface namedInterface = null;
                
        // Imports are tried in list order, and the first one that resolves to an indexed interface
        // wins, so the order of importedPackages decides between same-named interfaces.
        Iterator importsIterator = importedPackages.iterator();
        while (importsIterator.hasNext())
        {
            ASImportTarget target = new ASImportTarget((String) importsIterator.next());
            
            String qualifiedName = target.getQualifiedName(name);
            // A null qualified name means this import cannot supply the name, so the import is
            // skipped.
            if (qualifiedName != null)
            {
                namedInterface = this.getByQualifiedName(qualifiedName);
                if (namedInterface != null)
                {
                    // we found a match in an import package so return it
                    return namedInterface;
                }
            }
        }        
        
        // we didn't find a match in the imports, so see if the name is fully-qualified
        namedInterface = this.getByQualifiedName(name);
        if (namedInterface != null)
        {
            return namedInterface;
        }
        
    	return namedInterface;
    }

    /**
     * Handles reseting the internal state of the interface name index.
     */
    public void beforeReset()
    {
        this.reset();
    }

    /**
     * Add an IInterface to the index.
     * @param intNode The interface node to be added.
     */
    public void addInterface(IInterface intNode)
    {
        IndexLogger.debug(
            this, 0, 
            new StringBuffer("adding ").append(intNode.getName()).toString());
        // The short-name list keeps every interface with this name, while the qualified map holds
        // one entry per qualified name, so a second add with the same qualified name replaces the
        // first there.
        addToLinkedListInHashMap(this.fShortNameIndex,
                                 intNode.getName(), intNode);
        this.fQualifiedNameIndex.put(intNode.getQualifiedName().intern(), intNode);
    }
    
    /**
     * Deletes a node from the interface index.
     * @param intNode The interface to be removed.
     */
    public void deleteInterface(IInterface intNode)
    {
        IndexLogger.debug(
            this, 0, 
            new StringBuffer("removing ").append(intNode.getName()).toString());
        removeFromLinkedListInHashMap(this.fShortNameIndex,
                                      intNode.getName(), intNode);
        // Removal has to use the same qualified name that was used when the interface was added,
        // or the entry stays in the map.
        this.fQualifiedNameIndex.remove(
                intNode.getQualifiedName());
    }

    /**
     * @return A list of all the interfaces.
     */
    public IInterface[] getAllInterfaces()
    {
        assert CMFactory.hasLockObject();
        // The result is built from the qualified map, so each qualified name appears at most once
        // even if it was added twice.
        return (IInterface[]) this.fQualifiedNameIndex.values().toArray(new IInterface[0]);
    }

    //--------------------------------------------------------------------
    //
    // Properties
    //
    //--------------------------------------------------------------------
    
    /**
     * A hash map of interface lists, organized by short name.
     */
    protected HashMap fShortNameIndex;

    /**
     * A hash map of interfaces, organized by fully qualified name.
     */
    protected HashMap fQualifiedNameIndex;
    
}
