package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/** ***************************************
 * Information about a project's source.
 * ****************************************/
public abstract class BaseProjectSpecification implements IProjectSpecification
{
    /** ***************************************
     * Normalizes a path to its canonical form, falling back
     * to the absolute form if that fails.
     * @param path Path to normalize
     * @return Normalized path
     * ****************************************/
    public static IPath normalizePath(IPath path)
    {
    	// Null passes through, so callers may get a null path back.
    	if (path == null) return null;
    	
        File file = new File(path.toOSString());
        try
        {
            // Canonical form resolves "..", "." and symbolic links; if that fails with an
            // IOException, the absolute path is used without resolving them.
            return new Path(file.getCanonicalPath());
        }
        catch (IOException e)
        {
            return new Path(file.getAbsolutePath());
        }
    }
    
    /**
     * Determines if the path is a valid resource for this project
     * @param includeExternalLib If true, refers to external SWCs, classpaths
     * @param includeIllegalResources if true, include output and potentially ignorable resources.
     */
    public boolean containsResource(IPath absolutePath, boolean includeExternalLib, boolean includeIllegalResources)
    {
       	// Normalized here, so callers may pass relative or non-canonical paths.
       	absolutePath = normalizePath(absolutePath);
        ProjectSource sourcePath = null;
        
    	if (includeIllegalResources)
    	{
            sourcePath = getSource(absolutePath, includeExternalLib);
    	}
    	else
    	{
            sourcePath = getLegalSource(absolutePath, includeExternalLib);    		
    	}

        if (sourcePath != null)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Calculates the relative path to the source path
     * @param includeExternalLibs determines if classpaths or libraries can be used to acquire the relative path.
     * @param includeIllegalResources does this include paths and resources that would not normally be valid?
     * @return Returns valid IPath containing the relative path or null if none found.
     * @see IProjectSpecification
     */
    public IPath getRelativePath(IPath absolutePath, boolean includeExternalLibs, boolean includeIllegalResources)
    {
    	// Returns the path relative to whichever source matched, which with external libs may be a
    	// classpath rather than the source folder.
    	absolutePath = normalizePath(absolutePath);
    	ProjectSource sourcePath = null;
        
    	if (includeIllegalResources)
    	{
            sourcePath = getSource(absolutePath, includeExternalLibs);
    	}
    	else
    	{
            sourcePath = getLegalSource(absolutePath, includeExternalLibs);    		
    	}
        
        if (sourcePath != null)
        {
            return sourcePath.getRelativePath(absolutePath);
        }
        
        return null;
    }
    
    /** ***************************************
     * Returns the "project source" that a particular path
     * is a part of if it meets our criteria for a valid resource.
     * You can't be in the SWC's archive unless you're referring back
     * to the SWC itself. Also you can never be in a project's output folder.
     * @param absolutePath Path to look for
     * @param includeExternalLibs Should libraries and paths be considered?
     * @return Returns the ProjectSource if found and null if not.
     * ****************************************/
    public ProjectSource getLegalSource(IPath absolutePath, boolean includeExternalLibs)
    {
    	ProjectSource source = getSource(absolutePath, includeExternalLibs);
    	
    	if (source != null)
    	{
            // Filter legal paths
      		if (absolutePath.getFileExtension() != null && absolutePath.getFileExtension().compareToIgnoreCase("swc") == 0 //$NON-NLS-1$
      				&& !source.getPath().equals(absolutePath))
        	{
      			source = null;
        	}
          	else if (isInOutputFolder(absolutePath))
        	{
               	source = null;        			
        	}
    	}
    	
		return source;
    }
    
    /** ***************************************
     * Retrieves the source that a particular path exists in.
     * When external libraries are included, a source of type 2 is
     * preferred; otherwise the first match is returned.
     * 
     * @param absolutePath Absolute Path to search for
     * @param includeExternalLibs Search classpaths too.
     * @return Returns the ProjectSource or null if not found.
     * ****************************************/
    protected ProjectSource getSource(IPath absolutePath, boolean includeExternalLibs)
    {
        ProjectSource[] allMatchingSources = getSources(absolutePath, includeExternalLibs);

        
        // With external libs, the first classpath source of type 2 wins over the project's own
        // source folder, which otherwise comes first.
        if  (includeExternalLibs)
        {
            for (int i = 0; i < allMatchingSources.length; i++)
            {
                if (allMatchingSources[i].getType() == 2)
                {
                    return allMatchingSources[i];
                }
            }
        }
        

        // An empty match list returns null.
        if (allMatchingSources.length > 0)
        {
        	return allMatchingSources[0];
        }
        
        return null;    	    	
    }
    
    /**
     * Collects all sources that contain the path: the source path
     * first, then the classpaths if requested.
     * @param absolutePath
     * @param includeExternalLibs 
     */
    protected ProjectSource[] getSources(IPath absolutePath, boolean includeExternalLibs)
    {
    	ArrayList allMatchingSources = new ArrayList();

    	// Use the source path first
        ProjectSource sourcePath = getSourcePathSource();
        // The source path is added first so getSource's fallback prefers it over classpaths.
        if (sourcePath != null && sourcePath.containsPath(absolutePath))
        {
        	allMatchingSources.add(sourcePath);
        }
        
        // Use classpaths last
        if (includeExternalLibs)
        {
            ProjectSource[] classPaths = getClassPathSources();
            for (int i = 0; i < classPaths.length; i++)
            {
                // Null classpath entries are skipped; getClassPaths does not skip them.
                if (classPaths[i] != null && classPaths[i].containsPath(absolutePath))
                {
                    allMatchingSources.add(classPaths[i]);
                }
            }
        }
        
        return (ProjectSource[])allMatchingSources.toArray(new ProjectSource[0]);
    }    
    
    /**
     * Retrieve the absolute path to the source folder
     * @return IPath model containing the project src path
     */
    public IPath getSourcePath()
    {
        ProjectSource projectSource = getSourcePathSource();
        if (projectSource != null)
        {
        	return projectSource.getPath();
        }

        return null;
    }
    
    /**
     * The absolute paths to the class folders
     * @return Paths of the class path sources
     */
    public IPath[] getClassPaths()
    {
        ProjectSource[] cachedClassPaths = getClassPathSources();
        IPath[] paths = new IPath[cachedClassPaths.length];
        for (int i = 0; i < cachedClassPaths.length; i++)
        {
            paths[i] = cachedClassPaths[i].getPath();
        }
        return paths;
    }
    
    protected abstract ProjectSource getSourcePathSource();
    protected abstract ProjectSource[] getClassPathSources();
}
