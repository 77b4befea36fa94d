package com.adobe.flexbuilder.mxml.editor.ui.wizards;

import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizardPage;
import com.adobe.flexide.as.core.generator.ActionScriptElementModel;
import com.adobe.flexide.mxml.core.filetemplates.generator.IMXMLComponentContentGenerator;
import com.adobe.flexide.mxml.core.ui.MXMLNameValidator;

import java.text.MessageFormat;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * This class provides the basic implementation of a New <xxx>File Wizard page.
 * This implementation ranges from visual composition and widgets validation to
 * input validation.
 */
public abstract class AbstractNewMXMLFileWizardPage extends AbstractNewFlexFileWizardPage
{
	protected MXMLComponentControl componentControl;

	public AbstractNewMXMLFileWizardPage(String name,
								   		 IStructuredSelection selection,
								   		 IContainerFilter containerFilter)
	{
		super(name, selection, containerFilter);
		// Runs from the constructor, after super, so the selection is applied before any controls
		// exist.
		init(selection);
	}

	@Override
	protected void initFromSelection(IStructuredSelection selection,
								 IContainer container)
	{
		super.initFromSelection(selection, container);
		// Keeps the content generator's project in step with the selection. sourceFolderChanged
		// repeats this on later changes.
		getMXMLFileContentGenerator().setProject(getSelectedEclipseProject());
	}
	
    /**
     * Return the content generator to be used by this wizard page.
     */
    protected abstract IMXMLComponentContentGenerator getMXMLFileContentGenerator();

	/**
	 * Create additional controls for the wizard page.
	 *
	 * @param parent	Parent composite to add the new controls to.
	 */
	protected abstract void createAdditionalControls(Composite parent);

	/**
	 * Returns the file type associated with this wizard page. This is
	 * the full type name (mxml, as, etc).
	 *
	 * @return	Associated file type.
	 */
	protected abstract String getFileTypeName();

	/**
	 * Returns the qualified name used to identify the item being created.
	 *
	 * @return	Qualified name of the object being asked for.
	 */
	protected abstract String getQualifiedName();

	/**
	 * Creates the controls in a four column grid. The order matters because each helper adds cells
	 * to that grid in turn.
	 */
	public void createControl(Composite parent)
	{
		initializeDialogUnits(parent);

		Composite pageControl = new Composite(parent, SWT.NONE);
		pageControl.setLayout(new GridLayout(4, false));
		pageControl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_FILL));
		pageControl.setFont(parent.getFont());

		createSourceFolderControl(pageControl);
		// A package field exists only when the page is not limited to the source folder root, so
		// fPackageName may be null.
		if(isRestrictToSourceFolderRoot() == false)
		{
			createPackageControl(pageControl, MXMLMessages.getString("AbstractNewMXMLFileWizardPage.ChoosePackageLocation")); //$NON-NLS-1$
		}

		createSeperator(pageControl, 4);
		createEmptySpace(pageControl, 4);

		createFileNameControl(pageControl, MXMLMessages.getString("AbstractNewMXMLFileWizard.Name")); //$NON-NLS-1$

		createAdditionalControls(pageControl);

		// Computes page completion, then clears any error or message so the page does not open
		// showing an error.
		setPageComplete(validatePage());
		setErrorMessage(null);
		setMessage(null);
		setControl(pageControl);
	}

	protected ActionScriptElementModel getModel() {
		return getMXMLFileContentGenerator().getActionScriptClassModel();
	}

	/**
	 * Returns whether the destination is restricted to the source folder root.
	 * The package control is only created when this returns false.
	 */
	protected boolean isRestrictToSourceFolderRoot()
	{
		return false;
	}


    /**
     * Called when the selected project, source folder or package changes.
     */
    public void selectedDestinationChanged()
    {
        // componentControl may still be null if a subclass never set it. Only the page completion
        // is updated then.
        if (componentControl != null)
        {
            componentControl.setComponentQualifiedName(getQualifiedName()); // redo name validation

            componentControl.updateLayoutCombo(getSelectedProject());        // default the layout combo to the currently selected project
        }

        // Update the page completion to enable/disable the wizard finish button

        setPageComplete(validatePage());
    }

	protected void sourceFolderChanged()
	{
		getMXMLFileContentGenerator().setProject(getSelectedEclipseProject());

		// Guarded because the package control is not created for pages limited to the source
		// folder root.
		if (fPackageName != null)
		{
			fPackageName.setFocus();
		}

        // The project change is pushed to the generator before revalidating, so validation sees
        // the new project.
        selectedDestinationChanged();
	}

    protected void selectedPackageChanged()
    {
        selectedDestinationChanged();
    }

	protected String validateFileName(String text)
	{
		return MXMLNameValidator.validateFileName(text);
	}

	@Override
	protected boolean validatePage()
	{
		//- Validate the source folder and package names
		//- Validate the file name.
		if(super.validatePage() == false)
		{
			return false;
		}

		//- Make sure we have a valid project selection.
		if(getSelectedActionScriptProject() instanceof IFlexBasedProject == false)
		{
			setErrorMessage(MXMLMessages.getString("NewMXMLApplicationWizard.WrongProjectType")); //$NON-NLS-1$
			return false;
		}

		//- Make sure we have a valid Flex or Flex Library Project
		//- Check Flex Project first
		String projectName = getSelectedEclipseProject().getName();
		IFlexProject flexProject = FlexProjectManager.getFlexProjectByName(projectName);
		// A Flex library project is accepted when no Flex project has that name. Only when both
		// lookups return null is the error shown.
		if (flexProject == null)
		{
			IFlexLibraryProject flexLib = FlexLibraryCore.getFlexLibraryProjectByName(projectName);
			if (flexLib == null)
			{
				setErrorMessage(MessageFormat.format(MXMLMessages.getString("NewMXMLApplicationWizard.flexProjectRestriction"), getFileTypeName())); //$NON-NLS-1$
				return false;
			}
		}

		// Clears any error left from an earlier failed validation.
		setErrorMessage(null);
        return true;
	}
}
