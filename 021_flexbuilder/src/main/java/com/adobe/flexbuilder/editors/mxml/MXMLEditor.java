/*
 * Hosts an MXML document in a two-page workbench editor. A text page owns the document; workspace
 * files also get a visual page and a strip above the pages with view toggle buttons, a
 * skin-refresh and overlay toolbar, a states combo and a view size combo. init registers the
 * editor as a part listener and a resource-change listener before createPartControl builds the
 * pages, and dispose unregisters both. Page switches made through setActivePage notify listeners,
 * refresh the toggles and the design-only controls, and store the chosen view per file and in
 * plugin preferences. The model is fetched from MXMLModelPlugin through the code page's document,
 * optionally wrapped in a cached stateful model.
 */
package com.adobe.flexbuilder.editors.mxml;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.editors.actionscript.help.ActionScriptHelpProvider;
import com.adobe.flexbuilder.editors.common.document.BasicFlexDocument;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor.FakeFileEditorInput;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.derived.editor.FlexMultiPageEditorPart;
import com.adobe.flexbuilder.editors.mxml.code.MXMLCodeEditor;
import com.adobe.flexbuilder.editors.mxml.code.MXMLCodeEditorSite;
import com.adobe.flexbuilder.editors.mxml.design.MXMLDesignEditor;
import com.adobe.flexbuilder.editors.mxml.ui.controls.AbstractButton;
import com.adobe.flexbuilder.editors.mxml.ui.controls.ButtonBar;
import com.adobe.flexbuilder.editors.mxml.ui.controls.IClickListener;
import com.adobe.flexbuilder.editors.mxml.ui.outliner.MXMLOutliner;
import com.adobe.flexbuilder.editors.mxml.views.DesignViewSizeControl;
import com.adobe.flexbuilder.editors.mxml.views.states.StatesCombo;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelPlugin;
import com.adobe.flexbuilder.mxmlmodel.UserFeedbackCallback;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.StatefulMXMLModelFactory;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.project.asn.FlexProduct;
import com.adobe.flexbuilder.ui.asn.ASNUIBridge;
import com.adobe.flexbuilder.ui.asn.ActivationDialog.ActivationType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.help.IContextProvider;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.ListenerList;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.INavigationLocationProvider;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Multi-page MXML editor with a code page and a design page.
 * 
 */
public class MXMLEditor extends FlexMultiPageEditorPart implements IGotoMarker, IPartListener,
		IResourceChangeListener, IFlexEditor, INavigationLocationProvider, IMXMLEditor
{
	/**
	 * Properties that describe the editor views
	 */
	private static final String DESIGN_VIEW_ID = "design"; //$NON-NLS-1$
	/**
	 * Also the id of the code toggle button, so button clicks and the selection updates in
	 * pageChange are matched against it.
	 */
	private static final String CODE_VIEW_ID   = "code"; //$NON-NLS-1$
	/**
	 * Local name of the per-file persistent property that stores which view was last shown for
	 * that file.
	 */
	private static final String PROP_MXML_EDITOR_VIEW = "MXMLEditorView";
	public static final String PROP_MXML_DV_VIEW_SIZE = "DVViewSize";
	/**
	 * Plugin preference key holding the last view used in any editor; it is the fallback when a
	 * file has no stored view.
	 */
	private static final String PREF_LAST_MXML_EDITOR_VIEW = "lastEditorView"; 
	public static final String PREF_LAST_DV_VIEW_SIZE = "lastDVViewSize"; 

	/**
	 * The view descriptor written to file properties and preferences is this localized text, and
	 * restoring compares the stored value against it with equals.
	 */
	private static final String MXML_EDITOR_VIEW_DESIGN = Messages.getString( "MXMLEditor.Design" );
	private static final String MXML_EDITOR_VIEW_CODE = Messages.getString( "MXMLEditor.Code" );

	/**
	 * Qualified by the plugin bundle's symbolic name, so the property is stored per file and per
	 * plugin.
	 */
	private static final QualifiedName m_mxmlEditorViewProperty
        = new QualifiedName( MXMLPlugin.getDefault().getBundle().getSymbolicName(),
        PROP_MXML_EDITOR_VIEW );

	/**
	 * Per-file property that stores the design view size chosen in the size combo.
	 */
	private static final QualifiedName m_mxmlDVViewSize
        = new QualifiedName( MXMLPlugin.getDefault().getBundle().getSymbolicName(),
        PROP_MXML_DV_VIEW_SIZE );

	/**
	 * Design view specific components
	 */
	private ToolBar m_toolBar;
	private ToolItem m_refreshSkinsItem;
	private ToolItem m_overlaysItem;
	private StatesCombo m_statesCombo;
	private DesignViewSizeControl m_dvSizeCombo;
	/**
	 * An empty value means no size was loaded from the file, which makes createPages fall back to
	 * the preference value.
	 */
	private String m_dvViewSize = IMXMLConstants.emptyString;
	/**
	 * Holds SWT controls and the DesignViewSizeControl. pageChange shows these items only while
	 * the design page is active and branches on their type to hide the rest.
	 */
	private ArrayList m_designOnlyToolbarItems = new ArrayList();
	
	/**
	 * Listeners
	 */
	private ListenerList m_listeners;
	
	/**
	 * Workbench window.
	 */
	private IWorkbenchWindow m_window;

	/**
	 * Code Editor.
	 */
	private MXMLCodeEditor m_codeEditor;
	
	/**
	 * Design View Editor.
	 */
	private MXMLDesignEditor m_designEditor;

	/**
	 * A secondary model instance which we use when we are in states mode
	 */
	private IStatefulMXMLModel m_statefulModel;
	
	/**
	 * Page indices
	 */
	private int m_codePageIndex = -1;
	/**
	 * Stays -1 when no design page is created, as for external files; getDesignEditor then returns
	 * null.
	 */
	private int m_designPageIndex = -1;
	/**
	 * Set only at the end of createPages, so updateTitle does nothing while the pages are still
	 * being built.
	 */
	private boolean m_editorsInitialized = false;
	/**
	 * Tracks workbench activation so that page switches move keyboard focus only when this part is
	 * the active one.
	 */
	private boolean m_isCurrentlyActivePart = false;

	/**
	 * Keeps track of the selection provider that's currently registered with the
	 * model.
	 */
	private ISelectionProvider m_selectionProvider;
	/**
	 * Undo Mgr
	 */
	private IUndoManager m_undoManager;
	
    /**
     * Created only for non-external documents, which is why every use checks it for null.
     */
    private ButtonBar m_ButtonBar;
    private IClickListener m_clickListener;
    
    private SelectionListener m_refreshSkinsSelectionListener;
    private SelectionListener m_overlaysSelectionListener;
	
    /**
     * Static switches that override the restored view for every editor; alwaysActivateDesignView
     * is tested first, so it wins when both are true.
     */
    public static boolean neverActivateDesignView = false;
    public static boolean alwaysActivateDesignView = false;


    /**
     * disposes of any resources which were allocated by the class.
     */
	public void dispose()
	{
		// m_window and both listener registrations come from init, so dispose undoes exactly what
		// init set up.
		m_window.getPartService().removePartListener(this);
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		workspace.removeResourceChangeListener(this);
		
		if( m_ButtonBar != null )
			m_ButtonBar.removeClickListener( m_clickListener );
		// Runs before super.dispose, while the code page still exists to supply the document. It
		// hands back the selection provider and undo manager that getNonStatefulModel recorded.
		MXMLModelPlugin.getDefault().editorGoingAway(getCurrentActiveDocument(), m_selectionProvider, m_undoManager);
		
		// De-reference ourself from the ActionBarContributor.
		getContributor().setEditor(null);

		
		// Handle Button bar disposage
		if( m_ButtonBar != null )
		{
			// The bar's buttons are removed before the bar itself is disposed.
			m_ButtonBar.removeAll();
			m_ButtonBar.dispose();
		}
		
		// The superclass disposes the nested pages. The combos and the stateful model owned by
		// this editor are released afterwards.
		super.dispose();
		
		if( m_statesCombo != null )
		{
			m_statesCombo.dispose();
			m_statesCombo = null;
		}
		
		if( m_dvSizeCombo != null )
		{
			m_dvSizeCombo.dispose();
			m_dvSizeCombo = null;
		}
		
		// The stateful model is created lazily in getModel and owned here, so it is disposed
		// together with the editor.
		if( m_statefulModel != null )
		{
			m_statefulModel.dispose();
			m_statefulModel = null;
		}
		
		if( m_listeners != null )
		{
			m_listeners.clear();
			m_listeners = null;
		}
	}

	
	/** 
	 * Initializes the editor.
	 */
	public void init( IEditorSite site, IEditorInput input ) throws PartInitException
	{
	    // super.init must run first because getSite below reads the site it stores.
	    super.init( site, input );
	    m_window = getSite().getWorkbenchWindow();
		m_window.getPartService().addPartListener( this );
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		workspace.addResourceChangeListener(this);
	    // The contributor keeps a reference to this editor until dispose sets it back to null.
	    getContributor().setEditor(this);
	}
	
	/**
	 * Generates the Editor's content.
	 * 
	 * @param parent the composite handling the display
	 */
	public void createPartControl( Composite parent )
	{
	    // Check if we're expired. If so, don't create the editor, 
		// and don't call the super method, which creates the nested pages.
		if( !ASNBridge.getDefault().isFlexBuilderExpired() )
		{
			// The superclass call builds the nested pages through createPages.
			super.createPartControl( parent );
	    	PlatformUI.getWorkbench().getHelpSystem().setHelp( parent, "com.adobe.flexbuilder.help.MXMLEditor" ); //$NON-NLS-1$
	    	showStatusMessage();
		}
		else
		{
			// In the expired case only the dialog is shown, and the part is left without pages.
			ASNUIBridge.runDialog( ActivationType.EXPIRED );
		}
	}

	private void showStatusMessage()
	{
		// Called when the part is created and again on every page change, so the status line keeps
		// showing the trial message.
		if( ASNBridge.getDefault().isFlexBuilderTrial())
		{
	        long daysLeft = ASNBridge.getDefault().getDaysUntilExpire( FlexProduct.FLEXBUILDER );
	        
	        String dayText = Messages.getString( "MXMLEditor.days" ); //$NON-NLS-1$
	        // Picks the singular word only for exactly one day. For example, 3 days left gives the
	        // text 3 with the plural word, and 1 gives the singular.
	        if( daysLeft == 1 )
	        {
	        	dayText = Messages.getString( "MXMLEditor.day" ); //$NON-NLS-1$
	        }
	        
			// daysLeft is narrowed to int before it is formatted into the localized message.
			String message = MessageFormat.format( Messages.getString( "MXMLEditor.expire" ), //$NON-NLS-1$
				new Object[]{ new Integer( (int)daysLeft ), dayText } ); //$NON-NLS-1$
			getEditorSite().getActionBars().getStatusLineManager().setMessage( message );
		}
	}
	
	/**
	 * Creates the editor's pages and toolbar.
	 */
	protected void createPages()
	{		
	   	/**
    	 * Create the code editor first.
    	 */
    	try
    	{
    		// The code page is added first because getCurrentActiveDocument reads the document
    		// through m_codePageIndex.
    		m_codeEditor = new MXMLCodeEditor( this );
    		m_codePageIndex = addPage( m_codeEditor, getEditorInput() );
    		
    		/* Check if there is an old namespace in the document */
    		IFlexDocument currentActiveDocument = getCurrentActiveDocument();
    		// The legacy namespace check runs once per open, on the full document text.
    		if(currentActiveDocument!=null)
    			checkForOldNamespace( currentActiveDocument.get() );
    		
    		// Start the design editor if we're not editing an external file
    		if(currentActiveDocument!=null && ((BasicFlexDocument)currentActiveDocument).isExternalFile()==false)
    		{ 
        		// Create the design editor
        		m_designEditor = new MXMLDesignEditor( this );        
        		// A design page is added only for documents inside the workspace. External files
        		// get the code page alone.
        		m_designPageIndex = addPage( m_designEditor, getEditorInput() );
        		}
    	} 
    	catch( PartInitException ex ) {}
    	
        // Build the main window
        Composite parent = getContainer().getParent(); 
    	
        // The page container fills the parent. The parent is relaid as a single column so the
        // toolbar strip and the pages stack vertically.
        getContainer().setLayoutData( new GridData( GridData.FILL, GridData.FILL, true, true, 1, 1 ) );
        
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.horizontalSpacing = 0;
        layout.marginHeight = 2;
        layout.marginWidth = 0;
        layout.verticalSpacing = 2;
        parent.setLayout( layout );

		// Toolbar stuff
		BasicFlexDocument currentActiveDocument = (BasicFlexDocument) getCurrentActiveDocument();
    	if(currentActiveDocument!=null && currentActiveDocument.isExternalFile()==false)
    	{
    		Composite child = new Composite( parent, SWT.NONE );
    		child.setLayoutData( new GridData( GridData.FILL, GridData.FILL, true, false, 1, 1 ) );
    		GridLayout childLayout = new GridLayout();
    		// The six columns hold the strip's controls in a single row.
    		childLayout.numColumns = 6;
    		childLayout.horizontalSpacing = 5;
    		childLayout.marginHeight = 1;
    		childLayout.marginWidth = 1;
    		childLayout.verticalSpacing = 0;
    		child.setLayout( childLayout );
    		// Moving the strip before the container in child order places it above the pages in
    		// the one-column layout.
    		child.moveAbove( getContainer() );

    		m_ButtonBar = new ButtonBar( child, 16 );
    		// On macOS the button bar is centred vertically; elsewhere it fills the row height.
    		GridData data = new GridData( SWT.LEFT, Platform.getOS().equals("macosx") ? SWT.CENTER : GridData.FILL, false, false );
    		m_ButtonBar.setLayoutData( data );
    		
    		String codeToolTip = Messages.getString( "MXMLEditor.CodeTooltip" );
    		String designToolTip = Messages.getString( "MXMLEditor.DesignTooltip" );
    		
    		// macOS uses its own icon pairs; each toggle takes an up image and a down image.
    		if (Platform.getOS().equals("macosx")) //$NON-NLS-1$
    		{
    			m_ButtonBar.addToggleButton(	CODE_VIEW_ID,
    					FlexImageDatabase.get( "icons/C_SourceMode_md_up_mac.png" ),
    					FlexImageDatabase.get( "icons/C_SourceMode_md_down_mac.png" ),
    					codeToolTip);
    			m_ButtonBar.addToggleButton(	DESIGN_VIEW_ID,
    					FlexImageDatabase.get( "icons/C_DesignMode_md_up_mac.png" ),
    					FlexImageDatabase.get( "icons/C_DesignMode_md_down_mac.png" ),
    					designToolTip);
    		}
    		else
    		{
    			m_ButtonBar.addToggleButton(	CODE_VIEW_ID,
    					FlexImageDatabase.get( "icons/C_SourceMode_md_up.png" ),
    					FlexImageDatabase.get( "icons/C_SourceMode_md_down.png" ),
    					codeToolTip);
    			m_ButtonBar.addToggleButton(	DESIGN_VIEW_ID,
    					FlexImageDatabase.get( "icons/C_DesignMode_md_up.png" ),
    					FlexImageDatabase.get( "icons/C_DesignMode_md_down.png" ),
    					designToolTip);
    		}
    		
    		// create is called after both toggles are added so the bar is built with both buttons.
    		m_ButtonBar.create();
    		
    		// The design id switches to the design page and deactivates the code editor. Any other
    		// id, meaning code, switches back and activates it.
    		m_clickListener = new IClickListener()
    		{
    			public void clicked(AbstractButton button)
    			{
    				if (button.getId().equals( DESIGN_VIEW_ID ))
    				{
    					MXMLEditor.this.setActivePage( m_designPageIndex );
    					MXMLCodeEditor codeEditor = MXMLEditor.this.getCodeEditor();
    					if( codeEditor != null )
    						codeEditor.deactivate();
    				} else {
    					MXMLEditor.this.setActivePage( MXMLEditor.this.m_codePageIndex );
    					MXMLCodeEditor codeEditor = MXMLEditor.this.getCodeEditor();
    					if( codeEditor != null )
    						codeEditor.activate();
    				}
    			}
    		};
    		
    		m_ButtonBar.addClickListener( m_clickListener );
    		
    		// The whole toolbar goes into the design-only list, so the refresh and overlay items
    		// hide together.
    		m_toolBar = new ToolBar( child, SWT.FLAT );
    		GridData toolBarData = new GridData( SWT.LEFT, SWT.CENTER, false, false );
    		m_toolBar.setLayoutData( toolBarData );
    		
    		m_refreshSkinsItem = new ToolItem( m_toolBar, SWT.PUSH );
    		m_refreshSkinsItem.setImage( FlexImageDatabase.get( "icons/C_Refresh_md.png" ));
    		m_refreshSkinsItem.setToolTipText( Messages.getString("MXMLEditor.RefreshSkins"));
    		m_refreshSkinsItem.setSelection( false );
    		
    		// Does nothing when there is no design page.
    		m_refreshSkinsSelectionListener = new SelectionAdapter()
    		{
                public void widgetSelected(SelectionEvent e) 
                {
                	MXMLDesignEditor editor = MXMLEditor.this.getDesignEditor();
                	if( editor != null )
                		editor.refreshSkins();
                }  				
    		};
    		
    		m_refreshSkinsItem.addSelectionListener( m_refreshSkinsSelectionListener );
   
    		// This is a check item. Its checked state mirrors whether the design editor has its
    		// containers expanded.
    		m_overlaysItem = new ToolItem( m_toolBar, SWT.CHECK );
    		m_overlaysItem.setImage( FlexImageDatabase.get( "icons/C_ContainerOverlays_md.png" ));
    		m_overlaysItem.setToolTipText( Messages.getString("MXMLEditor.ShowOverlaysTip"));
    		m_overlaysSelectionListener = new SelectionAdapter()
    		{
                public void widgetSelected(SelectionEvent inEvent) 
                {
                	MXMLDesignEditor editor = MXMLEditor.this.getDesignEditor();
                	if( editor != null )
                	{
                		// Flips the expansion, then sets the check from the editor's actual state
                		// instead of the click, so the item stays consistent with the editor.
                		editor.expandContainers( !editor.areContainersExpanded() );
                		m_overlaysItem.setSelection( editor.areContainersExpanded());
                	}
                }
    		};
    		m_overlaysItem.addSelectionListener( m_overlaysSelectionListener );
    		
    		m_designOnlyToolbarItems.add( m_toolBar );
    		
    		
    		// Separator after the toolbar items
    		new ToolItem( m_toolBar, SWT.SEPARATOR );
    		
    		Label stateComboLabel = new Label( child, SWT.NONE );
    		stateComboLabel.setText( Messages.getString("MXMLEditor.StateComboLabel" ));
    		GridData labelData = new GridData( SWT.LEFT, SWT.CENTER, false, false );
    		stateComboLabel.setLayoutData( labelData );
    		
    		m_designOnlyToolbarItems.add( stateComboLabel );
    		
    		try
    		{
        		IMXMLModel model = getModel();
        		
        		// The states combo exists only when getModel returns a stateful model, that is,
        		// when MXMLPlugin.isUseStatefulModel is true. The repeated getModel call returns
        		// the cached stateful instance.
        		if( model instanceof IStatefulMXMLModel )
        		{
            		m_statesCombo = new StatesCombo( (IStatefulMXMLModel)getModel(), child, SWT.READ_ONLY );
            		GridData stateItemData = new GridData( SWT.LEFT, SWT.CENTER, false, false );
            		
            		// On win32 the combo gets a fixed width hint of 75 pixels.
            		if(Platform.getOS().equals("win32"))
            			stateItemData.widthHint = 75;
            		
            		m_statesCombo.getCombo().setLayoutData( stateItemData );
        		
            		m_designOnlyToolbarItems.add( m_statesCombo.getCombo());
        		}
    		}
    		catch( Exception ex )
    		{
    			// A failed model lookup is logged, and the strip is built without a states combo.
    			MXMLPlugin.log( "MXMLModel: Exception thrown while trying to get model", ex ); //$NON-NLS-1$
    		}      
    		
    		/* Creates Size Combo Box */
    		Label dvSizeComboLabel = new Label( child, SWT.NONE );
    		dvSizeComboLabel.setText( Messages.getString("MXMLEditor.DVSizeComboLabel" ));
    		GridData dvSizeLabelData = new GridData( SWT.RIGHT, SWT.CENTER, true, false );
    		dvSizeComboLabel.setLayoutData( dvSizeLabelData );
    		
    		m_designOnlyToolbarItems.add( dvSizeComboLabel );
    				
    		try 
    		{
    			// The size control needs both the model and the design page. The design page
    			// exists here because this branch has the same non-external condition that created
    			// it.
    			m_dvSizeCombo = new DesignViewSizeControl( getModel(), m_designEditor, child, SWT.READ_ONLY);
    			GridData dvSizeItemData = new GridData( SWT.RIGHT, SWT.CENTER, false, false );
    			dvSizeItemData.widthHint = 100;
    			
    			// Stored as a DesignViewSizeControl rather than a Control, so pageChange hides it
    			// through its second branch.
    			m_designOnlyToolbarItems.add( m_dvSizeCombo );
    		} 
    		catch( Exception ex ) 
    		{
    			MXMLPlugin.log( "MXMLModel: Exception thrown while doing something with dvSizeCombo", ex ); //$NON-NLS-1$
    		}
    	}
    	
    	/* Try reading the last active view and View Size from the file's persistent properties */
    	IEditorInput input = getEditorInput();
		String viewToActivate = null;
    	if(input instanceof FileEditorInput) {
    		IFile file = ((FileEditorInput)input).getFile();
    		try {
    			// Persistent properties can only be read from a file that exists, so a missing
    			// file goes straight to the preferences.
    			if(file.exists()) {
   					String property = file.getPersistentProperty(m_mxmlEditorViewProperty);
   					if(property != null) {
   						viewToActivate = property;
   					}
   					String property2 = file.getPersistentProperty(m_mxmlDVViewSize);
   					if(property2 != null) {
   						m_dvViewSize = property2;
   					}
    			} 
    		} 
    		catch( Exception ex ) 
    		{
    			MXMLPlugin.log( "Couldn't load editor view state", ex ); //$NON-NLS-1$
    		}
    	}
    	
    	/* Otherwise fall back to the last active view and View Size from the preferences */
    	if(viewToActivate == null) {
			viewToActivate = MXMLPlugin.getDefault().getPluginPreferences().getString( PREF_LAST_MXML_EDITOR_VIEW );
    	}
    	// Either a null or an empty size counts as no stored size for the file.
    	if(m_dvViewSize == null || m_dvViewSize.equals(IMXMLConstants.emptyString)) {
    		m_dvViewSize = MXMLPlugin.getDefault().getPluginPreferences().getString( PREF_LAST_DV_VIEW_SIZE );
    	}
    	
    	// Make the dvSizeCombo show the selected size in toolbar. 
    	if(m_dvSizeCombo != null) {
    		// Makes the combo display the restored size.
    		m_dvSizeCombo.setDVComboSize(m_dvViewSize);
    	}
    	
		// If we're not editing an external file, activate either the code view or the design view
    	if(currentActiveDocument != null && currentActiveDocument.isExternalFile()==false)
    	{
	    	if( alwaysActivateDesignView )
	    	{
	    		activateDesignEditor();
	    	}
	    	else if( neverActivateDesignView )
	    	{
	    		activateCodeEditor( false );
	    	}
	    	else
	    	{
	    		// Any stored value other than the localized design label, including the code
	    		// label, opens the code page.
	    		if( viewToActivate.equals( MXML_EDITOR_VIEW_DESIGN ))
	    		{
	    			activateDesignEditor();
	    		}
	    		else
	    		{
	    			activateCodeEditor( false );	    			
	    		}
	    	}
	    	
			// setActivePage returns early when the target page is already active, so the resolved
			// view is saved here explicitly, both per file and globally.
			saveEditorViewStateForFile();
			saveLastEditorViewState();
    	}
    	else
    	{
    		// If we are editing an external file, force the code editor
    		activateCodeEditor( false );
    	}

		// From this point updateTitle and setInput take the part name from the code page.
		m_editorsInitialized = true;

		updateTitle();
	}
	
	/**
	 * Refresh Design View Combo and Return the selected Size
	 * @return the sizes for the selected view size, or null if there is no size combo
	 */
	public float[] refreshDVComboSize() {
		// Pushes the stored size into the combo and reads back the combo's own value, then returns
		// that size's dimensions. Without a size combo the result is null.
		if(m_dvSizeCombo != null) {
			m_dvSizeCombo.setDVComboSize(m_dvViewSize);
			m_dvViewSize = m_dvSizeCombo.getDVComboSize();
			return m_dvSizeCombo.getSizes(m_dvViewSize);
		}else {
			return null;
		}

	}

	public MXMLEditorContributor getContributor()
	{
		// Assumes the site's contributor is an MXMLEditorContributor; init and dispose both depend
		// on this cast.
		return (MXMLEditorContributor) getEditorSite().getActionBarContributor();
	}

	private void updateTitle() {
		// ask for the part name from the code editor (which represents the physical file)
		if( m_editorsInitialized )
		{
			// The part name comes from the code page, because that page holds the real file input.
			setPartName(((MXMLCodeEditor)getEditor(m_codePageIndex)).getPartName());
		}
	}

	
    /**
     * When the input is set during init, m_editorsInitialized is still false and the title update
     * is skipped.
     */
    protected void setInput(IEditorInput input) {
        super.setInput(input);
        updateTitle();
    }

	/**
	 * Only listeners that also implement IMXMLEditorListener2 get this pre-change call. Plain
	 * listeners hear only about the finished change.
	 */
	private void pageAboutToChange(int newPageIndex) {
		if (m_listeners != null) {
			Object[] listeners = m_listeners.getListeners();
			for (int i = 0; i < listeners.length; i++) {
				if (listeners[i] instanceof IMXMLEditorListener2) {
					((IMXMLEditorListener2)listeners[i]).pageAboutToChange(this, newPageIndex);
				}
			}
		}
	}

	
	/**
	 * Keeps the toggles, the design-only controls and the quick outline action in step with the
	 * page that becomes active.
	 */
	protected void pageChange(int newPageIndex)
	{
		// Call special superclass to do the work
		super.pageChange(newPageIndex);
		
		// Update the view toggle buttons
		if( m_ButtonBar != null )
		{
			// Exactly one toggle ends up selected, matching whichever page index became active.
			m_ButtonBar.setButtonSelected( CODE_VIEW_ID, newPageIndex == m_codePageIndex );
			m_ButtonBar.setButtonSelected( DESIGN_VIEW_ID, newPageIndex == m_designPageIndex );
		}

		// Show the design-only toolbar items only in the design view
		BasicFlexDocument currentActiveDocument = (BasicFlexDocument) getCurrentActiveDocument();
    	// External documents have no strip, so their design-only list is skipped.
    	if(currentActiveDocument != null && currentActiveDocument.isExternalFile()==false)
    	{
			for( int i = 0; i < m_designOnlyToolbarItems.size(); ++i )
			{
				// SWT controls and the size control are hidden on the code page and shown on the
				// design page.
				if( m_designOnlyToolbarItems.get( i ) instanceof Control )
				{
					((Control)m_designOnlyToolbarItems.get( i )).setVisible( newPageIndex == m_designPageIndex );
				}
				else if(m_designOnlyToolbarItems.get( i ) instanceof DesignViewSizeControl)
				{
					((DesignViewSizeControl)m_designOnlyToolbarItems.get( i )).setVisible( newPageIndex == m_designPageIndex );
				}
			}
    	}

		// Update the state of the Code View outline menu item
		IAction action = getCodeEditor().getAction("com.adobe.flexbuilder.editors.actionscript.quickoutline"); //$NON-NLS-1$
		// The quick outline action is enabled only while the code page is shown.
		if( action != null )
			action.setEnabled( newPageIndex == m_codePageIndex );

		// Persists the new view and notifies listeners after the UI has been updated.
		notifyPageChange();

    	// Potentially change the status message
    	showStatusMessage();
	}

	/**
	 * Internal method for saving the last editor view for use across Eclipse runs.
	 * 
	 */
	private void saveLastEditorViewState()
	{
		// Records the current view in preferences so the next file without a stored view opens the
		// same way.
		MXMLPlugin.getDefault().getPluginPreferences().setValue( PREF_LAST_MXML_EDITOR_VIEW, getEditorViewDescriptor() );
	}
	
	/**
	 * Internal method for saving the editor view state for this part.
	 * 
	 */
	private void saveEditorViewStateForFile() {
		IEditorInput input = getEditorInput();
    	if(input instanceof FileEditorInput) {
    		IFile file = ((FileEditorInput)input).getFile();
    		try {
    			if(file.exists()) {
    				// The view is written only to a file that exists; a failure is logged and
    				// ignored.
    				file.setPersistentProperty(m_mxmlEditorViewProperty, getEditorViewDescriptor());
    			} 
    		} 
    		catch( Exception ex ) 
    		{
    			MXMLPlugin.log( "Couldn't save editor view state", ex ); //$NON-NLS-1$
    		}
    	}
	}
	
	/**
	 * Saves the view size (from DVSizeCombo) for this part.
	 * 
	 */
	public void saveViewSizeForFile() {
		/* Save the View Size */
		m_dvViewSize = m_dvSizeCombo.getDVComboSize();
		IEditorInput input = getEditorInput();
		if(input instanceof FileEditorInput) {
			IFile file = ((FileEditorInput)input).getFile();
			try {
				file.setPersistentProperty(m_mxmlDVViewSize, m_dvViewSize);
			} 
			catch( Exception ex ) 
			{
				MXMLPlugin.log( "Couldn't save editor view state", ex ); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Return the descriptor to use for restoring the last view
	 */
	private String getEditorViewDescriptor()
	{
		// The descriptor is derived from the active page index, so it can only be one of the two
		// localized labels.
		return isDesignEditorActive() ? MXML_EDITOR_VIEW_DESIGN : MXML_EDITOR_VIEW_CODE;
	}
	
	/**
	 * Steps run in a fixed order: notify before the switch, switch, refresh the UI and notify,
	 * then point the action bar contributor at the new page. The early return keeps listeners from
	 * hearing about a switch that did not happen.
	 */
	protected void setActivePage( int pageIndex )  
	{
		if( pageIndex == getActivePage() )
			return;
		
		pageAboutToChange( pageIndex );
		
		super.setActivePage( pageIndex );
		
		pageChange( pageIndex );
	
		updateActionBarContributor( pageIndex );
	}
	
	/**
	 *  Switches to the other page through the superclass,
	 *  bypassing this class's setActivePage.
	 */
	public void superSetActivePage()
	{
		// We only have two pages, so one (0) represents code,
		// the other (1) the design pane.
		super.setActivePage( 1 - getActivePage()); 
	}
	
	/**
	 * Contributors that are not multi-page contributors are left alone.
	 */
	private void updateActionBarContributor(int pageIndex) {
		IEditorActionBarContributor contributor = getEditorSite().getActionBarContributor();
		if (contributor != null && contributor instanceof MultiPageEditorActionBarContributor) {
			((MultiPageEditorActionBarContributor)contributor).setActiveEditor(getEditor(pageIndex));
		}
	}

	
	/**
	 * The code page owns the document, so saving delegates to it.
	 */
	public void doSave( IProgressMonitor monitor )
	{
		MXMLCodeEditor editor = (MXMLCodeEditor) getEditor( m_codePageIndex );
		if( editor != null )
			editor.doSave( monitor );
	}

	/**
	 * Saves the multi-page editor's document as another file and updates this
	 * multi-page editor's input to correspond to the nested editor's.
	 */
	public void doSaveAs()
	{
		// The old file is captured before save-as changes the code page's input, so the model can
		// be moved from it afterwards.
		IEditorInput editorInput = getEditorInput();
		IFile oldFile = (IFile)editorInput.getAdapter(IFile.class);
		
		MXMLCodeEditor editor = (MXMLCodeEditor) getEditor( m_codePageIndex );
		editor.doSaveAs();
		assert( editor.getEditorInput() != getEditorInput());
		
		// Carries the code page's new input over to this part and to the model plugin.
		updateFromEditorInput(oldFile);		
	}
	
	/**
	 * Copies the code page's input into this part, then asks MXMLModelPlugin to rebind the model
	 * from the old file to the new file and document, reusing the code page's selection provider,
	 * undo manager and editable flag.
	 */
	private void updateFromEditorInput(IFile oldFile) {
		// setup the document and the corresponding model
		MXMLCodeEditor codeEditor = (MXMLCodeEditor) getEditor( m_codePageIndex );
		IEditorInput newInput = codeEditor.getEditorInput();
		setInput( newInput );
		ISelectionProvider selectionProvider = codeEditor.getSite().getSelectionProvider();
		IUndoManager undoManager = codeEditor.getUndoManager();
		IFile newFile = (IFile)newInput.getAdapter(IFile.class);
		IDocument newDocument = getCurrentActiveDocument();
		MXMLModelPlugin.getDefault().updateDocument(oldFile, newDocument, selectionProvider, undoManager, newFile, codeEditor.isEditable()); 
	}

	
	public boolean isSaveAsAllowed()
	{
		MXMLCodeEditor editor = (MXMLCodeEditor) getEditor( m_codePageIndex );
		if( editor != null )
			return editor.isSaveAsAllowed();
		return false;
	}

    /**
     * Provides access to the current document displayed by this editor.
     * IFlexEditor
     */
    public IFlexDocument getCurrentActiveDocument()
    {
        // Returns null both before a valid code page exists (getEditor rejects the index with
        // IllegalArgumentException) and after its widgets are disposed (SWTException).
        try
        {
			MXMLCodeEditor editor = (MXMLCodeEditor) getEditor( m_codePageIndex );
			if( editor != null )
				return editor.getCurrentActiveDocument();            
			return null;
        }
		catch( IllegalArgumentException iae )
        {
            return null;
        }
        catch( SWTException se )
        {
            return null;
        }
    }

	/**
	 * Prefers the page itself when it already implements the requested type, then asks the page to
	 * adapt. Otherwise the result is null.
	 */
	private Object getPageAdapter(IEditorPart editorPart, Class adapter) {
		if (editorPart == null) {
			return null;
		}
		if (adapter.isInstance( editorPart )) {
			return editorPart;
		}
		if (editorPart instanceof IAdaptable) {
			Object o = ((IAdaptable)editorPart).getAdapter(adapter);
			if (o != null) {
				return o;
			}
		}
		return null;
	}

	//{{ IAdaptable implementation
	/** 
	 * {@inheritDoc}
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter( Class adapter )
	{
		// Each request builds a new outliner.
		if( adapter.equals(IContentOutlinePage.class)) 
			return new MXMLOutliner( this );
		
		// Model lookup failures are printed, and null is returned instead.
		if( adapter.equals(IMXMLModel.class))
			try { return getModel(); } catch( Exception ex ) { ex.printStackTrace(); return null; }
		
		if( adapter.equals(IContextProvider.class))
			return new ActionScriptHelpProvider();
		
		// The text editor is always the code page, even while the design page is shown.
		if( adapter.equals(ITextEditor.class))
		{
			MXMLCodeEditor editor = getCodeEditor();
			if( editor != null )
				return editor;
		}

		// The code page is asked before the design page, so a type that both supply resolves to
		// the code page.
		Object o = getPageAdapter(m_codeEditor, adapter);
		if (o != null) {
			return o;
		}
		o = getPageAdapter(m_designEditor, adapter);
		if (o != null) {
			return o;
		}
		return super.getAdapter( adapter );
	}
	//}}
	
	/**
	 *  Activates the code editor.
	 */
	public void activateCodeEditor()
	{
		// The public entry also activates the code editor. createPages uses the private form with
		// false.
		activateCodeEditor( true );
	}
	
	private void activateCodeEditor( boolean shouldActivate )
	{
		setActivePage( m_codePageIndex );
		if( m_ButtonBar != null )
		{
			m_ButtonBar.setButtonSelected( DESIGN_VIEW_ID, false);
			m_ButtonBar.setButtonSelected( CODE_VIEW_ID, true);
		}
		
		// Focus moves only when this part is the active workbench part, so restoring a view does
		// not take focus.
		setFocusIfActive();
		
		// Call activate on the code editor
		if( shouldActivate )
		{
			MXMLCodeEditor codeEditor = getCodeEditor();
			if( codeEditor != null )
				codeEditor.activate();
		}
	}
	
	/**
	 * Activates the design editor
	 */
	public void activateDesignEditor() 
	{
		activateDesignEditor( true );
	}

	/**
	 * The flag controls whether the code editor is told to deactivate; both public paths pass
	 * true.
	 */
	private void activateDesignEditor( boolean shouldDeactivate )
	{
		setActivePage( m_designPageIndex );
		if( m_ButtonBar != null )
		{
			m_ButtonBar.setButtonSelected( CODE_VIEW_ID, false );
			m_ButtonBar.setButtonSelected( DESIGN_VIEW_ID, true );
		}
		
		setFocusIfActive();
		
		// Call deactivate on the code editor
		if( shouldDeactivate )
		{
			MXMLCodeEditor codeEditor = getCodeEditor();
			if( codeEditor != null )
				codeEditor.deactivate();
		}
	}


	private void setFocusIfActive() {
		if (m_isCurrentlyActivePart) {
			setFocus();
		}
	}

	/**
	 * Returns the design editor
	 */
	public MXMLDesignEditor getDesignEditor() {
		// A -1 index means there is no design page. Any failure from getEditor or the cast also
		// gives null.
		if (m_designPageIndex == -1) {
			return null;
		} else {
			try {
				return (MXMLDesignEditor) getEditor(m_designPageIndex);
			} 
			catch (Exception e)
			{
				return null;
			}
		}
	}
	
	/**
	 * Returns the code editor
	 */
	public MXMLCodeEditor getCodeEditor() {
		// Follows the same rule as getDesignEditor: no page or a lookup failure returns null.
		if (m_codePageIndex == -1) {
			return null;
		}
		try {
			return (MXMLCodeEditor) getEditor(m_codePageIndex);
		} 
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * @return true if the design editor is active
	 */
	public boolean isDesignEditorActive()
	{
		// Compares the active page with the stored design index.
		if( getActivePage() == m_designPageIndex )
			return true;
		else
			return false;
	}
	
	/**
	 * @return true if the code editor is active
	 */
	public boolean isCodeEditorActive()
	{
		if( getActivePage() == m_codePageIndex )
			return true;
		else
			return false;		
	}
	
	/**
	 * Returns the active editor
	 */
	public IEditorPart getActiveEditor()
	{
		// Returns the design page when it is active and the code page otherwise.
		if( isDesignEditorActive())
			return getDesignEditor();
		else
			return getCodeEditor();
	}

	/**
	 * Each call registers a new MyUserFeedbackCallback on the returned model, so pastes through
	 * this model report renamed ids in a dialog.
	 */
	public IMXMLModel getModel() throws Exception
	{
		IMXMLModel model;
		
		if( MXMLPlugin.isUseStatefulModel())
		{
			// Created once and cached. It wraps the plain model of the current document, and
			// dispose releases it.
			if( m_statefulModel == null )
				m_statefulModel = StatefulMXMLModelFactory.getStatefulModel( getNonStatefulModel() );
			model = m_statefulModel;
		}
		else
			model = getNonStatefulModel();

		((IMXMLModel)model).registerUserFeedbackCallback( new MyUserFeedbackCallback() );
		return model;
	}
	
	/**
	 * The selection provider and undo manager are stored in fields so that dispose can hand the
	 * same objects back through editorGoingAway.
	 */
	public IMXMLModel getNonStatefulModel() throws Exception
	{
		IDocument document = getCurrentActiveDocument();
		IMXMLModel model;
		
		MXMLCodeEditor codeEditor = (MXMLCodeEditor) getEditor( m_codePageIndex );
		m_selectionProvider = getEditor( m_codePageIndex ).getSite().getSelectionProvider();
		m_undoManager = codeEditor.getUndoManager();
		IFile file = (IFile)getEditorInput().getAdapter(IFile.class);
		// The model plugin finds or builds the model for this document and file.
		model = MXMLModelPlugin.getDefault().getModelForDocument(document, m_selectionProvider, m_undoManager, file, new MXMLModelPlugin.EditEnabler() {
			public boolean enableEditing() {
				// The edit check is made at edit time, looking up the code page again each time,
				// so it reflects the editor's current editability.
				MXMLCodeEditor codeEditor = (MXMLCodeEditor) getEditor( m_codePageIndex );
				return codeEditor.enableEditing();
			}
		});
		return model;
	}
	
	/**
	 * Asks whether a model exists without creating one, unlike getModel.
	 */
	public boolean hasModel() {
		IDocument document = getCurrentActiveDocument();
		boolean hasDoc = MXMLModelPlugin.getDefault().hasModelForDocument(document);
		return hasDoc;
	}
	
	//{{ IGotoMarker implementation
	/** 
	 * {@inheritDoc}
	 * @see org.eclipse.ui.ide.IGotoMarker#gotoMarker(org.eclipse.core.resources.IMarker)
	 */
	public void gotoMarker( IMarker marker ) 
	{
		// Always try and jump to the code view
		activateCodeEditor();
		// The marker is resolved against the code page after switching to it.
		IDE.gotoMarker( getCodeEditor(), marker );		
	}
	//}}


    //{{ IPartListener implementation
	/** 
	 * {@inheritDoc}
	 * @see org.eclipse.ui.IPartListener#partActivated(org.eclipse.ui.IWorkbenchPart)
	 */
    public void partActivated( IWorkbenchPart part ) 
	{
		// Activation focuses the current page and records its view as the global default, so the
		// preference follows the most recently activated editor.
		if( part == this )
		{
			m_isCurrentlyActivePart = true;
			setFocusIfActive();
			saveLastEditorViewState();
		}
    }
	
	/** 
	 * {@inheritDoc}
	 * @see org.eclipse.ui.IPartListener#partBroughtToTop(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partBroughtToTop( IWorkbenchPart part ) {
		// not handled
	}

	/** 
	 * {@inheritDoc}
	 * @see org.eclipse.ui.IPartListener#partClosed(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partClosed( IWorkbenchPart part ) 
	{
		// Only this part's own closing matters; the design page is told before dispose runs.
		if( ((Object)part).equals( this ))
		{
			// Let the design editor know the editor is closing
			if( m_designEditor != null )
				m_designEditor.editorClosing();
		}
	}

	/** 
	 * {@inheritDoc}
	 * @see org.eclipse.ui.IPartListener#partDeactivated(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partDeactivated( IWorkbenchPart part ) 
	{
		// Cleared so that later page switches do not take focus while another part is active.
		if( part == this ) 
			m_isCurrentlyActivePart = false;
	}

	/** 
	 * {@inheritDoc}
	 * @see org.eclipse.ui.IPartListener#partOpened(org.eclipse.ui.IWorkbenchPart)
	 */
	public void partOpened( IWorkbenchPart part ) {
		// not handled
	}
	//}}
	
	/**
	 * Add an MXMLEditorListener to this editor. A change in
	 * display will notify these listeners.
	 */
	public void addListener(IMXMLEditorListener listener) {
		// The list is created on first use. dispose nulls it, so an add after dispose starts a new
		// list.
		if (m_listeners == null) {
			m_listeners = new ListenerList();
		}
		m_listeners.add(listener);
	}
	
	/**
	 * Remove a listener from this editor.
	 * @param listener listener to be detached.
	 */
	public void removeListener(IMXMLEditorListener listener) {
		if (m_listeners != null) {
			m_listeners.remove(listener);
		}
	}
	
	/**
	 * Every registered listener is cast to IMXMLEditorListener; addListener accepts only that
	 * type.
	 */
	private void notifyPageChange() {
		saveEditorViewStateForFile();
		saveLastEditorViewState();

		if (m_listeners != null) {
			Object[] listeners = m_listeners.getListeners();
			for (int i = 0; i < listeners.length; i++) {
				((IMXMLEditorListener)listeners[i]).pageChanged(this);
			}
		}
	}

    //{{ IResourceChangeListener implementation    
 	/** 
 	 * {@inheritDoc}
 	 * @see org.eclipse.core.resources.IResourceChangeListener#resourceChanged(org.eclipse.core.resources.IResourceChangeEvent)
 	 */
	public void resourceChanged( IResourceChangeEvent event ) 
	{  
	    // close editor when a project is closed
        if( event.getType() == IResourceChangeEvent.PRE_CLOSE ) 
        {
            // For PRE_CLOSE events the resource is the project that is being closed.
            IResource res = event.getResource();
            if( res.getType() == IResource.PROJECT ) 
            {
                IEditorInput input = getEditorInput();
                IProject project = null;
                if(input instanceof IFileEditorInput)
                {
                    IFile file = ((IFileEditorInput)input).getFile();
                    if(file != null)
                    {
                        project = file.getProject();
                    }
                }
                // Acts only when the closing project contains the file this editor shows; non-file
                // inputs never match.
                if( project != null && project.equals( res )) 
                {
                    // Closes without saving, so unsaved edits are discarded when the project
                    // closes.
                    Runnable r = new Runnable()
                    {
                        public void run()
                        {
                            IWorkbenchPage page = m_window.getActivePage();
                            page.closeEditor( MXMLEditor.this, false );
                        }
                    };
					// The close is posted to the UI thread with asyncExec, and only while the
					// window's shell and display are still alive.
					Shell shell = m_window.getShell();
					if (shell != null && !shell.isDisposed()) {
						Display display = shell.getDisplay();
						if (display != null && !display.isDisposed()) {
							display.asyncExec(r);
						}
					}
				}
            }
        }
        else
        {
            // For POST_CHANGE events the delta is looked up at the edited file's full path; a null
            // path result means the file was untouched.
            if(event.getType()==IResourceChangeEvent.POST_CHANGE)
            {
	            IFile editedFile = getEditedFile();
	            IResourceDelta delta = editedFile == null ? null : event.getDelta().findMember( editedFile.getFullPath());
	            if( delta != null )
	            {
					// MOVED_TO means the file was moved or renamed, and the delta supplies the
					// destination path.
					if (( delta.getFlags() & IResourceDelta.MOVED_TO) > 0 )
					{
						IPath destPath = delta.getMovedToPath();
						IWorkspaceRoot wsr = ResourcesPlugin.getWorkspace().getRoot();
						final IFile destFile = (IFile) wsr.findMember( destPath );
						Runnable r = new Runnable()
						{
							public void run()
							{
								// Runs later on the UI thread. The old file is read before the
								// code page's input is replaced, and that replacement is what
								// updateFromEditorInput copies.
								IFile oldFile = getEditedFile();
						        IEditorInput newInput = new FileEditorInput( destFile );
						        MXMLCodeEditor codeEditor = (MXMLCodeEditor) getEditor( m_codePageIndex );
	        			        codeEditor.setInput( newInput );
								updateFromEditorInput(oldFile);
							}
						};
						PlatformUI.getWorkbench().getDisplay().asyncExec( r );
					}
				}
			}
        }
	}
	//}}

	private IFile getEditedFile() {
		// Only file editor inputs yield a file. Other inputs, such as external files, give null,
		// and resource events then ignore the editor.
		IEditorInput input = getEditorInput();
		IFile result;
		if (input instanceof IFileEditorInput) {
			result = ((IFileEditorInput)input).getFile();
		} else {
			result = null;
		}
		return result;
	}

	protected void performGlobalAction( String id )
	{
		// Only Cut is handled, and only while the design view is shown; every other action id is
		// ignored.
		if( getEditorViewDescriptor().equals( MXML_EDITOR_VIEW_DESIGN ) && id.equals( ActionFactory.CUT.getId())) 
		{
			getDesignEditor().doCut();
		}
	}

 	/** 
 	 * {@inheritDoc}
 	 * @see org.eclipse.ui.part.MultiPageEditorPart#createSite(org.eclipse.ui.IEditorPart)
 	 */
	protected IEditorSite createSite( IEditorPart editor ) 
	{
		// The code page gets an MXMLCodeEditorSite tied to this editor; the design page gets the
		// default site.
		if( editor instanceof MXMLCodeEditor )
			return new MXMLCodeEditorSite( this, editor );
		else
			return super.createSite(editor);
	}
	
	/**
	 * Tells the user which element ids were renamed when pasted content clashed with existing ids.
	 */
	private static class MyUserFeedbackCallback implements UserFeedbackCallback
	{
		MyUserFeedbackCallback() {}
		public void newIDsCreatedDuringPaste( Map oldToNewIDs )
		{
			// An empty map means nothing was renamed, and no dialog is shown.
			if( oldToNewIDs.isEmpty())
				return;

			// If one id, single-line message. If more, multi-liner
			String message;
			// With several entries, each is formatted on its own indented line. For example,
			// {a→a1, b→b1} gives two lines, which are inserted into the many-ids message. A single
			// entry goes straight into the one-id message.
			if( oldToNewIDs.size() != 1 )
			{
				StringBuffer itemList = new StringBuffer( "" ); //$NON-NLS-1$
				String itemTemplate = com.adobe.flexbuilder.editors.mxml.design.Messages.getString( "DesignModel.NewIDCreatedDuringPaste" ); //$NON-NLS-1$

				for( Iterator iter = oldToNewIDs.entrySet().iterator(); iter.hasNext(); )
				{
					Map.Entry entry = (Map.Entry)iter.next();
					// Each item is prefixed with four spaces; any line break has to come from the
					// item template.
					itemList.append("    "); //$NON-NLS-1$
					itemList.append( MessageFormat.format( itemTemplate , new Object[] { entry.getKey(), entry.getValue()} ));
				}
				
				message = MessageFormat.format( com.adobe.flexbuilder.editors.mxml.design.Messages.getString( "DesignModel.ManyNewIDsCreatedDuringPaste" ),
					new Object[] { itemList} );
			}
			else
			{
				message = MessageFormat.format( com.adobe.flexbuilder.editors.mxml.design.Messages.getString( "DesignModel.OneNewIDCreatedDuringPaste" ), new Object[] { oldToNewIDs.keySet().iterator().next(), oldToNewIDs.values().iterator().next() } ); 
			}
			// The dialog is parented to the active workbench window's shell.
			Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
			MessageDialog.openInformation( shell, null, message );			
		}
	}

	/**
	 * A plain substring search for either of two legacy namespace URIs, so a match anywhere, even
	 * inside a comment, shows the notice.
	 */
	private static void checkForOldNamespace(String text){
		if(text.indexOf("http://www.macromedia.com/2003/mxml")>=0 || text.indexOf("http://www.macromedia.com/2005/mxml")>=0){
			Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
			MessageDialog.openInformation( shell, null, Messages.getString( "MXMLEditor.OldNamespaceInDocument" ) );
		}
	}

	/**
	 * Does nothing when there is no code page. Otherwise it optionally switches to the code page
	 * before selecting the range.
	 */
	public void selectAndRevealInCodeView(int offset, int length, boolean showCodeView) {
		MXMLCodeEditor codeEditor = getCodeEditor();
		if( codeEditor != null )
		{
			if( showCodeView )
				activateCodeEditor();
			codeEditor.selectAndRevealInCodeView( offset, length );
		}		
	}

	/**
	 * Selects the range and switches to the code page.
	 */
	public void selectAndRevealInCodeView(int offset, int length) {
		selectAndRevealInCodeView( offset, length, true );		
	}


	public int getInsertionPointOffset()
	{
		// The insertion point is always read from the code page.
		return getCodeEditor().getInsertionPointOffset();
	}

	
	/**
	 * Lets other code keep the overlay check item in sync. It is ignored when the toolbar was
	 * never built or has been disposed.
	 */
	public void setOverlaysShowing( boolean inShowing )
	{
		if( m_overlaysItem != null && !m_overlaysItem.isDisposed())
			m_overlaysItem.setSelection( inShowing );
	}
	
	public IAction getAction( String actionId )
	{
		// Each page is asked for the action in turn, and a missing code page throws
		// NullPointerException. A missing design page is skipped.
		IAction action = getCodeEditor().getAction( actionId );
		// Code page actions take precedence over design page actions with the same id.
		if( action != null )
			return action;
		
		MXMLDesignEditor designEditor = getDesignEditor();
		if( designEditor == null )
			return null;
		action = designEditor.getAction( actionId );
		if( action != null )
			return action;
		
		return null;
	}
	
	public IPreferenceStore getEditorPreferenceStore()
	{
		MXMLCodeEditor codeEditor = getCodeEditor();
		if( codeEditor != null )
		{
			// Getting the preference store also switches the editor to the code page.
			activateCodeEditor();
			return codeEditor.getEditorPreferenceStore(); 
		}
		else
		{
			return null;
		}
	}


	/**
	 * Navigation history is tracked only through the code page; without one there is no location.
	 */
	public INavigationLocation createEmptyNavigationLocation() 
	{
		MXMLCodeEditor codeEditor = getCodeEditor();
		if (codeEditor != null)
			return codeEditor.createEmptyNavigationLocation();
		return null;
	}
	
	public INavigationLocation createNavigationLocation() 
	{
		MXMLCodeEditor codeEditor = getCodeEditor();
		if (codeEditor != null)
			return codeEditor.createNavigationLocation();
		return null;
	}

	
	// IMXMLEditor
	
	public ITextEditor getTextEditor() {
		// May be null when no code page exists.
		return getCodeEditor();
	}

	/**
	 * Any state other than the design page, including no design page, counts as the text editor
	 * being active.
	 */
	public boolean isTextEditorActive() {
		return !isDesignEditorActive();
	}

	/**
	 * Failures are printed and turned into a null result.
	 */
	public IMXMLModel getMXMLModel() {
		try {
			return this.getModel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public ISourceViewer getSourceViewer() {
		MXMLCodeEditor codeEditor = getCodeEditor();
		// The source viewer comes from the code page, or null when there is none.
		if(codeEditor!=null)
			return codeEditor.getMySourceViewer();
		return null;
	}

	public IEditorInput getEditorInput() {
		IEditorInput input = super.getEditorInput();
		// A path editor input with a null path is wrapped in a FakeFileEditorInput. Any other
		// input is returned unchanged.
		if ((input!=null) && (input instanceof IPathEditorInput)){
			IPath path = ((IPathEditorInput)input).getPath();
			if (path == null)
				return new FakeFileEditorInput((FileEditorInput)input);
		}
		return input;
	}
}
