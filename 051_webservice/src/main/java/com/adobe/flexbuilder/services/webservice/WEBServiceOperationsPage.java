/*
 * Wizard page where the user picks a service and port of a WebService and checks which of its
 * operations to keep; getSelectedOperations returns that choice. setOperations fills both combos
 * from getServicesAndPorts and loads the table. Later combo changes call loadService or loadPort.
 * Those reconfigure fWebService, refresh its operation signatures under a progress dialog, and
 * reload the table with every row checked. The check listener and the two buttons keep
 * selectedOperations in step with the checkboxes, and page completeness follows the web service's
 * port errors.
 */
package com.adobe.flexbuilder.services.webservice;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;

public class WEBServiceOperationsPage extends WizardPage {
	
	private org.eclipse.swt.widgets.Combo serviceCombo;

	private org.eclipse.swt.widgets.Combo portCombo;

	private CheckboxTableViewer operationsTableViewer;

	private Button selectButton;

	private Button unselectButton;

	Color gray = PlatformUI.getWorkbench().getDisplay().getSystemColor(
			SWT.COLOR_DARK_GRAY);

	WEBServiceWizard wizard;
	
	/**
	 * Holds the operations whose rows are checked. Select-all, unselect-all and every table reload
	 * replace this list rather than edit it, so a reference obtained earlier from
	 * getSelectedOperations stops following later changes; fetch it again after any reload.
	 */
	private List<IFlexServiceOperation> selectedOperations = new ArrayList<IFlexServiceOperation>();

	
	public List<IFlexServiceOperation> getSelectedOperations() {
		return selectedOperations;
	}

	private static final String WEBServiceOperationHelpId = "com.adobe.flexbuilder.help.WebServiceOperationsPage";

	WebService fWebService;

	public WEBServiceOperationsPage(WEBServiceWizard wizard,
			WebService fWebService) {
		super("");
		
		setTitle(PlaceStringResources.getString("WebServiceOperationsPage.title")); //$NON-NLS-1$
		setDescription(PlaceStringResources.
				getString("WebServiceOperationsPage.description")); //$NON-NLS-1$
		
		this.wizard = wizard;
		this.fWebService = fWebService;
	}
	
	/**
	 * Returning null makes this the last page of the wizard, with no page after it.
	 */
	public IWizardPage getNextPage() {
		return null;
	}
	
	/**
	 * Lays out the controls on the five-column grid built in createControl. Each label takes one
	 * column and its combo the other four. The table spans four columns and three rows, and the
	 * buttons sit in the fifth column. With enabled false both combos are disabled and get no
	 * listeners, so the service and port cannot be changed.
	 */
	protected void drawWebServiceGroup(final Composite container,
			boolean enabled) {

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 5;
		if (!enabled) {
			gd.verticalIndent = 7;
		}

		Label serviceLabel = new Label(container, SWT.NONE);
		serviceLabel.setText(PlaceStringResources.
				getString("WebServiceOperationsPage.service"));
		serviceCombo = new Combo(container, SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 4;
		serviceCombo.setLayoutData(gd);

		Label portLabel = new Label(container, SWT.NONE);
		portLabel.setText(PlaceStringResources.
				getString("WebServiceOperationsPage.port"));
		portCombo = new Combo(container, SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 4;
		portCombo.setLayoutData(gd);

		if (enabled) {
			// Focus is given back to each combo after loading, since the progress dialog opened by
			// the load may take it.
			serviceCombo.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					loadService();
					serviceCombo.setFocus();
				}
			});
			portCombo.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					loadPort();
					portCombo.setFocus();
				}
			});
		} else {
			serviceCombo.setEnabled(false);
			portCombo.setEnabled(false);
		}

		Label operationsTitle = new Label(container, SWT.NONE);
		gd = new GridData();
		gd.horizontalSpan = 5;
		gd.verticalIndent = 10;
		gd.heightHint = 15;
		operationsTitle.setLayoutData(gd);
		operationsTitle.setText(PlaceStringResources.
				getString("WebServiceOperationsPage.selectOp"));

		Table operationsTable = new Table(container, SWT.BORDER | SWT.CHECK
				| SWT.FULL_SELECTION);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 4;
		gd.verticalSpan = 3;
		operationsTable.setLayoutData(gd);
		operationsTable.setHeaderVisible(false);
		operationsTable.setLinesVisible(false);

		operationsTableViewer = new CheckboxTableViewer(operationsTable);
		operationsTableViewer.setContentProvider(new OperationTableContent());
		operationsTableViewer.setLabelProvider(new OperationTableLabel());

		// Only user clicks reach this listener, so the programmatic setAllChecked calls elsewhere
		// rebuild selectedOperations themselves.
		operationsTableViewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				Object element = event.getElement();
				if (element instanceof IFlexServiceOperation) {
					if (event.getChecked()){
						selectedOperations.add((IFlexServiceOperation) element);
					}
					else {
						selectedOperations.remove(element);
					}
				}
			}
		});

		selectButton = new Button(container, SWT.PUSH);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		selectButton.setLayoutData(gd);
		selectButton.setText(PlaceStringResources.
				getString("WebServiceOperationsPage.selectAll"));
		selectButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// The list is copied from the web service's current signatures, which are also what
			// the content provider shows, so it matches the now fully checked table. A null list
			// gives an empty selection.
			public void widgetSelected(SelectionEvent e) {
				operationsTableViewer.setAllChecked(true);
				List<IFlexServiceOperation> operations = fWebService
						.getOperationSignatures();
				if (operations != null) {
					selectedOperations = new ArrayList<IFlexServiceOperation>(
							operations);
				} else {
					selectedOperations = new ArrayList<IFlexServiceOperation>();
				}

			}
		});

		unselectButton = new Button(container, SWT.PUSH);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		unselectButton.setLayoutData(gd);
		unselectButton.setText(PlaceStringResources.
				getString("WebServiceOperationsPage.unSelectAll"));
		unselectButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				operationsTableViewer.setAllChecked(false);
				selectedOperations = new ArrayList<IFlexServiceOperation>();
			}
		});

		final Button showFinalCodeButton = new Button(container, SWT.PUSH);
		showFinalCodeButton.setVisible(false);
	}

	/**
	 * The page stays incomplete until the update runnable or validatePage finds no port errors.
	 */
	public void createControl(Composite parent) {
		
		Composite container = new Composite(parent, SWT.NULL);
		
		final GridLayout layout = new GridLayout(5, false);
		container.setLayout(layout);

		drawWebServiceGroup(container, true);

		setPageComplete(false);
		setControl(container);
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(container, WEBServiceOperationHelpId);
	}

	public org.eclipse.swt.widgets.Combo getServiceCombo() {
		return serviceCombo;
	}

	public org.eclipse.swt.widgets.Combo getPortCombo() {
		return portCombo;
	}

	public CheckboxTableViewer getOperationsTableViewer() {
		return operationsTableViewer;
	}

	public Button getSelectButton() {
		return selectButton;
	}

	public Button getUnselectButton() {
		return unselectButton;
	}

	/**
	 * Puts the ports of the chosen service into the port combo and selects the first. A refresh is
	 * skipped when the flex service's ActionScriptGeneration/WSDL-service info already names the
	 * chosen service. A service with no ports clears the port combo and table and disables both
	 * selection buttons.
	 */
	private void loadService() {
		int sIndex = serviceCombo.getSelectionIndex();
		List<String> portNames = fWebService.getServicesAndPorts()
				.get(serviceCombo.getItem(sIndex));
		if (portNames.size() > 0) {
			portCombo.setItems(portNames.toArray(new String[portNames.size()]));
			portCombo.select(0);

			IFlexService flexService = fWebService.getFlexService();

			// The empty branch is the case where the chosen service is already the configured one,
			// so nothing is reloaded.
			if ((flexService.getInfo("ActionScriptGeneration",
					"WSDL-service")).
					equals(serviceCombo.getText())) {
			} else {
				// The config must be set before the runnable runs, because the refresh reads
				// operation signatures for this service and port.
				fWebService.setConfig(serviceCombo.getText(), portCombo
						.getText());

				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
						.getShell();
				ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);

				try {
					// With fork false the runnable runs in the UI thread, which it needs because
					// it calls setMessage and setPageComplete on this page. With cancelable false
					// the user cannot stop it.
					dialog.run(false, false, new UpdateWebService());
				} catch (Exception e) {
				}

				setOperationsTable(fWebService.getOperationSignatures());
			}
		} else {
			portCombo.removeAll();
			setOperationsTable(null);
			selectButton.setEnabled(false);
			unselectButton.setEnabled(false);
		}
	}

	/**
	 * Reloads only when the chosen port differs from the web service's current port. Choosing the
	 * same port again does nothing. Failures from the progress run are logged and the table is
	 * still refreshed.
	 */
	private void loadPort() {
		fWebService.getFlexService();
		if (!fWebService.getCurrentPort().equals(portCombo.getText())) {
			fWebService.setConfig(serviceCombo.getText(), portCombo.getText());

			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
					.getShell();
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);

			try {
				dialog.run(false, false, new UpdateWebService());
			} catch (Exception e) {
				WEBServicePlugin.log(e.getLocalizedMessage(), e);
			}

			setOperationsTable(fWebService.getOperationSignatures());

		}
	}

	/**
	 * Sets the table to show the given operations with every row checked, and makes
	 * selectedOperations a copy of them. Passing null gives an empty selection.
	 */
	private void setOperationsTable(List<IFlexServiceOperation> operations) {
		operationsTableViewer.setInput(operations);
		operationsTableViewer.setAllChecked(true);
		if (operations != null) {
			selectedOperations = new ArrayList<IFlexServiceOperation>(
					operations);
		} else {
			selectedOperations = new ArrayList<IFlexServiceOperation>();
		}

	}

	/**
	 * Fills the table and both combos for the first service, but does not call setConfig or
	 * refresh signatures. A later combo change triggers that.
	 */
	private void populateWebOps(List<IFlexServiceOperation> operations) {
		setOperationsTable(operations);

		Collection<String> services = fWebService.getServicesAndPorts()
				.keySet();
		// The service combo lists the map's keys in its iteration order, and the first of them
		// becomes the default choice.
		Iterator<String> itr = services.iterator();

		String[] currentServices = new String[services.size()];
		int i = 0;
		while (itr.hasNext()) {
			currentServices[i] = itr.next();
			i++;
		}

		getServiceCombo().setItems(currentServices);
		// With no services, currentServices is empty, so the port combo is cleared and no port
		// lookup is made.
		getServiceCombo().select(0);
		if (currentServices.length == 0) {
			getPortCombo().removeAll();
			return;
		}

		// The port list of the first service fills the port combo, with its first port selected,
		// matching the default chosen in loadService.
		List<String> ports = fWebService.getServicesAndPorts().get(
				currentServices[0]);

		int j = 0;
		String[] currentPorts = new String[ports.size()];
		for (String s : ports) {
			currentPorts[j] = s;
			j++;
		}
		getPortCombo().setItems(currentPorts);
		getPortCombo().select(0);

	}

	public boolean isCurrentWizardPage() {
		return this.isCurrentPage();
	}

	/**
	 * Marks the page complete unless the web service reports port errors.
	 */
	private void validatePage() {
		boolean complete = true;

		if (fWebService.portErrors()) {
			complete = false;
		}

		setPageComplete(complete);
	}

	/**
	 * Refreshes the web service's operation signatures and sets the page message and completeness
	 * from its port errors. Progress jumps to 30 of 100 before the refresh and is marked done
	 * afterwards.
	 */
	private final class UpdateWebService implements IRunnableWithProgress {
		public void run(IProgressMonitor monitor) throws InvocationTargetException,
				InterruptedException {
			monitor.beginTask(PlaceStringResources.getString("Introspector.introspecting"),
					100); 
			
			monitor.worked(30);

			fWebService.refreshOperationSignatures();

			if (fWebService.portErrors()) {
				setMessage(PlaceStringResources.
						getString("WSDLIntrospection.soapErrorMessage"), 
								IMessageProvider.ERROR);
				setPageComplete(false);
			} else {
				setMessage(PlaceStringResources.
						getString("WebServiceOperationsPage.description"), 
								IMessageProvider.NONE); 
				// validatePage checks portErrors again. Here it has just returned false, so this
				// marks the page complete.
				validatePage();
			}
			monitor.done();
		}
	}

	/**
	 * Ignores the viewer input and always reads the operations from fWebService, so the list given
	 * to setInput only triggers the refresh.
	 */
	class OperationTableContent implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			return fWebService.getOperationSignatures().toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	class OperationTableLabel implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Only column 0 has text: the operation expression, a colon, and the return type name,
		 * with "opaque" shown as Object and "[]" added for arrays. For example, an array return
		 * type named String gives "<expression>:String[]". Other columns, and operations with no
		 * return type info, get no suffix.
		 */
		public String getColumnText(Object element, int columnIndex) {
			String displayedText = "";
			switch (columnIndex) {
			case 0:
				if (element instanceof IFlexServiceOperation) {
					displayedText = DCRADServiceUtility
							.getOperationExpression((IFlexServiceOperation) element);

					OperationTypeInfo info = ((IFlexServiceOperation) element)
							.getReturnTypeInfo();
					if (info != null) {
						if (info.getName().equals("opaque")) {
							displayedText += ":Object";
						} else {
							displayedText += ":" + info.getName();
						}

						if (info.getIsArray())
							displayedText += "[]";
					}
				}
				break;
			}
			return displayedText;
		}

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}
	}

	public void setOperations(List<IFlexServiceOperation> operations) {
		populateWebOps(operations);
	}

	
    /**
     * When the page is shown while the web service reports port errors, the error message is set
     * and the page marked incomplete before it becomes visible.
     */
    @Override
    public void setVisible(boolean visible)
    {
        if (visible && fWebService.portErrors())
        {
        	setMessage(PlaceStringResources.
        			getString("WSDLIntrospection.soapErrorMessage"), IMessageProvider.ERROR);
        	setPageComplete(false);
        }
        super.setVisible(visible);
    }


}
