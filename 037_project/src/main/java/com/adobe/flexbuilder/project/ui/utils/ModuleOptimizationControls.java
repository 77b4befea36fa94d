/*
 * Builds a pair of radio buttons and a read-only combo that let the user choose whether a module
 * is optimized and against which application of the project. Subclasses supply the project and
 * module through getProject and getModule. The constructor already calls both, before any subclass
 * constructor body runs. The constructor sets the radios from the module, then
 * initializeOptimizationContext fills the combo and applies the SDK rule, and both radio listeners
 * keep the combo enabled only while optimization is on.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Components of the Module Optimization user interface.
 */
public abstract class ModuleOptimizationControls
{

	/**
	 * Default indicating whether the content of a module will be optimized.
	 */
	private static final boolean OPTIMIZE_DEFAULT = true;

	/**
	 * Holds the label, both radios and the combo; initializeOptimizationContext does nothing while
	 * this is still null.
	 */
	private EnablingComposite optimizeComposite;

	private Combo optimizationContextCombo;

	private Button optimizeOnButton;

	private Button optimizeOffButton;

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            a parent container control that will house the module
	 *            optimization controls.
	 */
	public ModuleOptimizationControls(final Composite parent)
	{
		// An empty label takes the parent's first cell, ahead of the composite, which spans three
		// cells.
		Label label = new Label(parent, SWT.NONE);
		optimizeComposite = new EnablingComposite(parent, SWT.NONE);

		GridData gd = new GridData();
		gd.horizontalSpan = 3;
		optimizeComposite.setLayoutData(gd);
		optimizeComposite.setLayout(new GridLayout(3, false));

		label = new Label(optimizeComposite, SWT.NONE);
		label.setText(FlexProjectUI.getString(
			"ModuleOptimizationControls.moduleSWFSize")); //$NON-NLS-1$
		gd = new GridData();
		gd.horizontalSpan = 1;
		label.setLayoutData(gd);

		optimizeOnButton = new Button(optimizeComposite, SWT.RADIO);
		optimizeOnButton.setText(FlexProjectUI.getString(
			"ModuleDialog.optimizeLabel")); //$NON-NLS-1$
		optimizeOnButton.setLayoutData(new GridData());
		optimizeOnButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				updateOptimizationContextEnablement();
			}
		});

		// Entries are source-relative application paths; getOptimizationContext reads the selected
		// text back as a path.
		optimizationContextCombo = new Combo(optimizeComposite, SWT.READ_ONLY);
		gd = new GridData();
		gd.minimumWidth = 150;
		gd.grabExcessHorizontalSpace = true;
		optimizationContextCombo.setLayoutData(gd);

		// An empty label fills the first column so the off button, spanning two columns, sits
		// under the on button and combo.
		label = new Label(optimizeComposite, SWT.NONE);
		optimizeOffButton = new Button(optimizeComposite, SWT.RADIO);
		optimizeOffButton.setText(FlexProjectUI.getString(
			"ModuleOptimizationControls.doNotOptimize")); //$NON-NLS-1$
		gd = new GridData();
		gd.horizontalSpan = 2;
		optimizeOffButton.setLayoutData(gd);
		optimizeOffButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				updateOptimizationContextEnablement();
			}
		});

		// Use the module's setting, or the default when there is no module
		optimizeOnButton.setSelection(getModule() == null
			? OPTIMIZE_DEFAULT
			: getModule().isOptimizeEnabled());
		// The two radios always get opposite values, so exactly one starts selected.
		optimizeOffButton.setSelection(getModule() == null
			? !OPTIMIZE_DEFAULT
			: !getModule().isOptimizeEnabled());
		initializeOptimizationContext();
	}

	/**
	 * Initialize the optimization context control.
	 */
	public void initializeOptimizationContext()
	{
		if (optimizeComposite == null)
		{
			return;
		}

		final IActionScriptProject project = getProject();

		if (project == null)
		{
			optimizeComposite.setEnabled(false);
			return;
		}

		if (!optimizeComposite.getEnabled())
		{
			optimizeComposite.setEnabled(true);
		}

		IFile[] applications = project.getApplicationFiles();
		// A saved context is resolved through getProjectOrWorkspaceFile; with no module or no
		// saved context, the project's main application is preselected.
		IFile defaultApp = (getModule() == null || getModule().getOptimizationContext() == null)
			? project.getMainApplication()
			: getProjectOrWorkspaceFile(getModule().getOptimizationContext());

		// Sort the list of applications
		Arrays.sort(applications, new Comparator<IFile>()
		{
			public int compare(IFile obj1, IFile obj2)
			{
				return obj1.getName().compareTo(obj2.getName());
			}
		});

		// Populate the combo box with the applications
		optimizationContextCombo.removeAll();
		// The index is taken after sorting so it matches the combo order; with no match the first
		// entry stays selected. For sorted [A.mxml, B.mxml, Main.mxml] and default Main.mxml,
		// selIndex becomes 2.
		int selIndex = 0;
		for (int i = 0; i < applications.length; i++)
		{
			optimizationContextCombo.add(project.makeSourceRelativePath(
				applications[i]).toOSString());
			if (defaultApp.equals(applications[i]))
			{
				selIndex = i;
			}
		}
		optimizationContextCombo.select(selIndex);
		updateOptimizationContextEnablement();
		// Runs last so an old SDK overrides the radio states set by the constructor and the combo
		// enablement just applied.
		updateOptimizeCompositeEnablmentForSDK();
	}

	/**
	 * For an SDK older than Flex 3, forces "do not optimize" and disables the whole composite,
	 * whatever the module had saved.
	 */
	private void updateOptimizeCompositeEnablmentForSDK()
	{
		// If older than 3.0, clear selections and disable controls
		if (getProject().getProjectSettings().getFlexSDK().getVersion()
			.compareTo(FlexProjectConstants.FLEX_VERSION_3) < 0)
		{
			optimizeOnButton.setSelection(false);
			optimizeOffButton.setSelection(true);
			optimizeComposite.setEnabled(false);
		}
	}

	/**
	 * Enables or disables the optimization context combo box, according to
	 * whether the control is checked.
	 */
	public void updateOptimizationContextEnablement()
	{
		optimizationContextCombo.setEnabled(optimizeOnButton.getSelection());
	}

	/**
	 * @return true if the Optimize is enables for the module
	 */
	public boolean isOptimizeChecked()
	{
		return optimizeOnButton.getSelection();
	}

	/**
	 * @return the Optimization Context.
	 */
	public IPath getOptimizationContext()
	{
		// Appends the selected source-relative text to the main source container's
		// project-relative path, so "app/Main.mxml" under "src" gives "src/app/Main.mxml".
		return getProject()
			.getMainSourceContainer()
			.getProjectRelativePath()
			.append(optimizationContextCombo.getText());
	}

	/**
	 * An absolute path is resolved from the workspace root, a relative one from the project.
	 */
	private IFile getProjectOrWorkspaceFile(IPath projectRelativeOrFullPath)
	{
		if (projectRelativeOrFullPath.isAbsolute())
		{
			return getProject()
				.getProject()
				.getWorkspace()
				.getRoot()
				.getFile(projectRelativeOrFullPath);
		}

		return getProject().getProject().getFile(projectRelativeOrFullPath);
	}

	/**
	 * @return The ActionScript project
	 */
	protected abstract IActionScriptProject getProject();

	/**
	 * @return the current Module
	 */
	protected abstract Module getModule();
}
