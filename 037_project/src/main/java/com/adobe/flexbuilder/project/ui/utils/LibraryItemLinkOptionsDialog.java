package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexSDKClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.common.CrossDomainRslEntry;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.FlashPlayerVersion;
import com.adobe.flexbuilder.util.RslUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Dialog used to specify linkage and Cross Domain RSL options for a library path item.
 */
public class LibraryItemLinkOptionsDialog extends TrayDialog
{
    // UI label descriptions
    public static final String LINK_TYPE_DEFAULT_RSL_STR          = FlexProjectUI.getString("LibraryItemLinkOptionsDialog.linkTypeDefaultRSL.desc");
    public static final String LINK_TYPE_DEFAULT_SDK_INTERNAL_STR = FlexProjectUI.getString("LibraryItemLinkOptionsDialog.linkTypeDefaultSDKInternal.desc");
    public static final String LINK_TYPE_DEFAULT_INTERNAL_STR     = FlexProjectUI.getString("LibraryItemLinkOptionsDialog.linkTypeDefaultInternal.desc");
    public static final String LINK_TYPE_DEFAULT_EXTERNAL_STR     = FlexProjectUI.getString("LibraryItemLinkOptionsDialog.linkTypeDefaultExternal.desc");
    public static final String LINK_TYPE_INTERNAL_STR             = FlexProjectUI.getString("LibraryItemLinkOptionsDialog.linkTypeInternal.desc");
    private static final String LINK_TYPE_EXTERNAL_STR            = FlexProjectUI.getString("LibraryItemLinkOptionsDialog.linkTypeExternal.desc");
    public static final String LINK_TYPE_RSL_STR                  = FlexProjectUI.getString("LibraryItemLinkOptionsDialog.linkTypeRsl.desc");
    public static final String APP_DOMAIN_COMBO_LABEL_STR         = FlexProjectUI.getString("LibraryItemLinkOptionsDialog.applicationDomainComboLabel.desc");
    
    // UI components
    private FontMetrics fFontMetrics;
    private String fTitle;
    private Label fLinkTypeLabel;
    private Combo fLinkType;
    private final IActionScriptProject fProject;
    private final IClassPathEntry fEntry;
    private final IClassPathEntry[] fSrcPath;
    private MessageComposite errorMessageComposite;
    private final boolean allowRSL;

    // Linkage & Cross Domain RSL options
    private Button fUseDefaultCheckBox;
    private Button fForceLoadRSLCheckBox;
    private Label fApplicationDomainLabel;
    private Combo fApplicationDomainType;
    private Composite cdRslDetailsComposite;
    private CLabel fCrossDomainMessageText;
    private TableViewer fCrossDomainTableViewer;
    private CrossDomainRslEntry fCrossDomainRslEntries[];
    private Button addButton;
    private Button editButton;
    private Button removeButton;
    private Button upButton;
    private Button downButton;
    private final int defaultLinkType;
    private FlashPlayerVersion minPlayerVersion = null;
    
    // Constants
    private static final int LINK_TYPE_INTERNAL_INDEX = 0;
    private static final int LINK_TYPE_EXTERNAL_INDEX = 1;
    private static final int LINK_TYPE_RSL_INDEX      = 2;
    
    private static final int APP_DOMAIN_TYPE_DEFAULT  = 0;
    private static final int APP_DOMAIN_TYPE_CURRENT  = 1;
    private static final int APP_DOMAIN_TYPE_PARENT   = 2;
    private static final int APP_DOMAIN_TYPE_TOPLEVEL = 3;
    
    private static final int DEFAULT_BUTTON_ID = IDialogConstants.CLIENT_ID + 1;
    
    /**
     * Content provider for the Cross Domain RSL Table viewer.
     */
    class CrossDomainRslContentProvider implements IStructuredContentProvider
    {
        CrossDomainRslEntry[] rslList;
        
        public Object[] getElements( Object inputElement )
        {
            return rslList;
        }

        public void dispose() {}

        public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
        {
            if( newInput instanceof CrossDomainRslEntry[] )
            {
                rslList = (CrossDomainRslEntry[])newInput;
            }
        }
    }
    
    /**
     * Table viewer label provider for the Cross Domain RSL Table viewer.
     */
    class CrossDomainRslLabelProvider implements ITableLabelProvider
    {
        private final int RSL_URL_COLUMN_INDEX         = 0;
        private final int POLICY_FILE_URL_COLUMN_INDEX = 1;
        
        public Image getColumnImage( Object element, int columnIndex )
        {
            return null;
        }

        public String getColumnText( Object element, int columnIndex )
        {
            if( !(element instanceof CrossDomainRslEntry) ) throw new IllegalArgumentException();
            CrossDomainRslEntry rsl = (CrossDomainRslEntry)element;
            String text = "";
            switch( columnIndex )
            {
                case RSL_URL_COLUMN_INDEX:
                    text = rsl.getRslUrl();
                    break;
                case POLICY_FILE_URL_COLUMN_INDEX:
                    text = rsl.getPolicyFileUrl();
                    break;
            }
            return text;
        }

        public void addListener( ILabelProviderListener listener ) {}

        public void dispose() {}

        public boolean isLabelProperty( Object element, String property )
        {
            return false;
        }

        public void removeListener( ILabelProviderListener listener ) {}
    }
    
    /**
     * Constructor for LibraryItemLinkOptionsDialog.
     * 
     * @param parentShell
     * @param project
     * @param defaultLinkType - the globally (project) configured default Link Type for all library path entries.
     * @param entry
     * @param srcAttachmentPaths - Used to query for RSL configured by the SDK known in the SDK RSL list
     */
    protected LibraryItemLinkOptionsDialog( Shell parentShell, boolean allowRSL, IActionScriptProject project,
                                            int defaultLinkType, IClassPathEntry entry, IClassPathEntry[] srcAttachmentPaths )
    {
        // The shell is made resizable so the Cross Domain RSL table can grow with the dialog.
        super(parentShell);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        
        this.allowRSL = allowRSL;
        
        fTitle = FlexProjectUI.getString("LibraryItemLinkOptionsDialog.title.desc"); //$NON-NLS-1$
        fProject = project;
        fSrcPath = srcAttachmentPaths;
        
        this.defaultLinkType = defaultLinkType;
        fEntry = entry;
        // The dialog works on a copy of the entry's RSL list, so adding, editing, removing or
        // reordering rows never touches the entry until OK is pressed.
        initCrossDomainRslEntries( fEntry );
        // No shell exists yet, so this only stores the title; createDialogArea applies it again
        // once the shell is built.
        setTitle( fTitle);
    }
    
    /*
     * Clones one-by-one the entries in the incoming list of RSLs.
     */
    private void initCrossDomainRslEntries( IClassPathEntry entry )
    {
        // A null list from the entry is treated the same as an empty one, giving a zero-length
        // working array.
        CrossDomainRslEntry[] entries = entry.getCrossDomainRsls();
        if( entries == null )
        {
            fCrossDomainRslEntries = new CrossDomainRslEntry[0];
        }
        else
        {
            fCrossDomainRslEntries = new CrossDomainRslEntry[entries.length];
        }
        for( int i = 0; i < fCrossDomainRslEntries.length; i++ )
        {
            // Each entry is rebuilt from its three values rather than shared, so the working list
            // and the entry's own list never hold the same objects.
            fCrossDomainRslEntries[i] = new CrossDomainRslEntry( new String(entries[i].getRslUrl()),
                                                   new String(entries[i].getPolicyFileUrl()),
                                                   entries[i].getAutoExtractSwf() );
        }
    }
    
    /**
     * Set the text for the title bar of the dialog.
     * 
     * @param title
     */
    public void setTitle( String title )
    {
        // A null title is stored as an empty string, so the shell text is never set to null.
        fTitle = title != null ? title : ""; //$NON-NLS-1$
        Shell shell = getShell();
        // Calls made before the shell is created, or after it is disposed, only update the stored
        // title.
        if( shell != null && ! shell.isDisposed() )
        {
            shell.setText(fTitle);
        }
    }
    
    
    /* (non-Javadoc)
     * Method declared on Dialog.
     * Main method to construct the dialog box and fill it in with components and event handlers.
     */
    protected Control createDialogArea(Composite parent)
    {
        // Parent tray dialog area
        Composite parentComposite = (Composite)super.createDialogArea(parent);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        
        // New composite
        Composite composite = new Composite(parentComposite, SWT.NONE);
        composite.setLayout(initGridLayout(new GridLayout(2,false), true));
        composite.setLayoutData(gridData);
        
        // Bind help for this dialog to the hosting composite
        IWorkbenchHelpSystem hs = PlatformUI.getWorkbench().getHelpSystem();
        hs.setHelp(composite, "com.adobe.flexbuilder.help.LibraryItemLinkOptionsDialog");
        
        // The linkage checkbox and the Cross Domain RSL area exist only for non-Flash SDKs. For
        // Flash SDKs those fields stay null, and every later use checks for null or checks the SDK
        // again.
        if( !fProject.getProjectSettings().getFlexSDK().isFlashSDK() )
        {        
            Label linkage = new Label( composite, SWT.NONE );
            gridData = new GridData();
            linkage.setText(FlexProjectUI.getString("LibraryItemLinkOptionsDialog.linkageLabel.desc"));
            linkage.setLayoutData(gridData);
            
            // Use Default Link Type Check Box
            fUseDefaultCheckBox = new Button( composite, SWT.CHECK );
            fUseDefaultCheckBox.setText(FlexProjectUI.getString("LibraryItemLinkOptionsDialog.useDefaultLinkType.desc")); //$NON-NLS-1$
            // The checkbox starts from the entry's saved flag, and initLinkTypeCombo below reads
            // it. That is why it is set before the combo is filled.
            fUseDefaultCheckBox.setSelection(fEntry.getUseDefaultLinkType() );
        	fUseDefaultCheckBox.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected( SelectionEvent e )
                {
                    // Turning the checkbox on resets the combo to the project default. Turning it
                    // off keeps whatever the combo shows, and the combo is then only re-enabled.
                    if( fUseDefaultCheckBox.getSelection() )
                    {
                        // Initialize the combo box with the appropriate default value.
                        initLinkTypeCombo( defaultLinkType );
                    }
                    updateStates();
                }
            });
            gridData = new GridData();
            fUseDefaultCheckBox.setLayoutData(gridData);

            // Only library entries may use the default link type
            if( fEntry.getKind() != IClassPathEntry.KIND_LIBRARY_FILE )
            	fUseDefaultCheckBox.setEnabled( false );
        }

        // Link type
        fLinkTypeLabel = new Label( composite, SWT.NONE );
        fLinkTypeLabel.setText(FlexProjectUI.getString("LibraryItemLinkOptionsDialog.linkTypeLabel.desc")); //$NON-NLS-1$
        gridData = new GridData();
        fLinkTypeLabel.setLayoutData(gridData);
        
        fLinkType = new Combo( composite, SWT.DROP_DOWN | SWT.READ_ONLY );
        fLinkType.setData("name","LibraryItemLinkOptionsDialog.LinkType");
        fLinkType.setEnabled( true );
        fLinkType.setVisible( true );
        
        // The order of these items must match LINK_TYPE_INTERNAL_INDEX, LINK_TYPE_EXTERNAL_INDEX
        // and LINK_TYPE_RSL_INDEX. updateStates and okPressed read the selection by position.
        String values[];
        // RSL option offered only for library entries when RSLs are allowed.
        if( fEntry.getKind() == IClassPathEntry.KIND_LIBRARY_FILE && allowRSL )
        	values = new String[]{ LINK_TYPE_INTERNAL_STR, LINK_TYPE_EXTERNAL_STR,LINK_TYPE_RSL_STR };
        else
        	values = new String[]{ LINK_TYPE_INTERNAL_STR, LINK_TYPE_EXTERNAL_STR, };
        
        fLinkType.setItems( values );
        // This must run after setItems. setText on a read-only combo only selects text that is
        // already one of its items.
        initLinkTypeCombo( fEntry.getLinkType() );
        fLinkType.addSelectionListener(new SelectionListener()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    handleLinkTypeChanged();
                }
                public void widgetDefaultSelected(SelectionEvent e)
                {
                    handleLinkTypeChanged();
                }
            });
        if( ! fProject.getProjectSettings().getFlexSDK().isFlashSDK() )
        {
            // Cross Domain RSL configuration details
            new Label( composite, SWT.NONE );
            Label label = new Label( composite, SWT.NONE );
            label.setText( FlexProjectUI.getString("LibraryItemLinkOptionsDialog.cdRslDeploymentDetails.desc") );
            gridData = new GridData();
            gridData.horizontalSpan = 2;
            label.setLayoutData( gridData );
            
            // Composite with Cross Domain details
            cdRslDetailsComposite = new Composite( composite, SWT.NONE );
            gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
            gridData.horizontalSpan = 2;
            cdRslDetailsComposite.setLayoutData( gridData );
            // Create the Cross Domain RSL Controls.
            createCdRslDetailControls( cdRslDetailsComposite );
        }
        
        // The shell exists by now, so the title stored in the constructor is applied here.
        setTitle( fTitle );
        // This runs once all controls exist, so the initial enablement matches the loaded entry.
        updateStates();

        return composite;
    }
    
    /**
     * Called when the selected link type changes; refreshes the dialog states.
     */
    private void handleLinkTypeChanged()
    {
        updateStates();
    }

    /**
     * Initialize the dialog with property values obtained from the Class Path Entry object.
     * 
     * @param entry
     */
    private void initSettings( IClassPathEntry entry )
    {
        // Cross Domain RSL Settings only
        initCrossDomainRslEntries( entry );
        
        // Linkage Settings
        if( fUseDefaultCheckBox != null )
            fUseDefaultCheckBox.setSelection( entry.getUseDefaultLinkType() );
        // This runs after the checkbox is restored, because initLinkTypeCombo replaces the link
        // type with the default whenever the box is ticked.
        initLinkTypeCombo( entry.getLinkType() );

        IFlexSDK flexSDK = fProject.getProjectSettings().getFlexSDK();
        if( ! flexSDK.isFlashSDK() )
        {
            // Linkage Settings - Cross Domain RSL related
            fForceLoadRSLCheckBox.setSelection( entry.isForceLoad() );
            // A missing application domain is shown as "default", the same as when the controls
            // are first built.
            fApplicationDomainType.setText( entry.getApplicationDomain() == null ? "default" : entry.getApplicationDomain() );
            
            // Cross Domain RSL Settings UI stuff
            fCrossDomainTableViewer.setInput( fCrossDomainRslEntries );
        }
        
        updateStates();
    }
    
    /**
     * Initialize the link type settings.
     * @param linkType
     */
    private void initLinkTypeCombo( int linkType )
    {
        // When the checkbox is ticked, the project default overrides the value passed in.
        if( fUseDefaultCheckBox != null && fUseDefaultCheckBox.getSelection() )
            linkType = defaultLinkType;
        // Link type EXTERNAL maps to External and RSL or CROSS_DOMAIN_RSL map to RSL; any other value falls back to
        // Internal. If the RSL item is not in the combo, setText does not change the selection.
        if( linkType == IClassPathEntry.LINK_TYPE_EXTERNAL )
            fLinkType.setText( LINK_TYPE_EXTERNAL_STR );
        else if( linkType == IClassPathEntry.LINK_TYPE_RSL || linkType == IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL )
            fLinkType.setText( LINK_TYPE_RSL_STR );
        else
            fLinkType.setText( LINK_TYPE_INTERNAL_STR );
    }
    
    /**
     * Creates the table controls for Cross Domain RSL settings.
     * 
     * @param parent composite object to put the controls in.
     */
    private void createCdRslDetailControls( Composite parent )
    {
        // Layout
        parent.setLayout( initGridLayout( new GridLayout(2,false), false ) );
        GridData gridData = new GridData();
        gridData.horizontalSpan = 2;
       
        // Table Viewer
        fCrossDomainTableViewer = new TableViewer( parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER );
        Table table = fCrossDomainTableViewer.getTable();
        table.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
        TableColumn column = new TableColumn(table,SWT.LEFT);
        column.setResizable(true);
        column.setText( FlexProjectUI.getString("LibraryItemLinkOptionsDialog.tableColumnPath.desc") );
        column = new TableColumn(table,SWT.LEFT);
        column.setText( FlexProjectUI.getString("LibraryItemLinkOptionsDialog.tableColumnPolicyFile.desc") );
        TableLayout tableLayout = new TableLayout();
        // Equal weights give the URL column and the policy file column half of the table width
        // each.
        tableLayout.addColumnData(new org.eclipse.jface.viewers.ColumnWeightData(1, 0, true));
        tableLayout.addColumnData(new org.eclipse.jface.viewers.ColumnWeightData(1, 0, true));
        table.setLayout(tableLayout);
        table.setHeaderVisible(true);
        
        // Table Buttons and separator
        createTableButtons( parent );
        
        // Force RSL Load CheckBox
        fForceLoadRSLCheckBox = new Button( parent, SWT.CHECK );
        gridData = new GridData();
		gridData.horizontalSpan = 2;
        fForceLoadRSLCheckBox.setLayoutData( gridData );
        fForceLoadRSLCheckBox.setText( getForceRSLCheckboxLabel() );
        fForceLoadRSLCheckBox.setSelection( fEntry.isForceLoad() );
        
        // Application Domain Drop Down Menu
        Composite applicationDomainComposite = new Composite( parent, SWT.NONE );
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        applicationDomainComposite.setLayout( initGridLayout( new GridLayout(3,false), false ) );
        applicationDomainComposite.setLayoutData( gridData );
        fApplicationDomainLabel = new Label( applicationDomainComposite, SWT.NONE );
        fApplicationDomainLabel.setText( APP_DOMAIN_COMBO_LABEL_STR );
        fApplicationDomainType = new Combo( applicationDomainComposite, SWT.DROP_DOWN | SWT.READ_ONLY );
        fApplicationDomainType.setData( "name", "LibraryItemLinkOptionsDialog.ApplicationDomainType" );
        // The order of these strings must match APP_DOMAIN_TYPE_DEFAULT through
        // APP_DOMAIN_TYPE_TOPLEVEL, because okPressed maps the selection index back to a string.
        String values[] = new String[]{ "default", "current", "parent", "top-level" };
        fApplicationDomainType.setItems( values );
        String applicationDomain = fEntry.getApplicationDomain();
        // A null domain is shown as "default". A value that is not one of the four items leaves
        // the read-only combo without a selection.
        if( applicationDomain == null )
            fApplicationDomainType.setText( "default" );
        else
            fApplicationDomainType.setText( applicationDomain );
        Label appDomainWarningLabel = new Label( applicationDomainComposite, SWT.NONE );
        appDomainWarningLabel.setText( getAppDomainWarningText() );
       
        // Minimum Player Version warning message
        fCrossDomainMessageText = new CLabel( cdRslDetailsComposite, SWT.NONE );
        fCrossDomainMessageText.setVisible( false );
        gridData = new GridData( SWT.FILL, SWT.FILL, true, true );
        fCrossDomainMessageText.setLayoutData( gridData );
        fCrossDomainMessageText.setText( FlexProjectUI.formatString( "LibraryItemLinkOptionsDialog.moxieFlayerPlayerRequired.desc", 
                                                                     new Object[]{ FlexProjectConstants.FLASH_PLAYER_VERSION_30.toString('.', true, false) } ) );
        fCrossDomainMessageText.setImage( JFaceResources.getImage(org.eclipse.jface.dialogs.Dialog.DLG_IMG_MESSAGE_INFO) );

        // Label provider
        fCrossDomainTableViewer.setLabelProvider( new CrossDomainRslLabelProvider() );
        
        // Content provider
        fCrossDomainTableViewer.setContentProvider( new CrossDomainRslContentProvider() );
   
        // Provide the viewer with the collection of objects that it must display
        fCrossDomainTableViewer.setInput( fCrossDomainRslEntries );
        
        // Listeners are added last, so building the table cannot fire the button handlers before
        // every button exists.
        addTableViewerListeners();
    }
    
    /**
     * Hooks button handlers to the UI.
     */
    private void addTableViewerListeners()
    {
        // Cross Domain Table Viewer - selection listener
        fCrossDomainTableViewer.addPostSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged( SelectionChangedEvent event )
            {
                updateTableButtonStates();
            }
        });
        
        // Add open listener to launch edit dialog on double click
        fCrossDomainTableViewer.addOpenListener( new IOpenListener()
        {
            public void open( OpenEvent event )
            {
                editSelectedTableEntry();
            }
        });
        
        // Delete key press handler
        fCrossDomainTableViewer.getTable().addKeyListener(new KeyAdapter()
        {
            public void keyPressed( KeyEvent e )
            {
                // Only the Delete character triggers removal. removeSelectedTableEntry ignores the
                // key when no row is selected.
                if( e.character == SWT.DEL )
                {
                    removeSelectedTableEntry();
                }
            }
        });
    }
    
    /**
     * Shows or hides the minimum player version message.
     * 
     * @param show true to show the message.
     */
    private void showMoxiePlayerVersionRequiredMessage( boolean show )
    {
        fCrossDomainMessageText.setVisible( show );
    }
    
    /**
     * Constructs the Cross Domain RSL table buttons and their action listeners.
     * 
     * @param parent composite on which to place the buttons.
     */
    private void createTableButtons( Composite parent )
    {
        // Layout
        Composite buttonsComposite = new Composite( parent, SWT.NONE );  
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, true);
        gridData.horizontalSpan = 1;
        buttonsComposite.setLayout( initGridLayout( new GridLayout(1,false), false ) );
        buttonsComposite.setLayoutData( gridData );
        
        // Add
        addButton = new Button( buttonsComposite, SWT.PUSH );
        addButton.setText( FlexProjectUI.getString("LibraryItemLinkOptionsDialog.addButton.desc") );
        addButton.setLayoutData( createButtonGridData( addButton ) );
        addButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent e )
            {
                // Create a cloned IClassPathEntry with one additional member to the rsls
                IClassPathEntry entry = fEntry.clone();
                entry.setLinkType( IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL );
                int count = fCrossDomainRslEntries.length;
                CrossDomainRslEntry newUrls[] = new CrossDomainRslEntry[count + 1];
                System.arraycopy( fCrossDomainRslEntries, 0, newUrls, 0, count);
                // The new row is appended at index count, which is the index passed to the edit
                // dialog. With 2 existing rows, the new row is at index 2.
                newUrls[count] = new CrossDomainRslEntry( "", null, true );
                entry.setCrossDomainRsls( newUrls );
                
                // Open our editing dialog
                EditRslInfoDialog dialog = new EditRslInfoDialog( getShell(), fProject, entry, count );
                if( dialog.open() == Window.OK )
                {
                    // Add the entry to our list
                    fCrossDomainRslEntries = entry.getCrossDomainRsls();
                    fCrossDomainTableViewer.setInput( fCrossDomainRslEntries );
                    // The newly added row, always the last one, becomes the selection.
                    fCrossDomainTableViewer.getTable().setSelection(count);
                    updateStates();
                }
            }
        });
        
        // Edit
        editButton = new Button( buttonsComposite, SWT.PUSH );
        editButton.setText( FlexProjectUI.getString("LibraryItemLinkOptionsDialog.editButton.desc") );
        editButton.setLayoutData( createButtonGridData( editButton ) );
        editButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent e )
            {
                editSelectedTableEntry();
            }
        });
        
        // Remove
        removeButton = new Button( buttonsComposite, SWT.PUSH );
        removeButton.setText( FlexProjectUI.getString("LibraryItemLinkOptionsDialog.removeButton.desc") );
        removeButton.setLayoutData( createButtonGridData( removeButton ) );
        removeButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent e )
            {
                removeSelectedTableEntry();
            }
        });
        
        // Separator
        Label separator = new Label( buttonsComposite, SWT.SEPARATOR | SWT.HORIZONTAL );
        separator.setFont(parent.getFont());
        separator.setVisible( false );
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.verticalAlignment = GridData.BEGINNING;
        separator.setLayoutData(gridData);
        
        // Up
        upButton = new Button( buttonsComposite, SWT.PUSH );
        upButton.setText( FlexProjectUI.getString("LibraryItemLinkOptionsDialog.upButton.desc") );
        upButton.setLayoutData( createButtonGridData( upButton ) );
        upButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent e )
            {
                // Swap the selected item with the one above
                int selIndex = fCrossDomainTableViewer.getTable().getSelectionIndex();
                CrossDomainRslEntry saveUrl = fCrossDomainRslEntries[selIndex];
                fCrossDomainRslEntries[selIndex] = fCrossDomainRslEntries[selIndex-1];
                fCrossDomainRslEntries[selIndex-1] = saveUrl;
                // The viewer is given the same array again so it redraws in the swapped order. The
                // selection index is not moved to follow the row.
                fCrossDomainTableViewer.setInput( fCrossDomainRslEntries );
                updateTableButtonStates();
            }
        });
        
        // Down
        downButton = new Button( buttonsComposite, SWT.PUSH );
        downButton.setText( FlexProjectUI.getString("LibraryItemLinkOptionsDialog.downButton.desc") );
        downButton.setLayoutData( createButtonGridData( downButton ) );
        downButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected( SelectionEvent e )
            {
                // Swap the selected item with the one below
                int selIndex = fCrossDomainTableViewer.getTable().getSelectionIndex();
                CrossDomainRslEntry saveUrl = fCrossDomainRslEntries[selIndex];
                fCrossDomainRslEntries[selIndex] = fCrossDomainRslEntries[selIndex+1];
                fCrossDomainRslEntries[selIndex+1] = saveUrl;
                fCrossDomainTableViewer.setInput( fCrossDomainRslEntries );
                updateTableButtonStates();
            }
        });
        
    }
    
    /**
     * Deletes a row from the Cross Domain table.
     */
    private void removeSelectedTableEntry()
    {
        int selIndex = fCrossDomainTableViewer.getTable().getSelectionIndex();
        // Nothing selected (e.g. Delete pressed on an empty table)
        if( selIndex < 0 )
            return;
        // A new array one shorter is built around the gap. For count 3 and selIndex 1, element 0
        // is kept and element 2 is moved to index 1.
        int count = fCrossDomainRslEntries.length;
        CrossDomainRslEntry newUrls[] = new CrossDomainRslEntry[count-1];
        System.arraycopy( fCrossDomainRslEntries, 0, newUrls, 0, selIndex);
        // When the last row is removed, nothing lies after the gap, so the second copy is skipped.
        if( selIndex + 1 < count )
            System.arraycopy( fCrossDomainRslEntries, selIndex+1, newUrls, selIndex, count - (selIndex+1) );
        fCrossDomainRslEntries = newUrls;
        fCrossDomainTableViewer.setInput( fCrossDomainRslEntries );
        if( newUrls.length > 0 )
        {
            // After removing the last row the selection moves up by one. For count 3 and selIndex
            // 2, row 1 is selected.
            if( selIndex == newUrls.length )
                selIndex--;
            fCrossDomainTableViewer.getTable().select(selIndex);
        }
        updateStates();
    }
    
    /**
     * Opens the edit dialog for the selected Cross Domain RSL entry.
     */
    private void editSelectedTableEntry()
    {
        // Create a cloned IClassPathEntry holding the current rsls
        IClassPathEntry entry = fEntry.clone();
        entry.setLinkType( IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL );
        // The clone carries the current working array and the entry's saved force-load flag for
        // the edit dialog.
        entry.setCrossDomainRsls( fCrossDomainRslEntries );
        entry.setForceLoad( fEntry.isForceLoad() );
        
        // Get the index and edit it in the dialog
        int selIndex = fCrossDomainTableViewer.getTable().getSelectionIndex();
        EditRslInfoDialog dialog = new EditRslInfoDialog( getShell(), fProject, entry, selIndex );
        if( dialog.open() == Window.OK )
        {
            // Replace the IClassPathEntry version
            fCrossDomainRslEntries = entry.getCrossDomainRsls();
            fCrossDomainTableViewer.setInput( fCrossDomainRslEntries );
            // The edited row stays selected after the table is refreshed.
            fCrossDomainTableViewer.getTable().setSelection(selIndex);
            updateStates();
        }
    }
    
    private GridData createButtonGridData( Button button )
    {
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.verticalAlignment = GridData.BEGINNING;
        // Every button is at least as wide as the standard hint, so Add, Edit, Remove, Up and Down
        // line up in the column.
        gridData.widthHint = getButtonWidthHint(button);
        return gridData;
    }
    
    /**
     * Returns the best width hint for a button control in pixels.
     * @param button
     * 
     * @return
     */
    private int getButtonWidthHint( Button button )
    {
        // The dialog font is set before measuring, so computeSize reflects the font the button
        // will be drawn with.
        button.setFont(JFaceResources.getDialogFont());
        // Calculates the best width
        int widthHint = org.eclipse.jface.dialogs.Dialog.convertHorizontalDLUsToPixels(getFontMetrics(button.getParent()), 61);
        return Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
    }

    
    /**
     * Method utility for setting layout properties for a grid layout.
     * 
     * @param layout - The pre-created grid layout to be filled in.  ie. new GridLayout(4,false)
     * @param margins - true iff margins should be set, 0 otherwise.
     * @return The set up GridLayout object.
     */
    protected GridLayout initGridLayout(GridLayout layout, boolean margins) {
        // Spacing always comes from the dialog-unit constants. Only margins depend on the flag.
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        if (margins) {
            layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
        } else {
            layout.marginWidth = 0;
            // Without margins, nested composites line up with the edges of their parent grid.
            layout.marginHeight = 0;
        }
        return layout;
    }
    
    /**
     * Updates the enablement of the drop down combo boxes, checkboxes, table buttons and the OK button.
     */
    protected void updateStates() {
        // The checkbox listener and initSettings can call this before the combo exists or after
        // the dialog is closed. In those cases there is nothing to update.
        if (fLinkType == null || fLinkType.isDisposed() ) return;
        boolean useDefault = fUseDefaultCheckBox != null ? fUseDefaultCheckBox.getSelection() : false;
        fLinkType.setEnabled(!useDefault);
        int linkTypeIndex = fLinkType.getSelectionIndex();
        boolean isLinkTypeRsl = linkTypeIndex == LINK_TYPE_RSL_INDEX;

        // The table and its related controls are enabled only while RSL is the selected link type.
        enableCdRslControls( isLinkTypeRsl );
        
        IFlexSDK flexSDK = fProject.getProjectSettings().getFlexSDK();
        if( !flexSDK.isFlashSDK() )
        {
            // Moxie Flash Player Version Controls
            boolean visibility = false;
            // The player-version notice is shown only when every listed RSL is signed and the
            // target player is below the required version.
            if( isMoxiePlayerUpgradeRequired() )
                visibility = true;
            showMoxiePlayerVersionRequiredMessage( visibility );
            
            // Cross Domain RSL table controls
            updateTableButtonStates();
        }
        
        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null) {
            // Enable the OK button based on whether RSLs were added to the list
            if( fLinkType.getSelectionIndex() == LINK_TYPE_RSL_INDEX )
                okButton.setEnabled( fCrossDomainRslEntries.length != 0 );
            else
                okButton.setEnabled( true );
        }
    }
    
    /**
     * Enables or disables the Cross Domain RSL controls.
     * 
     * @param enabled true if the controls are to be enabled.
     */
    private void enableCdRslControls( boolean enabled )
    {
    	if( fProject.getProjectSettings().getFlexSDK().isFlashSDK() )
    		return;
    	
        // Cross Domain RSL mechanism
        fCrossDomainTableViewer.getTable().setEnabled( enabled );
        
        // The force-load checkbox and the application domain combo need both RSL linkage and an
        // SDK of version 4.5.0 or later.
        if( enabled && ! isPreFlex450() )
        {
            // Force RSL Loading checkbox and Application Domain menu stay greyed out for <4.5 SDKs
            fForceLoadRSLCheckBox.setEnabled( true );
            fApplicationDomainType.setEnabled( true );
        }
        else
        {
            fForceLoadRSLCheckBox.setEnabled( false );
            fApplicationDomainType.setEnabled( false );
        }
    }

    /**
     * Updates the table button states based on what is selected and the chosen link type.
     */
    private void updateTableButtonStates()
    {
        int selIndex = fCrossDomainTableViewer.getTable().getSelectionIndex();

        // We only want a selection active if the RSL list is active
        if( fLinkType.getSelectionIndex() != LINK_TYPE_RSL_INDEX )
            selIndex = -1;
        
        // Add
        addButton.setEnabled( fLinkType.getSelectionIndex() == LINK_TYPE_RSL_INDEX );
        
        // Edit, Remove, Up, Down
        editButton.setEnabled( selIndex != -1 );
        removeButton.setEnabled( selIndex != -1 );
        upButton.setEnabled( selIndex > 0 );
        // Down is disabled on the last row. With 3 rows and selIndex 2, 2 equals 3 - 1.
        downButton.setEnabled( selIndex >= 0 && selIndex != fCrossDomainTableViewer.getTable().getItemCount()-1 );
    }
    
    /**
     * Saves the linkage and Cross Domain RSL settings to the class path entry.
     */
    protected void okPressed()
    {
        // validate runs first, and okPressed returns without saving if it reports an error.
        if (!validate()) return;
        // Save the linkage mode
        if( fEntry.getKind() == IClassPathEntry.KIND_LIBRARY_FILE )
        {
            // Reset the UseDefaultLinkType field and cached list of cross domain rsl information.
            if( fUseDefaultCheckBox != null )
                fEntry.setUseDefaultLinkType( fUseDefaultCheckBox.getSelection() );
            else
                fEntry.setUseDefaultLinkType( false );
            // These setters run in this fixed order while the entry holds the link type set just
            // before each one. The final link type is decided below.
            fEntry.setLinkType( IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL );
            fEntry.setCrossDomainRsls( null );
            fEntry.setLinkType( IClassPathEntry.LINK_TYPE_RSL );
            fEntry.setLinkType( IClassPathEntry.LINK_TYPE_RSL );
            fEntry.setRslUrl( "" );
            fEntry.setAutoExtractSwf( false );
            fEntry.setLinkType( IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL );
        }
        
        // The ticked default checkbox decides the link type only when it is enabled and the
        // project default is RSL. That case stores cross-domain RSL.
        if( fUseDefaultCheckBox != null &&
             fUseDefaultCheckBox.getEnabled() && fUseDefaultCheckBox.getSelection() &&
             defaultLinkType == IClassPathEntry.LINK_TYPE_RSL )
        {
        	fEntry.setLinkType( IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL );
        }
        else
        {
            // The selection index maps to stored link types as 0 to internal, 1 to external and 2 to cross-domain RSL. An index
            // of -1 leaves the value set above.
            int selection = fLinkType.getSelectionIndex();
            switch( selection )
            {
                case 0:
                    fEntry.setLinkType( IClassPathEntry.LINK_TYPE_INTERNAL );
                    break;
                case 1:
                    fEntry.setLinkType( IClassPathEntry.LINK_TYPE_EXTERNAL );
                    break;
                case 2:
                    fEntry.setLinkType( IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL );
                    break;
            }
        }
        // Save Cross Domain RSL settings if entry is LINK TYPE RSL
        if( fEntry.getLinkType() == IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL )
        {
            // The working array itself is handed to the entry.
            fEntry.setCrossDomainRsls( fCrossDomainRslEntries );
            // For SDKs before 4.5.0, the force-load flag and the application domain are left as
            // the entry already had them.
            if (! isPreFlex450())
            {
                fEntry.setForceLoad( fForceLoadRSLCheckBox.getSelection() );
                int selectionIndex = fApplicationDomainType.getSelectionIndex();
                switch( selectionIndex )
                {
                    case APP_DOMAIN_TYPE_DEFAULT:
                        fEntry.setApplicationDomain( "default" );
                        break;
                    case APP_DOMAIN_TYPE_CURRENT:
                        fEntry.setApplicationDomain( "current" );
                        break;
                    case APP_DOMAIN_TYPE_PARENT:
                        fEntry.setApplicationDomain( "parent" );
                        break;
                    case APP_DOMAIN_TYPE_TOPLEVEL:
                        fEntry.setApplicationDomain( "top-level" );
                        break;
                }
            }
             // Bump the player version if necessary automatically.
            if( isMoxiePlayerUpgradeRequired() )
            {
                // Update the player version of the entire project.
                IMutableActionScriptProjectSettings newPlayer = fProject.getProjectSettingsClone();
                newPlayer.setTargetPlayerVersion( FlexProjectConstants.FLASH_PLAYER_VERSION_30 );
                try
                {
                    fProject.setProjectDescription(newPlayer, null);
                }
                catch(CoreException e)
                {
                    // A failure to save the project settings is only logged. The dialog still
                    // closes with OK.
                    FlexProjectCore.log("Could not set the HTML minimum player version in project "+ fProject.getProject().getName() +".",e);
                }
            }
        }
        setReturnCode(OK);
        close();
    }
    
    /**
     * Displays or removes the dialog error message and toggles the OK button accordingly.
     */
    private void showError(boolean show) {
        // When no message composite exists, the OK button is also left alone.
        if (errorMessageComposite == null) {
            return;
        }
        errorMessageComposite.showMessage(show);

        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton == null) {
            return;
        }
        okButton.setEnabled(!show);
    }
    
    /**
     * Validate the inputs.
     */
    private boolean validate() {
        boolean hasError = false;
        // The message is cleared before the result is returned, so any message shown earlier
        // disappears.
        showError(hasError);
        
        return !hasError;
    }

    /**
     * Utility method that returns the font metrics for the given control.
     * Assumes the dialog has already been realized.
     */
    private FontMetrics getFontMetrics(Composite parent) {
        // The metrics are measured once with the dialog font and cached. The GC is disposed
        // straight away because it holds a native resource.
        if (fFontMetrics == null) {
            GC gc = new GC(parent);
            gc.setFont(JFaceResources.getDialogFont());
            fFontMetrics = gc.getFontMetrics();
            gc.dispose();
        }
        return fFontMetrics;
    }
    
    /**
     * Returns true if the project's target player version is below the required version
     * and all configured Cross Domain RSLs are signed.
     * @return
     */
    private boolean isMoxiePlayerUpgradeRequired()
    {  
        // Verify the Flash Player version
        if( FlexProjectConstants.FLASH_PLAYER_VERSION_30.compareTo( getMinimumPlayerVersion() ) <= 0 )
        {
            return false;
        }
        boolean upgradeRequired = false;
        boolean hasSigned = false;
        boolean hasUnsigned = false;
        // The scan stops at the first unsigned URL. An empty list leaves hasSigned false, so no
        // upgrade is reported.
        for( int i = 0; i < fCrossDomainRslEntries.length; i++ )
        {
            String url = fCrossDomainRslEntries[i].getRslUrl();
            if( !(RslUtil.isSignedRsl( url )) )
            {
                hasUnsigned = true;
                break;
            }
            hasSigned = true;
        }
        if( !hasUnsigned && hasSigned )
            upgradeRequired = true;
        return upgradeRequired;
    }
    
    /**
     * Returns the project's target player version, cached after the first call.
     * 
     * @return
     */
    private FlashPlayerVersion getMinimumPlayerVersion()
    {
        // The target version is read once and cached for the life of the dialog. A project change
        // made in okPressed is not seen here afterwards.
        if( minPlayerVersion == null )
            minPlayerVersion = fProject.getProjectSettings().getTargetPlayerVersion();
        return minPlayerVersion;
    }
    
    /*
     * (non-Javadoc) Method declared on Dialog. Overriding so we can add
     * "Default" button.
     */
    protected void createButtonsForButtonBar(org.eclipse.swt.widgets.Composite parent)
    {
        // Entries whose value starts with the frameworks token get the SDK-specific label on the
        // same button.
        boolean isSDKItem = fEntry.getValue().startsWith("${PROJECT_FRAMEWORKS}");
        String title;
        if( isSDKItem )
            title = FlexProjectUI.getString("LibraryItemLinkOptionsDialog.defaultButton.sdkItem.desc");
        else
            title = FlexProjectUI.getString("LibraryItemLinkOptionsDialog.defaultButton.desc");
        // The default button is created before super adds OK and Cancel, so it comes first in the
        // button bar.
        Button defaultButton = createButton(parent, DEFAULT_BUTTON_ID, title, false);
        defaultButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                IClassPathEntry[] libPath = fProject.getProjectSettings().getLibraryPath();
                IFlexSDKClassPathEntry sdkEntry = null;
                // Only the first SDK container on the library path is searched for default
                // linkage.
                for (IClassPathEntry libPathEntry : libPath)
                {
                    if (libPathEntry instanceof IFlexSDKClassPathEntry)
                    {
                        sdkEntry = (IFlexSDKClassPathEntry)libPathEntry;
                        break;
                    }
                }
                if (sdkEntry != null)
                {
                    for (IClassPathEntry defaultEntry : sdkEntry.getChildLibrariesWithDefaultLinkage(fSrcPath))
                    {
                        // The entry is matched by equals. If no SDK entry matches, the fallback
                        // below reloads the entry's saved settings, which discards unsaved edits.
                        if (defaultEntry.equals(fEntry))
                        {
                            initSettings(defaultEntry);
                            return;
                        }
                    }
                }
                initSettings(fEntry);
            }
        });
        
        super.createButtonsForButtonBar(parent);
    }
    
    private boolean isPreFlex450()
    {
        IFlexSDK flexSDK = fProject.getProjectSettings().getFlexSDK();
        boolean isPreFlex450 = false;
        // A null SDK counts as 4.5.0 or later.
        if( flexSDK != null )
            isPreFlex450 = FlexProjectConstants.FLEX_VERSION_450.compareTo(flexSDK.getVersion()) > 0;
        return isPreFlex450;
    }
    
    private String getForceRSLCheckboxLabel()
    {
        if( isPreFlex450() )
            return FlexProjectUI.getString("LibraryItemLinkOptionsDialog.forceRSLCheckboxPre45.desc");
        else
            return FlexProjectUI.getString("LibraryItemLinkOptionsDialog.forceRSLCheckbox.desc");
    }
    
    private String getAppDomainWarningText()
    {
        if( isPreFlex450() )
            return FlexProjectUI.getString("LibraryItemLinkOptionsDialog.applicationDomainWarning");
        else
            return "";
    }
}
