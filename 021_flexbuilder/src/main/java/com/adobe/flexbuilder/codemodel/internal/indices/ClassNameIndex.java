/*
 * Looks up classes by short name, which can match several classes, and by qualified name, which
 * maps to exactly one. addClass and deleteClass keep the two maps in step, and every getter
 * asserts the CMFactory lock.
 */
package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.internal.common.ASImportTarget;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ClassNameIndex extends BaseDefinitionIndex implements IClassNameIndex
{
	/**
	 * Maps each short name to a LinkedList of classes, maintained through the BaseIndex multimap
	 * helpers.
	 */
	protected HashMap fShortNameIndex;
	protected HashMap fQualifiedNameIndex;
	
	public String getIndexID()
	{
		return "className";
	}
	
	// we should not be creating index instances from outside the project (via defaultConstructor)
	protected ClassNameIndex()
	{
		reset();
	}
	
	protected void reset()
	{
		fShortNameIndex = new HashMap();
		fQualifiedNameIndex = new HashMap();
	}
	
	public void addClass(IClass classObj)
	{
		// add to both short names and fully qualified index
    	IndexLogger.debug(this, 0, "adding " + classObj.getName());
    	
    	addToLinkedListInHashMap(fShortNameIndex, classObj.getName(), classObj);
    	
		// Keyed by the interned qualified name; a second class with the same qualified name
		// replaces the first.
		fQualifiedNameIndex.put((classObj.getQualifiedName()).intern(), classObj);
	}

	public void deleteClass(IClass classObj)
	{
		IndexLogger.debug(this, 0, "removing " + classObj.getName());
		removeFromLinkedListInHashMap(fShortNameIndex, classObj.getName(), classObj);
	    fQualifiedNameIndex.remove(classObj.getQualifiedName());
	}

	public void beforeReset()
	{
		reset();
	}
    
    public IClass[] getByShortName(String name)
    {
        // ***
        // *** ensure we have a lock
        // ***
        assert(CMFactory.hasLockObject());
            
    	LinkedList matchingClasses = (LinkedList)fShortNameIndex.get(name);
    	 // Never returns null: an unknown name gives an empty array.
    	 if ((matchingClasses == null) || (matchingClasses.isEmpty()))
    	 {
    	 	return (new IClass[0]);
    	 }
    	 else 
    	 {
    	 	return (IClass[])(matchingClasses.toArray(new IClass[0]));
    	 }
    }	
    
    public IClass getByQualifiedName(String qualifiedName)
    {
        // ***
        // *** ensure we have a lock
        // ***
        assert(CMFactory.hasLockObject());
            
    	return (IClass)fQualifiedNameIndex.get(qualifiedName); 
    }
		
	/**
	 * Tries each imported package in order and returns the first class found by combining that
	 * import with name; an import that yields no qualified name is skipped. If no import matches,
	 * name itself is tried as a qualified name, and null is returned when that fails too.
	 */
	public IClass getByAsIsName(String name, List importedPackages)
	{
	    // ***
	    // *** ensure we have a lock
	    // ***
        assert(CMFactory.hasLockObject());
            
		IClass namedClass = null;
		
		if (importedPackages != null)
		{
			for (Iterator importsIterator = importedPackages.iterator(); importsIterator.hasNext(); )
			{
				ASImportTarget target = new ASImportTarget((String)importsIterator.next());
				String qualifiedName = target.getQualifiedName(name);
				if (qualifiedName != null)
				{
					namedClass = getByQualifiedName(qualifiedName);
					if (namedClass != null) return namedClass;
				}
			}
		}

		namedClass = getByQualifiedName(name);
		if (namedClass != null) return namedClass;

		return namedClass;			
	}	
		
	
	public IClass[] getAllClasses()
	{
        // ***
        // *** ensure we have a lock
        // ***
        assert(CMFactory.hasLockObject());
            
		// Built from the qualified-name map, so each qualified name contributes one class.
		return (IClass[])(fQualifiedNameIndex.values().toArray(new IClass[0]));
	}
 
}
