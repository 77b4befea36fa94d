/*
 * Builds a wizard page for creating a FlexUnit test suite class, with all controls reading and
 * writing one shared FlexUnitTestSuiteClassModel. createControl first runs an edition check; if it
 * fails, the page shows only a notice and a link, otherwise createSuiteControls builds a form of
 * source folder, package, class name, a read-only superclass and a checkbox tree of test classes
 * and methods. The tree and superclass field must exist before loadDialogSettings runs, because
 * restoring the saved FlexUnit version resets both. doCheckedStateChanged turns checked tree
 * elements into "package:Class" and "package:Class:method" entries on the model, and
 * getFileContents hands that model to FlexUnitClassBuilder to produce the source text. Every text
 * edit, check change and button press in the tree area revalidates the page.
 */
package com.adobe.flexbuilder.flexunit.wizard;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IParameterDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.as.editor.ui.wizards.ASMessages;
import com.adobe.flexbuilder.as.editor.ui.wizards.AbstractActionScriptElementPage;
import com.adobe.flexbuilder.as.editor.ui.wizards.ElementModifyListener;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.flexunit.FlexUnitConstants;
import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;
import com.adobe.flexbuilder.flexunit.generator.FlexUnitClassBuilder;
import com.adobe.flexbuilder.flexunit.generator.FlexUnitTestSuiteClassModel;
import com.adobe.flexbuilder.flexunit.util.FlexUnitLibraryUtil;
import com.adobe.flexbuilder.flexunit.wizard.internal.FlexUnitVersionEnum;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.ProjectsAndSourceFoldersLabelProvider;
import com.adobe.flexbuilder.project.ui.utils.ProjectsAndSourceFoldersTreeContentProvider;
import com.adobe.flexbuilder.ui.asn.ASNUIBridge;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexide.as.core.generator.ActionScriptElementBuilder;
import com.adobe.flexide.as.core.ui.ActionScriptNameValidator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Registers itself as its own ElementModifyListener at the end of createSuiteControls; its
 * interface and superclass callbacks have empty bodies.
 */
class FlexUnitTestSuiteWizardPage extends AbstractActionScriptElementPage
		implements ElementModifyListener {
	/**
	 * Set once in the constructor and also handed to each MethodsTreeContentProvider and to
	 * FlexUnitClassBuilder, so all of them see the same state.
	 */
	private FlexUnitTestSuiteClassModel model;
	/**
	 * Stays null when the edition check in createControl fails, which is why setVisible repeats
	 * that check before focusing it.
	 */
	protected Text fClassName;
	/**
	 * Its content provider is replaced whenever the FlexUnit version or the source folder changes,
	 * so the tree is rebuilt from the model's current project and version.
	 */
	private ContainerCheckedTreeViewer fMethodsTree;
	private Button fSelectAllButton;
	private Button fDeselectAllButton;
	/**
	 * Only this radio button has a selection listener; as SWT radios in the same composite,
	 * selecting the other one deselects this one and fires its listener with getSelection() false.
	 */
	private Button fFlexUnit4Toggle;
	private Button flexunit1Toggle;

	/**
	 * Constructor. Sets the title and description for the wizard and stores the
	 * model.
	 */
	public FlexUnitTestSuiteWizardPage(String pageName,
	                                   IStructuredSelection selection, 
	                                   IContainerFilter filter,
			                           FlexUnitTestSuiteClassModel model) {
		super(pageName, selection, filter);
		setTitle(Messages
				.getString("NewFlexUnitTestSuiteClassWizard.WizardPageTitle")); //$NON-NLS-1$
		setDescription(Messages
				.getString("NewFlexUnitTestSuiteClassWizard.WizardPageDescription")); //$NON-NLS-1$
		this.model = model;
		init(selection);
	}

	/**
	 * Creates the GUI controls to be shown on the wizard page
	 */
	public void createControl(Composite parent) {
		// Initializes the font metrics that dialog-unit conversions in the base page rely on.
		initializeDialogUnits(parent);
		( (NewFlexUnitTestSuiteWizard) getWizard() ).getWizardDelegate()
				.setWindowTitle(
						Messages
								.getString("NewFlexUnitTestSuiteClassWizard.WindowTitle")); //$NON-NLS-1$
		setTitle(Messages
				.getString("NewFlexUnitTestSuiteClassWizard.WizardPageTitle")); //$NON-NLS-1$
		setDescription(Messages
				.getString("NewFlexUnitTestSuiteClassWizard.WizardPageDescription")); //$NON-NLS-1$

		Composite topLevel = new Composite(parent, SWT.NONE);

		// When this check fails, none of the form fields, the tree or the radio buttons are
		// created.
		if (!ASNUIBridge.areFlexBuilderProFeaturesEnabled(false)) {
			// Pro features are not enabled ...
			// So we will create a dialog that informs the 
			// user and offers a link to purchase Flash Builder Pro
			topLevel.setLayout(new GridLayout(1, true));

			Label label = new Label(topLevel, SWT.BEGINNING);
			label.setText(com.adobe.flexbuilder.ui.asn.Messages.getString("ASNUIBridge.thisFeatureRequiresFBPro") //$NON-NLS-1$
					+ FlexUnitConstants.newLine
					+ FlexUnitConstants.newLine
					+ com.adobe.flexbuilder.ui.asn.Messages.getString("ASNUIBridge.upgradeText")); //$NON-NLS-1$
			
			Link link = new Link(topLevel, SWT.NONE);
			// Wrapping the text in an anchor tag makes SWT Link render it as clickable; the
			// listener opens the same localized address with the system's default handler.
			link.setText("<A>" + LocalizationUtil.localizeGoURL("http://www.vendor.example/go/flashbuilderpremium/") + "</A>"); //$NON-NLS-1$ //$NON-NLS-2$
			
			link.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					Program.launch(LocalizationUtil.localizeGoURL("http://www.vendor.example/go/flashbuilderpremium/")); //$NON-NLS-1$
				}
			});
			
			// Set the page contents and exit
			setControl(topLevel);
			// Returning here skips createSuiteControls, so fields such as fClassName and
			// fMethodsTree remain null for the page's lifetime.
			return;
		}
		createSuiteControls(topLevel, parent);
	}

	/**
	 * The page's content with the Premium features, made after the edition check of createControl:
	 * the form of the new test suite with the tree of the project's tests.
	 */
	private void createSuiteControls(Composite topLevel, Composite parent) {
		// Four columns fit rows such as label, two-column field, then a button or empty cell; the
		// methods tree takes three columns and its button column the fourth.
		GridLayout gridLayout = new GridLayout(4, false);
		gridLayout.verticalSpacing = 9;
		topLevel.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		topLevel.setLayoutData(gridData);
		topLevel.setFont(parent.getFont());

		// Set up the overall dialog
		// First the Source folder/package/filename controls
		createFlexUnitVersionSelectionControls(topLevel, 4);
		
		createSourceFolderControl(topLevel);
		createPackageControl(topLevel, ASMessages
				.getString("NewActionScriptClassWizard.chooseLocation")); //$NON-NLS-1$
		
		// Set default package name for the test class as flexUnitTests. 
		if((fPackageName.getText() == null) || fPackageName.getText().trim().equals("")){
			fPackageName.setText("flexUnitTests");
		}
		createSeperator(topLevel, 4);
		// Then the class name and super class controls
		createClassNameControl(topLevel);
		createSuperClassControl(topLevel);
		createSeperator(topLevel, 4);
		// Then the methods selection controls
		createMethodsTreeControls(topLevel);
		// The result is discarded here; validatePage may still mark the page incomplete through
		// setIsComplete, while the messages it sets are cleared so the page opens without an error
		// showing.
		validatePage();
		setMessage(null);
		setErrorMessage(null);
		setControl(topLevel);
		super.addModifyListener(this);
		// Must come last, because restoring the version writes to fSuperClass and replaces the
		// content provider of fMethodsTree, both created above.
		loadDialogSettings();
	}

	/**
	 * Dialog-settings key holding a boolean: true when FlexUnit 4 was the last choice.
	 */
	private static final String STORE_TESTSUITE_FU4VERSIONSELECTION = "USE_TESTSUITE_FU4VERSION"; //$NON-NLS-1$

	private void loadDialogSettings() {
		IDialogSettings dialogSettings = getDialogSettings();
		// On first use the key is missing, so it is seeded with true and FlexUnit 4 becomes the
		// default.
		if (dialogSettings.get(STORE_TESTSUITE_FU4VERSIONSELECTION) == null)
			dialogSettings.put(STORE_TESTSUITE_FU4VERSIONSELECTION, true);
		
		boolean isFU4Selected = dialogSettings.getBoolean(STORE_TESTSUITE_FU4VERSIONSELECTION);
		fFlexUnit4Toggle.setSelection(isFU4Selected);
		
		// Programmatic setSelection does not fire SWT selection events, so the radio pair is set
		// by hand here and internalSetFlexUnitVersion is called directly below.
		if (!isFU4Selected)
		{
			flexunit1Toggle.setSelection(true);
		}
		
		internalSetFlexUnitVersion(isFU4Selected);
	}

	public IDialogSettings getDialogSettings()
	{
		// Uses a named section of the plugin's dialog settings, creating it on first access so
		// callers never receive null.
		IDialogSettings settings = FlexBuilderProjectUI.getDefault().getDialogSettings().getSection("com.adobe.flexbuilder.help.FlexUnitTestSuiteClassWizard"); //$NON-NLS-1$
		if (settings == null)
		{
			settings = FlexBuilderProjectUI.getDefault().getDialogSettings().addNewSection("com.adobe.flexbuilder.help.FlexUnitTestSuiteClassWizard"); //$NON-NLS-1$
		}
				
		return settings;
	}

	
	protected void createFlexUnitVersionSelectionControls(Composite composite, int nColumns) {
		// A nested two-column grid spanning nColumns of the parent keeps the two radio buttons on
		// one row.
		Composite inner = new Composite(composite, SWT.NONE);
	    inner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, nColumns, 1));
	    GridLayout layout = new GridLayout(2, false);
	    layout.marginHeight = 0;
	    layout.marginWidth = 0;
	    inner.setLayout(layout);

	    SelectionAdapter listener =new  SelectionAdapter()
	    {
	        public void widgetSelected(SelectionEvent e) {
	        	// True when the FlexUnit 4 button became selected, false when it was deselected
	        	// because the FlexUnit 1 button was picked.
	        	boolean isFU4Selected = ((Button) e.widget).getSelection();
	        	
	        	// Ignores a repeat selection of FlexUnit 4 when the model already has that
	        	// version, so the tree is not rebuilt needlessly.
	        	if (model.getFlexUnitVersion() == FlexUnitVersionEnum.FlexUnit4 && 
	        			isFU4Selected)
	        	{
	        		return;
	        	}
	        	
	        	internalSetFlexUnitVersion(isFU4Selected);
	        	// Persists the choice so loadDialogSettings restores it the next time the page is
	        	// created.
	        	getDialogSettings().put(STORE_TESTSUITE_FU4VERSIONSELECTION, isFU4Selected);
	        }			
	    };
	    
	    fFlexUnit4Toggle = new Button(inner, SWT.RADIO);
	    fFlexUnit4Toggle.setText(Messages.getString("NewFlexUnitTestCaseClassWizard.flexunit4_radio_label")); //$NON-NLS-1$
	    fFlexUnit4Toggle.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false, 1, 1));
	    fFlexUnit4Toggle.addSelectionListener(listener);		

	    flexunit1Toggle = new Button(inner, SWT.RADIO);
	    flexunit1Toggle.setText(Messages.getString("NewFlexUnitTestCaseClassWizard.flexunit1_radio_label")); //$NON-NLS-1$
	    flexunit1Toggle.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, false, false, 1, 1));
		
	}	
	
	/**
	 * Keeps model and UI consistent for the chosen version: FlexUnit 4 shows "Object" but stores
	 * an empty superclass, which validateSuperClassName accepts; FlexUnit 1 stores and shows the
	 * TestSuite class. The tree then gets a new content provider built from the updated model, and
	 * clearAll drops cached items before refresh repopulates it.
	 */
	private void internalSetFlexUnitVersion(boolean isFlexUnit4)
	{
    	if (isFlexUnit4)
    	{
    		model.setFlexUnitVersion(FlexUnitVersionEnum.FlexUnit4);
    		// superclass should be set to Object
    		fSuperClass.setText("Object"); //$NON-NLS-1$
    		model.setSuperClassName(""); // super-class of flexunit 4 test suite is object //$NON-NLS-1$
    	}
    	else
    	{
    		model.setFlexUnitVersion(FlexUnitVersionEnum.FlexUnit1);
    		// superclass should be set to flexunit.framework.TestSuite
    		fSuperClass.setText("flexunit.framework.TestSuite"); //$NON-NLS-1$
    		model.setSuperClassName("flexunit.framework.TestSuite"); // set the superclass to flexunit.framework.TestSuite //$NON-NLS-1$
    	}

     	// add a new methods tree content provider
		fMethodsTree
				.setContentProvider(new MethodsTreeContentProvider(model
						.getEclipseProject(), model));
		fMethodsTree.getTree().clearAll(true);
		fMethodsTree.refresh();
	}
	
	/**
	 * Displays the Source Folder in its own line
	 */
	protected void createSourceFolderControl(Composite parent) {
		createLabel(parent, ASMessages
				.getString("NewActionScriptElementWizard.SourceFolder"), 1,
				false);
		// Checked only when assertions are enabled; requires the model's root to belong to the
		// model's project.
		assert (getModel().getRoot().getProject() == getModel()
				.getEclipseProject());
		// The source folder is shown as a label, so it can change only through the Browse dialog
		// below.
		fSourceFolder = createLabel(
				parent,
				getSourceFolderDisplayLabel(getModel().getRoot()),
				2, false);
		Button browse = createButton(parent, ASMessages
				.getString("NewActionScriptElementWizard.Browse1"), 1, false); //$NON-NLS-1$
		// Identifies the button by name
		browse.setData("name", "browseSourceFolderButton"); //$NON-NLS-1$ //$NON-NLS-2$
		browse.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// Create a source folder selection dialog
				ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
						getShell(),
						new ProjectsAndSourceFoldersLabelProvider(),
						new ProjectsAndSourceFoldersTreeContentProvider(false));
				dialog.setTitle(FlexProjectUI.getString(
						"SourceFolderChooserDialog.title")); //$NON-NLS-1$
				dialog.setMessage(FlexProjectUI.getString(
						"SourceFolderChooserDialog.header")); //$NON-NLS-1$
				dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
				dialog.setInitialSelection(getModel().getRoot());
				dialog.setAllowMultiple(false);
				if (dialog.open() == Dialog.OK) {
					Object result = dialog.getFirstResult();
					// Only containers are accepted; any other result leaves the page unchanged.
					if (result != null && result instanceof IContainer) {
						IContainer container = (IContainer) result;
						IProject eclispeProject = container.getProject();
						// Project is updated in both the base page and the model before the root,
						// and getLegalRoot maps the chosen container to the root that is stored;
						// the tree is then rebuilt for the new project.
						setSelectedEclipseProject(eclispeProject);
						getModel().setEclipseProject(eclispeProject);
						getModel().setRoot(getLegalRoot(container));
						fSourceFolder
								.setText(getSourceFolderDisplayLabel(getModel().getRoot()));
						fSourceFolder.getParent().layout();
						fPackageName.setFocus();
						fMethodsTree
								.setContentProvider(new MethodsTreeContentProvider(
										model.getEclipseProject(), model));
						fMethodsTree.refresh();
						setPageComplete(validatePage());
					}
				}
			}

			// Default selection, such as pressing Enter, behaves the same as a click.
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
	}

	/**
	 * Copies the tree's checked elements into the model under the code-model lock. A checked
	 * method becomes "package:Class:method", for example testAdd in class MathTest of package
	 * flexUnitTests gives "flexUnitTests:MathTest:testAdd". A checked suite class becomes
	 * "package:Class"; a test case class is added as a whole only when not grayed. Other element
	 * types, such as package strings, are ignored.
	 */
	public void doCheckedStateChanged() {
		Object[] checked = fMethodsTree.getCheckedElements();
		if (model.getFlexUnitVersion() == FlexUnitVersionEnum.FlexUnit4) {
			// FlexUnit 4 suites are generated without constructors.
			model.setGenerateConstructors(false);
		}
		synchronized (CMFactory.getLockObject()) {
			for (int i = 0; i < checked.length; i++) {
				if (checked[i] instanceof IFunctionDefinition) {
					IFunctionDefinition function = (IFunctionDefinition) checked[i];
					// Methods whose enclosing class cannot be found are skipped.
					IDefinition owningClass = function.getAncestorOfType(
							IClassDefinition.class);
					if ((owningClass != null)
							&& (owningClass instanceof IClassDefinition)) {
						model
								.addTestFunction(function.getPackageName() + ":" + //$NON-NLS-1$
										( (IClassDefinition) owningClass)
												.getBaseName() + ":" //$NON-NLS-1$
										+ function.getBaseName());
					}

				} else if (checked[i] instanceof IClassDefinition) {
					IClassDefinition classDefinition = (IClassDefinition) checked[i];

					IActionScriptProject project = getModel()
							.getActionScriptProject();
					// Returning here ends the loop, so checked elements after this one are not
					// processed.
					if (project == null)
						return;
					com.adobe.flexbuilder.codemodel.project.IProject iProject = FlexUnitLibraryUtil
							.loadProjectFor(project.getProject());
					// A new definition cache is built for each checked class, from the compiler
					// project of the model's project.
					ASDefinitionCache asCache = new ASDefinitionCache(iProject
							.getCompilerProject());
					if (FlexUnitLibraryUtil.isTestSuiteClass(classDefinition,
							asCache)) {
						model.addTestSuite(classDefinition.getPackageName()
								+ ":" + classDefinition.getBaseName()); //$NON-NLS-1$
					} else {
						if (FlexUnitLibraryUtil.isTestCaseClass(classDefinition,
								asCache)) {
							// ContainerCheckedTreeViewer grays a class whose methods are only
							// partly checked; such a class is not added whole, and its checked
							// methods are added through the function branch above.
							if (!fMethodsTree.getGrayed(checked[i])) {
								model.addTestClass(classDefinition
										.getPackageName()
										+ ":" + classDefinition.getBaseName()); //$NON-NLS-1$
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds the source from whatever the model holds at the time of the call, so entries reach
	 * the output only if they were added to the model beforehand.
	 */
	protected String getFileContents()
	{
		ActionScriptElementBuilder builder = new FlexUnitClassBuilder(model);
		return builder.toActionScriptElement();
	}
	
	/**
	 * The three ElementModifyListener callbacks leave the model unchanged.
	 */
	public void interfaceAdded(String item, int count) {
	}

	public void interfaceRemoved(String item, int count) {
	}

	public void superClassChanged(String superclass) {
	}

	/**
	 * Each keystroke writes the name into the model before revalidating, since validateClassName
	 * reads the model, not the field.
	 */
	protected void createClassNameControl(Composite parent) {
		createLabel(parent, ASMessages
				.getString("NewActionScriptClassWizard.ClassName"), 1, false); //$NON-NLS-1$
		fClassName = createTextField(parent, 2);
		fClassName.setText(model.getElementName());
		fClassName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				getModel()
						.setElementName( ( (Text) e.widget ).getText());
				setPageComplete(validatePage());
			}
		});
		// Fills the fourth grid column so the next control starts on a new row.
		createEmptySpace(parent, 1);
	}

	protected Button createButton(Composite group, int flags, String label,
			boolean b, SelectionListener selectionLst) {
		// The caller's style flags are combined with SWT.LEFT; the initial selection state is
		// applied before the listener is attached.
		Button result = new Button(group, SWT.LEFT | flags);
		result.setFont(group.getFont());
		result.setText(label);
		result.setSelection(b);
		result.addSelectionListener(selectionLst);
		return result;
	}

	protected boolean validateClassName() {
		// A null name is validated as an empty string, so the name validator reports it rather
		// than a null failing.
		String s = (getModel().getElementName() == null) ? "" //$NON-NLS-1$
				: getModel().getElementName();
		String errorMessage = ActionScriptNameValidator.validateClassName(s);
		if (errorMessage != null) {
			setErrorMessage(errorMessage);
			return false;
		}
		// Check to see if there is already a package/file with the same name
		if (isResourceAlreadyExists()) {
			return false;
		}
		// Add in warning type message for naming violation (i.e. does not begin
		// with a capital letter)
		errorMessage = ActionScriptNameValidator.warnTypeName(s);
		if (errorMessage != null)
			setMessage(errorMessage, IMessageProvider.WARNING);
		return true;

	}

	protected boolean validateSuperClassName() {
		String s = (getModel().getSuperClassName() == null) ? ""//$NON-NLS-1$
				: getModel().getSuperClassName();
		// An empty superclass is allowed; this is the value stored for FlexUnit 4 suites.
		if (s.length() > 0) { // Valid to specify no superclass name
			String errorMessage = ActionScriptNameValidator
					.validateSuperClassName(s);
			if (errorMessage != null) {
				setErrorMessage(errorMessage);
				return false;
			}
		}
		return true;
	}

	protected boolean validatePage() {
		// Base checks run first, then class name, then superclass; the first failure stops the
		// chain, so only that failure's message is set here.
		if (!super.validatePage()) {
			return false;
		}

		if (validateClassName() == false) {
			setIsComplete(false);
			return false;
		}
		if (validateSuperClassName() == false) {
			setIsComplete(false);
			return false;
		}

		return true;
	}

	protected Button createCheckBox(Composite parent, String label, int span) {
		Button b = new Button(parent, SWT.CHECK);
		GridData gd = new GridData();
		gd.horizontalSpan = span;
		gd.grabExcessHorizontalSpace = true;
		// A fixed width hint of 300 pixels keeps long labels from widening the grid.
		gd.widthHint = 300;
		b.setLayoutData(gd);
		b.setText(label);
		return b;
	}

	protected void createSuperClassControl(Composite parent) {
		createLabel(parent, ASMessages
				.getString("NewActionScriptElementWizard.SuperClass"), 1, false); //$NON-NLS-1$
		fSuperClass = createTextField(parent, 2);
		// Starts with the FlexUnit 1 superclass; loadDialogSettings later overwrites it according
		// to the restored version, and because the field is not editable the version buttons are
		// the only way to change it.
		model.setSuperClassName("flexunit.framework.TestSuite"); //$NON-NLS-1$
		fSuperClass.setText(model.getSuperClassName());
		fSuperClass.setEditable(false);
	}

	private void createMethodsTreeControls(Composite container) {
		Label l = new Label(container, SWT.WRAP | SWT.LEFT | SWT.BEGINNING);
		l.setFont(container.getFont());
		l.setText(Messages
				.getString("NewFlexUnitTestSuiteClassWizard.Message")); //$NON-NLS-1$
		GridData gd = new GridData();
		gd.horizontalSpan = 4;
		l.setLayoutData(gd);
		// main checkbox tree
		fMethodsTree = new ContainerCheckedTreeViewer(container, SWT.BORDER);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		gd.heightHint = 180;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		fMethodsTree.getTree().setLayoutData(gd);

		fMethodsTree.setLabelProvider(new ILabelProvider() {

			private static final String PLUGIN_ID = "com.adobe.flexbuilder.as.editor"; //$NON-NLS-1$

			// Images are cached per path and disposed when this label provider is disposed.
			private final Map<String, Image> images = new HashMap<String, Image>();

			// Each image is created once per path and reused; dispose releases all of them, since
			// SWT images hold native resources.
			private Image getCachedImage(String imagePath, ImageDescriptor imageDescriptor) {
				Image image = images.get(imagePath);
				if (image == null) {
					image = imageDescriptor.createImage();
					images.put(imagePath, image);
				}
				return image;
			}

			public Image getImage(Object element) {
				// Package names arrive as String elements; the empty string is shown as "default
				// package" by getText.
				if (element instanceof String) {
					String imagePath = "icons/flexunitIcons/package.png";//$NON-NLS-1$
					ImageDescriptor imageDescriptor = AbstractUIPlugin
							.imageDescriptorFromPlugin(PLUGIN_ID, imagePath);
					return getCachedImage(imagePath, imageDescriptor);
				}

				if (element instanceof Level) {
					String imagePath = "icons/flexunitIcons/folder_18_18.png";//$NON-NLS-1$
					ImageDescriptor imageDescriptor = AbstractUIPlugin
							.imageDescriptorFromPlugin(PLUGIN_ID, imagePath);
					return getCachedImage(imagePath, imageDescriptor);
				} else if (element instanceof IClassDefinition) {
					String imagePath = "icons/fb_as_16x16.png";//$NON-NLS-1$
					ImageDescriptor imageDescriptor = AbstractUIPlugin
							.imageDescriptorFromPlugin(PLUGIN_ID, imagePath);
					return getCachedImage(imagePath, imageDescriptor);
				} else if (element instanceof IFunctionDefinition) {
					String imagePath = "icons/flexunitIcons/only_public.gif";//$NON-NLS-1$
					ImageDescriptor imageDescriptor = AbstractUIPlugin
							.imageDescriptorFromPlugin(PLUGIN_ID, imagePath);
					return getCachedImage(imagePath, imageDescriptor);
				}
				return null;
			}

			public String getText(Object element) {
				if (element instanceof String) {
					if (((String) element).equals("")) //$NON-NLS-1$
						return "default package"; //$NON-NLS-1$
					return (String) element;
				}
				if (element instanceof Level) {
					return ( (Level) element ).getLevelName();
				} else if (element instanceof IClassDefinition) {
					return ( (IClassDefinition) element ).getBaseName();
				} else if (element instanceof IFunctionDefinition) {

					// Builds a method label from its name and parameter types, for example two
					// parameters of int and String give "testAdd(int,String)" and none gives
					// "testAdd()".
					IParameterDefinition[] parameters = ((IFunctionDefinition) element)
							.getParameters();
					String argString = "";//$NON-NLS-1$
					for (int i = 0; i < parameters.length; i++) {
						argString += ((IVariableDefinition) parameters[i])
								.getTypeAsDisplayString();
						if (i != parameters.length - 1) {
							argString += ",";//$NON-NLS-1$
						}
					}
					argString = "(" + argString + ")"; //$NON-NLS-1$//$NON-NLS-2$
					return ( (IFunctionDefinition) element ).getBaseName()
							+ argString;
				}
				return null;
			}

			public void addListener(ILabelProviderListener listener) {
			}

			public void dispose() {
				for (Image image : images.values())
					image.dispose();
				images.clear();
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
			}
		});
		fMethodsTree.setContentProvider(new MethodsTreeContentProvider(model
				.getEclipseProject(), model));
		// A check change only revalidates; it does not copy checked elements into the model.
		fMethodsTree.addCheckStateListener(new ICheckStateListener() {

			public void checkStateChanged(CheckStateChangedEvent event) {
				setPageComplete(validatePage());
			}
		});

		Composite buttonContainer = new Composite(container, SWT.NONE);
		gd = new GridData(GridData.FILL_VERTICAL);
		gd.horizontalSpan = 1;
		buttonContainer.setLayoutData(gd);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginWidth = 0;
		buttonLayout.marginHeight = 0;
		buttonContainer.setLayout(buttonLayout);
		// select all button
		fSelectAllButton = new Button(buttonContainer, SWT.PUSH);
		fSelectAllButton
				.setText(Messages
						.getString("NewFlexUnitTestSuiteClassWizard.SelectAllButtonLabel")); //$NON-NLS-1$
		gd = new GridData(GridData.FILL_HORIZONTAL
				| GridData.VERTICAL_ALIGN_BEGINNING);
		fSelectAllButton.setLayoutData(gd);
		fSelectAllButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checks the root elements, and the viewer's propagation then checks all their
				// descendants.
				fMethodsTree
						.setCheckedElements(((ITreeContentProvider) fMethodsTree
								.getContentProvider()).getElements(fMethodsTree
								.getInput()));
				setPageComplete(validatePage());
			}
		});
		// deselect all button
		fDeselectAllButton = new Button(buttonContainer, SWT.PUSH);
		fDeselectAllButton
				.setText(Messages
						.getString("NewFlexUnitTestSuiteClassWizard.DeselectAllButtonLabel")); //$NON-NLS-1$
		gd = new GridData(GridData.FILL_HORIZONTAL
				| GridData.VERTICAL_ALIGN_BEGINNING);
		fDeselectAllButton.setLayoutData(gd);
		fDeselectAllButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// An empty array unchecks every element, including grayed parents.
				fMethodsTree.setCheckedElements(new Object[0]);
				setPageComplete(validatePage());
			}
		});
		// configure input
		fMethodsTree.setInput(new Object());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Same edition check as createControl, because fClassName exists only when the full form
		// was built.
		if (visible && ASNUIBridge.areFlexBuilderProFeaturesEnabled(false))
			fClassName.setFocus();
	}

	/**
	 * Returns the suite-specific model type, so callers here can use suite methods without
	 * casting.
	 */
	protected FlexUnitTestSuiteClassModel getModel() {
		return model;
	}
}
