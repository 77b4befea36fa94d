package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.ProjectUtil;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * This class is a partial UI for choosing a project and an application within
 * that project.
 */
public abstract class ProjectApplicationChooser
{

	/** The current project */
	private IActionScriptProject myProject;

	/** Project drop down */
	private ComboViewer myProjectNameCombo;

	/** Application label */
	private Label myApplicationLabel;

	/** Application drop down */
	private ComboViewer myApplicationCombo;

	// List of applications whose index matches application dropdown's index.
	private IFile[] applications;

	/**
	 * Optional. While it is null, project and application changes are not reported.
	 */
	private ChangeHandler handler;

	/**
	 * A class for notifying interested clients that we've changed the project
	 * or application.
	 */
	public static abstract class ChangeHandler
	{

		/** Notification for a project change */
		public abstract void projectChanged(IActionScriptProject newProject);

		/** Notification for an application change */
		public abstract void applicationChanged(String applicationName);
	}

	/**
	 * Constructor.
	 * 
	 * @param container A parent container control that will house the projects
	 * and applications controls.
	 */
	public ProjectApplicationChooser(Composite container)
	{
		// Each helper adds three cells: a label, a combo and a placeholder. Project controls come
		// first so that row is above the application row.
		createProjectNameControls(container);
		createApplicationControls(container);
	}

	/**
	 * Builds the controls for choosing a project and invokes an abstract method
	 * for populating the projects combo box
	 * 
	 * @param container A parent container control that will house the projects
	 * and applications controls.
	 */
	private void createProjectNameControls(Composite container)
	{
		Label projectLabel = new Label(container, SWT.NONE);
		projectLabel.setText(FlexProjectUI.getString(
			"PublishDialog.ProjectLabel"));

		// construct the project combo
		myProjectNameCombo = new ComboViewer(container, SWT.READ_ONLY
			| SWT.BORDER);
		final GridData d3 = new GridData();
		d3.horizontalAlignment = GridData.FILL;
		d3.grabExcessHorizontalSpace = true;
		d3.minimumWidth = 250;
		myProjectNameCombo.getCombo().setLayoutData(d3);
		myProjectNameCombo.setLabelProvider(new WorkbenchLabelProvider());
		myProjectNameCombo.setContentProvider(new IStructuredContentProvider()
		{
			public Object[] getElements(Object inputElement)
			{
				// The element list comes from the subclass, and the workspace root set as input is
				// ignored.
				return populateProjects();
			}

			public void dispose()
			{
			}

			public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput)
			{
			}
		});
		// Use the workspace as input
		myProjectNameCombo.setInput(ResourcesPlugin.getWorkspace().getRoot());

		// Set the current value
		if (myProject != null)
		{
			myProjectNameCombo.setSelection(new StructuredSelection(myProject));
		}

		// Add the project listener for the change notifications.
		myProjectNameCombo.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				ISelection selection = myProjectNameCombo.getSelection();
				if (selection instanceof IStructuredSelection)
				{
					Object selectedItem = ((IStructuredSelection)selection).getFirstElement();
					// Only IProject selections change the project. fromCombo is true so the combo
					// is not reselected. A null result from the manager leaves the current project
					// unchanged.
					if (selectedItem instanceof IProject)
					{
						setProject(
							FlexProjectManager.getActionScriptOrFlexProject((IProject)selectedItem),
							true);
					}
				}
			}
		});

		new Label(container, SWT.NONE); // place holder
	}

	/**
	 * Returns the projects to be listed in the projects combo box
	 * 
	 * @return Array of projects
	 */
	protected abstract IProject[] populateProjects();

	/**
	 * Builds the controls for choosing an application.
	 * 
	 * @param container A parent container control that will house the projects
	 * and applications controls.
	 */
	private void createApplicationControls(Composite container)
	{
		myApplicationLabel = new Label(container, SWT.NONE);
		myApplicationLabel.setText(FlexProjectUI.getString(
			"PublishDialog.ApplicationLabel"));

		// construct the application combo
		myApplicationCombo = new ComboViewer(container, SWT.READ_ONLY
			| SWT.BORDER);
		GridData d4 = new GridData();
		d4.horizontalAlignment = GridData.FILL;
		d4.grabExcessHorizontalSpace = true;
		myApplicationCombo.getCombo().setLayoutData(d4);

		// Add the application listener for the change notifications.
		myApplicationCombo.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				if (handler != null)
				{
					// Passes the name without its extension, or an empty string for "<All
					// Applications>" or no selection.
					handler.applicationChanged(getApplicationName());
				}
			}
		});

		new Label(container, SWT.NONE); // place holder
	}

	/**
	 * Returns <code>true</code> if the "<All Applications>" option should be
	 * present in the drop down
	 */
	private boolean hasAllApplicationsOption()
	{
		// It is turned on if we have non-AIR based projects.
		return !(myProject instanceof IAIRBasedProject);
	}

	/**
	 * Refresh the application drop down based on the project
	 */
	private synchronized void updateApplicationDropdown()
	{
		// First clear out the drop down
		myApplicationCombo.getCombo().removeAll();

		// Populate the drop down list of applications, given that it has
		// been chosen
		if (myProject != null)
		{
			// Projects without application support get a hidden label and combo. getApplication
			// then returns null, because it requires the combo to be visible.
			if (myProject.supportsApplications())
			{
				setApplicationControlsVisible(true);
				// This array is kept sorted in combo order, offset by one when "<All
				// Applications>" occupies index 0. The option is present for every project that is
				// not AIR-based.
				applications = myProject.getApplicationFiles();
				IFile mainApp = myProject.getMainApplication();

				// And sort them for the benefit of the UI
				Arrays.sort(applications, new Comparator<IFile>()
				{
					public int compare(IFile obj1, IFile obj2)
					{
						return obj1.getName().compareTo(obj2.getName());
					}
				});

				// Put <All Applications> at top if supported
				if (hasAllApplicationsOption())
				{
					// Must be added before the files, because getApplication,
					// getAllApplicationsSelected and setAllApplications treat index 0 as this
					// option.
					myApplicationCombo.add(FlexProjectUI.getString(
						"PublishDialog.AllApplications")); //$NON-NLS-1$
				}

				// Populate the combo list
				for (int i = 0; i < applications.length; i++)
				{
					// Only file names are shown. Two files with the same name in different folders
					// look identical, and setApplication selects the first one.
					myApplicationCombo.add(applications[i].getName());
				}

				// Set the main application as the default
				setApplication(mainApp.getName());
			}
			else
			{
				setApplicationControlsVisible(false);
			}
		}
	}

	/**
	 * Sets the visibility of the Application label and drop down
	 * 
	 * @param visible
	 */
	private void setApplicationControlsVisible(boolean visible)
	{
		myApplicationLabel.setVisible(visible);
		myApplicationCombo.getCombo().setVisible(visible);
	}

	/**
	 * @return The current project selection
	 */
	public IActionScriptProject getProject()
	{
		return myProject;
	}

	/**
	 * @see #setProject(IActionScriptProject, boolean)
	 */
	public void setProject(IActionScriptProject newProject)
	{
		// A programmatic change also updates the project combo's selection.
		setProject(newProject, false);
	}

	/**
	 * Updates the UI to show the current project
	 * 
	 * @param newProject The new project
	 * @param fromCombo True if the change comes from the project drop box,
	 * which then is not updated.
	 */
	private void setProject(IActionScriptProject newProject,
		boolean fromCombo)
	{
		// A null project is ignored, and the previous project and its dropdown stay.
		if (newProject != null)
		{
			// Update the project that's active
			this.myProject = newProject;

			if (!fromCombo)
			{
				myProjectNameCombo.setSelection(new StructuredSelection(
					newProject.getProject()));
			}

			// The dropdown is refreshed before notifying, so the handler sees the new
			// applications. setApplication inside it reports applicationChanged for the main
			// application before projectChanged fires.
			updateApplicationDropdown();

			if (handler != null)
			{
				handler.projectChanged(newProject);
			}
		}
	}

	/**
	 * Highlights the appropriate application in the drop down list
	 * 
	 * @param applicationName The application name
	 */
	public void setApplication(String applicationName)
	{
		if (applicationName != null)
		{
			// Matches the displayed text exactly, so pass the file name with its extension. An
			// unknown name leaves the selection unchanged, yet the handler is still told the name
			// as passed.
			int index = myApplicationCombo.getCombo().indexOf(applicationName);
			if (index != -1)
			{
				myApplicationCombo.getCombo().select(index);
			}

			if (handler != null)
			{
				handler.applicationChanged(applicationName);
			}
		}
	}

	/**
	 * Select all applications in the drop down (if it's present)
	 */
	public void setAllApplications()
	{
		if (hasAllApplicationsOption())
		{
			// Index 0 is "<All Applications>" only when the option is present. Otherwise the call
			// does nothing.
			myApplicationCombo.getCombo().select(0);
		}
	}

	/**
	 * Returns true if the all application value has been selected
	 */
	public boolean getAllApplicationsSelected()
	{
		Combo combo = myApplicationCombo.getCombo();

		// Returns false when the dropdown is hidden, nothing is selected, or the project is
		// AIR-based.
		if (hasAllApplicationsOption() && isApplicationVisible()
			&& combo.getSelectionIndex() >= 0)
		{
			if (combo.getSelectionIndex() == 0)
			{
				return true;
			}

			return false;
		}

		return false;
	}

	/**
	 * Returns the chosen IFile application
	 * 
	 * @return The MainApplication selected or null if the value is not set
	 */
	public IFile getApplication()
	{
		Combo combo = myApplicationCombo.getCombo();
		if (isApplicationVisible() && combo.getSelectionIndex() >= 0)
		{
			int index = combo.getSelectionIndex();

			// With the option present, combo index 3 maps to applications[2].
			if (hasAllApplicationsOption())
			{
				// If AllApplications() is checked then return null
				if (index == 0)
				{
					return null;
				}

				// Decrease the index for "All Applications" option.
				index -= 1;
			}

			return applications[index];
		}

		return null;
	}

	/**
	 * Returns the name, without extension, of the chosen mainline application
	 * 
	 * @return The name of the chosen mainline application or an empty
	 * string.
	 */
	public String getApplicationName()
	{
		IFile application = getApplication();
		if (application == null)
		{
			return ""; //$NON-NLS-1$
		}
		return ProjectUtil.trimApplicationExtension(application);
	}

	/**
	 * Returns the file name of the chosen mainline application
	 * 
	 * @return The file name of the chosen mainline application or an empty
	 * string.
	 */
	public String getApplicationFileName()
	{
		IFile application = getApplication();
		if (application == null)
		{
			return ""; //$NON-NLS-1$
		}
		return application.getName();
	}

	/**
	 * Utility method Returns the name, without extension, of the given IFile
	 * mainline application
	 * 
	 * @return The name of the given application.
	 */
	public String getApplicationName(IFile appFile)
	{
		return ProjectUtil.trimApplicationExtension(appFile);
	}

	/**
	 * @return true if the application drop down is visible.
	 */
	public boolean isApplicationVisible()
	{
		// Reflects the combo's own visible flag, set only by setApplicationControlsVisible.
		return myApplicationCombo.getCombo().getVisible();
	}

	/**
	 * @return List of applications whose index matches application dropdown's
	 * index.
	 */
	public IFile[] getAllApplications()
	{
		// Returns the field itself, so changing it changes what getApplication returns. It is null
		// until a project with applications has been set.
		return applications;
	}

	public void setChangeHandler(ChangeHandler handler)
	{
		this.handler = handler;
	}
}
