/*
 * Builds an SWT tab folder for packaging a project: a signing tab, a package-contents tab and,
 * when enabled, an ANE tab. Signing state (package type, certificate path, password, timestamp)
 * lives in fields that widget listeners update, and every change is reported to observers through
 * Observable notifications. The has* flags and setParentType must be set before
 * createPlatformPackagingContents, because the flags are read only while the widgets are built.
 * validate turns the signing checks and a cached ANE message into an IStatus, and applySettings
 * writes the state into a clone of the build target settings and remembers the certificate path in
 * dialog settings. A configure button opens ParameterUI, fed either by an
 * IPackagingParameterRetriever or by ActionscriptBuildTargetSettingsHelper.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApolloActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings.IPackageType;
import com.adobe.flexbuilder.project.air.IMutableApolloActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.export.CertificateManager;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter.ParameterType;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.parameterui.ParameterUI;
import com.adobe.flexbuilder.project.ui.utils.ANE.ANEPathControlFactory;
import com.adobe.flexbuilder.project.ui.utils.ANE.ANEValidator;
import com.adobe.flexbuilder.project.ui.utils.ANE.ANEpathControl;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;
import com.adobe.flexide.launching.air.ADLLaunchParameters;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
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
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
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
 * Reusable UI for creating a packaging page.
 * <p>
 * During project creation project is null.
 */
@SuppressWarnings("restriction")
public class ProjectBuildPackagingUI extends Observable implements IProjectBuildPackagingUI, IAnePackagingChangeListener
{
	// signing
	protected static final int COLS = 5;
	
	/**
	 * Dialog-settings section holding the remembered certificate paths. initSigningSettings only
	 * reads it when it exists, and doApplySettings creates it on first save.
	 */
	protected static final String SECTION_NAME = "ExportSigningOptions"; //$NON-NLS-1$

	private static final String REMEMBERED_CERTS_KEY = "certificates"; //$NON-NLS-1$
	
	/**
	 * Cap handed to arrayAdd. Once five paths are remembered, a new path goes to the front and the
	 * oldest, last entry is dropped.
	 */
	private static final int REMEMBERED_CERTS_LIMIT = 5;
	
	protected static final String P12_CERTIFICATE_EXTENSION = "p12"; //$NON-NLS-1$
	
	protected static final String PFX_CERTIFICATE_EXTENSION = "pfx"; //$NON-NLS-1$ 
	
	/**
	 * Two FileDialog filters: the first shows both certificate extensions under one entry, the
	 * second shows every file.
	 */
	protected static final String[] CERT_FILE_EXTENSIONS = { "*.p12; *.pfx", "*.*" }; //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Used by initSigningSettings when build target settings exist but report no package type.
	 */
	private static final IPackageType DEFAULT_TYPE = IPackageType.AIRI;
	
	/**
	 * PASSWORD_CHANGED and the markers below are passed as the argument to notifyObservers, so an
	 * observer can tell which kind of change triggered the update.
	 */
	public static final Object PASSWORD_CHANGED = Integer.valueOf(0x1);
	
	public static final Object ANE_INFO_CHANGED = Integer.valueOf(0x4);
	
	public static final Object ANE_PACKAGING_ERROR_IGNORED = Integer.valueOf(0x08);
	
	public static final Object ANE_PACKAGING_ERROR_NOT_IGNORED = Integer.valueOf(0x02);
	
	public static final Object DEPLOY_CHANGED = Integer.valueOf(0x0);
	
	// signing data
	private IPackageType packageType = null;	
    
	/**
	 * Remembered certificate paths shown in the combo, newest first. It starts empty and is
	 * replaced by the stored array when dialog settings contain one.
	 */
	private String[] certificatePathList;
    
	/**
	 * Current certificate path exactly as typed, browsed or loaded in OS form. A null value means
	 * no certificate is chosen.
	 */
	private String certificatePath;
	
	/**
	 * This flag and the two below are read only while the signing widgets are built, so changing
	 * them afterwards neither adds nor removes controls.
	 */
	private boolean hasCreateCertificateControl 	= true;
	
	private boolean hasPasswordControls 			= true;
    
	private boolean hasTimestampControl 			= true;
    
    /**
     * A null value means no password is known; updatePasswordText shows it as an empty field.
     */
    private String password;
    
    private Text passwordText;
    
    private boolean rememberPassword;
    
    private Button rememberButton;
    
    /**
     * Defaults to true on every initSigningSettings call until build target settings supply a
     * value.
     */
    private boolean timestamp;
    
    private IFile application;
	
    // UI
	private int parentType = 1;
	
	protected Composite uiContainer;
	
	protected TabFolder packagingTabFolder;
	
	// signing UI
	protected TabItem signingTab;
    
	protected TabItem contentsTab;
    
	/**
	 * Stack that shows either certGroup (certificate, password, timestamp) or airiGroup (an
	 * information label), chosen by updateEnablement from packageType.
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
     * Handed to ExportContentControl when the contents tab is built. Later changes arrive through
     * setBuildOutputContainer.
     */
    private IContainer buildOutputContainer = null; 
    
    private Shell shell;
    
    private IAIRBasedProject project;
    
    private String platformId;
    
    private String buildTargetName;
    
    /**
     * Fallback returned by the getCurrentBuildTargetSettings methods when the project holds no
     * settings for this platform and target, as during project creation when no stored settings
     * exist yet.
     */
    protected IMutableApolloBuildTargetSettings newBuildTargetSettings;

	/**
	 * The ANE tab is built only when this flag and the createTabs argument are both true.
	 */
	private boolean hasANETab = true;
    
    //ANE page
    protected TabItem aneTab;
    
    private boolean aneTabCreated = false;
    
    private ANEpathControl anePathControl;
 
    /**
     * Gate for the expensive check in validateANEUsage. setPackageType sets it back to true, and
     * the check itself may clear it.
     */
    private boolean aneUsageValidVerificationNeeded = true;
    
    /**
     * Result of the last ANE check. It is merged into the status by getErrorStatus and cleared
     * when the package type changes.
     */
    private String aneErrorMessage = null;
    
    protected IPackagingParameterRetriever packagingParameterRetriever;
   
    /**
     * Set by every certificate edit and by updateCertCombo. updateLatestFromUI then copies
     * certificatePath into the -keystore launch parameter.
     */
    boolean certificateChanged = false;
    
    boolean anePackagingInfoChanged = false;
    
    /**
     * Leaves project, platform and build target null. They must be set through the setters before
     * the contents are created, because tab creation reads them.
     */
    public ProjectBuildPackagingUI(){
    }
    		
	public ProjectBuildPackagingUI(IAIRBasedProject airProject, String platformId, String buildTargetName) {
        this.project = airProject;
        this.platformId = platformId;
        this.buildTargetName = buildTargetName;
        this.application = null;
        this.newBuildTargetSettings = null; 
    }
	
    public IAIRBasedProject getProject()
    {
        return this.project;
    }
    
    public String  getPlatformId() {
		return this.platformId;
	}
	
    public String  getBuildTargetName() {
		return this.buildTargetName;
	}
   
    public void setProject(IAIRBasedProject project) {
		this.project = project;
	}
       
    public void setBuildTargetSettings(IMutableApolloBuildTargetSettings settings) {
		newBuildTargetSettings = settings;	
	}
    
    public void setPlatformId(String platformId) {
		this.platformId = platformId;		
	}
	
    public void setBuildTargetName(String buildTargetName) {
		this.buildTargetName = buildTargetName;		
	}
    
	protected Shell getShell()
	{
		return shell;
	}
	
	/**
	 * Builds the whole panel and records the parent shell for the file and certificate dialogs.
	 * The tabs are created before the configure button, so the button sits below the tab folder in
	 * the one-column grid.
	 */
	public Control createPlatformPackagingContents(Composite parent) 
	{		
		shell = parent.getShell();
		uiContainer = new EnablingComposite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;	
		uiContainer.setLayout(layout);
		uiContainer.setLayoutData(gd);
		uiContainer.setFont(parent.getFont());
		
		packagingTabFolder = new TabFolder(uiContainer, SWT.TOP);
		gd = new GridData(GridData.FILL_BOTH);
		packagingTabFolder.setLayoutData(gd);
		packagingTabFolder.setFont(uiContainer.getFont());
		
		createTabs( packagingTabFolder, true);
		createConfigureParameterButton(uiContainer);
		
		
		return uiContainer;
	}
	
	public Control getControl() {
		return uiContainer;
	}
	
	/**
	 * Creates the signing tab, then the contents tab, then the ANE tab if both flags allow it.
	 * aneTabCreated records the outcome, and the signing tab is selected first.
	 */
	protected void createTabs(TabFolder tabFolder, boolean createANETab) 
	{								
		// create the signing tab
		createSigningTab( tabFolder );
		// create the select contents tab
		createPackageContentTab( tabFolder );
		if (hasANETab && createANETab)
		{
			createANETab( tabFolder );
			aneTabCreated = true;
		}
		else
			aneTabCreated = false;
		// set the initial focus
		packagingTabFolder.setSelection( signingTab );
	}
	
	protected boolean isANETabCreated()
	{
		return aneTabCreated;
	}
	
	/**
	 * The order matters: the widgets must exist before initSigningSettings(null) loads state from
	 * the current build target settings, and initSigningUI then copies that state into the widgets
	 * and notifies observers.
	 */
	protected void createSigningTab(TabFolder tabFolder) 
	{
		signingTab = new TabItem(tabFolder, SWT.NONE);
        signingTab.setText(Messages.getString("ProjectBuildPackagingUI.signingTabTitle")); //$NON-NLS-1$

        signingTab.setControl( createSigningControls( tabFolder ) );
        initSigningSettings( null );
        initSigningUI();
	}
	
	protected void createPackageContentTab( TabFolder tabFolder )
	{
		contentsTab = new TabItem(tabFolder, SWT.NONE);
        contentsTab.setText(Messages.getString("ProjectBuildPackagingUI.contentsTabTitle")); //$NON-NLS-1$
	
        contentsTab.setControl(createContentsControls( tabFolder ));
        
        // The contents control has just been built, so it is filled now with the container and
        // application known at creation time.
        exportContentControl.refreshInput();
	}
	
	protected void createANETab(TabFolder tabFolder)
	{
		aneTab = new TabItem(tabFolder, SWT.NONE);        
		aneTab.setText(Messages.getString("ANEPage.TabTitle")); //$NON-NLS-1$
	
		aneTab.setControl(createAneControls(tabFolder));
	}
	
	protected ANEpathControl getANEPathControl() 
	{
		return anePathControl;
	}
	
	/**
	 * Parent type 2 is treated as exporting and any other value as packaging. The same context is
	 * used to build the control and its list/button widget.
	 */
	protected Control createAneControls(TabFolder tabFolder)
	{
		ANEpathControl.DisplayContext context = ANEpathControl.DisplayContext.PACKAGING;
		// parent type 2 is the release export
		if ( getParentType() == 2 )
			context = ANEpathControl.DisplayContext.EXPORTING;
		
		anePathControl = ANEPathControlFactory.getANEPathControl(context, getUILocationPlatformId(), 
				getProject());
		// The control is told the platform and build target before its widgets exist, then
		// selfInitialize loads the project's ANE data, and finally this object registers as its
		// packaging-change listener.
		anePathControl.setTargetPlatformId(platformId, getBuildTargetName(), null);
		
		Control controlToReturn = anePathControl.createListButtonControl(tabFolder, context);
		
		anePathControl.selfInitialize(getProject()); 
		addAnePathControlChangeListeners();
		
		return controlToReturn;
	}

	private void addAnePathControlChangeListeners() 
	{
		anePathControl.addPackagingChangeListener(project, this);		
	}
	
	/**
	 * Observable.notifyObservers does nothing unless setChanged was called first, so both
	 * overloads mark the object changed before notifying.
	 */
	protected void sendChanged()
	{
		setChanged();
		notifyObservers();
	}

	protected void sendChanged(Object obj)
	{
		setChanged();
		notifyObservers(obj);
	}
	
	/**
	 * Sets enablement on the container, each direct child of the tab folder, the folder itself,
	 * the contents control and the signing stack. updateEnablement then restores the correct
	 * stacked page for the package type.
	 */
	public void setEnabled(boolean enabled) 
	{
		uiContainer.setEnabled( enabled );
		
		for ( Control child : packagingTabFolder.getChildren() )
			child.setEnabled( enabled );
		packagingTabFolder.setEnabled( enabled );

		exportContentControl.setEnabled( enabled );
		
		signingGroup.setEnabled( enabled );
		
		updateEnablement();
		anePathControl.setEnabledAllChildren(enabled);
	}
	
	public TabFolder getTabFolder() 
	{
		return packagingTabFolder;
	}
	
	/**
	 * Extensions handed to ExportContentControl as automatic excludes, here the two certificate
	 * extensions, so signing keys are treated differently from ordinary content. Subclasses may
	 * override this.
	 */
	protected Set<String> getAutoExcludeExtensions()
	{
		Set<String> autoExcludes = new HashSet<String>( 2 );
		autoExcludes.add( P12_CERTIFICATE_EXTENSION );
		autoExcludes.add( PFX_CERTIFICATE_EXTENSION );
		return autoExcludes;
	}
	
	/**
	 * Returns a new empty set each time. Subclasses may override it to supply folders.
	 */
	protected Set<String> getAutoExcludeFolders()
	{
		Set<String> autoExcludes = new HashSet<String>();
		return autoExcludes;
	}
	
	protected Control createContentsControls(Composite parent)
	{	
		exportContentControl = new ExportContentControl( getProject(), getPlatformId(), getBuildTargetName(), 
				getAutoExcludeExtensions(), getAutoExcludeFolders(), buildOutputContainer,  
				application);
        
		return exportContentControl.createControl( parent );

	}
	
	/**
	 * A StackLayout parent holds two pages. certGroup is a five-column grid, and each row fills
	 * exactly COLS cells: for example the password row is an empty label, a label and a text
	 * spanning 3, and the remember row is padding spanning 2 plus a checkbox spanning 3.
	 */
	protected Control createSigningControls( Composite parent ) 
	{
		signingGroup = new EnablingComposite(parent, SWT.NONE);
		signingLayout = new StackLayout();
		signingGroup.setLayout(signingLayout);	

		certGroup = new EnablingComposite(signingGroup, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.numColumns = COLS;
		certGroup.setLayout(gridLayout);

		// Controls for the certificate and create button
		createCertificateLine( certGroup );

		// password text box
		if (hasPasswordControls)
		{
			Label label = new Label(certGroup, SWT.NONE);
			GridData gridData = new GridData();
			label.setLayoutData(gridData);
	
			label = new Label(certGroup, SWT.NONE);
			label.setText(Messages.getString("ExportSigningPage.password")); //$NON-NLS-1$
			label.setLayoutData(new GridData());
	
			passwordText = new Text(certGroup, SWT.BORDER | SWT.PASSWORD);
			gridData = new GridData();
			gridData.widthHint = 100;
			gridData.horizontalSpan = 3;
			passwordText.setLayoutData(gridData);
			passwordText.addModifyListener(new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					// The field follows every keystroke, and observers get PASSWORD_CHANGED,
					// presumably so they can revalidate.
					password = passwordText.getText();
					sendChanged( PASSWORD_CHANGED );
				}
			});
	
			// padding
			label = new Label(certGroup, SWT.NONE);
			gridData = new GridData();
			gridData.horizontalSpan = 2;
			label.setLayoutData(gridData);
	
			// remember password checkbox
			rememberButton = new Button( certGroup, SWT.CHECK );
			rememberButton.setText(Messages.getString("ExportSigningPage.rememberPassword")); //$NON-NLS-1$
			gridData = new GridData();
			gridData.horizontalSpan = 3;
			rememberButton.setLayoutData(gridData);
			rememberButton.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// Only the field is updated here, and no notification is sent.
					rememberPassword = rememberButton.getSelection();
				}
			});
		}
		
		// timestamp
		if (hasTimestampControl)
		{
			Label label = new Label(certGroup, SWT.NONE);
			GridData gridData = new GridData();
			gridData.horizontalSpan = 2;
			label.setLayoutData(gridData);
	
			timestampButton = new Button( certGroup, SWT.CHECK );
			timestampButton.setText(Messages.getString("ExportSigningPage.timestamp")); //$NON-NLS-1$
			gridData = new GridData();
			gridData.horizontalSpan = 3;
			timestampButton.setLayoutData(gridData);
			timestampButton.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// A timestamp change sends a plain notification with no marker object.
					timestamp = timestampButton.getSelection();
					sendChanged();
				}
			});
		}
		
		// AIRI stack
		airiGroup = new EnablingComposite(signingGroup, SWT.NONE);
		airiGroup.setLayout(new GridLayout( 1, true));
		airiGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label label = new Label(airiGroup, SWT.NONE);
		GridData gridData = new GridData();
		gridData.widthHint = 20;
		gridData.heightHint = 10;
		label.setLayoutData(gridData);

		airiInfo = new Label(airiGroup, SWT.WRAP); 
		airiInfo.setText(Messages.getString("ExportSigningPage.airiInfo")); //$NON-NLS-1$
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 500;
		gridData.horizontalIndent = 20;
		airiInfo.setLayoutData(gridData);

		return signingGroup;
	} 
	/**
	 * Fills one five-column row: an indent label, the caption, the editable combo, Browse, and
	 * either Create or a padding label so the row stays five cells wide.
	 */
	protected void createCertificateLine(  Composite parent )
	{
		// indent label
		Label label = new Label(parent, SWT.NONE);
		GridData gridData = new GridData();
		gridData.widthHint = 20;
		label.setLayoutData(gridData);

		// combo label
		label = new Label(parent, SWT.NONE);
		label.setText(Messages.getString("ExportSigningPage.certLabel")); //$NON-NLS-1$
		label.setLayoutData(new GridData());

		// creates list of current certificates
		certificateCombo = new Combo(parent, SWT.NONE);
		certificateCombo.setData("name", "certificateCombo"); //$NON-NLS-1$ //$NON-NLS-2$
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.widthHint = 300;
		gridData.grabExcessHorizontalSpace = true;
		certificateCombo.setLayoutData(gridData);
		// Picking an entry from the list clears the password, because a password belongs to a
		// certificate file. Typing in the modify listener below keeps the password as it is.
		certificateCombo.addSelectionListener(new SelectionAdapter()
		{
			
			public void widgetSelected(SelectionEvent e)
            {
				certificatePath = certificateCombo.getText();
				certificateChanged = true;
				password = null;
				updatePasswordText();
				sendChanged();
            }
		});
		certificateCombo.addModifyListener(new ModifyListener(){

			
			public void modifyText(ModifyEvent e)
            {
					certificatePath = certificateCombo.getText();
					certificateChanged = true;					
					sendChanged();
            }
			
		});

		// Browse button and listening behavior
		browseButton = new Button(parent, SWT.NONE);
		browseButton.setText(Messages.getString("ExportSigningPage.browse")); //$NON-NLS-1$
		browseButton.setLayoutData(new GridData());
		browseButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				browseCert();
			}
		});

		// Create certificate button and listening behavior
		if (hasCreateCertificateControl)
		{
			createButton = new Button(parent, SWT.NONE);
			createButton.setText(Messages.getString("ExportSigningPage.create")); //$NON-NLS-1$
			createButton.setLayoutData(new GridData());
			createButton.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					createCert();
				}
			});
		}
		else
		{
			// padding
			Label label2 = new Label(parent, SWT.NONE);
			label2.setLayoutData(new GridData());
		}
	}
	
    /**
     * Rejects syntactically invalid paths first, then resolves workspace variables against the
     * project through CertificateManager. It returns true only for an existing regular file, so a
     * directory or a missing file gives false.
     */
    protected boolean isFile(String pathString)
	{
		if( !(new Path("")).isValidPath(pathString) )
		{
			return false;
		}
		IPath path = new Path(pathString);
        path = CertificateManager.resolvePath(path, getProject()); // Resolving workspace var
		File file = path.toFile();
		if (file.exists() && file.isFile())
		{
			return true;
		}
		return false;
	}
	
    /**
     * Signing applies to every package type except AIRI, including a null packageType.
     */
    public boolean isSigningEnabled()
	{
		if( packageType != IPackageType.AIRI)
		{
            return true;
		}
		else
		{
			return false;
		}
	}
	
	public boolean isTimestampEnabled()
	{
		return timestamp; 
	}
    
    
    public IPath getCertificatePath()
    {
        return new Path(certificatePath);
    }
    
    public String getCertificatePassword()
    {
        return password;
    }
    
    /**
     * Opens a file dialog filtered to certificate files. A cancelled dialog or a reselection of
     * the same path leaves the state and password untouched, while a new path clears the password
     * and refreshes the combo and password field.
     */
    private void browseCert()
    {
        FileDialog dialog = new FileDialog(shell);
        dialog.setText( Messages.getString("ExportSigningPage.selectCert") ); //$NON-NLS-1$
        dialog.setFilterExtensions(CERT_FILE_EXTENSIONS);
        
		String initialPath;
		// Opens the dialog at the current certificate when it resolves to an existing file, and
		// otherwise at the project folder when there is a project.
		if( certificatePath != null && isFile(certificatePath) )
		{
			initialPath = certificatePath;
		}
		else
		{
			// Falls back to the project's file-system location. Without a project the filter path
			// is null, and the dialog uses its own default.
			initialPath = getProject() != null ? getProject().getProject().getLocation().toOSString() : null;
		}
        dialog.setFilterPath(initialPath);
        String result = dialog.open();
        if (result != null) 
        {
        	// update the certificate name field.  if the certificate path has changed,
        	// update the rest of the dialog.
        	if(!result.equals(certificatePath))
        	{
        		certificateChanged = true;
	            certificatePath = result;
	            password = null;
	            updateCertCombo();
	            updatePasswordText();
	            sendChanged();
        	}
        }
    }
    
    /**
     * A new certificate from CreateCertificateDialog takes the password the user entered there, so
     * validate can verify it without retyping. The path must differ from the current one for
     * anything to change.
     */
    private void createCert()
    {
    	CreateCertificateDialog dialog =
    		new CreateCertificateDialog(shell, project);
    	int returnCode = dialog.open();
    	if(returnCode == Window.OK)
    	{
    		String result = dialog.getSaveAsPath().toOSString();
    		
        	// update the certificate name field.  if the certificate path has changed,
        	// update the rest of the dialog.
        	if(!result.equals(certificatePath))
        	{
        		certificateChanged = true;
	            certificatePath = result;
	            password = dialog.getPassword();
	            updateCertCombo();
	            updatePasswordText();
	            sendChanged();
        	}
    	}
    }
    
    // initialize the UI display based on the export settings
    protected void initSigningUI()
    {
    	// Copies the fields into the widgets. This runs after initSigningSettings, and the
    	// trailing sendChanged lets observers revalidate against the loaded state.
    	if( timestampButton != null && hasTimestampControl)
    	{
    		timestampButton.setSelection( timestamp );
    	}
    	updateCertCombo();
    	
    	if (hasPasswordControls)
    	{
	    	rememberButton.setSelection(rememberPassword);
	    	updatePasswordText();
    	}
    	
    	updateEnablement();
    	sendChanged();
    }
    
    
    /**
     * Does nothing before the combo exists. setItems can replace the combo text, which the modify
     * listener copies into certificatePath, so the path is saved and restored around the call and
     * then written back as text, or an empty string when null.
     */
    private void updateCertCombo()
    {
    	if(certificateCombo == null)
    		return;
    	
    	String origCertPath = certificatePath == null ? null : new String( certificatePath );
    	certificateCombo.setItems(certificatePathList);
    	certificatePath = origCertPath;
    	certificateChanged = true;
    	
    	certificateCombo.setText( certificatePath == null ? "" : certificatePath ); //$NON-NLS-1$
    }
    
    /**
     * The text is set only when it differs, so an unchanged password does not fire the modify
     * listener and send another PASSWORD_CHANGED.
     */
    private void updatePasswordText()
    {
    	if (!hasPasswordControls)
    		return;
    	
    	String pass = password != null ? password : ""; //$NON-NLS-1$
    	if (!passwordText.getText().equals(pass))
    		passwordText.setText(pass);
    }
    
    /**
     * Shows certGroup for every package type except AIRI and airiGroup for AIRI. layout() is
     * needed for a StackLayout to show a new topControl.
     */
    private void updateEnablement()
    {
    	if (packageType != IPackageType.AIRI)
    	{
    		signingLayout.topControl = certGroup;
    	}
    	else
    	{
    		signingLayout.topControl = airiGroup;
    	}
    	signingGroup.layout();
    	
    	if (exportContentControl != null)
    		exportContentControl.updateEnablement();
    }
    
    /**
     * Resets the signing fields to defaults, then loads from the given settings, or from the
     * current build target settings when null. packageType is filled only while still null, so a
     * type chosen earlier through setPackageType survives reinitialization. A missing settings
     * object is only logged.
     */
    protected void initSigningSettings( IApolloBuildTargetSettings buildTargetSettings )
    {
    	certificatePathList = new String[0];
    	certificatePath = null;
    	rememberPassword = false;
    	timestamp = true;
    	password = null;
    	
        if(buildTargetSettings == null)
        {
            buildTargetSettings = getCurrentBuildTargetSettings();
        }
        
        if(buildTargetSettings != null)
        {  	
            if(packageType == null)
            {
                IPackageType lastType = buildTargetSettings.getPackageType();
                if(lastType != null) 
                {
                    packageType = lastType;
                }
                else
                {
                    packageType = DEFAULT_TYPE;
                }
            }
            
            timestamp = buildTargetSettings.getTimestamp();
            certificatePath = buildTargetSettings.getCertificatePath().toOSString();
        }
        else
        {
            GlobalLog.log("Failed to get build target settings: " + getPlatformId()); //$NON-NLS-1$
        }
        
    	// The remembered list comes from the plugin's dialog settings, not from the build target,
    	// so it is shared across projects.
    	IDialogSettings pluginSettings = FlexBuilderProjectUI.getDefault().getDialogSettings();
    	IDialogSettings settings = pluginSettings.getSection( SECTION_NAME );
    	if( settings != null )
    	{
    		String[] certs = settings.getArray( REMEMBERED_CERTS_KEY );
    		if (certs != null)
    			certificatePathList = certs;
    	}
    	
    	// verify remember password
    	if (hasPasswordControls)
			if (password != null)
				rememberPassword = true;
    }
    
    public IPackageType getPackageType()
    {
    	return packageType;
    }
    
    /**
     * Restacks the signing page for the new type and forces the next validate to rerun the ANE
     * check, because ANE support depends on the package type.
     */
    public void setPackageType(IPackageType packageType)
    {
    	this.packageType = packageType;
    	updateEnablement();
    	
    	updateANETabEnablement();
    }
    
    protected void updateANETabEnablement()
    {
    	aneUsageValidVerificationNeeded = true;
    	aneErrorMessage = null;
    }
    
    /**
     * For example, with requireCertificate false and a blank path there is no error. A path
     * "a.p12" that does not resolve to a file gives noCertExist, an existing file with a null
     * password gives invalidPassword, and otherwise CertificateManager opens the file with the
     * password and any security or I/O failure becomes the message. AIRI skips all of these
     * checks.
     */
    public IStatus validate(boolean requireCertificate)
    {
    	String errorMessage = null;
    	
    	if( packageType != IPackageType.AIRI)
		{
			// check certificate correct
			boolean noCert = certificatePath == null || certificatePath.trim().length() == 0;
			if( requireCertificate && noCert )
			{
				errorMessage = Messages.getString("ExportSigningPage.noCert"); //$NON-NLS-1$
			}
			else if ( ! noCert && ! isFile(certificatePath) )
			{
				errorMessage = Messages.getString("ExportSigningPage.noCertExist"); //$NON-NLS-1$
				
			}
			else if (hasPasswordControls)
			{
				// password not null, not validate password
				if ( ! noCert  && getCertificatePassword() == null )
				{
					errorMessage = Messages.getString("ExportSigningPage.invalidPassword"); //$NON-NLS-1$
				}
				else if ( ! noCert )
				{
					// password not null, but make sure password is correct
					try {
						// This branch is reached only when a certificate path is set, so
						// getCertificatePath builds a path from non-blank text.
						IPath resolvedCertificatePath = CertificateManager.resolvePath(getCertificatePath(),project);
						if( ! CertificateManager.validatePassword(resolvedCertificatePath.toFile(), getCertificatePassword()) )
						{
							errorMessage = Messages.getString("ExportSigningPage.invalidPassword"); //$NON-NLS-1$
						}
					} catch (GeneralSecurityException e) {
						errorMessage = e.getLocalizedMessage();
					} catch (IOException e) {
						errorMessage = e.getLocalizedMessage();
					}
	
				}
			}
		}
    	
    	// The signing tab shows the workbench error icon only while a signing error exists.
    	if (errorMessage != null )
    	{
    		signingTab.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK));
    	}
    	else
    	{
    		signingTab.setImage(null);
    	}
    	
    	// The ANE check runs after the signing checks so that aneErrorMessage is current when
    	// getErrorStatus merges the two.
    	validateANEUsage();
    	
		return getErrorStatus(errorMessage, false);
    }
     
	/**
	 * A non-ANE message wins over any ANE message and is returned as ERROR, or as WARNING when
	 * isWarningMessage is true. With only an ANE message, the status is WARNING if anePathControl
	 * reports the error as ignored for this platform and target, and ERROR otherwise.
	 */
	protected IStatus getErrorStatus(String nonAneMessage, boolean isWarningMessage) 
	{
		if (nonAneMessage == null && aneErrorMessage == null)
		{
			return Status.OK_STATUS;
		}
		else if (nonAneMessage == null)
		{
			if (aneErrorMessage == null)
			{
				return Status.OK_STATUS;
			}
			else
			{
				if (anePathControl.isErrorIgnored(platformId, buildTargetName))
				{
					return new Status(IStatus.WARNING, "com.adobe.flexbuilder.project.ui", aneErrorMessage);   //$NON-NLS-1$
				}
				else
				{
					return new Status(IStatus.ERROR, "com.adobe.flexbuilder.project.ui", aneErrorMessage); //$NON-NLS-1$
				}
			}			
		}			
		else if (nonAneMessage != null)
		{
			if (isWarningMessage)
				return new Status(IStatus.WARNING, "com.adobe.flexbuilder.project.ui", nonAneMessage); //$NON-NLS-1$
			else
				return new Status(IStatus.ERROR, "com.adobe.flexbuilder.project.ui", nonAneMessage); //$NON-NLS-1$
		}
		return Status.OK_STATUS; //we should never reach here.
	}
	
	/**
	 * Checks only in the exporting context, parent type 2. The message from ANEValidator replaces
	 * aneErrorMessage and also refreshes the ANE tab.
	 */
	protected void validateANEUsage()
	{		
		if (aneUsageValidVerificationNeeded) //optimization
		{
			ANEpathControl.DisplayContext context = ANEpathControl.DisplayContext.PACKAGING;
			if ( getParentType() == 2 )
			{
				context = ANEpathControl.DisplayContext.EXPORTING;
				
				aneErrorMessage = ANEValidator.getANENotApplicableMessageAndRefreshANEPageContents(project, 
								context, getPackageType(), platformId, buildTargetName, 
								buildTargetName, aneTab, anePathControl);		    
		    	
		    	// When the package type cannot use ANEs, later validations skip the check. If the
		    	// project's ANE usage is still unknown, the flag stays set so the next validate
		    	// tries again.
		    	if (!ANEValidator.isANESupportedForPacakgeType(context, packageType))
		    	{
		    		aneUsageValidVerificationNeeded = false;
		    	}  
		    	if (!ANEValidator.isANEUsageDetailsKnown(project))
		    	{
		    		aneUsageValidVerificationNeeded = true;
		    	}
			}
	    }
	}
	
    /**
     * Prefers the settings stored in the project for this platform and target, then
     * newBuildTargetSettings. Without a project it returns null, and callers then log and keep
     * defaults.
     */
    protected IApolloBuildTargetSettings getCurrentBuildTargetSettings()
    {
        IAIRBasedProject airProject = getProject();
        if(airProject != null)
        {
            IApolloActionScriptProjectSettings airSettings = (IApolloActionScriptProjectSettings)airProject.getProjectSettings();
            IApolloBuildTargetSettings targetSettings = (IApolloBuildTargetSettings) airSettings.getBuildTargetSettings(
            		getPlatformId(), getBuildTargetName());
            if( targetSettings != null )
            {
            	return targetSettings;
            }
            return newBuildTargetSettings;
        }
        return null;
    }
    
    /**
     * Works on the caller's mutable settings object, so edits land in a clone rather than the live
     * project settings. It uses the same fallback to newBuildTargetSettings.
     */
    protected IMutableApolloBuildTargetSettings getCurrentBuildTargetSettingsClone(IMutableApolloActionScriptProjectSettings settings)
    {
        IMutableApolloBuildTargetSettings targetSettings = (IMutableApolloBuildTargetSettings) settings.getBuildTargetSettingsClone(
        		getPlatformId(), getBuildTargetName());
        if( targetSettings != null )
        {
        	return targetSettings;
        }
        
        return newBuildTargetSettings;
    }
    
    /**
     * Linear search using equals, returning the first matching index or -1.
     */
    protected int indexOf( String[] array, String value )
	{
		for (int i = 0; i < array.length; i++ )
		{
			if (array[i].equals(value))
				return i;
		}
		return -1;
	}
	
	/**
	 * Prepends the value and drops the tail when the array is full. For example, with length 5 and
	 * limit 5, newLength is 5, elements 0..3 move to 1..4 and the old last entry is lost. With
	 * length 2, the new array is 3 long and nothing is dropped.
	 */
	protected String[] arrayAdd( String[] array, String value, int lengthLimit )
	{
		int newLength = array.length == lengthLimit ? lengthLimit : array.length + 1;
		String[] newArray = new String[newLength];
		System.arraycopy(array, 0, newArray, 1, newLength - 1);
		newArray[0] = value;
		return newArray;
	}
	
	/**
	 * With a missing package type, certificate list or path, nothing is written and the result is
	 * false. The assert stops here only when assertions are enabled.
	 */
	protected boolean doApplySettings( IMutableApolloBuildTargetSettings buildTargetSettings )
	{
		if( packageType == null || certificatePathList == null || certificatePath == null )
		{
			assert false;
			return false;
		}

		if (buildTargetSettings != null)
		{
			buildTargetSettings.setPackageType( packageType );
			buildTargetSettings.setTimestamp( timestamp );
			buildTargetSettings.setCertificatePath( getCertificatePath() );
			
			// ANE settings are applied without clearing the control's working copy (false).
			applyAneBuildSettings( buildTargetSettings, getPlatformId(), getBuildTargetName(), false );
			
			// save the certificate in the certificate list
			if( indexOf( certificatePathList, certificatePath ) == -1 )
				certificatePathList = arrayAdd( certificatePathList, certificatePath, REMEMBERED_CERTS_LIMIT );
			
			IDialogSettings pluginSettings = FlexBuilderProjectUI.getDefault().getDialogSettings();
			IDialogSettings dialogSettings = pluginSettings.getSection( SECTION_NAME );
			if (dialogSettings == null)
				dialogSettings = pluginSettings.addNewSection( SECTION_NAME );
			
			dialogSettings.put( REMEMBERED_CERTS_KEY, certificatePathList);
			
			// The contents control writes its own state, such as exclusions, into the same
			// settings object.
			exportContentControl.saveSettings( buildTargetSettings );
		}
		else
		{
            GlobalLog.log("Failed to get build target settings: " + getPlatformId()); //$NON-NLS-1$
			return false;
		}

		return true;
	}
	
	private void applyAneBuildSettings(
			IMutableApolloBuildTargetSettings buildTargetSettings, String paltformId, String buildTargetName, boolean clearWorkingCopy) 
	{
		if (anePathControl != null)
		{
			anePathControl.applyBuildSettings(buildTargetSettings, paltformId, buildTargetName, clearWorkingCopy);	
		}
	}

	/**
	 * The clone is stored back into the project settings only when doApplySettings succeeded, so a
	 * failed apply leaves the settings unchanged.
	 */
	public void applySettings(IMutableApolloActionScriptProjectSettings settings)
	{
		// use the existing build target settings so we don't lose any pre-existing settings
		IMutableApolloBuildTargetSettings buildTargetSettings = getCurrentBuildTargetSettingsClone(settings);
		if( ! doApplySettings( buildTargetSettings ) )
			return;
		
		settings.setBuildTargetSettings( getPlatformId(), getBuildTargetName(), buildTargetSettings );
	}

	/**
	 * Reloads from the build target that ActionscriptBuildTargetSettingsHelper reports as current
	 * for the platform, which need not be buildTargetName. Settings that are not
	 * IMultiPlatformBuildTargetSettings are ignored.
	 */
	public void performDefaults()
	{
    	String platformId = getPlatformId();
    	String currentBuildTargetName = ActionscriptBuildTargetSettingsHelper.getCurrentBuildTargetName(project, platformId);
    	
		IActionScriptBuildTargetSettings currentSettings = project.getProjectSettings().getBuildTargetSettings(platformId, currentBuildTargetName);    	
    	if ( currentSettings instanceof IMultiPlatformBuildTargetSettings )
    	{
    		initilizeData(( IMultiPlatformBuildTargetSettings ) currentSettings);
    	}
    	
	}
	
	public void setHasCreateCertificateControl(boolean hasCreateCertificate)
	{
		hasCreateCertificateControl = hasCreateCertificate;
	}
	
	public void setHasPasswordControls(boolean hasPassword)
	{
		hasPasswordControls = hasPassword;
	}

	public void setHasTimestamp(boolean hasTimestamp)
	{
		hasTimestampControl = hasTimestamp;
	}
	
	/*
	 * Sets the build output container and refreshes the package contents.
	 */
	public void setBuildOutputContainer(IContainer container)
	{
		// The value is kept even before the contents control exists, so createContentsControls can
		// pass it at creation.
		buildOutputContainer = container;
		if ( exportContentControl != null ){
			exportContentControl.setBuildOutputContainer(container);
			exportContentControl.refreshInput();
		}
	}

	public void setApplication(IFile application) {
		// Files that the project does not treat as applications are ignored.
		if(!project.isApplication(application))
			return;
		
		this.application = application;			
		if(exportContentControl != null){
			exportContentControl.setApplication(application);
	}
	}

	public void setCertificatePassword(String password)
	{
		this.password = password;
		updatePasswordText();
	}
	
	public boolean getRememberSessionPassword()
	{
		return rememberPassword;
	}

	/**
	 * The field is always updated, but the checkbox exists only when password controls were built.
	 * It is set only when its state differs.
	 */
	public void setRememberSessionPassword(boolean remember)
	{
		this.rememberPassword = remember;
		if (!hasPasswordControls)
			return;

		if (rememberButton.getSelection() != remember)
		{
			rememberButton.setSelection(remember);
		}
	}
	
	public int getParentType()
	{
		return parentType;
	}
	
	/**
	 * Value 2 (release export) turns on password and timestamp controls, and any other value turns
	 * them off. It must be called before the signing controls are built to have effect on the
	 * widgets.
	 */
	public void setParentType(int contentType) 
	{
		this.parentType = contentType;
		
		boolean isExportRelease = parentType == 2;
		
		setHasPasswordControls(isExportRelease);
		setHasTimestamp(isExportRelease);
	}

	/**
	 * Returns null here. Subclasses may return a platform id, which is passed to
	 * ANEPathControlFactory.
	 */
	protected String getUILocationPlatformId() 
	{
		return null;
	}
	
	/**
	 * Uses the given settings if they are IApolloBuildTargetSettings, otherwise the current ones,
	 * and reports a change when none exist. It then compares certificate path, timestamp (only
	 * with a timestamp control), ANE data, and finally the exclude lists.
	 */
	public boolean isSettingsChanged(IActionScriptBuildTargetSettings settingsPassed) 
	{
		IApolloBuildTargetSettings settings = null;
		
		if (settingsPassed != null && settingsPassed instanceof IApolloBuildTargetSettings)
			settings = (IApolloBuildTargetSettings) settingsPassed;
		else
			settings = getCurrentBuildTargetSettings();
		
		if (settings == null)
			return true;
		
		if ( ! settings.getCertificatePath().equals(getCertificatePath()))
			return true;
		
		if ( hasTimestampControl && settings.getTimestamp() != timestamp)
			return true;
		
		if (anePathControl.isBuildTargetSettingsChanged(settings))
			return true;
		
		if (exportContentControl != null)
		{
			try {
				List<IPath> excludedPaths = exportContentControl.getAirExcludeList();
				IPath[] oldExcludedPaths = settings.getAirExcludePaths();
				
				// The exclude lists are compared as multisets: for old [a, b] and new [b, a] each
				// old path is found and removed, so nothing is left and the result is unchanged.
				// Old [a, a] against new [a, b] fails on the second a.
				if ( excludedPaths.size() != oldExcludedPaths.length)
					return true;
				
				for (IPath path : oldExcludedPaths)
				{
					IPath found = null;
					for (IPath newPath : excludedPaths)
					{
						if (newPath.equals(path))
						{
							found = newPath;
							break;
						}
					}
						
					if (found == null)
						return true;

					excludedPaths.remove(found);	
				}
				
			} catch (CoreException e) {
				GlobalLog.log(e.getLocalizedMessage(), e);
				// When the current exclude list cannot be read, it is logged and the settings are
				// reported as unchanged.
				return false;
			}
		}
		return false;
	}

	/**
	 * Lets the ANE control discard its pending edits before this object unregisters and drops its
	 * observers.
	 */
	public void performCancel()
	{
		if (anePathControl != null) {
			anePathControl.performCancel();
		}
		dispose();
	}
	
	//ANE paging listener	
	public void anePackagingChanged(IAIRBasedProject airProject, IPath anePath, String platformId, String buildTargetName) 
	{
		// Events for other projects are ignored. A change clears the control's record of ignored
		// errors for that platform and target, so getErrorStatus reports ANE errors as ERROR until
		// they are ignored again.
		if (airProject.equals(project))
		{
			anePackagingInfoChanged = true;
			anePathControl.resetErrorBeingIngoredInfo(platformId, buildTargetName);
			sendChanged(ANE_INFO_CHANGED);
		}		
	}
	
	public void anePackagingErrorsIgnored(IAIRBasedProject project, String ingoredErrors, boolean errorsIgnored, 
			String platformId, String buildTargetName) 
	{
		// This notification carries a three-element string array {"true" or "false", platformId,
		// buildTargetName} rather than one of the marker constants.
		String errorInfo = errorsIgnored? "true":"false";  //$NON-NLS-1$//$NON-NLS-2$
		sendChanged( new String[] {errorInfo, platformId, buildTargetName });
	}
	
	/**
	 * Unregisters from the ANE control before disposing it, then removes every observer, so no
	 * notifications follow.
	 */
	public void dispose() 
	{
		if(anePathControl != null)
		{
			anePathControl.removePackagingChangeListener(project, this);
			anePathControl.dispose();
		}
		deleteObservers();
	}
	
	/**
	 * Refreshes ANE data and contents from the given settings. Signing state is reloaded only for
	 * IApolloBuildTargetSettings, but initSigningUI always pushes the fields back into the
	 * widgets.
	 */
	public void initilizeData( IActionScriptBuildTargetSettings settings ) 
	{
		anePathControl.updateBuildSettingsData(settings);
		exportContentControl.refreshInput();
		
    	if ( settings instanceof IApolloBuildTargetSettings)
    		initSigningSettings( (IApolloBuildTargetSettings) settings );

		initSigningUI();
		
	}
		
	protected void createConfigureParameterButton(Composite composite)
	{
		// The button aligns to the end of uiContainer's single-column grid, below the tab folder.
		Button configurePackageButton = new Button(composite, SWT.PUSH);     
		GridData gd1 = new GridData(GridData.HORIZONTAL_ALIGN_END);
		GridLayout gl1 = new GridLayout();
		gl1.marginRight = 5;
		configurePackageButton.setText(Messages.getString("ProjectBuildPackagingUI.viewConfigureLaunchParameter")); //$NON-NLS-1$
		
		configurePackageButton.setLayoutData(gd1);
		
		addConfigureLaunchButtonListener(configurePackageButton);
	}
		
	private void addConfigureLaunchButtonListener(Button configurePackageButton) 
	{
		// Both a click and default selection open the same window.
		configurePackageButton.addSelectionListener(new SelectionListener()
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
	 * Builds the standard parameter list from the retriever and patches it with current UI values.
	 * With no retriever, or an empty result, it uses the empty defaults, and added and edited
	 * parameters come from the same source. Results are stored only on OK with at least one
	 * non-null list.
	 */
	private void showConfigureLaunchParameterWindow()
	{
		ArrayList<ILaunchParameter> standardParameters = null;
		if ( packagingParameterRetriever != null )
		{
			try 
    		{		
				standardParameters = packagingParameterRetriever.getStandardLaunchParamters(getPlatformId(), getBuildTargetName());
				
				ArrayList<String> parameterNames = getStandardParameterNames(standardParameters);			
				
				// The names list is index-parallel to standardParameters, so updateLatestFromUI
				// can find a parameter by name and set the value at the same index.
				updateLatestFromUI( standardParameters, parameterNames );							
			} catch (CoreException e)
			{
				GlobalLog.log( e.getMessage() );
			} catch (IOException e) {
				GlobalLog.log( e.getMessage() );
			}            	
		}
        if (standardParameters == null || standardParameters.size() == 0)
        {
        	standardParameters = getStandardEmptyParameters();        	
        }
    	
		ArrayList<ILaunchParameter> addedParameter = getAddedParameters();
		ArrayList<ILaunchParameter> edittedParameter = getEdittedParameters();
		
		/*
		 * Create Dialog Window to edit the parameter list
		 */
		
		ParameterUI parameterUI = new ParameterUI(getShell(), 
				Messages.getString("ProjectBuildPackagingUI.ConfigureLaunchParameterUITitle"),  //$NON-NLS-1$
				null, standardParameters, addedParameter,
				edittedParameter, isAdditionalParameterSupported(), isAdditionalPackagingSupported() );
        
        if ( packagingParameterRetriever != null )
        {
        	parameterUI.setParameterRetriever(packagingParameterRetriever);
        }

        int retValue = parameterUI.open();
        
        if ( retValue == Window.OK )
        {
        	if ( parameterUI.getNewParameters() != null || parameterUI.getEdittedParameters() != null)
        	{        		
        		setUpdatedParameterInfo(parameterUI.getNewParameters(), parameterUI.getEdittedParameters());        	
        	}
        }
	}
	
	/**
	 * A retriever decides when present. Otherwise additional content is supported only for
	 * PACKAGING parameters, which the LAUNCHING default here does not give.
	 */
	private boolean isAdditionalPackagingSupported() 
	{
		if (packagingParameterRetriever != null)
		{
			return packagingParameterRetriever.isAdditionalPackagingContentSupported();	
		}
		else if (getParameterType() == ParameterType.PACKAGING)
		{
			return true;
		}
		
		return false;
	}

	protected boolean isAdditionalParameterSupported() 
	{
		if (packagingParameterRetriever != null)
		{
			return packagingParameterRetriever.isAdditionalParameterSupported();
		}
		else
			return false;
	}

	/**
	 * Returns an empty list for null input, so indexOf lookups on the names still work.
	 */
	private ArrayList<String> getStandardParameterNames(ArrayList<ILaunchParameter> standardParameters) 
	{
		ArrayList<String> parameterNames = new ArrayList<String>();
		if (standardParameters != null)
		{
			for (ILaunchParameter parameter : standardParameters)
			{
				parameterNames.add(parameter.getName());
			}
			return parameterNames;
		}
		
		return parameterNames;
	}

	/**
	 * Only a changed certificate overwrites -keystore, and only if the standard list contains that
	 * parameter. The ANE control then patches its own parameters.
	 */
	protected void updateLatestFromUI(ArrayList<ILaunchParameter> standardParameters, ArrayList<String> parameterNames) 
	{
		// update the .pfx/.p12 certificate path					
	    if (certificateChanged)
	    {
	    	int index = parameterNames.indexOf("-keystore"); //$NON-NLS-1$
	    	if (index != -1)
	    	{
	    		standardParameters.get(index).setValue(certificatePath);
	    	}	    	
	    }           
	    
	    anePathControl.updateLatestFromUI(standardParameters, parameterNames);
	}

	protected ArrayList<ILaunchParameter> getStandardEmptyParameters()
	{
		return ADLLaunchParameters.getEmptyLaunchParameters();
	}

	private ArrayList<ILaunchParameter> getEdittedParameters() 
	{
		if (packagingParameterRetriever != null)
		{
			return packagingParameterRetriever.getEdittedParameters(getProject(), getPlatformId(), getBuildTargetName());
		}
		else
			return getParameters(ActionscriptBuildTargetSettingsHelper.getModifiedParameters( getProject(), getPlatformId(), 
														getBuildTargetName(), getParameterType()));
	}

	private ArrayList<ILaunchParameter> getAddedParameters() 
	{
		if (packagingParameterRetriever != null)
		{
			return packagingParameterRetriever.getAddedParameters(getProject(), getPlatformId(), getBuildTargetName());
		}
		else
			return getParameters( ActionscriptBuildTargetSettingsHelper.getAddedParameters( getProject(), getPlatformId(), 
														getBuildTargetName(), getParameterType() ));
	}

	/**
	 * Copies the array into a new list. A null array gives null, not an empty list.
	 */
	private ArrayList<ILaunchParameter> getParameters(ILaunchParameter[] parameters) 
	{
		if ( parameters != null )
		{
			ArrayList<ILaunchParameter> addedLaunchParamters = new ArrayList<ILaunchParameter>();
			for ( ILaunchParameter param : parameters )
			{
				addedLaunchParamters.add(param);			
			}
			return addedLaunchParamters;
		}
		return null;
	}

    	
	/**
	 * Writes through the retriever when one is set, otherwise into the build settings working copy
	 * through the helper, under getParameterType.
	 */
	private void setUpdatedParameterInfo(ArrayList<ILaunchParameter> newParameters,
			ArrayList<ILaunchParameter> edittedParameters) 
	{
		if (packagingParameterRetriever != null)
		{
			packagingParameterRetriever.setUpdatedParameterInfo(getProject(), getPlatformId(), getBuildTargetName(),
				newParameters, edittedParameters);
		}
		else
			ActionscriptBuildTargetSettingsHelper.addChangesToBuildSettignsWorkingCopy( getProject(), getPlatformId(), 
										getBuildTargetName(), newParameters, edittedParameters, getParameterType() );
	}
	
	/**
	 * Default kind of parameter for the helper calls. Subclasses may return another ParameterType,
	 * and PACKAGING also enables additional packaging content when no retriever is set.
	 */
	protected ParameterType getParameterType() 
	{
		return ParameterType.LAUNCHING;
	}
	
	/**
	 * When set, the retriever takes over parameter lookup, support flags and saving in the
	 * configure window.
	 */
	public void addPackaginParamterRetriever(IPackagingParameterRetriever paramRetriever)
	{
		this.packagingParameterRetriever = paramRetriever;
	}
}
