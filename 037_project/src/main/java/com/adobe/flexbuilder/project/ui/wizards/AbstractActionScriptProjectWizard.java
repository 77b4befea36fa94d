/*
 * Runs a new-project wizard for ActionScript-style projects by handing creation and finishing to a
 * strategy object (finishHelper) that subclasses build. Before creating, preCreateProject checks
 * whether the target directory already exists. If it does, the existing settings files are copied
 * to temporary backups and deleted. Auto-build is then switched off and its earlier value saved.
 * Creation and main-file writing each run inside a WorkspaceModifyOperation on the wizard
 * container. If the user cancels after a project was created, it is removed, the backups are
 * restored and folders the wizard added are deleted, using the state stored during preparation.
 */
package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.ui.wizards.FlexBuilderWizard;
import com.adobe.flexbuilder.util.DirectoryCreator;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.nativelibs.Headlights;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyDelegatingOperation;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.osgi.framework.Bundle;

/**
 * Methods that delegate to finishHelper use it without a null check, so buildFinishHelper must
 * have run first; addPages and setCreatesASProject call it for that.
 */
public abstract class AbstractActionScriptProjectWizard extends FlexBuilderWizard implements INewWizard {
    /**
     * Non-null once a project has been created; doCreateProject returns at once while it is set,
     * and doRemoveProject sets it back to null.
     */
    protected IActionScriptProject project;

    /**
     * Records whether the project directory existed on disk before creation. On removal it chooses
     * between restoring backups (true) and deleting the whole directory (false).
     */
    private boolean oldProjectExists;

    /**
     * The auto-build value that preCreateProject saves before turning auto-build off. It is
     * restored on removal and after a failed creation, and is passed to the post-creation effects.
     */
    protected boolean fOldAutoBuild;

    /**
     * Parallel to ActionScriptCore.getSettingsFileNames(): slot i holds the temporary backup of
     * the i-th settings file, or null if that file was absent.
     */
    private ArrayList<File> backupSettingsFiles;

    /**
     * True when .settings did not exist before creation, so removal deletes only a folder the
     * wizard made.
     */
    private boolean doDeleteSettingsFolder;

    /**
     * True when html-template did not exist before creation, so removal deletes only a folder the
     * wizard made.
     */
    private boolean doDeleteHtmlTemplatesFolder;

    // flag indicating whether the new project is an AS project;
    // changing it rebuilds the finish helper.
    private boolean createASProject = true;

    /**
     * Strategy that creates, describes and finishes the project; set through setFinishHelper.
     */
    protected AbstractActionScriptStrategy finishHelper;

    /**
     * Read by both cleanupOldProjectFiles and cleanupWizardProjectFiles, so it must not change
     * between creation and removal.
     */
    private boolean shouldDeleteOldProject;

    protected IProjectLocationPage locationPage;

    private String projectName;

    /**
     * When null, getCurrentProjectLocation falls back to the workspace root plus the project name.
     */
    private IPath projectLocation;

    protected abstract String getProjectType();

    /**
     * Sends one CreateNewProject data group when the Headlights checks pass. The group holds the
     * deployment type, a ProjectType chosen by the project's interface, and the SDK version and
     * build. A ComponentSet entry is added only for projects that are neither AS-only libraries
     * nor one of the listed AS types. Needs a non-null project with an SDK set.
     */
    protected void LogHeadlights() {
        if (Headlights.isAdobePIPEnabled() && Headlights.AdobePIPGetLogHandle() != 0) {
            int groupId = Headlights.UTNewDataGroup("BuilderSpecific", "", "CreateNewProject", null, 0);
            Headlights.UTAddToGroup(groupId, "DeploymentType", getProjectType());
            // Library projects are tested first, so they are classified here even if they also
            // match a later branch.
            if (project instanceof IFlexLibraryProject) {
                // as library project
                if (!((IFlexLibraryProject) project).getFlexLibraryProjectSettings().isAsOnlyLibraryProject())
                    Headlights.UTAddToGroup(groupId, "ProjectType", "Library");
                else
                    Headlights.UTAddToGroup(groupId, "ProjectType", "ActionScriptLibrary");
            } else if (project instanceof IMultiPlatformActionScriptProject) {
                Headlights.UTAddToGroup(groupId, "ProjectType", "ActionScriptMobile");
                // Each build target is a combined key; its platform id is extracted and mapped to
                // a platform name, and each name is followed by ';'.
                String[] buildTargets = project.getProjectSettings().getBuildTargets();
                MultiPlatformManager manager = MultiPlatformManager.getManager();
                StringBuilder strBuidler = new StringBuilder();
                // Without a manager no MobileTargetType entry is sent.
                if (manager != null) {
                    for (int i = 0; i < buildTargets.length - 1; i++) {
                        String platformId = ActionscriptBuildTargetSettingsHelper.getPlatformIdFromCombinedKey(buildTargets[i]);
                        strBuidler.append(manager.getPlatformByID(platformId).getName());
                        strBuidler.append(';');
                    }
                    Headlights.UTAddToGroup(groupId, "MobileTargetType", strBuidler.toString());
                }
            } else { // as project
                Headlights.UTAddToGroup(groupId, "ProjectType", "ActionScript");

            }
            Headlights.UTAddToGroup(groupId, "SDKVersion", project.getProjectSettings().getFlexSDK().getVersion().toString());
            Headlights.UTAddToGroup(groupId, "SDKBuild", Integer.toString(project.getProjectSettings().getFlexSDK().getBuild()));
            // For example, an ActionScriptProject whose type is "apollo-as" makes asOnly true, so
            // no ComponentSet entry is added.
            boolean asLib = project instanceof IFlexLibraryProject && ((IFlexLibraryProject) project).getFlexLibraryProjectSettings().isAsOnlyLibraryProject() == true;
            boolean asOnly = project instanceof ActionScriptProject && (((ActionScriptProject) project).getProjectType().equals("actionScript") || ((ActionScriptProject) project).getProjectType().equals("apollo-as") || ((ActionScriptProject) project).getProjectType().equals("multiplatform-as"));
            if (! asLib && ! asOnly)
                Headlights.UTAddToGroup(groupId, "ComponentSet", project.isSDK4MXOnlyProject() ? "MXOnly" : "All");
        }
    }

    /**
     * Enabling the progress monitor lets the container run the operations in doCreateProject,
     * doCreateMainApplication and removeProject with progress.
     */
    public AbstractActionScriptProjectWizard(String windowTitle, boolean hasPageInfoSection) {
        super(windowTitle, hasPageInfoSection);
        setNeedsProgressMonitor(true);
        // by default the old project files are deleted;
        // setDeleteOldProject(false) turns this off
        shouldDeleteOldProject = true;
    }

    /**
     * When false, no settings files are backed up, deleted or restored.
     */
    public void setDeleteOldProject(boolean val) {
        shouldDeleteOldProject = val;
    }

    /**
     * Delegates to the finish helper, so it fails until the helper is built.
     */
    public IMutableActionScriptProjectSettings createProjectSettings() {
        return finishHelper.createProjectSettings();
    }

    /**
     * Returns whether the AIR related controls apply to this wizard's project type.
     */
    public abstract boolean hasAIRControls();

    /**
     * Builds a settings description for the given name and location through ActionScriptCore.
     */
    protected IMutableActionScriptProjectSettings createProjectDescription(String projName, IPath projectLocation) {
        return ActionScriptCore.createProjectDescription(projName, projectLocation, true);
    }

    /**
     * Be sure to call setProjectDescription on the workspace Thread
     */
    public boolean setProjectDescription() {
        // One-element array so the anonymous runnable can report failure. It stays true when
        // dialog.run itself throws, because those exceptions are only logged.
        final boolean[] result = { true };
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
        try {
            // fork=false runs the runnable in the calling thread, and cancelable=false offers no
            // cancel button.
            dialog.run(false, false, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                        runSetProjectDescription(monitor);
                    } catch (CoreException e) {
                        FlexProjectCore.log("Could not set project description", e); //$NON-NLS-1$
                        result[0] = false;
                    }
                }
            });
        } catch (InvocationTargetException e) {
            FlexProjectCore.log("Error creating project from wizard", e); //$NON-NLS-1$
        } catch (InterruptedException e) {
            FlexProjectCore.log("Error creating project from wizard", e); //$NON-NLS-1$
        }
        return result[0];
    }

    /**
     * Applies settings from createProjectSettings to the existing project, so the project must be
     * non-null.
     */
    protected void runSetProjectDescription(IProgressMonitor monitor) throws CoreException {
        project.setProjectDescription(createProjectSettings(), monitor);
    }

    /**
     * Accepts everything; subclasses can override this.
     */
    public IStatus validate() {
        return Status.OK_STATUS;
    }

    /**
     * The page is kept so that getSelectedFlexSDK and performFinish can reach it.
     */
    protected void addProjectLocationPage(IProjectLocationPage locationPage) {
        this.locationPage = locationPage;
        addPage(locationPage);
    }

    public IProjectLocationPage getProjectLocationPage() {
        return locationPage;
    }

    protected IPath getProjectLocation() {
        return projectLocation;
    }

    protected void setProjectLocation(IPath location) {
        projectLocation = location;
    }

    protected void setProjectName(String name) {
        projectName = name;
    }

    protected String getProjectName() {
        return projectName;
    }

    /**
     * For example, with no location and the name "Foo", the result is the workspace root location
     * with "Foo" appended. A null or empty name gives the root itself.
     */
    protected IPath getCurrentProjectLocation() {
        IPath projectPath = getProjectLocation();

        // use the default location if one wasn't specified
        if (projectPath == null) {
            String name = getProjectName();
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            projectPath = workspace.getRoot().getLocation();
            if (name != null && name.length() > 0) {
                projectPath = projectPath.append(name);
            }
        }
        return projectPath;
    }

    /**
     * Return the name of the main application or component.
     */
    @SuppressWarnings("nls")
    public String getMainFileName() {
        // Builds a full settings object just to read the main application path. That path is later
        // resolved against the main source container.
        IMutableActionScriptProjectSettings settings = createProjectSettings();
        return settings.getMainApplicationPath().toOSString();
    }

    /**
     * Get the path to the file managed by this wizard, if available.
     * Returns null if no project has been created yet.
     */
    public IPath getMainFilePath() {
        // Passing false never triggers creation, so this returns null until a project exists.
        IActionScriptProject project = getActionScriptProject(false);
        if (project == null)
            return null;
        IFile file = project.getMainSourceContainer().getFile(new Path(getMainFileName()));
        return file.getLocation();
    }

    protected boolean runAfterProjectCreationEffects() {
        return finishHelper.runAfterProjectCreationEffects();
    }

    /**
     * The dialog shows the cause's message, or a localized default when the message is null or
     * empty. The whole exception is logged.
     */
    protected void reportError(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (FlexProjectCore.DEBUG) {
            cause.printStackTrace();
        }
        FlexBuilderProjectUI.log("Error in ActionScript Project wizard", e); //$NON-NLS-1$
        String message = cause.getLocalizedMessage();
        if (message == null || message.length() == 0) {
            message = FlexProjectUI.getString("NewActionScriptProjectWizard.couldNotCreateProject"); //$NON-NLS-1$
        }
        ErrorDialog.openError(getShell(), FlexProjectUI.getString("NewActionScriptProjectWizard.errorDialogTitle"), //$NON-NLS-1$
                FlexProjectUI.getString("NewActionScriptProjectWizard.errorDialogMessage"), //$NON-NLS-1$
                new Status(Status.ERROR, FlexProjectCore.getDefault().getBundle().getSymbolicName(), 43, message,
                        cause));
    }

    /**
     * Creates the project through the finish helper. Returns false
     * to indicate that the project could not be created.
     * 
     * @param monitor
     */
    protected boolean createProject(IProgressMonitor monitor) {
        return finishHelper.createProject(monitor);
    }

    /**
     * Return the ActionScriptProject object managed by this wizard.
     * 
     * @param create If true, the project will be created if it doesn't already exist
     */
    public IActionScriptProject getActionScriptProject(boolean create) {
        // Returns the existing project if there is one. Otherwise it creates one only when create
        // is true and creation succeeds.
        if (project != null)
            return project;
        if (create && doCreateProject())
            return project;
        return null;
    }

    public boolean isNewProject() {
        return true; // The base class is used only for creating
                     // project
    }

    /**
     * Prepares for creation. If the target directory exists, old settings are backed up and
     * deleted; then auto-build is turned off. A CoreException is logged and aborts creation with
     * false.
     */
    private boolean preCreateProject() {
        IPath projectPath = getCurrentProjectLocation();
        oldProjectExists = projectPath.toFile().exists();
        try {
            if (oldProjectExists) {
                cleanupOldProjectFiles(projectPath);
            }
            // The returned value is kept in fOldAutoBuild and later handed back to setAutoBuild to
            // restore the setting.
            fOldAutoBuild = FlexProjectUI.setAutoBuild(false);
        } catch (CoreException e) {
            FlexProjectCore.log(e.getStatus());
            return false;
        }
        return true;
    }

    @Override
    public boolean performFinish() {
        return finishHelper.performFinish();
    }

    /**
     * Returns true at once if a project already exists. Otherwise it prepares the directory and
     * runs the helper's createProject inside a WorkspaceModifyOperation, so the resource changes
     * are batched. Cancelling returns false; a thrown error is shown through reportError.
     */
    public boolean doCreateProject() {
        if (project != null)
            return true;

        if (!preCreateProject())
            return false;

        // Create the actual project in a WorkspaceModifyOperation
        final boolean[] result = new boolean[1];
        WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
            @Override
            protected void execute(IProgressMonitor monitor) throws CoreException {
                result[0] = createProject(monitor);
            }
        };

        try {
            // fork=false keeps the operation on the calling thread. cancelable=true lets the user
            // interrupt, which ends in InterruptedException and false.
            getContainer().run(false, true, op);
        } catch (InterruptedException e1) {
            return false;
        } catch (InvocationTargetException e1) {
            reportError(e1);
            return false;
        }

        // result[0] holds what the helper's createProject returned.
        if (!result[0])
            return false;

        return true;
    }

    /**
     * Writes the main application file with default content only if it is missing; an existing
     * file is left untouched. Failures are logged, not thrown, so finishing continues.
     */
    protected void doCreateMainApplication() {
        // Create the main application in a WorkspaceModifyOperation
        WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
            @Override
            protected void execute(IProgressMonitor monitor) throws CoreException {
                IPath mainApplicationPath = AbstractActionScriptProjectWizard.this.project.getProjectSettings()
                        .getMainApplicationPath();
                IFile mainApplicationFile = AbstractActionScriptProjectWizard.this.project
                        .getMainSourceContainer().getFile(mainApplicationPath);
                if (!mainApplicationFile.exists()) {
                    try {
                        // Parent folders must exist before IFile.create can run. If they cannot be
                        // made, the file is skipped.
                        DirectoryCreator.createParents(mainApplicationFile, null);
                    } catch (CoreException e) {
                        GlobalLog.log("Could not create main application file " + mainApplicationPath, e); //$NON-NLS-1$
                        return;
                    }

                    try {
                        String mainApplicationContent = AbstractActionScriptProjectWizard.this
                                .getMainApplicationContent(monitor);
                        // The content is encoded as UTF-8. force=true lets create proceed even
                        // when the resource is out of sync with the file system.
                        mainApplicationFile.create(new ByteArrayInputStream(mainApplicationContent.getBytes("utf-8")),
                                true, null);
                    } catch (CoreException e) {
                        GlobalLog.log("Could not create main application file " + mainApplicationPath, e); //$NON-NLS-1$
                    } catch (UnsupportedEncodingException e) {
                        GlobalLog.log("Could not encode contents as utf-8", e); //$NON-NLS-1$
                    }
                }
            };
        };

        try {
            getContainer().run(false, true, op);
        } catch (InterruptedException e1) {
            return;
        } catch (InvocationTargetException e1) {
            reportError(e1);
            return;
        }
    }

    /**
     * Subclasses can override this to supply other initial content. By default it asks the project
     * for default contents for the main application path.
     */
    protected String getMainApplicationContent(IProgressMonitor monitor) {
        return project.getDefaultApplicationContents(project.getProjectSettings()
                .getMainApplicationPath());
    }

    /**
     * Cancelling after a project was already created, for example through
     * getActionScriptProject(true), removes that project. Cancel is never refused.
     */
    @Override
    public boolean performCancel() {
        if (project != null) {
            removeProject();
        }
        return true;
    }

    /**
     * Does nothing when no project was created or it is already gone. Otherwise it runs removal
     * forked inside a WorkspaceModifyDelegatingOperation. Errors are logged, not shown.
     */
    protected void removeProject() {
        if (project == null || !project.getProject().exists())
            return;
        IRunnableWithProgress op = new IRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                doRemoveProject(monitor);
            }
        };

        try {
            getContainer().run(true, true, new WorkspaceModifyDelegatingOperation(op));
        } catch (InvocationTargetException e) {
            FlexBuilderProjectUI.log("Error removing temp project", e);
        } catch (InterruptedException e1) {
            return;
        }
    }

    /**
     * Deletes derived files, removes the project from the workspace, then either restores old
     * settings or deletes the directory. Auto-build is restored even if deletion fails, and
     * project and oldProjectExists are always cleared so a later creation starts fresh.
     */
    final void doRemoveProject(IProgressMonitor monitor) throws InvocationTargetException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        IProject currProject = project.getProject();
        monitor.beginTask(FlexProjectUI.getString("NewActionScriptProjectWizard.removingProject"), 3);
        try {
            try {
                // Captured before the project resource is deleted, so the directory can still be
                // cleaned afterwards.
                File projectLocation = currProject.getLocation().toFile();

                removeDerivedFiles();

                // close, then delete using IResource.
                Bundle standalone = Platform.getBundle("com.adobe.flexbuilder.standalone"); //$NON-NLS-1$
                // When the standalone bundle is present and active, the project is closed and then
                // deleted through the workspace. Otherwise the project is deleted directly.
                if (Platform.getBundle("com.adobe.flexbuilder.standalone") != null //$NON-NLS-1$
                        && standalone.getState() == Bundle.ACTIVE) {
                    // Glue tooling 
                    currProject.close(new SubProgressMonitor(monitor, 1));
                    ResourcesPlugin.getWorkspace().delete(new IResource[] { currProject }, true,
                            new SubProgressMonitor(monitor, 1));
                } else {
                    // Flexbuilder tooling
                    boolean removeContent = !oldProjectExists && currProject.isSynchronized(IResource.DEPTH_INFINITE);
                    // Disk content is removed only for a newly made directory that is in sync, so
                    // a directory that existed before keeps its files.
                    currProject.delete(removeContent, false, new SubProgressMonitor(monitor, 1));
                }

                // For a directory that existed before, only the wizard's changes are undone;
                // otherwise the whole directory is deleted.
                if (oldProjectExists) {
                    cleanupWizardProjectFiles(projectLocation);
                } else {
                    deleteDir(projectLocation);
                }
            } finally {
                FlexProjectUI.setAutoBuild(fOldAutoBuild);
            }
        } catch (CoreException e) {
            // Wrapped so the runnable's caller receives it as an InvocationTargetException.
            throw new InvocationTargetException(e);
        } finally {
            monitor.done();
            project = null;
            oldProjectExists = false;
        }
    }

    /**
     * Remove any derived files and folders from the project directory,
     * skipping linked resources.
     */
    protected void removeDerivedFiles() {
        if (project != null && project.getProject() != null) {
            try {
                final List<IResource> deleteList = new ArrayList<IResource>();

                project.getProject().accept(new IResourceVisitor() {
                    public boolean visit(IResource resource) throws CoreException {
                        // Returning true for the project root makes the visitor descend into its
                        // members.
                        if (resource instanceof IProject)
                            return true;
                        if (resource instanceof IFolder) {
                            // if this is a linked folder, just quit looking
                            IFolder folder = (IFolder) resource;
                            if (folder.isLinked())
                                return false;
                            if (folder.isDerived()) {
                                deleteList.add(resource);
                                // no need to visit children!
                                return false;
                            }
                            return true;
                        }
                        if (resource instanceof IFile) {
                            IFile file = (IFile) resource;
                            // ignore linked files
                            if (file.isLinked())
                                return false;
                            if (file.isDerived()) {
                                deleteList.add(resource);
                            }
                        }
                        // we either visited a derived file, or
                        // a file that isn't a folder.
                        // so skip visiting the children
                        return false;
                    }
                });

                Iterator<IResource> i = deleteList.iterator();
                while (i.hasNext()) {
                    IResource resource = i.next();
                    // Deletion works on the file-system location, bypassing the workspace resource
                    // API.
                    File theFile = resource.getLocation().toFile();
                    if (theFile.exists()) {
                        if (theFile.isDirectory()) {
                            deleteDir(theFile);
                        } else {
                            theFile.delete();
                        }
                    }
                }
            } catch (CoreException e) {
                // something must have gone really wrong!
                // still over warned than under warned
                FlexProjectCore.log("Failed to cleanup temporary project files.", e); //$NON-NLS-1$
            }
        }
    }

    /**
     * Runs only for a directory that already exists. When enabled, each existing settings file is
     * copied to a temp backup and then deleted, and a null slot records a missing file. It also
     * notes whether html-template and .settings are absent.
     */
    protected void cleanupOldProjectFiles(IPath projectLocation) throws CoreException {
        File file = projectLocation.toFile();
        assert (file.exists());

        if (shouldDeleteOldProject) {
            // Backup and delete the existing ActionScript project settings files
            backupSettingsFiles = new ArrayList<File>();
            @SuppressWarnings("nls")
            List<String> settingsFileNames = ActionScriptCore.getSettingsFileNames();
            for (int i = 0; i < settingsFileNames.size(); i++) {
                String fileName = settingsFileNames.get(i);
                File projectFile = new File(file, fileName);
                if (projectFile.exists()) {
                    // For example, a settings file named X is backed up to a temp file whose name
                    // starts with "mm-X-backup" and ends with ".bak".
                    backupSettingsFiles.add(backupFile(projectFile, fileName + "-backup")); //$NON-NLS-1$
                    projectFile.delete();
                } else {
                    backupSettingsFiles.add(null);
                }
            }
        }

        File htmlTemplates = new File(file, "html-template"); //$NON-NLS-1$
        doDeleteHtmlTemplatesFolder = !htmlTemplates.exists();

        File settingsFolder = new File(file, ".settings"); //$NON-NLS-1$
        doDeleteSettingsFolder = !settingsFolder.exists();
    }

    /**
     * Reverses cleanupOldProjectFiles. A null backup means the file did not exist before, so the
     * wizard's copy is deleted; otherwise the backup is copied back. A failed restore is logged
     * and thrown, which skips the remaining files and the folder cleanup.
     */
    protected void cleanupWizardProjectFiles(File projectLocation) throws CoreException {
        if (shouldDeleteOldProject) {
            @SuppressWarnings("nls")
            List<String> settingsFileNames = ActionScriptCore.getSettingsFileNames();
            for (int i = 0; i < settingsFileNames.size(); i++) {
                String fileName = settingsFileNames.get(i);
                File projectFile = new File(projectLocation, fileName);
                // Matching by index relies on getSettingsFileNames returning the same names in the
                // same order as during the backup.
                File backupProjectFile = backupSettingsFiles.get(i);
                if (backupProjectFile == null) {
                    projectFile.delete();
                } else {
                    try {
                        copyFile(backupProjectFile, projectFile);
                    } catch (IOException e) {
                        String msg = "Failed to restore old settings file " + backupProjectFile; //$NON-NLS-1$
                        FlexBuilderProjectUI.log(msg, e);
                        IStatus status = new Status(IStatus.ERROR, "com.adobe.flexbuilder.project.ui", IStatus.ERROR, //$NON-NLS-1$
                                msg, e);
                        throw new CoreException(status);
                    }
                }
            }
        }

        if (doDeleteHtmlTemplatesFolder) {
            File htmlTemplates = new File(projectLocation, "html-template"); //$NON-NLS-1$
            deleteDir(htmlTemplates);
        }
        if (doDeleteSettingsFolder) {
            File settingsFolder = new File(projectLocation, ".settings"); //$NON-NLS-1$
            deleteDir(settingsFolder);
        }
    }

    /**
     * Creates a temp file in the default temp directory that is deleted when the JVM exits. An
     * IOException is turned into a CoreException.
     */
    protected File backupFile(File file, String name) throws CoreException {
        try {
            File bak = File.createTempFile("mm-" + name, ".bak"); //$NON-NLS-1$ //$NON-NLS-2$
            bak.deleteOnExit();
            copyFile(file, bak);
            return bak;
        } catch (IOException e) {
            String msg = MessageFormat.format("Failed to backup file: {0}", name); //$NON-NLS-1$
            IStatus status = new Status(IStatus.ERROR, "com.adobe.flexbuilder.project.ui", IStatus.ERROR, msg, e); //$NON-NLS-1$
            throw new CoreException(status);
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1, overwriting the target. The nested finally
     * closes the output stream even if closing the input stream throws.
     */
    protected void copyFile(File file, File target) throws IOException {
        FileInputStream is = new FileInputStream(file);
        FileOutputStream os = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            while (true) {
                int bytesRead = is.read(buffer);
                if (bytesRead == -1)
                    break;
                os.write(buffer, 0, bytesRead);
            }
        } finally {
            try {
                is.close();
            } finally {
                os.close();
            }
        }
    }

    /**
     * Deletes children depth first, because File.delete cannot remove a non-empty directory.
     * Returns whether the path itself was removed, which is false if it did not exist.
     */
    protected boolean deleteDir(File path) {
        if (path.exists()) {
            File[] children = path.listFiles();
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory())
                    deleteDir(children[i]);
                else
                    children[i].delete();
            }
        }
        return path.delete();
    }

    /**
     * Lets every SDK through; subclasses can narrow the choice.
     */
    protected IFlexSDKFilter getFlexSDKFilter() {
        return IFlexSDKFilter.ALLOW_ALL;
    }

    /**
     * Null until a location page has been added.
     */
    public IFlexSDK getSelectedFlexSDK() {
        if (locationPage != null)
            return locationPage.getSelectedSDK();
        return null;
    }

    /**
     * Rebuilds the helper so the strategy matches the new project kind.
     */
    public void setCreatesASProject(boolean createASProject) {
        this.createASProject = createASProject;
        buildFinishHelper();
    }

    public boolean isASProject() {
        return createASProject;
    }

    /**
     * Empty hook for subclasses.
     */
    protected void resetPages() {

    }

    /**
     * Return the SDK's default 'accessibility' property value for the AIR project.
     * 
     * @param sdk
     */
    protected boolean getAirDefaultGenerateAccessibleSwf(IFlexSDK sdk) {
        return sdk.getAirDefaultGenerateAccessibleSwf(false);
    }

    /**
     * Builds the helper after the pages have been added by the superclass.
     */
    @Override
    public void addPages() {
        super.addPages();
        buildFinishHelper();
    }

    /**
     * Set the strategy used to create the project and finish the wizard.
     */
    protected void setFinishHelper(AbstractActionScriptStrategy finishHelper) {
        this.finishHelper = finishHelper;
    }

    protected abstract void buildFinishHelper();

    /**
     * Strategy that creates the project and finishes the wizard.
     */
    public abstract class AbstractActionScriptStrategy {
        /**
         * Returns true if the wizard is in a state to be finished
         */
        public abstract boolean canFinish();

        /**
         * Return the IMutableActionScriptProjectSettings to be used.
         * 
         * @return IMutableActionScriptProjectSettings
         */
        protected abstract IMutableActionScriptProjectSettings createProjectSettings();

        /**
         * Runs inside doCreateProject's WorkspaceModifyOperation, and its return value becomes
         * that method's result. It must leave the wizard's project field set, because
         * doCreateMainApplication uses it.
         */
        protected abstract boolean createProject(IProgressMonitor monitor);

        /**
         * The last set of operations to be run after the project is finished creating.
         */
        protected boolean runAfterProjectCreationEffects() {
            // Passes the created project and the saved fOldAutoBuild value to the shared
            // post-creation effects.
            FlexProjectUI.runAfterProjectCreationEffects(project, true, null, null, fOldAutoBuild, true);
            return true;
        }

        /**
         * Build the project! This is the entry point.
         */
        public boolean performFinish() {

            // The location page's state is remembered before anything is created.
            if (getProjectLocationPage() != null) {
                getProjectLocationPage().rememberState();
            }

            boolean setDescription = false;
            // A project created earlier, for example by a page, is not created again; its
            // description is updated from the current settings instead.
            if (project != null) { // project pre-exists
                setDescription = true;
            }
            if (!doCreateProject()) {
                // Auto build was turned off for the creation; it is restored before returning.
                try {
                    FlexProjectUI.setAutoBuild(fOldAutoBuild);
                } catch (CoreException e) {
                    FlexBuilderProjectUI.log("Failed to reset auto build option.", e); //$NON-NLS-1$
                }
                return false;
            }
            if (setDescription) {
                setProjectDescription();
            }

            // Runs after any description update, so the main application path read here is the
            // updated one.
            AbstractActionScriptProjectWizard.this.doCreateMainApplication();

            // This result is what performFinish returns; the navigator refresh below runs either
            // way.
            boolean performFinish = runAfterProjectCreationEffects();

            // refresh the resource navigator views
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            IViewReference[] views = page.getViewReferences();

            // Only views that have already been created are refreshed, because getView(false)
            // returns null for a view that was never restored, and null fails the instanceof test.
            for (int i = 0; i < views.length; i++) {
                if (views[i].getView(false) instanceof IResourceNavigator) {
                    ((IResourceNavigator) views[i].getView(false)).getViewer().refresh();
                }
            }
            return performFinish;

        }
    }
}
