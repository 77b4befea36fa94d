package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.wizards.FlexServerConfiguration;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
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

/**
 * Server options page for PHP projects: collects a web root folder and a root URL, stores both in
 * the host's server configuration and remembers the last values in the dialog settings.
 */
public class ServerOptionsUIPHP extends AbstractServerOptionsUI
{

	ServerOptionsUIPHP(IServerOptionsUIHost host)
	{
		super(host);
	}

	/**
	 * Key under which the web root is marked as needing an explicit press of the validate button;
	 * while it is set, validatePage fails.
	 */
	protected static final String KEY_FOR_VALIDATE = "webroot"; //$NON-NLS-1$
	
	/*
	 * Label to the left of webRoot.
	 */
	private Label labelRoot;
	
	/*
	 * Label to the left of server root url.
	 */
	private Label labelUrl;
	
	/*
	 * Label showing an example root url.
	 */
	private Label labelExample;
	
	/*
	 * Widget used for specifying the server web root.
	 */
	private Text webroot;
	
	/*
	 * Button used to browse for server web root.
	 */
	private Button browseButton;
	
	/**
	 * Button used to validate server web root and server root url.
	 */
	private Button validateButton;

	/*
	 * Widget used for specifying the root URL.
	 */
	private Text rootUrl;
	
	/*
	 * Creates the content for the PHP server options page.
	 */
	@Override
	public void createControl(Composite parent)
	{
        // When no composite exists yet, one is made here and the group is placed inside it instead
        // of in the given parent.
        if (serverOptionsComposite == null)
        {
        	serverOptionsComposite = new ServerOptionsComposite(parent, SWT.NONE, this);
        	serverOptionsComposite.setFont(parent.getFont());
        	serverOptionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        	serverOptionsComposite.setLayout(new GridLayout(1, false));

        	parent = serverOptionsComposite;
        }
        
		// Title and description are only changed for new projects.
		updatePageTitleAndDescription();
		
		Group group = new Group(parent, SWT.NONE);
		group.setText(FlexProjectUI.getString("wizard.serverOptions.scriptServer.groupText"));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns: label, field, browse button. Later rows fill the same columns with empty
		// labels and spans of 2.
		group.setLayout(new GridLayout(3, false));
				
		labelRoot = new Label(group, SWT.LEFT);
		labelRoot.setText(FlexProjectUI
				.getString("NewActionScriptProjectWizardPage.phpServer.webroot")); //$NON-NLS-1$
		labelRoot.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        webroot = new Text(group, SWT.SINGLE | SWT.BORDER);
        webroot.setData("name","Project.Wizard.PHP.webroot");
        webroot.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
		browseButton = new Button(group, SWT.PUSH);
		browseButton
				.setText(FlexProjectUI
						.getString("NewActionScriptProjectWizardPage.phpServer.button")); //$NON-NLS-1$
		
		labelUrl = new Label(group, SWT.LEFT);
		labelUrl.setText(FlexProjectUI
				.getString("NewActionScriptProjectWizardPage.phpServer.root")); //$NON-NLS-1$
		labelUrl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

        rootUrl = new Text(group, SWT.SINGLE | SWT.BORDER);
        // The name is set on the web root field again, so the value set just above is replaced and
        // the URL field gets no name.
        webroot.setData("name","Project.Wizard.PHP.rootUrl");
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = 2;
        rootUrl.setLayoutData(data);
        
		// Empty label keeps the first column free so the example text lines up under the URL
		// field.
		Label label = new Label(group, SWT.LEFT);
		label.setText(""); //$NON-NLS-1$
		
		labelExample = new Label(group, SWT.LEFT);
		labelExample
				.setText(FlexProjectUI
						.getString("NewActionScriptProjectWizardPage.phpServer.example")); //$NON-NLS-1$
		data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		data.horizontalSpan = 2;
		labelExample.setLayoutData(data);
		setSmallerFont(labelExample);
		
		label = new Label(group, SWT.LEFT);
		label.setText(""); //$NON-NLS-1$
		
		validateButton = createValidateButton(group, new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		
		// Fills in the last web root saved by a successful validatePage, if there is one.
		String temp = FlexBuilderProjectUI.getDefault().getDialogSettings()
				.get(getPersistenceRoot());
		if ((temp != null) && temp.length() != 0)
		{
			// We have a past web root.
			getWebroot().setText(temp);
		}


		// Any change to the web root requires it to be validated again, and the page stays
		// incomplete until that is done.
		getWebroot().addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				getValidateButton().setEnabled(true);
				setMustValidate(KEY_FOR_VALIDATE, true);
				setMustValidateError();
				// The page is validated here only when resetFlexOutputFolder returns false.
				if (!resetFlexOutputFolder())
					setPageComplete(host.validatePage());
			}
		});
		
		getBrowseButton().addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				DirectoryDialog dialog = new DirectoryDialog(host.getShell());
				// The dialog starts in the current web root only when the field is not empty.
				if (!"".equals(getWebroot().getText())) //$NON-NLS-1$
				{
					String initialDir = getWebroot().getText();
					dialog.setFilterPath(initialDir);
				}
				String result = dialog.open();
				if (result != null)
				{
					getWebroot().setText(result.toString());
				}
			}
		});
		
		getValidateButton().addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// A failed check marks the page incomplete and leaves the error message that was
				// set.
				if (!validateScriptServerRootAndURL(getWebroot().getText(), getRootUrl().getText()))
				{
					setPageComplete(false);
					return;
				}
				
				setPageComplete(host.validatePage());
				// Restores the messages that validateScriptServerRootAndURL kept with
				// preserveMessages.
				restoreMessages();
			}
		});
		
		// Restores the last root URL saved by a successful validatePage.
		temp = FlexBuilderProjectUI.getDefault().getDialogSettings()
			.get(getPersistenceUrl());
		if ((temp != null) && temp.length() != 0)
		{
			// We have a past url.
			getRootUrl().setText(temp);
		}

		// Editing the URL only revalidates the page. It does not clear the must-validate flag.
		getRootUrl().addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				setPageComplete(host.validatePage());
			}
		});		

		// The base class controls are created last, so they come below the PHP group.
		super.createControl(parent);
	}

	protected Button getValidateButton()
	{
		return validateButton;
	}
	
	/**
	 * Returns the page description for PHP-enabled Flex projects.
	 */
	protected String getDescription()
	{
		return FlexProjectUI.getString("wizard.serverOptions.desc.php"); //$NON-NLS-1$
	}

	/**
	 * Returns the page title for PHP-enabled Flex projects.
	 */
	protected String getTitle()
	{
		return FlexProjectUI.getString("wizard.serverOptions.title.php"); //$NON-NLS-1$
	}
	
	protected String getPersistenceUrl()
	{
		return "com.adobe.flexbuilder.project.ui.last.php.url"; //$NON-NLS-1$
	}

	protected String getPersistenceRoot()
	{
		return "com.adobe.flexbuilder.project.ui.last.php.webroot"; //$NON-NLS-1$
	}
	
	/*
	 * If the web root is a prefix of the current project location, return
	 * bin-debug. Otherwise return web root + output name.
	 */
	@Override
	protected String getDefaultFlexOutputFolder()
	{
		IPath p = getIPv6CompatiblePath(getWebroot().getText());
		if (p.isPrefixOf(host.getCurrentProjectLocation()))
			return "bin-debug"; //$NON-NLS-1$
		p = p.append(getDefaultServerFlexOutputName(getProjectName()));
		return p.toOSString();
	}
	
	/*
	 * @see com.adobe.flexbuilder.project.ui.utils.AbstractServerOptionsUI#notifyPageComplete(boolean)
	 */
	@Override
	public void notifyPageComplete(boolean complete)
	{
		// The validate button follows page completeness only after validation is done. Until then
		// the modify listener keeps it enabled.
		if ((getValidateButton() != null) && !mustValidate(KEY_FOR_VALIDATE))
			getValidateButton().setEnabled(complete);
	}

	/*
	 * @see com.adobe.flexbuilder.project.ui.utils.AbstractServerOptionsUI#validateFlexOutputFolder()
	 */
	@Override
	protected boolean validateFlexOutputFolder()
	{
		// Do base class validation first.
		Text flexOutputFolderText = getFlexOutputFolderText();
		// Base class validation runs first. The web root check only applies when the host requires
		// the output to be on the server.
		if (!super.validateFlexOutputFolder())
			return false;
		if (host.isRequireOutputLocationOnServer())
		{	
			IPath outputFlex = getIPv6CompatiblePath(flexOutputFolderText.getText());
			IPath p = getIPv6CompatiblePath(getWebroot().getText());
			// Either condition passes: output below the web root, or the project itself below the
			// web root.
			if (!p.isPrefixOf(outputFlex) && !p.isPrefixOf(host.getCurrentProjectLocation()))
			{
				setErrorMessage(FlexProjectUI.getString("wizard.serverOptions.errors.flexoutput.scriptServer")); //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}
	
	/*
	 * This overridden implementation fails while the web root still has to be
	 * validated, then checks the web root, project location and root URL. If
	 * that is successful it will call super.validatePage.
	 */
	@Override
	public boolean validatePage()
	{
		// if mustValidate is on, the page is not valid yet
		if (mustValidate(KEY_FOR_VALIDATE))
		{
			// The order of checks below sets which error the user sees. Web root first, then
			// project location, then URL, then the base class.
			setMustValidateError();
			return false;
		}
		
		FlexServerConfiguration serverConfiguration = host.getServerConfiguration();
		// Clears the context root, which PHP projects do not use.
		serverConfiguration.setServerContextRoot(""); //$NON-NLS-1$
		
		if (!validateWebRoot())
		{
			return false;
		}
		
		String webRoot = getWebroot().getText().trim();
		String projectName = getProjectName();
		
		// If the workspace lies within the web root, the project location
		// is checked as a folder named after the project below the web root.
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject handle = workspace.getRoot().getProject(projectName);
		IPath defaultLocation = workspace.getRoot().getLocation();
		IPath webRootPath = PathVariableResolver.resolvePath(Path.fromOSString(webRoot), null);
		IStatus locationStatus;
		
		// The comparison ignores case and works on plain text. For example, a workspace at
		// C:/www/ws under web root C:/www checks the location C:/www/<project>.
		if (defaultLocation.equals(webRootPath) ||
			defaultLocation.toOSString().toLowerCase().startsWith(webRootPath.toOSString().toLowerCase()))
		{
			locationStatus = validateProjectLocation(handle, webRootPath.append(projectName), projectName);
		}
		else
		{
			locationStatus = validateProjectLocation(handle, webRootPath, projectName);
		}
		
		if(!locationStatus.isOK())
		{
			setErrorMessage(locationStatus.getMessage());
			return false;
		}

		// The web root is saved to the dialog settings and the configuration before the URL is
		// checked, so a bad URL still leaves the web root stored.
		FlexBuilderProjectUI.getDefault().getDialogSettings().put(getPersistenceRoot(), webRoot);
		serverConfiguration.setPhpWebroot(webRoot);

		if (getRootUrl().getText().trim().length() == 0)
		{
			setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.phpUrl")); //$NON-NLS-1$
			return false;
		}

		try
		{
			// check to make sure URL string is valid
			new URL(getRootUrl().getText());
			if(!FlexProjectManager.validateURL(getRootUrl().getText().trim()))
			{
				setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.phpUrl")); //$NON-NLS-1$
				return false;
			}
			
			serverConfiguration.setPhpRootUrl(getRootUrl().getText().trim());
		}
		catch (MalformedURLException e)
		{
			setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.phpUrl")); //$NON-NLS-1$
			return false;
		}

		// Check for 2 byte URL.
		if (containsDoubleByte(getRootUrl().getText()))
		{
			setWarningMessage(com.adobe.flexbuilder.project.actionscript.internal.Messages.getString("ActionScriptProjectDescription.invalidRootURLChars")); //$NON-NLS-1$
		}
		
		// We got past validation the url, save it.
		FlexBuilderProjectUI.getDefault().getDialogSettings()
				.put(getPersistenceUrl(), getRootUrl().getText());

		// We got past validation, save settings to server configuration
		if (!saveSettingsToServerConfiguration())
			// error message has been set
			return false;

		// Run the base class checks last
		if (!super.validatePage())
			return false;

		return true;
	}

	/*
	 * Validates the webRoot text field.
	 * @return True if the web root is not empty and exists.
	 */
	protected boolean validateWebRoot()
	{
		String webRoot = getWebroot().getText().trim();
		if (webRoot.length() == 0)
		{
			setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.phpWebRoot")); //$NON-NLS-1$
			return false;
		}

        // Path variables are resolved before the existence check, so a variable-based web root
        // counts as valid when its target exists.
        if (!PathVariableResolver.resolvePath(Path.fromOSString(webRoot), null).toFile().exists())
        {
    		setErrorMessage(FlexProjectUI.getString(getRessourceKey()));
			return false;
		}
        
        return true;
	}
	
	/**
	 * Lets subclasses supply their own message key for a web root that does not exist.
	 */
	protected String getRessourceKey()
	{
		return "wizard.FlexProjectServerTypePage.errors.phpWebRootNotExists";
	}

	/*
	 * Saves the web root and the root url to the server configuration.
	 * 
	 * @return True if the root url is a valid URL.
	 */
	protected boolean saveSettingsToServerConfiguration()
	{
		FlexServerConfiguration serverConfiguration = host.getServerConfiguration();
		
		serverConfiguration.setServerRootFolder(new Path(webroot.getText()));
		try
		{
			String phpRootUrl = serverConfiguration.getPhpRootUrl();
			if (phpRootUrl != null && phpRootUrl.length() > 0)
			{
				if (phpRootUrl.charAt(phpRootUrl.length() - 1) != '/')
				{
					phpRootUrl += "/"; //$NON-NLS-1$
				}
			}
			// A null or empty URL reaches the URL constructor unchanged and ends up in the
			// MalformedURLException branch.
			serverConfiguration.setServerRootURL(new URL(phpRootUrl));
		}
		catch (MalformedURLException e)
		{
			setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.phpUrl")); //$NON-NLS-1$
			return false;
		}
		
		return true;
	}
	
	//-----------------
	// Protected
	//-----------------
	
	protected Button getBrowseButton()
	{
		return browseButton;
	}
	
	protected Label getLabelExample()
	{
		return labelExample;
	}
	
	protected Label getLabelRoot()
	{
		return labelRoot;
	}
	
	protected Label getLabelUrl()
	{
		return labelUrl;
	}
	
	protected Text getRootUrl()
	{
		return rootUrl;
	}
	
	protected Text getWebroot()
	{
		return webroot;
	}
	
	@Override
	protected boolean validateScriptServerRootAndURL(String serverRoot,
    		                                         String serverURL)
	{
		// The web root is checked only when the flag is set. The flag is cleared whether the check
		// passes or fails, so the page can be validated afterwards.
		if (mustValidate(KEY_FOR_VALIDATE))
		{
			if (!validateWebRoot())
			{
				setMustValidate(KEY_FOR_VALIDATE, false);
				return false;
			}
		}
		setMustValidate(KEY_FOR_VALIDATE, false);
		
		boolean ret = super.validateScriptServerRootAndURL(serverRoot, serverURL);
		// Keeps the messages from the base check so the validate button handler can bring them
		// back after validatePage.
		preserveMessages();
		return ret;
	}
	
	/*
	 * This override is for PHP projects only.
	 * @see com.adobe.flexbuilder.project.ui.utils.AbstractServerOptionsUI#applySettingsFromServerConfiguration()
	 */
	@Override
	protected void applySettingsFromServerConfiguration()
	{
		FlexServerConfiguration serverConfiguration = host.getServerConfiguration();

		// PHP-specific values win over the generic server root folder and URL. If neither is set,
		// the field becomes empty.
		String webRoot = ""; //$NON-NLS-1$
		if (serverConfiguration.getPhpWebroot() != null)
			webRoot = serverConfiguration.getPhpWebroot();
		else if (serverConfiguration.getServerRootFolder() != null)
			webRoot = serverConfiguration.getServerRootFolder().toString();
		webroot.setText(webRoot);
		
		String rootURL = ""; //$NON-NLS-1$
		if (serverConfiguration.getPhpRootUrl() != null)
			rootURL = serverConfiguration.getPhpRootUrl();
		else if (serverConfiguration.getServerRootURL() != null)
			rootURL = serverConfiguration.getServerRootURL().toExternalForm();
		rootUrl.setText(rootURL);
	}
	
	@Override
	public void updatePageTitleAndDescription()
	{
		if (isNewProject())
		{
			setPageTitle(getTitle());
			setDescription(getDescription());
		}
	}
	
	@Override
	protected String getDefaultServerFlexOutputName(String name)
	{
		// AIR projects use the bare project name as the output name.
		if (host.isAIRProject())
			return name;
		return super.getDefaultServerFlexOutputName(name);
	}
	
}
