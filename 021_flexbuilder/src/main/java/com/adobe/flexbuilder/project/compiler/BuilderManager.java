/*
 * Caches builders per project and per start file so repeated builds reuse them, and evicts whole
 * projects in least-recently-used order. The single instance registers itself as a workspace
 * resource listener when constructed. Closing a project saves and disposes its builders; deleting
 * one disposes them and removes the project's .cache files. projectResourceChanged decides whether
 * an edited settings file or -config.xml file invalidates a project's cached state. Static helpers
 * split argument strings and build cache file paths under the plugin's working location.
 */
package com.adobe.flexbuilder.project.compiler;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.compiler.BuilderFactory.IBuilder;
import com.adobe.flexbuilder.project.internal.ConfigurationException;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * This class is intended to manage instances of build runners.  Allowing for
 * re-use of build runners for incremental builds.
 */
public class BuilderManager  implements IResourceChangeListener
{
    /**
     * projectResourceChanged looks for this suffix. For Main-config.xml the prefix is Main, which
     * is then checked against Main.mxml and then Main.as.
     */
    public static final String DASH_CONFIG_XML = "-config.xml";
    /**
     * getCacheFilePath names cache files with this suffix, and deleteSavedBuildState removes every
     * file in the working location that ends with it.
     */
    private static final String CACHE_SUFFIX = ".cache";
    
    /**
     * Created when the class loads, which also registers the resource listener. After dispose sets
     * it to null, getInstance returns null.
     */
    private static BuilderManager instance = new BuilderManager();
    
    /**
     * Two-level map from project to a map of start IFile to IBuilder.
     */
    private Map cachedBuilders = new HashMap();
    // list of projects, in order of usage.
    private List lruProjectList = new ArrayList();

    public static BuilderManager getInstance()
    {
        return instance;
    }   

    /**
     * Private, so the eager instance is the only one created.
     */
    private BuilderManager()
    {
        setWatchingResourceChanges( true );
    }

    /**
     * Listening stops first so no event reaches the cache while it is being closed. Afterwards the
     * fields are null, and getBuilder or closeProject on this object throws NullPointerException.
     */
    public void dispose()
    {
        setWatchingResourceChanges( false );
        closeAllProjects();
        lruProjectList = null;
        cachedBuilders = null;
        instance = null;
    }
    

    private void closeAllProjects()
    {
        // Iterates over a copy of the keys because closeProject removes entries from
        // cachedBuilders during the loop.
        for (Iterator iter = new ArrayList( cachedBuilders.keySet() ).iterator(); iter.hasNext();) 
        {
            IActionScriptProject project = (IActionScriptProject) iter.next();
            closeProject( project );
        }
    }

    /**
     * Unlike closeProject, builders are disposed without saving, and the project's .cache files on
     * disk are also deleted, so no saved state remains.
     */
    void deleteProject( IActionScriptProject actionScriptProject )
    {
    	Map projectMap = (Map) cachedBuilders.remove( actionScriptProject );
    	
        if ( projectMap != null )
        {
            for (Iterator iter = projectMap.values().iterator(); iter.hasNext();) 
            {
                IBuilder builder = (IBuilder) iter.next();
                builder.dispose();
            }
        }
        // Runs even when no builders were cached, so cache files left from an earlier session are
        // still removed. A null project returns early inside deleteSavedBuildState.
        deleteSavedBuildState( actionScriptProject );
        lruProjectList.remove( actionScriptProject );
    }

    /**
     * Saves and then disposes each builder. A failed save is logged, and that builder is still
     * disposed, so one failure does not stop the others.
     */
    void closeProject( IActionScriptProject actionScriptProject )
    {
        Map projectMap = (Map) cachedBuilders.remove( actionScriptProject );
        
        if ( projectMap != null )
        {
            for (Iterator iter = projectMap.values().iterator(); iter.hasNext();) 
            {
                IBuilder builder = (IBuilder) iter.next();
                
                try
				{
    				builder.saveState();
				}
				catch (IOException e)
				{
                    FlexProjectCore.log( "Failed to save project state", e ); 
				}
				
                builder.dispose();				
            }
        }

        // The project leaves the LRU list even when it had no cached map.
        lruProjectList.remove( actionScriptProject );
    }
    
    
    /**
     * clear out the least-recently-used project
     */
    private void maybeRemoveOldestProject()
    {
        // The head of the list is the least recently used project, because getBuilder moves each
        // requested project to the tail. For example, with a limit of 3 and projects A, B and C
        // cached, a request for D closes A first.
        if (lruProjectList.size() >= FlexProjectCore.MAX_CACHED_PROJECTS)
            closeProject( (IActionScriptProject) lruProjectList.get( 0 ) );
    }

    public IBuilder getBuilder( IActionScriptProject project, IFile startFile )
    	throws ConfigurationException, FileNotFoundException, InstantiationException, IllegalAccessException
    {
        // Eviction happens only when a project not yet cached arrives, and it runs before that
        // project is added, so the count stays within the limit.
        Map projectMap = (Map) cachedBuilders.get( project );
        
        if ( projectMap == null )
        {
            maybeRemoveOldestProject();
            projectMap = new HashMap();
            cachedBuilders.put( project, projectMap );
        }

        // Removing and then adding moves the project to the tail, marking it most recently used
        // while keeping one entry per project.
        lruProjectList.remove( project );
        lruProjectList.add( project );
        
        IBuilder builder = (IBuilder) projectMap.get( startFile );
        
        // A new builder is cached before loadState runs and is reused on later calls with the same
        // start file. If createBuilder throws, nothing is cached for that file.
        if ( builder == null )
        {
            builder = BuilderFactory.createBuilder( project, startFile );
            projectMap.put( startFile, builder );
            builder.loadState();
        }

        return builder;
    }
    
    public void invalidateState( IProject project )
    {
    	// Goes through deleteProject, so the builders are dropped without saving and the cache
    	// files are removed.
    	deleteProject( getAsProject( project ) );
    }
    
    protected IActionScriptProject getAsProject( IProject project )
    {
    	return FlexProjectManager.getActionScriptOrFlexProject(project);
    }

    /**
     * Handles resource change events.  The handled event types are:
     * 
     * PRE_CLOSE: 	the project is about to be closed.  Save the state of
     *				the project's builders and remove them from the cache
     * PRE_DELETE: 	the project is about to be deleted.  Delete the project
     * 				from the cache. 
     * (non-Javadoc)
     * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
     */
	public void resourceChanged(IResourceChangeEvent event) 
	{
        // Other event types are ignored. For these two types, the event's resource is cast to
        // IProject.
        switch ( event.getType() )
        {
        	case IResourceChangeEvent.PRE_CLOSE:
            	this.closeProject( getAsProject( (IProject)event.getResource() ) );
            	break;
        	case IResourceChangeEvent.PRE_DELETE:
        		this.deleteProject( getAsProject( (IProject)event.getResource() ) );
        		break;
        }
	}
	
	
    /**
     * Check to see if a resource change affects the build path in some way.  If it does,
     * invalidate the current build and return true. 
     * @param resource the changed file
     */
    public boolean projectResourceChanged( IFile resource ) 
    {
    	// Returns true only when the change caused invalidateState to run.
    	String name = resource.getName(); 

    	// if changed file is one of the project settings files
    	if ( resource.getParent() instanceof IProject )
    	{
		    // Only files directly in the project root count as settings files, and a match
		    // invalidates the whole project.
		    List files = ActionScriptCore.getSettingsFileNames();
		    for ( int i = 0; i < files.size(); ++i ) 
		    {
		        String as3ProjFile = (String) files.get(i);
		        if (name.equals( as3ProjFile )) 
		        {
		            invalidateState( (IProject)resource.getParent() );
		            return true;
		        }
		    }
    	}

    	// lastIndexOf finds the marker; for app-config.xml it gives 3, so the prefix used below is
    	// app.
    	int indexOfConfig = name.lastIndexOf( DASH_CONFIG_XML );
    	if ( indexOfConfig > -1 )
    	{
    		boolean invalid = false;
    		
    		IProject resourceProject = resource.getProject(); 
    		IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(resourceProject);
    		// a linked flex-config.xml at the server's location invalidates the build
    		if (project instanceof IFlexProject) 
		    {
		        IFlexProject fproject = (IFlexProject)project;
                // The server root is checked for null before append is called on it. The file must
                // be linked and located exactly at WEB-INF/flex/flex-config.xml under that root.
                if ( fproject.getFlexProjectSettings().getServerRoot() != null &&    // only check when server is configured
                     resource.isLinked() &&
		             resource.getLocation().equals( fproject.getFlexProjectSettings().getServerRoot().append( "/WEB-INF/flex/flex-config.xml" ) ) )
		        {
		            invalid = true;
		        }
		    }
			
			if ( invalid == false ) // in this case if we can see <name>.as or <name>.mxml in the same folder, the -config.xml should act on this file
			{
				// For Main-config.xml this looks for Main.mxml in the same folder and then for
				// Main.as. Either one makes the config count as applying.
				String configPrefix = name.substring( 0, indexOfConfig );
				IContainer parent = resource.getParent(); 
				IPath test = new Path( configPrefix ).addFileExtension( "mxml" );
				IFile main = parent.getFile(  test );
				if ( !main.exists() ) 
				{
					// removeFileExtension drops mxml before as is added, so the second check uses
					// Main.as rather than Main.mxml.as.
					test = test.removeFileExtension().addFileExtension( "as" );
					main = parent.getFile(  test );
				}
					
				// A null project leaves invalid false even when the main file exists.
				if ( main.exists() && resourceProject != null )
					invalid = true;
			}
			
			
			if ( invalid )
			{
	            // State is dropped before the config is refreshed. refreshConfigFile runs only
	            // when isToolCompile is false, and a parse failure is logged while the method
	            // still returns true.
	            invalidateState( resourceProject );
	            IActionScriptProject asProject = getAsProject( resourceProject );
	            if ( asProject instanceof IFlexProject )
	            {
	            	IFlexProject fproject = (IFlexProject) asProject;
	            	if ( fproject.getFlexProjectSettings().isToolCompile() == false )
	            	{
	            		try
	            		{
							fproject.refreshConfigFile();
	            		}
	                    catch ( IllegalStateException e )
	                    {
	                        // With assertions enabled this raises AssertionError; otherwise the
	                        // exception is swallowed.
	                        assert ( false );
	                    }
	                    catch ( CoreException e )
	                    {
	                        FlexProjectCore.log( "Failed to parse flex config file.", e );        
	                    }
	            	}
	            	
	            }
				return true;
			}
    		// A -config.xml that matches neither rule leaves the cache untouched.
    		return false;
    	}

    	return false;
    }    
    
    /**
     * A missing workspace makes this a no-op, so the constructor does not fail when there is no
     * workspace.
     */
    private void setWatchingResourceChanges( boolean watching )
    {
        IResourceChangeListener listener = this;
        
        IWorkspace workspace = ResourcesPlugin.getWorkspace();

        if ( workspace == null )
            return;

        if ( watching )
            workspace.addResourceChangeListener( listener );
        else
            workspace.removeResourceChangeListener( listener );
    }

    /**
     * Each token is either a double-quoted run, which may contain spaces, or a run of
     * non-whitespace, and each search starts where the previous match ended. For example, -a "b c"
     * d gives -a, b c and d, and empty input gives an empty array.
     */
    public static String[] splitArgs( String input )
    {
        Matcher matcher = Pattern.compile( "\\s*(\\\"[^\\\"]*\\\"|\\S+)" ).matcher( input );
        
        List list = new ArrayList();
        
        for ( int i = 0; matcher.find( i ); i = matcher.end() )
        {
            String found = matcher.group( 1 );
            // Leading and trailing quotes are stripped independently, so an unquoted token such as
            // x" also loses its final quote.
            if ( found.length() > 0 && found.charAt( 0 ) == '"' )
                found = found.substring( 1 );
            if ( found.length() > 0 && found.charAt( found.length() - 1 ) == '"' )
                found = found.substring( 0, found.length() - 1 );
            list.add( found );
        }
        
        return (String[]) list.toArray( new String[ list.size() ] );
    }

    /**
     * For Main.mxml this gives the working location plus Main.cache. A name without a dot makes
     * substring throw StringIndexOutOfBoundsException.
     */
    public static IPath getCacheFilePath( IActionScriptProject project, IFile file )
    {
        String filename = file.getFullPath().lastSegment();
        String noext = filename.substring( 0, filename.lastIndexOf( '.' ) );
        return getCacheFolderPath( project ).append( noext + CACHE_SUFFIX );
    }
    
    /**
     * Working location is chosen by the plugin bundle's symbolic name, and deleteSavedBuildState
     * clears .cache files from this same folder.
     */
    private static IPath getCacheFolderPath( IActionScriptProject project )
    {
        return project.getProject().getWorkingLocation( FlexProjectCore.getDefault().getBundle().getSymbolicName() );
    }

    /**
     * The null checks let deleteProject pass a project that getAsProject could not resolve.
     */
    private static void deleteSavedBuildState( IActionScriptProject project )
    {
        if ( project == null || project.getProject() == null )
            return;
        
        IPath appPath = getCacheFolderPath( project );
        
        File appFolder = appPath.toFile();
        
        // It may have never been created?
        if ( appFolder == null || appFolder.exists() == false || appFolder.isDirectory() == false )
            return;
        
        // delete every cache file in folder.
        File[] files = appFolder.listFiles( new FilenameFilter()
        {
            public boolean accept( File dir, String name )
            {
                return name.endsWith( CACHE_SUFFIX );
            }
        } );
        
        // java.io.File.listFiles returns null on an I/O error, in which case nothing is deleted.
        if ( files != null )
        {
            for ( int i = 0; i < files.length; i++ )
            {
                files[i].delete();
            }
        }
    }
}
