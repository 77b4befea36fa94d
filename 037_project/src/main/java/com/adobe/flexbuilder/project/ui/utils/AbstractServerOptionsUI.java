/*
 * Builds and checks the output-folder part of a server options page, and leaves the
 * server-specific controls to subclasses. createControl makes a container and a group with a hint
 * label, an output-folder text field and an optional browse button. For an existing project it
 * then loads the server configuration through the host. Each edit or browse choice runs
 * setFlexOutputPath, which resolves path variables, rewrites absolute paths under the project as
 * relative ones, updates the hint, stores the folder in the host's server configuration and asks
 * the host to revalidate. All messages, titles and the page's validity go through the shared host.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.PathUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractServerOptionsUI
{
	protected IServerOptionsUIHost host;
	/**
	 * Set true by the text field's modify listener. Because SWT's setText also fires that
	 * listener, every programmatic text change is followed by a reset to false, so only real user
	 * edits keep it true and block resetFlexOutputFolder.
	 */
	protected boolean userModifiedFlexOutputFolder = false;
	private Group groupFlexOutputFolder;
	private Label hintFlexOutputFolder;
	private Label labelFlexOutputFolder;
	private Text flexOutputFolderText;
	private Button browseButtonFlexOutputFolder;
	protected Composite serverOptionsComposite;

	/**
	 * True when the file separator is a backslash; gates the IPv6 rewrite in
	 * setFlexOutputFolderHint.
	 */
	private final boolean WINDOWS = File.separatorChar == '\\';
	/**
	 * Matches an OS path string that begins with two backslashes followed by an optionally
	 * bracketed run of hex digits and colons.
	 */
	private static final Pattern IPv6Pattern = Pattern.compile("^\\\\\\\\(\\[)?[0-9a-f:]+(\\])?[\\\\w]+"); //$NON-NLS-1$
	/**
	 * Suffix appended to the dash form of an IPv6 address by getLiteralIPv6Addr and stripped again
	 * by convertToIPv6Format.
	 */
	private static String IPv6LateralString = ".ipv6-literal.net"; //$NON-NLS-1$

	//the last validate result of server and script, together with the input values it was computed for,
	//so a repeated validation with unchanged values can reuse the result
	private IStatus lastValidateServerResult;
	/**
	 * Written together with lastValidateServerResult and only read when that result is non-null,
	 * so the string comparisons in validateServer never see null.
	 */
	private String lastValidServerRoot; 
	private String lastValidServerURL;
	
	protected class ServerOptionsComposite extends Composite 
    {
		private AbstractServerOptionsUI uiHost;
		public ServerOptionsComposite(Composite parent, int style, AbstractServerOptionsUI uiHost)
		{
			super(parent, style);
			this.uiHost = uiHost;
		}
		
        public void setVisible(boolean visible)
        {
        	super.setVisible(visible);
        }
    }

	public abstract void updatePageTitleAndDescription();
	public AbstractServerOptionsUI(IServerOptionsUIHost host)
	{
		this.host = host;
	}
	protected abstract String getDefaultFlexOutputFolder();
	public abstract void notifyPageComplete(boolean valid);
	public static final String SUFFIX_SERVER_FLEX_OUTPUT = "-debug"; //$NON-NLS-1$
	/**
	 * For example, "C:\www" gives "C:\www-debug".
	 */
	protected String getDefaultServerFlexOutputName(String serverRootFolder)
	{
		return serverRootFolder + SUFFIX_SERVER_FLEX_OUTPUT;
	}
	
	
	/**
	 * This method handles the work done to make a relative server output folder, if that has been specified
	 */
	private IPath getServerConfigurationOutputFolderWithVariables()
	{
		// Example: if the configured root "${DOCROOT}/app" resolves to "/var/www/app" and the
		// output is "/var/www/app/bin", all root segments match, so the result becomes
		// "${DOCROOT}/app/bin".
		IPath outputFolderPath = host.getServerConfiguration().getFlexOutputFolder();
		
		// 
		// If the output folder lies inside the resolved server root, rebuild it on top of the unresolved server root
		IPath serverRoot = host.getServerConfiguration().getServerRootFolder();
		
		if(serverRoot != null)
		{
			serverRoot = PathVariableResolver.resolvePath(serverRoot, null);

			// matchingFirstSegments equals the root's segment count only when the output path
			// starts with every root segment.
			if(serverRoot.matchingFirstSegments(outputFolderPath) == serverRoot.segmentCount())
			{			
				IPath newOutputPath = host.getServerConfiguration().getServerRootFolder();
				outputFolderPath = newOutputPath.append(outputFolderPath.removeFirstSegments(
						serverRoot.segmentCount()));
			}
		}
		
		return outputFolderPath;
	}

	private String getDefaultOutputFolder()
	{
		return getDefaultFlexOutputFolder();
	}

	/**
	 * Returns true only when the text was replaced, that is, the field exists and the user has not
	 * edited it.
	 */
	public boolean resetFlexOutputFolder()
	{
		if (!userModifiedFlexOutputFolder && flexOutputFolderText != null)
		{
			String s;
			
			if (isNewProject() || host.isDefaultOutputLocation())
				s = getDefaultOutputFolder();
			else
			{
				IPath outputFolderPath = getServerConfigurationOutputFolderWithVariables();
				s = outputFolderPath.toOSString();
			}
	
			setOutputFolderText(s);
			// The setText above ran the modify listener, which set the flag true, so it is cleared
			// here.
			userModifiedFlexOutputFolder = false;
			return true;
		}
		return false;
	}

	/**
	 * Unlike resetFlexOutputFolder, this overwrites user edits and ignores the host's
	 * default-location setting.
	 */
	public void initFlexOutputFolderFromServerConfiguration()
	{
		if (flexOutputFolderText == null)
			return;
		String s =
			(isNewProject()) ? getDefaultOutputFolder() :
				getServerConfigurationOutputFolderWithVariables().toOSString();
		setOutputFolderText(s);
		userModifiedFlexOutputFolder = false;
	}

	public void setWarningMessage(String message)
	{
		host.setWarningMessage(message);
	}
	public void setErrorMessage(String message)
 	{
		host.setErrorMessage(message);
	}
	public void setMessage(String message, int type)
	{
		host.setMessage(message, type);
	}
	public void setPageTitle(String title)
	{
		host.setTitle(title);
	}
	public void setDescription(String description)
	{
		host.setDescription(description);
	}

	/**
	 * <p>Sets the UI components to match with values from the ServerConfiguration object. This method
	 * should configure the UI to match to what is in the configuration object, it should not do
	 * any storing of data in the server config...</p>
	 */
	protected abstract void applySettingsFromServerConfiguration();

	// ----------- UI creation methods
	
	/**
	 * Creates the container widget for the server options
	 */
	public void createControl(Composite parent)
	{
		
		// Only the first call creates the container. Later calls add the output group directly to
		// the parent passed in.
		if (serverOptionsComposite == null)
		{
			serverOptionsComposite = 
				new ServerOptionsComposite(parent, SWT.NONE, this);
			serverOptionsComposite.setLayout(new GridLayout(1, false));
			GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			serverOptionsComposite.setLayoutData(gd);
			parent = serverOptionsComposite;
		}
		createFlexOutputFolder(parent);
		
		this.updateOutputFolderControls();
		if (!isNewProject())
		{
			// The host must initialize the configuration before
			// applySettingsFromServerConfiguration reads it; the output text is then refilled from
			// the same configuration.
			host.initializeServerConfiguration();
			applySettingsFromServerConfiguration();
			initFlexOutputFolderFromServerConfiguration();
		}
	}
	
	public Composite getServerOptionsComposite()
	{
		return serverOptionsComposite;
	}
	
	public void setVisible(boolean visible)
	{
		// Needs createControl to have run first, since the container is created there.
		serverOptionsComposite.setVisible(visible);
	}
	protected void createFlexOutputFolder(Composite parent)
	{
		groupFlexOutputFolder = new Group(parent, SWT.NONE);
		groupFlexOutputFolder.setText(FlexProjectUI.getString("wizard.outputfolder.label")); //$NON-NLS-1$
		groupFlexOutputFolder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		groupFlexOutputFolder.setLayout(new GridLayout(3, false));

		hintFlexOutputFolder = new Label(groupFlexOutputFolder, SWT.NONE);
		GridData grid = new GridData(GridData.FILL_HORIZONTAL);
		grid.horizontalSpan = 3;
		hintFlexOutputFolder.setLayoutData(grid);

		labelFlexOutputFolder = new Label(groupFlexOutputFolder, SWT.NONE);
		labelFlexOutputFolder.setText(FlexProjectUI.getString("BuildPathsPropertyPage.outputFolderLabel")); //$NON-NLS-1$
		
		flexOutputFolderText = new Text(groupFlexOutputFolder, SWT.SINGLE | SWT.BORDER);
		flexOutputFolderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		flexOutputFolderText.setTextLimit(255);
		// Each keystroke updates the stored path, then revalidates the whole page through the
		// host.
		flexOutputFolderText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				userModifiedFlexOutputFolder = true;
				setFlexOutputPath();
				setPageComplete(host.validatePage());
			}
		});

		// An existing project whose configuration has no output folder gets an empty field.
		String s =
			(isNewProject() || host.isNewFlexNature()) ?
				getDefaultOutputFolder() :
					((host.getServerConfiguration().getFlexOutputFolder() == null) ? "" : //$NON-NLS-1$
						getServerConfigurationOutputFolderWithVariables().toOSString());

		setOutputFolderText(s);
		userModifiedFlexOutputFolder = false;		           
		if (hasFlexOutputFolderBrowserButton())
		{
			browseButtonFlexOutputFolder = new Button(groupFlexOutputFolder, SWT.PUSH);
			browseButtonFlexOutputFolder.setText(FlexProjectUI.getString("BuildPathsPropertyPage.browseDotDotDot2")); //$NON-NLS-1$
			browseButtonFlexOutputFolder.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					browseForOutputFolder();
				}
			});
		}
	}
	protected boolean hasFlexOutputFolderBrowserButton()
	{
		return true;
	}
	protected void updateOutputFolderControls()
	{
		if (groupFlexOutputFolder != null && !groupFlexOutputFolder.isDisposed())
			groupFlexOutputFolder.setVisible(hasOutputFolderControls());
	}
	
	protected IPath getIPv6CompatiblePath(String outputFolderPath) {
		IPath outputFlex;
		// UNC paths are built with a null device so the colons of an IPv6 host are not parsed as a
		// device separator.
		if (outputFolderPath.startsWith("\\\\") || outputFolderPath.startsWith("//")) { //$NON-NLS-1$ //$NON-NLS-2$
			outputFlex = new Path(null, outputFolderPath);
		} else {
			outputFlex = new Path(outputFolderPath);
		}
		return outputFlex;
	}
	
	/**
	 * Checks path syntax, then writability of the nearest existing ancestor, and reports the first
	 * failure as an error message.
	 */
	protected boolean validateFlexOutputFolder()
	{
		String outputFolderText = flexOutputFolderText.getText().trim();
		IPath outputFlex = getIPv6CompatiblePath(outputFolderText);
		// first, validate if this is a valid path

		boolean goOn = false;
		// A relative entry is checked as a location under the current project.
		if (!outputFlex.isAbsolute())
		{
			outputFlex = host.getCurrentProjectLocation().append(outputFlex);
			goOn = true;
		}
		else
		{
			// a root path is validated by the workspace as well
			if (outputFlex.isRoot())
				goOn = true;
		}
		String device = null;
		if (goOn)
		{
			IWorkspace workspace = ResourcesPlugin.getWorkspace();

			// The device is removed for the workspace check and restored afterwards, so only the
			// segments are validated.
			device = outputFlex.getDevice();

			outputFlex = outputFlex.setDevice(null);

			IStatus status = workspace.validatePath(outputFlex.toOSString(), IResource.FOLDER);
			if (!status.isOK())
			{
				setErrorMessage(status.getMessage());
				return false;
			}
		}

		if (device != null)
			outputFlex = outputFlex.setDevice(device);

		goOn = true;

		// Check that the nearest existing folder of this path is writable.
		IPath outputFolderPath = outputFlex;
		// Walks up toward the root. For "/a/b/c" where only "/a" exists, it tests "/a/b/c", then
		// "/a/b", then "/a", which must be writable. If no ancestor exists, no error is raised.
		for (int j = 0; j < outputFlex.segments().length && goOn; j++)
		{
			File folderToCheck = new File(outputFolderPath.toOSString());
			if (folderToCheck.exists())
			{
				if (!FlexProjectManager.canWriteToFolder(folderToCheck))
				{
					setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.outputFolderNotWritable")); //$NON-NLS-1$
					return false;
				}
				goOn = false;
			}
			else
			{
				// it doesn't exist, let's drop one more segment to check if that one exists
				outputFolderPath = outputFolderPath.removeLastSegments(1);
			}
		}
	
		FlexServerType type = host.getServerConfiguration().getFlexServerType();

		// For these server types an existing folder only produces a warning naming its last
		// segment; validation still succeeds.
		if(type == FlexServerType.CF_SERVER || type == FlexServerType.ENTERPRISE_SERVER) {
			
			File file = outputFlex.toFile();
			if(file.exists()) {
			
				String message = MessageFormat.format(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.warnings.binDirWillBeOverwritten"),
					file.getName());
				setWarningMessage(message);		
			}
		}
		return true;
	}

	protected String getProjectName()
	{
		return host.getProjectName();
	}

	/**
	 * Sets the flex output path
	 */
	private void setFlexOutputPath()
	{
		
		if (flexOutputFolderText == null || flexOutputFolderText.isDisposed())
			return;
		
		String outputFolderText = flexOutputFolderText.getText().trim();
		IPath output = getIPv6CompatiblePath(outputFolderText);
		
		// Variables are resolved only to decide whether the path lies inside the project.
		output = PathVariableResolver.resolvePath(output, null);
		
		// If relativizing changed the path, the field is rewritten in relative form. A path equal
		// to the project location itself becomes empty and is replaced by "bin-debug".
		IPath tmp = makeRelativeOutputPath(output);
		if (!output.equals(tmp))
		{
			if (tmp.isEmpty())
				tmp = new Path("bin-debug"); //$NON-NLS-1$
			// This setText re-enters the modify listener. The relative path then takes the else
			// branch, so the recursion stops after one level.
			setOutputFolderText(tmp.toOSString());
			userModifiedFlexOutputFolder = false;
		}
		else
			tmp = getIPv6CompatiblePath(flexOutputFolderText.getText().trim());
		setFlexOutputFolderHint(tmp);
	}
	/**
	 * Relative paths, and any path when the host has no project location, are returned unchanged.
	 */
	protected IPath makeRelativeOutputPath(IPath outputPath)
	{
		IPath path = outputPath;

		// An absolute path is made relative to the current project location, if there is one.
		if (path.isAbsolute()) 
		{
			IPath relativeToPath = host.getCurrentProjectLocation();
			if (relativeToPath != null)
			{
				path = PathUtils.absoluteToRelative(path, relativeToPath);
			}
		}
		
		return path;
	}
	
	/**
	 * Besides the hint, this is where the output folder is written into the server configuration.
	 */
	protected void setFlexOutputFolderHint(IPath folder)
	{
		if (hintFlexOutputFolder == null || hintFlexOutputFolder.isDisposed())
			return;
		String label;
		if (folder.isAbsolute())
			label = FlexProjectUI.getString("wizard.serverOptions.flexOutputHint.outside"); //$NON-NLS-1$
		else
			label = FlexProjectUI.getString("wizard.serverOptions.flexOutputHint.inside"); //$NON-NLS-1$
		hintFlexOutputFolder.setText(label);

		// On Windows, a UNC path with an IPv6 host is stored in the literal-host form built by
		// getLiteralIPv6Addr.
		if (WINDOWS)
		{
			Matcher matcher = IPv6Pattern.matcher(folder.toOSString());
			if (matcher.find())
			{
				folder = getLiteralIPv6Addr(folder);
			}
		}
		
		host.getServerConfiguration().setFlexOutputFolder(folder);

	}
	/**
	 * Colons in the first segment become dashes and the suffix is added, then the rest of the path
	 * is appended as a UNC path. For example, the first segment "fe80::1" becomes
	 * "fe80--1.ipv6-literal.net".
	 */
	private IPath getLiteralIPv6Addr(IPath folder)
	{
		String ipAddr = folder.segment(0).replace(':', '-').concat(IPv6LateralString);

		folder = folder.removeFirstSegments(1);

		ipAddr = "\\\\".concat(ipAddr.concat("\\").concat(folder.uptoSegment(folder.segmentCount()).toOSString())); //$NON-NLS-1$ //$NON-NLS-2$
		return new Path(null, ipAddr);
	}

	/**
	 * Reverses the literal-host form for display on win32 only. "\\fe80--1.ipv6-literal.net\share"
	 * becomes "\\fe80::1\share"; every dash before the suffix turns into a colon.
	 */
	private String convertToIPv6Format(String outputPath)
	{

		if ("win32".equals(Platform.getOS()))
		{
			if (outputPath.contains(IPv6LateralString))
			{
				int index = outputPath.indexOf(IPv6LateralString);
				String ip6Addr = outputPath.substring(0, index);
				ip6Addr = ip6Addr.replace(IPv6LateralString, "").replace('-', ':'); //$NON-NLS-1$
				return ip6Addr.concat(outputPath.substring(index + IPv6LateralString.length()));
			}
			else
			{
				return outputPath;
			}
		}
		else
		{
			return outputPath;
		}
	}

	protected void setPageComplete(boolean valid)
	{
		host.setIsValid(valid);
	}

	/**
	 * Every programmatic change to the field passes through here and fires the modify listener.
	 */
	protected void setOutputFolderText(String text)
	{
		text = convertToIPv6Format(text);
		flexOutputFolderText.setText(text);
	}

	/**
	 * Opens in the current folder. An empty field uses the host's absolute default location, and a
	 * path that does not exist as typed is taken relative to the project location.
	 */
	protected void browseForOutputFolder()
	{

		DirectoryDialog dialog = new DirectoryDialog(host.getShell());
		dialog.setText(FlexProjectUI.getString("BuildPathsPropertyPage.outputFolderSelectionDialogTitle")); //$NON-NLS-1$
		assert flexOutputFolderText != null;
		String dir;
		if ("".equals(flexOutputFolderText.getText())) //$NON-NLS-1$
		{
			IPath outputContainer = host.getDefaultOutputLocationAbs(getProjectName());
			dir = outputContainer.toOSString();
		}
		else
		{
			dir = flexOutputFolderText.getText();
			File file = new File(dir);
			if (!file.exists()) {
				dir = host.getCurrentProjectLocation().append(dir).toOSString();
			}
		}
		if (dir != null)
			dialog.setFilterPath(dir);
		dialog.setMessage(FlexProjectUI.getString("BuildPathsPropertyPage.outputFolderSelectionDialogDescription")); //$NON-NLS-1$
		String newDir = dialog.open();
		if (newDir != null && flexOutputFolderText != null)
		{
			IPath path = new Path(newDir);
			IPath relativePath = makeRelativeOutputPath(path);
			// A chosen folder under the project is shown in relative form; any other folder is
			// shown as absolute.
			if (PathUtils.arePathsEqual(relativePath, path)) {
				setOutputFolderText(path.toOSString());
			}
			else {
				setOutputFolderText(relativePath.toOSString());
			}
			// Marked as a user edit, and it follows the same update and revalidation path as
			// typing.
			userModifiedFlexOutputFolder = true;
			setFlexOutputPath();
			setPageComplete(host.validatePage());
		}
	}

	public void update()
	{
		this.updateOutputFolderControls();
	}
	
	private static HashSet<String> mxmlExtensionSet = new HashSet<String>(1);
	
	static 
	{
		mxmlExtensionSet.add(".mxml"); //$NON-NLS-1$
	}

	public void layout()
	{
		serverOptionsComposite.layout(true, true);
		if (hasOutputFolderControls())
			groupFlexOutputFolder.layout();
	}
	protected boolean containsDoubleByte(String path)
	{
		return ActionScriptProjectSettings.containsDoubleByte(path);
	}
	
	/**
	 * Checks the output folder first, only if its group is visible, and then the host's
	 * validation. Only an error status fails the page; warnings and infos are shown, and on
	 * success the title is refreshed.
	 */
	public boolean validatePage()
	{
		// Validate Flex Output Folder
		if (isVisibleFlexOutputFolder())
		{
			if (!validateFlexOutputFolder())
				return false;
			else
			{
				IPath outputFlex = getIPv6CompatiblePath(flexOutputFolderText.getText());
				setFlexOutputFolderHint(outputFlex);
			}
		}
		
		IStatus status = host.validate();
		if (!status.isOK())
		{
			// A warning does not replace a warning the host is already showing.
			if (status.getSeverity() != IStatus.WARNING || host.getMessageType() != IStatus.WARNING)
				setMessage(status.getMessage(), getMessageType(status));
			if (status.getSeverity() == IStatus.ERROR)
				return false;
		}
		updatePageTitleAndDescription();
		return true;
	}
	/**
	 * Visible only when the group exists, the text field exists and is undisposed, and the group
	 * reports visible.
	 */
	private boolean isVisibleFlexOutputFolder()
	{
		if (groupFlexOutputFolder != null)
			if (flexOutputFolderText != null)
				if (!flexOutputFolderText.isDisposed())
					return groupFlexOutputFolder.isVisible();
		return false;
	}
	protected Text getFlexOutputFolderText()
	{
		return flexOutputFolderText;
	}
	/**
	 * Resolves path variables and runs a fresh check, bypassing the cache, under a busy cursor. A
	 * one-element array carries the result out of the Runnable. Warnings and OK or info results
	 * are posted as messages; an error is not posted here. The method returns true in every case.
	 */
	protected boolean validateScriptServerRootAndURL(final String serverRoot, final String serverURL)
	{
		final String url = serverURL;
		final IStatus[] status = new IStatus[1];
		IPath serverRootPath = getIPv6CompatiblePath(serverRoot);
		serverRootPath = PathVariableResolver.resolvePath(serverRootPath, null);
		final String root = serverRootPath.toOSString();

		BusyIndicator.showWhile(null, new Runnable()
		{
			public void run()
			{
				status[0] = validateServer(root, url, false);
			}
		});
		if (status[0].getSeverity() == IStatus.WARNING)
			setWarningMessage(status[0].getMessage());
		else if (status[0].getSeverity() == IStatus.OK ||
			status[0].getSeverity() == IStatus.INFO)
			setMessage(status[0].getMessage(), IStatus.INFO);
		return true;
	}

	protected IStatus validateServer(String serverRoot, String serverURL, boolean checkOptimization)
	{
		// The cached result is reused only when checkOptimization is set and both inputs equal the
		// previous call's.
		if( checkOptimization && lastValidateServerResult != null 
				&& lastValidServerRoot.equals(serverRoot) 
				&& lastValidServerURL.equals(serverURL) )
		{
			return lastValidateServerResult;
		}
		lastValidateServerResult = FlexProjectManager.validateScriptAndServerURL(serverRoot, serverURL);
		lastValidServerRoot = serverRoot;
		lastValidServerURL = serverURL;
		return lastValidateServerResult;
	}

	protected Button createValidateButton(Composite parent, GridData gridData)
	{
		Button validateButton;
		validateButton = new Button(parent, SWT.PUSH);
		validateButton.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.phpServer.validate")); //$NON-NLS-1$
		validateButton.setLayoutData(gridData);
		return validateButton;
	}

	/**
	 * Maps status severity to a message type; OK and any other severity map to IStatus.OK.
	 */
	protected int getMessageType(IStatus status)
	{
		switch (status.getSeverity())
		{
			case IStatus.INFO:
				return IStatus.INFO;
			case IStatus.WARNING:
				return IStatus.WARNING;
			case IStatus.ERROR:
				return IMessageProvider.ERROR;
		}
		return IStatus.OK;
	}
	protected boolean isNewProject()
	{
		return host.isNewProject();
	}
	protected boolean hasOutputFolderControls()
	{
		return host.hasOutputFolderControls();
	}
	/**
	 * Reloads the subclass controls and then the output field from the current server
	 * configuration.
	 */
	public void performDefaults()
	{
		applySettingsFromServerConfiguration();
		initFlexOutputFolderFromServerConfiguration();
	}

	protected void enableBrowseFlexOutputFolder(boolean flag)
	{
		if (browseButtonFlexOutputFolder != null)
			browseButtonFlexOutputFolder.setEnabled(flag);
	}
	private Map<String, Boolean> validateMap = new HashMap<String, Boolean>();
	/**
	 * Keys that were never set mean no validation is required.
	 */
	protected boolean mustValidate(String serverKey)
	{
		Object value = validateMap.get(serverKey);
		if (value != null)
			return ((Boolean)value).booleanValue();
		// default is that there is no validation to do
		return false;
	}
	protected void setMustValidate(String serverKey, boolean flag)
	{
		validateMap.put(serverKey, new Boolean(flag));
	}
	protected void setMustValidateError()
	{
		setErrorMessage(FlexProjectUI.getString("wizard.serverOptions.errors.mustValidate"));
	}
	/**
	 * Pairs with restoreMessages. The saved message is put back only while the host shows no
	 * message or an info message, and only once, since it is then cleared.
	 */
	protected void preserveMessages()
	{
		messType = host.getMessageType();
		messString = host.getMessage();
	}
	protected void restoreMessages()
	{
		if (messString != null && 
			(host.getMessageType() == IStatus.OK || 
						host.getMessageType() == IStatus.INFO))
		{
			setMessage(messString, messType);
			messString = null;
		}
	}
	private int messType;
	private String messString;

	/**
	 * Scales each font height to nine tenths with integer division: 10 becomes 9 and 12 becomes
	 * 10. A new Font is created on every call.
	 */
	protected void setSmallerFont(Control control)
	{
		Font f = control.getFont();
		FontData[] fontDatas = f.getFontData();
		for (int i = 0; i < fontDatas.length; i++)
		{
			fontDatas[i].setHeight(9 * fontDatas[i].getHeight() / 10);
		}
		Font descriptionLabelFont = new Font(control.getDisplay(), fontDatas);
		control.setFont(descriptionLabelFont);
	}
	/**
	 * A location equal to the workspace root plus the project name is passed as null, so the
	 * workspace checks it as the default location.
	 */
	public IStatus validateProjectLocation(IProject handle, IPath projectLocation, String projectName)
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IPath defaultLocation= workspace.getRoot().getLocation().append(projectName);
		if (projectLocation != null && projectLocation.equals(defaultLocation))
			projectLocation= null;

		return workspace.validateProjectLocation(handle, projectLocation);
	}
}
