/*
 * Keeps the code model in step with the Eclipse workspace, open editor documents and Flex project
 * settings. The constructor installs three listeners: workspace resource changes, document edits
 * through the code-change proxy, and project description changes. Resource deltas are flattened to
 * file deltas and turned into fileChanged/fileRemoved calls on the ProjectManager, with includer
 * processing deferred until a batch ends. Registering a project adds it to the manager, then
 * loadProject gathers class-path and source files and preloads them in three phases reported to an
 * optional progress listener. Every entry point takes CMFactory's global lock before touching the
 * manager, and multi-file work is bracketed by beforeBlockOperation/afterBlockOperation.
 */
package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.resourcehandlers.ResourceHandlerManager;
import com.adobe.flexbuilder.codemodel.internal.tree.ProjectRootNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ProjectUnitNode;
import com.adobe.flexbuilder.codemodel.project.IProjectLoadListener;
import com.adobe.flexbuilder.codemodel.project.IProjectManager;
import com.adobe.flexbuilder.codemodel.project.IRegistrar;
import com.adobe.flexbuilder.codemodel.tree.IProjectRootNode;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;

/**
 * EclipseProjectListener listens for changes in the registered projects.
 */
public class EclipseProjectListener implements IRegistrar
{
    /**
     * ResourceChangeListener listens for changes in the Eclipse workspace.
     */
    public class ResourceChangeListener implements IResourceChangeListener
    {
        /**
         * Acts only on POST_CHANGE and PRE_CLOSE events; any other event type is ignored. For
         * POST_CHANGE, each changed top-level child of type project is processed on its own, under
         * the lock.
         */
        public void resourceChanged(IResourceChangeEvent event)
        {
            ProjectManager projectManager = CMFactoryInternal.getManager();
            if (event.getType() == IResourceChangeEvent.POST_CHANGE)
            {
                // The root delta's direct children are the workspace projects, and
                // getAffectedChildren returns only those that changed.
                IResourceDelta[] projects = event.getDelta().getAffectedChildren();
    
                for (int i = 0; i < projects.length; i++)
                {
                    if (projects[i].getResource().getType() == IResource.PROJECT)
                    {
                        IProject project = (IProject)projects[i].getResource();
                        
                        // Project changes are processed under the global code model lock.
                        synchronized(CMFactory.getLockObject())
                        {
                            // Project removal is reported to the manager before the code model
                            // project is looked up below.
                            handleProjectDelta(projects[i], project);
                            // An Eclipse project with no code model counterpart has all of its
                            // file deltas skipped.
                            Project codeModelProject = getProject(project);
                            if (codeModelProject != null)
                            {
                                List deltas = new ArrayList();
                                ArrayList deltaPaths = new ArrayList();
                                
                                // Flattens the delta tree into file-level deltas; for example, a
                                // project delta holding folder src with two changed files yields a
                                // list of two deltas.
                                collectFileDeltas(projects[i], deltas);
                                
                                // Only batches of more than one file are bracketed as a block
                                // operation; saving a single file gives size 1 and runs
                                // unbracketed, while three changed files give size 3 and are
                                // bracketed.
                                boolean doBlockOperation = deltas.size() > 1;
                                if (doBlockOperation)
                                    projectManager.beforeBlockOperation();
                                
                                try
                                {
                                    // Defer includer processing until all file deltas have been handled.
                                    projectManager.deferIncluders();
    
                                    Iterator deltaIterator = deltas.iterator();
                                    while (deltaIterator.hasNext())
                                    {
                                        IResourceDelta delta = (IResourceDelta)deltaIterator.next();
                                        IResource resource = delta.getResource();
                                        IPath resourceLocation = resource.getLocation();
                                        // Resources with no filesystem location and files that no
                                        // resource handler can parse fall through to the
                                        // flex-config.xml check instead.
                                        if (resourceLocation != null && canParseFile(resource))
                                        {
                                            // Going through java.io.File gives the platform-native
                                            // form of the path used for the FileSpecification.
                                            File file = new File(resourceLocation.toOSString());
                                            String filePath = file.toString();
        
                                            deltaPaths.add(filePath);
        
                                            handleFileDelta(delta, codeModelProject, new FileSpecification(filePath));
                                        }
                                        else
                                        // A flex-config.xml in the project root changes the project description
                                        if( (resource.getName() != null) && resource.getName().equals("flex-config.xml") && (resource.getParent() == project) )
                                        {
                                            // Only a flex-config.xml whose parent is the project
                                            // itself reaches here; one inside a subfolder is
                                            // ignored. The project is then reset and reloaded
                                            // through the same listener used for description
                                            // changes.
                                            IActionScriptProject actionScriptProject = FlexProjectManager.getActionScriptOrFlexProject(project);
                                            fFlexProjectListener.projectDescriptionChanged(actionScriptProject);
                                        }
                                    }
    
                                    // Process the deferred includer operations.
                                    projectManager.processDeferredIncluders();
                                }
                                finally
                                {
                                    // Closing the block in finally keeps beforeBlockOperation and
                                    // afterBlockOperation paired even if handling a delta throws.
                                    if (doBlockOperation)
                                        projectManager.afterBlockOperation();
                                }
                            }
                        }
                    }
                }
            }
            else if (event.getType() == IResourceChangeEvent.PRE_CLOSE)
            {
                // PRE_CLOSE events carry the resource being closed instead of a delta.
                IResource resource = event.getResource();
                if (resource instanceof IProject)
                {
                    synchronized (CMFactory.getLockObject())
                    {
                        ProjectManager manager = CMFactoryInternal.getManager();
                        // PRE_CLOSE arrives before Eclipse closes the project, so the manager is
                        // told while the project is still open.
                        manager.projectClosed(new ProjectSpecification((IProject)resource));
                    }
                }
            }
        }
        
        /**
         * Depth-first walk that appends only FILE deltas; folders and projects are descended into,
         * and any other resource type adds nothing.
         */
        protected void collectFileDeltas(IResourceDelta delta, List list)
        {
            switch (delta.getResource().getType())
            {
                case IResource.FILE:
                    list.add(delta);
                    break;
    
                case IResource.FOLDER:
                case IResource.PROJECT:
                    IResourceDelta[] children = delta.getAffectedChildren();
                    for (int i = 0; i < children.length; i++)
                    {
                        collectFileDeltas(children[i], list);
                    }
                    break;
            }
        }
        
        /**
         * ADDED maps to fileChanged and REMOVED to fileRemoved; for CHANGED the flags decide, and
         * any other kind does nothing.
         */
        protected void handleFileDelta(IResourceDelta delta, Project codeModelProject, FileSpecification spec)
        {
            ProjectManager manager = CMFactoryInternal.getManager();
    		
    		switch (delta.getKind())
            {
    			case IResourceDelta.ADDED:
                	manager.fileChanged(spec);
                	break;
    
                case IResourceDelta.REMOVED:
                	manager.fileRemoved(spec);
                	break;
    
                case IResourceDelta.CHANGED:
                	// When MOVED_FROM is set together with CONTENT, both calls fire for the same
                	// spec: the path is removed first and then reported as changed.
                	if((delta.getFlags() & IResourceDelta.MOVED_FROM) != 0)
                		manager.fileRemoved(spec);
                	// Only OPEN, CONTENT and MOVED_TO trigger a change; a delta carrying only
                	// other flags, such as MARKERS, leaves the code model untouched.
                	if((delta.getFlags() & IResourceDelta.OPEN) != 0 ||
                	   (delta.getFlags() & IResourceDelta.CONTENT) != 0 ||
                	   (delta.getFlags() & IResourceDelta.MOVED_TO) != 0) {
    	            	manager.fileChanged(spec);
					}

    				break;
            }
    	}

        /**
         * Only REMOVED project deltas are acted on; projects enter the manager only through
         * registerProject.
         */
        protected void handleProjectDelta(IResourceDelta delta, IProject project)
        {
            if (delta.getResource().getType() == IResource.PROJECT)
            {
                ProjectManager manager = CMFactoryInternal.getManager();
                
                ProjectSpecification spec = new ProjectSpecification(project);
                
                switch (delta.getKind())
                {
                    case IResourceDelta.REMOVED:
                        manager.projectDeleted(spec);
                        break;
                }
            }
        }
    }

    /**
     * DocumentListener listens to document changes.
     */
    public class DocumentListener implements IDocumentListener
    {
        /**
         * The FileDocumentSpecification reads the document text lazily each time getContent is
         * called, so the text the project sees depends on when it reads it, not on the moment of
         * this callback.
         */
        public void documentAboutToBeChanged(DocumentEvent event)
        {
            IDocument document = event.getDocument();
            
            synchronized (CMFactory.getLockObject())
            {
                ProjectManager manager = CMFactoryInternal.getManager();
                // Documents never passed to registerOpenDoc have no path here and are ignored.
                IPath path = manager.getPathForDocument(document);
                if (path != null)
                {
                    Project codeModelProject = manager.getCMProjectForFile(path);
                    if (codeModelProject != null)
                    {
                        String osPath = path.toOSString();
                        codeModelProject.documentChanged(new FileDocumentSpecification(osPath, document));
                    }
                }
            }
        }
        
        /**
         * Intentionally empty; all the work happens in documentAboutToBeChanged.
         */
        public void documentChanged(DocumentEvent event)
        {
        }
    }
    
    /**
     * FlexProjectListener listens to changes of the project description.
     *
     */
    public class FlexProjectListener implements IActionScriptProjectListener
    {
        /**
         * Resets and reloads the code model project for the Eclipse project whose description
         * changed; projects with no code model counterpart are ignored.
         */
        public void projectDescriptionChanged(IActionScriptProject actionScriptProject)
        {
            IProject project = actionScriptProject.getProject();
            
            synchronized(CMFactory.getLockObject())
            {
                Project codeModelProject = getProject(project);
                if( codeModelProject != null )
                {
                    // Reset project
                    IProjectLoadListener progressListener = null;
                    // Without a specification there is no old source path to compare or cache to
                    // clear, so the project goes straight to loadProject.
                    if( codeModelProject.getSpecification() != null )
                    {
                        // Only remove local files if the source folder has changed.
                        IPath oldSourcePath = codeModelProject.getSpecification().getSourcePath();
                        // The new location is normalized before it is compared with the stored
                        // source path.
                        IPath newSourcePath = BaseProjectSpecification.normalizePath( actionScriptProject.getSourceContainer().getLocation() );

                        // Local file nodes are dropped only when the source folder moved; for
                        // example, switching from src to source clears them, while an unchanged
                        // folder keeps them. The project cache is cleared in both cases.
                        if( !oldSourcePath.equals(newSourcePath) )
                        {
                            IProjectRootNode projectRoot = codeModelProject.getTreeBaseNode();
                            if( projectRoot instanceof ProjectRootNode )
                            {
                                ProjectUnitNode unitNode = ((ProjectRootNode)projectRoot).getLocalFiles();
                                unitNode.removeAllChildren();
                            }
                        }
                        
                        ((ProjectSpecification)codeModelProject.getSpecification()).clearProjectCache();
                    }
                    // Populate it again with the updated information
                    loadProject(project, actionScriptProject, codeModelProject, progressListener);
                }
            }
        }
    }
    
    /**
     * All three listener fields stay null when the constructor finds Flex Builder expired.
     */
    protected ResourceChangeListener fResourceChangeListener;
    protected DocumentListener fDocumentListener;
    protected FlexProjectListener fFlexProjectListener;
    
    /**
     * The resource listener is added to the workspace, the document listener to the code-change
     * proxy, and the project listener to FlexProjectCore.
     */
    public EclipseProjectListener()
    {
        // Listeners are only installed if Flex Builder has not expired.
        if( !ASNBridge.getDefault().isFlexBuilderExpired() )
        {
        
		fResourceChangeListener = new ResourceChangeListener();
        
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        workspace.addResourceChangeListener(fResourceChangeListener);

		fDocumentListener = new DocumentListener();
		CMFactoryInternal.getCodeChangeProxy().addListener(fDocumentListener);

        fFlexProjectListener = new FlexProjectListener();
        FlexProjectCore.getDefault().addProjectListener(fFlexProjectListener);
    }
    }
    
    /**
     * Detaches the document listener from the code-change proxy when this object is
     * garbage-collected.
     */
    protected void finalize()
    {
        CMFactoryInternal.getCodeChangeProxy().removeListener(fDocumentListener);
    }
    
    private void debug(String msg)
    {
    }
    
    /**
     * A container the handler manager can inspect is expanded, and each entry it yields is
     * gathered recursively. The container itself is never added. Parseable files are appended, and
     * anything else is dropped.
     */
    private void gatherFiles(IFileSpecification rootFileSpec, List allFiles)
    {
    	ResourceHandlerManager manager = CMFactoryInternal.getResourceHandlerManager();
    	
    	if (manager.canInspectContainer(rootFileSpec))
        {
            List containedFiles = manager.inspectContainer(rootFileSpec);
            Iterator iter = containedFiles.iterator();
            
            while (iter.hasNext())
            {
                IFileSpecification containedFileSpec = (IFileSpecification)iter.next();
                
                gatherFiles(containedFileSpec, allFiles);
            }
            
            return;
        }
    	else if (manager.canParseFile(rootFileSpec))
		{
			allFiles.add(rootFileSpec);
		}
    }
    
    /**
     * Class-path entries are collected into classPathFiles and the source folder's files into
     * projectFiles, so the two lists can be loaded in separate phases.
     */
    private void gatherAllFiles(IProject project, Project codeModelProject, List classPathFiles, List projectFiles)
    {   
        // Gather all the libraries/swcs paths for the project
        IPath[] classPaths = codeModelProject.getSpecification().getClassPaths();
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        for (int i=0; i < classPaths.length; i++)
        {
        	IPath path = classPaths[i];

            if (path != null)
        	{
        		// Class paths may be workspace-relative; a path that exists in the workspace is
        		// resolved to its location on disk, and any other path is used as a filesystem
        		// path as given.
        		if (path.segmentCount() > 0 && workspaceRoot.exists(path))
        		{
        			IFile file = workspaceRoot.getFile(path);
           			path = file.getLocation();
        		}
        		
        		File file = path.toFile();
        		IFileSpecification fileSpec = new FileSpecification(file.toString());
        		gatherFiles(fileSpec, classPathFiles);
        	}
        }
        
        // Gather the source paths for the project
        if (codeModelProject.getSpecification() instanceof ProjectSpecification)
        {
            ProjectSpecification projectSpec = (ProjectSpecification)codeModelProject.getSpecification();
            IPath path = projectSpec.getSourcePath();
            if (path != null)
            {
            	File file = path.toFile();

            	IFileSpecification fileSpec = new FileSpecification(file.toString());
            	gatherFiles(fileSpec, projectFiles);
            }
        }
    }
    
	/**
	 * Files that can't be parsed are skipped silently. The progress shown is the count before this
	 * file, so the first file reports 0 percent; for example, currentResourceCount 3 of 12 gives
	 * 3/12*100 = 25.
	 */
	private void preloadFile(IFileSpecification spec, ProjectManager projectManager, int currentResourceCount, int totalResourceCount, IProjectLoadListener progressListener, boolean isShared)
	{
		if (canParseFile(spec))
		{
			debug("added library item " + spec.getPath());
            projectManager.fileChanged(spec);
			if (progressListener != null)
			{
				progressListener.loading(spec.getPath());
				// Float division keeps the ratio from truncating to 0. totalResourceCount is at
				// least 1 here, because this runs only while iterating a non-empty list.
				progressListener.progress((int)((float)currentResourceCount/(float)totalResourceCount * 100.0));
			}
		}
	}
    
	/**
	 * Returns the advanced count, so a second call continues numbering where the first stopped.
	 * Includer processing is deferred until the whole list has been handed to the manager.
	 */
	protected int preloadFiles(List filePaths, ProjectManager projectManager, int currentResourceCount, int totalResourceCount, IProjectLoadListener progressListener, boolean isShared)
	{
		projectManager.deferIncluders();
		
		Iterator iter = filePaths.iterator();
		while (iter.hasNext())
		{
			IFileSpecification spec = (IFileSpecification)iter.next();
            
			preloadFile(spec, projectManager, currentResourceCount, totalResourceCount, progressListener, true);
		
			currentResourceCount++;
		}
		
		projectManager.processDeferredIncluders();
		
		return currentResourceCount;
	}

    /**
     * Builds a fresh ProjectSpecification for the lookup; callers treat a null result as a project
     * the manager does not know.
     */
    protected Project getProject(IProject eclipseProject)
    {
        ProjectManager manager = CMFactoryInternal.getManager();
        return manager.getCMProjectFor(new ProjectSpecification(eclipseProject));
    }
            
    /**
     * Anything that isn't a file is rejected. The handler check uses the workspace full path, not
     * the disk location.
     */
    private boolean canParseFile(IResource resource)
    {
        if (resource.getType() != IResource.FILE)
            return false;
        
        return canParseFile(new FileSpecification(resource.getFullPath().toOSString()));
    }
    
    private boolean canParseFile(IFileSpecification spec)
    {
    	ResourceHandlerManager manager = CMFactoryInternal.getResourceHandlerManager();
    	
        return manager.canParseFile(spec);
    }
    
    /**
     * Check if a project was registered
     * @param eclipseProject The project to be checked
     * @return A boolean value: true - if the project is registered, false - if the project is not registered
     */
    public boolean isProjectRegistered(IProject eclipseProject)
    {
    	// The lock is reentrant, so this can be called from registerFile while that method already
    	// holds it.
    	boolean result = false;
    	synchronized (CMFactory.getLockObject())
        {
            IProjectManager manager = CMFactoryInternal.getManager();
            IProject previouslyRegisteredProject = manager.getProjectFor(eclipseProject);
            
            // Check to see if the project was already registered
            if (previouslyRegisteredProject != null)
            	result = true;
        }
    	return result;
    }    
    
    /**
     * Loads the project.
     */
    protected void loadProject(IProject project, IActionScriptProject actionScriptProject, Project codeModelProject, IProjectLoadListener progressListener)
    {
        ProjectManager projectManager = CMFactoryInternal.getManager();
        
        // Does nothing unless the project, the ActionScript project and the code model project are
        // all non-null; progressListener may be null.
        if( project != null && actionScriptProject != null && codeModelProject != null )
        {
            // The whole load is one block operation, and the finally below always clears the
            // loading flag and closes the block.
            projectManager.beforeBlockOperation();
        
            try
            {
                // The project is reset before loading, so a reload after a description change
                // starts from an empty state.
                codeModelProject.reset();
                codeModelProject.setIsLoading(true);

                // Finding resources phase
                if (progressListener != null)
                    progressListener.phaseStart(0);
                
                // Cache the Flex project manifests for this project
                if( actionScriptProject instanceof IFlexBasedProject )
                {
                    XMLNamespaceManifestPath[] manifestPaths = ((IFlexBasedProject)actionScriptProject).getManifestPaths();
                    codeModelProject.setManifests(manifestPaths);
                }
                
                List classPathFiles = new ArrayList();
                List projectFiles = new ArrayList();
                
                gatherAllFiles(project, codeModelProject, classPathFiles, projectFiles);
                
                int currentResourceCount = 0;
                // The total covers both lists, so percentages span both phases; with 40 class-path
                // files and 60 project files, project files report from 40 up to 99 percent.
                int totalResourceCount = classPathFiles.size() + projectFiles.size();
                
                if (progressListener != null)
                    progressListener.phaseEnd(0);
                
                // Shared resources phase
                if (progressListener != null)
                    progressListener.phaseStart(1);
                
                // Ensure the shared project exists and that its cached items are loaded.
                projectManager.getSharedProject().loadCache();
                // The shared project's cache is loaded first, then this project's cache, both
                // before any file is preloaded.
                codeModelProject.loadCache();
                
                // Class-path files are loaded first; the returned count carries into the project
                // files phase.
                currentResourceCount = preloadFiles(classPathFiles, projectManager, currentResourceCount, totalResourceCount, progressListener, true);
                
                if (progressListener != null)
                    progressListener.phaseEnd(1);
                
                // Project files phase
                if (progressListener != null)
                    progressListener.phaseStart(2);
                
                // Project files are preloaded last, continuing from the count the class-path phase
                // returned.
                currentResourceCount = preloadFiles(projectFiles, projectManager, currentResourceCount, totalResourceCount, progressListener, false);
                
                if (progressListener != null)
                    progressListener.phaseEnd(2);
            }
            finally
            {
                codeModelProject.setIsLoading(false);
                
                projectManager.afterBlockOperation();
            }
        }
    }
    
    /**
     * Registers a project with the CM manager.
     */
    public void registerProject(IProject eclipseProject, IProjectLoadListener progressListener)
    {
        // Looked up before taking the lock; a null result means the project isn't an ActionScript
        // or Flex project, and nothing is added.
        IActionScriptProject actionScriptProject = FlexProjectManager.getActionScriptOrFlexProject(eclipseProject);

        synchronized (CMFactory.getLockObject())
        {
            ProjectManager manager = CMFactoryInternal.getManager();
            ProjectSpecification projectSpec = new ProjectSpecification(eclipseProject);
            
            // Check to see if the project was already registered
            if (manager.getProjectFor(eclipseProject) != null)
            	return;

            // If the project is an actionScript or Flex project, add it to the system
            if( actionScriptProject != null )
            {
                // The project is added first, so getProject can find the new code model project,
                // which is then loaded.
                manager.projectAdded(projectSpec);
                Project codeModelProject = getProject(eclipseProject);
                loadProject(eclipseProject, actionScriptProject, codeModelProject, progressListener);
            }
        }
    }
    
    /**
     * Let the CM registrar know that a file is being edited.
     */
    public void registerFile(IDocument doc, IFile file, IProjectLoadListener progressListener)
    {
        synchronized (CMFactory.getLockObject())
        {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            
            IPath location = file.getLocation();
            // One disk location can map to several workspace files, for example through linked
            // resources; each file's project is registered and notified.
            IFile[] files = workspace.getRoot().findFilesForLocation(location);
        
            for ( int i = 0; i < files.length; i++ )
            {   
                if (files[i] != null)
                {
                    IProject eclipseProject = files[i].getProject();
                    if (eclipseProject != null)
                    {
                    	// isProjectRegistered re-enters the lock this thread already holds, which
                    	// synchronized allows.
                    	if (!isProjectRegistered(eclipseProject))
                    		registerProject(eclipseProject, progressListener);
                    		
                        Project cmProject = getProject(eclipseProject);
                        // After registration the project may still be missing, for example when it
                        // isn't an ActionScript or Flex project, so it is checked for null again.
                        if (cmProject != null)
                            cmProject.documentChanged(new FileSpecification(files[i].getRawLocation().toOSString()));
                    }
                }      
            }                
                
            // Add the document/file to the tracked list of open files.
            ProjectManager manager = CMFactoryInternal.getManager();
            // The document is tracked by its raw location, the same path the document listener
            // later looks up through getPathForDocument.
            if (manager != null)
                manager.registerOpenDoc(doc, file.getRawLocation());   
        }
    }
    
    /**
     * Undoes registerFile. documentClosed is sent only when unregisterOpenDoc reports the document
     * closed; a false result or a missing manager leaves the project untouched.
     */
    public void unregisterFile(IDocument doc, IFile file)
    {
        synchronized (CMFactory.getLockObject())
        {
            boolean documentIsClosed = false;
            // Remove document/file from the tracked list of open files.
            ProjectManager manager = CMFactoryInternal.getManager();
            
            if (manager != null)
            {
                documentIsClosed = manager.unregisterOpenDoc(doc);
            }
    
            if (documentIsClosed)
            {           
                IProject eclipseProject = file.getProject();       
                if (eclipseProject != null)
                {
                    Project cmProject = getProject(eclipseProject);
                    if (cmProject != null)
                    {
                        IPath rawLocation = file.getRawLocation();
                        // A file with no raw location can't be named by an OS path, so no close is
                        // reported for it.
                        if (rawLocation != null)
                        {
                            String path = rawLocation.toOSString();
                            cmProject.documentClosed(new FileDocumentSpecification(path, doc));
                        }                     
                    }      
                }
            }
        }
    }
}
