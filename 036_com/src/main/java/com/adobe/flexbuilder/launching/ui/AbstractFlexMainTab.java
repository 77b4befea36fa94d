package com.adobe.flexbuilder.launching.ui;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.FlexLaunchConfigurationFactory;
import com.adobe.flexide.launching.FlexLaunchConfigurationWorkingCopy;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Contains the common base Main tab to aggregate into an Eclipse launch configuration dialog for Flex launch
 * configurations. The Flex launch configuration tabs are actually containers for other tabs, providing common functionality like
 * having a project field with a browse button and having a scrollbar for the whole tab if the
 * contents grow too tall for their space.
 */
public abstract class AbstractFlexMainTab extends AbstractLaunchConfigurationTab {
	/**
	 * The concrete tab created by subclasses; it is only set once createControl has run, so
	 * methods reached before that (canSave, dispose) check it for null, while others assume it
	 * exists.
	 */
	private AbstractFlexLaunchTab fFlexLaunchTab;
	/**
	 * Project name widget
	 */
	private Text fProject;
	private Button fProjButton;
	private ScrolledComposite scrollableComposite;
	private Composite subComposite;

	/**
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#createControl(Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		// Use this font for setting fonts in controls
		Font font = parent.getFont();

		// Scrolled composite
		scrollableComposite = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL);
		// Expanding in both directions lets the content fill the viewport; the vertical scrollbar
		// then appears only when the viewport is shorter than the minimum height set below.
		scrollableComposite.setExpandHorizontal(true);
		scrollableComposite.setExpandVertical(true);

		// Composite within scrolled composite to hold all content.
		subComposite = new Composite(scrollableComposite, SWT.NONE);
		// The content must be set before setControl so the scrolled composite owns subComposite as
		// its single scrolled child.
		scrollableComposite.setContent(subComposite);
		setControl(scrollableComposite);

		// Create the sub composite
		GridLayout topLayout = new GridLayout();
		// Two columns: the project text field and its browse button sit side by side, and the
		// label and spacers span both.
		topLayout.numColumns = 2;
		topLayout.verticalSpacing = 0;
		topLayout.marginTop = 5;
		subComposite.setLayout(topLayout);
		subComposite.setFont(font);
		createVerticalSpacer(subComposite, topLayout.numColumns);

		// Create the project components
		createLabel(subComposite, Messages.getString("FlexMainTab.ProjectLabel"), font, topLayout.numColumns); //$NON-NLS-1$
		fProject = new Text(subComposite, SWT.SINGLE | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		fProject.setLayoutData(gd);
		fProject.setFont(font);
		// Every keystroke in the project field notifies the concrete tab and revalidates the
		// dialog, so typing a name has the same effect as choosing one with the browse button.
		fProject.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				handleProjectChanged();
			}
		});
		fProjButton = createPushButton(subComposite, Messages.getString("FlexMainTab.BrowseForProjectButton"), null); //$NON-NLS-1$
		fProjButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					handleProjectButtonSelected();
				} catch (CoreException ex) {
					// A failure while listing launchable projects is only logged; the field keeps
					// its current text.
					GlobalLog.log(null, ex);
				}
			}
		});

		// Extra spacing before adding concrete tab contents
		createVerticalSpacer(subComposite, 3 * topLayout.numColumns);

		fFlexLaunchTab = createAbstractFlexLaunchTab();
		// The concrete tab's controls go straight into subComposite, so they need the span of this
		// two-column grid to line up with the project row.
		fFlexLaunchTab.setHorizontalSpanOfParent(topLayout.numColumns);
		fFlexLaunchTab.setLaunchConfigurationDialog(getLaunchConfigurationDialog());
		// The minimum height is measured only after the concrete tab has added its controls, so
		// the scrollbar accounts for them.
		fFlexLaunchTab.createControl(subComposite);

		// Set the scrolling based on the size of subComposite widgets (well, now just the tab)
		scrollableComposite.setMinHeight(subComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y - 1);
	}

	protected abstract AbstractFlexLaunchTab createAbstractFlexLaunchTab();

	/**
	 * @see ILaunchConfigurationTab#dispose()
	 */
	@Override
	public void dispose() {
		if (fFlexLaunchTab != null) {
			fFlexLaunchTab.dispose();
		}
	}

	/**
	 * Saving needs both the concrete tab (when present) and the base tab to agree.
	 */
	@Override
	public boolean canSave() {
		boolean canSave = true;
		if (fFlexLaunchTab != null) {
			canSave = fFlexLaunchTab.canSave();
		}
		if (canSave && super.canSave()) {
			return true;
		}
		return false;
	}

	/**
	 * Update the concrete tab to let it handle the project changed event, requesting it to update
	 * its controls.
	 */
	protected void handleProjectChanged() {
		// Passes the raw, untrimmed text; performApply and getActionScriptProject trim it.
		fFlexLaunchTab.handleProjectChanged(fProject.getText());
		updateLaunchConfigurationDialog();
	}

	/**
	 * Convenience method for creating a label
	 *
	 * @param comp
	 *            the composite that will own the label
	 * @param labelText
	 *            the text of the label
	 * @param font
	 *            the font of the label
	 * @param numColumns
	 *            number of columns in the label
	 */
	private void createLabel(Composite comp, String labelText, Font font, int numColumns) {
		Label label = new Label(comp, SWT.NONE);
		label.setText(labelText);
		GridData gd = new GridData();
		gd.horizontalSpan = numColumns;
		label.setLayoutData(gd);
		label.setFont(font);

	}

	/**
	 * Defaults to the project of the resource selected in the workbench, but only when subclasses
	 * accept it as launchable; otherwise asProject stays null and the config keeps its name.
	 */
	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		IActionScriptProject asProject = null;

		// select the project of the currently selected resource
		IResource selectedResource = DebugUITools.getSelectedResource();
		if (selectedResource != null) {
			IProject project = selectedResource.getProject();
			try {
				if (isLaunchableProject(project)) {
					asProject = FlexProjectManager.getActionScriptOrFlexProject(project);
				}
			} catch (CoreException e) {
				GlobalLog.log(null, e);
			}
		}

		if (asProject != null) {
			// generateName produces a name not already used by another configuration, based on the
			// project name.
			String configName = getLaunchConfigurationDialog().generateName(asProject.getProject().getName());
			configuration.rename(configName);
		}

		// Called even when no project was found, so subclasses must handle a null project.
		abstractSetDefaults(configuration, asProject);
	}

	protected abstract void abstractSetDefaults(ILaunchConfigurationWorkingCopy configuration, IActionScriptProject asProject);

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.debug.ui.ILaunchConfigurationTab#initializeFrom(org.eclipse.debug.core.
	 * ILaunchConfiguration)
	 */
	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		// general tab stuff
		fProject.setText(FlexLaunchConfigurationFactory.getFlexLaunchConfiguration(configuration).getProjectName());

		// initialize the debug-type-specific tab based on the config
		fFlexLaunchTab.initializeFrom(configuration);

		// Set the scrolling based on the size of subComposite widgets
		if (scrollableComposite != null && subComposite != null) {
			// Recomputed here because initializing the concrete tab may change how tall its
			// contents are.
			scrollableComposite.setMinHeight(subComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y - 1);
		}
	}

	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		// The wrapper writes the project name into the same working copy the concrete tab then
		// fills in.
		FlexLaunchConfigurationWorkingCopy workingCopy = new FlexLaunchConfigurationWorkingCopy(configuration);
		workingCopy.setProjectName(fProject.getText().trim());

		// delegate saving to the debug-type-specific launch config tab
		fFlexLaunchTab.performApply(configuration);
	}

	@Override
	public String getName() {
		return Messages.getString("FlexMainTab.NameOfTabWithinLaunchConfigDialog"); //$NON-NLS-1$
	}

	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// Messages are cleared first because each check below sets an error only when none is set
		// yet; the first failure wins.
		setMessage(null);
		setErrorMessage(null);

		// check project first
		IFlexLaunchConfiguration flexLaunchConfig = FlexLaunchConfigurationFactory.getFlexLaunchConfiguration(launchConfig);
		String projectName = flexLaunchConfig.getProjectName();
		// An empty project name is not reported here; validation falls through to the concrete
		// tab.
		if (projectName.length() > 0) {
			// The leading slash turns the name into a workspace-absolute path so it is validated
			// as a project-level segment.
			IStatus status = ResourcesPlugin.getWorkspace().validatePath('/' + projectName,
				IResource.PROJECT);
			if (!status.isOK()) {
				setErrorMessage(status.getMessage());
			}

			IProject project = null;
			if (getErrorMessage() == null) {
				project = getWorkspaceRoot().getProject(projectName);
				if (project != null && project.exists()) {
					if (!project.isOpen()) {
						setErrorMessage(MessageFormat.format(Messages.getString("FlexMainTab.Error_ProjectIsClosed"), new Object[] { projectName })); //$NON-NLS-1$
					}
				} else {
					setErrorMessage(Messages.getString("FlexMainTab.Error_ProjectDoesNotExist")); //$NON-NLS-1$
				}
			}

			if (getErrorMessage() == null) {
				try {
					// This reads the text field rather than launchConfig, so it reflects what the
					// user typed.
					if (getActionScriptProject() == null) {
						setErrorMessage(getWrongProjectTypeErrorMessage());
					}
				} catch (CoreException e) {
					GlobalLog.log(null, e);
					setErrorMessage(e.getLocalizedMessage());
				}
			}
		}

		// The result needs both the project check and the concrete tab's verdict; the concrete
		// tab's message only shows if this tab set none.
		if (fFlexLaunchTab.isValid(launchConfig)) {
			if (getMessage() == null) {
				setMessage(fFlexLaunchTab.getMessage());
			}
			return getErrorMessage() == null;
		} else {
			if (getErrorMessage() == null) {
				setErrorMessage(fFlexLaunchTab.getErrorMessage());
			}
			return false;
		}
	}

	protected abstract String getWrongProjectTypeErrorMessage();

	private void handleProjectButtonSelected() throws CoreException {
		IProject project = chooseLaunchableProject();
		if (project != null) {
			fProject.setText(project.getName());
			handleProjectChanged();
		}
	}

	/**
	 * Returns null when the dialog is cancelled.
	 */
	protected IProject chooseLaunchableProject() throws CoreException {
		IProject[] projects = getAllLaunchableProjects();

		Arrays.sort(projects, new Comparator<IProject>() {
			@Override
			public int compare(IProject o1, IProject o2) {
				// Nulls sort first; names are compared case-insensitively, so "abc" and "ABC"
				// order as equal.
				if (o1 == o2) {
					return 0;
				}
				if (o1 == null) {
					return -1;
				}
				if (o2 == null) {
					return 1;
				}
				return o1.getName().compareToIgnoreCase(o2.getName());
			}
		});

		ILabelProvider labelProvider = new WorkbenchLabelProvider();
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(getShell(), labelProvider);
		dialog.setTitle(Messages.getString("FlexMainTab.ChooseProjectDialogTitle")); //$NON-NLS-1$
		dialog.setMessage(getChooseProjectMessage());
		dialog.setElements(projects);

		// Preselects the project currently named in the field, if it is a launchable one.
		IProject project = getActionScriptProject();
		if (project != null) {
			dialog.setInitialSelections(new Object[] { project });
		}

		if (dialog.open() == Window.OK) {
			return (IProject) dialog.getFirstResult();
		}
		return null;
	}

	protected abstract String getChooseProjectMessage();

	protected IProject[] getAllLaunchableProjects() throws CoreException {
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		List<IProject> launchableProjects = new ArrayList<>(projects.length);

		for (IProject project : projects) {
			// Closed projects are skipped before isLaunchableProject, which may need to read the
			// project's contents.
			if (project.isAccessible()) {
				if (isLaunchableProject(project)) {
					launchableProjects.add(project);
				}
			}
		}

		return launchableProjects.toArray(new IProject[launchableProjects.size()]);
	}

	protected abstract boolean isLaunchableProject(IProject project) throws CoreException;

	protected IProject getActionScriptProject() throws CoreException {
		String projectName = fProject.getText().trim();
		if (projectName.length() == 0) {
			return null;
		}
		IProject project = getWorkspaceRoot().getProject(projectName);
		// getProject returns a handle even for absent projects, so existence is checked
		// explicitly.
		if (project.exists() && isLaunchableProject(project)) {
			return project;
		}
		return null;
	}

	private IWorkspaceRoot getWorkspaceRoot() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}
}
