/*
 * Shows the operations of the service held in fService as a one-column table of signature strings,
 * for example "getItems(id : int) : Item[]". createControl builds a composite, a table, and a
 * viewer over that table, and only then attaches the content and label providers. The content
 * provider ignores the viewer's input and reads the operation list from fService each time it is
 * asked. The label provider turns each operation into its signature text. The page is marked
 * complete as soon as its control is built, and it offers no next page.
 */
package com.adobe.flexbuilder.services.PHPService;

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

/**
 * This class represents the PHP Services Operations Wizard page. This page lists
 * all the operations of the new PHP data service.  It uses a table viewer along with 
 * an OperationsLabelProvider and a OperationsContentProvider to create a nicely table. 
 */
public class ServicesOperationsPage extends WizardPage implements Listener {
	List<String> opNames;
	Table table;
	TableViewer tableViewer;
	
	/**
	 * The package name if applicable
	 */
	Text packageNameText;
   	protected boolean packageChanged = false;
    PHPService fService;
    /**
     * For setting the Help
     */
	 private static final String ServicesOperationsPageHelpID =
	        "com.adobe.flexbuilder.help.ServicesOperationsPage"; //$NON-NLS-1$

	/**
	 * The page name passed up is empty; fService is kept for the content provider, which reads the
	 * service's operations from it on every refresh.
	 */
	public ServicesOperationsPage(PHPService service) {
	 	super(""); //$NON-NLS-1$
		setTitle(Messages.getString("ServiceOperationsPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("ServiceOperationsPage.description")); //$NON-NLS-1$
		fService = service;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		composite.setLayoutData(gridData);
		
		// Table
		createTable(composite);
		
	    // Table Viewer
	    createTableViewer();
	    // Providers are attached only after createTableViewer has wrapped the table, so
	    // createTable must run first.
	    tableViewer.setContentProvider(new OperationsContentProvider());
		tableViewer.setLabelProvider( new OperationsLabelProvider());
		
		// The composite becomes the page's control, and help and completion state are then applied
		// to it.
		setControl(composite);
		
		// F1 help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
				ServicesOperationsPageHelpID);
		// Set Page Complete
		setPageComplete(true);
	}
	
	public boolean canFinish()
	{
		return isPageComplete();
	}
	
	public boolean isCurrentWizardPage() {
		return isCurrentPage();
	}
		
	/**
	 * Returning null tells the wizard there is no page after this one, so Next stays unavailable
	 * here.
	 */
	public IWizardPage getNextPage() {
		return null;
	}
			
	/**
	 * Events reaching this listener are ignored.
	 */
	public void handleEvent(Event event) {
		return;
	}
	/**
	 * Creates the Table that will list all the Operations.
	 * @param composite
	 */
	private void createTable(Composite composite) {		
		table = new Table(composite, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// The table spans both columns of the composite's two-column grid and fills the space left
		// over.
		gd.verticalSpan = 3;
		gd.horizontalSpan = 2;
		table.setLayoutData(gd);
		table.setLinesVisible(false);
		table.setHeaderVisible(false);
		
		  // 1st column with Operation Names
	    TableColumn column = new TableColumn(table, SWT.LEFT);
	    column.setText(Messages.getString("ServiceWizard.operation")); //$NON-NLS-1$
	    // The width is fixed at 400 pixels, and because the header is hidden the column text is
	    // never shown.
	    column.setWidth(400);
	}
	
	private void createTableViewer() {
		tableViewer = new TableViewer(table);
	    // Hash lookup makes the viewer find elements through equals and hashCode, so operation
	    // objects must implement them consistently.
	    tableViewer.setUseHashlookup(true);
	   tableViewer.setColumnProperties(new String[] {Messages.getString("ServiceWizard.operation") }); //$NON-NLS-1$ 
	}
	
	
	class OperationsContentProvider implements IStructuredContentProvider {


		public OperationsContentProvider() {
			super();
		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {}
	      
		public void dispose() {}
		
		public Object[] getElements(Object parent) {
				// The parent argument is ignored; each call builds a new array from the operation
				// list held by fService.
				return fService.getFlexService().getOperations().toArray();
		}
		
	}
	
	 class OperationsLabelProvider extends LabelProvider implements ITableLabelProvider
	  {
	    
	  	public String getColumnText(Object element, int columnIndex)
	  	{
	  		// Column indices other than 0 yield an empty string.
	  		String result = "";		//$NON-NLS-1$
	  		IFlexServiceOperation task = (IFlexServiceOperation) element;
	  		switch (columnIndex)
	  		{
	  			case 0: result = getDetails(task);
	  				break;
	  		}
	          return result;
	      }

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	  			
		/**
		 * The parameter list is built from the input-type entries in entry-set order. For a paged
		 * operation, two fewer entries than the map holds are printed. With four entries and
		 * paging enabled, elements starts at 2, so only the first two entries are shown. With
		 * fewer than two entries, elements is zero or negative and the list comes out empty. A
		 * comma is added only while elements is still positive, so the list never ends with a
		 * separator.
		 */
		public String getDetails(IFlexServiceOperation operation) {
			String operationExpression = operation.getName();

			String inputExpression = ""; //$NON-NLS-1$
			Map<OperationTypeInfo,IDataType> entityMap = operation.getInputTypes();
			if (entityMap != null)
			{
			Set<Map.Entry<OperationTypeInfo,IDataType>> entries = entityMap.entrySet();
			int elements = entries.size();
				// the last two inputs of a paged operation are not listed
				if (operation.getIsPagingEnabled() == true)
					elements -= 2;
				Iterator<Map.Entry<OperationTypeInfo,IDataType>> it = entries.iterator();
			while(it.hasNext() && elements > 0)
			{
				Map.Entry<OperationTypeInfo,IDataType> entry = it.next();
				IDataType inputEntity = entry.getValue();
				OperationTypeInfo entityInfo = entry.getKey();
				String inputVal = entityInfo.getName() + " : "; //$NON-NLS-1$
					// Simple types are written with their AS type, all others with their data-type
					// name, and "[]" is added for array inputs.
					if(inputEntity instanceof ISimpleType){
						inputVal += ((ISimpleType)inputEntity).getASType();
					}else{
						inputVal +=inputEntity.getName();
					}
					if(entityInfo.getIsArray()){
						inputVal+="[]"; //$NON-NLS-1$
					}
					inputExpression += inputVal;
					elements--;
					if(elements > 0)
						inputExpression += ", "; //$NON-NLS-1$
			}
			}  
			operationExpression += "(" + inputExpression + ") : "; //$NON-NLS-2$ //$NON-NLS-1$
			IDataType returnEntity = operation.getReturnType();
			OperationTypeInfo returnInfo = operation.getReturnTypeInfo();
			// A null return type is written as "void", and the return type info is consulted only
			// when a return type exists.
			if(returnEntity != null){
				if(returnEntity instanceof ISimpleType){
					operationExpression += ((ISimpleType)returnEntity).getASType();
				}else {
					operationExpression += returnEntity.getName();
				}
				if(returnInfo.getIsArray()){
					operationExpression+="[]"; //$NON-NLS-1$
				}
			}
			else {
				operationExpression+="void"; //$NON-NLS-1$
			}
			return  operationExpression;
		
		}
	  }// END : OperationsLabelProvider

	public IFlexService getFlexService() {
		return null;
	}

	public void onFinish() {

	}

	public void onNext() {

	}
}
