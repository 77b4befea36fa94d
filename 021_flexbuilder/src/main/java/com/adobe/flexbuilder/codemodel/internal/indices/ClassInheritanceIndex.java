/*
 * Caches each class's base class and the reverse list of its subclasses, in one map keyed by class
 * object. Entries are made on demand: addClass records nothing, and the first
 * getBaseClassDefinition call for a class computes its base through the ClassNode and links the
 * class into the base's subclass list. deleteClass unlinks a class from its base and removes its
 * whole subtree of subclasses with it. The public queries assert that the CMFactory lock is held.
 */
package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ClassNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ExpressionNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ClassInheritanceIndex extends BaseDefinitionIndex implements IClassInheritanceIndex
{
	// marker for a base class that has not been computed yet
	protected static IClass sUnsetBaseClass = new ClassNode((ExpressionNode)null);
	
	/**
	 * Per-class record holding the class, its cached base (the shared marker until computed) and
	 * the subclasses found to extend it; it also exposes itself as an adaptable node with three
	 * string attributes.
	 */
	protected class ClassInheritanceInformation implements IAdaptableNode
	{
		protected IClass fThisClass;
		protected IClass fBaseClass;
		protected ArrayList fSubClasses;
		
		public ClassInheritanceInformation(IClass thisClass)
		{
			fThisClass = thisClass;
			fBaseClass = sUnsetBaseClass;
			fSubClasses = new ArrayList();
		}
		
		/**
		 * Returns null either before computation or when no base was found, since computeBaseClass
		 * never stores a null result.
		 */
		public IClass getBaseClass()
		{
			return (fBaseClass == sUnsetBaseClass) ? null : fBaseClass;
		}
		
		public void setBaseClass(IClass baseClass)
		{
			fBaseClass = baseClass;
		}
		
		public boolean baseClassComputed()
		{
			if (fBaseClass != sUnsetBaseClass) return true;
			else return false;
		}
		
		/**
		 * Ignores a class already present, so each subclass is listed once even if it is linked
		 * again.
		 */
		public void addSubClass(IClass subClass)
		{
			if (!fSubClasses.contains(subClass))
			{
				fSubClasses.add(subClass);
			}
		}

		public void removeSubClass(IClass subClass)
		{
			if (fSubClasses.contains(subClass))
			{
				fSubClasses.remove(subClass);
			}
		}
		
		/**
		 * Returns the live list, not a copy; deleteClass depends on this, because its recursive
		 * calls shrink the same list it loops over.
		 */
		public ArrayList getSubClasses()
		{
			return fSubClasses;
		}

		// IAdaptableNode interface
    	public String getAdaptableName()
    	{
    		return "inheritanceInformation";
    	}
    	
    	public IAdaptableNode[] getAdaptableChildren() { return null; }
    	
    	public String[] getAdaptableAttributes()
    	{
    		String[] attributes = {"this", "base", "subs" };
    		return attributes;
    	}
    	
    	public String getAdaptableAttribute(String attribute)
    	{
    		if (attribute.equals("this"))
    		{
    			return fThisClass.getQualifiedName();
    		}
    		else if (attribute.equals("base"))
    		{
    			// Shows 'unset' while the marker is held, which is also the state of a class whose
    			// base lookup found nothing.
    			if (fBaseClass == null) return "null";
    			else if (!baseClassComputed()) return "unset";
    			else return fBaseClass.getQualifiedName();
    		}
    		else if (attribute.equals("subs"))
    		{
    			// the sorted list of subclass names is built on each call
    			String[] subNames = new String[fSubClasses.size()];
    			for (int i = 0; i < fSubClasses.size(); i++)
    			{
    				subNames[i] = ((IClass)fSubClasses.get(i)).getQualifiedName();
    			}
    			// Sorting makes the output independent of discovery order; for example, subclasses
    			// found as B then A give "A,B,", with a comma after every name.
    			Arrays.sort(subNames);
    			StringBuffer allSubNames = new StringBuffer();
    			for (int i = 0; i < subNames.length; i++)
    			{
    				allSubNames.append(subNames[i]);
    				allSubNames.append(",");
    			}
    			return allSubNames.toString();
    		}
    		else
    		{
    			return null;
    		}
    	}    	
	}
	
	public class ClassInheritanceInformationComparator implements Comparator
	{
		public int compare(Object o1, Object o2) 
        {
        	String class1 = ((ClassInheritanceInformation)o1).fThisClass.getQualifiedName();
        	String class2 = ((ClassInheritanceInformation)o2).fThisClass.getQualifiedName();
        	return class1.compareTo(class2);
        }
	}
	
	/**
	 * Maps each IClass to its ClassInheritanceInformation; reset replaces the whole map.
	 */
	protected HashMap fClassInformationMap;
	public ClassInheritanceIndex()
	{
		reset();
	}	
	
	protected void reset()
	{
		fClassInformationMap = new HashMap();
	}
	
	public String getIndexID()
	{
		return "classInheritance";
	}
	
    public void addClass(IClass classObj)
    {
    	// base classes are computed lazily in getBaseClassDefinition
    }
    
    public void deleteClass(IClass classObj)
	{
		// to delete a class, we remove it from its parent's list of subclasses
    	// and its place in the family tree
    	if (fClassInformationMap.containsKey(classObj))
    	{
    		ClassInheritanceInformation classInfo = (ClassInheritanceInformation)fClassInformationMap.get(classObj);
    		if ((classInfo.getBaseClass() != null) && (classInfo.baseClassComputed()))
    		{
    			// if this class has a base computed, it must have a slot in the base's subclass list
    			ClassInheritanceInformation baseClassInfo = (ClassInheritanceInformation)fClassInformationMap.get(
    					classInfo.getBaseClass());
    			baseClassInfo.removeSubClass(classObj);
    		}
    		// subclasses are deleted too; each of them removes itself from this list
    		ArrayList subClasses = classInfo.getSubClasses();
    		// Element 0 is read afresh on each pass because the recursive call removes that
    		// subclass from this same list; an iterator over the list would fail on that change.
    		while (!subClasses.isEmpty())
    		{
    			deleteClass((IClass)subClasses.get(0));
    		}
    		// The record is removed only after the subtree, because each recursive call looks this
    		// class up as its base; removing it earlier would hand them a null record.
    		fClassInformationMap.remove(classObj);
    	}
	}

    public void beforeReset()
    {
    	reset();
    }
    
    /**
     * Computes the base on the first request, then applies the optional cycle guard: a base
     * already in recursionGuard yields null, otherwise it is added. For example, with A extending
     * B and B extending A, asking for A adds B, asking for B adds A, and asking for A again
     * returns null, which ends the caller's walk.
     */
    public IClass getBaseClassDefinition(IClass thisClass, HashSet recursionGuard)
    {
        // ***
        // *** ensure we have a lock
        // ***
        assert(CMFactory.hasLockObject());

    	computeBaseClass(thisClass);
    	IClass baseClass = ((ClassInheritanceInformation)fClassInformationMap.get(thisClass)).getBaseClass();
    	if ((recursionGuard != null) && (baseClass != null))
    	{
    		if (recursionGuard.contains(baseClass))
    		{
    			if (baseClass != null)
    			{
    				// it's still possible to hit Object twice, but we don't care
    				String baseClassName = baseClass.getName();
    				if (!baseClassName.equals("Object"))
    				{
    					System.out.println("** Recursion hit on " + baseClass.getName());
    				}
    			}
    			baseClass = null;
    		}
    		else
    		{
    			recursionGuard.add(baseClass);
    		}
    	}
    	return baseClass;
    }

    /**
     * Returns the stored record, or creates and stores one with its base unset and no subclasses.
     */
    protected ClassInheritanceInformation getOrAddClassInfo(IClass thisClass)
    {
        ClassInheritanceInformation classInfo = null;
    	if (fClassInformationMap.containsKey(thisClass))
    	{
    		classInfo = (ClassInheritanceInformation)fClassInformationMap.get(thisClass);
    	}
    	else
    	{
    		classInfo = new ClassInheritanceInformation(thisClass);
    		fClassInformationMap.put(thisClass, classInfo);
    	}
    	return classInfo;    	
    }
    
    /**
     * Runs the ClassNode lookup only while the base is unset and records both directions of the
     * link. A null result is not stored, so a class with no base is looked up again on each call.
     */
    protected void computeBaseClass(IClass thisClass)
    {
    	// get the information object about this class
    	ClassInheritanceInformation classInfo = getOrAddClassInfo(thisClass);
 
    	// compute the class if we haven't already done so
    	if (!classInfo.baseClassComputed())
    	{
            IClass baseClass = ((ClassNode)thisClass).computeBaseClassDefinition();
    		if (baseClass != null)
    		{
    			classInfo.setBaseClass(baseClass);
    			// The base gets a record too, possibly before its own base is computed, so that
    			// the subclass link has a place to live.
    			ClassInheritanceInformation baseClassInfo = getOrAddClassInfo(baseClass);
    			baseClassInfo.addSubClass(thisClass);
    		}
    	}
    }
    
    /**
     * Returns a new list of all records, sorted by their class's qualified name; the records in it
     * are the live ones.
     */
    public List dumpAllInheritanceInformation()
    {
        // ***
        // *** ensure we have a lock
        // ***
        assert(CMFactory.hasLockObject());

        Collection values = fClassInformationMap.values();
        Object[] valueArray = values.toArray();
        ClassInheritanceInformationComparator comparator = new ClassInheritanceInformationComparator();
        Arrays.sort(valueArray, comparator);    	
    	return Arrays.asList(valueArray);
    }
 
}
