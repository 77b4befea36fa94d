/*
 * Creates new ActionScript files through an Eclipse wizard. The outer wizard supplies the title
 * text, a help context and its main page. The inner page lays out the source folder, package and
 * file name controls and validates the file name. It then builds the file text by filling a
 * template parameter table with the model's package name and the main file name, and resolving
 * that template against the project of the selected container.
 */
package com.adobe.flexbuilder.as.editor.ui.wizards;

import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptFileTemplatesParameterTable;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizard;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizardPage;
import com.adobe.flexide.as.core.generator.ActionScriptElementModel;
import com.adobe.flexide.as.core.ui.ActionScriptNameValidator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class NewActionScriptFileWizard extends AbstractNewFlexFileWizard
{
	public NewActionScriptFileWizard()
	{
		super();
	}
	
	/**
	 * @see org.eclipse.jface.wizard.IWizard#createPageControls(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPageControls(Composite pageContainer)
	{
		super.createPageControls(pageContainer);
		
		// The help ID is set on the container that holds the wizard's pages, after the superclass
		// has created their controls.
		PlatformUI.getWorkbench().getHelpSystem()
			.setHelp(pageContainer, "com.adobe.flexbuilder.help.NewActionScriptFileWizard"); //$NON-NLS-1$
	}
	
	protected String getFileTypeNameDescription() {
		return ASMessages.getString("NewActionScriptFileWizard.FileTypeNameDescription"); //$NON-NLS-1$
	}

	
	protected String getFileTypeNameTitle() {
		return ASMessages.getString("NewActionScriptFileWizard.FileTypeNameTitle"); //$NON-NLS-1$
	}
	
	protected AbstractNewFlexFileWizardPage createMainWizardPage(String pageName,
			IStructuredSelection selection)
	{
		// The wizard's container filter is passed to the page together with the workbench
		// selection.
		return new NewActionScriptFileWizardPage(pageName, selection, getContainerFilter());
	}
	
	/**
	 * This class is the wizard page for allowing a user to input the name of a new
	 * ActionScript file
	 *
	 */
	private class NewActionScriptFileWizardPage extends AbstractNewFlexFileWizardPage
	{	
		/**
		 * getModel returns this instance, and getFileContents reads the package name from it when
		 * the file text is built.
		 */
		ActionScriptElementModel model = new ActionScriptElementModel()
		{
			
		};
		
		public NewActionScriptFileWizardPage(String pageName,
				IStructuredSelection selection, IContainerFilter containerFilter)
		{
			super(pageName, selection, containerFilter);
			// The call comes after super, so the base page is fully built before the selection is
			// applied.
			init(selection);
		}

		public void createControl(Composite parent)
		{
			initializeDialogUnits(parent);
			
			Composite topLevel = new Composite(parent, SWT.NONE);
			// The grid has four columns, which is why the separator and the empty space below are
			// given a span of 4.
			topLevel.setLayout(new GridLayout(4, false));
			topLevel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL));
			topLevel.setFont(parent.getFont());
						     
	        createSourceFolderControl(topLevel);
	        createPackageControl(topLevel, ASMessages.getString("NewActionScriptFileWizard.chooseLocation")); //$NON-NLS-1$
	        createSeperator(topLevel, 4);
			createEmptySpace(topLevel, 4);
			createFileNameControl(topLevel);
	        
			// The page is validated against its initial values so the wizard's finish state is
			// correct, and then the error and message are cleared so the page first opens without
			// a complaint.
			setPageComplete(validatePage());
			setErrorMessage(null);
			setMessage(null);
			setControl(topLevel);
		}
	
		protected String getFileContents()
		{
			ActionScriptFileTemplatesParameterTable parameterTable = new ActionScriptFileTemplatesParameterTable();
			
			// These keys name the template parameters that receive the package and file name.
			parameterTable.setAttributeValue(
					"com.adobe.flexbuilder.project.filetemplates.parameters.package_name", //$NON-NLS-1$
					getModel().getPackageName());
			
			parameterTable.setAttributeValue(
					"com.adobe.flexbuilder.project.filetemplates.parameters.file_name", //$NON-NLS-1$
					getMainFileName());

			return FlexProjectManager.getFileTemplateContent(
					"com.adobe.flexide.as.core.filetemplates.new_actionscript_file", //$NON-NLS-1$
					FlexProjectManager.getActionScriptOrFlexProject(getSelectedEclipseProject()),
					parameterTable);
		}
		
		protected ActionScriptElementModel getModel()
		{
			return model;
		}
		
		protected String validateFileName(String filename) 
		{
            return ActionScriptNameValidator.validateFileName(filename);
		}
        
        protected boolean isCheckQualifiedName() {
            // This always answers false.
            return false;
        }
    }
}
