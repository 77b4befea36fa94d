/*
 * Keeps a lazily built set of classes chosen by their ancestry. Subclasses name the include and
 * exclude base types, and rebuildTable resolves those names through the project's className and
 * interface indices, then tests every known ClassNode against them. Class adds and deletes, resets
 * and block operations only mark the set dirty. getComponentClasses rebuilds the set on the next
 * request, and getComponentTagNames maps the result to each class's first tag in the tagInfo
 * index.
 */
package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.internal.tree.ClassNode;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class ComponentIndex extends BaseDefinitionIndex
{
    protected HashSet fComponentClasses;
    /**
     * True while fComponentClasses may be stale; it starts out true, so the first query builds the
     * set.
     */
    protected boolean fIsDirty;
    protected IProject fProject;
    
    final protected static String kMXApplication = "mx.core.Application";

    /**
     * Resolved only by rebuildTable. classShouldCauseRebuild calls includeClass only while the set
     * is clean, which means a rebuild has already filled these arrays.
     */
    protected IType[] fIncludeBases;
    protected IType[] fExcludeBases;
    
    public String getIndexID()
    {
    	return null;
    }
    
	// we should not be creating index instances from outside the project (via defaultConstructor)
	public ComponentIndex(IProject project)
	{
		fProject = project;
		reset();
	}
	
	protected void reset()
	{
		fComponentClasses = new HashSet();
		fIsDirty = true;
	}
	
	protected String[] getIncludeBaseNames()
	{
	    // can be safely overriden by subclasses to change class groups and behavior
		String includeBaseNames[] = {};
	    return includeBaseNames;
	}
	
	/**
	 * By default, classes that descend from mx.core.Application are left out.
	 */
	protected String[] getExcludeBaseNames()
	{
	    // can be safely overriden by subclasses to change class groups and behavior
	    String excludeBaseNames[] =  {kMXApplication};
	    return excludeBaseNames;
	}
	
	protected void markDirty()
	{
		fIsDirty = true;
	}
	
	/**
	 * A new class marks the set dirty only when includeClass would admit it.
	 */
	public void addClass(IClass classObj)
	{
    	IndexLogger.debug(this, 0, "adding " + classObj.getName());
		// if we're already dirty, don't bother
		if (!fIsDirty && classShouldCauseRebuild(classObj))
		{
			markDirty();
		}
	}

	public void deleteClass(IClass classObj)
	{
		IndexLogger.debug(this, 0, "removing " + classObj.getName());
	    // A deleted class marks the set dirty only when it is currently in the set.
	    if (!fIsDirty && fComponentClasses.contains(classObj))
	    {
	    	markDirty();
	    }
	}

	public void beforeReset()
	{
		reset();
	}
    
    // the table is marked dirty after each block operation and rebuilt lazily
    public void beforeBlockOperation()
    {
    }
    
    public void afterBlockOperation()
    {
    	markDirty();
    }   
    
    protected boolean includeByDefault()
    {
        // can be safely overriden by subclasses to change class groups and behavior
        return true;
    }
    
    /**
     * Adds each name the class index knows; unknown names are skipped.
     */
    protected void initializeSet(IClassNameIndex classIndex, String[] classNames, HashSet set)
    {
        for (int i = 0; i < classNames.length; i++)
		{
		    IClass classNode = classIndex.getByQualifiedName(classNames[i]);
			if (classNode != null)
			{
			    set.add(classNode);
			}
		}
    }
    
    /**
     * Returns false when the set is already dirty, because a rebuild is pending anyway, and for
     * any IClass that is not a ClassNode.
     */
    protected boolean classShouldCauseRebuild(IClass classObj)
    {
    	if (fIsDirty) 
    	{
    		return false;
    	}
    	else if (classObj instanceof ClassNode) 
    	{
    	    return includeClass((ClassNode)classObj);
    	}
    	else
    	{
    		return false;
    	}
    }
    
    /**
     * Exclusion wins: a class under any excluded base is dropped even if it also descends from an
     * included base, and a class matching neither list falls back to includeByDefault. With the
     * defaults (no include bases, Application excluded, included by default), a subclass of
     * mx.core.Application is dropped and every other ClassNode is kept.
     */
    protected boolean includeClass(ClassNode testClass)
    {
        if (testClass != null)
        {
            for (int i = 0; i < fExcludeBases.length; i++)
            {
            	if (testClass.isInstanceOf(fExcludeBases[i]))
            	{
            		return false;
            	}
            }
            for (int i = 0; i < fIncludeBases.length; i++)
            {
            	if (testClass.isInstanceOf(fIncludeBases[i]))
            	{
            		return true;
            	}
            }
        }
        return includeByDefault();
    }
    
    /**
     * Tries the class index first and then the interface index, so a base can be either kind of
     * type; the result is null if neither index knows the name.
     */
    private IType lookUpType(String qualifiedName, IClassNameIndex classIndex, IInterfaceNameIndex interfaceIndex)
    {
		IType type = classIndex.getByQualifiedName(qualifiedName);
		if (type == null)
		{
			type = interfaceIndex.getByQualifiedName(qualifiedName);
		}    	
		return type;
    }
    
    /**
     * Base names are resolved again on every rebuild, so a base defined after the last rebuild is
     * picked up; names that resolve to nothing are dropped.
     */
    protected void rebuildTable()
    {
    	// lazily initialize base class objects we look for
        IClassNameIndex classIndex = (IClassNameIndex)fProject.getIndex("className");
        IInterfaceNameIndex interfaceIndex = (IInterfaceNameIndex)fProject.getIndex("interface");

        HashSet includeBases = new HashSet();
        String[] includeBaseNames = getIncludeBaseNames();
        for (int i = 0; i < includeBaseNames.length; i++)
        {
        	IType base = lookUpType(includeBaseNames[i], classIndex, interfaceIndex);
            if (base != null) includeBases.add(base);
        }
        fIncludeBases = (IType[])includeBases.toArray(new IType[0]);
        
        HashSet excludeBases = new HashSet();
        String[] excludeBaseNames = getExcludeBaseNames();
        for (int i = 0; i < excludeBaseNames.length; i++)
        {
        	IType base = lookUpType(excludeBaseNames[i], classIndex, interfaceIndex);
            if (base != null) excludeBases.add(base);
        }
        fExcludeBases = (IType[])excludeBases.toArray(new IType[0]);
        
        // nothing can be included, so the table stays dirty and unchanged
        if ((fIncludeBases.length == 0) && (!includeByDefault())) return;
        
        fComponentClasses = new HashSet();
        fIsDirty = false;
        
        if (classIndex != null)
        {
	    	IClass[] allClasses = classIndex.getAllClasses();	
	    	for (int i = 0; i < allClasses.length; i++)
	    	{
	    	    if ((allClasses[i] instanceof ClassNode) &&  
	    	    	(includeClass((ClassNode)allClasses[i])))       	    		
	    	    {
	    	        fComponentClasses.add(allClasses[i]);
	    	    }
	    	}
		}
    }
    
    public IClass[] getComponentClasses()
    {
        // ***
        // *** ensure we have a lock
        // ***
        assert(CMFactory.hasLockObject());
            
    	// the table is rebuilt lazily on request
    	if (fIsDirty)
    	{	
    		rebuildTable();
    	}
    	// Returns a new array, so callers cannot change the set through it.
    	return (IClass[])fComponentClasses.toArray(new IClass[0]);
    }
    
	/**
	 * Takes only the first tag of each class and skips classes with no tags; the result is empty
	 * when there is no tagInfo index, and its order follows the HashSet.
	 */
	public XMLName[] getComponentTagNames()
	{
	    // ***
	    // *** ensure we have a lock
	    // ***
		assert(CMFactory.hasLockObject());
		
		ArrayList componentTags = new ArrayList();

		ITagInformationIndex tagIndex = (ITagInformationIndex)fProject.getIndex("tagInfo");
		if (tagIndex != null)
		{
			IClass[] classes = getComponentClasses();
			for (int i = 0; i < classes.length; i++)
			{
				XMLName[] tagNamesForClass = tagIndex.getTagsForClass(classes[i]);
				if (tagNamesForClass.length > 0)
				{
					componentTags.add(tagNamesForClass[0]);
				}
			}
		}

		return (XMLName[])componentTags.toArray(new XMLName[0]);
	}
 
}
