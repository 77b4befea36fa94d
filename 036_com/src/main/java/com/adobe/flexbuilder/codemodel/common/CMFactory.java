package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flexbuilder.codemodel.components.IDesignManager;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.concurrent.CMThread;
import com.adobe.flexbuilder.codemodel.internal.design.DesignManager;
import com.adobe.flexbuilder.codemodel.internal.metadata.MetadataManager;
import com.adobe.flexbuilder.codemodel.internal.project.FileSpecification;
import com.adobe.flexbuilder.codemodel.metadata.IMetadataManager;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLLanguageManager;
import com.adobe.flexbuilder.codemodel.project.ICodeChangeProxy;
import com.adobe.flexbuilder.codemodel.project.IEclipseProjectManager;
import com.adobe.flexbuilder.codemodel.project.IEclipseRegistrar;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.swc.ISwcManager;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Static entry point to the code model services; most getters hand off to CMFactoryInternal, and
 * some cast the result to the Eclipse-facing interface.
 */
public class CMFactory
{
    public synchronized static IEclipseProjectManager getManager()
    {
    	return (IEclipseProjectManager) CMFactoryInternal.getManager();
    }

    /**
     * Preloads all projects before returning the code model lock object.
     */
    public static Object getLockObject()
    {
    	preloadAllProjects();
        return CMFactoryInternal.getLockObject();
    }

    /**
     * Per-thread guard so a thread that is already inside preloadAllProjects does not start
     * loading again when that load asks for the lock.
     */
    private static ThreadLocal<Boolean>  loadingAllProjects = new ThreadLocal<Boolean>();
    
    /**
     * Loads all AS/MXML projects, unless the current thread already holds the
     * code model lock or is already loading them.
     */
    private static void preloadAllProjects()
    {
		// Skipped when the thread already holds the lock or is a CMThread, so loading projects
		// never starts under the lock.
		if (!hasLockObject() && !Boolean.TRUE.equals(loadingAllProjects.get()))
		{
	    	try
	    	{
	    		loadingAllProjects.set(Boolean.TRUE);
	    		ActionScriptCore.getAllProjects();
	    	}
	    	finally
	    	{
	    		// Cleared in finally so a failed load does not leave this thread marked as
	    		// loading, which would skip every later preload on it.
	    		loadingAllProjects.set(Boolean.FALSE);
	    	}
		}
    }
    
   	public static IDesignManager getDesignManager()
   	{
   		return DesignManager.getDefault();
   	}
   	
   	public static IMetadataManager getMetadataManager()
   	{
   		return MetadataManager.getDefault();
   	}
    
    /**
     * Check whether the current thread holds the Code Model lock or is a code model thread.
     */
    public static final boolean hasLockObject()
    {
      	// A CMThread counts as holding the lock even without owning its monitor.
      	return Thread.holdsLock(CMFactoryInternal.getLockObject()) || Thread.currentThread() instanceof CMThread;
     }

    public static IASIdentifierAnalyzer getASIdentifierAnalyzer()
    {
        return CMFactoryInternal.getASIdentifierAnalyzer();
    }
   
    public static IImportTargetFactory getImportTargetFactory()
    {
        return CMFactoryInternal.getImportTargetFactory();
    }
    
    public static ICodeChangeProxy getCodeChangeProxy()
    {
        return CMFactoryInternal.getCodeChangeProxy();
    }
    
    public synchronized static ISwcManager getSwcManager()
    {
    	return CMFactoryInternal.getSwcManager();
    }

    public static IMXMLLanguageManager getMXMLLanguageManager()
    {
    	return CMFactoryInternal.getMXMLLanguageManager();
    }

    public synchronized static IEclipseRegistrar getRegistrar()
    {
    	return (IEclipseRegistrar) CMFactoryInternal.getRegistrar();
    }
    
    public static boolean canParseFile(String absFilePath)
    {
    	// Only wraps the path in a FileSpecification; whether the file is parseable is decided by
    	// the resource handler manager.
    	return CMFactoryInternal.getResourceHandlerManager().canParseFile(new FileSpecification(absFilePath));
    }

    /**
     * Given an absolute path of a file that belongs to a code model project, returns the first matching
     * workspace IResource found. 
     * @param absolutePath path to the resource, may be null
     * @return IResource found matching the passed path, or null if none found.
     */
    public static IResource getResourceFromAbsolutePath(String absolutePath)
    {
    	if (absolutePath == null)
    	{
    		return null;
    	}
        //Get projects matching the file path
        IPath src = new Path(absolutePath);
 		IEclipseProjectManager projectManager = getManager();

 		// Stops early with null when no code model project owns the path, even if the workspace
 		// has a file at that location.
 		IProject rProject = projectManager.getProjectForFile(src);
 		//TODO Need to see if returning one IProject is ok; else return all IResource for all IProject
        if (rProject != null)
        {
	        //Get the IResource matching the file path
	        IFile[] files;
	        // One file system location can map to several workspace files, for example through
	        // linked resources; the first that resolves wins.
	        files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(src);
			for(int i = 0; i < files.length; ++i)
	        {
		        IPath path = files[i].getFullPath();
		        if (path != null)
		        {
		        	// Looks the member up again by its full path so only a resource that currently
		        	// exists in the workspace is returned.
		        	IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
		        	if (resource != null)
		        	{
		        		return resource;
		        	}
		        }
	        }
        }
        return null;
    }
}
