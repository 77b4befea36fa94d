package com.adobe.flexbuilder.launching.ui;

import com.adobe.flexbuilder.launching.ui.launchediting.LaunchParameterUI;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApolloActionScriptProject;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter.ParameterType;
import com.adobe.flexbuilder.project.air.internal.xml.ApolloVersionUtility;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.ILaunchHandler;
import com.adobe.flexide.launching.air.ADLLaunchParameters;
import com.adobe.flexide.launching.air.ApolloLaunchConfiguration;
import com.adobe.flexide.launching.air.ApolloLaunchConfigurationWorkingCopy;
import com.adobe.flexide.launching.air.IAirLaunchDelegate;

import java.util.ArrayList;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchDelegate;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Version;

/**
 * Tab that is used to edit AIR Launch Configurations
 * 
 */
public class ApolloLaunchTab extends AbstractFlexLaunchTab
{
	/** Used to set custom command line arguments for AIR */
	private Text m_commandLineArguments;

	/** Used to set PublisherID for AIR */
	private Text m_publisherID;

	/** Used to set Profile for Athena */
	protected Combo m_profile;
	
	/** Warning text for anything prior to Athena */
	protected Label m_warningText;
	
	/** Configure Launch Button to open Configure Launch Parameter UI */
	private Button m_configureLauchButton; 	

	/**
	 * Set on each initializeFrom; the launch handler lookup and the parameter dialog read it, so
	 * they need a configuration to have been loaded first.
	 */
	private ApolloLaunchConfiguration airLaunchConfiguration;

	//current launch handler
	private ILaunchHandler launchHandler;
		
	/**
	 * Field order matters for layout: each field adds a blank spacer label and a caption label
	 * before its control, and the button and warning label follow.
	 */
	@Override
	protected void createRemainingFields(Composite comp, GridLayout topLayout)
	{
		m_commandLineArguments = createTextField(comp, topLayout, Messages.getString("ApolloLaunchTab.commandLineArgs")); //$NON-NLS-1$
		m_publisherID = createTextField(comp, topLayout, Messages.getString("ApolloLaunchTab.publisherID")); //$NON-NLS-1$

		// Create Athena profile combo
		String[] comboChoices = {"desktop", "extendedDesktop"}; //$NON-NLS-1$ //$NON-NLS-2$
		m_profile = createCombo(comp, topLayout, Messages.getString("ApolloLaunchTab.profile"), comboChoices); //$NON-NLS-1$
		
		m_configureLauchButton = UIUtils.createButton(comp, SWT.PUSH, SWT.RIGHT, 2, Messages.getString("LaunchParameterUI.CustomizeButtonLabel")); //$NON-NLS-1$
		addConfigureLaunchButtonListener();

		createWarningText(comp, topLayout);
	}
	
	/**
	 * Both plain and default selection open the same dialog, so Enter on the focused button
	 * behaves like a click.
	 */
	private void addConfigureLaunchButtonListener()
	{
		m_configureLauchButton.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				showConfigureLaunchParameterWindow();
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
				showConfigureLaunchParameterWindow();
			}
		});
	}
	
	/**
	 * Opens the launch parameter dialog for the project's "default" build target and stores what
	 * the user added or edited back into the build settings working copy.
	 */
	private void showConfigureLaunchParameterWindow()
	{
		ArrayList<ILaunchParameter> standardParamters = getLaunchParameters();

		// No handler or an empty list from it falls back to the empty ADL parameter set, so the
		// dialog always gets a list to show.
		if (standardParamters == null || standardParamters.size() == 0)
		{
			standardParamters = ADLLaunchParameters.getEmptyLaunchParameters();
		}

		ArrayList<ILaunchParameter> addedParameter = getAddedParameters();
		ArrayList<ILaunchParameter> edittedParameter = getEdittedParameters();

		String mode = getLaunchConfigurationDialog().getMode();
		ILaunchHandler launchHandler = getSelectedLaunchHandler();
		LaunchMode launchMode = null;

		// The mode is only resolved when a handler exists; with no handler the dialog gets null
		// for both handler and mode.
		if (launchHandler != null)
		{
			launchMode = LaunchMode.fromModeIdentifier(mode);
		}

		LaunchParameterUI parameterUI = new LaunchParameterUI(launchHandler, airLaunchConfiguration, launchMode, getShell(), 
				Messages.getString("ApollotLaunchTab.ConfigureLaunchParameterUITitle"), null, standardParamters, addedParameter, edittedParameter, false, false); //$NON-NLS-1$

		int retValue = parameterUI.open();
		
		//if value is OK and there are new or edit parameter , then set setting's working copy.
		if (retValue == InputDialog.OK && (parameterUI.getNewParameters() != null || parameterUI.getEdittedParameters() != null))
		{
			setUpdatedParameterInfo(parameterUI.getNewParameters(), parameterUI.getEdittedParameters());
		}
	}
	
	private void setUpdatedParameterInfo(ArrayList<ILaunchParameter> newParameters,
			ArrayList<ILaunchParameter> edittedParameters)
	{
		ActionscriptBuildTargetSettingsHelper.addChangesToBuildSettignsWorkingCopy(getActionScriptProject(), "default", "default", newParameters, edittedParameters, ParameterType.LAUNCHING); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Get the parameters that are editted from project's default build target
	 * 
	 * @return Parameters that are editted
	 */
	private ArrayList<ILaunchParameter> getEdittedParameters()
	{
		// Fetch existing parameters and original parameters from project settings specified
		ILaunchParameter[] parameters = ActionscriptBuildTargetSettingsHelper.getModifiedParameters(
				(IAIRBasedProject) getActionScriptProject(), "default", "default", ParameterType.LAUNCHING); //$NON-NLS-1$ //$NON-NLS-2$

		return getParameters(parameters);
	}

	/**
	 * Get the new parameters that are added to the project's default build target
	 * 
	 * @return List of new parameters 
	 */
	private ArrayList<ILaunchParameter> getAddedParameters()
	{
		// Fetch new parameters and original parameters from project settings specified
		ILaunchParameter[] parameters = ActionscriptBuildTargetSettingsHelper.getAddedParameters(
				(IAIRBasedProject) getActionScriptProject(), "default", "default", ParameterType.LAUNCHING); //$NON-NLS-1$  //$NON-NLS-2$

		return getParameters(parameters);
	}

	/**
	 * Copies the array into a modifiable list; a null array yields null rather than an empty list,
	 * which callers must allow for.
	 */
	private ArrayList<ILaunchParameter> getParameters(ILaunchParameter[] parameters)
	{
		if(parameters != null)
		{
			ArrayList<ILaunchParameter> addedLaunchParamters = new ArrayList<ILaunchParameter>();

			for(ILaunchParameter param : parameters)
			{
				addedLaunchParamters.add(param);
			}

			return addedLaunchParamters;
		}

		return null;
	}

	/**
	 * Hidden at creation; configureForAthena shows it only for AIR projects whose SDK is not
	 * Athena.
	 */
	protected void createWarningText(Composite comp, GridLayout topLayout)
	{
		m_warningText = createLabel(comp, Messages.getString("ApolloLaunchTab.AIRTwoNotFound"), comp.getFont(), topLayout.numColumns); //$NON-NLS-1$
		m_warningText.setVisible(false);
		if (m_warningText.getLayoutData() instanceof GridData)
		{
			((GridData)m_warningText.getLayoutData()).horizontalIndent = 4;
		}
	}
	
	/**
	 * Creates a labelled text field
	 */
	protected Text createTextField(Composite parent, GridLayout topLayout, String label)
	{
		// Font data
		Font font = parent.getFont();

		// Create the label for this field
		createLabel(parent, "", font, topLayout.numColumns); //$NON-NLS-1$
		createLabel(parent, label, font, topLayout.numColumns);

		Text textField = new Text(parent, SWT.SINGLE | SWT.BORDER);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = topLayout.numColumns;
		textField.setLayoutData(gd);
		textField.setFont(font);
		// Modifications made while m_ignoreModifications is non-zero, such as programmatic setText
		// during initialization, do not mark the dialog dirty.
		textField.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (m_ignoreModifications == 0)
				{
					updateLaunchConfigurationDialog();
				}
			}
		});

		return textField;
	}
	
	/** Create comboboxes to choose the profile */
	protected Combo createCombo(Composite parent, GridLayout topLayout, String label, String[] data)
	{
		// Font data
		Font font = parent.getFont();

		// Create the label for this field
		createLabel(parent, "", font, topLayout.numColumns); //$NON-NLS-1$
		createLabel(parent, label, font, topLayout.numColumns);

		// DROP_DOWN, not READ_ONLY, so the user can type a profile name not in the list;
		// validation and apply then see that raw text.
		Combo comboBox = new Combo(parent, SWT.DROP_DOWN);

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = topLayout.numColumns;
		comboBox.setLayoutData(gd);
		comboBox.setFont(font);
		if (data != null)
			comboBox.setItems(data);

		comboBox.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				if (m_ignoreModifications == 0)
				{
					updateLaunchConfigurationDialog();
				}
			}
		});

		// Selecting a list item also refreshes the dialog, since a selection may not raise a
		// modify event on every platform.
		comboBox.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				// nothing
			}

			public void widgetSelected(SelectionEvent e)
			{
				if (m_ignoreModifications == 0)
				{
					updateLaunchConfigurationDialog();
				}
			}
		});

		return comboBox;
	}
	
	/**
	 * @see com.adobe.flexbuilder.launching.ui.AbstractFlexLaunchTab#abstractInitializeFrom(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	@Override
	protected void abstractInitializeFrom(ILaunchConfiguration configuration)
	{
		ApolloLaunchConfiguration airLaunchConfiguration = new ApolloLaunchConfiguration(configuration);
		this.airLaunchConfiguration = airLaunchConfiguration;
		// Fetch the command line arguments and set this
		this.m_commandLineArguments.setText(airLaunchConfiguration.getApolloCommandLineArguments());
		// The publisher ID may be missing
		String publisherID = airLaunchConfiguration.getAIRPublisherID();
		if (publisherID == null)
		{
			publisherID = "";
		}
		this.m_publisherID.setText(publisherID);
		// Read in Athena profile from storage
		String profile = airLaunchConfiguration.getAIRProfile();
		// A stored profile is dropped when the project's SDK is not Athena, so pre-Athena SDKs
		// always show the default "desktop".
		if (profile != null && profile.length() > 0)
		{
			// verify Athena is here
			IActionScriptProject project = getActionScriptProject();
			if (project != null)
			{
				IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
				if (sdk != null && !ApolloVersionUtility.isAthena(sdk.getAirVersion()))
				{
					// ignore
					profile = null;
				}
			}
		}
		// A missing, empty or dropped profile shows as "desktop", matching getDefaultProfileName.
		if (profile == null)
		{
			profile = "desktop"; //$NON-NLS-1$
		}
		this.m_profile.setText(profile);

		// Check if this is Athena project and then set
		// enabled state for Athena additional parameters
		configureForAthena();
	}
	
	/**
	 * Get the customizable launch parameters from the selected launch handler.
	 *  
	 * @return list of customizable parameter that can be set by user.
	 */
	private ArrayList<ILaunchParameter> getLaunchParameters()
	{
		String mode = getLaunchConfigurationDialog().getMode();

		ILaunchHandler launchHandler = getSelectedLaunchHandler();
		if (launchHandler != null)
		{
			LaunchMode launchMode = LaunchMode.fromModeIdentifier(mode);

			// get the default launch parameters
			return launchHandler.getLaunchParameters(airLaunchConfiguration, launchMode, true);
		}

		return null;
	}

	private ILaunchHandler getSelectedLaunchHandler()
	{
		// Resolved once and cached for the tab's lifetime; a failed lookup leaves it null and is
		// retried on the next call.
		if(this.launchHandler == null)
		{
			initializeLaunchHandler();
		}

		return this.launchHandler;
	}

	private void initializeLaunchHandler()
	{
		try
		{
			String mode = getLaunchConfigurationDialog().getMode();
			// The requested modes plus the dialog's current mode pick the delegates; only the
			// first is used, and only if it is an AIR delegate.
			Set modes = airLaunchConfiguration.getLaunchConfiguration().getModes();
			modes.add(mode);
			ILaunchDelegate[] delegates = airLaunchConfiguration.getLaunchConfiguration().getType().getDelegates(modes);
			if (delegates != null && delegates.length >= 1)
			{
				// pick first delegate
				ILaunchDelegate delegate = delegates[0];
				ILaunchConfigurationDelegate configDelegate = delegate.getDelegate();
				if (configDelegate instanceof IAirLaunchDelegate)
				{
					this.launchHandler = ((IAirLaunchDelegate) configDelegate).getLaunchHandler();
				}
			}
		}
		catch (CoreException e)
		{
			// Lookup failure only leaves the handler null; callers then treat parameters as
			// unavailable.
			e.printStackTrace();
		}
	}
	
	/**
	 * Configure Tab for Athena project
	 */
	protected void configureForAthena()
	{
		IActionScriptProject project = getActionScriptProject();
		// Non-AIR projects leave the controls in whatever state they already have.
		if (project instanceof IApolloActionScriptProject)
		{
			IApolloActionScriptProject airProject = (IApolloActionScriptProject) project;
			Version airVersion = airProject.getAirSDKVersion();
			boolean enabled = true;
			// If AIR SDK version is not Athena, set enabled to false
			if (!ApolloVersionUtility.isAthena(airVersion))
			{
				enabled = false;
			}
			// Set enabled state for controls
			toggleAthenaControls(enabled);
		}
	}

	/** Toggles Athena controls */
	protected void toggleAthenaControls(boolean enabled)
	{
		if (!enabled)
		{
			this.m_profile.setEnabled(false);
			if (this.m_warningText != null)
			{
				this.m_warningText.setVisible(true);
			}
		}
		else
		{
			this.m_profile.setEnabled(true);
			if (this.m_warningText != null)
			{
				this.m_warningText.setVisible(false);
			}
		}
	}
	
	@Override
	protected void abstractPreIsValid(IFlexLaunchConfiguration flexLaunchConfiguration)
	{
		// nothing
	}

	@Override
	protected void abstractPerformApply(ILaunchConfigurationWorkingCopy configuration)
	{
		ApolloLaunchConfigurationWorkingCopy airLaunchConfig = new ApolloLaunchConfigurationWorkingCopy(configuration);
		// Set Command Line Arguments
		airLaunchConfig.setApolloCommandLineArguments(getCommandLineArguments());
		// Set Publisher ID        
		airLaunchConfig.setAIRPublisherID(getPublisherID());
		// Set Profile
		String profile = getProfile();
		// only store the profile if it is not the desktop profile
		if( (profile != null) && (profile.equals("desktop")) ) //$NON-NLS-1$
			profile = null;
		airLaunchConfig.setAIRProfile(profile);
		// Set screen size
		airLaunchConfig.setAIRScreenSize(getScreenSize());
	}

	@Override
	protected boolean abstractPostIsValid(IFlexLaunchConfiguration flexLaunchConfiguration)
	{
		IActionScriptProject project = getActionScriptProject();
		// check only if Athena is enabled and the user choose a profile other than the default,
		// if Artemis or it is the default, ignore, pass through
		if (this.m_profile.getEnabled() && project instanceof IApolloActionScriptProject
			&& !this.m_profile.getText().equals(getDefaultProfileName()))
		{
			IApolloActionScriptProject airProject = (IApolloActionScriptProject) project;
			// get the artifact path
			IPath relativePath = null;
			relativePath = airProject.makeSourceRelativePath(flexLaunchConfiguration.getApplication());
			// get the version of the AIR application
			Version airVersion = airProject.getAirVersion(relativePath);
			// validate -- flags app namespaces older than version 2
			int major = airVersion.getMajor();
			// if major version known(> 0) but less than 2, set an error
			if ((major > 0) && (major < 2))
			{
				setErrorMessage(Messages.getString("ApolloLaunchTab.oldAppNamespace")); //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}

	@Override
	protected void abstractHandleProjectChanged()
	{
		// make sure Athena-specific controls are still disabled
		configureForAthena();
	}

	protected String getDefaultProfileName()
	{
		return "desktop"; //$NON-NLS-1$
	}

	protected String getCommandLineArguments()
	{
		return this.m_commandLineArguments.getText();
	}

	protected String getPublisherID()
	{
		return this.m_publisherID.getText();
	}

	protected String getProfile()
	{
		return this.m_profile.getText();
	}

	/**
	 * This tab never sets a screen size; the null return is stored as is on apply.
	 */
	protected String getScreenSize()
	{
		return null;
	}

}
