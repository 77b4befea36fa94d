/*
 * Builds a wizard that creates a new ActionScript class file from an ActionScriptClassModel shared
 * by the wizard and its single main page. Each control on the page writes into the model as soon
 * as it changes, and each name edit re-runs validatePage to set whether the page is complete.
 * getFileContents passes the model to ActionScriptClassBuilder to produce the source text.
 * Interface and superclass changes come back through the ElementModifyListener callbacks, which
 * enable or disable the advanced checkboxes using the model's flags. After the base finish step,
 * performFinish adds the new class to the include-classes list when the file belongs to a Flex
 * library project.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.wizards;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.actionscript.ActionScriptPlugin;
import com.adobe.flexbuilder.editors.actionscript.generator.ActionScriptClassBuilder;
import com.adobe.flexbuilder.editors.actionscript.generator.ActionScriptClassModel;
import com.adobe.flexbuilder.editors.actionscript.generator.ActionScriptElementBuilder;
import com.adobe.flexbuilder.editors.actionscript.generator.ActionScriptElementModel;
import com.adobe.flexbuilder.editors.actionscript.ui.dialogs.OpenTypeDialog;
import com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizard;
import com.adobe.flexbuilder.editors.common.ui.wizards.AbstractNewFlexFileWizardPage;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class NewActionScriptClassWizard extends AbstractNewFlexFileWizard 
{	
	/**
	 * This is the model on which all GUI elements are based.
	 */
	ActionScriptClassModel model;
	
	/**
	 * With this constructor the model stays null, so createMainWizardPage later builds the page
	 * around a fresh model that is seeded from the selection.
	 */
	public NewActionScriptClassWizard()
	{
		
	}
	
	/**
	 * The help context is attached only after the base class has built the page controls inside
	 * pageContainer.
	 */
	public void createPageControls(Composite pageContainer) 
    {
        super.createPageControls(pageContainer);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.adobe.flexbuilder.help.NewActionScriptClassWizard");
    }
	
	/**
	 * A model supplied here is used as it is, and the page built from it does not run
	 * selection-based init.
	 */
	public NewActionScriptClassWizard(ActionScriptClassModel m)
	{
		model = m;
	}
	
	protected AbstractNewFlexFileWizardPage createMainWizardPage(String pageName, IStructuredSelection selection)
	{
		// With no supplied model, the selection constructor is used, which calls init(selection)
		// on a new model. Otherwise the given model is shared with the page and the selection is
		// ignored.
		if (model == null)
			return new ActionScriptClassPage(pageName, selection, new ActionScriptClassModel());
		else
			return new ActionScriptClassPage(pageName, model);
	}
	
	public boolean performFinish()
	{
		// The base finish runs first, and its result is what this method returns in every path.
		// The include-classes update that follows is best effort and never changes that result.
		boolean retVal = super.performFinish();

		IPath filePath = getMainFilePath();
		if (filePath == null)
			return retVal;

		// getFileForLocation treats filePath as a file-system location. When that maps to no
		// workspace file, the same path is retried as a workspace path.
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(filePath);
		if (file == null)
			file = ResourcesPlugin.getWorkspace().getRoot().getFile(filePath);
		
		if (file == null)
			return retVal;
		
		// A null result means the file is not in a Flex library project, and nothing more is done.
		IFlexLibraryProject flexLibProject = FlexLibraryCore.getProject(file);
		
		if (flexLibProject != null)
		{
			try
			{
				String className = FlexLibraryCore.getClassNameForFile(file);
	
				// A null or empty class name leaves the project settings untouched.
				if (className != null && className.length() > 0)
				{					
					// Edits go to a clone of the settings and take effect only when the clone is
					// written back through setProjectDescription.
					IMutableFlexLibraryProjectSettings projectSettings = flexLibProject.getFlexLibraryProjectSettingsClone();
					String[] includeClasses = projectSettings.getIncludeClasses();
					// Passing the names through a HashSet drops duplicates, so finishing again for
					// a class already listed keeps one entry. For example, {a.A, b.B} plus b.B
					// stays two entries. The resulting array order is not the original order.
					Set set = new HashSet(Arrays.asList(includeClasses));
					set.add(className);
					includeClasses = (String[])set.toArray(new String[0]);
					projectSettings.setIncludeClasses(includeClasses);
					flexLibProject.setProjectDescription(projectSettings, null);
				}
			}
			catch (CoreException e)
			{
				// The failure is reported only through an assertion, which fires only when
				// assertions are enabled. Otherwise it is silent and the wizard still returns the
				// base result.
				assert false: "Failed to auto-add file to include classes for library project.";
			}			
		}
		return retVal;
	}
	
	/**
	 * Main page of the class wizard. It holds its own reference to the model, and it registers
	 * itself for interface and superclass change events once its controls exist.
	 */
	private class ActionScriptClassPage extends AbstractActionScriptElementPage implements ElementModifyListener
	{
		ActionScriptClassModel model;
		
		/* Controls on this page */
		protected Text fClassName;
		protected Button fCreateInterfaces;
		private Button fCreateComments;
		protected Button fCreateConstructors;

		public ActionScriptClassPage(String pageName, ActionScriptClassModel m) 
		{
			super(pageName);
			model = m;
		}
		
		/**
		 * Only this constructor calls init(selection), so only a page built from a selection is
		 * seeded from it.
		 */
		public ActionScriptClassPage(String pageName, IStructuredSelection selection, ActionScriptClassModel m) 
		{
			super(pageName, selection);	
			model = m;
			init(selection);
		}
	
		public void createControl(Composite parent)
		{
			initializeDialogUnits(parent);
			Composite topLevel = new Composite(parent, SWT.NONE);
			
			// Every row is built to fill exactly four columns. The order of the create calls below
			// is the visual order of the rows.
			GridLayout gridLayout = new GridLayout(4, false);
			gridLayout.verticalSpacing = 9;
			topLevel.setLayout(gridLayout);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			topLevel.setLayoutData(gridData);
			topLevel.setFont(parent.getFont());
			
			this.createProjectControl(topLevel);
			this.createPackageControl(topLevel, ASMessages.getString("NewActionScriptClassWizard.chooseLocation"));
			this.createSeperator(topLevel, 4);
			this.createClassNameControl(topLevel);
			this.createModifierControl(topLevel);
			this.createSuperClassControl(topLevel);
			this.createInterfaceControl(topLevel, ASMessages.getString("NewActionScriptClassWizard.Interfaces"));
			this.createAdvancedControl(topLevel);
			this.createExtraControls(topLevel);    
	        
	        // Validation runs once to set the initial completeness. Message and error are then
	        // cleared, so the page opens without a complaint.
	        validatePage();
	        
	        setMessage(null);
	        setErrorMessage(null);

	        setControl(topLevel);	
	        
	        // Registration comes last because the callbacks call updateAdvancedControls, which
	        // uses the advanced checkbox fields created above.
	        super.addModifyListener(this);
		}
		
		protected String getFileContents()
		{
			// The source is generated from the model's state at the moment it is requested, so it
			// reflects the latest edits to the controls.
			ActionScriptElementBuilder builder = new ActionScriptClassBuilder(model);
			return builder.toActionScriptElement();
		}
		
	    /**
	     * Creates advanced controls section
	     * 
	     * @param parent the parent control
	     */
	    protected void createAdvancedControl(Composite parent) 
	    {
	    	Label other = new Label(parent, SWT.NONE);
			other.setText(ASMessages.getString("NewActionScriptClassWizard.Advanced"));
			GridData gd = new GridData();
			gd.horizontalSpan = 4;
			other.setLayoutData(gd);

			// Each advanced row is one empty cell followed by a checkbox spanning three columns,
			// which fills the four-column grid.
			createEmptySpace(parent, 1);
	        
	    	fCreateConstructors = createCheckBox(parent, ASMessages.getString("NewActionScriptClassWizard.CreateConstructors"), 3);
	        // Each checkbox starts from the model's value and writes back on every toggle.
	        // Generation reads the model, not the widgets.
	        fCreateConstructors.setSelection(model.isGenerateConstructors());
	        fCreateConstructors.addSelectionListener(new ButtonSelectionListener()
	        {
				public void widgetSelected(SelectionEvent e) 
				{
					model.setGenerateConstructors(((Button)e.widget).getSelection());
				}
	        });

	        createEmptySpace(parent, 1);
	        
	        fCreateInterfaces = createCheckBox(parent, ASMessages.getString("NewActionScriptClassWizard.CreateAbstractFunctions"), 3);
	        fCreateInterfaces.setSelection(model.isGenerateInterfaces());
	        fCreateInterfaces.addSelectionListener(new ButtonSelectionListener()
	        {
				public void widgetSelected(SelectionEvent e) 
				{
					model.setGenerateInterfaces(((Button)e.widget).getSelection());
				}
	        });

	
	        createEmptySpace(parent, 1);
	
	        fCreateComments = createCheckBox(parent, ASMessages.getString("NewActionScriptClassWizard.CreateComments"), 3);
	        fCreateComments.setSelection(model.isGenerateComments());
	        fCreateComments.addSelectionListener(new ButtonSelectionListener()
	        {
				public void widgetSelected(SelectionEvent e) 
				{
					model.setGenerateComments(((Button)e.widget).getSelection());
				}
	        });
	        
	        // Enablement is applied only after all three checkboxes exist, because
	        // updateAdvancedControls uses every one of them.
	        updateAdvancedControls();
	    }	
	    
	    /**
	     * Creates the Class name control
	     * @param parent
	     */
		protected void createClassNameControl(Composite parent)
		{
			 //label
		    createLabel(parent, ASMessages.getString("NewActionScriptClassWizard.ClassName"), 1, false); //$NON-NLS-1$
	
		    //text field
		    fClassName = createTextField(parent, 2);
		    fClassName.setText(model.getElementName());
		    // Each edit updates the model first and then revalidates, so validation always sees
		    // the new name.
		    fClassName.addModifyListener(new ModifyListener()
		    {
				public void modifyText(ModifyEvent e) 
				{
					model.setElementName(((Text)e.widget).getText());
					setPageComplete(validatePage());
				}
		    });
		    
		    // A filler cell completes the row: label 1 + text 2 + empty 1 = 4 columns.
		    createEmptySpace(parent, 1);
		}
		
		/**
		 * Default selection is routed to widgetSelected, so each anonymous subclass implements
		 * only that one handler.
		 */
		private abstract class ButtonSelectionListener implements SelectionListener
		{
			public void widgetDefaultSelected(SelectionEvent e) 
			{
				widgetSelected(e);			
			}
		}	
		
		protected void createModifierControl(Composite parent)
		{
			// After the base modifier controls, this adds a row with an empty first cell and a
			// nested two-column grid holding the dynamic and final checkboxes. A trailing filler
			// cell closes the row.
			super.createModifierControl(parent);
			
			createEmptySpace(parent, 1);
			
			 //group
		    Composite otherModifiers = new Composite(parent, SWT.NONE);
		    GridData gd = new GridData();
		    gd = new GridData();
		    gd.horizontalSpan = 2;
		    otherModifiers.setLayoutData(gd);
		    GridLayout gl = new GridLayout();
		    gl = new GridLayout();
		    gl.numColumns = 2;
		    gl.makeColumnsEqualWidth = true;
		    gl.verticalSpacing = 0;
		    gl.marginHeight = 0;
		    gl.marginWidth = 0;
		    otherModifiers.setLayout(gl);
	
		    SelectionListener listener = new ButtonSelectionListener()
		    {
				public void widgetSelected(SelectionEvent e) 
				{
					model.setDynamic(((Button)e.widget).getSelection());
				}
		    };
	    
		    // createButton is called with false as the initial selection, and the next line
		    // overwrites it with the model's value.
		    Button b = createButton(otherModifiers, SWT.CHECK, ASMessages.getString("NewActionScriptElementWizard.Dynamic"), false, listener); //$NON-NLS-1$
		    b.setSelection(model.isDynamic());
		    
		    listener = new ButtonSelectionListener()
		    {
				public void widgetSelected(SelectionEvent e) 
				{
					model.setFinal(((Button)e.widget).getSelection());
				}	    	
		    };
	    
	    	b  = createButton(otherModifiers, SWT.CHECK, ASMessages.getString("NewActionScriptElementWizard.Final"), false, listener); //$NON-NLS-1$
	    	b.setSelection(model.isFinal());
	    	
	    	createEmptySpace(parent, 1);
		}
		
	    protected Button createButton(Composite group,
	            int style,
	            String text,
	            boolean visible,
	            SelectionListener listener) 
	    {
	        // SWT.LEFT is always added to the requested style. The visible argument is passed to
	        // setSelection, so it sets the initial checked state.
	        Button button = new Button(group, style | SWT.LEFT);
	        button.setFont(group.getFont());
	        
	        button.setText(text);
	        button.setSelection(visible);
	        button.addSelectionListener(listener);
	        return button;
	    }	    
		
	    protected boolean validateClassName()
	    {
			// A null name is validated as empty. The checks run in this order: a syntax error from
			// the validator, then an existing workspace resource at the model's file path, then a
			// warning. The first two set an error and return false. A warning is shown but still
			// returns true.
			String name = model.getElementName() == null ? "" : model.getElementName();
			
			String nameError = ActionScriptNameValidator.validateClassName(name);
			if (nameError != null) 
			{
				setErrorMessage(nameError);
				return false;
			}
			
			// does the file exist?
			if (ResourcesPlugin.getWorkspace().getRoot().findMember(model.getFilePath()) != null)
			{
				setErrorMessage(ASMessages.format("NewActionScriptClassWizard.NameExistsError", new String[] { getMainFileName() }));
				return false;
			}
			
			String nameWarning = ActionScriptNameValidator.warnTypeName(name);
			if (nameWarning != null)
				setMessage(nameWarning, WARNING);
			
			return true;
	    }
	    
	    protected boolean validateSuperClassName()
	    {
			String name = model.getSuperClassName() == null ? "" : model.getSuperClassName();

			// A null or empty superclass name is accepted, and only a non-empty name is checked.
			if (name.length() > 0)
			{
				String nameError = ActionScriptNameValidator.validateSuperClassName(name);
				if (nameError != null) 
				{
					setErrorMessage(nameError);
					return false;
				}
			}
						
			return true;
	    }
	    
	    protected boolean validatePage()
	    {
	    	// The base checks run first, and if they fail nothing else is checked. Because of
	    	// short-circuiting, a bad class name hides any superclass error until the class name
	    	// is fixed.
	    	if (super.validatePage() == false)
	    		return false;
	    	
	    	if (validateClassName() == false || validateSuperClassName() == false)
	    	{
	    		setIsComplete(false);
	    		return false;
	    	}
	    	
	    	return true;
	    }
	    
	    private void updateAdvancedControls()
	    {
			// Enablement comes entirely from the model's enabled flags, which the callbacks below
			// re-read after each interface or superclass change.
			fCreateConstructors.setEnabled(model.isGenerateConstructorsEnabled());
			fCreateInterfaces.setEnabled(model.isGenerateInterfacesEnabled());
			fCreateComments.setEnabled(model.isGenerateCommentsEnabled());
	    }

	    public void interfaceAdded(String newInterface, int count)
	    {
	    	// The interface name and count arguments are ignored; any change just recomputes
	    	// enablement.
	    	updateAdvancedControls();
	    }
	    
	    public void interfaceRemoved(String newInterface, int count)
	    {
	    	updateAdvancedControls();
	    }
	    
	    public void superClassChanged(String superclass)
	    {
	    	updateAdvancedControls();
	    }
	    
	    protected Button createCheckBox(Composite parent, String text, int hSpan)
	    {
	    	Button button = new Button(parent, SWT.CHECK);
			GridData gd = new GridData();
			gd.horizontalSpan = hSpan;
			gd.grabExcessHorizontalSpace = true;
			// Every checkbox gets a preferred width of 300 and grabs extra horizontal space across
			// its span.
			gd.widthHint = 300;
			button.setLayoutData(gd);
			button.setText(text);
	
			return button;
	    }
		
		protected void createSuperClassControl(Composite parent)
		{
			 //label
		    createLabel(parent, ASMessages.getString("NewActionScriptElementWizard.SuperClass"), 1, false); //$NON-NLS-1$
			
		    //text field
		    fSuperClass = createTextField(parent, 2);
		    fSuperClass.setText(model.getSuperClassName());
		    fSuperClass.addModifyListener(new ModifyListener()
		    {
				public void modifyText(ModifyEvent e) 
				{
					// The order is: update the model, revalidate, then broadcast the new name, so
					// listeners such as this page refresh the advanced checkboxes.
					model.setSuperClassName(((Text)e.widget).getText());
					setPageComplete(validatePage());
					sendSuperClassChanged(model.getSuperClassName());
				}
		    });
		    
	 		//button
		    fSuperBrowser = createButton(parent, ASMessages.getString("NewActionScriptElementWizard.Browse3"), 1, false); //$NON-NLS-1$
		    fSuperBrowser.setEnabled(false);
		    fSuperBrowser.addSelectionListener(new SelectionListener()
			    {
					public void widgetDefaultSelected(SelectionEvent e) 
					{
						widgetSelected(e);
					}
			
					public void widgetSelected(SelectionEvent e) 
					{
						// 1 selects classes in the type dialog
						OpenTypeDialog dialog = new OpenTypeDialog(ActionScriptPlugin.getDefault().getWorkbench().getDisplay().getActiveShell(),
																   1,
																   new IClass[0],
																   model.getEclipseProject());
						
						// The code-model lock is held while the class is looked up and while the
						// chosen class is read, not while the modal dialog stays open.
						synchronized (CMFactory.getLockObject())
						{
							// When a superclass name is set and resolves to a class, the dialog
							// opens filtered to that class's display name. Otherwise it opens with
							// no filter.
							if (model.getSuperClassName() != null && model.getSuperClassName().length() > 0)
							{
								IClass c = getIClass(model.getSuperClassName());
								if (c != null)
									dialog.setFilter(makeDisplayName(c));
								else
									dialog.setFilter(null);
							}
							else
								dialog.setFilter(null);
							
							dialog.setMultipleSelection(false);
							dialog.setShowFinalElements(false);
						}
						// A return code of 0 is treated as confirmation. Only then is the first
						// result read, and only an IClass result changes the model.
						if (dialog.open() == 0)
							synchronized (CMFactory.getLockObject())
							{
								Object retVal = dialog.getFirstResult();
								if (retVal != null && retVal instanceof IClass)
								{
									model.setSuperClassName(((IClass)retVal).getQualifiedName());
									// Setting the text also fires the modify listener above. It
									// stores the same name again, revalidates and broadcasts the
									// superclass change.
									fSuperClass.setText(model.getSuperClassName());
								}
							}
					}		    	
			    }
			);
		}
		
		protected IClass getIClass(String className)
		{
			if (model.getEclipseProject() != null)
			{
				IProject projectFor = CMFactory.getManager().getProjectFor(model.getEclipseProject());
				if (projectFor != null)
				{
					IClassNameIndex cIndex = (IClassNameIndex)projectFor.getIndex("className");
					if (cIndex != null)
					{
						// A name containing a dot is looked up as fully qualified. A bare name
						// returns the first short-name match. For example, if two packages each
						// hold a class Foo, you get whichever the index lists first. The method
						// returns null when the project, its code-model project or the className
						// index is missing, or when the name is empty.
						if (className.indexOf(".") != -1)
							return cIndex.getByQualifiedName(className);
						else if (className.length() > 0)
						{
							IClass[] matchingClasses = cIndex.getByShortName(className);
							return matchingClasses.length > 0 ? matchingClasses[0] : null;
						}
					}
				}
			}
			
			return null;
		}
		
		protected void afterPackageSelection()
		{
			// After a package is chosen, focus moves to the class name field.
			fClassName.setFocus();
		}
		
	    public void setVisible(boolean visible) 
	    {
	        super.setVisible(visible);
	        if (visible) 
	        {
	        	// Focus goes to the class name field each time the page is shown.
	        	fClassName.setFocus();
	        }
	    }
	    
	    protected ActionScriptElementModel getModel()
	    {
	    	// Hands the class model to the base page, typed as the general element model.
	    	return model;
	    }
	}

	protected String getFileTypeNameDescription()
	{
		return ASMessages.getString("NewActionScriptClassWizard.FileTypeNameDescription");
	}

	protected String getFileTypeNameTitle()
	{
		return ASMessages.getString("NewActionScriptClassWizard.FileTypeNameTitle");
	}
}
