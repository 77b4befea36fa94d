package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IVisibleComponentIndex;
import com.adobe.flexbuilder.codemodel.indices.IVisibleComponentIndexListener;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.HashSet;
import java.util.Iterator;

public class VisibleComponentIndex extends ComponentIndex
									implements IVisibleComponentIndex
{
	/**
	 * @return An array of base names to pass to the includeIndex method of ClassHierarchyIndex.
	 */
	protected String[] getIncludeBaseNames()
	{
		// Default bases for older MXML versions; MXML 2009 projects add the Spark visual element
		// and splash screen bases.
		String[] includeBaseNames = new String[] {"mx.core.IUIComponent"};//$NON-NLS-1$
		
		IProjectSpecification projectSpec = fProject.getSpecification();
		
		if( projectSpec != null )
		{
			MXMLVersion mxmlVersion = projectSpec.getMXMLVersion();
			
			if( mxmlVersion != null && mxmlVersion.isEquivalent( MXMLVersion.MXML_2009 ) )
				includeBaseNames = new String[] {"mx.core.IUIComponent", "mx.core.IVisualElement", "spark.preloaders.SplashScreenImage" };//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		
		return includeBaseNames;
	}
	
	/**
	 * @return An array of base names to pass to the exlcudeIndex method of ClassHierarchyIndex.
	 */
	protected String[] getExcludeBaseNames()
	{
		// Application subclasses are excluded, so application roots are not listed as visible
		// components.
		String[] excludeBaseNames =
			new String[] { "mx.core.Application", "spark.components.Application" };//$NON-NLS-1$ //$NON-NLS-2$		
		return excludeBaseNames;
	}
	
	/**
	 * Adds a listener to notify when this visible component index changes.
	 * @param listener The listener to add.
	 */
	public void addListener(IVisibleComponentIndexListener listener)
	{
		// Callers must hold the code model lock; the set itself is not synchronized.
		assert CMFactory.hasLockObject();
		
		// Duplicate registrations are ignored, so each listener is notified once per change.
		if (!fListeners.contains(listener))
		{
			fListeners.add(listener);
		}
	}
	
	/**
	 * Removes a listener from this visible component index.
	 * @param listener The listener to remove.
	 */
	public void removeListener(IVisibleComponentIndexListener listener)
	{
		assert CMFactory.hasLockObject();
		
		fListeners.remove(listener);
	}
	
	/**
	 * @return whether we include unusual classes extending UIComponent and other base
	 * visible component classes,  by default.
	 */
	protected boolean includeByDefault()
	{
		return false;
	}
	
	/**
	 * Creates a new visible component index.
	 * @param project The project.
	 */
	protected VisibleComponentIndex(IProject project)
	{
		super(project);
		fListeners = new HashSet<IVisibleComponentIndexListener>();
	}
	
	public String getIndexID()
	{
		return "visibleComponent";//$NON-NLS-1$
	}

	@Override
	protected void markDirty()
	{
		// Listeners are notified after the index is marked dirty.
		super.markDirty();
		
		// Notify the listeners that the index changed.
		if (fListeners != null)
		{
			String projectName = fProject.getSpecification().getProjectName();
			IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(projectName); 
			
			for (Iterator iter = fListeners.iterator(); iter.hasNext(); )
			{
				IVisibleComponentIndexListener listener = (IVisibleComponentIndexListener)iter.next();
				// Every listener receives the same project, looked up by name, and it may be null
				// if no such project is registered.
				listener.visibleComponentIndexChanged(project);
			}
		}
	}
	
	@Override
	public void beforeClose()
	{
		// The visible component index is about to be tossed, so 
		// reflect this state to any listeners.
		
		if (fListeners != null)
		{
			String projectName = fProject.getSpecification().getProjectName();
			IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(projectName); 
			
			for (Iterator iter = fListeners.iterator(); iter.hasNext(); )
			{
				IVisibleComponentIndexListener listener = (IVisibleComponentIndexListener)iter.next();
				listener.visibleComponentIndexClosed(project);
			}
		}
		
		super.beforeClose();
	}
	
	// A set of listeners to the visible component index.
	protected HashSet<IVisibleComponentIndexListener> fListeners;
	
};
