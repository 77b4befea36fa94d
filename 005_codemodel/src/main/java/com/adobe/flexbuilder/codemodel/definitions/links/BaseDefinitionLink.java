package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.internal.definitions.DefinitionBase;
import org.apache.flex.compiler.internal.projects.CompilerProject;
import org.apache.flex.compiler.internal.scopes.ASFileScope;
import org.apache.flex.compiler.internal.workspaces.Workspace;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.scopes.IFileScope;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.units.ICompilationUnit;
import org.apache.flex.compiler.units.requests.IFileScopeRequestResult;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.internal.as.indices.PackageNameIndex;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.project.Project;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A base class that doesn't actually deal with resolving or
 * equality but just does simple setup and utility methods for
 * the other IDefinitionLink implementations.
 */
abstract class  BaseDefinitionLink implements IDefinitionLink
{

	/**
	 * Convenience function to get common synchronization and project grab code that 
	 * will probably be common to all IDefinitionLink implementations.
	 * @param def the definition whose project we want.
	 * @return the {@link IProject} for this definition. Note: may be null if not project is found.
	 */
	protected static IProject getProjectForDefinition(final IDefinition def)
	{
		IProject project = null;
		
		String defFile = def.getContainingFilePath();
		if( null != defFile )
		{
			synchronized(CMFactoryInternal.getLockObject())
			{
				// The path is read a second time here; it is the same value that was checked for
				// null above.
				project = CMFactoryInternal.getManager().getProjectForFile(new Path(def.getContainingFilePath()));
			}
		}
		return project;
	}
	/**
	 * Convenience function to get common synchronization and project grab code that 
	 * will probably be common to all IDefinitionLink implementations.
	 * @param compilerProject the compiler project whose project we want.
	 * @return the {@link IProject} for this compiler project. Note: may be null if no project is found.
	 */
	protected static IProject getProjectForCompilerProject(final ICompilerProject compilerProject)
	{
		Project project;
		
		synchronized(CMFactoryInternal.getLockObject())
		{
			// A null result passes through.
			project = CMFactoryInternal.getManager().getCMProjectFor(compilerProject);
		}
		return project;
	}

    /**
     * Create a base link for a definition. The project specification
     * is determined by the given definition which must be read-only. If
     * you have an IDefinition that is mutable you should get the read-only
     * version of it by calling IDefinition.resolve( current project ).
     * @param project the current project, required to resolve read-only
     * definitions that were linked to during the resolve process.
     * @param readOnlyDefinition the read-only definition that we want to link to.
     */
	BaseDefinitionLink( final IProject project , final IDefinition readOnlyDefinition )
	{
		// The specification must be recorded before setDefinition registers this link with the
		// manager.
		this(project);
		setDefinition(readOnlyDefinition);
	}
	
	/**
	 * This is supposed to be called by other subclasses. It only records
	 * the specification of the given project, if any.
	 * @param project
	 */
	BaseDefinitionLink(final IProject project)
	{
		if (project != null)
			this.fSpec = project.getSpecification();
	}
	
	/**
	 * This is called to allow deserialization to construct the
	 * class and build up actual data later.
	 */
	BaseDefinitionLink()
	{
		
	}
    /**
     * Convenience method to update the project for this definition link. This
     * can be necessary as the project may have been updated.
     * @param def the definiition to lookup the project for. 
     */
    protected void updateProject(IDefinition def)
    {
    	// Unlike getProjectForDefinition, this takes no lock and does not check the containing
    	// path for null, so callers must supply a definition with a file path.
    	IProject project = CMFactoryInternal.getManager().getProjectForFile(new Path(def.getContainingFilePath()));
    	if (project != null)
    	{
    		fSpec = project.getSpecification();
    	}	
    }
    
    
	/**
	 * Build a new cache for resolving.
	 * @return a new cache for the project to which this definition link is
	 * associated, or for the default project if there is none.
	 */
	protected ASDefinitionCache buildDefinitionCache()
	{
        IProject project = resolveProject();
        if( null != project )
        {
            return new ASDefinitionCache(project);
        }
        else
        {
            // Without a resolvable project the cache falls back to the default compiler project
            // rather than returning null.
            return new ASDefinitionCache(CodeModelSupport.getDefaultProject());
        }
	}

	/**
	 * Determine the current compiler project for this definition link.
	 * @return if no code model {@link Project} is found then the default
	 * compiler project is returned.
	 */
	protected ICompilerProject resolveCompilerProject()
	{
		ICompilerProject compilerProject;
		IProject cmProject = resolveProject();
		
		// An instanceof test also rejects null, so a missing project falls back to the default
		// compiler project.
		if( cmProject instanceof Project ) 
		{
			compilerProject = ((Project) cmProject).getCompilerProject();
		}
		else
		{
			compilerProject = CodeModelSupport.getDefaultProject();
		}
		
		return compilerProject;
	}
	
    /**
     * Convenience method to update the project for this definition link. The project
     * is directly taken from the passed project.
     * @param project what to be set on the fact that it is our definitions project.
     */
    protected void updateProject(IProject project)
    {
    	if (project != null)
    		fSpec = project.getSpecification();
    }
    
	/**
	 * Convenience method to get the project for this definition link.
	 * @return the project for the recorded specification, or null if
	 * no specification was recorded.
	 */
	protected IProject resolveProject()
	{
        // Callers must already hold the factory lock object, because the manager lookup below is
        // shared state.
        assert CMFactoryInternal.hasLockObject();

        if (fSpec == null)
            return null;
            // The project is looked up again from the specification each time, so a replaced
            // project object is picked up.
            return CMFactoryInternal.getManager().getProjectFor(fSpec);
	}
	

	/**
	 * Given a Iterable<{@link ICompilationUnit}> and a qualified name will return the 
	 * first IDefinition found in the units' file scopes that is of the given type
	 * and directly corresponds to the qualified name.
	 * @param units the units to search.
	 * @param qualifiedName the name to search for.
	 * @param type the type of definition we're looking for.
	 * @return the IDefinition found or null.
	 */
	private IDefinition findNewestDefinition( final Iterable<ICompilationUnit> units , final String qualifiedName , Class<? extends IDefinition> type )
	{
		// Units are searched in iteration order, and the first matching definition wins, even if
		// later units also define the name.
		for( ICompilationUnit unit : units )
		{
            // Yes, this call is blocking.  But, it should be the fileScopeRequest of an already parsed compilation unit,
            // so it should return quickly.
            IFileScopeRequestResult fsr = null;
            
            try
            {
                // An interruption ends the whole search with null rather than moving on to the
                // next unit.
                fsr = unit.getFileScopeRequest().get();
            }
            catch (InterruptedException e)
            {
                // If the current thread is interrupted by another thread, just return null;
                return null;
            }
        
            for( IASScope scope : fsr.getScopes() )
            {
                assert scope instanceof IFileScope;

                LinkedList<IDefinition> scopeDefinitions = new LinkedList<IDefinition>();

                ((IFileScope)scope).collectExternallyVisibleDefinitions(scopeDefinitions, true); // Including imported scoped

                for(IDefinition definition : scopeDefinitions)
                {
                    if (!type.isInstance(definition))
                    {
                        continue;
                    }
                    // The type test comes first, so a same-named definition of another kind is
                    // skipped and a later one can still match.
                    if ( !definition.getQualifiedName().equals(qualifiedName) )
                    {
                        continue;
                    }
                    return definition;
                }
            }
		}

		return null;
	}
	
	/**
	 * If possible try to get a more up to date definition based on the path of the current
	 * definition and the definition's name.
	 * @param qualifedName the definition's qualified name.
	 * @param type the type of definition we're looking for.
	 * @param path the path to search for in the file scope.
	 * 
	 * @return either qualifedName in the file specified or null.
	 */
	protected IDefinition findNewestDefinition( final String qualifedName , String path , Class<? extends IDefinition> type )
	{
        if( null == path )
            return null;
   
        IProject project = resolveProject();
        // Only a concrete Project exposes a compiler project and workspace; any other result,
        // including null, gives up.
        if( !( project instanceof Project) )
        	return null;
        
        // The cast assumes the compiler project is a CompilerProject, which exposes the workspace.
        CompilerProject compilerProject = (CompilerProject) project.getCompilerProject();
        Workspace workspace = compilerProject.getWorkspace();
        
        return findNewestDefinition(workspace.getInvisibleAndVisibleCompilationUnits( path, compilerProject ), qualifedName, type);
	}
	
	/**
	 * Looks up a top level definition with the given qualified name and the same
	 * class as the given definition in the file node of the definition's file.
	 * @param qualifedName the definition's qualified name.
	 * @param type the current definition.
	 * @return the found definition, the given definition if no lookup is possible, or null.
	 */
	
	protected IDefinition findNewestDefinition( final String qualifedName ,  IDefinition type )
	{
		// There are three outcomes: the given definition when no lookup can be done, a fresh
		// match, or null when the file is reachable but holds no match.
		if( null == type )
			return null;
		
        IProject project = resolveProject();
        if( !( project instanceof Project) )
        	return type;
       
        String path = type.getContainingFilePath();
        if( path == null )
        	return type;
         
        // check the files scope for an updated definition.
        IFileNode fileNode = project.findFileNodeInProject(new Path(path) );
        if( null == fileNode )
        {
        	return type;
        }
        
        // The files path and source path must be equal
        // to use a definition from the file node.
        if( !fileNode.getSourcePath().equals(path) )
        	return type;
        
        // find a top level definition inside of this scope
        IDefinition[] newDefinitions = fileNode.getTopLevelDefinitions(true,true);
        for( int defIx = 0 ; defIx < newDefinitions.length ; ++defIx )
        {

        	// Both the qualified name and the exact runtime class must match, so a subclass or
        	// superclass instance with the same name is not accepted.
        	if( newDefinitions[defIx].getQualifiedName().equals( qualifedName ) &&
        		newDefinitions[defIx].getClass().equals(type.getClass()) )
        	{
        		return newDefinitions[defIx];
        	}
        }
        return null;
	}
	
	/**
	 * Utility method to give subclasses a convenient way to setup
	 * the definition that is being cached.
	 * @param def the definition to cache.
	 */
	protected void setDefinition( IDefinition def )
	{
        // Only definitions with a non-empty containing file are cached and registered; otherwise
        // the reference stays unset and isCurrent reports false.
        assert def instanceof DefinitionBase : "DefinitionLink's can only point to sub-classes of DefinitionBase!";
		String filename = def.getContainingFilePath();
		if(null != filename && !filename.isEmpty() ) 
		{
			// A weak reference lets the definition be collected; once it is gone, isCurrent
			// returns false and callers resolve again.
			fDefinitionReference = new WeakReference<IDefinition>(def);
			CMFactoryInternal.getManager().addDefinitionLink(filename,this);
		}
	}
	
	/**
	 * If for some reason we store a definition and later need to invalidate it
	 * call this method.
	 */
	protected void invalidateDefinition()
	{
		fDefinitionReference = null;
	}
	/**
	 * Convenience method for sub-classes.
	 * @return the cached reference if it is current, otherwise null.
	 */
	protected IDefinition getCachedDefinition()
	{
		// A stale reference is dropped here, so later calls skip the file-scope checks until
		// setDefinition runs again.
		if( !isCurrent() )
		{
			fDefinitionReference = null;
			return null;
		}
		assert fDefinitionReference != null: "definition link isCurrent but fDefinitionReference is null";
		return fDefinitionReference.get();
	}

	/**
	 * Tests to see if the cached definition is currently valid or not.
	 * A definition whose file is tracked by a document is only current if
	 * its file scope is still the scope of the project's file node.
	 */
	
	@Override
	final public boolean isCurrent()
	{
		// Callers must hold the factory lock object; resolveProject asserts the same.
		assert CMFactoryInternal.hasLockObject();
		
		if( fDefinitionReference == null ) 
		{
			// We never cached a definition 
			// so how can any result we
			// calculated be correct. The client
			// always has to call setDefinition
			// in each and every sub-class.
			return false;
		}
		IDefinition cachedDef = fDefinitionReference.get();
		if( cachedDef == null )
			return false;
		// Package definitions from the index are treated as never stale.
		if( cachedDef instanceof PackageNameIndex.PackageDefinition )
			return true; // always up to date.
	
		assert cachedDef instanceof DefinitionBase: "Definition links should only link to sub-classes of DefinitionBase!";
		DefinitionBase  defBase = (DefinitionBase )cachedDef;
		// are we the latest definition or may we have zombie like definitions?		
		ASFileScope fileScope = defBase.getFileScope();
		if( fileScope == null )
		{
			// we have no file scope so this is considered a 
			// local definition that can't becomes zombie-like.
			return true;
		}
		// can a file scope exist without a containing path?
		String fileContainingDefinition = fileScope.getContainingPath();
		if (null == fileContainingDefinition)
			return true;
		
		IPath pathToFileContainingDefinition = new Path(fileContainingDefinition);
		// Only files with a tracked document can have newer scopes; untracked files are assumed
		// unchanged.
		Object documentContaingDefinition = CMFactoryInternal.getManager().getDocumentForPath(pathToFileContainingDefinition);
		// no document has been explicitly changed
		// or is currently being tracked so return true.
		if( null == documentContaingDefinition )
			return  true;
			
		IProject iproject = resolveProject();
	
		if( null == iproject )
			return false;
			
		
		IFileNode node = iproject.findFileNodeInProject(pathToFileContainingDefinition);
		if( null == node)
			return false;
		// Identity comparison: a reparse creates a new scope object, so an old definition keeps
		// the replaced scope and is rejected.
		if( node.getScope() == fileScope ) // definitions are unique
			return true;
		// this is likely a zombie definition
		return false;
	}

	/**
	 * Utility method to read the specification, essentially the project of this definition
	 * back into memory.
	 */
	public void readObjectData(ObjectInputStream anInputStream) throws Exception
	{
		// Cached definitions are not in the serialized state.
		String pPath = anInputStream.readUTF();
		// The specification whose path string matches exactly is kept; if several match, the last
		// one wins, and an empty path matches none, leaving fSpec null.
		Iterator<Project> iterator = CMFactoryInternal.getManager().getProjects();
		while( iterator.hasNext() )
		{
			IProjectSpecification projectSpec = iterator.next().getSpecification();
			if( null != projectSpec) 
			{
				// Path comparison uses the OS-specific string form, so it must match the way
				// writeObjectData wrote it.
				if( projectSpec.getPath().toOSString().compareTo(pPath) == 0 )
					fSpec = projectSpec;
			}
		}
	}

	/**
	 * Utility method to write the specification, essentially the project of this definition
	 * back to the output stream.
	 */
	public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
	{
		// Cached definitions are not serialized.
		anOutputStream.writeUTF((fSpec != null) ? fSpec.getPath().toOSString() : ""); 
	}


	@Override
    abstract public int hashCode();
	
	@Override
	abstract public boolean equals(Object other);
	
	
	/* *************************************************************
	 * Project provided via this definition link or via some passed
	 * in project specification. The definition link only records
	 * the specification.
	 * *************************************************************
	 */
	protected IProjectSpecification fSpec;
	
	
	/* *************************************************************
	 * Cache the last definition that we linked to. This will avoid
	 * having to do lookups every time assuming the provided 
	 * definition is still valid. isCurrent() tests whether this
	 * reference is out of date.
	 * *************************************************************
	 */
	protected WeakReference<IDefinition> fDefinitionReference;


}
