/*
 * Lets the user pick one library project from the workspace and turns that choice into a classpath
 * entry. The constructor builds the candidate list once through buildLibraryProjectList, which
 * also sets two flags. open checks those flags and shows a message box that returns CANCEL instead
 * of the list when nothing can be offered. A selection listener keeps OK enabled only while the
 * table has a selection, and okPressed ignores calls while OK is disabled. After the dialog
 * closes, getEntry maps the first selected project to an entry of kind 3 built from that project's
 * debug SWC path.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;

import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Dialog that allows the user to select a project from the workspace to reference.
 * 
 */

public class FlexLibraryProjectSelectionDialog extends ListDialog implements
		IFlexClasspathDialog
{
	/**
	 * Accessible library projects that were not hidden; the content provider returns this array
	 * whatever the viewer input is.
	 */
	private IProject[] fLibraryProjects;
	/**
	 * Stays true until an accessible project with either library nature is found, hidden or not.
	 */
	boolean fNoLibraryProjectsExist;
	/**
	 * Stays true until a library project outside the hide set is found, so it can be true while
	 * 502 is false.
	 */
	boolean fNoUnreferencedLibraryProjectsExist;
	private IActionScriptProject asProject;

	public FlexLibraryProjectSelectionDialog(Shell shell,
			IActionScriptProject asProject, IProject[] alreadyReferencedProjects,
			IProject initialSelection)
	{
		super(shell);

		this.asProject = asProject;
		IProject project = asProject != null? asProject.getProject() : null;
		// Must run before the content provider is queried; alreadyReferencedProjects must not be
		// null because its length is read.
		buildLibraryProjectList(project, alreadyReferencedProjects, initialSelection);

		setTitle(FlexProjectUI
				.getString("FlexLibraryProjectSelectionDialog.title")); //$NON-NLS-1$
		setMessage(FlexProjectUI
				.getString("FlexLibraryProjectSelectionDialog.message")); //$NON-NLS-1$

		setLabelProvider(new WorkbenchLabelProvider());
		setContentProvider(new IStructuredContentProvider()
		{
			public Object[] getElements(Object inputElement)
			{
				return fLibraryProjects;
			}

			public void dispose()
			{
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput)
			{
			}
		});

		// The workspace root is set only so the viewer has an input; getElements ignores it.
		setInput(ResourcesPlugin.getWorkspace().getRoot());

		if (initialSelection != null)
			setInitialSelections(new IProject[]
			{ initialSelection });
	}

	public int open()
	{
		// This is checked first, so with no library projects at all the user sees this message
		// rather than the "all already referenced" one.
		if (fNoLibraryProjectsExist)
		{
			return showError(FlexProjectUI.getString(
					"FlexClasspathControl.addProject.noProjectsExist.messageBox.title"), //$NON-NLS-1$
					FlexProjectUI.getString(
							"FlexClasspathControl.addProject.noProjectsExist.messageBox.text")); //$NON-NLS-1$
		}

		if (fNoUnreferencedLibraryProjectsExist)
		{
			return showError(FlexProjectUI.getString(
					"FlexLibraryProjectSelectionDialog.noUnreferencedProjectsExist.messageBox.title"), //$NON-NLS-1$
					FlexProjectUI.getString(
							"FlexLibraryProjectSelectionDialog.noUnreferencedProjectsExist.messageBox.text")); //$NON-NLS-1$
		}

		// Only reached when at least one unreferenced library project is in fLibraryProjects.
		return super.open();
	}

	protected Control createDialogArea(Composite container) {
		Control c = super.createDialogArea(container);

		TableViewer tv = getTableViewer();

		if (tv != null) {
			tv.addSelectionChangedListener(new ISelectionChangedListener() {

				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					updateButtonState();
				}
			});
			
		}

		return c;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The OK button exists only after the superclass creates it, so the initial enablement is
		// set here before any selection event fires.
		updateButtonState();
	}

	private int showError(String title, String message)
	{
		MessageBox errorMessageBox = new MessageBox(getParentShell());
		errorMessageBox.setText(title);
		errorMessageBox.setMessage(message);
		errorMessageBox.open();

		// Returning CANCEL lets callers treat an empty candidate list like a cancelled dialog.
		return Window.CANCEL;
	}

	public void buildLibraryProjectList(IProject parentProject,
			IProject[] alreadyReferencedProjects, IProject initialSelection)
	{
		fNoLibraryProjectsExist = true;
		fNoUnreferencedLibraryProjectsExist = true;

		// Hides the parent project and every referenced project except initialSelection, so an
		// edit can keep its current choice. Example: referenced {A, B} with initialSelection B
		// hides {parent, A} and still lists B.
		HashSet<IProject> projectsToHide = new HashSet<IProject>(
				1 + alreadyReferencedProjects.length);

		if (parentProject != null)
		{
			projectsToHide.add(parentProject);
		}

		for (int i = 0; i < alreadyReferencedProjects.length; i++)
		{
			if (!alreadyReferencedProjects[i].equals(initialSelection))
				projectsToHide.add(alreadyReferencedProjects[i]);
		}

		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		ArrayList<IProject> filtered = new ArrayList<IProject>(projects.length);

		for (int i = 0; i < projects.length; i++)
		{
			IProject project = projects[i];

			// Closed or missing projects are never listed and do not clear either flag.
			if (!project.isAccessible())
				continue;

			try
			{
				// A project counts as a library if it has either of the two natures; the second is
				// looked up only when the first is absent.
				IProjectNature nature = project.getNature("com.adobe.flexbuilder.project.flexlibnature"); //$NON-NLS-1$
				if (nature == null) {
					nature = project.getNature("com.adobe.flexbuilder.project.aslibnature"); //$NON-NLS-1$
				}
				if (nature != null)
				{
					fNoLibraryProjectsExist = false;
					if (!projectsToHide.contains(project))
					{
						fNoUnreferencedLibraryProjectsExist = false;
						filtered.add(project);
					}
				}
			}
			catch (CoreException e)
			{
				// projects whose nature cannot be read are skipped
			}
		}

		fLibraryProjects = filtered.toArray(new IProject[filtered.size()]);
	}

	public IClassPathEntry getEntry() {
		// getResult is null or empty when the dialog was cancelled, which gives a null entry.
		Object[] result = getResult();
		if (result != null && result.length > 0
				&& result[0] instanceof IProject) {
			// get the flex project
			IProject project = (IProject) result[0];
			// The cast relies on the selected project having a library nature, which the candidate
			// list guarantees.
			IFlexLibraryProject flexProject = (IFlexLibraryProject) FlexProjectManager.getActionScriptOrFlexProject(project);
			IFile swc = flexProject.getOutputDebugSWCFile();

			// The entry value is the SWC's workspace full path, resolved against this project's
			// settings, or null settings when there is no project.
			return ClassPathEntryFactory
					.newEntry(
							3,
							swc.getFullPath().toString(),
							asProject != null ? asProject
									.getProjectSettings() : null);
		}

		return null;
	}
	
	private void updateButtonState() {
		Button b = getOkButton();
		TableViewer tv = getTableViewer();
		if ((b != null) && (tv != null)) {
			ISelection s = tv.getSelection();
			// An empty selection disables OK, which okPressed then respects.
			b.setEnabled((s != null) && !s.isEmpty());
		}
	}

	
	// the OK button may be disabled; don't close the dialog if okPressed
	// is called anyway.
	protected void okPressed() {
		// Assumes the button bar was already created; otherwise b is null.
		Button b = getOkButton();
		if (b.isEnabled() == false)
			return;
		
		super.okPressed();
	}
}
