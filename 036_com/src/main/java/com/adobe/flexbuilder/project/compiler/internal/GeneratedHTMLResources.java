/*
 * Records, for one project, the name-value macro map used to generate each HTML file, keyed by
 * project-relative path, so handles to the same file share one entry and put replaces any earlier
 * map. files() rebuilds file handles from those keys against the project given at construction.
 */
package com.adobe.flexbuilder.project.compiler.internal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;

/**
 * Collection of generated HTML resources.
 * Each file is mapped to the macros that went into generating it.
 *
 */
public class GeneratedHTMLResources
{
    
    /**
     * Package-visible; get returns null for a file that was never put.
     */
    Map<String, Map<String, String>> files = new HashMap<String, Map<String,String>>();
    private IProject project;
    public GeneratedHTMLResources(IProject project)
    {
        this.project = project;
    }

    private String keyString(IFile file)
    {
        return file.getProjectRelativePath().toString();
    }
    
    public Map<String, String> get(IFile file) 
    {
        return files.get(keyString(file));
    }
    
    public void put(IFile file, Map<String, String> macros) 
    {
        files.put(keyString(file), macros);
    }

    public Iterator<IFile> files() 
    {
        return new Iterator<IFile>()
        {            
            private Iterator<String> iter = files.keySet().iterator();
            
            public void remove()
            {
                throw new UnsupportedOperationException();
            }            
            public boolean hasNext()
            {
                return iter.hasNext();
            }            
            public IFile next()
            {
                String projectRelativePath = iter.next();                
                // The path string is resolved against this object's project, so a file from
                // another project comes back as the file at the same relative path in this
                // project.
                return project.getFile(new Path(projectRelativePath));
            }
        };
    }
    
    
}
