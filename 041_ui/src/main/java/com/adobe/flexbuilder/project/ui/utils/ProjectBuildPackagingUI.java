/*
 * Builds the packaging part of a build-settings or export page and carries its values into mutable
 * build target settings: a tab folder with a signing tab, a package-contents tab and, when
 * enabled, a native extensions tab. initSigningSettings loads values from the build target's
 * stored settings and from a plugin dialog-settings section of recently used certificate paths,
 * and initSigningUI pushes them into the widgets; widget listeners then keep the fields current.
 * Each edit notifies the Observable observers, passing PASSWORD_CHANGED for password edits, and
 * validate checks the certificate file and password unless the package type is AIRI. applySettings
 * writes the fields into a clone of the target's settings, records the certificate in the
 * remembered list and hands the clone back to the project settings. setParentType and the
 * setHas... flags must be called before createPlatformPackagingContents, because they decide which
 * controls get built.
 */
package com.adobe.flexbuilder.project.ui.utils;

import static com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings.IPackageType.AIRI;

import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApolloActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings.IPackageType;
import com.adobe.flexbuilder.project.air.IMutableApolloActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.P12Reader;
import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.ui.utils.ANE.ANEPathControlFactory;
import com.adobe.flexbuilder.project.ui.utils.ANE.ANEValidator;
import com.adobe.flexbuilder.project.ui.utils.ANE.ANEpathControl;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.UnrecoverableKeyException;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Extends Observable so that listeners on the host page learn of every edit through sendChanged;
 * the fields below hold the page state between widget events and settings reads or writes.
 */
@SuppressWarnings("nls")
public class ProjectBuildPackagingUI extends Observable implements IProjectBuildPackagingUI
{

    // TODO: may convert to a constants interface
    // maybe move to individual dialogs or split up the differences

    // layout and settings constants
    protected static final int COLS = 5;

    /**
     * Name of the plugin dialog-settings section shared by every instance, so the remembered
     * certificate list carries across pages and sessions.
     */
    protected static final String SECTION_NAME = "ExportSigningOptions";
    private static final String REMEMBERED_CERTS_KEY = "certificates";
    /**
     * Upper bound on remembered certificate paths; arrayAdd drops the oldest entry once the list
     * holds this many.
     */
    private static final int REMEMBERED_CERTS_LIMIT = 5;
    protected static final String P12_CERTIFICATE_EXTENSION = "p12";
    protected static final String PFX_CERTIFICATE_EXTENSION = "pfx";

    /**
     * Two filters for the certificate file dialog: the first matches both certificate extensions
     * and the second matches every file.
     */
    protected static final String[] CERT_FILE_EXTENSIONS = new String[] { "*." + P12_CERTIFICATE_EXTENSION + "; *."
            + PFX_CERTIFICATE_EXTENSION, "*.*" };

    /**
     * Package type used when the stored build target settings give none.
     */
    private static final IPackageType DEFAULT_TYPE = AIRI;

    // constant to indicate a password has changed
    public static final Object PASSWORD_CHANGED = 1;

    // settings
    private IPackageType packageType = null;
    /**
     * Remembered certificate paths, newest first, read from and written back to the
     * dialog-settings section.
     */
    private String certificatePathList[];
    /**
     * Current certificate path as typed or chosen; null when none is known, and kept in step with
     * the combo text by its modify listener.
     */
    private String certificatePath;
    /**
     * The three flags below are read only while the signing controls are built, so changing them
     * afterwards has no effect on the widgets already made.
     */
    private boolean hasCreateCertificateControl = true;
    private boolean hasPasswordControls = true;
    private boolean hasTimestampControl = true;

    /**
     * Password held only in memory; initSigningSettings resets it to null and no path in this
     * class writes it to settings.
     */
    private String password;
    private Text passwordText; // field for password
    private boolean rememberPassword;
    private Button rememberButton;
    private boolean timestamp;

    private IFile application;
    /**
     * Compared against EXPORT_RELEASE_WIZARD to choose the native extensions context and whether
     * password and timestamp controls are built.
     */
    private int parentType = 1;

    // ui components
    protected Composite uiContainer;
    protected TabFolder packagingTabFolder;
    protected TabItem signingTab;
    protected TabItem contentsTab;

    /**
     * Switches the signing tab between certGroup and airiGroup according to the package type; see
     * updateEnablement.
     */
    private StackLayout signingLayout;
    private Composite signingGroup;
    protected Composite certGroup;
    private Composite airiGroup;
    private Combo certificateCombo;
    private Button browseButton;
    private Button createButton;
    private Button timestampButton;

    private Label airiInfo;
    private ExportContentControl exportContentControl;
    /**
     * Held until the contents control is created, then passed to it; setBuildOutputContainer also
     * forwards later changes.
     */
    private IContainer buildOutputContainer = null;

    private Shell shell;

    private IAIRBasedProject project;
    private String buildTarget;
    /**
     * Fallback settings used when the project has none stored for the build target.
     */
    protected IMutableApolloBuildTargetSettings newBuildTargetSettings;

    // native extensions tab
    private boolean hasANETab = true;
    /**
     * Set only once createANETab has run, since the tab depends on hasANETab and on the caller
     * asking for it.
     */
    private boolean aneTabCreated = false;
    protected TabItem aneTab;
    private ANEpathControl anePathControl;
    /**
     * Message from the last validateANEUsage run, read by getErrorStatus; null means the native
     * extensions raised nothing.
     */
    private String aneErrorMessage;

    /**
     * Leaves project and build target null; setProject and setBuildTarget must be called before
     * any control is created, since the signing settings read both.
     */
    public ProjectBuildPackagingUI()
    {
        // default ctor
    }

    /**
     * The platform id is stored as the build target; the build target name is not kept.
     */
    public ProjectBuildPackagingUI( IAIRBasedProject airProject, String platformId, String buildTargetName )
    {
        this( airProject, platformId );
    }

    /**
     * Only records the project and target; no settings are read until the tabs are created.
     */
    public ProjectBuildPackagingUI( IAIRBasedProject airProject, String buildTarget )
    {
        this.project = airProject;
        this.buildTarget = buildTarget;

        // sensible defaults
        this.application = null;

        newBuildTargetSettings = null;
    }

    public IAIRBasedProject getProject()
    {
        return project;
    }

    public String getBuildTarget()
    {
        return buildTarget;
    }

    public void setProject( IAIRBasedProject project )
    {
        this.project = project;
    }

    public void setBuildTargetSettings( IMutableApolloBuildTargetSettings settings )
    {
        newBuildTargetSettings = settings;
    }

    public void setBuildTarget( String buildTarget )
    {
        this.buildTarget = buildTarget;
    }

    protected Shell getShell()
    {
        return shell;
    }

    /**
     * Must run after setParentType and the setHas... flags; creating the tabs also loads the
     * signing settings and notifies observers once through initSigningUI.
     */
    public Control createPlatformPackagingContents( Composite parent )
    {
        // vars
        GridData gd;
        GridLayout layout;

        // get these manually for now
        shell = parent.getShell();

        // create the parent
        uiContainer = new EnablingComposite( parent, SWT.NONE );
        gd = new GridData( GridData.FILL_BOTH );
        layout = new GridLayout( 1, false );
        // Zero vertical margin so the tab folder sits flush with the parent page.
        layout.marginHeight = 0;

        uiContainer.setLayout( layout );
        uiContainer.setLayoutData( gd );
        uiContainer.setFont( parent.getFont() );

        // the tabs
        packagingTabFolder = new TabFolder( uiContainer, SWT.TOP );
        gd = new GridData( GridData.FILL_BOTH );
        packagingTabFolder.setLayoutData( gd );
        packagingTabFolder.setFont( uiContainer.getFont() );

        // tabs
        createTabs( packagingTabFolder, true );

        return uiContainer;
    }

    public Control getControl()
    {
        return uiContainer;
    }

    /**
     * The selection is set on the packagingTabFolder field rather than the parameter, so that
     * field must already hold the folder. The signing tab is created first, so
     * exportContentControl is still null while the signing settings are first applied.
     */
    protected void createTabs( TabFolder tabFolder )
    {
        createSigningTab( tabFolder );
        createPackageContentTab( tabFolder );
        // always show signing tab
        packagingTabFolder.setSelection( signingTab );
    }

    /**
     * The signing and contents tabs, then the native extensions tab when asked for.
     */
    protected void createTabs( TabFolder tabFolder, boolean createANETab )
    {
        createTabs( tabFolder );
        // Both hasANETab and the caller's flag must be true; hasANETab stays true as shown, so the
        // caller's flag decides.
        if( hasANETab && createANETab )
        {
            createANETab( tabFolder );
        }
        // Selected again so that adding the native extensions tab does not leave another tab
        // showing.
        packagingTabFolder.setSelection( signingTab );
    }

    protected boolean isANETabCreated()
    {
        return aneTabCreated;
    }

    /**
     * Marks the tab as created only after its control is built, so isANETabCreated stays false if
     * creating the controls throws.
     */
    protected void createANETab( TabFolder tabFolder )
    {
        aneTab = new TabItem( tabFolder, SWT.NONE );
        aneTab.setText( Messages.getString( "ANEPage.TabTitle" ) );
        aneTab.setControl( createAneControls( tabFolder ) );
        aneTabCreated = true;
    }

    protected ANEpathControl getANEPathControl()
    {
        return anePathControl;
    }

    /**
     * The native extensions of the project, as packaged for this build target (the release
     * export shows them in the exporting context).
     */
    protected Control createAneControls( TabFolder tabFolder )
    {
        ANEpathControl.DisplayContext context = ANEpathControl.DisplayContext.PACKAGING;
        if( getParentType() == EXPORT_RELEASE_WIZARD )
        {
            context = ANEpathControl.DisplayContext.EXPORTING;
        }
        anePathControl = ANEPathControlFactory.getANEPathControl( context, getUILocationPlatformId(), getProject() );
        // The target must be set before the control is built, and selfInitialize runs after
        // createListButtonControl so the control's widgets exist when they are filled from the
        // project.
        anePathControl.setTargetPlatformId( getBuildTarget(), IActionScriptBuildTargetSettings.DEFAULT_BUILD_TARGET_NAME, null );
        Control controlToReturn = anePathControl.createListButtonControl( tabFolder, context );
        anePathControl.selfInitialize( getProject() );
        return controlToReturn;
    }

    /**
     * The platform whose contributed native extensions control is used, or null for the default
     * control.
     */
    protected String getUILocationPlatformId()
    {
        return null;
    }

    /**
     * Checks the native extensions against the package type of the release export and marks the
     * native extensions tab.
     */
    protected void validateANEUsage()
    {
        // Only the release export wizard checks native extensions against the package type;
        // elsewhere aneErrorMessage keeps its last value, null unless set before.
        if( getParentType() == EXPORT_RELEASE_WIZARD && anePathControl != null )
        {
            aneErrorMessage = ANEValidator.getANENotApplicableMessageAndRefreshANEPageContents( project,
                    ANEpathControl.DisplayContext.EXPORTING, getPackageType(), getBuildTarget(), aneTab, anePathControl );
        }
    }

    /**
     * A message from outside the native extensions wins over theirs; their message alone is a
     * warning when the user chose to ignore it for this build target.
     */
    protected IStatus getErrorStatus( String nonAneMessage )
    {
        // Example: nonAneMessage null, aneErrorMessage set and the error ignored for this target
        // gives a WARNING status; if not ignored, an ERROR.
        if( nonAneMessage != null )
        {
            return new Status( IStatus.ERROR, FlexBuilderProjectUI.PLUGIN_ID, nonAneMessage );
        }
        if( aneErrorMessage == null )
        {
            return Status.OK_STATUS;
        }
        if( anePathControl != null && anePathControl.isErrorIgnored( getBuildTarget() ) )
        {
            return new Status( IStatus.WARNING, FlexBuilderProjectUI.PLUGIN_ID, aneErrorMessage );
        }
        return new Status( IStatus.ERROR, FlexBuilderProjectUI.PLUGIN_ID, aneErrorMessage );
    }

    /**
     * Cancels pending native extension edits before releasing the control and removing observers.
     */
    public void performCancel()
    {
        if( anePathControl != null )
        {
            anePathControl.performCancel();
        }
        dispose();
    }

    public void dispose()
    {
        if( anePathControl != null )
        {
            anePathControl.dispose();
        }
        // Removes every observer so no further change notifications reach the host after disposal.
        deleteObservers();
    }

    /**
     * Settings are loaded only after createSigningControls, because initSigningUI writes into the
     * combo, buttons and password field that it creates.
     */
    protected void createSigningTab( TabFolder tabFolder )
    {
        // create the tab
        signingTab = new TabItem( tabFolder, SWT.NONE );
        signingTab.setText( Messages
                .getString( "ProjectBuildPackagingUI.signingTabTitle" ) );

        // create the control
        signingTab.setControl( createSigningControls( tabFolder ) );

        // late init setup
        // depends on some ui components being created
        initSigningSettings();
        initSigningUI();
    }

    protected void createPackageContentTab( TabFolder tabFolder )
    {
        // create the tab
        contentsTab = new TabItem( tabFolder, SWT.NONE );
        contentsTab.setText( Messages
                .getString( "ProjectBuildPackagingUI.contentsTabTitle" ) );

        // create the control
        contentsTab.setControl( createContentsControls( tabFolder ) );
        // late init setup
        // depends on exportContentControl being created
        exportContentControl.refreshInput();
    }

    /**
     * setChanged is required first, because Observable.notifyObservers does nothing unless the
     * changed flag is set; notifying clears the flag again.
     */
    protected void sendChanged()
    {
        setChanged();
        notifyObservers();
    }

    /**
     * Same as sendChanged() but hands obj, such as PASSWORD_CHANGED, to each observer's update.
     */
    protected void sendChanged( Object obj )
    {
        setChanged();
        notifyObservers( obj );
    };

    /*
     * IProjectBuildPackagingUI
     */

    public void setEnabled( boolean enabled )
    {
        // Requires the controls to exist: exportContentControl and signingGroup are used without
        // null checks.
        uiContainer.setEnabled( enabled );
        // disable whole page for new apps
        for( Control child : packagingTabFolder.getChildren() )
        {
            child.setEnabled( enabled );
        }
        // disable tabs, if any
        packagingTabFolder.setEnabled( enabled );

        exportContentControl.setEnabled( enabled );

        signingGroup.setEnabled( enabled );

        // Runs last so the stack layout and content control enablement match the package type
        // after the bulk change.
        updateEnablement(); // complete the disable
    }

    public TabFolder getTabFolder()
    {
        return packagingTabFolder;
    }

    /**
     * Returns a fresh set holding the two certificate extensions; it is handed to the content
     * control when that control is created.
     */
    protected Set<String> getAutoExcludeExtensions()
    {
        Set<String> autoExcludes = new HashSet<String>( 2 );
        autoExcludes.add( P12_CERTIFICATE_EXTENSION );
        autoExcludes.add( PFX_CERTIFICATE_EXTENSION );
        return autoExcludes;
    }

    protected Control createContentsControls( Composite parent )
    {
        // Uses the container and application recorded so far; later calls to
        // setBuildOutputContainer or setApplication forward to this control.
        this.exportContentControl = new ExportContentControl( getProject(),
                getBuildTarget(), getAutoExcludeExtensions(), buildOutputContainer,
                application );
        return exportContentControl.createControl( parent );
    }

    protected Control createSigningControls( Composite parent )
    {
        // vars
        GridData gridData;
        GridLayout gridLayout;
        Label label;

        // parent
        signingGroup = new EnablingComposite( parent, SWT.NONE );

        // cert
        signingLayout = new StackLayout();
        signingGroup.setLayout( signingLayout );

        certGroup = new EnablingComposite( signingGroup, SWT.NONE );
        gridLayout = new GridLayout();
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        gridLayout.numColumns = COLS;
        certGroup.setLayout( gridLayout );

        // first line: select object
        createCertificateLine( certGroup );

        // Password row: spacer (1) + label (1) + text spanning COLS - 2 = 3 columns fills the
        // 5-column grid.
        if( hasPasswordControls )
        // second line: password
        {
            label = new Label( certGroup, SWT.NONE );
            gridData = new GridData();
            label.setLayoutData( gridData );

            label = new Label( certGroup, SWT.NONE );
            label.setText( Messages.getString( "ExportSigningPage.password" ) ); //$NON-NLS-1$
            label.setLayoutData( new GridData() );

            passwordText = new Text( certGroup, SWT.BORDER | SWT.PASSWORD );
            gridData = new GridData();
            gridData.widthHint = 100;
            gridData.horizontalSpan = COLS - 2;
            passwordText.setLayoutData( gridData );
            passwordText.addModifyListener( new ModifyListener()
            {

                public void modifyText( ModifyEvent e )
                {
                    // Every keystroke updates the field and notifies observers with
                    // PASSWORD_CHANGED.
                    password = passwordText.getText();
                    sendChanged( PASSWORD_CHANGED );
                }
            } );

            // third line: remember
            label = new Label( certGroup, SWT.NONE );
            // Remember row: a spacer spanning 2 columns plus the check box spanning COLS - 2 = 3
            // fills the 5 columns.
            gridData = new GridData();
            gridData.horizontalSpan = 2;
            label.setLayoutData( gridData );

            rememberButton = new Button( certGroup, SWT.CHECK );
            rememberButton.setText( Messages
                    .getString( "ExportSigningPage.rememberPassword" ) ); //$NON-NLS-1$
            gridData = new GridData();
            gridData.horizontalSpan = COLS - 2;
            rememberButton.setLayoutData( gridData );

            rememberButton.addSelectionListener( new SelectionAdapter()
            {
                public void widgetSelected( SelectionEvent e )
                {
                    // Only the field changes; observers are not notified of this toggle.
                    rememberPassword = rememberButton.getSelection();
                }
            } );

        }

        // Timestamp row uses the same 2 + 3 column split as the remember row.
        if( hasTimestampControl )
        {
            // fourth line: timestamp
            label = new Label( certGroup, SWT.NONE );
            gridData = new GridData();
            gridData.horizontalSpan = 2;
            label.setLayoutData( gridData );

            timestampButton = new Button( certGroup, SWT.CHECK );
            timestampButton.setText( Messages
                    .getString( "ExportSigningPage.timestamp" ) ); //$NON-NLS-1$
            gridData = new GridData();
            gridData.horizontalSpan = COLS - 2;
            timestampButton.setLayoutData( gridData );
            timestampButton.addSelectionListener( new SelectionAdapter()
            {
                public void widgetSelected( SelectionEvent e )
                {
                    timestamp = timestampButton.getSelection();
                    // Notifies without an argument so observers treat it as a general change.
                    sendChanged();
                }
            } );

        }

        // airi messaging group
        airiGroup = new EnablingComposite( signingGroup, SWT.NONE );
        airiGroup.setLayout( new GridLayout( 1, true ) );
        airiGroup.setLayoutData( new GridData( GridData.FILL_BOTH ) );

        Label labelAIRI = new Label( airiGroup, SWT.NONE );
        gridData = new GridData();
        gridData.widthHint = 20;
        gridData.heightHint = 10;
        labelAIRI.setLayoutData( gridData );

        airiInfo = new Label( airiGroup, SWT.WRAP );
        airiInfo.setText( Messages.getString( "ExportSigningPage.airiInfo" ) ); //$NON-NLS-1$
        gridData = new GridData( GridData.FILL_HORIZONTAL );
        gridData.widthHint = 500;
        gridData.horizontalIndent = 20;
        airiInfo.setLayoutData( gridData );

        return signingGroup;
    }

    /**
     * Fills one row of 5 cells: spacer, label, combo, browse button, then either the create button
     * or a placeholder label.
     */
    protected void createCertificateLine( Composite parent )
    {
        GridData gridData;
        Label label;

        label = new Label( parent, SWT.NONE );
        gridData = new GridData();
        gridData.widthHint = 20;
        label.setLayoutData( gridData );

        label = new Label( parent, SWT.NONE );
        label.setText( Messages.getString( "ExportSigningPage.certLabel" ) ); //$NON-NLS-1$
        label.setLayoutData( new GridData() );

        certificateCombo = new Combo( parent, SWT.NONE );
        certificateCombo.setData("name","certificateCombo");
        gridData = new GridData( GridData.FILL_HORIZONTAL );
        gridData.widthHint = 300;
        gridData.grabExcessHorizontalSpace = true;
        certificateCombo.setLayoutData( gridData );

        certificateCombo.addSelectionListener( new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent e )
            {
                // Picking a listed certificate clears the password, since the old password belongs
                // to the previous certificate, and blanks the password field to match.
                certificatePath = certificateCombo.getText();
                password = null;
                updatePasswordText();
                sendChanged();
            }
        } );
        // do different than adater to get update as type
        certificateCombo.addModifyListener( new ModifyListener()
        {
            public void modifyText( ModifyEvent e )
            {
                // Typing keeps the current password and only updates the path; this runs on every
                // text change, including those made by setText or setItems.
                certificatePath = certificateCombo.getText();
                sendChanged();
            }
        } );

        browseButton = new Button( parent, SWT.NONE );
        browseButton.setText( Messages.getString( "ExportSigningPage.browse" ) ); //$NON-NLS-1$
        browseButton.setLayoutData( new GridData() );
        browseButton.addSelectionListener( new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent e )
            {
                browseCert();
            }
        } );

        if( hasCreateCertificateControl )
        {
            createButton = new Button( parent, SWT.NONE );
            createButton.setText( Messages
                    .getString( "ExportSigningPage.create" ) ); //$NON-NLS-1$
            createButton.setLayoutData( new GridData() );
            createButton.addSelectionListener( new SelectionAdapter()
            {
                public void widgetSelected( SelectionEvent e )
                {
                    createCert();
                }
            } );
        } else
        {
            // placeholder keeps the column count of the line
            new Label( parent, SWT.NONE )
                    .setLayoutData( new GridData() );
        }
    }

    /**
     * Path syntax is checked first so an invalid string returns false before a File is built; an
     * existing directory also returns false.
     */
    protected boolean isFile( String path )
    {
        if( !new Path( "" ).isValidPath( path ) )
        {
            return false;
        }

        File file = new Path( path ).toFile();
        if( file.exists() && file.isFile() )
        {
            return true;
        }
        return false;
    }

    public boolean isSigningEnabled()
    {
        // True for every type other than AIRI, including a null package type.
        if( packageType != AIRI )
        {
            return true;
        }
        return false;
    }

    public boolean isTimestampEnabled()
    {
        return timestamp;
    }

    public IPath getCertificatePath()
    {
        return new Path( certificatePath );
    }

    public String getCertificatePassword()
    {
        return password;
    }

    /**
     * Starts the dialog at the current certificate when it is an existing file, else at the
     * project's location on disk.
     */
    private void browseCert()
    {
        FileDialog dialog = new FileDialog( shell );
        dialog.setText( Messages
                .getString( "ExportSigningPage.selectCert" ) ); //$NON-NLS-1$
        dialog.setFilterExtensions( CERT_FILE_EXTENSIONS );

        String initialPath;
        if( certificatePath != null && isFile( certificatePath ) )
        {
            initialPath = certificatePath;
        } else
        {
            initialPath = getProject().getProject().getLocation().toOSString();
        }
        dialog.setFilterPath( initialPath );

        String result = dialog.open();
        // A cancelled dialog returns null; choosing the same path again keeps the password, while
        // a different path clears it.
        if( result != null && !result.equals( certificatePath ) )
        {
            certificatePath = result;
            password = null;
            updateCertCombo();
            updatePasswordText();
            sendChanged();
        }
    }

    private void createCert()
    {
        CreateCertificateDialog dialog = new CreateCertificateDialog( shell, project );
        int returnCode = dialog.open();
        // Only a return code of 0 is taken; the new certificate comes with the password entered in
        // the dialog, so it validates without retyping.
        if( returnCode == 0 )
        {
            String result = dialog.getSaveAsPath().toOSString();
            if( !result.equals( certificatePath ) )
            {
                certificatePath = result;
                password = dialog.getPassword();
                updateCertCombo();
                updatePasswordText();
                sendChanged();
            }
        }
    }

    /**
     * Must follow initSigningSettings; ends by notifying observers once so the host page can
     * re-check the loaded values.
     */
    protected void initSigningUI()
    {
        // configure the widgets
        if( timestampButton != null && hasTimestampControl )
        {
            timestampButton.setSelection( timestamp );
        }

        // cert
        updateCertCombo();

        if( hasPasswordControls )
        {
            // rememberButton exists whenever hasPasswordControls is true, because both are created
            // in the same branch.
            rememberButton.setSelection( rememberPassword );
            updatePasswordText();
        }

        updateEnablement();
        sendChanged();
    }

    private void updateCertCombo()
    {
        if( certificateCombo == null )
        {
            return;
        }
        // setting the items resets the text, so keep the current path
        String origCertPath = certificatePath == null ? null
                : new String( certificatePath );
        certificateCombo.setItems( certificatePathList );
        certificatePath = origCertPath;
        certificateCombo.setText( certificatePath == null ? "" //$NON-NLS-1$
                : certificatePath );
    }

    private void updatePasswordText()
    {
        // no password widget was created
        if( !hasPasswordControls )
        {
            return;
        }

        // A null password is shown as an empty field.
        String pass = password != null ? password : "";
		// Skips setText when the text already matches, so the password listener, which notifies
		// observers with PASSWORD_CHANGED, only runs on a real change.
		if( !passwordText.getText().equals( pass ) )
        {
            passwordText.setText( pass );
        }
    }

    private void updateEnablement()
    {
        // TODO: disable all if deploying to web -- though may keep signing
        // for windows 7 bridge
        // signing
        if( packageType != AIRI )
        {
            // fall back to worst case
            signingLayout.topControl = certGroup;
        }
        // set the stack layout
        else
        {
            // layout() below is needed for the new top control to be shown.
            signingLayout.topControl = airiGroup;
        }
        signingGroup.layout();

        // Null while the signing tab is first set up, because the contents tab is built after it.
        if( exportContentControl != null )
        {
            exportContentControl.updateEnablement();
        }
    }

    /**
     * Resets the signing fields, then overlays stored build target values and the remembered
     * certificate list. The package type is taken from settings only while still null, so a type
     * set earlier with setPackageType survives, as does the current type on performDefaults.
     */
    protected void initSigningSettings()
    {
        // defaults
        certificatePathList = new String[0];
        certificatePath = null;
        rememberPassword = false;
        timestamp = true;
        password = null;

        IApolloBuildTargetSettings buildTargetSettings = getCurrentBuildTargetSettings();
        if( buildTargetSettings != null )
        {
            // type
            if( packageType == null )
            {
                IPackageType lastType = buildTargetSettings.getPackageType();
                if( lastType != null )
                {
                    packageType = lastType;
                } else
                {
                    packageType = DEFAULT_TYPE;
                }
            }

            // sign
            // certificate password -- only remember in session
            timestamp = buildTargetSettings.getTimestamp();

            // certificate
            certificatePath = buildTargetSettings.getCertificatePath()
                    .toOSString();
        } else
        {
            GlobalLog.log( "Failed to get build target settings: " + getBuildTarget() );
            // Shouldn't happen
        }

        // read last global settings
        IDialogSettings pluginSettings = FlexBuilderProjectUI.getDefault()
                .getDialogSettings();
        // getSection returns null until doApplySettings has first created the section, so the list
        // stays empty on first use.
        IDialogSettings settings = pluginSettings.getSection( SECTION_NAME );
        if( settings != null )
        {
            // certificate list
            String certs[] = settings.getArray( REMEMBERED_CERTS_KEY );
            if( certs != null )
            {
                certificatePathList = certs;
            }
        }

        // version over-ridden settings
        if( hasPasswordControls )
        {
            if( password != null )
            {
                rememberPassword = true;
            }
        } else
        {
            // TODO: save password somewhere else?
            // editor
        }
    }

    public IPackageType getPackageType()
    {
        return this.packageType;
    }

    public void setPackageType( IPackageType packageType )
    {
        this.packageType = packageType;
        updateEnablement();
    }

    /**
     * Opens the certificate with the password and reads the private key. A missing file is
     * rethrown so its message is shown; any other IOException or an UnrecoverableKeyException
     * means the password is wrong and gives false. Other GeneralSecurityExceptions reach the
     * caller.
     */
    private boolean validatePassword( File certificate, String password )
            throws GeneralSecurityException, IOException
    {
        try
        {
            P12Reader reader = new P12Reader( certificate, password );
            reader.getPrivateKey();
        } catch( IOException e )
        {
            if( e instanceof FileNotFoundException )
            {
                throw e;
            }
            return false;
        } catch( UnrecoverableKeyException e )
        {
            return false;
        }

        return true;
    }

    /**
     * Checks in order: a missing certificate (only when requireCertificate), a path that is not an
     * existing file, then, with password controls, a null or wrong password. For example, an empty
     * path with requireCertificate false gives OK; a path to a missing file gives the noCertExist
     * message. The AIRI type skips all signing checks.
     */
    public IStatus validate( boolean requireCertificate )
    {
        String errorMessage = null;

        // signing
        if( packageType != AIRI )
        {
            boolean noCert = certificatePath == null
                    || certificatePath.trim().length() == 0;
            // noCert covers null as well as blank text, so "   " counts as no certificate.
            if( requireCertificate && noCert )
            {
                errorMessage = Messages.getString( "ExportSigningPage.noCert" );
            } else if( !noCert && !isFile( certificatePath ) )
            {
                errorMessage = Messages
                        .getString( "ExportSigningPage.noCertExist" );
            } else if( hasPasswordControls && !noCert )
            {
                // must be export release

                // password
                if( !noCert && getCertificatePassword() == null )
                {
                    errorMessage = Messages
                            .getString( "ExportSigningPage.invalidPassword" );
                } else
                // validate and report exceptions
                {
                    // Reached only when a certificate is given and a password is set; any
                    // exception message becomes the error text.
                    try
                    {
                        if( !validatePassword( getCertificatePath().toFile(),
                                getCertificatePassword() ) )
                        {
                            errorMessage = Messages
                                    .getString( "ExportSigningPage.invalidPassword" );
                        }
                    } catch( GeneralSecurityException e )
                    {
                        errorMessage = e.getLocalizedMessage();
                    } catch( IOException e )
                    {
                        errorMessage = e.getLocalizedMessage();
                    }

                }
            }
        }

        // The signing tab shows an error icon while any message is set and none otherwise, so each
        // call refreshes the marker.
        if( errorMessage != null )
        {
            signingTab.setImage( PlatformUI.getWorkbench().getSharedImages()
                    .getImage( ISharedImages.IMG_OBJS_ERROR_TSK ) );
        } else
        {
            signingTab.setImage( null );
        }

        return errorMessage == null ? Status.OK_STATUS : new Status(
                IStatus.ERROR, "com.adobe.flexbuilder.project.ui", errorMessage );
    }

    /*
     * Internal
     */

    protected IApolloBuildTargetSettings getCurrentBuildTargetSettings()
    {
        // Returns null without a project. The project settings are cast to the AIR type, so the
        // project must supply that type.
        IAIRBasedProject airProject = getProject();
        if( airProject != null )
        {
            IApolloActionScriptProjectSettings airSettings = (IApolloActionScriptProjectSettings) airProject.getProjectSettings();
            IApolloBuildTargetSettings targetSettings = airSettings.getBuildTargetSettings( getBuildTarget() );
            if( targetSettings != null )
            {
                return targetSettings;
            } else
            {
                return newBuildTargetSettings;
            }
        }
        return null;
    }

    /**
     * Returns a clone of the current build target settings, or the new build
     * target settings if the target has none.
     */
    protected IMutableApolloBuildTargetSettings getCurrentBuildTargetSettingsClone(
            IMutableApolloActionScriptProjectSettings settings )
    {
        // Returns newBuildTargetSettings when the target has no stored settings; the stored
        // settings are not changed until the caller hands the clone back.
        IMutableApolloBuildTargetSettings targetSettings = (IMutableApolloBuildTargetSettings) settings.getBuildTargetSettingsClone( getBuildTarget() );
        if( targetSettings != null )
        {
            return targetSettings;
        }
        // else new
        return this.newBuildTargetSettings;

    }

    /**
     * Exact string match, so the same file written with different case or separators counts as a
     * new entry.
     */
    protected int indexOf( String[] array, String value )
    {
        for( int i = 0; i < array.length; i++ )
        {
            if( array[i].equals( value ) )
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts value first and shifts the rest down one. Example: 5 entries with limit 5 gives length
     * 5, entries 0..3 move to 1..4 and the oldest is dropped; 2 entries give length 3 with nothing
     * dropped.
     */
    protected String[] arrayAdd( String[] array, String value, int lengthLimit )
    {
        // create storage array
        int newLength = array.length == lengthLimit ? lengthLimit : array.length + 1;
        String[] newArray = new String[newLength];

        // copy array to new position
        System.arraycopy( array, 0, newArray, 1, newLength - 1 );

        // copy new element
        newArray[0] = value;

        return newArray;
    }

    /**
     * Returns false, writing nothing, when type, list or certificate path is missing; the asserts
     * trip only with assertions enabled. Requires the contents control to exist, since
     * saveSettings is called without a null check.
     */
    protected boolean doApplySettings(
            IMutableApolloBuildTargetSettings buildTargetSettings )
    {
        if( this.packageType == null )
        {
            assert( false );
            return false;
        }
        if( certificatePathList == null )
        {
            assert( false );
            return false;
        }
        if( certificatePath == null )
        {
            assert( false );
            return false;
        }

        if( buildTargetSettings != null )
        {
            // type
            buildTargetSettings.setPackageType( this.packageType );

            // sign
            buildTargetSettings.setTimestamp( timestamp );

            // aspects of certificate
            buildTargetSettings.setCertificatePath( getCertificatePath() );

            // plugin level settings
            // add certificate to list
            if( indexOf( certificatePathList, certificatePath ) == -1 )
            {
                // A path already in the list keeps its position; only new paths go to the front.
                certificatePathList = arrayAdd( certificatePathList,
                        certificatePath,
                        REMEMBERED_CERTS_LIMIT );
            }

            IDialogSettings pluginSettings = FlexBuilderProjectUI.getDefault()
                    .getDialogSettings();
            IDialogSettings dialogSettings = pluginSettings.getSection( SECTION_NAME );
            if( dialogSettings == null )
            {
                // Created on first save so that later pages read the list through getSection.
                dialogSettings = pluginSettings.addNewSection( SECTION_NAME );
            }
            dialogSettings.put( REMEMBERED_CERTS_KEY, certificatePathList );

            // make sure the following are saved
            exportContentControl.saveSettings( buildTargetSettings );

            // setting are considered valid even if the signing is invalid
            return true;
        } else
        {
            GlobalLog.log( "Failed to get build target settings: " + getBuildTarget() );
            // Shouldn't happen
            return false;
        }
    }

    /**
     * Works on a clone so the project's stored settings change only at the final
     * setBuildTargetSettings call; when doApplySettings fails, nothing is stored, including the
     * native extension settings.
     */
    public void applySettings(
            IMutableApolloActionScriptProjectSettings settings )
    {
        // should this be a new cloned settings?
        IMutableApolloBuildTargetSettings buildTargetSettings = getCurrentBuildTargetSettingsClone( settings );

        if( !doApplySettings( buildTargetSettings ) )
        {
            return;
        }

        // the set should be applied to the project
        // must pass back to project so modifications are added to it's
        // deltas
        // it's assumed the changed flag was cleared or overwritten earlier by
        // the caller
        if( anePathControl != null )
        {
            // Native extension settings are added to the same clone before it is stored.
            anePathControl.applyBuildSettings( buildTargetSettings, getBuildTarget(), false );
        }
        // Stores the clone under the build target, replacing any earlier settings object for it.
        settings.setBuildTargetSettings( getBuildTarget(), buildTargetSettings );
    }

    /**
     * Reloads stored values and the remembered list, resets the widgets, notifies observers, then
     * refreshes the contents tab; requires the controls to exist.
     */
    public void performDefaults()
    {
        initSigningSettings();
        initSigningUI();

        exportContentControl.refreshInput();
    }

    /*
     * IProjectBuildPackagingUI
     */

    public void setHasCreateCertificateControl(
            boolean hasCreateCertificateControl )
    {
        this.hasCreateCertificateControl = hasCreateCertificateControl;
    }

    public void setHasPasswordControls( boolean hasPasswordControl )
    {
        this.hasPasswordControls = hasPasswordControl;
    }

    public void setHasTimestamp( boolean hasTimestamp )
    {
        this.hasTimestampControl = hasTimestamp;
    }

    public void setBuildOutputContainer( IContainer container )
    {
        // Kept for a contents control created later; an existing one gets the container and
        // refreshes at once.
        this.buildOutputContainer = container;

        if( exportContentControl != null )
        {
            exportContentControl.setBuildOutputContainer( container );
            exportContentControl.refreshInput();
        }
    }

    public void setApplication( IFile application )
    {
        // Requires a project; a file the project does not treat as an application is ignored
        // silently.
        if( !project.isApplication( application ) )
        {
            return; // TODO: validate
        }
        this.application = application;
        if( exportContentControl != null )
        {
            exportContentControl.setApplication( application );
        }
    }

    public void setCertificatePassword( String password )
    {
        // Updates the field first, then the widget; the widget's listener may notify observers
        // with PASSWORD_CHANGED.
        this.password = password;
        updatePasswordText();
    }

    public boolean getRememberSessionPassword()
    {
        return rememberPassword;
    }

    public void setRememberSessionPassword( boolean remember )
    {
        // The field is set even without password controls, so getRememberSessionPassword still
        // reports the value.
        rememberPassword = remember;

        // no remember widget was created
        if( !hasPasswordControls )
        {
            return;
        }

        if( rememberButton.getSelection() != remember )
        {
            rememberButton.setSelection( remember );
        }
    }

    public int getParentType()
    {
        return this.parentType;
    }

    /**
     * EXPORT_RELEASE_WIZARD turns on the password and timestamp controls and any other value turns them off, so
     * call this before the controls are created.
     */
    public void setParentType( int contentType )
    {
        this.parentType = contentType;

        // defaults
        boolean isExportRelease = parentType == EXPORT_RELEASE_WIZARD;
        // Any parent type other than EXPORT_RELEASE_WIZARD turns both password and timestamp
        // controls off.
        setHasPasswordControls( isExportRelease );
        setHasTimestamp( isExportRelease );
    }

    /**
     * Compares the page with the given settings, or with the stored ones when those are not AIR
     * settings; a change of the native extensions counts too.
     */
    public boolean isSettingsChanged( IActionScriptBuildTargetSettings settings )
    {
        // The given settings are used only for the native extension comparison; the other checks
        // read the stored settings for the build target.
        if( anePathControl != null && settings instanceof IApolloBuildTargetSettings
                && anePathControl.isBuildTargetSettingsChanged( (IApolloBuildTargetSettings) settings ) )
        {
            return true;
        }
        return isSettingsChanged();
    }

    /**
     * Compares certificate path, timestamp (only when its control exists) and excluded content
     * paths with the stored settings; package type, password and remember flag are not compared.
     * Missing stored settings count as changed.
     */
    public boolean isSettingsChanged()
    {
        IApolloBuildTargetSettings settings = getCurrentBuildTargetSettings();
        if( settings == null )
        {
            return true;
        }

        // security
        if( !settings.getCertificatePath().equals( getCertificatePath() ) )
        {
            return true;
        }
        if( hasTimestampControl
                && settings.getTimestamp() != timestamp )
        {
            return true;
        }

        // content paths
        if( exportContentControl != null )
        {
            try
            {
                // Each stored path must match a distinct current path. Example: stored [a, a]
                // against current [a, b] has equal sizes; the first a is removed, leaving [b], and
                // the second a finds no match, so the result is true.
                List<IPath> excludedPaths = exportContentControl.getAirExcludeList();
                IPath[] oldExcludedPaths = settings.getAirExcludePaths();
                // TODO: remove auto excludes from list
                if( excludedPaths.size() != oldExcludedPaths.length )
                {
                    return true;
                }
                IPath found;
                for( IPath path : oldExcludedPaths )
                {
                    found = null;
                    for( IPath newPath : excludedPaths )
                    {
                        if( newPath.equals( path ) )
                        {
                            found = newPath;
                            break;
                        }
                    }
                    if( found == null )
                    {
                        return true;
                    }
                    // accelerate
                    excludedPaths.remove( found );
                }
            } catch( CoreException e )
            {
                // A failure to read the exclude list is logged and treated as no change in content
                // paths.
                GlobalLog.log( e.getLocalizedMessage(), e );
                // assume valid
            }
        }

        return false;
    }
}
