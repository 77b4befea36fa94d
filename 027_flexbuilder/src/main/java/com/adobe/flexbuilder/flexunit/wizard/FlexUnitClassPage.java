/*
 * Builds the first wizard page for creating a FlexUnit test case class in an ActionScript project.
 * SWT controls feed a shared FlexUnitClassModel, and FlexUnitClassBuilder later turns that model
 * into the file's source. createControl first checks the edition and then the project type, and
 * builds the full form only when both allow it. Every edit writes into the model and reruns
 * validatePage. The chosen FlexUnit version is kept in dialog settings, and a file selected when
 * the wizard opened can preset the class under test and the default test name. Code model reads
 * are done inside the CMFactory lock.
 */
package com.adobe.flexbuilder.flexunit.wizard;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexbuilder.as.editor.ui.wizards.ASMessages;
import com.adobe.flexbuilder.as.editor.ui.wizards.AbstractActionScriptElementPage;
import com.adobe.flexbuilder.as.editor.ui.wizards.ElementModifyListener;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.flexunit.FlexUnitConstants;
import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;
import com.adobe.flexbuilder.flexunit.generator.FlexUnitClassBuilder;
import com.adobe.flexbuilder.flexunit.generator.FlexUnitClassModel;
import com.adobe.flexbuilder.flexunit.util.FlexUnitLibraryUtil;
import com.adobe.flexbuilder.flexunit.wizard.internal.FlexUnitNameValidator;
import com.adobe.flexbuilder.flexunit.wizard.internal.FlexUnitVersionEnum;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.ProjectsAndSourceFoldersLabelProvider;
import com.adobe.flexbuilder.project.ui.utils.ProjectsAndSourceFoldersTreeContentProvider;
import com.adobe.flexbuilder.ui.asn.ASNUIBridge;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexide.as.core.fieldassist.ASTextFieldAssistant;
import com.adobe.flexide.as.core.generator.ActionScriptElementBuilder;
import com.adobe.flexide.as.core.ui.ActionScriptNameValidator;
import com.adobe.flexide.as.core.ui.dialogs.ClassAndInterfaceProvider;
import com.adobe.flexide.as.core.ui.dialogs.SmartOpenTypeDialog;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.osgi.framework.Bundle;

class FlexUnitClassPage extends AbstractActionScriptElementPage implements
		ElementModifyListener
{
	/**
	 * Constructor for new FlexUnitClassPage
	 * @param pageName
	 * @param filter
	 * @param model
	 */
	public FlexUnitClassPage(String pageName, IContainerFilter filter, FlexUnitClassModel model)
	{
		super(pageName, null, filter);
		setTitle(Messages.getString("NewFlexUnitTestCaseClassWizard.WizardPageTitle"));
		setDescription(Messages.getString("NewFlexUnitTestCaseClassWizard.WizardPageDescription"));
		this.model = model;
	}

	/**
	 * Unlike the other constructor, this one keeps the selection. createClassUnderTestControl
	 * later uses it to preset the class under test, while the first constructor leaves it null so
	 * nothing is preset.
	 */
	public FlexUnitClassPage(String pageName, IStructuredSelection selection,
			IContainerFilter filter, FlexUnitClassModel model)
	{
		super(pageName, selection, filter);
		setTitle(Messages.getString("NewFlexUnitTestCaseClassWizard.WizardPageTitle"));
		setDescription(Messages.getString("NewFlexUnitTestCaseClassWizard.WizardPageDescription"));
		this.model = model;
		this.selection = selection;
		// Passes the selection to the inherited init before any control exists.
		init(selection);
	}

	/**
	 * The state shared by every control on this page. getFileContents reads it, so each field's
	 * listener must write its value here.
	 */
	private FlexUnitClassModel model;
	/**
	 * These widgets stay null when createControl only shows a notice, so code that runs after page
	 * creation must not assume they exist.
	 */
	protected Text fClassName;
	private Text fClassToTest;
	private Button fTestClassBrowser;

	/**
	 * Key under which the class browse dialog keeps its own settings, apart from this page's
	 * section.
	 */
	private static final String NEWFLEXUNIT_DLG_SETTINGS = "flexbuilder.newflexunit.settings";
	
	private Button fSelectClassToTest;
	/**
	 * Only the FlexUnit 4 radio has a listener. Selecting the FlexUnit 1 radio deselects it, and
	 * SWT sends that deselection to the listener with a false selection.
	 */
	private Button fFlexUnit4Toggle;
	private Button flexunit1Toggle;
    
    /**
     * Set only by createTestCaseControls; setVisible reads it to skip focusing a class name field
     * that was never built.
     */
    private boolean isMobileProject = false;
    
    /**
     * Boolean key in this page's dialog settings section; true means FlexUnit 4.
     */
    private static final String STORE_TESTCASE_FU4VERSIONSELECTION = "USE_TESTCASE_FU4VERSION";
    
    private IStructuredSelection selection = null;

	/*
	 * @see WizardPage#getNextPage()
	 */
	public IWizardPage getNextPage()
	{
		// A page not yet attached to a wizard has no next page.
		if (getWizard() == null)
		{
			return null;
		}
		return getWizard().getNextPage(this);
	}

	/*
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent)
	{
		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);

		setTitle(Messages
				.getString("NewFlexUnitTestCaseClassWizard.WizardPageTitle"));
		setDescription(Messages
				.getString("NewFlexUnitTestCaseClassWizard.WizardPageDescription"));

        // When the edition check fails, the page shows only a notice and a link, and returns
        // before any field, model listener or dialog setting is touched.
        if (ASNUIBridge.areFlexBuilderProFeaturesEnabled(false) == false)
        {
            // Disable controls if FlexBuilder Premium features are absent
            composite.setLayout(new GridLayout(1, true));

            // Label at the top
            Label upperLabel = new Label(composite, 1);
            upperLabel.setText(com.adobe.flexbuilder.ui.asn.Messages.getString("ASNUIBridge.thisFeatureRequiresFBPro")
                + FlexUnitConstants.newLine + FlexUnitConstants.newLine
                + com.adobe.flexbuilder.ui.asn.Messages.getString("ASNUIBridge.upgradeText"));

            // Link to FB Premium upgrade webpage
            Link link = new Link(composite, SWT.NONE);
            link.setText("<A>" + LocalizationUtil.localizeGoURL("http://www.vendor.example/go/premium/") + "</A>");
            link.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent event)
                {
                    Program.launch(LocalizationUtil.localizeGoURL("http://www.vendor.example/go/premium/"));
                }
            });
            
            // The page needs a control even in this notice-only form; without one the wizard
            // cannot show it.
            setControl(composite);
            return;
        }
        createTestCaseControls(composite, parent);
	}

	/**
	 * The page's content with the Premium features, made after the edition check of createControl:
	 * the notice for a mobile project, otherwise the form of the new test case.
	 */
	private void createTestCaseControls(Composite composite, Composite parent)
	{
        // The mobile check runs only when the model already has a root with a project; otherwise
        // the full form is built.
        if (model != null && model.getRoot() != null && model.getRoot().getProject() != null)
        {
            IProject iProject = model.getRoot().getProject ();
            IActionScriptProject AS3Project = FlexProjectManager.getActionScriptOrFlexProject (iProject);
            if (AS3Project instanceof IAIRBasedProject)
            {
                // An AIR-based project that is not a desktop project counts as mobile and gets a
                // notice instead of the form.
                if (((IAIRBasedProject)AS3Project).isDesktopProject() == false)
                {
                    // MobileProject, disable Wizard UI
                    isMobileProject = true;
                    composite.setLayout(new GridLayout(1, true));
                    
                    // Label at the top
                    Label upperLabel = new Label(composite, 1);
                    upperLabel.setText(Messages.getString("NewFlexUnitTestCaseClassWizard.MobileProject"));
                    
                    setControl(composite);
                    return;
                }
            }
        }

        // Four columns: a label (1), a field (2), then a button or empty cell (1). Separators and
        // the version row span all four.
        GridLayout layout = new GridLayout(4, false);
        layout.verticalSpacing = 9;
        composite.setLayout(layout);

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        composite.setLayoutData(gd);
        composite.setFont(parent.getFont());

		createFlexUnitVersionSelectionControls(composite, 4);
		
		createSourceFolderControl(composite);
		createPackageControl(composite, ASMessages
				.getString("NewActionScriptClassWizard.chooseLocation"));
		// Gives the package a default only when the inherited control left it blank.
		if (fPackageName.getText() == null
				|| fPackageName.getText().trim().equals(""))
		{
			fPackageName.setText("flexUnitTests");
		}
		createSeperator(composite, 4);
		createClassNameControl(composite);
		createSuperClassControl(composite);
		createSeperator(composite, 4);
		createClassUnderTestControl(composite);

		// Validation runs once so completeness is known, and the messages it may set are then
		// cleared, so a new page opens without an error showing.
		validatePage();
		setMessage(null);
		setErrorMessage(null);

		setControl(composite);
		super.addModifyListener(this);
		
		// Must come last because it calls internalSetFlexUnitVersion, which writes to fSuperClass;
		// run before createSuperClassControl, it would find that field null. It also overrides the
		// TestCase default that createSuperClassControl put in the model.
		loadDialogSettings();
	}

	protected void createFlexUnitVersionSelectionControls(Composite parent, int nColumns)
	{
		final Composite labelComposite = new Composite(parent, SWT.NONE);
		labelComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, nColumns, 1));

		final GridLayout gridLayout = new GridLayout(2, false);

		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;

		labelComposite.setLayout(gridLayout);

		SelectionAdapter selectionAdapter = new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// Called for both the newly selected and the deselected FlexUnit 4 radio. The
				// button's current state alone decides the version, and that state is stored for
				// the next time the wizard opens.
				boolean selected = ((Button) event.widget).getSelection();
				internalSetFlexUnitVersion(selected);

				getDialogSettings().put(STORE_TESTCASE_FU4VERSIONSELECTION, selected);
			}
		};

		fFlexUnit4Toggle = new Button(labelComposite, SWT.RADIO);
		fFlexUnit4Toggle.setText(Messages
				.getString("NewFlexUnitTestCaseClassWizard.flexunit4_radio_label"));
		fFlexUnit4Toggle.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,
				false, false, 1, 1));
		fFlexUnit4Toggle.addSelectionListener(selectionAdapter);

		flexunit1Toggle = new Button(labelComposite, SWT.RADIO);
		flexunit1Toggle.setText(Messages
				.getString("NewFlexUnitTestCaseClassWizard.flexunit1_radio_label"));
		flexunit1Toggle.setLayoutData(new GridData(SWT.FILL, GridData.CENTER,
				false, false, 1, 1));
	}
	
	private void loadDialogSettings()
	{
		IDialogSettings settings = getDialogSettings();
		
		// On first use no value is stored, so FlexUnit 4 becomes the default and is written back.
		if (settings.get(STORE_TESTCASE_FU4VERSIONSELECTION) == null)
		{			
			settings.put(STORE_TESTCASE_FU4VERSIONSELECTION, true);			
		}
		
		boolean isFU4Selected = settings.getBoolean(STORE_TESTCASE_FU4VERSIONSELECTION);
		
		fFlexUnit4Toggle.setSelection(isFU4Selected);
		
		// Radios in one composite do not select each other on a programmatic change, so FlexUnit 1
		// is checked by hand when FlexUnit 4 is off.
		if (!isFU4Selected)
		{			
			flexunit1Toggle.setSelection(true);
		}
		
		internalSetFlexUnitVersion(isFU4Selected);
	}
	
	/**
	 * Keeps the version, the shown superclass and the model superclass in step. FlexUnit 4 shows
	 * Object but stores an empty superclass, which validateSuperClassName accepts; FlexUnit 1
	 * shows and stores flexunit.framework.TestCase.
	 */
	private void internalSetFlexUnitVersion(boolean FlexUnit4Selected)
	{
		if (FlexUnit4Selected)
		{
			model.setFlexUnitVersion(FlexUnitVersionEnum.FlexUnit4);
			fSuperClass.setText("Object");
			model.setSuperClassName("");
		}
		else
		{
			model.setFlexUnitVersion(FlexUnitVersionEnum.FlexUnit1);
			fSuperClass.setText("flexunit.framework.TestCase");
			model.setSuperClassName("flexunit.framework.TestCase");
		}
	}

	/**
	 * Display and browse for source folder
	 */
	protected void createSourceFolderControl(Composite parent)
	{
		createLabel(parent, ASMessages
				.getString("NewActionScriptElementWizard.SourceFolder"), 1,
				false);

		// The model's root is expected to belong to the model's Eclipse project
		assert getModel().getRoot().getProject() == getModel()
				.getEclipseProject();
		// Loads the code model project before the field assistant in createClassUnderTestControl
		// looks it up.
		loadProjectFor(model.getEclipseProject());

		fSourceFolder = createLabel(parent,
				getSourceFolderDisplayLabel(getModel().getRoot()), 2, false);

		Button browse = createButton(parent, ASMessages
				.getString("NewActionScriptElementWizard.Browse1"), 1, false);
		browse.setData("name", "browseSourceFolderButton"); //$NON-NLS-1$ //$NON-NLS-2$
		browse.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
						getShell(),
						new ProjectsAndSourceFoldersLabelProvider(),
						new ProjectsAndSourceFoldersTreeContentProvider(false));
				dialog
						.setTitle(FlexProjectUI
								.getString("SourceFolderChooserDialog.title")); //$NON-NLS-1$
				dialog.setMessage(FlexProjectUI
						.getString("SourceFolderChooserDialog.header")); //$NON-NLS-1$
				dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
				dialog.setInitialSelection(getModel().getRoot());
				dialog.setAllowMultiple(false);

				if (dialog.open() == Window.OK)
				{
					// Only a container result is used, so picking nothing, or anything that is not
					// an IContainer, leaves the model unchanged.
					Object result = dialog.getFirstResult();
					if (result != null)
					{
						if (result instanceof IContainer)
						{
							IContainer selection = (IContainer) result;
							IProject ierProject = selection.getProject();
							// The project is updated before the root, and the code model project
							// is reloaded for it before revalidating, so class lookups run against
							// the newly chosen project.
							setSelectedEclipseProject(ierProject);
							getModel().setEclipseProject(ierProject);
							getModel().setRoot(getLegalRoot(selection));
							fSourceFolder
									.setText(getSourceFolderDisplayLabel(getModel()
											.getRoot()));
							fSourceFolder.getParent().layout();
							fPackageName.setFocus();
							loadProjectFor(model.getEclipseProject());
							setPageComplete(validatePage());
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

	/**
	 * Load the in-core project for the model.
	 * 
	 * @param ierProject
	 */
	private void loadProjectFor(IProject ierProject)
	{
		// Loads the project through the load service and then looks up its code model project
		// under the shared lock. The lookup uses the model's project, not the argument, and every
		// caller here passes the model's project.
		CMLoadServiceProvider.getLoadService().loadProject(ierProject,
				new Shell(65664));
		synchronized (CMFactory.getLockObject())
		{
			com.adobe.flexbuilder.codemodel.project.IProject cmProject = CMFactory.getManager().getProjectFor(
					model.getEclipseProject());
			if (cmProject != null)
			{
				// Nothing -- just loading the code model project
			}
		}
	}

	/*
	 * Override of method in abstract class.
	 * 
	 * @return String
	 */
	protected String getFileContents()
	{
		// The generated text reflects only what is in the model at this moment, so every field
		// must already have written its value there.
		ActionScriptElementBuilder builder = new FlexUnitClassBuilder(model);
		return builder.toActionScriptElement();
	}

	/**
	 * Create a text field that holds the name of the class we are creating.
	 * 
	 * @param parent
	 */
	protected void createClassNameControl(Composite parent)
	{
		createLabel(parent, ASMessages
				.getString("NewActionScriptClassWizard.ClassName"), 1, false);

		fClassName = createTextField(parent, 2);
		fClassName.setText(model.getElementName());
		fClassName.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Each keystroke updates the model's element name and revalidates, so the page's
				// completeness follows the typed name.
				model.setElementName(((Text) e.widget).getText());
				setPageComplete(validatePage());
			}
		});
		// Fills the fourth grid column so the next row starts at the left.
		createEmptySpace(parent, 1);
	}

	/**
	 * Forwards default selection to widgetSelected, so subclasses only implement the normal
	 * selection case.
	 */
	abstract private class ButtonSelectionListener implements
			SelectionListener
	{
		public void widgetDefaultSelected(SelectionEvent e)
		{
			widgetSelected(e);
		}
	}

	protected Button createButton(Composite group, int type, String name,
			boolean selection, SelectionListener listener)
	{
		// SWT.LEFT is always added to the style the caller passes, and the button takes its
		// group's font.
		Button button = new Button(group, SWT.LEFT | type);
		button.setFont(group.getFont());
		button.setText(name);
		button.setSelection(selection);
		button.addSelectionListener(listener);
		return button;
	}

	protected boolean validateClassName()
	{
		// A null name is checked as the empty string, and ActionScriptNameValidator gets to reject
		// it.
		String typeName = model.getElementName() == null ? "" : model
				.getElementName();
		String errMsg = ActionScriptNameValidator.validateClassName(typeName);
		if (errMsg != null)
		{
			setErrorMessage(errMsg);
			return false;
		}

		// If the target resource already exists the name fails here, before any warning is
		// checked.
		if (isResourceAlreadyExists())
		{
			return false;
		}

		String warningMsg = ActionScriptNameValidator.warnTypeName(typeName);

		// A warning is shown but does not fail the check, so the page can still complete.
		if (warningMsg != null)
		{
			setMessage(warningMsg, WARNING);
		}
		return true;
	}

	protected boolean validateSuperClassName()
	{
		String typeName = model.getSuperClassName() == null ? "" : model
				.getSuperClassName();
		String errMsg = null;
		// An empty superclass passes with no check. This is the FlexUnit 4 case, where
		// internalSetFlexUnitVersion stores an empty superclass.
		if (typeName.length() > 0)
		{
			errMsg = ActionScriptNameValidator.validateSuperClassName(typeName);
			if (errMsg != null)
			{
				setErrorMessage(errMsg);
				return false;
			}
		}
		return true;
	}

	/**
	 * Validate all of the different values before creating the package and
	 * class files.
	 */
	protected boolean validatePage()
	{
		if (!super.validatePage())
			return false;
		// The checks run in this order and stop at the first failure, so the error shown is the
		// first one that fails. For example, a bad class name hides any problem with the class
		// under test.
		if (!validateRequiredSWCPresent() || !validateClassName()
				|| !validateSuperClassName() || !validateClassToTestName())
		{
			setIsComplete(false);
			return false;
		}
		return true;
	}

	/**
	 * @return boolean
	 * 
	 * Determine if the FlexUnit SWC is present in FlexBuilder's plugin.
	 */
	private boolean validateRequiredSWCPresent()
	{
		boolean isPresent = true;

		final String PLUGIN_ID = "com.adobe.flexbuilder.flexunit";

		// Passes as long as a bundle with this ID can be found; the bundle's contents are not
		// examined.
		Bundle pluginBundle = Platform.getBundle(PLUGIN_ID);

		if (pluginBundle == null)
		{
			setErrorMessage("FlexUnit SWC absent in FlexUnit plugin");
			isPresent = false;
		}

		return isPresent;
	}

	/**
	 * @return boolean
	 * 
	 * Validate the fully-qualified class name of the Class under Test.
	 */
	protected boolean validateClassToTestName()
	{
		String className = fClassToTest.getText().trim() == null ? "" : fClassToTest
				.getText().trim();
		// The class under test is optional; an empty field passes.
		if (className.length() == 0)
		{
			return true;
		}
		String errMsg = FlexUnitNameValidator.validateClassToTestName(className);
		if (errMsg != null)
		{
			setErrorMessage(errMsg);
			return false;
		}

		// Great, so does the class exist?
		synchronized (CMFactory.getLockObject())
		{
			com.adobe.flexbuilder.codemodel.project.IProject cmProject = EditorUtility.getProjectForEclipseProject(
					model.getEclipseProject(), false);
			// If no code model project can be found for the model's project, the lookup is skipped
			// and, with assertions disabled, the check passes.
			if (cmProject == null)
			{
				assert false : "Builder was passed an Eclipse project that could not be mapped to a code model project";
			}
			else
			{
				// Looks up the name as fully qualified in the project's class name index. A name
				// that is valid but unknown, such as a misspelled package, fails here.
				IClassNameIndex classIndex = (IClassNameIndex) cmProject
						.getIndex("className");
				IClassDefinition type = classIndex.getByQualifiedName(className);
				if (type == null)
				{
					setErrorMessage(Messages
							.getString("NewFlexUnitTestCaseClassWizard.ClassUnderTestNotExist"));
					return false;
				}
			}
			return true;
		}
	}

	/*
	 * @see ElementModifyListener#interfaceAdded(String, int)
	 */
	public void interfaceAdded(String name, int flag)
	{
	}

	/*
	 * @see ElementModifyListener#interfaceRemoved(String, int)
	 */
	public void interfaceRemoved(String name, int flag)
	{

	}

	/*
	 * @see ElementModifyListener#superClassChanged(String)
	 */
	public void superClassChanged(String superClass)
	{
	}

	/**
	 * Create a check box spanning the given number of columns.
	 * 
	 * @param parent
	 * @return the check box
	 */
	protected Button createCheckBox(Composite parent, String buttonName,
			int span)
	{
		Button button = new Button(parent, SWT.CHECK);
		GridData gd = new GridData();
		gd.horizontalSpan = span;
		gd.grabExcessHorizontalSpace = true;
		// A fixed width hint keeps long labels from setting the width of the whole column.
		gd.widthHint = 300;
		button.setLayoutData(gd);
		button.setText(buttonName);
		return button;
	}

	protected void createSuperClassControl(Composite parent)
	{
		createLabel(parent, ASMessages
				.getString("NewActionScriptElementWizard.SuperClass"), 1, false);

		// Non-editable, set to flexunit.framework.TestCase
		fSuperClass = createTextField(parent, 2);
		// This TestCase value is only the starting point: loadDialogSettings, run later, calls
		// internalSetFlexUnitVersion, which replaces it to match the stored version.
		model.setSuperClassName("flexunit.framework.TestCase");
		fSuperClass.setText(model.getSuperClassName());
		// Read-only, so the superclass changes only through the version radios.
		fSuperClass.setEditable(false);
	}

	protected void createClassUnderTestControl(Composite parent)
	{
		fSelectClassToTest = createCheckBox(
				parent,
				Messages
						.getString("NewFlexUnitTestCaseClassWizard.SelectClassToTestCheckboxLabel"),
				3);
		createEmptySpace(parent, 1);

		fSelectClassToTest.setSelection(false);
		fSelectClassToTest.addSelectionListener(new ButtonSelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Unchecking clears the text first. That fires the text's modify listener, which
				// stores an empty name, clears the chosen methods and revalidates. The next lines
				// then reset the methods again and set the name to null.
				if (((Button) e.widget).getSelection() == true)
				{
					fClassToTest.setEditable(true);
					fTestClassBrowser.setEnabled(true);
				}
				else
				{
					fClassToTest.setText("");
					model.setSelectedTestMethodNames(new ArrayList<String>());
					model.setTestClassName(null);
					fClassToTest.setEditable(false);
					fTestClassBrowser.setEnabled(false);
				}
			}

		});

		createLabel(parent, Messages
				.getString("NewFlexUnitTestCaseClassWizard.ClassToTestLabel"),
				1, false);
		fClassToTest = createTextField(parent, 2);
		fClassToTest.setEditable(false);
		fClassToTest.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				String testClassName = ((Text) e.widget).getText();
				// Chosen test methods are cleared whenever the typed name differs from the
				// model's, or the model has none. For example, with a.B stored, typing a.C empties
				// the method list and stores a.C.
				if (model.getTestClassName() == null
						|| model.getTestClassName().trim().equals("")
						|| !model.getTestClassName().equals(testClassName))
				{
					model.setSelectedTestMethodNames(new ArrayList<String>());
					model.setTestClassName(testClassName);
				}
				// Revalidation happens on every change, even when the name stays the same.
				setPageComplete(validatePage());
			}
		});

		synchronized (CMFactory.getLockObject())
		{
			com.adobe.flexbuilder.codemodel.project.IProject project = CMFactory.getManager().getProjectFor(
					getModel().getEclipseProject());
			// Completion is attached only if the code model project is already loaded when the
			// control is built; otherwise the field has no assistant.
			if (project != null)
			{
				ClassAndInterfaceProvider provider = new ClassAndInterfaceProvider(
						true, false);
				provider.setShowFinalClasses(false);
				new ASTextFieldAssistant(fClassToTest, project
						.getSpecification(), provider);
			}
		}

		fTestClassBrowser = createButton(parent, ASMessages
				.getString("NewActionScriptElementWizard.Browse3"), 1, false);
		fTestClassBrowser.setEnabled(false);
		fTestClassBrowser.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e)
			{
				// Loads the project before the dialog opens so the class list is ready. The
				// specification may stay null if no code model project is found.
				CMLoadServiceProvider.getLoadService().loadProject(
						getModel().getEclipseProject(),
						ActionScriptPlugin.getDefault().getWorkbench()
								.getDisplay().getActiveShell());
				IProjectSpecification spec = null;
				synchronized (CMFactory.getLockObject())
				{
					com.adobe.flexbuilder.codemodel.project.IProject project = CMFactory.getManager().getProjectFor(
							getModel().getEclipseProject());
					if (project != null)
					{
						spec = project.getSpecification();
					}
				}

				SmartOpenTypeDialog dlg = SmartOpenTypeDialog
						.createClassesDialog(ActionScriptPlugin.getDefault()
								.getWorkbench().getDisplay().getActiveShell(),
								spec);
				dlg.getContentProvider().setShowFinalClasses(false);
				dlg.setDialogSettingsKey(NEWFLEXUNIT_DLG_SETTINGS);
				dlg
						.setTitle(Messages
								.getString("NewFlexUnitTestCaseClassWizard.OpenTypeDialogLabel"));
				// An empty filter opens the dialog with nothing typed in.
				dlg.setFilter("");

				if (dlg.open() == Window.OK)
				{

					Object retVal = dlg.getFirstResult();
					if (retVal != null)
					{
						// IClassDefinition accessors are read under the code model lock, consistent with the
						// other code model reads in this page.
						synchronized (CMFactory.getLockObject())
						{
							if (retVal instanceof IClassDefinition)
							{
								// The model and text are updated only when the picked class
								// differs from the stored one. setText then fires the modify
								// listener, which finds the names equal and leaves the reset
								// method list alone.
								if (model.getTestClassName() == null
										|| model.getTestClassName().trim()
												.equals("")
										|| !model.getTestClassName().equals(
												((IClassDefinition) retVal)
														.getQualifiedName()))
								{
									model.setTestClassName(((IClassDefinition) retVal)
											.getQualifiedName());
									model
											.setSelectedTestMethodNames(new ArrayList<String>());
									fClassToTest.setText(model
											.getTestClassName());
								}
							}
						}
					}
				}
			}

		});
		
		// Attempt to extract the selected file, and use that file as the default test class
		IClassDefinition classToTest = FlexUnitLibraryUtil.getIClass (getSelectedFile (selection));
		// Appended to the selected class's base name to build the default test class name.
		final String FLEXUNIT_TESTCASE_SUFFIX = "Test";
		if (classToTest != null)
		{
			String classToTestQualifiedName = null;
			String classToTestShortName = null;
			
			// That IClassDefinition -may- lock the code model, grab our strings so we don't
			// have to lock the code model in other areas
			synchronized (CMFactory.getLockObject())
			{
				classToTestQualifiedName = classToTest.getQualifiedName();
				classToTestShortName = classToTest.getBaseName();
			}
			
			// Presetting a class under test also checks the box and enables the text and browse
			// button, so the UI matches the state the checkbox listener would set.
			fClassToTest.setText (classToTestQualifiedName);
			model.setTestClassName (classToTestQualifiedName);
			
			fClassToTest.setEditable(true);

			fSelectClassToTest.setSelection(true);
			fTestClassBrowser.setEnabled(true);
		
			String TestClassDefaultName = classToTestShortName + FLEXUNIT_TESTCASE_SUFFIX;
			
			// Check if the default name is free
			model.setElementName(TestClassDefaultName);
			// Appends a counter to the base name, not to the last try, until no workspace member
			// exists at the model's file path. For example, FooTest is taken, so FooTest1 is tried
			// next, then FooTest2.
			int i = 1;
			while (ResourcesPlugin.getWorkspace().getRoot().findMember(model.getFilePath()) != null)
			{
				String tempClassName = TestClassDefaultName + i;
				model.setElementName(tempClassName);
				i++;
			}
			
			// The free name is selected in the field so the user can type over it at once.
			fClassName.setText(model.getElementName());
			fClassName.setFocus();
			fClassName.setEnabled(true);
			fClassName.selectAll ();
	
			setPageComplete(validatePage());
		}
	}

	/**
	 * 
	 * Attempts to retrieve the selected resource from the Wizard Constructor
	 * parameter
	 * 
	 * @param selection
	 */
	private IFile getSelectedFile (IStructuredSelection selection)
	{
		// With no selection, as with the first constructor, no file is preset.
		if (selection == null)
		{
			return null;
		}
		IFile file = null;
		Iterator<?> it = selection.iterator();	
		// Only the first selected element is looked at; it counts only if it is, or adapts to, an
		// IResource that is an IFile.
		if (it.hasNext())
		{
			Object object = it.next();
			IResource selectedResource = null;
			if (object instanceof IResource)
			{
				selectedResource = (IResource)object;
			}
			else if (object instanceof IAdaptable)
			{
				selectedResource = ((IAdaptable)object).getAdapter(IResource.class);
			}
			if ((selectedResource != null) && (selectedResource instanceof IFile))
			{
				assert (selectedResource.getType() == IResource.FILE);		
				file = (IFile)selectedResource;
			}
		}
		return file;
	}
	
	/**
	 * We can flip to the next page if there's a useful class we can test.
	 */
	public boolean canFlipToNextPage()
	{
		// Moving on requires a complete page and a class under test, so with the class field empty
		// the next page cannot be reached.
		if (isPageComplete() && super.canFlipToNextPage()
				&& fClassToTest.getText() != null
				&& !fClassToTest.getText().trim().equals(""))
		{
			return true;
		}
		return false;
	}

    @Override
    public void setVisible  (boolean visible)
    {
        super.setVisible (visible);
		// Focus is set only when the full form was built; on the notice-only pages fClassName is
		// null.
		if (visible == true &&
            ASNUIBridge.areFlexBuilderProFeaturesEnabled(false) && !isMobileProject)
        {
            // Focus on the class name
            fClassName.setFocus();
        }
    }
    
	protected FlexUnitClassModel getModel()
	{
		return model;
	}

    /**
	 * Returns the dialog settings section of this wizard, creating it when absent.
	 * 
	 * @return the dialog settings for this page
	 */
	public IDialogSettings getDialogSettings()
	{
		// Creates the section on first use, so callers such as loadDialogSettings never get null.
		IDialogSettings settings = FlexBuilderProjectUI.getDefault().getDialogSettings()
				.getSection("com.adobe.flexbuilder.help.FlexUnitTestCaseClassWizard");

		if (settings == null)
		{
			return FlexBuilderProjectUI.getDefault().getDialogSettings()
					.addNewSection(
							"com.adobe.flexbuilder.help.FlexUnitTestCaseClassWizard");
		}
		else
			return settings;
	}

	public boolean isCurrentWizardPage()
	{
		// Public access to the inherited isCurrentPage check.
		return isCurrentPage();
	}
}
