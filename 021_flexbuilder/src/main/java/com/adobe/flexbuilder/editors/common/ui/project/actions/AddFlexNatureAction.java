/*
 * Turns the selected workspace project into an ActionScript, Flex, Flex library or Flex
 * compile-on-server project, depending on which contributed action was invoked. selectionChanged
 * stores the selection and enables the action only for projects with no existing ActionScript or
 * Flex configuration. run captures the action id and runs addNature under a busy cursor. addNature
 * takes the first selected element, resolves it to an IProject directly or through IAdaptable, and
 * dispatches on the id. Three branches build a settings description and create the project model
 * through a ProjectCreator. The compile-on-server branch opens a setup wizard on the UI thread
 * instead.
 */
package com.adobe.flexbuilder.editors.common.ui.project.actions;

import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.editors.common.ui.project.wizards.FlexNatureFDSSetupWizard;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore.ProjectCreator;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;
import com.adobe.flexbuilder.project.internal.FlexLibraryProject;
import com.adobe.flexbuilder.project.internal.FlexProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class AddFlexNatureAction implements IObjectActionDelegate {
	/**
	 * The four ids are compared with IAction.getId in addNature to pick which nature to add; any
	 * other id does nothing.
	 */
	final private static String FLEX_ACTION_ID = "com.adobe.flexbuilder.editors.common.ui.project.addFlexNature";
	final private static String FLEX_FDS_ACTION_ID = "com.adobe.flexbuilder.editors.common.ui.project.addFlexCompileOnServerNature";
	final private static String AS_ACTION_ID = "com.adobe.flexbuilder.editors.common.ui.project.addActionScriptNature";
	final private static String FLEX_LIB_ACTION_ID = "com.adobe.flexbuilder.editors.common.ui.project.addFlexLibNature";
	private ISelection selection; 

	public AddFlexNatureAction()
	{
		super();
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void run(final IAction action) {
		if (selection.isEmpty())
			return;

		// set the nature 
		IWorkbench workbench = PlatformUI.getWorkbench();
		IProgressService progressService = workbench.getProgressService();
		// The id is read here, outside the runnable, and copied into a final local so the
		// anonymous class can use it.
		final String actionID = action.getId();
		try {
			progressService.busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					IStatus status = addNature(actionID, monitor);
					if (!status.isOK())
						FlexProjectCore.log(status);
				}});
		} catch (InvocationTargetException e) {
			FlexProjectCore.log("Encountered problems while adding flex nature", e);
		} catch (InterruptedException e) {
			// we'll allow this to silently continue
		}
	}

	static Class iProjectClass;
	static Class unusedClass;
	
	/**
	 * Only the first selected element is used, even when several projects are selected.
	 */
	protected IStatus addNature(String actionID, IProgressMonitor monitor) {

		IProject project = null;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			Object o = structuredSelection.getFirstElement();
			if (o instanceof IProject) {
				project = (IProject) o;
			}
			else if (o instanceof IAdaptable) {
				// load the IProject class by name once and cache it
				final IAdaptable adaptable = (IAdaptable) o;
				// The IProject Class object is loaded by name once and cached in the static field;
				// a ClassNotFoundException is rethrown as NoClassDefFoundError.
				Class projectClass = iProjectClass;
				if (projectClass == null)
				{
					try {
						projectClass = Class.forName("org.eclipse.core.resources.IProject");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					iProjectClass = projectClass;
				}
				project = (IProject)adaptable.getAdapter(projectClass);
			}
		}

		// A non-project element or an adaptable that gives no IProject adapter ends here with OK
		// and no change.
		if (project == null)
			return Status.OK_STATUS; // nothing selected
		
		if (actionID.equals(FLEX_ACTION_ID))
			return addFlexNature(project, monitor);
		else if (actionID.equals(AS_ACTION_ID))
			return addActionScriptNature(project, monitor);
		else if (actionID.equals(FLEX_LIB_ACTION_ID))
			return addFlexLibNature(project, monitor);
		else if (actionID.equals(FLEX_FDS_ACTION_ID))
			return addFlexCompileOnServerNature(project, monitor);
		else
			return Status.OK_STATUS;
	}

	protected IStatus addFlexNature(IProject project, IProgressMonitor monitor) {
		if (monitor != null)
			monitor.beginTask(FlexProjectUI.getString("AddFlexNatureAction.addingFlexNature"), 1);
		
		// Checked only when assertions are enabled: the project must not already have an
		// ActionScript project model.
		assert(ActionScriptCore.getProject(project) == null);
		
		final IMutableFlexProjectSettings flexSettings = 
			FlexProjectManager.createFlexProjectDescription(
				project.getName(),
				project.getLocation(), false, FlexServerType.NO_SERVER, true);
		// The main application is named after the project, e.g. a project "Shop" gets "Shop.mxml",
		// and that file is also the only entry in the application paths.
		IPath mainAppPath = new Path(project.getName() + ".mxml");
		flexSettings.setMainApplicationPath(mainAppPath);
		IPath[] appPaths = new IPath[1];
		appPaths[0] = mainAppPath;
		flexSettings.setApplicationPaths(appPaths);
		
		try {
			// doCreate builds the FlexProject from the settings prepared above, with a one-tick
			// sub-monitor when a monitor exists; a CoreException from the creation is returned as
			// its status.
			new ProjectCreator() {
				protected IActionScriptProject doCreate() throws CoreException {
					return new FlexProject(flexSettings, project,
						monitor == null ? null : new SubProgressMonitor(monitor, 1, 4));
				}
			}.safeGetOrCreate(project);
		} catch (CoreException e) {
			return e.getStatus();
		}
		return Status.OK_STATUS;
	}

	/**
	 * Adds no nature directly; it only opens FlexNatureFDSSetupWizard for the project and returns
	 * OK however the dialog is closed.
	 */
	protected IStatus addFlexCompileOnServerNature(IProject project, IProgressMonitor monitor) {
		if (monitor != null)
			monitor.beginTask(FlexProjectUI.getString("AddFlexNatureAction.addingFlexNatureFDS"), 1);

		// bring up the dialog
		final IProject aProject = project;
		Runnable r = new Runnable()
		{
			public void run()
			{
				final Display display = Display.getCurrent();
				final Shell shell = display.getActiveShell();

				WizardDialog dlg = new WizardDialog(shell, new FlexNatureFDSSetupWizard(aProject));
				dlg.open();
				
			}
		};
		
		// Display.getCurrent returns null off the UI thread, so the dialog is then run through the
		// workbench display with syncExec, which blocks until it closes.
		final Display display = Display.getCurrent();
		// check if we're in the UI thread
		if (display == null)
			// not on the UI thread, so run the dialog there and wait for it
			PlatformUI.getWorkbench().getDisplay().syncExec( r ); 
		else
			r.run();
		
		return Status.OK_STATUS;
	}

	
	/**
	 * Same steps as addFlexNature, but with plain ActionScript settings and no application paths
	 * set.
	 */
	protected IStatus addActionScriptNature(IProject project, IProgressMonitor monitor) {
		if (monitor != null)
			monitor.beginTask(FlexProjectUI.getString("AddFlexNatureAction.addingActionScriptNature"), 1);

		assert(ActionScriptCore.getProject(project) == null);
		
		final IMutableActionScriptProjectSettings actionScriptSettings = 
			ActionScriptCore.createProjectDescription(
				project.getName(),
				project.getLocation(), false);
		
		try {
			new ProjectCreator() {
				protected IActionScriptProject doCreate() throws CoreException {
					return new ActionScriptProject(actionScriptSettings, project,
						monitor == null ? null : new SubProgressMonitor(monitor, 1, 4));
				}
			}.safeGetOrCreate(project);
		} catch (CoreException e) {
			return e.getStatus();
		}
		return Status.OK_STATUS;
	}

	/**
	 * Same pattern again, creating a FlexLibraryProject from library settings.
	 */
	protected IStatus addFlexLibNature(IProject project, IProgressMonitor monitor) {
		if (monitor != null)
			monitor.beginTask(FlexProjectUI.getString("AddFlexNatureAction.addingFlexLibNature"), 1);

		assert(ActionScriptCore.getProject(project) == null);

		final IMutableFlexLibraryProjectSettings flexLibSettings = 
			FlexLibraryCore.createProjectDescription(
				project.getName(),
				project.getLocation(), false);
		
		try {
			new ProjectCreator() {
				protected IActionScriptProject doCreate() throws CoreException {
					return new FlexLibraryProject(flexLibSettings, project,
						monitor == null ? null : new SubProgressMonitor(monitor, 1, 4));
				}
			}.safeGetOrCreate(project);
		} catch (CoreException e) {
			return e.getStatus();
		}
		return Status.OK_STATUS;
	}

	protected IProject getProjectFor(Object element) {
		if (element instanceof IProject)
			return (IProject)element;
		else
			return null;
	}

	/**
	 * Unlike addNature, only elements that are IProject instances count here, not adaptables.
	 * There is no early exit, so with several projects the last one decides whether the action is
	 * enabled.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
		if (selection instanceof StructuredSelection)
		{
			StructuredSelection structuredSelection = (StructuredSelection)selection;
			for (Iterator iter = structuredSelection.iterator();
			     iter.hasNext(); ) {
				Object element = iter.next();

				IProject project = getProjectFor(element);
				if (project != null) {
					IActionScriptProject existingConfig = 
						FlexProjectManager.getActionScriptOrFlexProject(project);
					if (existingConfig != null)
						action.setEnabled(false); // disabled since flex project already configured
					else
						action.setEnabled(true);
				}
			}
		}
	}
}
