package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.CodeModelPlugin;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.common.Cacher;
import com.adobe.flexbuilder.codemodel.internal.common.ICacheable;
import com.adobe.flexbuilder.codemodel.internal.tree.BaseProjectRootNode;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.codemodel.tree.IProjectRootNode;
import com.adobe.flexbuilder.util.ResourceLocalizer;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Cacheable project holding a root tree node and a specification; the dirty flag and timestamp are
 * kept here for the cacher.
 */
public abstract class BaseProject implements ICacheable
{
    protected BaseProjectRootNode fProjectRoot;
    protected BaseProjectSpecification fSpec;
    protected long fTimeStamp;
    protected boolean fIsDirty;
    
    public BaseProject(BaseProjectSpecification projectSpecification)
    {        
    	fSpec = projectSpecification;
        // Subclasses build fProjectRoot here, before their own constructor body has run, so
        // initProjectRoot must not rely on subclass fields.
        initProjectRoot();
        
        fTimeStamp = 0;
        fIsDirty = false;
    }
    
    /**
     * Initializes the project root for the correct type of project
     */
    protected abstract void initProjectRoot();
    
    public File getCacheFile()
    {
        assert CMFactory.hasLockObject();
        if (fSpec == null)
        {
        	return null;
        }
        
        String projectName = fSpec.getProjectName();

        
        // The name is used in the cache file name, so an empty or null name yields no cache file.
        if (projectName == null || projectName.equals(""))
        {
        	// A project without a name gets no cache file
        	return null;	
        }
        else
        {
            ResourceLocalizer localizer = new ResourceLocalizer();
            // Each project caches to "projects/<name>.cache" in the plugin state location; two
            // projects with the same name share one file.
            File cacheFile = localizer.getFileInStateLocation(CodeModelPlugin.getDefault(), "projects/" + projectName + ".cache"); //$NON-NLS-1$
            return cacheFile;
        }
    }
    
    /**
     * Object is dirty
     * @return boolean
     */
    public boolean getIsDirty()
    {
    	return fIsDirty;
    }
        
    /**
     * Mark the object to be dirty or not
     * @param isDirty boolean
     */
    public void setIsDirty(boolean isDirty)
    {
    	fIsDirty = isDirty;
    }
    
    /**
     * Timestamp of the project
     * @return long
     */
    public long getTimestamp()
    {
    	return fTimeStamp;
    }
    
    /**
     * Timestamp of the project
     * @param timestamp long
     */
    public void setTimestamp(long timestamp)
    {
    	fTimeStamp = timestamp;
    }
     
    public abstract void writeObjectData(ObjectOutputStream out) throws Exception;
    public abstract void readObjectData(ObjectInputStream in) throws Exception;
    
    /** ***************************************
     * Load the cache from a data store.
     * ****************************************/
    public void loadCache()
    {
        assert CMFactory.hasLockObject();
        Cacher.readFromCache(this);
    }   
 
    /**
     * Save the cache to a data store.
     * 
     */
    private void saveCache()
    {
        assert CMFactory.hasLockObject();
        Cacher.writeToCache(this);
    }
    

    /**
     * Close the project tree and save the cache
     */
    public void close(boolean allClosing)
    {        
    	// Subclass cleanup runs first, then the node tree closes, and only then is the state
    	// written to the cache.
    	beforeClose();
    	
    	// Let the nodes clean-up
        fProjectRoot.close(allClosing);

        // Save the tree to the cache
        saveCache();
    }

    /**
     * Get the project specification (IProject.getSpec()).
     * @return IProjectSpecification
     */
    public IProjectSpecification getSpecification()
    {
        assert CMFactory.hasLockObject();
        return fSpec;
    }

    /**
     * Any custom operations that happen right before a close operation occurs
     */
	protected abstract void beforeClose();
        
    /**
     * Get the "Base" node of the tree.
     * 
     * @return Returns the first-node in the generated tree.
     */
    public IProjectRootNode getTreeBaseNode()
    {
    	assert CMFactory.hasLockObject();
        return fProjectRoot;
    }
}
