/*
 * Builds and validates a wizard panel where the user sets a Java server's root folder, root URL
 * and context root, either from fixed defaults through a checkbox or by typing them in.
 * createControl builds the widgets and wires listeners. Editing the root folder raises a
 * must-validate flag that blocks validatePage until the Validate button runs
 * validateScriptServerRootAndURL. validatePage copies the fields into the host's shared
 * FlexServerConfiguration, remembers manually entered values in dialog settings, and adds
 * warnings. applySettingsFromServerConfiguration fills the fields back from that configuration.
 * When the configuration selects BlazeDS, the default checkbox is hidden and unchecked, so the
 * fields are always edited by hand.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.wizards.FlexServerConfiguration;
import com.adobe.flexbuilder.util.PathUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Version;

public class ServerOptionsUILCDS extends AbstractServerOptionsUI 
{

	/**
	 * Key under which the base class tracks whether the server root still needs validation.
	 * Root-folder edits while the checkbox is unchecked set it; choosing the defaults or running
	 * validation clears it.
	 */
	private static final String KEY_FOR_VALIDATE = "serverroot";

	/**
	 * When visible and checked, the fields below are disabled and hold fixed defaults instead of
	 * user input.
	 */
	private Button defaultLcds;
	private Label labelRootFolder;
	private Text rootFolder;
	private Button buttonRootFolder;
	private Label labelRootUrl;
	private Text rootUrl;
	private Label labelContextRoot;
	private Text contextRoot;
	private Button validateButton;

	public ServerOptionsUILCDS(IServerOptionsUIHost host)
	{
		super(host);
	}

	// --------------------------------------------------------------------------
	//
	// Overridden Methods
	//
	// --------------------------------------------------------------------------

	@Override
	public void createControl(Composite parent) 
	{
		// Every widget goes into this composite, including the base-class controls added by
		// super.createControl at the end, because parent is reassigned to it.
		serverOptionsComposite = new ServerOptionsComposite(parent, SWT.NONE, this);
		serverOptionsComposite.setFont(parent.getFont());
		serverOptionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		serverOptionsComposite.setLayout(new GridLayout(1, false));
		parent = serverOptionsComposite;

		updatePageTitleAndDescription();

		//Group
		Group groupTop = new Group(parent, SWT.NONE);
		{
			groupTop.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.javaServer.lcds.serverLocation")); //$NON-NLS-1$
			groupTop.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			groupTop.setLayout(new GridLayout(1, false));

			//Default Button
			defaultLcds = new Button(groupTop, SWT.CHECK);
			String text = FlexProjectUI.getString("NewActionScriptProjectWizardPage.javaServer.lcds.defaultServer"); //$NON-NLS-1$

			defaultLcds.setText(text);
			// BlazeDS has no default location, so the choice is not offered.
			defaultLcds.setVisible(!isBlazeDS());

			//Server Fields
			Composite serverContainer = new Composite(groupTop, SWT.NONE);
			serverContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			{
				// Three columns: label, text field and browse button. The URL and context-root
				// fields span two columns so each row fills the grid.
				serverContainer.setLayout(new GridLayout(3, false));

				//Root Folder
				labelRootFolder = new Label(serverContainer, SWT.LEFT); 
				labelRootFolder.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
				labelRootFolder.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.javaServer.lcds.rootFolder")); //$NON-NLS-1$
				rootFolder = new Text(serverContainer, SWT.SINGLE | SWT.BORDER);
				rootFolder.setData("name", "Project.Wizard.lcds.rootFolder");
				rootFolder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

				//Root Button
				buttonRootFolder = new Button(serverContainer, SWT.PUSH);
				buttonRootFolder.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
				buttonRootFolder.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.javaServer.lcds.rootButton")); //$NON-NLS-1$

				//RootURL
				labelRootUrl = new Label(serverContainer, SWT.LEFT);
				labelRootUrl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
				labelRootUrl.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.javaServer.lcds.rootUrl")); //$NON-NLS-1$
				rootUrl = new Text(serverContainer, SWT.SINGLE | SWT.BORDER);
				rootUrl.setData("name", "Project.Wizard.lcds.rootUrl");
				GridData data = new GridData(GridData.FILL_HORIZONTAL);
				data.horizontalSpan = 2;
				rootUrl.setLayoutData(data);

				labelContextRoot = new Label(serverContainer, SWT.LEFT);
				labelContextRoot.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
				labelContextRoot.setText(FlexProjectUI.getString("ServerProperties.contextRoot")); //$NON-NLS-1$
				contextRoot = new Text(serverContainer, SWT.SINGLE | SWT.BORDER);
				contextRoot.setData("name", "Project.Wizard.lcds.contextRoot");
				data = new GridData(GridData.FILL_HORIZONTAL);
				data.horizontalSpan = 2;
				contextRoot.setLayoutData(data);
			
				// An empty placeholder fills the label column so the validate button lines up
				// under the text fields.
				Label bogus = new Label(serverContainer, SWT.LEFT);
				bogus.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
	
				data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
				data.horizontalSpan = 2;
				validateButton = createValidateButton(serverContainer, data);

			}
		}

		// A new project restores the last "use defaults" choice. An existing project gets "false",
		// so its fields start from saved manual values rather than the fixed defaults.
		String useDefaultStr = isNewProject()   ? FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.flexserver.usedefaults") : Boolean.FALSE.toString(); //$NON-NLS-1$
		// A setting that was never saved (null) means defaults on. A saved "false" leaves the
		// checkbox unchecked.
		boolean useDefault = useDefaultStr == null ? true : Boolean.valueOf(useDefaultStr).booleanValue();
		// Even if defaults were saved as on, the checkbox stays unchecked under BlazeDS.
		defaultLcds.setSelection(useDefault && !isBlazeDS());
		// This runs before the modify listeners are attached, so filling the fields here does not
		// mark the root for validation.
		selectRootInfo();

		// reset page content based on selection of source
		defaultLcds.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				selectRootInfo();
			}
		});

		// changing the root folder requires the server root to be validated again
		rootFolder.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Only a manual edit requires validation. When the defaults are selected,
				// selectRootInfo clears the flag and fills the field, and that must not set the
				// flag again.
				if (!defaultLcds.getSelection())
				{
					setMustValidate(KEY_FOR_VALIDATE, true);
					setMustValidateError();
				}
				
				// Page completeness is recomputed here only when resetFlexOutputFolder returns
				// false.
				if (!resetFlexOutputFolder())
					setPageComplete(host.validatePage());
			}

		});


		// browse rootfolder
		buttonRootFolder.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				DirectoryDialog dialog = new DirectoryDialog(host.getShell());

				// The dialog starts at the typed folder only when the field is not empty.
				if(!"".equals(rootFolder.getText()))
				{
					String initialDir = rootFolder.getText();
					dialog.setFilterPath(initialDir);
				}
				
				String result = dialog.open();
				if( result != null )
				{
					// Setting the text fires the modify listener above, so a browsed folder must
					// also be validated.
					rootFolder.setText(result.toString());
				}
			}
		});

		rootUrl.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				setPageComplete(host.validatePage());
			}

		});
		
		contextRoot.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				setPageComplete(host.validatePage());
			}

		});
		
		this.validateButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Because validation just cleared the must-validate flag, host.validatePage can
				// now pass. A failure keeps the page incomplete.
				if (!validateScriptServerRootAndURL(rootFolder.getText(), rootUrl.getText()))
				{
					setPageComplete(false);
					return;
				}

				setPageComplete(host.validatePage()); // Don't clear setMustValidateError
				restoreMessages(); //However after validation, if page is valid, clear messages
			}
		});
		// Runs last so the base-class controls are appended below the server group.
		super.createControl(parent);
	}	

	protected IPath getRootFolderResolvedPath() 
	{
		// Path variables in the typed root are resolved with no extra context.
		return PathVariableResolver.resolvePath(getIPv6CompatiblePath(rootFolder.getText()), null);	
	}
	
	/**
	 * Checks run in order: a blank root after trimming is rejected, then a non-UNC path must be
	 * syntactically valid, then FlexProjectManager checks the folder as an enterprise server root.
	 * The first failure sets its error message and returns false.
	 */
	protected boolean validateServerRoot()
	{
		String serverRoot = rootFolder.getText().trim();

		if (serverRoot.length() == 0)
		{
			setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.Message.enterLocation")); //$NON-NLS-1$
			return false;
		}

		IPath serverRootPath = getIPv6CompatiblePath(serverRoot);
		if (!serverRootPath.isUNC() && !Path.EMPTY.isValidPath(rootFolder.getText()))
		{
			setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.error.invalidDirectory")); //$NON-NLS-1$
			return false;
		}

		IStatus status =  FlexProjectManager.validateServerRoot(serverRootPath, null, null, true, FlexServerType.ENTERPRISE_SERVER);
		if(!status.isOK())
		{
			setErrorMessage(status.getMessage());
			return false;
		}

		return true;
	}

	@Override
	protected boolean validateScriptServerRootAndURL(String serverRoot, String serverURL)
	{
		// The server-root check runs only when the flag is set. The flag is cleared even on
		// failure, so the next press goes straight to the base-class check. validatePage still
		// calls validateServerRoot on every pass.
		if (mustValidate(KEY_FOR_VALIDATE) && (!validateServerRoot()))
		{
			setMustValidate(KEY_FOR_VALIDATE, false);
			//If must validate to true with error, then return false without message change
			return false;
		}

		//If validated, don't validate again unless serverRoot changes
		setMustValidate(KEY_FOR_VALIDATE, false);

		boolean ret = super.validateScriptServerRootAndURL(serverRoot, serverURL);
		// Keeps the messages set during validation so that validatePage, which the button handler
		// runs next, does not immediately replace them.
		preserveMessages();
		return ret;
	}
	
	@Override
	protected boolean validateFlexOutputFolder()
	{
		// The base-class check must pass first.
		if(!super.validateFlexOutputFolder())
			return false;
		
		IPath outputFlex = getIPv6CompatiblePath(getFlexOutputFolderText().getText());
		outputFlex = makeRelativeOutputPath(outputFlex);
		
		return true;
	}

	@Override
	public boolean validatePage()
	{
		// While the root still needs validation, the page fails with the must-validate error
		// before anything is written to the configuration.
		if (mustValidate(KEY_FOR_VALIDATE))
		{
			setMustValidateError();
			return false;
		}

		if (!validateServerRoot())
			return false;

		FlexServerConfiguration serverConfiguration = host.getServerConfiguration();

		// Root Folder
		serverConfiguration.setServerRootFolder(getIPv6CompatiblePath(rootFolder.getText()));
		// Only manual values are remembered, so turning the defaults on never overwrites the saved
		// manual entries.
		if (!defaultLcds.getSelection())
			FlexBuilderProjectUI.getDefault().getDialogSettings().put("com.adobe.flexbuilder.project.ui.last.flexserver.location", rootFolder.getText());  //$NON-NLS-1$

		// Root URL
		try 
		{
			// The root folder is already stored in the configuration at this point, even if the
			// URL then fails to parse.
			serverConfiguration.setServerRootURL(new URL(rootUrl.getText()));
		} 
		catch (MalformedURLException e) 
		{
			setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.error.invalidURL")); //$NON-NLS-1$
			return false;
		}
		if (!defaultLcds.getSelection())
			FlexBuilderProjectUI.getDefault().getDialogSettings().put("com.adobe.flexbuilder.project.ui.last.flexserver.url", rootUrl.getText()); //$NON-NLS-1$

		if (!FlexProjectManager.validateURL(rootUrl.getText().trim())) 
		{
			setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.phpUrl")); //$NON-NLS-1$
			return false;
		}

		String[] urlSegs = rootUrl.getText().split("/");
		String lastSeg = urlSegs.length > 3? urlSegs[urlSegs.length - 1] : "";
		String contextNoSlashes =  contextRoot.getText().replaceAll("/", "");
		if (!contextNoSlashes.equalsIgnoreCase(lastSeg))
			setMessage(FlexProjectUI.getString("ServerProperties.contextURLMismatch"), IMessageProvider.WARNING);

		if (!defaultLcds.getSelection())
			FlexBuilderProjectUI.getDefault().getDialogSettings().put("com.adobe.flexbuilder.project.ui.last.flexserver.contextroot", contextRoot.getText()); //$NON-NLS-1$

		serverConfiguration.setServerContextRoot(contextRoot.getText().trim());
		
		// The checkbox state is saved on every successful pass. createControl reads it back for
		// the next new project.
		FlexBuilderProjectUI.getDefault().getDialogSettings().put("com.adobe.flexbuilder.project.ui.last.flexserver.usedefaults", defaultLcds.getSelection()); //$NON-NLS-1$


		// LCDS Version
		IPath serverRoot = PathVariableResolver.resolvePath(serverConfiguration.getServerRootFolder(), null);
		// An old server is a hard error only when the host uses LCDS.
		if (host .useLcds() && !FlexProjectManager.isLCDS26orHigherInstalled(serverRoot)) 
		{
			setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.error.cfroot.oldLcds")); //$NON-NLS-1$
			return false;
		}

		// Minimum flex SDK version
		Version minVersion = FlexProjectManager.getServerMinimumSDKVersion(serverRoot);
		if (minVersion != null)
		{
			IFlexSDK currentSDK = host.getFlexSDK();
			if (currentSDK != null)
			{
				Version currentSDKVersion = currentSDK.getVersion();
				// An SDK older than the server's minimum only produces a warning, so the page can
				// still complete.
				if (currentSDKVersion.compareTo(minVersion) < 0) 
				{
					String productName;
					if (isBlazeDS())
						productName = FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.blaze");//$NON-NLS-1$
					else
						productName = FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.lcds"); //$NON-NLS-1$

					setMessage(FlexProjectUI.formatString("wizard.FlexProjectServerSetupPage.error.oldSDK", new Object[] { productName, minVersion }), IMessageProvider.WARNING); //$NON-NLS-1$

				}		
			}
		}

		// Warn about unsupported locales
		String locale = Platform.getNL();
		String lang = Locale.getDefault().getDisplayLanguage();

		// The check uses the platform NL string, but the warning names the JVM default locale's
		// display language.
		if (!isBlazeDS() && !(locale.startsWith("en") || locale.startsWith("ja"))) //$NON-NLS-1$ //$NON-NLS-2$
		{
			setMessage(FlexProjectUI.formatString("wizard.FlexProjectServertypePage.warning.localeNotSupported", new Object[] { lang }), IMessageProvider.WARNING); //$NON-NLS-1$
		}

		// Each mismatch between the configuration's BlazeDS choice and what is installed at the
		// root produces a warning, not an error.
		boolean isBlazeServer =  FlexProjectManager.isBlazeDSinstalled(serverRoot);
		if (serverConfiguration.getUseBlazeDs()) 
		{
			if (!isBlazeServer)
			{
				setMessage(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.warning.notBlazeServer"), IMessageProvider.WARNING); //$NON-NLS-1$
			}
		}
		else if (isBlazeServer) 
		{
			setMessage(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.warning.blazeDsServerWithLcdsOption"), IMessageProvider.WARNING); //$NON-NLS-1$
		}

		// The base-class validation runs only after all server checks pass.
		return super.validatePage();
	}

	@Override
	protected String getDefaultFlexOutputFolder()
	{
		// rootFolder is null before createControl, so the method falls back to "bin-debug".
		if (rootFolder != null)
		{			
			IPath p = getIPv6CompatiblePath(rootFolder.getText());

			// A project inside the server root gets the relative "bin-debug". Any other project
			// gets an absolute folder under the root, named by getDefaultServerFlexOutputName.
			if (p.isPrefixOf(host.getCurrentProjectLocation()))
				return "bin-debug"; //$NON-NLS-1$

			p = p.append(getDefaultServerFlexOutputName(getProjectName()));
			
			return p.toOSString(); 
		}

		return "bin-debug";  //$NON-NLS-1$
	}

	@Override
	public void notifyPageComplete(boolean complete) {}

	/**
	 * Checked: clears the validation flag and writes the fixed default root, URL and context root.
	 * Unchecked: restores the last remembered manual values, and a value that was never saved
	 * (null) leaves its field unchanged. Text is set only when it differs, so the modify listeners
	 * do not fire without a real change.
	 */
	protected void selectRootInfo() 
	{
		// Guards calls made before createControl has built the widgets.
		if (defaultLcds == null)
			return;

		updateServerFieldsEnablement();

		if (defaultLcds.getSelection()) 
		{
			setMustValidate(KEY_FOR_VALIDATE, false);

			String tmp = FlexProjectManager.getDefaultFlexServerRootDirectory().toOSString();
			if(!tmp.equals(rootFolder.getText()))
				rootFolder.setText(tmp);

			tmp = "http://localhost:8400/lcds/"; //$NON-NLS-1$
			if(!tmp.equals(rootUrl.getText()))
				rootUrl.setText(tmp);
			
			tmp = "/lcds";
			if(!tmp.equals(contextRoot.getText()))
				contextRoot.setText(tmp);
		} 
		else
		{
			String temp3 = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.flexserver.location");  //$NON-NLS-1$

			String temp2 = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.flexserver.url");  //$NON-NLS-1$
			String temp = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.flexserver.contextroot"); //$NON-NLS-1$
			if (temp3 != null && !temp3.equals(rootFolder.getText()))
				rootFolder.setText(temp3);
			if (temp2 != null && !temp2.equals(rootUrl.getText()))
				rootUrl.setText(temp2);
			if (temp != null && !temp.equals(contextRoot.getText()))
				contextRoot.setText(temp);
		}

	}

	protected void updateServerFieldsEnablement()
	{
		// Fields are editable when the checkbox is hidden (BlazeDS) or unchecked. SWT's isVisible
		// also takes ancestor visibility into account.
		boolean enable = !defaultLcds.isVisible() || !defaultLcds.getSelection();
		labelRootFolder.setEnabled(enable);
		rootFolder.setEnabled(enable);
		buttonRootFolder.setEnabled(enable);
		labelRootUrl.setEnabled(enable);
		rootUrl.setEnabled(enable);
		labelContextRoot.setEnabled(enable);
		contextRoot.setEnabled(enable);
	}


	@Override
	protected void applySettingsFromServerConfiguration() 
	{
		FlexServerConfiguration serverConfiguration = host.getServerConfiguration();

		IPath defaultLCDSPath = FlexProjectManager.getDefaultFlexServerRootDirectory();
		IPath serverRootSetting = serverConfiguration.getServerRootFolder();
		String contextRootSetting = serverConfiguration.getServerContextRoot();
		URL serverURLSetting = serverConfiguration.getServerRootURL();
		String serverURI = null;
		if (serverURLSetting != null)
		{
			serverURI = serverURLSetting.toExternalForm();
			if (serverURI.charAt(serverURI.length() - 1) != '/')
			{
				serverURI += "/";   //$NON-NLS-1$
			}
		}

		defaultLcds.setVisible(!isBlazeDS());

		// The checkbox is recomputed only when all three settings exist; otherwise its current
		// state is kept.
		if ((serverRootSetting != null) && (serverURI != null) && (contextRootSetting != null))
		{
			// Context roots are compared as Paths, so "/lcds" and "/lcds/" count as equal.
			if (!isBlazeDS() && 
				(PathUtils.arePathsEqual(defaultLCDSPath, serverRootSetting) && serverURI.equals("http://localhost:8400/lcds/") && new Path(contextRootSetting).equals(new Path("/lcds"))))
			{
				defaultLcds.setSelection(true);
			}
			else
				defaultLcds.setSelection(false);
		}

		if (serverRootSetting != null)
		{
			// setText fires the modify listeners from createControl, so with the checkbox
			// unchecked the root is marked for validation.
			rootFolder.setText(serverRootSetting.toOSString());
		}

		if(serverURLSetting != null)
		{
			rootUrl.setText(serverURLSetting.toExternalForm());
		}
		
		if (contextRootSetting != null)
		{
			contextRoot.setText(contextRootSetting);
		}

		updateServerFieldsEnablement();
	}


	protected boolean isBlazeDS() 
	{
		// Read on every call, so a change to the shared configuration is reflected immediately.
		return host.getServerConfiguration().getUseBlazeDs();
	}

	@Override
	public void update() 
	{
		defaultLcds.setVisible(!isBlazeDS());
		// Switching to BlazeDS forces manual entry. The field values themselves are left as they
		// are.
		if (isBlazeDS())
			defaultLcds.setSelection(false);
		updateServerFieldsEnablement();
		super.update();
	}
	
	@Override
	public void updatePageTitleAndDescription()
	{
		// Title and description change only for a new project.
		if (this.isNewProject())
		{
			setPageTitle(FlexProjectUI.getString("wizard.serverOptions.title.j2ee"));
			String desc;

			if (isBlazeDS())
				desc = FlexProjectUI.getString("wizard.serverOptions.desc.blaze");
			else
				desc = FlexProjectUI.getString("wizard.serverOptions.desc.lcds");

			setDescription(desc);
		}
	}

}
