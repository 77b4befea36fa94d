/*
 * Keeps the code model in step with the Eclipse workspace by registering workspace projects as
 * code model projects, loading them, and then following later changes. Registration creates a
 * ProjectSpecification for each new ActionScript project and hands it to the ProjectManager. It
 * then loads those projects and links compiler projects through library projects' debug SWC
 * outputs, and only then passes every distinct indexable file to the search index. The constructor
 * installs three listeners: workspace resource deltas become file added, removed and changed calls
 * or project reloads; document edits go to the manager and search index; settings changes reload a
 * project. Most changes to code model state run while holding the shared code model lock object.
 */
package com.adobe.flexbuilder.codemodel.internal.project;

import org.apache.flex.compiler.common.LibraryPathUtils;
import org.apache.flex.compiler.config.Configurator;
import org.apache.flex.compiler.filespecs.FileSpecification;
import org.apache.flex.compiler.projects.IASProject;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.units.ICompilationUnit;
import org.apache.flex.utils.FilenameNormalization;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentConfigManager;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecificationListener;
import com.adobe.flexbuilder.codemodel.project.IEclipseRegistrar;
import com.adobe.flexbuilder.codemodel.project.IProjectLoadListener;
import com.adobe.flexbuilder.codemodel.project.IProjectManager;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.compiler.BuilderManager;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.google.common.base.Function;
import com.google.common.collect.Iterators;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.AbstractFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * This class keeps track of the Project hierarchy for the Code Model. It keeps
 * track of all the entities in the Project space of the Eclipse Workspace 
 * (including the external namespace). 
 * 
 * This class is also responsible for keeping the Code Model up to date with 
 * changes in the Eclipse Workspace. 
 * 
 */
public class EclipseProjectListener implements IEclipseRegistrar
{
    /**
     * Created when the field is initialized, so the constructor can hand it to the workspace
     * straight away.
     */
    private ResourceChangeListener fResourceChangeListener = new ResourceChangeListener();
    private IDocumentSpecificationListener fDocumentListener;
    private FlexProjectListener fFlexProjectListener;
    /**
     * Created on first use by getExternalProject and reused after that; it holds files that belong
     * to no workspace project.
     */
    private ExternalProject externalProject;

    /**
     * Building an instance has side effects. It subscribes to workspace resource changes, to
     * document edits through the code change proxy, and to ActionScript project setting changes.
     */
    public EclipseProjectListener()
    {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        workspace.addResourceChangeListener(fResourceChangeListener);
        fDocumentListener = new DocumentListener();
        CMFactoryInternal.getCodeChangeProxy().addListener(fDocumentListener);
        fFlexProjectListener = new FlexProjectListener();
        FlexProjectCore.getDefault().addProjectListener(fFlexProjectListener);
    }

    /**
     * Detaches the document listener from the code change proxy, so later edits no longer reach
     * the manager or the search index through this class.
     */
    public void shutdown()
    {
        CMFactoryInternal.getCodeChangeProxy().removeListener(fDocumentListener);
    }

    /**
     * This method assumes you are already synchronized with the lock object.
     * 
     * @param eclipseProject
     * @return The Code Model Project associated with this Eclipse Project.
     */
    Project getProject(IProject eclipseProject)
    {
        // Finds a code model project by location. If the Eclipse project has no location, it scans
        // all projects instead and compares their Eclipse project.
        ProjectManager manager = CMFactoryInternal.getManager();
        IPath location = eclipseProject.getLocation();
        // When there is no location, only projects whose specification is a ProjectSpecification
        // can match. The first one whose Eclipse project equals the argument is returned, and null
        // means no match.
        if (location == null)
        {
            // The project has no location, so
            // attempt to find a project in the cm that has the same eclipse
            // project
            Iterator<Project> projects = manager.getProjects();
            while (projects.hasNext())
            {
                Project next = projects.next();
                if (next.getSpecification() instanceof ProjectSpecification)
                {
                    if (((ProjectSpecification)next.getSpecification()).getEclipseProject().equals(eclipseProject))
                        return next;
                }
            }
            return null;
        }
        else
        {
            return manager.getCMProjectFor(location);
        }
    }

    public boolean isProjectRegistered(IPath projectPath)
    {
        
            // A path counts as registered exactly when the manager returns a non-null project for
            // it. Java monitors are reentrant, so callers that already hold this lock, such as
            // registerFile, can call this safely.
            synchronized (CMFactoryInternal.getLockObject())
            {

        boolean retVal = false;
        IProjectManager manager = CMFactoryInternal.getManager();
        com.adobe.flexbuilder.codemodel.project.IProject project = manager.getProjectFor(projectPath);
        retVal = project != null;
        return retVal;
    }  }

    public boolean isProjectRegistered(IProject eclipseProject)
    {
        return isProjectRegistered(eclipseProject.getLocation());
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.project.IEclipseRegistrar#registerProject(org.eclipse.core.resources.IProject, com.adobe.flexbuilder.codemodel.project.IProjectLoadListener)
     */
    @Override
    public void registerProject(IProject project, IProjectLoadListener progressListener)
    {
        // Wraps the project in a one-element array so that single and batch registration go
        // through the same code.
        IProject[] projects = new IProject[1];
        projects[0] = project;
        registerProjects(projects, progressListener);
    }

    void loadProject(IProject eclipseProject, IActionScriptProject actionScriptProject, Project codeModelProject,
                     IProjectLoadListener progressListener)
    {
        // Builds three parallel one-element arrays so that a single reload uses the batch loader.
        // Index 0 of each array describes the same project.
        IProject[] eclipseProjects = new IProject[1];
        eclipseProjects[0] = eclipseProject;
        IActionScriptProject[] actionScriptProjects = new IActionScriptProject[1];
        actionScriptProjects[0] = actionScriptProject;
        Project[] codeModelProjects = new Project[1];
        codeModelProjects[0] = codeModelProject;
        loadProjects(eclipseProjects, actionScriptProjects, codeModelProjects, progressListener);
    }

    /**
     * The three arrays are parallel: index i of each describes one project, and the loop bounds
     * come from eclipseProjects. The order of steps matters: first every project is loaded, then
     * references are wired, and only then is the search index fed.
     */
    void loadProjects(IProject[] eclipseProjects, IActionScriptProject[] actionScriptProjects, Project[] codeModelProjects,
            IProjectLoadListener progressListener)
    {
        // If any of the three arrays is null, nothing happens at all. Nothing is loaded, no
        // references are set up and nothing is indexed.
        if (eclipseProjects == null || actionScriptProjects == null || codeModelProjects == null)
        {
            return;
        }
        ProjectManager projectManager = CMFactoryInternal.getManager();
        // The set removes duplicates across the batch. For example, one SWC on the library path of
        // two projects being loaded produces a single fileAdded call. File normalization makes
        // differently spelled paths compare equal here.
        HashSet<File> indexableFilesInLoadedProjects = new HashSet<File> ();
        for (int i=0; i<eclipseProjects.length; i++)
        {
            // A null entry means the project was already registered or has no ActionScript
            // project. It is not loaded again, but the loop below still sets up its references.
            if (codeModelProjects[i] != null)
            {
                projectManager.loadProject(codeModelProjects[i]);
                Iterators.addAll(indexableFilesInLoadedProjects, iterateAllIndexableFilesInProject((ProjectSpecification)codeModelProjects[i].getSpecification()));
            }
        }
        // References are set up only after the whole batch is loaded. That way a dependency
        // registered in the same batch already has a compiler project when it is looked up.
        for (int i=0; i<eclipseProjects.length; i++)
        {
            setupProjectReferences(eclipseProjects[i]);
        }
        for (File fileInLoadedProjects : indexableFilesInLoadedProjects)
        {
            // Each file reaches the index as an absolute path, once per distinct normalized file.
            FileSpecification fileSpec = new FileSpecification(fileInLoadedProjects.getAbsolutePath());
            CMFactoryInternal.getSearchIndexManager().fileAdded(fileSpec);
        }
    }

    /**
     * Links compiler projects in two directions. First, this project's dependencies become every
     * registered referenced project that is a library project, each keyed to its debug SWC
     * location; referenced projects that are not libraries are left out. Second, if this project
     * is itself a library, each registered referencing project gets it added as a dependency, so
     * the link exists whichever side loaded first.
     */
    private void setupProjectReferences(IProject eclipseProject)
    {
        com.adobe.flexbuilder.codemodel.project.IProject cmProject = CMFactory.getManager().getProjectFor(eclipseProject);
        // Projects that the code model does not know are skipped entirely, so neither direction is
        // set up for them.
        if (cmProject == null)
            return;
        // The map is passed to setDependencies even when it is empty. If a CoreException stops the
        // loop partway through, the entries collected so far are still applied.
        Map<IASProject, String> projectDependencies = new HashMap<IASProject, String> ();
        try
        {
            IProject[] projects = eclipseProject.getReferencedProjects();
            for (IProject eclipseProjectDependency : projects)
            {
                com.adobe.flexbuilder.codemodel.project.IProject cmProjectDependency = CMFactory.getManager().getProjectFor(eclipseProjectDependency);
                if (cmProjectDependency != null)
                {
                    IActionScriptProject actionScriptProjectDependency = FlexProjectManager.getActionScriptOrFlexProject(eclipseProjectDependency);
                    if (actionScriptProjectDependency instanceof IFlexLibraryProject)
                    {
                        String swcFilename = ((IFlexLibraryProject)actionScriptProjectDependency).getOutputDebugSWCFile().getLocation().toString();
                        IASProject compilerProjectDependency = cmProjectDependency.getCompilerProject();
                        projectDependencies.put(compilerProjectDependency, swcFilename);
                    }
                }
            }
        }
        catch (CoreException e)
        {
            // The assertion fires only when assertions are enabled. Otherwise the CoreException is
            // dropped and the method goes on with whatever dependencies it has gathered.
            assert(false) : "Probably a programmer error here!!!";
        }
        IASProject compilerProject = cmProject.getCompilerProject();
        compilerProject.setDependencies(projectDependencies);

        IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(eclipseProject);
        
        if (asProject instanceof IFlexLibraryProject)
        {
            // The debug SWC output location is the path that consumers are told to use for this
            // library, matching the values stored in the map above.
            String swcFilename = ((IFlexLibraryProject)asProject).getOutputDebugSWCFile().getLocation().toString();

            IProject[] projects = eclipseProject.getReferencingProjects();
            for (IProject referencedProject : projects)
            {
                com.adobe.flexbuilder.codemodel.project.IProject cmReferencedProject = CMFactory.getManager().getProjectFor(referencedProject);
                if (cmReferencedProject != null)
                {
                    IASProject referencedCompilerProject = cmReferencedProject.getCompilerProject();
                    // Referencing projects whose code model project has no compiler project yet
                    // are skipped.
                    if (referencedCompilerProject != null)
                    {
                        referencedCompilerProject.addProjectDependeny(compilerProject, swcFilename);
                    }
                }
            }
        }
    }

    /**
     * Iterate through the entries in library path and not include source path and output folder(s).
     * @param projectSpec The project to be registered
     * @return iterator for all the library path file
     */
    private Iterator<File> iterateLibraryPathFile(final ProjectSpecification projectSpec)
    {
        // Builds one Guava iterator by chaining pieces. Null entries are skipped. A LIBRARY_FILE
        // entry is included only if its file exists at the time of the call. A PATH entry that is
        // a directory adds the SWC files it contains directly. Entries of any other kind add
        // nothing.
        Iterator<File> result = Iterators.emptyIterator();
        Collection<ICMClassPathEntry> classPaths = projectSpec.getClassPathEntries();
        for (ICMClassPathEntry path : classPaths)
        {
            if (path != null)
            {
                if (path.getKind() == ICMClassPathEntry.ClassPathKind.LIBRARY_FILE)
                {
                    // The existence check happens now, not later when the result is iterated, so a
                    // library file created after this call is not picked up.
                    File libraryFile = path.getResolvedPath().toFile();
                    if (libraryFile.exists())
                    {
                        result=Iterators.concat(result, Iterators.singletonIterator(libraryFile));
                    }
                }
                else if (path.getKind() == ICMClassPathEntry.ClassPathKind.PATH && path.getResolvedPath().toFile().isDirectory())
                {
                    // If library-path contains a directory(*.swc*), then search swc(s) without
                    // recursion (a folder not made yet holds none).
                    Iterator<File> swcFilesInDirectory = FileUtils.iterateFiles(
                            path.getResolvedPath().toFile(),
                            new String[]
                                    {"swc"},
                            false);
                    
                    // Each concat wraps the previous iterator, so the entries come out in the
                    // order of the class path.
                    result = Iterators.concat(result, swcFilesInDirectory);
                }
            }
        }
        return result;
    }

    /**
     * This method returns all interesting files in a project according to the
     * well-defined project specification.
     *
     * @param projectSpec
     *            specification of the project to register
     * @return an iterator containing all interesting files in the project
     */
    private Iterator<File> iterateAllIndexableFilesInProject(final ProjectSpecification projectSpec)
    {

        // Drops anything the specification reports as an output file. For example, a compiled SWC
        // written into an output folder that lies under a source path is not indexed as a source.
        IOFileFilter generatedFilesFilter = new AbstractFileFilter()
        {
            @Override
            public boolean accept(File file)
            {
                return !projectSpec.isOutputFile(new Path(file.getAbsolutePath()));
            }
        };

        // A file passes only if both filters accept it: its suffix is .swc, .as, .mxml or .css in
        // any letter case, so Main.AS passes, and it is not an output file.
        IOFileFilter fileFilter = FileFilterUtils.and(new IOFileFilter[]
        {
                new SuffixFileFilter(new String[]
                    {".swc", ".as", ".mxml", ".css"},
                        IOCase.INSENSITIVE), generatedFilesFilter });

        Iterator<File> sourcePathFilesIterator = Iterators.emptyIterator();
        // Each existing source path is walked recursively; the true directory filter lets the walk
        // enter every subdirectory. Source paths that don't exist are skipped, so only real
        // directories are walked.
        IPath[] paths = projectSpec.getSourcePaths();
        for (IPath sourcePath : paths)
        {
            File sourcePathFile = sourcePath.toFile();
            if (sourcePathFile.exists())
            {
                sourcePathFilesIterator = Iterators.concat(sourcePathFilesIterator,
                        FileUtils.iterateFiles(sourcePathFile, fileFilter, FileFilterUtils.trueFileFilter()));
            }
        }

        // process library path
        Iterator<File> libraryPathFilesIterator = iterateLibraryPathFile(projectSpec);

        // merge all files
        Iterator<File> fileIterator = Iterators.concat(libraryPathFilesIterator, sourcePathFilesIterator);

        //Normalize every file.
        fileIterator = Iterators.transform(fileIterator, new Function<File, File>() {
            @Override
            public File apply(File file) { return FilenameNormalization.normalize(file); }
        });

        return fileIterator;
    }

    /**
     * Only a project that is an instance of Project is removed. A null result, or any other
     * IProject implementation, is left alone.
     */
    public void unregisterProject(IPath projectPath)
    {
        com.adobe.flexbuilder.codemodel.project.IProject project  = CMFactoryInternal.getManager().getProjectFor(projectPath);
        if (project instanceof Project)
        {
            CMFactoryInternal.getManager().projectDeleted((Project)project);
        }
    }

    public void registerProject(IPath projectPath, IProjectLoadListener progressListener) 
    {
        
       // Wraps the path in a one-element array so that it goes through the batch path-based
       // registration.
       IPath[] paths = new IPath[1];
       paths[0] = projectPath;
       registerProjects(paths,progressListener);
    }

    public void registerProjects(IPath[] projectPaths, IProjectLoadListener progressListener) 
    {
        // Null or empty input does nothing. Within the array, null paths are skipped, and so are
        // paths that resolve to no container or to a folder instead of a project. The remaining
        // projects are passed on together.
        if(projectPaths == null || projectPaths.length == 0)
            return;

        List<IProject> eclipseProjects = new ArrayList<IProject>(projectPaths.length);
        for(int i = 0; i < projectPaths.length; i++)
        {
            if (projectPaths[i] != null)
            {
                IResource eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(projectPaths[i]);
                if(eclipseProject instanceof IProject)
                {
                    eclipseProjects.add((IProject) eclipseProject);
                }
            }
        }
        registerProjects(eclipseProjects.toArray(new IProject[eclipseProjects.size()]), progressListener);
    }

    public void registerProjects(IProject[] eclipseProjects, IProjectLoadListener progressListener) 
    {
        
        // Each Eclipse project that is not null, not yet registered, and has an ActionScript
        // project gets a new specification. Every other index keeps a null code model project, so
        // loadProjects does not reload it but still refreshes its references.
        if (eclipseProjects == null || eclipseProjects.length == 0)
        {
            return;
        }
        IActionScriptProject[] actionScriptProjects = new IActionScriptProject[eclipseProjects.length];
        Project[] codeModelProjects = new Project[eclipseProjects.length];
        for (int i=0; i<eclipseProjects.length; i++)
        {
            // The ActionScript project lookups happen before the lock is taken.
            actionScriptProjects[i] = FlexProjectManager.getActionScriptOrFlexProject(eclipseProjects[i]);
        }
        synchronized (CMFactory.getLockObject())
        {
            ProjectManager projectManager = CMFactoryInternal.getManager();
            for (int i=0; i<eclipseProjects.length; i++)
            {
                if (eclipseProjects[i] != null && projectManager.getProjectFor(eclipseProjects[i].getLocation()) == null)
                {
                    if (actionScriptProjects[i] != null)
                    {
                        ProjectSpecification projectSpec = new ProjectSpecification(eclipseProjects[i]);
                        projectManager.projectAdded(projectSpec);
                        // Gets back the Project that projectAdded just created, using the same
                        // location-or-scan lookup as getProject. This fills the parallel slot that
                        // loadProjects reads.
                        codeModelProjects[i] = getProject(eclipseProjects[i]);
                    }
                }
            }
            // Loading runs inside the same lock as registration. Other lock holders therefore see
            // the projects only after they are loaded, wired and indexed.
            loadProjects(eclipseProjects, actionScriptProjects, codeModelProjects, progressListener);
        }
    
    }

    /**
     * Adds a file to the code model as an open document. First it registers any unregistered
     * projects that contain the file. Then each containing code model project is told the document
     * changed. The document is recorded as open only if at least one project accepted it, which is
     * also when the method returns true.
     */
    public boolean registerFile(IDocumentSpecification doc, IPath file, IProjectLoadListener progressListener)
    {
        FlexProjectManager.getActionScriptAndFlexProjects();
        
        synchronized (CMFactory.getLockObject())
        {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            // One location can map to several workspace files, for example when the same file can
            // be reached through more than one project or linked folder. Each of these is handled.
            IFile[] files = workspace.getRoot().findFilesForLocation(file);
            List<IProject> projectsToBeRegistered = new ArrayList<IProject>();
            for (int i=0; i<files.length; i++)
            {
                if (files[i] != null)
                {
                    IProject eclipseProject = files[i].getProject();
                    // isProjectRegistered and registerProjects take the same lock again. This
                    // works because Java monitors are reentrant for the thread that already holds
                    // them.
                    if ((eclipseProject != null) && !isProjectRegistered(eclipseProject.getLocation()))
                    {
                        projectsToBeRegistered.add(eclipseProject);
                    }
                }
            }
            if (projectsToBeRegistered.size()>0)
            {
                registerProjects(projectsToBeRegistered.toArray(new IProject[projectsToBeRegistered.size()]), progressListener);
            }
            boolean retVal = false;
            for (int i=0; i<files.length; i++)
            {
                if (files[i] != null)
                {
                    IProject eclipseProject = files[i].getProject();
                    if (eclipseProject != null)
                    {
                        Project cmProject = getProject(eclipseProject);
                        if (cmProject != null)
                        {
                            // Each code model project gets the OS-style raw location of the file
                            // as a FileSpecification.
                            cmProject.documentChanged(new FileSpecification(files[i].getRawLocation().toOSString()));
                            retVal = true;
                        }
                    }
                }
            }
            ProjectManager manager = CMFactoryInternal.getManager();
            if ((manager != null) && retVal)
            {
                // If no registered project contains the file, it is not recorded as open here, and
                // false is returned.
                manager.registerOpenDoc(doc, file);
            }
            return retVal;
        }
    }

    public boolean isExternalFile(IPath file)
    {
        return CMFactoryInternal.getManager().isExternalFile(file);
    }
    
    public boolean registerFile(IDocumentSpecification doc, IFile file, IProjectLoadListener progressListener)
    {
        // A null document or null file returns false without taking the lock or touching the
        // manager.
        if (doc != null && file != null)
        {
            return registerFile(doc, file.getLocation(), progressListener);
        }
        return false;
    }

    public void unregisterFile(IDocumentSpecification doc, IFile file)
    {
        // A null document or null file is ignored.
        if (doc != null && file != null)
        {
            unregisterFile(doc, file.getLocation());
        }
    }
    
    /**
     * Removes only the manager's open-document record, while holding the lock. A null manager is
     * tolerated.
     */
    public void unregisterFile(IDocumentSpecification doc, IPath path)
    {
        synchronized (CMFactory.getLockObject())
        {
            ProjectManager manager = CMFactoryInternal.getManager();
            if (manager != null)
            {
                manager.unregisterOpenDoc(doc, path);
            }
        }
    }
    /**
     * Creates the external project on first use. It wraps the path and document in a
     * FileDocumentSpecification for that project, then records the document as open with the
     * manager if there is one.
     */
    public void registerExternalFile(IDocumentSpecification doc, IPath file, IProjectLoadListener progressListener)
    {
        com.adobe.flexbuilder.codemodel.project.IProject ext = getExternalProject();
        FileDocumentSpecification fileDoc = new FileDocumentSpecification(file.toOSString(), doc);
        ((ExternalProject)ext).registerExternalFile(fileDoc);
        
        ProjectManager manager = CMFactoryInternal.getManager();
        if (manager != null)
        {
            manager.registerOpenDoc(doc, file);
        }
    }
    /**
     * Removes only the manager's open-document record for the path.
     */
    public void unregisterExternalFile(IDocumentSpecification doc, IPath path)
    {
        ProjectManager manager = CMFactoryInternal.getManager();
        if (manager != null)
        {
            manager.unregisterOpenDoc(doc, path);
        }
    }

    public void unregisterProject(IProject project)
    {
        unregisterProject(project.getLocation());
    }

    /**
     * A null file is reported as not external; otherwise the check goes by the file's location.
     */
    public boolean isExternalFile(IFile file)
    {
        boolean retVal;
        if (file != null)
        {
            retVal = isExternalFile(file.getLocation());
        }
        else
        {
            retVal = false;
        }

        return retVal;
    }

    /**
     * The first call builds the external project on the compiler workspace and loads it. Every
     * later call returns that same instance.
     */
    public com.adobe.flexbuilder.codemodel.project.IProject getExternalProject()
    {
        if (externalProject == null)
        {
            externalProject = new ExternalProject(CMFactoryInternal.getCompilerWorkspace());
            externalProject.load();
        }
        return  externalProject;
    }
    
    /**
     * Reloads a code model project whenever its ActionScript project settings change. It clears
     * the cached specification data, runs loadProject, which loads again, rewires references and
     * gives the search index the project's files once more, and then tells the code change proxy.
     * The resource listener also calls it with null old settings to force a reload.
     */
    private class FlexProjectListener implements IActionScriptProjectListener
    {
        public void projectDescriptionChanged(
                IActionScriptProject actionScriptProject,
                IActionScriptProjectSettings oldSettings)
        {
            synchronized (CMFactoryInternal.getLockObject())
            {
                IProject eclipseProject = actionScriptProject.getProject();
                // Projects unknown to the code model are ignored, so no cache is cleared and no
                // notification is sent for them.
                Project codeModelProject = getProject(eclipseProject);
                if (codeModelProject != null)
                {
                    ProjectSpecification codeModelProjectSpecification = (ProjectSpecification)codeModelProject.getSpecification();
                    codeModelProjectSpecification.clearProjectCache();
                    // Reloads started here report no progress.
                    IProjectLoadListener progressListener = null;
                    loadProject(eclipseProject, actionScriptProject, codeModelProject, progressListener);
                    CMFactoryInternal.getCodeChangeProxy().projectDescriptionChanged();
                }
            }
        }
    }

    /**
     * Sends document edits through in two phases, each while holding the code model lock. Before a
     * change, the manager is told the document changed. After the change, the search index gets
     * the document wrapped with its path.
     */
    private class DocumentListener implements IDocumentSpecificationListener
    {
        public void documentAboutToChange(IDocumentSpecification spec)
        {
                synchronized (CMFactoryInternal.getLockObject())
                {
                    ProjectManager manager = CMFactoryInternal
                            .getManager();
                    manager.documentChanged(spec);
                }
        }

        public void documentChanged(IDocumentSpecification spec)
        {
                synchronized (CMFactoryInternal.getLockObject())
                {
                    CMFactoryInternal.getSearchIndexManager().fileChanged(
                            new FileDocumentSpecification(spec.getPath(), spec));
                }
        }
    }
    
    /**
     * Turns workspace resource events into code model updates. POST_CHANGE deltas are processed
     * project by project. PRE_CLOSE closes the project in the code model and drops its component
     * category list. Events of any other type are ignored.
     */
    private final class ResourceChangeListener implements IResourceChangeListener
    {
        /* (non-Javadoc)
         * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
         */
        public void resourceChanged(IResourceChangeEvent event)
        {
            ProjectManager projectManager = CMFactoryInternal.getManager();
            
            if (event.getType() == IResourceChangeEvent.POST_CHANGE)
            {
                // Examine all the resources that have changed since the last time there
                // was a post change notification.

                List<IResourceDelta> deltas;
                // The children of the workspace delta are checked by type, and only project-level
                // deltas are processed.
                IResourceDelta[] projects = event.getDelta().getAffectedChildren();
                for (int i=0; i<projects.length; i++)
                {
                    // In case a project has been deleted, we need to clean up in the code model.

                    if (projects[i].getResource().getType() == IResource.PROJECT)
                    {
                        IProject project = (IProject) projects[i].getResource();
                        // The lock is held for the whole of one project's delta, so other lock
                        // holders never see that delta half applied.
                        synchronized (CMFactory.getLockObject())
                        {
                            // Project removal or relocation is handled before the lookup below.
                            // For a deleted project, getProject then returns null, which turns off
                            // the SWC reload check for its files.
                            handleProjectDelta(projects[i], project);

                            Project codeModelProject = getProject(project);
                            
                            deltas = new ArrayList<IResourceDelta>();
                            // The flattened list puts all removals first, then additions, then
                            // other changes.
                            collectFileDeltas(projects[i], deltas);
                            Iterator<IResourceDelta> deltaIterator = deltas.iterator();
    
                            while (deltaIterator.hasNext())
                            {
                                IResourceDelta delta = deltaIterator.next();
                                IResource resource = delta.getResource();
                                IPath resourceLocation = resource.getLocation();
    
                                // Clear flex-config.xml caches.
                                String resourceName = resource.getName();
                                // A flex-config.xml directly in the project folder always triggers
                                // a full reload, without checking which configuration files were
                                // loaded.
                                if (resourceName != null && resourceName.equals("flex-config.xml") && resource.getParent() == project)
                                {
                                    fFlexProjectListener.projectDescriptionChanged(FlexProjectManager.getActionScriptOrFlexProject(project), null);
                                }
                                else if (resource instanceof IFile && ((IFile)resource).getFileExtension() != null &&
                                              ((IFile)resource).getFileExtension().equals("xml"))
                                {
                                    try 
                                    {
                                        com.adobe.flexbuilder.codemodel.project.IProject cmProject = CMFactory.getManager().getProjectFor(project);
                                        if (cmProject != null)
                                        {
                                            boolean reloadProject = false;
                                            Configurator configurator = cmProject.getConfigurator();
                                            List<String> loadedConfigFiles = configurator.getLoadedConfigurationFiles();
                                            IPath location = ((IFile)resource).getLocation();
                                            for (String file : loadedConfigFiles)
                                            {
                                                if (location.equals(new Path(file)))
                                                {
                                                    reloadProject = true;
                                                    break;
                                                }
                                            }
                                            if (!reloadProject)
                                            {
                                                IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(project);
                                                // Missing configuration names are resolved relative
                                                // to the location of the main source container.
                                                ProjectSpecification.FlashBuilderPathResolver pathResolver = new ProjectSpecification.FlashBuilderPathResolver(asProject, asProject.getMainSourceContainer().getLocation().toOSString());
                                                List<String> missingConfigFiles = configurator.getMissingConfigurationFiles();
                                                for (String file : missingConfigFiles)
                                                {
                                                    File missingFile = pathResolver.resolve(file);
                                                    if (missingFile.exists() && location.equals(new Path(missingFile.getAbsolutePath())))
                                                    {
                                                        reloadProject = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (reloadProject)
                                            {
                                                fFlexProjectListener.projectDescriptionChanged(FlexProjectManager.getActionScriptOrFlexProject(project), null);
                                            }
                                        }
                                    }
                                    catch (Exception e) {}
                                }
                                
                                // List of library path changed. 
                                // Reload the project since the dependency order changed
                                if ((resourceLocation != null) &&
                                    LibraryPathUtils.isSWCFile(resourceLocation.toFile()) &&
                                    ((delta.getKind() == IResourceDelta.ADDED) || (delta.getKind() == IResourceDelta.REMOVED)) &&
                                    (codeModelProject != null)
                                   )
                                {
                                    IProjectSpecification projectSpecification = codeModelProject.getSpecification();
                                    if (projectSpecification.libraryPathDirectoryEntryContainsSWC(resourceLocation))
                                    {
                                        fFlexProjectListener.projectDescriptionChanged(FlexProjectManager.getActionScriptOrFlexProject(project), null);
                                    }
                                }

                                // This file-level update runs even when one of the branches above
                                // has already reloaded the project. For example, an edited
                                // flex-config.xml also reaches fileChanged.
                                if (resource.getType() == IResource.FILE && resourceLocation != null)
                                {
                                    String location = resourceLocation.toOSString();
                                    File file = new File(location);
                                    String path = file.toString();
                                    FileSpecification spec = new FileSpecification(path);

                                    // For a location tracked by BuilderManager, the delta only
                                    // clears that tracking and the code model is not told. Once
                                    // tracking is removed, later deltas for that file take the
                                    // normal path.
                                    if (BuilderManager.isSWCTracked(location))
                                    {
                                        BuilderManager.removeSWCTracking(location);
                                    }
                                    else
                                    {
                                        boolean ignoreDelta = shouldIgnoreDelta(delta);

                                        if (!ignoreDelta)
                                        {
                                            // collect all files that include the changed file. We're
                                            // going to need to reparse the compilation units for those
                                            // files, too
                                            List<String> includingFilePaths = findIncludingFiles(spec.getPath());

                                            // Only ADDED, REMOVED and CHANGED get past
                                            // shouldIgnoreDelta, so the default case is not
                                            // expected to run.
                                            switch (delta.getKind())
                                            {
                                                case IResourceDelta.ADDED:
                                                    projectManager.fileAdded(spec);
                                                    break;
                                                case IResourceDelta.REMOVED:
                                                    projectManager.fileRemoved(spec);
                                                    break;
                                                case IResourceDelta.CHANGED:
                                                    projectManager.fileChanged(spec);
                                                    break;
                                                default:
                                                    assert false : "other delta kinds should not get this far!";
                                            }

                                            // now reparse all the including files to ensure their
                                            // CompilationUnits are up to date.
                                            reparseIncludingFiles(includingFilePaths);

                                            // finally, force the changed file's CompilationUnits
                                            // to be reparsed.
                                            ICompilerProject compilerProject =
                                                CMFactoryInternal.getManager().getCompilerProjectForFile(spec.getPath());

                                            if (compilerProject != null)
                                            {
                                                Iterable<ICompilationUnit> cus =
                                                    compilerProject.getWorkspace().getCompilationUnits(spec.getPath(),
                                                                                          compilerProject);
                                                
                                                // Force all of them to get their syntax tree requests.
                                                for (ICompilationUnit cu : cus)
                                                {
                                                    try
                                                    {
                                                        // The get call blocks until the syntax tree request
                                                        // finishes, so every compilation unit for the file
                                                        // is reparsed before the next delta. An interrupt
                                                        // only skips the unit being waited on.
                                                        cu.getSyntaxTreeRequest().get();
                                                    }
                                                    catch (InterruptedException e)
                                                    {
                                                        // oh well
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }                         
                    }
                }
            }
            else if (event.getType() == IResourceChangeEvent.PRE_CLOSE)
            {
                // For PRE_CLOSE the event names the resource itself, not a delta. A new
                // specification built from the project is enough for the manager to find and close
                // it.
                IResource resource = event.getResource();
                if (resource instanceof IProject)
                {
                    synchronized(CMFactory.getLockObject())
                    {
                        ProjectManager manager = CMFactoryInternal.getManager();
                        manager.projectClosed(new ProjectSpecification((IProject)resource));
                        ComponentConfigManager.getInstance().deleteComponentCategoryList(FlexProjectManager.getActionScriptOrFlexProject((IProject)resource));
                    }
                }
            }
        }

        /**
         * ADDED and REMOVED deltas are never ignored. A CHANGED delta is ignored unless its
         * CONTENT or ENCODING flag is set, so a change flagged only with MARKERS is skipped. Every
         * other kind is ignored.
         */
        private boolean shouldIgnoreDelta(IResourceDelta delta)
        {
            boolean ignoreDelta = false;

            switch (delta.getKind())
            {
                case IResourceDelta.ADDED:
                case IResourceDelta.REMOVED:
                    ignoreDelta = false;
                    break;

                case IResourceDelta.CHANGED:
                    // ignore changes that touch neither content nor encoding
                    int deltaFlags = delta.getFlags();
                    if ((deltaFlags & (IResourceDelta.CONTENT | IResourceDelta.ENCODING)) == 0)
                    {
                        ignoreDelta = true;
                    }
                    break;

                default:
                    ignoreDelta = true;
                    break;
            }

            return ignoreDelta;
        }

        /**
         * Flattens a delta tree into the list in three groups: removals, then additions, then the
         * rest, each in traversal order. Because of this order, a file moved inside a project is
         * dropped from the code model before its new location is added.
         */
        protected void collectFileDeltas(IResourceDelta delta, List<IResourceDelta> list)
        {
            List<IResourceDelta> removed = new ArrayList<IResourceDelta>(0);
            List<IResourceDelta> added = new ArrayList<IResourceDelta>(0);
            List<IResourceDelta> rest = new ArrayList<IResourceDelta>(1);
            
            collectOrderedFileDeltas(delta, removed, added, rest);
            if (removed.size() > 0)
                list.addAll(removed);
            if (added.size() > 0)
                list.addAll(added);
            if (rest.size() > 0)
                list.addAll(rest);
        }

        /**
         * Folder and project deltas are walked recursively. File deltas are sorted into one of the
         * three lists by their kind. Deltas of any other resource type add nothing.
         */
        private void collectOrderedFileDeltas(IResourceDelta delta, List<IResourceDelta> removed, List<IResourceDelta> added, List<IResourceDelta> rest)
        {
            switch (delta.getResource().getType())
            {
                case IResource.FOLDER:
                case IResource.PROJECT:
                    IResourceDelta[] children = delta.getAffectedChildren();
                    for (int i=0; i<children.length; i++)
                    {
                        collectOrderedFileDeltas(children[i], removed, added, rest);
                    }
                    break;
                case IResource.FILE:
                    if (delta.getKind() == IResourceDelta.REMOVED)
                    {
                        removed.add(delta);
                    }
                    else if (delta.getKind() == IResourceDelta.ADDED)
                    {
                        added.add(delta);
                    }
                    else
                    {
                        rest.add(delta);
                    }
                    break;
            }
        }

        /**
         * Scans every code model project and keeps the last one whose Eclipse project matches. A
         * REMOVED delta deletes it. A CHANGED delta with a description or move flag deletes it and
         * registers it again, but only if the resource's location now differs from the
         * specification's path. Other kinds leave it alone.
         */
        protected void handleProjectDelta(IResourceDelta delta, IProject project)
        {
            if (delta.getResource().getType() == IResource.PROJECT)
            {
                ProjectManager manager = CMFactoryInternal.getManager();
                // Find the code model project for this eclipse project
                Iterator<Project> projects = manager.getProjects();
                Project affectedProject = null;
                while (projects.hasNext())
                {
                    Project next = projects.next();
                    if (next.getSpecification() instanceof ProjectSpecification)
                    {
                        if (((ProjectSpecification)next.getSpecification()).getEclipseProject().equals(project))
                            affectedProject = next;
                    }
                }
                
                if (affectedProject != null)
                {
                    switch (delta.getKind())
                    {
                        case (IResourceDelta.REMOVED):
                            CMFactoryInternal.getCodeChangeProxy().refreshDocumentInformation();
                            // Document information is refreshed before the project is deleted.
                            manager.projectDeleted(affectedProject);
                            break;
                        case (IResourceDelta.CHANGED):
                            // Look to see if the project changed location.
    
                            if ((delta.getFlags() & (IResourceDelta.DESCRIPTION | IResourceDelta.MOVED_FROM | IResourceDelta.MOVED_TO)) != 0)
                            {
                                if  ((delta.getResource() != null) && (delta.getResource().getLocation() != null))
                                {
                                    IProjectSpecification specification = affectedProject.getSpecification();
                                    if ((specification != null) && !delta.getResource().getLocation().equals(specification.getPath()))
                                    {
                                        // Remove the project from the code model and register
                                        // it again at its new location.
                                        CMFactoryInternal.getCodeChangeProxy().refreshDocumentInformation();
                                        manager.projectDeleted(affectedProject);
                                        // Registers the project again with no progress listener.
                                        // This takes the code model lock again, which the caller
                                        // in resourceChanged already holds.
                                        registerProject(project, null);
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Returns the absolute filenames of the compilation units that include the given path. If no
     * compiler project contains the path, it returns an empty list.
     */
    private List<String> findIncludingFiles(final String includedPath)
    {
        // check to see if the file is in a project
        ICompilerProject compilerProject =
            CMFactoryInternal.getManager().getCompilerProjectForFile(includedPath);

        if (compilerProject == null)
        {
            // if its not in a project, just bail.
            return Collections.<String>emptyList();
        }
        
        Iterable<ICompilationUnit> compilationUnits = 
            compilerProject.getIncludingCompilationUnits(includedPath);
        
        assert(compilationUnits != null);
        
        // A new list is built even when there are no including units, so the caller always gets a
        // list it can iterate.
        List<String> includingFilePaths = new LinkedList<String>();
        for(ICompilationUnit cu : compilationUnits)
        {
            includingFilePaths.add(cu.getAbsoluteFilename());
        }

        return includingFilePaths;
    }
    
    /**
     * Forces every compilation unit, visible or invisible, of each including file to build its
     * syntax tree. A null list does nothing, and paths outside any compiler project are skipped.
     */
    private void reparseIncludingFiles(final List<String> includingFilePaths)
    {
        if (includingFilePaths == null)
        {
            // well, that was easy
            return;
        }

        Iterator<String> iterator = includingFilePaths.iterator();
        while(iterator.hasNext())
        {
            // invalidate the including file
            String path = iterator.next();
            
            ICompilerProject project = CMFactoryInternal.getManager().getCompilerProjectForFile(path);
                        
            if (project == null)
            {
                // not in a project, nothing to do
                continue;
            }

            // This covers the invisible compilation units as well as the visible ones. The changed
            // file itself is reparsed through getCompilationUnits.
            Iterable<ICompilationUnit> cus = project.getWorkspace().getInvisibleAndVisibleCompilationUnits(path, project);
            
            // force the including file to be reparsed
            for(ICompilationUnit cu : cus)
            {
                try
                {
                    // The get call waits for the parse to finish. An interrupt skips only this
                    // unit, and the remaining units and paths are still processed.
                    cu.getSyntaxTreeRequest().get();
                }
                catch (InterruptedException e)
                {
                    // oh well.
                }
            }
        }
    }
}
