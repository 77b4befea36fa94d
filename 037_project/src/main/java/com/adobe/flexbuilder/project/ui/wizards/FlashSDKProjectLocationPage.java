/*
 * Collects a new project's name, disk location, optional Flex-or-AIR application type and Flash
 * SDK, and passes name and location to the owning wizard as they change. Every widget listener
 * ends in validatePage, which checks name, location, SDK and ActionScript keywords in that order
 * and stops at the first failure. The location text follows the project name until the user types
 * in it or browses, which userModifiedProjectLocation tracks. The default-location flag, last
 * parent folder and app type are read from dialog settings when the controls are built, and
 * rememberState writes them back under the same keys.
 */
package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.ui.widgets.RadioGroup;
import com.adobe.flexbuilder.ui.wizards.FlexBuilderWizardPage;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.sdks.FlashSDKChooserControl;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The wizard page for getting the project name, location and Flash SDK for the new project.
 */
public class FlashSDKProjectLocationPage extends FlexBuilderWizardPage implements IProjectLocationPage {
	
	/**
	 * Created only when the wizard is making a new project; the name label and field are skipped
	 * otherwise.
	 */
	private Text projectName;

	/**
	 * Holds the use-default-location check box, the location text and the browse button.
	 */
	private FlexProjectPanelProjectLocation projectLocationPanel;
	// project location
	private boolean userModifiedProjectLocation = false;
	// Flash SDK chooser control
	protected FlashSDKChooserControl flashSDKChooserControl;
	// flag for whether or not a rogue Apollo SDK choice is allowed
	private boolean showApolloChoice = false;

	// AIR group
	private Button appTypeFlex;
	
	/**
	 * Created only when hasAIRControls is true, with its initial selection always the opposite of
	 * appTypeFlex.
	 */
	private Button appTypeAIR;
	
	/**
	 * Null unless a subclass calls setUseAirConfigDefault; TRUE makes the SDK chooser start in AIR
	 * configuration even without AIR controls.
	 */
	private Boolean isAirConfigDefault = null;

	/**
	 * Parent folder of a user-chosen location, saved by rememberState only when the default
	 * location is off.
	 */
	private String projectParentPathString;
	// =============================================================================================
	// Constructor
	// =============================================================================================

	/**
	 * Constructor for the <code>FlashSDKProjectLocationPage</code> wizard page.
	 *
	 * @param pageName The page name.
	 */
	public FlashSDKProjectLocationPage(String pageName) {
		super(pageName);

		setTitle(FlexProjectUI.getString("wizard.createFlexProjectTitle"));
		setDescription(FlexProjectUI.getString("wizard.projectLocationPageDescription"));

		// The page starts incomplete; createControl runs the first real validation once the
		// widgets exist.
		setPageComplete(false);
	}
	
	/**
	 * Returns a fixed localized label, whatever name was passed to the constructor.
	 */
	public String getPageName() {
		return FlexProjectUI.getString("wizard.FlexProjectServerTypePage.pageInfo.name");
	}
	
	/**
	 * Only stored here; it takes effect in createFlashSDKChooserGroup, so it must be called before
	 * createControl.
	 */
	public void setApolloChoiceVisible(boolean show) {
		this.showApolloChoice = show;
	}
	
	// =============================================================================================
	// UI Creation
	// =============================================================================================

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl
	 */
	public void createControl(Composite parent) {
		initializeWizardDescription();
		initializeDialogUnits(parent);

		Composite parentComposite = new Composite(parent, SWT.NONE);
		parentComposite.setFont(parent.getFont());
		// Dialog units are set up again for the new child composite.
		initializeDialogUnits(parentComposite);

		// create a composite with standard margins and spacing
		parentComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		parentComposite.setLayout(new GridLayout(1, false));

		// ---------------------------------------------------------------------
		// Controls
		// ---------------------------------------------------------------------
		createControlGroups(parentComposite);

		Dialog.applyDialogFont(parentComposite);
		
		setLocationControlsEnablement();
		// Completion reflects the real validation result, but the messages that validation sets
		// are cleared right after, so the page opens showing its description.
		setPageComplete(validatePage());
		// Show description on opening
		setErrorMessage(null);
		setMessage(null);

		// The name field exists only for new projects, so focus is set only then.
		if (getASWizard().isNewProject()) {
			projectName.setFocus();
		}

		setControl(parentComposite);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.DialogPage#dispose()
	 */
	public void dispose() {
		// Dispose chooser control's widgets
		if (flashSDKChooserControl != null) {
			// The chooser's control is disposed explicitly, guarded against double disposal,
			// before the page's own widgets.
			Control sdkControl = flashSDKChooserControl.getControl();
			if (sdkControl != null && !sdkControl.isDisposed()) {
				sdkControl.dispose();
			}
		}
		
		super.dispose();
	}
	
	protected void initializeWizardDescription() {
	}

	/**
	 * Order matters: createFlashSDKChooserGroup reads appTypeAIR, so the AIR radio buttons must
	 * exist before the SDK chooser is built.
	 */
	protected void createControlGroups(Composite parent) {
		createProjectNameControls(parent);
		createProjectLocation(parent);
		if (hasAIRControls()){
			createAIRControls(parent);
		}
		createFlashSDKChooserGroup(parent);
	}

	protected void createProjectNameControls(Composite composite) {	
		Composite projNameContainer = new Composite(composite, SWT.NONE);
		projNameContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		projNameContainer.setLayout(new GridLayout(2, false));
		
		// project name
		if (getASWizard().isNewProject()) {
			Label label = new Label(projNameContainer, SWT.LEFT);
			label.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.projectNameLabel"));
			label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

			projectName = new Text(projNameContainer, SWT.SINGLE | SWT.BORDER);
			projectName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			projectName.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					// A name edit pushes the name to the wizard, recomputes the location unless
					// the user set one, then revalidates.
					getASWizard().setProjectName(getProjectName());
					updateProjectLocation();
					setPageComplete(validatePage());
				}
			});
		}
	}

	protected void createProjectLocation(Composite composite) {
		projectLocationPanel = new FlexProjectPanelProjectLocation();
		projectLocationPanel.createControl(composite);

		// attach listener for default location check box.  if it changes,
		// we'll change the contents of the text box accordingly
		projectLocationPanel.getDefaultLocation().addSelectionListener(new SelectionAdapter() {
			// Toggling the check box refills the text with the default location when it becomes
			// checked.
			public void widgetSelected(SelectionEvent e) {
				setLocationControlsEnablement();
				setPageComplete(validatePage());
			}
		});

		String useDefaultLocStr = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.use.default.location");
		// A missing setting means use the default location; any stored string other than "true",
		// in any letter case, parses to false.
		boolean useDefaultLoc = (useDefaultLocStr == null) ? true : Boolean.valueOf(useDefaultLocStr).booleanValue();

		projectLocationPanel.getDefaultLocation().setSelection(useDefaultLoc);

		if (!useDefaultLoc) {
			// The last parent folder is restored only when the default location is off.
			String temp = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.project.parent");
			if (temp != null) {
				projectLocationPanel.getLocationText().setText(temp);
			}
		}

		// This listener is added after the restored text is set, so restoring does not mark the
		// location as user-modified.
		projectLocationPanel.getLocationText().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Any text change sets the flag, including setText calls made by this class;
				// callers that regenerate the text reset it to false afterwards.
				userModifiedProjectLocation = true;
				IPath newLocation = new Path(projectLocationPanel.getLocationText().getText());

				getASWizard().setProjectLocation(getProjectLocation());
				// A location equal to the default clears the parent; otherwise the parent is the
				// typed path minus its last segment, for example /work/projects/Demo gives
				// /work/projects.
				if (PathUtils.arePathsEqual(FlexProjectCore.getDefaultProjectLocation(), newLocation)) {
					setProjectParent("");
				} else {
					setProjectParent(newLocation.toOSString());
				}
				
				setPageComplete(validatePage());
			}
		});

		projectLocationPanel.getLocationButton().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				userModifiedProjectLocation = true;
				// The browse dialog starts from the typed text, else from getProjectLocation, else
				// from ProjectLocationPage's initial parent when getProjectLocation returns null
				// for a default location.
				String textProjLoc = projectLocationPanel.getLocationText().getText();
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				dialog.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.projectLocationSelectionDialogTitle"));
				dialog.setMessage(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.location.directory.message"));

				IPath projectLocation;
				if(!"".equals(textProjLoc))
					projectLocation = new Path(textProjLoc);
				else
					projectLocation = getProjectLocation();
				if (projectLocation == null) {
					projectLocation = ProjectLocationPage.getInitialProjectParentPath(projectLocationPanel.getDefaultLocation().getSelection());
				}

				// walk up to the nearest existing directory
				File projectLocationFile = projectLocation.toFile();
				// Walks up until a directory exists: for /a/b/c where only /a exists this ends at
				// /a; if no ancestor exists, the loop ends at null and the raw path string is
				// used.
				while (projectLocationFile != null && !projectLocationFile.exists())
				{
					projectLocationFile = projectLocationFile.getParentFile();
				}

				String initialDir = projectLocationFile == null ? projectLocation.toOSString() : projectLocationFile.getAbsolutePath();
				dialog.setFilterPath(initialDir);

				// open returns null on cancel, leaving the text unchanged; a chosen folder goes
				// through setText and so fires the modify listener above.
				String newLocation = dialog.open();
				if (newLocation != null) {
					if (projectLocationPanel.getLocationText() != null && !projectLocationPanel.getLocationText().isDisposed()) {
						projectLocationPanel.getLocationText().setText(newLocation);
						setPageComplete(validatePage());
					}
				}
			}
		});
	}

	protected void createFlashSDKChooserGroup(Composite parent) {
		flashSDKChooserControl = new FlashSDKChooserControl();
		if (showApolloChoice) {
			flashSDKChooserControl.setApolloChoiceVisible(true);
		}
		// && binds tighter than ||, so AIR configuration is used when AIR controls exist and AIR
		// is selected, or when the subclass default is TRUE; appTypeAIR is read only when
		// hasAIRControls is true.
		flashSDKChooserControl.setUseApolloConfig(hasAIRControls() && appTypeAIR.getSelection() || (isAirConfigDefault != null && isAirConfigDefault));
		flashSDKChooserControl.setShowInfoText(true);
		Control control = flashSDKChooserControl.createControl(parent);
		
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL); 
		gridData.horizontalSpan = 3;
		gridData.verticalIndent = 6;
		control.setLayoutData(gridData);
		
		// The chooser notifies its observers when its state changes, and each notice triggers
		// revalidation.
		flashSDKChooserControl.addObserver(new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				setPageComplete(validatePage());
			}
		});
	}
	
	/**
	 * Called after an app-type switch: it hides the Apollo choice whatever showApolloChoice says,
	 * and AIR configuration then follows only the radio buttons, ignoring isAirConfigDefault.
	 */
	private void updateSDKChooserControl() {
		// remove Apollo choice
		flashSDKChooserControl.setApolloChoiceVisible(false);
		
		// update Apollo configuration enablement
		flashSDKChooserControl.setUseApolloConfig(hasAIRControls() && appTypeAIR.getSelection());
		
		// enable chooser control
		flashSDKChooserControl.getControl().setEnabled(true);
	}
	
	// =============================================================================================
	// Page Handlers
	// =============================================================================================

	/**
	 * Sets enablement of controls based on if default location is being used or not.
	 */
	protected void setLocationControlsEnablement() {
		// Existing projects have no location to manage here, so nothing is enabled or refilled.
		if (!getASWizard().isNewProject()) {
			return;
		}

		projectLocationPanel.setLocationControlsEnablement();
		if (projectLocationPanel.getDefaultLocation().getSelection()) {
			// The default location is rebuilt from the current name; the flag is reset afterwards
			// because setText fired the modify listener, which set it to true.
			projectLocationPanel.getLocationText().setText(ProjectLocationPage.createProjectLocation(getProjectName(), true));
			userModifiedProjectLocation = false;
		}
	}
	
	public void updateProjectLocation() {
		if (projectLocationPanel.getLocationText() != null && !projectLocationPanel.getLocationText().isDisposed()) {
			// A user-chosen location is kept as typed and only passed to the wizard again;
			// otherwise it is regenerated from the name and the check box state.
			if (userModifiedProjectLocation) {
                getASWizard().setProjectLocation(getProjectLocation());
				return;
			}

			String newLocation = ProjectLocationPage.createProjectLocation(getProjectName(), projectLocationPanel.getDefaultLocation().getSelection());
			projectLocationPanel.getLocationText().setText(newLocation);

			// Reset after setText, whose modify listener set the flag to true.
			userModifiedProjectLocation = false;
		}
	}

	/**
	 * Checks that the given page has a valid value.
	 *
	 * @return The page validation status.
	 */
	protected boolean validatePage() {
		// All earlier messages are cleared first so a fixed problem leaves no stale error or
		// warning behind.
		setErrorMessage(null);
		setMessage(null, WizardPage.WARNING);
		setMessage(null, WizardPage.INFORMATION);
		
		// check project name
		if (getASWizard().isNewProject() && !validateProjectName()) {
			return false;
		}
				
		// check project location
		if (getASWizard().isNewProject()) {
			IStatus locationStatus = validateProjectLocation();
			if (!validateStatus(locationStatus)) {
				return false;
			}
		}
		
		// check Flex SDK
		if (!validateFlashSDK()) {
			return false;
		}
		// reject project names that are ActionScript keywords
		if(getASWizard().isNewProject() && CMFactory.getASIdentifierAnalyzer().isKeyword(getProjectName())){
			setErrorMessage(FlexProjectUI.getString("ProjectLocationWizardPage.error.keywordInName"));
			return false;
		}
		
		return true;
	}
	
	protected boolean validateFlashSDK() {
		// validateStatus, inherited from the base page, decides whether the chooser's status
		// counts as passing.
		IStatus sdkStatus = flashSDKChooserControl.validate();
		if (!validateStatus(sdkStatus)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Sets the project location.
	 * @param text The location to set.
	 * @param b Whether the location has been modified by the user.
	 */
	public void setProjectLocation(String text, boolean b) {
		userModifiedProjectLocation = b;
		projectLocationPanel.getLocationText().setText(text);
		// Unchecking the default box stops setLocationControlsEnablement from overwriting the text
		// just set.
		projectLocationPanel.getDefaultLocation().setSelection(false);
		setLocationControlsEnablement();
	}
	
	/**
	 * Gets the name of the project.
	 *
	 * @return The name of the project.
	 */
	protected String getProjectName() {
		// Surrounding whitespace is ignored: " Demo " becomes "Demo".
		return projectName.getText().trim();
	}

	protected FlexProjectPanelProjectLocation getProjectLocationGroup() {
		return projectLocationPanel;
	}

	/**
	 * Returns null when the text equals the workspace root plus the name; for workspace /ws and
	 * name Demo, /ws/Demo gives null and /other/Demo is returned as is. With an empty name, the
	 * text is compared against the workspace root itself.
	 */
	protected IPath getProjectLocation() {
		// location
		String name = getProjectName();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IPath defaultWorkspacePath = workspace.getRoot().getLocation();
		if (name != null && name.length() > 0) {
			defaultWorkspacePath = defaultWorkspacePath.append(name);
		}

		IPath location = new Path(projectLocationPanel.getLocationText().getText());
		if (PathUtils.arePathsEqual(defaultWorkspacePath, location)) {
			return null;
		}
		return location;
	}
	
	private void setProjectParent(String childPathString) {
		Path childPath = new Path(childPathString);
		// Keeps everything but the last segment, in OS path form.
		projectParentPathString = childPath.removeLastSegments(1).toOSString();
	}
	
	public void setProjectParent(IPath path) {
		// Unlike the private overload, the given path is stored whole, with no segment removed.
		projectParentPathString = path.toOSString();
	}
	
	/**
	 * The app-type key stores whether Flex is selected, so a stored true restores the Flex radio
	 * on the next run.
	 */
	public void rememberState() {
		// location
		FlexBuilderProjectUI.getDefault().getDialogSettings().put("com.adobe.flexbuilder.project.ui.use.default.location", projectLocationPanel.getDefaultLocation().getSelection());
		if (!projectLocationPanel.getDefaultLocation().getSelection()) {
			FlexBuilderProjectUI.getDefault().getDialogSettings().put("com.adobe.flexbuilder.project.ui.last.project.parent", projectParentPathString);
		}

		if (hasAIRControls()){
			// App type (AIR or Flex)
			FlexBuilderProjectUI.getDefault().getDialogSettings().put("com.adobe.flexbuilder.project.ui.last.apptype", appTypeFlex.getSelection());
		}

	}
	
	protected AbstractActionScriptProjectWizard getASWizard() {
		// The page must be hosted by an AbstractActionScriptProjectWizard; any other wizard makes
		// this cast throw ClassCastException.
		return (AbstractActionScriptProjectWizard)getWizard();
	}
	
	public void applySettings(IMutableActionScriptProjectSettings settings) {
		// Does nothing if the controls were never created; otherwise the SDK choice is saved and
		// the target player is set to the minimum for that SDK.
		if (flashSDKChooserControl != null) {
			flashSDKChooserControl.saveToProjectSettings(settings);
			settings.setTargetPlayerVersion(ActionScriptProjectSettings.USE_MINIMUM_PLAYER_FOR_SDK);
		}
	}
	
	public void update() {
		updateProjectLocation();
	}

   public IStatus validateProjectLocation() {
		// Gathers the page's current state and passes it to the shared static check in
		// ProjectLocationPage.
		IPath projectLocation = getProjectLocation();
		String projectName = getProjectName();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IActionScriptProject thisASProject = getASWizard().getActionScriptProject(false);
		String projectLocationText = projectLocationPanel.getLocationText().getText();
		boolean useDefaultLocation = projectLocationPanel.getDefaultLocation().getSelection();
		// Delegate to the shared static validation in ProjectLocationPage.
	   return ProjectLocationPage.validateProjectLocationWithParams(projectLocation, projectName, workspace,
				thisASProject, getASWizard(), 
				isCurrentPage(), projectLocationText, useDefaultLocation);
	}

	private boolean validateProjectName() {
		String projectName = getProjectName();
		return ProjectLocationPage.validateProjectNameWithParams(projectName, this, getASWizard());
	}
	
	public IFlexSDK getSelectedSDK() {
		// Null until createControl has built the chooser.
		if (flashSDKChooserControl != null) {
			return flashSDKChooserControl.getFlashSDK();
		} else {
			return null;
		}
	}
    
    protected void setUseAirConfigDefault(boolean useAirConfigDefault) {
		// Must be called before createControl for it to affect the SDK chooser's initial
		// configuration.
		isAirConfigDefault = new Boolean(useAirConfigDefault);
	}
    
	protected boolean hasAIRControls (){
		return getASWizard().hasAIRControls();
	}
	
	protected void createAIRControls(Composite composite){
		// AIR
		Group group = new Group(composite, SWT.NONE);
		group.setText(FlexProjectUI.getString("wizard.air.label"));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setLayout(new GridLayout(1, false));

		RadioGroup appTypeGroup = new RadioGroup(group);
		appTypeGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		appTypeGroup.setLayout(new GridLayout(1, false));

		String useDefaultStr = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.apptype");
		// A missing setting selects Flex; the stored value is the Flex selection that
		// rememberState saved.
		boolean useDefault = (useDefaultStr == null) ? true : Boolean.valueOf(useDefaultStr).booleanValue();

		Image flexProjectIcon = FlexImageDatabase.get("C_FlexProject_md_trans.png");
		appTypeFlex = appTypeGroup.addIconRadioButton(FlexProjectUI.getString("wizard.air.flex"), flexProjectIcon);
		appTypeFlex.setSelection(useDefault);

		appTypeFlex.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each radio's handler updates the wizard's project kind, resets the SDK chooser
				// for that kind, then revalidates.
				applyAppSelection();
				updateSDKChooserControl();
				setPageComplete(validatePage());
			}

		});

		Image airProjectIcon = FlexImageDatabase.get("C_ApolloProject_md.png");
		appTypeAIR = appTypeGroup.addIconRadioButton(FlexProjectUI.getString("wizard.air.air"), airProjectIcon);
		appTypeAIR.setSelection(!useDefault);
		appTypeAIR.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				applyAppSelection();
				updateSDKChooserControl();
				setPageComplete(validatePage());
			}
		});

		// Applies the restored selection to the wizard at once, so its project kind matches the
		// radio state before the user clicks anything.
		applyAppSelection();
	}
	
	protected void applyAppSelection(){
		// Flex selected tells the wizard to create an ActionScript project; AIR selected tells it
		// not to.
		if (appTypeFlex.getSelection()) {
			getASWizard().setCreatesASProject(true);
		} else {
			getASWizard().setCreatesASProject(false);
		}
	}
}
