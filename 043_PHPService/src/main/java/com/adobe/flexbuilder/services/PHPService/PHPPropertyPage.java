package com.adobe.flexbuilder.services.PHPService;

import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.ui.ServiceDetailsComposite;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Display the properties of a PHP class service
 *
 */
public class PHPPropertyPage extends WizardPage 
{
	/**
	 * Copied from wizard.service once, in the constructor. If the wizard later replaces its
	 * service, this field and the table contents can refer to different services.
	 */
	public IFlexService service;
	private Table table;
	private TableViewer tableViewer;
	public ServiceDetailsComposite serviceDetailsComposite;
	public Text classNameText;
	
	/**
	 * The property wizard that owns this page; the content provider reads operations from its
	 * service, not from the service field.
	 */
	PHPServiceProperties wizard;
	
	private static final String PHPPropertyPageHelpId = "com.adobe.flexbuilder.help.PHPPropertyPage";
	
	public PHPPropertyPage(PHPServiceProperties wizard) 
	{
		// An empty page name is passed; title and description are set right after.
		super("");
		
		setTitle(Messages.getString("PHPPropertyPage.title"));
		setDescription(Messages.getString("PropertyPage.description"));

		this.wizard = wizard;
		// Captured here, so the controls built in createControl read this service, not any later
		// one.
		service = wizard.service;
	}

	public void createControl(Composite parent) 
	{
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(1, false);
		container.setLayout(layout);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		container.setLayoutData(gridData);
		
		Composite serviceComposite = new Composite(container, SWT.NULL);
		// Five columns. The file path spans 3 and the operations label and table span all 5, so
		// each starts a new row.
		serviceComposite.setLayout(new GridLayout(5, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		serviceComposite.setLayoutData(gd);

		GridData gridData5 = new GridData();
		gridData5.horizontalSpan = 4;
		gridData5.horizontalAlignment = GridData.FILL;
		gridData5.grabExcessHorizontalSpace = true;

		GridData gridData6 = new GridData();
		gridData6.horizontalSpan = 3;
		gridData6.horizontalAlignment = GridData.FILL;
		gridData6.grabExcessHorizontalSpace = true;
				
		GridData lbGrid = new GridData();
		lbGrid.horizontalAlignment = GridData.END;
		
		GridData lbGrid1 = new GridData();
		lbGrid1.horizontalAlignment = GridData.END;

		Label phpLabel = new Label(serviceComposite, SWT.NONE);
		phpLabel.setLayoutData(lbGrid1);
		phpLabel.setText(Messages.getString("PHPPropertyPage.phpClassFile"));
		
		// Single-line and read-only; the user cannot edit the class location here.
		Text val = new Text(serviceComposite, SWT.SINGLE | SWT.READ_ONLY);
		// Assumes the service config holds the PHP class location; if it is missing, the Path
		// constructor receives null.
		val.setText(new Path(service.getConfig().getParams().get(PHPConfigParams.PHP_LOCATION.attributeName())).toOSString());
		val.setLayoutData(gridData6);
		
		// A read-only Text field is given the widget background so it looks like a label rather
		// than an editable field.
		val.setBackground(val.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		
		Label lbl = new Label(serviceComposite, SWT.NONE);
		GridData gridData1 = new GridData();
		gridData1.horizontalSpan = 5;
		lbl.setLayoutData(gridData1);
		lbl.setText(Messages.getString("ServiceWizard.serviceOperations"));
		
		createTable(serviceComposite);
		createTableViewer();
		// The content provider must be set before setInput.
		tableViewer.setContentProvider(new OperationsContentProvider());
		tableViewer.setLabelProvider(new OperationsLabelProvider());

		// The content provider ignores this input and reads the wizard's service instead.
		tableViewer.setInput(service.getOperations());
		
		serviceDetailsComposite = new ServiceDetailsComposite(5);
		serviceDetailsComposite.setPackageListener(new ServiceDetailsComposite.IModifyListener(){
			public void modify(String str){
				// The page is complete only when the package name passes validation; the exception
				// message is shown as the page error.
				boolean complete = false;
				// Any exception from validatePackageName counts as invalid, whatever its type.
				try{
					//validate the package text
					ServiceWizard.validatePackageName(str);
					complete = true;
					setMessage(Messages.getString("PropertyPage.description"), WizardPage.NONE);
				}
				catch(Exception ex){
					setMessage(ex.getMessage(), WizardPage.ERROR);
					complete = false;
				}
				setPageComplete(complete);
			}
			
		});

		serviceDetailsComposite.create(serviceComposite, true, true, true, true, false, true);
		serviceDetailsComposite.setServiceText(service.getName());
		serviceDetailsComposite.setPackageText(service.getPackageName());
		serviceDetailsComposite.setEntityPackageText(service.getTypePackageName());
		
		setControl(container);
		// Starts incomplete, so nothing can be applied until the package field fires its listener
		// with a valid name.
		setPageComplete(false);
		
		//setting the help context
		PlatformUI.getWorkbench().getHelpSystem().setHelp(container, PHPPropertyPageHelpId);
	}

	private void createTable(Composite composite){
		// SWT.SINGLE allows only one row to be selected at a time.
		int style = SWT.SINGLE | SWT.BORDER;

		table = new Table(composite, style);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Only one column is used, so a fixed width of 400 is set and headers and grid lines are
		// hidden.
		gd.verticalSpan = 3;
		gd.horizontalSpan = 5;
		// The table asks for about 200 pixels of height and fills the rest of the space it is
		// given.
		gd.heightHint = 200;
		table.setLayoutData(gd);
		table.setLinesVisible(false);
		table.setHeaderVisible(false);
		
		// add first column header
		TableColumn column1 = new TableColumn(table, SWT.LEFT);
		column1.setText(Messages.getString("ServiceWizard.operation")); //$NON-NLS-1$
		column1.setWidth(400);
	}

	private void createTableViewer(){
		// Wraps the table built in createTable, which must run first; otherwise the viewer gets a
		// null table.
		tableViewer = new TableViewer(table);
		// Hash lookup lets the viewer find items for operation objects quickly; it relies on those
		// objects having stable equals and hashCode.
		tableViewer.setUseHashlookup(true);
		// A single column property is named after the column label.
		tableViewer.setColumnProperties(new String[] {Messages.getString("ServiceWizard.operation")}); //$NON-NLS-1$
	}
	
	public boolean isCurrentWizardPage()
	{
		// Exposes the protected isCurrentPage to callers outside the page, such as the owning
		// wizard.
		return isCurrentPage();
	}
	
	/**
	 * Content provider for the tableViewer
	 */
	class OperationsContentProvider implements IStructuredContentProvider{
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {}
		
		public void dispose() {}
		
		//return the operations to the viewer
		public Object[] getElements(Object parent) {
			// Ignores the input passed by the viewer and reads the wizard's service each time, so
			// refreshing the viewer shows its current operations.
			return wizard.service.getOperations().toArray();
		}
	}

	/**
	 * Label provider for the tableViewer
	 */
	class OperationsLabelProvider extends LabelProvider implements ITableLabelProvider{
		/**
		 * Only column 0 has text; any other index gives an empty string.
		 */
		public String getColumnText(Object element, int columnIndex){
			String result = "";
			// The elements come from getOperations, so the cast holds for the rows this viewer
			// shows.
			IFlexServiceOperation task = (IFlexServiceOperation) element;

			switch (columnIndex) {
			case 0 :
				result = getDetails(task);
				break;
			default :
			}

			return result;
		}

		public Image getColumnImage(Object element, int columnIndex){
			return null;
		}
		
		/**
		 * Returns the operation details - operation name, input parameters, return types
		 * 
		 * @param operation
		 * @return operation details
		 */
		public String getDetails(IFlexServiceOperation operation){
			// Builds a signature such as "getItems(id : int, tags : String[]) : Item[]".
			String operationExpression = operation.getName();
			String inputExpression="";
			
			
			// A null map shows no parameters, for example "getAll() : Item[]".
			Map<OperationTypeInfo, ?> entityMap = operation.getInputTypes();

			if (entityMap != null){
				Set s = entityMap.entrySet();
				Iterator iter = s.iterator();
				// Counts how many parameters to show. With paging enabled the last two entries are
				// assumed to be the paging parameters, so a map of 5 entries shows 3. This relies
				// on the map's iteration order putting them last.
				int elements = s.size();
				//if paging is enabled, the two paging parameters are not shown to the user
				if(operation.getIsPagingEnabled())
					elements-=2;
				
				// The loop stops once the count reaches zero, so the paging entries are never
				// visited.
				while(iter.hasNext() && elements > 0){
					Map.Entry me = (Map.Entry)iter.next();
					IDataType inputEntity = (IDataType)me.getValue();
					OperationTypeInfo entityInfo =  (OperationTypeInfo)me.getKey();
					String inputVal = entityInfo.getName() + " : ";
					// Simple types print their ActionScript type; other types print their own
					// name.
					if(inputEntity instanceof ISimpleType)
						inputVal += ((ISimpleType)inputEntity).getASType();
					else 
						inputVal += inputEntity.getName();
					
					if(entityInfo.getIsArray())
						inputVal+= "[]";
					
					inputExpression += inputVal;
					// The count is decremented before the test, so a comma goes only between shown
					// parameters and never after the last one.
					if(--elements > 0)
						inputExpression+= ", ";
				}
			}
			operationExpression += ("(" + inputExpression + ") : ");
			IDataType returnEntity = operation.getReturnType();
			// Read even when there is no return type; it is only used inside the non-null branch
			// below.
			OperationTypeInfo returnInfo  = operation.getReturnTypeInfo();
			
			if(returnEntity != null){
				if(returnEntity instanceof ISimpleType)
					operationExpression += ((ISimpleType)returnEntity).getASType();
				else 
					operationExpression += returnEntity.getName();
				// returnInfo is assumed non-null whenever a return type exists.
				if(returnInfo.getIsArray())
					operationExpression+= "[]";
			}
			else operationExpression += "void";
			
			return operationExpression;
		}
	}
}
