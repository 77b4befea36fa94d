/*
 * Drives a new-file wizard that generates an ActionScript class extending the Spark
 * SkinnableComponent. The wizard and its main page share one ActionScriptClassModel. The page
 * edits the model through its controls and checks the chosen superclass against the project's
 * class index. It then asks the wizard's cached ASSkinnableComponentClassBuilder for the file text
 * and cursor position. When finish succeeds and auto-reference is on, a reference to the new
 * class's qualified name is added to the application file later, on the UI thread.
 */
package com.adobe.flexbuilder.as.editor.ui.wizards;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizardPage;
import com.adobe.flexbuilder.project.ui.utils.ContainerFilterFactory;
import com.adobe.flexide.as.core.generator.ASSkinnableComponentClassBuilder;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;
import com.adobe.flexide.as.core.generator.ActionScriptElementBuilder;
import com.adobe.flexide.as.core.generator.ActionScriptElementModel;
import com.adobe.flexide.as.core.ui.dialogs.ClassAndInterfaceProvider;
import com.adobe.flexide.as.core.ui.dialogs.SkinnableComponentDataProvider;
import com.adobe.flexide.as.core.ui.dialogs.SmartOpenTypeDialog;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class NewASSkinnableComponentWizard extends NewActionScriptClassWizard {

    @Override
    public void createPageControls(Composite pageContainer) {
        super.createPageControls(pageContainer);
        // Attaches a context help ID to the whole page container after the superclass has built
        // the pages, so help requests anywhere in the wizard go to the skinnable-component topic.
        PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(pageContainer, "com.adobe.flexbuilder.help.NewActionScriptSkinnableComponentWizard");
    }

    /**************************************************************************
     * Constructor
     **************************************************************************/

    public NewASSkinnableComponentWizard(ActionScriptClassModel model) {
        super();
        // The given model becomes the shared model, and createMainWizardPage then uses it instead
        // of building a fresh one.
        this.model = model;
    }

    /**
     * Sets no model here. If the model is still null when createMainWizardPage runs, that method
     * builds a default one preset to SkinnableComponent.
     */
    public NewASSkinnableComponentWizard() {
        super();
    }

    /**************************************************************************
     * Wizard
     **************************************************************************/

    @Override
    public boolean performFinish() {
        // Runs the base finish first. Its result decides both the return value and whether the
        // follow-up below is scheduled.
        boolean status = super.performFinish();

        // The reference is added only when the user left auto-reference on. asyncExec runs it
        // after finish returns, once the UI thread is free, and only if finish succeeded.
        if (status && this.model != null && this.model.isAutoReferenceInCompilationUnit()) {
            // Add the reference to the application file once the UI is free
            Display.getDefault().asyncExec(new Runnable() {

                public void run() {
                    // Reads the model field when the runnable runs, not when it was scheduled, and
                    // uses the project and qualified name the finished page left in it.
                    WizardsFileCreationHelper.createReferenceInApplicationFile(model.getActionScriptProject(), model
                            .getQualifiedName());
                }
            });
        }
        return status;
    }

    /**************************************************************************
     * Wizard Pages
     **************************************************************************/

    /**
     * ActionScript skin class page
     *
     */
    private class ActionScriptSkinClassPage extends NewActionScriptClassWizard.ActionScriptClassPage {

        /**
         * Checkbox that mirrors the model's auto-reference flag. It is created in
         * createAdvancedControl, so methods that touch it rely on that having run first.
         */
        protected Button fAutoReferenceInCompilationUnit;

        public ActionScriptSkinClassPage(String pageName, IContainerFilter filter, ActionScriptClassModel model) {
            super(pageName, filter, model);
            this.model = model;
        }

        public ActionScriptSkinClassPage(String pageName, IStructuredSelection selection, IContainerFilter filter,
                ActionScriptClassModel model) {
            super(pageName, selection, filter, model);
        }

        @Override
        protected void createAdvancedControl(Composite parent) {
            super.createAdvancedControl(parent);
            // The checkbox is added after the inherited advanced controls, so it is laid out after
            // them in the same parent.
            createAutoRefrenceControl(parent);
        }

        @Override
        protected void asElementVisibilityChanged(ActionScriptElementModel.Visibility newVisibility) {

            // Internal classes get no auto-reference, so both the checkbox and the model flag are
            // forced off. Any other visibility only re-enables the box; it stays unchecked and the
            // flag stays false until the user ticks it again.
            if (newVisibility == ActionScriptElementModel.Visibility.INTERNAL) {
                model.setAutoReferenceInCompilationUnit(false);
                fAutoReferenceInCompilationUnit.setEnabled(false);
                fAutoReferenceInCompilationUnit.setSelection(false);
                model.setAutoReferenceInCompilationUnit(false);
            } else {
                fAutoReferenceInCompilationUnit.setEnabled(true);
            }

        }

        private void createAutoRefrenceControl(Composite parent) {
            // Empty cell
            createEmptySpace(parent, 1);
            // Check Box.
            fAutoReferenceInCompilationUnit = createCheckBox(parent, ASMessages
                    .getString("NewActionScriptSkinnableCompWizard.AutoAddReference"), 3);
            // Copies the model's current flag into the box, though the default set at the end of
            // this method overrides it.
            fAutoReferenceInCompilationUnit.setSelection(model.isAutoReferenceInCompilationUnit());
            // From here on, each user click writes the checkbox state straight into the model.
            fAutoReferenceInCompilationUnit.addSelectionListener(new ButtonSelectionListener() {

                public void widgetSelected(SelectionEvent e) {
                    model.setAutoReferenceInCompilationUnit(((Button) e.widget).getSelection());
                }
            });

            // Set default selection.
            fAutoReferenceInCompilationUnit.setSelection(true);
            // SWT's setSelection fires no selection event, so the model flag is set directly here.
            // Together these two lines make auto-reference default to on, whatever the model held
            // before.
            model.setAutoReferenceInCompilationUnit(true);
        }

        /**
         * Create the super class open dialog
         *
         * @return
         */
        @Override
        protected SmartOpenTypeDialog createSuperClassBrowser() {
            SmartOpenTypeDialog dialog = super.createSuperClassBrowser();
            // Only the dialog title differs from the inherited browser.
            dialog.setTitle(ASMessages.getString("NewActionScriptSkinnableCompWizard.SupperClassDialogTitle"));
            return dialog;
        }

        /**
         * Get the right content provider for the super class
         *
         * @return
         */
        @Override
        protected ClassAndInterfaceProvider getSuperClassContentProvider() {
            // Feeds the superclass browser from a SkinnableComponentDataProvider instead of the
            // inherited provider.
            return new SkinnableComponentDataProvider();
        }

        /**
         * Validate the super class name
         *
         * @return Boolean true if the super class name is a valid class
         */
        @Override
        protected boolean validateSuperClassName() {
            // The extra checks run only when base validation passed; a false from super is
            // returned unchanged.
            boolean validityStatus = super.validateSuperClassName();

            if (validityStatus) {
                // A null or blank name is rejected with an empty name in the message, since there
                // is nothing to look up.
                if (model.getSuperClassName() == null || model.getSuperClassName().trim().equals("")) {
                    setErrorMessage(ASMessages.format("NewActionScriptSkinnableCompWizard.SuperClassNotSkinnableComponent", //$NON-NLS-1$
                            new String[] { "" })); //$NON-NLS-1$
                    return false;
                }

                // Grab the name
                String name = model.getSuperClassName();
                // The project lookup, the index query and the type check all run while holding the
                // code-model lock object.
                synchronized (CMFactory.getLockObject()) {
                    IProject project = CMFactory.getManager().getProjectFor(getModel().getEclipseProject());
                    IClassNameIndex superIndex = (IClassNameIndex) project
                            .getIndex("className"); //$NON-NLS-1$

                    // Check for error
                    IClassDefinition superClass = superIndex.getByQualifiedName(model.getSuperClassName());
                    // The compiler project is found from the superclass definition itself and is
                    // used to resolve the isInstanceOf check.
                    ICompilerProject compilerProject = CodeModelSupport.findCompilerProjectForDefinition(superClass);
                    // Validation passes only if isInstanceOf reports the definition as a
                    // SkinnableComponent. For example, a superclass of flash.display.Sprite
                    // resolves to a definition that fails this test, so the error message names
                    // flash.display.Sprite and false is returned.
                    if (superClass.isInstanceOf("spark.components.supportClasses.SkinnableComponent", compilerProject)) { //$NON-NLS-1$
                        return validityStatus;
                    } else {
                        setErrorMessage(ASMessages.format("NewActionScriptSkinnableCompWizard.SuperClassNotSkinnableComponent", //$NON-NLS-1$
                                new String[] { name }));
                        return false;
                    }
                }

            }
            return validityStatus;
        }

        /**
         * Get the content of the file
         *
         * @return
         */
        @Override
        protected String getFileContents() {
            // Uses the wizard's cached builder, so the file text and the cursor position come from
            // the same builder instance.
            return NewASSkinnableComponentWizard.this.getContentBuilder(model).toActionScriptElement();
        }

        /**
         * Get the location of the cursor position
         *
         * @return
         */
        @Override
        public int getCursorPosition() {
            // Uses the same cached builder as getFileContents, so the offset refers to text
            // produced by that builder.
            return NewASSkinnableComponentWizard.this.getContentBuilder(model).getCursorPosition();
        }
    }

    // -------------------------
    // Abstract Methods
    // -------------------------
    private ASSkinnableComponentClassBuilder elementBuilder;

    /**
     * Get the ActionScript element content builder for this element type
     *
     * @return
     */
    @Override
    protected ActionScriptElementBuilder getContentBuilder(ActionScriptClassModel model) {
        // Built lazily on the first call and then reused. Later calls return it even if a
        // different model is passed, so the builder stays bound to the first model it was given.
        if (this.elementBuilder == null) {
            this.elementBuilder = new ASSkinnableComponentClassBuilder(model);
        }
        return this.elementBuilder;
    }

    /**
     * Create the main wizard page
     *
     * @param pageName
     *            The name of the page to create
     * @param selection
     * @return
     */
    @Override
    protected AbstractNewFlexFileWizardPage createMainWizardPage(String pageName, IStructuredSelection selection) {
        // With no supplied model, a new one is made with SkinnableComponent as the default
        // superclass, and the page is built with the workbench selection. A supplied model is used
        // as is, through the constructor that takes no selection.
        if (model == null) {
            model = new ActionScriptClassModel();
            model.setSuperClassName("spark.components.supportClasses.SkinnableComponent");
            return new ActionScriptSkinClassPage(pageName, selection, getContainerFilter(), model);
        }

        return new ActionScriptSkinClassPage(pageName, getContainerFilter(), model);

    }

    /**
     * Create the container filter to use
     *
     * @return
     */
    @Override
    protected IContainerFilter getContainerFilter() {
        // Limits the containers offered for the new file to those the Flex 4 project filter
        // accepts.
        return ContainerFilterFactory.getFlex4ProjectFilter(false, false);
    }

    protected String getRequiredProjectWizardType() {
        // Localized name of the project type this wizard requires.
        return ASMessages.getString("NewActionScriptSkinnableCompWizard.RequiredProjectTypeForASSkinnableComponent");
    }

    /**
     * Get the descriptive name of the type for the error message
     *
     * @return
     */
    @Override
    protected String getFileTypeNameDescription() {
        // Both type-name strings come from the skinnable-component message keys, so error messages
        // name this file type.
        return ASMessages.getString("NewActionScriptSkinnableCompWizard.FileTypeNameDescription");
    }

    /**
     * Get the title name of the type for the error message (should start with an
     * upper case letter)
     *
     * @return
     */
    @Override
    protected String getFileTypeNameTitle() {
        return ASMessages.getString("NewActionScriptSkinnableCompWizard.FileTypeNameTitle");
    }
}
