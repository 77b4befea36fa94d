/*
 * Builds and validates the J2EE server options section of the project wizard. The section has a
 * target runtime combo (new projects only), a context root, a content directory, and a WAR
 * location row that is shown only when LCDS or BlazeDS is chosen. createControl creates the
 * widgets, restores the last values from dialog settings, and wires each edit to
 * host.validatePage, which leads back to validatePage here. validatePage checks the fields in a
 * fixed order, saves accepted values to dialog settings, writes them into the host's
 * FlexServerConfiguration, and only then defers to the superclass. A WAR check result is cached
 * through flexWarChanged, a stored modification time, and flexWarFileValidationResult, which the
 * BlazeDS/LCDS mismatch warnings reuse.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.ValidateFlexWarVO;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.wizards.FlexProjectWtpHelper;
import com.adobe.flexbuilder.project.ui.wizards.FlexServerConfiguration;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ServerOptionsUIJ2EE extends AbstractServerOptionsUI
{
	public ServerOptionsUIJ2EE(IServerOptionsUIHost host)
	{
		super(host);
	}

	@Override
	public void createControl(Composite parent)
	{
		// Every widget below is parented to this composite, and parent is reassigned to it so that
		// super.createControl at the end adds the base-class controls into the same composite,
		// below this group.
		serverOptionsComposite = new ServerOptionsComposite(parent, SWT.NONE, this);
		serverOptionsComposite.setFont(parent.getFont());
		serverOptionsComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		serverOptionsComposite.setLayout(new GridLayout(1,false));
		parent = serverOptionsComposite;
		/*
		 * Update the title and description...
		 * Must always do this when changing pages...
		 * Or the title/description will be the previous page's title/description + the wizard info...
		 */
		updatePageTitleAndDescription();
	
		// The top part of the page
		Group groupTop = new Group(parent, SWT.NONE);
		groupTop.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.javaServer.group.top.title")); //$NON-NLS-1$
		groupTop.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Three columns: label, field, button. Rows without a button give their field a horizontal
		// span of 2 so the columns stay aligned.
		groupTop.setLayout(new GridLayout(3, false));
		
		// Target Runtime
		if (isShowTargetRuntime())
		{
			Label label = new Label(groupTop, SWT.LEFT);
			label.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.javaServer.target")); //$NON-NLS-1$
			label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
			
			// Read-only, so only listed runtimes can be chosen. Index 0 is always the "none" entry
			// added by populateTargetRuntime, and validatePage rejects that index.
			targetRuntime = new Combo(groupTop, SWT.BORDER | SWT.READ_ONLY);
			targetRuntime.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			Composite comp1 = new Composite(groupTop, SWT.NONE);
			comp1.setLayout(new GridLayout(1, false));
			newRunTimeButton = new Button(comp1, SWT.PUSH);
			newRunTimeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			newRunTimeButton.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.javaServer.button")); //$NON-NLS-1$
		}
		
		// Context Root
		Label label = new Label(groupTop, SWT.LEFT);
		label.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.javaServer.root")); //$NON-NLS-1$
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		javaContextRoot = new Text(groupTop, SWT.SINGLE | SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		javaContextRoot.setLayoutData(data);

		// Content Directory
		label = new Label(groupTop, SWT.LEFT);
		label.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.javaServer.directory")); //$NON-NLS-1$
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		javaContentDirectory = new Text(groupTop, SWT.SINGLE |SWT.BORDER);
		GridData data2 = new GridData(GridData.FILL_HORIZONTAL);
		data2.horizontalSpan = 2;
		javaContentDirectory.setLayoutData(data2);

		// lcds Folder
		flexWarLabel = new Label(groupTop, SWT.LEFT);
		flexWarLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		flexWarLocation = new Text(groupTop, SWT.SINGLE | SWT.BORDER);
		flexWarLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		flexWarButtonComposite = new Composite(groupTop, SWT.NONE);
		flexWarButtonComposite.setLayout(new GridLayout(1, false));
		flexWarButton = new Button(flexWarButtonComposite, SWT.PUSH);
		flexWarButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		flexWarButton.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.javaServer.lcds.button")); //$NON-NLS-1$
		flexWarLocation.addModifyListener(
				new ModifyListener()
				{
	                public void modifyText (ModifyEvent e)
	                {
	                	// Any edit forces validateFlexWar to re-check the file and drops the
	                	// cached ValidateFlexWarVO, so the mismatch warnings read the new file
	                	// rather than the old one.
	                	flexWarChanged = true;
	                	flexWarFileValidationResult = null;
	        			setPageComplete(host.validatePage());
	                }
                }
			);
		// Restored after the modify listener is attached, so setting the text fires it and marks
		// the WAR for validation.
		String temp = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.java.flexwar"); //$NON-NLS-1$
		if ((temp != null) && (temp.length() != 0))
			flexWarLocation.setText(temp);
		flexWarButton.addSelectionListener(new SelectionAdapter()
			{
	
				public void widgetSelected(SelectionEvent e)
				{
					FileDialog dialog = new FileDialog(host.getShell());
					// The dialog starts in the current location only when the field is non-empty;
					// if it is cancelled, open returns null and the field is left unchanged.
					if (!"".equals(flexWarLocation.getText())) //$NON-NLS-1$
					{
						String initialDir = (flexWarLocation.getText());
						dialog.setFilterPath(initialDir);
					}
					String result = dialog.open();
					if (result != null)
						flexWarLocation.setText(result.toString());
				}
			});

		// Target Runtime Behavior
		if (targetRuntime != null)
		{
			populateTargetRuntime();
			
			// Defaults to index 0 ("none"). A saved runtime is looked up only when at least one
			// real runtime follows "none", and a name that is no longer listed also falls back to
			// 0.
			int sel = 0;
			temp = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.java.runtime"); //$NON-NLS-1$
			if ((targetRuntime.getItems().length > 1) && (temp != null) && (temp.length() != 0))
				sel = calculateSelectionTargetRuntime(temp);
			targetRuntime.select(sel);
			targetRuntime.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						setPageComplete(host.validatePage());
					}
				});
			
			newRunTimeButton.addSelectionListener(new SelectionAdapter()
				{
					public void widgetSelected(SelectionEvent e)
					{
						// Refill the list only when the server dialog reports a change.
						// populateTargetRuntime then resets the selection to "none".
						if (FlexProjectWtpHelper.openServerDialog(host.getShell()))
							populateTargetRuntime();
					}
				});
		}

		// Context Root Behavior
		javaContextRoot.addModifyListener(new ModifyListener()
			{
		        public void modifyText(ModifyEvent e)
		        {
					setPageComplete(host.validatePage());
		        }
	        });
		temp = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.java.contentfolder"); //$NON-NLS-1$
		// With no saved value, the content folder defaults to WebContent.
		if (temp == null || temp.length() == 0)
		{
			temp = "WebContent"; //$NON-NLS-1$
		}
		javaContentDirectory.setText(temp);

		javaContentDirectory.addModifyListener(new ModifyListener()
			{
		        public void modifyText(ModifyEvent e)
		        {
					setPageComplete(host.validatePage());
		        }
	        });
		
		// Set last, so the context root starts out as the project name each time the control is
		// created.
		javaContextRoot.setText(getProjectName());
		
		super.createControl(parent);
	}
	
	// METHODS

	protected void applySettingsFromServerConfiguration()
	{
		// Copies values from the host configuration back into the widgets. A null value leaves its
		// field as it is, except the runtime, which is cleared to an empty string.
		FlexServerConfiguration serverConfiguration = host.getServerConfiguration();

		if (serverConfiguration.getJavaContextRoot() != null)
		{
			javaContextRoot.setText(serverConfiguration.getJavaContextRoot());
		}
		if (serverConfiguration.getJavaContentDirectory() != null)
		{
			javaContentDirectory.setText(serverConfiguration.getJavaContentDirectory());
		}

		if (isShowTargetRuntime())
		{
			if (serverConfiguration.getWtpTargetRuntime() != null)
			{
				this.targetRuntime.setText(serverConfiguration.getWtpTargetRuntime());
			}
			else
			{
				this.targetRuntime.setText(""); //$NON-NLS-1$
			}

		}

		// The WAR location is applied only when LCDS or BlazeDS is in use, matching when the row
		// is visible.
		if (host.useLcds() || host.useBlazeDs())
		{
			if (serverConfiguration.getFlexWarLocation() != null)
			{
				flexWarLocation.setText(serverConfiguration.getFlexWarLocation());
			}
		}
	}
	
	/**
	 * Server output folder should be relative path.
	 */
	protected boolean validateFlexOutputFolder()
	{
		// The base-class checks run first. A relative value such as "bin-debug" then passes, while
		// an absolute one such as "/tmp/out" is rejected.
		if (!super.validateFlexOutputFolder())
			return false;
		
		IPath outputFlex = new Path(getFlexOutputFolderText().getText());
		if (outputFlex.isAbsolute())
		{
			setErrorMessage(FlexProjectUI.getString("wizard.serverOptions.errors.flexoutput.mustBeRelative")); //$NON-NLS-1$
			return false;
		}
		return true;
	}
	
	public void notifyPageComplete(boolean pageComplete)
	{
		// we don't need to do anything on pageComplete changes
	}

	public void setVisible(boolean visible)
	{
		// The WAR row shows only when the page is visible and LCDS or BlazeDS is chosen. If both
		// report true, BlazeDS wording wins. super still receives the original flag.
		boolean makeVisible = visible && (host.useLcds() || host.useBlazeDs());
		
		if (makeVisible)
		{
			String warLabel;
			if (host.useBlazeDs())
			{
				warLabel = FlexProjectUI.getString("NewActionScriptProjectWizardPage.javaServer.blaze.war"); //$NON-NLS-1$
			}
			else
			{
				warLabel = FlexProjectUI.getString("NewActionScriptProjectWizardPage.javaServer.lcds.war"); //$NON-NLS-1$
			}
			flexWarLabel.setText(warLabel);
		}
		flexWarButtonComposite.setVisible(makeVisible);
		flexWarLabel.setVisible(makeVisible);
		flexWarLocation.setVisible(makeVisible);
		flexWarButton.setVisible(makeVisible);
		super.setVisible(visible);
	}
	
	public boolean validatePage()
	{
		// Checks run in order, and the first failure sets an error and returns false. That skips
		// everything after it, including saving dialog settings and the server configuration.
		if (isShowTargetRuntime() && targetRuntime.getSelectionIndex() == 0)
		{
			setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.javaServerRuntime")); //$NON-NLS-1$
			return false;
		}
		if (javaContextRoot.getText().trim().length() == 0)
		{
			setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.javaContextRoot")); //$NON-NLS-1$
			return false;
		}

		// Rejects the context root if any character falls outside the allowed set of letters,
		// digits, whitespace and a few punctuation marks. For example, "shop$" fails because of
		// the '$'.
		Pattern pattern = Pattern.compile("[^\\da-z-_\\s\\.;:\\[\\]#/]+", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(javaContextRoot.getText().trim());
		if (matcher.find())
		{
			setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.javaContextRootInvalid")); //$NON-NLS-1$
			return false;
		}

		// The trimmed context root must also begin with a letter or digit. For example, "/app"
		// passes the character check above but fails here.
		pattern = Pattern.compile("^[\\da-z]+", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		matcher = pattern.matcher(javaContextRoot.getText().trim());
		if (!matcher.find())
		{
			setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.javaContextRootInvalid")); //$NON-NLS-1$
			return false;
		}
				
		// validate each segment of the content directory as a folder name
		IPath contentDirPath = new Path(javaContentDirectory.getText().trim());
		// Each segment must be a valid workspace folder name. An empty content directory has no
		// segments, so it passes this loop.
		String[] segments = contentDirPath.segments();
		for (String segment : segments) 
		{
			IStatus status = ResourcesPlugin.getWorkspace().validateName(segment, IResource.FOLDER);
			if (!status.isOK()) 
			{
				setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.javaWebContentInvalid")); //$NON-NLS-1$
				return false;				
			}
		}
		
		if (isNewProject() && host.getServerConfiguration().getJavaSrc() != null)
		{
			// content directory can not lie inside the java source folder
			IPath javaSrc = new Path(host.getServerConfiguration().getJavaSrc());
			// The match count equals javaSrc's segment count when javaSrc is a prefix of the
			// content path. For example, src vs src/web gives 1 == 1 and is rejected; src vs
			// WebContent gives 0 and passes. An identical path is also rejected.
			if (contentDirPath.matchingFirstSegments(javaSrc) == javaSrc.segmentCount())
			{
				setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.javaWebContentOverlapsJavaSrc")); //$NON-NLS-1$
				return false;
			}
		}
		// Saved before the WAR checks, so the content folder is remembered even if the WAR check
		// fails.
		FlexBuilderProjectUI.getDefault().getDialogSettings().put("com.adobe.flexbuilder.project.ui.last.java.contentfolder", javaContentDirectory.getText()); //$NON-NLS-1$

		if (host.useLcds() || host.useBlazeDs())
		{
			IPath path = new Path(flexWarLocation.getText());
			// Emptiness is tested on the trimmed text, while the path above is built from the raw
			// text.
			if (flexWarLocation.getText().trim().length() == 0)
			{
				// LCDS war location
				setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.flexWarInvalidLocation")); //$NON-NLS-1$
				return false;
			}
			if (!validateFlexWar(path))
			{
				setErrorMessage(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.flexWarInvalid")); //$NON-NLS-1$
				return false;
			}
			// A WAR of the other kind only raises a warning, so the page can still complete. The
			// LCDS check is tried first.
			if (host.useLcds() && this.isBlazeDsWarFile(path))
			{
				setWarningMessage(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.warning.warFileIsBlazeDS")); //$NON-NLS-1$
			}
			else if (host.useBlazeDs() && this.isLCDSWarFile(path))
			{
				setWarningMessage(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.warning.warFileIsLCDS")); //$NON-NLS-1$
			}

			FlexBuilderProjectUI.getDefault().getDialogSettings().put("com.adobe.flexbuilder.project.ui.last.java.flexwar", flexWarLocation.getText().trim()); //$NON-NLS-1$
		}

		if (isShowTargetRuntime())
		{
			// A selection of index 0 was already rejected above, so a real runtime name is stored
			// here.
			FlexBuilderProjectUI.getDefault().getDialogSettings().put("com.adobe.flexbuilder.project.ui.last.java.runtime", //$NON-NLS-1$
					targetRuntime.getItem(targetRuntime.getSelectionIndex()));
		}

		// Returns false only when the server URL cannot be built. The base-class checks run after
		// the configuration is updated.
		if (!saveSettingsToServerConfiguration())
		{
			return false;
		}

		if (!super.validatePage())
			return false;

		return true;
	}

	/**
	 * @return false if unable to parse URL correctly.
	 */
	protected boolean saveSettingsToServerConfiguration()
	{
		FlexServerConfiguration serverConfiguration = host.getServerConfiguration();

		serverConfiguration.setJavaContextRoot(javaContextRoot.getText().trim());
		serverConfiguration.setJavaContentDirectory(javaContentDirectory.getText().trim());

		serverConfiguration.setWtpUseLcds(host.useLcds() || host.useBlazeDs());
		
		
		if (isShowTargetRuntime())
		{
			serverConfiguration.setWtpTargetRuntime(targetRuntime.getText());
		}
		else
		{
			// When the runtime is hidden, an empty runtime name is stored, and that name is what
			// the port lookup below receives.
			serverConfiguration.setWtpTargetRuntime(""); //$NON-NLS-1$
		}

		if (host.useLcds() || host.useBlazeDs())
		{
			serverConfiguration.setFlexWarLocation(new Path(flexWarLocation.getText()).toString());
		}
		
		String port = FlexProjectWtpHelper.getServerPort(serverConfiguration.getWtpTargetRuntime());
		String urlStr;

		if (!serverConfiguration.getWtpUseLcds())
		{
			urlStr = "http://localhost:" + port + '/' + serverConfiguration.getJavaContextRoot();
			serverConfiguration.setServerContextRoot(serverConfiguration.getJavaContextRoot());
		}
		else
		{
			// With LCDS or BlazeDS, the server root folder is the project location plus the
			// content directory, and the server context root becomes the content directory rather
			// than the context root.
			serverConfiguration.setServerRootFolder(host.getCurrentProjectLocation().append(
					serverConfiguration.getJavaContentDirectory()));
			urlStr = "http://localhost:" + port + '/' + serverConfiguration.getJavaContextRoot();
			serverConfiguration.setServerContextRoot(serverConfiguration.getJavaContentDirectory());
		}
		try
		{
			serverConfiguration.setServerRootURL(new URL(urlStr));
		}
		catch (MalformedURLException e)
		{
			// Reported through setMessage at ERROR level, and false makes validatePage fail.
			setMessage(FlexProjectUI.getString("wizard.wtp.error.serverurl"), DialogPage.ERROR); //$NON-NLS-1$
			return false;
		}
		return true;
	}
	
	/**
	 * The default BlazeDS output directory...
	 * Should be overriden if needed.
	 */
	@Override
	protected String getDefaultFlexOutputFolder()
	{
		// A relative path, so it passes this class's validateFlexOutputFolder check.
		return "bin-debug"; //$NON-NLS-1$
	}
	
	/**
	 * Dialog settings key holding the last-modified time of the last WAR that passed a full
	 * validation.
	 */
	private static final String
		LAST_JAVA_FLEXWAR_TIME= "com.adobe.flexbuilder.project.ui.last.java.flexwartime"; //$NON-NLS-1$
	
	/**
	 * flexWarChanged is set by the location listener. flexWarValidationResult holds the outcome of
	 * the last check, which is returned unchanged while no edit has occurred.
	 */
	private boolean flexWarChanged, flexWarValidationResult;
	/**
	 * Validates the WAR at most once per edit. If the saved path and saved modification time both
	 * match the file, it counts as valid without being inspected again. Otherwise
	 * validateFlexWarFile runs, and a success records the file's time and path for next time.
	 * Every outcome clears flexWarChanged.
	 */
	private boolean validateFlexWar(IPath path)
	{
		// nothing changed since the last check, so reuse its result
		if (!flexWarChanged)
			return flexWarValidationResult;
				
		String  persistenceWarPath = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.java.flexwar"); //$NON-NLS-1$
		String  timeFile = FlexBuilderProjectUI.getDefault().getDialogSettings().get(LAST_JAVA_FLEXWAR_TIME);
		File file = new File(path.toOSString());

		// our file still exists, and lastModified are the same
		if (file.exists() && persistenceWarPath != null && timeFile != null && persistenceWarPath.equals(path.toOSString()) && timeFile.equals(String.valueOf(file.lastModified())))
		{
			flexWarChanged = false;  // got rid of the need to valiate because we already have.
			flexWarValidationResult = true;  
		}
		else
		{
			if (validateFlexWarFile(path))
			{
				flexWarChanged = false;  
				flexWarValidationResult = true;
				// Stored as a string form of the long, which is what the String.valueOf comparison
				// above expects.
				FlexBuilderProjectUI.getDefault().getDialogSettings().put(LAST_JAVA_FLEXWAR_TIME, file.lastModified());
				FlexBuilderProjectUI.getDefault().getDialogSettings().put("com.adobe.flexbuilder.project.ui.last.java.flexwar", path.toOSString()); //$NON-NLS-1$
			}
			else
			{
				flexWarChanged = false;  // got rid of the need to valiate because we already have.
				flexWarValidationResult = false;
			}			
		}
		return flexWarValidationResult;
	}

	/**
	 * Result of the last WAR file validation; reset when the location changes.
	 */
	private ValidateFlexWarVO flexWarFileValidationResult = null;
	private boolean validateFlexWarFile(IPath path)
	{
		// Kept in the field so isBlazeDsWarFile and isLCDSWarFile can reuse it without validating
		// again.
		flexWarFileValidationResult = FlexProjectManager.validateFlexWarFile(path);
		return flexWarFileValidationResult.isValid();
	}
	
	
	/**
	 * Used to determine whether a user has selected the BlazeDS WAR but LCDS is selected.
	 * 
	 * @param path The path of the potential WAR file i.e.:  <code>path = new Path(ServerOptionsUIJ2EE.this.flexWarLocation.getText().trim());</code>
	 * @return true - if the WAR file is a BlazeDS only (and not LCDS)
	 */
	private boolean isBlazeDsWarFile(IPath path)
	{
		// The field is null after the timestamp fast path or after an edit, so the WAR is
		// validated here on demand.
		if (flexWarFileValidationResult == null)
			flexWarFileValidationResult = FlexProjectManager.validateFlexWarFile(path);
		
		// A valid WAR without FDS counts as BlazeDS.
		if (flexWarFileValidationResult.isValid() && !flexWarFileValidationResult.hasFds())
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Used to determine whether a user has selected the LCDS WAR but BlazeDS is selected.
	 * 
	 * @param path The path of the potential WAR file i.e.:  <code>path = new Path(ServerOptionsUIJ2EE.this.flexWarLocation.getText().trim());</code>
	 * @return true - if the WAR file is a LCDS only (and not BlazeDS)
	 */
	private boolean isLCDSWarFile(IPath path)
	{
		if (flexWarFileValidationResult == null)
			flexWarFileValidationResult = FlexProjectManager.validateFlexWarFile(path);

		// A valid WAR with FDS counts as LCDS, the reverse of isBlazeDsWarFile.
		if (flexWarFileValidationResult.isValid() && flexWarFileValidationResult.hasFds())
		{
			return true;
		}

		return false;
	}
	
	protected boolean isShowTargetRuntime()
	{
		// The runtime combo exists only for new projects, and every runtime access in this class
		// is guarded by this method.
		return host.isNewProject();
	}
	
	private void populateTargetRuntime()
	{
		// targetRuntime is null when createControl did not create the combo.
		if (targetRuntime == null)
			return;
		
		if (targetRuntime.getItemCount() > 0)
			targetRuntime.setItems(new String[0]);
		
		Object[] tmp = FlexProjectWtpHelper.populateTargetRuntime();
		// One slot larger than the runtime list, so "none" sits at index 0. For example, two
		// runtimes give three items, with the runtimes at indexes 1 and 2.
		String[] servers = new String[tmp.length+1];
		servers[0] = FlexProjectUI.getString("NewActionScriptProjectWizardPage.projectServerRuntime.none");
		System.arraycopy(tmp, 0, servers, 1, tmp.length);
		targetRuntime.setItems(servers);
		targetRuntime.select(0);
	}
	
	/**
	 * Returns the index of the item exactly equal to temp, or 0 ("none") if no item matches.
	 */
	private int calculateSelectionTargetRuntime(String temp)
	{
		String[] arr = targetRuntime.getItems();
		for (int i = 0; i < arr.length; i++)
		{
			if (temp.equals(arr[i]))
			{
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * No browse button for the main application or, below, the output folder.
	 */
	protected boolean hasMainApplicationBrowserButton()
	{
		return false;
	}
	
	@Override
	protected boolean hasFlexOutputFolderBrowserButton() {
		return false;
	}

	/**
	 * targetRuntime and newRunTimeButton stay null unless createControl ran for a new project.
	 */
	private Combo targetRuntime;
	private Button newRunTimeButton;
	private Text javaContextRoot, javaContentDirectory;
	private Label flexWarLabel;
	private Text flexWarLocation;
	private Button flexWarButton;
	private Composite flexWarButtonComposite;

	@Override
	public void updatePageTitleAndDescription()
	{
		// Title and description are changed only for new projects; otherwise the existing ones
		// remain.
		if (isNewProject())
		{
			setPageTitle(FlexProjectUI.getString("wizard.serverOptions.title.j2ee")); //$NON-NLS-1$
			setDescription(FlexProjectUI.getString("wizard.serverOptions.desc.j2ee")); //$NON-NLS-1$
		}
	}
}
