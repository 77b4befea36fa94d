package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This class is responsible for updating the include class and asset file lists
 * when files are deleted from the project/filesystem.
 */
public class FlexLibraryProjectResourceListener implements IResourceChangeListener
{

	/**
	 * Resource Change listener
	 */
	public void resourceChanged( IResourceChangeEvent event )
	{
		// Only completed changes are handled, after resources are already gone.
		if (event.getType() == IResourceChangeEvent.POST_CHANGE) 
		{
			IResourceDelta delta = event.getDelta();
			
			try 
			{
				delta.accept(new IResourceDeltaVisitor() 
				{
					public boolean visit(IResourceDelta delta) throws CoreException 
					{
						int kind = delta.getKind();
						
						// Changed or removed resources
						if( (kind == IResourceDelta.CHANGED) || (kind == IResourceDelta.REMOVED))
						{
					        IResource resource = delta.getResource();
					        
					        if (resource instanceof IContainer) 
					        {
					        	IContainer container = (IContainer)resource;
					        	// Derived folders such as build output are not descended into.
					        	return !container.isDerived();
					        }
					        
					        if (resource instanceof IFile) 
					        {
					        	// Handle files being deleted
					        	if( kind == IResourceDelta.REMOVED )
					        	{
						        	IFile file = (IFile)resource;
						        	// Non-library projects give null, so deletions there are
						        	// ignored.
						        	IFlexLibraryProject flexLibProject = FlexLibraryCore.getProject(file.getParent());
						        	if (flexLibProject != null) 
						        	{
						        		// Asset removal is checked first; a source file listed as
						        		// an asset is not also removed as a class.
						        		if(includedInAssets(flexLibProject, file))
						        		{		        		
						        			// Settings are changed in a job because the workspace
						        			// is locked during change notification.
						        			createRemoveAssetJob(flexLibProject, file);						        			
    					        		}
						        		else if("as".equals(file.getFileExtension())
						        			 || "mxml".equals(file.getFileExtension()))
						        		{
						        			// May be null when no class name can be derived; the
						        			// set lookup then simply fails.
						        			String className = FlexLibraryCore.getClassNameForFile(file);
						        			if(includedInClasspath(flexLibProject, className))
						        			{
						        				createRemoveClassJob(flexLibProject, className);						        				
						        			}					        				
						        		}
						        		
						        	}
					        	}
					        	
					        	// Files have no children, so the visit stops here.
					        	return false;
					        }
							
							return false;
						}
						
						return false;
					}
				});
			}
			catch( CoreException e )
			{
				FlexProjectCore.log(e.getStatus());
			}
		}
	}
	
	/**
	 * Check to see if a custom class is part of the included classes.
	 * 
	 * @param flexLibProject the FlexLibraryProject to search in
	 * @param className The fully qualified name of the class, e.g. "my.class.Name".
	 * @return True if the class is included in the custom classes list, false otherwise.
	 */
	private boolean includedInClasspath(IFlexLibraryProject flexLibProject, String className)
	{
		String[] includeClasses = flexLibProject.getFlexLibraryProjectSettings().getIncludeClasses();
		HashSet<String> set = new HashSet<String>(Arrays.asList(includeClasses));
		
		return set.contains(className);
	}
	
   /**
     * Removes a class from the library and updates the project.
     * 
     * @param flexLibProject The FlexLibraryProject to remove classes from.
	 * @param className The name of the class to remove.
     * 
     * @throws CoreException If the project cannot be updated.
     */
    private void removeClassFromLibrary(  IFlexLibraryProject flexLibProject,       
                                          String className ) throws CoreException
    {
        IMutableFlexLibraryProjectSettings projectSettings = flexLibProject.getFlexLibraryProjectSettingsClone();
        String[] includeClasses = projectSettings.getIncludeClasses();
        // A linked set keeps the order of the remaining classes and drops duplicates.
        LinkedHashSet< String > set = new LinkedHashSet< String >( Arrays.asList(includeClasses));  
        set.remove(className);
        
        includeClasses = set.toArray( new String[0]);
        projectSettings.setIncludeClasses( includeClasses );
    	
    	// Saving the modified clone is what persists the removal.
    	flexLibProject.setProjectDescription( projectSettings, null );
    }
    
    /**
     * Adds a job to remove an included class from the library project settings.
     * 
     * @param flexLibProject The FlexLibraryProject to remove classes from.
     * @param className The name of the class to remove.
     */
    private void createRemoveClassJob( final IFlexLibraryProject flexLibProject,
    		final String className)
    {    	
        String jobLabel = Messages.getString( "FlexLibraryProjectResourceListernet.updatingIncludedClasses" ); //$NON-NLS-1$
        Job job = new Job( jobLabel )
        {               
            protected IStatus run( IProgressMonitor monitor )
            {                          
                try
                {
                	// The project may have been deleted along with the file by the time the job
                	// runs.
                	if( flexLibProject.getProject().exists() )
                	{
                		removeClassFromLibrary(flexLibProject, className);
                	}
                }
                catch( CoreException e )
                {
                    return e.getStatus();
                }
                
                return Status.OK_STATUS;
            }
        };
        
        job.setSystem(true);
        job.setRule(ResourcesPlugin.getWorkspace().getRoot());
        job.schedule();                     
    }

    /**
     * Check to see if an asset is part of the included assets.
     * 
     * @param flexLibProject the FlexLibraryProject to search in
     * @param file the asset to check
     * @return True if the asset is included in the assets list, false otherwise.
     */
    private boolean includedInAssets(IFlexLibraryProject flexLibProject, IFile file)
    {
    	IPath sourceRelativePath = flexLibProject.getMainSourceRelativePath( file );
    	
    	return flexLibProject.getFlexLibraryProjectSettings().getIncludeFiles().containsKey(sourceRelativePath);
    }

    /**
     * Removes an asset from the library and updates the project.
     * 
     * @param flexLibProject The FlexLibraryProject to remove the asset from.
     * @param asset The asset to remove.
     * 
     * @throws CoreException If the project cannot be updated.
     */
    private void removeAssetFromLibrary(  IFlexLibraryProject flexLibProject,
    		                              IFile asset ) throws CoreException
    {
        IMutableFlexLibraryProjectSettings projectSettings = flexLibProject.getFlexLibraryProjectSettingsClone();
        Map<IPath, IPath> includeFiles = projectSettings.getIncludeFiles();
        
        // The entry was found when the job was made; it may have gone since, and the assert only
        // fires with assertions enabled.
        assert(includeFiles.containsKey(flexLibProject.getMainSourceRelativePath( asset )));
        
        includeFiles.remove(flexLibProject.getMainSourceRelativePath( asset ));
        
        projectSettings.setIncludeFiles( includeFiles );
    	
    	// Writes the changed settings back to the project.
    	flexLibProject.setProjectDescription( projectSettings, null );
    }
    
    /**
     * Adds a job to remove an included asset from the library project settings.
     * 
     * @param flexLibProject The FlexLibraryProject to remove the asset from.
     * @param asset The asset file to remove
     */
    private void createRemoveAssetJob( final IFlexLibraryProject flexLibProject, final IFile asset)
    {
        String jobLabel = Messages.getString( "FlexLibraryProjectResourceListener.updatingAssets" ); //$NON-NLS-1$
        
        Job job = new Job( jobLabel )
        {               
            protected IStatus run( IProgressMonitor monitor )
            {                          
                try
                {
                	removeAssetFromLibrary( flexLibProject, asset );
                }
                catch( CoreException e )
                {
                    return e.getStatus();
                }
                
                return Status.OK_STATUS;
            }
        }; 

        job.setSystem(true);
        job.setRule(ResourcesPlugin.getWorkspace().getRoot());
        job.schedule();                
    }   
}
