/*
 * Builds the wizard's single page: a checkable tree of the project's test items inside an
 * expand/collapse composite, a column of Select All, Deselect All, Load and Save buttons, and a
 * label with selection counts. Construction order matters: the tree comes first, because building
 * the buttons reads the tree's content provider to decide whether they are enabled, and the label
 * must exist before validatePage writes to it. After the controls exist, the last selection saved
 * by ConfigurationWizard is loaded from the project's .FlexUnitSettings folder. Every change to
 * the checks, from the tree, the buttons or a loaded file, reruns validatePage, which refills the
 * shared selection collections and marks the page complete only when something is checked. Save
 * writes the selection XML plus a generated MXML or AS application with the same base name.
 */
package com.adobe.flexbuilder.flexunit.debug.dialog;

import com.adobe.flexbuilder.flexunit.ApplicationCreationUtil;
import com.adobe.flexbuilder.flexunit.FlexUnitConstants;
import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

/**
 * Configuration Wizard page along with its utility functions
 *
 */
class ConfigurationWizardPage extends WizardPage
{
	/** Tree to display */
	private ContainerCheckedTreeViewer fMethodsTree;
	/**
	 * ConfigurationWizard reads the selection through this getter; it returns null until
	 * createMethodsTreeControls has run.
	 */
	public ContainerCheckedTreeViewer getFMethodsTree() 
	{
		return fMethodsTree;
	}

	/** Text for the label which displays the selection details */
	private Label fSelectedMethodsLabel;
	
	/** Button to select all test items and test cases */
	private Button fSelectAllButton;
	
	/** Button to un-select all test items and test cases */
	private Button fDeselectAllButton;
	
	/** Button to load externally saved configuration XML */
	private Button fLoadButton;
	
	/** Button to save the present selection configuration to an external file */
	private Button fSaveButton;
	
	/** Current asProject */
	private IActionScriptProject project;
	
	/**
	 * Constructor for this dialog
	 * @param pageName
	 * @param project
	 */
	protected ConfigurationWizardPage(String pageName, IActionScriptProject project) 
	{
		// The wizard passes an empty page name.
		super(pageName);
		this.setTitle(Messages.getString("FlexUnit.ConfigurationWizardTitle"));
		this.setDescription(Messages.getString("FlexUnit.ConfigurationWizardDescription"));
		
		this.project = project;
	}

	/*
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) 
	{
		// Two columns: the tree and the button column sit side by side, and the heading label
		// spans both.
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		container.setLayout(layout);
		
		// The tree is created first because createDifferentButtonControls queries its content
		// provider, and the count label must exist before validatePage runs.
		createMethodsTreeControls(container);
		createDifferentButtonControls(container);
		createCountLabelControl(container);

		setControl(container);
		// Loading happens after the tree has its input, so the saved checks are applied to
		// elements that already exist.
		loadLastConfiguration();
		Dialog.applyDialogFont(container);
		
		// validate page, post creation
		validatePage();
		// When nothing is checked, validatePage sets an error; clearing it here opens the page
		// without error text, while page-complete stays false, so Finish is still disabled.
		setErrorMessage(null);
	}
	
	/*
	 * Loading present configuration XML from the file
	 */
	private void loadLastConfiguration()
	{
		// The same folder and file names that ConfigurationWizard writes on Finish.
		String defaultFolderName = ".FlexUnitSettings";
		
		IPath projectIPath = project.getProject().getLocation();
		IPath defaultConfigFolderIPath = projectIPath.append(defaultFolderName);
		IPath autoGenFlexXMLFileIPath = defaultConfigFolderIPath.append("FlexUnitApplicationLastSelection.xml");
	
		// Existence is checked on the filesystem, not on workspace resources; if either is
		// missing, the tree keeps its initial check state.
		if (defaultConfigFolderIPath.toFile().exists() && autoGenFlexXMLFileIPath.toFile().exists())
		{
			SaveAndLoadConfigXML saveConfiguration = new SaveAndLoadConfigXML(project.getProject().getName(), 
					autoGenFlexXMLFileIPath.toOSString(), fMethodsTree);
			// This passes false, like the wizard's last-selection save; the Load button passes
			// true for a user-picked file.
			saveConfiguration.loadConfigurationXML(project.getProject(), false);
		}
	}
	
	/*
	 * Create label that displays the selection details
	 */
	private void createCountLabelControl(Composite container) 
	{
		fSelectedMethodsLabel = new Label(container, SWT.LEFT);
		fSelectedMethodsLabel.setFont(container.getFont());
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// The label takes the first column, under the tree, with the second column beside it left
		// empty.
		gd.horizontalSpan = 1;
		fSelectedMethodsLabel.setLayoutData(gd);
	}

	/*
	 * Creating the buttons
	 */
	private void createDifferentButtonControls(Composite container)
	{
		// The buttons stack in their own single-column grid with no margins, in the second column
		// next to the tree.
		Composite buttonContainer = new Composite(container, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		buttonContainer.setLayoutData(gd);
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginWidth = 0;
		buttonLayout.marginHeight = 0;
		buttonContainer.setLayout(buttonLayout);

		createSelectAllButtonControl(buttonContainer);
		createDeselectAllButtonControl(buttonContainer);
		createLoadControl(buttonContainer);
		createSaveControl(buttonContainer);
		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		
		// The checks short-circuit, so a null map is never dereferenced; a null or empty map means
		// no test items, and all four buttons are disabled.
		if (((MethodsTreeContentProvider)fMethodsTree.getContentProvider()).getMap() == null || 
				((MethodsTreeContentProvider)fMethodsTree.getContentProvider()).getMap().keySet() == null
				|| ((MethodsTreeContentProvider)fMethodsTree.getContentProvider()).getMap().keySet().size() == 0)
		{
			fSaveButton.setEnabled(false);
			fLoadButton.setEnabled(false);
			fSelectAllButton.setEnabled(false);
			fDeselectAllButton.setEnabled(false);
		}
	}

	/*
	 * Creates select all button
	 */
	private void createSelectAllButtonControl(Composite buttonContainer)
	{
		fSelectAllButton = new Button(buttonContainer, SWT.PUSH);
		fSelectAllButton.setText(Messages.getString("FlexUnit.SelectAllButtonLabel"));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		fSelectAllButton.setLayoutData(gd);

		fSelectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) 
			{
				// getElements returns the top-level items for the input, and
				// ContainerCheckedTreeViewer also checks the children of a checked container.
				fMethodsTree.setCheckedElements(((ITreeContentProvider)fMethodsTree.getContentProvider()).getElements(fMethodsTree.getInput()));
				validatePage();
			}
		});
	}
	
	/**
	 * Method called to validate the page - must be done
	 * after any type of page update
	 */
	private void validatePage()
	{
		// update the following 3 ArrayList objects
		getSelectedFunctionAndTestSuiteClass();
		
		// all good now
		if ((fCheckedFunctionList != null && fCheckedFunctionList.size() > 0) || 
				(fCheckedTestSuiteClassList != null && fCheckedTestSuiteClassList.size() > 0) ||
				(fCheckedTestCaseClassList != null && fCheckedTestCaseClassList.size() > 0))
		{
			// The label is updated in both branches, so the counts, zeros included, always follow
			// the current lists; for example, 0 functions and 2 suite classes still make the page
			// complete.
			updateSelectedMethodsLabel();			
			setPageComplete(true);
			setErrorMessage(null);
		}
		// some error found
		else
		{
			updateSelectedMethodsLabel();
			setPageComplete(false);
			// An incomplete page keeps the wizard's Finish button disabled until something is
			// checked.
			setErrorMessage(Messages.getString("FlexUnit.ErrorForNoTestCaseFunctionOrTestSuiteSelected"));
		}
	}
	
		
	/**
	 * The selection collections are refilled on every validation, and updateSelectedMethodsLabel
	 * shows their sizes; field initializers make them non-null before createControl calls
	 * validatePage.
	 */
	private HashMap<String, HashSet<String>> xmlTestCaseMap = new HashMap<String, HashSet<String>>();
	private ArrayList<String> fCheckedFunctionList = new ArrayList<String>();
	private ArrayList<String> fCheckedTestSuiteClassList = new ArrayList<String>();
	private ArrayList<String> fCheckedTestCaseClassList = new ArrayList<String>();
	
	/**
	 * Populates the following objects
	 *  - fCheckedFunctionList
	 *  - fCheckedTestSuiteClassList
	 *  - fCheckedTestCaseClassList
	 *  - xmlTestCaseMap
	 */
	private void getSelectedFunctionAndTestSuiteClass()
	{
		// The same instances are passed on every call; how their old contents are replaced is left
		// to getSelectionDetails.
		FlexUnitUtil.getSelectionDetails(fMethodsTree, fCheckedFunctionList, 
				fCheckedTestSuiteClassList, fCheckedTestCaseClassList,
				xmlTestCaseMap);
	}
	
	/*
	 * Creates the de-select all button
	 */
	private void createDeselectAllButtonControl(Composite buttonContainer)
	{
		fDeselectAllButton = new Button(buttonContainer, SWT.PUSH);
		fDeselectAllButton.setText(Messages.getString("FlexUnit.DeSelectAllButtonLabel"));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		fDeselectAllButton.setLayoutData(gd);

		fDeselectAllButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) 
			{
				// An empty array unchecks everything, so the validation that follows marks the
				// page incomplete and shows the error.
				fMethodsTree.setCheckedElements(new Object[0]);
				validatePage();
			}
		});
	}
	
	/*
	 * Create load button which loads a configuration XML chosen by the user
	 */
	private void createLoadControl(Composite buttonContainer)
	{
		fLoadButton = new Button(buttonContainer, SWT.PUSH);
		fLoadButton.setText(Messages.getString("FlexUnit.LoadButtonLabel"));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		fLoadButton.setLayoutData(gd);

		fLoadButton.addSelectionListener(new SelectionAdapter() {
			// The logic lives in widgetDefaultSelected, and widgetSelected forwards to it, so both
			// a click and default selection open the dialog.
			public void widgetDefaultSelected(SelectionEvent e) 
			{
				// With SWT.MULTI the user may select several files, but open() returns only the
				// first selected path.
				FileDialog fileDialog = new FileDialog(getShell(), SWT.MULTI);
				fileDialog.setText(Messages.getString("FlexUnit.LoadFileBrowseMessage"));
				String defaultFolderName = ".FlexUnitSettings";
				
				IPath projectIPath = project.getProject().getLocation();
				IPath defaultConfigFolderIPath = projectIPath.append(defaultFolderName);
				
				// The dialog starts in the settings folder if it exists and otherwise in the
				// project root; unlike Save, Load does not create the folder.
				if (defaultConfigFolderIPath.toFile().exists())
					fileDialog.setFilterPath(defaultConfigFolderIPath.toOSString());
				else
					fileDialog.setFilterPath(projectIPath.toOSString());
				
				fileDialog.setFilterExtensions(new String[] { "*.xml" });
				String filePath = fileDialog.open();
				// open() returns null on cancel; validation runs either way so the counts match
				// the tree.
				if (filePath != null)
				{
					// load the XML configuration now
					SaveAndLoadConfigXML saveConfiguration = new SaveAndLoadConfigXML(project.getProject().getName(), filePath, fMethodsTree);
					saveConfiguration.loadConfigurationXML(project.getProject(), true);
				}
				validatePage();
			}

			public void widgetSelected(SelectionEvent e) 
			{
				widgetDefaultSelected(e);
			}
		});
	}
	
	/*
	 * Save FlexUnit configuration to external file
	 */
	private void createSaveControl(Composite buttonContainer)
	{
		fSaveButton = new Button(buttonContainer, SWT.PUSH);
		fSaveButton.setText(Messages.getString("FlexUnit.SaveButtonLabel"));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		fSaveButton.setLayoutData(gd);

		fSaveButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) 
			{
				FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
				fileDialog.setText(Messages.getString("FlexUnit.SaveFileBrowserMessage"));
				
				IFolder defaultConfigFolder = project.getProject().getFolder(".FlexUnitSettings");
				// The folder is created so the dialog can start there; if creation fails, the
				// check below falls back to the project root.
				if (!defaultConfigFolder.exists())
				{
					// create the folder: .FlexUnitSettings folder
					try 
					{
						defaultConfigFolder.create(false, true, null);
					} 
					catch (CoreException e1) 
					{
						FlexUnitPlugin.log("Exception in creating config Folder: ", e1);
					}
				}
				if (defaultConfigFolder.exists())				
					fileDialog.setFilterPath(defaultConfigFolder.getLocation().toOSString());
				else
					fileDialog.setFilterPath(project.getProject().getLocation().toOSString());
				
				// Flex-based projects pair the XML with an .mxml file, other projects with an .as
				// file; the filter and the file checks below follow the same split.
				if (project instanceof IFlexBasedProject)
				{
					fileDialog.setFilterExtensions(new String[] { "*.xml,*.mxml" });
				}
				else
				{
					fileDialog.setFilterExtensions(new String[] { "*.xml,*.as" });
				}
				
				String filePath = fileDialog.open();
				if (filePath != null)
				{
					ArrayList<String> existingFileNames = new ArrayList<String>(2);
					ArrayList<String> filesToBeChecked = new ArrayList<String>();
					String fileNameWithoutExtension = "";
					// The index is used only in branches where the path ends in a known extension,
					// so it is never -1 there.
					int lastDotIndex = filePath.lastIndexOf(".");
					
					if (project instanceof IFlexBasedProject)
					{
						// either the file has *.mxml and *.xml extension or we need to append them
						if (!filePath.toLowerCase().endsWith(".mxml") &&
								!filePath.toLowerCase().endsWith(".xml"))
						{
							// With no known extension, the path itself is the base: "/work/run"
							// checks /work/run.mxml and /work/run.xml.
							fileNameWithoutExtension = filePath;
							filesToBeChecked.add(filePath + ".mxml");
							filesToBeChecked.add(filePath + ".xml");
						}
						else
						{
							// The extension is stripped first, case-insensitively:
							// "/work/run.MXML" gives the base "/work/run" and checks run.mxml and
							// run.xml.
							fileNameWithoutExtension = filePath.substring(0, lastDotIndex);
							filesToBeChecked.add(fileNameWithoutExtension + ".mxml");
							filesToBeChecked.add(fileNameWithoutExtension + ".xml");
						}
					}
					else
					{
						// combination of .as and .xml file
						if (!filePath.toLowerCase().endsWith(".as") &&
								!filePath.toLowerCase().endsWith(".xml"))
						{
							// The same rule for .as projects: "/work/run" checks /work/run.as and
							// /work/run.xml.
							fileNameWithoutExtension = filePath;
							filesToBeChecked.add(filePath + ".as");
							filesToBeChecked.add(filePath + ".xml");
						}
						else
						{
							fileNameWithoutExtension = filePath.substring(0, lastDotIndex);							
							filesToBeChecked.add(fileNameWithoutExtension + ".as");
							filesToBeChecked.add(fileNameWithoutExtension + ".xml");
						}
					}
					
					// Saving goes ahead unless an existing file is found and the user declines to
					// overwrite it.
					boolean canContinue = true;
					
					// add files that already exist
					for (String fileToBeChecked : filesToBeChecked)
					{
						if (FlexUnitUtil.isFilePresent(fileToBeChecked))
							existingFileNames.add(fileToBeChecked);
					}
					
					// have to check if the files exist
					if (existingFileNames.size() > 0)
					{
						// The list of existing paths is printed through ArrayList's toString, for
						// example "[/work/run.xml]", between the two message lines.
						String messageString = FlexUnitConstants.newLine;
						canContinue = false;
						messageString = messageString + Messages.getString("FlexUnit.ConfigSaveMessage1") + FlexUnitConstants.newLine
								+ FlexUnitConstants.newLine + existingFileNames + FlexUnitConstants.newLine + FlexUnitConstants.newLine + Messages.getString("FlexUnit.ConfigSaveMessage2")
								+ FlexUnitConstants.newLine + FlexUnitConstants.newLine;
						
						// ask the user for confirmation
						if (MessageDialog.openConfirm(getShell(), Messages.getString("FlexUnit.ConfigSaveMessageTitle"), messageString))
						{
							// openConfirm returns true only when the user confirms, allowing both
							// files to be overwritten.
							canContinue = true;
						}
					}
					
					if (canContinue == true)
					{
						// now save the configuration
						SaveAndLoadConfigXML saveConfiguration = new SaveAndLoadConfigXML(project.getProject().getName(), fileNameWithoutExtension + ".xml", fMethodsTree);					
						saveConfiguration.saveConfigurartionXMLData("", true);
						
						// create MXML/AS file also
						ArrayList<String> checkedFunctionList = new ArrayList<String>();
						ArrayList<String> checkedTestSuiteClassList = new ArrayList<String>();
						ArrayList<String> checkedTestCaseClassList = new ArrayList<String>();
						HashMap<String, HashSet<String>> xmlTestCaseMap = new HashMap<String, HashSet<String>>();
						
						FlexUnitUtil.getSelectionDetails(fMethodsTree, checkedFunctionList,
								checkedTestSuiteClassList, checkedTestCaseClassList,
								xmlTestCaseMap);
						
						// The application file is generated from the same base name, next to the
						// XML.
						ApplicationCreationUtil.createConfigurationApplication(project, checkedFunctionList, 
								checkedTestCaseClassList, checkedTestSuiteClassList, fileNameWithoutExtension);
						
						try 
						{
							// refresh the parent folder
							project.getProject().refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
						} 
						catch (CoreException e1) 
						{
							FlexUnitPlugin.log(e1.getLocalizedMessage(), e1);
						}
					}
				}
			}
		});
	}
	
	/**
	 *  Constant for tree width
	 */
	private static final int SIZING_SELECTION_PANE_WIDTH = 320;
	
	/*
	 * Updates the selected functions, test case classes, test suite classes count
	 */
	private void updateSelectedMethodsLabel() 
	{
		// Argument order is functions, then test case classes, then test suite classes, and it
		// must match the message pattern.
		fSelectedMethodsLabel.setText(Messages.format("FlexUnit.SelectedTestCaseMethodTestSuiteClassCount",
				new Object[] { new Integer(fCheckedFunctionList.size()),
				new Integer(fCheckedTestCaseClassList.size()),
				new Integer(fCheckedTestSuiteClassList.size()) }));
	}

	/*
	 * Creates the tree
	 */
	private void createMethodsTreeControls(Composite container)
	{
		Label label = new Label(container, 16449);
		label.setFont(container.getFont());
		label.setText(Messages.getString("FlexUnit.AvailableTestCasesAndTestSuitesLabel"));
		GridData gd = new GridData();
		// The heading spans both grid columns, above the tree and the buttons.
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);

		// The composite fills and grows in both directions; it receives the tree through
		// setChildTree once the tree is built.
		FlexUnitExpandCollapseComposite expandCollapseComposite = new FlexUnitExpandCollapseComposite(container, SWT.BORDER);
		GridData spec= new GridData(SWT.FILL, SWT.FILL, true, true);
		spec.widthHint = SIZING_SELECTION_PANE_WIDTH;
		expandCollapseComposite.setLayoutData(spec);

		// The separator is created inside the composite before the tree, so it sits above it.
		createSeperator(expandCollapseComposite, 4);
		fMethodsTree = new ContainerCheckedTreeViewer(expandCollapseComposite, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		gd.heightHint = 180; // 15 Entries * 12
		fMethodsTree.getTree().setLayoutData(gd);
		fMethodsTree.getTree().setFocus();			
		fMethodsTree.setLabelProvider(new MethodTreeLabelProvider());
		// The label and content providers must be set before setInput, because setting the input
		// asks the provider for elements.
		fMethodsTree.setContentProvider(new MethodsTreeContentProvider(project));
		// make this call as this will update the dialog box enable/disable the buttons
		fMethodsTree.setInput(new Object());
		// Only top-level items are shown until the user expands them.
		fMethodsTree.collapseAll();
		// Every check change revalidates, which keeps the counts, the error message and
		// page-complete in step with the tree.
		fMethodsTree.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) 
			{
				validatePage();
			}
		});
		
		expandCollapseComposite.setChildTree(fMethodsTree);
	}
	
	/*
	 * Create a line, used by the below buttons
	 */
	private Label createSeperator(Composite parent, int hSpan)
	{
		// A one-pixel-high horizontal line that fills the width of its cell and spans the given
		// number of columns.
		Label label = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.BEGINNING;
		gd.heightHint = 1;
		gd.horizontalSpan = hSpan;
		label.setLayoutData(gd);
		return label;
	}
}
