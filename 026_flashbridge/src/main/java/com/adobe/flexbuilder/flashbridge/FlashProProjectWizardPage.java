/*
 * Collects a target FLA or XFL path and, when a new project is being created, a project directory,
 * and decides whether the wizard may finish. Each edit to a text field updates that field's cached
 * string and error code, then calls validatePage, which turns that state into a message, an error
 * and the page-complete flag. While the default-location box is checked, an accepted FLA makes
 * setLocationFromTargetFLA write the workspace default plus a name taken from the FLA into the
 * location field, and that field's own listener then validates it. When Flash Pro is not
 * installed, the controls are disabled and the page stays incomplete.
 */
package com.adobe.flexbuilder.flashbridge;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class FlashProProjectWizardPage extends WizardPage implements ModifyListener, IFlashProTargetFLAWizardPage
{
    private Text targetFLAText;
    /**
     * Holds the accepted target path, or null while the field's text is not an existing .fla or
     * .xfl file; getTargetFLA hands this value to the wizard.
     */
    private String targetFLATextStr;
    /**
     * One of the TARGETFLATEXT_ codes; isPageComplete and canFlipToNextPage accept only
     * TARGETFLATEXT_ERROR_NONE.
     */
    private int targetFLATextError;
    private Label targetFLALabel;
    private Button targetFLABrowseButton;
    
    /**
     * True in create-new-project mode. When false, the location group is never built and its
     * widget fields stay null.
     */
    private boolean showLocationControls;
    private Text locationText;
    private String locationTextStr;
    /**
     * The location listener sets this together with locationTextErrorType. False means the path is
     * usable. When true, the type picks the message in validatePage, and LOCTEXT_WARN_CREATE still
     * counts as acceptable because it marks a default directory that will be created.
     */
    private boolean locationTextHasError;
    private int locationTextErrorType;
    private Label locationLabel;
    private Button locationBrowseButton;
    private Button locationUseFLAParentButton;
    
    /**
     * Mirrors the last value passed to setPageComplete, so isPageComplete can combine it with the
     * field error state.
     */
    private boolean pageIsComplete;
    private boolean flashProIsInstalled;
    
    private static final int LOCTEXT_ERROR_DEFAULT = 0;
    private static final int LOCTEXT_ERROR_ALREADYUSED = 1;
    private static final int LOCTEXT_WARN_CREATE = 2;

    private static final int TARGETFLATEXT_ERROR_NONE = 0;
    private static final int TARGETFLATEXT_ERROR_DEFAULT = 1;
    private static final int TARGETFLATEXT_ERROR_PARENT = 2;
    
    /**
     * locationIsAlreadyUsed compares typed directories against these projects' locations; when
     * this is null, that check is skipped.
     */
    private IProject[] existingProjects;
    
    public FlashProProjectWizardPage(boolean showLocationControls)
    {
        super(FlashProProjectUtils.getString("wizardPageName")); //$NON-NLS-1$
        
        initialize(showLocationControls);
    }

    public FlashProProjectWizardPage(boolean showLocationControls, String pageName, String title, ImageDescriptor titleImage)
    {
        super(pageName, title, titleImage);

        initialize(showLocationControls);
    }
    
    /**
     * Shared by both constructors. Without location controls the location starts free of errors,
     * so only the FLA field can block the page; with them, both fields start in error until the
     * user supplies values.
     */
    protected void initialize(boolean showLocationControls)
    {
        this.showLocationControls = showLocationControls;
        
        // initially, there "is an error", but field is not clear until we modifyText().
        this.targetFLATextError = TARGETFLATEXT_ERROR_DEFAULT;
        
        this.locationTextHasError = showLocationControls;
        this.locationTextErrorType = LOCTEXT_ERROR_DEFAULT;
        
        this.pageIsComplete = false;
        
        // NOTE: this does NOT get updated while wizard is running,
        // so don't use it when page is asking wizard's initial OK status).
        existingProjects = FlashProProjectUtils.getProjects(null);
        
        // get "is FlashPro installed" value once
        flashProIsInstalled = FlashBridgePlugin.getDefault().getFlashProInstalled();
    }
    
    /**
     * Lets a caller preset the FLA before the controls exist; createControlGroups later copies the
     * string into the text field. The error code is not touched here, so it stays at its default
     * until modifyText accepts the text.
     */
    public void initTargetFLA(String targetFLA)
    {
        targetFLATextStr = targetFLA;
        
        validatePage();
    }

    public String getTargetFLA()
    {
        return targetFLATextStr;
    }

    /**
     * Returns an empty string or null unless the location listener or setLocationFromTargetFLA has
     * stored a path.
     */
    public String getLocation()
    {
		return locationTextStr;
	}

    public void createControl(Composite parent)
    {
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        composite.setFont(parent.getFont());
        
        initializeDialogUnits(composite);

        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        composite.setLayout(new GridLayout(3, false));

        createControlGroups(composite);

        Dialog.applyDialogFont(composite);
        
        if (!flashProIsInstalled)
             composite.setEnabled(false);
        
        // The initialize flag keeps an empty FLA field from showing an error on a freshly opened
        // page.
        validatePage(true);
        
        // always keyboard focus on TargetFLA field, if we can get it.
        targetFLAText.setFocus();

		// set F1 help        
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.NewFlashProProjectWizard"); //$NON-NLS-1$
    }

    protected void createControlGroups(final Composite parent)
    {
        GridLayout parentLayout = new GridLayout(3, false);
        parent.setLayout(parentLayout);

        createFLAGroup(parent);
        
        createProjectLocationGroup(parent);

        // If user entered Target FLA before call to createControl(),
        // then copy string to GUI now.
        if (targetFLATextStr != null && targetFLATextStr.length() > 0)
        {
        	// Setting the text fires modifyText, which checks the preset path and may also fill in
        	// the location.
        	targetFLAText.setText(targetFLATextStr);
        }
    }

    protected void createFLAGroup(Composite parent) 
    {
        targetFLALabel = new Label(parent, SWT.LEFT);
        targetFLALabel.setText(FlashProProjectUtils.getString("wizardTargetFLALabel")); //$NON-NLS-1$
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        targetFLALabel.setLayoutData(gd);
        
        targetFLAText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        targetFLAText.setLayoutData(gd);
        // The page itself is the listener, so every edit of this field runs modifyText.
        targetFLAText.addModifyListener(this);
        
        targetFLABrowseButton = new Button(parent, SWT.PUSH);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        targetFLABrowseButton.setLayoutData(gd);
        targetFLABrowseButton.setText(FlexProjectUI.getString("wizard.browseButton.desc")); //$NON-NLS-1$
        targetFLABrowseButton.addSelectionListener(new SelectionAdapter() 
        {
				public void widgetSelected(SelectionEvent event) 
				{
					browseForTargetFLA();
				}
			}
		);

		// The widgets are created either way but stay disabled when Flash Pro is missing.
		targetFLABrowseButton.setEnabled(flashProIsInstalled);
		targetFLALabel.setEnabled(flashProIsInstalled);
		targetFLAText.setEnabled(flashProIsInstalled);
    }
    
    /**
     * In add-nature mode nothing is built here and the location widget fields stay null;
     * setLocationFromTargetFLA checks the checkbox for null before it touches them.
     */
    protected void createProjectLocationGroup(Composite parent) 
    {
		if (!showLocationControls)
		{
			return;
		}
		
        /*
		 * Create group.
		 */
		Group projectLocGroup = new Group(parent, SWT.NONE);
		projectLocGroup.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.projectContentsGroup"));
		projectLocGroup.setEnabled(flashProIsInstalled);
		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		gd.verticalIndent = 6;
		projectLocGroup.setLayoutData(gd);
		
        GridLayout parentLayout = new GridLayout(3, false);
        projectLocGroup.setLayout(parentLayout);
		
        // Create checkbox for "Use default location".
        locationUseFLAParentButton = new Button(projectLocGroup, SWT.CHECK);
        // Starts checked, so by default the location text is disabled and filled in from the FLA.
        locationUseFLAParentButton.setSelection(true);
        locationUseFLAParentButton.setText(FlashProProjectUtils.getProjectString("wizard.projectLocation.defaultLocation")); //$NON-NLS-1$
        
        gd = new GridData();
        gd.horizontalSpan = 3;
        locationUseFLAParentButton.setLayoutData(gd);
        locationUseFLAParentButton.addSelectionListener
        (
            new SelectionAdapter() 
            {
                public void widgetSelected(SelectionEvent event) 
                {
                    // Unchecking only enables the field; checking it again overwrites the field
                    // from the FLA.
                    setLocationControlsEnablement();
                    setLocationFromTargetFLA();
                }
            }
        );
        
		// Create location label.
        locationLabel = new Label(projectLocGroup, SWT.LEFT);
        locationLabel.setText(FlashProProjectUtils.getString("wizardLocationLabel")); //$NON-NLS-1$
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        locationLabel.setLayoutData(gd);
        
        // Create location text.
        locationText = new Text(projectLocGroup, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        locationText.setLayoutData(gd);
        locationText.addModifyListener
        (
            new ModifyListener()
            {
                public void modifyText(ModifyEvent event) 
                {
                	// Rebuilds all three location fields on each edit, starting from "error,
                	// default type". An existing directory that no project uses is accepted, and
                	// an existing directory that is some project's location gets
                	// LOCTEXT_ERROR_ALREADYUSED. A missing path is stored with LOCTEXT_WARN_CREATE
                	// only if it matches the default path. Anything else, such as an existing
                	// plain file or any other missing path, keeps the default error and an empty
                	// string.
                	String locStr = locationText.getText();
                    

                	// set defaults
                	locationTextStr = ""; //$NON-NLS-1$
                	locationTextHasError = true;
                    locationTextErrorType = LOCTEXT_ERROR_DEFAULT;
             	
                	if (locStr != null && locStr.length() > 0) // if location field not blank
                	{
	                    Path locPath = new Path(locStr);
	                    if (locPath != null)
	                    {
		                    File locFile = locPath.toFile();
		                    if (locFile != null)
		                    {
		                        if (locFile.isDirectory()) // if location field points to an already-existing directory
		                        {
		                            if (locationIsAlreadyUsed(locPath)) // if directory is already used by another AS project
		                            {
		                                // input of an AS project location which is already a project -- ERROR!
		                                locationTextErrorType = LOCTEXT_ERROR_ALREADYUSED;
		                            }
		                            else
		                            {
		                                // existing directory not used by another project -- no error
		                                locationTextStr = locStr;
		                                locationTextHasError = false;
		                            }
		                        }
		                        else if (!locFile.exists()) // if location does not exist -- we might have to warn the user
		                        {
		                            // A not-yet-existing directory is accepted only if it is the default, marked as "will be created".
		                            IPath defaultPath = getDefaultProjectParentPath(true);
		                            // With default location D and an FLA that yields project name
		                            // N, only the OS form of D/N passes here, compared without
		                            // regard to case; any other missing directory is rejected.
		                            if (locStr.equalsIgnoreCase(defaultPath.toOSString()))
		                            {
		                                locationTextStr = locStr;
		                                locationTextErrorType = LOCTEXT_WARN_CREATE;
		                            }
		                        }
		                    }
	                	}
	                }

                	// Runs for every outcome, so the message and completeness always match the new
                	// location state.
                	validatePage();
                }
            }
        );
        
        // Create location browse button.
        locationBrowseButton = new Button(projectLocGroup, SWT.PUSH);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        locationBrowseButton.setLayoutData(gd);
        locationBrowseButton.setText(FlexProjectUI.getString("wizard.browseButton.desc")); //$NON-NLS-1$
        locationBrowseButton.addSelectionListener
        (
            new SelectionAdapter() 
            {
                public void widgetSelected(SelectionEvent event) 
                {
                    browseForProjectLocation();
                }
            }
        );

        // Set the location controls' enabled states.
        setLocationControlsEnablement();
    }
	
    /**
     * Leaves the text, label and browse button enabled only when the box is unchecked and Flash
     * Pro is installed; the checkbox itself depends only on installation.
     */
    protected void setLocationControlsEnablement()
    {
        boolean enabled = !(locationUseFLAParentButton.getSelection()) && flashProIsInstalled;
        locationLabel.setEnabled(enabled);
        locationText.setEnabled(enabled);
        locationBrowseButton.setEnabled(enabled);
        locationUseFLAParentButton.setEnabled(flashProIsInstalled);
    }
    
    /**
     * The filter shows .fla and .xfl files together. The dialog starts in the known project
     * location, if there is one. Setting the text runs modifyText; a cancelled dialog returns null
     * and leaves the field as it was.
     */
    protected void browseForTargetFLA()
    {
        FileDialog dialog = new FileDialog(getShell());
        dialog.setText("Select Target FLA File"); //$NON-NLS-1$
		String[] exts = {"*.fla;*.xfl"}; //$NON-NLS-1$
		dialog.setFilterExtensions(exts);
        IPath projectLocation = getProjectLocation(false);
        if (projectLocation != null)
        {
            String initialDir = projectLocation.toOSString();
            dialog.setFilterPath(initialDir);
        }
        String newLocation = dialog.open();
        if (newLocation != null && targetFLAText != null && !targetFLAText.isDisposed())
        {
            targetFLAText.setText(newLocation);
        }
    }

    /**
     * Picks a directory the same way; putting it in the field fires the location listener, which
     * validates it.
     */
    protected void browseForProjectLocation()
    {
        DirectoryDialog dialog = new DirectoryDialog(getShell());
        dialog.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.projectLocationSelectionDialogTitle")); //$NON-NLS-1$
        dialog.setMessage(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.location.directory.message")); //$NON-NLS-1$
        IPath projectLocation = getProjectLocation(false);
        if (projectLocation != null)
        {
            String initialDir = projectLocation.toOSString();
            dialog.setFilterPath(initialDir);
        }
        String newLocation = dialog.open();
        if (newLocation != null && locationText != null && !locationText.isDisposed())
        {
            locationText.setText(newLocation);
        }
    }

    /**
     * Looks first at an existing project's location from the wizard, then at an accepted location
     * text, then, if getDefault is set, at the workspace default without a project name. A
     * location marked LOCTEXT_WARN_CREATE still has its error flag set, so it is skipped here.
     */
    protected IPath getProjectLocation(boolean getDefault)
    {
        FlashProProjectWizard wizard = null;
        IWizard parentWizard = getWizard();
        if (parentWizard instanceof FlashProProjectWizard)
            wizard = (FlashProProjectWizard)parentWizard;
        IPath path = (wizard != null)? wizard.getASProjectLocation() : null;
        if (path != null)
            return path;
        
        if (!locationTextHasError && locationTextStr != null && locationTextStr.length() > 0)
        {
            return new Path(locationTextStr);
        }
        return getDefault? getDefaultProjectParentPath(false) : null;
    }
    
    /**
     * When no FLA is accepted, the bare workspace default is returned even if includeProjectName
     * is true.
     */
    protected IPath getDefaultProjectParentPath(boolean includeProjectName)
    {
        IPath defaultPath = FlexProjectCore.getDefaultProjectLocation();
        if (includeProjectName && targetFLATextStr != null && targetFLATextStr.length() > 0)
        {
            String defaultProjName = FlashProProjectUtils.getProjectNameFromTargetFLA(targetFLATextStr);
            defaultPath = defaultPath.append(defaultProjName);
        }
        return defaultPath;    
    }
    
    /**
     * Listener for the FLA field only. On success it stores the text, clears the error and pushes
     * the derived location before it validates; that location update can fire the location
     * listener, which validates first.
     */
    public void modifyText(ModifyEvent e)
    {
        // Accept the target FLA only if it names an existing .fla or .xfl file.
        String loc = targetFLAText.getText();
        if (loc != null && loc.length() > 0 && FlashProProjectUtils.endsWithFlaOrXfl(loc))
        {
	        File locFile = new File(loc);
	        if (locFile.exists())
	        {
	            targetFLATextStr = targetFLAText.getText();
	            targetFLATextError = TARGETFLATEXT_ERROR_NONE;
				
				// The default project location follows the selected target FLA.
                setLocationFromTargetFLA();

                validatePage();
	            return;
	        }
        }

        // we have failed to purify our string; null it and set error'd
        targetFLATextStr = null;
        targetFLATextError = TARGETFLATEXT_ERROR_DEFAULT;
        validatePage();
    }
    
    protected void validatePage()
    {
        validatePage(false);
    }
    
    /**
     * Checks run in order and the first failure wins: Flash Pro missing, the FLA's folder
     * containing the location or the workspace, an invalid FLA, an invalid location, then
     * project-description validity and a keyword name. Each check overrides the hopeful state set
     * below, so a run that passes every check leaves the initial message and a complete page.
     */
    protected void validatePage(boolean initialize)
    {
        if (!flashProIsInstalled)
        {
            setMessage(null);
            setErrorMessage(FlashProProjectUtils.getExternalEditorsString("BridgeTalk.error.appNotInstalled")); //$NON-NLS-1$
            setPageComplete(false);
            return;
        }
        
        // Set in hope of success; any check below that fails replaces the message, the error and
        // the completeness.
        this.setMessage(showLocationControls? FlashProProjectUtils.getString("wizardInitialMessageForNew") : FlashProProjectUtils.getString("wizardInitialMessageForNature")); //$NON-NLS-1$ //$NON-NLS-2$
    	this.setErrorMessage(null);
    	this.setPageComplete(true);
    	
        // refuse if the project location or the workspace lies under the target FLA's directory
		if (targetFLATextError == TARGETFLATEXT_ERROR_NONE && targetFLATextStr != null && targetFLATextStr.length() > 0)
		{
	        File locFile = new File(targetFLATextStr);
	        if (locFile.exists())
	        {
	            IPath locFileParentPath = new Path(locFile.getParent());
	            IPath locationPath = (locationTextStr != null)? new Path(locationTextStr) : null; // NOTE: locationPath may not exist yet, which is OK
	            IPath workspacePath = FlexProjectCore.getDefaultProjectLocation();
	            
	            // Because && binds before ||, this reads (location under the FLA's folder) or
	            // (workspace under it). With FLA C:/art/game.fla the parent is C:/art: a location
	            // C:/art/game is refused, while C:/art itself passes because the segment counts
	            // are equal. The workspace test has no count check, so a workspace equal to or
	            // inside C:/art is refused.
	            if (locationPath != null && locFileParentPath.isPrefixOf(locationPath) && locFileParentPath.segmentCount() < locationPath.segmentCount() ||
	            	locFileParentPath.isPrefixOf(workspacePath))
	            {
	    	    	this.setMessage(null);
	                this.setErrorMessage(FlashProProjectUtils.getString("wizardTargetFLAParentErrorMessage")); //$NON-NLS-1$
	                this.setPageComplete(false);
	                return;
	            }
	        }
		}

		// block (except initialize-page) if illegal Target FLA path is supplied
        if (targetFLATextError != TARGETFLATEXT_ERROR_NONE)
        {
            // During createControl the FLA error message is held back. The page was already marked
            // complete above, but isPageComplete still returns false because targetFLATextError is
            // not TARGETFLATEXT_ERROR_NONE.
            if (initialize) 
            	return;
            
        	this.setMessage(null);
            this.setErrorMessage(FlashProProjectUtils.getString("wizardTargetFLAErrorMessage")); //$NON-NLS-1$
            this.setPageComplete(false);
            return;
        }

        // block if the project location has an error other than "will be created"
        if (locationTextHasError && locationTextErrorType != LOCTEXT_WARN_CREATE)
        {
        	this.setMessage(null);

            boolean pageIsComplete = false;
            if (locationTextErrorType == LOCTEXT_ERROR_ALREADYUSED)
            {
                this.setErrorMessage(FlashProProjectUtils.getString("wizardLocationErrorMessageAlreadyUsed")); //$NON-NLS-1$
            }
            else
            {
                this.setErrorMessage(FlashProProjectUtils.getString("wizardLocationErrorMessage")); //$NON-NLS-1$
            }
            this.setPageComplete(pageIsComplete);
            return;
        }
        
        
        // Reached in create mode only after the location check has passed, so locationTextStr
        // holds a stored path. A project description is built just to run ActionScript's own
        // validation on it, and the name falls back to "temp" when the FLA gives none, so the
        // location can still be checked.
        if (showLocationControls)
        {
            IPath locationPath = new Path(locationTextStr);
            String projectName = targetFLATextStr;        		
	        if (projectName != null)
	        	projectName = FlashProProjectUtils.getProjectNameFromTargetFLA(projectName);
            if (projectName == null || projectName.length() == 0)
            	projectName = "temp"; //$NON-NLS-1$

        	IMutableActionScriptProjectSettings description = ActionScriptCore.createProjectDescription(projectName, locationPath, true);
            // Warnings and info appear through validateStatus but do not block; only an ERROR
            // status stops the page.
            if (!validateStatus(description.validate(true)))
            {
                this.setPageComplete(false);
                return;
            }     

			/*
			 * Check separately whether the project name is an ActionScript
			 * keyword, so that this error message is shown on its own.
			 */
            if(CMFactory.getASIdentifierAnalyzer().isKeyword(projectName))
            {
            	this.setMessage(null);
                this.setErrorMessage(FlexProjectUI.getString("ProjectLocationWizardPage.error.keywordInName")); //$NON-NLS-1$
                this.setPageComplete(false);
                return;
            }
    	}          
    }

	/*
	 * When "use default location" is checked, derive the project location
	 * from the selected target FLA.
	 */
	protected void setLocationFromTargetFLA()
	{
    	// Does nothing unless an FLA has been accepted.
    	if (targetFLATextError != TARGETFLATEXT_ERROR_NONE || targetFLAText == null || targetFLATextStr == null || targetFLATextStr.length() == 0)
    	{
    		return;
    	}
    	
    	if (locationUseFLAParentButton != null && locationUseFLAParentButton.getSelection())
    	{
			IPath path = new Path(targetFLATextStr);
			
			if (path != null)
			{
				// The FLA path parsed above is not used; the location is the workspace default
				// plus the project name derived from the FLA.
				path = getDefaultProjectParentPath(true);
				locationTextStr = path.toOSString();
				locationTextHasError = false;
				// Fires the location listener, which recomputes the location state: if that
				// directory does not exist yet, the error flag goes back to true with
				// LOCTEXT_WARN_CREATE, which still lets the page complete.
				locationText.setText(locationTextStr);
			}
		}
	}		
	
    /**
     * Requires an accepted FLA, a location that is usable or only waiting to be created, and a
     * last setPageComplete value of true; the first two tests catch the hopeful true that
     * validatePage(true) can leave behind.
     */
    public boolean isPageComplete()
    {
        if (targetFLATextError == TARGETFLATEXT_ERROR_NONE && (!locationTextHasError || locationTextErrorType == LOCTEXT_WARN_CREATE) && pageIsComplete)
            return true;
        return false;
    }
    
    /**
     * Same test as isPageComplete, plus a next page to move to.
     */
    public boolean canFlipToNextPage()
    {
        if (targetFLATextError == TARGETFLATEXT_ERROR_NONE && (!locationTextHasError || locationTextErrorType == LOCTEXT_WARN_CREATE) && pageIsComplete && getNextPage() != null)
            return true;
        return false;
    }
    
    /**
     * Compares the OS-form strings without regard to case against each project's location.
     */
    protected boolean locationIsAlreadyUsed(IPath loc)
    {
        if (existingProjects == null)
        	return false;
        
        for (IProject project: existingProjects)
        {
            if (project.getLocation().toOSString().equalsIgnoreCase(loc.toOSString()))
                return true;
        }
        
        return false;
    }
    
    /**
     * Shows any status that is not OK as the page message at the matching severity, and returns
     * false only for ERROR.
     */
    protected boolean validateStatus(IStatus status)
    {
        if (!status.isOK())
        {
            setMessage(status.getMessage(), getMessageType(status));
            if (status.getSeverity() == IStatus.ERROR)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps Eclipse status severities onto JFace message types; any other severity, OK included,
     * becomes NONE.
     */
    protected int getMessageType(IStatus status)
    {
        switch (status.getSeverity())
        {
        case IStatus.ERROR:
            return IMessageProvider.ERROR;
        case IStatus.WARNING:
            return IMessageProvider.WARNING;
        case IStatus.INFO:
            return IMessageProvider.INFORMATION;
        default:
            return IMessageProvider.NONE;
        }
    }
    
    /**
     * Overridden to keep pageIsComplete in step, since isPageComplete and canFlipToNextPage also
     * require it.
     */
    public void setPageComplete(boolean isComplete)
    {
        pageIsComplete = isComplete;
        super.setPageComplete(isComplete);
    }
}
