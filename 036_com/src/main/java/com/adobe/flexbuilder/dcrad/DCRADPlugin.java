/*
 * Sets up this plug-in as a singleton and wires it into the workbench and the Flex tooling. start
 * records the shared instance and adds it as a perspective listener on the active window. It also
 * registers a Property Inspector column content provider and a bind-data launcher with editor-core
 * managers, and maps five Flex component class names to descriptor classes. earlyStartup creates a
 * DataModelUpdater and attaches its two listeners to FlexProjectCore. stop detaches those
 * listeners, deregisters what start registered, disposes SWTUtil and clears the instance. The
 * static log and warn helpers go through getDefault, so they need an active plug-in.
 */
package com.adobe.flexbuilder.dcrad;

import com.adobe.flexbuilder.dcrad.codegen.AdvancedDataGridDescriptor;
import com.adobe.flexbuilder.dcrad.codegen.ComponentDescriptorFactory;
import com.adobe.flexbuilder.dcrad.codegen.SparkListDescriptor;
import com.adobe.flexbuilder.dcrad.datamodel.DataModelUpdater;
import com.adobe.flexbuilder.dcrad.ui.PIBindDataLauncher;
import com.adobe.flexbuilder.dcrad.ui.PropertyInspectorColumnContentProvider;
import com.adobe.flexbuilder.dcrad.ui.wizard.testui.SWTUtil;
import com.adobe.flexbuilder.editorcore.ui.pi.BindDataToComponentManager;
import com.adobe.flexbuilder.editorcore.ui.pi.ColumnConfigContentManager;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.editorcore.EditorUtility;

import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener3;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class DCRADPlugin extends AbstractUIPlugin implements
		IPerspectiveListener3, IStartup {

	/**
	 * The plug-in ID.
	 */
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.dcrad";

	/**
	 * Data Services Action Set Id
	 */
	private static final String DATA_MENU_ACTION_SET = PLUGIN_ID
			+ ".actionSet";
			
	/**
	 * Assigned only in earlyStartup and otherwise null, which is why stop checks it before
	 * removing its listeners.
	 */
	private DataModelUpdater dataModelUpdater = null;
	/**
	 * Held so stop can deregister the same provider instance that start registered with
	 * ColumnConfigContentManager.
	 */
	private PropertyInspectorColumnContentProvider piColumnContentProvider = null;
	/**
	 * Held so stop can deregister the same launcher instance that start registered with
	 * BindDataToComponentManager.
	 */
	private PIBindDataLauncher piBindDataLauncher = null;

	// The shared instance.
	private static DCRADPlugin plugin;
	
	/**
	 * The constructor.
	 */
	public DCRADPlugin() {
		super();
	}

	/**
	 * This method is called upon plug-in activation
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set straight after super.start, so getDefault, and through it log and warn, work for the
		// rest of start and from then on.
		plugin = this;
		
		// Register a perspective listener
		if(PlatformUI.isWorkbenchRunning() && getWorkbench().getActiveWorkbenchWindow() != null){
			getWorkbench().getActiveWorkbenchWindow().addPerspectiveListener(this);
		}
		
		// Register content provider for PI table
		piColumnContentProvider = new PropertyInspectorColumnContentProvider();
		ColumnConfigContentManager.register(piColumnContentProvider);
		
		piBindDataLauncher = new PIBindDataLauncher();
		BindDataToComponentManager.register(piBindDataLauncher);

		// Register descriptors required by DCR modules so that it can retrieve the 
		// right property names and actual property names of a component at runtime
		ComponentDescriptorFactory.registerDescriptor( "mx.controls.AdvancedDataGrid", AdvancedDataGridDescriptor.class);
		ComponentDescriptorFactory.registerDescriptor( "spark.components.List", SparkListDescriptor.class);
		ComponentDescriptorFactory.registerDescriptor( "spark.components.DropDownList", SparkListDescriptor.class);
		ComponentDescriptorFactory.registerDescriptor( "spark.components.ComboBox", SparkListDescriptor.class);
		ComponentDescriptorFactory.registerDescriptor( "spark.components.DataGrid", SparkListDescriptor.class);
	}

	/**
	 * Returns true only if all of these hold: the workspace path variable var is defined, path is
	 * non-null, both have the same string form, the variable's value passes the manager's
	 * validation, and that location exists on disk. For an undefined variable getValue yields
	 * null, so the result is false without any further checks.
	 */
	public static boolean isPathSet(String var, IPath path) {
		IPathVariableManager pvm = ResourcesPlugin.getWorkspace().getPathVariableManager();
        IPath locFromVar = null;
        locFromVar = pvm.getValue(var);
        if (locFromVar != null && path != null && locFromVar.toString().equals(path.toString()) &&  pvm.validateValue(locFromVar).isOK() && locFromVar.toFile().exists())
        {
        	return true;
        }
        
        return false;
        
	}
	/**
     * Log the given message and exception
     * 
     * @param msg the error message
     * @param e the exception
     */
    public static void log(String msg, Throwable e)
    {
        // A null message becomes an empty string before the Status is built. The status code is
        // always 1, and the plug-in id comes from the bundle's symbolic name.
        if (msg == null)
        {
            msg = ""; //$NON-NLS-1$
        }
        DCRADPlugin.getDefault().getLog().log(new Status(Status.ERROR, DCRADPlugin.getDefault().getBundle().getSymbolicName(), 1, msg, e));
    }

    /**
     * Same as log, except the entry is recorded with WARNING severity instead of ERROR.
     */
    public static void warn(String msg, Throwable e)
    {
        if (msg == null)
        {
            msg = ""; //$NON-NLS-1$
        }
        DCRADPlugin.getDefault().getLog().log(new Status(Status.WARNING, DCRADPlugin.getDefault().getBundle().getSymbolicName(), 1, msg, e));
    }

	/**
	 * This method is called when the plug-in is stopped
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// dataModelUpdater is still null if earlyStartup never ran, so in that case no listeners
		// are removed.
		if (dataModelUpdater != null) {
			FlexProjectCore.getDefault().removeServerPropertyListener(dataModelUpdater.getServerPropertyListener());
			FlexProjectCore.getDefault().removeProjectListener(dataModelUpdater.getActionScriptProjectListener());
		}
		
		// Deregisters the exact instances that start registered, so the managers drop this
		// plug-in's provider and launcher.
		ColumnConfigContentManager.deregister(piColumnContentProvider);
		BindDataToComponentManager.deregister(piBindDataLauncher);
		
		SWTUtil.dispose();
		
		// Cleared before super.stop, so getDefault returns null from here on.
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the singleton instance of the plug-in
	 */
	public static DCRADPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the current Shell
	 */
	public static Shell getShell() {
		// Returns the display's active shell, which SWT gives as null when no shell of that
		// display is active.
		return PlatformUI.getWorkbench().getDisplay().getActiveShell();
	}

	/**
	 * Returns the active WorkbenchWindow
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		// When PlatformUI hands back no workbench, this returns null and does not look up a
		// window.
		if (workbench != null) {
			return workbench.getActiveWorkbenchWindow();
		} else {
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IPerspectiveListener3#perspectiveActivated(org.eclipse.ui.IWorkbenchPage,
	 *      org.eclipse.ui.IPerspectiveDescriptor)
	 */
	public void perspectiveActivated(IWorkbenchPage page,
			IPerspectiveDescriptor perspective) {
		// Acts on the active page from EditorUtility, not on the page argument, and changes
		// nothing when there is no active page.
		IWorkbenchPage activePage = EditorUtility.getActivePage();
		if (activePage == null) {
			return;
		}
		// The data menu action set is shown only for the MXML development and the debug
		// perspectives; activating any other perspective hides it.
		if (perspective
				.getId()
				.equals("com.adobe.flexbuilder.editors.mxml.ui.perspectives.development") //$NON-NLS-1$
				|| perspective
						.getId()
						.equals("com.adobe.flexbuilder.debug.ui.perspectives.debug")) { //$NON-NLS-1$
			activePage.showActionSet(DATA_MENU_ACTION_SET);
		} else {
			activePage
					.hideActionSet(DATA_MENU_ACTION_SET);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IPerspectiveListener3#perspectiveChanged(org.eclipse.ui.IWorkbenchPage,
	 *      org.eclipse.ui.IPerspectiveDescriptor,
	 *      org.eclipse.ui.IWorkbenchPartReference, java.lang.String)
	 */
	public void perspectiveChanged(IWorkbenchPage page,
			IPerspectiveDescriptor perspective, IWorkbenchPartReference partRef,
			String changeId) {
		// Do nothing
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IPerspectiveListener3#perspectiveChanged(org.eclipse.ui.IWorkbenchPage,
	 *      org.eclipse.ui.IPerspectiveDescriptor, java.lang.String)
	 */
	public void perspectiveChanged(IWorkbenchPage page,
			IPerspectiveDescriptor perspective, String changeId) {
		// Do nothing

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IPerspectiveListener3#perspectiveClosed(org.eclipse.ui.IWorkbenchPage,
	 *      org.eclipse.ui.IPerspectiveDescriptor)
	 */
	public void perspectiveClosed(IWorkbenchPage page,
			IPerspectiveDescriptor perspective) {
		// Do nothing
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IPerspectiveListener3#perspectiveDeactivated(org.eclipse.ui.IWorkbenchPage,
	 *      org.eclipse.ui.IPerspectiveDescriptor)
	 */
	public void perspectiveDeactivated(IWorkbenchPage page,
			IPerspectiveDescriptor perspective) {
		// Do nothing
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IPerspectiveListener3#perspectiveOpened(org.eclipse.ui.IWorkbenchPage,
	 *      org.eclipse.ui.IPerspectiveDescriptor)
	 */
	public void perspectiveOpened(IWorkbenchPage page,
			IPerspectiveDescriptor perspective) {
		// Do nothing
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IPerspectiveListener3#perspectiveSavedAs(org.eclipse.ui.IWorkbenchPage,
	 *      org.eclipse.ui.IPerspectiveDescriptor,
	 *      org.eclipse.ui.IPerspectiveDescriptor)
	 */
	public void perspectiveSavedAs(IWorkbenchPage page,
			IPerspectiveDescriptor oldPerspective,
			IPerspectiveDescriptor newPerspective) {
		// Do nothing
	}

	
	/**
	 * Registers the DataModelUpdater to the FlexProjectCore
	 * 
	 */
	public void earlyStartup() {
		// Uses the shared instance from getDefault rather than this, so the updater lands on the
		// instance that start recorded and that stop later reads.
		DCRADPlugin plugin = DCRADPlugin.getDefault();
		plugin.dataModelUpdater = new DataModelUpdater();
		
		// Both listeners come from the same updater object, which lets stop remove exactly the
		// objects added here.
		FlexProjectCore.getDefault().addServerPropertyListener(plugin.dataModelUpdater.getServerPropertyListener());	
		FlexProjectCore.getDefault().addProjectListener(plugin.dataModelUpdater.getActionScriptProjectListener());

	}
}
