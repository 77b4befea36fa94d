/*
 * Keeps one monitor object that tracks three things: which ActionScript or Flex project is
 * selected in the workbench, whether the netmon swc is included in it, and whether the monitoring
 * server is started, suspended or stopped. Workspace resource events, part activations and package
 * explorer selections all feed into selectedAsProject. After each change, updateStatus recomputes
 * ENABLED or DISABLED from the project settings, and notifyProjectChange tells project listeners
 * on the UI thread. Start, stop, suspend and resume go to a NetworkMonitorServer that shares the
 * NetmonStore, and every status change passes through setStatus, which records it and calls each
 * INetworkMonitorListener.
 */
package com.adobe.flexbuilder.monitors.network;

import com.adobe.flexbuilder.monitors.network.preferences.NetworkMonitorPreference;
import com.adobe.flexbuilder.monitors.network.store.NetmonStore;
import com.adobe.flexbuilder.monitors.network.util.TypesafeEnum;
import com.adobe.flexbuilder.monitors.network.view.NetworkMonitorView;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexide.editorcore.EditorUtility;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;

/**
 * Maintains the state of the Network Monitor. INetworkMonitorListener instances registered
 * for this monitor will be kept informed of monitor state changes.
 */
public class NetworkMonitor
{
	//--------------------------------------------------------------------------
	//
	//  Static Methods and variables
	//
	//--------------------------------------------------------------------------

	private static NetworkMonitor instance;

	/**
	 * Get an instance of the Network Monitor.
	 */
	public static NetworkMonitor getInstance()
	{
		// The first call builds the monitor, whose constructor registers the workspace and
		// workbench listeners; later calls return that same object.
		if (instance == null)
		{
			instance = new NetworkMonitor();
		}
		return instance;
	}

	//--------------------------------------------------------------------------
	//
	//  Variables
	//
	//--------------------------------------------------------------------------

	private NetworkMonitorServer server;

	/**
	 * The store is also handed to the server in the constructor; it is cleared per project or
	 * wholly, and it broadcasts project changes.
	 */
	private NetmonStore store;

	/**
	 * Holds the ids of applications that asked for monitoring; applicationExited stops the server
	 * only once this set is empty.
	 */
	private Set<String> applications;

	/**
	 * The local status of the monitor.
	 */
	private Status status;

	/**
	 * setStatus writes this together with status, so it is null whenever the last status was set
	 * through the one-argument form.
	 */
	private NetworkMonitorServer.NetworkMonitorException exception;
	
	//whether a launch is in progress
	private boolean isLaunching = false;
	
	//the selected as project
	private IActionScriptProject selectedAsProject;

	//launched as project
	private IActionScriptProject launchedProject;
	
	//active page of workbench
	private IWorkbenchPage page;
	
	//current active part
	private IWorkbenchPart activePart;
	
	//--------------------------------------------------------------------------
	//
	//  Methods
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Sets launched project
	 */
	public void setLaunchedProject(IActionScriptProject project)
	{
		// Both fields point at the same project, so a launched project also becomes the one that
		// enableMonitor, applicationSaveToFile and the license path of startMonitorServers act on.
		selectedAsProject = project;
		launchedProject = project;
	}
	

	public void setLaunching(boolean isLaunching) {
		this.isLaunching = isLaunching;
	}

	
	public void setPage(IWorkbenchPage page) {
		// Only the first non-null page is kept and given a part listener, so repeated calls don't
		// stack listeners; a later, different page is ignored.
		if(this.page==null && page != null) {
			this.page = page;
			this.page.addPartListener(new NetworkMonitorPartListener());
		}
	}
	
	/**
	 * Private constructor to create the monitor instance.
	 */
	private NetworkMonitor()
	{
		// The store must exist before the server, which receives it. The listener sets are
		// field-initialized before this body runs, so the setStatus call is safe, though no
		// listener can be registered yet.
		store = new NetmonStore();
		server = new NetworkMonitorServer(store);
		applications = new HashSet<String>(1);
		setStatus(Status.ENABLED);
		addListenersForProjectUpdate();
		
	}

	/**
	 * Return the instance of the servers being monitored. 
	 */
	public NetworkMonitorServer getServers()
	{
		return server;
	}

	/**
	 * Monitor all servers. Without a Pro or trial license, the netmon swc is
	 * removed from the selected project instead and the project is rebuilt.
	 */
	public void startMonitorServers()
	{
		// Without a Pro or trial license, monitoring never starts and the method returns in every
		// case. If the selected project still includes the netmon swc, the swc is removed, status
		// goes to DISABLED and the project is rebuilt incrementally. The assert requires a
		// selected project here.
		if (!NetworkMonitorPlugin.getDefault().isFlexBuilderProOrTrial())
		{
			assert selectedAsProject != null;
			final IMutableActionScriptProjectSettings settings = selectedAsProject.getProjectSettingsClone(); 
			if (settings.isIncludeNetmonSwc())
			{
				// syncExec blocks the calling thread until the settings are written and the build
				// has run on the display thread.
				PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
					
					public void run() {
						try {
							NullProgressMonitor monitor = new NullProgressMonitor();
							settings.setIncludeNetmonSwc(false);
							setStatus(Status.DISABLED);
							selectedAsProject.setProjectDescription(settings, monitor);
							// The build runs under nested sub-monitors of a NullProgressMonitor,
							// so its progress is not reported anywhere.
							IProgressMonitor buildMonitor = new SubProgressMonitor(monitor, 10, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
							selectedAsProject.getProject().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, new SubProgressMonitor(buildMonitor, 3));
							disableActionButtons();
						} catch (CoreException ce) {
							// A failure while writing settings or building ends in EXCEPTION
							// carrying the core exception's message, after DISABLED was already
							// announced.
							setStatus(Status.EXCEPTION, new NetworkMonitorServer.NetworkMonitorException(ce.getLocalizedMessage()));
						}
					}
				});
			
			}
			
			return;
		}
		// On the licensed path, status goes to ENABLED first. The fixed application id is then
		// registered on the UI thread, which restarts the server.
		enableActionButtons();
		IWorkbench workbench = PlatformUI.getWorkbench();
		Display display = workbench.getDisplay();
		if (!display.isDisposed())
		{
			display.syncExec(new Runnable()
			{
				public void run()
				{
					if (PlatformUI.isWorkbenchRunning())
					{
						// applicationLaunched is only called here, with this id, so the
						// applications set never holds more than this one entry.
						applicationLaunched("test1");
					}
				}
			});
		}
	}

	/**
	 * Stop monitoring all servers.
	 */
	public void stopMonitorServers()
	{
		// Removes the same id that startMonitorServers adds, which empties the set and stops a
		// running server.
		applicationExited("test1");
	}

	/**
	 * Disable the action buttons.
	 */
	public void disableActionButtons()
	{
		// The status change is pushed through the display thread. It is skipped when the display
		// is disposed or the workbench has stopped, so listeners are only told while the UI
		// exists.
		IWorkbench workbench = PlatformUI.getWorkbench();
		Display display = workbench.getDisplay();
		if (!display.isDisposed())
		{
			display.syncExec(new Runnable()
			{
				public void run()
				{
					if (PlatformUI.isWorkbenchRunning())
					{
						setStatus(Status.DISABLED);
					}
				}
			});
		}
	}

	/**
	 * Enable the action buttons.
	 */
	public void enableActionButtons()
	{
		// Same as disableActionButtons, but it sets ENABLED.
		IWorkbench workbench = PlatformUI.getWorkbench();
		Display display = workbench.getDisplay();
		if (!display.isDisposed())
		{
			display.syncExec(new Runnable()
			{
				public void run()
				{
					if (PlatformUI.isWorkbenchRunning())
					{
						setStatus(Status.ENABLED);
					}
				}
			});
		}
	}
	
	/**
	 * Get the selected as project.
	 */
	public IActionScriptProject getSelectedAsProject()
	{
		return selectedAsProject;
	}
	
	/**
	 * Get the launched project.
	 */
	public IActionScriptProject getLaunchedProject()
	{
		return launchedProject;
	}
	
	/**
	 * Add workspace resource listener and active part listener to get active project
	 */
	private void addListenersForProjectUpdate()
	{
		// The resource listener is always registered. The selection and part listeners are added
		// only when a workbench window is active at construction; otherwise setPage supplies the
		// page and its part listener later.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(new ResourceChangeListener());
		if(PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
			page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();	
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().addSelectionListener(new TreeSelectionListener());
		}
		// Constructing NetworkMonitorPartListener also reads the active editor's project right
		// away.
		if (page != null)
			page.addPartListener(new NetworkMonitorPartListener());
	}

	/**
	 * Put in `synchronized` mode since applications can make parallel
	 * requests to start the monitor, so making it synchronized avoids 
	 * doing the same thing many times.
	 */
	private synchronized void applicationLaunched(String id)
	{
		// The steps run in this order: the store may be cleared, then a running server is stopped
		// and reported STOPPED before start. Listeners therefore see STOPPED, then STARTED, then
		// SUSPENDED when the suspend-on-start preference is true.
		applications.add(id);
		if (isClearOnStart())
		{
			store.clear();
		}
		try
		{
			if (server.isRunning())
			{
				stop(); // stop before starting
				setStatus(Status.STOPPED);
			}
			start(false);
			setStatus(Status.STARTED);
			if (isSuspendOnStart())
			{
				setStatus(Status.SUSPENDED);
			}
		}
		catch (NetworkMonitorServer.NetworkMonitorException e)
		{
			// A failure from stop or start ends in EXCEPTION with the server's exception attached,
			// and the remaining status steps are skipped.
			setStatus(Status.EXCEPTION, e);
		}
	}
	
	public void applicationSaveToFile(File file)
	{
		try
		{
			// Writes the store's XML for the selected project's name; with no project selected,
			// nothing is written and the status is unchanged.
			if (selectedAsProject != null)
				store.generateAndSaveXML(file, selectedAsProject.getProject().getName());
		}
		catch (NetworkMonitorServer.NetworkMonitorException e)
		{
			setStatus(Status.EXCEPTION, e);
		}
	}
	
	private boolean isClearOnStart()
	{
		// The preference is read from the plugin preference store on every call, so a change
		// applies on the next launch.
		return NetworkMonitorPlugin.getDefault().getPreferenceStore().getBoolean(NetworkMonitorPreference.CLEAR_ON_START.getName());
	}

	
	public boolean isSuspendOnStart()
	{
		return NetworkMonitorPlugin.getDefault().getPreferenceStore().getBoolean(NetworkMonitorPreference.SUSPEND_ON_START.getName());
	}
	
    private void setSuspendOnStart()
    {
        // The flag is persisted when the user suspends, so the next launch reports SUSPENDED until
        // resume clears it.
        NetworkMonitorPlugin.getDefault().getPreferenceStore().setValue(NetworkMonitorPreference.SUSPEND_ON_START.getName(), true);
    }
    
    private void resetSuspendOnStart()
    {
        NetworkMonitorPlugin.getDefault().getPreferenceStore().setValue(NetworkMonitorPreference.SUSPEND_ON_START.getName(), false);
    }
    
	private synchronized void applicationExited(String id)
	{
		// Removing an absent id changes nothing, and the server stops only when no application
		// remains. A stop failure is swallowed and no status is set, so the status still reads
		// whatever it was before.
		applications.remove(id);
		if (applications.size() == 0)
		{
			if (server.isRunning())
			{
				try
				{
					stop();
				}
				catch (NetworkMonitorServer.NetworkMonitorException e)
				{
				}
			}
		}
	}

	/**
	 * Suspend the monitor.
	 */
	public synchronized void suspend()
	{
		// These asserts are checked only when assertions are enabled; they require a launched
		// application and a STARTED status. On success, the suspended state is also saved as the
		// suspend-on-start preference.
		assert applications.size() > 0;
		assert getStatus() == Status.STARTED;
		try
		{
			server.suspend();
			setStatus(Status.SUSPENDED);
			setSuspendOnStart();
		}
		catch (NetworkMonitorServer.NetworkMonitorException e)
		{
			setStatus(Status.EXCEPTION, e);
		}
	}

	/**
	 * Resumes the monitor.
	 */
	public synchronized void resume()
	{
		// Resume is accepted from SUSPENDED or from EXCEPTION. start(true) passes the resume flag
		// to the server, and success clears the suspend-on-start preference.
		assert applications.size() > 0;
		assert getStatus() == Status.SUSPENDED
				|| getStatus() == Status.EXCEPTION;
		try
		{
			start(true);
			setStatus(Status.STARTED);
			resetSuspendOnStart();
		}
		catch (NetworkMonitorServer.NetworkMonitorException e)
		{
			setStatus(Status.EXCEPTION, e);
		}
	}

	
	/**
	 * Toggles the Network Monitor on the selected project by including or
	 * excluding the netmon swc and rebuilding the project.
	 */
	public void enableMonitor()
	{
		// Three cases show an information dialog and return with nothing changed: no selected
		// project, a project that is not an IFlexBasedProject, or a launch in progress as set by
		// setLaunching.
		IActionScriptProject asProject = selectedAsProject;
		
		if (asProject == null)
		{
			MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.getString("NetworkMonitor.enable.title"), Messages.getString("NetworkMonitor.closed_project.mesg"));
			return;
		}
		else if (!( asProject instanceof IFlexBasedProject ))
		{
			MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.getString("NetworkMonitor.enable.title"), Messages.getString("NetworkMonitor.actionScript_project.mesg"));
			return;
		}
		else if (isLaunching)
		{
			MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.getString("NetworkMonitor.enable.title"), Messages.getString("NetworkMonitor.launched_project.mesg"));
			return;
		}

		// The swc flag is flipped on a settings clone, which has no effect until
		// setProjectDescription writes it back; the project is then rebuilt with the full, auto
		// and clean build kinds OR-ed together. For example, a project that includes the swc is
		// reported DISABLED and rebuilt without it.
		IMutableActionScriptProjectSettings settings = asProject.getProjectSettingsClone();
		NullProgressMonitor monitor = new NullProgressMonitor();
		try
		{
			if (settings.isIncludeNetmonSwc())
			{
				settings.setIncludeNetmonSwc(false);
				setStatus(Status.DISABLED);
				
				asProject.setProjectDescription(settings, monitor);
				asProject.getProject().build(IncrementalProjectBuilder.FULL_BUILD | IncrementalProjectBuilder.AUTO_BUILD | IncrementalProjectBuilder.CLEAN_BUILD , monitor);
			}
			else 
			{
				settings.setIncludeNetmonSwc(true);
				setStatus(Status.ENABLED);
				asProject.setProjectDescription(settings, monitor);
				asProject.getProject().build(IncrementalProjectBuilder.FULL_BUILD | IncrementalProjectBuilder.AUTO_BUILD | IncrementalProjectBuilder.CLEAN_BUILD , monitor);
			}
		}
		catch (final CoreException ce)
		{
		}
	}
	
	/**
	 * Disable the network monitor on the asProject.
	 */
	public void disableMonitor(IActionScriptProject asProject)
	{
		// This acts on the given project rather than the selected one and only ever removes the
		// swc; if the swc is already excluded, nothing happens. When it is removed, status becomes
		// DISABLED even if that project is not the selected one.
		IMutableActionScriptProjectSettings settings = asProject.getProjectSettingsClone();
		try
		{
			if (settings.isIncludeNetmonSwc())
			{
				NullProgressMonitor monitor = new NullProgressMonitor();
				settings.setIncludeNetmonSwc(false);
				setStatus(Status.DISABLED);
				asProject.setProjectDescription(settings, monitor);
				asProject.getProject().build(IncrementalProjectBuilder.FULL_BUILD | IncrementalProjectBuilder.AUTO_BUILD | IncrementalProjectBuilder.CLEAN_BUILD , monitor);				
			}
		}
		catch (final CoreException ce)
		{
		}
	}

	/**
	 * Get the current state of the monitor.
	 */
	public Status getStatus()
	{
		return status;
	}

	/**
	 * Get the exception that caused the monitor to go to the EXCEPTION state.
	 * Null if not in the EXCEPTION state.
	 */
	public NetworkMonitorServer.NetworkMonitorException getException()
	{
		return exception;
	}

	/**
	 * Get the store used by this monitor.
	 */
	public NetmonStore getStore()
	{
		return store;
	}

	private void start(boolean resume)
			throws NetworkMonitorServer.NetworkMonitorException
	{
		// The assert only guards against a double start; what the resume flag means is decided by
		// server.start.
		assert getStatus() != Status.STARTED : "Called start when the monitor is already started. UI shouldn't allow this.";
		server.start(resume);
	}

	private void stop() throws NetworkMonitorServer.NetworkMonitorException
	{
		assert getStatus() != Status.STOPPED : "Called stop when the monitor is already stopped. UI shouldn't allow this.";
		server.stop();
	}

	private void setStatus(Status status)
	{
		// Passing null clears any exception stored by an earlier EXCEPTION status.
		setStatus(status, null);
	}

	/**
	 * Monitor listeners live in a synchronized set, while project listeners live in a plain
	 * HashSet that doNotifyProjectChange reads.
	 */
	Set<INetworkMonitorListener> listeners = Collections.synchronizedSet(new HashSet<INetworkMonitorListener>());
	Set<IProjectChangeListener> projectChangeListeners = new HashSet<IProjectChangeListener>();

	/**
	 * Java picks the overload from the argument's static type, so an object implementing both
	 * listener interfaces needs a cast to choose its set.
	 */
	public void addListener(INetworkMonitorListener listener)
	{
		listeners.add(listener);
	}

	public void addListener (IProjectChangeListener listener)
	{
		projectChangeListeners.add(listener);
	}
	
	public void removeListener(INetworkMonitorListener listener)
	{
		listeners.remove(listener);
	}

	public void removeListener (IProjectChangeListener listener)
	{
		projectChangeListeners.remove(listener);
	}
	
	//sets the new state and notifies all registered observers of the status
	private void setStatus(Status status,
			NetworkMonitorServer.NetworkMonitorException exception)
	{
		// Listeners are called synchronously on whatever thread called setStatus, which is the
		// display thread only when the caller went through syncExec or asyncExec.
		this.status = status;
		this.exception = exception;

		Iterator iter = listeners.iterator();
		while (iter.hasNext())
		{
			INetworkMonitorListener listener = (INetworkMonitorListener) iter.next();
			listener.statusChange(status);
		}
	}
	
	private void notifyProjectChange()
	{
		// Project listeners are normally notified later on the UI thread through asyncExec, after
		// the current event finishes; only when there is no display are they called inline.
		Display display = Display.getDefault();
		if (display == null)
		{
			doNotifyProjectChange();
		}
		else
		{
			display.asyncExec(new Runnable()
			{
				public void run()
				{
					doNotifyProjectChange();
				}
			});
		}
	}
	
	private void doNotifyProjectChange()
	{
		Iterator iter = projectChangeListeners.iterator();
		while (iter.hasNext())
		{
			IProjectChangeListener listener = (IProjectChangeListener) iter.next();
			listener.projectChanged();
		}
	}

	//The status of the monitor
	public static class Status extends TypesafeEnum
	{
		/**
		 * There are seven fixed instances, and the private constructor allows no others, so status
		 * checks in this class compare references with ==.
		 */
		public static final Status ENABLED = new Status("ENABLED");
		public static final Status DISABLED = new Status("DISABLED");
		public static final Status STARTED = new Status("STARTED");
		public static final Status SUSPENDED = new Status("SUSPENDED");
		public static final Status STOPPED = new Status("STOPPED");
		public static final Status EXCEPTION = new Status("EXCEPTION");
		public static final Status CLOSED = new Status("CLOSED");

		private Status(String name)
		{
			super(name);
		}
	}

	/**
	 * NetworkMonitorPartListener is used to get the active project.
	 * The active project will be the project which can be monitored. 
	 * The project is taken from the active editor, or else from the
	 * selection of the package explorer.
	 */
	private class NetworkMonitorPartListener implements IPartListener
	{
		
		public NetworkMonitorPartListener()
		{
			// A new part listener immediately adopts the active editor's project when there is one
			// and it differs, so the selection is set before the first activation event.
			IActionScriptProject project = EditorUtility.getActiveActionScriptOrFlexProject();
			if(project != null && selectedAsProject != project)
			{
				selectedAsProject = project;
				updateStatus();
				notifyProjectChange();
			}			
		}
		
		public void partDeactivated(IWorkbenchPart part) {
		}

		public void partActivated(IWorkbenchPart part) {
			// activePart must be set before getProject, which reads it to choose between the
			// editor input and the window selection.
			activePart = part;
			if(part instanceof IEditorPart) { 
				try
				{
					IActionScriptProject currentProject = getProject();
					if (currentProject != null && selectedAsProject != currentProject)
					{
						selectedAsProject = currentProject;
						updateStatus();			
						notifyProjectChange();					
					}
					
				} catch (Exception e) {
					// Any failure while resolving the editor's project is printed and otherwise
					// ignored, leaving the selection unchanged.
					e.printStackTrace();
				}	
			} else {
				String partId = part.getSite().getId();
				// Among non-editor parts, only the package explorer view is considered. If its
				// selection yields no project and the page has no open editors, the explorer
				// viewer's selection is read directly instead.
				if(partId.equals("com.adobe.flexbuilder.packageexplorer")) {
					IActionScriptProject project = getProject();
					if (project == null)
					{
						IEditorReference[] editors = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
						if (editors.length == 0)
							setCurrentProjectFromPackageExplorer();

					}
					else
					{
						if (selectedAsProject != project)
						{
							selectedAsProject = project;
							updateStatus();
							notifyProjectChange();	
						}
					}
				}
				
					
			}
		}

		private void setCurrentProjectFromPackageExplorer() {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			if (page == null) return;
			
			IViewPart viewPart = page.findView("com.adobe.flexbuilder.packageexplorer");
			if (viewPart == null) return;
			Object selection;
			try {
				// The viewer is fetched by reflection through a public getViewer method. If that
				// method is missing, or the call or the cast fails, the method returns without
				// changes.
				Method method = viewPart.getClass().getMethod("getViewer");
				selection = ((ISelectionProvider) method.invoke(viewPart)).getSelection();
			} catch (Exception e){
				return;
			}
				
			if (selection instanceof IStructuredSelection)
			{
					// Only the first selected element counts, and it must adapt to an IResource
					// that resolves to an ActionScript or Flex project.
					Object fileSelection = ((IStructuredSelection) selection).getFirstElement();
					if(fileSelection instanceof IAdaptable) {
						IResource resource = ((IAdaptable)fileSelection).getAdapter(IResource.class);
						if(resource != null) {
							IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(resource);
							if (project != null && selectedAsProject != project)
							{
								selectedAsProject = project;
								updateStatus();
								notifyProjectChange();
							}
						}
					}
			}
		}

		public void partBroughtToTop(IWorkbenchPart part) {
		}

		public void partClosed(IWorkbenchPart part) {
		}
		
		public void partOpened(IWorkbenchPart part) {
		}

	}
	
	/**
	 * TreeSelectionListener is used to notify the selected project changed. 
	 *
	 */
	private class TreeSelectionListener implements ISelectionListener
	{
		public TreeSelectionListener()
		{
		}

		public void selectionChanged(IWorkbenchPart part, ISelection selection)
		{
			// Selections from other parts are ignored. The selection is treated as structured, and
			// only its first element is used.
			String partId = part.getSite().getId();
			if(partId.equals("com.adobe.flexbuilder.packageexplorer")) {
				Object fileSelection = ((IStructuredSelection) selection).getFirstElement();
				if(fileSelection instanceof IAdaptable) {
					IResource resource = ((IAdaptable)fileSelection).getAdapter(IResource.class);
					if(resource != null) {
						IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(resource);
						if (project != null && selectedAsProject != project)
						{
							selectedAsProject = project;
							updateStatus();
							notifyProjectChange();
						}
					}
				}
			}
		}
	}

	/**
	 * Get the current project based on active part.
	 * 
	 */
	private IActionScriptProject getProject()
	{
		Object selection = null;

		// For an editor, the project comes from its editor input; for any other part, from the
		// first element of the window's current selection. An unstructured selection leaves
		// selection null, so the result is null.
		if (activePart instanceof IEditorPart)
		{
			selection = ((IEditorPart) activePart).getEditorInput();
		}
		else
		{
			ISelection sel = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
			if (sel == null) return null;
			if (sel instanceof IStructuredSelection)
			{
				selection = ((IStructuredSelection) sel).getFirstElement();
			}
		}

		if(selection == null) return null;

		IActionScriptProject project = null;

		if(selection instanceof IAdaptable) {
			IResource resource = ((IAdaptable)selection).getAdapter(IResource.class);
			if(resource != null) {
				project = FlexProjectManager.getActionScriptOrFlexProject(resource);
			}
		}
		return project;
	}

	private class ResourceChangeListener implements IResourceChangeListener
	{
		public ResourceChangeListener(){}

		public void resourceChanged(IResourceChangeEvent event)
		{
			// Before a close or delete, status is set to CLOSED asynchronously and the selection
			// is forgotten, whichever project is affected. Stored data is dropped for both the
			// selected project and the affected project, and a change is broadcast with a null
			// name.
			if ((event.getType() & IResourceChangeEvent.PRE_CLOSE ) != 0 ||
					(event.getType() & IResourceChangeEvent.PRE_DELETE) != 0)
			{
				Display display = Display.getDefault();
				if (display == null)
				{
					// Without a display, nothing is cleared or broadcast either.
					return;
				}
				display.asyncExec(new Runnable()
				{
					public void run()
					{
						setStatus(Status.CLOSED);
					}
				});
				
				if (selectedAsProject != null)
				{
					store.clear(selectedAsProject.getProject().getName());
					selectedAsProject = null;
				}
				IResource resource = event.getResource();
				if(resource != null && resource instanceof IProject) {
					IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(resource);
					if (project!=null)
						store.clear(project.getProject().getName());
				}
				store.broadcastProjectChanged(null);
			}
			
			// After a change, each top-level child delta carrying the OPEN flag that resolves to
			// an ActionScript or Flex project becomes the selected project, if it differs.
			if ((event.getType() & IResourceChangeEvent.POST_CHANGE) != 0)
			{
				IResourceDelta delta = event.getDelta();
				IResourceDelta[] resourceDelta  = delta.getAffectedChildren();
				for (int i = 0; i < resourceDelta.length; i++) {
					IResourceDelta resourceDeltaChildren = resourceDelta[i];
					if ((resourceDelta[i].getFlags() & IResourceDelta.OPEN) != 0)
					{
						IResource resource = resourceDeltaChildren.getResource();
						if (resource == null) continue;
						if (resource instanceof IProject)
						{
							IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(resource);
							if (project != null && selectedAsProject != project)
							{
								selectedAsProject = project;
								updateStatus();
								notifyProjectChange();
							}
						}
					}
						
				}
			}
			
		}
	}
		
	private void updateStatus()
	{
		// Status is recomputed on the UI thread from the settings at that later moment, while the
		// store broadcast below runs at once with the current name; every caller sets
		// selectedAsProject just before calling this. Without a display, neither step happens.
		Display display = Display.getDefault();
		if (display == null)
		{
			return;
		}
		display.asyncExec(new Runnable()
		{
			public void run()
			{
				if (selectedAsProject != null && selectedAsProject.getProjectSettings().isIncludeNetmonSwc())
					setStatus(Status.ENABLED);
				else
					setStatus(Status.DISABLED);
			}
		});
		
		store.broadcastProjectChanged(selectedAsProject.getProject().getName());
	}

	public boolean isValidSDKForNetmon(IActionScriptProject flexProject)
	{
		// SDKs from version 3.4 up are accepted: a major version below 3 fails, major 3 needs
		// minor 4 or more, and any major above 3 passes. For example, 3.3 is rejected while 3.4
		// and 4.0 are accepted; a project with no SDK is rejected.
		IActionScriptProjectSettings projectSettings = flexProject.getProjectSettings();
		IFlexSDK flexSDK = projectSettings.getFlexSDK();
		if(flexSDK == null)
			return false;
		
		Version flexSDKVersion = flexSDK.getVersion();
		if(flexSDKVersion.getMajor() < 3)
		{
			return false;
		}
		if(flexSDKVersion.getMajor() == 3 && flexSDKVersion.getMinor() < 4)
		{
			return false;
		}		
		return true;
	}


	/**
	 * The two methods below reach the view only through asyncExec and skip it while it is null.
	 */
	private NetworkMonitorView view;
	/**
	 * Stores the view 
	 */
	public void setView(NetworkMonitorView networkMonitorView)
	{
		view = networkMonitorView;
	}
	
	public void disableViewOnDeviceLaunch() {
		// The call is handed to the display thread and returns at once; if no display exists, the
		// view is not touched.
		Display display = Display.getDefault();
		if (display == null)
		{
			return;
		}
		display.asyncExec(new Runnable()
		{
			public void run()
			{
				if (view != null)
					view.disableViewOnDeviceLaunch();
			}
		});
	}
	
	public void updateView() {
		Display display = Display.getDefault();
		if (display == null)
		{
			return;
		}
		display.asyncExec(new Runnable()
		{
			public void run()
			{
				if (view != null)
					view.updateView();
			}
		});
	}
}
