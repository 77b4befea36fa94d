/*
 * Keeps a name index of the project's top-level definitions, split into classes, interfaces,
 * functions and variables, and turns node add and delete events into definition add and delete
 * calls on registered listeners. Each map holds, per qualified name, a list of every definition
 * with that name in arrival order. Only the first entry in a list is reported to listeners, so a
 * duplicate stays silent until the entry ahead of it is deleted. Listener lists must be changed
 * under the code-model lock, which the assertions check.
 */
package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.internal.indices.BaseFileIndex;
import com.adobe.flexbuilder.codemodel.project.IDefinitionListener;
import com.adobe.flexbuilder.codemodel.project.INodeAddEvent;
import com.adobe.flexbuilder.codemodel.project.INodeDeleteEvent;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class DefinitionsGateway extends BaseFileIndex
{   
    public String getIndexID()
    {
        return null;
    }

    /**
     * Each map keys a qualified name to a LinkedList of definitions of that kind; a name stays in
     * the map only while its list is non-empty.
     */
    private HashMap fVariables;
    private HashMap fFunctions;
    private HashMap fClasses;
    private HashMap fInterfaces;
    
    private LinkedList fListeners;
    
    /**
     * Registers with the project as a file listener, then reset() builds the four empty maps.
     */
    public DefinitionsGateway(IProject project)
    {       
        // Listen to file changes of the project
        project.addFileListener(this);
        
        fListeners = new LinkedList();

        reset();
    }
    
    /**
     * Adds a change listener
     * @param dependent
     */
    public void addListener(IDefinitionListener dependent)
    {   		
        assert CMFactory.hasLockObject();
        fListeners.add(dependent);
    }
    
    /**
     * Removes a change listener
     * @param dependent
     */
    public void removeListener(IProjectListener dependent)
    {        
        assert CMFactory.hasLockObject();
        fListeners.remove(dependent);
    }
    
    /**
     * Replaces the maps rather than clearing them; listeners are not told about the definitions
     * dropped here.
     */
    private void reset()
    {
        fVariables = new HashMap();
        fFunctions = new HashMap();
        fClasses = new HashMap();
        fInterfaces = new HashMap();
    }
    
    public void afterNodeAdd(INodeAddEvent event)
    {    
    	// Each definition is filed under its first matching kind, in the order class, interface,
    	// function, variable, so a definition that is both a function and a variable is indexed
    	// only under functions.
    	IDefinition[] types = event.getAllTopLevelDefinitions();
    	for (int i = 0; i < types.length; i++)
    	{
        	if (types[i] instanceof IClass)
        	{
                addDefinition(fClasses, types[i]);
        	}
        	else if (types[i] instanceof IInterface)
        	{
                addDefinition(fInterfaces, types[i]);
        	}
        	else if (types[i] instanceof IFunction)
        	{
                addDefinition(fFunctions, types[i]);
        	}
        	else if (types[i] instanceof IVariable)
        	{
                addDefinition(fVariables, types[i]);
        	}
    	}
    }
    
    public void beforeNodeDelete(INodeDeleteEvent event)
    {
    	// Uses the same kind order as afterNodeAdd, so a definition is looked up in the same map
    	// it was added to.
    	IDefinition[] types = event.getAllTopLevelDefinitions();
    	for (int i = 0; i < types.length; i++)
    	{
        	if (types[i] instanceof IClass)
        	{
                deleteDefinition(fClasses, types[i]);
        	}
        	else if (types[i] instanceof IInterface)
        	{
                deleteDefinition(fInterfaces, types[i]);
        	}
        	else if (types[i] instanceof IFunction)
        	{
                deleteDefinition(fFunctions, types[i]);
        	}
        	else if (types[i] instanceof IVariable)
        	{
                deleteDefinition(fVariables, types[i]);
        	}
    	}
    }

    /**
     * Appends the definition to the list for its name and announces it only when it is the first
     * entry. For example, a second a.B from another file makes the list size 2 and sends nothing.
     * The key is stored interned; lookups still match by string equality.
     */
    private void addDefinition(HashMap map, IDefinition definition)
    {       
    	String name = definition.getQualifiedName();
    	
        LinkedList matchingDefinitions = (LinkedList)map.get(name);
        
        if (matchingDefinitions == null)
        {
            matchingDefinitions = new LinkedList();        	
        }
       
        matchingDefinitions.add(definition);
        
        map.put(name.intern(), matchingDefinitions);
        
        if (matchingDefinitions.size() == 1)
        {
            notifyListenersOfAdd(definition);        	
        }
    }
    
    private void deleteDefinition(HashMap map, IDefinition definition)
    {
    	String name = definition.getQualifiedName();
    	
        LinkedList matchingDefinitions = (LinkedList)map.get(name);
        
        if (matchingDefinitions != null)
        {
        	// Only the first entry was announced, so deleting it sends a delete and then an add
        	// for the entry behind it, which becomes first after the removal below; deleting any
        	// later entry sends nothing. For example, with list [x, y], deleting x reports delete
        	// x and add y, leaving [y].
        	if (!matchingDefinitions.isEmpty() && matchingDefinitions.getFirst() == definition)
        	{
                notifyListenersOfDelete(definition);

        		if (matchingDefinitions.size() > 1)
            	{
            		notifyListenersOfAdd((IDefinition)matchingDefinitions.get(1));
            	} 
        	}

        	// Removes by equals, while the check above compares by identity.
        	matchingDefinitions.remove(definition);        	

        	if (matchingDefinitions.isEmpty())
        	{
                map.remove(name);
        	}
        	else
        	{
        		map.put(name, matchingDefinitions);
        	}
        }
    }

    private void notifyListenersOfAdd(IDefinition definition)
    {     
        // A definition carrying the ExcludeClass meta attribute is still indexed but is never
        // announced to listeners.
        IMetaAttributes metaAttributes = definition.getMetaAttributes();
        
        if (metaAttributes != null)
        {
            IMetaAttribute metaAttribute = metaAttributes.getFirstMetaAttributeByName("ExcludeClass");
            if (metaAttribute != null)
            {
            	return;
            }            	        
        }
        
        Iterator iterator = fListeners.iterator();

        while (iterator.hasNext())
        {
            IDefinitionListener listener = (IDefinitionListener)iterator.next();
            
            if (definition instanceof IClass)
        	{
                listener.addClass((IClass)definition);       				
        	}
        	else if (definition instanceof IInterface)
        	{
                listener.addInterface((IInterface)definition);       				
        	}
        	else
        	{
        		// Anything that is neither a class nor an interface is checked for both variable
        		// and function, so a definition of both kinds gets both calls.
        		if (definition instanceof IVariable)
                {
                    listener.addVariable((IVariable)definition);       								
                }
        		
        		if (definition instanceof IFunction)
                {
                    listener.addFunction((IFunction)definition);       								
                }
        	}
        }    	
    }
    
    private void notifyListenersOfDelete(IDefinition definition)
    {
        // Delete notifications go out without the ExcludeClass check that the add path applies.
        Iterator iterator = fListeners.iterator();
        
        while (iterator.hasNext())
        {
            IDefinitionListener listener = (IDefinitionListener)iterator.next();
            if (definition instanceof IClass)
        	{
                listener.deleteClass((IClass)definition);       				
        	}
        	else if (definition instanceof IInterface)
        	{
                listener.deleteInterface((IInterface)definition);       				
        	}
        	else 
        	{
        		if (definition instanceof IVariable)
                {
                    listener.deleteVariable((IVariable)definition);       								
                }
        		
        		if (definition instanceof IFunction)
                {
                    listener.deleteFunction((IFunction)definition);       								
                }
        	}
        }    	    	
    }

 	public void beforeReset() 	
    {
    	// The maps are emptied before listeners receive beforeReset, and no per-definition deletes
    	// are sent.
    	reset();

    	Iterator iterator = fListeners.iterator();
    	while (iterator.hasNext())
        {
            IDefinitionListener listener = (IDefinitionListener)iterator.next();
            listener.beforeReset();
        }    	
    }

    public void beforeClose()
    {
    	// Only forwards the close to listeners; the maps are left as they are.
    	Iterator iterator = fListeners.iterator();
    	while (iterator.hasNext())
        {
            IDefinitionListener listener = (IDefinitionListener)iterator.next();
            listener.beforeClose();
        }    	    	
    }   
}
