/*
 * Builds the main launch-configuration tab: a project name field with a Browse button, and below
 * it a subtab that each subclass supplies through createAbstractFlexLaunchTab. Every change to the
 * name, whether typed or picked from a dialog of open, launchable workspace projects, is passed to
 * the subtab and refreshes the dialog. initializeFrom, performApply and isValid first handle the
 * project name and then hand the same configuration to the subtab. Subclasses decide which
 * projects are launchable and supply the defaults and message texts. createControl must run before
 * the other UI methods, since it creates both the text field and the subtab.
 */
package com.adobe.flexbuilder.debug.ui.launching;

import com.adobe.flexbuilder.debug.launching.FlexLaunchConfiguration;
import com.adobe.flexbuilder.debug.launching.FlexLaunchConfigurationWorkingCopy;
import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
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

public abstract class AbstractFlexMainTab extends AbstractLaunchConfigurationTab
{		
	/**
	 * Project name as the user typed it. Readers trim it, except handleProjectChanged, which
	 * passes the raw text to the subtab.
	 */
	private Text fProject;
	private Button fProjButton;
	
	/**
	 * Subtab created by the subclass in createControl and null until then; every method that
	 * forwards to it relies on that order.
	 */
	private AbstractFlexLaunchTab fFlexLaunchTab;
	
	/**
	 * @see ILaunchConfigurationTab#createControl(Composite)
	 */
	public void createControl(Composite parent)
	{
		Font font= parent.getFont();
		Composite comp= new Composite(parent, SWT.NONE);
		setControl(comp);
		GridLayout topLayout= new GridLayout();
		// Two columns: the text field and the Browse button share a row, while the label, the
		// spacers and the subtab span both.
		topLayout.numColumns= 2;
		comp.setLayout(topLayout);
		
		comp.setFont(font);
		
		createVerticalSpacer(comp, topLayout.numColumns);

		createLabel(comp, Messages.getString("FlexMainTab.ProjectLabel"), font, topLayout.numColumns); //$NON-NLS-1$
		fProject= new Text(comp, SWT.SINGLE | SWT.BORDER);
		GridData gd= new GridData(GridData.FILL_HORIZONTAL);
		fProject.setLayoutData(gd);
		fProject.setFont(font);
		// Fires on every edit, including the setText calls in initializeFrom and
		// handleProjectButtonSelected, so the subtab always learns the current name.
		fProject.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent evt)
			{
				handleProjectChanged();
			}
		});
		
		fProjButton= createPushButton(comp, Messages.getString("FlexMainTab.BrowseForProjectButton"), null); //$NON-NLS-1$
		fProjButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent evt)
			{
				try
				{
					handleProjectButtonSelected();
				}
				catch(CoreException exception)
				{
					// A failure while listing or checking projects is logged, and the field stays
					// as it was.
					FlexDebugUIPlugin.log(exception);
				}
			}
		});

		createVerticalSpacer(comp, topLayout.numColumns);
					
		// Made last so it sits under the project row. It gets the full span and this tab's dialog
		// so that its own changes can update the dialog.
		fFlexLaunchTab = createAbstractFlexLaunchTab();
		fFlexLaunchTab.setHorizontalSpanOfParent(topLayout.numColumns);
		fFlexLaunchTab.setLaunchConfigurationDialog(getLaunchConfigurationDialog());
		fFlexLaunchTab.createControl(comp);
	}

	/**
	 * Returns the FlexLaunchTab used as a subtab.
	 */
	protected abstract AbstractFlexLaunchTab createAbstractFlexLaunchTab();

	protected void handleProjectChanged()
	{
		fFlexLaunchTab.handleProjectChanged(fProject.getText());
		updateLaunchConfigurationDialog();
	}

	/**
	 * A convenience method for creating a label.
	 */
	private void createLabel(Composite p, String text, Font font, int hspan)
	{
		Label label= new Label(p, SWT.NONE);
		label.setText(text);
		GridData gd= new GridData();
		gd.horizontalSpan= hspan;
		label.setLayoutData(gd);
		label.setFont(font);
	}

    public void setDefaults(ILaunchConfigurationWorkingCopy config) {
        IActionScriptProject project = null;

        // Defaults come from the workbench selection. With nothing selected, or with a project the
        // subclass cannot launch, abstractSetDefaults receives null.
        IResource resource = DebugUITools.getSelectedResource();

        if (resource != null) {
        	IProject proj = resource.getProject();
            
            try {
				if (isLaunchableProject(proj)) {
				    
				    project = FlexProjectManager.getActionScriptOrFlexProject(proj);
				}
			} catch (CoreException e) {
				// When the check fails, the project stays null, so defaults are still set.
				FlexDebugUIPlugin.log(e);
			}
        }
        
    	abstractSetDefaults(config, project);
    }

	protected abstract void abstractSetDefaults(
			ILaunchConfigurationWorkingCopy config,
			IActionScriptProject project);

	public void initializeFrom(ILaunchConfiguration configuration)
	{
		FlexLaunchConfiguration flc = new FlexLaunchConfiguration(configuration);
		fProject.setText(flc.getProjectName());
		
		fFlexLaunchTab.initializeFrom(configuration);
	}
	
	public void performApply(ILaunchConfigurationWorkingCopy configuration)
	{
		FlexLaunchConfigurationWorkingCopy flc = new FlexLaunchConfigurationWorkingCopy(configuration);
		// The name is trimmed before it is stored, so " app " is saved as "app". isValid later
		// reads this stored name.
		flc.setProjectName(fProject.getText().trim());
		
		fFlexLaunchTab.performApply(configuration);
	}
	
	public String getName()
	{
	    return Messages.getString("FlexMainTab.NameOfTabWithinLaunchConfigDialog"); //$NON-NLS-1$
	}
	
	public boolean isValid(ILaunchConfiguration config)
	{
		// Cleared first because each step below treats a null error message as "no problem found
		// yet", and stale text from the previous check would stop them.
		setMessage(null);
		setErrorMessage(null);
		FlexLaunchConfiguration flc = new FlexLaunchConfiguration(config);
		String name = flc.getProjectName();
		
		// An empty name skips all project checks and leaves the result to the subtab alone.
		if (name.length() > 0)
		{
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			// The name is checked as a one-segment path under the root, so a name like "a/b"
			// (checked as "/a/b") is rejected before any lookup.
			IStatus nameStatus = workspace.validatePath('/' + name, IResource.PROJECT);
			if (!nameStatus.isOK()) {
				setErrorMessage(nameStatus.getMessage());
			}
			
			IProject proj = null;
			if (getErrorMessage() == null) {
				proj = getWorkspaceRoot().getProject(name);
				if(proj == null || !proj.exists())
				{
					setErrorMessage(Messages.getString("FlexMainTab.Error_ProjectDoesNotExist")); //$NON-NLS-1$
				}
				else if(!proj.isOpen())
				{
					setErrorMessage(MessageFormat.format(
								Messages.getString("FlexMainTab.Error_ProjectIsClosed") //$NON-NLS-1$
									, new Object[]{name}));
				}
			}
				
			if (getErrorMessage() == null)
			{

				try
				{
					// Checks the text field rather than the configuration. It gives null for an
					// empty field or a missing or non-launchable project, which becomes the
					// subclass's wrong-type message.
					IProject flexProj = getActionScriptProject();
										
					if (flexProj == null)
						setErrorMessage(getWrongProjectTypeErrorMessage());
			
				}
				catch (CoreException e)
				{
					FlexDebugUIPlugin.log(e);
					// The exception's own text becomes the error, so the tab still reads as
					// invalid.
					setErrorMessage(e.getLocalizedMessage());
				}
			}
		}

      // The result is valid only if the subtab agrees and no error message was set above.
      // The subtab's messages are shown only when this tab has none of its own.
      if (fFlexLaunchTab.isValid(config) && getErrorMessage() == null) {
            if (getMessage() == null) {
                setMessage(fFlexLaunchTab.getMessage());
            }
            return true;
        }
        if (getErrorMessage() == null) {
            // If the subtab is invalid but has no error text, its null is passed on, so the tab is
            // invalid with nothing shown.
            setErrorMessage(fFlexLaunchTab.getErrorMessage());
        }
        return false;
	}	
	
	/**
	 * Return a message that indicates the wrong project type.
	 */
	protected abstract String getWrongProjectTypeErrorMessage();

	private void handleProjectButtonSelected() throws CoreException
	{
		// Null means the dialog was cancelled, and the field is left untouched.
		IProject project = chooseLaunchableProject();
		if (project == null)
		{
			return;
		}
		
		String projectName = project.getName();		
		fProject.setText(projectName);		
		handleProjectChanged();
	}
	
	protected IProject chooseLaunchableProject() throws CoreException
	{
		IProject[] launchableProjects= getAllLaunchableProjects();

		// Sorts by name ignoring case, with nulls first; for example, "beta" and "Alpha" become
		// "Alpha", "beta".
		Arrays.sort(launchableProjects, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				return ((a == b) ? 0 : ((a == null) ? -1 : ((b == null) ? 1 : ((IProject)a).getName().compareToIgnoreCase(((IProject)b).getName()))));
			}
		});

		WorkbenchLabelProvider labelProvider = new WorkbenchLabelProvider();
		ElementListSelectionDialog dialog= new ElementListSelectionDialog(getShell(), labelProvider);
		dialog.setTitle(Messages.getString("FlexMainTab.ChooseProjectDialogTitle")); //$NON-NLS-1$
		dialog.setMessage(getChooseProjectMessage());
		dialog.setElements(launchableProjects);
		
		// Pre-selects the project now named in the field, but only when it exists and is
		// launchable.
		IProject currProject= getActionScriptProject();
		if (currProject != null)
		{
			dialog.setInitialSelections(new Object[] { currProject });
		}

		if (dialog.open() == Window.OK)
		{
			// Only the first chosen element is used.
			return (IProject) dialog.getFirstResult();
		}
		return null;
	}
	
	protected abstract String getChooseProjectMessage();
	
	protected IProject[] getAllLaunchableProjects() throws CoreException
	{
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		List list= new ArrayList(projects.length);
		for (int i= 0; i < projects.length; i++)
		{
			// isAccessible (the project exists and is open) is tested first, so closed projects
			// are never offered and isLaunchableProject is never asked about them.
			if (projects[i].isAccessible() && isLaunchableProject(projects[i]))
			{
				list.add(projects[i]);
			}
		}
		return (IProject[]) list.toArray(new IProject[list.size()]);
	}

	protected abstract boolean isLaunchableProject(IProject project) throws CoreException;	

	protected IProject getActionScriptProject() throws CoreException
	{
		String projectName= fProject.getText().trim();
		// Empty or blank text means no project.
		if (projectName.length() < 1)
		{
			return null;
		} 

		IWorkspaceRoot root = getWorkspaceRoot();
		// getProject returns a handle even for a name with no project behind it, which is why
		// exists is checked.
		IProject project = root.getProject(projectName);
		
		if (project.exists() && isLaunchableProject(project))
		{
			return project;
		}
		
		return null;
	}

	private IWorkspaceRoot getWorkspaceRoot()
	{
		IWorkspace workspace= ResourcesPlugin.getWorkspace();
		return workspace.getRoot();
	}
}
