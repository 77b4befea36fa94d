/*
 * Adds a new-CSS-file wizard to the Flex project wizard framework. The outer class supplies
 * localized title and description strings, a container filter from ContainerFilterFactory that
 * limits where the file may go, and the main page. The page builds its form and reports an empty
 * name through validateFileName. It fills the new file from a template, with the chosen file name
 * put in. The page's model fixes the extension to ".css".
 */
package com.adobe.flexbuilder.css.editor.ui.wizards;

import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptFileTemplatesParameterTable;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizard;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizardPage;
import com.adobe.flexbuilder.project.ui.utils.ContainerFilterFactory;
import com.adobe.flexide.as.core.generator.ActionScriptElementModel;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Constructs the New CSS File wizard.
 */
public class NewCSSFileWizard extends AbstractNewFlexFileWizard
{

	/**
	 * Constructor.
	 */
	public NewCSSFileWizard()
	{
		super();
	}

	@Override
	public void createPageControls(Composite pageContainer)
	{
		super.createPageControls(pageContainer);

		// register the help context
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.adobe.flexbuilder.help.NewCSSFileWizard"); //$NON-NLS-1$
	}

	@Override
	protected String getFileTypeNameDescription()
	{
		return CSSMessages.getString("NewCSSFileWizard.FileTypeNameDescription"); //$NON-NLS-1$
	}

	@Override
	protected String getFileTypeNameTitle()
	{
		return CSSMessages.getString("NewCSSFileWizard.FileTypeNameTitle"); //$NON-NLS-1$
	}

	@Override
	protected IContainerFilter getContainerFilter()
	{
		return ContainerFilterFactory.getFlexProjectFilter();
	}

	@Override
	protected AbstractNewFlexFileWizardPage createMainWizardPage(String pageName, IStructuredSelection selection)
	{
		// The wizard's own filter is handed to the page, so folder choices on the page follow the
		// same limit as the wizard.
		return new NewCSSFileWizardPage(pageName, selection, this.getContainerFilter());
	}

	/**
	 * Wizard main page for this wizard.
	 */
	private class NewCSSFileWizardPage extends AbstractNewFlexFileWizardPage
	{
		/**
		 * getModel returns this single instance, and validateFileName reads its element name, so
		 * the page's checks and this ".css" extension all go through the one model.
		 */
		ActionScriptElementModel model = new ActionScriptElementModel()
		{

			@Override
			public String getFileExtension()
			{
				return ".css"; //$NON-NLS-1$
			}

		};

		/**
		 * Constructor.
		 */
		public NewCSSFileWizardPage(String pageName, IStructuredSelection selection, IContainerFilter filter)
		{
			super(pageName, selection, filter);
			this.init(selection);
		}

		/*
		 * @param parent the parent composite
		 */
		public void createControl(Composite parent)
		{
			initializeDialogUnits(parent);
			Composite topLevel = new Composite(parent, SWT.NONE);
			// Four columns: the separator and the empty space below each span all four, so each
			// takes a full row between the location controls and the file name control.
			topLevel.setLayout(new GridLayout(4, false));
			topLevel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
			topLevel.setFont(parent.getFont());
			createSourceFolderControl(topLevel);
			createPackageControl(topLevel, CSSMessages.getString("NewCSSFileWizardPage.ChoosePackageLocation"));
			createSeperator(topLevel, 4);
			createEmptySpace(topLevel, 4);
			createFileNameControl(topLevel);
			// Completion is worked out only after the file name control exists. The error and
			// message are then cleared, so the page opens showing its description and not an error
			// for the still-empty name.
			setPageComplete(validatePage());
			// Show description on opening
			setErrorMessage(null);
			setMessage(null);
			setControl(topLevel);
		}

		/**
		 * Gets the contents for the new CSS file.
		 */
		@Override
		protected String getFileContents()
		{
			ActionScriptFileTemplatesParameterTable customParameterTable = new ActionScriptFileTemplatesParameterTable();
			// Replace ${file_name} with the file name.
			customParameterTable.setAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.file_name", this.getMainFileName()); //$NON-NLS-1$

			// The template is resolved against the ActionScript or Flex project that holds the
			// selected location, and the custom table supplies the file name value.
			return FlexProjectManager.getFileTemplateContent("com.adobe.flexide.css.core.filetemplates.new_css_file", //$NON-NLS-1$
				FlexProjectManager.getActionScriptOrFlexProject(getSelectedEclipseProject()), customParameterTable);
		}

		@Override
		protected ActionScriptElementModel getModel()
		{
			return model;
		}

		@Override
		protected boolean isCheckQualifiedName()
		{
			return false;
		}

		@Override
		protected String validateFileName(String filename)
		{
			String name = getModel().getElementName();
			// Checks the model's element name, not the filename argument. A null, empty or
			// whitespace-only name such as "  " gives the empty-filename message, and any other
			// name gives null, which marks it valid.
			return (name == null || name.trim().length() == 0) ? CSSMessages.getString("NewCSSFileWizardPage.EmptyFilenameError") : null; //$NON-NLS-1$
		}
	}
}
