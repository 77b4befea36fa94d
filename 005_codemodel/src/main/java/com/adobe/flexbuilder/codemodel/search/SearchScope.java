package com.adobe.flexbuilder.codemodel.search;

import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;

import org.eclipse.core.runtime.IPath;

/**
 * A factory object for the search scope for this search instance. This controls the scope
 * of the local symbol table for instance (regardless of the actual scan performed to get 
 * there). For example, if your input file exists outside the project, you cannot actually
 * reference a symbol in that project using a local search as MXML import definitions are 
 * not reported (they do not exist). 
 */
public class SearchScope
{
	/**
	 * Scan sibling AS files in the package. You will be able to actually resolve imports to this
	 * file but the file will otherwise have the same set of global symbols. 
	 */
	public final static SearchContext FILE_CONTEXT 				= new SearchContext("file");
	/**
	 * Scan across all global symbols in the file set you're scanning with SWCs, and imported libraries.
	 */
	public final static SearchContext PROJECT_CONTEXT 			= new SearchContext("project");
	/**
	 * If there's a copy of this file in another project than the scope searching temporarily spills over to there
	 */
	public final static SearchContext WORKSPACE_CONTEXT 		= new SearchContext("workspace");
	/**
	 * Scan all files in the project, but not the library symbols.
	 */
	public final static SearchContext PROJECT_CONTEXT_NO_CLASSPATH = new SearchContext("projectNoCP");
	
    /**
     * The driver context for this search. 
     */
	private SearchContext fContext;
    
    /**
     * The path driving the context. 
     */
    private IPath fPath;
    	
	/**
	 * The search context for this query.
	 */
	public static class SearchContext
	{
		
		/**
		 * Package-private, so code outside this package gets contexts only from the constants
		 * above; getProject compares contexts by reference.
		 */
		SearchContext(String name)
		{
			fName = name;
		}
		
		@Override
		public String toString()
		{
			return fName;
		}
		
		/**
		 * The name of the context for convenience/debugging. 
		 */
		private String fName;
	}

	/**
	 * Path may be null; getProject then falls back to the manager's last project instead of
	 * resolving one from the path.
	 */
	protected SearchScope(SearchContext context, IPath path)
	{
	    fContext = context;
	    fPath = path;
	}
	
	/**
	 * The path that was associated with this scope instance during 
	 * construction. For a given scope instance this value is always the same.
	 */
    public IPath getPath()
    {
        // Returns null when the scope was built with a null path.
        if (fPath != null)
            return fPath;
        return null;
    }
	
	/**
	 * Return the project containing the file we are searching based on the
	 * context of this call.  
	 * @return The project containing the file or null if the project cannot
	 * currently be located. 
	 */
	public IProject getProject()
	{
	    // Without a path, fall back to the last project the manager used.
	    //
	    if (fPath == null)
	    {
            return CMFactoryInternal.getManager().getLastProject();
	    }
        
        IProject project = null;
        
        // Outside the file context, try to find a project mapped to the path.
        //
        if (fContext != FILE_CONTEXT)
        {
            project = CMFactoryInternal.getManager().getCMProjectFor(fPath);
        }
        
        // Also the fallback for project and workspace scopes when no project is mapped to the
        // path.
        if (project == null)
        {
            // Use the file's project. 
            project = CMFactoryInternal.getManager().getCMProjectForFile(fPath);
        }
        
        // Null when neither lookup finds a project.
        return project;
	}
	
	/**
	 * Return the context we are currently working in.  
	 */
	public SearchContext getContext()
	{
	    return fContext;
	}
	
	/**
	 * Create a scope indicating we should be scanning only for package siblings in the given file.
	 * 
	 * @param path The path to a file that requires analysis -- the analysis will be strictly local to this file.
	 * @return A search scope object that the caller should use while searching the local file. 
	 */
	public static SearchScope createFileScope(IPath path)
	{
	    return new SearchScope(FILE_CONTEXT, path);
	}

    /**
     * Create a scope indicating we should be scanning only across global symbols in the associated project.
     * 
     * @param path The path to a file that requires analysis -- the analysis will be constrained by the 
     * project visible from this location. 
     * @return A search scope object that the caller should use while searching. 
     */
	public static SearchScope createProjectScope(IPath path)
	{
        return new SearchScope(PROJECT_CONTEXT, path);
	}
    
    /**
     * Create a scope indicating we should be scanning files and libraries reachable from the containing file. 
     * 
     * @param path The path to a file that requires analysis.
     * @return A search scope object that the caller should use while searching. 
     */
	public static SearchScope createWorkspaceScope(IPath path)
	{
	    // Only FILE_CONTEXT is treated differently in getProject; project and workspace scopes
	    // resolve their project the same way.
	    return new SearchScope(WORKSPACE_CONTEXT, path);
	}
}
