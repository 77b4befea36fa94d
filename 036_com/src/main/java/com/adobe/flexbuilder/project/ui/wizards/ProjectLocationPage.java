package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.internal.AIRBasedProjectDelegate;
import com.adobe.flexbuilder.project.fxp.ProjectImportUtility;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.SelectServerTypeControl;
import com.adobe.flexbuilder.ui.widgets.RadioGroup;
import com.adobe.flexbuilder.ui.wizards.FlexBuilderWizardPage;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.sdks.FlexSDKChooserControl;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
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
 * Main wizard page in the Flex project creation wizard. Adds project name and
 * location controls.
 */
public class ProjectLocationPage extends FlexBuilderWizardPage implements
	IProjectLocationPage
{

	/*===================================================================*
	 * Member Variables
	 *===================================================================*/
	private Text projectName;

	protected SelectServerTypeControl serverTypeControl;

	/**
	 * UI group widget for the project location
	 */
	private FlexProjectPanelProjectLocation projectLocationPanel;

	/**
	 * Whether user has edited the project location during wizard operation.
	 */
	private boolean userModifiedProjectLocation = false;

	/**
	 * Widget for choosing the Flex SDK
	 */
	protected FlexSDKChooserControl flexSDKChooserControl;

	/**
	 * visibility of Apollo choice on the FlexSDKChooserControl
	 */
	private boolean showApolloChoice = false;

	/**
	 * Adobe Flex Application
	 */
	private Button appTypeFlex;

	/**
	 * Adobe AIR Application
	 */
	private Button appTypeAIR;

	/**
	 * Whether the page initially loaded with an AIR default
	 */
	private Boolean isAirConfigDefault = null;

	// //////////////////////////////////////////////////////////////////////
	// Constants
	// //////////////////////////////////////////////////////////////////////
	private static final String ECLIPSE_PROJECT_DESC = ".project"; //$NON-NLS-1$

	private static final char DOLLAR_SIGN = '$';

	private static final char UNDERSCORE = '_';

	private static final char FULL_STOP = '.';

	private static final char DASH = '-';

	private static final char SPACE = ' ';

	/**
	 * Location of the project parent, stored as an OS-specific string.
	 */
	private String projectParentPathString;

	public ProjectLocationPage(final String pageName)
	{
		super(pageName);
		setTitle(FlexProjectUI.getString("wizard.createFlexProjectTitle")); //$NON-NLS-1$
		setDescription(FlexProjectUI
			.getString("wizard.projectLocationPageDescription")); //$NON-NLS-1$
		setPageComplete(false);
	}

	public String getPageName()
	{
		return FlexProjectUI
			.getString("wizard.FlexProjectServerTypePage.pageInfo.name"); //$NON-NLS-1$
	}

	public void setApolloChoiceVisible(boolean show)
	{
		showApolloChoice = show;
	}

	public void createControl(final Composite parent)
	{
		initializeWizardDescription();

		initializeDialogUnits(parent);

		final Composite p = new Composite(parent, SWT.NONE);
		p.setFont(parent.getFont());
		initializeDialogUnits(p);
		p.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		p.setLayout(new GridLayout(1, false));
		createControlGroups(p);
		Dialog.applyDialogFont(p);
		setLocationControlsEnablement();
		// Errors are cleared after the first validation so a fresh page opens without error text,
		// though completion still reflects the check.
		setPageComplete(validatePage());
		setErrorMessage(null);
		setMessage(null);

		// Default focus on the name field for new projects. Updating the name
		// will change location path
		if (getASWizard().isNewProject())
		{
			projectName.setFocus();
		}
		
		setControl(p);
	}

	/**
	 * @see org.eclipse.jface.dialogs.DialogPage#dispose()
	 */
	@Override
	public void dispose()
	{
		// dispose the SDK chooser's control if it has not been disposed yet
		if (flexSDKChooserControl != null)
		{
			Control sdkControl = flexSDKChooserControl.getControl();
			if (sdkControl != null && !sdkControl.isDisposed())
			{
				sdkControl.dispose();
			}
		}
		super.dispose();
	}
	
	protected void initializeWizardDescription()
	{
	}

	protected void createControlGroups(final Composite p)
	{
		createProjectNameControls(p);
		createProjectLocation(p);

		if (this.hasAIRControls())
		{
			createAIRControls(p);
		}
		
		createFlexSDKChooserGroup(p);
	}

	/**
	 * Builds the project name label and text field for new projects.
	 */
	protected void createProjectNameControls(final Composite composite)
	{
		final Composite projNameContainer = new Composite(composite, SWT.NONE);
		projNameContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		projNameContainer.setLayout(new GridLayout(2, false));

		if (getASWizard().isNewProject())
		{
			// new project label
			final Label label = new Label(projNameContainer, SWT.LEFT);
			label
				.setText(FlexProjectUI
					.getString("NewActionScriptProjectWizardPage.projectNameLabel")); //$NON-NLS-1$
			label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

			projectName = new Text(projNameContainer, SWT.SINGLE | SWT.BORDER);
			projectName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			// add modify listener after building widgets
			projectName.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					getASWizard().setProjectName(getProjectName());
					updateProjectLocation();

					setPageComplete(validatePage());
				}
			});
		}
	}

	/**
	 * build up the project location group of widgets.
	 * 
	 * @param composite
	 *            - The parent composite.
	 */
	protected void createProjectLocation(final Composite composite)
	{
		// build up the location panel
		projectLocationPanel = new FlexProjectPanelProjectLocation();
		projectLocationPanel.createControl(composite);
		// add listener to keep the use default location button and the
		// enablement of the controls in sync
		projectLocationPanel.getDefaultLocation().addSelectionListener(
			new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					setLocationControlsEnablement();
					setPageComplete(validatePage());
				}
			});
		final String useDefaultLocStr = FlexBuilderProjectUI.getDefault()
			.getDialogSettings().get(
				"com.adobe.flexbuilder.project.ui.use.default.location"); //$NON-NLS-1$
		// A missing setting means the default location is used; any stored value other than "true"
		// turns it off.
		final boolean useDefaultLoc = useDefaultLocStr == null ? true
			: Boolean.valueOf(useDefaultLocStr).booleanValue();
		projectLocationPanel.getDefaultLocation().setSelection(useDefaultLoc);
		if (!useDefaultLoc)
		{
			final String temp = FlexBuilderProjectUI.getDefault()
				.getDialogSettings().get(
					"com.adobe.flexbuilder.project.ui.last.project.parent"); //$NON-NLS-1$
			if (temp != null)
			{
				projectLocationPanel.getLocationText().setText(temp);
			}
		}
		// Setup a listener to let us know when the user has modified the text.
		// If so, we need to stop updating the project location to reflect the
		// project name.
		projectLocationPanel.getLocationText().addModifyListener(
			new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					// Any edit, including the programmatic setText calls elsewhere, marks the
					// location as user-modified; code that recomputes it resets the flag straight
					// after setText.
					userModifiedProjectLocation = true;
					final IPath newLocation = new Path(projectLocationPanel
						.getLocationText().getText());
					getASWizard().setProjectLocation(getProjectLocation());

					// Typing the default location clears the remembered parent (removing one
					// segment from an empty path still yields an empty path); any other location
					// stores its parent, e.g. "/work/app" stores "/work".
					if (PathUtils.arePathsEqual(FlexProjectCore
						.getDefaultProjectLocation(), newLocation))
					{
						setProjectParent(""); //$NON-NLS-1$
					}
					else
					{
						setProjectParent(newLocation.toOSString());
					}

					setPageComplete(validatePage());
				}
			});
		projectLocationPanel.getLocationButton().addSelectionListener(
			new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					userModifiedProjectLocation = true;
					final String textProjLoc = projectLocationPanel
						.getLocationText().getText();
					final DirectoryDialog dialog = new DirectoryDialog(
						getShell());
					dialog
						.setText(FlexProjectUI
							.getString("NewActionScriptProjectWizardPage.projectLocationSelectionDialogTitle")); //$NON-NLS-1$
					dialog
						.setMessage(FlexProjectUI
							.getString("wizard.FlexProjectSettingsPage.location.directory.message")); //$NON-NLS-1$

					IPath projectLocation;
					if (!"".equals(textProjLoc)) //$NON-NLS-1$
					{
						projectLocation = new Path(textProjLoc);
					}
					else
					{
						projectLocation = getProjectLocation();
					}

					// getProjectLocation returns null for the default workspace location, so fall
					// back to the initial parent path.
					if (projectLocation == null)
					{
						projectLocation = getInitialProjectParentPath();
					}

					File projectLocationFile = projectLocation.toFile();
					// Climbs to the nearest existing ancestor so the directory dialog opens
					// somewhere real; if none exists the path string itself is used.
					while (projectLocationFile != null
						&& !projectLocationFile.exists())
					{
						projectLocationFile = projectLocationFile
							.getParentFile();
					}

					final String initialDir = projectLocationFile == null ? projectLocation
						.toOSString()
						: projectLocationFile.getAbsolutePath();
					dialog.setFilterPath(initialDir);

					final String newLocation = dialog.open();

					// The text widget may have been disposed while the modal dialog was open, so
					// it is checked before being written.
					if (newLocation != null
						&& projectLocationPanel.getLocationText() != null
						&& !projectLocationPanel.getLocationText().isDisposed())
					{
						projectLocationPanel.getLocationText().setText(
							newLocation);

						setPageComplete(validatePage());
					}
				}
			});
	}

	/**
	 * Create the group for the Flex SDK drop-down.
	 */
	protected void createFlexSDKChooserGroup(final Composite parent)
	{
		// create and configure the SDK chooser control
		flexSDKChooserControl = new FlexSDKChooserControl(getFlexSDKFilter());
		if (showApolloChoice)
		{
			flexSDKChooserControl.setApolloChoiceVisible(true);
		}
		// && binds tighter than ||, so AIR config is used when the AIR radio is selected, or when
		// the page was set up with an AIR default; the Boolean is null until
		// setUseAirConfigDefault is called.
		flexSDKChooserControl
			.setUseApolloConfig(this.hasAIRControls()
				&& appTypeAIR.getSelection() || isAirConfigDefault != null
				&& isAirConfigDefault);

		if (getWizard() instanceof FlashCatalystProjectWizard)
		{
			flexSDKChooserControl.setFlashCatalystCompatibilityMode(true);
		}

		flexSDKChooserControl.setShowInfoText(true);

		// create the control
		Control control = flexSDKChooserControl.createControl(parent);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 3;
		gridData.verticalIndent = 6;
		control.setLayoutData(gridData);

		// observe it so that we can validate ourselves as needed
		flexSDKChooserControl.addObserver(new Observer()
		{
			public void update(Observable o, Object arg)
			{
				setPageComplete(validatePage());
			}
		});
	}

	private void updateSDKChooserControl()
	{
		flexSDKChooserControl.setFlexSDKFilter(getFlexSDKFilter());
		flexSDKChooserControl.setApolloChoiceVisible(false);
		// Unlike initial creation, the AIR default is ignored here and only the current radio
		// selection counts.
		flexSDKChooserControl.setUseApolloConfig(this.hasAIRControls()
			&& appTypeAIR.getSelection());
		flexSDKChooserControl.getControl().setEnabled(true);
	}

	/**
	 * @return the filter that SDKs should match in the control
	 */
	protected IFlexSDKFilter getFlexSDKFilter()
	{
		final IFlexSDKFilter filter;
		// AIR selection takes precedence over the Catalyst wizard filter.
		if (this.hasAIRControls() && appTypeAIR.getSelection())
		{
			filter = AIRBasedProjectDelegate.APOLLO_SDK_FILTER;
		}
		else if (getWizard() instanceof FlashCatalystProjectWizard)
		{
			filter = FlashCatalystProjectWizard.CATALYST_SDK_FILTER;
		}
		else
		{
			filter = getASWizard().getFlexSDKFilter();
		}
		return filter;
	}

	/**
	 * This method ensures the enablement for controls in the location group are
	 * consistent with the checkbox for default location.
	 */
	protected void setLocationControlsEnablement()
	{
		// If this is opened from the properties dialog
		// we are not changing the location.
		if (!getASWizard().isNewProject())
		{
			return;
		}

		projectLocationPanel.setLocationControlsEnablement();

		// if the user has selected use the default location, then the text
		// field should display the computed value.
		if (projectLocationPanel.getDefaultLocation().getSelection())
		{
			projectLocationPanel.getLocationText().setText(
				createProjectLocation(getProjectName()));
			// Reset after setText because the location text listener just set the flag to true.
			userModifiedProjectLocation = false;
		}
	}

	/**
	 * Updates the project location. If the user has modified the location, it
	 * is passed on to the wizard; otherwise the location text is recomputed
	 * from the project name.
	 */
	public void updateProjectLocation()
	{
		if (projectLocationPanel.getLocationText() == null
			|| projectLocationPanel.getLocationText().isDisposed())
		{
			return;
		}

		if (userModifiedProjectLocation)
		{
			getASWizard().setProjectLocation(getProjectLocation());
		}
		else
		{
			final String newLocation = createProjectLocation(getProjectName());
			projectLocationPanel.getLocationText().setText(newLocation);
			// Same reset: setText above fired the modify listener, which set the flag.
			userModifiedProjectLocation = false;
		}
	}

	/**
	 * Get the project location based on the initial parent path and the
	 * project name.
	 * 
	 * @param projectName
	 *            The project name.
	 * @return The project location.
	 */
	protected String createProjectLocation(final String projectName)
	{
		// With no name the location is just the parent, so the field shows the parent folder while
		// the name is empty.
		if (projectName == null || projectName.length() == 0)
		{
			return getInitialProjectParentPath().toOSString();
		}
		final IPath parent = getInitialProjectParentPath();
		// An empty parent (no remembered parent that still exists) gives an empty location instead
		// of a bare project name.
		if (parent.segmentCount() == 0)
		{
			return "";//$NON-NLS-1$
		}
		return getInitialProjectParentPath().append(projectName).toOSString();
	}

	/**
	 * Get the initial value for the parent of the project. If the default
	 * location is not being used, the last remembered parent is used if it
	 * still exists; otherwise the default parent path is returned.
	 * 
	 * @return The initial parent of the project
	 */
	protected IPath getInitialProjectParentPath()
	{
		if (!projectLocationPanel.getDefaultLocation().getSelection())
		{
			final String lastParent = FlexBuilderProjectUI.getDefault()
				.getDialogSettings().get(
					"com.adobe.flexbuilder.project.ui.last.project.parent"); //$NON-NLS-1$
			if (lastParent != null)
			{
				final Path lastParentPath = new Path(lastParent);
				// only use this if it still exists
				if (lastParentPath.toFile().exists())
				{
					return lastParentPath;
				}
			}
			// The remembered parent is dropped when missing or deleted, leaving the location blank
			// for the user to fill in.
			return new Path(""); //$NON-NLS-1$
		}
		return getDefaultProjectParentPath();
	}

	/**
	 * Returns the default project parent path.
	 */
	protected IPath getDefaultProjectParentPath()
	{
		return FlexProjectCore.getDefaultProjectLocation();
	}

	/**
	 * Validates the page.
	 * 
	 * @return true if the page has been properly filled out.
	 */
	protected boolean validatePage()
	{
		// All messages are cleared first, so only the first failing check below leaves its message
		// shown.
		setErrorMessage(null);
		setMessage(null, IMessageProvider.WARNING);
		setMessage(null, IMessageProvider.INFORMATION);
		if (getASWizard().isNewProject() && !validateProjectName())
		{
			return false;
		}

		if (getASWizard().isNewProject())
		{
			final IStatus locationStatus = validateProjectLocation();
			if (!validateStatus(locationStatus))
			{
				return false;
			}
		}

		if (!validateFlexSDK())
		{
			return false;
		}

		// Repeats the keyword check already done in validateProjectName, with a different message
		// key.
		if (getASWizard().isNewProject() && CMFactory.getASIdentifierAnalyzer().isKeyword(getProjectName()))
		{
			setErrorMessage(FlexProjectUI
				.getString("ProjectLocationWizardPage.error.keywordInName")); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/**
	 * Check that the Flex SDK is configured properly
	 */
	protected boolean validateFlexSDK()
	{
		return validateStatus(flexSDKChooserControl.validate());
	}

	/**
	 * Method for setting the location of the project. This also allows for
	 * setting of manually specified location.
	 * 
	 * @param location
	 *            - the project path
	 * @param modified
	 *            - state of whether the user has modified the locationpath
	 */
	public void setProjectLocation(final String location,
		final boolean modified)
	{
		userModifiedProjectLocation = modified;
		// setText fires the modify listener, so the modified flag set above is then forced to
		// true.
		projectLocationPanel.getLocationText().setText(location);
		// Unchecking the default box before updating enablement keeps the custom location text
		// from being overwritten with the computed one.
		projectLocationPanel.getDefaultLocation().setSelection(false);

		// the enablement of the workspace and location radio buttons need to be
		// adjusted
		// with the change of the supplied location string in order for the
		// controls to
		// represent the correct logic of disablement.
		setLocationControlsEnablement();
	}

	/**
	 * Return projectname from the name text field.
	 */
	protected String getProjectName()
	{
		// Trimmed, so names with only spaces count as empty; for existing projects the name field
		// is not created, so the existing project's name is used.
		if (projectName == null)
		{
			return getASWizard().getProjectName();
		}
		return projectName.getText().trim();
	}

	protected FlexProjectPanelProjectLocation getProjectLocationGroup()
	{
		return this.projectLocationPanel;
	}

	/**
	 * Return the IPath of the passed project location.
	 */
	protected IPath getProjectLocation()
	{
		String name = getProjectName();
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IPath defaultWorkspacePath = workspace.getRoot().getLocation();

		// With an empty name the comparison is against the workspace root itself, so a location
		// text equal to the root also yields null.
		if (name != null && name.length() > 0)
		{
			defaultWorkspacePath = defaultWorkspacePath.append(name);
		}

		final IPath location = new Path(projectLocationPanel.getLocationText()
			.getText());

		// Returns null when the typed location equals the workspace root plus the project name, so
		// callers treat "inside the workspace" as the default location rather than an explicit
		// one.
		if (PathUtils.arePathsEqual(defaultWorkspacePath, location))
		{
			// null marks the default workspace location
			return null;
		}
		else
		{
			return location;
		}
	}

	/**
	 * Sets the parent directory of chosen project location path.
	 */
	private void setProjectParent(final String childPathString)
	{
		final Path childPath = new Path(childPathString);
		projectParentPathString = childPath.removeLastSegments(1).toOSString();
	}

	/**
	 * Sets the parent directory of chosen project location path.
	 */
	public void setProjectParent(final IPath path)
	{
		projectParentPathString = path.toOSString();
	}

	/**
	 * Remember the current user selections on the one-off locations of the
	 * wizard.
	 */
	public void rememberState()
	{
		FlexBuilderProjectUI
			.getDefault()
			.getDialogSettings()
			.put(
				"com.adobe.flexbuilder.project.ui.use.default.location", //$NON-NLS-1$
				projectLocationPanel.getDefaultLocation().getSelection());

		// The parent is only remembered for custom locations; it stays null until the location
		// text is edited or setProjectParent is called, and is written as is.
		if (!projectLocationPanel.getDefaultLocation().getSelection())
		{
			FlexBuilderProjectUI.getDefault().getDialogSettings().put(
				"com.adobe.flexbuilder.project.ui.last.project.parent", //$NON-NLS-1$
				projectParentPathString);
		}

		if (this.hasAIRControls())
		{
			FlexBuilderProjectUI.getDefault().getDialogSettings().put(
				"com.adobe.flexbuilder.project.ui.last.apptype", //$NON-NLS-1$
				appTypeFlex.getSelection());
		}
	}

	// ///////////////////////////////////
	// Extension methods
	// ///////////////////////////////////
	protected AbstractActionScriptProjectWizard getASWizard()
	{
		return (AbstractActionScriptProjectWizard)getWizard();
	}

	public void applySettings(final IMutableActionScriptProjectSettings settings)
	{
		if (flexSDKChooserControl != null)
		{
			flexSDKChooserControl.saveToProjectSettings(settings);

			// set the initial target player to the minimum for the SDK
			settings
				.setTargetPlayerVersion(ActionScriptProjectSettings.USE_MINIMUM_PLAYER_FOR_SDK);
		}
	}

	public void update()
	{
		updateProjectLocation();
	}

	// //////////////////////////////////////////////////////////////////////////
	// Section: Validation
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Check that location path is valid.
	 * <p>
	 * Called every time input content changes.
	 */
	public IStatus validateProjectLocation()
	{
		IPath projectLocation = getProjectLocation();
		final String projectName = getProjectName();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		final IActionScriptProject thisASProject = getASWizard()
			.getActionScriptProject(false);
		final IProject thisProject = thisASProject == null ? null
			: thisASProject.getProject();
		final IProject handle = workspace.getRoot().getProject(projectName);

		if (projectLocation != null && getASWizard().isNewProject())
		{

			String projectLocationName = projectLocation.toOSString();
			if ("".equals(projectLocationName))//$NON-NLS-1$
			{
				final String errorMes = FlexProjectUI
					.getString("wizard.FlexProjectSettingsPage.errors.projectLocationEmpty");//$NON-NLS-1$
				return createStatus(errorMes, IStatus.ERROR);
			}
			else if (!new Path("").isValidPath(projectLocationName)) //$NON-NLS-1$
			{
				final String errorMes = FlexProjectUI
					.getString("wizard.FlexProjectSettingsPage.errors.locationError"); //$NON-NLS-1$
				return createStatus(errorMes, IStatus.ERROR);
			}

			if (Platform.getOS().equals(Platform.OS_MACOSX))
			{
				// On Mac OS X a colon in the path is rejected.
				if (projectLocation.toString().contains(":"))//$NON-NLS-1$
				{
					final String errorMes = FlexProjectUI
						.getString("wizard.FlexProjectSettingsPage.errors.locationColonError");//$NON-NLS-1$
					return createStatus(errorMes, IStatus.ERROR);
				}
			}

			IStatus locationStatus = validateProjectLocation(handle,
				projectLocation, projectName);
			if (!locationStatus.isOK())
			{
				return locationStatus;
			}

			// force device characters to be upper case
			if (projectLocation.getDevice() != null)
			{
				projectLocation = projectLocation.setDevice(projectLocation
					.getDevice().toUpperCase());
			}

			final File projectFile = projectLocation.toFile();
			// Existence checks only run while this page is showing; on other pages an existing
			// path falls through to the parent-writability check instead.
			if (projectFile.exists() && this.isCurrentPage())
			{
				if (!projectFile.isDirectory())
				{
					final String errorMes = FlexProjectUI
						.getString("wizard.FlexProjectSettingsPage.errors.fileExistsMessage"); //$NON-NLS-1$
					return createStatus(errorMes, IStatus.ERROR);
				}
				else if (!FlexProjectManager.canWriteToFolder(projectFile))
				{
					final String errorMes = FlexProjectUI
						.getString("wizard.FlexProjectSettingsPage.errors.locationErrorNotWritable"); //$NON-NLS-1$
					return createStatus(errorMes, IStatus.ERROR);
				}
				else
				{
					try
					{
						final File canonicalFile = projectFile
							.getCanonicalFile();
						// Check for case-sensitive mismatch
						if (!projectFile.getAbsolutePath().equals(
							canonicalFile.getAbsolutePath()))
						{
							final String canonicalName = canonicalFile.getName();
							final String errorMes = MessageFormat
								.format(
									FlexProjectUI
										.getString("wizard.FlexProjectSettingsPage.errors.sameNameDifferentCase"), //$NON-NLS-1$
									canonicalName);
							return createStatus(errorMes, IStatus.ERROR);
						}
					}
					catch (IOException e)
					{
						FlexBuilderProjectUI.log("Could not canonicalize " //$NON-NLS-1$
							+ projectFile, e);
					}
				}
			}
			else
			{
				// For a folder that does not exist yet, some ancestor must exist and be writable
				// so the folder can be created.
				if (!parentFileExists(projectFile))
				{
					final String errorMes = FlexProjectUI
						.getString("wizard.FlexProjectSettingsPage.errors.locationErrorExist"); //$NON-NLS-1$
					return createStatus(errorMes, IStatus.ERROR);
				}
			}

		}

		// error if a project with this name already exists
		if (thisProject == null && handle.exists())
		{
			final String errorMes = FlexProjectUI
				.getString("wizard.FlexProjectSettingsPage.errors.projectExistsMessage"); //$NON-NLS-1$
			return createStatus(errorMes, IStatus.ERROR);
		}

		// check for .project file inside of the project directory
		// that might contain a different name then the name text field value
		IPath root = projectLocation;
		// When the location is the default (null), the expected root is rebuilt from the parent
		// path and name; it is not read further below, where the raw location text is used.
		if (root == null)
		{
			root = getInitialProjectParentPath().append(getProjectName());
		}

		final IPath locationPath = new Path(projectLocationPanel
			.getLocationText().getText());
		final File dir = locationPath.toFile();

		if (dir.exists() && dir.isDirectory())
		{
			// File.list() returns null if the directory cannot be read, which would make
			// Arrays.asList throw; the exists/isDirectory check above narrows but does not remove
			// that window.
			final List<String> files = Arrays.asList(dir.list());
			if (files.contains(ProjectLocationPage.ECLIPSE_PROJECT_DESC))
			{
				final IPath pathToDesc = new Path(dir.getAbsolutePath()).append(ECLIPSE_PROJECT_DESC);
				final String projName = ProjectImportUtility.getProjectName(pathToDesc);

				if (projName != null)
				{
					final String potentialProjName = getProjectName();
					// Only a case-only mismatch with the name stored in an existing .project is
					// rejected; an identical name passes, and a completely different name is left
					// to other checks.
					if (!projName.equals(potentialProjName)
						&& projName.toLowerCase().equals(
							potentialProjName.toLowerCase()))
					{
						return createStatus(
							FlexProjectUI
								.getString("wizard.FlexProjectSettingsPage.errors.duplicateProjectNameError"), IStatus.ERROR); //$NON-NLS-1$
					}
				}
			}
		}

		return Status.OK_STATUS;
	}

	/**
	 * Validates the project location against the workspace. A location equal
	 * to the default workspace location is validated as the default location.
	 * 
	 * @param existingProject
	 *            - The project handle
	 * @param projectLocation
	 *            - The supplied path representing that designated location of
	 *            the project.
	 * @param projectName
	 *            - The designated name of the project.
	 */
	public IStatus validateProjectLocation(IProject existingProject,
		IPath projectLocation, final String projectName)
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		// do our own checking if the location is in the workspace
		final IPath defaultLocation = workspace.getRoot().getLocation()
			.append(projectName);
		// The workspace's own validateProjectLocation reports overlap with the workspace root for
		// explicit paths, so a path equal to the default location is passed as null to be checked
		// as the default instead.
		if (projectLocation != null && projectLocation.equals(defaultLocation))
		{
			projectLocation = null;
		}

		return workspace.validateProjectLocation(existingProject,
			projectLocation);
	}

	/**
	 * Validates the current state of the project name. Attempts to produce a
	 * simple display of the detected validation problem.
	 */
	protected boolean validateProjectName()
	{
		final String projectName = getProjectName();
		if (projectName == null || "".equals(projectName)) //$NON-NLS-1$
		{
			setErrorMessage(FlexProjectUI
				.getString("wizard.FlexProjectSettingsPage.errors.projectNameEmpty")); //$NON-NLS-1$
			return false;
		}

		// ensure the name isn't a reserved keyword
		if (CMFactory.getASIdentifierAnalyzer().isKeyword(projectName))
		{
			setErrorMessage(FlexProjectUI
				.getString("wizard.FlexProjectSettingsPage.errors.projectNameKeyword")); //$NON-NLS-1$
			return false;
		}

		// examine the chars.
		// comas need to be excluded in the project name
		for (int i = 0; i < projectName.length(); i++)
		{
			final char aChar = projectName.charAt(i);
			// Only letters, digits, space, '$', '_', '.', and '-' are allowed; anything else
			// reports the comma error message.
			if (!Character.isLetterOrDigit(aChar) && aChar != SPACE
				&& aChar != DOLLAR_SIGN && aChar != UNDERSCORE
				&& aChar != FULL_STOP && aChar != DASH)
			{
				setErrorMessage(FlexProjectUI
					.getString("wizard.FlexProjectSettingsPage.errors.projectNameComma")); //$NON-NLS-1$
				return false;
			}
		}

		// Let the Workspace also check for key errors
		final IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IStatus nameStatus = workspace.validateName(projectName,
			IResource.PROJECT);
		if (!nameStatus.isOK())
		{
			setErrorMessage(nameStatus.getMessage());
			return false;
		}

		// must not exist in the current workspace
		final IProject[] projects = workspace.getRoot().getProjects();
		final IActionScriptProject thisASProject = getASWizard()
			.getActionScriptProject(false);
		final IProject thisProject = thisASProject == null ? null
			: thisASProject.getProject();

		for (int i = 0; i < projects.length; i++)
		{
			final IProject project = projects[i];
			// Renaming must not collide, ignoring case, with any other workspace project, though
			// the project being edited may keep its own name.
			boolean sameProject = (thisProject == null) ? false : thisProject
				.getProject().equals(project);

			if (!sameProject && project.getName().compareToIgnoreCase(projectName) == 0)
			{
				setErrorMessage(FlexProjectUI
					.getString("wizard.FlexProjectSettingsPage.errors.duplicateProjectNameError")); //$NON-NLS-1$
				return false;
			}
		}

		return true;
	}

	/**
	 * Return the Flex SDK that has been chosen by the user
	 */
	public IFlexSDK getSelectedFlexSDK()
	{
		if (flexSDKChooserControl != null)
		{
			return flexSDKChooserControl.getFlexSDK();
		}
		else
		{
			return null;
		}
	}

	/*
	 * Checks to see that the parent file exists for creating a project in an
	 * non-existant folder
	 */
	private boolean parentFileExists(File child)
	{
		if (child != null)
		{
			File parentFile = child.getParentFile();
			if (parentFile != null)
			{
				if (parentFile.exists())
				{
					if (!FlexProjectManager.canWriteToFolder(parentFile))
					{
						return false;
					}
					return true;
				}
				// Walks up one level at a time until an existing ancestor is found; reaching the
				// filesystem root with nothing existing returns false.
				return parentFileExists(parentFile);
			}
		}
		return false;
	}

	private IStatus createStatus(String message, int severity)
	{
		// Plugin ID plus a fixed code; the code has no meaning here beyond marking statuses from
		// this page.
		return new Status(severity, FlexProjectCore.getDefault().getBundle()
			.getSymbolicName(), 43, message, null);
	}

	/**
	 * Set that the page was initially loaded with an AIR specific configuration
	 * by default.
	 */
	protected void setUseAirConfigDefault(boolean useAirConfigDefault)
	{
		isAirConfigDefault = new Boolean(useAirConfigDefault);
	}

	/**
	 * Returns whether to show the AIR specific controls
	 */
	protected boolean hasAIRControls()
	{
		return getASWizard().hasAIRControls();
	}

	/**
	 * Builds the set of AIR controls
	 */
	protected void createAIRControls(Composite composite)
	{
		Group group = new Group(composite, SWT.NONE);
		group.setText(FlexProjectUI.getString("wizard.air.label"));//$NON-NLS-1$
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setLayout(new GridLayout(1, false));

		// add the application type radio buttons
		RadioGroup appTypeGroup = new RadioGroup(group);
		appTypeGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		appTypeGroup.setLayout(new GridLayout(1, false));

		final String useDefaultStr = FlexBuilderProjectUI.getDefault()
			.getDialogSettings().get(
				"com.adobe.flexbuilder.project.ui.last.apptype"); //$NON-NLS-1$
		// Missing setting selects the Flex application type; it is stored as the Flex radio's
		// state in rememberState.
		final boolean useDefault = useDefaultStr == null ? true : Boolean
			.valueOf(useDefaultStr).booleanValue();

		Image flexProjectIcon = FlexImageDatabase
			.get("C_FlexProject_md_trans.png"); //$NON-NLS-1$
		appTypeFlex = appTypeGroup.addIconRadioButton(FlexProjectUI
			.getString("wizard.air.flex"), flexProjectIcon);//$NON-NLS-1$
		appTypeFlex.setSelection(useDefault);
		appTypeFlex.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				applyAppSelection();
				updateSDKChooserControl();
				setPageComplete(validatePage());
			}
		});

		Image airProjectIcon = FlexImageDatabase
			.get("C_ApolloProject_md.png"); //$NON-NLS-1$
		appTypeAIR = appTypeGroup.addIconRadioButton(FlexProjectUI
			.getString("wizard.air.air"), airProjectIcon);//$NON-NLS-1$
		appTypeAIR.setSelection(!useDefault);
		appTypeAIR.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				applyAppSelection();
				updateSDKChooserControl();
				setPageComplete(validatePage());
			}
		});

		// Pushes the restored radio state to the wizard before any user interaction.
		applyAppSelection();
	}

	protected void applyAppSelection()
	{
		if (appTypeFlex.getSelection())
		{
			getASWizard().setCreatesASProject(true);
		}
		else
		{
			getASWizard().setCreatesASProject(false);
		}
	}
}
