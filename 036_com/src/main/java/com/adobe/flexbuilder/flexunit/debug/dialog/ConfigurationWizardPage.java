package com.adobe.flexbuilder.flexunit.debug.dialog;

import com.adobe.flexbuilder.flexunit.ApplicationCreationUtil;
import com.adobe.flexbuilder.flexunit.FlexUnitConstants;
import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;
import com.adobe.flexbuilder.flexunitrunresults.data.ClientSocketsManager;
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
 * 
 * @private This class creates the GUI controls for Creating FlexUnit
 *          Configuration Application.
 * 
 *          A ContainerCheckedTreeViewer is created to display the available
 *          TestCase methods and TestSuite Class names.
 * 
 *          5 Push buttons are created to perform following actions 1. Select
 *          All TestCase methods and TestSuite Classes. 2. De-select All the
 *          selected TestCase methods and TestSuites. 3. Load a pre-defined
 *          XML-File and select the TestCases/TestSuites which are in the XML
 *          file. 4. Save the selected TestCase methods and TestSuites in a XML
 *          file as per the pre-defined XML format. This creates final
 *          Configuration Application but does not launch it. 5. Refresh the
 *          tree.
 * 
 * 
 */
class ConfigurationWizardPage extends WizardPage implements
		IReinitializeHandler {

	/**
	 * @return the fMethodsTree
	 */
	public ContainerCheckedTreeViewer getFMethodsTree() {
		return fMethodsTree;
	}

	private Label fSelectedMethodsLabel;
	private ContainerCheckedTreeViewer fMethodsTree;
	private Button fSelectAllButton;
	private Button fDeselectAllButton;
	private Button fLoadButton;
	private Button fSaveButton;
	private Button fRefreshButton;
	private IActionScriptProject project;
	private boolean initialzationNeeed = false;
	private String lastSavedFileName;

	protected ConfigurationWizardPage(String pageName,
			IActionScriptProject project) {
		super(pageName);
		setTitle(Messages.getString("FlexUnit.ConfigurationWizardTitle"));
		setDescription(Messages
				.getString("FlexUnit.ConfigurationWizardDescription"));
		this.project = project;
	}

	/**
	 * Creates the main control for the page.
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		container.setLayout(layout);

		// The tree must exist before the button panel, because the panel reads the tree's content
		// provider to decide whether the buttons start disabled.
		createMethodsTreeControls(container);
		createDifferentButtonControls(container);
		createCountLabelControl(container);
		setControl(container);
		// Loading runs after setControl so the check marks restored from the last selection are in
		// place before validatePage computes the counts and the page-complete state.
		loadLastConfiguration();
		Dialog.applyDialogFont(container);
		validatePage();

		// Clears any error validatePage set, so a page opened with nothing checked shows no error
		// until the user acts.
		setErrorMessage(null);
	}

	/**
	 * ConfigWizard should load the last Configuration if user had saved a
	 * configuration earlier. If the .FlexUnitSettings folder exists and holds
	 * "FlexUnitApplicationLastSelection.xml", that configuration is loaded on
	 * the project which is being worked upon.
	 */
	private void loadLastConfiguration() {
		String defaultFolderName = ".FlexUnitSettings";
		IPath projectIPath = project.getProject().getLocation();
		IPath defaultConfigFolderIPath = projectIPath.append(defaultFolderName);
		IPath autoGenFlexXMLFileIPath = defaultConfigFolderIPath
				.append("FlexUnitApplicationLastSelection.xml");
		// Both the folder and the file must exist; when either is missing nothing is loaded and
		// the tree keeps its initial unchecked state.
		if (defaultConfigFolderIPath.toFile().exists()
				&& autoGenFlexXMLFileIPath.toFile().exists()) {
			SaveAndLoadConfigXML objSaveAndLoadConfigXML = new SaveAndLoadConfigXML(
					project.getProject().getName(), autoGenFlexXMLFileIPath
							.toOSString(), fMethodsTree);
			// The false flag differs from the Load button and from reInitialize, which both pass
			// true.
			objSaveAndLoadConfigXML
					.loadConfigurationXML(project.getProject(), false);
		}
	}

	/**
	 * Bottom Label showing the counts of selected test methods, test case
	 * classes and test suites.
	 * 
	 * @param container
	 */
	private void createCountLabelControl(Composite container) {
		fSelectedMethodsLabel = new Label(container, SWT.LEFT);
		fSelectedMethodsLabel.setFont(container.getFont());
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		fSelectedMethodsLabel.setLayoutData(gd);
	}

	/**
	 * Right side button panel controls. The buttons are disabled when the tree
	 * has no entries.
	 */
	private void createDifferentButtonControls(Composite container) {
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
		createRefreshControl(buttonContainer);

		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		// The buttons are disabled when the content provider's map is null or has no keys, so an
		// empty project starts with only Refresh usable; nothing here enables them again later.
		if (((MethodsTreeContentProvider) fMethodsTree.getContentProvider())
				.getMap() == null
				|| ((MethodsTreeContentProvider) fMethodsTree
						.getContentProvider()).getMap().keySet() == null
				|| ((MethodsTreeContentProvider) fMethodsTree
						.getContentProvider()).getMap().keySet().size() == 0) {
			fSaveButton.setEnabled(false);
			fLoadButton.setEnabled(false);
			fSelectAllButton.setEnabled(false);
			fDeselectAllButton.setEnabled(false);
		}
	}

	/**
	 * This creates a button called "Select All" which selects all the TestCase
	 * Functions and TestSuite classes and then the number of selected TestCase
	 * and TestSuites will show in the bottom label.
	 * 
	 * @param buttonContainer
	 */
	private void createSelectAllButtonControl(Composite buttonContainer) {
		fSelectAllButton = new Button(buttonContainer, SWT.PUSH);
		fSelectAllButton.setText(Messages
				.getString("FlexUnit.SelectAllButtonLabel"));

		GridData gd = new GridData(GridData.FILL_HORIZONTAL
				| GridData.VERTICAL_ALIGN_BEGINNING);
		fSelectAllButton.setLayoutData(gd);
		fSelectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checking only the top-level elements is enough, because a
				// ContainerCheckedTreeViewer propagates the check state down to the children.
				fMethodsTree.setCheckedElements(((ITreeContentProvider) fMethodsTree
						.getContentProvider()).getElements(fMethodsTree
						.getInput()));
				validatePage();
			}
		});
	}

	/**
	 * Do the page level validation each time some action has happened from the
	 * user and update the count label. If checked nodes exist but resolve to
	 * nothing, the user is asked whether to reinitialize the tree. Returns true
	 * if something is selected.
	 * 
	 * @return
	 */
	private boolean validatePage() {
		// Refreshes the three selection lists from the tree; the label and the checks below read
		// those lists, so this call must come first.
		getSelectedFunctionAndTestSuiteClass();
		if ((fCheckedFunctionList != null && fCheckedFunctionList.size() > 0)
				|| (fCheckedTestSuiteClassList != null && fCheckedTestSuiteClassList
						.size() > 0)
				|| (fCheckedTestCaseClassList != null && fCheckedTestCaseClassList
						.size() > 0)) {
			updateSelectedMethodsLabel();
			setPageComplete(true);
			setErrorMessage(null);
			return true;
		} else {
			updateSelectedMethodsLabel();
			setPageComplete(false);
			Object[] checkedElements = fMethodsTree.getCheckedElements();
			// Check marks exist but none resolve to a method, test case or suite, so the tree
			// holds stale entries from before a change.
			if (checkedElements != null && checkedElements.length > 0) {
				if (showStaleTreeMessageToUser()) {
					// With doOnlyIfNeeded true this rebuilds only after a save has set the flag,
					// so the confirmation may leave the tree unchanged.
					reInitialize(true, true);
					setErrorMessage(null);
				} else {
					setErrorMessage(Messages
							.getString("FlexUnit.ErrorStateDataInTree"));
				}
			} else {
				setErrorMessage(Messages
						.getString("FlexUnit.ErrorForNoTestCaseFunctionOrTestSuiteSelected"));
			}
			return false;
		}
	}

	/**
	 * Asks the user whether the tree, which holds stale entries, should be
	 * reinitialized.
	 * 
	 * @return true if the user confirms
	 */
	private boolean showStaleTreeMessageToUser() {
		String title = Messages
				.getString("FlexUnit.ErrorStateDataInTreeMessageTitle");
		String message = Messages
				.getString("FlexUnit.ErrorStateDataInTreeMessageContent");
		message = message + "\n" + "\n";
		message = message
				+ Messages
						.getString("FlexUnit.ErrorStateDataInTreeMessageContent1");
		return MessageDialog.openConfirm(getShell(), title, message);
	}

	/**
	 * Filled by FlexUnitUtil.getSelectionDetails together with the three lists below; the lists
	 * are reused across validations rather than recreated.
	 */
	private HashMap<String, HashSet<String>> xmlTestCaseMap = new HashMap<String, HashSet<String>>();

	private ArrayList<String> fCheckedFunctionList = new ArrayList<String>();
	private ArrayList<String> fCheckedTestSuiteClassList = new ArrayList<String>();
	private ArrayList<String> fCheckedTestCaseClassList = new ArrayList<String>();

	private static final int SIZING_SELECTION_PANE_WIDTH = 320;

	/**
	 * Fills the selection lists with the checked methods and classes of the
	 * tree.
	 */
	private void getSelectedFunctionAndTestSuiteClass() {
		FlexUnitUtil.getSelectionDetails(fMethodsTree, fCheckedFunctionList,
				fCheckedTestSuiteClassList, fCheckedTestCaseClassList,
				xmlTestCaseMap);
	}

	/**
	 * The button action which must refresh the Tree and reload the
	 * configuration.
	 * 
	 * @param buttonContainer
	 */
	private void createRefreshControl(Composite buttonContainer) {
		fRefreshButton = new Button(buttonContainer, SWT.PUSH);
		fRefreshButton.setText(Messages
				.getString("FlexUnit.RefreshButtonLabel"));

		GridData gd = new GridData(GridData.FILL_HORIZONTAL
				| GridData.VERTICAL_ALIGN_BEGINNING);
		fRefreshButton.setLayoutData(gd);
		fRefreshButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Always rebuilds the tree, then reloads the last saved file, if any, so the
				// user's checks survive the refresh.
				reInitialize(false, true);
				validatePage();
			}
		});
	}

	/**
	 * Clears all check marks of the tree by passing an empty array, setting
	 * the count to 0.
	 * 
	 * @param buttonContainer
	 */
	private void createDeselectAllButtonControl(Composite buttonContainer) {
		fDeselectAllButton = new Button(buttonContainer, SWT.PUSH);
		fDeselectAllButton.setText(Messages
				.getString("FlexUnit.DeSelectAllButtonLabel"));

		GridData gd = new GridData(GridData.FILL_HORIZONTAL
				| GridData.VERTICAL_ALIGN_BEGINNING);
		fDeselectAllButton.setLayoutData(gd);
		fDeselectAllButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fMethodsTree.setCheckedElements(new Object[0]);
				validatePage();
			}
		});
	}

	/**
	 * 1. Show Up a File browser for user to select a XML file. 2. Reinitialize
	 * the tree if needed. 3. Check the entries of the chosen configuration in
	 * the tree.
	 * 
	 * @param buttonContainer
	 */
	private void createLoadControl(Composite buttonContainer) {
		fLoadButton = new Button(buttonContainer, SWT.PUSH);
		fLoadButton.setText(Messages.getString("FlexUnit.LoadButtonLabel"));

		GridData gd = new GridData(GridData.FILL_HORIZONTAL
				| GridData.VERTICAL_ALIGN_BEGINNING);
		fLoadButton.setLayoutData(gd);
		fLoadButton.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// SWT.MULTI allows several files to be picked, but open() returns only the first
				// path, so only one configuration is loaded.
				FileDialog fileDialog = new FileDialog(getShell(), SWT.MULTI);
				fileDialog.setText(Messages
						.getString("FlexUnit.LoadFileBrowseMessage"));

				String defaultFolderName = ".FlexUnitSettings";
				IPath projectIPath = project.getProject().getLocation();
				IPath defaultConfigFolderIPath = projectIPath
						.append(defaultFolderName);
				if (defaultConfigFolderIPath.toFile().exists()) {
					fileDialog.setFilterPath(defaultConfigFolderIPath
							.toOSString());
				} else {
					fileDialog.setFilterPath(projectIPath.toOSString());
				}

				fileDialog.setFilterExtensions(new String[] { "*.xml" });
				String filePath = fileDialog.open();
				// Reinitialize the tree if needed
				reInitialize(true, false);
				// Load the chosen configuration
				if (filePath != null) {
					SaveAndLoadConfigXML objSaveAndLoadConfigXML = new SaveAndLoadConfigXML(
							project.getProject().getName(), filePath,
							fMethodsTree);
					objSaveAndLoadConfigXML.loadConfigurationXML(
							project.getProject(), true);
				}
				validatePage();
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}

		});
	}

	/**
	 * Creates "Save" Button on the wizard.
	 * 
	 * @param buttonContainer
	 */
	private void createSaveControl(Composite buttonContainer) {
		fSaveButton = new Button(buttonContainer, SWT.PUSH);
		fSaveButton.setText(Messages.getString("FlexUnit.SaveButtonLabel"));

		GridData gd = new GridData(GridData.FILL_HORIZONTAL
				| GridData.VERTICAL_ALIGN_BEGINNING);
		fSaveButton.setLayoutData(gd);
		fSaveButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
				fileDialog.setText(Messages
						.getString("FlexUnit.SaveFileBrowserMessage"));
				// The settings folder is created on demand so the save dialog can open in it; if
				// creation fails the dialog falls back to the project root.
				IFolder defaultConfigFolder = project.getProject().getFolder(
						".FlexUnitSettings");
				if (!defaultConfigFolder.exists()) {
					try {
						defaultConfigFolder.create(false, true, null);
					} catch (CoreException e1) {
						FlexUnitPlugin.log("Exception in creating config Folder: ", e1);
					}					
				}
				if (defaultConfigFolder.exists()) {
					fileDialog.setFilterPath(defaultConfigFolder.getLocation()
							.toOSString());
				} else {
					fileDialog.setFilterPath(project.getProject().getLocation()
							.toOSString());
				}

				if (project instanceof IFlexBasedProject) {
					// A single pattern holding a comma is passed as one filter string; the
					// extension check below accepts either extension regardless of filter.
					fileDialog.setFilterExtensions(new String[] { "*.xml,*.mxml" });
				} else {
					fileDialog.setFilterExtensions(new String[] { "*.xml,*.as" });
				}
				String filePath = fileDialog.open();
				if (filePath != null) {
					ArrayList<String> existingFileNames = new ArrayList<String>(
							2);
					// proper File Name to be fixed from here to carry on
					// generating common XML and output files
					ArrayList<String> filesToBeChecked = new ArrayList<String>();
					String fileNameWithoutExtension = "";
					// validate the naming of the file and check for existance
					// before proceeding
					int lastDotIndex = filePath.lastIndexOf(".");
					if (project instanceof IFlexBasedProject) {
						if (!filePath.toLowerCase().endsWith(".mxml")
								&& !filePath.toLowerCase().endsWith(".xml")) {
							// A name without a recognised extension is used whole as the base,
							// e.g. "Suite.txt" becomes "Suite.txt.xml" and "Suite.txt.mxml".
							fileNameWithoutExtension = filePath;
							// file Name has not extension at the end
							filesToBeChecked.add(filePath + ".mxml");
							filesToBeChecked.add(filePath + ".xml");
						} else {
							// For "C:\p\Suite.mxml" this yields "C:\p\Suite", from which both the
							// application file and the XML file are derived.
							fileNameWithoutExtension = filePath.substring(0,
									lastDotIndex);
							filesToBeChecked.add(fileNameWithoutExtension
									+ ".mxml");
							filesToBeChecked.add(fileNameWithoutExtension
									+ ".xml");
						}

					} else {
						if (!filePath.toLowerCase().endsWith(".as")
								&& !filePath.toLowerCase().endsWith(".xml")) {
							fileNameWithoutExtension = filePath;
							filesToBeChecked.add(filePath + ".as");
							filesToBeChecked.add(filePath + ".xml");
						} else {
							fileNameWithoutExtension = filePath.substring(0,
									lastDotIndex);
							filesToBeChecked.add(fileNameWithoutExtension
									+ ".as");
							filesToBeChecked.add(fileNameWithoutExtension
									+ ".xml");
						}
					}
					boolean canContinue = true;
					for (String fileToBeChecked : filesToBeChecked) {
						if (FlexUnitUtil.isFilePresent(fileToBeChecked)) {
							existingFileNames.add(fileToBeChecked);
						}
					}
					// Both sibling files are checked because the save writes the XML and then the
					// application under the same base name; one confirmation covers overwriting
					// either.
					if (existingFileNames.size() > 0) {
						String messageString = FlexUnitConstants.newLine;
						canContinue = false;
						messageString = messageString
								+ Messages
										.getString("FlexUnit.ConfigSaveMessage1")
								+ FlexUnitConstants.newLine
								+ FlexUnitConstants.newLine
								+ existingFileNames
								+ FlexUnitConstants.newLine
								+ FlexUnitConstants.newLine
								+ Messages
										.getString("FlexUnit.ConfigSaveMessage2")
								+ FlexUnitConstants.newLine
								+ FlexUnitConstants.newLine;
						if (MessageDialog
								.openConfirm(
										getShell(),
										Messages.getString("FlexUnit.ConfigSaveMessageTitle"),
										messageString)) {
							canContinue = true;
						}
					}
					if (canContinue) {
						// user is fine to save
						SaveAndLoadConfigXML objSaveAndLoadConfigXML = new SaveAndLoadConfigXML(
								project.getProject().getName(),
								fileNameWithoutExtension + ".xml", fMethodsTree);
						// The XML is written before the port check, so it is saved even if the
						// application cannot be created below.
						objSaveAndLoadConfigXML.saveConfigurartionXMLData("",
								true);
						lastSavedFileName = getLastSavedFileName(fileNameWithoutExtension);
						// Marks the tree for a rebuild on the next reInitialize(true, ...) call,
						// which then reloads this saved file.
						initialzationNeeed = true;
						// need to create the configuration application
						ArrayList<String> checkedFunctionList = new ArrayList<String>();
						ArrayList<String> checkedTestSuiteClassList = new ArrayList<String>();
						ArrayList<String> checkedTestCaseClassList = new ArrayList<String>();
						HashMap<String, HashSet<String>> xmlTestCaseMap = new HashMap<String, HashSet<String>>();
						FlexUnitUtil.getSelectionDetails(fMethodsTree,
								checkedFunctionList, checkedTestSuiteClassList,
								checkedTestCaseClassList, xmlTestCaseMap);

						// creates the configuration application
						int portNumber = ClientSocketsManager.getInstance().getPort();
						// A port below 1 means no socket is available; returning here also skips
						// the workspace refresh.
						if (portNumber < 1) {
							// cannot create a configuration application
							// without a port number
							return;
						}
						ApplicationCreationUtil.createConfigurationApplication(
								project, checkedFunctionList,
								checkedTestCaseClassList,
								checkedTestSuiteClassList,
								fileNameWithoutExtension, portNumber);
						try {
							// Refreshes the workspace so the newly written files show up as
							// resources in the project.
							project.getProject().refreshLocal(
									IResource.DEPTH_INFINITE,
									new NullProgressMonitor());
						} catch (CoreException e1) {
							FlexUnitPlugin.log(e1.getLocalizedMessage(), e1);
						}
					} else {
						return;
					}
				}

			}

			private String getLastSavedFileName(
					String fileNameWithoutExtension) {
				// last extension would be .xml
				return fileNameWithoutExtension + ".xml";
			}

		});
	}

	private void updateSelectedMethodsLabel() {
		// The argument order is methods, test case classes, then suites; it must match the
		// placeholders of the message key.
		fSelectedMethodsLabel.setText(Messages.format(
				"FlexUnit.SelectedTestCaseMethodTestSuiteClassCount",
				new Object[] { fCheckedFunctionList.size(),
						fCheckedTestCaseClassList.size(),
						fCheckedTestSuiteClassList.size() }));
	}

	/**
	 * Creates the label and the tree listing the test cases and test suites.
	 * 
	 * @param container
	 */
	private void createMethodsTreeControls(Composite container) {
		// The style is passed as a raw int and not as named SWT constants.
		Label label = new Label(container, 16449);
		label.setFont(container.getFont());
		label.setText(Messages
				.getString("FlexUnit.AvailableTestCasesAndTestSuitesLabel"));
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);

		FlexUnitExpandCollapseComposite expandCollapseComposite = new FlexUnitExpandCollapseComposite(
				container, SWT.BORDER);
		GridData spec = new GridData(SWT.FILL, SWT.FILL, true, true);

		spec.widthHint = SIZING_SELECTION_PANE_WIDTH;
		expandCollapseComposite.setLayoutData(spec);
		// Spans 4 columns of the composite's grid layout, which has a single column.
		createSeperator(expandCollapseComposite, 4);

		fMethodsTree = new ContainerCheckedTreeViewer(expandCollapseComposite,
				SWT.NONE);

		gd = new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_BOTH);
		gd.heightHint = 180;
		fMethodsTree.getTree().setLayoutData(gd);
		fMethodsTree.getTree().setFocus();
		fMethodsTree.setLabelProvider(new MethodTreeLabelProvider());
		fMethodsTree.setContentProvider(new MethodsTreeContentProvider(project));
		// The input is a placeholder object; the content provider builds the elements from the
		// project it was given.
		fMethodsTree.setInput(new Object());

		fMethodsTree.collapseAll();
		fMethodsTree.addCheckStateListener(new ICheckStateListener() {

			public void checkStateChanged(CheckStateChangedEvent event) {
				validatePage();
			}
		});
		// Adds the expand and collapse toolbar actions; passing this page lets an expand also
		// reinitialize the tree.
		expandCollapseComposite.setChildTree(fMethodsTree, this);
	}

	/**
	 * Simple Seperator
	 * 
	 * @param parent
	 * @param hSpan
	 * @return
	 */
	private Label createSeperator(Composite parent, int hSpan) {
		Label label = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.BEGINNING;
		gd.heightHint = 1;
		gd.horizontalSpan = hSpan;
		label.setLayoutData(gd);
		return label;
	}

	/**
	 * Replaces the content provider of the tree when reinitialization is
	 * needed (always, or with doOnlyIfNeeded only after a configuration was
	 * saved), then optionally reloads the last saved configuration.
	 */
	@Override
	public void reInitialize(boolean doOnlyIfNeeded,
			boolean lastConfigLoadNeeded) {
		boolean initNeeded = false;
		if (doOnlyIfNeeded) {
			if (initialzationNeeed) {
				initNeeded = true;
			}
		} else {
			initNeeded = true;
		}
		if (initNeeded) {
			// A fresh provider rescans the project; setting it resets the viewer and drops
			// existing check marks before the optional reload restores them.
			fMethodsTree.setContentProvider(new MethodsTreeContentProvider(
					project));

			// lastSavedFileName is null until the first save in this page, so nothing is reloaded
			// before that.
			if (lastConfigLoadNeeded && lastSavedFileName != null) {
				// do the last Configuration loading
				SaveAndLoadConfigXML objSaveAndLoadConfigXML = new SaveAndLoadConfigXML(
						project.getProject().getName(), lastSavedFileName,
						fMethodsTree);
				objSaveAndLoadConfigXML.loadConfigurationXML(
						project.getProject(), true);
			}

		}
		// put back the flag for intialization
		initialzationNeeed = false;
	}

}
