package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.wizards.FlexProjectWtpHelper;
import com.adobe.flexbuilder.project.ui.wizards.WtpHelper;
import com.adobe.flexbuilder.ui.widgets.RadioGroup;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.Observable;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;

public class SelectServerTypeControl extends Observable {
	// go url for 'Learn about server technologies'
	private static final String LEARN_SERVERTECH_GOURL = "http://www.vendor.example/go/learn_servertechnologies"; //$NON-NLS-1$
	
	// Constants used by observable to notify of type of event
	public static final Integer ID_SERVER_TYPE = new Integer(1);
	public static final Integer ID_USE_REMOTE_OBJECT = new Integer(2);	
	/**
	 * Has the same value as ID_USE_REMOTE_OBJECT, so observers cannot tell these two events apart
	 * by value; both are compared as Integer objects passed to notifyObservers.
	 */
	public static final Integer ID_JAVA_SRC = new Integer(2);
	
	// controls
	private Combo serverType;
	private Button useRemoteObject;
	private RadioGroup remoteObjectGroup;
	private Button lcdsRemoteObject;
	private Button blazeRemoteObject;
	private Button cfRemoteObject;
	private Button useWTP;
	private boolean projectIsUsingWTP;
	private Text javaSourceFolder;
	private Label javaSourceFolderLabel;
	private Composite serveHelpTextComposite;
	
	// other state	
	private boolean bIsNewProject;
	private Shell parentShell;
	private Composite parentComposite;
	
	public static final int NONE_SELECTED = 0;	
	public static final int ASP_SELECTED = 1;
	public static final int COLDFUSION_SELECTED = 2;
	public static final int JAVA_SELECTED = 3;	
	public static final int PHP_SELECTED = 4;		
	
	private static final String WTP_ERROR = "WTP plugin is not enabled."; //$NON-NLS-1$
	
	/**
	 * Ctor
	 * @param parentShell shell of parent
	 * @param isNewProject TRUE if we are defining controls for a new project page
	 */
	public SelectServerTypeControl(Shell parentShell, boolean isNewProject) {
		bIsNewProject = isNewProject;
		this.parentShell = parentShell;
	}
	
	/**
	 * Helper to fire event.
	 */
	private void fireEvent(Object arg)
	{
		setChanged();
		notifyObservers(arg);
	}
	
	/**
	 * Create the controls for selecting a server type.
	 * @param composite the composite that the controls will be created in
	 */
	public void createServerTypeControls(Composite composite) 
	{
		Group group = new Group(composite, SWT.NONE);
	 	group.setText(FlexProjectUI.getString("wizard.serverType.label")); //$NON-NLS-1$
		GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		group.setLayoutData(data);
		GridLayout layout = new GridLayout(2, false);
		group.setLayout(layout);
		parentComposite = group;
						
		Label serverTypeLabel = new Label(group, SWT.LEFT);
		serverTypeLabel.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.projectServerTypeLabel")); //$NON-NLS-1$
		data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		serverTypeLabel.setLayoutData(data);
				
		serverType = new Combo(group, SWT.READ_ONLY | SWT.BORDER );
		populateServerType();
		serverType.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				applyServerSelection();
			}
		} );
		
		// Initialize the combo with dialog settings
		int sel = NONE_SELECTED ;
		String temp = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.server.type"); //$NON-NLS-1$
		if ( temp != null && temp.length() != 0 ) 
		{
			// The saved value is the combo index stored as text. A non-numeric value throws
			// NumberFormatException. An index outside the item range makes select have no effect.
			sel = Integer.valueOf( temp ).intValue();
		}
		serverType.select(sel);
		// Shows every server type without a scrollbar.
		serverType.setVisibleItemCount(serverType.getItems().length);
     	
		// create the remote objects controls
		createUseRemoteObject(group);
		// set the initial statte
		applyServerSelection();
	}		
	
	/** 
	 * Create remote object radio buttons.
	 */
	private void createUseRemoteObject(Composite composite)
	{
		useRemoteObject = new Button(composite, SWT.CHECK);
		useRemoteObject.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.useRemoteObject")); //$NON-NLS-1$
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		data.horizontalSpan = 2;
		useRemoteObject.setLayoutData(data);
		useRemoteObject.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {				
				applyServerSelection();
			}
		} );
		String useDefaultStr = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.useremoteobject"); //$NON-NLS-1$
		// Remoting defaults to checked when no earlier choice has been saved.
		boolean useDefault = useDefaultStr == null ? true : Boolean.valueOf( useDefaultStr ).booleanValue();
		useRemoteObject.setSelection( useDefault );
		
		// remote object related (group)
		remoteObjectGroup = new RadioGroup(composite);
		data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		data.horizontalSpan = 2;
		// Indents the radio group under the "use remote object" checkbox.
		data.horizontalIndent = 13;
		remoteObjectGroup.setLayoutData(data);
		remoteObjectGroup.setLayout(new GridLayout(1, false));
			
		// use LCDS
		
		useDefaultStr = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.java.uselcds"); //$NON-NLS-1$
		useDefault = useDefaultStr == null ? false : Boolean.valueOf( useDefaultStr ).booleanValue();

		lcdsRemoteObject = remoteObjectGroup.addRadioButton(FlexProjectUI.getString("NewActionScriptProjectWizardPage.remoteObject.lcds")); //$NON-NLS-1$
		lcdsRemoteObject.setSelection( useDefault );
		lcdsRemoteObject.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e ) {
				applyServerSelection();
			}
		} );
		
		// use BLAZE
		useDefaultStr = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.java.useblazeds"); //$NON-NLS-1$
		boolean useBlazeDefault = useDefaultStr == null ? false : Boolean.valueOf( useDefaultStr ).booleanValue();

		blazeRemoteObject = remoteObjectGroup.addRadioButton(FlexProjectUI.getString("NewActionScriptProjectWizardPage.remoteObject.blaze")); //$NON-NLS-1$
		blazeRemoteObject.setSelection( useBlazeDefault);
		blazeRemoteObject.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e ) {
				applyServerSelection();
			}
		} );
		
		// Other: use ColdFusion
		cfRemoteObject = remoteObjectGroup.addRadioButton( FlexProjectUI.getString("NewActionScriptProjectWizardPage.remoteObject.cf") ); //$NON-NLS-1$
		// if lcds or blaze is not selected then select CF remoting
		cfRemoteObject.setSelection( !useDefault && !useBlazeDefault);
		cfRemoteObject.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent e ) {
				applyServerSelection();
			}
		} );
		
		// new project wizard: offer the WTP checkbox, Java source folder and help text
		if ( bIsNewProject ) {
			// if wtp is enabled 
			try {
				if( WtpHelper.isWtpInstalled() ) {
					useWTP = new Button(composite, SWT.CHECK);
					useWTP.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.useWTP")); //$NON-NLS-1$
					data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
					data.horizontalSpan = 2;
					useWTP.setLayoutData(data);		
					useDefaultStr = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.usewtp"); //$NON-NLS-1$
					// WTP defaults to checked when nothing has been saved.
					useDefault = useDefaultStr == null ? true : Boolean.valueOf( useDefaultStr ).booleanValue();
					useWTP.setSelection( useDefault );
					useWTP.addSelectionListener( new SelectionAdapter() {
						public void widgetSelected( SelectionEvent e ) {
							setUseWTP();
							applyServerSelection();
						}
					} );
					
					// if showing useWTP, then show java src text field.                                           
					javaSourceFolderLabel = new Label(composite, SWT.LEFT);
					data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
					data.horizontalIndent = 18;
					javaSourceFolderLabel.setLayoutData(data);
					javaSourceFolderLabel.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.javaSourceFolder")); //$NON-NLS-1$						
					
					javaSourceFolder = new Text(composite, SWT.SINGLE | SWT.BORDER );
					javaSourceFolder.setLayoutData(new GridData( GridData.FILL_HORIZONTAL));
					String temp = FlexBuilderProjectUI.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.java.javasrc"); //$NON-NLS-1$
					// An empty saved value counts as unset, so the folder falls back to "src".
					if ( temp == null || temp.equals( "")) //$NON-NLS-1$
						javaSourceFolder.setText("src"); //$NON-NLS-1$ // only initialize if it hasn't been typed by the user before
					else
						javaSourceFolder.setText(temp);
					javaSourceFolder.addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							// The text is reported as ID_JAVA_SRC, so listeners can revalidate
							// through validateJavaSrcFolder.
							fireEvent( ID_JAVA_SRC );
						}						
					});
					
					// existing projects cannot change the Java source folder
					if (!bIsNewProject) {
						javaSourceFolderLabel.setEnabled(false);
						javaSourceFolder.setEnabled(false);
					}
				} 
			} catch ( CoreException e ) {
				// When the WTP check fails, the failure is logged and reported in a dialog. The
				// WTP controls are then never created, and useWTP stays null.
				FlexBuilderProjectUI.log( WTP_ERROR, e ); 
				showWTPErrorMessage(e.getMessage()); 
			}			
			
			serveHelpTextComposite = new Composite(composite, SWT.NONE);
			serveHelpTextComposite.setLayout(new GridLayout(2, false));
			data = new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalSpan = 2;
			serveHelpTextComposite.setLayoutData(data);
								
			Label image = new Label(serveHelpTextComposite, SWT.LEFT);
			GridData data4 = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.GRAB_VERTICAL);
			data4.verticalAlignment = SWT.CENTER;
			image.setLayoutData(data4);
			image.setImage(FlexImageDatabase.get("/icons/project/C_Tips_m.png")); //$NON-NLS-1$
			
			FormText hint = new FormText( serveHelpTextComposite, SWT.WRAP);
			GridData data5 = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL);
			data5.widthHint = 300;
			hint.setLayoutData(data5);
			hint.addHyperlinkListener( new IHyperlinkListener() {				
				public void linkActivated( HyperlinkEvent e ) {
					// The go URL is localized before it is opened in the system browser.
					Program.launch(LocalizationUtil.localizeGoURL( LEARN_SERVERTECH_GOURL ));
				}
				public void linkEntered( HyperlinkEvent e ) {
				}
				public void linkExited( HyperlinkEvent e ) {
				}				
			} );
					
			hint.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.serverHelpTip"), true, false); //$NON-NLS-1$		
			
			// force WTP-related sections to be updated in the dialog
			setUseWTP();			
		} 
	}
	
	/**
	 * Requirement is:
	 * 'When the user selects a server technology from the combobox,
	 * enable the 'Use remote object access service' checkbox below.'
	 */
	private void applyServerSelection() {
		setUseRemoteControlsEnablement();
		// Passes a null argument, so observers treat this as a general change and not as an ID_*
		// event.
		fireEvent(null);
	}
	
	/**
	 * Enable/disable controls that show/hide the remoting radio selection.
	 * 
	 * Requirement was:
	 * 'When the user selects a server technology from the combobox, enable the
	 *  'Use remote object access service' checkbox below.'
	 */
	protected void setUseRemoteControlsEnablement() {
		boolean useRemote = false;
		// Index 2 is COLDFUSION_SELECTED and index 3 is JAVA_SELECTED; only these two server types
		// offer remote object access. This relies on the combo order set in populateServerType.
		if ( serverType.getSelectionIndex() == 2 || serverType.getSelectionIndex() == 3 )
			useRemote = true;
				
		useRemoteObject.setEnabled(useRemote);
		remoteObjectGroup.setEnabled(useRemote && useRemoteObject.getSelection());	
		lcdsRemoteObject.setEnabled(useRemote && useRemoteObject.getSelection());			
		blazeRemoteObject.setEnabled(useRemote && useRemoteObject.getSelection());	
		
		// enable/disable Other: ColdFusion
		if ( serverType.getSelectionIndex() == 2) {
			cfRemoteObject.setEnabled(useRemote && useRemoteObject.getSelection());
			// Keeps ColdFusion remoting as the fallback choice. It is selected only while remoting
			// is checked and neither LCDS nor BlazeDS is selected.
			cfRemoteObject.setSelection( useRemoteObject.getSelection() && !(lcdsRemoteObject.getSelection() || blazeRemoteObject.getSelection()));
		}
		else {
			cfRemoteObject.setSelection(false);
			cfRemoteObject.setEnabled(false);
		}
		
		// For Java (index 3) the ColdFusion radio is always cleared above. So when BlazeDS is also
		// off, LCDS becomes the selection whenever remoting is checked and enabled. This keeps one
		// radio selected in the group.
		if ( (!cfRemoteObject.getSelection() || serverType.getSelectionIndex() == 3) && !blazeRemoteObject.getSelection() )
			lcdsRemoteObject.setSelection(useRemoteObject.getSelection() && useRemoteObject.getEnabled());
		
		// if java is selected, then show and enable the using appserver	
		boolean visible = serverType.getSelectionIndex() == 3;		
		
		// useWTP, javaSourceFolder and javaSourceFolderLabel are created together, and only for a
		// new project with WTP installed. A null useWTP therefore means all three are absent.
		if ( useWTP != null ) {
			useWTP.setVisible(visible);
			javaSourceFolder.setVisible(visible);
			javaSourceFolderLabel.setVisible(visible);
		}
		
		// reflow the dialog
		if( parentComposite != null ) {
			// Layout runs with redraw suspended, so showing or hiding controls does not flicker
			// while the group reflows.
			parentComposite.setRedraw(false);
			parentComposite.layout();
			parentComposite.setRedraw(true);
		}
	}
	/**
	 * Populate the server type combo with the known server types
	 */
	private void populateServerType() {
		if(serverType == null)
			return;
		
		// Each entry is inserted at its *_SELECTED index. The combo index and these constants must
		// stay in step, because getServerType, setServerType and the stored dialog setting all
		// depend on them.
		serverType.add(FlexProjectUI.getString("NewActionScriptProjectWizardPage.projectServerTypeLabel.none"), NONE_SELECTED); //$NON-NLS-1$
		serverType.add(FlexProjectUI.getString("NewActionScriptProjectWizardPage.projectServerTypeLabel.asp"), ASP_SELECTED); //$NON-NLS-1$
		serverType.add(FlexProjectUI.getString("NewActionScriptProjectWizardPage.projectServerTypeLabel.coldfusion"), COLDFUSION_SELECTED); //$NON-NLS-1$
		
		serverType.add(FlexProjectUI.getString("NewActionScriptProjectWizardPage.projectServerTypeLabel.java"), JAVA_SELECTED); //$NON-NLS-1$			
		serverType.add(FlexProjectUI.getString("NewActionScriptProjectWizardPage.projectServerTypeLabel.php"), PHP_SELECTED); //$NON-NLS-1$
	}	
	
	/**
	 * Set the against wtp checkbox.
	 */
	public void setUseWTP() {
		// only created when WTP is installed and this is a new project
		if( javaSourceFolderLabel == null )
			return;
		
		// The source folder is editable only while WTP is both checked and enabled.
		// setDefaultUseWTP disables the checkbox, which locks the folder.
		javaSourceFolder.setEnabled(useWTP.getSelection() && useWTP.getEnabled());
		javaSourceFolderLabel.setEnabled(useWTP.getSelection() && useWTP.getEnabled());
	}
	
	/**
	 * Set the use WTP checkbox.
	 * 
	 * @param hasWTPNatures Defaults to TRUE when the project already has WTP Java natures enabled, else it's FALSE
	 */
	public void setDefaultUseWTP( boolean hasWTPNatures ) {
		
		if(useWTP == null )
			return;
		
		useWTP.setSelection( hasWTPNatures );
		// For an existing project the WTP choice follows the project's natures and cannot be
		// changed here.
		useWTP.setEnabled(false);
	
		setUseWTP();
		applyServerSelection();
	}
	
	public boolean useLcds() {
		if ( lcdsRemoteObject != null ) {
			if ( useRemoteObject() && lcdsRemoteObject.getSelection() )
				return true;
			return false;
		} else {
			return false;
		}
	}
	
	public boolean useBlazeDs() {
		if ( blazeRemoteObject != null ) {
			if ( useRemoteObject() && blazeRemoteObject.getSelection() )
				return true;
			return false;
		} else {
			return false;
		}
	}
	
	public boolean useRemoteObject() {
		if ( useRemoteObject != null ) {
			// A disabled checkbox counts as not using remoting, even when it is checked. This
			// happens for server types other than ColdFusion and Java.
			if ( useRemoteObject.isEnabled() && useRemoteObject.getSelection() )
				return true;
			else
				return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Select the ColdFusion remoting option and deselect LCDS and BlazeDS.
	 */
	public void setUseCfRemoteObject(boolean value) {
		if ( cfRemoteObject != null && !cfRemoteObject.isDisposed() ) {
			// The value argument is ignored; this always selects the ColdFusion option.
			// lcdsRemoteObject and blazeRemoteObject are assumed to exist whenever cfRemoteObject
			// does, since they are created together.
			cfRemoteObject.setSelection(true);
			lcdsRemoteObject.setSelection(false);
			blazeRemoteObject.setSelection(false);
		}		
	}
	
	/**
	 * Is WTP being used?
	 * @return boolean if WTP is being used
	 */
	public boolean useWTP() 
	{
		// If this is a new project then we will be given the controls.
		if (bIsNewProject) {
			if ( useWTP != null)
				return useWTP.getSelection();
			else
				return false;
		} 
		
		// this is for an existing project, check whether it is using WTP
		else {
			// For an existing project, this is set only by initializeFromSettings when the project
			// has WTP facets. Otherwise it stays false.
			return projectIsUsingWTP;
		}
	}
	
	/**
	 * Get the Java Source folder.
	 * 
	 * @return Java source fold
	 */
	public String getJavaSourceFolder() {
		// Returns null when there is no source folder field, or when it is disabled and WTP is not
		// in use. The text is trimmed, so "  src " yields "src".
		if ( (javaSourceFolder != null ) && ( javaSourceFolder.isEnabled() || useWTP() ) )
			return javaSourceFolder.getText().trim();	
		else
			return null;
	}
	
	/**
	 * Get the current selection within the server type.
	 * 
	 * @return Integer representing the selection type
	 */
	public int getServerTypeSelection() {	
		return serverType.getSelectionIndex();	
	}	
	
	/**
	 * Get the server type
	 * @return FlexServerType representing the selected type
	 */
	public FlexServerType getServerType() {	
		FlexServerType type = FlexServerType.NO_SERVER;		
		switch ( serverType.getSelectionIndex() ) {
			case NONE_SELECTED:
				type = FlexServerType.NO_SERVER;
				break;												
			case ASP_SELECTED:
				type = FlexServerType.ASP_SERVER;				
				break;						
			case COLDFUSION_SELECTED:
				// see if we have coldfuison remoting selected 
				if ( useRemoteObject() ) 
					type = FlexServerType.CF_SERVER;				
				else
					type = FlexServerType.CF_NO_REMOTE_SERVER;
				break;		
			case PHP_SELECTED:
				type = FlexServerType.PHP_SERVER;
				break;			
			// Covers JAVA_SELECTED, and also -1 when nothing is selected. The checks run in order:
			// WTP gives J2EE, then LCDS or BlazeDS gives ENTERPRISE, and anything else gives JSP.
			default:
				// If we are using WTP, then we use the generic JavaWeb server type vs the plain JSP one.
				if ( useWTP() ) {
					type = FlexServerType.J2EE_SERVER;
					break;
				}
				// If LCDS or BlazeDS is used, then we use the enterprise server type
				else if ( useLcds() || useBlazeDs() ) {
					type = FlexServerType.ENTERPRISE_SERVER;
					break;
				}
				// otherwise default it to a Java
				else {
					type = FlexServerType.JSP_SERVER;
					break;
				}
		}	
		return type;
	}

	/**
	 * Select the combo entry matching the given server type
	 * @param type FlexServerType to set
	 */
	private void setServerType(FlexServerType type) {	
		
		// Every type not named below, such as J2EE, ENTERPRISE or JSP, maps to the Java entry.
		int selection = NONE_SELECTED;
		// if FlexServerType.NO_SERVER
		if( type.equals(FlexServerType.NO_SERVER) )
			selection = NONE_SELECTED;
		// if FlexServerType.PHP
		else if( type.equals(FlexServerType.PHP_SERVER) )
			selection = PHP_SELECTED;
		// if FlexServerType.ASP
		else if( type.equals(FlexServerType.ASP_SERVER) )
			selection = ASP_SELECTED;
		// if FlexServerType.CF_SERVER || FlexServerType.CF_NO_REMOTE_SERVER
		else if( type.equals(FlexServerType.CF_SERVER) || type.equals( FlexServerType.CF_NO_REMOTE_SERVER) )
			selection = COLDFUSION_SELECTED;
		// everything unchecked is FlexServerType.JSP or similar				
		else
			selection = JAVA_SELECTED;
		
		// set the selection index
		serverType.select(selection);
	}	
	
	/**
	 * Display an error message dialog when WTP plugin is not found.
	 */
	private void showWTPErrorMessage(String message) {
		MessageDialog.openError(parentShell, FlexProjectUI.getString("wizard.wtp.error.MessageDialogLabelError"), message); //$NON-NLS-1$
	}	
	
	/**
	 * Validate the Java source folder path.
	 */
	public IStatus validateJavaSrcFolder() {
		// check the java source folder name
		if ( (javaSourceFolder != null ) && ( javaSourceFolder.isEnabled() || useWTP() ) ) {
			IPath path = new Path(javaSourceFolder.getText().trim());
			IStatus status;
			// Absolute paths are rejected; the folder must be relative to the project.
			if ( path.isAbsolute() ) {
				String msg = FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.javaSrcInvalid"); //$NON-NLS-1$
				return FlexBuilderProjectUI.createErrorStatus(msg, null);
			}
			status = Status.OK_STATUS;
			//validate the segment names in the path
			for (String segment : path.segments()) {
				// Stops at the first invalid segment, so that segment's failure status is kept for
				// the check below. An empty path has no segments and passes.
				status = ResourcesPlugin.getWorkspace().validateName(segment, IResource.FOLDER);
				if (!status.isOK())
					break;
			}
			if ( !status.isOK() ) {
				String msg = FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.javaSrcInvalid"); //$NON-NLS-1$
				return FlexBuilderProjectUI.createErrorStatus(msg, null);
			}
		}		
		return Status.OK_STATUS;
	}	
	
	/**
	 * Set the initial settings of feature switches for the existing project
	 * @param settings settings of the existing project
	 * @param project the existing project, may be null
	 */
	public void initializeFromSettings(IFlexProjectSettings settings, IProject project) {
		
		FlexServerType type = settings.getFlexServerType();
		setServerType(type);
		
		if( type.equals( FlexServerType.J2EE_SERVER ) ) {
			// The remote object checkbox can be checked only when a Flex WAR location is set and
			// feature 4 is present. The BlazeDS radio then picks whichever case LCDS does not
			// cover.
			boolean haveFlexWar = settings.getFlexWarLocation() != null && settings.getFlexWarLocation().length() > 0;
			useRemoteObject.setSelection( haveFlexWar && settings.hasServerFeatures( 4 ) );
			lcdsRemoteObject.setSelection( settings.hasServerFeatures( 6 ) );
			blazeRemoteObject.setSelection( useRemoteObject.getSelection() && !lcdsRemoteObject.getSelection() );

			try {
				// A null project, or a failed facet lookup, leaves projectIsUsingWTP at its
				// previous value.
				if ( project != null && FlexProjectWtpHelper.hasWtpFacets( project )) {
					projectIsUsingWTP = true;
				}
			}
			catch( CoreException e ) {
				// leave projectIsUsingWTP unchanged
			}
		} 
		else if( type.equals( FlexServerType.ENTERPRISE_SERVER ) ) {
			useRemoteObject.setSelection( settings.hasServerFeatures( 4 ) );
			// LCDS takes priority over BlazeDS when both features are present. When neither is
			// present, remoting is turned off.
			if ( settings.hasServerFeatures( 6 ) ) {
				lcdsRemoteObject.setSelection(true);
				blazeRemoteObject.setSelection(false);
			}
			else if ( settings.hasServerFeatures( 4 ) ){
				blazeRemoteObject.setSelection(true);
				lcdsRemoteObject.setSelection(false);
			} else {
				useRemoteObject.setSelection(false);
			}
		}
		// JSP Server
		else if( type.equals( FlexServerType.JSP_SERVER ) ) {
			useRemoteObject.setSelection( false );
		} 
		else if( type.equals( FlexServerType.CF_NO_REMOTE_SERVER ) ) {
			useRemoteObject.setSelection( false );
		} 
		else if( type.equals( FlexServerType.CF_SERVER ) ) {
			// For ColdFusion, the remoting checkbox follows feature 8 only. The radio priority
			// below is LCDS, then BlazeDS, then CF.
			useRemoteObject.setSelection( settings.hasServerFeatures( 8 ) );
			
			if ( settings.hasServerFeatures( 6 ) ) {
				lcdsRemoteObject.setSelection(true);
				blazeRemoteObject.setSelection(false);
				cfRemoteObject.setSelection(false);
			}
			else if ( settings.hasServerFeatures( 4 ) ){
				blazeRemoteObject.setSelection(true);
				lcdsRemoteObject.setSelection(false);
				cfRemoteObject.setSelection(false);
			} 
			else if (settings.hasServerFeatures( 8 )) {
				blazeRemoteObject.setSelection(false);
				lcdsRemoteObject.setSelection(false);
				cfRemoteObject.setSelection(true);				
			}
			else {
				useRemoteObject.setSelection(false);
			}
		}

		// The stored selections are set first. The enablement pass then runs and may change them:
		// for example, CF is cleared for Java, and LCDS is chosen when no radio is selected.
		setUseRemoteControlsEnablement();
		// Tells observers that the server type was loaded from the settings, as opposed to the
		// null argument sent for user edits.
		fireEvent( ID_SERVER_TYPE );
	}
}
