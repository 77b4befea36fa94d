/*
 * Creates a new MXML component file from a base component the user picks. The page observes its
 * component control: each change swaps the content generator to match the chosen base class,
 * keeping the existing class model, and then revalidates the page. When content is needed, the
 * generator is loaded with the superclass, optional size, layout and view title, then renders the
 * file. Finishing turns workspace autobuild off, lets the superclass create the file, adds it to
 * the library include list and turns autobuild back on only if it was on before.
 */
package com.adobe.flexbuilder.mxml.editor.ui.wizards;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizard;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizardPage;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.ContainerFilterFactory;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;
import com.adobe.flexide.mxml.core.filetemplates.generator.IMXMLComponentContentGenerator;
import com.adobe.flexide.mxml.core.filetemplates.generator.IMXMLViewContentGenerator;
import com.adobe.flexide.mxml.core.filetemplates.generator.MXMLFileContentGeneratorFactory;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * The new MXML component file wizard implementation.
 */
public class NewMXMLComponentWizard extends AbstractNewFlexFileWizard {
	
	private class NewMXMLComponentWizardPage extends AbstractNewMXMLFileWizardPage implements Observer {
		
		private int fCursorPosition = 0;
        private IMXMLComponentContentGenerator fMXMLComponentContentGenerator;
		
		public NewMXMLComponentWizardPage( String pageName, IStructuredSelection selection, IContainerFilter filter) {
			super(pageName, selection, filter);
		}

		public int getCursorPosition() {
			return fCursorPosition;
		}

        @Override
        protected IMXMLComponentContentGenerator getMXMLFileContentGenerator()
        {
        	// Created lazily and only once here. Later base-component changes are handled by
        	// updateGenerator. On the first call from createAdditionalControls, componentControl
        	// is still null, so getQualifiedName returns null and the plain component generator is
        	// chosen.
        	if (fMXMLComponentContentGenerator == null)
        	{
        		String qname = getQualifiedName();
        		if (qname != null && qname.equals("spark.components.View"))
        		{
        			fMXMLComponentContentGenerator = MXMLFileContentGeneratorFactory.newMXMLViewContentGenerator();
        		}
        		else
        		{
        			fMXMLComponentContentGenerator = MXMLFileContentGeneratorFactory.newMXMLComponentContentGenerator();
        		}
        	}
        	
        	return fMXMLComponentContentGenerator;
        }

		protected String getFileContents() 
		{
			IMXMLComponentContentGenerator generator = getMXMLFileContentGenerator();
			// The superclass is taken from the base component field on every call, so content
			// always reflects the current choice rather than the one at generator creation.
			generator.getActionScriptClassModel().setSuperClassName(getQualifiedName());

			// Size and layout are copied only when the control shows those fields; otherwise the
			// generator keeps whatever values it already holds.
			if (componentControl.isSizeVisible())
			{
				generator.setHeight(componentControl.getSizeHeightValue());
				generator.setWidth(componentControl.getSizeWidthValue());
			}
			
			if (componentControl.isLayoutVisible())
				generator.setLayout(componentControl.getLayoutValue());
			
			// Only the view generator takes a title, and it gets the class model's element name.
			if (generator instanceof IMXMLViewContentGenerator)
				((IMXMLViewContentGenerator)generator).setTitle(generator.getActionScriptClassModel().getElementName());
			
			return generator.generateFileContent();
		}

		
		/**
		 * The page hook to validate the current state of the wizard.
		 * @return boolean true if the page is in a valid state.
		 */
		@Override
		protected boolean validatePage()
		{
			boolean valid = super.validatePage();
			
			// The base-component checks run when the superclass passed, or when it failed without
			// setting a message, so an earlier error message is not overwritten.
			if (valid || getErrorMessage() == null)
			{
				if (componentControl != null && componentControl.getBaseComponentValue() != null)
				{
					String error = null;
					String baseComponent = componentControl.getBaseComponentValue().trim();
					
					if (baseComponent.length() == 0)
						error = MXMLMessages.getString("NewMXMLComponentWizard.EmptyBaseComponent");
					else if (CMFactory.getASIdentifierAnalyzer().isValidIdentiferStart(baseComponent.charAt(0)))
					{
						// The regex escapes the dot so the split is on literal periods. For
						// example, "spark.components.Button" yields three segments, and each must
						// be a valid identifier.
						String[] qNames = baseComponent.split("\\.");
						for (int i = 0; i < qNames.length; i++)
						{
							if (!CMFactory.getASIdentifierAnalyzer().isValidIdentifierName(qNames[i]))
							{
								error = MXMLMessages.getString("NewMXMLComponentWizard.BaseComponentNameError");
								break;
							}
						}
						
						// This lookup runs even after a segment failed, so an unresolvable name
						// replaces the segment error with BaseComponentInvalid. It passes the
						// untrimmed value.
						if (componentControl.getBaseComponent(componentControl.getBaseComponentValue(), getSelectedProject()) == null)
							error = MXMLMessages.getString("NewMXMLComponentWizard.BaseComponentInvalid");
					}
					else
						error = MXMLMessages.getString("NewMXMLComponentWizard.BaseComponentNameStartError");

					// The page is marked invalid only when one of these checks produced a message.
					if(error != null){
						valid = false;
						setErrorMessage(error);
					}
				}
			}
			
			return valid;
		}
		
		/**
		 * Gets the file type name that should be used in the wizard.
		 * @return String the file type name.
		 */
		@Override
		protected String getFileTypeName()
		{
			return MXMLMessages.getString("NewMXMLComponentWizard.mxmlComponents");
		}
		
        /**
         * @return The selected qualified name of the super class in the
         *         wizard, or null if the component control has not been created.
         */
        @Override
		protected String getQualifiedName()
        {
            if (componentControl != null)
            {
            	return componentControl.getBaseComponentValue();
            }
            return null;
        }
        		
		@Override
		protected void createAdditionalControls(Composite parent) {
			
			// getMXMLFileContentGenerator is evaluated before componentControl is assigned, which
			// fixes the initial generator as the component one. The anonymous overrides let the
			// control resolve projects through this page's current selection.
			componentControl = new MXMLComponentControl(getMXMLFileContentGenerator(), true, true, MXMLPlugin.getDefault().getPreferenceStore(), "newCompLayout")
			{
				@Override
				protected IProject getCurrentProject() {
					return NewMXMLComponentWizardPage.this.getSelectedEclipseProject();
				}
				
				@Override
				protected IActionScriptProject getASProject() {
					return NewMXMLComponentWizardPage.this.getSelectedActionScriptProject();
				}
			};
			// Registering the observer before the control is built and populated means any
			// notification those calls raise reaches update.
			componentControl.addObserver(this);
			componentControl.createControl(parent);
			componentControl.populateBaseComponents();
		}

		public void update(Observable o, Object arg) {
			if (o.equals(componentControl)) {
				// The generator is swapped before validation so that later getFileContents calls
				// use the generator type matching the new base component.
				updateGenerator();
				setPageComplete(validatePage());
			}
		}
		
		private void updateGenerator()
		{
			// If no generator exists yet, there is nothing to swap; the lazy getter will choose
			// the type when first asked.
			if (fMXMLComponentContentGenerator != null)
			{
				String qname = getQualifiedName();
				// The previous class model is handed to the new generator so the state entered
				// into it carries over the swap.
				ActionScriptClassModel oldModel = fMXMLComponentContentGenerator.getActionScriptClassModel();
        		if (qname != null && qname.equals("spark.components.View"))
        		{
        			fMXMLComponentContentGenerator = MXMLFileContentGeneratorFactory.newMXMLViewContentGenerator(oldModel);
        		}
        		else
        		{
        			fMXMLComponentContentGenerator = MXMLFileContentGeneratorFactory.newMXMLComponentContentGenerator(oldModel);
        		}
			}
		}
	}
	
	/**
	 * Creates the page controls for the wizard.
	 */
	@Override
	public void createPageControls(Composite pageContainer) 
	{
		super.createPageControls(pageContainer);
		// Attaches this wizard's context help id to the page container so help requests on the
		// pages resolve to it.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.adobe.flexbuilder.help.NewMXMLComponentWizard"); //$NON-NLS-1$
	}
	
	/**
	 * Gets the file type name description that should be used in the wizard.
	 * @return String the file type name description.
	 */
	protected String getFileTypeNameDescription() 
	{
		return MXMLMessages.getString("NewMXMLComponentWizard.FileTypeNameDescription");
	}
	
	/**
	 * Gets the file type name title that should be used in the wizard.
	 * @return String the file type name title.
	 */
	protected String getFileTypeNameTitle() 
	{
		return MXMLMessages.getString("NewMXMLComponentWizard.FileTypeNameTitle");
	}
	
	/**
	 * 
	 * @return IContainerFilter for all Flex projects.
	 */
	protected IContainerFilter getContainerFilter() {
		return ContainerFilterFactory.getFlexProjectFilter();
	}
	
	protected AbstractNewFlexFileWizardPage createMainWizardPage(String pageName, IStructuredSelection selection) {
		return new NewMXMLComponentWizardPage(pageName, selection, getContainerFilter());
	}
	
	@Override
	public boolean performFinish()
	{
		// Starting at false means a failed attempt to disable autobuild will not re-enable it in
		// the finally block.
		boolean wasAutoBuild = false;
		try
		{
			// For creating a file, we want to disable autobuild for now.
			wasAutoBuild = FlexProjectUI.setAutoBuild(false);
		}
		catch (CoreException e)
		{
			GlobalLog.log(null, e);
		}
		
		try
		{
			// The finally block restores autobuild even if file creation or the include-list
			// update throws.
			boolean retVal = super.performFinish();
			
			IFile file = getMainFile();
			addFileToLibraryIncludeList(file);
			
			return retVal;
		}
		finally
		{
			if (wasAutoBuild)
			{
				try
				{
					FlexProjectUI.setAutoBuild(true);
				}
				catch (CoreException e)
				{
					GlobalLog.log(null, e);
				}
			}
		}
	}
}
