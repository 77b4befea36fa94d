/*
 * Wizard page that offers a single-selection list with one entry per FlashPro ActionScript
 * project, written as "name - targetFLA", followed by a final "create new project" entry. The
 * wizard later splits the selected text back into a project name and a target FLA. Selecting the
 * last entry means a new project must be created, which enables Next instead of finishing on an
 * existing project.
 */
package com.adobe.flexbuilder.flashbridge;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

public class FlashProChooseProjectWizardPage extends WizardPage implements
		IFlashProTargetFLAWizardPage, SelectionListener 
{

	/**
	 * Created in createControlGroups; until then the getters return null and
	 * selectionIsExistingProject returns false.
	 */
	private List listControl;
	// The index of the 'Create a new project...' list item
	private int createItemIndex;
	
	/**
	 * Create the wizard page.
	 */
	public FlashProChooseProjectWizardPage() 
	{
		// The page name and title are read from the plugin's resource strings.
		super(FlashProProjectUtils.getString("wizardPageName"),
				FlashProProjectUtils.getString("wizardChooseTitle"),
				null);
	}

	/**
	 * Create contents of the wizard page.
	 * @param parent
	 */
	public void createControl(Composite parent) 
	{
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		setControl(composite);
		composite.setFont(parent.getFont());
		
		// Initialize contents of the wizard dialog
		initializeDialogUnits(composite);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// createControlGroups later replaces this three-column layout with a single-column one.
		composite.setLayout(new GridLayout(3, false));
		
		createControlGroups(composite);
		Dialog.applyDialogFont(composite);
		
		setMessage(FlashProProjectUtils.getString("wizardASFileInitialMessage"));
	}

	public void createControlGroups(Composite container)
	{
		GridLayout locationLayout = new GridLayout(1, false);
		container.setLayout(locationLayout);
		
		listControl = new List(container, SWT.SINGLE);
		
		// The list is filled from the projects that exist when the control is created.
		IActionScriptProject[] flashProProjects = FlashProProjectUtils.getFlashProASProjects();
		
		for (int i = 0; i < flashProProjects.length; ++i)
		{
			String projectText = "";
			IProject project = flashProProjects[i].getProject();
			if (project != null)
			{
				IProjectDescription projectDesc;
				try {
					// If a description cannot be read, the status is logged and the method returns
					// before the remaining entries and the create entry are added.
					projectDesc = project.getDescription();
				} catch (CoreException e) 
				{
					FlexProjectCore.log(e.getStatus());
					return;
				}
				
				if (projectDesc != null)
				{
					// If the project or its description is missing, the entry text starts out
					// empty.
					projectText += projectDesc.getName();
				}
			}
		
			
			String targetFLAText = FlashProProjectUtils.getTargetFLAPath(flashProProjects[i]);
			if (targetFLAText != null && targetFLAText.length() > 0)
			{
				// getTargetFLA and getProjectName split on this " - " separator.
				projectText += " - " + targetFLAText;
			}
			
			listControl.add(projectText);
		}
		
		// The create entry is always added last, which is why createItemIndex is the item count
		// minus one.
		listControl.add(FlashProProjectUtils.getString("wizardASFileCreateNewProject"));
		
		// Default to the first item in the list
		listControl.select(0);
		// When there are no projects, index 0 is the create entry, so creating a new project is
		// the default.
		listControl.addSelectionListener(this);
	
		createItemIndex = listControl.getItemCount() - 1;
	}

	/**
	 * Returns true if the selected option is an existing FlashPro project.
	 */
	public boolean selectionIsExistingProject()
	{
		if (listControl != null)
		{
			// Any selected index other than the create entry counts as an existing project.
			if (listControl.getSelectionIndex() != createItemIndex)
			{
				return true;
			}
		}
		
		return false;
	}
	
	public String getTargetFLA() 
	{
		if (listControl == null)
		{
			return null;
		}
		
		String[] selection = listControl.getSelection();
		if (selection.length > 0)
		{
			// For example, "Proj - /work/a.fla" splits into "Proj" and "/work/a.fla"; an entry
			// without a FLA splits into one part and returns null.
			String[] selectionStrings = selection[0].split(" - ");
			if (selectionStrings.length > 1)
			{
				return selectionStrings[1];
			}
		}
		
		return null;
	}
	
	public String getProjectName()
	{
		if (listControl == null)
		{
			return null;
		}
		
		String[] selection = listControl.getSelection();
		if (selection.length > 0)
		{
			// Takes the part before the first separator; for the create entry this is the whole
			// label.
			String[] selectionStrings = selection[0].split(" - ");
			if (selectionStrings.length > 0)
			{
				return selectionStrings[0];
			}
		}
		
		return null;
	}
	
	public boolean canFlipToNextPage() {
		// Next is enabled only when the create entry is selected, leading to the project page.
		return selectionIsExistingProject() == false;
	}
	
	public boolean isPageComplete() {
		// There will already be a value in the listControl
		return true;
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	
	}

	public void widgetSelected(SelectionEvent e) {
		// Marks the page complete on selection, although isPageComplete already always returns
		// true.
		setPageComplete(true);
	}

}
