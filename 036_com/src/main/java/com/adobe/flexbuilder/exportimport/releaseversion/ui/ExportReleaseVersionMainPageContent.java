/*
 * Builds and drives the main page of the export-release wizard: a publish-source group, an export
 * location group with packaging choices, an optional local-host server warning and an advanced
 * telemetry group. The wizard page hands itself in through setWizardPage, createControls builds
 * the widgets, and initialize and loadSettings fill them from the project and its persistent
 * properties. update routes project, application and destination change events to handlers that
 * rebuild or relabel parts of the page. getDestination combines the folder field, base file name
 * and selected package extension into the path that validate checks and that change notifications
 * carry. saveSettings and loadSettings keep the folder, base name, package type and publish-source
 * choice in persistent project properties between runs, while applySettingChanges writes the
 * telemetry flag into the project and stores or clears the telemetry password.
 */
package com.adobe.flexbuilder.exportimport.releaseversion.ui;

import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.exportimport.ExportImportPlugin;
import com.adobe.flexbuilder.exportimport.releaseversion.sourcepub.SourcePublishSet;
import com.adobe.flexbuilder.exportimport.releaseversion.sourcepub.SourcePublishSettings;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApolloActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings.IPackageType;
import com.adobe.flexbuilder.project.air.internal.xml.ApolloVersionUtility;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.parameterui.UIUtilsBase;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.ProjectUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 * Keeps its widgets as fields so later updates can rebuild or dispose sections in place; many of
 * these fields stay null until their section is created, and methods check isDisposed before
 * reusing a widget.
 */
public class ExportReleaseVersionMainPageContent implements
        IExportReleaseVersionMainPageContent {
    
    /**
     * Computed once per class load from the os.name system property; a value starting with MAC in
     * any case only shifts the left margin of the retain-temp-folder row.
     */
    private static boolean isMac = System.getProperty("os.name").toUpperCase().startsWith("MAC"); //$NON-NLS-1$ //$NON-NLS-2$

    protected ExportReleaseVersionProjectAndLocationPage fWizardPage;

    /**
     * Symbolic name of the editor core bundle, used only as the namespace of the persistent
     * property keys below, so values stored under it are read back by any later instance of this
     * page.
     */
    protected static final String PLUGIN_NAME = FlexBuilderEditorCore.getDefault().getBundle().getSymbolicName();

    private static final String AS_MENU_CONTEXT_ID = "com.adobe.flexbuilder.help.ASViewSourceMenu"; //$NON-NLS-1$

    /**
     * Persistent project properties survive restarts; saveSettings writes each of these four keys
     * and loadSettings reads them back, treating a missing or empty value as unset.
     */
    private static final QualifiedName PROPERTY_EXPORT_DESTINATION = new QualifiedName(
            PLUGIN_NAME, "ExportReleaseOutputFolder"); //$NON-NLS-1$
    
    private static final QualifiedName PROPERTY_EXPORT_BASE_FILENAME = new QualifiedName(
            PLUGIN_NAME, "ExportReleaseBaseFileName"); //$NON-NLS-1$
    
    /**
     * Holds IPackageType.toString() of the chosen package, or an empty string when none was
     * selected; loadSettings turns it back into a type with IPackageType.valueOf.
     */
    private static final QualifiedName PROPERTY_EXPORT_PACKAGE_TYPE = new QualifiedName(
            PLUGIN_NAME, "ExportReleasePackageType"); //$NON-NLS-1$
    
    /**
     * Holds the literal "true" or "false"; any other non-empty value reads back as unchecked.
     */
    private static final QualifiedName PROPERTY_EXPORT_RELEASE_PUBLISH_SOURCE = new QualifiedName(
            PLUGIN_NAME, "ExportReleasePublishSource"); //$NON-NLS-1$
    /**
     * Filled lazily by getFontMetrics from the dialog font and reused for every later width
     * conversion.
     */
    private FontMetrics fFontMetrics;
    
    private static final String AIR_SERVER_PROPERTY_PAGE = "com.adobe.flexbuilder.editorcore.ui.project.ApolloServerPropertyPage"; //$NON-NLS-1$
    /**
     * Wrapped around the link text so the SWT Link widget renders that part as a clickable
     * hyperlink.
     */
    private static final String A_TAG_BEGIN = "<A>"; //$NON-NLS-1$
    private static final String A_TAG_END = "</A>"; //$NON-NLS-1$
    
    // Controls.
    private Composite packageTypesComposite;
    private Text exportToFolder;
    private Text baseFileNameText;
    private Label relativeLocationText;
    private Button browseButton;
    /**
     * Cleared by any key press in the folder field and after a completed browse;
     * checkedForOverwrite reports it.
     */
    private boolean browsed;
    private Label exportToLabel;
    private Label baseFileNameLabel;
    private Label exportAsLabel;
    private Group locationGroup;
	private Group telemetryGrop;
	private Button telelmetryOnButton;
	/**
	 * The project's advanced telemetry flag as last read or written; doesNeedProjectSettingChange
	 * compares the check box against it.
	 */
	private boolean initialTelemetryStatus;
	private Composite telemetryPasswordComposite;
	private Text telemetryPasswordText;
	private Text telemetryPasswordReconfirmText;
	private Button telelmetryPasswordRememberButton;
	/**
	 * Mirrors the remember check box; seeded from the password manager and toggled by the box's
	 * listener rather than read back from the box.
	 */
	private boolean teleMetryPasswordRemeberForSession;
	private Label telemetryPasswordMessage;
	private Label telemetryPasswordErrorImage;
	/**
	 * Result of the last comparison of the two password fields; stays null until the user edits
	 * one of them.
	 */
	TelemetryPasswordInfo passwordInfo;
	/**
	 * Set only by updateTelemetryPasswordMessage; validate uses it both to suppress the overwrite
	 * warnings and to return the password error.
	 */
	boolean telemetryPasswordErrorFound = false;
    
    // Publish source
    private Button publishSourceCheck;
    private Button chooseSourceFilesButton;
	private Link publishSourceCheckText;
    /**
     * Set when the hyperlink part of the publish-source link fires, so the following mouseUp does
     * not also toggle the check box.
     */
    private boolean clickInViewSourceLink;
    /**
     * Created on first use and then kept, so the user's source choices survive reopening; later
     * project, application and destination changes are pushed into it.
     */
    private PublishDialog publishDialog;
    /**
     * These three stay null until the publish dialog returns OK or a default is computed on
     * demand.
     */
    private String publishSourceOutputFolder;
    private boolean publishSourceOutputFolderChanged;
    private SourcePublishSet publishSet;
    private Group publishSourceArea;
    
    protected Composite parent;
    
    private Composite warningMessageComposite;
    
    /**
     * Shared cache of host names that count as local, filled once by getLocalHosts.
     */
    private static List<String> localhosts;
    
    private Button retianTempRleaseButton;
    
    /**
     * Fallback text for the relative-location label, read once per class load.
     */
    private static String defaultExportLocationString = Messages.getString("ExportReleaseVersionWizard.ExportReleaseLocationString");
    
    /**
     * SAME is only a transient state inside handlePasswordEntryChange; it is always replaced by
     * ONLY_WHITE_SPACE or VALID before the message is updated.
     */
    public enum TelemetryPasswordInfo { NOT_SAME, SAME, ONLY_WHITE_SPACE, VALID};
    
    @Override
    public void setWizardPage(IExportReleaseVersionWizardPage wizardPage) {
        // The cast assumes the page is an ExportReleaseVersionProjectAndLocationPage; most other
        // methods read the project, application and shell through this field, so it must be set
        // before createControls.
        this.fWizardPage = (ExportReleaseVersionProjectAndLocationPage)wizardPage;
    }

    
    @Override
    public void createControls(Composite parent) {
    	// Kept so later updates can add the local-host warning to, and relayout, the same parent.
    	this.parent = parent;
        // Create the publish source controls
        createPublishSourceControls(parent);
        // some space
        new Label(parent, 0);
        // Create the location controls
        createLocationControls(parent);
        // some space
        new Label(parent, 0);
        
       // Needs the project already known to the wizard page; the warning can also appear or vanish
       // later when the project or its server settings change.
       if(showLocalHostWarningMessage(getProject()))
           createLocalHostWarningMessageComposite(parent);
       
        createTelemetryControls(parent);
    }
    
    /**
     * Returns true only for an IAIRBasedProject whose settings are IFlexProjectSettings with a
     * server whose root URL host matches a local host name ignoring case; for example a host of
     * "LOCALHOST" matches "localhost", while a remote host or a missing URL gives false.
     */
    protected boolean showLocalHostWarningMessage(IActionScriptProject project)
    {
        boolean warn = false;
        Object settings = project.getProjectSettings();
        if(project instanceof IAIRBasedProject && settings instanceof IFlexProjectSettings)
        {
            IFlexProjectSettings projectSettings = (IFlexProjectSettings) settings;
            if(projectSettings.hasServer())
            {
                URL serverURL = projectSettings.getServerRootURL();
                
                if(serverURL != null)
                {
                    String server = serverURL.getHost();
                    List<String> localhosts = getLocalHosts();
                    for(String host:localhosts)
                    {
                        if(server.equalsIgnoreCase(host)){
                            warn = true;
                            break;
                        }
                    }
                }
            }
        }
        return warn; 
    }

    /**         
     * 
     * This functions creates all the controls needed to support the telemety functionality
     * 
     **/
	protected void createTelemetryControls(Composite parent) {
		// IFlexProject projects get no telemetry group at all, so telelmetryOnButton stays null
		// for them and callers guard with doesProjectSupportTelemetry.
		if(doesProjectSupportTelemetry()) {
			telemetryGrop = new Group(parent, SWT.NONE);
			telemetryGrop.setText(FlexProjectUI.getString("properties.FlexLocalCompilePropertyPage.advancedTeletemetry")); //$NON-NLS-1$
			
			GridData selectionData = new GridData(GridData.FILL_HORIZONTAL);
			telemetryGrop.setLayoutData(selectionData);
			
			GridLayout layout = new GridLayout(1, false);
			layout.verticalSpacing = 2;
			telemetryGrop.setLayout(layout);	
			
			// One-column inner composite holding the check box and its help link; the password
			// composite is later added below it in the same group.
			Composite tempComposite = UIUtilsBase.createComposite(telemetryGrop, SWT.NONE,
					1, 3, 5, GridData.GRAB_HORIZONTAL, GridData.FILL_HORIZONTAL, false);
			telelmetryOnButton = new Button(tempComposite, SWT.CHECK);
			telelmetryOnButton.setText(FlexProjectUI.getString("properties.FlexLocalCompilePropertyPage.advancedTeletemetryButton"));
			// Toggling builds or removes the password section immediately.
			telelmetryOnButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					updateTelemetryContols(false);
				}
			});
			
			UIUtilsBase.createHelpLink(tempComposite, FlexProjectUI
					.getString("properties.FlexLocalCompilePropertyPage.advancedTeletemetryHelpString"),
					"http://www.adobe.com/go/fb_advnaced_telemetry", true, 1); //$NON-NLS-1$				
		}
	}

	/**
	 * This function updates the controls for the advanced telemetry check box.
	 * If the box is checked we can allow the user to change the password.
	 * 
	 * @param isInItialization
	 */
	private void updateTelemetryContols(boolean isInItialization) {
		// Stored values are keyed by the application's full workspace path, which is null when the
		// wizard page has no application.
		if (telelmetryOnButton.getSelection()) {
			IPath appFilePath = getApplicationPath();
			teleMetryPasswordRemeberForSession = AdvancedTelemetryPasswordManager.getInstance().isPasswordPresent(appFilePath);
			String password = AdvancedTelemetryPasswordManager.getInstance().getPassword(appFilePath);
			createTelemetryPasswordControls(password);
		} else {
			// Disposing the password section removes it from the group; pack then shrinks the
			// group's height.
			if (telemetryPasswordComposite != null && !telemetryPasswordComposite.isDisposed())
				telemetryPasswordComposite.dispose();
			// Width is saved before pack and restored after, so only the group's height follows
			// its new content and the page does not narrow.
			int width = telemetryGrop.getSize().x;
			telemetryGrop.pack();
			telemetryGrop.setSize(width, telemetryGrop.getSize().y);
		}
		updateScrolledComposite(isInItialization);
	}
	
	protected void updateScrolledComposite(boolean isInItialization) {
		// Relayouts and packs the parent, lets the wizard page refresh its scrolled area, then
		// packs the shell so the window grows or shrinks with the telemetry section.
		parent.layout();
		parent.pack();
		fWizardPage.updateScrolledComposite(false);
	    getShell().pack();
	}

	/**
	 * This function is used to return the path for the mainApplication in the Flex/Flex Air Project.
	 * 
	 * @return Application File Path
	 */
	private IPath getApplicationPath() {
		// Null when there is no wizard page or no selected application;
		// applyTelemetryPasswordDetails then stores nothing.
		if(fWizardPage != null)
		{
			if(fWizardPage.getApplication() != null)
			{
				return fWizardPage.getApplication().getFullPath();
			}
		}
		return null;
	}

	/**
	 * This function can be used to create all the controls that are needed to
	 * enter the password.
	 * 
	 * @param password
	 */
	private void createTelemetryPasswordControls(String password) {
		// Any earlier section is disposed first so repeated toggling never stacks duplicate rows.
		if (telemetryPasswordComposite != null && !telemetryPasswordComposite.isDisposed())
			telemetryPasswordComposite.dispose();

		// Three columns: the title spans a whole row, the password and confirm rows hold label,
		// field and a trailing cell, and the last row holds a filler plus the remember box.
		telemetryPasswordComposite = UIUtilsBase.createComposite(telemetryGrop, SWT.NONE,
				3, 10, 5, GridData.GRAB_HORIZONTAL, GridData.FILL_HORIZONTAL, false);
		UIUtilsBase.createLabel(telemetryPasswordComposite,
				Messages.getString("ExportReleaseVersionWizard.AdvancedTelemetryPassword.Title"), 3);
		UIUtilsBase.createLabel(telemetryPasswordComposite,
				Messages.getString("ExportReleaseVersionWizard.AdvancedTelemetryPassword.Password"), 1);
		telemetryPasswordText = UIUtilsBase.createTextWithStyle(telemetryPasswordComposite, SWT.PASSWORD | SWT.BORDER,
				"", 1, true, 100); //$NON-NLS-1$
		// Both fields are filled from the stored password before the modify listeners are
		// attached, so prefilling raises no validation message.
		if (password != null)
			telemetryPasswordText.setText(password);

		UIUtilsBase.createLabel(telemetryPasswordComposite, "", 1);

		UIUtilsBase.createLabel(telemetryPasswordComposite,
				Messages.getString("ExportReleaseVersionWizard.AdvancedTelemetryPassword.Confirm"), 1);
		telemetryPasswordReconfirmText = UIUtilsBase.createTextWithStyle(telemetryPasswordComposite,
				SWT.PASSWORD | SWT.BORDER, "", 1, true, 100); //$NON-NLS-1$
		if (password != null)
			telemetryPasswordReconfirmText.setText(password);

		// The third cell of the confirm row holds the error icon and the message text side by
		// side.
		Composite passwordMessageComposite = UIUtilsBase.createComposite(telemetryPasswordComposite, SWT.NONE, 2, -1, 0,
				SWT.LEFT, SWT.FILL, false);

		telemetryPasswordErrorImage = UIUtilsBase.createLabel(passwordMessageComposite, "", 1);
		telemetryPasswordErrorImage.setImage(FlexImageDatabase.get("/icons/project/ane/anefile_general_error.png"));
		// Hidden until updateTelemetryPasswordMessage finds an error.
		telemetryPasswordErrorImage.setVisible(false);

		telemetryPasswordMessage = UIUtilsBase.createLabel(passwordMessageComposite, "", 1); //$NON-NLS-1$
		

		UIUtilsBase.createLabel(telemetryPasswordComposite, "", 1);

		telelmetryPasswordRememberButton = new Button(telemetryPasswordComposite, SWT.CHECK);
		telelmetryPasswordRememberButton
				.setText(Messages.getString("ExportReleaseVersionWizard.AdvancedTelemetryPassword.Remember"));
		telelmetryPasswordRememberButton.setSelection(teleMetryPasswordRemeberForSession);
		telelmetryPasswordRememberButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Flipped rather than read from the box; this stays in step because the box was
				// initialised from the same field just above.
				teleMetryPasswordRemeberForSession = !teleMetryPasswordRemeberForSession;
			}
		});

		addPasswordFieldListeners();

		// Same width-keeping pack as when the section is removed.
		int width = telemetryGrop.getSize().x;
		telemetryGrop.pack();
		telemetryGrop.setSize(width, telemetryGrop.getSize().y);
	}

	/**
	 * This function is called to update the telemetry message for the password.
	 * This function will utilize the function getTelemetryPasswordErrorMessage()
	 * to get the error message.
	 */
	private void handlePasswordEntryChange() {

		// Worked cases: "ab" vs "ac" gives NOT_SAME; "  " vs "  " gives ONLY_WHITE_SPACE; "" vs ""
		// and "ab" vs "ab" give VALID, so an empty pair is accepted.
		passwordInfo = TelemetryPasswordInfo.NOT_SAME;
		String originalPassword = telemetryPasswordText.getText();
		String confirmationPassword = telemetryPasswordReconfirmText.getText();
		if (originalPassword.equals(confirmationPassword)) {
			passwordInfo = TelemetryPasswordInfo.SAME;
		}

		if (passwordInfo == TelemetryPasswordInfo.SAME) {
			// A non-empty password made only of blanks is rejected, while a completely empty one
			// passes.
			if (originalPassword.length() != 0 && originalPassword.trim().length() == 0)
				passwordInfo = TelemetryPasswordInfo.ONLY_WHITE_SPACE;
			else
				passwordInfo = TelemetryPasswordInfo.VALID;
		}

		updateTelemetryPasswordMessage();
		// Reports id 32 with the current destination to the wizard, as the location fields do with
		// id 8.
		getExportWizard().notifyChange(32, getDestination());

	}
	
	private void updateTelemetryPasswordMessage() {
		// Reset first so a corrected password clears an earlier error.
		telemetryPasswordErrorFound = false;
		String errorMessage = getTelemetryPasswordErrorMessage();
		if (errorMessage != null) {
			telemetryPasswordErrorFound = true;
			telemetryPasswordMessage.setText(errorMessage);
		} else {
			telemetryPasswordMessage.setText("");
		}
		
		// The message label and its containers are packed from the inside out so a longer or
		// shorter text gets the room it needs.
		telemetryPasswordMessage.pack();
		telemetryPasswordErrorImage.setVisible(telemetryPasswordErrorFound);
		telemetryPasswordMessage.getParent().pack();
		telemetryPasswordComposite.pack();
	}

	/**
	 * Called to add listener to the controls, which check for password changes.
	 */
	private void addPasswordFieldListeners() {
		// One shared listener on both fields, so editing either one re-runs the comparison.
		ModifyListener modificationListener = new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				handlePasswordEntryChange();
			}
		};

		telemetryPasswordText.addModifyListener(modificationListener);
		telemetryPasswordReconfirmText.addModifyListener(modificationListener);
	}

	/**
	 * This function will be called only once when we are updating the controls for
	 * the first time and this will initialize the Telemetry controls based on the project
	 * settings, which will retrieved from the project.
	 */
	private void initializeTelemetryControls() {
		// Reads the project's current setting as the baseline; only a later difference from it
		// triggers a project update.
		if (doesProjectSupportTelemetry()) {
			initialTelemetryStatus = fWizardPage.getProject().getProjectSettings().isAdvancedTeletemetryEnabled();
			telelmetryOnButton.setSelection(initialTelemetryStatus);
			// The password section is built at once when the setting is already on.
			updateTelemetryContols(true);
		}
	}
	
	/**
	 * This function is used to determine if the current project selected supports 
	 * advanced telemetry. It depends on the type of the project and will 
	 * return FALSE for Flex projects and TRUE for all other projects.
	 * 
	 * @return
	 */
	private boolean doesProjectSupportTelemetry() {
		// Any project that is not an IFlexProject, including a null project, counts as supporting
		// telemetry.
		IActionScriptProject project = getProject();
		if (project instanceof IFlexProject)
			return false;
		return true;
	}

	/**
	 * Creates the export location controls.
	 * 
	 * @param parent
	 *            The parent composite.
	 */
    protected void createLocationControls(Composite parent) {
        GridData gd;

        // Three-column group: folder label, text and Browse on the first row, then a spacer cell
        // and the relative-location note, an optional retain-temp row, the base-name row, the
        // package heading and the radio composite.
        locationGroup = new Group(parent, SWT.NONE);
        locationGroup.setText(FlexProjectUI
                .getString("ExportReleaseVersionWizard.exportGroup")); //$NON-NLS-1$

        GridData selectionData = new GridData(GridData.FILL_HORIZONTAL);
        locationGroup.setLayoutData(selectionData);

        GridLayout selectionLayout = new GridLayout();
        selectionLayout.numColumns = 3;
        selectionLayout.makeColumnsEqualWidth = false;
        selectionLayout.verticalSpacing = 0;
        locationGroup.setLayout(selectionLayout);

        exportToLabel = new Label(locationGroup, SWT.NONE);
        exportToLabel
                .setText(FlexProjectUI
                        .getString("ExportReleaseVersionWizard.exportToFolder")); //$NON-NLS-1$
        exportToLabel.setLayoutData(new GridData());

        exportToFolder = new Text(locationGroup, SWT.SINGLE | SWT.BORDER);
        exportToFolder.setData("name", "locationFolder"); //$NON-NLS-1$ //$NON-NLS-2$
        exportToFolder.setFont(parent.getFont());
        gd = new GridData();
        gd.horizontalSpan = 1;
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        exportToFolder.setLayoutData(gd);
        // Every edit reports id 8 with the recomputed destination; update maps the same id to
        // selectedDestinationChanged.
        exportToFolder.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                getExportWizard().notifyChange(
                        8,
                        getDestination());
            }
        });
        
        // Any typed key clears browsed, so checkedForOverwrite reports false after manual edits.
        exportToFolder.addKeyListener(new KeyListener() {
            
            @Override
            public void keyReleased(KeyEvent e) {
            }
            
            @Override
            public void keyPressed(KeyEvent e) {
                browsed = false;
            }
        });

        browseButton = new Button(locationGroup, SWT.PUSH);
        browseButton
                .setText(FlexProjectUI
                        .getString("ExportReleaseVersionWizard.browse")); //$NON-NLS-1$
        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                browseForExportFolder();
            }
        });
        gd = new GridData();
        browseButton.setLayoutData(gd);

        // The extra label on the second row will keep the grid layout happy
        // which can ensure the relative label has sufficient width. We need
        // this extra space to show the source file container relative string.
        Label dummyLabelSecondRow = new Label(locationGroup, SWT.NONE);
        dummyLabelSecondRow.setText(""); //$NON-NLS-1$
        gd = new GridData();
        dummyLabelSecondRow.setLayoutData(gd);
        
        // Fills the rest of the second row, with span 2, after the dummy label.
        createLocationComponents(locationGroup);
        
        // The packaging decision is based on the project type.
        // Create all the rest of the location components.
        if (isRequirePackaging()) {
            createBaseFileNameControls(locationGroup);
            createExportAsControl(locationGroup);
        }
        // Always created, even when empty, because getSelectedPackage, setSelectedPackage and
        // updateLocationControls iterate its children.
        packageTypesComposite = new Composite(locationGroup, SWT.NONE);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 3;
        packageTypesComposite.setLayoutData(gd);
        packageTypesComposite.setLayout(new GridLayout(1, true));
    }

	protected void createLocationComponents(Group locationGroup2) {
	    // Create the export to component first.
		createRelativeLocationString(locationGroup2, 2);
		
		// create retain build folder components
		if(fWizardPage != null && fWizardPage.getProject() != null) {
			if(fWizardPage.getProject() instanceof IAIRBasedProject) {
				// Empty first-column cell so the check box row lines up under the folder field.
				Label dummyLabel = new Label(locationGroup2, SWT.NONE);
				dummyLabel.setText("");
				GridData gd = new GridData();
				gd.verticalAlignment = SWT.TOP;
				gd.horizontalSpan = 1;
				dummyLabel.setLayoutData(gd);
				
				Composite locationComposite = new Composite(locationGroup2, SWT.LEFT);
				GridData gd1 = new GridData();
				gd1.verticalAlignment = SWT.TOP;
				gd1.horizontalAlignment = SWT.LEFT;
				gd1.horizontalSpan = 2;
				GridLayout gl1 = new GridLayout(2, false);
				// Negative left margin only on Mac systems, pulling the check box toward the
				// column edge.
				if(isMac) {
				    gl1.marginLeft = -7;
				}
				gl1.marginTop = 0;
				locationComposite.setLayout(gl1);
				locationComposite.setLayoutData(gd1);
				
				retianTempRleaseButton = new Button(locationComposite, SWT.CHECK);
				// The folder name passed into the message matches the folder getTempBuildFolder
				// uses.
				String text = Messages.format("ExportReleaseVersionWizard.KeepBinRleaseTempFolder",
						"bin-release-temp");
				retianTempRleaseButton.setText(text);
				
				UIUtilsBase.createHelpLink(locationComposite, Messages.getString("ExportReleaseVersionWizard.KeepBinRleaseTempFolder.LearnMore"), 
						"http://www.adobe.com/go/fb_export_release_retain_temp_folder", false, 1);
				
				// Blank full-width row separating this block from the base-name row.
				Label label = new Label(locationGroup2, SWT.NONE);
				label.setText("");
				GridData gd2 = new GridData();
				gd2.verticalAlignment = SWT.TOP;
				gd2.horizontalSpan = 3;
				label.setLayoutData(gd2);
				
			}
		}
    }

	protected void createRelativeLocationString(Composite locationGroup2, int span) {
	    relativeLocationText = new Label(locationGroup2, SWT.NONE);
        relativeLocationText.setData("name", "folderNote"); //$NON-NLS-1$ //$NON-NLS-2$
        // Starts with the generic text; once an application is chosen it shows the default output
        // folder formatted into the inPath message, e.g. the server root for a server-backed
        // IFlexProject or "/MyProject" otherwise.
        String initialText = defaultExportLocationString;
        if (fWizardPage.getApplication() != null) {
            String path = getDefaultOutputFolderPath(fWizardPage.getProject());
            initialText = FlexProjectUI.formatString(
                    "ExportReleaseVersionWizard.inPath", new Object[] { path });
        }
        relativeLocationText.setText(initialText);
        GridData gd = new GridData();
        // Fixed width hint of 450 pixels reserves room for long paths so the grid does not squeeze
        // the note.
        gd.widthHint = 450;
        gd.verticalAlignment = SWT.TOP;
        gd.horizontalSpan = span;
        relativeLocationText.setLayoutData(gd);
    }
	
    /**
     * Creates the export as control.
     * 
     * @param parent
     *            The parent.
     */
	protected void createExportAsControl(Composite parent) {
        exportAsLabel = new Label(parent, SWT.NONE);
        exportAsLabel
                .setText(FlexProjectUI
                        .getString("ExportReleaseVersionWizard.exportAsLabel")); //$NON-NLS-1$
        GridData gd = new GridData();
        // Spans all three columns with a 20-pixel gap above, acting as the heading for the radio
        // buttons placed in packageTypesComposite.
        gd.verticalIndent = 20;
        gd.horizontalSpan = 3;
        exportAsLabel.setLayoutData(gd);
	    
	}
	
	/**
	 * Creates the base file name section.
	 * @param parent The parent composite.
	 */
	protected void createBaseFileNameControls(Composite parent)  {
        GridData gd;

        baseFileNameLabel = new Label(parent, SWT.NONE);
        baseFileNameLabel
                .setText(FlexProjectUI
                        .getString("ExportReleaseVersionWizard.exportToFile")); //$NON-NLS-1$
        baseFileNameLabel.setLayoutData(new GridData());

        // Occupies the middle column next to its label; the third cell of this row stays empty, so
        // the export-as label wraps onto the next row.
        baseFileNameText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        baseFileNameText.setData("name", "baseFilenameText"); //$NON-NLS-1$ //$NON-NLS-2$
        baseFileNameText.setFont(parent.getFont());
        gd = new GridData();
        gd.horizontalSpan = 1;
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true;
        baseFileNameText.setLayoutData(gd);
        // Same id 8 notification as the folder field, since the base name is part of
        // getDestination.
        baseFileNameText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                getExportWizard().notifyChange(
                        8,
                        getDestination());
            }
        });
	}
	
	/**
	 * Position base filename controls after relative location 
	 * when the relative location text changes.
	 */
	private void positionBaseFileNameControls() {
	    // Places the recreated controls right after the relative-location label in child order,
	    // which GridLayout follows, instead of at the end after packageTypesComposite.
	    baseFileNameLabel.moveBelow( relativeLocationText );
	    baseFileNameText.moveBelow( baseFileNameLabel );
	}
	
	/**
	 * Dispose the base file name controls. 
	 * This should be done if the setup no longer requires packaging.
	 */
	private void disposeBaseFileNameControls()  {
	    // Null and disposed states are both tolerated, so this can run whether or not the controls
	    // were built; nulling the fields makes haveBaseFileNameControls report false afterwards.
	    if ( baseFileNameLabel != null && !baseFileNameLabel.isDisposed() ) {
	        baseFileNameLabel.dispose();
	    }
	    if ( baseFileNameText != null && !baseFileNameText.isDisposed() ) {
            baseFileNameText.dispose();
	    }
        
	    baseFileNameText = null;
        baseFileNameLabel = null;
	}
	
	/**
	 * Position export as line after file name controls.
	 */
	private void positionExportAsLabel() {
	    // Keeps the export-as heading immediately after the base-name field, ahead of
	    // packageTypesComposite.
	    exportAsLabel.moveBelow(baseFileNameText);
	    
	}
	private void disposeExportAsLabel() {
	    if (exportAsLabel != null && !exportAsLabel.isDisposed()) {
	        exportAsLabel.dispose();
	    }
	    this.exportAsLabel = null;
	}
	
    /**
     * @return true iff the base file name controls exist and haven't been
     *         disposed.
     */
	private boolean haveBaseFileNameControls() {
	    if (this.baseFileNameText != null && !this.baseFileNameText.isDisposed()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Create the packaging options section. 
	 * Called when buttons need to be added to packageTypesComposite.
	 * @param parent The parent composite.
	 */
	protected void createPackagingOptionsSection(Composite parent) {
        // Null for projects without packaging, leaving the composite empty.
        IPackageType[] types = getPackageTypes();
        if ( types == null ) { return; }
        for (int i = 0; i < types.length; i++) {
            IPackageType type = types[i];
            Button radio = new Button(parent, SWT.RADIO);
            radio.setText(getPackageTypeLabel(type));
            radio.setData(type);
            radio.setLayoutData(new GridData());
            // The first type in getPackageTypes order starts selected, so a fresh section always
            // has a choice; loadSettings may then select a stored one.
            radio.setSelection(i == 0);
            // The captive runtime bundle radio is shown but greyed out unless
            // ProjectUtil.isFlexMegaHeroOrHigher accepts the project.
            if(type == IPackageType.CAPTIVE_RUNTIME_BUNDLE)
            {
                if (!ProjectUtil.isFlexMegaHeroOrHigher(getProject()))
                {
                    radio.setEnabled(false);
                }
            }
            
            radio.addSelectionListener(new SelectionListener() {
                public void widgetSelected(SelectionEvent e) {
                    Button button = (Button)e.getSource();
                    // SWT fires selection events both on the radio being cleared and on the one
                    // being set; only the newly selected button reports id 4 with its
                    // IPackageType.
                    if ( button.getSelection() ) {
                        getExportWizard().notifyChange(
                                4,
                                button.getData());
                    }
                }
                public void widgetDefaultSelected(SelectionEvent e) {}
            });
        }
	}
	
    protected ExportReleaseVersionWizard getExportWizard() {
        // The cast assumes the hosting wizard is an ExportReleaseVersionWizard.
        return (ExportReleaseVersionWizard) fWizardPage.getWizard();
    }
    
    protected IPackageType[] getPackageTypes() {
        // This order is the radio order: AIR, NATIVE, CAPTIVE_RUNTIME_BUNDLE, AIRI; non-packaging
        // projects get null.
        if ( isRequirePackaging() ) {
            return new IPackageType[] {
                    IPackageType.AIR,
                    IPackageType.NATIVE,
                    IPackageType.CAPTIVE_RUNTIME_BUNDLE,
                    IPackageType.AIRI
            };
        }
        return null;
    }

	protected String getPackageTypeLabel(IPackageType type) {
        if ( type == IPackageType.AIR ) {
            return FlexProjectUI
                    .getString("ExportReleaseVersionWizard.exportToAIR"); //$NON-NLS-1$
        } 
        if ( type == IPackageType.AIRI ) {
            return FlexProjectUI
                    .getString("ExportReleaseVersionWizard.exportToAIRI"); //$NON-NLS-1$
        } 
        if ( type == IPackageType.NATIVE ) {
            return FlexProjectUI
                    .getString("ExportReleaseVersionWizard.exportToNative"); //$NON-NLS-1$
        }
		// Two label variants for the captive bundle, picked by the same ProjectUtil check that
		// enables its radio.
		if (type == IPackageType.CAPTIVE_RUNTIME_BUNDLE) {
			if (ProjectUtil.isFlexMegaHeroOrHigher(getProject()))
			{
				return FlexProjectUI
						.getString("ExportReleaseVersionWizard.exportToCaptiveRuntimeBundleMegaHeroAndHigher"); //$NON-NLS-1$
			}
			else
			{
				return FlexProjectUI
						.getString("ExportReleaseVersionWizard.exportToCaptiveRuntimeBundle"); //$NON-NLS-1$
			}
			
		}
        // Any other type gets an empty label.
        return "";
    }

	/**
	 * Gets the raw extension without a leading '.'.
	 * @param type The type of package
	 * @return The extension
	 */
    protected String getPackageExtensions(IPackageType type) {
        // Examples: AIR gives "air", AIRI gives "airi", NATIVE gives "exe" on Windows and "dmg"
        // elsewhere; CAPTIVE_RUNTIME_BUNDLE, other types and null give "", which getDestination
        // treats as no extension.
        if (type != null) {
            if ( type == IPackageType.AIR ) {
                return "air"; //$NON-NLS-1$
            } else if ( type == IPackageType.AIRI ) {
                return "airi"; //$NON-NLS-1$
            } else if ( type == IPackageType.NATIVE ) {
                return Platform.getOS().equals(Platform.OS_WIN32)?"exe":"dmg"; //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return ""; //$NON-NLS-1$
    }
    
    @Override
	public IPackageType getSelectedPackage() {
        // Returns the data of the first selected radio carrying an IPackageType, or null when none
        // is selected or the composite is empty, as for non-packaging projects.
        for (Control child : packageTypesComposite.getChildren()) {
            if ( child instanceof Button ) {
                if ( ((Button)child).getSelection() ) {
                    Object data = child.getData();
                    if ( data instanceof IPackageType ) {
                        return (IPackageType)data;
                    }
                }
            }
        }
        return null;
    }

    @Override
	public boolean isRequirePackaging() {
    	// Packaging, with its base-name field and package radios, applies exactly to
    	// IAIRBasedProject projects.
    	return getProject() instanceof IAIRBasedProject;
    }
    
    private void setSelectedPackage(IPackageType packageToSelect) {
        // A null request leaves the selection alone; otherwise each radio is set or cleared by
        // equality with the request, so only a matching radio stays selected and all are cleared
        // when none matches.
        if ( packageToSelect == null ) {
            return;
        }
        for (Control child : packageTypesComposite.getChildren()) {
            if ( child instanceof Button ) {
                Object data = child.getData();
                if ( data instanceof IPackageType ) {
                    ((Button)child).setSelection(packageToSelect.equals(data));
                }
            }
        }
    }

    @Override
	public void initialize() {
        // Refreshes the warning, location and publish-source sections for the current project,
        // then the link text; initializeTelemetryControls comes last and reads the project's
        // telemetry flag as its baseline.
        updateLocalHostWarningComposite();
    	updateLocationControls();
        updatePublishSourceControls();
        
        if (isPublishSourceSupported()) {
            // Set the file that will be used in viewsource feature
            clickInViewSourceLink = false;
            publishSourceOutputFolderChanged = false;
            updatePublishSourceText();
        }
        initializeTelemetryControls();
    }
    
    /**
     * Opens a directory dialog to pick the export folder.
     */
    private void browseForExportFolder() {
        DirectoryDialog dialog = new DirectoryDialog(getShell(),
                SWT.OPEN);
        // Starts at the build output folder, which is bin-release-temp when packaging and the
        // resolved destination otherwise, falling back to the project location when that folder
        // does not exist yet.
        IPath outputFolder = getBuildOutputFolderPath();
        
        if ( !outputFolder.toFile().exists() ) 
        {
            outputFolder = getProject().getProject().getLocation();
        }
        
        dialog.setFilterPath(outputFolder.toOSString());
        String newDir = dialog.open();
        // A cancelled dialog returns null and leaves the field untouched; a chosen folder is
        // stored in its project-relative form.
        if (newDir != null && newDir.length() > 0) {
            exportToFolder
                    .setText(makeProjectRelative(new Path(newDir)).toString());
            updateRelativeLabel();
            browsed = false;
        }
    }
    
    /**
     * @return true iff the overwrite warning was given and the user
     * accepted the warning.
     */
    @Override
    public boolean checkedForOverwrite() {
        // Reports browsed, which key presses in the folder field and completed browses both set to
        // false.
        return browsed;
    }

    @Override
	public IPath getBuildOutputFolderPath() {
        // Packaging projects build into the project's bin-release-temp folder; plain exports build
        // straight into the absolute destination.
        return isRequirePackaging() ? getTempBuildFolder(getProject().getProject())
                .getLocation()
                : makeAbsolute(getDestination());
    }

    private IPath getDefaultLocation() {
        // Packaging projects start with an empty folder field; others get the default export
        // folder.
        return isRequirePackaging() ? new Path("") : getDefaultExportFolderPath(); //$NON-NLS-1$
    }

    /**
     * Get bin-release under the server root if it is a flex project. Otherwise,
     * bin-release under the the whole project root.
     */
    private IPath getDefaultExportFolderPath() {
        IActionScriptProject project = getProject();
        // Default is the project-relative bin-release, except for an IFlexProject with a server,
        // which uses the server root with the project name appended; path variables are then
        // resolved.
        IPath ret = new Path("bin-release"); //$NON-NLS-1$
        if (project instanceof IFlexProject) {
            IFlexProject flexProject = (IFlexProject) project;
            if (flexProject.getFlexProjectSettings().hasServer()) {
                ret = flexProject.getFlexProjectSettings().getServerRoot().append(
                        project.getProject().getName());
            }
        }
        return PathVariableResolver.resolvePath(ret, null);
    } 
    
    /**
     * Returns the default file name for an exported file. The default is based
     * on the project location and the main application filename.
     * 
     * @return the file name or null if it is not possible to create one.
     */
    private IPath getDefaultExportFilePath() {
        // Any failure, such as a missing project location, yields null.
        try {
            IPath location = getProject().getProject().getLocation();
            // Appends the application name to the project location and converts the result back
            // relative to that location.
            location = location.append(this.fWizardPage.getApplicationName());
            return makeOutputRelative(location);   
        } catch (Exception e) {
            return null;
        }
    }

    private String getDefaultOutputFolderPath(IActionScriptProject project) {
        if (project instanceof IFlexProject) {
            IFlexProject flexProject = (IFlexProject) project;
            if (flexProject.getFlexProjectSettings().hasServer()) {
                return flexProject.getFlexProjectSettings().getServerRoot()
                        .toOSString();
            }
        }
        // Otherwise the workspace path of the project, e.g. "/MyProject", not its file-system
        // location.
        return project.getProject().getFullPath().toString();
    }
    
    protected IActionScriptProject getProject()
    {
        return this.fWizardPage.getProject();
    }

    private IContainer getTempBuildFolder(IProject project) {
        // Only a handle; the folder may not exist, which browseForExportFolder checks before using
        // its location.
        IContainer folder = project.getFolder("bin-release-temp"); //$NON-NLS-1$
        return folder;
    }
    
    public boolean isRuntimeAthena(IActionScriptProject project) {
        // Only IApolloActionScriptProject projects can report an Athena runtime; validate requires
        // it for NATIVE packages.
        if ( project instanceof IApolloActionScriptProject ) {
            return ApolloVersionUtility.isAthena(
                    ((IApolloActionScriptProject)project).getAirSDKVersion());
        }
        return false;
    }

    /**
     * Gets the given path ensuring it is an absolute path. If the path is
     * already absolute then the path is returned. If the path is not already
     * absolute it is considered to be relative to the current project.
     * 
     * @param projectRelativeOrAbsolutePath
     *            The path
     * 
     * @return An absolute path, not null.
     */
    private IPath makeAbsolute(IPath projectRelativeOrAbsolutePath) {
        // Example: with the project at /ws/proj, "bin-release" becomes /ws/proj/bin-release while
        // "/tmp/out" is returned unchanged.
        if ( projectRelativeOrAbsolutePath.isAbsolute() ) {
            return projectRelativeOrAbsolutePath;
        }
        return getProject().getProject().getLocation().append(projectRelativeOrAbsolutePath);
    }

    /**
     * Gets the given path ensuring it is a relative path (relative to the
     * project).
     * 
     * @param path
     *            The path
     * 
     * @return A project relative path, not null.
     */
    private IPath makeProjectRelative(IPath path) {
        // Delegates to PathUtils against the project location, so a folder chosen by browsing is
        // stored relative to the project.
        return PathUtils.absoluteToRelative(path, getProject().getProject()
                .getLocation());
    }

    /**
     * Gets the given path as a path relative to the project location.
     * 
     * @param path
     *            The path
     * 
     * @return A project relative path, not null.
     */
    private IPath makeOutputRelative(IPath path) {
        // Same conversion against the project location, used for the default base file name.
        return PathUtils.absoluteToRelative(path, getProject().getProject()
                .getLocation());
    }
    
    private void updatePublishSourceControls() {
        // When publishing source is unsupported the group is excluded from the grid layout as well
        // as hidden, so it leaves no empty gap.
        boolean hasPublishSource = isPublishSourceSupported();
        if ((publishSourceArea != null) && (publishSourceArea.isDisposed() == false)) {
            ((GridData) publishSourceArea.getLayoutData()).exclude = !hasPublishSource;
            publishSourceArea.setVisible(hasPublishSource);
            publishSourceArea.getParent().layout();
        }
    }

    /**
     * Updates the location controls controls.
     */
    private void updateLocationControls() {
        // Clear out all packaging option controls.
        for ( Control control : packageTypesComposite.getChildren() ) {
            if ( !control.isDisposed() ) {
                control.dispose();
            }
        }
        boolean hasPackageOptions = isRequirePackaging();
        if ( !hasPackageOptions ) {
            // We can't do the packaging so get rid of those controls
            if (  haveBaseFileNameControls() ) {
                disposeBaseFileNameControls();
                disposeExportAsLabel();
            }
        }

        if ( hasPackageOptions ) {
            // Recreated controls are repositioned because new children are appended after
            // packageTypesComposite.
            if ( !haveBaseFileNameControls() ) {
                createBaseFileNameControls(this.locationGroup);
                positionBaseFileNameControls();
                createExportAsControl(this.locationGroup);
                positionExportAsLabel();
            }
        }
        // Non-packaging projects stop here with an empty package composite.
        if ( !hasPackageOptions ) {
            this.packageTypesComposite.layout();
            return;
        }
        // New radios start with the first type selected; loadSettings, which runs after a project
        // change, may replace that with the stored choice.
        createPackagingOptionsSection(this.packageTypesComposite);
        this.packageTypesComposite.layout();
        this.locationGroup.getParent().layout();
        IWizardContainer container = getExportWizard().getContainer();
        // Only containers implementing IWizardContainer2 can be asked to resize to fit the rebuilt
        // controls.
        if (container instanceof IWizardContainer2) {
            ((IWizardContainer2)container).updateSize();
        }
    }
    
    /**
     * Updates the warning composite when needed.  
     */
    private void updateLocalHostWarningComposite()
    {
        // Creates the warning only if none is alive, so repeated calls do not stack copies.
        if(showLocalHostWarningMessage(getProject()))
        {
            if((warningMessageComposite == null) || (warningMessageComposite.isDisposed()))
            {
                createLocalHostWarningMessageComposite(parent);
                warningMessageComposite.layout();
                warningMessageComposite.getParent().layout();
            }
        }
        else if((warningMessageComposite != null) && warningMessageComposite.isDisposed() == false)
        {
            // Removal is queued with asyncExec to run later on the UI thread rather than inside
            // the current call.
            Display.getCurrent().asyncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    warningMessageComposite.dispose();
                }
                
            });
        }
    }
    
    private void updateRelativeLabel()
    {
        // A relative folder is described as lying in the project, shown by its workspace path such
        // as "/MyProject"; an absolute one shows the generic text.
        IPath p = new Path(exportToFolder.getText());
        if ( !p.isAbsolute() ) {
            this.relativeLocationText.setText(
                    FlexProjectUI.formatString("PublishDialog.SourceContainerLabel", //$NON-NLS-1$
                    new Object[] {getProject().getProject().getFullPath().toString()}));
        } else {
            this.relativeLocationText.setText(defaultExportLocationString);
        }
        
        // layout(true) discards cached sizes so the label gets the width its new text needs.
        relativeLocationText.getParent().layout(true);
    }

    /**
     * Create the publish source controls.
     * 
     * @param parent
     *            The parent composite.
     */
    private void createPublishSourceControls(Composite parent) {
        this.publishSourceArea = new Group(parent, SWT.NONE);
        this.publishSourceArea.setText(FlexProjectUI
                .getString("ExportReleaseVersionWizard.publishSourceCode")); //$NON-NLS-1$
        this.publishSourceArea.setFont(parent.getFont());
        GridData publishSourceData = new GridData(GridData.FILL_HORIZONTAL);
        this.publishSourceArea.setLayoutData(publishSourceData);

        GridLayout publishSourceLayout = new GridLayout();
        publishSourceLayout.numColumns = 2;
        publishSourceLayout.makeColumnsEqualWidth = false;
        this.publishSourceArea.setLayout(publishSourceLayout);

        // Starts unchecked; loadSettings restores the stored choice.
        this.publishSourceCheck = new Button(this.publishSourceArea, SWT.CHECK);
        this.publishSourceCheck
                .setText(FlexProjectUI
                        .getString("ExportReleaseVersionWizard.publishSourceAndAddViewSource")); //$NON-NLS-1$
        this.publishSourceCheck.setSelection(false);
        this.publishSourceCheck.addSelectionListener(new SelectionListener() {
            // A default selection on the box clears the check.
            public void widgetDefaultSelected(SelectionEvent e) {
                publishSourceCheck.setSelection(false);
            }

            public void widgetSelected(SelectionEvent e) {
                // Choose Source Files follows the check box state when the box is clicked.
                if ((chooseSourceFilesButton != null)
                        && (chooseSourceFilesButton.isDisposed() == false)) {
                    chooseSourceFilesButton.setEnabled(publishSourceCheck.getSelection());
                }
            }

        });
        // The link text sits in its own container next to the check box.
        Composite checkboxContainer = new Composite(this.publishSourceArea,
                SWT.NONE);
        checkboxContainer.setLayout(new GridLayout());
        
        this.publishSourceCheckText = new Link(checkboxContainer, SWT.NONE);
        this.publishSourceCheckText.setText(""); //$NON-NLS-1$
        this.publishSourceCheckText.setData("name", "viewSourceChkBox"); //$NON-NLS-1$ //$NON-NLS-2$
        GridData linkData = new GridData();
        linkData.verticalAlignment = GridData.FILL;
        linkData.grabExcessHorizontalSpace = true;
        // Platform-specific negative indents pull the link text against the check box so both read
        // as one control.
        if (Platform.getOS().equals(Platform.OS_WIN32)) {
            linkData.horizontalIndent = -10;
            linkData.verticalIndent = -1;
        } else {
            linkData.horizontalIndent = -6;
            linkData.verticalIndent = 1;
        }
        checkboxContainer.setLayoutData(linkData);

        this.publishSourceCheckText.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            // The hyperlink opens the help context for the view-source menu and sets
            // clickInViewSourceLink so the mouseUp below leaves the check box alone.
            public void widgetSelected(SelectionEvent e) {
                // bring up the Help
                PlatformUI
                        .getWorkbench()
                        .getHelpSystem()
                        .displayHelp(AS_MENU_CONTEXT_ID);
                clickInViewSourceLink = true;
            }
        });       
        
        Control mouseReceiver = publishSourceCheckText;
        
        mouseReceiver.addMouseListener(new MouseListener() {

            public void mouseDoubleClick(MouseEvent e) {
                // do nothing
            }

            public void mouseDown(MouseEvent e) {
                // do nothing
            }

            // Relies on the link's selection event arriving before mouseUp: a click on plain link
            // text toggles the box and the button together, while a click on the hyperlink only
            // resets the flag.
            public void mouseUp(MouseEvent e)  {
                if (!clickInViewSourceLink) {
                    publishSourceCheck.setSelection(!publishSourceCheck.getSelection());
                    chooseSourceFilesButton.setEnabled(publishSourceCheck.getSelection());
                }
                clickInViewSourceLink = false;
            }
        });
 
        this.chooseSourceFilesButton = new Button(this.publishSourceArea, SWT.PUSH);
        this.chooseSourceFilesButton
                .setText(FlexProjectUI
                        .getString("ExportReleaseVersionWizard.chooseSourceFiles")); //$NON-NLS-1$
        this.chooseSourceFilesButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                choosePublishSourceFiles();
            }
        });
        GridData gd = new GridData();
        // Indented 16 pixels and spanning both columns so the button sits under the check box
        // text.
        gd.horizontalIndent = 16;
        gd.horizontalSpan = 2;
        this.chooseSourceFilesButton.setLayoutData(gd);
    }
    
    /**
     * Launches the Choose Source File dialog.
     */
    protected void choosePublishSourceFiles() {
        PublishDialog publishDialog = getPublishDialog();
        // Only OK copies the dialog's folder, folder-changed flag and file set; Cancel keeps the
        // earlier choices, and since the dialog is cached, reopening shows them.
        if (publishDialog.open() == Window.OK) {
                this.publishSourceOutputFolder = publishDialog.getPublishSourceOutputFolder();
                this.publishSourceOutputFolderChanged = publishDialog.isPublishSourceOutputFolderChanged();
                this.publishSet = publishDialog.getPublishSet();
        }
    }
    
    protected boolean isPublishSourceSupported() {
        // IApolloActionScriptProject projects cannot publish source; every other project can.
        if(getProject() instanceof IApolloActionScriptProject) {
            return false;
        }
        return true; 
    }

    private PublishDialog getPublishDialog() {
        // Built with the state at first use; later changes reach it through setApplication,
        // setProject and setOutputPath in the change handlers.
        if (publishDialog == null) {
            publishDialog = new PublishDialog(
                    getShell(),
                    getProject(),
                    getSourcePublishApplication(),
                    getDestination());
        }
        return publishDialog;
    }

    @Override
    public SourcePublishSettings getSourcePublishSettings() {
        // Null means no source is published, either because it is unsupported or unchecked;
        // otherwise the file set and output folder fall back to defaults when the user never
        // opened the dialog.
        if ( !isPublishSourceSupported() ) {
            return null;
        }
        if ( !this.publishSourceCheck.getSelection() ) {
            return null;
        }
        return new SourcePublishSettings(
                this.getPublishSet(),
                getSourcePublishApplication(),
                getPublishSourceOutputFolder(),
                this.publishSourceOutputFolderChanged
                );
    }
    
    private IFile getSourcePublishApplication() {
        IFile application = fWizardPage.getApplication();
        // Falls back to the project's main application when the page has none selected.
        if ( application == null ) {
            application = 
                ((IActionScriptProject)getProject()).getMainApplication();
        }
        return application;
    }

    private SourcePublishSet getPublishSet() {
        // Computed once from the project and current destination; on CoreException the error is
        // logged and shown, null is returned, and the next call tries again because the field
        // stays null.
        if ( publishSet == null ) {
            try {
                publishSet = PublishDialog.getDefaultPublishSet(getProject(), getDestination());
            } catch (CoreException e) {
                GlobalLog.log("ExportReleaseVersionProjectAndLocationPage: " + //$NON-NLS-1$
                        "getPublishSet failed.", e);//$NON-NLS-1$
                MessageDialog.openError(getShell(), FlexProjectUI
                                        .getString("PublishDialog.PublishSourceErrorTitle"), //$NON-NLS-1$
                                        FlexProjectUI.formatString(
                                                "PublishDialog.PublishSourceError",//$NON-NLS-1$
                                                new Object[] { e.getLocalizedMessage() }));
            }    
        }
        return publishSet;
    }
    
    private String getPublishSourceOutputFolder() {
        // The default comes from PublishDialog for the project the first time it is needed.
        if (publishSourceOutputFolder == null) {
            publishSourceOutputFolder = PublishDialog
                    .getDefaultPublishSourceOutputFolder(getProject());
        }
        return publishSourceOutputFolder;
    }
    
    private boolean isPublishSource() {
        // False whenever publishing is unsupported, regardless of a leftover check mark.
        if ( !this.isPublishSourceSupported() ) {
            return false;
        }
        return this.publishSourceCheck.getSelection();
    }
    
    private void updatePublishSourceText() {
    	if(getProject() != null) {
    		 // For an IFlexProject whose publish application is not an .as file, the whole text
    		 // sits on the check box and the link is empty; otherwise the link carries the text
    		 // with its hyperlink and the box gets a short label. The comparison ignores case, so
    		 // "AS" counts too.
    		 if (getProject() instanceof IFlexProject &&
    				 !getSourcePublishApplication().getFileExtension().equalsIgnoreCase("as")) {
    		        this.publishSourceCheckText.setText(""); //$NON-NLS-1$
    		        this.publishSourceCheck.setText(FlexProjectUI
                            .getString("ExportReleaseVersionWizard.publishSourceAndAddViewSource")); //$NON-NLS-1$
    		    } else {
    		        this.publishSourceCheckText.setText(FlexProjectUI
                            .getString("ExportReleaseVersionWizard.publishSourceASProject")); //$NON-NLS-1$
    		        this.publishSourceCheck.setText(FlexProjectUI.getString("ExportReleaseVersionWizard.publishSourceASProjectButtonText")); //$NON-NLS-1$
    		    }
	    		this.publishSourceCheckText.getParent().layout();
	            // Windows needs one more layout level up for the link container to resize.
	            if (Platform.getOS().equals(Platform.OS_WIN32)) {
	                this.publishSourceCheckText.getParent().getParent().layout();
	            }
    	}
        
    }

    protected Shell getShell()
    {
        return this.fWizardPage.getShell();
    }

    /**
     * Get the destination path. This is dependent on if we are
     * packaging or just regularly exporting to a folder. If packaging then we
     * are exporting to a file name, otherwise we are exporting to a folder
     * name.
     * 
     * {@inheritDoc}
     */
    @Override
	public IPath getDestination() {
        // Example: folder "bin-release", base name "Main" and NATIVE selected give
        // "bin-release/Main.exe" on Windows; with CAPTIVE_RUNTIME_BUNDLE the result is
        // "bin-release/Main" with no extension. Without packaging only the trimmed folder is
        // returned.
        IPath path =  new Path(this.exportToFolder.getText().trim());
        if ( isRequirePackaging() && haveBaseFileNameControls() ) {
            path = path.append(this.baseFileNameText.getText().trim());
            IPackageType pkgType = getSelectedPackage();
            if (pkgType != null) {
                String extension = getPackageExtensions(pkgType);
                if (extension != null && extension.length() > 0) {
                    return path.addFileExtension(extension);
                }
            }
        }
        return path;
    }

    public void selectedApplicationChanged(IFile newApplication) {
        // An already built publish dialog follows the new application, and the link text is
        // refreshed since it depends on the application's extension.
        if ( this.isPublishSourceSupported() ) {
            if ( this.publishDialog != null ) {
                this.publishDialog.setApplication(getSourcePublishApplication());
            }       
            this.updatePublishSourceText();
        }
        if ( isRequirePackaging() && haveBaseFileNameControls()) {
            // The base name becomes the application's file name without extension, e.g. a location
            // ending in Main.mxml gives "Main"; this overwrites whatever the user typed.
            this.baseFileNameText.setText(newApplication.getLocation()
                    .removeFileExtension().lastSegment());
        }
    }

    protected void selectedDestinationChanged() {
        if ( this.relativeLocationText != null &&
                !this.relativeLocationText.isDisposed() ) {
            // Relative destinations show the default output folder path as plain text; absolute
            // ones show the generic text.
            String textValue = defaultExportLocationString;
            if (!getDestination().isAbsolute() && fWizardPage.getProject() != null) {
                textValue = getDefaultOutputFolderPath(fWizardPage.getProject());
            } 
            relativeLocationText.setText(textValue);
        }
        // The publish dialog receives a new output path only while the export folder is valid.
        if ( isPublishSourceSupported() && fWizardPage.getExportFolderValid() && 
                publishDialog != null) {
            publishDialog.setOutputPath(getDestination());
        }
    }

    public void selectedProjectChanged(IActionScriptProject project) {
        // The finally block reloads stored settings for the new project even if a refresh above
        // throws, so the fields match the selected project.
        try {
            if ( this.relativeLocationText != null 
                    && !this.relativeLocationText.isDisposed()) {
                // Shows the new project's workspace path in the inPath message.
                String text = getExportLocationDefaultProjectString(project);
                relativeLocationText.setText(text);
            }
            updateLocationControls();
            updatePublishSourceControls();
            
            if ( isPublishSourceSupported() ) {
                // Need to reset this information whenever application changes
                if ( publishDialog != null ) {
                    publishDialog.setProject(project);
                }
                this.updatePublishSourceText();
            }
            
            // Show the local host warning message when all the following
            // conditions are true:
            // 1. Project is an AIR project
            // 2. The project server is configured
            // 3. The configured server is one of the local host names
            updateLocalHostWarningComposite();
        }
        finally
        {
            loadSettings();
        }
    }

    private String getExportLocationDefaultProjectString(IActionScriptProject project) {
        String text = project.getProject().getFullPath().toString();
        return FlexProjectUI.formatString(
                "ExportReleaseVersionWizard.inPath", new Object[] { text }); //$NON-NLS-1$;
    }

    @Override
    public void loadSettings() {
        // Missing values fall back to defaults instead of leaving fields empty; a CoreException
        // while reading is only logged.
        IProject project = getProject().getProject();
        try {
            // Read the destination property and select default
            // folder if it doesn't exist
            String value = project.getPersistentProperty(PROPERTY_EXPORT_DESTINATION);
            // A stored folder wins; otherwise the default location without extension, which is
            // empty for packaging projects.
            if (value != null && value.length() > 0) {
                exportToFolder.setText(value);
            } else {
                exportToFolder.setText(getDefaultLocation().removeFileExtension().toOSString());
            }
            
            // If project needs packaging, fill in the base file name.
            if ( isRequirePackaging() ) {
                // baseFileNameText must exist here; for a project change, updateLocationControls
                // has already created it for packaging projects before this runs.
                value = project.getPersistentProperty(PROPERTY_EXPORT_BASE_FILENAME);
                if (value != null && value.length() > 0) {
                    baseFileNameText.setText(value);
                } else {
                    baseFileNameText.setText(getDefaultExportFilePath().removeFileExtension().toOSString());
                }
            }            
            
            if ( isPublishSourceSupported() ) {
                value = project.getPersistentProperty(PROPERTY_EXPORT_RELEASE_PUBLISH_SOURCE);
                if (value != null && value.length() > 0) {
                    // Only an exact "true" checks the box; a missing or empty value leaves the
                    // current state.
                    publishSourceCheck.setSelection(value.equals("true")); //$NON-NLS-1$
                }
                if ((chooseSourceFilesButton != null)
                        && (chooseSourceFilesButton.isDisposed() == false)) {
                    // The source-file button is enabled only when the box is checked and the page
                    // reports a valid export folder.
                    chooseSourceFilesButton.setEnabled(
                            publishSourceCheck.getSelection() 
                            && fWizardPage.getExportFolderValid());
                }
            }
            
            value = project.getPersistentProperty(PROPERTY_EXPORT_PACKAGE_TYPE);
            if (value != null && value.length() > 0 && isRequirePackaging()) {
                // Runs after the radios were rebuilt, so the stored type can replace the
                // first-radio default.
                IPackageType packageToSelect = IPackageType.valueOf(value); 
                if (packageToSelect != null) {
                    setSelectedPackage(packageToSelect);
                }
            }
        } catch (CoreException e) {
            GlobalLog.log("Couldn't load export release version dialog settings", e); //$NON-NLS-1$
        }
        finally
        {
            // The help context is set even when reading failed, choosing the desktop or web wizard
            // help by project type.
            PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), getProject() instanceof IAIRBasedProject ? "com.adobe.flexbuilder.help.ExportReleaseVersionDesktopWizard" : "com.adobe.flexbuilder.help.ExportReleaseVesionWebWizard"); //$NON-NLS-1$
        }
    }

    @Override
    public void saveSettings() throws CoreException {
        try {
            // Stores the raw, untrimmed folder text, exactly as loadSettings will put it back.
            getProject().getProject().setPersistentProperty(
                    PROPERTY_EXPORT_DESTINATION, exportToFolder.getText());
            
            // If project needs packaging, make sure the controls exist.
            if ( isRequirePackaging() && haveBaseFileNameControls() ) {
                getProject().getProject().setPersistentProperty(
                    PROPERTY_EXPORT_BASE_FILENAME, baseFileNameText.getText());
            }
            
            IPackageType selectedPackage = getSelectedPackage();
            // An empty string is stored when nothing is selected, which loadSettings treats as
            // unset.
            getProject().getProject().setPersistentProperty(
                    PROPERTY_EXPORT_PACKAGE_TYPE, 
                    selectedPackage != null ? selectedPackage.toString() : "");
            
            if ( isPublishSourceSupported()) {
                getProject().getProject().setPersistentProperty(
                        PROPERTY_EXPORT_RELEASE_PUBLISH_SOURCE, 
                        isPublishSource() 
                            ? "true" : "false");
            }
            
        } catch (CoreException e) {
            // Wraps any CoreException with a localized message so the caller sees a single
            // failure.
            throw ExportImportPlugin.createCoreException(
                    Messages.getString("ExportReleaseVersionWizard.SaveSettings.Error"), 
                    e);
        }
    }
    
    @Override
    public void update(int eventId, Object data) {
        // Ids 1, 2 and 8 are handled; any other id is ignored.
        if (eventId == 1) {
            this.selectedProjectChanged((IActionScriptProject)data);
        }
        if (eventId == 2) {
            this.selectedApplicationChanged((IFile)data);
        }
        if (eventId == 8) {
            this.selectedDestinationChanged();
        }
    }

    /**
     * @return true iff the setup should warn if about to potentially overwrite
     * something.
     */
    protected boolean shouldCheckForOverwrite() {
        // Subclasses can return false to skip the overwrite warnings in validate.
        return true;
    }
    
    @Override
	public IStatus validate()
    {
        // Checks run in a fixed order and the first problem wins: a non-directory target for plain
        // exports, then the packaging checks, then overwrite warnings, and last the telemetry
        // password error.
        IPath outputFolder = PathUtils.relativeToAbsolute(getDestination(), 
                getProject().getProject().getLocation());
        File outputFolderFile = outputFolder.toFile();
        // Only plain folder exports must target a directory; packaging destinations are files.
        if (outputFolderFile.exists()
                && !isRequirePackaging()
                && !outputFolderFile.isDirectory())
        {
            return new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", //$NON-NLS-1$
                    FlexProjectUI
                            .getString("ExportReleaseVersionWizard.error.exportFolderNotADir")); //$NON-NLS-1$
        }
        if (isRequirePackaging() )
        {
        	IPackageType selectedPackage = getSelectedPackage();
        	
        	// A package must be selected.
        	if (selectedPackage == null)
        	{
        		return new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", //$NON-NLS-1$
        				FlexProjectUI
        				.getString("ExportReleaseVersionWizard.error.noPackageSelected")); //$NON-NLS-1$
        	}
        	
        	// NATIVE packages need isRuntimeAthena to accept the project.
        	if (selectedPackage.equals(IPackageType.NATIVE)) {
        		// Native packages need an Athena runtime.
        		if (!isRuntimeAthena(getProject())) {
        			return new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", //$NON-NLS-1$
        					FlexProjectUI.getString("ExportReleaseVersionWizard.warning.airTwoNeeded"));
        		}
        	}
            if ( haveBaseFileNameControls() )
            {
                String baseFileName = baseFileNameText.getText().trim();
               
                // Blank base names are rejected after trimming, so "  " fails.
                if (baseFileName.length() == 0)
                {
                    return new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", //$NON-NLS-1$
                            FlexProjectUI
                                    .getString("ExportReleaseVersionWizard.error.noBaseFileName")); //$NON-NLS-1$
                }
                // Rejects names containing the platform file separator or character code 47, and
                // on Windows also character code 58.
                if(baseFileName.indexOf(File.separatorChar) != -1 || baseFileName.indexOf(47) != -1 || (Platform.getOS().equals(Platform.OS_WIN32) && (baseFileName.indexOf(58) != -1)))
                {
                    return new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", //$NON-NLS-1$
                            FlexProjectUI
                    .getString("ExportReleaseVersionWizard.error.invalidBaseFileName")); //$NON-NLS-1$
                    
                }
            }
            
            IPath destination = getDestination();
            
            if ( destination != null ) {
                // The destination must parse as a path on this platform before the workspace
                // check.
                if ( !destination.isValidPath( destination.toOSString() ) ) {
                    return new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", //$NON-NLS-1$
                            FlexProjectUI
                                    .getString("ExportReleaseVersionWizard.error.invalidBaseFileName")); //$NON-NLS-1$
                }
                
                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                // Relative destinations are resolved against the project location, and the device
                // such as a drive letter is removed before the workspace validates the path as a
                // file; a non-OK status is returned as is.
                if (!destination.isAbsolute()) {
                    destination = getProject().getProject().getLocation().append(destination);
                } 
                destination = destination.setDevice(null);
                final IStatus status = workspace.validatePath(destination.toOSString(), IResource.FILE);

                if ( !status.isOK() ) {
                    return status;
                }
            }
        }
        // Overwrite checks return WARNING, not ERROR, so the user may still go on. A folder that
        // exists but is empty does not warn; a file at that location does. They are skipped while
        // a telemetry password error stands, so that error is not hidden by a warning.
        if ( shouldCheckForOverwrite() && !telemetryPasswordErrorFound ) {
            if (outputFolderFile.exists() &&
                    (!outputFolderFile.isDirectory() ||
                            outputFolderFile.list().length > 0)) 
            {
                return new Status(IStatus.WARNING, "com.adobe.flexbuilder.exportimport", //$NON-NLS-1$
                                FlexProjectUI
                                    .getString("ExportReleaseVersionWizard.warning.exportFolderExists")); //$NON-NLS-1$
            }
            // Second warning: the resolved output equals the project's own output container
            // location.
            IPath debugOutputFolder = getProject().getOutputContainer().getLocation();
            if (outputFolder.equals(debugOutputFolder)) {
                return new Status(IStatus.WARNING, "com.adobe.flexbuilder.exportimport", //$NON-NLS-1$
                        FlexProjectUI
                            .getString("ExportReleaseVersionWizard.warning.exportFolderIsDebugBin")); //$NON-NLS-1$
            }
        }
        // Reached only when nothing above returned, so a password error becomes an ERROR after the
        // other checks pass.
        if(telemetryPasswordErrorFound) {
        	return new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", getTelemetryPasswordErrorMessage()); //$NON-NLS-1$
        }
        return Status.OK_STATUS;
    }

    /**
     * This wizard page generates two types of errors, so it is necessary to give
     * the message based on the error type.
     * 
     * @return
     */
	private String getTelemetryPasswordErrorMessage() {
		// passwordInfo must already be set; validate calls this only once
		// telemetryPasswordErrorFound is true, which happens after handlePasswordEntryChange
		// assigned it. VALID and SAME give null.
		String message = null;
		switch (passwordInfo) {
		case NOT_SAME:
			message = Messages.getString("ExportReleaseVersionWizard.AdvancedTelemetryPassword.Message.PasswordNotSame");
			break;
		case ONLY_WHITE_SPACE:
			message = Messages.getString("ExportReleaseVersionWizard.AdvancedTelemetryPassword.Message.PasswordOnlySpace");
			break;
		default:
			break;
		}
		return message;
	}

    @Override
    public void dispose() {
        // locationGroup is expected to exist; the warning composite may be absent and is checked
        // first.
        if ( !this.locationGroup.isDisposed() ) {
            this.locationGroup.dispose();
        }
        if(warningMessageComposite != null && !warningMessageComposite.isDisposed())
        {
            warningMessageComposite.dispose();
        }
    }
    
    
    private static String createLocalHostWarningMessage()
    {
        // Message, a space, then the link text inside A tags, so only the link text is clickable
        // in the Link widget.
        StringBuilder builder = new StringBuilder();
        builder.append(FlexProjectUI.getString("ExportReleaseVersionWizard.localHostWarningMessage")); //$NON-NLS-1$
        builder.append(" "); //$NON-NLS-1$
        builder.append(A_TAG_BEGIN);
        builder.append(FlexProjectUI.getString("ExportReleaseVersionWizard.localHostWarningLink")); //$NON-NLS-1$
        builder.append(A_TAG_END);
        return builder.toString();
    }
    
    protected Composite createLocalHostWarningMessageComposite(Composite container)
    {
            // Returns the existing live composite unchanged; a new one is built only when none
            // exists or the old one was disposed.
            if ((warningMessageComposite == null) 
                    || (warningMessageComposite.isDisposed()))
            {
                warningMessageComposite = new Composite(container, SWT.NONE);
    
                GridData warningMessageCompositeData = new GridData(GridData.HORIZONTAL_ALIGN_FILL
                        | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
                warningMessageCompositeData.verticalAlignment = GridData.CENTER;
                this.warningMessageComposite.setLayoutData(warningMessageCompositeData);
    
                GridLayout warningMessageLayout = new GridLayout();
                
                warningMessageLayout.numColumns = 2;
                warningMessageLayout.makeColumnsEqualWidth = false;
                warningMessageComposite.setLayout(warningMessageLayout);
    
                Label infoIcon = new Label(warningMessageComposite, SWT.NONE);
                GridData infoIconData = new GridData();
                infoIcon.setLayoutData(infoIconData);
                infoIcon.setImage(FlexImageDatabase.get("/icons/project/C_Tips_xl.png")); //$NON-NLS-1$
    
                final Link warningMessageLabel = new Link(warningMessageComposite, SWT.WRAP);
                warningMessageLabel.setText(createLocalHostWarningMessage());
                // A width hint of 300 dialog units, converted with the dialog font metrics, makes
                // the wrapping Link break into lines instead of widening the page.
                GridDataFactory.fillDefaults()
                    .align(SWT.FILL, SWT.BEGINNING)
                    .grab(true, false) 
                    .hint(Dialog.convertHorizontalDLUsToPixels(getFontMetrics(container), 300), SWT.DEFAULT)
                    .applyTo(warningMessageLabel);
                // Activating the hyperlink opens the project's property dialog for server
                // configuration.
                warningMessageLabel.addListener(SWT.Selection, new Listener()
                {
                    @Override
                    public void handleEvent(Event event)
                    {
                        launchServerConfigPage(fWizardPage.getProject());
                    }
                });
            }
            return warningMessageComposite; 
    }
    
    protected String getServerPropertyPage()
    {
        return AIR_SERVER_PROPERTY_PAGE;
    }
    
    /**
     * Launch the server configuration properties page. If the OK button is
     * pressed, the state of this page will be updated.
     */
    protected void launchServerConfigPage(IActionScriptProject asProject)
    {
        PropertyDialogAction pdAction = null;
        // Wraps the single project in a fixed selection because PropertyDialogAction reads its
        // target from a selection provider.
        ISelectionProvider selection = new ProjectSelectionProvider();
        final List<IProject> projects = new ArrayList<IProject>();
        projects.add(asProject.getProject());
        StructuredSelection stsel = new StructuredSelection(projects);
        selection.setSelection(stsel);
        pdAction = new PropertyDialogAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                selection);

        // Nothing happens when the property dialog does not apply to the selection or cannot be
        // created.
        if (pdAction.isApplicableForSelection())
        {
                PreferenceDialog dialog = pdAction.createDialog();
                if (dialog != null)
                {
                    dialog.setSelectedNode(getServerPropertyPage());
                    dialog = pdAction.createDialog();
                    if (dialog != null)
                    {
                        dialog.open();
                        int returnCode = dialog.getReturnCode();
                        // Only OK re-evaluates the warning, so an updated server host can make it
                        // appear or disappear.
                        if (returnCode == Dialog.OK)
                        {
                            updateLocalHostWarningComposite();
                        }
                    }
                }
        }
    }
    
    /**
     * The following private class provides an implementation of an ISelectionProvider.
     * The implementation is absolutely not perfect and is focused primarily on the 
     * use case where we are just need to provide a static selection. It is mainly used in the 
     * PropertyDialogAction calls. 
     *
     */
    private static class ProjectSelectionProvider implements ISelectionProvider 
    {
        /**
         * Holds whatever was last set; no listeners are kept, so changes are never announced.
         */
        ISelection selectedProject = null;
        public void addSelectionChangedListener(ISelectionChangedListener listener)
        {
            // This function is left unimplemented intentionally, as we do not need this function support.
        }

        public ISelection getSelection()
        {
            return selectedProject;
        }

        public void removeSelectionChangedListener(ISelectionChangedListener listener)
        {
            // This function is left unimplemented intentionally, as we do not need this function support.
        }

        @Override
        public void setSelection(ISelection selection)
        {
            selectedProject = selection;
        }
    }
    
    private FontMetrics getFontMetrics(Composite parent) {
        if (fFontMetrics == null) {
            // A GC is created only to read the dialog font's metrics and is disposed immediately;
            // the result is cached for later calls.
            GC gc = new GC(parent);
            gc.setFont(JFaceResources.getDialogFont());
            fFontMetrics = gc.getFontMetrics();
            gc.dispose();
        }
        return fFontMetrics;
    }
    
    public static List<String> getLocalHosts()
    {
        if(localhosts == null)
        {
            localhosts = new ArrayList<String>(4);
            localhosts.add("localhost"); //$NON-NLS-1$
            localhosts.add("127.0.0.1"); //$NON-NLS-1$
            try
            {
                InetAddress address = InetAddress.getLocalHost();
                localhosts.add(address.getHostName());
                localhosts.add(address.getHostAddress());
            }
            catch (Exception e)
            {
                GlobalLog.log(e.getMessage(), e);
            }
        }
        return localhosts;
    }
    
	@Override
	public boolean canDeleteTempFolder() {
		// The temporary folder may be deleted unless the retain box exists and is checked;
		// projects without the box always allow deletion.
		if (retianTempRleaseButton != null && !retianTempRleaseButton.isDisposed()) {
			return !retianTempRleaseButton.getSelection();
		}
		return true;	
	}

	@Override
	public String getAdvancedTelemetryPassword() {
		if (telemetryPasswordText != null && !telemetryPasswordText.isDisposed()) {
			// Empty or blank-only input gives null; otherwise the untrimmed text is returned, so "
			// ab " stays " ab ".
			String password = telemetryPasswordText.getText().trim();
			if (password.length() != 0)
				return telemetryPasswordText.getText();
		}
		return null;
	}
    
	private void applyTelemetryProjectSettings() {
		final IActionScriptProject project = getProject();
		final boolean advancedTelemetryNeeded = telelmetryOnButton.getSelection();
		// Nothing is written when the check box still matches the project's current setting.
		if (advancedTelemetryNeeded != initialTelemetryStatus) {
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell());
			try {
				// Runs on the UI thread, since fork is false, without a cancel button, editing a
				// clone of the settings and writing it back with setProjectDescription.
				dialog.run(false, false, new IRunnableWithProgress() {

							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								final IMutableActionScriptProjectSettings settings = project.getProjectSettingsClone();
								settings.enableAdvancedTeletemetry(advancedTelemetryNeeded);
								try {
									project.setProjectDescription(settings, null);
									// The baseline moves only after a successful write; on
									// CoreException the error is logged and
									// doesNeedProjectSettingChange keeps reporting a change.
									initialTelemetryStatus = advancedTelemetryNeeded;
								} catch (CoreException e) {
									GlobalLog.log(e.getMessage());
								}
							}
						});
			} catch (InvocationTargetException e) {
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
     * Returns true if the advanced telemetry selection differs from the
     * current project setting, so the project settings need to change.
     * 
     * @return TRUE | FALSE
     */
	@Override
	public boolean doesNeedProjectSettingChange() {
		// Always false for projects without telemetry controls, so telelmetryOnButton is not read
		// for them.
		if(!doesProjectSupportTelemetry())
			return false;

		boolean advancedTelemetryNeeded = telelmetryOnButton.getSelection();
		if (advancedTelemetryNeeded != initialTelemetryStatus)
			return true;
		return false;
	}

	/**
	 * This function is the one in which changes will be applied to the Project setting.
	 * It applies the advanced telemetry setting and stores or removes the
	 * telemetry password for the application.
	 */
	@Override
	public void applySettingChanges() {
		// Applies the project setting first, then the password, both only for projects that have
		// the telemetry group.
		if (doesProjectSupportTelemetry()) {
			applyTelemetryProjectSettings();
			applyTelemetryPasswordDetails();
		}
	}

	private void applyTelemetryPasswordDetails() {
		// With telemetry off the stored password is left as it is; with it on and an application
		// known, the raw password is stored when remember is checked and removed otherwise.
		if (telelmetryOnButton.getSelection()) {
			IPath appFilePath = getApplicationPath();
			if (appFilePath != null) {
				if (telelmetryPasswordRememberButton.getSelection()) {
					String password = telemetryPasswordText.getText();
					AdvancedTelemetryPasswordManager.getInstance().setPassword(appFilePath, password);
				} else {
					AdvancedTelemetryPasswordManager.getInstance().removePassword(appFilePath);
				}
			}
		}
	}
	
}
