/*
 * Builds the wizard page that gathers the settings for a generated FlexUnit test suite class and
 * writes them into a FlexUnitTestSuiteClassModel, which FlexUnitClassBuilder then turns into
 * source text. The page shows one of three layouts: an upgrade notice when the pro feature check
 * fails, a short message for non-desktop AIR projects, or the full form. In the full form, the
 * version radios, source folder browser, class name field and checked tree of suites, test cases
 * and test methods all write into the shared model. Version changes and source folder changes
 * rebuild the tree's content provider, and most edits end by calling validatePage to update page
 * completion. The FlexUnit version choice is saved in the dialog settings and restored on the next
 * open.
 */
package com.adobe.flexbuilder.flexunit.wizard;

import com.adobe.flexbuilder.as.editor.ui.wizards.ASMessages;
import com.adobe.flexbuilder.as.editor.ui.wizards.AbstractActionScriptElementPage;
import com.adobe.flexbuilder.as.editor.ui.wizards.ElementModifyListener;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.flexunit.FlexUnitConstants;
import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;
import com.adobe.flexbuilder.flexunit.generator.FlexUnitClassBuilder;
import com.adobe.flexbuilder.flexunit.generator.FlexUnitTestSuiteClassModel;
import com.adobe.flexbuilder.flexunit.util.FlexUnitLibraryUtil;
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
import com.adobe.flexide.as.core.generator.ActionScriptElementBuilder;
import com.adobe.flexide.as.core.ui.ActionScriptNameValidator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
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
 * Wizard page that keeps its own model reference and also listens to the base page's element
 * edits, whose callbacks are left empty.
 */
@SuppressWarnings( "restriction" )
class FlexUnitTestSuiteWizardPage extends AbstractActionScriptElementPage implements ElementModifyListener
{
	/**
	 * Shared model that the controls write into and that getFileContents reads; the version and
	 * superclass must stay in step through internalSetFlexUnitVersion.
	 */
	private FlexUnitTestSuiteClassModel model;
	
	/**
	 * Created only in the full form, so it is null after either early return in createControl.
	 */
	protected Text fClassName;
	
	/**
	 * Tree whose checked suites, test case classes and functions become the suite's entries in
	 * doCheckedStateChanged.
	 */
	private ContainerCheckedTreeViewer fMethodsTree;
	
	private Button fSelectAllButton;
	private Button fDeselectAllButton;
	
	/**
	 * The only radio with a listener; the FlexUnit 1 radio shares its parent, so choosing it
	 * deselects this one, which fires this listener with a false selection.
	 */
	private Button fFlexUnit4Toggle;
	private Button flexunit1Toggle;
	
	  
	/**
	 * Set when the project is a non-desktop AIR project, so setVisible skips focusing the class
	 * name field that was never built.
	 */
	private boolean isMobileProject = false;
	   
	/**
	 * The model is stored before init(selection) runs, so the base class setup already sees it.
	 */
	public FlexUnitTestSuiteWizardPage(String pageName, IStructuredSelection selection, IContainerFilter filter, FlexUnitTestSuiteClassModel model)
	{
		super(pageName, selection, filter);
		setTitle(Messages.getString("NewFlexUnitTestSuiteClassWizard.WizardPageTitle"));
		setDescription(Messages.getString("NewFlexUnitTestSuiteClassWizard.WizardPageDescription"));
		
		this.model = model;
		init(selection);
	}

	/**
	 * The two early returns each show a message-only page; only the full form creates the fields
	 * that loadDialogSettings, validatePage and setVisible use.
	 */
	public void createControl(Composite parent)
	{
		initializeDialogUnits(parent);
		((NewFlexUnitTestSuiteWizard)getWizard()).getWizardDelegate().setWindowTitle(Messages.getString("NewFlexUnitTestSuiteClassWizard.WindowTitle"));
		
		// Set Title and Description
		setTitle(Messages.getString("NewFlexUnitTestSuiteClassWizard.WizardPageTitle"));
		setDescription(Messages.getString("NewFlexUnitTestSuiteClassWizard.WizardPageDescription"));
		
		// Create the top-level composite - everything else will go into this
		Composite topLevel = new Composite(parent, SWT.NONE);
		
		// without the pro features only an upgrade notice is shown
		if (!ASNUIBridge.areFlexBuilderProFeaturesEnabled(false))
		{
			// Notice layout: a single column holding the upgrade text and a link that opens the
			// localized page in the system browser.
			topLevel.setLayout(new GridLayout(1, true));
			
			// creating the main text part
			Label label = new Label(topLevel, 1);
			label.setText(com.adobe.flexbuilder.ui.asn.Messages.getString("ASNUIBridge.thisFeatureRequiresFBPro") + 
					FlexUnitConstants.newLine + FlexUnitConstants.newLine + 
					com.adobe.flexbuilder.ui.asn.Messages.getString("ASNUIBridge.upgradeText")
					); //$NON-NLS-1$ //$NON-NLS-2$

			// start of create link control
			Link link = new Link(topLevel, SWT.NONE);
			link.setText("<A>" + //$NON-NLS-1$
					LocalizationUtil.localizeGoURL("http://www.vendor.example/go/flashbuilderpremium/") + "</A>"); //$NON-NLS-1$
			link.addSelectionListener(new SelectionAdapter() 
			{
				public void widgetSelected(SelectionEvent e)
				{
					Program.launch(LocalizationUtil.localizeGoURL("http://www.vendor.example/go/flashbuilderpremium/"));
				}
			});
			
			setControl(topLevel);
			return;
		}
		
		// Each link in the chain is checked because the model may not have a root or project yet;
		// in that case the full form is shown.
		if(model != null && model.getRoot() != null && model.getRoot().getProject() != null)
		{
			IProject project = model.getRoot().getProject();
			IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(project);
			// Only non-desktop AIR projects get the message page; desktop AIR projects and other
			// ActionScript projects fall through to the full form.
			if(asProject instanceof IAIRBasedProject && !((IAIRBasedProject)asProject).isDesktopProject()) 
			{
				isMobileProject = true;
				
				topLevel.setLayout(new GridLayout(1, true));
				
				// creating the main text part
				Label label = new Label(topLevel, 1);
				label.setText(Messages.getString("NewFlexUnitTestCaseClassWizard.MobileProject")); //$NON-NLS-1$
				
				setControl(topLevel);
				return;
			}
		}
		
		// Create the layout for the top-level composite
		GridLayout gridLayout = new GridLayout(4, false);
		// Four columns: label, a field spanning two, and a button or filler, which every row and
		// separator below follows.
		gridLayout.verticalSpacing = 9;
		topLevel.setLayout(gridLayout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		topLevel.setLayoutData(gridData);
		topLevel.setFont(parent.getFont());
		
		createFlexUnitVersionSelectionControls(topLevel, 4);
		
		// Create the source folder field
		createSourceFolderControl(topLevel);
		
		// Create the package field
		createPackageControl(topLevel, ASMessages.getString("NewActionScriptClassWizard.chooseLocation")); //$NON-NLS-1$
		
		// A blank or missing package name defaults to flexUnitTests; a name from the selection is
		// kept.
		if ( fPackageName.getText() == null || fPackageName.getText().trim().equals("") )
			fPackageName.setText("flexUnitTests"); 
		
		// Create a seperator line
		createSeperator(topLevel, 4);
		
		createClassNameControl(topLevel);
		
		// Sets the model superclass to the FlexUnit 1 TestSuite for now; loadDialogSettings
		// overwrites it after the stored version is read.
		createSuperClassControl(topLevel);
		
		createSeperator(topLevel, 4);
		
		createMethodsTreeControls(topLevel);
		
		// Runs validation once to set completion, then clears any message it raised so the page
		// does not open showing an error.
		validatePage();
		
		setMessage(null);
		setErrorMessage(null);
		
		// Set the top-level composite as the control for this page
		setControl(topLevel);
	
		// Registered only after all controls exist, because the callbacks may touch them.
		super.addModifyListener(this);
		
		// Must run last: it sets the radios and calls internalSetFlexUnitVersion, which needs
		// fSuperClass and fMethodsTree to exist.
		loadDialogSettings();
	}
	
	private void loadDialogSettings()
	{
		IDialogSettings dialogSettings = getDialogSettings();
		// A missing key defaults to FlexUnit 4, so a first run starts on version 4.
		if ( dialogSettings.get( STORE_TESTSUITE_FU4VERSIONSELECTION ) == null)
			dialogSettings.put(STORE_TESTSUITE_FU4VERSIONSELECTION, true);
		boolean isFU4Selected = dialogSettings.getBoolean(STORE_TESTSUITE_FU4VERSIONSELECTION);
		fFlexUnit4Toggle.setSelection(isFU4Selected);
		// Radios start unselected, so FlexUnit 1 is selected by hand when version 4 is not stored.
		if ( !isFU4Selected )
			flexunit1Toggle.setSelection(true);
		internalSetFlexUnitVersion(isFU4Selected);
	}
	
	/**
	 * Key in this page's dialog settings section that holds a boolean: true means FlexUnit 4 was
	 * last chosen.
	 */
	private static final String STORE_TESTSUITE_FU4VERSIONSELECTION = "USE_TESTSUITE_FU4VERSION"; //$NON-NLS-1$
	
	/**
	 * Returns this wizard's own section of the plug-in settings, creating it on first use so
	 * callers never get null.
	 */
	public IDialogSettings getDialogSettings()
	{
		IDialogSettings section = FlexBuilderProjectUI.getDefault().getDialogSettings().getSection("com.adobe.flexbuilder.help.FlexUnitTestSuiteClassWizard");  //$NON-NLS-1$
		if ( section == null )
			section = FlexBuilderProjectUI.getDefault().getDialogSettings().addNewSection("com.adobe.flexbuilder.help.FlexUnitTestSuiteClassWizard");  //$NON-NLS-1$
		return section;
	}

	/**
	 * Lays the two radios side by side in a borderless inner composite that spans nColumns columns
	 * of the parent grid.
	 */
	protected void createFlexUnitVersionSelectionControls(Composite composite, int nColumns)
	{
		Composite inner = new Composite(composite, SWT.NONE);
		inner.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, nColumns, 1));
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		inner.setLayout(layout);

		SelectionAdapter listener = new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				boolean isFU4Selected = ((Button)e.widget).getSelection();
				// Skips the rebuild when version 4 is already set and stays selected; a false
				// selection always goes through, because it means FlexUnit 1 was chosen.
				if (model.getFlexUnitVersion() == FlexUnitVersionEnum.FlexUnit4 && isFU4Selected)
				{
					return;
				}
				internalSetFlexUnitVersion(isFU4Selected);
				
				// Saved on each change, so the next wizard opens with the same version.
				getDialogSettings().put(STORE_TESTSUITE_FU4VERSIONSELECTION, isFU4Selected);
			}
		};
		
		fFlexUnit4Toggle = new Button(inner, SWT.RADIO);
		fFlexUnit4Toggle.setText(Messages.getString("NewFlexUnitTestCaseClassWizard.flexunit4_radio_label")); //$NON-NLS-1$
		fFlexUnit4Toggle.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1));
		fFlexUnit4Toggle.addSelectionListener(listener);
		
		flexunit1Toggle = new Button(inner, SWT.RADIO);
		flexunit1Toggle.setText(Messages.getString("NewFlexUnitTestCaseClassWizard.flexunit1_radio_label")); //$NON-NLS-1$
		flexunit1Toggle.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 1, 1));
	}

	/**
	 * Keeps the model version, the shown superclass and the model superclass consistent, then
	 * rebuilds the tree, which may list different entries per version.
	 */
	private void internalSetFlexUnitVersion(boolean isFlexUnit4)
	{
		// Set the FlexUnit version and adjust the superclass of our model
		if ( isFlexUnit4 )
		{
			model.setFlexUnitVersion(FlexUnitVersionEnum.FlexUnit4);
			// For FlexUnit 4 the field shows Object while the model superclass is empty, which
			// validateSuperClassName treats as valid.
			fSuperClass.setText("Object"); //$NON-NLS-1$
			model.setSuperClassName(""); //$NON-NLS-1$
		}
		else
		{
			model.setFlexUnitVersion(FlexUnitVersionEnum.FlexUnit1);
			fSuperClass.setText("flexunit.framework.TestSuite"); //$NON-NLS-1$
			model.setSuperClassName("flexunit.framework.TestSuite"); //$NON-NLS-1$
		}
		
		// A new provider is built from the model's current project and version; clearAll and
		// refresh drop the old items and fetch the new ones.
		fMethodsTree.setContentProvider( new MethodsTreeContentProvider(model.getEclipseProject(), model) );
		fMethodsTree.getTree().clearAll( true );
		fMethodsTree.refresh();
	}

	/**
	 * Source folder row: label, read-only folder label spanning two columns, and a browse button.
	 */
	protected void createSourceFolderControl(Composite parent)
	{
		createLabel( parent, ASMessages.getString("NewActionScriptElementWizard.SourceFolder"), 1, false); //$NON-NLS-1$
		// The model's root must belong to the model's project; the browse handler below updates
		// both together.
		assert getModel().getRoot().getProject() == getModel().getEclipseProject();
		fSourceFolder = createLabel(parent, getSourceFolderDisplayLabel(getModel().getRoot()), 2, false);
		
		Button browse = createButton( parent, ASMessages.getString("NewActionScriptElementWizard.Browse1"), 1, false); //$NON-NLS-1$
		
		browse.setData("name", "browseSourceFolderButton"); //$NON-NLS-1$ //$NON-NLS-2$
		
		browse.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e)
			{
				ElementTreeSelectionDialog selectionDialog = new ElementTreeSelectionDialog(
						getShell(), 
						new ProjectsAndSourceFoldersLabelProvider(),  
						new ProjectsAndSourceFoldersTreeContentProvider(false)
						);
				
				selectionDialog.setTitle(FlexProjectUI.getString("SourceFolderChooserDialog.title")); //$NON-NLS-1$
				selectionDialog.setMessage(FlexProjectUI.getString("SourceFolderChooserDialog.header")); //$NON-NLS-1$
				selectionDialog.setInput( ResourcesPlugin.getWorkspace().getRoot() );
				// The dialog lists projects and source folders from the workspace root and starts
				// on the model's current root.
				selectionDialog.setInitialSelection( getModel().getRoot() );
				selectionDialog.setAllowMultiple( false );
				
				if ( selectionDialog.open() == ElementTreeSelectionDialog.OK )
				{
					Object res = selectionDialog.getFirstResult();
					// Only container results are used; cancelling or choosing any other kind of
					// element leaves the model unchanged.
					if ( res != null && res instanceof IContainer )
					{
						IContainer container = (IContainer)res;
						IProject eclispeProject = container.getProject();
						
						// update the model with the newly selected source folder and related info
						setSelectedEclipseProject(eclispeProject);
						// Project and root are updated together, so the invariant asserted above
						// still holds.
						getModel().setEclipseProject(eclispeProject);
						getModel().setRoot(getLegalRoot(container));
						
						// update the source folder label
						fSourceFolder.setText(getSourceFolderDisplayLabel(getModel().getRoot()));
						// Relayout so the longer or shorter folder label fits in its grid cell.
						fSourceFolder.getParent().layout();
						
						fPackageName.setFocus();
						
						// The tree is rebuilt for the new project, since its suites and test cases
						// come from that project.
						fMethodsTree.setContentProvider( new MethodsTreeContentProvider(model.getEclipseProject(), model) );		
						fMethodsTree.refresh();
						
						setPageComplete(validatePage());
					}
				}
			}
		});
	}
	
	/**
	 * Turns the tree's checked elements into model entries; for FlexUnit 4 it also turns off
	 * constructor generation first.
	 */
	public void doCheckedStateChanged()
	{
		Object[] checked = fMethodsTree.getCheckedElements();
		
		if (model.getFlexUnitVersion() == FlexUnitVersionEnum.FlexUnit4)
			model.setGenerateConstructors(false);
		
		// Code model objects are read while holding the code model's shared lock.
		synchronized (CMFactory.getLockObject())
		{
			for ( int i = 0 ; i < checked.length ; i++ )
			{
				if ( checked[i] instanceof IFunction )
				{
					IFunction function = (IFunction)checked[i];
					// Functions without an enclosing class are skipped, since each entry needs the
					// class name.
					IASNode ancestor = function.getAncestorOfType(IClass.class);
					if ( ancestor instanceof IClass )
					{
						// Entry format is package:Class:function; for example, testAdd in class
						// MathTest of package flexUnitTests gives flexUnitTests:MathTest:testAdd.
						model.addTestFunction(function.getPackageName() + ":" + ((IClass)ancestor).getName() + ":" + function.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
				else if ( checked[i] instanceof IClass )
				{
					IClass checkedClass = (IClass)checked[i];
					// Suites are checked first, so a class that counts as both a suite and a test
					// case is added only as a suite.
					if ( FlexUnitLibraryUtil.isTestSuiteClass(checkedClass) )
					{
						model.addTestSuite(checkedClass.getPackageName() + ":" + checkedClass.getName()); //$NON-NLS-1$
					}
					else if ( FlexUnitLibraryUtil.isTestCaseClass(checkedClass) )
					{
						// A grayed test case is only partly checked; its checked functions are
						// added on their own, so the whole class is added only when it is fully
						// checked.
						if ( !fMethodsTree.getGrayed(checked[i]) )
							model.addTestClass(checkedClass.getPackageName() + ":" + checkedClass.getName()); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/**
	 * The generated source is built from the model as it stands when this is called.
	 */
	protected String getFileContents()
	{
		ActionScriptElementBuilder buider = new FlexUnitClassBuilder(this.model);
		return buider.toActionScriptElement();
	}
	
	protected void createClassNameControl( Composite parent )
	{
		createLabel( parent, ASMessages.getString("NewActionScriptClassWizard.ClassName"), 1, false); //$NON-NLS-1$
		
		fClassName = createTextField( parent, 2);
		fClassName.setText( model.getElementName() );
		
		fClassName.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Each keystroke copies the name into the model and revalidates, so
				// validateClassName always reads the current text.
				model.setElementName( ((Text)e.widget).getText() );
				setPageComplete( validatePage() );
			}
		});
		
		// Fill the blank space.
		createEmptySpace( parent, 1 );
	}
	
	/**
	 * Creates a left-aligned button with the given extra style bits, the group's font, a starting
	 * selection and a listener.
	 */
	protected Button createButton(Composite group, int style, String label, boolean defaultSelection,SelectionListener listener) 
	{
		Button button = new Button(group, SWT.LEFT | style);
		button.setFont(group.getFont());

		button.setText(label);
		button.setSelection(defaultSelection);
		button.addSelectionListener(listener);
		
		return button;
	}
	
	/**
	 * A null name is checked as empty; a syntax error or an existing resource fails, while a
	 * warning is shown but still passes.
	 */
	protected boolean validateClassName()
	{
		String className = model.getElementName() == null ? "" : model.getElementName(); //$NON-NLS-1$
		// validate the class name
		String message = ActionScriptNameValidator.validateClassName( className );
		if ( message != null )
		{
			setErrorMessage( message );
			return false;
		}
		else if (isResourceAlreadyExists())
		{
			return false;
		}
		else
		{
			// Warnings, unlike errors, are reported as a WARNING message and leave the page valid.
			message = ActionScriptNameValidator.warnTypeName(className);
			if ( message != null )
			{
				setMessage( message, IMessageProvider.WARNING );
			}
		}
		
		return true;
	}
	
	/**
	 * An empty superclass is accepted, which covers FlexUnit 4, where the model holds an empty
	 * name.
	 */
	protected boolean validateSuperClassName()
	{
		String  superClassName = model.getSuperClassName() == null ? "" :  model.getSuperClassName(); //$NON-NLS-1$
		
		// validate the name of the super class
		if ( superClassName.length() > 0 )
		{
			String message = ActionScriptNameValidator.validateSuperClassName( superClassName );
			if ( message != null )
			{
				setErrorMessage( message );
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Checks run in order: base page, class name, superclass; the first failure stops the rest and
	 * marks the page incomplete.
	 */
	protected boolean validatePage()
	{
		// Make sure that the base page is valid
		if( !super.validatePage() )
			return false;
		
		// Make sure that the class name is valid
		if ( !validateClassName() )
		{
			setIsComplete( false );
			return false;
		}

		// Make sure that the super class name is valid
		if ( !validateSuperClassName() )
		{
			setIsComplete( false );
			return false;
		}
		
		return true;
	}	
	
	/**
	 * Checkbox spanning hspans columns, with a 300-pixel width hint and extra horizontal space
	 * taken.
	 */
	protected Button createCheckBox(Composite parent, String label, int hspans) 
	{
		Button button = new Button(parent, SWT.CHECK);
		GridData gd = new GridData();
		gd.horizontalSpan = hspans;
		gd.grabExcessHorizontalSpace = true;
		gd.widthHint = 300;
		button.setLayoutData(gd);
		button.setText(label);
		return button;
	}
	
	/**
	 * The suite page has no interface list, so interface callbacks from the base page do nothing.
	 */
	public void interfaceAdded(String newInterfaceName, int insertPos)
	{
	}

	public void interfaceRemoved( String removeInterfaceName, int removePos )
	{
	}
	
	
	/**
	 * The field is read-only; the superclass changes only through the version radios.
	 */
	protected void createSuperClassControl(Composite parent)
	{
		createLabel( parent, ASMessages.getString("NewActionScriptElementWizard.SuperClass"), 1, false); //$NON-NLS-1$
		
		fSuperClass = createTextField( parent, 2 );
		model.setSuperClassName( "flexunit.framework.TestSuite" ); //$NON-NLS-1$
		fSuperClass.setText( model.getSuperClassName() );
		fSuperClass.setEditable( false );
	}
	
	/**
	 * Row of a wrapping label across all four columns, then the tree over three columns with a
	 * one-column button stack beside it.
	 */
	private void createMethodsTreeControls(Composite container)
	{
		Label label = new Label(container, SWT.LEFT | SWT.WRAP | 1);
		label.setFont(container.getFont());
		label.setText(Messages.getString("NewFlexUnitTestSuiteClassWizard.Message"));
		GridData gd = new GridData();
		gd.horizontalSpan = 4;
		label.setLayoutData(gd);
		
		// A ContainerCheckedTreeViewer checks or unchecks all children with their parent and grays
		// parents whose children are partly checked.
		fMethodsTree = new ContainerCheckedTreeViewer(container, SWT.BORDER);
		
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		gd.heightHint = 180;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		
		fMethodsTree.getTree().setLayoutData(gd);
		
		// Labels tree nodes by element type: String for packages, Level, IClass and IFunction; any
		// other type gets no text or image.
		fMethodsTree.setLabelProvider(new ILabelProvider()
		{
			// One image per icon path, created on first use and disposed with the label provider.
			private final Map<String, Image> images = new HashMap<String, Image>();
			
			// Creates the image from the descriptor only on a cache miss, so repeated rows reuse a
			// single image.
			private Image getCachedImage(String imagePath, ImageDescriptor imageDescriptor)
			{
				Image image = images.get(imagePath);
				if ( image == null )
				{
					image = imageDescriptor.createImage();
					images.put(imagePath, image);
				}
				return image;
			}
			
			public Image getImage(Object element)
		    {
		        if ( element instanceof String )
		        {
		            String imagePath = "icons/flexunitIcons/package.png"; //$NON-NLS-1$
		            
		            ImageDescriptor imageDescriptor = 
		            	AbstractUIPlugin.imageDescriptorFromPlugin("com.adobe.flexbuilder.as.editor", imagePath);
		            // Images are cached per path and disposed when this label provider is
		            // disposed.
		            return getCachedImage(imagePath, imageDescriptor);
		        }
		        else if ( element instanceof Level )
		        {
		        	
		            String imagePath = "icons/flexunitIcons/folder_18_18.png"; //$NON-NLS-1$
		            
		            ImageDescriptor imageDescriptor = 
		            	AbstractUIPlugin.imageDescriptorFromPlugin("com.adobe.flexbuilder.as.editor", imagePath);
		            return getCachedImage(imagePath, imageDescriptor);
		        }
		        else if ( element instanceof IClass )
		        {
		            String imagePath = "icons/fb_as_16x16.png"; //$NON-NLS-1$
		            
		            ImageDescriptor imageDescriptor = 
		            	AbstractUIPlugin.imageDescriptorFromPlugin("com.adobe.flexbuilder.as.editor", imagePath);
		            return getCachedImage(imagePath, imageDescriptor);
		        }
		        else if ( element instanceof IFunction )
		        {
		            String imagePath = "icons/flexunitIcons/only_public.gif"; //$NON-NLS-1$
		            
		            ImageDescriptor imageDescriptor = 
		            	AbstractUIPlugin.imageDescriptorFromPlugin("com.adobe.flexbuilder.as.editor", imagePath);
		            return getCachedImage(imagePath, imageDescriptor);
		        }
		        else
		        {
		            return null;
		        }
		    }

			public String getText(Object element)
		    {
		        if ( element instanceof String )
		        {
		        	// The empty package name is shown as default package.
		        	if ( ((String)element).equals("") ) //$NON-NLS-1$
		        		return "default package";
		        	else
		        		return (String)element;
		        }
		        else if ( element instanceof Level )
		        {
		            return ((Level)element).getLevelName();
		        }
		        else if ( element instanceof IClass )
		        {
		            return ((IClass)element).getName();
		        }
		        else if ( element instanceof IFunction )
		        {
		        	// Label is the name followed by argument types, comma separated; for example,
		        	// args int and String give testAdd(int,String), and no args give testAdd().
		        	IVariable[] args = ((IFunction)element).getArguments();
		        	
		        	String argString = ""; //$NON-NLS-1$
		        	
		        	for ( int i = 0 ; i < args.length ; i++ )
		        	{	
		        		argString += args[i].getVariableType();
		        		
		        		if ( i != args.length - 1 )
		        			argString += ","; //$NON-NLS-1$
		        	}
		        	
		        	argString = "(" + argString +")"; //$NON-NLS-1$ //$NON-NLS-2$
		        	 
		            return ((IFunction)element).getName() + argString;
		        }
		        
		        return null;
		    }
			
		    public void addListener(ILabelProviderListener listener)
		    {
		    }
		
		    // Disposes every cached image and empties the cache, so images are freed with the
		    // viewer.
		    public void dispose()
		    {
		        for ( Image image : images.values() )
		        	image.dispose();
		        images.clear();
		    }
		
		    // Labels never depend on element properties, so property updates never trigger a
		    // relabel.
		    public boolean isLabelProperty(Object element, String property)
		    {
		        return false;
		    }
		
		    public void removeListener(ILabelProviderListener listener)
		    {
		    }

		});
		
		// Built from the model's project and version as they are when the form is created; version
		// and folder changes replace it later.
		fMethodsTree.setContentProvider( new MethodsTreeContentProvider(model.getEclipseProject(), model) );
		fMethodsTree.addCheckStateListener(
			new ICheckStateListener()
		    {
		        /**
		         * @see ICheckStateListener#checkStateChanged(CheckStateChangedEvent)
		         */
		        public void checkStateChanged(CheckStateChangedEvent event)
		        {
		            // Each check change revalidates the page; the model entries are built
		            // separately in doCheckedStateChanged.
		            setPageComplete( validatePage() );
		        }
		    }
		);
		
		// One-column stack of buttons filling the tree's height, placed in the fourth grid column.
		Composite buttonContainer = new Composite(container, SWT.NONE);
		gd = new GridData(GridData.FILL_VERTICAL);
		gd.horizontalSpan = 1;
		buttonContainer.setLayoutData(gd);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginWidth = 0;
		buttonLayout.marginHeight = 0;
		buttonContainer.setLayout(buttonLayout);
		
		fSelectAllButton = new Button(buttonContainer, SWT.PUSH);
		fSelectAllButton.setText(Messages.getString("NewFlexUnitTestSuiteClassWizard.SelectAllButtonLabel")); //$NON-NLS-1$
		gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		fSelectAllButton.setLayoutData(gd);
		fSelectAllButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				
				// Checking every top-level element also checks all their children, because of the
				// container viewer's cascading checks.
				fMethodsTree.setCheckedElements(((ITreeContentProvider)(fMethodsTree.getContentProvider())).getElements(fMethodsTree.getInput()));
				setPageComplete(validatePage());
			}
		});
		
		fDeselectAllButton = new Button(buttonContainer, SWT.PUSH);
		fDeselectAllButton.setText(Messages.getString("NewFlexUnitTestSuiteClassWizard.DeselectAllButtonLabel")); //$NON-NLS-1$
		gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		fDeselectAllButton.setLayoutData(gd);
		fDeselectAllButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// An empty array unchecks every element in the tree.
				fMethodsTree.setCheckedElements(new Object[] {});
				setPageComplete(validatePage());
			}
		});

		// Setting the input comes last so the first population happens after the providers and
		// listeners are attached.
		fMethodsTree.setInput( new Object() );
	}
    
    /**
     * Focus goes to the class name only when the full form was built, which is exactly when
     * neither early return in createControl ran.
     */
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        
        // Only for desktop project/FB Pro, set the focus 
        boolean isFBPro = ASNUIBridge.areFlexBuilderProFeaturesEnabled(false);
        if ( visible && isFBPro && !isMobileProject)
        	fClassName.setFocus();
    }


	/**
	 * Exposes the same model object the page writes into.
	 */
	protected FlexUnitTestSuiteClassModel getModel()
	{
		return model;
	}

	/**
	 * The superclass comes only from the version radios, so edits reported through this callback
	 * are ignored.
	 */
	public void superClassChanged(String superClassName)
	{
	}

}
