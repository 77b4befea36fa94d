/*
 * Builds the first wizard page for importing a web service. Two radio buttons choose between
 * direct client access to a typed WSDL URL and a proxy destination fetched from a server, and the
 * URL field and the ServiceDetailsComposite below them feed the shared WebService model. Every
 * edit ends in validatePage, which checks the server error, service name, package names and URI in
 * that order and sets page completion. createControl must run before populateDestinations,
 * validatePage or setVisible, because they all use widgets it creates. Subclasses supply
 * getRDSServer and may override the empty hooks for extensions and access-mode changes.
 */
package com.adobe.flexbuilder.services.webservice;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.core.IServiceHost;
import com.adobe.flexbuilder.DCDService.rds.RDSPasswordManager;
import com.adobe.flexbuilder.DCDService.ui.ServiceDetailsComposite;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.services.j2eeservice.DiscoverDestinationXMLParser;
import com.adobe.flexbuilder.services.j2eeservice.J2EEServiceUtil;
import com.adobe.flexbuilder.services.j2eeservice.Messages;
import com.adobe.rds.core.RDSException;
import com.adobe.rds.core.RDSServer;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import com.adobe.flexbuilder.services.j2eeservice.actions.RDSServerUtil;

/**
 * This is the main wizard page to create web service information
 *
 */
abstract public class WEBServicePage extends WizardPage implements Listener, IServiceHost
{
	public static final String LCDS_HOMEPAGE = "http://www.adobe.com/go/flex3_lcdsproxy"; //$NON-NLS-1$
	private static final String WEBServicePageHelpId = "com.adobe.flexbuilder.help.WebServicePage"; //$NON-NLS-1$
	
	/**
	 * Keyed by destination name. populateDestinations replaces it and sets the combo's items from
	 * its keys, and the combo listener looks up the selected text here to get the WSDL URI.
	 */
	Map<String, DiscoverDestinationXMLParser.DestinationInfo> wsdlMap = new HashMap<String, DiscoverDestinationXMLParser.DestinationInfo>();
	/**
	 * Set to the exception message when fetching destinations fails, and cleared before each
	 * fetch. validateServer keeps the page incomplete while this is non-null and the proxy option
	 * is selected.
	 */
	protected String serverErrorMessage = null;
	protected Button clientAccessButton;
    protected Combo destinationCombo;
    protected Label destinationLabel;
    protected Button lcdsAccessButton;
	

	public Text			uriText;
	
	/**
	 * Set on any change to uriText, including the programmatic setText calls from the destination
	 * combo and the proxy radio button. Nothing on this page resets it.
	 */
	public boolean		urlChanged	= false;
	
	// ServiceDetailsComposite contains entityPackages.
	protected ServiceDetailsComposite serviceDetailsComposite;
	
	protected WEBServiceWizard 	wizard;
	
	protected WebService 			fWebService;
	
	protected RadioGroup accessGroup;
	
	/**
	 * Only stores references and page texts. No widgets exist until createControl runs.
	 */
	public WEBServicePage(WEBServiceWizard wizard, WebService webService)
	{
		// Set the required Wizard Page attributes
		super( "" ); //$NON-NLS-1$
		
		setTitle( PlaceStringResources.getString( "WebServicePage.title" ) ); 	//$NON-NLS-1$
		
		// setDescription() is an method to
		// add the description text below the title.
		// This is in contrast to setMessage().
		setDescription( PlaceStringResources.getString( "WebServicePage.description" ) ); 	//$NON-NLS-1$

		fWebService = webService;
		
		this.wizard = wizard;
	}
	
	/* Own version to check the status */
	public boolean isCurrentPage()
	{
		return super.isCurrentPage();
	}
	

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizardPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl( Composite parent )
	{
		Composite composite = new Composite( parent, SWT.NONE );
		
		GridLayout grid = new GridLayout(1, false);
		composite.setLayout( grid );
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);

		Label __accessTitleLabel = new Label(composite, SWT.NONE);
		__accessTitleLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		__accessTitleLabel.setText(PlaceStringResources.getString("wsImport.page1.accessTitleLabel"));

		accessGroup = new RadioGroup(composite);
		accessGroup.setLayout(new GridLayout(1, false));
		accessGroup.setLayoutData(new GridData());
		
		// Radio button for Direct Client Access
		final Composite clientAccessRow = new Composite(accessGroup, SWT.NONE);
		grid = new GridLayout(2, false);
		grid.marginWidth = 0;
		grid.marginHeight = 2;
		grid.horizontalSpacing = 0;
		clientAccessRow.setLayout(grid);
		
        this.clientAccessButton = accessGroup.addRadioButton(clientAccessRow, PlaceStringResources.getString("wsImport.page1.clientAccessLabel")); //$NON-NLS-1$
        // Direct access starts selected, and the model is set to match so the two agree before the
        // user touches either radio button.
        this.clientAccessButton.setSelection(true);
        fWebService.setDirectlyFromClient(true);
        this.clientAccessButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent evt)
            {
				// Drops events that arrive after disposal or while another page is showing, so the
				// model is not changed from a page the user cannot see.
				if(clientAccessButton.isDisposed() || !isCurrentPage()) 
				{
					return;
				}
				
                // Going back to direct access drops any destination, empties and disables the
                // combo, makes the URL typeable again and clears a shown server error.
                // serverErrorMessage itself is kept, but validateServer ignores it while this
                // option is selected.
                fWebService.setDestinationId(null);
                fWebService.setDirectlyFromClient(true);
                directClientAccessSelected();
                destinationLabel.setEnabled(false);
                destinationCombo.setEnabled(false);
                destinationCombo.setItems(new String[0]);
                uriText.setEditable(true);
                setErrorMessage(null);
                validatePage();

            }
        });
        
        // Crossdomain File link
        final Link crossdomainLink = new Link(clientAccessRow, SWT.NONE);
        String linkText = PlaceStringResources.getString("wsImport.page1.crossdomainLink"); //$NON-NLS-1$
		if (Platform.getOS().equals(Platform.OS_MACOSX))
		{
			linkText += "     "; //$NON-NLS-1$
		}
		crossdomainLink.setText(linkText);
		crossdomainLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Program.launch(
							DCDServicePlugin.localizeGoURL(
							"http://www.adobe.com/go/flex3_crossdomain")); //$NON-NLS-1$
			}
		});

        final Composite lcdsRow = new Composite(accessGroup, SWT.NONE);
		grid = new GridLayout(2, false);
		grid.marginWidth = 0;
		grid.marginHeight = 2;
		lcdsRow.setLayout(grid);
		
		// Radio button for LCDS Access
        this.lcdsAccessButton = accessGroup.addRadioButton(lcdsRow, PlaceStringResources.getString("wsImport.page1.lcdsAccessLabel")); //$NON-NLS-1$
        this.lcdsAccessButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent evt)
            {
				if(lcdsAccessButton.isDisposed() || !isCurrentPage()) 
				{
					return;
				}
				
                lcdsDestinationSelected();

                // Clearing the URL fires the modify listener, which pushes the empty URL to the
                // model and revalidates before any destination is chosen. The field stays
                // read-only so the URL can only come from a destination.
                uriText.setText(""); //$NON-NLS-1$
                uriText.setEditable(false);
                
                // Runs synchronously. The combo's items and serverErrorMessage are final when it
                // returns.
                populateDestinations();
            }
        });
        
        // LCDS link
        final Link lcdsLink = new Link(lcdsRow, SWT.NONE);
        lcdsLink.setText(PlaceStringResources.getString("wsImport.page1.lcdsLink")); //$NON-NLS-1$
        lcdsLink.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {
			} 

			public void widgetSelected(SelectionEvent e) {
					Program.launch(DCDServicePlugin.localizeGoURL(LCDS_HOMEPAGE)); 
			}
        });

		// Creates components for a WebService Proxy Extension
		this.createExtensions();

        // Drop-down for LCDS destinations
        final Composite destinationRow = new Composite(accessGroup, SWT.NONE);
		grid = new GridLayout(2, false);
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		destinationRow.setLayout(grid);
		destinationRow.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		this.destinationLabel = new Label(destinationRow, SWT.NONE);
		data = new GridData();
		data.horizontalIndent = 16;
		destinationLabel.setLayoutData(data);
		destinationLabel.setText(PlaceStringResources.getString("wsImport.page1.destinationLabel")); //$NON-NLS-1$
		destinationLabel.setEnabled(false);
		
        this.destinationCombo = new Combo(destinationRow, SWT.READ_ONLY);
		data = new GridData();
        data.widthHint = 245;
        destinationCombo.setLayoutData(data);
        destinationCombo.setEnabled(false);
        destinationCombo.addSelectionListener(new SelectionAdapter()
        {
        	public void widgetDefaultSelected(SelectionEvent e)
            {
        	}
        	
            public void widgetSelected(SelectionEvent evt)
            {
               // Copying the WSDL URI fires the URL modify listener, which may guess a name from
               // the URL. The block below then overwrites that guess with a name derived from the
               // destination id, as long as the user has not edited the service name.
               uriText.setText(wsdlMap.get(destinationCombo.getText()).absoluteWSDLUri);
               fWebService.setDestinationId(destinationCombo.getText());
               fWebService.setDirectlyFromClient(false);
               if (!serviceDetailsComposite.getIsServiceChanged())
               {
            	   String destinationId = destinationCombo.getText();
            	   String serviceNameToPopulate = J2EEServiceUtil.getServiceNameToPopulate(destinationId);
            	   serviceDetailsComposite.setServiceText(serviceNameToPopulate);
               }
            }
        });
		
		// What follows is the WSDL URL,
		// followed by the ActionScriptGenerationGroup.

		// Add URL row
		Composite urlRow = new Composite(composite, SWT.NONE);
		urlRow.setLayout(new GridLayout(2, false));
		urlRow.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label uriLabel = new Label( urlRow , SWT.NONE );
		uriLabel.setText(PlaceStringResources.getString("WebServicePage.url")); //$NON-NLS-1$
		
		// make a WSDL URL entry field.
	    this.uriText = new Text( urlRow, SWT.BORDER );
		data = new GridData(GridData.FILL_HORIZONTAL);
		this.uriText.setLayoutData( data );
		
		// listen for changes to the URL
		this.uriText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				// Every keystroke updates the model's URL. A name is guessed from the URL only
				// while the user has not typed their own service name.
				urlChanged = true;
				fWebService.setURL(uriText.getText());
				if (!serviceDetailsComposite.getIsServiceChanged())
				{
					guessServiceName();
				}
				validatePage();
			}
		});
		
		// Now Add the ActionScriptGeneationGroup ....
		drawActionScriptGroup(composite, true);

		// The page stays incomplete until the first validatePage call finds every field valid.
		setControl( composite );
		
		// initially disable the page
		setPageComplete( false );
		
		// Set the composite up for F1 context help.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, WEBServicePageHelpId);
	}

	// This doesn't do anything, but is here as a hook
	// for subclasses that wish to declare an extension to
	// a Web Service Proxy
	protected void createExtensions()
	{
	}

	// Abstract methods to be implemented by subclasses.
	
	// Returns an RDSServer object, if the context allows for it.
	protected abstract RDSServer getRDSServer() throws Exception;

	protected void lcdsDestinationSelected()
	{
	}

	protected void directClientAccessSelected()
	{
	}

	// Fully implemented code follows
	
	// Popoulate the SWT combo box containing the names of the LCDS Destinations.
    protected void populateDestinations() 
    {
    	// Filled inside the progress runnable and shown in an error dialog only after that dialog
    	// closes, and only when it holds non-blank text.
    	StringBuilder customServerErrorMessage = new StringBuilder();

        try
        {
        	// A null server skips the fetch entirely, so the combo, error message and
        	// serverErrorMessage keep their previous state.
        	final RDSServer s = this.getRDSServer();

        	if (s != null)
        	{
		        this.serverErrorMessage = null;
		        this.setErrorMessage(null);
		    	// With fork false, the runnable runs on the UI thread, so it can set the combo's
		    	// items directly. Cancel is false, so the fetch cannot be interrupted from the
		    	// dialog.
		    	ProgressMonitorDialog pmd = new ProgressMonitorDialog(new Shell(SWT.APPLICATION_MODAL | SWT.MIN));
		    	pmd.run(false, false, new IRunnableWithProgress()
		    	{
		    		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
		    		{
		    			monitor.beginTask(PlaceStringResources.getString("wsImport.retrieveProxyDestinationProgressbar"), 100); //$NON-NLS-1$
		    			monitor.worked(10);
			    		try 
			    		{
			   				WEBServicePage.this.wsdlMap = J2EEServiceUtil.getProxyWSDLMap(s, wizard.projectSettings);
			   		        destinationCombo.setItems(wsdlMap.keySet().toArray(new String[0]));
						} 
			    		catch (Exception e) 
						{
							// Fetch failures are caught inside the runnable, so they never reach
							// the outer catch. The message is stored for validateServer, RDS
							// failures also add custom dialog text, and the server root URL's
							// last-success flag is reset.
							serverErrorMessage = e.getMessage();
			    			// append custom error message
			    			if (e instanceof RDSException)
			    			{
			    				customServerErrorMessage.append(RDSServerUtil.getRDSServerCustomizeErrorMessage(e, wizard.projectSettings)); 
			    			}
			    			RDSPasswordManager.setLastSuccess(wizard.projectSettings.get(ProjectConfigParams.SERVER_ROOT_URL), false);
						}
		    		}
		    	});
        	}
        }
        catch (Exception exception)
        {
            // Reached when getRDSServer or the dialog itself throws. It logs the error and empties
            // the combo but leaves serverErrorMessage unset, so validateServer does not block on
            // this path.
            WEBServicePlugin.log(exception.getMessage(), exception);
            destinationCombo.setItems(new String[0]);
            RDSPasswordManager.setLastSuccess(wizard.projectSettings.get(ProjectConfigParams.SERVER_ROOT_URL), false);
        }
        
        // Revalidates after either path, so a newly stored serverErrorMessage shows at once.
        validatePage();
        if(!customServerErrorMessage.toString().trim().equals(""))
        {
        	// Display custom error dialog
    		MessageDialog.openError(
    				getWizard().getContainer().getShell(), 
    				Messages.getString("RDSServerErrorDialog.DialogTitle"),
    				customServerErrorMessage.toString());
        }
    }

    private void guessServiceName()
    {
    	String path = uriText.getText();
    	try
		{
    		URL url = new URL(path);
    		path = url.getPath();
		}
		catch (MalformedURLException e)
		{
			// Not a valid URL. See if it is a valid file name.
		}
		
    	IPath fPath = new Path(path);
    	
    	// get the extension
    	String ext = fPath.getFileExtension();

    	// If no extension, set to empty string
    	if (ext == null)
    	{
    		ext = ""; //$NON-NLS-1$
    	}
    	// If there was an extension, prepend a '.'
    	else if (!ext.equals("")) //$NON-NLS-1$
    	{
    		ext = "." + ext; //$NON-NLS-1$
    	}
    	
    	// Now get the base name
		String lastSegment = fPath.lastSegment();
		if ( lastSegment != null)
		{
			serviceDetailsComposite.setServiceText(lastSegment.replace(ext,"")); //$NON-NLS-1$
		}
    }
    
    protected void drawActionScriptGroup(Composite container, boolean enabled)
	{
		// A service-name change first recomputes the packages from the new name and then
		// validates. Package and entity package changes only revalidate.
		serviceDetailsComposite = new ServiceDetailsComposite(5);
		serviceDetailsComposite.setServiceListener(new ServiceDetailsComposite.IModifyListener()
		{
			public void modify(String serviceName)
			{
				serviceDetailsComposite.initPackages(serviceName);
				validatePage();
			}
		});
		
		serviceDetailsComposite.setPackageListener(new ServiceDetailsComposite.IModifyListener()
		{
			public void modify(String text)
			{
				
				validatePage();
			}
		});
		
		serviceDetailsComposite.setEntityPackageListener(new ServiceDetailsComposite.IModifyListener()
		{
			public void modify(String text)
			{				
				validatePage();
			}
		});
		
		serviceDetailsComposite.create(container, true, true, true);
	}
    
    /**
     * The checks run in a fixed chain, and the first failure stops the rest, so, for example, a
     * bad service name means the URI is never checked. validateExtension runs and the description
     * is restored only after every check passes.
     */
    protected void validatePage() 
    {
    	boolean complete = this.validateServer();

    	if (complete)
    	{
    		complete = fWebService.validateServiceName(serviceDetailsComposite.getServiceText());
    		
			if (complete)
			{
	    		complete = fWebService.validatePackageName(this.serviceDetailsComposite.getPackageText());
	    		if (complete)
	    		{
	        		complete = fWebService.validateEntityPackageName(this.serviceDetailsComposite.getEntityPackageText());
	        		if (complete)
	        		{
	    	    		complete = fWebService.validateURI(uriText.getText());
	        		}
	    		}
			}
    	}
		
		setPageComplete(complete);
    	
		if (complete)
		{
	    	this.validateExtension();
		}
		
		
		if(complete)
		{
			// Restore the page description once the page is valid.
			this.setMessage(PlaceStringResources.getString("WebServicePage.description"),
							DialogPage.NONE );
		}
	}
    
    protected void validateExtension()
	{
	}
    
	private boolean validateServer()
	{
		// A stored server error blocks the page only while the proxy option is selected.
		if (lcdsAccessButton.getSelection() && serverErrorMessage != null)
		{
			setErrorMessage(serverErrorMessage);
			return false;
		}
			
		return true;
	}
	
	public IWizardPage getNextPage() 
	{
		// Always moves to the wizard's second page, whichever access option is chosen.
		return wizard.fPages[1];
	}

	public void handleEvent(Event event)
	{
	}

	@Override
	public void setVisible(boolean visible) 
	{
		// Registers this page as the model's host only while it is shown and unregisters it when
		// hidden. The URL field gets focus after the superclass call in both cases.
		if ( visible )
		{
			fWebService.setHost(this);
		} 
		else
		{
			fWebService.setHost(null);
		}
		
		super.setVisible(visible);
		uriText.setFocus();
	}
}
