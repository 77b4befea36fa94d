/*
 * Shows a J2EE service's type, destination id and operation signatures in a read-only table, with
 * editable name and package fields below, as one wizard page. The constructor takes the service
 * from the owning wizard. createControl builds the widgets and feeds the table through
 * OperationsContentProvider, which reads the wizard's service, and OperationsLabelProvider, which
 * formats each operation as a signature. The package listener writes each edit into the shared
 * service and sets page completion from validation. The page starts incomplete, and the title and
 * help id depend on whether the server type setting equals "LCDS".
 */
package com.adobe.flexbuilder.services.j2eeservice;

import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.DCDService.ui.ServiceDetailsComposite;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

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

public class J2EEServicePropertyPage extends WizardPage
{
	/**
	 * Same object as wizard.service at construction; the package listener writes the chosen
	 * package name into it.
	 */
	public IFlexService service;
	// The table where the remote operations are listed
	private Table table;
	private TableViewer tableViewer;
	public ServiceDetailsComposite serviceDetailsComposite;
	public Text classNameText;
	J2EEServiceProperties wizard;
	private final static String BlazeDSPropertyPageHelpId = "com.adobe.flexbuilder.help.BlazeDSPropertyPage"; //$NON-NLS-1$
	private final static String LCDSPropertyPageHelpId = "com.adobe.flexbuilder.help.LCDSPropertyPage"; //$NON-NLS-1$
	
	public J2EEServicePropertyPage(J2EEServiceProperties wizard)
	{
		super(""); //$NON-NLS-1$
		setDescription(Messages.getString("PropertyPage.description")); //$NON-NLS-1$
		this.wizard = wizard;
		// The table's content provider reads wizard.service directly rather than this field.
		this.service = wizard.service;
	}
	
	/**
	 * The title is recomputed each time the page is shown. Any server type other than exactly
	 * "LCDS" gives the BlazeDS title, and the setting must be present because equals is called on
	 * it.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		String propertyPageTitle = ""; //$NON-NLS-1$
		if(wizard.projectSettings.get(ProjectConfigParams.DCDSERVER_TYPE).equals("LCDS")) //$NON-NLS-1$
			propertyPageTitle = Messages.getString("LCDSPropertyPage.title");
		else
			propertyPageTitle = Messages.getString("BlazeDSPropertyPage.title");
		setTitle(propertyPageTitle);
		
	}
	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent)
	{
		Composite container= new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(1, false));

		Composite serviceComposite = new Composite(container, SWT.NONE);
		// Five grid columns: each label takes one column and its text field spans four, so each
		// label and text pair fills one row.
		serviceComposite.setLayout(new GridLayout(5, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		serviceComposite.setLayoutData(gd);
		GridData textData1 = new GridData(GridData.FILL_HORIZONTAL);
		textData1.horizontalSpan = 4;
		GridData textData2 = new GridData(GridData.FILL_HORIZONTAL);
		textData2.horizontalSpan = 4;
		GridData textData3 = new GridData(GridData.FILL_HORIZONTAL);
		textData3.horizontalSpan = 4;

		GridData labelData1 = new GridData();
		GridData labelData2 = new GridData();
		labelData2.horizontalAlignment = SWT.END;

		Label serviceTypeLabel = new Label(serviceComposite, SWT.NONE);
		serviceTypeLabel.setLayoutData(labelData1);
		serviceTypeLabel.setText(Messages.getString("ServiceWizard.serviceType"));

		Text serviceTypeText = new Text(serviceComposite, SWT.SINGLE | SWT.READ_ONLY);
		serviceTypeText.setLayoutData(textData1);
		// Only RemoteObject shows "remoting-service"; every other service type is shown as
		// "data-service".
		if (service.getServiceType().equals(ServiceTypeEnum.RemoteObject))
			serviceTypeText.setText("remoting-service"); //$NON-NLS-1$
		else
			serviceTypeText.setText("data-service"); //$NON-NLS-1$

		Label destinationIdLabel = new Label(serviceComposite, SWT.NONE);
		destinationIdLabel.setLayoutData(labelData2);
		destinationIdLabel.setText(Messages.getString("J2EEPropertyPage.destinationIdLabel"));
		Text destinationIdText = new Text(serviceComposite, SWT.SINGLE | SWT.READ_ONLY);
		String destinationId = service.getDestination();
		// A null destination is shown as an empty field, because SWT's Text.setText rejects null.
		if (destinationId == null)
			destinationId = ""; //$NON-NLS-1$
		destinationIdText.setText(destinationId);
		destinationIdText.setLayoutData(textData2);
		// An empty label spanning all five columns acts as a spacer row between the destination
		// and the table.
		Label blankLabel = new Label(serviceComposite, SWT.NONE);
		GridData blankLabelData = new GridData();
		blankLabelData.horizontalSpan = 5;
		blankLabel.setLayoutData(blankLabelData);
		blankLabel.setText(""); //$NON-NLS-1$

		// Table label
		Label label = new Label(serviceComposite, SWT.NONE);
		GridData labelData = new GridData();
		labelData.horizontalSpan = 5;
		label.setLayoutData(labelData);
		label.setText(Messages.getString("ServiceWizard.serviceOperations"));

		// The table must exist before createTableViewer wraps it, so these two calls must stay in
		// this order.
		this.createTable(serviceComposite);
		this.createTableViewer();
		tableViewer.setContentProvider(new OperationsContentProvider());
		tableViewer.setLabelProvider(new OperationsLabelProvider());

		// add the information in the viewer
		tableViewer.setInput(service.getOperations());

		// Details composite. Used for details of the service and more !
		serviceDetailsComposite = new ServiceDetailsComposite(5);
		serviceDetailsComposite.setPackageListener(new ServiceDetailsComposite.IModifyListener()
		{
			// The package name is stored on the service before it is checked, so an invalid name
			// still reaches the service; only the page's message and completion depend on
			// validation.
			public void modify(String packageName)
			{
				service.setPackageName(packageName);
				boolean complete = false;
				try
				{
					ServiceWizard.validatePackageName(packageName);
					complete = true;
					setMessage(Messages.getString("PropertyPage.description"), NONE); //$NON-NLS-1$
				}
				catch (Exception ex)
				{
					setMessage(ex.getMessage(), ERROR);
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
		// In the shown code only the package listener sets the page complete, so the user cannot
		// finish until a valid package name has passed through that listener.
		setPageComplete(false);
		
		// Uses the same "LCDS" test as setVisible to pick the context help id.
		if(wizard.projectSettings.get(ProjectConfigParams.DCDSERVER_TYPE).equals("LCDS")) //$NON-NLS-1$
			PlatformUI.getWorkbench().getHelpSystem().setHelp(container, LCDSPropertyPageHelpId);
		else
			PlatformUI.getWorkbench().getHelpSystem().setHelp(container, BlazeDSPropertyPageHelpId);
	}

	private void createTable(Composite composite)
	{
		int style = SWT.SINGLE | SWT.BORDER;

		table = new Table(composite, style);

		// layout the table
		GridData gd = new GridData(GridData.FILL_BOTH);
		// The table spans all five columns, with a 200-pixel height hint.
		gd.verticalSpan = 3;
		gd.horizontalSpan = 5;
		gd.heightHint = 200;
		table.setLayoutData(gd);

		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// 1st column with operations
		TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setText(Messages.getString("J2EEPropertyPage.operation"));
		column.setWidth(400);
	}

	private void createTableViewer()
	{
		tableViewer = new TableViewer(table);
		// Hash lookup speeds mapping elements to table items but relies on the operation objects
		// having consistent equals and hashCode.
		tableViewer.setUseHashlookup(true);
		// Set the table column properties
		tableViewer.setColumnProperties(new String[] { Messages.getString("J2EEPropertyPage.operation") });
	}

	/*
	 * Checks if current wizard page is same as this page instance
	 */
	public boolean isCurrentWizardPage() {
		// Exposes the protected isCurrentPage check to callers outside the page.
		return this.isCurrentPage();
	}
	// The content provider for the table viewer. This class provides the list of operations for the service
	private class OperationsContentProvider implements IStructuredContentProvider
	{
		public void inputChanged(Viewer v, Object oldInput, Object newInput)
		{}

		public void dispose()
		{}

		public Object[] getElements(Object parent)
		{
			return wizard.service.getOperations().toArray();
		}
	}

	// The label provider for the table viewer, mapping the operations attributes to column data
	private static class OperationsLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		/**
		 * Only column 0 has text; any other index yields an empty string.
		 */
		public String getColumnText(Object element, int columnIndex)
		{
			String result = ""; //$NON-NLS-1$

			IFlexServiceOperation task = (IFlexServiceOperation) element;

			switch (columnIndex)
			{
				case 0: // operation description
					result = this.getDetails(task);
					break;
			}

			return result;
		}

		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		/**
		 * Builds "name(param : Type, other : Type[]) : ReturnType". For example, inputs a:int and
		 * b:Item[] returning String give "op(a : int, b : Item[]) : String"; with no return type
		 * it gives "op(...) : void".
		 */
		public String getDetails(IFlexServiceOperation operation)
		{
			String operationExpression = operation.getName();
			String inputExpression = ""; //$NON-NLS-1$
			Map<OperationTypeInfo, IDataType> entityMap = operation.getInputTypes();
			if (entityMap != null)
			{
				Set<Entry<OperationTypeInfo, IDataType>> entrySet = entityMap.entrySet();
				int elements = entrySet.size();
				// With paging enabled, the last two entries in the map's iteration order are left
				// out. For example, four inputs give elements = 2, so only the first two are
				// printed, and if elements is not above zero the loop prints none.
				if (operation.getIsPagingEnabled())
					elements = elements - 2;
				Iterator<Entry<OperationTypeInfo, IDataType>> it = entrySet.iterator();
				while (it.hasNext() && elements > 0)
				{
					Entry<OperationTypeInfo, IDataType> entry = it.next();
					IDataType inputEntity = entry.getValue();
					OperationTypeInfo entityInfo = entry.getKey();
					String inputVal = entityInfo.getName() + " : "; //$NON-NLS-1$
					// Simple types print their ActionScript type; other types print their name.
					if (inputEntity instanceof ISimpleType)
					{
						inputVal += ((ISimpleType) inputEntity).getASType();
					}
					else
					{
						inputVal += inputEntity.getName();
					}
					if (entityInfo.getIsArray())
						inputVal += "[]"; //$NON-NLS-1$
					inputExpression += inputVal;
					// The pre-decrement counts printed parameters, so a comma goes only between
					// them and the loop stops once the allowed count reaches zero.
					if (--elements > 0)
					{
						inputExpression += ", "; //$NON-NLS-1$
					}
					else
						break;
				}
			}

			operationExpression += "(" + inputExpression + ") : ";//$NON-NLS-1$

			IDataType returnEntity = operation.getReturnType();
			OperationTypeInfo returnInfo = operation.getReturnTypeInfo();
			if (returnEntity != null)
			{
				if (returnEntity instanceof ISimpleType)
				{
					operationExpression += ((ISimpleType) returnEntity).getASType();
				}
				else
				{
					operationExpression += returnEntity.getName();
				}

				// When a return type exists, its OperationTypeInfo must also be non-null, since
				// its array flag is read here.
				if (returnInfo.getIsArray())
				{
					operationExpression += "[]";//$NON-NLS-1$
				}
			}
			else
			{
				operationExpression += "void";//$NON-NLS-1$
			}

			return operationExpression;
		}
	}

}
