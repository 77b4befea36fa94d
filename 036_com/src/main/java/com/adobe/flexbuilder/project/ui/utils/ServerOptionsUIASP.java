package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.dotnet.DotNetUtils;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.wizards.FlexServerConfiguration;
import com.adobe.flexbuilder.ui.widgets.RadioGroup;
import com.adobe.flexbuilder.util.PathUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class ServerOptionsUIASP extends ServerOptionsUIPHP
{
	private Button aspDevServer;
	private Button aspIisServer;	
	
	ServerOptionsUIASP(IServerOptionsUIHost host)
	{
		super(host);
	}	
	
	
	public void createControl(Composite parent)
	{
		serverOptionsComposite = new ServerOptionsComposite(parent, SWT.NONE, this);
		serverOptionsComposite.setFont(parent.getFont());
		serverOptionsComposite.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		serverOptionsComposite.setLayout(new GridLayout(1, false));
		parent = serverOptionsComposite;
		
		
		Group group = new Group(parent, SWT.NONE);
		group.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.asp.serverGroupLabel")); //$NON-NLS-1$
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setLayout(new GridLayout(1, false));
		
		RadioGroup aspServerGroup = new RadioGroup(group);
		aspServerGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		aspServerGroup.setLayout(new GridLayout(1, false));
		
		String useDefaultStr = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.asp.use.iis"); //$NON-NLS-1$
		boolean useDefault = false;
		if (isWin())
		{
			// Off Windows this stays false, so IIS is selected. On Windows a missing setting
			// selects the development server; otherwise the stored "use IIS" flag is inverted.
			useDefault = useDefaultStr == null
      		? true : !Boolean.valueOf(useDefaultStr).booleanValue();
		}
		
		aspDevServer = aspServerGroup.addRadioButton(FlexProjectUI.getString("NewActionScriptProjectWizardPage.asp.developmentServer")); //$NON-NLS-1$
		aspDevServer.setSelection(useDefault);
		aspDevServer.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				// SWT fires widgetSelected on both radio buttons when the choice changes. Acting
				// only on the newly selected one keeps the update from running twice.
				if (!aspDevServer.getSelection())
				{
					return;
				}
				updateAspUI(); 
				// When the output folder is not reset, the page is revalidated here so the
				// completion state still follows the new server choice.
				if(!resetFlexOutputFolder())
				{
					setPageComplete(host.validatePage());
				}
			}
		});
		
		aspIisServer = aspServerGroup.addRadioButton(FlexProjectUI.getString("NewActionScriptProjectWizardPage.asp.iis")); //$NON-NLS-1$
		aspIisServer.setSelection(!useDefault);
		aspIisServer.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				if (!aspIisServer.getSelection())
				{
					return;
				}
				
				updateAspUI();
				if(!resetFlexOutputFolder())
				{
					setPageComplete(host.validatePage());
				}
			}
		});
		
		// The development server is offered only on Windows. Here IIS is already selected because
		// useDefault is false.
		if (!isWin())
		{
			aspDevServer.setEnabled(false);
		}

		// The base controls are created after the radio group, so they are laid out below it. The
		// labels and updateAspUI below need those controls to exist.
		super.createControl(parent);

		// change label text after super class instantiated the page
		getLabelRoot().setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.asp.webapproot")); //$NON-NLS-1$
		getLabelUrl().setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.asp.appurl")); //$NON-NLS-1$
		
		updateAspUI();
	}	

	/**
	 * The web root, URL, browse and validate controls only apply to IIS. They are also enabled
	 * when the development server button is disabled, which happens off Windows.
	 */
	private void updateAspUI() {
		boolean enable = false;
		if (aspIisServer.getSelection() || !aspDevServer.isEnabled())
			enable = true;
					
		getLabelRoot().setEnabled(enable);
		getWebroot().setEnabled(enable);
		getBrowseButton().setEnabled(enable);
		getLabelUrl().setEnabled(enable);
		getRootUrl().setEnabled(enable);
		getLabelExample().setEnabled(enable);
		getValidateButton().setEnabled(enable);
		enableBrowseFlexOutputFolder(enable);
	}


	protected String getDescription() {
		return FlexProjectUI.getString("wizard.serverOptions.desc.asp"); //$NON-NLS-1$
	}


	protected String getTitle() {
		return FlexProjectUI.getString("wizard.serverOptions.title.asp"); //$NON-NLS-1$
	}


	protected String getPersistenceUrl() {
		return "com.adobe.flexbuilder.project.ui.last.asp.url"; //$NON-NLS-1$
	}


	protected String getPersistenceRoot() {
		return "com.adobe.flexbuilder.project.ui.last.asp.webroot"; //$NON-NLS-1$
	}

	/**
	 * Checks the chosen server, writes it into the shared server configuration and remembers the
	 * IIS choice in the dialog settings. It returns false at the first failed check.
	 */
	public boolean validatePage()
	{
		FlexServerConfiguration serverConfiguration = host.getServerConfiguration();

		if (aspDevServer.getSelection())
		{
			// Off Windows, only the settings are saved; the development server check is skipped.
			if (!isWin())
			{
				if (!saveSettingsToServerConfiguration())
				{
					return false;
				}
				return true;
			}
			try {
				// An IOException while checking for the server is treated the same as a missing
				// server. It is also logged.
				if (!DotNetUtils.serverExists())
				{
					setErrorMessage(FlexProjectUI.getString("NewActionScriptProjectWizardPage.asp.developmentServer.error")); //$NON-NLS-1$
					return false;
				}
			} catch (IOException e) {
				setErrorMessage(FlexProjectUI.getString("NewActionScriptProjectWizardPage.asp.developmentServer.error")); //$NON-NLS-1$
				FlexBuilderProjectUI.log("Could not read ASP .NET Development Server folder.", e); //$NON-NLS-1$
				return false;
			}

			// Make sure that the output folder is relative.
			if (!validateFlexOutputFolder())
				return false;

			// default to this id/port
			serverConfiguration.setPhpRootUrl(DotNetUtils.getDefaultUrl());
			// false marks a development-server project; the IIS branch below stores true.
			serverConfiguration.setAspProjectType(false);
		} 
		else 
		{
			if (!super.validatePage())
			{
				return false;
			}
			serverConfiguration.setAspProjectType(true);
		}

		// This is saved only when validation passes, and it sets the default radio choice in
		// createControl next time.
		FlexBuilderProjectUI.getDefault().getDialogSettings().put(
				"com.adobe.flexbuilder.project.ui.last.asp.use.iis", //$NON-NLS-1$
				aspIisServer.getSelection());

		if (!saveSettingsToServerConfiguration())
			return false;

		updatePageTitleAndDescription();
 
		return true;
	}
	
	
	/**
	 * The web root is checked only once after it changes, and the flag is cleared even when the
	 * check fails. The bundled test files are then checked against serverURL + "/flex_test.aspx"
	 * for the marker text. URL and core errors only set messages, and the method still returns
	 * true.
	 */
	protected boolean validateScriptServerRootAndURL(String serverRoot, String serverURL)
	{

		if (mustValidate("webroot")) //$NON-NLS-1$
		{
			if (!validateWebRoot())
			{
				setMustValidate("webroot", false); // validation will fail again if still wrong //$NON-NLS-1$
				return false;
			}
		}
		setMustValidate("webroot", false); //$NON-NLS-1$

		try
		{
			
			String testPath = PathUtils.locateBundleRelativePath(FlexBuilderProjectUI.getDefault().getBundle(), new Path("resources/dotnettest")); //$NON-NLS-1$
			URL testURL = new URL(serverURL + "/flex_test.aspx"); //$NON-NLS-1$
			IStatus status = WebRootValidator.validateWebRoot(
				Path.fromPortableString(testPath), PathVariableResolver.resolvePath(Path.fromOSString(serverRoot), null), testURL, "##FLEX TEST OK!##"); //$NON-NLS-1$
			setMessage(status.getMessage(), status.getSeverity());
		}
		catch (MalformedURLException e)
		{
			setWarningMessage(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.phpUrl")); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			setErrorMessage(e.getMessage());
		}
		
		preserveMessages();
		return true;
	}
	

	/**
	 * Relative paths are resolved against the project location. An absolute path is rejected for
	 * the development server; for IIS it gets the project name appended unless the name is already
	 * the last segment.
	 */
	protected boolean validateFlexOutputFolder()
	{
		// override this method since we need different checks for dev server output folder
		// than we normally do.
		if (getFlexOutputFolderText() != null)
		{
			IPath outputFlex = new Path(this.getFlexOutputFolderText().getText());
			if (!outputFlex.isAbsolute())
			{
				outputFlex = host.getCurrentProjectLocation().append(outputFlex);
			}
			else
			{
				if (aspDevServer.getSelection())
				{
					// If the user checked the development radiobutton, that means the output directory
					// needs to be relative.
					setErrorMessage(FlexProjectUI.getString("wizard.serverOptions.errors.flexoutput.mustBeRelative"));//$NON-NLS-1$
					return false;
				}
				if (!outputFlex.lastSegment().equals(new Path(getProjectName())))
					outputFlex = outputFlex.append(getProjectName());

			}
			
			// The path is validated without a device.
			outputFlex = outputFlex.setDevice(null);
			
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IStatus status = workspace.validatePath(outputFlex.toOSString(), IResource.FOLDER);
						
			if (!status.isOK())
			{
				setErrorMessage(status.getMessage());
				return false;
			}
			// Since more complex path names are allowed in .NET server based projects, we want to limit
			// people from choosing the default .Net bin folder, which contains a project's .dll files.
			outputFlex = new Path(this.getFlexOutputFolderText().getText());
			// One exception exists to just check if this is an absolute path.  That exception occurs
			// when the user chooses the IIS route, which needs absolute path to web root as output folder.
			if (aspIisServer.getSelection())
			{
				if (!super.validateFlexOutputFolder())
				{
					return false;
				}
				
			}
			// For everything but IIS projects, keep the path relative and reject bin folders;
			// people may want to put SWFs in bin if they use IIS.
			else
			{
				outputFlex = this.makeRelativeOutputPath(outputFlex);
				if (outputFlex.isEmpty()) {
					// An empty relative path falls back to the default output folder.
					this.getFlexOutputFolderText().setText("flex_bin"); //$NON-NLS-1$
					this.userModifiedFlexOutputFolder = false;
				}
				
				// The segment check rereads the text field, so a "flex_bin" fallback set just
				// above is what gets checked. Any "bin" segment in any letter case is rejected,
				// for example "out/BIN/swf".
				String[] segments = new Path(this.getFlexOutputFolderText().getText()).segments();
				for (int i = 0; i < segments.length; i++)
				{
					String segment = segments[i];
					if ("bin".compareToIgnoreCase(segment) == 0) //$NON-NLS-1$
					{
						setErrorMessage(FlexProjectUI.getString("NewActionScriptProjectWizardPage.asp.developmentServer.bin"));//$NON-NLS-1$
						return false;
					}
				}
				
				
			}
		}
		
		return true;
	}	


	/**
	 * For the development server this is always "flex_bin". For IIS it is "bin-debug" when the
	 * project lies inside the web root; otherwise it is an absolute folder under the web root.
	 */
	protected String getDefaultFlexOutputFolder()
	{
		String result;
		
		if (aspDevServer.getSelection())
		{
			result = "flex_bin"; //$NON-NLS-1$
		}
		else
		{
			IPath p = getIPv6CompatiblePath(getWebroot().getText());
			if (p.isPrefixOf(host.getCurrentProjectLocation()))
			{
				result = "bin-debug"; //$NON-NLS-1$
			}
			else
			{
				p = p.append(getDefaultServerFlexOutputName(getProjectName()));
				result = p.toOSString();
			}
		}
		return result;
	}

	public void notifyPageComplete(boolean complete)
	{
		// The validate button is only driven for IIS and only while the web root does not still
		// need validating.
		if ((getValidateButton() != null) && !mustValidate("webroot") && aspIisServer.getSelection()) //$NON-NLS-1$
			getValidateButton().setEnabled(complete);
	}
	
	/**
	 * The base settings are saved first. For the development server, the server root, URL and
	 * context root are then cleared, and the output folder is stored only if it is relative.
	 */
	protected boolean saveSettingsToServerConfiguration()
	{
		boolean ret = super.saveSettingsToServerConfiguration();
		
		if (this.aspDevServer.getSelection())
		{
			FlexServerConfiguration serverConfiguration = host.getServerConfiguration();
			serverConfiguration.setServerRootFolder(null);
			serverConfiguration.setServerRootURL(null);
			serverConfiguration.setServerContextRoot(null);
			
			if (getFlexOutputFolderText() != null)
			{
				IPath outputFlex = new Path(this.getFlexOutputFolderText().getText());
				// Only set the output folder if the selection is relative.
				if (!outputFlex.isAbsolute())
				{
					serverConfiguration.setFlexOutputFolder(outputFlex);
				}
			}
		}
		return ret;
	}
	
	private boolean isWin()
	{
		boolean win = "win32".equals(org.eclipse.swt.SWT.getPlatform()); //$NON-NLS-1$
		return win;
	}


	protected String getRessourceKey()
	{
		return "wizard.FlexProjectServerTypePage.errors.aspWebRootNotExists"; //$NON-NLS-1$
	}

	// Shows the values already stored in the server configuration.
	protected void applySettingsFromServerConfiguration()
    {
		super.applySettingsFromServerConfiguration();
		
		FlexServerConfiguration serverConfiguration = host.getServerConfiguration();
		// If this is a .NET project, and the user has chosen to use the local .NET Development Server, we should indicate that
		// to the ui so it won't show the IIS options as a default
		if (isWin() && !serverConfiguration.getAspProjectType())
		{
			aspIisServer.setSelection(false);
			aspDevServer.setSelection(true);
		}
		else
		{
			aspIisServer.setSelection(true);
			aspDevServer.setSelection(false);
		}
    }
	

}
