package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.tree.BaseProjectRootNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ProjectUnitNode;
import com.adobe.flexbuilder.codemodel.tree.IProjectRootNode;

import java.io.File;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Base for file specifications that keep only the path they were created with; every lookup below
 * is computed from fPath on demand.
 */
public abstract class BaseFileSpecification implements IFileSpecification
{
    protected String fPath;
     
    public BaseFileSpecification(String path)
    {
    	fPath = path;
    }
    
    public String getPath()
    {
    	return fPath;
    }
    
    /**
     * Determines if this FileSpecification represents a file whose metadata
     * is shared across several projects.  Every file except MXML files
     * is treated as shared.
     * 
     * @param hostProject  The project from which this FileSpecification
     *   is being accessed.
     * @return  Is this node shared?
     */
    protected boolean isShared(BaseProject hostProject)
    {
    	// A null host project means no file is shared, so callers get null project and unit
    	// lookups.
    	if (hostProject != null)
    	{
    		// Only the file extension decides sharing; the test is case-sensitive, so a path
    		// ending in ".MXML" counts as shared.
    		if (fPath.endsWith(".mxml"))
    		{
    			return false;
    		}
    		else
    		{
    	        return true;
    		}
    	}
    	else 
    	{
    		return false;
    	}
    }    

    /**
     * Retrieves the project containing the metadata for this file.  This is
     * the shared project for shared files and the hostProject for MXML files.
     * 
     * @param hostProject The project in which this FileSpecification is 
     *   referenced.
     */
    private BaseProject getProjectForFile(BaseProject hostProject)
    {
        // Reads the manager's project state, so the caller must already hold the code model lock
        // object.
        assert CMFactory.hasLockObject();
        if (hostProject != null)
    	{
        	if (isShared(hostProject))
        	{
        		return CMFactoryInternal.getManager().getSharedProject();
        	}
        	else
        	{
        		return hostProject;            		
        	}
    	}
    	else 
    	{
    		return null;
    	}    	
    }    
  
    private IProjectRootNode getProjectRootForFile(BaseProject hostProject)
    {
        BaseProject projectForFile = getProjectForFile(hostProject);
    	
    	if (projectForFile != null)
    	{
            return projectForFile.getTreeBaseNode();
    	}
    	else 
    	{
    		return null;
    	}    	
    }

    /**
     * Retrieves the project source for this file.
     * 
     * @param findAnyProject If true, the function will also search the
     *   other projects for a source containing the file.
     */
    private ProjectSource getProjectSourceForFile(BaseProject hostProject, boolean findAnyProject)
    {
    	if (hostProject != null)
    	{
    		ProjectSource source = null;
            // A host whose specification is not a ProjectSpecification is treated as a test
            // project: the path lookup is skipped and the file is always tracked locally.
            boolean isTestProject = !(hostProject.getSpecification() instanceof ProjectSpecification);
            
            if (!isTestProject)
            {
            	IPath absolutePath = new Path(getPath());
            	// The path is made canonical before lookup so it compares equal to the normalized
            	// source paths the specification holds.
            	absolutePath = ProjectSpecification.normalizePath(absolutePath);
            	 
            	source = ((ProjectSpecification)hostProject.getSpecification()).getLegalSource(absolutePath, true);
            	
            	if (source == null && findAnyProject)
            	{
                    ProjectManager manager = CMFactoryInternal.getManager();
            		Iterator projects = manager.getProjects();
                	
            		// Stops at the first other project whose legal source contains the path; the
            		// order comes from the manager's iterator.
            		while (projects.hasNext() && source == null)
                	{
                		Project project = (Project)projects.next();

                		if (project != hostProject)
                		{
                			if (project.getSpecification() instanceof ProjectSpecification)
                    		{            
                				source = ((ProjectSpecification)project.getSpecification()).getLegalSource(absolutePath, true);
                    		}
                		}
                	}            		
            	}
            }

        	// Test projects get a source even though no source path was matched.
        	if (isTestProject || source != null)// Documents can be tracked w/o being in the project
        	{
                // Shared files keep the matched ProjectSource; MXML files get a LocalProjectSource
                // named after the host project, so their unit lives in the host project.
                if (isShared(hostProject))
                {
                	if (hostProject.getSpecification() instanceof ProjectSpecification)
            		{            
                        return source;
            		}
                }
                else
        		{
                	if (hostProject.getSpecification() != null)
            		{            
                        String projectName = hostProject.getSpecification().getProjectName();
                        return new LocalProjectSource(projectName);
            		}
        		}        		
        	}        	
    	}
        
    	return null;    	    	
    }    
    
    
    /**
     * Retrieves the project unit for this file.
     * 
     * @param findAnyProject If true, the function will also search the
     *   other projects for a source containing the file.
     */
    public ProjectUnitNode getProjectUnitForFile(BaseProject hostProject, boolean findAnyProject)
    {
    	// The unit is added to the tree of the shared project or the host, as chosen by
    	// getProjectForFile, keyed by this source.
    	ProjectSource source = getProjectSourceForFile(hostProject, findAnyProject);
    			 	
    	if (source != null)
    	{
    		IProjectRootNode projectRootNode = getProjectRootForFile(hostProject);
    		
    	    if (projectRootNode instanceof BaseProjectRootNode)
    	    {
                return ((BaseProjectRootNode)projectRootNode).getOrAddUnit(source);                	
    	    }
    	}
    	
    	return null;
    }
    
    /**
     * @return File
     */
    public File getFileHandle()
    {
    	return new File(getPath());
    }
    
    /**
     * @return long
     */
    public long getLastModified()
    {
    	File file = new File(getPath());
    	if (file.exists())
    	{
        	return file.lastModified();    		
    	}
    	else
    	{
    		// A missing file reports a time near Long.MAX_VALUE, so it compares as newer than any
    		// real modification time.
    		return Long.MAX_VALUE -1;
    	}
    }
    
    /**
     * Checks to see if there is an open Document for this file spec.
     * 
     * @return boolean True if open.
     */
    public boolean isOpen()
    {
        synchronized (CMFactory.getLockObject())
        {
            // A file counts as open when the manager tracks a document under exactly this path
            // string, with no normalization.
            return (CMFactoryInternal.getManager().getDocumentForPath(new Path(fPath)) != null);
        }
    }
}
