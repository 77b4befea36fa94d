/*
 * BaseProject is the common base for code-model projects that persist their state through Cacher.
 * It implements ICacheable with a dirty flag, a timestamp and a version number, and leaves the
 * project root node and a pre-close hook to subclasses. loadCache reads cached state into the
 * project. close marks the project as closing, runs beforeClose, closes the root tree and then
 * writes the cache. The cache file is "projects/<name>.cache" under the workspace state location,
 * and several methods assert that the CMFactoryInternal lock is held.
 */
package com.adobe.flexbuilder.codemodel.internal.project;

import org.apache.flex.compiler.workspaces.IWorkspace;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.common.Cacher;
import com.adobe.flexbuilder.codemodel.internal.common.ICacheable;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.codemodel.tree.BaseProjectRootNode;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class BaseProject implements ICacheable
{
    protected BaseProjectRootNode   fProjectRoot;
    protected BaseProjectSpecification      fSpec;
    protected long                  fTimeStamp;
    protected boolean               fIsDirty;
    protected boolean               fIsClosing = false;
    
    /**
     * Initializes the dirty flag.
     */
    public BaseProject( IWorkspace w,
            BaseProjectSpecification projectSpecification )
    {
        // fProjectRoot is not set here, and close dereferences it, so it must be assigned before
        // close is called.
        fSpec = projectSpecification;       
        fTimeStamp = 0;
        fIsDirty = false;
    }
    
    /**
     * Clears the dirty flag and timestamp but keeps the version number.
     */
    @Override
    public void resetCache(){
    	fIsDirty = false;
        fTimeStamp = 0;
    }

    protected abstract void initProjectRoot( IWorkspace w );
    
    @Override
    public File getCacheFile()
    {
        assert CMFactoryInternal.hasLockObject();

        // With no specification, or no cache name from the workspace, the method returns null
        // instead of a file.
        if ( fSpec == null )
        {
            return null;
        }
        
        String projectName = CMFactoryInternal.getWorkspace()
                .getProjectCacheFileName(fSpec);
        
        if ( projectName != null )
        {
	        // A project whose cache name is "foo" is stored at "projects/foo.cache" in the state
	        // location.
	        return CMFactoryInternal.getWorkspace().getFileInStateLocation("projects/"+projectName+".cache").toFile();
        }
        else return null;
    }

	public boolean isClosing() {
		return fIsClosing;
	}
    
    @Override
    public boolean getIsDirty()
    {
        return fIsDirty;
    }

    @Override
    public void setIsDirty( boolean isDirty )
    {
        fIsDirty = isDirty;
    }

    @Override
    public long getTimestamp()
    {
        return fTimeStamp;
    }

    @Override
    public void setTimestamp( long timestamp )
    {
        fTimeStamp = timestamp;
    }

    @Override
    public void readObjectData( ObjectInputStream anInputStream ) throws Exception
    {
        // The base layout is a single double, so reads and writes must stay symmetric, and any
        // data added after it must follow in the same order on both sides.
        fVersionNumber = anInputStream.readDouble();
    }

    @Override
    public void writeObjectData( ObjectOutputStream anOutputStream ) throws Exception
    {
        anOutputStream.writeDouble(fVersionNumber);
    }

    /**
     * Stays -1 until setVersion or readObjectData supplies a value.
     */
    private double fVersionNumber = -1d;

    @Override
    public double getVersion()
    {
        return fVersionNumber;
    }

    @Override
    public void setVersion( double version )
    {
        fVersionNumber = version;
    }
    
    public void loadCache()
    {
        assert CMFactoryInternal.hasLockObject();
        
        Cacher.getCacher().readFromCache( this );
    }
    
    private void saveCache()
    {
        assert CMFactoryInternal.hasLockObject();
        
        Cacher.getCacher().writeToCache(this);
    }
    
    /**
     * Shared implementation
     */
    public void close( boolean allClosing )
    {
    	// The flag is set first, so isClosing already reports true while beforeClose and the root
    	// close run.
    	fIsClosing = true;
    	beforeClose();
    	fProjectRoot.close( allClosing );
    	
    	// The cache is written last, after the subclass hook and the tree have finished closing.
    	saveCache();
    }
  
    protected abstract void beforeClose();
    
    public IProjectSpecification getSpecification()
    {
        return fSpec;
    }
    
    public BaseProjectRootNode getTreeBaseNode()
    {
        assert CMFactoryInternal.hasLockObject();
        
        return fProjectRoot;
    }

}
