/*
 * Builds SWT controls that choose whether a module is optimized, and against which of the
 * project's application files. Subclasses supply the project and the module. The constructor calls
 * those abstract getters, so they run before any subclass field initializers. The two radio
 * buttons drive whether the combo is enabled. initializeOptimizationContext fills the combo from
 * the project's application files and disables the whole group for an SDK older than Flex 3.
 * getOptimizationContext turns the combo text back into a project-relative path.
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
import org.osgi.framework.Version;

/**
 * ModuleOptimizationControls is a widget with controls specifying the optimization configuration for
 * a particular module. This is an abstract class so that it can be used on both final
 * module dialogs, and in the editing panel in the application wizard.
 */
public abstract class  ModuleOptimizationControls
{
    private Button optimizeOnButton;
    private Button optimizeOffButton;
    
	/**
	 * Used only when there is no module, so in that case the optimize radio starts selected.
	 */
	private static final boolean OPTIMIZE_DEFAULT = true;
	
    private Combo optimizationContextCombo;

    /**
     * Parent of every optimization widget, so the whole group can be enabled or disabled at once.
     */
    private EnablingComposite optimizeComposite;
    
    /**
     * Constructor of the optimization controls.
     */
    public ModuleOptimizationControls(Composite parent)
    {
		// An empty label takes one cell of the parent's grid, ahead of the composite, which spans
		// three cells.
		new Label(parent, SWT.NONE);
		optimizeComposite = new EnablingComposite(parent, SWT.NONE);
		GridData gd = new GridData();
		gd.horizontalSpan = 3;
		optimizeComposite.setLayoutData(gd);
		// Row one holds the caption, the optimize radio and the combo; row two holds an empty
		// label and the off radio, which spans two columns.
		optimizeComposite.setLayout(new GridLayout(3, false));
		Label label = new Label(optimizeComposite, SWT.NONE);
		label.setText(FlexProjectUI.getString("ModuleOptimizationControls.moduleSWFSize"));
		gd = new GridData();
		gd.horizontalSpan = 1;
		label.setLayoutData(gd);
		optimizeOnButton = new Button(optimizeComposite, SWT.RADIO);
		optimizeOnButton.setText(FlexProjectUI.getString("ModuleDialog.optimizeLabel"));
		optimizeOnButton.setLayoutData(new GridData());
		optimizeOnButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				updateOptimizationContextEnablement();
			}
		});
		optimizationContextCombo = new Combo(optimizeComposite, SWT.READ_ONLY);
		gd = new GridData();
		gd.minimumWidth = 150;
		gd.grabExcessHorizontalSpace = true;
		optimizationContextCombo.setLayoutData(gd);
		new Label(optimizeComposite, SWT.NONE);
		optimizeOffButton = new Button(optimizeComposite, SWT.RADIO);
		optimizeOffButton.setText(FlexProjectUI.getString("ModuleOptimizationControls.doNotOptimize"));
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
		// The two radios always start opposite: either the module's flag or OPTIMIZE_DEFAULT when
		// the module is null.
		optimizeOnButton.setSelection(getModule() == null ? OPTIMIZE_DEFAULT : getModule().isOptimizeEnabled());
		optimizeOffButton.setSelection(getModule() == null ? !OPTIMIZE_DEFAULT : !getModule().isOptimizeEnabled());
		// This runs after the radios are set, so the combo's enablement matches the initial
		// selection.
		initializeOptimizationContext();
    }

	public void initializeOptimizationContext()
	{
        if (optimizeComposite == null)
            return;
        IActionScriptProject activeProject = getProject();
        // With no project there are no files to list, so the group is disabled and the combo is
        // left untouched.
        if (activeProject == null)
        {
        	optimizeComposite.setEnabled(false);
        	return;
        }
        if (!optimizeComposite.getEnabled())
        	optimizeComposite.setEnabled(true);
        
		IFile[] files = activeProject.getApplicationFiles();
		// The file to preselect is the main application, unless the module stores an optimization
		// context; a stored context is resolved as either a workspace-absolute or a
		// project-relative path.
		IFile storeInitialSetting = getModule() == null || getModule().getOptimizationContext() == null ? activeProject.getMainApplication() : getProjectOrWorkspaceFile(getModule().getOptimizationContext());
		// Sorting by name gives the combo a stable order, and selIndex below refers to this sorted
		// array.
		Arrays.sort(files, new Comparator<IFile>()
		{
			public int compare(IFile obj1, IFile obj2)
			{
				return obj1.getName().compareTo(obj2.getName());
			}
		});
		optimizationContextCombo.removeAll();
		// Stays 0 when nothing matches. For example, files B and A sort to A, B; with B stored,
		// the index becomes 1.
		int selIndex = 0;
		for (int i = 0; i < files.length; i++)
		{
			// Entries are source-relative OS strings, which getOptimizationContext appends to the
			// main source folder.
			optimizationContextCombo.add(activeProject.makeSourceRelativePath(files[i]).toOSString());
			if (storeInitialSetting.equals(files[i]))
			{
				selIndex = i;
			}
		}
		optimizationContextCombo.select(selIndex);
		updateOptimizationContextEnablement();
		// This runs last, so an older SDK overrides the radio selection made above.
		updateOptimizeCompositeEnablmentForSDK();
	}
 
	/**
	 *  Disable the optimize composite if required by the SDK version.
	 */
	private void updateOptimizeCompositeEnablmentForSDK()
	{
		Version minimal = FlexProjectConstants.FLEX_VERSION_3;

		// An SDK version comparing below FLEX_VERSION_3 forces "do not optimize" and disables the
		// group.
		if (getProject().getProjectSettings().getFlexSDK().getVersion().compareTo(minimal) < 0)
		{
			optimizeOnButton.setSelection(false);
			optimizeOffButton.setSelection(true);
			optimizeComposite.setEnabled(false);
		}
	}

    /**
     * Sync up the controls with the enablement of the optimization context.
     */
    public void updateOptimizationContextEnablement()
    {
        // The combo is usable only while the optimize radio is selected; both radio listeners call
        // this.
        optimizationContextCombo.setEnabled(optimizeOnButton.getSelection());
    }

    /**
     * get the state of the optimize button
     * @return true if optimization is selected
     */
    public boolean isOptimizeChecked()
    {
        return optimizeOnButton.getSelection();
    }

    /**
     * @return the currently selected optimization candidate.
     * The path will be relative to the project root.
     */
    public IPath getOptimizationContext()
    {
        // Appends the combo text to the main source folder's project-relative path; for example,
        // src plus Main.mxml gives src/Main.mxml.
        return getProject().getMainSourceContainer().getProjectRelativePath().append(optimizationContextCombo.getText());
    }

    /**
     * @return the corresponding project file for either a project relative or global workspace absolute path.
     */
    private IFile getProjectOrWorkspaceFile(IPath projectRelativeOrFullPath)
    {
        // An absolute path is resolved from the workspace root, where its first segment names a
        // project; a relative path is resolved inside this project.
        if (projectRelativeOrFullPath.isAbsolute())
        {
           return getProject().getProject().getWorkspace().getRoot().getFile(projectRelativeOrFullPath);
        }
        else
            return getProject().getProject().getFile(projectRelativeOrFullPath);
    }

    protected abstract IActionScriptProject getProject();
    /**
     * May return null; the constructor and initializeOptimizationContext then fall back to the
     * default selection and the main application.
     */
    protected abstract Module getModule();
}
