/*
 * Builds a wizard that creates a new ActionScript interface file. Its page collects the source
 * folder, package, interface name, modifier and extended interfaces. Typing the name writes it
 * straight into an ActionScriptInterfaceModel, and the file text and cursor position are produced
 * from that model by one cached ActionScriptInterfaceBuilder. The wizard can be given a preset
 * model; the page then edits that model, and the model also decides whether the new file is
 * opened. Finishing switches auto-build off around the base finish and the library-include update,
 * and turns it back on afterwards.
 */
package com.adobe.flexbuilder.as.editor.ui.wizards;

import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizard;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizardPage;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.generator.ActionScriptElementBuilder;
import com.adobe.flexide.as.core.generator.ActionScriptElementModel;
import com.adobe.flexide.as.core.generator.ActionScriptInterfaceBuilder;
import com.adobe.flexide.as.core.generator.ActionScriptInterfaceModel;
import com.adobe.flexide.as.core.ui.ActionScriptNameValidator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class NewActionScriptInterfaceWizard extends AbstractNewFlexFileWizard
{	
	private ActionScriptInterfaceModel model;

    @Override
	protected AbstractNewFlexFileWizardPage createMainWizardPage(String pageName, IStructuredSelection selection)
    {
        // Without a preset model, the page gets a fresh model and the current selection, which it
        // passes to init; with a preset model, the page gets a null selection and no init call.
        if (model == null)
        {
            return new ActionScriptInterfacePage(pageName, selection, getContainerFilter(), new ActionScriptInterfaceModel());
        }
        else
        {
            return new ActionScriptInterfacePage(pageName, getContainerFilter(), model);
        }

	}
	
	protected String getFileTypeNameDescription()
	{
		return ASMessages.getString("NewActionScriptInterfaceWizard.FileTypeNameDescription"); //$NON-NLS-1$
	}
	
	protected String getFileTypeNameTitle()
	{
		return ASMessages.getString("NewActionScriptInterfaceWizard.FileTypeNameTitle"); //$NON-NLS-1$
	}
	
	public NewActionScriptInterfaceWizard()
	{
        super();
	}
	
	public NewActionScriptInterfaceWizard(ActionScriptInterfaceModel model)
	{
        super();
        this.model = model;
	}
	
	public boolean shouldOpenNewFile()
	{
		// A wizard created without a model always opens the new file.
		if(model != null)
			return model.isOpenNewFile();
		else
			return true;
	}

	public void createPageControls(Composite pageContainer)
	{
	    super.createPageControls(pageContainer);
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.adobe.flexbuilder.help.NewActionScriptInterfaceWizard"); //$NON-NLS-1$
	}
	
	public boolean performFinish()
	{
	    // temporarily turn off auto-building
	    boolean wasAutoBuild = false;
	    try
	    {
            // The returned flag decides whether the finally block turns auto-build back on; if
            // this call throws, the flag stays false and auto-build is left off.
            wasAutoBuild = FlexProjectUI.setAutoBuild(false);
        }
        catch (CoreException e)
        {
            GlobalLog.log(null, e);
        }
	    
	    try
	    {
    	    // The file is added to the include list whatever the base finish returns, and the base
    	    // result is what this method reports.
    	    boolean retVal =  super.performFinish();
    	    
    	    //make sure the new interface is added to library-includes 
    	    IFile file = getMainFile();
    	    addFileToLibraryIncludeList(file);

    	    return retVal;
        }
        finally
        {
            // make sure to turn autobuild back on
            if (wasAutoBuild)
            {
                try
                {
                    // A failure to restore auto-build is only logged, so the finish result is
                    // still returned.
                    FlexProjectUI.setAutoBuild(true);
                }
                catch (CoreException e)
                {
                    GlobalLog.log(null, e);
                }
            }
        }
	}

	private class ActionScriptInterfacePage extends AbstractActionScriptElementPage
	{
		/**
		 * This field hides the wizard's own model field; it is the instance the page edits and
		 * hands to the builder.
		 */
		private ActionScriptInterfaceModel model;
		
		private Text fInterfaceName;
        /**
         * Created lazily on first use and then reused, so the file contents and the cursor
         * position come from the same builder.
         */
        private ActionScriptElementBuilder elementBuilder;

        public ActionScriptInterfacePage(String pageName, IContainerFilter filter, ActionScriptInterfaceModel model)
		{
			super(pageName,null,filter);
            this.model = model;
		}

		public ActionScriptInterfacePage(String pageName, IStructuredSelection selection, IContainerFilter filter, ActionScriptInterfaceModel model)
		{
			super(pageName, selection, filter);
            this.model = model;
            init(selection);
		}

		public void createControl(Composite parent)
		{
			initializeDialogUnits(parent);

			Composite topLevel = new Composite(parent, SWT.NONE);
			// Each row fills four columns; for example, the name row is label (1) + text field (2)
			// + empty cell (1) = 4, matching the separator and empty-space spans of 4.
			GridLayout gridLayout = new GridLayout(4, false);
            gridLayout.verticalSpacing = 9;
			topLevel.setLayout(gridLayout);

            GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
            topLevel.setLayoutData(gridData);
			
            topLevel.setFont(parent.getFont());
            
            createSourceFolderControl(topLevel);
			createPackageControl(topLevel, ASMessages.getString("NewActionScriptInterfaceWizard.chooseLocation")); //$NON-NLS-1$
			createSeperator(topLevel, 4);
			createInterfaceNameControl(topLevel);
			createModifierControl(topLevel);
			createInterfaceControl(topLevel,ASMessages.getString("NewActionScriptInterfaceWizard.Interfaces")); //$NON-NLS-1$
			createEmptySpace(topLevel,4);
			
			validatePage();
			// Validation has just run to set up state, so clearing both messages keeps a new page
			// from opening with an error before the user has typed anything.
			setMessage(null);
			setErrorMessage(null);
            
			setControl(topLevel);
		}
		
        protected void createInterfaceNameControl(Composite parent)
		{
            createLabel(parent, ASMessages.getString("NewActionScriptInterfaceWizard.InterfaceName"), 1, false); //$NON-NLS-1$

            fInterfaceName = createTextField(parent, 2);

            // The text is set before the listener is attached, so filling in the initial name does
            // not run the model update and revalidation below.
            fInterfaceName.setText(model.getElementName());
            
            if(model != null && model.isInterfaceNameDisable())
            	fInterfaceName.setEditable(false);
            
            fInterfaceName.addModifyListener(new ModifyListener() {
                public void modifyText( ModifyEvent e )
                {
                    // Every edit copies the text into the model before revalidating, because
                    // validation reads the name from the model and not from the widget.
                    model.setElementName(((Text)e.widget).getText());
                    setPageComplete(validatePage());
                }
            });
            
            createEmptySpace(parent,1);
        }
		
		/**
		 * Validates the interface name specified in the wizard for invalid ActionScript/MXML characters
		 */
		protected boolean validateInterfaceName() 
		{ 
            String interfaceName = model.getElementName();
            
			String nameError = ActionScriptNameValidator.validateInterfaceName(interfaceName);
            if (nameError != null)
            {
                setErrorMessage(nameError);
                return false;
            }
            
            // An existing resource stops validation here, before any naming warning is shown.
            if(isResourceAlreadyExists())
            	return false;

            // A warning only sets a message; the name still counts as valid and true is returned.
            String nameWarning = ActionScriptNameValidator.warnTypeName(interfaceName);
            if (nameWarning != null)
                setMessage(nameWarning, WARNING);

			return true;
		}

		/**
		 * Validates all of the data on the wizard to determine if the page is complete
		 */
		protected boolean validatePage()
		{
            // The interface name is checked only after the base checks pass, so at most one error
            // message from this page is shown at a time.
            if (!super.validatePage())
            {
                return false;
            }
			
			if (!validateInterfaceName())
			{
                setIsComplete(false);
                return false;
			}

            return true;
		}
		
		/**
		 * The source folder has changed, revalidate the page.
		 */
		protected void sourceFolderChanged()
		{
		    super.sourceFolderChanged();
		    // The result is not used here; the call only refreshes the page's messages and
		    // completeness for the new folder.
		    validatePage();
		}

		/**
		 * Return the contents that should be inserted into the ActionScript file.
		 */
		protected String getFileContents()
		{
            ActionScriptElementBuilder builder = getContentBuilder(model);
            // Generated from the model's state at the time of the call, so it reflects the last
            // name typed.
            return builder.toActionScriptElement();
		}
		
		public int getCursorPosition()
		{
            ActionScriptElementBuilder builder = getContentBuilder(model);
            return builder.getCursorPosition();
		}

        protected ActionScriptElementBuilder getContentBuilder(ActionScriptInterfaceModel model)
        {
            if (elementBuilder == null)
            {
                elementBuilder = new ActionScriptInterfaceBuilder(model);
            }

            return elementBuilder;
        }

        public void setVisible(boolean visible)
		{
			super.setVisible(visible);
			if (visible) 
			{
				// The name field takes focus every time the page becomes visible.
				fInterfaceName.setFocus();
			}
		}

        @Override
        protected ActionScriptElementModel getModel()
        {
            return model;
        }

    }
}
