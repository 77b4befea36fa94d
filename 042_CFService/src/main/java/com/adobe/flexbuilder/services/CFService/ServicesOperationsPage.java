/*
 * Shows the operations of the wizard's CF service as a one-column table, where each row reads as a
 * signature such as "name(param : Type, ...) : ReturnType". The constructor takes the service from
 * the wizard. createControl builds the table, wraps it in a viewer and attaches the content and
 * label providers. The content provider reads the operations from the service's flex service, and
 * the label provider formats each one through getDetails. The page marks itself complete at once
 * and reports no following page.
 */
package com.adobe.flexbuilder.services.CFService;

import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ServicesOperationsPage extends WizardPage implements Listener
{
    List<String> opNames;
    Table table;
    TableViewer tableViewer;
    Text packageNameText;
    CFServiceWizard wizard;
    protected boolean packageChanged = false;
    /**
     * Copied from the wizard at construction; the content provider reads through it each time the
     * viewer asks for elements.
     */
    private CFService fService;
    private static final String CFOperationsPageHelpId = "com.adobe.flexbuilder.help.ServicesOperationsPage"; //$NON-NLS-1$
    
    public ServicesOperationsPage( CFServiceWizard wiz )
    {
        super( "" ); //$NON-NLS-1$
        setTitle( Messages.getString( "ServiceOperationsPage.title" ) );
        setDescription( Messages.getString( "ServiceOperationsPage.description" ) );
        // set calling wizard object
        wizard = wiz;
        fService = wiz.fService;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl( Composite parent )
    {
        // set composite for the operations table
        Composite composite = new Composite( parent, SWT.NONE );
        // Two-column grid; the table fills both columns through its horizontal span.
        composite.setLayout( new GridLayout( 2, false ) );
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        composite.setLayoutData( gridData );
        createTable( composite );
        // Must run after createTable, because the viewer wraps the table field that createTable
        // assigns; in the other order it would wrap null.
        createTableViewer();             
        // set content and label provider for table viewer
        tableViewer.setContentProvider( new OperationsContentProvider() );
        tableViewer.setLabelProvider( new OperationsLabelProvider() );
        // Registers the composite as this page's control, which the wizard dialog needs in order
        // to show the page.
        setControl( composite );
        // set help system and finish button state
        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, CFOperationsPageHelpId);
        // The page asks for no input, so it is complete as soon as it is built, and canFinish
        // reports true from then on.
        setPageComplete( true );
    }
    
    public boolean canFinish()
    {
        return isPageComplete();
    }
    
    public boolean isCurrentWizardPage()
    {
        return isCurrentPage();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
     */
    public IWizardPage getNextPage()
    {
        // A null next page means the wizard has no page after this one.
        return null;
    }
    
    /**
     * Create table for web methods.
     * @param composite The parent composite.
     */
    private void createTable( Composite composite )
    {
        table = new Table( composite, SWT.BORDER );
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL );
        // Spans both grid columns and three rows, so the table takes all the space the layout
        // grants.
        gd.verticalSpan = 3;        
        gd.horizontalSpan = 2; 
        table.setLayoutData( gd );
        table.setLinesVisible( false );
        table.setHeaderVisible( false );
        TableColumn column = new TableColumn( table, SWT.LEFT );
        column.setText( Messages.getString( "ServiceWizard.operation" ) );
        // The single column is 400 pixels wide; since headers are hidden, its title never shows.
        column.setWidth( 400 );
    }

    /**
     * Create table viewer.
     */
    private void createTableViewer()
    {
        tableViewer = new TableViewer( table );
        // Lets the viewer find table items by element through a hash table, which relies on the
        // operations giving consistent equals and hashCode.
        tableViewer.setUseHashlookup( true );
        tableViewer.setColumnProperties( new String[] { Messages.getString( "ServiceWizard.operation" ) } );
    }

    public void handleEvent( Event event )
    {
    }

    public IFlexService getFlexService()
    {
        return null;
    }
    
    /**
     * Content provider for CF services tab.
     */
    class OperationsContentProvider implements IStructuredContentProvider
    {
        public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
        {
        }

        public void dispose()
        {
        }

        public Object[] getElements( Object parent )
        {
            // Ignores the viewer input and rereads the current operations list on every call,
            // turning it into the array the viewer expects.
            return fService.getFlexService().getOperations().toArray();
        }
    }

    /**
     * Label provider for CF services tab. 
     */
    class OperationsLabelProvider extends LabelProvider implements ITableLabelProvider
    {
        public String getColumnText( Object element, int columnIndex ) 
        {
            String result = ""; //$NON-NLS-1$
            // The cast holds because getElements only supplies operation objects.
            IFlexServiceOperation task = ( IFlexServiceOperation )element;
            switch ( columnIndex ) 
            {
                // Only column 0 exists; any other index yields the empty string.
                case 0:
                    result = getDetails( task );
                    break;
            }
            
            return result;
        }
        
        public Image getColumnImage( Object element, int columnIndex )
        {
            return null;
        }
        
        /**
         * Build column details.
         * @param operation The operation definition.
         * @return The detail string definition.
         */
        public String getDetails( IFlexServiceOperation operation )
        {
            String operationExpression = operation.getName();
            String inputExpression = ""; //$NON-NLS-1$
            
            // Parameters are listed in the map's own iteration order, and a null map gives an
            // empty parameter list.
            Map<OperationTypeInfo,IDataType> entityMap = operation.getInputTypes();
            if( entityMap != null )
            {
                Set<Map.Entry<OperationTypeInfo, IDataType>> firstElement = entityMap.entrySet();
                int elements = firstElement.size();
                // if there is paging then decrement for paging params
                if( operation.getIsPagingEnabled() )
                {
                    // With paging, the last two entries in iteration order are treated as paging
                    // parameters and left out. For example, 4 inputs leave a counter of 2, so only
                    // the first two are shown. With fewer than two inputs the counter goes to zero
                    // or below and the loop never runs.
                    elements -= 2;
                }
                // iterate and build message
                Iterator<Map.Entry<OperationTypeInfo,IDataType>> it = firstElement.iterator();
                // The counter, not just the iterator, ends the loop, which is how the trailing
                // paging entries are skipped.
                while( it.hasNext() && ( elements  > 0 ) )
                {
                    Map.Entry<OperationTypeInfo,IDataType> entry = it.next();
                    IDataType inputEntity = entry.getValue();
                    OperationTypeInfo entityInfo = entry.getKey();
                    // add in parameter name
                    String inputVal = entityInfo.getName() + " : "; //$NON-NLS-1$
                    // check if simple type and add type, otherwise entity name
                    if( inputEntity instanceof ISimpleType )
                    {
                        inputVal += ( ( ISimpleType )inputEntity ).getASType();
                    }
                    else
                    {
                        // Non-simple types are shown by their own name rather than an ActionScript
                        // type.
                        inputVal += ( inputEntity ).getName();
                    }
                    // if we have an array then add []
                    if( entityInfo.getIsArray() ) 
                    {
                        inputVal += "[]"; //$NON-NLS-1$
                    }
                    // build input expression to display on table
                    inputExpression += inputVal;
                    // decrement counter
                    elements--;
                    // A separator is added only while entries remain. With two parameters the
                    // counter drops to 1 after the first (", " added) and to 0 after the second
                    // (nothing added), giving "id : int, name : String".
                    if( elements > 0 )
                    {
                        inputExpression +=", "; //$NON-NLS-1$
                    }
                }
            }
            // add input parameters
            operationExpression += "(" + inputExpression +") : "; //$NON-NLS-1$ //$NON-NLS-2$
            // add return type
            IDataType returnEntity = operation.getReturnType();
            // returnInfo is only read when a return type exists, and is then expected to be
            // non-null for the array check.
            OperationTypeInfo returnInfo = operation.getReturnTypeInfo();
            if( returnEntity != null )
            {
                if( returnEntity instanceof ISimpleType )
                {
                    operationExpression += ( ( ISimpleType )returnEntity ).getASType();
                }
                else
                {
                    operationExpression += ( returnEntity ).getName();
                }
                // if we have an array then add []
                if( returnInfo.getIsArray() ) 
                {
                    operationExpression += "[]"; //$NON-NLS-1$
                }
            }
            else
            {
                // A missing return type is shown as void, for example "save(item : Item) : void".
                operationExpression += "void"; //$NON-NLS-1$
            }
            return operationExpression;
        }
    }
}
