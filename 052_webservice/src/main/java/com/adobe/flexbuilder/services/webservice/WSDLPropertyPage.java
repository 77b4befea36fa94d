/*
 * Shows a web service's WSDL location or destination, its service and port, and a checkbox table
 * of the operations found by introspecting the WSDL, so the user can choose which operations to
 * keep and set package names. createControl draws the web service group and then the ActionScript
 * group. The page starts incomplete, and validatePage decides completeness from the package name
 * after each check change, select-all, unselect-all or package edit. selectedOperations is the
 * shared state: it is seeded with operations the service already has, kept in step with the
 * checkboxes, and then handed to the introspector by createOperationsEntities, which rebuilds the
 * service's operations and types and puts the old ones back when it does not succeed. The
 * introspector is initialised with the wizard's service only while the page is drawn, so drawing
 * must come before createOperationsEntities.
 */
package com.adobe.flexbuilder.services.webservice;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.extensions.IWebServiceIntrospector;
import com.adobe.flexbuilder.DCDService.ui.ServiceDetailsComposite;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard;
import com.adobe.flexbuilder.services.webservice.introspection.IntrospectionException;
import com.adobe.flexbuilder.services.webservice.introspection.SoapProtocolException;
import com.adobe.flexbuilder.services.webservice.introspection.WebServiceException;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard page tied to one WEBServiceProperties wizard, whose service it reads and updates.
 */
public class WSDLPropertyPage extends WizardPage {

	private Text serviceText;

	private Text portText;

	/**
	 * Created by drawActionScriptGroup; validatePage reads its package text, so it must exist
	 * before any validation runs.
	 */
	public ServiceDetailsComposite serviceDetailsComposite;

	private Text classText;

	private CheckboxTableViewer operationsTableViewer;

	private Button selectButton;

	private Button unselectButton;

	/**
	 * Supplies the service being edited and is cancelled when the user aborts introspection.
	 */
	private WEBServiceProperties wizard;

	/**
	 * Every operation the WSDL offers, filled on the worker thread by introspection; it stays null
	 * until introspection succeeds, and it is both the table input and the source of its rows.
	 */
	private List<IFlexServiceOperation> operationSignatures;

	/**
	 * Operations the user has checked; it is replaced, not cleared, by the select and unselect
	 * buttons.
	 */
	private List<IFlexServiceOperation> selectedOperations = new ArrayList<IFlexServiceOperation>();

	private static final String WSDLPropertyPageHelpId = "com.adobe.flexbuilder.help.WSDLPropertyPage"; //$NON-NLS-1$

	/**
	 * Created here but usable only after init(service) in drawWebServiceGroup.
	 */
	private IWebServiceIntrospector wsdlIntrospector;

	/**
	 * Set to true only after operations and types are rebuilt without cancel;
	 * createOperationsEntities returns it and skips restoring when it is true.
	 */
	private boolean valid = false;

	public WSDLPropertyPage(WEBServiceProperties wizard) {
		// The page is created with an empty name; title and description come from the string
		// resources.
		super(""); //$NON-NLS-1$
		setTitle(PlaceStringResources.getString("WSDLPropertyPage.title")); //$NON-NLS-1$
		setDescription(PlaceStringResources
				.getString("PropertyPage.description")); //$NON-NLS-1$
		this.wizard = wizard;
		wsdlIntrospector = new WEBServiceIntrospector();
	}

	/**
	 * Draws the web service details and the operations table, introspecting
	 * the WSDL to fill the table.
	 */
	protected void drawWebServiceGroup(Composite container,
			boolean isRightPaneFlag) throws InterruptedException {

		// The service held by the wizard supplies every value shown here and the operations that
		// start out checked.
		IFlexService service = wizard.service;

		GridData gd = new GridData(GridData.FILL_BOTH);

		gd.horizontalSpan = 5;

		// createControl always passes true, so this indent applies only to other callers.
		if (!isRightPaneFlag) {
			gd.verticalIndent = 7;
		}

		Label urlLOrDestinationLabel = new Label(container, SWT.NULL);

		Text urlOrDestinationText = new Text(container, SWT.READ_ONLY
				| SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 4;
		urlOrDestinationText.setLayoutData(gd);

		// With no destination the WSDL location is shown; otherwise the destination replaces it
		// under a different label.
		if (StringUtils.isEmpty(service.getDestination())) {
			urlLOrDestinationLabel.setText(PlaceStringResources
					.getString("WebServicePage.url"));

			String uri = service.getInfo(
					"ActionScriptGeneration",
					"WSDL");

			// A value that does not parse as a URL is treated as a file path and shown in OS form,
			// so "dir/a.wsdl" becomes "dir\a.wsdl" on Windows.
			try {
				new URL(uri);
			} catch (MalformedURLException e) {
				IPath fPath = new Path(uri);
				uri = fPath.toOSString();
			}

			urlOrDestinationText.setText(uri);
		} else {
			urlLOrDestinationLabel.setText(PlaceStringResources
					.getString("WebServicePage.destination"));

			urlOrDestinationText.setText(service.getDestination());
		}

		// Read-only fields get the widget background so they read as fixed values rather than
		// inputs.
		urlOrDestinationText.setBackground(urlOrDestinationText.getDisplay()
				.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		Label serviceLabel = new Label(container, SWT.NULL);
		serviceLabel.setText(PlaceStringResources
				.getString("WebServiceOperationsPage.service"));
		serviceText = new Text(container, SWT.READ_ONLY | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 4;
		serviceText.setLayoutData(gd);
		serviceText
				.setText(service
						.getInfo(
								"ActionScriptGeneration",
								"WSDL-service"));

		serviceText.setBackground(serviceText.getDisplay().getSystemColor(
				SWT.COLOR_WIDGET_BACKGROUND));

		Label portLabel = new Label(container, SWT.NULL);
		portLabel.setText(PlaceStringResources
				.getString("WebServiceOperationsPage.port"));
		portText = new Text(container, SWT.READ_ONLY | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 4;
		portText.setLayoutData(gd);
		portText
				.setText(service
						.getInfo(
								"ActionScriptGeneration",
								"WSDL-port"));

		portText.setBackground(portText.getDisplay().getSystemColor(
				SWT.COLOR_WIDGET_BACKGROUND));

		Label operationsTitle = new Label(container, SWT.NULL);
		gd = new GridData();
		gd.horizontalSpan = 5;
		gd.verticalIndent = 10;
		gd.heightHint = 15;
		operationsTitle.setLayoutData(gd);
		operationsTitle
				.setText(PlaceStringResources
						.getString("WebServiceOperationsPage.selectOp"));

		// The table spans four columns and three rows, leaving the fifth column of those rows to
		// the two buttons and a hidden placeholder.
		final Table operationsTable = new Table(container, SWT.CHECK
				| SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 4;
		gd.verticalSpan = 3;
		gd.heightHint = 200;
		operationsTable.setLayoutData(gd);

		operationsTable.setHeaderVisible(false);
		operationsTable.setLinesVisible(false);

		this.operationsTableViewer = new CheckboxTableViewer(operationsTable);
		this.operationsTableViewer
				.setContentProvider(new OperationTableContent());

		this.operationsTableViewer.setLabelProvider(new OperationTableLabel());

		// The progress dialog and the error dialog are parented to the active workbench window's
		// shell.
		final Shell shell = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell();

		// The introspector needs the service before it can list operation signatures.
		wsdlIntrospector.init(service);

		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);

		try {
			// run(true, true) runs the introspection off the UI thread and allows cancel, which is
			// why every dialog below is opened through asyncExec on the display thread.
			dialog.run(true, true, new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					monitor.beginTask(PlaceStringResources
							.getString("Introspector.introspecting"), 100); //$NON-NLS-1$
					// Progress jumps to 30 before the single blocking call, because the
					// introspector reports nothing finer.
					monitor.worked(30);
					// A cancel here surfaces as InterruptedException from dialog.run, which is
					// rethrown so createControl cancels the whole wizard.
					if (monitor.isCanceled()) {

						throw new InterruptedException();
					}
					try {

						// Assigned from the worker thread; it is read on the UI thread only after
						// run returns.
						operationSignatures = wsdlIntrospector
								.getAllOperationSignatures();
	
						if (monitor.isCanceled()) {
							throw new InterruptedException();
						}
						

					} catch (SoapProtocolException e) {
						// A SOAP protocol failure leaves operationSignatures as it was and shows
						// an error once the UI thread is free.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {

								String[] button = { IDialogConstants.OK_LABEL };
								MessageDialog dialog = new MessageDialog(
										getShell(),
										PlaceStringResources
												.getString("WSDLIntrospection.soapErrorTitle"),
										null,
										SWT.getMessage(PlaceStringResources
												.getString(PlaceStringResources
														.getString("WSDLIntrospection.soapErrorMessage"))),
										MessageDialog.ERROR, button, 1); //$NON-NLS-1$
								dialog.create();
								dialog.open();

							}
						});

					} catch (WebServiceException ex) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								String errorMessage = PlaceStringResources
										.getString("WSDLIntrospection.invalidMessage");
								String errorTitle = PlaceStringResources
										.getString("WSDLIntrospection.invalidTitle");
								IStatus status = new Status(
										IStatus.ERROR,
										"com.adobe.flexbuilder.services.WEBService",
										PlaceStringResources
												.getString("WEBServiceWizard.wsdlIntroReason"),
										ex);
								ErrorDialog.openError(shell, errorTitle,
										errorMessage, status);
							}

						});
					} catch (IntrospectionException e) {
						// Other introspection failures are only logged, so the table may end up
						// empty with no dialog shown.
						WEBServicePlugin.log(e.getLocalizedMessage(), e);
					} finally {
						monitor.done();
					}
				}
			});
		} catch (InterruptedException e) {
			throw new InterruptedException();
		} catch (InvocationTargetException e) {
			// Failures escaping the runnable arrive wrapped in InvocationTargetException; only a
			// stack overflow gets its own message, and every failure is logged.
			if (e.getTargetException() instanceof StackOverflowError) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						String[] button = { IDialogConstants.OK_LABEL };
						MessageDialog mdialog = new MessageDialog(
								getShell(),
								PlaceStringResources
										.getString("WSDLIntrospection.invalidTitle"),
								null,
								SWT.getMessage(PlaceStringResources
										.getString(PlaceStringResources
												.getString("WSDLIntrospection.invalidLargeMessage"))),
								MessageDialog.ERROR, button, 1); //$NON-NLS-1$
						mdialog.create();
						mdialog.open();
					}
				});
			}
			WEBServicePlugin.log(e.getLocalizedMessage(), e);
		}
		
		// The content provider ignores this input and reads operationSignatures directly.
		this.operationsTableViewer.setInput(operationSignatures);
		
		// Check the operations the service already has
		if (operationSignatures != null) {
			for (Iterator<IFlexServiceOperation> op = operationSignatures.iterator(); op.hasNext();) {
				IFlexServiceOperation thisOp = op.next();

				for (Iterator<IFlexServiceOperation> oper = service.getOperations().iterator(); oper.hasNext();) {
					IFlexServiceOperation currentOp = oper.next();
					if (thisOp.getRemoteName().equals(currentOp.getRemoteName())) {
						this.operationsTableViewer.setChecked(thisOp, true);
						this.selectedOperations.add(thisOp);
						break;
					}
				}
			}
		}
		
		this.operationsTableViewer
				.addCheckStateListener(new ICheckStateListener() {

					// Keeps selectedOperations in step with user clicks on single rows; setChecked
					// and setAllChecked calls made in code do not reach this listener.
					public void checkStateChanged(CheckStateChangedEvent event) {
						Object element = event.getElement();
						if (element instanceof IFlexServiceOperation) {
							if (!event.getChecked()) {
								for (Iterator<IFlexServiceOperation> op = selectedOperations.iterator(); op.hasNext();) {  						
									IFlexServiceOperation thisOp = op.next();

									// Entries are matched by remote name before removing, and
									// return stops the loop right after the list changes, so
									// next() is never called on a modified list.
									if (thisOp.getRemoteName().equals(((IFlexServiceOperation) element).getRemoteName())) {
										selectedOperations.remove(element);
										validatePage();

										return;
									}
								}						
							} else {
								// A newly checked operation is appended and the page is
								// revalidated.
								selectedOperations.add((IFlexServiceOperation) element);
								validatePage();
							}
						}
					}
				});

		selectButton = new Button(container, SWT.PUSH);

		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;

		selectButton.setLayoutData(gd);
		selectButton.setText(PlaceStringResources
				.getString("WebServiceOperationsPage.selectAll"));
		selectButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// Select all replaces the list with a fresh copy of every signature, so any
				// earlier picks are not counted twice.
				operationsTableViewer.setAllChecked(true);
				// Select all the operations only!
				selectedOperations = new ArrayList<IFlexServiceOperation>();
				if (operationSignatures != null) {
					selectedOperations.addAll(operationSignatures);
				}
				validatePage();
			}

		});

		unselectButton = new Button(container, SWT.PUSH);

		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;

		unselectButton.setLayoutData(gd);
		unselectButton.setText(PlaceStringResources
				.getString("WebServiceOperationsPage.unSelectAll"));
		unselectButton.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				// Unselect all swaps in an empty list rather than removing entries one by one.
				operationsTableViewer.setAllChecked(false);
				selectedOperations = new ArrayList<IFlexServiceOperation>();
				validatePage();
			}

		});

		// An invisible button takes the fifth column of the table's third row so the grid keeps
		// its five-column alignment.
		new Button(container, SWT.PUSH).setVisible(false);

	}

	protected void drawActionScriptGroup(Composite container,
			boolean isRightPaneFlag) {
		IFlexService service = wizard.service;
		// Five columns match the container's GridLayout so the composite's rows line up with the
		// web service group.
		serviceDetailsComposite = new ServiceDetailsComposite(5);
		serviceDetailsComposite
				.setPackageListener(new ServiceDetailsComposite.IModifyListener() {
					// Each package edit revalidates, which is how the page first becomes complete
					// without touching the checkboxes.
					public void modify(String packageName) {
						validatePage();
					}
				});

		serviceDetailsComposite.create(container, true, true, true, true, false, true);
		serviceDetailsComposite.setServiceText(service.getName());
		serviceDetailsComposite.setPackageText(service.getPackageName());
		serviceDetailsComposite.setEntityPackageText(service.getTypePackageName());

	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {

		final Composite container = new Composite(parent, SWT.NULL);

		// Every group is laid out on a five-column grid; the spans above add up to five per row.
		GridLayout layout = new GridLayout(5, false);

		container.setLayout(layout);

		boolean isEnabled = true;

		// Cancelling introspection cancels the wizard and returns before setControl, so the page
		// never gets a control.
		try {
			drawWebServiceGroup(container, isEnabled);
		} catch (InterruptedException e) {
			wizard.cancelPressed();
			return;
		}
		drawActionScriptGroup(container, isEnabled);

		// The page always starts incomplete, even with a valid package, until validatePage runs
		// after a user edit.
		setPageComplete(false);

		setControl(container);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(container,
				WSDLPropertyPageHelpId);
	}

	public Text getClassText() {
		return classText;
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

	public boolean isCurrentWizardPage() {
		return this.isCurrentPage();
	}

	/**
	 * Completeness depends only on the package name; the number of checked operations does not
	 * affect it.
	 */
	private void validatePage() {
		String packageName = serviceDetailsComposite.getPackageText();

		boolean complete = true;
		try {
			// validatePackageName reports a bad name by throwing, and the exception's message
			// becomes the page error.
			ServiceWizard.validatePackageName(packageName);
			complete = true;
			setMessage(PlaceStringResources
					.getString("PropertyPage.description"), NONE); //$NON-NLS-1$
		} catch (Exception e) {
			setMessage(e.getMessage(), ERROR);
			complete = false;
		}

		setPageComplete(complete);
	}

	/**
	 * Returns operationSignatures whatever input the viewer was given.
	 */
	class OperationTableContent implements IStructuredContentProvider {

		public Object[] getElements(Object inputElement) {
			return operationSignatures.toArray();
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
		 * Only column 0 has text: the operation expression, then ":" and a type name, then "[]"
		 * for arrays, so an expression E returning an array of a simple type whose ActionScript
		 * type is T shows as "E:T[]".
		 */
		public String getColumnText(Object element, int columnIndex) {
			String displayedText = "";
			switch (columnIndex) {
			case 0:
				if (element instanceof IFlexServiceOperation) {
					displayedText = DCRADServiceUtility
							.getOperationExpression((IFlexServiceOperation) element);
					// Append the return type of the operation after the method
					// signature
					// If the return type is complex, then get the complex type
					// name
					// If the return type is simple, then get the simple type
					// name
					OperationTypeInfo info = ((IFlexServiceOperation) element)
							.getReturnTypeInfo();
					// Without return type info the row shows only the operation expression.
					if (info != null) {
						IDataType entity = ((IFlexServiceOperation) element)
								.getReturnType();
						// Simple return types use their ActionScript type name; all others use the
						// name from the type info.
						if (entity instanceof ISimpleType)
							displayedText += ":"
									+ ((ISimpleType) entity).getASType();
						else
							displayedText += ":" + info.getName();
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

	/**
	 * Rebuilds the service's operations and types from the checked operations in a cancellable
	 * progress dialog and returns whether the rebuild completed.
	 */
	public boolean createOperationsEntities(final IFlexService flexService) {

		final Shell shell = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell();

		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);

		try {
			dialog.run(true, true, new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					monitor.beginTask(PlaceStringResources
							.getString("Introspector.introspecting"), 100); //$NON-NLS-1$
					monitor.worked(20);
					// What the service holds now, given back to it on cancel or failure.
					final Collection<IComplexType> types = flexService.getTypes();
					// Copied into a new list so the saved operations stay intact after the
					// service's own list is replaced.
					final List<IFlexServiceOperation> operations = new ArrayList<IFlexServiceOperation>(flexService.getOperations());

					try {
						monitor.worked(50);
						// The service is emptied so the introspector builds its operations and
						// types from scratch.
						flexService.setTypes(null);
						flexService.setOperations(null);

						// The selection must be set before createOperationsEntities, which builds
						// only from it.
						wsdlIntrospector
								.setSelectedOperations(selectedOperations);
						if (monitor.isCanceled()) {
							throw new InterruptedException();
						}
						wsdlIntrospector.createOperationsAndTypes(flexService);
						monitor.worked(80);
						if (monitor.isCanceled()) {
							throw new InterruptedException();
						}
						// Reached only when both cancel checks passed, so a late cancel still
						// causes a restore.
						valid = true;
					} catch (WebServiceException e) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								WEBServicePlugin.log(e.getLocalizedMessage(), e);
								String errorMessage = PlaceStringResources
										.getString("WSDLIntrospection.invalidMessage");
								String errorTitle = PlaceStringResources
										.getString("WSDLIntrospection.invalidTitle");
								IStatus status = new Status(
										IStatus.ERROR,
										"com.adobe.flexbuilder.services.WEBService",
										PlaceStringResources
												.getString("WEBServiceWizard.wsdlIntroReason"),
										e);
								ErrorDialog.openError(shell, errorTitle,
										errorMessage, status);
							}
						});
					} catch (InterruptedException e1) {
					} catch (IntrospectionException e1) {
						WEBServicePlugin.log(e1.getLocalizedMessage(), e1);
					} finally {
						// On any failure or cancel the service gets back the types and operations
						// it held before this call.
						if (!valid) {
							flexService.setTypes(null);
							flexService.setTypes(types);
							flexService.setOperations(operations);
						}
						monitor.done();
					}
				}
			});
		} catch (InvocationTargetException e) {
			// As in drawWebServiceGroup, only a stack overflow gets a dedicated message, and every
			// wrapped failure is logged.
			if (e.getTargetException() instanceof StackOverflowError) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						MessageDialog
								.openError(
										shell,
										PlaceStringResources
												.getString("WSDLIntrospection.invalidTitle"),
										SWT.getMessage(PlaceStringResources
												.getString(PlaceStringResources
														.getString("WSDLIntrospection.invalidLargeMessage"))));
					}
				});
			}
			WEBServicePlugin.log(e.getLocalizedMessage(), e);
		} catch (Exception e) {
			WEBServicePlugin.log(e.getLocalizedMessage(), e);
		}

		return valid;
	}

}
