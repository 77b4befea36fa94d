/*
 * Shows a modal, resizable dialog that lists data types whose names collide and lets the user type
 * a new name for each one in an editable table. The constructor wraps each given IComplexType in a
 * NewServiceEntity whose new name starts empty. createDialogArea builds the table and its viewer,
 * whose content provider reads that same newEntities list, and the cell modifier writes edits back
 * into those wrappers. The custom button bar holds only an OK button. Its handler capitalizes the
 * first letter of each non-empty new name, validates it, and closes the dialog only when every
 * name passes. The chosen names stay in the public newEntities list after the dialog closes.
 */
package com.adobe.flexbuilder.DCDService.ui.wizard;

import com.adobe.flexbuilder.DCDService.Messages;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.InvalidNameException;
import com.adobe.flexbuilder.DCDService.core.NameValidationUtils;

import fiber.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class EntityCollisionDialog extends Dialog
{

	/**
	 * One wrapper per colliding entity, in the iteration order of the collection given to the
	 * constructor; it is both the viewer's input and the place where edits are stored.
	 */
	public List< NewServiceEntity > newEntities = new ArrayList< NewServiceEntity >();
	TableViewer tableViewer;
	Table table;
	IFlexService service;
	
    /**
     * Used as the viewer's column properties; the cell modifier finds a column's index by matching
     * the property string against these entries, so their order must match the table columns.
     */
    String[] columnNames = new String[]
                        {
                            Messages.getString( "EntityCollisionDialog.dataType" ),
                            Messages.getString( "EntityCollisionDialog.newDataType" )
                        };

    /**
     * Kept as a field so the OK handler can read an edit that is still in progress on macOS.
     */
    private TextCellEditor textEditor;
    
	public EntityCollisionDialog(
							Shell parentShell,
							Collection< IComplexType > serviceEntities,
							IFlexService flexService
						)
	{
		super( parentShell );
		// Adds SWT.RESIZE to the default shell style so the table can be enlarged.
		setShellStyle( SWT.RESIZE | getShellStyle() );
		service = flexService;
		
		for( IComplexType s : serviceEntities )
		{
			newEntities.add( new NewServiceEntity( s ) );
		}
	}

	/**
	 * Builds three instruction labels, then the table, then its viewer with cell editing, and
	 * finally the providers and input. createTable must run before createTableViewer because the
	 * viewer wraps the table field, and the providers are set before setInput so the first render
	 * uses them.
	 */
	protected Control createDialogArea(
										Composite parent
									) 
	{
		
	    Composite composite = ( Composite ) super.createDialogArea( parent );
	    
	    GridData gridData = new GridData();
	    gridData.horizontalAlignment = GridData.FILL;
	    gridData.verticalAlignment = GridData.FILL;
	    gridData.grabExcessHorizontalSpace = true;
	    gridData.grabExcessVerticalSpace = true;
	    composite.setLayoutData( gridData );

	    Label present = new Label( composite, SWT.NONE );
	    GridData labelData1 = new GridData();
	    labelData1.horizontalSpan = 2;
	    present.setLayoutData( labelData1 );
	    present.setText( Messages.getString( "EntityCollisionDialog.already" ) );
	    
	    Label label;
	    
	    label = new Label( composite, SWT.NONE );
	    GridData labelData2 = new GridData();
	    labelData2.horizontalSpan = 2;
	    label.setLayoutData( labelData2 );

	    label.setText( Messages.getString( "EntityCollisionDialog.specify" ) );
	    
	 	label = new Label( composite, SWT.NONE );
	    GridData labelData3 = new GridData();
	    labelData3.horizontalSpan = 2;
	    present.setLayoutData( labelData3 );
	 	label.setText( Messages.getString( "EntityCollisionDialog.rename" ) );
	 	
	 	createTable(composite);
        createTableViewer();
        tableViewer.setContentProvider( new OperationsContentProvider() );
        tableViewer.setLabelProvider( new OperationsLabelProvider() );
        tableViewer.setInput( newEntities );
        
	
		return composite;
	}
	
	/**
	 * Replaces the standard button bar with one that holds a single OK button and no Cancel
	 * button. The grid starts with zero columns and gains one per button added, and the bar is
	 * aligned to the end of the dialog.
	 */
	protected Control createButtonBar(
	                                    Composite parent
	                                    )
	{
	    // create a composite with standard margins and spacing
	    Composite composite = new Composite(
											parent,
											SWT.NONE
										);
	    
	    GridLayout layout = new GridLayout();
	    
	    layout.numColumns = 0; // incremented below for the OK button
	    layout.makeColumnsEqualWidth = true;
	    layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
	    layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
	    layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
	    layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
	    
	    composite.setLayout(layout);

	    GridData data = new GridData(SWT.END, SWT.CENTER, false, false);
	   
        composite.setLayoutData(data);
	    composite.setFont(parent.getFont());
	
	    layout.numColumns++;
	
	    Button button = new Button(composite, SWT.PUSH);
	    button.setText(IDialogConstants.OK_LABEL);
	    button.setFont(JFaceResources.getDialogFont());
	    // The button id is stored on the widget so the listener can pass it back to buttonPressed,
	    // which for OK_ID runs the dialog's OK handling and closes it.
	    button.setData(new Integer(IDialogConstants.OK_ID));

	    button.addSelectionListener( new SelectionAdapter() 
	            {
	        		public void widgetSelected( SelectionEvent event ) 
	        		{  
		        		//For OS X Text editor does not lose focus when the dialog OK button
	        			//is pressed, so have to do the following
	        			
	        			//used to hold simple entity name to check for valid simple entity name
	        			String basicEntityName;	        			

	        			//Check if text editor is active and get the value from the text editor
	        			if(Platform.getOS().equals(Platform.OS_MACOSX) && textEditor.isActivated())
	        			{
	        				// The pending text is read straight from the editor and applied to the
	        				// selected row, with the same first-letter capitalization as below;
	        				// for example "order" becomes "Order".
	        				String fieldString = (String)textEditor.getValue();
				            basicEntityName = fieldString;
	        				NewServiceEntity ent = (NewServiceEntity) ((StructuredSelection) tableViewer.getSelection()).getFirstElement();
				    		if(!StringUtils.isEmpty(basicEntityName) && Character.isLowerCase(basicEntityName.charAt(0)))
				    			basicEntityName =basicEntityName.substring(0, 1).toUpperCase()+basicEntityName.substring(1,basicEntityName.length());
				    		ent.newName = basicEntityName;
	        			}
	        			
	        			// Each non-empty name is capitalized, written back so the table keeps the
	        			// adjusted form, and then validated. The first invalid name shows an error
	        			// and returns, which leaves the dialog open with the earlier names already
	        			// adjusted. Empty names are skipped and stay empty.
	        			for( NewServiceEntity entity : newEntities )
	        			{
	        				basicEntityName = entity.newName;
	        				
	        				if( StringUtils.isEmpty( basicEntityName ) )
	        				{
	        					continue;
	        				}
	        				// Only the first character changes: "myType" becomes "MyType", while
	        				// "MyType" and "_type" are left as they are.
	        				if(Character.isLowerCase(basicEntityName.charAt(0)))
	        					basicEntityName =basicEntityName.substring(0, 1).toUpperCase()+basicEntityName.substring(1,basicEntityName.length());
	        			
	        				entity.newName = basicEntityName;
							if( !validateEntityName(basicEntityName) )
							{
								return;
							}	
	        			}
	
	        			// Reached only when every non-empty name has passed validation.
	        			buttonPressed( (Integer ) event.widget.getData() );
	        		}
	        		
	        		// Runs two checks in order and shows an error dialog for the first one that
	        		// fails. The first is NameValidationUtils against the service's name; the
	        		// second is ServiceWizard's check against existing entities and keywords,
	        		// whose exception message is shown as is. Returns true only when both checks
	        		// pass.
	        		private boolean validateEntityName(
	        											String basicEntityName
	        										)
	        		{
	        			if( !NameValidationUtils.validateEntityName( basicEntityName, service.getName() ) )
	    				{
	    					// A name equal to the service name, ignoring case, gets its own
	    					// message that includes the name; any other rejection gets the generic
	    					// invalid-entity text.
	    					if( basicEntityName.equalsIgnoreCase( service.getName() ) )
	    					{
	    						MessageDialog.openError( Display.getDefault().getActiveShell(),
	    			        	Messages.getString(	"EntityCollisionDialog.invalidEntity" ),
	    			        	Messages.getString( "ServiceWizard.serviceWithEntityNameExists", basicEntityName ) );
	    						
	    					}
	    					else
	    					{	
	    						MessageDialog.openError( Display.getDefault().getActiveShell(),
	    			        	Messages.getString(	"EntityCollisionDialog.invalidEntity" ),
	    			        	Messages.getString(	"EntityCollisionDialog.invalidEntityError" ) );
	    					}
	    					return false;
	    				}
	    				try
						{
							ServiceWizard.validateEntityNameforExistingServiceEntityOrKeyword( basicEntityName );
						}
						catch( InvalidNameException e )
						{
							MessageDialog.openError(
														Display.getDefault().getActiveShell(),
														Messages.getString( "EntityCollisionDialog.invalidEntity" ),
														e.getLocalizedMessage()
													);
							return false;
						}
	    				return true;
	        		} 
	        	}
	    );
	   
	    // The OK button's width is the larger of the standard button width converted to pixels and
	    // the button's preferred width. For example, a standard width of 75 pixels and text
	    // needing 40 gives 75.
	    data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
	
	    int widthHint = convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
	    Point minSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
	    data.widthHint = Math.max(widthHint, minSize.x);
	    button.setLayoutData(data);

	    return composite;
	}
	
	/**
	 * Creates a single-selection, full-row table with a border and scroll bars. It fills two
	 * columns and three rows of the grid and has two 200-pixel columns: the original type name and
	 * the new one.
	 */
	private void createTable(
            				Composite composite
            				)
	{
	    table = new Table(
	                    composite,
	                    SWT.NONE  | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION
	                    | SWT.SINGLE | SWT.BORDER | SWT.HIDE_SELECTION );
	    GridData gd = new GridData( SWT.FILL , SWT.FILL, true, true ); 
	    gd.verticalSpan = 3;
	    gd.horizontalSpan = 2;
	    table.setLayoutData( gd );
	    
	    table.setLinesVisible( true );
	    table.setHeaderVisible( true );
	    TableColumn column1 = new TableColumn(
	                                    table,
	                                    SWT.LEFT );
	    column1.setText( Messages.getString( "EntityCollisionDialog.dataType" ) );
	    column1.setWidth( 200 );

	    TableColumn column2 = new TableColumn(
	                                    table,
	                                    SWT.LEFT );
	    column2.setText( Messages.getString( "EntityCollisionDialog.newDataType" ) );
	    column2.setWidth( 200 );
	}

    /**
     * Wraps the table in a viewer whose column properties are columnNames and attaches the
     * editors. Column 0 gets none, so the original name cannot be edited; column 1 gets a text
     * editor capped at 60 characters.
     */
    private void createTableViewer()
    {
        tableViewer = new TableViewer( table );
        // Hash lookup lets the viewer map an element back to its table item without scanning,
        // which the update calls use.
        tableViewer.setUseHashlookup( true );
        
        tableViewer.setColumnProperties( columnNames );
        
        CellEditor[] editors = new CellEditor[columnNames.length];
        
        
        editors[ 0 ] = null;
    
        textEditor = new TextCellEditor( table );
        ( (Text) textEditor.getControl() ).setTextLimit( 60 );

        editors[ 1 ] = textEditor;
        
        tableViewer.setCellEditors( editors );
        tableViewer.setCellModifier( new EntityNameCellModifier() );
        
        // The focus cell manager tracks which cell has keyboard focus and draws its highlight, so
        // editing can move from cell to cell.
        TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(
                                                                              tableViewer,
                                                                              new FocusCellOwnerDrawHighlighter( tableViewer ) );

        // Decides which events open a cell editor: traversal between cells, a click on a selected
        // cell, a programmatic request, or a key press with key code 32. Other key presses and
        // double clicks do not open one.
        ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(
                                                                                                    tableViewer )
            {
                // The 32 key code is compared as a raw number. Because
                // && binds tighter than ||, the key-code test applies only to KEY_PRESSED.
                protected boolean isEditorActivationEvent(
                                                          ColumnViewerEditorActivationEvent event )
                {
                    if (   
                            event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
                            || event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION
                            || event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED
                            && event.keyCode == 32
                            || event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC )
                    {
                        return true;
                    }
                    return false;

                }
            };

        // Installs editor support on the viewer from the focus manager, the activation strategy
        // and the feature bits passed as 58.
        TableViewerEditor.create( tableViewer, focusCellManager, actSupport, 58 );

        
    }

    /**
     * Ignores the viewer input and always returns the current newEntities as an array, so the rows
     * follow that list's order.
     */
    class OperationsContentProvider implements IStructuredContentProvider
    {

        public void inputChanged( Viewer v, Object oldInput, Object newInput )
        {
        }

        public void dispose()
        {

        }

        public Object[] getElements( Object parent )
        {
            return newEntities.toArray();
        }
    }

    class OperationsLabelProvider extends LabelProvider implements
            ITableLabelProvider
    {

        /**
         * Column 0 shows the entity's existing name and column 1 its new name, which starts as an
         * empty string; any other index yields an empty string.
         */
        public String getColumnText(
        					        Object element,
        					        int columnIndex
        					        )
        {
            String result = "";
            NewServiceEntity task = ( NewServiceEntity ) element;
            switch( columnIndex )
            {
                case 0 :
                    result = task.entity.getName();
                    break;
                case 1 :
                	result = task.newName;
                    break;
                    
            }
            return result;
        }

        public Image getColumnImage(
        							Object element,
        							int columnIndex
        							)
        {
            return null;
        }
    }
    
	/**
	 * Pairs an existing complex type with the name the user chooses for it; newName starts empty
	 * and is filled in by the cell modifier or by the OK handler.
	 */
	public class NewServiceEntity
	{
		IComplexType entity;
		String newName;
		boolean isAuto;
		
		public NewServiceEntity( IComplexType entity )
		{
			this.entity = entity;
			newName = "";
			isAuto = true;
		}
	}
	
	class EntityNameCellModifier implements ICellModifier
	{
	    public EntityNameCellModifier()
	    {
	    }

	    /**
	     * Finds the column by comparing the property with each entry of columnNames. An unmatched
	     * property leaves the index at -1 and returns null; column 1 yields the current new name
	     * for the editor to show.
	     */
	    public Object getValue(
	    						Object element,
	    						String property
	    						)
	    {
	        int columnIndex = -1;
	    	
	    	for( int i = 0; i < columnNames.length; i++ )
	        {
	            if( columnNames[ i ].equals( property ) )
	            {
	                columnIndex = i;
	            }
	        }
	    	NewServiceEntity entity = ( NewServiceEntity ) element;
			
			Object result = null;
			switch( columnIndex )
			{
				case 0 :
					result = entity.entity.getName();
					break;
					
				case 1 :
					result = entity.newName;
					break;
			}
	        
	        return result;
	    }
	    
	    /**
	     * JFace passes the table item here rather than the model element, so the wrapper is taken
	     * from the item's data. Only column 1 stores a value, as its string form, and the row is
	     * then refreshed so the label provider shows the new text.
	     */
	    public void modify(
	    					Object element,
	    					String property,
	    					Object value
	    					)
	    {
	        int columnIndex = -1;
	    	
	    	for( int i = 0; i < columnNames.length; i++ )
	        {
	            if( columnNames[ i ].equals( property ) )
	            {
	                columnIndex = i;
	            }
	        }
	        
	    	TableItem item = ( TableItem) element;
	        
	        NewServiceEntity entity = ( NewServiceEntity ) item.getData();
	        
	        switch ( columnIndex )
	        {
	        	case 1:
	        		entity.newName = value.toString();
	        		break;
	        		
	        }
	        
	        tableViewer.update( entity, null );
	    }

	    /**
	     * Allows every column; column 0 still cannot be edited because it has no cell editor.
	     */
	    public boolean canModify(
	    							Object element,
	    							String property
	    						)
	    {
	        return true;
	    }
	}


}
