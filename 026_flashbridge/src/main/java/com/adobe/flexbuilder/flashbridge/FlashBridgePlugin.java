package com.adobe.flexbuilder.flashbridge;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexbuilder.project.compiler.ProblemType;
import com.adobe.flexbuilder.project.compiler.internal.ProblemManager;
import com.adobe.flexbuilder.project.compiler.internal.ProblemSeverity;
import com.adobe.flexbuilder.util.FlashPlayerVersion;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.nativelibs.BridgeTalkInterface;
import com.adobe.flexide.nativelibs.IBridgeTalkMessageListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.IBreakpointsListener;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.osgi.framework.BundleContext;

/**
 * Adobe Flash Bridge plug-in class
 *
 */
public class FlashBridgePlugin extends AbstractUIPlugin implements IStartup, 
																	IResourceChangeListener, 
																	IBreakpointsListener, 
																	IBridgeTalkMessageListener, 
																	IPerspectiveListener
{
	// The plug-in ID
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.flashbridge"; //$NON-NLS-1$

	// Constants for Flash Pro perspective
	public static final String PERSPECTIVE_DEV_ID = "com.adobe.flexbuilder.editors.mxml.ui.perspectives.development"; //$NON-NLS-1$

	// Constants for BridgeTalk messages
	public static final String FLASH_PREFIX = "flash-"; //$NON-NLS-1$
	public static final String ERROR_PREFIX = "ERROR"; //$NON-NLS-1$
	public static final String FLASH_BT_INIT = "fb.init"; //$NON-NLS-1$
	public static final String FLASH_BT_BRINGTOFRONT = "fb.bringToFront"; //$NON-NLS-1$
	public static final String FLASH_BT_LOADCOMPILERERRORS = "fb.loadCompilerErrors"; //$NON-NLS-1$
	public static final String FLASH_BT_EDITCLASS = "fb.editClass"; //$NON-NLS-1$
	public static final String FLASH_BT_SETFLABUILDPATHS = "fb.setFLABuildPaths"; //$NON-NLS-1$
	public static final String FLASH_BT_SETAPPCONFIG = "fb.setAppConfig"; //$NON-NLS-1$

	// Latest version of Flash Pro
	public static final Double FLASH_LATEST_VERSION = Double.valueOf(11.5); 

	// The shared instance
	private static FlashBridgePlugin plugin;
		
	// Whether or not Flash actions are disabled
	private boolean flashActionsHidden = false;
	
	// Whether or not there are listeners registered
	private boolean breakpointsListenerIsRegistered = false;
	private boolean btListenerIsRegistered = false;
	
	// BridgeTalk scripts that have been queued
	private ArrayList<String> queuedScripts;
	
	// Label Decorator
	private FlashProApplicationLabelDecorator labelDecorator;
	
	// Listeners for FlashPro Build Paths
	private HashSet<IFlashProBuildPathsListener> buildPathsListeners;
	
	// Storage for errors from export
	private Hashtable<String, ProblemManager> problemManagers;
	private HashSet<String> projectsInExport;
	
	// Whether or not we're in an SWF export
	private boolean inSWFExport;
	
	// Storage for whether Flash Pro is installed or not
	private boolean isFlashProInstalled;
	private boolean isFlashProEnabled;
	
	// String version of latest Flash Pro version
	private String latestFlashProVersionStr;
	
	// Whether or not to listen for external project preferences changes
	private boolean listenForExternalPrefsChange; 

	/**
	 * The constructor
	 */
	public FlashBridgePlugin() 
	{
		queuedScripts = new ArrayList<String>();
		problemManagers = new Hashtable<String, ProblemManager>();
		projectsInExport = new HashSet<String>();
		buildPathsListeners = new HashSet<IFlashProBuildPathsListener>();
		inSWFExport = false;
		isFlashProInstalled = false;
		isFlashProEnabled = true;
		latestFlashProVersionStr = "flash"; //$NON-NLS-1$
		listenForExternalPrefsChange = true;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception 
	{
		super.start(context);
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception 
	{
		registerListeners(false);
		registerBridgeTalkListener(false);
		
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if (workspace != null)
		{
			workspace.removeResourceChangeListener(FlashBridgePlugin.getDefault());
		}
		
		if (labelDecorator != null)
		{
			labelDecorator.dispose();
		}
		
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static FlashBridgePlugin getDefault() 
	{
		return plugin;
	}
	
	/** 
	 * Returns whether or not Flash actions are disabled
	 * @return true if Flash actions are disabled, false otherwise
	 */
	public boolean flashActionsAreHidden()
	{
		return flashActionsHidden;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup()
	{
		// The workbench makes its own instance of the startup class; the state belongs to the
		// plug-in's shared instance, which every caller reads through getDefault().
		if (plugin != null && plugin != this)
		{
			plugin.earlyStartup();
			return;
		}
		
		// Check if Flash Pro is installed
		checkFlashProIsInstalled();
		
		// Set up the label decorator, actions and listeners on the UI thread
		Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{	
					// Add label decorator
					if (labelDecorator == null)
					{
						labelDecorator = new FlashProApplicationLabelDecorator();
					}
					
				 	// Determine whether to show or hide Flash actions
					boolean workspaceHasFlashPro = FlashProProjectUtils.workspaceHasFlashProNature(null);
					if (workspaceHasFlashPro)
					{
						showFlashActions(true, true);
					}
					else
					{
						showFlashActions(false, false);
					}
					
				 	if (getFlashProInstalled() == true)
				 	{
						// Add the resource listener
						IWorkspace workspace = ResourcesPlugin.getWorkspace();
						if (workspace != null)
						{
							workspace.addResourceChangeListener(getDefault(),
																IResourceChangeEvent.POST_CHANGE | 
																IResourceChangeEvent.PRE_CLOSE | 
																IResourceChangeEvent.PRE_DELETE);
						}
						
						// Register for BridgeTalk messages	
						registerBridgeTalkListener(true);
						
						// Determine app configuration
						getAppConfig();
					}
					
					// Add perspective listener
					IWorkbench workbench = PlatformUI.getWorkbench();
					if (workbench == null)
					{
						return;
					}
					
					IWorkbenchWindow [] windows = workbench.getWorkbenchWindows();
					if (windows == null)
					{
						return;
					}
					
					for (IWorkbenchWindow workbenchWindow : windows)
					{
						workbenchWindow.addPerspectiveListener(FlashBridgePlugin.this);
					}
				}
			});
	}
	
	/**
	 * Adds or removes listeners to
	 * non-Flash Pro projects.
	 * 
	 * @param enable whether to enable the listeners
	 */
	public void registerListeners(boolean enable)
	{
		// Add breakpoints listener, or remove from non-Flash Pro projects
		registerBreakpointsListener(enable);
	}
	
	/**
	 * Enables or disables Flash Pro actions
	 * 
	 * @param show whether to show the actions
	 * @param forceUpdate whether to force the update
	 */
	public void showFlashActions(final boolean show, final boolean forceUpdate)
	{
		// If we're setting/clearing Flash Pro actions and the current state
		// differs from the requested state, then go ahead and do that.  But 
		// also check forceUpdate in the case where we received an invisible
		// project, but the actions are currently hidden anyway, so the 
		// requested state will return false, but we need to go ahead and
		// do the update anyway.
		if (flashActionsHidden != show && !forceUpdate)
		{
			return;
		}

		// Show/hide actions
		Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					// Remove actions from all other perspectives
					IWorkbench workbench = PlatformUI.getWorkbench();
					if (workbench == null)
					{
						return;
					}
					
					IWorkbenchWindow [] windows = workbench.getWorkbenchWindows();
					if (windows == null)
					{
						return;
					}
					
					for (IWorkbenchWindow workbenchWindow: windows)
					{
						IWorkbenchPage [] pages = workbenchWindow.getPages();
						for (IWorkbenchPage page: pages)
						{
							IPerspectiveDescriptor perspective = page.getPerspective();
							if (show && 
								(perspective != null) && 
								(perspective.getId().equals(PERSPECTIVE_DEV_ID)))
							{
								page.showActionSet("com.adobe.flexbuilder.flashbridge.actionSet"); //$NON-NLS-1$
								// The flag is written for each page, so after the loop it reflects
								// the last page visited.
								flashActionsHidden = false;
							}
							else 
							{
								page.hideActionSet("com.adobe.flexbuilder.flashbridge.actionSet"); //$NON-NLS-1$
								flashActionsHidden = true;
							}
						}
					}
					
					// Register listeners
					registerListeners(!flashActionsHidden);
				}
			});
	}
	
	/**
	 * Convenience method to add or remove breakpoint listeners
	 * 
	 * @param enable whether to enable or disable the breakpoint listener
	 */
	public void registerBreakpointsListener(boolean enable)
	{
		// If we're already registered, and the request isn't to change
		// that, just exit
		if (enable == breakpointsListenerIsRegistered)
		{
			return;
		}
		
		// Add/remove breakpoint listener
		breakpointsListenerIsRegistered = enable;
		IBreakpointManager breakpointManager = DebugPlugin.getDefault().getBreakpointManager();
		if (breakpointManager != null)
		{
			if (enable)
			{
				breakpointManager.addBreakpointListener(this);
			}
			else
			{
				breakpointManager.removeBreakpointListener(this);
			}
		}
					
	}
	
	/**
	 * Convenience method to add or remove the BridgeTalk listener
	 * 
	 * @param enable whether to enable or disable the BridgeTalk listener
	 */
	public void registerBridgeTalkListener(boolean enable)
	{
		// If we're already registered, and the request isn't to change
		// that, just exit
		if (enable == btListenerIsRegistered)
		{
			return;
		}
		
		// BridgeTalk listening is started once and is not stopped when the listener is removed.
		btListenerIsRegistered = enable;
		if (enable)
		{
			// Add BridgeTalk listener
			BridgeTalkInterface.registerMessageListener(this);
			if (!BridgeTalkInterface.isListeningForMessages())
			{
				BridgeTalkInterface.startListeningForMessages();
			}
		}
		else
		{
			// Remove the BridgeTalk listener
			BridgeTalkInterface.removeMessageListener(this);
		}
					
	}
	
	/**
	 * @param project IProject object for the deleted project
	 */
	private void deleteProject(IProject project)
	{
		// If we're deleting the project, delete the temporary file as well
		File deleteFile = FlashProProjectUtils.getDeleteFile(project);
		if ((deleteFile != null) && (deleteFile.exists()))
		{
			deleteFile.delete();
		}			
		
		// Determine whether to show or hide Flash actions
		showFlashActions(FlashProProjectUtils.workspaceHasFlashProNature(project), false);
		
		// Remove the problem manager
		String projectName = project.getName();
		ProblemManager problemManager = problemManagers.get(projectName); 
		// The manager is removed only if it belongs to this very project object, not merely to a
		// project of the same name.
		if ((problemManager != null) && (problemManager.getProject() == project))
		{
			problemManagers.remove(projectName);
		}
	}
	
	/**
	 * @param delta IResourceDelta from the movement
	 * @param movedPaths receives the source and destination paths of the moved file
	 * @param projects receives the source and destination projects of the moved file
	 * @return true if an FLA/XFL file move was found
	 */
	private boolean moveResource(IResourceDelta delta, IPath [] movedPaths, IProject [] projects)
	{
		// If this is an FLA/XFL added by a move, grab the path it was moved from
		IResource resource;
		if (delta.getKind() == IResourceDelta.ADDED)
		{
			// MOVED_FROM marks the added half of a move; the source path is kept in slot 0 and the
			// destination project in slot 1.
			if ((delta.getFlags() & IResourceDelta.MOVED_FROM) > 0)
			{
				IPath path = delta.getMovedFromPath();
				path = path.makeRelative();
				
				String pathExt = path.getFileExtension();
				if ((pathExt != null) && 
					(pathExt.equalsIgnoreCase("fla") || (pathExt.equalsIgnoreCase("xfl")))) //$NON-NLS-1$ //$NON-NLS-2$
				{
					movedPaths[0] = path;
					resource = delta.getResource();
					if (resource != null)
					{
						projects[1] = resource.getProject();
						return true;
					}
				}
			}
		}
		else if (delta.getKind() == IResourceDelta.REMOVED) // Check if this is an FLA/XFL removed by a move
		{
			// MOVED_TO marks the removed half; the destination path goes in slot 1 and the source
			// project in slot 0.
			if ((delta.getFlags() & IResourceDelta.MOVED_TO) > 0)
			{
				IPath path = delta.getMovedToPath();
				path = path.makeRelative();
				
				String pathExt = path.getFileExtension(); 
				if ((pathExt != null) && 
					(pathExt.equalsIgnoreCase("fla") || (pathExt.equalsIgnoreCase("xfl")))) //$NON-NLS-1$ //$NON-NLS-2$
				{
					movedPaths[1] = path;
					resource = delta.getResource();
					if (resource != null)
					{
						projects[0] = resource.getProject();
						return true;
					}
				}
			}
		}
		
		// Check the children of the delta, just in case the FLA/XFL is a child of another resource
		IResourceDelta [] children = delta.getAffectedChildren();
		int numChildren = children.length;
		int index = 0;							
		boolean retValue = false;
		for (index = 0; index < numChildren; index++)
		{
			if (moveResource(children[index], movedPaths, projects))
			{
				retValue = true;
			}
		} 
					
		return retValue;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
	 */
	public void resourceChanged(IResourceChangeEvent event) 
	{
		final int type = event.getType();
		
		// If this is a project removal or deletion, and if the project has a Flash Pro nature,
		// then do the necessary cleanup
		if ((type == IResourceChangeEvent.PRE_DELETE) || (type == IResourceChangeEvent.PRE_CLOSE))
		{
			// If the resource that's being deleted is a project, do the deletion
			IResource resource = event.getResource();
			if (resource.getType() == IResource.PROJECT)
			{
				// Delete the project (nature status 1: project has the Flash Pro nature)
				if (FlashProProjectUtils.getFlashProNatureStatus((IProject) resource) == 1)
				{
					FlashBridgePlugin plugin = FlashBridgePlugin.getDefault();
					if (plugin != null)
					{
						plugin.deleteProject((IProject) resource);
					}
				}
			}
		}
		else if (type == IResourceChangeEvent.POST_CHANGE)
		{
			// If the resource that's been changed is any parent of a Flash Pro project, then
			// check whether the Flash Pro nature has been added/removed
			IResourceDelta delta = event.getDelta();
			if (delta != null)
			{
				// First check whether the Flash Pro nature has been added
				if (delta.getKind() == IResourceDelta.CHANGED)
				{
					// Check the children of this resource
					IResourceDelta[] children = delta.getAffectedChildren();
					// Only a delta with exactly one changed child, such as a single project being
					// opened, is examined here.
					if ((children != null) && (children.length == 1))
					{
						// Get the first child of this resource, and see if it's a project
						IResourceDelta child = children[0];
						if ((child.getFlags() & IResourceDelta.OPEN) > 0)
						{
							// Check whether the project now has a Flash Pro nature
							IResource childResource = child.getResource();
							if ((childResource != null) && (childResource.getType() == IResource.PROJECT))
							{
								IProject project = (IProject) childResource;
								if (FlashProProjectUtils.getFlashProNatureStatus(project) == 1)
								{
									showFlashActions(true, false);
									return;
								}
							}
						}
						else if (child.getKind() == IResourceDelta.CHANGED)
						{
							if (listenForExternalPrefsChange)
							{
								checkForExternalPrefsChange(child);
							}
						}
					}

					// Now check whether a FLA/XFL file has been moved to/from a Flash Pro project
					IPath [] movedPaths = new IPath[2];
					IProject [] projects = new IProject[2];
					if (moveResource(delta, movedPaths, projects))
					{
						// We have an FLA/XFL file move, check if it was for a Flash Pro project
						if ((movedPaths[0] != null) && (movedPaths[1] != null) &&
							(projects[0] != null) && (projects[1] != null) &&
							FlashProProjectUtils.workspaceHasFlashProNature(null))
						{
							final IPath [] filePaths = movedPaths;
							final IProject [] moveProjectStrings = projects;
							
							UIJob job = new UIJob("Processing File Move") //$NON-NLS-1$
							{
								public IStatus runInUIThread(IProgressMonitor monitor)
								{
									FlashProProjectUtils.moveFlashProFile(filePaths[0], filePaths[1],
																		  moveProjectStrings[0], moveProjectStrings[1]);
									return Status.OK_STATUS;
								}
							};
							job.setSystem(true);
							job.setRule(ResourcesPlugin.getWorkspace().getRoot());
							job.schedule();
						}
					}
				}
			}
			
			// Turn on listening for external preferences changes, in case it had been
			// turned off while we ran the external preferences check
			listenForExternalPrefsChange = true;
		}
	}
	
	/** 
	 * Checks for an external change of the Flash Pro preferences file of a
	 * Flash Pro project, and if found, re-imports the project's paths
	 * 
	 * @param child the resource delta of the changed project
	 */
	protected void checkForExternalPrefsChange(IResourceDelta child)
	{
		IResource childResource = child.getResource();
		if ((childResource == null) || (childResource.getType() != IResource.PROJECT))
		{
			return;
		}

		IProject project = (IProject) childResource;
		if (FlashProProjectUtils.getFlashProNatureStatus(project) != 1)
		{
			return;
		}

		final IActionScriptProject asProject = ActionScriptCore.getProject(project);
		if ((project == null) || (asProject == null))
		{
			return;
		}

		// Check whether the settings file was modified
		IResourceDelta[] projChildren = child.getAffectedChildren();
		if ((projChildren == null) || (projChildren.length != 1))
		{
			return;
		}
		
		IResourceDelta projChild = projChildren[0];
		// Each level of the check requires exactly one changed child: the project, then its
		// .settings folder, then the flashbridge prefs file. Any other change ends the check.
		if ((projChild.getKind() & IResourceDelta.CHANGED) <= 0)
		{
			return;
		}
		
		IResource projChildResource = projChild.getResource();
		if ((projChildResource == null) || (projChildResource.getType() != IResource.FOLDER))
		{
			return;
		}

		IPath projChildPath = projChildResource.getProjectRelativePath();
		if ((projChildPath == null) || (projChildPath.segmentCount() <= 0) ||
			!projChildPath.lastSegment().equals(".settings")) //$NON-NLS-1$
		{
			return;
		}

		IResourceDelta[] settingsChildren = projChild.getAffectedChildren();
		if ((settingsChildren == null) || (settingsChildren.length != 1))
		{
			return;
		}
		
		IResourceDelta settingsChild = settingsChildren[0];
		if ((settingsChild.getKind() & IResourceDelta.CHANGED) <= 0)
		{
			return;
		}
		
		IResource settingsChildResource = settingsChild.getResource();
		if ((settingsChildResource == null) || (settingsChildResource.getType() != IResource.FILE))
		{
			return;
		}

		IPath settingsChildPath = settingsChildResource.getProjectRelativePath();
		if ((settingsChildPath == null) || (settingsChildPath.segmentCount() <= 1) ||
			!settingsChildPath.lastSegment().equalsIgnoreCase("com.adobe.flexbuilder.flashbridge.prefs")) //$NON-NLS-1$
		{
			return;
		}

		// Update the path info
		UIJob job = new UIJob("Processing File Move") //$NON-NLS-1$
		{
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				FlashProExportContributor importer = new FlashProExportContributor();
				importer.setShouldCopyPaths(true);
				importer.notifyImportSuccess(asProject);		
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}	
	
	/**
	 * @see org.eclipse.debug.core.IBreakpointsListener#breakpointsAdded(org.eclipse.debug.core.model.IBreakpoint[])
	 */
	public void breakpointsAdded(IBreakpoint[] breakpoints)
	{
		// If Flash isn't running, don't do anything
		if (!FlashProProjectUtils.isFlashProRunning())
		{
			return;
		}

		FlashProProjectUtils.sendBreakpointsToFlashPro(breakpoints, true);
	}
	
	/**
	 * @see org.eclipse.debug.core.IBreakpointsListener#breakpointsChanged(org.eclipse.debug.core.model.IBreakpoint[], org.eclipse.core.resources.IMarkerDelta[])
	 */
	public void breakpointsChanged(IBreakpoint[] breakpoints, IMarkerDelta[] deltas)
	{
	}
	
	/**
	 * @see org.eclipse.debug.core.IBreakpointsListener#breakpointsRemoved(org.eclipse.debug.core.model.IBreakpoint[], org.eclipse.core.resources.IMarkerDelta[])
	 */
	public void breakpointsRemoved(IBreakpoint[] breakpoints, IMarkerDelta[] deltas)
	{
		// If Flash isn't running, don't do anything
		if (!FlashProProjectUtils.isFlashProRunning())
		{
			return;
		}

		FlashProProjectUtils.sendBreakpointsToFlashPro(breakpoints, false);
	}
	
	public void handleBridgeTalkMessage(String sender, String message)
	{
		// Reject null values
		if ((sender == null) || (sender.length() == 0) ||
			(message == null) || (message.length() == 0))
		{
			return;
		}

		// Check message came from Flash Pro
		if (sender.startsWith(FLASH_PREFIX))
		{
			// Ignore error messages from Flash Pro
			if (message.startsWith(ERROR_PREFIX))
			{
				return;
			}
			
			// Ignore messages that are not in the form function(params)
			if ((message.indexOf("(") < 0) || (message.lastIndexOf(")") < message.indexOf("("))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				return;
			}
			
			// Get message handler
			String messageFunction = message.substring(0, message.indexOf("(")); //$NON-NLS-1$
			
			// Get parameters
			String [] messageParams = message.substring(messageFunction.length() + 1,
					 					 				message.lastIndexOf(")")).split(","); //$NON-NLS-1$
			
			// Remove leading and trailing spaces
			for (int i = 0; i < messageParams.length; i++)
			{
				messageParams[i] = messageParams[i].trim();
			}
			
			// Act on message
			if (messageFunction.equals(FLASH_BT_INIT))
			{
				handleBTInit(messageParams);
			}
			else if (messageFunction.equals(FLASH_BT_BRINGTOFRONT))
			{				
				handleBTBringToFront(messageParams);
			}
			else if (messageFunction.equals(FLASH_BT_LOADCOMPILERERRORS))
			{
				handleBTLoadCompilerErrors(messageParams);
			}
			else if (messageFunction.equals(FLASH_BT_EDITCLASS))
			{
				handleBTEditClass(messageParams);
			}
			else if (messageFunction.equals(FLASH_BT_SETFLABUILDPATHS))
			{
				handleBTSetFLABuildPaths(messageParams);
			}
			else if (messageFunction.equals(FLASH_BT_SETAPPCONFIG))
			{
				handleBTSetAppConfig(messageParams);
			}				
		}
	}
	
	/**
	 * Sends the specified BridgeTalk script to Flash Pro if it is running, optionally
	 * bringing it to the front.  If Flash Pro is not running, the script is queued, and
	 * if the "startFlash" flag is true, a dummy BridgeTalk script is sent to start
	 * Flash Pro.  Once Flash Pro has started up and "init" has been called, the queued
	 * scripts are sent.
	 * 
	 * @param script the script to send
	 * @param startFlash whether to start Flash Pro if it's not running yet
	 * @param bringToFront whether to bring Flash Pro to the front if it's running
	 */
	public void sendBridgeTalkScript(String script, boolean startFlash, boolean bringToFront)
	{
		// If Flash Pro is not installed, ignore this request
		if (getFlashProInstalled() == false)
		{
			return;
		}

		checkFlashProIsRunning();
		
		// If Flash Pro is running
		if (FlashProProjectUtils.isFlashProRunning())
		{
			// If necessary, bring to front
			if (bringToFront)
			{
				BridgeTalkInterface.BringToFront(latestFlashProVersionStr);
			}
			
			// Send the script
			int retVal = BridgeTalkInterface.SendScript(latestFlashProVersionStr, script);
			if (retVal != 0)
			{
				GlobalLog.log("SendScript unsuccessful"); //$NON-NLS-1$
			}
		}
		else
		{
			// Flash Pro is not running, see if we need to start it, and queue 
			// the script
			queuedScripts.add(script);
			if (startFlash)
			{
				// A throwaway script is sent only to make BridgeTalk launch Flash Pro; the real
				// script stays queued.
				BridgeTalkInterface.SendScript(latestFlashProVersionStr, "var startup;"); //$NON-NLS-1$
			}
		}
	}
		
	protected void handleBTInit(String [] params)
	{
		// Send any queued scripts
		for (String script : queuedScripts)
		{
			// Each queued script goes back through sendBridgeTalkScript. The queue is emptied only
			// after all of them are sent.
			sendBridgeTalkScript(script, false, false);
		}
		
		// Clear all queued scripts
		queuedScripts.clear();
	}
	
	protected void handleBTBringToFront(String [] params)
	{
		UIJob job = new UIJob(FlashProProjectUtils.getString("btBringToFrontUIJob")) //$NON-NLS-1$
		{
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				BridgeTalkInterface.BringToFront(null);
				
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}
	
	protected void handleBTLoadCompilerErrors(String [] params)
	{
		// Check the number of parameters expected
		if (params.length < 2)
		{
			finishSWFExport(null);
			return;
		}
		
		// Get the project name
		String projectName = params[1].replace('\'', ' ').trim();
		if ((projectName == null) || (projectName.length() == 0))
		{
			finishSWFExport(null);
			return;
		}
		
		// Check for the problem manager for this project
		ProblemManager problemManager = problemManagers.get(projectName);
		if (problemManager == null)
		{
			finishSWFExport(projectName);
			return;
		}
				
		// Load the file containing the errors
		String errorsFilePath = params[0].replace('\'', ' ').trim();
		File errorsFile = new File(errorsFilePath);
		if (errorsFile.exists())
		{
			InputStreamReader errorsStreamReader = null;
			try 
			{ 
				// Get the project
				IProject project = problemManager.getProject();
				if (project == null)
				{
					finishSWFExport(projectName);
					return;
				}
				
				// Reset the problem manager
				problemManager.reset();
				
				// Get the errors
				FileInputStream errorsStream = new FileInputStream(errorsFile);
				errorsStreamReader = new InputStreamReader(errorsStream, Charset.forName("UTF-8"));  //$NON-NLS-1$
				
				final int fileLength = (int) errorsFile.length();
				char [] errorsFileBuffer = new char[fileLength];
				int readLength = errorsStreamReader.read(errorsFileBuffer);
				
				String errors = new String(errorsFileBuffer);
				// A UTF-8 byte order mark is three bytes that decode to one char, so a file with
				// one has a char count two below its byte length. For example, a 10-byte file
				// holding a BOM plus 7 ASCII chars reads 8 chars, 8 + 2 == 10, and the leading
				// mark is dropped.
				if ((errors.length() > 0) && (readLength + 2 == fileLength))
				{
					errors = errors.substring(1);
				}
				
				if (errors.length() == 0)
				{
					finishSWFExport(projectName);
					errorsStreamReader.close();
					return;
				}
				
				// Error records are separated by carriage returns, and their fields by tabs.
				// Records without exactly four fields (path, line, description, severity) are
				// skipped.
				String [] errorsList = errors.split("\r"); //$NON-NLS-1$
				int numErrors = errorsList.length;
				for (int index = 0; index < numErrors; index++)
				{
					// Get the error
					String error = errorsList[index];
					
					// Remove any leading or trailing spaces
					error = error.trim();
					
					// Get the individual components of the error
					String [] errorParams = error.split("\t"); //$NON-NLS-1$
					if (errorParams.length == 4)
					{
						String sourcePathStr = errorParams[0];
						String description = errorParams[2];
						boolean isWarning = errorParams[3].startsWith("warning"); //$NON-NLS-1$
						IPath sourcePath = null;
						IFile sourceFile = null;
						String source = null;

						// If the testFile exists then the error is in that file, otherwise
						// the error is attributed to the application file
						File testFile = new File(sourcePathStr);
						if (testFile.exists())
						{
							sourcePath = new Path(sourcePathStr);
							sourceFile = project.getFile(sourcePath);
							if (!isWarning && FlashProProjectUtils.endsWithExtension(sourcePathStr, ".as")) //$NON-NLS-1$
							{
								// The source of ActionScript files is not loaded; it stays null
							}
						}
						else
						{
							sourceFile = problemManager.getApplication();
							if (sourceFile != null)
							{
								sourcePath = new Path(FlashProProjectUtils.getTargetFLAPath(project));
							}
							// When the reported file does not exist, the problem is attached to
							// the application, and the original path is kept in the description.
							description += " (" + sourcePathStr + ")";  //$NON-NLS-1$ //$NON-NLS-2$
						}

						// Log the error
						Problem problem = new Problem(isWarning ? ProblemSeverity.WARNING : ProblemSeverity.ERROR, 
													  ProblemType.COMPILER_PROBLEM, 
													  project, 
													  problemManager.getApplication(), 
													  new IResource[] {sourceFile}, 
													  sourcePath, 
													  Integer.valueOf(errorParams[1]), 
													  -1,
													  description, 
													  source,
													  (String) null);
						problemManager.logProblem(problem);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				GlobalLog.log(null, e);
			}
			catch (IOException e)
			{
				GlobalLog.log(null, e);
			}
			finally
			{
				if (errorsStreamReader != null)
				{
					try
					{
						errorsStreamReader.close();
					}
					catch (IOException e)
					{
						GlobalLog.log(null, e);
					}
				}
			}
		}

		finishSWFExport(projectName);		
	}
	
	protected void handleBTEditClass(String [] params)
	{
		// Check the number of parameters expected
		if (params.length < 4)
		{
			return;
		}
		
		// Get the incoming strings
		final String targetFLA = params[0].replace('\'', ' ').trim();
		final String className = params[1].replace('\'', ' ').trim();
		final String baseClassName = params[2].replace('\'', ' ').trim();
		final boolean isInterface = params[3].equalsIgnoreCase("true");  //$NON-NLS-1$
		
		// Check if we have a project
		IActionScriptProject project = null;
		if (targetFLA.length() > 0)
		{
			// Get the project for the targetFLA
			project = FlashProProjectUtils.getProjectForTargetFLA(targetFLA);
		}
		final IActionScriptProject foundProject = project;
		// With no project for the FLA, the user is asked through a wizard; otherwise the class is
		// edited directly.
		final boolean makeProject = (project == null);
		
		// Process in the UI Thread
		UIJob job = new UIJob(FlashProProjectUtils.getString("btEditClassChooseProjectUIJob")) //$NON-NLS-1$
		{
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				BridgeTalkInterface.BringToFront(null);
				
				if (makeProject)
				{
					// There is no project corresponding to this targetFLA, so ask the user
					// to select one; we use a wizard to create a new document based on this
					// selection
					Display display = Display.getCurrent();
					Shell shell = display.getActiveShell();
					WizardDialog dlg = new WizardDialog(shell, new FlashProASFileWizard(targetFLA, className, baseClassName, isInterface));
					dlg.open();
				}
				else
				{
					// Honour the request
					FlashProProjectUtils.editClassForProject(foundProject, className, baseClassName, isInterface);
				}
				
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.setRule(ResourcesPlugin.getWorkspace().getRoot());
		job.schedule();
	}

	public void handleBTSetFLABuildPaths(String [] params)
	{
		// Check the number of parameters expected
		if (params.length < 5)
		{
			return;
		}
				
		// Get the targetFLA path
		String projectName = params[0];
		String targetFlaURI = params[1];
		String targetFlaPathStr = FlashProProjectUtils.getFilePathFromURI(targetFlaURI);
		if ((targetFlaPathStr == null) || (targetFlaPathStr.length() == 0))
		{
			return;
		}
		IPath targetFlaPath = new Path(targetFlaPathStr);
		targetFlaPathStr = targetFlaPath.toString();
		
		// Get the ActionScript project from the project name, default to looking up 
		// by the location of the target FLA
		IActionScriptProject asProject = FlashProProjectUtils.getASProjectForProjectName(projectName);
		if (asProject == null)
		{
			asProject = FlashProProjectUtils.getProjectForTargetFLA(targetFlaPathStr);
		}
		final IActionScriptProject asProjectFinal = asProject;
		
		// Error if we have an unknown project
		if (asProject == null)
		{
			return;
		}
		
		final IMutableActionScriptProjectSettings asProjectSettings = asProject.getProjectSettingsClone();
		if (asProjectSettings == null)
		{
			return;
		}
		
		final IProject project = asProject.getProject();
		if (project == null)
		{
			return;
		}

		// Store off the path to the main source location for the project
		final IPath mainSourceFlaPath = new Path(targetFlaPathStr);
		final IPath mainSourcePath = FlashProProjectUtils.getFlaParentPath(mainSourceFlaPath);
		final String mainSourcePathStr = mainSourcePath.toString();
		
		// Fill in the paths
		String flaURI, classPath, libPath;
		String flaPathStr; 
		IPath sourceFlaPath;
		IPath flaParentPath;
		String flaParentStr;
		String [] classPaths;
		String [] libPaths;
		
		int curParamIndex = 2;
		// After the project name and the target FLA, params come in groups of three: FLA URI,
		// class path and library path. For example, 8 params give groups at indexes 2 and 5. The
		// length check above guarantees at least one group.
		while (curParamIndex + 3 <= params.length)
		{
			// Get the paths
			flaURI = params[curParamIndex];
			classPath = params[curParamIndex + 1];
			libPath = params[curParamIndex + 2];
			
			flaPathStr = FlashProProjectUtils.getFilePathFromURI(flaURI);
			if ((flaPathStr == null) || (flaPathStr.length() == 0))
			{
				return;
			}
			sourceFlaPath = new Path(flaPathStr);

			flaParentPath = FlashProProjectUtils.getFlaParentPath(sourceFlaPath);
			flaParentStr = flaParentPath.toString();
			
			// The FLA's own folder is always added to its class path, so classes beside the FLA
			// resolve.
			classPath = classPath + ";" + flaParentStr; //$NON-NLS-1$
			classPaths = classPath.split(";"); //$NON-NLS-1$
			libPaths = libPath.split(";"); //$NON-NLS-1$
			
			// Load the source path
			IClassPathEntry [] entries = asProjectSettings.getSourcePath();
			
			// Storage for hash of all existing source path entries
	        HashSet<String> entriesHT = new HashSet<String>();

	        // Add all existing source path entries to the hash and to the
	        // list of entries
	        ArrayList<IClassPathEntry> entriesList = new ArrayList<IClassPathEntry>(entries.length);
	        
	        String buildPath = null;
	        for (int i = 0; i < entries.length; i++)
	        {
	        	entriesList.add(entries[i]);
				buildPath = entries[i].getValue();
				if (buildPath != null)
				{
					entriesHT.add(buildPath.toLowerCase());
				}
	        }

			// Convert each build path in the classPath
			for (int i = 0; i < classPaths.length; i++)
			{
				String curClassPathStr = FlashProProjectUtils.convertAppConfigVar(classPaths[i]);

				String curClassPathAbsolute = FlashProProjectUtils.makeAbsolute(new Path(curClassPathStr), 
																				flaParentPath,
																				null, 
																				asProjectSettings);
				
				// Skip the main source location, since it's already in the main source 
				// path
				if (curClassPathAbsolute.equalsIgnoreCase(mainSourcePathStr))
				{
					continue;
				}
				
				// Create the CP entry for this build path
				IClassPathEntry cpEntry = FlashProProjectUtils.getEntry(curClassPathAbsolute, asProject, asProjectSettings, false);
				if (cpEntry != null)
				{
					buildPath = cpEntry.getValue();
					if (buildPath != null)
					{
						String buildPathLowercase = buildPath.toLowerCase();
						// The set holds lower-cased values, so entries that differ only in case
						// are added once, and existing entries keep their place ahead of new ones.
						if (entriesHT.add(buildPathLowercase))
						{
							entriesList.add(cpEntry);
						}
					}
				}
			}
			
			// Store the updated source path
			entries = entriesList.toArray(new IClassPathEntry[0]);
			asProjectSettings.setSourcePath(entries);
				
			// Load the library path
			IClassPathEntry [] libEntries = asProjectSettings.getLibraryPath();
			
			// The same set is reused for the library path, so it must be emptied first or library
			// entries would be checked against source entries.
			entriesHT.clear();

			// Add all existing library path entries to the hash and to the
	        // list of entries
	        ArrayList<IClassPathEntry> libEntriesList = new ArrayList<IClassPathEntry>(libEntries.length);
	        
	        for (int i = 0; i < libEntries.length; i++)
	        {
	        	libEntriesList.add(libEntries[i]);
				buildPath = libEntries[i].getValue();
				if (buildPath != null)
				{
					entriesHT.add(buildPath.toLowerCase());
				}
	        }

			// Convert each build path in the libPath
			for (int i = 0; i < libPaths.length; i++)
			{
				String curLibPathStr = FlashProProjectUtils.convertAppConfigVar(libPaths[i]);

				String curLibPathAbsolute = FlashProProjectUtils.makeAbsolute(new Path(curLibPathStr),
																			  flaParentPath,
																			  null,
																			  asProjectSettings);

				// Create the CP entry for this build path
				IClassPathEntry cpEntry = FlashProProjectUtils.getEntry(curLibPathAbsolute, asProject, asProjectSettings, false); 
				if (cpEntry != null)
				{
					buildPath = cpEntry.getValue();
					if (buildPath != null)
					{
						String buildPathLowercase = buildPath.toLowerCase();
						if (entriesHT.add(buildPathLowercase))
						{
							libEntriesList.add(cpEntry);
						}
					}
				}
			}
			
			// Store the updated library path
			libEntries = libEntriesList.toArray(new IClassPathEntry[0]);
			asProjectSettings.setLibraryPath(libEntries);

			curParamIndex += 3;
		}
			
		// Set the fourth component of the target player version to 0
		FlashPlayerVersion playerVersion = asProjectSettings.getTargetPlayerVersion();
		// Only the fourth component of the target player version is reset; major, minor and
		// revision are kept.
		FlashPlayerVersion newVersion = new FlashPlayerVersion(playerVersion.getMajor(), playerVersion.getMinor(), playerVersion.getRevision(), 0); 
		asProjectSettings.setTargetPlayerVersion(newVersion);
		
		// Schedule an operation to set the build paths
		UIJob job = new UIJob(FlashProProjectUtils.getString("monitorAddFLABuildPaths")) //$NON-NLS-1$
		{
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				try 
				{
					// Check if a link has already been set up
					IPath mainSourcePathResolved = mainSourcePath;
					IPath projectLocation = project.getLocation();
					// A main source folder inside the project is made project-relative. One
					// outside the project is reached through a linked folder named "src-" plus the
					// project name.
					if (projectLocation.isPrefixOf(mainSourcePath))
					{
						// This path is included within the project path, so
						// change it to be a project relative path
						mainSourcePathResolved = PathUtils.absoluteToRelative(mainSourcePath, projectLocation);
					}
					else
					{
						String srcPath = "src-" + project.getName(); //$NON-NLS-1$
						IPath linkPath = new Path(srcPath);
						IFolder mainSourceFolder = project.getFolder(linkPath);
						boolean linkExists = mainSourceFolder.exists();
						IPath linkToPath = mainSourcePath;
						
						// If the link exists check if the paths are still the same
						if (linkExists)
						{
							IPath curLinkLocation = mainSourceFolder.getLocation();
							// A link that points elsewhere is recreated against the current main
							// source path.
							if (!curLinkLocation.equals(mainSourcePath))
							{
								linkToPath = mainSourcePath;
								linkExists = false;
							}
						}
						
						// Create or replace the link if necessary
						if (!linkExists)
						{
							try
							{
								mainSourceFolder.createLink(linkToPath, 
															384, 
															monitor);
							}
							catch (CoreException e)
							{
								GlobalLog.log(null, e);
							}
						}
						mainSourcePathResolved = linkPath;
					}
					
					// Set the main source folder
					asProjectSettings.setMainSourceFolder(mainSourcePathResolved);

					// Set the project description
					asProjectFinal.setProjectDescription(asProjectSettings, monitor);

					// Get the file
					IPath asFilePath = asProjectSettings.getMainApplicationPath();
					IResource asFile = project.findMember(asFilePath);
					
					// Move the file to the new location, or delete the duplicate file if necessary
					if (asFile != null)
					{
						// Move the existing AS file to the new location; if a file already
						// exists in the destination, delete the old one instead
						IPath newASFilePath = mainSourcePathResolved.append(asFilePath);
						IResource newASFile = project.findMember(newASFilePath);
						if ((newASFile != null) && newASFile.exists())
						{
							if (!asFile.equals(newASFile))
							{
								asFile.delete(true, monitor);
							}
						}
						else
						{
							asFile.move(newASFilePath, true, monitor);
						}
					}
					
					// Refresh the resource navigator views, so we see new nodes for added paths
					IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
					IViewReference [] views = page.getViewReferences();
					for (int i = 0; i < views.length; i++)
					{
						if (views[i].getView(false) instanceof IResourceNavigator)
						{
							((IResourceNavigator)views[i].getView(false)).getViewer().refresh();
						}
					}
					
					// Notify listeners that the build paths were set
					Iterator<IFlashProBuildPathsListener> iter = buildPathsListeners.iterator();
					while (iter.hasNext())
					{
						IFlashProBuildPathsListener listener = iter.next();
						listener.onSetBuildPathsComplete(asProjectFinal);
					}

					// Check for Flash compile files, and add Flash Pro nature if we have them
					int index = FlashProProjectUtils.getFlashProFilesDefaultIndex(project);
					String[] flashProFiles = FlashProProjectUtils.getFlashProFiles(project, false);
					for (int j = 0; j < flashProFiles.length; j++)
					{
						// Class paths are fixed up with the settings just stored, before the
						// nature is added.
						flashProFiles[j] = FlashProProjectUtils.fixUpClasspath(project, 
																			   asProjectSettings, 
																			   flashProFiles[j]);
					}
					FlashProProjectUtils.addFlashProNatureToProject(asProjectFinal, 
																	flashProFiles, 
																	index, 
																	false);
				}
				catch (CoreException e) 
				{
					GlobalLog.log(null, e);
				}
				
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	public void handleBTSetAppConfig(String [] params)
	{
		// Check the number of parameters expected
		if (params.length < 1)
		{
			return;
		}
		
		// Get the appConfig path
		String appConfig = params[0].replace('\'', ' ').trim();
		IPath appConfigPath = new Path(appConfig);
		FlashProProjectUtils.setPathVariable("FLASHPRO_APPCONFIG", appConfigPath); //$NON-NLS-1$
	}
	
	public boolean isInSWFExport()
	{
		return inSWFExport;
	}
	
	public boolean startSWFExport(IActionScriptProject asProject, boolean needsMonitor)
	{
		inSWFExport = true;
		
		Job job = null;
		if (needsMonitor)
		{
			job = new Job(FlashProProjectUtils.getString("monitorSWFExport")) //$NON-NLS-1$
			{
				protected IStatus run(IProgressMonitor monitor)
				{
					try 
					{
						// Polls every 500 ms and ends once finishSWFExport has cleared the last
						// project in export.
						while (inSWFExport)
						{
							Thread.sleep(500);
						}
					} 
					catch (InterruptedException e) 
					{
						GlobalLog.log(null, e);
					}
					return Status.OK_STATUS;
				}
			};
		}

		IProject project = asProject.getProject();
		if (project == null)
		{
			return false;
		}
		
		String projectName = project.getName();
		if ((projectName == null) || (projectName.length() == 0))
		{
			return false;
		}
		
		// Problem managers are keyed by project name and created once, on the first export.
		ProblemManager problemManager = problemManagers.get(projectName);
		if (problemManager == null)
		{
			// Create the problem manager			
			String targetFLAPath = FlashProProjectUtils.getTargetFLAPath(asProject);			
			IFile targetFLAFile = FlashProProjectUtils.findFileResourceByLocation(targetFLAPath);
			problemManager = new ProblemManager(asProject.getProject(), targetFLAFile, null);
			
			problemManagers.put(projectName, problemManager);
		}
		
		if (problemManager != null)
		{
			problemManager.clearMarkers(ProblemType.COMPILER_PROBLEM);
		}
		
		projectsInExport.add(projectName);
		
		if (job != null)
		{
			job.schedule();
		}
		
		return true;
	}
	
	public void finishSWFExport(String projectName)
	{
		if (projectName == null)
		{
			projectsInExport.clear();
		}
		else
		{			
			projectsInExport.remove(projectName);
		}
		
		// The export ends only when no project remains in export.
		if (projectsInExport.size() == 0)
		{
			inSWFExport = false;
		}
	}

	public boolean projectIsInExport(String projectName)
	{
		return projectsInExport.contains(projectName);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPerspectiveListener#perspectiveActivated(org.eclipse.ui.IWorkbenchPage, org.eclipse.ui.IPerspectiveDescriptor)
	 */
	public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective)
	{
		// Determine whether to show or hide Flash actions
		boolean workspaceHasFlashPro = FlashProProjectUtils.workspaceHasFlashProNature(null);
		showFlashActions(workspaceHasFlashPro, true);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPerspectiveListener#perspectiveChanged(org.eclipse.ui.IWorkbenchPage, org.eclipse.ui.IPerspectiveDescriptor, java.lang.String)
	 */
	public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId)
	{
	}

	/**
	 * Turns on or off the Flash Pro functionality 
	 * 
	 * @param enabled whether to enable Flash Pro functionality or not
	 */
	public void setFlashProEnabled(boolean enabled)
	{
		isFlashProEnabled = enabled;		
	}
	
	/**
	 * Returns whether or not Flash Pro is installed and enabled for use
	 * 
	 * @return true if Flash Pro is installed and enabled, false otherwise
	 */
	public boolean getFlashProInstalled()
	{
		// Reports true only when Flash Pro is both installed and enabled.
		if (isFlashProInstalled && isFlashProEnabled)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Determines whether Flash Pro is currently installed on the user's machine
	 */
	private void checkFlashProIsInstalled()
	{
		String versionStr = BridgeTalkInterface.GetInstalledAppLatestVersion("flash"); //$NON-NLS-1$
		if (FlashProProjectUtils.flashProVersionIsValid(versionStr, FLASH_LATEST_VERSION))
		{
			// The BridgeTalk target is the "flash-" prefix plus the version, such as "flash-11.5".
			latestFlashProVersionStr = FLASH_PREFIX + versionStr;
			isFlashProInstalled = true;
		}
		else
		{
			isFlashProInstalled = false;
		}		
	}
	
	/**
	 * Determines whether a supported Flash Pro version is currently running
	 */
	private void checkFlashProIsRunning()
	{
		// Refresh the installed state and version first
		checkFlashProIsInstalled();
		
		String versionStr = FlashProProjectUtils.getFlashProRunningVersion();
		if (versionStr != null)
		{
			// A running version, when there is one, overrides the latest installed version as the
			// target.
			latestFlashProVersionStr = FLASH_PREFIX + versionStr; 
		}
	}
	
	/**
	 * Requests Flash Pro's app configuration
	 */
	private void getAppConfig()
	{
		String script = FlashProProjectUtils.getFlashScript(FlashProProjectUtils.getScriptURL("flashExport.jsfl"),  //$NON-NLS-1$
				 											"getAppConfig", //$NON-NLS-1$
				 											""); //$NON-NLS-1$
		sendBridgeTalkScript(script, false, false);
	}
	
	/**
	 * Registers a listener for Flash Pro's build path settings
	 * 
	 * @param listener the listener to register
	 */
	public void registerBuildPathsListener(IFlashProBuildPathsListener listener)
	{
		buildPathsListeners.add(listener);
	}
	
	/**
	 * Removes a listener for Flash Pro's build path settings
	 * 
	 * @param listener the listener to remove
	 */
	public void removeBuildPathsListener(IFlashProBuildPathsListener listener)
	{
		buildPathsListeners.remove(listener);
	}
	
	public void setListenForExternalPrefsChange(boolean listen)
	{
		listenForExternalPrefsChange = listen;
	}
}
