/*
 * Builds a wizard that creates a new ActionScript interface file from an
 * ActionScriptInterfaceModel shared by the wizard and its one page. The base page supplies the
 * project, package, modifier and extended-interface controls, while this page adds the interface
 * name field. Each name edit writes to the model and re-runs validatePage, which decides whether
 * the page is complete. When the file is written, ActionScriptInterfaceBuilder turns the model's
 * current state into the source text.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.wizards;

import com.adobe.flexbuilder.editors.actionscript.generator.ActionScriptElementModel;
import com.adobe.flexbuilder.editors.actionscript.generator.ActionScriptInterfaceBuilder;
import com.adobe.flexbuilder.editors.actionscript.generator.ActionScriptInterfaceModel;
import com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard;
import com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage;

import org.eclipse.core.resources.ResourcesPlugin;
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
	
	/**
	 * With this constructor the model stays null, so createMainWizardPage builds a fresh one that
	 * is seeded from the selection.
	 */
	public NewActionScriptInterfaceWizard()
	{
		
	}
	
	public void createPageControls(Composite pageContainer) 
    {
        super.createPageControls(pageContainer);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.adobe.flexbuilder.help.NewActionScriptInterfaceWizard");
    }
	
	public NewActionScriptInterfaceWizard(ActionScriptInterfaceModel m)
	{
		model = m;
	}
	
	protected AbstractNewFlexFileWizardPage createMainWizardPage(String pageName, IStructuredSelection selection)
	{
		// Without a supplied model, the selection constructor runs init(selection) on a new model.
		// Otherwise the given model is shared with the page and the selection is ignored.
		if (model == null)
			return new ActionScriptInterfacePage(pageName, selection, new ActionScriptInterfaceModel());
		else
			return new ActionScriptInterfacePage(pageName, model);
	}
	
	/** A Wizard page for creating ActionScript interfaces */
	private class ActionScriptInterfacePage extends AbstractActionScriptElementPage
	{
		// The data model for this page
		private ActionScriptInterfaceModel model;
		private Text fInterfaceName;
		
		public ActionScriptInterfacePage(String pageName, ActionScriptInterfaceModel m) 
		{
			super(pageName);
			model = m;
		}
		
		public ActionScriptInterfacePage(String pageName, IStructuredSelection selection, ActionScriptInterfaceModel m) 
		{
			// Only this constructor calls init(selection).
			super(pageName, selection);		
			model = m;
			init(selection);
		}
		
	    /*
	     * @see IDialogPage#createControl()
	     */
	    public void createControl(Composite parent) 
	    {    	
	        initializeDialogUnits(parent);
	        Composite topLevel = new Composite(parent, SWT.NONE);
	        
		    GridLayout gridLayout = new GridLayout(4, false);
		    gridLayout.verticalSpacing = 9;
		    topLevel.setLayout(gridLayout);
		    // The top-level composite fills horizontally and stays at the top, without taking
		    // extra vertical space.
		    GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		    topLevel.setLayoutData(gridData);
		    topLevel.setFont(parent.getFont());
		    
	        createProjectControl(topLevel);
	        this.createPackageControl(topLevel, ASMessages.getString("NewActionScriptInterfaceWizard.chooseLocation"));
	        createSeperator(topLevel, 4);
	        createInterfaceNameControl(topLevel);
	        createModifierControl(topLevel);
	        createInterfaceControl(topLevel, ASMessages.getString("NewActionScriptInterfaceWizard.Interfaces"));
	        // A full-width empty row closes the four-column grid.
	        createEmptySpace(topLevel, 4);

	        // Validation sets the initial completeness. Message and error are then cleared, so the
	        // page opens without a complaint.
	        validatePage();
	        
	        setMessage(null);
	        setErrorMessage(null);

	        setControl(topLevel);	
	    }
	    
		protected void createInterfaceNameControl(Composite parent)
		{		
			 //label
		    createLabel(parent, ASMessages.getString("NewActionScriptInterfaceWizard.InterfaceName"), 1, false); //$NON-NLS-1$
	
		    //text field
		    fInterfaceName = createTextField(parent, 2);
		    fInterfaceName.setText(model.getElementName());
		    fInterfaceName.addModifyListener(new ModifyListener()
		    {
				public void modifyText(ModifyEvent e) 
				{
					// The model is updated before revalidating, so validation checks the name just
					// typed.
					model.setElementName(((Text)e.widget).getText());
					setPageComplete(validatePage());
				}
		    });
		    
		    createEmptySpace(parent, 1);
		}
		
	    
	    protected boolean validateInterfaceName()
	    {
			// The name goes to the validator unchanged, even when it is null. The checks run in
			// this order: syntax error, then an existing resource at the model's file path, then a
			// warning. The first two fail the page; a warning still returns true.
			String interfaceName = model.getElementName();
			
			String nameError = ActionScriptNameValidator.validateInterfaceName(interfaceName);
			if (nameError != null) 
			{
				setErrorMessage(nameError);
				return false;
			}
			
			// does the file exist?
			if (ResourcesPlugin.getWorkspace().getRoot().findMember(model.getFilePath()) != null)
			{
				setErrorMessage(ASMessages.format("NewActionScriptClassWizard.NameExistsError", new String[] { model.getFileName() }));
				return false;
			}
			
			String nameWarning = ActionScriptNameValidator.warnTypeName(interfaceName);
			if (nameWarning != null)
				setMessage(nameWarning, WARNING);
			
			return true;
	    }
	    
	    
	    protected boolean validatePage()
	    {
	    	// The base checks run first. A failing interface name also marks the page incomplete
	    	// through setIsComplete.
	    	if (super.validatePage() == false)
	    		return false;
	    	
	    	if (validateInterfaceName() == false)
	    	{
	    		setIsComplete(false);
	    		return false;
	    	}
	    	
	    	return true;
	    }
	    
		public void setVisible(boolean visible) 
		{
		    super.setVisible(visible);
		    if (visible) 
		    {
		    	// Focus goes to the interface name field each time the page is shown.
		    	fInterfaceName.setFocus();
		    }
		}
		
		protected String getFileContents()
		{
			// The source text reflects the model at the moment it is requested.
			ActionScriptInterfaceBuilder builder = new ActionScriptInterfaceBuilder(model);
			return builder.toActionScriptElement();
		}
		
		protected void afterPackageSelection()
		{
			// After a package is chosen, focus moves to the interface name field.
			fInterfaceName.setFocus();
		}
		
		protected ActionScriptElementModel getModel()
		{
			return model;
		}
	}	
	
	protected String getFileTypeNameDescription()
	{
		return ASMessages.getString("NewActionScriptInterfaceWizard.FileTypeNameDescription");
	}

	protected String getFileTypeNameTitle()
	{
		return ASMessages.getString("NewActionScriptInterfaceWizard.FileTypeNameTitle");
	}
}
