/*
 * Builds the first page of a ServiceWizard: a gallery listing each IServiceWizard held as a key of
 * the wizard's wizards map, sorted with WIZARD_CLASS_NAME_ORDER. Every gallery item carries its
 * IServiceWizard as data. Selecting an item updates the description label and the page-complete
 * state. getNextPage returns the first configuration page of the selected item and records that
 * item as the wizard's activeWizard. A double-click either moves straight to that page or, for
 * certain server types, shows a server-required error and may close the dialog and run a command.
 * createControl casts getWizard() to ServiceWizard, so the page must already belong to such a
 * wizard.
 */
package com.adobe.flexbuilder.DCDService.ui.wizard;

import com.adobe.flexbuilder.DCDService.Messages;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.extensions.IServiceWizard;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.gallery.NoGroupRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PlatformUI;

public class DataServicesMainPage extends WizardPage implements Listener
{
    /**
     * Null until createControl runs, which is why removeServiceType checks it first.
     */
    public Gallery gallery; 
    
    /** Link that opens help */
    Link noteLink;
    
    /** 
     * Holds the key value pairs that were pre-selected
     */
    private HashMap<ProjectConfigParams, String> projectSettings;
    
    /**
     * The help ID to display
     */
    private String strHelpID;
    
    /** 
     * <code>CLabel</code> displaying a description of the server 
     * selected in the gallery.
     */
    private CLabel serverDescriptionLabel;
    
    /**
     * HTML tag to attach to the note in order to convert it to a link
     */
    private static final String A_TAG_END = "</A>";
    /**
     * HTML tag to attach to the note in order to convert it to a link (and link to the overview help guide page)
     */
    private static final String A_TAG_BEGIN = "<A" + ">";
	
	/**
	 * Constructor - creates the page.
	 * 
	 * @param projectSettings the settings of the project the wizard runs for
	 * @param strHelpID help ID that must be displayed
	 */
	public DataServicesMainPage( HashMap<ProjectConfigParams, String> projectSettings, String strHelpID )
	{
		// The page is registered under an empty name; the visible title and description come from
		// Messages.
		super( "" );
		this.projectSettings = projectSettings;
		this.strHelpID = strHelpID;
		this.setTitle( Messages.getString( "DataServicesMainPage.title" ) );
		this.setDescription( Messages.getString( "DataServicesMainPage.description" ) );
	}
	
	/**
	 * Makes the protected isCurrentPage check available to callers outside the page.
	 */
	public boolean isCurrentWizardPage()
	{
		return this.isCurrentPage();
	}

	/**
	 * Creates the gallery and <code>GalleryItem</code>s for the <code>ServiceWizard</code>.
	 * 
	 * @param	parent the parent composite.
	 * @see		Gallery, GalleryItem
	 */
	public void createControl(Composite parent)
	{
        Composite composite = new Composite( parent, SWT.NONE );
        composite.setLayout( new GridLayout( 1, false ) );
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        composite.setLayoutData( gridData );
        
        Label prenoteLabel = new Label( composite, SWT.WRAP );
        GridData prenoteGridData = new GridData();
        prenoteGridData.horizontalAlignment = GridData.FILL;
        prenoteGridData.grabExcessHorizontalSpace = false;
        prenoteGridData.widthHint = 150;
        prenoteLabel.setLayoutData( prenoteGridData );
        prenoteLabel.setText( Messages.getString( "DataServicesMainPage.prenote" ) );
        
        Link noteLabel = new Link( composite, SWT.NONE );
    	// The whole note is wrapped in a single anchor, so a click anywhere on the link fires
    	// Selection and opens help for strHelpID.
    	noteLabel.setText( A_TAG_BEGIN + Messages.getString( "DataServicesMainPage.note" ) + A_TAG_END );
    	noteLabel.addListener( SWT.Selection, new Listener() {
    		public void handleEvent(Event e)
    		{
    			PlatformUI.getWorkbench().getHelpSystem().displayHelp(strHelpID);
    		}
    	});
        
    	// An empty label only adds a blank row between the note and the gallery.
    	Label space = new Label( composite, SWT.NONE );
    	space.setText("");
    	
        gallery = new Gallery( composite, SWT.V_SCROLL );
        GridData galleryGridData = new GridData();
        galleryGridData.horizontalAlignment = GridData.FILL;
        galleryGridData.verticalAlignment = GridData.FILL;
        galleryGridData.grabExcessHorizontalSpace = true;
        galleryGridData.grabExcessVerticalSpace = true;
        gallery.setLayoutData( galleryGridData );
        NoGroupRenderer groupRenderer = new NoGroupRenderer();
        // Items are drawn at 80 by 80 with at least 10 pixels of margin, and no group header is
        // rendered.
        groupRenderer.setMinMargin( 10 );
        groupRenderer.setItemSize( 80, 80 );
        gallery.setGroupRenderer( groupRenderer );
        
        DefaultGalleryItemRenderer itemRenderer = new DefaultGalleryItemRenderer();
        gallery.setItemRenderer( itemRenderer );
        
        // All service items become children of this one group, and removeServiceType depends on
        // that by searching only under the first top-level item.
        GalleryItem group = new GalleryItem( gallery, SWT.NONE );
        group.setText( Messages.getString( "DataServicesMainPage.groupTitle") );
        group.setExpanded(true);
        
        // The set from the wizards map is copied to an array and sorted, so the gallery order
        // follows the comparator and not the map's iteration order.
        Set<IServiceWizard> wizardset = ((ServiceWizard)this.getWizard()).wizards.keySet();
        IServiceWizard [] wizards = wizardset.toArray(new IServiceWizard[wizardset.size()]);
        Arrays.sort(wizards, ServiceWizard.WIZARD_CLASS_NAME_ORDER);
        for( IServiceWizard serviceWizard : wizards )
        {
        	GalleryItem item = new GalleryItem( group, SWT.NONE );
        	Image itemImage = serviceWizard.getServiceImage();
            // A null image or server type leaves that part of the item unset rather than passing
            // null to the widget.
            if( itemImage != null )
                item.setImage( itemImage );
            String serviceText = serviceWizard.getServerType();
            if( serviceText != null )
                item.setText( serviceText );
        	item.setData( serviceWizard );
        }
        
    	GalleryItem[] selectedItems = new GalleryItem[1];
    	if( group.getItem(0) != null )
    	{
	    	selectedItems[0] = group.getItem(0);
	    	gallery.setSelection(selectedItems);
    	}
    	
    	gallery.addListener( SWT.Selection, new Listener() {
    		public void handleEvent( Event event )
    		{
    			handleGalleryItemSelection();
    		}
    	});

        Label descriptionSpace = new Label( composite, SWT.NONE );
        descriptionSpace.setText("");
        
    	serverDescriptionLabel = new CLabel( composite, SWT.NONE );
    	GridData descriptionGridData = new GridData();
    	descriptionGridData.horizontalAlignment = GridData.FILL;
    	descriptionGridData.grabExcessHorizontalSpace = false;
    	descriptionGridData.widthHint = 150;
    	serverDescriptionLabel.setLayoutData( descriptionGridData );
    	serverDescriptionLabel.setText( wizards[0].getServerDescription() );

        // Help is bound to the parent here and to the page composite at the end of this method.
        PlatformUI.getWorkbench().getHelpSystem().setHelp( parent, strHelpID );
        
        // For Tab, Escape and a Return traversal, doit is set to true so the key leaves the
        // gallery and reaches the rest of the dialog, such as its cancel and default buttons.
        gallery.addTraverseListener( new TraverseListener()
        {
            public void keyTraversed(TraverseEvent e) 
            {
            	if( e.keyCode == SWT.TAB )
            	{
            		// This traversal was related with TAB key.
            		e.doit = true;
            	}
            	else if( e.keyCode == SWT.ESC )
            	{
            		// If the Escape key is pressed, mark that the event should
            		// go further.
            		e.doit = true;
            	}
            	else if( e.detail == SWT.TRAVERSE_RETURN )
            	{
            		// Let the Return traversal go further as well.
                	e.doit = true;
            	}
            }
        });

        // After the group is expanded or collapsed, the current selection is applied again so it
        // remains on the same item.
        gallery.addTreeListener( new TreeListener()
        {
            @Override
            public void treeExpanded( TreeEvent arg0 )
            {
            	GalleryItem[] items = gallery.getSelection();
            	if ( items != null && items.length != 0 )
            		gallery.setSelection( items );
            }
            
            @Override
            public void treeCollapsed( TreeEvent arg0 )
            {
            	GalleryItem[] items = gallery.getSelection();
        		if ( items != null && items.length != 0 )
        			gallery.setSelection( items );
            }
        });
                
        gallery.addMouseListener( new MouseListener()
        {
            @Override
            public void mouseDoubleClick( MouseEvent e )
            {
            	// Acts only when exactly one item is selected.
            	if( gallery.getSelectionCount() == 1 )
            	{
            	    GalleryItem[] items = gallery.getSelection();
       	        	ServiceWizard wizard = (ServiceWizard) getWizard();
       	        	// activeWizard is set before the lookup, because the map value for that wizard
       	        	// is the server type string checked below.
       	        	wizard.activeWizard = (IServiceWizard) items[0].getData();
       	        	String selectedType = wizard.wizards.get(wizard.activeWizard);
       	        	String projectType = projectSettings.get(ProjectConfigParams.DCDSERVER_TYPE);
       	        	// The error path is taken only when isCalledFromFB is true, the project's
       	        	// DCDSERVER_TYPE is empty, and the selected type is one of the four listed
       	        	// strings; every other case advances normally.
       	        	if (ServiceWizard.isCalledFromFB() && projectType.equals("") && (selectedType.equals("PHP") || selectedType.equals("ColdFusion") || 
       	        			selectedType.equals("BlazeDS") || selectedType.equals("LCDS")))
       	        	{
       	        		// Only when showServerRequiredError returns true is the wizard dialog
       	        		// closed, and only after that is the command for the selected type run.
       	        		if (DCRADServiceUtility.showServerRequiredError(getShell(), selectedType))
       	        		{
           					((ServiceWizardDialog)getWizard().getContainer()).close();
           					DCRADServiceUtility.executeCommand(selectedType);
       	        		}
       	        	}
       	        	else
       	        	{
           	        	// Jumps to getNextPage, which sets activeWizard again and returns null
           	        	// when the item has no configuration pages.
           	        	getWizard().getContainer().showPage( getNextPage() );
       	        	}
            	}
            }
            
			public void mouseDown(MouseEvent arg0) 
			{}
			
			// Updating on mouse-up refreshes the description after a click, in addition to the
			// Selection listener.
			public void mouseUp(MouseEvent arg0) 
			{
				handleGalleryItemSelection();
			}
        });
        
        // Focus starts on the gallery so the arrow keys and the traversal handling above work at
        // once.
        gallery.setFocus();
        setControl( composite );
        
        // Set help ID
        PlatformUI.getWorkbench().getHelpSystem().setHelp( composite, strHelpID );
	}

	/**
	 * Handles selection of the different items in the gallery
	 */
	private void handleGalleryItemSelection()
	{
        // Stays empty when nothing usable is selected, which clears the label.
        String description = "";
        
        // Don't allow the wizard to be completed if we have not selected anything
    	if( gallery.getSelection() == null )
    	{
    		// A null selection marks the page incomplete; any non-null array, even an empty one,
    		// marks it complete.
    		setPageComplete( false );
    	}
    	else
    	{
    		setPageComplete( true );
    		
    	    GalleryItem[] items = gallery.getSelection();
		    if (items != null && items.length != 0)
		    {
	    	    IServiceWizard wizard;
	    	    wizard = (IServiceWizard)items[0].getData();
	    	    
				// A null description from the service wizard is turned into an empty string before
				// it is shown.
				description = wizard.getServerDescription();
				if( description == null )
					description = "";
		    }
    	}

        // Set the description on the CLabel
        serverDescriptionLabel.setText( description );
	}
	
	/**
	 * Event handler.
	 */
	public void handleEvent(Event event)
	{
	}

	/**
	 * Get the next wizard page.
	 */
	public IWizardPage getNextPage()
	{
        // The result is the first entry of the selected wizard's configuration pages, e.g. an item
        // whose wizard returns pages {A, B} yields A and becomes activeWizard. With no selection
        // or a null page array the method returns null and leaves activeWizard unchanged.
        WizardPage page = null;
        GalleryItem[] items = gallery.getSelection();
        if( items != null && items.length != 0 )
        {
            ServiceWizard wizard = (ServiceWizard) getWizard();
            if( (((IServiceWizard)items[0].getData()).getConfigurationPages()) != null )
            {
                page = ((IServiceWizard)items[0].getData()).getConfigurationPages()[0];
                wizard.activeWizard = (IServiceWizard) items[0].getData();
            }else return null;
        }else return null; 
        return page;
	}
	
	@Override
	public void setVisible( boolean visible )
	{
		// The previous page is cleared each time the page is shown or hidden, and the buttons are
		// refreshed so their state reflects it.
		super.setVisible( visible );
		
		// The previous page is always null because a previous page must
		// not be returned to.
		setPreviousPage( null );
		
		this.getContainer().updateButtons();
	}
	
	public void removeServiceType(String serviceType)
	{
		// Does nothing before createControl has built the gallery or when the gallery has no
		// top-level item.
		if(gallery != null)
		{
			GalleryItem[] items = gallery.getItems();
			if(items.length == 0)
			{
				return;
			}
			GalleryItem serviceTypes = items[0];
			items = serviceTypes.getItems();
			for(int i = 0; i<items.length; i++)
			{
				// Matches the item text without regard to case and removes only the first matching
				// item under the group.
				if(items[i].getText().equalsIgnoreCase(serviceType))
				{
					serviceTypes.remove(items[i]);
					return;
				}
			}
		}
		
	}
}
