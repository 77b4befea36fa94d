/*
 * Builds a wizard page that lists the destinations a remote server reports, lets the user tick
 * them, and collects the package names for the generated service. The constructor registers the
 * page as the service's host. When both the server root URL and context root settings are empty,
 * it also attaches an extension page whose controls sit above and below the table. createControl
 * must run before initialize, since initialize fills the checkbox viewer built there. Destinations
 * load on the first showing when there is no extension page, or through the introspectRDSServer
 * callback; every tick or field edit then calls validatePage, which decides whether the wizard can
 * finish.
 */
package com.adobe.flexbuilder.services.j2eeservice;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.core.IServiceHost;
import com.adobe.flexbuilder.DCDService.rds.AuthCancelException;
import com.adobe.flexbuilder.DCDService.rds.RDSPasswordManager;
import com.adobe.flexbuilder.DCDService.ui.ServiceDetailsComposite;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.services.j2eeservice.extensions.IExtensibleServiceWizardPage;
import com.adobe.flexbuilder.services.j2eeservice.extensions.IRDSChangeListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page that allows for selection of the server and the destinations within the server
 * that are to be introspected
 * 
 */
public class J2EEServicePage extends WizardPage implements Listener, IRDSChangeListener, IServiceHost {
	
	/**
	 * Help context IDs that createControl binds to the parent composite; the server type setting
	 * decides which one is used.
	 */
	private static final String BlazeDSServicePageHelpId = "com.adobe.flexbuilder.help.BlazeServicePage";
	private static final String LCDSServicePageHelpId = "com.adobe.flexbuilder.help.LCDSServicePage";

	
	/**
	 * Sorts the table rows. initialize replaces it with a fresh instance, and the column listener
	 * reads this field at click time, so clicks adjust the comparator installed by the latest
	 * initialize.
	 */
	private DestinationViewerComparator desinationViewerComparator = new DestinationViewerComparator();
	/**
	 * Non-null only when the constructor found both server root URL and context root empty. Its
	 * presence stops setVisible from loading destinations and adds its page-enabled flag to
	 * validation.
	 */
	private IExtensibleServiceWizardPage extensibleServiceWizardPage;

    private ServiceDetailsComposite serviceDetailsComposite;

    /**
     * Passed through DCDServicePlugin.localizeGoURL before launch when the header link is clicked.
     */
    public static final String LCDS_BLAZEDS_HOMEPAGE = "http://docs.example/go/lcds3_devcenter_docs"; 

    /**
     * Destinations the user has ticked, kept in step by the check-state listener and cleared by
     * initialize; validatePage requires at least one. Membership follows DestinationInfo equals
     * and hashCode.
     */
    public Set<DiscoverDestinationXMLParser.DestinationInfo> selectedDestinationInfos = new HashSet<DiscoverDestinationXMLParser.DestinationInfo>();
    /**
     * Cleared only after a successful initialize from setVisible, so a failed load is retried the
     * next time the page appears.
     */
    private boolean isVisibleFirstTime = true;
    
    private Table opTable;

    private CheckboxTableViewer checkboxTableViewer;

    protected HashMap<ProjectConfigParams, String> projectSettings;
    
    private J2EEService j2eeService;

    /**
     * The settings map is kept by reference, so introspectRDSServer later merges new values into
     * the caller's own map.
     */
    public J2EEServicePage(String pageName, HashMap<ProjectConfigParams, String> projectSettings, J2EEService j2eeService) {
        super(pageName);
        setTitle(Messages.getString("J2EEServicePage.title"));
        this.projectSettings = projectSettings;
        this.j2eeService = j2eeService;
        j2eeService.setHost(this);
        String serverRootUrl = projectSettings.get(ProjectConfigParams.SERVER_ROOT_URL);
        String contextRoot = projectSettings.get(ProjectConfigParams.SERVER_CONTEXT_ROOT);
        // Example: both values null or empty gives an extension page, while a non-empty context
        // root alone is enough to skip it.
        if (StringUtils.isEmpty(serverRootUrl) && StringUtils.isEmpty(contextRoot)) {
	        extensibleServiceWizardPage = new J2EEExtensibleServiceWizardPage();
	        if (extensibleServiceWizardPage != null)
	        	extensibleServiceWizardPage.init(this);
        }
    }

    @Override
    public void setVisible(boolean visible) {
    	super.setVisible(visible);
    	// Loads destinations only on the first showing, and only when there is no extension page;
    	// with one, loading is left to introspectRDSServer.
    	if (visible && isVisibleFirstTime && extensibleServiceWizardPage == null) {
    		try {
				initialize();
				isVisibleFirstTime = false;
			} catch (Exception e) {
				// A cancelled password prompt shows no dialog. Any other failure is reported and
				// marks the last login to this server root as unsuccessful.
				if(!(e instanceof AuthCancelException)) 
				{
					String totalMessage = e.getMessage();
					MessageDialog.openError(getWizard().getContainer().getShell(),
							Messages.getString("RDSServerErrorDialog.DialogTitle"), totalMessage);		
					RDSPasswordManager.setLastSuccess(projectSettings.get(ProjectConfigParams.SERVER_ROOT_URL),false);
				}
				// Returns the wizard to the previous page and then rethrows wrapped.
				// isVisibleFirstTime is left true, so the next showing tries the load again.
				getContainer().showPage(getPreviousPage());
				throw new RuntimeException(e);
			}
    	}
    }
    
	public void handleEvent(Event event) {
		
	}
    
	
	/**
	 * Resets the table, selection and completion state, then installs new content, label and
	 * sorter providers and has the content provider fetch destinations using the current settings
	 * and this page's shell. Sorting starts on the first column, ascending. An empty result sets
	 * an error message but throws nothing. AuthCancelException is rethrown as is so callers can
	 * skip the error dialog; any other exception becomes a RuntimeException carrying only its
	 * message.
	 */
	private void initialize() {
		try 
		{
			checkboxTableViewer.getTable().clearAll();
			selectedDestinationInfos.clear();
			setPageComplete(false);
			
			DestinationsContentProvider destinationsContentProvider = new DestinationsContentProvider();
			DestinationsLabelProvider destinationsLabelProvider = new DestinationsLabelProvider();
			desinationViewerComparator = new DestinationViewerComparator();
			
			checkboxTableViewer.setContentProvider(destinationsContentProvider);
			checkboxTableViewer.setLabelProvider(destinationsLabelProvider);
			checkboxTableViewer.setComparator(desinationViewerComparator);
			
			opTable.setSortColumn(opTable.getColumn(0));
			opTable.setSortDirection(SWT.UP);			
			//Populate Destination Information from the remote server			
			destinationsContentProvider.popultaeDestinations(projectSettings, this.getShell());	
			// Setting an input makes the viewer ask the content provider for its elements, so this
			// must follow the fetch above.
			checkboxTableViewer.setInput("");
			
			if ( destinationsContentProvider.destinationInfoList.size() == 0 ) {
				setErrorMessage(Messages.getString("J2EEServicePage.NoDestinationconfiguredInserverMessage"));
			}
			
		} catch(Exception exception) {
			if(exception instanceof AuthCancelException)
			{
				throw (AuthCancelException)exception;			
			}
			throw new RuntimeException(exception.getMessage());
		}
	}

	/**
	 * Exposes the protected isCurrentPage to callers outside the page hierarchy.
	 */
	public boolean isCurrentWizardPage() {
		return isCurrentPage();
	}	
	
	/**
	 * The page is complete only when the service accepts both package names, at least one
	 * destination is ticked and the extension page, if any, reports enabled. The && chain stops at
	 * the first failing check. Of the checks here, only validateTableSelection sets a message;
	 * success clears the message.
	 */
	private void validatePage() {
		if (j2eeService.validatePackageName(serviceDetailsComposite.getPackageText()) &&
			j2eeService.validateEntityPackageName(serviceDetailsComposite.getEntityPackageText()) &&
			validateTableSelection() && 
			validateExtensibleWizardPageControls()) {
			setMessage("",DialogPage.NONE);
			setPageComplete(true);
		}
		else
			setPageComplete(false);
	}

    /**
     * Returning null means the wizard offers no page after this one.
     */
    public IWizardPage getNextPage() {
        return null;
    }

    /**
     * Without an extension page this check always passes.
     */
    private boolean validateExtensibleWizardPageControls() {
    	if (extensibleServiceWizardPage != null)
    		return extensibleServiceWizardPage.getPageEnabledFlag();
    	
    	return true;
    }
    
    private boolean validateTableSelection()
    {
        // Sets an error message when nothing is ticked. validatePage leaves that message in place,
        // because it clears messages only on success.
        if (selectedDestinationInfos.size() == 0)
        {
        	setMessage(Messages.getString("J2EEServicePage.NoDestinationSelectionMessage"), DialogPage.ERROR);
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // Lays out, in one column and in this order: the extension's top controls, the destination
        // table, the service details fields and the extension's bottom controls.
        Composite serviceComposite = new Composite(parent, SWT.NONE);
        serviceComposite.setLayout(new GridLayout(1, false)); // add a top level layout
        
        if (extensibleServiceWizardPage != null)
        	extensibleServiceWizardPage.addTopControls(serviceComposite);
        
        createOperationsTable(serviceComposite);
        createOperationsTableViewer();
                        
        serviceDetailsComposite = new ServiceDetailsComposite(5);
        
        // Changing the service name reseeds the package fields through initPackages before
        // revalidating.
        serviceDetailsComposite.setServiceListener(new ServiceDetailsComposite.IModifyListener() {			
			@Override
			public void modify(String text) {
				serviceDetailsComposite.initPackages(text);
		        validatePage();
			}
		});
        
        serviceDetailsComposite.setPackageListener(new ServiceDetailsComposite.IModifyListener() {			
			@Override
			public void modify(String text) {
				validatePage();
			}
		});
        
        serviceDetailsComposite.setEntityPackageListener(new ServiceDetailsComposite.IModifyListener() {			
			@Override
			public void modify(String text) {
				validatePage();
			}
		});
        
        serviceDetailsComposite.create(serviceComposite, false, true, true);
        
        if (extensibleServiceWizardPage != null) {
        	extensibleServiceWizardPage.addBottomControls(serviceComposite);
        }
        	
        setControl(serviceComposite);
        // Starts incomplete, because nothing is ticked until destinations load and the user checks
        // one.
        setPageComplete(false);
        
        // Picks the help context by server type; the type setting must be present, since equals is
        // called on it.
        if(projectSettings.get(ProjectConfigParams.DCDSERVER_TYPE).equals("LCDS")) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, LCDSServicePageHelpId);
        } else {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, BlazeDSServicePageHelpId);
        }
    }

    private void createBlazeLCDSLink(Composite serviceComposite) {		
		Link lcdsLink = new Link(serviceComposite, SWT.NONE);
		lcdsLink.setText(Messages.getString("J2EEServicePage.BlazedsLcdsLink"));
		lcdsLink.setLayoutData(new GridData(SWT.RIGHT));
		
		lcdsLink.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {			
				Program.launch(DCDServicePlugin.localizeGoURL(LCDS_BLAZEDS_HOMEPAGE));
			}
		});
	}

	/***
     * Use checkbox table viewer for DestinatinsTable.
     * 
     */
    private void createOperationsTableViewer() {
        // Ticking a destination adds it to the selection and, unless the user has edited the
        // package field, sets that field to the default services package; unticking removes it.
        // Either way the page is revalidated.
        checkboxTableViewer = new CheckboxTableViewer(opTable);
        checkboxTableViewer.addCheckStateListener(new ICheckStateListener() {
            public void checkStateChanged(CheckStateChangedEvent event) {
            	DiscoverDestinationXMLParser.DestinationInfo destinationInfo = (DiscoverDestinationXMLParser.DestinationInfo)event.getElement();
                if(event.getChecked()) {
                   	selectedDestinationInfos.add(destinationInfo);
                	if (!serviceDetailsComposite.getIsPackageChanged())
                	{
						String SERVICES = "services";
						serviceDetailsComposite.setPackageText(SERVICES);
					}
                }
                else {
                	selectedDestinationInfos.remove(destinationInfo);
                }
                validatePage();
            }
        });
        
        // Listeners are attached here because createOperationsTable has already created the three
        // columns; a column added later would get none.
        TableColumn[] tableColumns = checkboxTableViewer.getTable().getColumns();
        if (null != tableColumns)
        {
            SelectionListener columnSelectionListener = createColumnSelectionListener();
         
            for (TableColumn tableColumn : tableColumns) {
            	tableColumn.addSelectionListener(columnSelectionListener);
			}
        }
    }
    
    private SelectionListener createColumnSelectionListener() {
        SelectionListener columnSelectionListener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {

                // Read before setSortColumn below, otherwise it would always equal the clicked
                // column.
                TableColumn previousSortColumn = opTable.getSortColumn();
            	TableColumn newSortColumn = (TableColumn)e.widget;

            	opTable.setSortColumn(newSortColumn);

            	// Clicking the current sort column flips its direction, and clicking another
            	// column sorts it ascending. Example: first column UP, clicked again, becomes
            	// DOWN.
            	if(previousSortColumn == newSortColumn)
            	{                    
                    int previousSortDirection = checkboxTableViewer.getTable().getSortDirection();                                    
                    opTable.setSortDirection(previousSortDirection == SWT.UP ? SWT.DOWN : SWT.UP);
                } else {
                    opTable.setSortDirection(SWT.UP);
                }
            	
            	// Finds the clicked column's position, for example 2 for the service type column,
            	// and passes it to the comparator; refresh then re-sorts the rows.
            	int index = -1;
            	for(TableColumn tableColumn : opTable.getColumns())
            	{
            		index++;
            		if( tableColumn == newSortColumn)
            		{
            			desinationViewerComparator.setSortColumnIndex(index);
            			break;
            		}    	            				
            	}
            	checkboxTableViewer.refresh();
            }
        };
        return columnSelectionListener;
    }
    

    /**
     * Creates the table to choose destinations.
     * 
     * @param composite the composite where the table will be placed into
     */
    private void createOperationsTable(Composite composite) {        
    	Composite newComposite = new Composite(composite, SWT.NONE);
    	newComposite.setLayout(new GridLayout(2, false));
    	newComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Label label = new Label(newComposite, 1);
        label.setText(Messages.getString("J2EEServicePage.description"));
        label.setLayoutData(new GridData(SWT.LEFT | GridData.FILL_HORIZONTAL));
        
        createBlazeLCDSLink(newComposite);
        
        // The table goes into the outer composite, not the header row, so it spans the page below
        // the description and link.
        opTable = new Table(composite, SWT.CHECK | SWT.FULL_SELECTION
                | SWT.V_SCROLL | SWT.H_SCROLL | SWT.SINGLE | SWT.HIDE_SELECTION | SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.verticalSpan = 3;
        gd.horizontalSpan = 5;
        // Height hints are set only on Windows and macOS; elsewhere the layout's default height
        // applies.
        if(Platform.getOS().equals(Platform.OS_WIN32))
			gd.heightHint=60;
		else if(Platform.getOS().equals(Platform.OS_MACOSX))
			gd.heightHint=80;
				
        opTable.setLayoutData(gd);
        opTable.setLinesVisible(true);
        opTable.setHeaderVisible(true);

        // Column positions 0 to 2 are the indices the column listener passes to the comparator.
        TableColumn opNameColumn = new TableColumn(opTable, SWT.LEFT, 0);
        opNameColumn.setText(Messages.getString("J2EEServicePage.destination"));
        opNameColumn.setWidth(200);

        TableColumn srcTypeColumn = new TableColumn(opTable, SWT.LEFT, 1);
        srcTypeColumn.setText(Messages.getString("J2EEServicePage.source"));
        srcTypeColumn.setWidth(250);

        TableColumn serviceTypeColumn = new TableColumn(opTable, SWT.LEFT, 2);
        serviceTypeColumn.setText(Messages.getString("J2EEServicePage.serviceType"));
        serviceTypeColumn.setWidth(100);
    }
    
	public String getPackageName() {
		return serviceDetailsComposite.getPackageText();
	}
	
	public String getEntityPackageName() {
		return serviceDetailsComposite.getEntityPackageText();
	}

	/**
	 * Merges the new server settings into the shared map and reloads destinations. Unlike
	 * setVisible, a failure leaves the page in place, is not rethrown and resets the viewer's
	 * input. As in setVisible, only non-cancel errors show a dialog and mark the last login
	 * failed.
	 */
	@Override
	public void introspectRDSServer( HashMap<ProjectConfigParams,String> projectSettings) {
		// called in case when RDS server detail changes
		this.projectSettings.putAll(projectSettings);
		
		try {
				initialize();
			} 
		catch (Exception e) {
			checkboxTableViewer.setInput("");
			if(!(e instanceof AuthCancelException)) 
				{
					String totalMessage = e.getMessage();
					MessageDialog.openError(getWizard().getContainer().getShell(),
							Messages.getString("RDSServerErrorDialog.DialogTitle"), totalMessage);
							RDSPasswordManager.setLastSuccess(projectSettings.get(ProjectConfigParams.SERVER_ROOT_URL),false);
				}
		}	
	}
	
	public void setSelection(ISelection selection) {
		
	}
}
