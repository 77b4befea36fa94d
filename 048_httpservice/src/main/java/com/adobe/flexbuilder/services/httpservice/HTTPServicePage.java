/*
 * Builds a wizard page for defining an HTTP service or showing its properties: a base URL switch,
 * an editable operations table, a parameters table for the selected operation, service/package
 * fields and a note. The constructor registers the page as host of the HTTPService model. Widget
 * listeners and cell modifiers change that model, and nearly every change ends in validatePage,
 * which sets whether the page is complete. Selecting an operation row sets fCurrentOperation, and
 * the parameters table, its buttons and its editors all follow that field. The action decides
 * between prefilling from an existing service (ShowProperties) and adding a default operation the
 * first time the page is shown.
 */
package com.adobe.flexbuilder.services.httpservice;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IServiceHost;
import com.adobe.flexbuilder.DCDService.core.ServiceWizardActionEnum;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.ui.ServiceDetailsComposite;
import com.adobe.flexbuilder.DCDService.ui.utils.HTTPServiceEntity;

import fiber.core.util.StringUtils;

import java.util.Iterator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * A page for the HTTPService SuperType wizard.  Handles all
 * the events in the Operations and Parameters Table.
 */
public class HTTPServicePage extends WizardPage implements Listener, IServiceHost {
	
	/**
	 * Single-line base URL field; validatePage checks it only while its parent row is visible,
	 * that is while the "yes" radio is selected.
	 */
	private Text baseUrlText;

	private ServiceDetailsComposite serviceDetailsComposite;
	/**
	 * Operation of the selected operations row, or null when no row is selected; the parameters
	 * content provider, the add/delete parameter buttons and enableParamTable all depend on it.
	 */
	private HTTPServiceOperation fCurrentOperation;

	/**
	 * Guards setVisible so the default operation is added only on the first showing, not every
	 * time the page becomes visible again.
	 */
	private boolean defaultRowAdded = false;
	
	// Parameters buttons
	private Button addParam;
	private Button deleteParam;
	/**
	 * ShowProperties prefills widgets from the existing service, skips the default row, uses the
	 * property help id and skips the service name and entity package checks in validatePage.
	 */
	private ServiceWizardActionEnum action;
	
	// parameters
	private Table	 paramTable;
	
	/**
	 * Viewers and the operations table are protected, so subclasses and the cell modifiers given
	 * this page can reach them.
	 */
	protected TableViewer opTableViewer;
	protected TableViewer paramTableViewer;	
	protected Table opTable;
	
	// help ids
	private static final String HTTPServicePageHelpId= "com.adobe.flexbuilder.help.HTTPServicePage"; //$NON-NLS-1$
	private static final String HTTPPropertyPageHelpId= "com.adobe.flexbuilder.help.HTTPServicePropertyPage"; //$NON-NLS-1$
	
	/**
	 * Column property keys in the same order as the four operation columns created in
	 * createOperationsTable; index 3 is the URL column that new rows start editing.
	 */
	protected final static String[] opColumnProperties = {
		"operation",
		"method",
		"content",
	    "url"
	};
	
	/**
	 * Its length (3) sizes paramCellEditors, one editor per parameter column.
	 */
	protected String[] paramColumnProperties = {
		"Name",
		"DataType",
		"ParameterType"
	};	
	
	protected String[] methodTypes = {
			DCRADServiceUtility.HTTPMethodTypes.GET.toString(),
			DCRADServiceUtility.HTTPMethodTypes.POST.toString()
	};
	
	/**
	 * Content type names offered for POST operations: form encoded and XML.
	 */
	protected String[] content = {
			DCRADServiceUtility.HTTPPostTypes.FormEncoded.typeName(),
			DCRADServiceUtility.HTTPPostTypes.XML.typeName()
	};
    
    /**
     * contentTypes refers to the same array object as content, so a change to either array's
     * elements is seen through both.
     */
    protected String[] contentTypes = content;
	
	
	/**
	 * Table background saved at creation, so enableParamTable(true) can restore it after the gray
	 * disabled look.
	 */
	private Color backgroundColor;
	
	/**
	 * Editors for the three parameter columns; enableParamTable puts null into slots 0 and 1 to
	 * stop name and type editing, and restores them from paramTextEditor and paramComboEditor.
	 */
	private CellEditor[] paramCellEditors;
	private ComboBoxCellEditor paramComboEditor;
	private TextCellEditor paramTextEditor;
	
	/**
	 * Service model this page edits; it receives the page as its host in the constructor.
	 */
	private HTTPService fHTTPService;
	
	/**
	 * Gray used for the disabled parameter table on macOS; created lazily because this page
	 * allocates it, and released in dispose.
	 */
	private Color macTableBgColor = null;
	
	/**
	 * The page name passed to WizardPage is empty; title and description come from the message
	 * bundle.
	 */
	public HTTPServicePage(ServiceWizardActionEnum action, HTTPService nService){
		super(""); //$NON-NLS-1$
		setTitle(Messages.getString("HTTPServicePage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("HTTPServicePage.description")); //$NON-NLS-1$
		this.action = action;
		// setHost(this) lets the service call back into this page through IServiceHost, so the
		// service must be non-null here.
		fHTTPService = nService;
		// register as the host for this service page
		fHTTPService.setHost(this);
	}
    
	/**
	 * Exposes WizardPage's protected isCurrentPage through IServiceHost.
	 */
	public boolean isCurrentWizardPage(){
        return isCurrentPage();
	}
	
    /**
     * On the first showing for a new service, adds a default operation to model and viewer, then
     * opens the URL cell editor (column 3); the PROGRAMMATIC activation accepted by the operations
     * strategy is what lets editElement open it.
     */
    public void setVisible(boolean visible){
    	super.setVisible(visible);
    	
    	// default row in dialog refresh
        if (visible == true && defaultRowAdded == false && !action.equals(ServiceWizardActionEnum.ShowProperties)){
        	HTTPServiceOperation newOp = fHTTPService.getNewOperation();
        	fHTTPService.addOperation(newOp);
        	opTableViewer.add(newOp);
			opTableViewer.editElement(newOp, 3);
			
			// Scrolls back to the leftmost column after the wide URL editor opens, so the
			// operation name stays in view.
			opTable.showColumn(opTable.getColumn(0));
           
            setMessage(Messages.getString("HTTPServicePage.description")); //$NON-NLS-1$
        	defaultRowAdded = true;
        }
    }			
	
	@Override
	public void createControl(Composite parent) {
		// One-column grid, so the groups stack in the order created. The base URL group comes
		// first because rendering operation rows calls validatePage, which reads baseUrlText;
		// serviceDetailsComposite is still null at that point, and validatePage tolerates that.
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout(1,false));

		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		container.setLayoutData(gridData);
		
		createBaseUrlGroup(container);
		createOperationsGroup(container);
		createParametersGroup(container);
		createPackageClassGroup(container);
		createNote(container);

		setControl(container);
		// Starts incomplete; only validatePage marks the page complete.
		setPageComplete(false);
		
		// Help context differs between the properties view and the creation wizard.
		if(action.equals(ServiceWizardActionEnum.ShowProperties)){
			PlatformUI.getWorkbench().getHelpSystem().setHelp(container, HTTPPropertyPageHelpId);
		}
		else{
			PlatformUI.getWorkbench().getHelpSystem().setHelp(container, HTTPServicePageHelpId);
		}
	}

	// handle events
	public void handleEvent(Event event) {
	}

	/**
	 * Returns the nextPage
	 * 
	 * @return IWizardPage
	 */
	public IWizardPage getNextPage() {
		// Returning null means the wizard offers no page after this one, so Next stays
		// unavailable.
		return null;
	}
	
	/**
	 * Creates a group to handle Package and Class
	 * 
	 * @param composite Composite
	 */
	private void createPackageClassGroup(Composite composite){
		
		// Shared component for service name, package and entity package fields; its three
		// listeners below each revalidate only when the model accepts the new text.
		serviceDetailsComposite = new ServiceDetailsComposite(1);
		
		// A valid service name fills the package fields from it, ensures at least one operation
		// exists and reloads the operations table; an invalid name skips all of this, including
		// validatePage.
		serviceDetailsComposite.setServiceListener(new ServiceDetailsComposite.IModifyListener(){
			public void modify(String text) {
				if(fHTTPService.validateServiceName(text)){
					serviceDetailsComposite.initPackages(text);
					
					// If every operation was deleted, a valid name brings back one default
					// operation; unlike setVisible, no editor is opened for it.
					if (fHTTPService.getOperations().size() == 0) {
						HTTPServiceOperation newOp = fHTTPService.getNewOperation();
			        	fHTTPService.addOperation(newOp);
					}
					
					// Reloading renders every row, and the label provider calls validatePage for
					// each cell as well.
					opTableViewer.setInput(fHTTPService.getOperations());
					
					validatePage();
				}
			}

		});
		
		serviceDetailsComposite.setPackageListener(new ServiceDetailsComposite.IModifyListener(){
			public void modify(String text) {
				if(fHTTPService.validatePackageName(text)){
					validatePage();
				}
			}

		});

		serviceDetailsComposite.setEntityPackageListener(new ServiceDetailsComposite.IModifyListener(){
			public void modify(String text) {
				if(fHTTPService.validateEntityPackageName(text)){
					validatePage();
				}
			}

		});
		
		// For properties the component is created with extra flags and then filled from the
		// existing service's name and packages.
		if(action.equals(ServiceWizardActionEnum.ShowProperties)){
			serviceDetailsComposite.create(composite,true,true,true,true,false,true);
			serviceDetailsComposite.setServiceText(fHTTPService.getName());
			serviceDetailsComposite.setPackageText(fHTTPService.getPackageName());
			serviceDetailsComposite.setEntityPackageText(fHTTPService.getEntityPackageName());
		}
		else				
			serviceDetailsComposite.create(composite,true,true,true);
	}

	/**
	 * Builds a yes/no radio pair that shows or hides the base URL row. The hidden row uses
	 * GridData with exclude=true so the grid reserves no space for it, and each switch swaps the
	 * layout data and re-lays the parent.
	 */
	private void createBaseUrlGroup(Composite container){
		
		Composite enableBaseUrlRow = new Composite(container, SWT.NONE);
		GridLayout grid = new GridLayout(3,false);
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		enableBaseUrlRow.setLayout(grid);
		enableBaseUrlRow.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		
		
		Label enableBaseUrlLbl = new Label(enableBaseUrlRow, SWT.NULL);
		enableBaseUrlLbl.setText(Messages.getString("ServiceWizard.EnablebaseUrlLabel")); //$NON-NLS-1$
		GridData gd = new GridData();
		gd.horizontalIndent = 15;
		GridData gd1 = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd1.horizontalIndent = 15;

		final Button disableBaseUrl = new Button(enableBaseUrlRow,SWT.RADIO);
		disableBaseUrl.setText(Messages.getString("ServiceWizard.baseUrlNo")); //$NON-NLS-1$
		disableBaseUrl.setLayoutData(gd);
		// A new service starts with no base URL and the row hidden.
		disableBaseUrl.setSelection(true);
		
		final Button enableBaseUrl = new Button(enableBaseUrlRow,SWT.RADIO);
		enableBaseUrl.setText(Messages.getString("ServiceWizard.baseUrlYes")); //$NON-NLS-1$
		enableBaseUrl.setLayoutData(gd1);
		

		final Composite baseUrlRow = new Composite(container, SWT.NONE);
		GridLayout grid1 = new GridLayout(2,false);
		grid1.marginWidth = 0;
		grid1.marginHeight = 0;
		baseUrlRow.setLayout(grid1);
		baseUrlRow.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));		
	
		Label baseUrlLabel = new Label(baseUrlRow, SWT.NULL);
		baseUrlLabel.setText(Messages.getString("ServiceWizard.baseUrl")); //$NON-NLS-1$
		baseUrlText = new Text(baseUrlRow, SWT.BORDER | SWT.SINGLE);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		baseUrlText.setLayoutData(gridData);
		
		// Two layout data objects are kept and swapped, one excluding the row from layout and one
		// letting it fill the width.
		final GridData gdRemove = new GridData();
		gdRemove.exclude = true;
		
		final GridData gdAdd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gdAdd.exclude = false;
		
		baseUrlRow.setLayoutData(gdRemove);
		baseUrlRow.setVisible(false);
		
		// SWT radios send a selection event both to the button losing and to the one gaining
		// selection, so each handler acts only when its own button is now selected.
		disableBaseUrl.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (e.widget.equals(disableBaseUrl) && disableBaseUrl.getSelection()) {
					baseUrlRow.setVisible(false);
					baseUrlRow.setLayoutData(gdRemove);
					baseUrlRow.getParent().layout();
					
					// Clears the model's base URL and rechecks operation URLs; validatePage runs
					// only when that recheck passes, so a failing recheck leaves completeness
					// unchanged.
					fHTTPService.setBaseUrl("");
					if (fHTTPService.validateOperationUrls()) {
						validatePage();
					}
				}
			}
		});
				
		enableBaseUrl.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (e.widget.equals(enableBaseUrl) && enableBaseUrl.getSelection())  {
					baseUrlRow.setVisible(true);
					baseUrlRow.setLayoutData(gdAdd);
					baseUrlRow.getParent().layout();
					
					// Pushes whatever the field holds, even text validateBaseUrl would reject; the
					// modify listener below stores only accepted text.
					fHTTPService.setBaseUrl(baseUrlText.getText());
					if (fHTTPService.validateOperationUrls()) {
						validatePage();
					}
				}
			}
		});
		
		
		// A null base URL is treated as empty; a non-empty one selects "yes" and shows the row.
		// The text is set before the modify listener is added, so prefilling does not regenerate
		// parameters.
		if(action.equals(ServiceWizardActionEnum.ShowProperties)){
			String baseUrl = fHTTPService.getBaseUrl();
			baseUrl = (baseUrl != null) ? baseUrl : "";
			if (! StringUtils.isEmpty(baseUrl)) {
				baseUrlRow.setVisible(true);
				baseUrlRow.setLayoutData(gdAdd);
				baseUrlRow.getParent().layout();
				enableBaseUrl.setSelection(true);
				disableBaseUrl.setSelection(false);
			}
			baseUrlText.setText(baseUrl);
		}
		
		// Only accepted text is stored; the service then regenerates parameters and the selected
		// operation's parameter list is reloaded. Rejected text keeps the previous base URL in the
		// model and skips validatePage.
		baseUrlText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {			
				if (fHTTPService.validateBaseUrl(baseUrlText.getText())) {
					fHTTPService.setBaseUrl(baseUrlText.getText());
					fHTTPService.generateParameters();
					
					// show the parameters of the selected operation
					HTTPServiceOperation curOp = (HTTPServiceOperation)opTableViewer.getElementAt(opTable.getSelectionIndex());	
					
					// getSelectionIndex gives -1 with no selected row, and the viewer then yields
					// no element, so the parameter table is left as is.
					if (curOp != null) {
						paramTableViewer.setInput(curOp.getHTTPInputEntities());
					}
					
					
					validatePage();
				}
			}
		});		
	}
    
	// note about REST style apps
	private void createNote(Composite composite){
		
		// Top note
		Composite noteComposite = new Composite(composite, SWT.NONE);
      		
      	GridLayout grid1 = new GridLayout(1, false);
      	grid1.marginWidth = 0;
      	grid1.marginHeight = 0;
      	noteComposite.setLayout(grid1);
      	noteComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));		
		
		
		final Link noteLink = new Link(noteComposite, SWT.NULL);
		GridData data = new GridData(GridData.FILL, 8, true, true);
		noteLink.setLayoutData(data);
		noteLink.setText(Messages.getString("HTTPServicePage.note")); //$NON-NLS-1$
		noteLink.setEnabled(true);

		noteLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				Program.launch(DCDServicePlugin.localizeGoURL("http://www.adobe.com/go/flex3_crossdomain")); //$NON-NLS-1$
			}
		});
		
		
		// REST info label
		Label RESTInfo = new Label(noteComposite, SWT.NONE);
		// Indents the REST information under the link.
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.horizontalIndent = 30;
		RESTInfo.setText(Messages.getString("HTTPServicePage.REST_INFO")); //$NON-NLS-1$
		RESTInfo.setLayoutData(gd);
		
		
	}	
	
	
	/**
	 * Creates a group to handle Operations
	 * 
	 * @param composite Composite
	 */	
	private void createOperationsGroup(Composite composite){
		
		// Header row with the label and Add/Delete buttons in three columns; the operations table
		// itself is added to the outer composite below it.
		Composite operationComposite = new Composite(composite, SWT.NONE);
		GridLayout grid = new GridLayout(3,false);
		grid.marginWidth = 0;
		grid.marginHeight = 0;
		operationComposite.setLayout(grid);
		operationComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		operationComposite.setData("name", "OperationComposite"); //$NON-NLS-1$ //$NON-NLS-2$
		
		Label operationsLabel = new Label(operationComposite, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.verticalIndent = 5;
		operationsLabel.setLayoutData(gd);
		operationsLabel.setText(Messages.getString("HTTPServicePage.operations")); //$NON-NLS-1$
		
		Button add = new Button(operationComposite, SWT.NONE);
		add.setText(Messages.getString("HTTPServicePage.add")); //$NON-NLS-1$
		// Add creates a model operation, appends its row, scrolls to and selects the last row,
		// focuses the table and opens the URL editor, then runs the operation checks.
		add.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				HTTPServiceOperation newOp = fHTTPService.getNewOperation();
				fHTTPService.addOperation(newOp);
				opTableViewer.add(newOp);
				opTable.setTopIndex(opTable.getItemCount());
				opTable.select(opTable.getItemCount()-1);
				opTable.setFocus();
				opTableViewer.editElement(newOp, 3);
				// validate operations
				fHTTPService.validateOperations();
			}
		});


		Button delete = new Button(operationComposite, SWT.NONE);
		delete.setText(Messages.getString("HTTPServicePage.delete")); //$NON-NLS-1$
		// Delete removes each selected operation from viewer and model; the table is
		// single-selection, so that is at most one. Clearing the viewer selection notifies the
		// selection listener, which finds no row and disables the parameter buttons.
		delete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				ISelection selection = opTableViewer.getSelection();
				if (selection instanceof IStructuredSelection){
					Iterator iterator = ((IStructuredSelection)selection).iterator();
					while(iterator.hasNext()){
						Object obj = iterator.next();
						opTableViewer.remove(obj);
						fHTTPService.removeOperation((HTTPServiceOperation)obj);
					}
				}
				opTableViewer.setSelection(null);
				// The parameter table is reset because the deleted operation may have been the one
				// it showed.
				paramTableViewer.setInput(null);
				validatePage();
			}
		});
		
		// Table, then viewer, then providers; the content provider reads the service's operation
		// list directly instead of its input.
		createOperationsTable(composite);
		createOperationsTableViewer();
		opTableViewer.setContentProvider(new OperationsContentProvider());
		opTableViewer.setLabelProvider(new OperationsLabelProvider());
		
		// Selecting row 0 in the widget does not notify the viewer listener, so
		// createParametersGroup sets fCurrentOperation to the same first operation itself.
		if (action.equals(ServiceWizardActionEnum.ShowProperties)) {
			opTableViewer.setInput(fHTTPService.getOperations());
			opTable.select(0);
		}
	}
	
	/**
	 * Builds the parameters header (label, Add, Delete) and the parameters table, and in
	 * ShowProperties loads the first operation's parameters.
	 */
	private void createParametersGroup(Composite composite){
		Composite paramsComposite = new Composite(composite, SWT.NONE);
		
		GridLayout grid = new GridLayout(3,false);
		grid.marginWidth = 0;
		grid.marginHeight = 0;		
		paramsComposite.setLayout(grid);
		paramsComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		paramsComposite.setData("name", "ParamsComposite"); //$NON-NLS-1$ //$NON-NLS-2$		
		Label parametersLabel = new Label(paramsComposite, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.NONE, true, false);
		gd.verticalIndent = 6;
		parametersLabel.setLayoutData(gd);
		parametersLabel.setText(Messages.getString("HTTPServicePage.parameters")); //$NON-NLS-1$
		
		addParam = new Button(paramsComposite, SWT.NONE);
		addParam.setText(Messages.getString("HTTPServicePage.add")); //$NON-NLS-1$
		// Add needs a selected operation row; for XML content it only shows an info dialog.
		// Otherwise the service supplies a default entity for fCurrentOperation, which is appended
		// and its name cell (column 0) opened for editing.
		addParam.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (opTable.getSelectionIndex() < 0) {
					return;
				}
				
				if(DCRADServiceUtility.HTTPPostTypes.XML.typeName().equals(fCurrentOperation.getContent())){
					showAddParamInfoMessage();
					return;
				}
				HTTPServiceEntity newEntity = fHTTPService.setDefaultInputEntity(fCurrentOperation);
				paramTableViewer.add(newEntity);
				paramTable.setTopIndex(paramTable.getItemCount());
				paramTable.select(paramTable.getItemCount()-1);
				paramTable.setFocus();
				paramTableViewer.editElement(newEntity, 0);
				// validate parameters
				fHTTPService.validateParameters();
			}
		});
		

		deleteParam = new Button(paramsComposite, SWT.NONE);
		deleteParam.setText(Messages.getString("HTTPServicePage.delete")); //$NON-NLS-1$
		deleteParam.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				// For XML content only URL-type parameters may be deleted; the first other one
				// stops the loop with an info dialog. Each accepted entity leaves the viewer and
				// every selected operation, which is the current one.
				ISelection selection = paramTableViewer.getSelection();
				if (selection instanceof IStructuredSelection){
					Iterator iterator = ((IStructuredSelection)selection).iterator();
					while(iterator.hasNext()){
						HTTPServiceEntity entity = (HTTPServiceEntity)iterator.next();
						if(DCRADServiceUtility.HTTPPostTypes.XML.typeName().equals(fCurrentOperation.getContent())
								&& !entity.getParameterType().equals(HTTPServiceEntity.PARAM_TYPE_URL)){
							showDeleteParamInfoMessage();
							return;
						}
						paramTableViewer.remove(entity);
						ISelection opSelection = opTableViewer.getSelection();
						if (opSelection instanceof IStructuredSelection){
							Iterator iterator1 = ((IStructuredSelection)opSelection).iterator();
							while(iterator1.hasNext()){
								Object op = iterator1.next();
								((HTTPServiceOperation)op).removeHTTPInputEntity(entity);
							}
						}
					}
					paramTableViewer.setSelection(null);
				}
				// Runs even when nothing was selected or deletion stopped early.
				validatePage();
			}
		});
		
		createParametersTable(composite);
		createParametersTableViewer();
		paramTableViewer.setContentProvider(new ParametersContentProvider());
		paramTableViewer.setLabelProvider(new ParametersLabelProvider());
		
		// Properties view: the first operation becomes current and its parameter table is made
		// read-only when it is POST with XML content; a null method counts as editable.
		if (action.equals(ServiceWizardActionEnum.ShowProperties)) {
			HTTPServiceOperation op = fHTTPService.getOperations().get(0);
			if(op != null){
				fCurrentOperation = op;
				
				String currentMethod = fCurrentOperation.getMethod();
				if(currentMethod != null){
					if (currentMethod.equals("POST")
							&& fCurrentOperation.getContent().equals(DCRADServiceUtility.HTTPPostTypes.XML.typeName())) {
						enableParamTable(false);
					}
					else{
						enableParamTable(true);
	 				}
				}
				else{
					enableParamTable(true);					
				}
				paramTableViewer.setInput(op.getHTTPInputEntities());
			}
		}
	}
	
	/**
	 * Info dialogs are parented to the active shell and only inform; the caller returns
	 * afterwards.
	 */
	private void showAddParamInfoMessage(){
		MessageDialog.openInformation(Display.getDefault().getActiveShell(),
				Messages.getString("HTTPServicePage.addParamsInfoTitle"), //$NON-NLS-1$
				Messages.getString("HTTPServicePage.addParamsInfo")); //$NON-NLS-1$
	}

	private void showDeleteParamInfoMessage(){
		MessageDialog.openInformation(Display.getDefault().getActiveShell(),
				Messages.getString("HTTPServicePage.deleteParamsInfoTitle"), //$NON-NLS-1$
				Messages.getString("HTTPServicePage.deleteParamsInfo")); //$NON-NLS-1$
	}
	
	/**
	 * Does nothing before the parameter table exists. Disabling grays the table and nulls the name
	 * and type editors; column 2 stays a read-only text editor in both states. Enabling restores
	 * the saved background and both editors.
	 */
	private void enableParamTable(boolean enabled){
		if(paramTable != null){
			if(enabled){
				paramTable.setBackground(backgroundColor);
				if(paramCellEditors != null){
					paramCellEditors[0] = paramTextEditor;
					paramCellEditors[1] = paramComboEditor;
				}
			}
			else{
				// macOS gets a fixed gray created once and reused; other platforms use the system
				// light-shadow color, which this page must not dispose.
				if ("macosx".equals(Platform.getOS())) {
					if (macTableBgColor == null) {
						macTableBgColor = new Color(getShell().getDisplay(), 209, 209, 209);
					}
					paramTable.setBackground(macTableBgColor);
				} else {
					paramTable.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
				}
				if(paramCellEditors != null){
					paramCellEditors[0] = null;
					paramCellEditors[1] = null;
				}
			}
		}
	}

	/**
	 * Creates the Operations Table
	 * 
	 * @param composite Composite
	 */	
	private void createOperationsTable(Composite composite){

 		// Operations Table
		opTable = new Table(composite,SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.BORDER);
		opTable.setData("name", "HTTPOperationsTable"); //$NON-NLS-1$ //$NON-NLS-2$
		GridData gd=new GridData(GridData.FILL_BOTH);
		// Spans three grid rows; height hints are set only for Windows (60) and macOS (80), others
		// use the default height.
		gd.verticalSpan = 3;
		
		if(Platform.getOS().equals("win32")){
			gd.heightHint = 60;
		}
		else if(Platform.getOS().equals("macosx")){
			gd.heightHint = 80;	
		}
		
		opTable.setLayoutData(gd);
		opTable.setLinesVisible(true);
		opTable.setHeaderVisible(true);
		
		// new column
		final TableColumn column1 = new TableColumn(opTable,SWT.LEFT, 0);
		column1.setText(Messages.getString("HTTPServicePage.operation")); //$NON-NLS-1$
		column1.setWidth(100);
		
		final TableColumn column2 = new TableColumn(opTable,SWT.LEFT, 1);
		column2.setText(Messages.getString("HTTPServicePage.method")); //$NON-NLS-1$
		column2.setWidth(100);
 
 		final TableColumn column3 = new TableColumn(opTable,SWT.LEFT, 2);
		column3.setText(Messages.getString("HTTPServicePage.content")); //$NON-NLS-1$
		column3.setWidth(100);
		
		final TableColumn column4 = new TableColumn(opTable,SWT.LEFT, 3);
		column4.setText(Messages.getString("HTTPServicePage.url")); //$NON-NLS-1$
		column4.setWidth(250);
	}
	
	// to enable inline editing
	private void createOperationsTableViewer() {
		opTableViewer = new TableViewer(opTable);
		// Hash lookup speeds mapping elements to table items and relies on operations keeping
		// stable equals/hashCode while shown.
		opTableViewer.setUseHashlookup(true);
		
		opTableViewer.setColumnProperties(opColumnProperties);
		
		// Edits to operation cells go through this modifier, which gets the page so it can reach
		// the viewers and revalidate.
		opTableViewer.setCellModifier(new OperationsCellModifier(this));
		
		
		// use focus cell owner draw
		// table viewer focus cell manager
		TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(opTableViewer,new FocusCellOwnerDrawHighlighter(opTableViewer));

		// strategy
		ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(opTableViewer) {
			// Editors open on tab traversal, a click on an already selected row, the space key, or
			// editElement calls.
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				return event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL || 
								event.eventType ==	ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION
								|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED 
									&& event.keyCode == SWT.SPACE )
										|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC;
			}
		};
		
		
		// Tab moves across and between rows and wraps within a row; keyboard activation lets the
		// space key open the editor.
		TableViewerEditor.create(opTableViewer, focusCellManager, 
				actSupport, ColumnViewerEditor.TABBING_HORIZONTAL
				| ColumnViewerEditor.TABBING_VERTICAL
				| ColumnViewerEditor.KEYBOARD_ACTIVATION
				| ColumnViewerEditor.TABBING_CYCLE_IN_ROW
				);
		
		// The only place fCurrentOperation follows the user's selection: it toggles the parameter
		// buttons, loads the operation's parameters and sets their editability.
		opTableViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			public void selectionChanged(SelectionChangedEvent evt) {

				// With no selected row the index is -1 and the element is null, which disables
				// both parameter buttons.
				fCurrentOperation = (HTTPServiceOperation)opTableViewer.getElementAt(opTable.getSelectionIndex());	
				boolean enableParamButtons = (fCurrentOperation != null);
				addParam.setEnabled(enableParamButtons);
				deleteParam.setEnabled(enableParamButtons);
				
				if(fCurrentOperation != null){
					paramTableViewer.setInput(fCurrentOperation.getHTTPInputEntities());
					String currentMethod = fCurrentOperation.getMethod();
					if(currentMethod != null){
						// POST with XML content makes the parameter table read-only; every other
						// method, or a null method, keeps it editable.
						if (currentMethod.equals("POST")
								&& fCurrentOperation.getContent().equals(DCRADServiceUtility.HTTPPostTypes.XML.typeName())) {
							enableParamTable(false);
						}
						else{
							enableParamTable(true);
		 				}
					}
					else{
						enableParamTable(true);					
					}
				}
				
			}
		});
		
	}
	
	
	
	/**
	 * Creates the Parameters Table
	 * 
	 * @param composite Composite
	 */	
	private void createParametersTable(Composite composite)
	{
	
 		// Parameters Table
		paramTable = new Table(composite,SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.BORDER);
		paramTable.setData("name", "HTTPParametersTable"); //$NON-NLS-1$ //$NON-NLS-2$
		GridData gd=new GridData(GridData.FILL_BOTH);
		// Same three-row span and per-OS height hints as the operations table.
		gd.verticalSpan = 3;
		
		if(Platform.getOS().equals("win32")){
			gd.heightHint = 60;
		}
		else if(Platform.getOS().equals("macosx")){
			gd.heightHint = 80;	
		}		
		
		// remember the default background to restore it when the table is re-enabled
		backgroundColor = paramTable.getBackground();
		
		paramTable.setLayoutData(gd);
		paramTable.setLinesVisible(true);
		paramTable.setHeaderVisible(true);

		// new column
		final TableColumn column1 = new TableColumn(paramTable,SWT.LEFT, 0);
		column1.setText(Messages.getString("HTTPServicePage.name")); //$NON-NLS-1$
		column1.setWidth(150);
		
		final TableColumn column2 = new TableColumn(paramTable,SWT.LEFT, 1);
		column2.setText(Messages.getString("HTTPServicePage.dataType")); //$NON-NLS-1$
		column2.setWidth(100);
 
 		final TableColumn column3 = new TableColumn(paramTable,SWT.LEFT, 2);
		column3.setText(Messages.getString("HTTPServicePage.ParameterType")); //$NON-NLS-1$
		column3.setWidth(100);
	}
	
	private void createParametersTableViewer() {
		paramTableViewer = new TableViewer(paramTable);
		paramTableViewer.setUseHashlookup(true);

		paramTableViewer.setColumnProperties(paramColumnProperties);

		// Create the editors
		paramCellEditors = new CellEditor[paramColumnProperties.length];
		// Text editor for parameter names, limited to 60 characters.
		paramTextEditor = new TextCellEditor(paramTable);
		
		((Text) paramTextEditor.getControl()).setTextLimit(60);
		paramCellEditors[0] = paramTextEditor;
		
		// class picker
		final String[] dataTypes = fHTTPService.getAllEntityTypes();
		// Read-only combo of the service's entity types; the same array goes to the cell modifier,
		// so combo indices map to the same type names in both.
		paramComboEditor = new ComboBoxCellEditor(paramTable,dataTypes, SWT.READ_ONLY);

		paramCellEditors[1] = paramComboEditor;
		// The parameter type column only shows its value; its editor is read-only.
		paramCellEditors[2] = new TextCellEditor(paramTable, SWT.READ_ONLY);

		paramTableViewer.setCellEditors(paramCellEditors);
		paramTableViewer.setCellModifier(new ParametersCellModifier(this, dataTypes));
		
		// table viewer focus cell manager
		TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(paramTableViewer,new FocusCellOwnerDrawHighlighter(paramTableViewer));
		
		// strategy
		ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(paramTableViewer) {
            // Same activation rules as the operations table, except Enter rather than space opens
            // an editor.
            protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
            	return event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL || 
    				event.eventType ==	ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION
					|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED 
						&& event.keyCode == SWT.CR )
					|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC;            	
            }
        };		
		
		
		TableViewerEditor.create(paramTableViewer, focusCellManager, 
				actSupport, ColumnViewerEditor.TABBING_HORIZONTAL
				| ColumnViewerEditor.TABBING_VERTICAL
				| ColumnViewerEditor.KEYBOARD_ACTIVATION
				| ColumnViewerEditor.TABBING_CYCLE_IN_ROW
				);
		
	}	
	
	
	

	/** 
	 * Content Provider for the Operations Table
	 */
	class OperationsContentProvider implements IStructuredContentProvider{
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
		
		public void dispose() {
		}
		
		/**
		 * Ignores the viewer input and returns the live operation list, so any setInput call
		 * simply refreshes from the model.
		 */
		public Object[] getElements(Object parent) {
			return fHTTPService.getOperations().toArray();
		}
	}

	/**
	 * Runs the checks in order and stops at the first failure: base URL (only while its row is
	 * visible), operations, operation URLs, parameters, then the name and package fields. Service
	 * name and entity package are skipped in ShowProperties, and field checks are skipped while
	 * serviceDetailsComposite is still null during construction.
	 */
	public void validatePage(){
		boolean complete = true;
		
		if (fHTTPService == null) {
			complete = false;
		}
		// The field's parent is the base URL row, whose visibility follows the yes/no radios.
		if (baseUrlText.getParent().getVisible() && !fHTTPService.validateBaseUrl(baseUrlText.getText())) {
			complete = false;
		} else if (!fHTTPService.validateOperations()) {
			complete = false;
		} else if (!fHTTPService.validateOperationUrls()) {
			complete = false;
		} else if (!fHTTPService.validateParameters()) {
			complete = false;
		} 		
		else if (serviceDetailsComposite != null
				&& !action.equals(ServiceWizardActionEnum.ShowProperties)
				&& ! fHTTPService.validateServiceName(serviceDetailsComposite.getServiceText())) {
			complete = false;
		}
		else if(serviceDetailsComposite != null
				&& !fHTTPService.validatePackageName(serviceDetailsComposite.getPackageText())){
			complete = false;
		}
		else if(serviceDetailsComposite != null
				&& !action.equals(ServiceWizardActionEnum.ShowProperties)
				&& !fHTTPService.validateEntityPackageName(serviceDetailsComposite.getEntityPackageText())){
			complete = false;
		}
		setPageComplete(complete);
		
		//only determine the message if the page is not already in a warning state
		if(complete && getMessageType() != WizardPage.WARNING){
			setMessage(Messages.getString("HTTPServicePage.description")); //$NON-NLS-1$			
		}
		
	}
	

	/** 
	 * Label Provider for the Operations Table
	 */
	class OperationsLabelProvider extends LabelProvider implements	ITableLabelProvider {

		/**
		 * Returns the cell text and also changes page state: rendering the method or content
		 * column reloads the parameter table and toggles its editability for the current
		 * operation. Every cell ends with validatePage.
		 */
		public String getColumnText(Object element, int columnIndex) {
			String result = ""; //$NON-NLS-1$
			
			HTTPServiceOperation operation = (HTTPServiceOperation)element;
			switch (columnIndex) {
			case 0:
				// operation name
				result = operation.getName();
				break;
			case 1:
				// method
				result = operation.getMethod();
				if (result != null) {
					// GET loads the operation's parameters only when it has a relative URL,
					// otherwise clears the parameter table; the current operation's parameters
					// stay editable.
					if (result.equals("GET")) { //$NON-NLS-1$
						if (operation.getRelativeUrl() != null) {
							if (paramTableViewer != null) {
								paramTableViewer.setInput(operation.getHTTPInputEntities());
							}
						} else {
							if (paramTableViewer != null) {
								paramTableViewer.setInput(null);
							}							
						}
						if (operation == fCurrentOperation) {
							enableParamTable(true);
						}
					} else
					if (result.equals("POST")) { //$NON-NLS-1$
						// empty, set to form encoded 
						if (operation.getContent().length() == 0) {
							operation.setContent(DCRADServiceUtility.HTTPPostTypes.FormEncoded.typeName());
						}
						if (paramTableViewer != null) {
							paramTableViewer.setInput(operation.getHTTPInputEntities());
						}
						if (operation == fCurrentOperation) {
							enableParamTable(true);
						}
					}
				}

				break;
			// content	
			case 2:
				result = operation.getContent();
				
				// XML content makes the current operation's parameters read-only; when columns are
				// labelled in index order this follows column 1 and overrides the enabling done
				// there.
				if (result.equals(DCRADServiceUtility.HTTPPostTypes.XML.typeName())) {
					if (operation == fCurrentOperation) {
						enableParamTable(false);
					}
					if (paramTableViewer != null) {
						paramTableViewer.setInput(operation.getHTTPInputEntities());
					}
				}
				
				break;
			// relative URL	
			case 3:				
				// An operation without a relative URL shows an empty cell.
				result = operation.getRelativeUrl();
				if (result == null) {
					result = ""; //$NON-NLS-1$
				}
				break;
			}
			
			// Validating on each render keeps completeness current after any refresh, including
			// those that follow cell edits.
			validatePage();
			return result;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

	}
	
	/**
	 * Content Provider for the Parameters Table
	 */
	class ParametersContentProvider implements IStructuredContentProvider{
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
		
		public void dispose() {
		}
		
		/**
		 * Ignores the input object and lists fCurrentOperation's entities, so setInput with
		 * another operation's list still shows the current operation; with no current operation
		 * the table is empty.
		 */
		public Object[] getElements(Object parent) {
			if(fCurrentOperation == null){
				return new Object[]{};
			}
			return fCurrentOperation.getHTTPInputEntities().toArray();
		}
	}

	/** 
	 * Label Provider for the Parameters Table
	 */
	class ParametersLabelProvider extends LabelProvider implements	ITableLabelProvider 
	{
		/**
		 * Maps the three columns to name, entity type and parameter type, and revalidates the page
		 * on each cell like the operations provider.
		 */
		public String getColumnText(Object element, int columnIndex) 
		{
	    	String result = ""; //$NON-NLS-1$
			HTTPServiceEntity entity = (HTTPServiceEntity)element;
			switch (columnIndex) 
			{
			case 0: // name
				result = entity.getName();
				break;
			case 1: // type
				result = entity.getEntityType();
				break;
			case 2: // parameter type
				result = entity.getParameterType();
				break;
			}
			validatePage();
			return result;
		}

		public Image getColumnImage(Object element, int columnIndex) 
		{
			return null;
		}
	}

	/**
	 * Host accessors read the current widget text and need createControl to have run first.
	 */
	public String getPackageName(){
		return serviceDetailsComposite.getPackageText();
	}

	public String getEntityPackageName(){
		return serviceDetailsComposite.getEntityPackageText();
	}
	
	public String getBaseUrlText(){
		return baseUrlText.getText();
	}

	/**
	 * Discards any open cell editor in either table without applying its value.
	 */
	public void cancelEditing(){
		if(opTableViewer.isCellEditorActive()){
			opTableViewer.cancelEditing();
		}
		if(paramTableViewer.isCellEditorActive()){
			paramTableViewer.cancelEditing();
		}
	}
	
	/**
	 * Only the macOS gray was allocated by this page; system colors and the saved table background
	 * are not disposed here.
	 */
	public void dispose() {
		if (macTableBgColor != null) {
			macTableBgColor.dispose();
		}
		super.dispose();
	}	
}
