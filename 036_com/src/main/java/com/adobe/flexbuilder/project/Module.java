package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * This object stores module properties for a Flex project.
 */
public class Module
{
    /**
     * Path of the module file, used as the module's identity in getModuleForEditorPath.
     */
    private IPath moduleSource;
    private IPath outputSwf;
    private boolean optimizeEnabled;
    /**
     * Only compared in equals when optimization is enabled.
     */
    private IPath optimizationContext;
    
    /**
     * Assigns the fields through the setters; null values are stored as given.
     */
    public Module(IPath moduleSource, IPath outputSwf, boolean optimizeEnabled, IPath optimizationContext)
    {
    	setModuleSource(moduleSource);
        setOutputSwf(outputSwf);
        setOptimizeEnabled(optimizeEnabled);
        setOptimizationContext(optimizationContext);
    }
    
    public IPath getModuleSource()
    {
        return moduleSource;
    }
    
    public void setModuleSource(IPath moduleSource)
    {
        this.moduleSource = moduleSource;
    }
    
    public IPath getOutputSwf()
    {
        return outputSwf;
    }
    
    public void setOutputSwf(IPath outputSwf)
    {
        this.outputSwf = outputSwf;
    }
    
    public boolean isOptimizeEnabled()
    {
        return optimizeEnabled;
    }
    
    public void setOptimizeEnabled(boolean optimizeEnabled)
    {
        this.optimizeEnabled = optimizeEnabled;
    }
    
    public IPath getOptimizationContext()
    {
        return optimizationContext;
    }

    public void setOptimizationContext(IPath context)
    {
        optimizationContext = context;
    }
    
    /**
     * Two modules with optimization disabled are equal even if their optimization contexts differ.
     * hashCode is not overridden, so Module should not be used as a hash key.
     */
    public boolean equals(Object object)
    {
        if (!(object instanceof Module))
            return false;
        
        Module module = (Module)object;
        // Throws NullPointerException if either module has a null source or output path, or a null
        // context while optimization is enabled.
        if ( module.getModuleSource().equals(getModuleSource()) &&
        	 module.getOutputSwf().equals(getOutputSwf()) &&
             module.isOptimizeEnabled() == isOptimizeEnabled() &&
             (!isOptimizeEnabled() || module.getOptimizationContext().equals(getOptimizationContext())))
        {
            return true;
        }
        return false;
    }
    
	public String toString()
	{
		return getModuleSource().toString();
	}
	
	/** Returns the default output SWF name for the given module source path within the context
	 * of the given project.  No check is done to determine whether the module source path is truly
	 * well formed in the context of this project.  The returned path is source path relative.
	 */
	public static IPath getDefaultOutputSwf(IPath moduleSource, IActionScriptProject actionscriptProject)
	{
		// Determine what the source path is for the given moduleSource.  First get the 
		// source path of the project where the module lives (might not be this one.)
		// If moduleSource is absolute, the module must be in a different project.
		IFile moduleFile;
		// An absolute path is resolved against the workspace root because it may point into
		// another project.
		if (moduleSource.isAbsolute())
		{
			moduleFile = actionscriptProject.getProject().getWorkspace().getRoot().getFile(moduleSource);
		}
		else
		{
			moduleFile = actionscriptProject.getProject().getFile(moduleSource);
		}
		// The owning project may differ from actionscriptProject; its source paths are the ones
		// used below.
		IActionScriptProject moduleProject = ActionScriptCore.getProject(moduleFile);
		
		// The resolved path should never be an absolute path for anything in the context of the 
		// same project.
        assert (moduleProject != actionscriptProject || !moduleSource.isAbsolute()) :
        	"same-project modules should have relative paths";

        // Make the module paths relative to its source path.
        IPath sourceRelativeModuleSource = moduleProject.makeSourceRelativePath(moduleFile);
        
        // Default the SWF to the module name
        return new Path(sourceRelativeModuleSource.removeFileExtension().toString() + ".swf");
	}
	
    /**
     * Shallow copy: the IPath values are shared, not copied.
     */
    public Module clone()
    {
        return new Module(getModuleSource(), getOutputSwf(), isOptimizeEnabled(), getOptimizationContext());
    }
    
	/**
	 * Search project's modules for one with the given module source.
	 *
	 * @param project
	 * @param editorPath The module source path to look for.
	 * @return a Module if one is found
	 */
	public static Module getModuleForEditorPath(IFlexProject project, IPath editorPath)
	{
		// Returns the first match, or null when no module source equals editorPath.
		Module result = null;
		Module[] modules = project.getProjectSettings().getModules();
		
		for (Module module : modules)
		{
			IPath moduleSource = module.getModuleSource();
			if (moduleSource.equals(editorPath))
			{
				result = module;
				break;
			}
		}
		
		return result;
	}
}
