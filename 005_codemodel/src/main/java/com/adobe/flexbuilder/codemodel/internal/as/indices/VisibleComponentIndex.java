package com.adobe.flexbuilder.codemodel.internal.as.indices;

import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.IVisibleComponentIndex;
import com.adobe.flexbuilder.codemodel.indices.IVisibleComponentIndexListener;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.WeakHashMap;

/**
 * This index contains information related to which classes are visible as components in MXML.
 */
public class VisibleComponentIndex implements IVisibleComponentIndex
{
	/*
	 * Private Constants
	 */
	private static final String IUIComponent = "mx.core.IUIComponent";
	private static final String IVisualElement = "mx.core.IVisualElement";
	private static final String HaloApplication = "mx.core.Application";
	private static final String SparkApplication = "spark.components.Application";
	private static final String SplashScreenImage = "spark.preloaders.SplashScreenImage";

	/*
	 * Private Members
	 */

	private boolean fDirty;
	/**
	 * Only the keys are used, as a set of component classes. Weak keys let definitions that are no
	 * longer referenced elsewhere drop out without an explicit rebuild.
	 */
	private WeakHashMap<IClassDefinition, Object> fComponentClasses;
	private IProject fProject;

	/**
	 * Because this is a HashSet, adding the same listener twice still gets it one notification.
	 */
	private HashSet<IVisibleComponentIndexListener> fListeners = null;
	
	/**
	 * Create a new visible component index for the given project.
	 * @param project
	 */
	public VisibleComponentIndex(IProject project)
	{
		// Cache the project
		fProject = project;

		// Reset all indices
		reset();

		// Create a list to contain our listeners.
		fListeners = new HashSet<IVisibleComponentIndexListener>();
	}

	// + By putting these dependencies on a per project basis, we can support
	// different dependencies per project.  We can later add the ability for
	// the user to configure which classes are treated as "components".
	private String[] getIncludeBaseNames()
	{
		// the base is any component that describes a "core" ui entity
		String[] retVal = { IUIComponent };
		
		// With no specification or no MXML version, only the IUIComponent base applies, as it does
		// for any version other than MXML 2009.
		IProjectSpecification projSpec = fProject.getSpecification();

		if (null == projSpec)
		{
			return retVal;
		}
		
		MXMLVersion mxmlVersion = projSpec.getMXMLVersion();

		if (null == mxmlVersion)
		{
			return retVal;
		}
		
		// MXML 2009 projects also count IVisualElement implementors and SplashScreenImage
		// subclasses as components.
		if (mxmlVersion.isEquivalent(MXMLVersion.MXML_2009))
		{
			String[] v2009 = { IUIComponent, IVisualElement, SplashScreenImage };
			retVal =  v2009;
		}

		return retVal;
	}

	// - By putting these dependencies on a per project basis, we can support
	// different dependencies per project.  We can later add the ability for
	// the user to configure which classes are treated as "components".
	private String[] getExcludeBaseNames()
	{
		// Application classes are removed even when they implement an include base, because
		// includeClass checks excludes first.
		String[] v2009 = { HaloApplication, SparkApplication };
		return v2009;
	}
	
	@Override
	public void addListener(IVisibleComponentIndexListener listener)
	{
		// Add this listener
		fListeners.add(listener);
	}

	@Override
	public void removeListener(IVisibleComponentIndexListener listener)
	{
		// Remove this listener
		fListeners.remove(listener);
	}

	/**
	 * Listeners receive only the project, never the changed contents, so they must call back in to
	 * read the new state.
	 */
	public void notifyListeners()
	{
		// Loop through all listeners.
		for(IVisibleComponentIndexListener listener : fListeners)
		{
			// Notify all listeners that the index has changed.
			// NOTE:  Every listener will get the same event.
			listener.visibleComponentIndexChanged(fProject);
		}
	}

	private boolean includeByDefault()
	{
		// return false until we start populating with user defined components
		return false;
	}

	/**
	 * Only the constructor calls this; a fresh table plus the dirty flag forces a rebuild on first
	 * access.
	 */
	private void reset()
	{
		// allocate a new table
		fComponentClasses = new WeakHashMap<IClassDefinition, Object>();

		// mark the table as dirty to query
		fDirty = true;
	}

	@Override
	public String getIndexID()
	{
		return "visibleComponent";
	}

	/**
	 * The table is not rebuilt here; the rebuild waits until getComponentClasses is next called.
	 */
	public void markDirty()
	{
		// Update the fDirty flag
		fDirty = true;
		
		// Notify listeners
		notifyListeners();
	}

	/**
	 * Exclusion wins: a class that derives from both an exclude and an include base is left out.
	 */
	private boolean includeClass(IClassDefinition testClass, Collection<ITypeDefinition> excludeBases,
			Collection<ITypeDefinition> includeBases, ASDefinitionCache cache)
	{
		if (testClass == null)
		{
			return includeByDefault();
		}
		for (ITypeDefinition excludeBase : excludeBases)
		{
			if (testClass.isInstanceOf(excludeBase, cache.getProject()))
			{
				return false;
			}
		}
		for (ITypeDefinition includeBase : includeBases)
		{
			if (testClass.isInstanceOf(includeBase, cache.getProject()))
			{
				return true;
			}
		}
		return includeByDefault();
	}

	/**
	 * Include bases may be interfaces, such as IUIComponent, which the class index alone would not
	 * find.
	 */
	private ITypeDefinition lookUpType(String className, IClassNameIndex classNameIndex, IInterfaceNameIndex interfaceNameIndex)
	{
		// Look up the class in the class index
		ITypeDefinition retVal = classNameIndex.getByQualifiedName(className);
		
		// If the class was not found in the class index, look it up on the interface index
		if (retVal == null)
		{
			retVal = interfaceNameIndex.getByQualifiedName(className);
		}
		return retVal;
	}

	private void rebuildTable()
	{
		// Enumerate the version specific base types, using
		// the class and interface indices to get the type

		IClassNameIndex classNameIndex = (IClassNameIndex) fProject.getIndex("className");
		// Index IDs are plain strings here; they must match the IDs the matching index factories
		// register.
		IInterfaceNameIndex interfaceNameIndex = (IInterfaceNameIndex) fProject.getIndex("interface");

		// include base types
		HashSet<ITypeDefinition> includeBases = new HashSet<ITypeDefinition>();
		String[] includeBaseNames = getIncludeBaseNames();
		// Base names that resolve to no type are skipped, so a project lacking a framework library
		// simply has fewer include bases.
		for (int i = 0; i < includeBaseNames.length; i++)
		{
			ITypeDefinition type = lookUpType(includeBaseNames[i], classNameIndex, interfaceNameIndex);
			if (type != null)
			{
				includeBases.add(type);
			}
		}

		// if there are no includeBase types and we are not including by default, then we have no components to add
		if (!(!includeBases.isEmpty() || includeByDefault()))
		{
			// nothing to add, so return
			return;
		}

		// exclude base types
		HashSet<ITypeDefinition> excludeBases = new HashSet<ITypeDefinition>();
		String[] excludeBaseNames = getExcludeBaseNames();
		for (int i = 0; i < excludeBaseNames.length; i++)
		{
			ITypeDefinition type = lookUpType(excludeBaseNames[i], classNameIndex, interfaceNameIndex);
			if (type != null)
			{
				excludeBases.add(type);
			}
		}

		// build table
		fComponentClasses = new WeakHashMap<IClassDefinition, Object>();
		// The flag is cleared before the table is filled, so an exception part way through leaves
		// a partial table that is not rebuilt.
		fDirty = false;

		IClassDefinition[] allClasses = classNameIndex.getAllClasses();

		// One cache is shared by all the isInstanceOf checks in this rebuild.
		ASDefinitionCache cache = new ASDefinitionCache(fProject.getCompilerProject());

		for (int i = 0; i < allClasses.length; i++)
		{
			if (allClasses[i] != null)
			{
				if (includeClass(allClasses[i], excludeBases, includeBases, cache))
				{
					fComponentClasses.put(allClasses[i], null);
				}
			}
		}
	}

	/*
	 * Methods for IVisibleComponentIndex
	 */

	@Override
	public IClassDefinition[] getComponentClasses()
	{
		// This call is expected to be done in the locked section.
		assert(CMFactoryInternal.hasLockObject());
		
		// The lookup is lazy: the table is rebuilt only when it is read while dirty.
		if (fDirty)
		{
			rebuildTable();
		}
		// return the array of classes.
		return fComponentClasses.keySet().toArray(new IClassDefinition[fComponentClasses.size()]);
	}
	
	@Override
    public XMLName[]        getComponentTagNames()
	{
		// This call is expected to be done in the locked section.
		assert(CMFactoryInternal.hasLockObject());
		
		// Create the Array List.
		ArrayList<XMLName> retVal = new ArrayList<XMLName>();
		
		// Get the tag information index.
		ITagInformationIndex tagIndex = (ITagInformationIndex) fProject.getIndex("tagInfo");
		
		// Get all the visible components.
		IClassDefinition[] classes = getComponentClasses();
		
		// For each class, take its first tag name, if there is one
		for (int i = 0; i < classes.length; i++)
		{
			XMLName[] tagNames = tagIndex.getTagsForClass(classes[i]);
			// Only the first tag name of each class is used; classes without a tag are left out,
			// so the result can be shorter than getComponentClasses().
			if (tagNames.length > 0)
			{
				retVal.add(tagNames[0]);
			}
		}
		
		// return the array of tag names.
		return retVal.toArray(new XMLName[0]);		
	}	
}
