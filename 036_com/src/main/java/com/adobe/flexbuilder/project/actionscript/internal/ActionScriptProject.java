package com.adobe.flexbuilder.project.actionscript.internal;

import com.adobe.flexbuilder.project.IActionScriptWorker;

import com.adobe.flexbuilder.project.FlexWorkspaceRunner;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.internal.Messages;
import com.adobe.flexbuilder.project.internal.PlayerTrustStore;
import com.adobe.flexbuilder.project.persist.PersistenceException;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexbuilder.util.DirectoryCreator;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.ResourceLocalizer;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * The primary implementation of the IActionScriptProject interface. This class
 * is concerned with core functionality common to all ActionScript based
 * projects, for example, ActionScript nature.
 */
public class ActionScriptProject extends PlatformObject implements
        IActionScriptProject
{

	public static final String SWF_OBJECT_FOLDER = "swfobject";

	public static final String NO_PLAYER_DETECTION_FOLDER = "no-player-detection";
	public static final String CLIENT_SIDE_DETECTION_FOLDER = "client-side-detection";
	public static final String EXPRESS_INSTALLATION_FOLDER = "express-installation";
	public static final String NO_PLAYER_DETECTION_HISTORY_FOLDER = "no-player-detection-with-history";
	public static final String CLIENT_SIDE_DETECTION_HISTORY_FOLDER = "client-side-detection-with-history";
	public static final String EXPRESS_INSTALLATION_HISTORY_FOLDER = "express-installation-with-history";
	

	/** UTF-8 encoding */
	private static final String UTF_8 = "utf-8";

	/**
	 * Set of root classes that can be used when launching .as files directly.
	 */
	protected static final String[] ACTIONSCRIPT_LAUNCHABLE_ROOT_CLASSES = { "flash.display.Sprite" }; //$NON-NLS-1$

	/**
	 * Set of classes that are permissible as application files.
	 */
	protected static final String[] ACTIONSCRIPT_APPLICATION_ROOT_CLASSES = {};

	/**
	 * Our project/language nature.
	 */
	private ActionScriptNature actionScriptNature;

	/**
	 * models the project contents. This description should be lockable by
	 * locking on the language nature.
	 */
	protected ActionScriptProjectSettings description;

	/**
	 * Creates a new ActionScript project based on the settings passed in.
	 * 
	 * @param actionScriptSettings Object describing the project.
	 * @param createMainApplication <code>true</code> if the main application
	 * file should be created (the main application file is determined by
	 * <code>actionScriptSettings</code>)
	 * @param monitor The progress monitor to use (may be null).
	 * @throws CoreException on errors.
	 */
	public ActionScriptProject(
	        IMutableActionScriptProjectSettings actionScriptSettings,
	        boolean createMainApplication, IProgressMonitor monitor)
	        throws CoreException
	{
		// Only the concrete settings class is accepted, because initialize needs its internal
		// methods; any other implementation of the interface is rejected before any workspace
		// change.
		if (!(actionScriptSettings instanceof ActionScriptProjectSettings))
			throw new IllegalArgumentException();
		try
		{
			initialize((ActionScriptProjectSettings) actionScriptSettings,
			        null, createMainApplication, monitor);
		}
		catch (CoreException e)
		{
			// If initialize failed after the nature was attached, the half-built project is
			// unlinked from the Eclipse project so later lookups do not find it.
			if (actionScriptNature != null) ActionScriptCore
			        .unlinkFromEclipseProject(this, actionScriptNature
			                .getProject());
			// The original exception is rethrown after cleanup, so callers still see the real
			// failure.
			throw e;
		}
	}

	/**
	 * Creates a new ActionScript project on an existing Eclipse project, based
	 * on the settings passed in.
	 * 
	 * @param actionScriptSettings Object describing the project.
	 * @param project The existing Eclipse project.
	 * @param monitor The progress monitor to use (may be null).
	 * @throws CoreException on errors.
	 */
	public ActionScriptProject(
	        IMutableActionScriptProjectSettings actionScriptSettings,
	        IProject project, IProgressMonitor monitor) throws CoreException
	{
		if (!(actionScriptSettings instanceof ActionScriptProjectSettings))
			throw new IllegalArgumentException();
		try
		{
			initialize((ActionScriptProjectSettings) actionScriptSettings,
			        project, true, monitor);
		}
		catch (CoreException e)
		{
			// This is the same cleanup as in the first constructor. Only the link is undone; the
			// existing Eclipse project itself is left in place.
			if (actionScriptNature != null) ActionScriptCore
			        .unlinkFromEclipseProject(this, actionScriptNature
			                .getProject());
			throw e;
		}
	}

	/**
	 * Custom constructor used to wrap an existing ActionScript project
	 * 
	 * @param nature an existing ActionScriptNature object
	 * @param monitor A progress monitor to use (may be null).
	 * @throws CoreException on errors.
	 */
	public ActionScriptProject(ActionScriptNature nature,
	        IProgressMonitor monitor) throws CoreException
	{
		try
		{
			// The nature must be set before loadDescription, which asserts that it is non-null and
			// reads the project from it.
			setActionScriptNature(nature);
			loadDescription(monitor);
			// The link is made only after the description has loaded, so a project whose settings
			// fail to load is never registered.
			ActionScriptCore.linkToEclipseProject(this, actionScriptNature
			        .getProject(), true);
		}
		catch (CoreException e)
		{
			if (actionScriptNature != null) ActionScriptCore
			        .unlinkFromEclipseProject(this, actionScriptNature
			                .getProject());
			throw e;
		}
	}

	/**
	 * Finishes construction of the ActionScript project by assigning the
	 * ActionScript nature.
	 * 
	 * @param nature the <code>ActionScriptNature</code> that is used to manage
	 * this project.
	 */
	private void setActionScriptNature(ActionScriptNature nature)
	{
		// This may be called only once, on a nature that has not been set yet, either from the
		// wrapping constructor or from addNatures during initialize.
		assert nature != null;
		assert actionScriptNature == null;
		actionScriptNature = nature;
	}

	/**
	 * Get the project's language nature.
	 * 
	 * @return The project's language nature.
	 */
	protected ActionScriptNature getActionScriptNature()
	{
		return actionScriptNature;
	}

	/**
	 * Called when the ActionScript nature of the Eclipse project is updated.
	 */
	public void natureUpdated(IProject eclipseProject) throws CoreException
	{
		// The nature is looked up again by id because the Eclipse project may now carry a
		// different nature instance.
		actionScriptNature = (ActionScriptNature) eclipseProject
		        .getNature("com.adobe.flexbuilder.project.actionscriptnature"); //$NON-NLS-1$
		// Settings that are derived from the project name and location are refreshed before
		// listeners are told the description changed.
		description.updateNameLocation(getProject());
		FlexProjectCore.getDefault().fireProjectDescriptionChanged(this, null);
	}

	/**
	 * Gets the configuration name for config based compilers.
	 * 
	 * @return The configuration name for config based compilers.
	 */
	public String getConfigName()
	{
		return "flex"; //$NON-NLS-1$
	}

	/**
	 * Initialize this project and save it on disk.
	 * 
	 * @param actionScriptProjectSettings Object describing the project.
	 * @param eclipseProj if not <code>null</code>, then an existing project
	 * is wrapped
	 * @param shouldCreateMainApp <code>true</code> if the main application
	 * should be created if it doesn't exist.
	 * @param monitor The progress monitor to use (may be null)
	 * @throws CoreException on error.
	 */
	protected void initialize(
	        final ActionScriptProjectSettings actionScriptProjectSettings,
	        IProject eclipseProj, final boolean shouldCreateMainApp,
	        IProgressMonitor monitor) throws CoreException
	{
		// A monitor is always provided for the runnable, so the workspace runner never receives
		// null.
		if (monitor == null) monitor = new NullProgressMonitor();
		final boolean creatingProject;
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();

		if (eclipseProj == null)
		{
			creatingProject = true;
			eclipseProj = workspace.getRoot().getProject(
			        actionScriptProjectSettings.getProjectName());
		}
		else
		{
			// existing project modified
			creatingProject = false;
			// When an existing project is wrapped, it must already exist. Nothing is created for
			// it.
			if (!eclipseProj.exists())
			{
				throw createCoreException(Messages
				        .getString("ActionScriptProject.projectDoesNotExist"), //$NON-NLS-1$
				        null);
			}
			// The reference change is made only on a local copy of the description and is not
			// applied here. updateDynamicProjectReferences, reached later through
			// setProjectDescription, applies the computed references.
			IProjectDescription projectDescription = eclipseProj
			        .getDescription();
			projectDescription
			        .setDynamicReferences(actionScriptProjectSettings
			                .computeDynamicReferences());
		}
		final IProject project = eclipseProj;
		IWorkspaceRunnable runnable = new IWorkspaceRunnable()
		{
			public void run(IProgressMonitor monitor) throws CoreException
			{
				// The total of 22 units covers the sub-monitors below. Not every step runs on
				// every path, so the bar may not reach 22 exactly.
				monitor.beginTask(Messages
				        .getString("ActionScriptProject.creatingProject"), //$NON-NLS-1$
				        22);
				// 1
				monitor.worked(1);
				try
				{

					// 3
					if (creatingProject)
					{
						IProjectDescription projectDescription = actionScriptProjectSettings
						        .createProjectDescription();
						// The project is created only when none was passed in. A wrapped project
						// is only opened.
						project.create(projectDescription,
						        new SubProgressMonitor(monitor, 3));
					}
					// 3
					project.open(new SubProgressMonitor(monitor, 3));

					// set up ActionScript(Nature) on this project
					addNatures(project, monitor);

					// UTF-8 is set as the default charset only on projects created here. The
					// charset of an existing project is left alone.
					if (creatingProject)
						project.setDefaultCharset(UTF_8,
						        new SubProgressMonitor(monitor, 3));

					// 3
					// create build model and persist build model
					setProjectDescription(actionScriptProjectSettings,
					        new SubProgressMonitor(monitor, 3));
					// 3
					// if we need any folders, create them now.
					for (IContainer srcContainer : getSourceContainers())
					{
						// Missing source folders and their parents are created so the main
						// application and later builds have a place to go.
						DirectoryCreator.createParents(srcContainer,
						        new SubProgressMonitor(monitor, 3));
					}

					// Attach this ActionScriptProject back onto the
					// ActionScriptNature. This is different than the
					// mapping from project (ActionScriptNature) to
					// ActionScriptProject which is done elsewhere.
					ActionScriptCore.linkToEclipseProject(
					        ActionScriptProject.this,
					        actionScriptNature.getProject(), true);

					// 3
					// create main application source if it doesn't exist and
					// we're supposed to
					if (shouldCreateMainApp)
					{
						createMainApplication(actionScriptProjectSettings
						        .getMainApplicationPath(), project,
						        new SubProgressMonitor(monitor, 3));
					}

					// HTML wrapper templates are laid down only for newly created projects.
					// Existing projects keep their html-template folder.
					if (creatingProject && actionScriptProjectSettings.isGenerateHTMLWrappers())
					{
						// create html template folder
						// 3
						updateHtmlTemplateFolder(new SubProgressMonitor(
						        monitor, 3));
					}

				}
				finally
				{
					monitor.done();
				}
			}
		};

		// The runnable is given a rule on the whole workspace root, because it may create a
		// project and change its description.
		final IResourceRuleFactory ruleFactory = workspace.getRuleFactory();
		FlexWorkspaceRunner.run(runnable, ruleFactory.createRule(workspace
		        .getRoot()), IWorkspace.AVOID_UPDATE, monitor);
	}

	/**
	 * @return A string representation of the project type, required by build
	 * scripts.
	 */
	public String getProjectType()
	{
		return "actionScript"; //$NON-NLS-1$
	}

	/**
	 * Callers share this set directly, so changes to it would affect every project.
	 */
	private static final Set<String> EXTENSIONS = new HashSet<String>(1);
	static
	{
		EXTENSIONS.add(".as");
	}

	/**
	 * @return the valid file extensions for compilable source.
	 */
	public Set<String> getValidApplicationExtensions()
	{
		return EXTENSIONS;
	}

	/**
	 * @return the default application file extension.
	 */
	public String getDefaultApplicationExtension()
	{
		return ".as"; //$NON-NLS-1$
	}

	/**
	 * @return <code>true</code> if this project is launchable.
	 */
	public boolean isLaunchable()
	{
		return true;
	}

	/**
	 * @return <code>true</code> if this project is launchable in a web browser. 
	 */
	public boolean isWebLaunchable()
	{
		return isLaunchable();
	}
	
	/**
	 * Returns whether or not the file can be launched.
	 * 
	 * @param file File to check for launchability.
	 * @return Whether or not the file can be launched.
	 */
	public boolean isLaunchableFile(IFile file)
	{
		// can't launch if not launchable
		String extension = file.getFileExtension();
		// Files with no extension are treated as an empty extension so the comparison below cannot
		// throw.
		if (extension == null) extension = "";
		// A file is launchable only if it has an .as extension and lies inside, or below, a source
		// container.
		if (isLaunchableExtension(extension)
		        && isDescendentOfSourceContainer(file.getParent()))
			return true;
		return false;
	}

	/**
	 * Returns an array of launchable root classes that represents files of a
	 * given type that maybe launched as roots for compilation.
	 *
	 * @return An array of launchable root classes.
	 */
	public String[] getLaunchableRootClasses()
	{
		return ACTIONSCRIPT_LAUNCHABLE_ROOT_CLASSES;
	}

	/**
	 * Returns an array of root classes that represent execution roots.
	 *
	 * @return An array of root classes that represent execution roots.
	 */
	public String[] getApplicationRootClasses()
	{
		return ACTIONSCRIPT_APPLICATION_ROOT_CLASSES;
	}

	/**
	 * Determines whether or not the given extension is launchable.
	 * 
	 * @param extension Extension to check for launchability.
	 * @return Whether or not the given extension is launchable.
	 */
	protected boolean isLaunchableExtension(String extension)
	{
		return extension.equalsIgnoreCase("as"); //$NON-NLS-1$
	}

	/**
	 * Create an application (.as file) in the main source folder so users have
	 * something to edit.
	 * 
	 * @param monitor The progress monitor to use.
	 */
	public void createMainApplication(IProgressMonitor monitor)
	{
		createMainApplication(getProjectSettings().getMainApplicationPath(),
		        actionScriptNature.getProject(), monitor);
	}

	/**
	 * Create a main application file in the given project, using the given
	 * relative path.
	 * 
	 * @param mainApplicationPath Relative path to main application.
	 * @param project Project to create main application in.
	 * @param monitor Progress monitor.
	 */
	protected void createMainApplication(IPath mainApplicationPath,
	        IProject project, IProgressMonitor monitor)
	{
		if (monitor != null)
			monitor.beginTask(
			        Messages
			                .getString("ActionScriptProject.creatingMainApplication"), //$NON-NLS-1$
			        20);
		try
		{
			IFile mainApplicationFile = getMainSourceContainer().getFile(
			        mainApplicationPath);
			// An existing main application is never overwritten.
			if (mainApplicationFile.exists()) return;

			try
			{
				// A failure to create the parent folders is logged, and the file is simply not
				// created. Nothing is thrown to the caller.
				DirectoryCreator.createParents(mainApplicationFile, monitor == null ? null
						: new SubProgressMonitor(monitor, 10));
			}
			catch (CoreException e1)
			{
				GlobalLog
				        .log(
				                "Could not create main application file " + mainApplicationPath, e1); //$NON-NLS-1$
				return;
			}

			try
			{
				String mainApplicationContent = getDefaultApplicationContents(mainApplicationPath);
				// The content is written as UTF-8 bytes, which matches the default charset set on
				// new projects.
				mainApplicationFile.create(new ByteArrayInputStream(
				        mainApplicationContent.getBytes(UTF_8)), true,
				        monitor == null ? null : new SubProgressMonitor(
				                monitor, 10));
			}
			catch (CoreException e)
			{
				GlobalLog
				        .log(
				                "Could not create main application file " + mainApplicationPath, e); //$NON-NLS-1$
			}
			catch (UnsupportedEncodingException e)
			{
				GlobalLog.log("Could not encode contents as utf-8", e); //$NON-NLS-1$				
			}
		}
		finally
		{
			if (monitor != null) monitor.done();
		}
	}

	/**
	 * get the contents to write out in the default application file
	 * 
	 * @param path the path of the application file
	 * @return the content or <code>null</code>
	 */
	public String getDefaultApplicationContents(IPath path)
	{
		return ActionScriptCore.getDefaultApplicationFileContents(this, path);
	}

	/**
	 * Adds the specified nature to an arbitrary project (eclipse project) description.
	 * 
	 * @param eclipseProjDescr - the project description to change
	 */
	public static void addNature(IProjectDescription eclipseProjDescr, String newNature)
	{
		String[] natures = eclipseProjDescr.getNatureIds();
		String[] newNatures;

		// If the nature is already present, the description is left unchanged and setNatureIds is
		// not called.
		if (natures.length > 0)
		{
			for (int i = 0; i < natures.length; i++)
			{
				String nature = natures[i];
				if (newNature.equals(nature))
					return;
			}

			// The new nature is appended after the existing ones, which keep their order.
			newNatures = new String[natures.length + 1];
			System.arraycopy(natures, 0, newNatures, 0, natures.length);
			newNatures[natures.length] = newNature;
		}
		else
		{
			newNatures = new String[] { newNature };
		}
		eclipseProjDescr.setNatureIds(newNatures);
	}

	public void recreateHtmlTemplateFolder(IProgressMonitor monitor) throws CoreException
	{
		IWorkspaceRunnable runnable = new IWorkspaceRunnable()
		{
			public void run(IProgressMonitor monitor) throws CoreException
			{
				updateHtmlTemplateFolder(monitor);
			}
		};
		IWorkspace workspace = getProject().getWorkspace();
		// This needs only a modify rule on this project, unlike initialize, which locks the
		// workspace root.
		FlexWorkspaceRunner.run(runnable,
		        workspace.getRuleFactory().modifyRule(getProject()),
		        IWorkspace.AVOID_UPDATE, monitor);
	}

	/**
	 * Get the Eclipse project governed by the ActionScript nature.
	 * 
	 * @return The Eclipse project governed by the ActionScript nature.
	 */
	public IProject getProject()
	{
		return actionScriptNature.getProject();
	}

	/**
	 * Create and apply the project description for the project of the
	 * ActionScript nature.
	 * 
	 * @param monitor The progress monitor to use (may be null).
	 * @throws CoreException If retrieving the description fails somehow.
	 */
	private synchronized void loadDescription(IProgressMonitor monitor)
	        throws CoreException
	{
		if (monitor == null) monitor = new NullProgressMonitor();
		monitor
		        .beginTask(
		                Messages
		                        .getString("FlexProject.loadingProjectDescription"), 2); //$NON-NLS-1$

		try
		{

			// The description may be loaded only once, while none has been set yet.
			assert (description == null);

			assert actionScriptNature != null;
			assert getProject() != null;
			ActionScriptProjectSettings projectSettings = createDescription();
			doSetProjectDescription(projectSettings, new SubProgressMonitor(
			        monitor, 2));
		}
		catch (PersistenceException e)
		{
			final String title = Messages
			        .getString("ActionScriptProject.errorLoadingProjectTitle"); //$NON-NLS-1$
			final String message = MessageFormat.format(Messages
			        .getString("ActionScriptProject.errorLoadingProject"), //$NON-NLS-1$
			        new Object[] { getProject().getName() });
			// The warning dialog is shown only for persistent errors and only when a UI exists. It
			// is posted asynchronously so this thread is not blocked, and the exception is thrown
			// either way.
			if (!ActionScriptCore.isTransientProjectException(e)
			        && PlatformUI.isWorkbenchRunning())
			{
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
				{
					public void run()
					{
						MessageDialog.openWarning(null, title, message);
					}
				});
			}
			throw createCoreException(title, e);
		}
		finally
		{
			monitor.done();
		}
	}

	/**
	 * Creates a description instance.
	 */
	protected ActionScriptProjectSettings createDescription()
	{
		ActionScriptProjectSettings retval = justCreateDescription();

		// onLoaded runs here for loaded descriptions. Subclasses that override
		// justCreateDescription still get this step.
		retval.onLoaded();
		
		return retval;
	}

	/**
	 * Subclasses should override this method to create the description they
	 * want, but they shouldn't bother setting up the appropriate configuration
	 * and other post-loading tasks that are unique to new creations.
	 */
	protected ActionScriptProjectSettings justCreateDescription()
	{
		return new ActionScriptProjectSettings(getProject());
	}

	/**
	 * Gets the library path the compiler uses for this project.
	 */
	public IClassPathEntry[] computeCompilerLibraryPath()
	{
		return getProjectSettings().computeCompilerLibraryPath();
	}

	/**
	 * @return true if the file is the source of one of the project's modules
	 */
	public boolean isModule(IFile file)
	{
		for (IFile moduleFile : getModuleFiles())
		{
			if (moduleFile.equals(file))
				return true;
		}
		return false;
	}

	/**
	 * Gets the library path entries for this project, with each library that
	 * has child libraries replaced by its children.
	 * 
	 * @return The library path entries for this project.
	 */
	public IClassPathEntry[] getLibraryPathFlattened()
	{
		IClassPathEntry[] libraryPath = getProjectSettings()
		        .computeCompilerLibraryPath();

		ArrayList<IClassPathEntry> flat = new ArrayList<IClassPathEntry>(
		        libraryPath.length);
		for (int i = 0; i < libraryPath.length; i++)
		{
			// check for SWC or theme library
			IClassPathEntry[] children = libraryPath[i]
			        .getChildLibraries(getProjectSettings()
			                .getSourceAttachmentPaths());

			// If there are children, add them to the flattened libpath list.
			if (children != null)
			{
				for (int j = 0; j < children.length; j++)
					flat.add(children[j]);
			}

			// Otherwise, just add the library directly.
			else
				flat.add(libraryPath[i]);
		}

		// Convert our aggregate ArrayList to an array.
		return flat.toArray(new IClassPathEntry[flat.size()]);
	}

	/**
	 * Get the main application for this project.
	 * 
	 * @return The main application for this project.
	 */
	public IFile getMainApplication()
	{
		return getMainSourceContainer().getFile(
		        getProjectSettings().getMainApplicationPath());
	}

	/**
	 * Returns the file in the output directory that would result from a release
	 * build of the specified application.
	 * 
	 * @param application an application source file.
	 * @return the corresponding release .swf file.
	 */
	public IFile getOutputReleaseSWFFile(IFile application)
	{
		// Registered applications map to just their file name. Other files keep their path
		// relative to the source container that holds them, for example src/a/B.as gives a/B.as.
		IPath sourceRelativePath = isApplication(application) ? new Path(
				application.getName()) : makeSourceRelativePath(application);
		IPath outputRelativePath = LaunchMode.RUN
				.toSWFLaunchPath(sourceRelativePath);
		return getOutputContainer().getFile(outputRelativePath);
	}

	/**
	 * Returns the html wrapper file in the output directory that would result from a
	 * release build of the specified application.
	 * 
	 * @param application an application source file.
	 * @param outputFolder the output directory for a particular build target.
	 * @return the corresponding release html file or null. If no html wrapper is being generated or the output folder is null, null is returned.
	 */
	public IFile getOutputReleaseHTMLFile(IFile application,
			IContainer outputFolder)
	{
		// Null is returned both when no wrappers are generated and when no output folder is given.
		if (getProjectSettings().isGenerateHTMLWrappers() && outputFolder != null) {
			IPath sourceRelativePath = isApplication(application) ? new Path(
					application.getName()) : getMainSourceRelativePath(application);
			IPath outputRelativePath = LaunchMode.RUN
					.toHTMLLaunchPath(sourceRelativePath);
			return outputFolder.getFile(outputRelativePath);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns the file in the output directory that would result from a debug
	 * build of the specified application.
	 * 
	 * @param application an application source file.
	 * @return the corresponding debug .swf file.
	 */
	public IFile getOutputDebugSWFFile(IFile application)
	{
		IPath sourceRelativePath = isApplication(application) ? new Path(
				application.getName()) : makeSourceRelativePath(application);
		IPath outputRelativePath = LaunchMode.DEBUG
				.toSWFLaunchPath(sourceRelativePath);
		return getOutputContainer().getFile(outputRelativePath);
	}

	/**
	 * Returns the file in the output directory that would result from a profile
	 * build of the specified application.
	 * 
	 * @param application an application source file.
	 * @return the corresponding profile .swf file.
	 */
	public IFile getOutputProfileSWFFile(IFile application)
	{
		IPath sourceRelativePath = isApplication(application) ? new Path(
				application.getName()) : makeSourceRelativePath(application);
		IPath outputRelativePath = LaunchMode.PROFILE
				.toSWFLaunchPath(sourceRelativePath);
		return getOutputContainer().getFile(outputRelativePath);
	}

	/**
	 * Returns the html wrapper file in the output directory that would result from a
	 * debug build of the specified application.
	 * 
	 * @param application an application source file.
	 * @return the corresponding debug html file or null. If no html wrapper is being generated, null is returned.
	 */
	public IFile getOutputDebugHTMLFile(IFile application)
	{
		if (! getProjectSettings().isGenerateHTMLWrappers()) {
			return null;
		}
		
		IPath sourceRelativePath = isApplication(application) ? new Path(
				application.getName()) : getMainSourceRelativePath(application);
		IPath outputRelativePath = LaunchMode.DEBUG
				.toHTMLLaunchPath(sourceRelativePath);
		return getOutputContainer().getFile(outputRelativePath);
	}

	/**
	 * Returns the html wrapper file in the output directory that would result from a
	 * profile build of the specified application.
	 * 
	 * @param application an application source file.
	 * @return the corresponding profile .html file or null. If no html wrapper is being generated, returns null.
	 */
	public IFile getOutputProfileHTMLFile(IFile application)
	{
		if (! getProjectSettings().isGenerateHTMLWrappers()) {
			return null;
		}
		
		IPath sourceRelativePath = isApplication(application) ? new Path(
				application.getName()) : getMainSourceRelativePath(application);
		IPath outputRelativePath = LaunchMode.PROFILE
				.toHTMLLaunchPath(sourceRelativePath);
		return getOutputContainer().getFile(outputRelativePath);
	}

	/**
	 * Get the folder in which the main source files exist.
	 * 
	 * @return Folder in which the main source files exist.
	 */
	public IContainer getMainSourceContainer()
	{
		// A null or empty main source folder means the project root holds the sources.
		if (getProjectSettings().getMainSourceFolder() == null
		        || getProjectSettings().getMainSourceFolder().segmentCount() == 0)
			return getProject();
		return getProject().getFolder(
		        getProjectSettings().getMainSourceFolder());
	}

	/**
	 * Get the folders in the project that directly contain source files: the
	 * main source folder plus the folders of the additional source path
	 * entries.
	 * 
	 * @return The folder that contain source files.
	 */
	public IContainer[] getSourceContainers()
	{
		IPath mainPath = getProjectSettings().getMainSourceFolder();
		IContainer main;
		if (mainPath == null || mainPath.segmentCount() == 0)
			main = getProject();
		else
			main = getProject().getFolder(mainPath);

		IClassPathEntry[] others = getProjectSettings().getSourcePath();
		// When there are no extra source path entries, the result is just the main container.
		if (others == null || others.length == 0)
			return new IContainer[] { main };

		IPath[] otherProjectPaths = new IPath[others.length];
		for (int i = 0; i < others.length; i++)
			otherProjectPaths[i] = getProjectPath(others[i]);

		ArrayList<IContainer> all = new ArrayList<IContainer>();
		all.add(main);
		for (int i = 0; i < otherProjectPaths.length; i++)
		{
			try
			{
				// Entries that cannot be mapped to a folder handle are logged and skipped, so the
				// array can be shorter than one plus the number of entries.
				all.add(getProject().getFolder(otherProjectPaths[i]));
			}
			catch (IllegalArgumentException e)
			{
				GlobalLog.log(e.getLocalizedMessage(), e);
			}

		}
		return all.toArray(new IContainer[all.size()]);
	}

	/**
	 * Retrieve the project relative path of the given source path. In the case
	 * of external (linked) folders, this also maps the path to the project
	 * relative location of the linked folder.
	 * 
	 * @param sourcePath The source path entry that we want to map to its
	 * project relative location
	 * @return The mapped path.
	 */
	private IPath getProjectPath(IClassPathEntry sourcePath)
	{
		try
		{
			IResource[] members = getProject().members();
			// get the absolute path to the source folder
			IPath sourcePathLocation = sourcePath.getResolvedPath();
			sourcePathLocation = PathUtils.resolveLocaleInSourcePath(
			        sourcePathLocation, this);
			// A relative source path is resolved against the project location before it is
			// compared with link targets.
			if (!sourcePathLocation.isAbsolute())
				sourcePathLocation = getProject().getFile(sourcePathLocation)
				        .getLocation();

			for (int i = 0; i < members.length; i++)
			{
				// Only top-level linked members are compared with the source path, so nested links
				// are not matched.
				if (members[i].isLinked() && members[i].getLocation() != null)
				{
					File memberDir = members[i].getLocation().toFile();

					// Canonical paths are compared so that symlinks and differences in spelling
					// still match.
					String canonicalPath = memberDir.getCanonicalPath();

					String sourcePathString = sourcePathLocation.toFile()
					        .getCanonicalPath();

					if (canonicalPath.equals(sourcePathString))
					{
						return members[i].getProjectRelativePath();
					}
				}
			}
		}
		catch (CoreException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
		}
		catch (IOException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
		}
		// Fallback: when no link matches or an error occurs, the raw entry value with its locale
		// resolved is used as a project-relative path.
		return PathUtils.resolveLocaleInSourcePath(new Path(sourcePath
		        .getValue()), this);
	}

	/**
	 * Retrieve the URL from which we'd expect this project to launch if we were
	 * to launch it with the given launch mode and application file.
	 * <code>null</code> will be returned if a URL cannot be determined.
	 * 
	 * @param launchMode
	 * @param application
	 * @param outputContainer if not null, use this as the location of the OutputContainer (used for build target support)
	 * @return
	 */
	public URL getDefaultLaunchURL(LaunchMode launchMode, IFile application, IContainer outputContainer)
	{
		// Get the path to launch.
		IPath launchPath = getLaunchPath(launchMode, application);
		IContainer outputFolder = outputContainer;
		if (outputFolder == null) {
			outputFolder = getOutputContainer();
		}

		// A configured root URL takes precedence over the file location in the output folder.
		URL rootLaunchURL = getRootLaunchURL(launchPath);
		if (rootLaunchURL != null)
			return rootLaunchURL;

		// Determine the URL based on output folder and launch path.
		try
		{
			IPath path = outputFolder.getLocation().append(launchPath);

			// UNC paths need five slashes after the "file:" protocol
			if (path.isUNC()) 
			{
				String url = path.toFile().toURL().toExternalForm(); 
				url = url.substring(0, 5) + "/////" + url.substring(5);
				return new URL(url);
			}
			else
				return (path.toFile().toURI().toURL());
		}
		catch (MalformedURLException e)
		{
			GlobalLog.log("Could not get default launch URL", e); //$NON-NLS-1$
		}

		return null;
	}

	/**
	 * Returns the launch path for the current project with the given launch
	 * mode and application.
	 * 
	 * @param launchMode Launch mode.
	 * @param application Application to launch.
	 * @return The path segment to the .html or .swf file to launch.
	 */
	protected IPath getLaunchPath(LaunchMode launchMode, IFile application)
	{
		IPath path = new Path(application.getName());
		return getProjectSettings().isGenerateHTMLWrappers() ? launchMode.toHTMLLaunchPath(path)
		        : launchMode.toSWFLaunchPath(path);
	}

	/**
	 * Returns the root URL for launching including the launch path, if
	 * specified.
	 * 
	 * @param launchPath The path to launch.
	 * @return The URL root (including launch path) to use for launching, or
	 * <code>null</code> if it cannot be determined.
	 */
	protected URL getRootLaunchURL(IPath launchPath)
	{
		String rootURL = getProjectSettings().getRootURL();

		// If we have a post-compile web root, append the launch path to it
		// and return it.
		if (rootURL == null || rootURL.length() <= 0) return null;

		String u = rootURL.endsWith("/") ? rootURL : rootURL + "/"; //$NON-NLS-1$ //$NON-NLS-2$
		String[] segments = launchPath.segments();
		for (int i = 0; i < segments.length; i++)
		{
			if (i > 0) u += "/"; //$NON-NLS-1$
			u += segments[i];
		}

		try
		{
			return new URL(u);
		}
		catch (MalformedURLException e)
		{
			GlobalLog.log("Could not get default launch URL", e); //$NON-NLS-1$
		}

		return null;
	}

	/**
	 * Get the folder in which the output files will be placed.
	 * 
	 * @return Folder in which the output files will be placed or null if no
	 * output folder is set.
	 */
	public IContainer getOutputContainer()
	{
		IPath outputFolder = getProjectSettings().getOutputFolder();
		// No output folder gives null, an empty path gives the project root, and anything else
		// gives a folder inside the project.
		if (outputFolder == null)
			return null;
		else if (outputFolder.segmentCount() == 0)
			return getProject();
		else
			return getProject().getFolder(outputFolder);
	}

	/**
	 * Get the folder in which the output files will be placed for a particular
	 * build target.
	 * 
	 * @return Folder in which the output files will be placed or null if no
	 * output folder is set.
	 */
	public IContainer getOutputContainer(String buildTarget)
	{
		IPath outputFolder = getProjectSettings().getOutputFolder();
		if (outputFolder == null)
			return null;
		String subFolderPath = "";

		IActionScriptBuildTargetSettings buildTargetSettings = getProjectSettings()
        	.getBuildTargetSettings(buildTarget);
		if (buildTargetSettings != null)
		{
			IPath subPath = buildTargetSettings.getOutputSubfolderPath();
			subFolderPath = subPath != null ? subPath.toPortableString() : "";
		}

		// With an empty output folder, the subfolder is taken from the project root. If the
		// subfolder is also empty, getFolder receives an empty path.
		if (outputFolder.segmentCount() == 0)
			return getProject().getFolder(subFolderPath);
		else
			return getProject().getFolder(outputFolder.append(subFolderPath));
	}

	/**
	 * Get the list of application files in this project.
	 * 
	 * @return The files for all the applications in this project.
	 */
	public IFile[] getApplicationFiles()
	{
		IContainer sourceContainer = getMainSourceContainer();
		IPath[] applicationPaths = getProjectSettings().getApplicationPaths();
		int length = applicationPaths.length;
		IFile[] files = new IFile[length];
		for (int i = 0; i < length; i++)
		{
			IPath path = applicationPaths[i];
			files[i] = sourceContainer.getFile(path);
		}
		return files;
	}

	/**
	 * Get the list of module files in this project.
	 * 
	 * @return The module sources for all the modules in this project.
	 */
	public IFile[] getModuleFiles()
	{
		Module[] modules = getProjectSettings().getModules();
		IFile[] files = new IFile[modules.length];
		for (int i = 0; i < modules.length; i++)
		{
			files[i] = getProjectOrWorkspaceFile(modules[i].getModuleSource());
		}
		return files;
	}

	/**
	 * Get the list of ActionScript worker files in this project.
	 * 
	 * @return The source files of all the workers of this project.
	 */
	public IFile[] getWorkerFiles()
	{
		IActionScriptWorker[] workers = getProjectSettings().getWorkers();
		IFile[] files = new IFile[workers.length];
		for (int i = 0; i < workers.length; i++)
		{
			files[i] = getProjectOrWorkspaceFile(workers[i].getSourcePath());
		}
		return files;
	}

	/**
	 * @return true if the file is the source of one of the project's workers
	 */
	public boolean isWorker(IFile file)
	{
		for (IFile workerFile : getWorkerFiles())
		{
			if (workerFile.equals(file))
				return true;
		}
		return false;
	}

	/**
	 * Retrieves an IFile handle for the given path. The path may be project
	 * relative, or it may be a full workspace path.
	 * 
	 * @param projectRelativeOrFullPath A path that is relative to the project
	 * or to the workspace root
	 * @return IFile handle.
	 */
	private IFile getProjectOrWorkspaceFile(IPath projectRelativeOrFullPath)
	{
		// Absolute paths are treated as workspace-full paths, and relative paths as
		// project-relative.
		if (projectRelativeOrFullPath.isAbsolute())
			return getProject().getWorkspace().getRoot().getFile(
			        projectRelativeOrFullPath);
		else
			return getProject().getFile(projectRelativeOrFullPath);
	}

	/**
	 * @return true if both paths are <code>null</code> or both paths are equal.
	 */
	protected boolean areEqual(IPath path0, IPath path1)
	{
		if (path0 == null)
		{
			if (path1 == null) return true;
			else
				return false;
		}
		else if (path1 == null) return false;
		return path0.equals(path1);
	}

	/**
	 * Check to see if the old project setting allow for safe deletion of the
	 * output directory. It is not safe if the new output directory is contained
	 * within the old output directory.
	 * 
	 * @param oldDescription the last saved project description
	 * @return true if the output directory can safely be deleted.
	 */
	protected boolean canDeleteOutputDirectory(
	        IActionScriptProjectSettings oldDescription)
	{
		// always safe to delete if the project is new
		if (oldDescription == null) return true;

		// ensure old output folder is not a parent of new output folder
		IPath oldOutputFolder = oldDescription.getOutputFolder();
		// If there was no old output folder, there is nothing that could contain the new one.
		if (oldOutputFolder == null) return true;
		IPath outputFolder = getProjectSettings().getOutputFolder();
		if (outputFolder != null)
		{
			// If the old folder is a prefix of the new one, for example bin and bin/debug,
			// deleting the old folder would remove the new one.
			return !oldOutputFolder.isPrefixOf(outputFolder);
		}

		return true;
	}

	/**
	 * Update the HTML template folder. If the current project state is set to
	 * generate HTML wrappers, empty the project's html-template folder and copy
	 * the swfobject template files into it; otherwise delete the folder.
	 * 
	 * @param monitor Progress monitor
	 * @throws CoreException on errors.
	 */
	protected void updateHtmlTemplateFolder(IProgressMonitor monitor)
	        throws CoreException
	{
		IFlexSDK flexSDK = getProjectSettings().getFlexSDK();
		if (flexSDK == null)
			return;
		
		// SDKs with a major version below 4 use the older layout of detection folders. Version 4
		// and above use the swfobject template.
		if (flexSDK.getVersion().getMajor() < 4)
		{
			updateHtmlTemplateFolderSDK3(monitor);
		}
		else
		{
			IWorkspaceRunnable runnable = new IWorkspaceRunnable()
			{
				public void run(IProgressMonitor monitor) throws CoreException
				{
	
					String taskName = MessageFormat
					        .format(
					                Messages
					                        .getString("ActionScriptProject.creatingHtmlTemplateDirectory"), new Object[] { "html-template" }); //$NON-NLS-1$
					monitor.beginTask(taskName, 17);
					try
					{
						final IFolder folder;
						folder = getProject().getFolder("html-template");
	
						final IActionScriptProjectSettings projectDescription = getProjectSettings();
						
						// Get templates folder from FlexProjectCore.
						FlexProjectCore.getDefault()
						        .ensureDefaultHTMLTemplatesCopied(
						                new SubProgressMonitor(monitor, 5));
	
						IFlexSDK sdk = projectDescription.getFlexSDK();
						if (sdk == null)
							return;
	
						String stateLocation = null;
						String defaultStateLocation = "html-templates/Flex Builder Default";
						if (sdk.isLocal())
							stateLocation = "html-templates/" + sdk.getName();
						else
							stateLocation = defaultStateLocation;
						
						File templateFolderToUse = null;
												
						File backupHtmlTemplatesFolder = new ResourceLocalizer()
					        .getFileInStateLocation(FlexProjectCore
					                .getDefault(), stateLocation);
						
						File sdkHtmlTemplatesFolder = new File(sdk.getHTMLTemplatesDir());

						// Use the SDK templates folder if it contains the swfobject folder.
						if (sdkHtmlTemplatesFolder.exists()
						        && sdkHtmlTemplatesFolder.canRead())
						{
							String[] list = sdkHtmlTemplatesFolder.list();
							String[] entries = list;
							for (String filename : entries)
							{
								if (filename.equals(SWF_OBJECT_FOLDER)) //$NON-NLS-1$
									templateFolderToUse = sdkHtmlTemplatesFolder;
							}
						}
						
						// Otherwise use the backup templates folder if it contains the swfobject folder.
						if (templateFolderToUse == null &&
								backupHtmlTemplatesFolder.exists()
						        && backupHtmlTemplatesFolder.canRead())
						{
							String[] list = backupHtmlTemplatesFolder.list();
							String[] entries = list;
							for (String filename : entries)
							{
								if (filename.equals(SWF_OBJECT_FOLDER)) //$NON-NLS-1$
									templateFolderToUse = backupHtmlTemplatesFolder;
							}
						}

						// This will ensure we use an html template folder whatever it is.
						if (templateFolderToUse == null) {
							// As a last resort, the default state location is used even if it was
							// not checked for swfobject. copyHTMLTemplateFolder then copies
							// nothing if the folder is missing.
							templateFolderToUse = new ResourceLocalizer().getFileInStateLocation(FlexProjectCore.getDefault(), defaultStateLocation); 
						}
						
						File sourceFolder = new File(templateFolderToUse, SWF_OBJECT_FOLDER);
						final IFolder destFolder = getProject().getFolder("html-template");
	
						if (projectDescription.isGenerateHTMLWrappers())
						{
							DirectoryCreator.createAncestors(folder,
							        new SubProgressMonitor(monitor, 1), true);							    

							if (!folder.exists())
								folder.create(true, true,
								        new SubProgressMonitor(monitor, 1));
							else
								monitor.worked(1);
							// The old contents are cleared first so that files from a previous
							// option set do not remain.
							deleteFolderContents(destFolder, new SubProgressMonitor(
							        monitor, 5));		
							copyHTMLTemplateFolder(sourceFolder, destFolder,
							        new SubProgressMonitor(monitor, 5), projectDescription.isEnableHistoryManagement(), projectDescription.isHTMLExpressInstall(), projectDescription.isHTMLPlayerVersionCheck());
						}
						else
						{
							if (folder.exists())
								folder.delete(true, new SubProgressMonitor(monitor,
								        12));
							else
								monitor.worked(12);
						}
	
					}
					finally
					{
						monitor.done();
					}
				}
	
			};
	
			IWorkspace workspace = getProject().getWorkspace();
			// The rule covers only the html-template folder. The flags are 0, so resource change
			// notifications are not deferred.
			FlexWorkspaceRunner.run(runnable, workspace.getRuleFactory()
			        .createRule(getProject().getFolder("html-template")),
			        0, monitor);
		
		}
		
		
	}

	/**
	 * Delete the contents of a folder.
	 * 
	 * @param destFolder Folder to delete.
	 * @param monitor Progress monitor.
	 * @throws CoreException
	 */
	private static void deleteFolderContents(IFolder destFolder,
	        SubProgressMonitor monitor) throws CoreException
	{
		if (destFolder.exists())
		{
			IResource[] members = destFolder.members();
			monitor
			        .beginTask(
			                Messages
			                        .getString("ActionScriptProject.deletingFolderContents"), members.length); //$NON-NLS-1$
			try
			{
				// Cancellation stops the deletion partway, which leaves some members behind.
				for (int i = 0; i < members.length && !monitor.isCanceled(); i++)
				{
					members[i].delete(true, new SubProgressMonitor(monitor, 1));
				}
			}
			finally
			{
				monitor.done();
			}
		}
	}

	/**
	 * Copy a folder and its contents. Recurse downwards as well.
	 * 
	 * @param sourceFolder Source folder to copy.
	 * @param folder Folder to copy to.
	 * @param monitor Progress monitor.
	 * @param includeHistory 
	 * @param includePlayerProductInstall 
	 * @param checkPlayerVersion 
	 * @throws CoreException
	 */
	private static void copyHTMLTemplateFolder(File sourceFolder, IFolder folder,
	        SubProgressMonitor monitor, boolean includeHistory, boolean includePlayerProductInstall, boolean checkPlayerVersion)
	        throws CoreException
	{
		if (sourceFolder.exists())
		{
			File[] files = sourceFolder.listFiles();
			monitor
			        .beginTask(
			                Messages.getString("ActionScriptProject.copyingFolder"), //$NON-NLS-1$
			                files.length + 1);
			try
			{
				// Creating the destination folder if not present
				if (! folder.exists())
					folder.create(true, true, new SubProgressMonitor(monitor, 1));
				else
					monitor.worked(1);

				// Iterating for each file in the source folder
				for (int i = 0; i < files.length && !monitor.isCanceled(); i++)
				{
					// Subfolders are copied only when history management is enabled
					if (files[i].isDirectory() && includeHistory)
					{
						copyHTMLTemplateFolder(files[i], folder.getFolder(files[i]
					        .getName()), new SubProgressMonitor(monitor, 1), includeHistory, includePlayerProductInstall, checkPlayerVersion);
					}
					else
					{
						// A file is copied only if it is not a directory and either it is not
						// playerProductInstall.swf, or both the version check and express install
						// are on.
						if (! files[i].isDirectory() && ( (checkPlayerVersion && includePlayerProductInstall) || ( ! files[i].getName().equals("playerProductInstall.swf")))) 
						{								
							InputStream in = null;
							try
							{
									in = new FileInputStream(files[i]);
			
									IFile file = folder.getFile(files[i].getName());
									file.create(new BufferedInputStream(in), true,
							        new SubProgressMonitor(monitor, 1));
	
									// Only the index template has its line endings rewritten to
									// CRLF after the copy.
									if (file.getName().equals("index.template.html")) { //$NON-NLS-1$
										replaceLineEndings(file);
									}
							}
							catch (FileNotFoundException e)
							{
							GlobalLog.log("Error copying folder", e); //$NON-NLS-1$
							}
							finally
							{
								if (in != null)
								{
									try
									{
										in.close();
									}
									catch (IOException e)
									{
										GlobalLog.log("Error copying folder",
										        e); //$NON-NLS-1$
									}
								}
							}
						}
					}
				}
			}
			finally
			{
				monitor.done();
			}
		}
	}

	private static void replaceLineEndings(IFile file)
	{
		BufferedReader in = null;
		PrintWriter out = null;
		try
		{
			in = new BufferedReader(new InputStreamReader(
			        new FileInputStream(file.getLocation().toFile())));
			String line = null;
			List<String> lines = new ArrayList<String>();
			// readLine removes every kind of line ending, so the file is rewritten with CRLF after
			// every line, including the last one.
			while ((line = in.readLine()) != null)
			{
				lines.add(line);
			}
			in.close();
			// The file is rewritten on disk through java.io, not through the workspace API, so the
			// workspace copy is out of sync until it is refreshed.
			out = new PrintWriter(file.getLocation().toFile());
			for (String l : lines)
			{
				out.print(l);
				out.print('\r');
				out.print('\n');
			}
			out.close();
		}
		catch (IOException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			}
			catch (IOException e)
			{
				GlobalLog.log(e.getMessage(), e);
			}
		}
	}

	private boolean valuesEqual(Object o1, Object o2)
	{
		// Two nulls are treated as equal, and a null is never equal to a non-null value.
		return o1 == null ? o2 == null : o1.equals(o2);
	}

	/**
	 * Update the Flash Player trust file for this project with the location of
	 * the project output folder. This operation is performed asynchronously via
	 * a job.
	 * 
	 * @param monitor the progress monitor to use.
	 */
	protected void updateProjectTrustFile(IProgressMonitor monitor)
	{
		final IPath outputLocation = getProjectSettings()
		        .getAbsoluteOutputFolder();
		// Without an absolute output folder, the trust file is left unchanged.
		if (outputLocation == null) return;

		// Schedule a background job to update the project trust file.
		Job job = new Job(
		        Messages
		                .getString("ActionScriptProject.updatingProjectPlayerTrustFile")) //$NON-NLS-1$
		{
			protected IStatus run(IProgressMonitor monitor)
			{
				try
				{
					// Output locations inside the default project location
					// are not added to the trust file.
					boolean addToPlayerTrustFile = true;
					IPath defaultProjectLocation = FlexProjectCore
					        .getDefaultProjectLocation();
					if (defaultProjectLocation != null)
					{
						// The output folder counts as under the default location only if the
						// devices match and every segment of the default location is a leading
						// segment of the output path.
						if (valuesEqual(outputLocation.getDevice(),
						        defaultProjectLocation.getDevice()))
						{
							int matchingCount = outputLocation
							        .matchingFirstSegments(defaultProjectLocation);
							if (matchingCount == defaultProjectLocation
							        .segmentCount())
							{
								addToPlayerTrustFile = false;
							}
						}
					}

					// Update the trust file.
					if (addToPlayerTrustFile)
					{
						PlayerTrustStore.getInstance().setProjectTrustPath(
						        ActionScriptProject.this, outputLocation
						                .toOSString());
					}

					// Remove from the trust file.
					else
					{
						PlayerTrustStore.getInstance().removeProjectTrustPath(
						        ActionScriptProject.this);
					}
				}
				catch (IOException e)
				{
					GlobalLog
					        .log("Failed to update Flash Player trust file for project " + getProjectSettings().getProjectName(), e); //$NON-NLS-1$
				}
				// Failures are only logged, and the job still reports OK.
				return Status.OK_STATUS;
			}
		};

		// Schedule the job as a system job.
		job.setPriority(Job.SHORT);
		// As a system job it stays hidden from the progress UI.
		job.setSystem(true);
		job.setUser(false);
		job.schedule();
	}

	public void remove()
	{
		// Remove the project and output from the Flash Player trust file.
		try
		{
			PlayerTrustStore.getInstance()
			        .removeProjectTrustPath(this);
		}
		catch (IOException e)
		{
			GlobalLog
			        .log(
			                "Failed to remove Flash Player trust file for project " + getProjectSettings().getProjectName(), e); //$NON-NLS-1$
		}
	}

	/**
	 * If we can safely delete the output folder do so.
	 * 
	 * @param oldDescription the current project settings about to be replaced
	 * @param monitor the progress monitor to use.
	 * @throws CoreException Error deleting folder
	 */
	protected void deleteOutputDirectory(
	        IActionScriptProjectSettings oldDescription, IProgressMonitor monitor)
	        throws CoreException
	{
		// always safe to delete if its a new project
		if (oldDescription == null) return;

		// ensure an output folder was specified
		IPath outputFolder = oldDescription.getOutputFolder();
		if (outputFolder == null) return;

		// do not delete the root of the project
		if (outputFolder.segmentCount() == 0) return;

		IFolder folder = getProject().getFolder(outputFolder);
		if (folder.exists())
		{
			// only delete if marked as derived
			if (folder.isDerived())
			{
				folder.delete(true, true, monitor);
			}
			else
			{
				GlobalLog
				        .log("A user created resource exists at the specified output folder path: " //$NON-NLS-1$
				                + outputFolder);
			}
		}
	}

	/**
	 * Check to see if the output folder changed between the new and old
	 * project.
	 * 
	 * @param oldDescription the last saved description
	 * @return true if the output folder changed.
	 */
	protected boolean outputFolderChanged(
	        IActionScriptProjectSettings oldDescription)
	{
		// output folder changes if old description does not exist
		if (oldDescription == null) return true;

		// check the output folders have the same names
		if (!areEqual(getProjectSettings().getOutputFolder(), oldDescription
		        .getOutputFolder()))
		{
			return true;
		}

		return false;
	}

	/**
	 * Check to see if the output folder location changed between the new and
	 * old project.
	 * 
	 * @param oldDescription the last saved description
	 * @return true if the output folder changed.
	 */
	protected boolean outputFolderLocationChanged(
	        IActionScriptProjectSettings oldDescription)
	{
		if (!areEqual(getProjectSettings().getAbsoluteOutputFolder(),
		        oldDescription.getAbsoluteOutputFolder()))
		{
			return true;
		}

		return false;
	}

	/**
	 * Validate that the specified file can be edited and attempt to acquire the
	 * edit if possible.
	 * 
	 * @param file the file to validate and edit.
	 * @return <code>true</code> if the specified file can be edited.
	 */
	protected boolean validateEditFile(IFile file)
	{
		if (file.isReadOnly())
		{
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IStatus status = workspace.validateEdit(new IFile[] { file },
			        FlexProjectCore.getActiveShell());
			return status.isOK();
		}
		return true;
	}

	protected boolean canEditDescriptionFile()
	{
		return validateEditFile(getProject().getFile(
		        ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE));
	}

	/**
	 * The sequence is: ask permission to upgrade, check that the description file is editable,
	 * apply the settings, save them, then fire an event. If either check fails, nothing changes
	 * and no event is fired.
	 */
	public void setProjectDescription(
	        IMutableActionScriptProjectSettings newProjectSettings,
	        IProgressMonitor monitor) throws CoreException
	{
		// whether any settings were made.
		boolean didIt = false;
		if (monitor != null)
		{
			monitor
			        .beginTask(
			                Messages
			                        .getString("ActionScriptProject.settingProjectDescription"), 13); //$NON-NLS-1$
			// 1
			monitor.worked(1);
		}

		// save off the last description for delta comparison
		IActionScriptProjectSettings oldSettings = description;

		try
		{
			ActionScriptProjectSettings newSettings = (ActionScriptProjectSettings) newProjectSettings;

			// Before saving any new settings, get permission if the project
			// file is being upgraded
			if (newSettings.getPermissionIfUpgradingProjectFile(getProject()))
			{

				// validate edits to the project description file
				if (canEditDescriptionFile())
				{

					// do it
					doSetProjectDescription(newSettings, monitor);
					// Settings are applied in memory before they are saved. If saving fails, the
					// new settings stay active but no event is fired.
					newSettings.saveDescription(getProject(),
					        monitor == null ? null : new SubProgressMonitor(
					                monitor, 3));
					didIt = true;
				}
			}
		}
		finally
		{
			if (monitor != null) monitor.done();
		}

		if (didIt)
		{
			// send off a description changed event now that we have everything
			// loaded
			FlexProjectCore.getDefault().fireProjectDescriptionChanged(this,
			        oldSettings);
		}
	}

	/**
	 * Follows the work required to set a new project description (i.e.
	 * everything but saving the description on disk).
	 * 
	 * @param newSettings the new description.
	 * @param monitor a progress monitor to apprise of our progress.
	 * @throws CoreException On errors.
	 */
	protected void doSetProjectDescription(ActionScriptProjectSettings newSettings,
	        IProgressMonitor monitor) throws CoreException
	{
		assert newSettings != null;
		IActionScriptProjectSettings oldSettings;

		// The description is swapped while holding the nature's lock, which is the same lock
		// getProjectSettingsClone uses.
		synchronized (actionScriptNature)
		{
			oldSettings = description;
			description = newSettings;
		}

		// The link is refreshed so lookups see the project with its new settings before the
		// dependent updates run.
		ActionScriptCore.linkToEclipseProject(this, actionScriptNature
				.getProject(), false);

		updateToolCompileSettings(oldSettings, monitor);
	}

	/**
	 * Reflect changes of the project description in the output folder, the
	 * trust file, the HTML template folder and the project references.
	 * 
	 * @param oldDescription The previous project description (may be null).
	 * @param monitor The progress monitor to use (may be null).
	 * @throws CoreException The resources causing the description to be
	 * invalid.
	 */
	private void updateToolCompileSettings(
	        IActionScriptProjectSettings oldDescription, IProgressMonitor monitor)
	        throws CoreException
	{
		if (monitor == null)
			monitor = new NullProgressMonitor();
		monitor
		        .beginTask(
		                Messages
		                        .getString("ActionScriptProject.updatingCompilerSettings"), 12); //$NON-NLS-1$

		// 3
		DirectoryCreator creator = new DirectoryCreator(this);

		try
		{
			// A change in the configured folder path is checked first. A change in its absolute
			// location alone, for example when the project moves, is handled second.
			if (outputFolderChanged(oldDescription))
			{

				// new directories created
				creator.createOutputDirectory(new SubProgressMonitor(monitor,
				        3));

				// delete old output folder if it is safe to do so
				if (canDeleteOutputDirectory(oldDescription))
				{
					// The old folder is deleted only when it does not contain the new output
					// folder.
					deleteOutputDirectory(oldDescription, new SubProgressMonitor(
					        monitor, 3));
				}
				updateProjectTrustFile(monitor);
			}
			else if (outputFolderLocationChanged(oldDescription))
			{
				// old directory deleted
				deleteOutputDirectory(oldDescription, new SubProgressMonitor(
				        monitor, 3));

				// new directories created
				creator.createOutputDirectory(new SubProgressMonitor(monitor,
				        3));
				updateProjectTrustFile(monitor);
			}

			// redeploy the html template folder if the html wrapper
			// options changed
			if (oldDescription != null
					&& htmlTemplateOptionsChanged(oldDescription))
			{
				updateHtmlTemplateFolder(new SubProgressMonitor(monitor, 3));
			}

			updateDynamicProjectReferences(new SubProgressMonitor(monitor, 3));
		}
		finally
		{
			monitor.done();
		}
	}

	public void updateDynamicProjectReferences(IProgressMonitor monitor)
	        throws CoreException
	{
		monitor
		        .beginTask(
		                Messages
		                        .getString("ActionScriptProject.updatingProjectReferences"), 3); //$NON-NLS-1$

		try
		{
			final IProject project = getProject();
			final IProjectDescription description = project.getDescription();
			IProject[] oldDynamicReferences = description
			        .getDynamicReferences();
			assert getProjectSettings() != null;
			final IProject[] newDynamicReferences = getProjectSettings()
			        .computeDynamicReferences();
			boolean referencesChanged = !areProjectListsIdentical(
			        oldDynamicReferences, newDynamicReferences);

			if (referencesChanged)
			{
				// The reference update runs in a separate job because it needs a rule on the
				// workspace root that the current caller may not hold.
				final Job job = new Job(
				        Messages
				                .getString("ActionScriptProject.updatingReferencedProjectsBasedOnLibpath.jobTitle")) //$NON-NLS-1$
				{
					@Override
					protected IStatus run(IProgressMonitor monitor)
					{
						IStatus status = Status.OK_STATUS;
						try
						{
							// The job writes the description that was read before scheduling, so
							// project changes made in between could be overwritten.
							description
							        .setDynamicReferences(newDynamicReferences);
							project.setDescription(description,
							        new SubProgressMonitor(monitor, 3));
						}
						catch (CoreException e)
						{
							status = e.getStatus();
						}
						return status;
					}
				};

				final IWorkspace workspace = project.getWorkspace();
				job.setRule(workspace.getRuleFactory().modifyRule(
				        workspace.getRoot()));

				// suppresses the progress monitor UI
				job.setSystem(true);
				job.schedule();
				monitor.worked(3);
			}
			else
			{
				monitor.worked(3);
			}
		}
		finally
		{
			monitor.done();
		}
	}

	private static boolean areProjectListsIdentical(IProject[] projectList1,
	        IProject[] projectList2)
	{
		boolean equal = true;

		// The comparison depends on order: the same projects in a different order count as
		// changed.
		if (projectList1.length == projectList2.length)
		{
			for (int i = 0; i < projectList1.length; i++)
			{
				if (!projectList1[i].equals(projectList2[i]))
				{
					equal = false;
					return equal;
				}
			}
		}
		else
		{
			equal = false;
		}
		return equal;
	}

	/**
	 * Check to see if the HTML template options changed between the new and old
	 * project.
	 * 
	 * @param oldDescription The last saved description.
	 * @return true if one or more template option changed.
	 */
	private boolean htmlTemplateOptionsChanged(
	        IActionScriptProjectSettings oldDescription)
	{
		IActionScriptProjectSettings newDescription = getProjectSettings();

		// Check to see if the generate HTML wrapper option changed.
		boolean generateHTMLWrappers = newDescription.isGenerateHTMLWrappers();
		if (oldDescription.isGenerateHTMLWrappers() != generateHTMLWrappers)
		{
			return true;
		}
		
		if (generateHTMLWrappers)
		{
			
			// Check to see if the player version check option changed.
			// Check to see if the history enable option changed.
			// Check to see if the express install option changed; this is
			// only checked when the version check is enabled.

			boolean isHTMLPlayerVersionCheck = newDescription.isHTMLPlayerVersionCheck();
			if (oldDescription.isHTMLPlayerVersionCheck() != isHTMLPlayerVersionCheck)
			{
				return true;
			}

			boolean isEnableHistoryManagement = newDescription
					.isEnableHistoryManagement();
			if (oldDescription.isEnableHistoryManagement() != isEnableHistoryManagement)
			{
				return true;
			}
			// The express install setting matters only when the version check is on, so changes to
			// it are ignored otherwise.
			if (isHTMLPlayerVersionCheck
					&& oldDescription.isHTMLExpressInstall() != newDescription.isHTMLExpressInstall())
			{
				return true;
			}
		}

		// check if sdk changed
		String oldsdk = oldDescription.getFlexSDKName();
		String newsdk = newDescription.getFlexSDKName();
		// An SDK change is detected only when both names are non-null. Going from no SDK to an
		// SDK, or the reverse, is not treated as a change.
		if (oldsdk != null && newsdk != null)
		{
			if (!oldsdk.equals(newsdk))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Get a clone of the current project description object. Clients can use
	 * this method to create a clone of the description, make any changes they
	 * need, then update the description using
	 * <code>setProjectDescription</code>.
	 * 
	 * @return A clone of the project description object, or null if there is no
	 * project description available.
	 */
	public IMutableActionScriptProjectSettings getProjectSettingsClone()
	{
		// The clone is made while holding the lock so it cannot interleave with a swap in
		// doSetProjectDescription.
		synchronized (actionScriptNature)
		{
			if (description == null) return null;
			return description.createClone();
		}
	}

	/**
	 * Get the project description object. This method will return the current
	 * project description object without a clone. The caller should treat the
	 * returned object as read-only. To make changes, clients should get a copy
	 * of the project description using <code>getProjectSettingsClone</code>,
	 * make changes, then call <code>setProjectDescription</code> to update it.
	 * 
	 * @return the project description object.
	 */
	public IActionScriptProjectSettings getProjectSettings()
	{
		return description;
	}

	/**
	 * Converts the full path of a resource to the path relative to the main
	 * source container. For example, project testProject has a main source
	 * container "src". If you call
	 * getMainSourceRelativePath(testProject/src/subfolder/file.as) it will
	 * return subfolder/file.as
	 * 
	 * @param file The file to convert to relative path
	 * @return The relative path from the main source container to the given
	 * file or container.
	 */
	public IPath getMainSourceRelativePath(IResource file)
	{
		IPath fullSrcPath = getMainSourceContainer().getFullPath();
		IPath fileFullPath = file.getFullPath();

		return PathUtils.absoluteToRelative(fileFullPath, fullSrcPath);
	}

	/**
	 * Make a path for the file relative to any of the source containers.
	 * 
	 * @param file File to convert.
	 * @return Source container relative path.
	 */
	public IPath makeSourceRelativePath(IResource file)
	{
		IContainer[] sourceRoots = getSourceContainers();
		for (int i = 0; i < sourceRoots.length; i++)
		{
			// The first source container whose location is a prefix wins. If none matches, the
			// absolute location is returned unchanged.
			if (sourceRoots[i].getLocation().isPrefixOf(file.getLocation()))
				return PathUtils.absoluteToRelative(file.getLocation(),
				        sourceRoots[i].getLocation());
		}
		return file.getLocation();
	}

	/**
	 * Is the given container a source container.
	 * 
	 * @param container to check for sourcecontainership.
	 * @return <code>true</code> if it is a source container.
	 */
	public boolean isSourceContainer(IContainer container)
	{
		IContainer[] sourceRoots = getSourceContainers();
		for (int i = 0; i < sourceRoots.length; i++)
		{
			if (sourceRoots[i].equals(container)) return true;
		}
		return false;
	}

	/**
	 * Finds the resource at the given path relative to any source container.
	 * 
	 * @param relativePath Source relative path.
	 * @return The first matching resource, or null if none is found.
	 */
	public IResource resolveSourcePath(String relativePath)
	{
		IContainer[] srcContainers = getSourceContainers();

		for (int i = 0; i < srcContainers.length; ++i)
		{
			// Containers are searched in order, main source first, so the main folder takes
			// precedence for duplicate relative paths.
			IResource tmpRes = srcContainers[i].findMember(relativePath);
			if (tmpRes != null)
				return tmpRes;
		}
		return null;
	}

	/**
	 * Create a core exception with an exception and message.
	 * 
	 * @param message Exception message.
	 * @param e Pre-existing exception.
	 */
	protected static CoreException createCoreException(String message,
	        Throwable e)
	{
		// The status code 43 and the plugin's bundle id identify errors created by this class.
		return new CoreException(new Status(IStatus.ERROR, FlexProjectCore
		        .getDefault().getBundle().getSymbolicName(),
		        43, message, e));
	}

	/**
	 * Adds any identifiable natures to the project that are necessary to
	 * support ActionScript
	 */
	protected void addNatures(IProject project, IProgressMonitor monitor)
	        throws CoreException
	{
		// add ActionScript/Nature
		if (!project.hasNature("com.adobe.flexbuilder.project.actionscriptnature")) //$NON-NLS-1$
		{
			IProjectDescription eclipseProjDescr = project.getDescription();

			ActionScriptProject.addNature(eclipseProjDescr,
			        "com.adobe.flexbuilder.project.actionscriptnature"); //$NON-NLS-1$
			// The nature is added only when missing, so the description is rewritten only when
			// needed.
			project.setDescription(eclipseProjDescr, IResource.NONE, monitor == null ? null
					: new SubProgressMonitor(monitor, 3));
		}

		// set the ActionScript Nature of this object
		setActionScriptNature((ActionScriptNature) project
		        .getNature("com.adobe.flexbuilder.project.actionscriptnature")); //$NON-NLS-1$
	}

	public boolean isApplication(IFile file)
	{
		if (file == null) return false;
		IFile[] applicationFiles = getApplicationFiles();
		for (int i = 0; i < applicationFiles.length; i++)
		{
			if (file.equals(applicationFiles[i])) return true;
		}
		return false;
	}

	public boolean isMainApplication(IFile file)
	{
		IFile main = getMainApplication();
		if (main == null) return false;
		return main.equals(file);
	}

	@Override
	public String toString()
	{
		return getProject().toString();
	}

	public IFlexSDKFilter getFlexSDKFilter()
	{
		return ActionScriptProjectSettings.FLEX_SDK_FILTER;
	}

	public boolean supportsApplications()
	{
		return true;
	}

	public boolean supportsFXP()
	{
		return false;
	}

	public boolean shouldLoadIntoDesignView(IPath swc)
	{
		String lastSegment = swc.lastSegment();
		IFlexSDK sdk = getProjectSettings().getFlexSDK();
		if (sdk == null)
		{
			return true;
		}

		IPath flexLibPath = sdk.getLocation();
		// For libraries inside the SDK location, the names below are excluded from design view.
		// Outside the SDK, only the data service and serializer libraries are excluded.
		if (swc.matchingFirstSegments(flexLibPath) == flexLibPath
		        .segmentCount())
		{

			if (lastSegment.equalsIgnoreCase("playerglobal.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("framework.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("framework_rb.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("flex.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("automation.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("automation_rb.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("automation_agent.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("automation_agent_rb.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("automation_air.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("charts.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("datavisualization.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("datavisualization_rb.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("automation_charts.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("automation_dmv.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("automation_flashflexkit.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("qtp.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("qtp_air.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("qtp_air_rb.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("rpc.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("rpc_rb.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("utilities.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("fds.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("fds_rb.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("airglobal.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("airframework.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("airframework_rb.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("airspark.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("airspark_rb.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("applicationupdater.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("applicationupdater_ui.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("servicemonitor.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("airfds.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("netmon.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("playerfds.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("spark.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("spark_rb.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("sparkskins.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("textLayout.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("osmf.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("flash-integration.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("mx.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("mobilecomponents.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("spark_dmv.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("core.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("authoringsupport.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("advancedgrids.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("charts.swc") //$NON-NLS-1$
			)
			{
				return false;
			}
		}
		else
		{
			// Libraries outside the SDK location

			if (lastSegment.equalsIgnoreCase("fds.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("fds_rb.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("airfds.swc") || //$NON-NLS-1$
					lastSegment.equalsIgnoreCase("playerfds.swc") //$NON-NLS-1$
			)
			{
				return false;
			}

			if (lastSegment.equalsIgnoreCase("serializers.swc")) //$NON-NLS-1$
			{
				return false;
			}
		}
		return true;
	}

	public void refreshProjectSettings(IProgressMonitor monitor)
	        throws CoreException
	{
		if (monitor != null)
		{
			monitor
			        .beginTask(
			                Messages
			                        .getString("ActionScriptProject.settingProjectDescription"), 2); //$NON-NLS-1$
			// 1
			monitor.worked(1);
		}

		// save off the last description for delta comparison
		IActionScriptProjectSettings oldSettings = description;

		// Unlike setProjectDescription, this reloads the description from the project and applies
		// it without saving and without asking permission.
		doSetProjectDescription(createDescription(), monitor);

		if (monitor != null) monitor.done();

		// send off a description changed event now that we have everything
		// loaded
		FlexProjectCore.getDefault().fireProjectDescriptionChanged(this,
		        oldSettings);
	}

	public IFile getFile(IPath location) throws CoreException
	{
		IPath projectLocation = getProject().getLocation();
		// Locations under the project resolve directly. Otherwise linked top-level folders are
		// searched by prefix, and linked files by exact location.
		if (projectLocation.isPrefixOf(location))
			return getProject().getFile(
			        PathUtils.absoluteToRelative(location, projectLocation));
		IResource[] members = getProject().members();
		for (int i = 0; i < members.length; i++)
		{
			if (!members[i].isLinked()) continue;
			IPath linkLocation = members[i].getLocation();
			if (members[i] instanceof IContainer)
			{
				IContainer container = (IContainer) members[i];
				if (linkLocation.isPrefixOf(location))
				{
					return container.getFile(PathUtils.absoluteToRelative(
					        location, linkLocation));
				}
			}
			else if (members[i] instanceof IFile)
			{
				if (linkLocation.equals(location)) return (IFile) members[i];
			}
		}
		// Null means the location is not inside the project or any of its top-level links.
		return null;
	}

	public boolean isDescendentOfSourceContainer(IContainer folder)
	{
		IContainer[] containers = getSourceContainers();
		for (int i = 0; i < containers.length; i++)
		{
			if (PathUtils.isDescendantOfOrEqual(containers[i], folder, false)) return true;
		}
		return false;
	}
	
	protected void updateHtmlTemplateFolderSDK3(IProgressMonitor monitor)
	        throws CoreException
	{
		IWorkspaceRunnable runnable = new IWorkspaceRunnable()
		{
			public void run(IProgressMonitor monitor) throws CoreException
			{

				String taskName = MessageFormat
				        .format(
				                Messages
				                        .getString("ActionScriptProject.creatingHtmlTemplateDirectory"), new Object[] { "html-template" }); //$NON-NLS-1$
				monitor.beginTask(taskName, 17);
				try
				{
					final IFolder folder;
					folder = getProject().getFolder("html-template");

					final IActionScriptProjectSettings projectDescription = getProjectSettings();
					
					// The three flags select one of six template folders: with the version check,
					// express install or client-side detection; without it, no detection. Each of
					// these exists in a plain form and a with-history form.
					String sourceFolderName;
						if (projectDescription.isHTMLPlayerVersionCheck()) {
							if (projectDescription.isHTMLExpressInstall()) {
								if (projectDescription.isEnableHistoryManagement()) {
									sourceFolderName = EXPRESS_INSTALLATION_HISTORY_FOLDER;
								} else {
									sourceFolderName = EXPRESS_INSTALLATION_FOLDER;
								} 
							} else {
								if (projectDescription.isEnableHistoryManagement()) {
									sourceFolderName = CLIENT_SIDE_DETECTION_HISTORY_FOLDER;
								} else {
									sourceFolderName = CLIENT_SIDE_DETECTION_FOLDER;
								}	
							}							
						} else {							
							if (projectDescription.isEnableHistoryManagement()) {
								sourceFolderName = NO_PLAYER_DETECTION_HISTORY_FOLDER;
							} else {
								sourceFolderName = NO_PLAYER_DETECTION_FOLDER;
							}								
						}
						
					// Get templates folder from FlexProjectCore.
					FlexProjectCore.getDefault()
					        .ensureDefaultHTMLTemplatesCopied(
					                new SubProgressMonitor(monitor, 5));

					IFlexSDK sdk = projectDescription.getFlexSDK();
					if (sdk == null)
						return;

					String stateLocation = null;
					String defaultStateLocation = "html-templates/Flex Builder Default";
					if (sdk.isLocal())
						stateLocation = "html-templates/" + sdk.getName();
					else
						stateLocation = defaultStateLocation;
					File htmlTemplatesFolder = new ResourceLocalizer()
				        .getFileInStateLocation(FlexProjectCore
				                .getDefault(), stateLocation);

					boolean htmlTemplatesOK = false;
					if (htmlTemplatesFolder.exists()
					        && htmlTemplatesFolder.canRead())
					{
						String[] list = htmlTemplatesFolder.list();
						// A state folder that exists but is empty counts as unusable, and the
						// default templates are used instead.
						if (list.length > 0) htmlTemplatesOK = true;
					}
					if (!htmlTemplatesOK)
						htmlTemplatesFolder = new ResourceLocalizer().getFileInStateLocation(FlexProjectCore.getDefault(), defaultStateLocation);
					File sourceFolder = new File(htmlTemplatesFolder,
					        sourceFolderName);
					final IFolder destFolder = getProject().getFolder(
					        "html-template"); //$NON-NLS-1$

					if (projectDescription.isGenerateHTMLWrappers())
					{
						DirectoryCreator.createAncestors(folder,
						        new SubProgressMonitor(monitor, 1), true);							    

						if (!folder.exists())
							folder.create(true, true,
							        new SubProgressMonitor(monitor, 1));
						else
							monitor.worked(1);
						deleteFolderContents(destFolder, new SubProgressMonitor(
						        monitor, 5));		
						copyFolder(sourceFolder, destFolder,
						        new SubProgressMonitor(monitor, 5));
					}
					else 
					{
						if (folder.exists())
							folder.delete(true, new SubProgressMonitor(monitor,
							        12));
						else
							monitor.worked(12);
					}

				}
				finally
				{
					monitor.done();
				}
			}
		};

		IWorkspace workspace = getProject().getWorkspace();
		FlexWorkspaceRunner.run(runnable, workspace.getRuleFactory()
		        .createRule(getProject().getFolder("html-template")),
		        0, monitor);
	}
	
	/**
	 * Copy a folder and its contents. Recurse downwards as well.
	 * 
	 * @param sourceFolder Source folder to copy.
	 * @param folder Folder to copy to.
	 * @param monitor Progress monitor.
	 * @throws CoreException
	 */
	private static void copyFolder(File sourceFolder, IFolder folder,
	        SubProgressMonitor monitor) throws CoreException
	{
		if (sourceFolder.exists())
		{
			File[] files = sourceFolder.listFiles();
			monitor
			        .beginTask(
			                Messages.getString("ActionScriptProject.copyingFolder"), //$NON-NLS-1$
			                files.length + 1);
			try
			{
				// Creating the destination folder if not present
				if (! folder.exists())
					folder.create(true, true, new SubProgressMonitor(monitor, 1));
				else
					monitor.worked(1);

				// Iterating for each file in the source folder
				for (int i = 0; i < files.length && !monitor.isCanceled(); i++)
				{
					// If the item is a subfolder, copying the contents of the
					// folder and recursively call the copy folder function for each folder
					if (files[i].isDirectory())
					{
						copyFolder(files[i], folder.getFolder(files[i]
					        .getName()), new SubProgressMonitor(monitor, 1));
					}
					else
					{								
						InputStream in = null;
						try
						{
								in = new FileInputStream(files[i]);
		
								folder.getFile(files[i].getName()).create(new BufferedInputStream(in), true,
						        new SubProgressMonitor(monitor, 1));
								
								if (files[i].getName().equals("index.template.html")) { //$NON-NLS-1$
									replaceLineEndings(folder.getFile(files[i].getName()));
								}
						}
						catch (FileNotFoundException e)
						{
						GlobalLog.log("Error copying folder", e); //$NON-NLS-1$
						}
						finally
						{
							if (in != null)
							{
								try
								{
									in.close();
								}
								catch (IOException e)
								{
									GlobalLog.log("Error copying folder",
									        e); //$NON-NLS-1$
								}
							}
						}
					}
				}
			}
			finally
			{
				monitor.done();
			}
		}
	}
	
	/**
	 * Whether the project supports only MX; always false for this project type.
	 * @return boolean
	 */
	public boolean isSDK4MXOnlyProject()
	{
		return false;
	}
	
	/**
	 * Whether the project supports only Spark; always false for this project type.
	 * @return boolean
	 */
	public boolean isSDK4SparkOnlyProject()
	{
		return false;
	}
}
