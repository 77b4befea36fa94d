/*
 * Creates a new ActionScript class file through a one-page wizard. The page collects the source
 * folder, package, class name, modifiers, superclass, interfaces and generation options into an
 * ActionScriptClassModel. A cached ActionScriptClassBuilder then turns that model into the file
 * contents and a cursor position. Widget listeners write each edit straight into the model and
 * most of them re-run validation, which checks the class name and, when one is given, that the
 * superclass resolves in the project's class-name index under the code-model lock. performFinish
 * turns workspace auto-build off while the base class creates the file, adds the file to the
 * library include list, and then restores auto-build if it had been on.
 */
package com.adobe.flexbuilder.as.editor.ui.wizards;

import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizard;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizardPage;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.fieldassist.ASTextFieldAssistant;
import com.adobe.flexide.as.core.generator.ActionScriptClassBuilder;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;
import com.adobe.flexide.as.core.generator.ActionScriptElementBuilder;
import com.adobe.flexide.as.core.generator.ActionScriptElementModel;
import com.adobe.flexide.as.core.ui.ActionScriptNameValidator;
import com.adobe.flexide.as.core.ui.dialogs.ClassAndInterfaceProvider;
import com.adobe.flexide.as.core.ui.dialogs.SmartOpenTypeDialog;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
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
	@Override
	public boolean shouldOpenNewFile()
	{
		// The field is null when the default constructor was used, so the new file is opened.
		// Otherwise the model's flag decides.
		return model != null ? model.isOpenNewFile() : true;
	}
	
	public void createPageControls(Composite pageContainer)
	{
		super.createPageControls(pageContainer);
		// Attaches a context help id to the page container so workbench help for this wizard shows
		// that topic.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer,
				"com.adobe.flexbuilder.help.NewActionScriptClassWizard"); //$NON-NLS-1$
	}


    /**
     * Holds the model the caller supplied, or null. createMainWizardPage does not store the model
     * it creates, so this stays null in the default case.
     */
    ActionScriptClassModel model;
    
    /**
     * Created on the first getContentBuilder call and reused for every later call.
     */
    private ActionScriptElementBuilder elementBuilder;

	public NewActionScriptClassWizard()
	{
		// default constructor if caller does not provide model instance
	}
    
    public NewActionScriptClassWizard(ActionScriptClassModel model)
    {
        this.model = model;
    }

	protected AbstractNewFlexFileWizardPage createMainWizardPage(String pageName, IStructuredSelection selection)
	{
		if (model == null)
		{
	    	// Without a caller model, the page gets a fresh model plus the selection, which its
	    	// constructor passes to init. With a caller model the selection is dropped and init is
	    	// not called.
	    	return new ActionScriptClassPage(pageName, selection, getContainerFilter(), new ActionScriptClassModel());
		}
		else
		{
			return new ActionScriptClassPage(pageName, getContainerFilter(), model);
		}
	}
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish()
	{
			// Turn off auto-build
			boolean wasAutoBuild = false;
			// The returned flag records whether auto-build was on. If switching it off throws, the
			// flag stays false and the finally block leaves auto-build alone.
			try
			{
				wasAutoBuild = FlexProjectUI.setAutoBuild(false);
			}
			catch (CoreException e)
			{
				GlobalLog.log(null, e);
			}

			try
			{	
				// The base class writes the file. Its result is returned unchanged on every path
				// below.
				boolean retVal = super.performFinish();

				IPath filePath = getMainFilePath();
				// With no main file path, there is no file to add to the include list.
				if (filePath == null) return retVal;

				// getFileForLocation expects an absolute filesystem location and yields null
				// outside the workspace. The fallback treats the same path as workspace-relative.
				IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(filePath);
				if (file == null)
				{
					file = ResourcesPlugin.getWorkspace().getRoot().getFile(filePath); //create file for save as (handles IPath case)
				}
			
				addFileToLibraryIncludeList(file);
				
				return retVal;
			}
			finally
			{
				// Turn auto-build back on
				if (wasAutoBuild)
				{
					// Runs after success, the early return or an exception, so auto-build is not
					// left off when it had been on.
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
    
    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizard#getFileTypeNameDescription()
     */
    @Override
    protected String getFileTypeNameDescription()
    {
        return ASMessages.getString("NewActionScriptClassWizard.FileTypeNameDescription"); //$NON-NLS-1$
    }

    /**
     * Returns the cached builder, creating it for the given model on first use.
     */
    protected ActionScriptElementBuilder getContentBuilder(ActionScriptClassModel model)
    {
    	// The builder is bound to the first model passed in, and a later call with a different
    	// model still gets this builder. Both page callers pass the page's own model.
    	if (elementBuilder == null)
		{
			elementBuilder = new ActionScriptClassBuilder(model);
		}
    	
        return elementBuilder;
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizard#getFileTypeNameTitle()
     */
    @Override
    protected String getFileTypeNameTitle()
    {
        return ASMessages.getString("NewActionScriptClassWizard.FileTypeNameTitle"); //$NON-NLS-1$
    }

    /**
     * The page registers itself as an ElementModifyListener in createControl. Interface and
     * superclass notifications then refresh the advanced check boxes.
     */
    protected class ActionScriptClassPage extends AbstractActionScriptElementPage implements ElementModifyListener
    {
        /**
         * Shadows the wizard's field. In the default case it is the only model instance.
         */
        ActionScriptClassModel model;

        public ActionScriptClassPage(String pageName, IContainerFilter filter, ActionScriptClassModel model)
        {
            // This constructor receives a null selection and skips init.
            super(pageName, null, filter);
            this.model = model;
        }

        public ActionScriptClassPage(String pageName, IStructuredSelection selection, IContainerFilter filter,
                ActionScriptClassModel model)
        {
            super(pageName, selection, filter);
            this.model = model;
            init(selection);
        }

        @Override
        public void createControl(Composite parent)
        {
            initializeDialogUnits(parent);

            Composite topLevel = new Composite(parent, SWT.NONE);
            // Each row fills four cells. For example, the class name row is a label (1), a text
            // field spanning 2 and an empty cell (1).
            GridLayout gridLayout = new GridLayout(4, false);
            gridLayout.verticalSpacing = 9;
            topLevel.setLayout(gridLayout);
            GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
            topLevel.setLayoutData(gridData);
            topLevel.setFont(parent.getFont());

            createSourceFolderControl(topLevel);
            createPackageControl(topLevel, ASMessages.getString("NewActionScriptClassWizard.chooseLocation")); //$NON-NLS-1$
            createSeperator(topLevel, 4);
            createClassNameControl(topLevel);
            createModifierControl(topLevel);
            createSuperClassControl(topLevel);
            createInterfaceControl(topLevel, ASMessages.getString("NewActionScriptClassWizard.Interfaces")); //$NON-NLS-1$
            createAdvancedControl(topLevel);

            // Validation runs once against the initial model values. The two calls below then
            // clear whatever message it set, so the page opens without an error showing.
            validatePage();

            setMessage(null);
            setErrorMessage(null);
            setControl(topLevel);
            // Added after every control exists, because the callbacks call updateAdvancedControls,
            // which touches the check box fields and fClassName.
            super.addModifyListener(this);
        }

        @Override
        protected String getFileContents()
        {
            // Contents and cursor position both come from the same cached builder and the page's
            // model.
            ActionScriptElementBuilder builder = getContentBuilder(model);
            return builder.toActionScriptElement();
        }
        
        @Override
        public int getCursorPosition()
        {
            ActionScriptElementBuilder builder = getContentBuilder(model);
            return builder.getCursorPosition();
        }
    	
        /**
         * Creates the composite of advanced check boxes.
         */
        protected void createAdvancedControl(Composite parent)
        {
            // TODO Move the functionality (currently in
            // AbstractNewFlexWizardPage) of updating the text Field fields
            // to this class.
            Label other = new Label(parent, SWT.NONE);
            other.setText(ASMessages.getString("NewActionScriptClassWizard.Advanced")); //$NON-NLS-1$
            GridData gd = new GridData();
            gd.horizontalSpan = 4;
            other.setLayoutData(gd);

            createEmptySpace(parent, 1);
            // Each option row is an empty cell plus a check box spanning 3. The box starts from
            // the model's value, and a toggle writes back to the model without re-validating the
            // page.
            fCreateConstructors = createCheckBox(parent, ASMessages.getString("NewActionScriptClassWizard.CreateConstructors"), 3); //$NON-NLS-1$
            fCreateConstructors.setSelection(model.isGenerateConstructors());
            fCreateConstructors.addSelectionListener(new ButtonSelectionListener()
            {
                @SuppressWarnings("unused")
                public void widgetSelected(SelectionEvent e)
                {
                    model.setGenerateConstructors(((Button) e.widget).getSelection());
                }
            });

            createEmptySpace(parent, 1);
            fCreateInterfaces = createCheckBox(parent, ASMessages.getString("NewActionScriptClassWizard.CreateAbstractFunctions"), 3); //$NON-NLS-1$
            fCreateInterfaces.setSelection(model.isGenerateInterfaces());
            fCreateInterfaces.addSelectionListener(new ButtonSelectionListener()
            {
                @SuppressWarnings("unused")
                public void widgetSelected(SelectionEvent e)
                {
                    model.setGenerateInterfaces(((Button) e.widget).getSelection());
                }
            });

            createEmptySpace(parent, 1);
            fCreateComments = createCheckBox(parent, ASMessages.getString("NewActionScriptClassWizard.CreateComments"), 3); //$NON-NLS-1$
            fCreateComments.setSelection(model.isGenerateComments());
            fCreateComments.addSelectionListener(new ButtonSelectionListener()
            {
                @SuppressWarnings("unused")
                public void widgetSelected(SelectionEvent e)
                {
                    model.setGenerateComments(((Button) e.widget).getSelection());
                }
            });

            // Needs fClassName already set, which holds because createControl builds the class
            // name control before this one.
            updateAdvancedControls();

        }

        protected void createClassNameControl(Composite parent)
        {
            createLabel(parent, ASMessages.getString("NewActionScriptClassWizard.ClassName"), 1, false); //$NON-NLS-1$
            fClassName = createTextField(parent, 2);
            fClassName.setText(model.getElementName());
            fClassName.addModifyListener(new ModifyListener()
            {
                @SuppressWarnings("unused")
                public void modifyText(ModifyEvent e)
                {
                    // Every keystroke updates the model's name and recomputes page completion from
                    // validatePage.
                    model.setElementName(((Text) e.widget).getText());
                    setPageComplete(validatePage());
                }
            });
            createEmptySpace(parent, 1);
        }

        /**
         * Sends default selection to widgetSelected, so the anonymous subclasses only implement
         * widgetSelected.
         */
        protected abstract class ButtonSelectionListener implements SelectionListener
        {
            public void widgetDefaultSelected(SelectionEvent e)
            {
                widgetSelected(e);
            }
        }

        protected void createModifierControl(Composite parent)
        {
            // After the base modifier controls, adds a row of an empty cell, a two-column
            // composite spanning 2 that holds the dynamic and final boxes, and another empty cell.
            super.createModifierControl(parent);

            Composite otherModifiers;
            GridData gd;
            GridLayout gl;
            createEmptySpace(parent, 1);
            otherModifiers = new Composite(parent, SWT.NONE);

            gd = new GridData();
            gd = new GridData();
            gd.horizontalSpan = 2;
            otherModifiers.setLayoutData(gd);
            gl = new GridLayout();
            gl = new GridLayout();
            gl.numColumns = 2;
            gl.makeColumnsEqualWidth = true;
            gl.verticalSpacing = 0;
            gl.marginHeight = 0;
            gl.marginWidth = 0;
            otherModifiers.setLayout(gl);

            SelectionListener listener = new ButtonSelectionListener()
            {
                @SuppressWarnings("unused")
                public void widgetSelected(SelectionEvent e)
                {
                    // Unlike the advanced options, modifier toggles re-validate the page.
                    model.setDynamic(((Button) e.widget).getSelection());
                    setPageComplete(validatePage());
                }
            };
            Button b_dynamic = createButton(otherModifiers, SWT.CHECK, ASMessages
                    .getString("NewActionScriptElementWizard.Dynamic"), false, listener); //$NON-NLS-1$
            // createButton was told false, so the real initial state is taken from the model here.
            b_dynamic.setSelection(model.isDynamic());

            listener = new ButtonSelectionListener()
            {
                @SuppressWarnings("unused")
                public void widgetSelected(SelectionEvent e)
                {
                    model.setFinal(((Button) e.widget).getSelection());
                    setPageComplete(validatePage());
                }
            };
            Button b_final = createButton(otherModifiers, SWT.CHECK, ASMessages
                    .getString("NewActionScriptElementWizard.Final"), false, listener); //$NON-NLS-1$
            b_final.setSelection(model.isFinal());

            createEmptySpace(parent, 1);
        }

        protected Button createButton(Composite group, int type, String label, boolean selected,
                SelectionListener listener)
        {
            // TODO move this somewhere where it can be shared
            Button button = new Button(group, SWT.LEFT | type);
            button.setFont(group.getFont());
            button.setText(label);
            button.setSelection(selected);
            button.addSelectionListener(listener);
            return button;
        }

        protected boolean validateClassName()
        {
            // A null name is treated as empty so the validator reports it instead of failing.
            String name = model.getElementName() == null ? "" : model.getElementName();
            String nameError = ActionScriptNameValidator.validateClassName(name);
            if (nameError != null)
            {
                setErrorMessage(nameError);
                return false;
            }
            // Returns false without setting a message in this method.
            if(isResourceAlreadyExists())
            {
            	return false;
            }

            // warn if type name is questionable
            String nameWarning = ActionScriptNameValidator.warnTypeName(name);
            // A warning is shown but does not block: the method still returns true.
            if (nameWarning != null)
            {
                setMessage(nameWarning, IMessageProvider.WARNING);
            }

            return true;
        }

        protected boolean validateSuperClassName()
        {
            String name = model.getSuperClassName() == null ? "" : model.getSuperClassName();
            // An empty superclass is allowed and skips all checks.
            if (name.length() > 0)
            {
                String nameError = ActionScriptNameValidator.validateSuperClassName(name);
                if (nameError != null)
                {
                    setErrorMessage(nameError);
                    return false;
                }

                // Code-model access is held under its lock. If the Eclipse project has no
                // code-model project, the name is accepted unchecked.
                synchronized(CMFactory.getLockObject())
                {
                    IProject project = CMFactory.getManager().getProjectFor(getModel().getEclipseProject());
                    if (project == null)
                        return true;
    
                    IClassNameIndex index = (IClassNameIndex) project.getIndex("className"); //$NON-NLS-1$
    
                    // Any name the index cannot find is rejected with a formatted message that
                    // includes the name.
                    IClassDefinition clazz = index.getByQualifiedName(name);
    
                    if (clazz == null)
                    {
                        String message = ASMessages.format("NewActionScriptClassWizard.SuperClassNotValid", //$NON-NLS-1$
                            new String[] { name });
                        setErrorMessage(message);
                        return false;
                    }
                }
            }
            
            return true;
        }

        @Override
        protected boolean validatePage()
        {
            // If the base checks fail, returns false without calling setIsComplete.
            if (!super.validatePage())
            {
                return false;
            }
            // Short-circuit: the superclass is checked only after the class name passes, so only
            // the first failure's error is set.
            if (validateClassName() && validateSuperClassName())
            {
                return true;
            }

            setIsComplete(false);
            return false;
        }

        private void updateAdvancedControls()
        {
            // Re-run on each interface or superclass notification so enablement follows the
            // model's current state.
            fCreateConstructors.setEnabled(model.isGenerateConstructorsEnabled());
            fCreateInterfaces.setEnabled(model.isGenerateInterfacesEnabled());
            fCreateComments.setEnabled(model.isGenerateCommentsEnabled());

            // Once made read-only here, the class name field is never made editable again by this
            // method.
            if ((model != null) && (model.isClassNameChangeDisable()))
            {
                // model specifies that class name is not user
                // editable.
                fClassName.setEditable(false);
            }
        }

        @Override
        public void interfaceAdded(String item, int count)
        {
            // The item and count are ignored; only the model's current state matters.
            updateAdvancedControls();
        }

        @Override
        public void interfaceRemoved(String item, int count)
        {
            updateAdvancedControls();
        }

        @Override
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
            gd.widthHint = 300;
            button.setLayoutData(gd);
            button.setText(text);
            return button;
        }
        
		// Registers this page's own modify listener on fSuperClass, which also
		// notifies listeners of superclass changes.
		protected void createSuperClassControl(Composite parent)
		{
			createLabel(parent, ASMessages.getString("NewActionScriptElementWizard.SuperClass"), 1, false); //$NON-NLS-1$            
			fSuperClass = createTextField(parent, 2);
			fSuperClass.setText(model.getSuperClassName());
			fSuperClass.addModifyListener(new ModifyListener()
			{
				@SuppressWarnings("unused")
				public void modifyText(ModifyEvent e)
				{
					model.setSuperClassName(((Text) e.widget).getText());
					setPageComplete(validatePage());

					// Notifies only after the model is updated and validated, so listeners,
					// including this page, read the new superclass.
					sendSuperClassChanged(model.getSuperClassName());
				}
			});  
			
			// Proposals hide final classes because a final class cannot be extended.
			fSuperClassAssistantProvider = getSuperClassContentProvider();
			fSuperClassAssistantProvider.setShowFinalClasses(false);
			fSuperClassAssistant = new ASTextFieldAssistant(fSuperClass, getSelectedProjectSpecification(), fSuperClassAssistantProvider);

			fSuperBrowser = createButton(parent, ASMessages.getString("NewActionScriptElementWizard.Browse3"), 1, false); //$NON-NLS-1$
			fSuperBrowser.setEnabled(false);
			fSuperBrowser.setData("name", "browseForSuperclass");
			fSuperBrowser.addSelectionListener(new SelectionListener()
			{
				@SuppressWarnings("unused")
				public void widgetSelected(SelectionEvent e)
				{
					SmartOpenTypeDialog dialog = createSuperClassBrowser();
					
					// Filter on the current superclass, if it resolves
					if (model.getSuperClassName() != null && model.getSuperClassName().length() > 0)
					{
						synchronized (CMFactory.getLockObject())
						{
							IClassDefinition c = getIClass(model.getSuperClassName());
    	    	    	    
							if (c != null)
								dialog.setFilter(c);
							else
								dialog.setFilter("");
						}
					}
					else
					{
						dialog.setFilter("");
					}
					if (dialog.open() == Window.OK)
					{
						Object retVal = dialog.getFirstResult();
						// Only a class definition result is used. Setting the text field fires its
						// modify listener, which re-validates and sends the superclass change.
						if (retVal != null && retVal instanceof IClassDefinition)
						{
							synchronized (CMFactory.getLockObject())
							{
    						    model.setSuperClassName(((IClassDefinition) retVal).getQualifiedName());
								fSuperClass.setText(model.getSuperClassName());
							}
						}
					}
				}

				public void widgetDefaultSelected(SelectionEvent e)
				{
					widgetSelected(e);
				}
			});
		}

		protected ClassAndInterfaceProvider getSuperClassContentProvider()
		{
			return new ClassAndInterfaceProvider(true,false);
		}

		protected SmartOpenTypeDialog createSuperClassBrowser()
		{
			SmartOpenTypeDialog dialog = SmartOpenTypeDialog.createClassesDialog(
					ActionScriptPlugin.getDefault().getWorkbench().getDisplay()
							.getActiveShell(), getSelectedProjectSpecification());
			dialog.setContentProvider(getSuperClassContentProvider());
			// The dialog's provider also hides final classes, matching the text field assistant.
			dialog.getContentProvider().setShowFinalClasses(false);
			dialog.setDialogSettingsKey(SUPERCLASS_DLG_SETTINGS);
			dialog.setTitle(ASMessages
					.getString("NewActionScriptClassWizardSuperClassDialog")); //$NON-NLS-1$
			return dialog;
		}
		
		protected IProjectSpecification getSelectedProjectSpecification()
		{
			// load the project first so that its specification is available
			IProjectSpecification spec = null;
			// Loads the project into the code model first so its specification can be looked up.
			// Returns null if there is still no code-model project.
			CMLoadServiceProvider.getLoadService().loadProject(getModel().getEclipseProject(), ActionScriptPlugin.getDefault().
					getWorkbench().getDisplay().getActiveShell());
    		synchronized (CMFactory.getLockObject()) 
			{
				IProject project = CMFactory.getManager().getProjectFor(getModel().getEclipseProject());
				if (project != null)
					spec = project.getSpecification();
			}
			return spec;
		}
		
		@Override
		protected void sourceFolderChanged()
		{
			super.sourceFolderChanged();
			// Re-validates and rebinds the superclass assistant, since both the superclass lookup
			// and the proposals resolve through the project's code model.
			validatePage();
			fSuperClassAssistant.setContentProposalProvider(getSelectedProjectSpecification(),
					fSuperClassAssistantProvider);
		}
        
		@Override
		public void setVisible(boolean visible)
		{
			super.setVisible(visible);
			// Puts focus on the class name each time the page is shown.
			if(visible) fClassName.setFocus();
		}
		
		protected Text fClassName;
		protected Button fCreateInterfaces;
		private Button fCreateComments;
		protected Button fCreateConstructors;
		/**
		 * Key under which the superclass browse dialog keeps its settings.
		 */
		protected static final String SUPERCLASS_DLG_SETTINGS = "flexbuilder.newclass.superclass.settings"; //$NON-NLS-1$
		
		private ASTextFieldAssistant fSuperClassAssistant;
    	private ClassAndInterfaceProvider fSuperClassAssistantProvider;

		@Override
		protected ActionScriptElementModel getModel()
		{
			// Hands the base page this page's model so shared helpers such as getEclipseProject
			// work on it.
			return model;
		}
    }
}
