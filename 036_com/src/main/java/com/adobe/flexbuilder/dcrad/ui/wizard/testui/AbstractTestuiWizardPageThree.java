/*
 * Builds and runs a wizard page that shows the data type returned by a tested service call, either
 * as a simple type message or as an editable tree of its properties. When the page becomes
 * visible, setVisible reads the shared ITestuiModel, sets the title and help text, feeds the
 * return type's node tree to the TreeViewer and picks which of two stacked composites to show. On
 * the complex composite the user names a new type or picks an existing one, and edits property
 * names, types and array flags in the tree. Every edit goes through the model and then through
 * updateErrorDisplay, which sets the page message and recomputes completeness. Subclasses must
 * call createTreeViewer and both option-control builders from createComplexResultComposite,
 * because the other methods use those widgets without null checks.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.InvalidNameException;
import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.DCDService.core.internal.MergeConflictException;
import com.adobe.flexbuilder.DCDService.introspection.data.DuplicateNodeException;
import com.adobe.flexbuilder.DCDService.introspection.data.EntityTreeNode;
import com.adobe.flexbuilder.DCDService.introspection.data.EntityTreeNodeFactory;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.ui.CheckBoxEmulationLabelProvider;

import flex.messaging.util.StringUtils;

import java.text.Collator;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.TreeViewerFocusCellManager;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PlatformUI;


/**
 * Abstract base for the third test wizard page; subclasses supply the complex composite's contents
 * and extra behaviour on show or hide through doSetVisible.
 */
public abstract class AbstractTestuiWizardPageThree extends AbstractTestuiWizardPage
{
	//--------------------------------------------------------------------------
	//
	// Variables
	//
	//--------------------------------------------------------------------------
	
	private static final String _IS_ARRAY = Messages.getString("EntityDefinitionPage.IsArray"); //$NON-NLS-1$
	/**
	 * Column header texts are looked up once when the class loads; _IS_ARRAY above heads the
	 * optional third column.
	 */
	private static final String _TYPE     = Messages.getString("EntityDefinitionPage.Type");    //$NON-NLS-1$
	private static final String _NAME     = Messages.getString("EntityDefinitionPage.Name");    //$NON-NLS-1$
	
	
	
	/**
	 * Property tree viewer built by createTreeViewer; setTreeInput, updateErrorDisplay and the
	 * editing helpers all dereference it, so it must exist before the page is first shown.
	 */
	private TreeViewer _tv = null;    
    
    /**
	 * A ComboBoxCellEditor whose combo is laid out inside a wrapper composite on Cocoa.
	 */
	private CustomComboBoxCellEditor _comboCellEditor;
    
    
	
    
    /**
     * Service type cached in setWizard; it decides which cells are editable, which info dialogs
     * appear and whether opaque rows are shaded.
     */
    private ServiceTypeEnum _serviceType;	
    
    /**
     * Created in the constructor so getTreeContentProvider returns a non-null provider even before
     * the viewer exists.
     */
    private CustomContentProvider _treeContentProvider;
    
    /**
     * Wrapper node rebuilt on each show, holding the model's root node as its single added child;
     * subclasses read it through getTreeInput.
     */
    private EntityTreeNode _nodeForTheTreeToEatup = null;
    
    // Link control showing the intro/help text.    
    private Link _introLinkControl = null;
	
	/**
	 * Radio buttons and their inputs for the two return-type choices; enableCreateNewOption and
	 * enableUseExistingTypeOption keep each input's enabled state in step with its radio.
	 */
	private Combo _useExistingTypeInputCntrl;
	private Button _useExistingTypeOptionCntrl;
	private Button _createNewTypeOptionCntrl;
	private Text _createNewTypeInputCntrl;
	private Label _arrayOfLabelForCreate;
	private Label _arrayOfLabelForExisting;
	/**
	 * Save these layout data's here
	 */
	private GridData _existingTypesComboLd;
	/**
	 * Layout data objects are kept as fields so initReturnTypeNameComposite can change their
	 * horizontalIndent in place when the "Array of" labels are shown or hidden.
	 */
	private GridData _createNewTypeInputCntrlLd;
	
	/**
	 * Composite that holds the controls for the page when there is a 
	 * complex response type. This composite is swapped with the composite that is 
	 * used when there is a simple response type.
	 */
	private StackLayout _mainStackLayout;
	/**
	 * Child of _mainComposite; _mainStackLayout's topControl chooses between this one and
	 * _simpleResultComposite.
	 */
	private Composite _complexResultComposite;
	
	/**
	 * Composite that holds the controls for the page for Simple Request
	 */
	private Composite _simpleResultComposite;
	
	/**
	 * Parent of both stacked composites; it must be laid out again after topControl changes, or
	 * the old composite stays on screen.
	 */
	private Composite _mainComposite;
	
	/**
	 * Label to be used to display the simple 
	 * mime types response data type find purposes
	 */
	protected Link _simpleResponseLabel;
	
	/** The data model for the wizard */
    private ITestuiModel model;
    
    /**
	 * The last selected datatype option, stored by
	 * {@link #saveLastSelectedOption()} and restored by
	 * {@link #restoreLastSelectedOption()}.
	 */
	private boolean _lastSelectedOption;
	
	/**
	 * True only on Mac OS X when the window system is not Carbon; used by the combo cell editor to
	 * wrap and position its combo.
	 */
	private static final boolean isCocoa = Platform.getOS().equals(Platform.OS_MACOSX)
												&& !Platform.getWS().equals(Platform.WS_CARBON);
	
	
	//--------------------------------------------------------------------------
	//
	// Constructor
	//
	//--------------------------------------------------------------------------
	
	/**
	 * @param pageName
	 */
	protected AbstractTestuiWizardPageThree( final String pageName )
	{
		// The page title and description set here are replaced in setVisible according to what the
		// model detected.
		super( pageName );
		
		setTitle( Messages.getString( "AbstractTestuiWizardPageThree.Title" ) ); //$NON-NLS-1$
		setDescription( Messages.getString( "AbstractTestuiWizardPageThree.Description" ) ); //$NON-NLS-1$
		
		// The content provider is stateless, so one instance serves the viewer for the page's
		// whole life.
		_treeContentProvider = new CustomContentProvider();
	}
	
	
	//--------------------------------------------------------------------------
	//
	// Overridden methods
	//
	//--------------------------------------------------------------------------

	@Override
	public void setWizard( IWizard newWizard )
	{
		// The service type and model are read only after super.setWizard has stored the new
		// wizard.
		super.setWizard( newWizard );

		_serviceType = getModel().getServiceType();
		
		// Later code uses this cached model field and getModel() interchangeably for the same
		// data.
		model = getModel();
	}
	
	
	//--------------------------------------------------------------------------
	//
	// Methods
	//
	//--------------------------------------------------------------------------
    
    /**
	 * Sets the intro text to the specified text
	 * 
	 * @param text
	 */
	private void setIntroText(String text)
	{		    
		// Calls before createHelpText has built the link are silently ignored.
		if (_introLinkControl != null)
		{
			_introLinkControl.setText(text);
		}
	}
    
    /**
	 * Appends the specified text to the end of the intro text
	 * 
	 * @param text
	 */
	private void appendIntroText(String text)
	{		    
		if (_introLinkControl != null)
		{
			// Concatenates onto whatever text is already shown, so call it after setIntroText or
			// the appended text accumulates across shows.
			_introLinkControl.setText(_introLinkControl.getText() + text);
		}
	}
	
	/**
	 * On show, prepares the model, picks title, description and help text from the shape of the
	 * root node, loads the tree, then lets the subclass react and finally chooses the simple or
	 * complex composite. Hiding only forwards to doSetVisible.
	 */
	@Override
	public void setVisible( boolean visible )
	{
		super.setVisible( visible );
		
		if( visible )
		{
			// Model preparation happens first so every root-node check below sees the updated
			// state.
			getModel().addServiceCopyEntitiesToReturnTypeArray( false);
			
			// handle error case when no properties were detected
			if( getModel().getRootNode() != null && getModel().getRootNode().getType().isOpaque() && 
							(getModel().getRootNode().getChildren() == null || getModel().getRootNode().getChildren().length == 0) )
			{
				// This case covers an opaque root type with no child properties, meaning nothing
				// could be detected in the returned data.
				setTitle( "No properties detected" );
				setDescription( "No type or properties detected for returned data." );
				setIntroText( Messages.getString("AbstractTestuiWizardPageThree.HelpText") ); //$NON-NLS-1$
			}
			else if( ( getModel().getRootNode() != null ) && ( getModel().getRootNode().isDescendantEditable( getModel().getServiceType() ) ) )
			{
				// The root node, or some descendant, is editable for this service type; the title
				// differs when an opaque type remains somewhere in the tree.
				if( getModel().getRootNode().containsOpaqueType() )
				{
					setTitle( Messages.getString( "AbstractTestuiWizardPageThree.Title4"));
				}
				else
				{			
					setTitle( Messages.getString( "AbstractTestuiWizardPageThree.Title2") );
				}
			
				setDescription( Messages.getString( "AbstractTestuiWizardPageThree.Description2") ); //$NON-NLS-1$
				setIntroText( Messages.getString( "AbstractTestuiWizardPageThree.HelpText") ); //$NON-NLS-1$
			}
			else
			{
				// Nothing in the tree is editable, so the description is cleared and the
				// explanatory text goes into the intro link instead.
				setTitle( Messages.getString( "AbstractTestuiWizardPageThree.Title3") ); //$NON-NLS-1$
				setDescription( "" ); //$NON-NLS-1$
				setIntroText( Messages.getString( "AbstractTestuiWizardPageThree.Description3") ); //$NON-NLS-1$
			}
			
			
			// Append the array help text, if the root node is an array
			if (getModel().getRootNode() != null && getModel().getRootNode().isArray())
			{
				// The root type's display name is passed into the localized array help string that
				// is appended after the main help text.
				appendIntroText(Messages.getString( "AbstractTestuiWizardPageThree.HelpText2", getModel().getRootNode().getType().getDisplayName())); //$NON-NLS-1$
			}
			
			// Focus handling is left to setFocus, whose body is empty.
			setFocus();
			
			// The root node may be null when no return type is available.
			if( getModel().getRootNode() != null )
			{
				// A fresh wrapper is built on every show from the last response data type, so an
				// earlier wrapper is not reused.
				_nodeForTheTreeToEatup = EntityTreeNodeFactory.createEntityTreeNode( getModel().getLastResponseDataType() );
				_nodeForTheTreeToEatup.addChild( getModel().getRootNode() );		
			}
			
			// The tree shows the model's selected return type; setTreeInput clears the viewer when
			// that node is null or has null children.
			setTreeInput( getModel().getSelectedReturnType() );
			
			// Clearing the error first lets updateErrorDisplay set either the opaque-node warning
			// or the description as the page message; the page is then marked complete regardless.
			updateErrorDisplay( null );
			setPageComplete( true );
		}
		
		// Subclass hook runs for both show and hide, after the shared state above is set up.
		doSetVisible( visible );
		
		/**
		 * This method controls the composite to show for when the response type
		 * is simple mime types and composite to show when there is complex response type
		 * for performing drilldown
		 */
		if(visible)
		{
			/*
			 * Simple mimetypes
			 */
			if( FiberToASTypeMap.isASType( model.getReturnTypeName() ) || model.getRootNode() == null)
			{
				// A return type name that FiberToASTypeMap recognises as an ActionScript type, or
				// a missing root node, counts as a simple response and gets the label view instead
				// of the tree.
				showSimpleResultComposite();
			}
			/*
			 * There is a complex response type
			 */
			else
			{
				// Showing the complex composite also runs initReturnTypeNameComposite, which may
				// change the model's return type name before validation.
				this.showComplexResultComposite();
				
				// Validate the data as now we have the the return type
				if (model.getRootNode() == null)
				{
					updateErrorDisplay( null );
				}
				else
				{
					try
					{
						// Validation failure is reported through the exception message, which
						// becomes an error message on the page.
						model.validateReturnType();
						updateErrorDisplay( null );
					}
					catch( Exception e )
					{
						updateErrorDisplay( e.getMessage() );
					}
				}
				
			}
			
		}
		
	}
	
	/**
	 * Method to be implemented by child classes
	 * 
	 * @param visible
	 */
	protected abstract void doSetVisible( boolean visible );
	
	
	/**
	 * Returns the wrapper node built in setVisible, or null when no root node was available on the
	 * last show.
	 */
	protected EntityTreeNode getTreeInput()
	{
		return _nodeForTheTreeToEatup;
	}
	
	/**
	 * Sets the input of the tree viewer; clears it when the node has no children
	 * 
	 * @param	node
	 */
	protected void setTreeInput( EntityTreeNode node )
	{
		// A node with a null child array clears the viewer; an empty, non-null array is still set
		// as input and shows no rows.
		if( node == null ||
		    node.getChildren() == null )
		{
			_tv.setInput( null );
		}
		else
		{
			_tv.setInput( node );
			// Expanding everything after setting input makes nested properties visible without the
			// user opening each level.
			_tv.expandAll();
		}
	}
	
	
	/**
	 * Creates the label that will be used when the response type is 
	 * simple mime type like application/json.
	 * @param parent
	 */
	protected void createSimpleResultLabel(Composite parent)
	{
		// A Link with SWT.WRAP so long localized messages wrap inside the simple composite.
		_simpleResponseLabel = new Link( parent, SWT.WRAP);
		
		GridData gd = new GridData( SWT.CENTER, SWT.CENTER, true, true, 1, 1 );
		gd.horizontalIndent = 5;
		_simpleResponseLabel.setLayoutData( gd );
		
		// Placeholder text; showSimpleResultComposite always replaces it before the composite
		// becomes the top control.
		_simpleResponseLabel.setText("halo");
	}
	
	/**
	 * Builds the two stacked composites; the simple label is created here, while the complex
	 * contents come from the subclass.
	 */
	@Override
	protected void createPageControls( Composite parent)
	{
		_mainComposite = new Composite(parent, SWT.NONE);
		
		// StackLayout shows only the child set as topControl, so neither composite is visible
		// until a show method picks one.
		_mainStackLayout = new StackLayout();
		_mainComposite.setLayout(_mainStackLayout);
		
		_complexResultComposite = new Composite(_mainComposite, SWT.NONE);
		_complexResultComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		_complexResultComposite.setLayout(new GridLayout(1, false));
		
		_simpleResultComposite = new Composite(_mainComposite, SWT.NONE);
		_simpleResultComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		_simpleResultComposite.setLayout(new GridLayout(1, false));
		createSimpleResultLabel(_simpleResultComposite);
		
		// Subclasses must create the tree viewer and both type-option control groups here, because
		// setVisible and initReturnTypeNameComposite use them afterwards.
		createComplexResultComposite( _complexResultComposite );
	}
	
	/**
	 * This method creates the composite that will be used when a drill down of the 
	 * response data type is needed.
	 * 
	 * @param parent
	 */
	protected abstract void createComplexResultComposite( Composite parent);
	
	
	/**
	 * Shows the composite to be shown when there is a complex response type
	 */
	protected void showComplexResultComposite()
	{
		// Setting topControl alone does not repaint; the layout() call below makes the swap take
		// effect.
		_mainStackLayout.topControl = _complexResultComposite;
		_mainComposite.layout();
		// The name controls are refreshed on each switch so they match the model's current return
		// type.
		initReturnTypeNameComposite();
	}

	/**
	 * Shows the composite to be shown when there is a simple response type.
	 * Also shows the simple type if one is discovered
	 */
	protected void showSimpleResultComposite()
	{
		// Replaces any description set earlier in setVisible with the simple-response text.
		setDescription( Messages.getString( "AbstractTestuiWizardPageThree.1" ) ); //$NON-NLS-1$
		
		_mainStackLayout.topControl = _simpleResultComposite;
		
		// No root node means no type was found, so a fixed message is shown instead of a type
		// name.
		if(model.getRootNode() == null)
		{
			_simpleResponseLabel.setText( Messages.getString( "AbstractTestuiWizardPageThree.2"  ) ); //$NON-NLS-1$
		}
		else
		{
			if(!model.getRootNode().getType().isArray())
			{
				// For a non-array type, the ActionScript type name fills the message.
				_simpleResponseLabel.setText( Messages.getString( "AbstractTestuiWizardPageThree.3", model.getRootNode().getType().asASType())); //$NON-NLS-1$
			}
			else
			{
				// Array types pass two arguments: the element type and the same name with "[]"
				// appended, for example "String" and "String[]".
				_simpleResponseLabel.setText( Messages.getString( "AbstractTestuiWizardPageThree.4", model.getRootNode().getType().asASType(),model.getRootNode().getType().asASType()+"[]")); //$NON-NLS-1$
			}
				
		}
		
		// Laying out the label's parent with changed=true recomputes the wrapped Link's size for
		// its new text before the stack itself is laid out.
		_simpleResponseLabel.getParent().layout(true);
		_mainComposite.layout();
	}
	
	
	/**
	 * Create the composite that will hold message stuff
	 * 
	 * @param parent
	 */
	protected void createHelpText( Composite parent )
	{
		// Stored in _introLinkControl so setIntroText and appendIntroText can change it later;
		// until then those calls do nothing.
		_introLinkControl = new Link( parent, SWT.NONE );
        _introLinkControl.setText(Messages.getString("AbstractTestuiWizardPageThree.Helptext3")); //$NON-NLS-1$
        GridData introLinkControlLd = new GridData( SWT.LEFT, SWT.FILL, true, true, 1, 1 );
        // The width hint caps the width at which the help text wraps, 75 pixels wider than the
        // shared MAX_WIDTH constant.
        introLinkControlLd.widthHint = TestuiWizardConstants.MAX_WIDTH + 75;
		_introLinkControl.setLayoutData( introLinkControlLd );        
	}
	
	/************************************************************
     * update the error display
     * 
     * @param msg
     ************************************************************/
    public void updateErrorDisplay( String msg ) 
    {   	
    	// A non-empty message is always shown as an error; null or empty means "no error", after
    	// which the tree is scanned for an undetected type. Either way updatePageComplete runs
    	// last.
    	if(!StringUtils.isEmpty( msg ) ) 
        {
    		setMessage( msg, WizardPage.ERROR );        		
        }
        else
        {
        	// Tracks whether the warning was set, so the description is only restored when no
        	// undetected node exists.
        	boolean opaqueTypeFound = false;
        	// Special case: Check whether there is a node that is still opaque and has no children
            if (_tv.getInput() != null)
            {
            	// The viewer input is assumed to be an EntityTreeNode, as set by setTreeInput.
            	EntityTreeNode rootNode = (EntityTreeNode)_tv.getInput();
            	
            	Iterator<EntityTreeNode> iterator = rootNode.iterator();
            	
            	while (iterator.hasNext())
            	{
            		EntityTreeNode entityTreeNode = iterator.next();
            		
            		// A node counts as undetected only if it was opaque originally, is still
            		// opaque now, and has no children; a node whose type the user changed is
            		// skipped.
            		if (entityTreeNode.getOriginalType().isOpaque() && entityTreeNode.getType().isOpaque() &&
            			(entityTreeNode.getChildren() == null || entityTreeNode.getChildren().length == 0 ))
            		{
            			// The loop stops at the first such node, so one warning is shown however
            			// many nodes qualify.
            			setMessage( Messages.getString( "AbstractTestuiWizardPageThree.ReturnTypeCouldNotBeDetected" ), WizardPage.WARNING );
            			
            			opaqueTypeFound = true;
            			
            			break;
            		}
            	}
            }
            
            if (!opaqueTypeFound)
            {	
            	// With no error and no warning, the page message falls back to the current
            	// description.
            	setMessage( getDescription() );
            }
        }
      
        updatePageComplete();
    }
	
	
    /**
     * Opens the help context for this page and then runs the base class behaviour.
     */
    @Override
    public void performHelp()
    {
        PlatformUI.getWorkbench().getHelpSystem().displayHelp( "com.adobe.flexbuilder.help.EntityDefinitionPage" ); //$NON-NLS-1$

        super.performHelp();
    }
	
	
	
	//--------------------------------------------------------------------------
	//
	// Private methods
	//
	//--------------------------------------------------------------------------
	
	private void setFocus()
	{
		
	}
	
	
    //--------------------------------------------------------------------------
    //
    // Overridden methods
    //
    //--------------------------------------------------------------------------
    
    @Override
    protected String getHelpId()
    {
        // Same help context id as performHelp uses.
        return "com.adobe.flexbuilder.help.EntityDefinitionPage"; //$NON-NLS-1$
    }
    
    @Override
    protected Layout getMainControlLayout()
    {
        // Two columns, which is why the tree and the radio buttons span 2.
        return new GridLayout( 2, false );
    }
    
	/**
	 * Final so subclasses get the shared provider but cannot replace how it is obtained.
	 */
	protected final CustomContentProvider getTreeContentProvider()
	{
	    return _treeContentProvider;
	}
	
	
	 /**
     * Create the tree viewer that will have the proper data types for a tool
     * returned datatype.
     *  
     * @param parent
     * @param showIsArrayColumn true if we should show the isArray column in the property viewer.
     */
    protected void createTreeViewer( Composite parent, boolean showIsArrayColumn )
    {
        // Builds the three-column property tree with keyboard cell navigation, per-column label
        // providers, editing support and double-click hints. The third column is added only when
        // showIsArrayColumn is true.
        _tv = new TreeViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.HIDE_SELECTION );
        _tv.getTree().setLinesVisible( true );
        _tv.getTree().setHeaderVisible( true );
        
        // For example, if MAX_WIDTH were 500, gridWidth is 565 and the non-Mac columns get 237,
        // 192 and 79 pixels, since each product is truncated by the int cast.
        int gridWidth = TestuiWizardConstants.MAX_WIDTH + 65;
        
        int column1Width;
        int column2Width;
        int column3Width;
        
        // Windows/Linux
	    if (!Platform.getOS().equals(Platform.OS_MACOSX))
        {
            // The three fractions add up to 0.90 here and 0.79 on Mac OS X, leaving the rest of
            // gridWidth unused by fixed columns.
            column1Width = ( int )( 0.42 * gridWidth );
            column2Width = ( int )( 0.34 * gridWidth );
            column3Width = ( int )( 0.14 * gridWidth );
        }
        // Mac OS X
        else
        {
            column1Width = ( int )( 0.34 * gridWidth );
            column2Width = ( int )( 0.26 * gridWidth );
            column3Width = ( int )( 0.19 * gridWidth );
        }
	
        
        // Set layout data, including size, for viewer
        GridData gridData = new GridData( GridData.FILL, GridData.FILL, true, true, 2, 1 );
        gridData.widthHint = gridWidth;
        // Fixed height hint of 175 pixels; the tree can still grow because it grabs excess space.
        gridData.heightHint = 175;
        gridData.horizontalSpan = 2;
        // Left alignment overrides the FILL passed to the constructor, so the tree keeps its width
        // hint rather than stretching horizontally.
        gridData.horizontalAlignment = SWT.LEFT;
        gridData.grabExcessHorizontalSpace = true;
        
        _tv.getTree().setLayoutData( gridData );
        
        // Enable focus and tree navigation e.g. with the arrow keys
        TreeViewerFocusCellManager focusCellManager =
            new TreeViewerFocusCellManager( _tv,
                                            new FocusCellOwnerDrawHighlighter( _tv ) );
        
        // Limits editor activation to the listed events, so other key presses on a cell do not
        // open an editor.
        ColumnViewerEditorActivationStrategy activationStrategy =
            new ColumnViewerEditorActivationStrategy( _tv )
        {
            protected boolean isEditorActivationEvent( ColumnViewerEditorActivationEvent event )
            {
                // Activation event types given as their numeric codes
                return ( ( event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL ) ||
                         ( event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION ) ||
                         ( event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED &&
                           ( event.keyCode == SWT.CR ||
                               event.keyCode == SWT.SPACE ) ) ||
                         ( event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC ) ); 
            }
        };
        
        // Tab and arrow traversal move between cells and to neighbouring rows, and editors can be
        // activated from the keyboard.
        int columnViewerEditorOptions = ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR | ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION;
        
        // Installs the editor with the focus cell manager, which enables cell focus and
        // highlighting for keyboard navigation.
        TreeViewerEditor.create( _tv,
                                 focusCellManager,
                                 activationStrategy,
                                 columnViewerEditorOptions );

        
        // Created with no items; TypeColumnEditor.getCellEditor fills the list from the model each
        // time a type cell is edited.
        _comboCellEditor = new CustomComboBoxCellEditor( _tv.getTree(), new String[0] );        	
        
        final TreeViewerColumn column1 = new TreeViewerColumn( _tv, SWT.NONE );
        column1.getColumn().setWidth( column1Width );
        column1.getColumn().setMoveable( true );
        column1.getColumn().setText( _NAME );
        column1.setLabelProvider( new ColumnLabelProvider()
        {
            // Shared colouring rule: for RemoteObject, opaque nodes get the info background.
            @Override
            public Color getBackground(Object element)
            {
            	return getCellBackgroundColor((EntityTreeNode)element);
            }
            
            @Override
            public String getText(Object element)
            {
                return ( (EntityTreeNode)element ).getName();
            }
        });
        // Name edits are allowed only for user-added nodes of editable types; see
        // PropertyColumnEditingSupport.canEdit.
        column1.setEditingSupport( new PropertyColumnEditingSupport( _tv ) );
        
        // Handle the double-click ourselves so we know which column was clicked.
        column1.getViewer().getControl().addMouseListener( new org.eclipse.swt.events.MouseAdapter()
        {
            // Every column's listener is attached to the same Tree control, so all of them run on
            // each double click and the column index check decides which one acts.
            public void mouseDoubleClick( org.eclipse.swt.events.MouseEvent e )
            {
                // Taken before the column test; it is the row the double click selected.
                EntityTreeNode selectedNode = getSelectedEntityTreeNode();
                // See if we are on the Name column.
                ViewerCell cell = column1.getViewer().getCell( new Point( e.x, e.y ) );
                // Column index 0 is the name column; other columns are ignored by this listener.
                if (cell != null && cell.getColumnIndex() == 0)
                {
                	// If the tool is RemoteObject, tell the user that property names cannot be changed.
                    // If the tool is HTTPMultiService, tell the user that only user-added property names can be changed.
                    String message = null;
                    
                    // For RemoteObject the hint appears for any row; for HTTPMultiService only for
                    // rows not added by the user. Other service types get no dialog.
                    if ( _serviceType == ServiceTypeEnum.RemoteObject )
                    {
                        message = Messages.getString( "EntityDefinitionPage.AMFPropertyNameCannotBeChanged" ); //$NON-NLS-1$
                    }
                    else if ( _serviceType == ServiceTypeEnum.HTTPMultiService &&
                      !selectedNode.isAddedByUser() )
                    {
                        message = Messages.getString( "EntityDefinitionPage.HTTPOnlyUserAddedPropertyNamesEditable" ); //$NON-NLS-1$
                    }
                    
                    // Only an information dialog is shown here; the edit itself is allowed or
                    // refused by the editing support.
                    if( message != null )
                    { 
                        MessageDialog.openInformation( getShell(),
                                                       Messages.getString( "EntityDefinitionPage.TitleInformation" ), //$NON-NLS-1$
                                                       message );
                    }
                }
            }
        });
        
        
        final TreeViewerColumn column2 = new TreeViewerColumn( _tv, SWT.NONE );
        column2.getColumn().setWidth( column2Width );
        column2.getColumn().setMoveable( true );
        column2.getColumn().setText( _TYPE );
        // Explains why a type cell would not open an editor, only for rows where canEditNode is
        // false.
        column2.getViewer().getControl().addMouseListener( new org.eclipse.swt.events.MouseAdapter()
        {
            public void mouseDoubleClick( org.eclipse.swt.events.MouseEvent e )
            {
                EntityTreeNode selectedNode = getSelectedEntityTreeNode();
                // See if we are on the Type column and if we can edit this item.
                ViewerCell cell = column2.getViewer().getCell( new Point( e.x, e.y ) );
                // Column index 1 is the type column.
                if (cell != null && cell.getColumnIndex() == 1)
                {
                    if ( !selectedNode.canEditNode( _serviceType ) )
                    {
                        // If the tool is RemoteObject, tell the user that the node is not editable.
                        String message = null;
                    
                        // Only RemoteObject has a user-facing message; for other service types the
                        // case is logged and no dialog is shown.
                        if ( _serviceType == ServiceTypeEnum.RemoteObject )
                        {
                            message = Messages.getString( "EntityDefinitionPage.UneditableNode" ); //$NON-NLS-1$
                        }
                        else
                        {
                            // Warn so we know the state the code got into.
                            DCRADPlugin.log("Code should not have reached here.", null);
                        }
                    
                        if( message != null )
                        { 
                            MessageDialog.openInformation( getShell(),
                                                           Messages.getString( "EntityDefinitionPage.TitleInformation" ), //$NON-NLS-1$
                                                           message );
                        }
                    }
                }
            }
        });
        
        column2.setLabelProvider( new ColumnLabelProvider() 
        {
            @Override
            public Color getBackground(Object element)
            {
            	return getCellBackgroundColor((EntityTreeNode)element);
            }
            
            @Override
            public String getText( Object element )
            {
            	EntityTreeNode node = (EntityTreeNode) element;
            	// An "opaque" type string is shown as "Object"; otherwise the ActionScript name is
            	// used.
            	String t = node.getType().toString().equals("opaque") ? "Object" : node.getType().asASType(); //$NON-NLS-1$ 
				            	// Array nodes get a "[]" suffix, so an array of String shows as
				            	// "String[]".
				            	return t + ( ( (EntityTreeNode)element ).isArray() ? "[]" : "" ); //$NON-NLS-1$ //$NON-NLS-2$
				            }
				        } 
				    );
				    // Type edits go through a combo filled with the model's response field types.
				    column2.setEditingSupport( new TypeColumnEditor( _tv ) );        
				
				    // Without the third column, nothing in the viewer toggles the array flag.
				    if ( showIsArrayColumn )
				    {
				        final TreeViewerColumn column3 = new TreeViewerColumn( _tv, SWT.CENTER );
				        final TreeColumn column3col = column3.getColumn();
				
				        column3col.setWidth( column3Width );
				        column3col.setMoveable( true );
				        column3col.setText( _IS_ARRAY );
				        column3col.setResizable( true );
				
				        // The checkbox look, its checked state and its enabled state come from the
				        // node's array flag and canEditIsArrayFlag.
				        column3.setLabelProvider( new IsArrayCheckBoxLabelProvider( column3.getViewer() ) );
				
				        column3.getViewer().getControl().addMouseListener( new MouseAdapter() 
				        {
				            @Override
				            public void mouseDown( MouseEvent e )
				            {
				                // The second mouse-down of a double click has count 2 and is
				                // skipped, so a double click toggles the flag once rather than
				                // twice.
				                if ( e.count != 2 )
				                {
				                    handleMouseDown( column3, e );
				                }
				            }
				        } );
				        
				        // Space toggles the checkbox when the focus cell is in the array column;
				        // other keys are ignored.
				        column3.getViewer().getControl().addKeyListener( new KeyListener() 
				        {
				            @Override
				            public void keyReleased( KeyEvent e )
				            {
				            }
				            
				            @Override
				            public void keyPressed( KeyEvent e )
				            {
                                if ( e.character == ' ' )
                                {
                                    handleKeyDown( column3, e );
                                }
				            }
				        } );
				    }
				    
				    // The provider is set last, after all columns exist, and before any setInput
				    // call from setTreeInput.
				    _tv.setContentProvider(getTreeContentProvider()); // Class implemented at the bottom of the file.
			}
    
    /**
     * @param parent
     */
    protected void createCreateNewTypeOptionControls( Composite parent )
    {
        // option for creating a new datatype
        _createNewTypeOptionCntrl = new Button( parent, SWT.RADIO );
        // The radio spans both columns of the parent grid, and the row below holds the "Array of"
        // label and the name field.
        GridData gd1 = new GridData( SWT.FILL, SWT.FILL, true, true, 2, 1 );
        _createNewTypeOptionCntrl.setLayoutData( gd1 );
        _createNewTypeOptionCntrl.setText(Messages.getString("AbstractTestuiWizardPageThree.EnterNameForNewCustomDataType")); //$NON-NLS-1$
        // Selecting this radio makes the model take the name from the text field, by sending the
        // field a synthetic modify event.
        _createNewTypeOptionCntrl.addSelectionListener( new SelectionAdapter()
        {
            @Override
            public void widgetSelected( SelectionEvent e )
            {                    
                selectDatatypeOption( true );
                
                // Give focus to the text control and fire a modify event on it
                _createNewTypeInputCntrl.setFocus();
                // The synthetic event runs the modify listener below, so the model and error state
                // follow the radio choice even when the text did not change.
                _createNewTypeInputCntrl.notifyListeners(SWT.Modify, new Event());
            }
        } );
        
        // Four-column inner composite holding the "Array of" label and the name field on one row.
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(4, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        
        _arrayOfLabelForCreate = new Label(composite, SWT.NONE);
        _arrayOfLabelForCreate.setText(Messages.getString("AbstractTestuiWizardPageThree.ArrayOf")); //$NON-NLS-1$
        GridData gd2 = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1);
        // The 19-pixel indent lines the label up under the radio's text;
        // initReturnTypeNameComposite moves this indent to the field when the label is hidden.
        gd2.horizontalIndent = 19;
        _arrayOfLabelForCreate.setLayoutData(gd2);
        // text control for the new datatype name
        _createNewTypeInputCntrl = new Text( composite, SWT.BORDER );
        // Kept in a field because its horizontalIndent is switched between 0 and 19 later.
        _createNewTypeInputCntrlLd = new GridData( SWT.LEFT, SWT.CENTER, false, true, 1, 1);
        _createNewTypeInputCntrlLd.widthHint = 165;
        _createNewTypeInputCntrl.setLayoutData( _createNewTypeInputCntrlLd );
        
        // Each keystroke pushes the name into the model; a rejected name shows the exception
        // message as an error.
        _createNewTypeInputCntrl.addModifyListener( new ModifyListener() 
        {
            public void modifyText( ModifyEvent e )
            {
                try
                {
                    // Empty text is passed on too, so the model decides whether an empty name is
                    // valid.
                    model.setReturnTypeName( _createNewTypeInputCntrl.getText() );
                    updateErrorDisplay( null );
                }
                catch( Exception e1 )
                {
                    updateErrorDisplay( e1.getMessage() );
                }
                
                // Called again after updateErrorDisplay, which already calls it, so completeness
                // is recomputed after either branch.
                updatePageComplete();
            }
        } );           
    }
    
    /**
     * @param parent
     */
    protected void createAddToExistingTypeOptionControls( Composite parent )
    {
      // option for adding to an existing datatype
        _useExistingTypeOptionCntrl = new Button( parent, SWT.RADIO );
        // The radio spans both grid columns, with the label and combo on the row that follows in
        // the same parent.
        GridData gd1 = new GridData( SWT.FILL, SWT.FILL, true, true, 2, 1 );
        _useExistingTypeOptionCntrl.setLayoutData( gd1 );
        _useExistingTypeOptionCntrl.setText(Messages.getString("AbstractTestuiWizardPageThree.AddReturnedFieldsToAnExistingType")); //$NON-NLS-1$
        // Choosing the existing-type radio moves input to the combo and replays its current text
        // into the model through a synthetic modify event.
        _useExistingTypeOptionCntrl.addSelectionListener( new SelectionAdapter()
        {
            @Override
            public void widgetSelected( SelectionEvent e )
            {   
                // Sets the radios' selection and the inputs' enabled state, not the radios'
                // enabled state.
                selectDatatypeOption( false );    
                e.doit = false;
                
                // Give focus to the combo
                _useExistingTypeInputCntrl.setFocus();
                // send ourselves a modify event
                _useExistingTypeInputCntrl.notifyListeners(SWT.Modify, new Event());
            }
        
        } );

        // Unlike the create-new row, this label and the combo sit directly in the parent grid
        // rather than in an inner composite.
        _arrayOfLabelForExisting = new Label(parent, SWT.NONE);
        _arrayOfLabelForExisting.setText(Messages.getString("AbstractTestuiWizardPageThree.ArrayOf")); //$NON-NLS-1$
        GridData gd2 = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1);
        gd2.horizontalIndent = 19;
        _arrayOfLabelForExisting.setLayoutData(gd2);
        // combo for choosing the existing datatype name
        _useExistingTypeInputCntrl = new Combo( parent, SWT.BORDER | SWT.READ_ONLY);
        // Sorted with the default-locale Collator, so ordering follows language rules rather than
        // raw character codes.
        Arrays.sort(model.getTypesForReturnType(), Collator.getInstance());
        _useExistingTypeInputCntrl.setItems( model.getTypesForReturnType());
       // Kept in a field because its horizontalIndent is switched between 0 and 19 later.
       _existingTypesComboLd = new GridData( SWT.LEFT, SWT.CENTER, false, true, 1, 1);
       _existingTypesComboLd.widthHint = 150;
        _useExistingTypeInputCntrl.setLayoutData( _existingTypesComboLd );
        
       // An empty combo text is skipped entirely, so a combo with nothing selected leaves the
       // model's name unchanged.
       _useExistingTypeInputCntrl.addModifyListener( new ModifyListener() 
       {
           public void modifyText( ModifyEvent e )
           {
               try
               {
                   if ( !StringUtils.isEmpty( _useExistingTypeInputCntrl.getText() ) )
                   {
                       model.setReturnTypeName( _useExistingTypeInputCntrl.getText() );
                       // Unlike the text field's listener, this one also validates the return
                       // type, because choosing an existing type can conflict with the detected
                       // fields.
                       model.validateReturnType();
                       updateErrorDisplay( null );
                   }
               }
               catch( Exception e1 )
               {
                   updateErrorDisplay( e1.getMessage() );
               }
               
               updatePageComplete();
           }
        } );          
    }
    
    /**
     * @return the existingDatatypeInputCntrl
     */
    protected Combo getUseExistingTypeInputCntrl()
    {
        // Gives subclasses the combo created by createAddToExistingTypeOptionControls; null before
        // that runs.
        return _useExistingTypeInputCntrl;
    }  
    
	/**
	 * Init the composite where the datatype name (or overriding existing datatype) is specified. Update the visibility
	 * of the selected type, whether we are creating a new type or adding to an existing type
	 */
	protected void initReturnTypeNameComposite()
    {
	    // The radios and inputs are enabled only as far as the model allows each choice.
	    _createNewTypeOptionCntrl.setEnabled( model.allowCreateNewType() );
	    _createNewTypeInputCntrl.setEnabled( model.allowCreateNewType() );
	    
	    // Both builders must have run before this method, since every control used here is
	    // dereferenced without a check.
	    _useExistingTypeOptionCntrl.setEnabled( model.allowUseExistingType() );
	    _useExistingTypeInputCntrl.setEnabled( model.allowUseExistingType() );
	    
	    // Update the description accordingly
	    if( !model.allowCreateNewType() )
	    {
	        // Creating a new type is not allowed
	        setDescription( Messages.getString( "AbstractTestuiWizardPageThree.ReturnTypeDetectedSuccessfully" ) ); //$NON-NLS-1$
	    }
	    else if( model.allowUseExistingType() )
	    {
	        // When both choices are allowed, the description depends on whether the returned type
	        // already exists.
	        if ( !model.returnedTypeExists())
	        {
	            setDescription( Messages.getString( "AbstractTestuiWizardPageThree.ReturnTypeDetectedSuccessfullyEnterNameOrChooseType" ) ); //$NON-NLS-1$
	        }
	        else
	        {
	            setDescription( Messages.getString( "AbstractTestuiWizardPageThree.ReturnTypeDetectedSuccessfullyMerge" ) ); //$NON-NLS-1$	    	                
	        }	                
	    }
	    else
	    {
	    	setDescription( Messages.getString( "AbstractTestuiWizardPageThree.ReturnTypeDetectedSuccessfullyEnterName" ) ); //$NON-NLS-1$	    	                
	    }
	    
	    // Without a root node the radio and combo state is left unchanged.
	    if ( model.getRootNode() != null )
		{
		    // An existing type is preselected in the combo; if the name is not among the items,
		    // ArrayUtils.indexOf yields -1, which Combo.select ignores.
		    if( model.returnedTypeExists() )
		    {
		    	// we want the combo selection to equal the model return type
		        _useExistingTypeInputCntrl.select( ArrayUtils.indexOf( _useExistingTypeInputCntrl.getItems(), model.getReturnTypeName() ) );
		        // selectDatatypeOption(false) selects the existing-type radio and enables only the
		        // combo side.
		        selectDatatypeOption(false);
		        
		        // give focus to the combo
		        _useExistingTypeInputCntrl.setFocus();
		    }
		    else
		    {
		    	// Name and array flag are saved before the combo selection changes, then written
		    	// back so the model ends with the detected values.
		    	String returnTypeName = model.getReturnTypeName(); 
	    		boolean isArray = model.getSelectedReturnType().isArray();
	    		
	    		// Selects the first combo item so the combo is not blank if the user switches to
	    		// the existing-type option later.
	    		_useExistingTypeInputCntrl.select(0);
	    		// Re-apply the return type name and then the 'isArray' flag
	    		try
	    		{
		    		// A failure while re-applying is swallowed; the name field below is still
		    		// filled from whatever name the model then reports.
		    		model.setReturnTypeName( returnTypeName );
		    		model.getSelectedReturnType().setArray( isArray );
		    		model.setReturnTypeIsArray(isArray);
	    		} catch (Exception e)
		    	{
		    		// ignored
		    	}
	    		
		    	// Setting the text fires the field's modify listener, which pushes the name into
		    	// the model and updates the error display.
		    	_createNewTypeInputCntrl.setText( model.getReturnTypeName() );
		        selectDatatypeOption(true);

		        // give focus to the text control and select its text
		        _createNewTypeInputCntrl.setFocus();
		        // Selecting the whole name lets the user type over it directly.
		        _createNewTypeInputCntrl.selectAll();
		    }
		    
		    // Show or hide the "Array Of" text based on whether it's an array or not
		    if (!model.getSelectedReturnType().isArray() ) {

		    	// For a non-array type both labels are hidden and excluded from layout, and their
		    	// 19-pixel indent moves to the inputs so the inputs keep their position.
		    	_arrayOfLabelForCreate.setVisible(false);
		    	GridData gd1 = new GridData();
	            gd1.widthHint = 0;
	            gd1.exclude = true;
		    	_arrayOfLabelForCreate.setLayoutData(gd1);
		    	_arrayOfLabelForCreate.pack(true);
		    	// Mutates the saved GridData in place; the layout() call on the label's parent
		    	// applies the new indent.
		    	_createNewTypeInputCntrlLd.horizontalIndent = 19;
		    	_arrayOfLabelForCreate.getParent().layout();
		    	

		    	_arrayOfLabelForExisting.setVisible(false);
		    	GridData gd2 = new GridData();
	            gd2.widthHint = 0;
	            gd2.exclude = true;
		    	_arrayOfLabelForExisting.setLayoutData(gd2);
		    	_arrayOfLabelForExisting.pack(true);
		    	_existingTypesComboLd.horizontalIndent = 19;
		    	_arrayOfLabelForExisting.getParent().layout();
		    		    	

		    } else {
		    	// For an array type the labels return with their own 19-pixel indent and the
		    	// inputs drop theirs to 0, so the label sits where the indent was.
		    	_arrayOfLabelForCreate.setVisible(true);
		    	GridData gd1 = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1);
		        gd1.horizontalIndent = 19;
		    	_arrayOfLabelForCreate.setLayoutData(gd1);
		    	_arrayOfLabelForCreate.pack(true);
		    	_createNewTypeInputCntrlLd.horizontalIndent = 0;
		    	_arrayOfLabelForCreate.getParent().layout();	    	
		    	

		    	_arrayOfLabelForExisting.setVisible(true);
		    	GridData gd2 = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1);
		        gd2.horizontalIndent = 19;
		    	_arrayOfLabelForExisting.setLayoutData(gd2);
		    	_arrayOfLabelForExisting.pack(true);
		    	_existingTypesComboLd.horizontalIndent = 0;
		    	_arrayOfLabelForExisting.getParent().layout();
		    }
	    }
	}

	/**
	 * 
	 * @param isNewType if true we are selecting the new type radio button, else we are selecting the existing type radio button
	 */
	private void selectDatatypeOption(final boolean isNewType)
    {
    	// 'changeSelection' is true so the radio buttons' selection is set, not their enabled state
	    enableCreateNewOption(isNewType, true);
	    // Both options are always set together, so exactly one radio ends up selected when both
	    // are allowed.
	    enableUseExistingTypeOption(!isNewType, true);
    }
	
	/**
	 * Restores the option saved by saveLastSelectedOption().
	 */
	protected void restoreLastSelectedOption()
	{
	    // _lastSelectedOption defaults to false, so restoring before any save selects the
	    // existing-type option.
	    selectDatatypeOption(_lastSelectedOption);
	}
	
	/**
	 * Saves whether the new type option is currently selected; restore it with
	 * restoreLastSelectedOption()
	 */
	protected void saveLastSelectedOption()
	{
	    // Records the create-new radio's selection; true means that option was chosen.
	    _lastSelectedOption = _createNewTypeOptionCntrl.getSelection();
	}
    
    /**
     * Does nothing when the model disallows creating a new type, leaving the controls as
     * initReturnTypeNameComposite set them.
     */
    protected void enableCreateNewOption( final boolean isEnable, boolean changeSelection )
    {
        if( model.allowCreateNewType() )
        {
            // changeSelection picks between enabling the radio and selecting it; the text field
            // and "Array of" label follow isEnable in both cases.
            if( !changeSelection ) 
            {
            	_createNewTypeOptionCntrl.setEnabled( isEnable );
            }
            else
            {
            	_createNewTypeOptionCntrl.setSelection( isEnable );
            }
            
            _createNewTypeInputCntrl.setEnabled( isEnable );
            _arrayOfLabelForCreate.setEnabled(isEnable);
        }
    }
    
    /**
     * Same rule as enableCreateNewOption, applied to the existing-type radio, the combo and its
     * label.
     */
    protected void enableUseExistingTypeOption( final boolean isEnable, boolean changeSelection )
    {
        if( model.allowUseExistingType() )
        {
            if( !changeSelection )
            {
                 _useExistingTypeOptionCntrl.setEnabled( isEnable );
            }
            else
            {
                _useExistingTypeOptionCntrl.setSelection( isEnable );
            }
            
            _useExistingTypeInputCntrl.setEnabled( isEnable );
            _arrayOfLabelForExisting.setEnabled(isEnable);
        }
    }
    
    /**
     * Function getter for the currently selected entity tree node.
     * 
     * @return selected entity tree node or null if no node selected.
     */
    public EntityTreeNode getSelectedEntityTreeNode()
    {
        final EntityTreeNode selectedNode;
        // With no selected item the result is null; otherwise the data of the first selected item,
        // which SWT.FULL_SELECTION still reports per row.
        if ( _tv.getTree().getSelection() == null || _tv.getTree().getSelection().length <= 0 )
        {
            selectedNode = null;
        }
        else
        {
            selectedNode = (EntityTreeNode)_tv.getTree().getSelection()[0].getData();
        }

        return selectedNode;
    }
    
    private void handleMouseDown( final TreeViewerColumn col, final MouseEvent e )
    {
        // Resolves the cell under the click; column index 2 is the array column, so clicks
        // elsewhere in the row are ignored.
        ViewerCell cell = col.getViewer().getCell( new Point( e.x , e.y ) );
        if (cell != null && cell.getColumnIndex() == 2)
        {
            handleIsArrayColumnInput();
        }
    }
    
    /**
     * Uses the editor's focus cell rather than a mouse position, so the space key acts on the
     * column the keyboard is in.
     */
    private void handleKeyDown( final TreeViewerColumn col, final KeyEvent e )
    {
    	// check to see what column has focus
    	ViewerCell cell = _tv.getColumnViewerEditor().getFocusCell();
        if ( cell != null && cell.getColumnIndex() == 2 )
        {
            handleIsArrayColumnInput();
        }
    }
    
    /**
     * Toggles the array flag of the first selected node and repaints its row; nodes that refuse
     * array edits for this service type are left unchanged.
     */
    private void handleIsArrayColumnInput()
    {
        // The selection is cast to TreeSelection, as the tree viewer reports it.
        final Object selectedElement = ( ( TreeSelection ) _tv.getSelection() ).getFirstElement();
        final EntityTreeNode node = (EntityTreeNode) selectedElement;
        if( !node.canEditIsArrayFlag( _serviceType ) )
        {
            return;
        }
        // The flag flips, so false becomes true and true becomes false, on each accepted click or
        // space.
        node.setArray( !node.isArray() );

        // Passing null properties makes the viewer refresh every column's label for the row,
        // including the "[]" suffix in the type column.
        _tv.update( selectedElement, null );
    }
    
    /**
     * This method handles the background color of a cell. For RemoteObject,
     * opaque node types are shaded.
     */
    private Color getCellBackgroundColor(EntityTreeNode node)
    {
    	// Shading applies only to RemoteObject; every other service type gets the default
    	// background.
    	if (_serviceType == ServiceTypeEnum.RemoteObject)
    	{
    		if (node.getType().isOpaque())
    		{
    			// A system colour, so it is not created here and needs no disposal.
    			return getShell().getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
    		}
    	}
    	
    	// Null tells the label provider to use the tree's default background.
    	return null;
    }
    
    /**
	 *
	 * @param newType
	 * @param selectedNode
	 *
	 * @return
	 */
	private String setEntityType( final String newType, final EntityTreeNode selectedNode )
	{
		// Stays null when the model rejects the type, so callers get null on failure.
		String newTypeName = null;
		
		try
		{
			// The model applies the chosen type to the node and returns the resulting type name.
			newTypeName = getModel().setEntityType( newType, selectedNode );
			
			// The error is cleared before validation, so a validation failure replaces it with its
			// own message through handleException.
			updateErrorDisplay( null );
			
			// Validate so the proper message is displayed
			getModel().validateReturnType();
		}
		catch( Exception e )
		{
			handleException( e );
		}
		
		// The row is repainted whether or not the change succeeded, so it always shows the model's
		// current state.
		_tv.update( selectedNode, null );
		
		return newTypeName;
	}
	
	/**
	 * Turns model exceptions into page messages: name and type errors, and merge conflicts, show
	 * the exception's message as an error. Other exception types only reach the assertion, so with
	 * assertions disabled nothing is shown.
	 */
	private void handleException( final Exception e )
	{
		if( e instanceof InvalidNameException ||
		    e instanceof IncompatibleTypeException )
		{
			updateErrorDisplay( e.getMessage() );
		}
		else if( e instanceof MergeConflictException )
		{
			MergeConflictException e1 = ( MergeConflictException ) e;
			
			// Every merge conflict reason goes to the default branch, so each one shows its
			// message.
			switch( e1.getReason() )
			{
				default:
					updateErrorDisplay( e.getMessage() );
				
			}
		}
		else
		{
			assert false;
		}
	}
	
	//--------------------------------------------------------------------------
    //
    // Private
    //
    //--------------------------------------------------------------------------
	
    
    
    /**
     * A ComboBoxCellEditor whose combo is laid out inside a wrapper
     * composite on Cocoa.
     */
    private class CustomComboBoxCellEditor extends ComboBoxCellEditor {
        
        /**
         * Wrapper composite used only on Cocoa to hold the combo; each time the cell editor places
         * it, it moves 3 pixels left and re-lays out its child.
         */
        private class CellComposite extends Composite {
            
            public CellComposite(Composite parent, int style) {
                super(parent, style);
            }
            
            @Override
            public void setBounds(Rectangle inBounds) {
            
                // The passed Rectangle itself is modified before use; for example, bounds at x=100
                // end up at x=97.
                inBounds.x -= 3;
                super.setBounds(inBounds);
                layout();
            }
        }
        
        /**
         * Layout for the wrapper composite: its preferred size is the combo's, and on Cocoa the
         * combo fills the client area.
         */
        private class CellLayout extends Layout {
            
            @Override
            protected Point computeSize(Composite composite, int wHint, int hHint,
                boolean flushCache) {
            
                // When both hints are given they are returned as the size; otherwise the combo's
                // own preferred size is used.
                if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
                    return new Point(wHint, hHint);
                
                return comboBox.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
            }
            
            @Override
            protected void layout(Composite composite, boolean flushCache) {
            
                if (isCocoa) {
                    Rectangle bounds = composite.getClientArea();
                    // The width is reduced by the client area's x offset; with x at 0 the combo
                    // takes the full width.
                    comboBox.setBounds(bounds.x, bounds.y, bounds.width - bounds.x,
                        bounds.height);
                }
            }
        }
        
        /**
         * Set in createControl on every platform; on Cocoa it is the inner combo, not the control
         * returned to the editor.
         */
        CCombo comboBox;
        
        /**
         * @param argsTable
         * @param dataTypes
         */
        public CustomComboBoxCellEditor(Tree argsTable, String[] dataTypes) {
            // Items are passed straight to ComboBoxCellEditor; this page starts with none.
            super(argsTable, dataTypes);
        }
        
        @Override
        protected Control createControl(Composite parent) {
            
            // On Cocoa the editor's control is the wrapper, which copies the parent's colours and
            // font so the wrapper matches the tree.
            if (isCocoa) {
                CellComposite cellComp = new CellComposite(parent, SWT.NONE);
                cellComp.setBackground(parent.getBackground());
                cellComp.setForeground(parent.getForeground());
                cellComp.setFont(parent.getFont());
                cellComp.setLayout(new CellLayout());
                
                // The base class builds the combo inside the wrapper, and the cast assumes that
                // combo is a CCombo.
                comboBox = (CCombo) super.createControl(cellComp);
                return cellComp;
            }
            
            // Elsewhere the CCombo itself is the editor's control.
            this.comboBox = (CCombo) super.createControl(parent);
            return comboBox;
        }
        
        /**
         * Lets TypeColumnEditor.setValue read the combo's current text directly.
         */
        public CCombo getCombo() {
            return comboBox;
        }
    }
    
    
    /**
     * Content provider for the entity tree.
     */
    private final class CustomContentProvider implements ITreeContentProvider
    {
        //--------------------------------------------------------------------------
        //
        // Overridden Methods
        //
        //--------------------------------------------------------------------------
        
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
         */
        @Override
        public Object[] getChildren( Object parentElement )
        {
            // Returns the node's child array as is, which may be null.
            return ( (EntityTreeNode)parentElement ).getChildren();
        }
        
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
         */
        @Override
        public Object getParent( Object element )
        {
            return ( (EntityTreeNode)element ).getParent();
        }
        
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
         */
        @Override
        public boolean hasChildren( Object element )
        {                    
            // A null or empty child array both mean no expander is shown.
            if ( ( (EntityTreeNode)element ).getChildren() == null )
            {
                return false;
            }
                
            if( ( ( EntityTreeNode )element ).getChildren().length > 0 )
            {
                return true;
            }
            
            return false;
        }
        
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        @Override
        public Object[] getElements( Object inputElement )
        {
            // Top-level rows are the input node's children, so the input node itself never appears
            // as a row.
            return this.getChildren( inputElement );
        }
        
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#dispose()
         */
        @Override
        public void dispose()
        { /* do nothing */
            
        }
        
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        @Override
        public void inputChanged( Viewer viewer,
                                  Object oldInput,
                                  Object newInput )
        { /* do nothing */
            
        }
    }            
    
    
    /**
     * Emulated checkbox for the array column, drawn by CheckBoxEmulationLabelProvider from the
     * checked and enabled states given here.
     */
    private class IsArrayCheckBoxLabelProvider extends CheckBoxEmulationLabelProvider {

		public IsArrayCheckBoxLabelProvider(ColumnViewer viewer) {
    		super(viewer);
    	}

        public Color getBackground(Object element)
        {
        	return getCellBackgroundColor((EntityTreeNode)element);
        }
    	
		public String getText(Object element) {
			// Empty text so only the checkbox image appears in the cell.
			return "";
		}

		@Override
		protected boolean isChecked(Object element) {
			return ((EntityTreeNode)element).isArray();
		}

		@Override
		protected boolean isEnabled(Object element) {
			// Disabled rows are the same ones handleIsArrayColumnInput refuses to toggle.
			return ((EntityTreeNode)element).canEditIsArrayFlag(_serviceType);
		}
    	
	}
	
    
    /**
     * Inner private class used to handle canEdit, getCellEditor, getValue, and setValue commands
     * for the property name column of the tree viewer.
     */
    private class PropertyColumnEditingSupport extends EditingSupport
    {

        /**
         * Holds the same viewer the outer class built; it is used here to create the text editor
         * and to refresh the edited row.
         */
        private TreeViewer _tv = null;
        private TextCellEditor _textCellEditor = null;
        
        public PropertyColumnEditingSupport( TreeViewer tv )
        {
            super( tv );
            _tv = tv;
            // One text editor, created against the tree, serves every name cell.
            _textCellEditor = new TextCellEditor( _tv.getTree() );
        }
        
        @Override
        protected boolean canEdit( Object element )
        {
            // Only if this type can be edited and the node was added by the user

            if( !((EntityTreeNode)element).canEditNode( _serviceType ) )
            {
                return false;
            }
            
            // A node must pass canEditNode for this service type and also be user-added; detected
            // properties keep their names.
            return ((EntityTreeNode)element).isAddedByUser();

        }
        
        @Override
        protected CellEditor getCellEditor( Object element )
        {
            return _textCellEditor;
        }
        
        @Override
        protected Object getValue( Object element )
        {
            return ((EntityTreeNode)element).getName();
        }
        
        @Override
        protected void setValue( Object element,
                                 Object value )
        {
            // The new name goes through the model, which may reject it as invalid or as a
            // duplicate of a sibling.
            EntityTreeNode node = ((EntityTreeNode)element);
            try
            {
                getModel().setResponseFieldName( node, (String)value );
            }
            catch( InvalidNameException e )
            {
                // Invalid and duplicate names open an error dialog and return without refreshing
                // the row, so the cell falls back to the old name from the model.
                showMessageDialog( Messages.getString( "EntityDefinitionPage.InvalidNameTitle" ), e.getMessage() ); //$NON-NLS-1$
                
                return;
            }
            catch( DuplicateNodeException e )
            {
                showMessageDialog( Messages.getString( "EntityDefinitionPage.DuplicatePropertyTitle" ), e.getMessage() ); //$NON-NLS-1$
                
                return;
            }
            catch( Exception e )
            {
                // Other failures become page messages, and the row is still refreshed below.
                handleException( e );
            }
                
            _tv.update( element, null );
        }
        
        /**
         * Opens an error dialog later on the UI thread, after setValue has returned, and only when
         * the workbench display exists and is not disposed.
         */
        private void showMessageDialog( final String title, final String message )
        {
            // Show the dialog asynchronously on the UI thread
        Display display = PlatformUI.getWorkbench().getDisplay();  
            
        if ( display != null && !display.isDisposed())
        {
                // asyncExec queues the runnable on the display's thread.
                display.asyncExec(new Runnable()
                {
				@Override
				public void run() {
                        MessageDialog.openError( getShell(),                                                        
                                                     title,
                                                     message );
                }
            });
    }
        }
    }
    
    
  
    /**
     * Inner private class for canEdit, getCellEditor, getValue and setValue
     * of the type column.
     */
    private final class TypeColumnEditor extends EditingSupport
    {
        /**
         * Editing support for the type column, backed by the shared combo cell editor.
         */
        public TypeColumnEditor( TreeViewer tv )
        {
            super( tv );
        }
        
        /**
         * Same rule the column's double-click hint checks, so the hint appears exactly when
         * editing is refused.
         */
        @Override
        protected boolean canEdit( Object element )
        {
            // Only if this type can be edited
            return ( (EntityTreeNode)element ).canEditNode( _serviceType );
        }
        
        @Override
        protected CellEditor getCellEditor( Object element )
        {            
        	// The sort uses the default-locale Collator before the items are fetched again for the
        	// combo.
        	Arrays.sort(getModel().getTypesForResponseFields(), Collator.getInstance());
        	
        	// Items are reset on each edit, so the list follows any change in the model's
        	// available types.
        	_comboCellEditor.setItems( getModel().getTypesForResponseFields() );
        	
            return _comboCellEditor;
        }
        
        @Override
        protected Object getValue( Object element )
        {   
        	// Fiber types are looked up by their ActionScript name and others by their string
        	// form; a name not in the list gives index -1.
        	EntityTreeNode node = ((EntityTreeNode)element);
        	if( node.getType().isFiberType() )
        	{
        		return ArrayUtils.indexOf( getModel().getTypesForResponseFields(), node.getType().asASType() );
        	}
        	else
        	{
        		return ArrayUtils.indexOf( getModel().getTypesForResponseFields(), node.getType().toString() );
        	}
        }
        
        @Override
        protected void setValue( Object element,
                                 Object value )
        {
        	// The value from the editor is ignored; the combo's trimmed text is used as the new
        	// type name instead.
        	CCombo control = _comboCellEditor.getCombo();
        	// setEntityType updates the model, the page message and the edited row.
        	setEntityType( control.getText().trim(), (EntityTreeNode)element );
        }
    }
    
}
