/*
 * Provides an Eclipse view for trying out a service operation of the active Flex project: the user
 * picks a service and operation, enters argument values, optionally supplies credentials, runs the
 * call in a background job and browses the result as a tree or as raw text. update() decides
 * whether the project qualifies and refreshes the combos, which cascade through
 * fillOperationsList() into applyOperationSelection(). That method builds a fresh test model for
 * the chosen operation and resets the argument, authentication and error sections. The Test button
 * saves argument values to dialog settings and schedules OperationInvokeJob, whose result returns
 * on the UI thread through refreshResponse(); results for a model that has since been replaced are
 * ignored. reLayout() recomputes hard-coded section heights and rescales table columns whenever
 * the selection or the response area size changes.
 */
package com.adobe.flexbuilder.dcrad.views;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;
import com.adobe.flexbuilder.DCDService.core.IUnknownType;
import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.extensions.ArgumentInfo;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.extensions.InvocationException;
import com.adobe.flexbuilder.DCDService.internal.invokers.JSONValidator;
import com.adobe.flexbuilder.DCDService.introspection.data.DataIntrospectionException;
import com.adobe.flexbuilder.DCDService.introspection.data.DataNode;
import com.adobe.flexbuilder.DCDService.introspection.data.IntrospectionDataType;
import com.adobe.flexbuilder.DCDService.ui.dialogs.HTMLMessageDialog;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.core.IProjectChangeListener;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.ui.wizard.AuthenticationManager;
import com.adobe.flexbuilder.dcrad.ui.wizard.AuthenticationPromptDialog;
import com.adobe.flexbuilder.dcrad.ui.wizard.FlexValueDialogEditor;
import com.adobe.flexbuilder.dcrad.ui.wizard.testui.ITestuiModel;
import com.adobe.flexbuilder.dcrad.ui.wizard.testui.InvalidArgumentException;
import com.adobe.flexbuilder.dcrad.ui.wizard.testui.TestuiModelFactory;
import com.adobe.flexbuilder.dcrad.ui.wizard.testui.TestuiModelHTTPGet;
import com.adobe.flexbuilder.dcrad.ui.wizard.testui.TestuiModelHTTPPost;
import com.adobe.flexbuilder.dcrad.ui.wizard.testui.TestuiModelHTTPPostXml;
import com.adobe.flexbuilder.dcrad.ui.wizard.testui.TestuiStateHTTPGet;
import com.adobe.flexbuilder.dcrad.ui.wizard.testui.TestuiStateHTTPPost;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import fiber.core.api.entity.DataProperty;
import fiber.core.api.type.Type;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * View for testing a service operation with argument values and showing its response.
 */
public class TestOperationView extends ViewPart implements IProjectChangeListener,
		IActionScriptProjectListener
{
	/**
	 * OperationInvokeJob passes this id to findView to locate the open view before delivering
	 * results or a cancellation.
	 */
	public static final String VIEW_ID = "com.adobe.flexbuilder.dcrad.views.TestOperationView";

	//
	// View-specific controls
	//
	private Composite fParent;

	/**
	 * Current selection, kept in step with the combos and the model; it may be null when the
	 * project has no services or the chosen service has no operations. reLayout and
	 * setResponseSwitcherVisibility read fService whenever fOperation is non-null.
	 */
	private IFlexServiceOperation fOperation;
	private IFlexService fService;
	private ServicesManager fServicesManager;
	/**
	 * Active project as of the last update(); it is compared by project name with the next one to
	 * decide whether the current selection can be carried over.
	 */
	private IActionScriptProject fProject;

	// Operation Selection section
	private Combo fServiceCombo;
	private Combo fOperationCombo;

	// Arguments section
	private Table fArgsTable;
	private TableViewer fArgsTableViewer;
	/**
	 * Test model built by TestuiModelFactory for the current operation, or null when none is
	 * selected. A new instance replaces it on every selection, so refreshResponse's equals check
	 * discards results that a running job produces for an older model.
	 */
	private ITestuiModel fModel;
	/**
	 * Used as viewer column properties, not as header text. Their order must match the column
	 * indices, because ArgumentsCellModifier turns a property back into an index by searching this
	 * array, and index 2 is the value column.
	 */
	private final String[] fArgsTableColumnNames = new String[] { "Argument Name", "Type",
		"Enter Value" };

	// Authentication section
	private Button fAuthenticationCheckbox;

	// Response section
	private Button fInvokeButton;
	private Composite fResponseComposite;
	private StackLayout fResponseStackLayout;
	private TreeViewer fResponseTreeViewer;
	private Text fResponseRawViewer;
	private Link fTreeViewLink;
	private TreeViewLinkSelectionListener fTreeViewLinkListener;
	private Link fRawViewLink;
	private RawViewLinkSelectionListener fRawViewLinkListener;
	private Composite fResponseSwitchComposite;

	private Composite fTestComposite;
	private Composite fArgsComposite;
	private Link fEditAuthLink;
	private StackLayout fParentStackLayout;
	private Composite fFlexProjectComposite;
	private Composite fNoProjectComposite;
	private Label fOnlyFlexLabel;
	private GridData fArgsTableGd;

	private Composite fAuthComposite;

	private GridData fResponseSwitchCompositeGd;
	private GridData fArgsCompositeGd;
	/**
	 * Multiline text area shown in place of the table's role when the model is an HTTP POST XML
	 * model; it edits only the first argument.
	 */
	private Composite fHTTPPostArgComposite;
	private GridData fHTTPPostArgCompositeGd;
	private Text fHTTPPostArgText;
	private GridData fHTTPPostArgGd;

	/**
	 * Value column cell editor; applyOperationSelection and invoke use it on macOS to commit a
	 * pending edit, so it must exist before the first update().
	 */
	private CustomFlexValueDialogEditor editor;

	private static final String _A_TAG_END = "</A>";
	private static final String _A_TAG_BEGIN = "<A>";
	/**
	 * Platform flags read once at class load; reLayout picks its height table from them, and the
	 * args table and cell editor apply Cocoa-specific sizing when isCocoa holds.
	 */
	private static boolean isMacOS = Platform.getOS().equals("macosx");
	private static boolean isCocoa = isMacOS && !Platform.getWS().equals(Platform.WS_CARBON); 
	/**
	 * Lower-cased so that the exact comparison with os_Windows_xp in reLayout ignores case.
	 */
	private static String osName = System.getProperty("os.name").toLowerCase();
	private static String os_Windows_xp = "windows xp";
	/**
	 * True when the selected service is a RemoteObject service; promptPassword receives it as the
	 * remoting flag for the authentication dialog.
	 */
	private boolean fIsRemoteService = false;
	private Composite fErrorComposite;
	private GridData fErrorCompositeGd;
	private Label fIcon;
	private Label fMessage;
	private GridData fEditAuthLinkGd;
	
	private TableColumn argsTableColumn1;
	private TableColumn argsTableColumn2;
	private TableColumn argsTableColumn3;

	private TreeViewerColumn responseTreeColumn1;

	private TreeViewerColumn responseTreeColumn2;

	/* Counts consecutive re-layouts triggered by resizing the response area */
	private int reLayoutCalls = 0;
	
	/**
	 * Holds the response tree; it is the stack top for the tree view, while the raw Text is the
	 * stack top for the raw view.
	 */
	private Composite fResponseTreeComposite;

	/**
	 * Sets the operation selection externally, which should be done by the Service Explorer.
	 * @param operation The selected IFlexServiceOperation
	 */
	public void setOperationSelection(IFlexServiceOperation operation)
	{
		// The operation must be non-null because its service is read here. Passing a non-null
		// service makes update() adopt these values even when the project is unchanged, since the
		// re-resolve branch only runs for update(null, null).
		fOperation = operation;
		fService = operation.getService();
		update(fService, fOperation);
	}

	/**
	 * Adds all UI controls to parent.
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(Composite)
	 */
	public void createPartControl(Composite parent)
	{
		//
		// Initialize controls
		//
		fServicesManager = ServicesManager.getInstance();
		// Registers for project changes so that projectChanged() refreshes the view; dispose()
		// removes the registration.
		fServicesManager.registerProjectListener(this);
		
		// Add ScrollComposite - root of all controls
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		
		// Add main Composite for the Operation Tester View which will contain two Composites and use StackLayout
		// so that we can switch between the two with project change event
		fParent = new Composite(sc, SWT.NONE);
		// Support Scroll bars
		sc.setContent(fParent);
		// Expanding both ways lets fParent fill the view, and the minimum sizes make scroll bars
		// appear once the view is smaller than 300 by 500 pixels.
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setMinHeight(500);
		sc.setMinWidth(300);
		
		// The stack shows either the Flex controls or the message composite; update() and
		// reLayout() swap topControl between them.
		fParentStackLayout = new StackLayout();
		fParent.setLayout(fParentStackLayout);

		// Add Composite for Flex projects
		fFlexProjectComposite = new Composite(fParent, SWT.NONE);
		
		// Create Composite for other than flex projects
		fNoProjectComposite = new Composite(fParent, SWT.NONE);
		
		// Add operation selection controls for flex project
		fFlexProjectComposite.setLayout(new GridLayout(1, true));
		fFlexProjectComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Create FlexProject related operation selection/invoke controls
		createOperationSelectionControl(fFlexProjectComposite);
		createAuthenticationControl(fFlexProjectComposite);
		createArgsControl(fFlexProjectComposite);
		createErrorControl(fFlexProjectComposite);
		createTestControl(fFlexProjectComposite);
				
		// Add label
		fNoProjectComposite.setLayout(new GridLayout(1, false));
		fNoProjectComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fOnlyFlexLabel = new Label(fNoProjectComposite, SWT.WRAP);
		fOnlyFlexLabel.setText(Messages.getString("ServiceExplorerView.only_flex_projects"));
		fOnlyFlexLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
		
		//
		// Populate the data
		//
		update(null, null);

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.TestOperationView");
	}

	/**
	 * Creates the Operation Selection Control of the View, consisting of two combo-boxes to select the service and the operation 
	 * @param parent The parent composite to add this region to.
	 */
	private void createOperationSelectionControl(Composite parent)
	{
		Composite selectionComposite = new Composite(parent, SWT.NONE);
		selectionComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		selectionComposite.setLayout(new GridLayout(2, false));

		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);

		Label fServiceLabel = new Label(selectionComposite, SWT.NONE);
		fServiceLabel.setText(Messages.getString("SelectComponentPage.sourceLabel"));
		fServiceLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		fServiceCombo = new Combo(selectionComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		fServiceCombo.setLayoutData(gd);

		fServiceCombo.setData("name", "ServiceCombo");

		Label fOperationLabel = new Label(selectionComposite, SWT.NONE);
		fOperationLabel.setText(Messages.getString("SelectComponentPage.selectedOp"));
		fOperationLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		fOperationCombo = new Combo(selectionComposite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		fOperationCombo.setLayoutData(gd);

		fOperationCombo.setData("name", "OperationCombo");

		fServiceCombo.addSelectionListener(new SelectionListener()
		{

			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e)
			{
				// Each service is stored as combo data under its display name, so the selected
				// item's text retrieves it. Clearing fOperation makes fillOperationsList pick the
				// first sorted operation of the newly chosen service.
				fService = (IFlexService)fServiceCombo.getData(fServiceCombo.getText());
				fOperation = null;
				fillOperationsList();
			}
		});

		fOperationCombo.addSelectionListener(new SelectionListener()
		{

			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e)
			{
				// Looks up the operation by its display expression, the key fillOperationsList
				// stored it under, then rebuilds the model and sections for it.
				fOperation = (IFlexServiceOperation) fOperationCombo.getData(fOperationCombo.getText());
				applyOperationSelection();
			}
		});
	}

	/**
	 * Creates the Arguments Control, consisting of a table of all arguments for this operation, with an editor for the value of each argument.
	 * @param parent The parent composite to add this region to.
	 */
	private void createArgsControl(Composite parent)
	{
		// Composite for HTTPPost XML case
		fHTTPPostArgComposite = new Composite(parent, SWT.NONE);
		fHTTPPostArgComposite.setLayout(new GridLayout(1, true));
		fHTTPPostArgCompositeGd = new GridData(SWT.FILL, SWT.TOP, true, false);
		fHTTPPostArgComposite.setLayoutData(fHTTPPostArgCompositeGd);
		
		Label postXmlLabel = new Label(fHTTPPostArgComposite, SWT.NONE);
	    postXmlLabel.setText(Messages.getString("TestuiWizardPageTwoHTTPPostXml.PostXmlTextInputLabel"));
		
		// Text for HTTPPost XML case
		fHTTPPostArgText = new Text(fHTTPPostArgComposite, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		fHTTPPostArgGd = new GridData(GridData.FILL_BOTH);
		fHTTPPostArgText.setLayoutData(fHTTPPostArgGd);
		fHTTPPostArgText.setEditable(true);
		// Lets Tab and Shift+Tab move focus out of the multiline text instead of being consumed as
		// input.
		fHTTPPostArgText.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if ((e.detail == SWT.TRAVERSE_TAB_NEXT) ||
					(e.detail == SWT.TRAVERSE_TAB_PREVIOUS)) {
					e.doit = true;
				}
			}
		});
		// Every change writes the whole text into the model's first argument; an invalid value
		// shows the error row and disables the Test button through updateErrors. The setText call
		// in applyOperationSelection also fires this listener.
		fHTTPPostArgText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					getModel().setArgumentValue(getModel().getArguments().get(0), fHTTPPostArgText.getText());
				} catch (InvalidArgumentException e1) {
					updateErrors(e1);
				}
			}
		});
		
		fArgsComposite = new Composite(parent, SWT.NONE);
		fArgsComposite.setLayout(new GridLayout(1, true));
		fArgsCompositeGd = new GridData(SWT.FILL, SWT.TOP, true, false);
		fArgsComposite.setLayoutData(fArgsCompositeGd);
		
		// Args Table
		fArgsTable = new Table(fArgsComposite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION);
		// On Cocoa each row's measured height is forced to 16 pixels.
		if(isCocoa){
			fArgsTable.addListener(SWT.MeasureItem, new Listener(){
				public void handleEvent(Event event) {
					event.height = 16;
				}
			});	
		}
		fArgsTableGd = new GridData(SWT.FILL, SWT.TOP, true, false);
		fArgsTable.setLayoutData(fArgsTableGd);
		fArgsTable.setLinesVisible(true);
		fArgsTable.setHeaderVisible(true);

		// Create columns
		argsTableColumn1 = new TableColumn(fArgsTable, SWT.LEFT, 0);
		argsTableColumn1.setText(Messages.getString("TestOperationView.argsTable.argumentName"));
		argsTableColumn1.setWidth(95);

		argsTableColumn2 = new TableColumn(fArgsTable, SWT.LEFT, 1);
		argsTableColumn2.setText(Messages.getString("TestOperationView.argsTable.type"));
		argsTableColumn2.setWidth(70);

		argsTableColumn3 = new TableColumn(fArgsTable, SWT.LEFT, 2);
		argsTableColumn3.setText(Messages.getString("TestOperationView.argsTable.enterValue"));
		argsTableColumn3.setWidth(90);

		createArgsTableViewer();
	}
	
	/**
	 * Creates the Error Control.
	 * @param parent The parent composite to add this region to.
	 */
	private void createErrorControl(Composite parent)
	{
		fErrorComposite = new Composite(parent, SWT.NONE);
		fErrorComposite.setLayout(new GridLayout(2, false));
		fErrorCompositeGd = new GridData(SWT.FILL, SWT.TOP, true, false);
		fErrorComposite.setLayoutData(fErrorCompositeGd);
		
		fIcon = new Label(fErrorComposite, SWT.NONE);
		fIcon.setImage(JFaceResources.getImage(org.eclipse.jface.dialogs.Dialog.DLG_IMG_MESSAGE_ERROR));
		fIcon.setLayoutData(new GridData(SWT.NONE, SWT.TOP, false, false));

		fMessage = new Label(fErrorComposite, SWT.WRAP);
		fMessage.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
		
		// A zero height hint keeps the error row collapsed until updateErrors gives it room.
		fErrorCompositeGd.heightHint = 0;
	}	

	private void createArgsTableViewer()
	{
		fArgsTableViewer = new TableViewer(fArgsTable);
		// Hash lookup lets update(argument, ...) find the row for an ArgumentInfo without
		// scanning, which relies on ArgumentInfo's equals and hashCode agreeing.
		fArgsTableViewer.setUseHashlookup(true);

		fArgsTableViewer.setColumnProperties(fArgsTableColumnNames);

		fArgsTableViewer.setContentProvider(new ArgsContentProvider());
		fArgsTableViewer.setLabelProvider(new ArgsLabelProvider());

		TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(
			fArgsTableViewer, new FocusCellOwnerDrawHighlighter(fArgsTableViewer));
		ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(
			fArgsTableViewer)
		{
			// Editing starts on tab traversal, a mouse click on a selected cell, the space key or
			// a programmatic request; other key presses do not open the editor.
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event)
			{
				return event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
					|| event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION
					|| (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == ' ')
					|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC;
			}
		};
		TableViewerEditor.create(fArgsTableViewer, focusCellManager, actSupport, 58);

		// Only the value column gets an editor, so argument names and types cannot be edited in
		// the table.
		CellEditor[] editors = new CellEditor[] { null, null,
			editor = new CustomFlexValueDialogEditor(fArgsTable) };
		// Accepts every value here; checking happens instead in focusLost, the cell modifier and
		// the input dialog, which report problems through updateErrors.
		editors[2].setValidator(new ICellEditorValidator() {
			
			public String isValid(Object value) {
				return null;
			}
		});
		fArgsTableViewer.setCellEditors(editors);

		fArgsTableViewer.setCellModifier(new ArgumentsCellModifier());
	}

	private void createAuthenticationControl(Composite composite)
	{
		// Create Authentication section
		fAuthComposite = new Composite(composite, SWT.NONE);
		fAuthComposite.setLayout(new GridLayout(1, true));
		fAuthComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		fAuthenticationCheckbox = new Button(fAuthComposite, SWT.CHECK);
		fAuthenticationCheckbox.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
		fAuthenticationCheckbox.setText(Messages
			.getString("TestOperationView.authentication.isRequired"));

		fEditAuthLink = new Link(fAuthComposite, SWT.WRAP);
		fEditAuthLinkGd = new GridData(SWT.LEFT, SWT.TOP, true, false);
		fEditAuthLink.setLayoutData(fEditAuthLinkGd);
		fEditAuthLink.setText(_A_TAG_BEGIN
			+ Messages.getString("TestOperationView.authentication.EditUsernamePassword")
			+ _A_TAG_END);
		fEditAuthLink.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				promptPassword(getModel().getActiveProject(), fIsRemoteService );
			}
		});
		fAuthenticationCheckbox.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The listener runs after SWT has toggled the box, so the wanted state is taken as
				// the inverse of the model's stored flag rather than read from the widget.
				boolean isAuthenticationRequired = !getModel().getState().isAuthenticationRequired();
				
				IActionScriptProject project = getModel().getActiveProject();
				if(isAuthenticationRequired)
				{
					// Prompts unless both basic and remote authentication are already marked
					// required; cancelling the prompt leaves authentication off. If both are
					// already required, the box turns on without a dialog.
					if(!AuthenticationManager.getIsBasicPasswordRequired(project, fService) || !AuthenticationManager.getIsRemotePasswordRequired(project, fService))
					{
						boolean okPressed = promptPassword(project, fIsRemoteService);
						if(!okPressed)
						{
							isAuthenticationRequired = false;
						}
						else
						{
							isAuthenticationRequired = true;
						}
					}
				}
				else
				{
					// Turning authentication off clears both stored requirement flags for this
					// project and service.
					AuthenticationManager.setIsBasicPasswordRequired(project, fService, false);
					AuthenticationManager.setIsRemotePasswordRequired(project, fService, false);
				}
				
				// Writes the final state back to the widget, because a cancelled prompt must
				// uncheck a box that SWT has already checked.
				fAuthenticationCheckbox.setSelection(isAuthenticationRequired);
				getModel().getState().setAuthenticationRequired(isAuthenticationRequired);
				
				// The edit link is shown or hidden by giving it a 20 pixel or zero height hint;
				// the view is then laid out again so the sections below move.
				if(isAuthenticationRequired)
					fEditAuthLinkGd.heightHint = 20;
				else
					fEditAuthLinkGd.heightHint = 0;
				// The link's parent is fAuthComposite and its parent is fFlexProjectComposite, the
				// grid whose rows must be recomputed.
				fEditAuthLink.getParent().getParent().layout(true);
			}
		});
	}

	private void createTestControl(Composite parent)
	{
		fTestComposite = new Composite(parent, SWT.NONE);
		fTestComposite.setLayout(new GridLayout(1, true));
		fTestComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createInvocationControl(fTestComposite);
		createResponseControl(fTestComposite);
	}

	private void createInvocationControl(Composite parent)
	{
		// Test button
		fInvokeButton = new Button(parent, SWT.NONE);

		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gd.widthHint = 90;

		fInvokeButton.setLayoutData(gd);
		fInvokeButton.setText(Messages.getString("TestOperationView.testButton.testLabel"));

		fInvokeButton.addSelectionListener(new SelectionListener()
		{

			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e)
			{
				invoke();
			}
		});
	}

	private void createResponseControl(Composite parent)
	{
		// Response composite
		fResponseSwitchComposite = new Composite(parent, SWT.NONE);
		// Three columns hold the tree link, a separator and the raw link, aligned to the right
		// above the response area.
		fResponseSwitchComposite.setLayout(new GridLayout(3, false));
		fResponseSwitchCompositeGd = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
		fResponseSwitchComposite.setLayoutData(fResponseSwitchCompositeGd);

		// Tree Link
		fTreeViewLink = new Link(fResponseSwitchComposite, SWT.NONE);
		fTreeViewLinkListener = new TreeViewLinkSelectionListener();
		fTreeViewLink.setText(_A_TAG_BEGIN
			+ Messages.getString("OperationInputOutputPage.TreeView") + _A_TAG_END);
		fTreeViewLink.addListener(SWT.Selection, fTreeViewLinkListener);

		Label separatorLabel = new Label(fResponseSwitchComposite, SWT.NONE);
		separatorLabel.setText("|");

		// Raw view link
		fRawViewLink = new Link(fResponseSwitchComposite, SWT.NONE);
		fRawViewLink.setText(_A_TAG_BEGIN
			+ Messages.getString("OperationInputOutputPage.RawView") + _A_TAG_END);

		fRawViewLinkListener = new RawViewLinkSelectionListener();
		fRawViewLink.addListener(SWT.Selection, fRawViewLinkListener);

		fResponseComposite = new Composite(parent, SWT.NONE);
		fResponseComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		fResponseStackLayout = new StackLayout();
		fResponseComposite.setLayout(fResponseStackLayout);
		
		// Each reLayout resizes columns and lays out parents, which can fire another resize. The
		// counter allows five consecutive re-layouts; the sixth event only resets it so the next
		// resize runs again, and applyOperationSelection also resets it to zero.
		fResponseComposite.addControlListener(new ControlAdapter()
		{
			public void controlResized(ControlEvent e)
			{
				// Re-layout on resize, at most five times in a row
				if(reLayoutCalls < 5)
				{
					reLayoutCalls++;
					reLayout();
				}
				else
				{
					reLayoutCalls = 0;
				}
			}
		});

		// Create response section controls
		createRawResponse(fResponseComposite);
		createTreeResponse(fResponseComposite);

		// Show tree view initially
		switchToTreeView();
	}

	private void createTreeResponse(Composite parent)
	{
		fResponseTreeComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		
		fResponseTreeComposite.setLayout(layout);
		fResponseTreeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
	    fResponseTreeViewer = new TreeViewer(fResponseTreeComposite,
		    SWT.BORDER | SWT.FULL_SELECTION);

	    fResponseTreeViewer.getTree().setLinesVisible(true);
	    fResponseTreeViewer.getTree().setHeaderVisible(true);

	    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
	    fResponseTreeViewer.getTree().setLayoutData(gridData);

	    responseTreeColumn1 = new TreeViewerColumn(fResponseTreeViewer, SWT.LEFT);
	    responseTreeColumn1.getColumn().setWidth(150);
	    responseTreeColumn1.getColumn().setMoveable(true);
	    responseTreeColumn1.getColumn().setText(
		    Messages.getString("TestOperationView.response.name"));
	    // Tree labels are each node's name and value; elements are always DataNode because the
	    // content provider returns child nodes.
	    responseTreeColumn1.setLabelProvider(new ColumnLabelProvider()
	    {
	    	public String getText(Object element)
	    	{
	    		return ((DataNode) element).getName();
	    	}
	    });

	    responseTreeColumn2 = new TreeViewerColumn(fResponseTreeViewer, SWT.LEFT);
	    responseTreeColumn2.getColumn().setWidth(130);
	    responseTreeColumn2.getColumn().setMoveable(true);
	    responseTreeColumn2.getColumn().setText(
		    Messages.getString("TestOperationView.response.value"));
	    responseTreeColumn2.setLabelProvider(new ColumnLabelProvider()
	    {
	    	public String getText(Object element)
	    	{
	    		return ((DataNode) element).getValue();
	    	}
	    });
	    // setValue ignores the edited text, so editing in the value column never changes the
	    // response as received.
	    responseTreeColumn2.setEditingSupport(new EditingSupport(responseTreeColumn2.getViewer())
	    {

	    	private final TextCellEditor _textCellEditor;

	    	{
	    		_textCellEditor = new TextCellEditor(fResponseTreeViewer.getTree());
	    	}

	    	protected boolean canEdit(Object element)
	    	{
	    		return true;
	    	}

	    	protected org.eclipse.jface.viewers.CellEditor getCellEditor(Object element)
	    	{
	    		DataNode dataNode = (DataNode) element;

	    		// Only scalar primitive nodes get a text editor; arrays and complex nodes return
	    		// null, which JFace treats as not editable.
	    		if (!dataNode.getIsArray()
			&& dataNode.getEntity() instanceof IPrimitiveType)
			return _textCellEditor;

	    		return null;
	    	}

	    	protected Object getValue(Object element)
	    	{
	    		return ((DataNode) element).getValue();
	    	}

	    	protected void setValue(Object element, Object value)
	    	{
	    		// Edited values are not written back to the response
	    	}
	    });

		// CustomContentProvider lists the children of the input, so the root node built in
		// updateTreeResponseViewer is not itself shown.
		fResponseTreeViewer.setContentProvider(new CustomContentProvider());
	}

	private void createRawResponse(Composite parent)
	{
		// Read-only, with a white background and the text font; its content is replaced on each
		// response or selection change.
		int style = SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER;
		fResponseRawViewer = new Text(parent, style);
		fResponseRawViewer.setVisible(true);
		fResponseRawViewer.setEditable(false);
		fResponseRawViewer.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL);
		fResponseRawViewer.setLayoutData(gridData);
		fResponseRawViewer.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
		fResponseRawViewer.pack();
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// Other methods
	///////////////////////////////////////////////////////////////////////////////////////////

	private void switchToTreeView()
	{
		// The links are checked for null, but the stack layout and response composite are not, so
		// those must already exist when this runs.
		if(fTreeViewLink != null)
		{
			// Disabling the link of the view currently shown marks which view is active and leaves
			// only the other link clickable.
			fTreeViewLink.setEnabled(false);
		}
		if(fRawViewLink != null)
		{
			fRawViewLink.setEnabled(true);
		}
		fResponseStackLayout.topControl = fResponseTreeComposite;
		fResponseComposite.layout();
	}

	private void switchToRawView()
	{
		fTreeViewLink.setEnabled(true);
		fRawViewLink.setEnabled(false);
		fResponseStackLayout.topControl = fResponseRawViewer;
		fResponseComposite.layout();
	}

	private void setResponseSwitcherVisibility()
	{
		// RemoteObject responses are shown only as a tree: the links are hidden and the tree view
		// is forced. Other service types show both links, and with no operation the links are
		// hidden.
		if (fOperation != null)
		{
			// Then check service type and decide
			if (fService.getServiceType() != ServiceTypeEnum.RemoteObject)
				fResponseSwitchComposite.setVisible(true);
			else
			{
				fResponseSwitchComposite.setVisible(false);
				switchToTreeView();
			}
		}
		else
		{
			fResponseSwitchComposite.setVisible(false);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// Change controls state
	///////////////////////////////////////////////////////////////////////////////////////////

	private void setOperationSelectionControlData()
	{
		// (1) Fill services combo
		fServiceCombo.removeAll();
		// Query ServicesManager about services
		Collection<IFlexService> services = fServicesManager.getServices(fProject);
		// getServices may return null, which leaves the combo empty and fService cleared below.
		if (services != null)
		{
			for (IFlexService service : services)
			{
				// Implicit services are left out, so they cannot be chosen here. Two services with
				// the same name share one data entry, the one added last.
				if (!service.isImplicitService())
				{
					// Get name and add in sorted list
					fServiceCombo.add(service.getName());
					fServiceCombo.setData(service.getName(), service);
				}
			}
		}
		// Sort list
		String[] items = fServiceCombo.getItems();
		// Sorts the display names with the default locale's Collator and writes them back; the
		// data map is keyed by name, so the reordering does not break the lookup.
		Arrays.sort(items, Collator.getInstance());
		fServiceCombo.setItems(items);
		// See what's currently selected
		if (items.length > 0)
		{
			// An existing selection, such as one carried over by update(), is kept; otherwise the
			// first name in sort order is chosen. With no services, fService becomes null.
			if(fService == null)
			{
				// Get first selected for operations
				fService = (IFlexService) fServiceCombo.getData(items[0]);
			}
		}
		else
		{
			fService = null;
		}
		if (fService != null)
			fServiceCombo.select(fServiceCombo.indexOf(fService.getName()));

		// (2) Fill operations combo, sorted there as well
		fillOperationsList();
	}

	private void fillOperationsList()
	{
		fOperationCombo.removeAll();
		if (fService != null)
		{
			// Each operation is keyed by its display expression so the combo text finds it again
			// after sorting; equal expressions would share one entry.
			for (IFlexServiceOperation op : fService.getOperations())
			{
				String exp = DCRADServiceUtility.getOperationExpressionForView(op);
				fOperationCombo.add(exp);
				fOperationCombo.setData(exp, op);
			}
			String[] items = fOperationCombo.getItems();
			Arrays.sort(items, Collator.getInstance());
			fOperationCombo.setItems(items);

			if (items.length > 0)
			{
				// A kept fOperation stays selected; otherwise the first sorted operation is taken.
				// An empty or null service clears the operation.
				if (fOperation == null)
					fOperation = (IFlexServiceOperation) fOperationCombo
						.getData(items[0]);
			}
			else
			{
				fOperation = null;
			}

			if (fOperation != null)
				fOperationCombo.select(fOperationCombo.indexOf(DCRADServiceUtility
					.getOperationExpressionForView(fOperation)));
		}
		else
		{
			fOperation = null;
		}

		// Always runs, so the model and sections match the new selection even when it is null.
		applyOperationSelection();
	}

	@SuppressWarnings("unchecked")
	private void applyOperationSelection()
	{
		// Starts a fresh resize cycle for the new selection.
		reLayoutCalls = 0;
		
		// Commit a pending cell edit
		if (isMacOS && editor.isActivated())
		    editor.applyEditorValue();

		// Clearing the input first drops rows bound to the old model before that model is
		// replaced.
		fArgsTableViewer.setInput(null);

		if (fOperation != null)
		{
			// If it exists, create the model, and fill with data
			fModel = TestuiModelFactory.createTestuiModel(fOperation);

			// A new model starts empty; restoreDialogSettings fills it from saved values or
			// defaults before the table reads it. That step is skipped when the operation has no
			// arguments.
			if (getModel().getArguments().size() == 0)
			{
				fArgsTableViewer.getTable().setEnabled(false);
			}
			else
			{
				// Set contents
				restoreDialogSettings();

				fArgsTableViewer.setInput(getModel()
					.getArguments());
				fArgsTableViewer.getTable().setEnabled(true);
			}
			
			// The Test button and error row are reset first so the checks below can disable the
			// button and show an error through updateErrors.
			fInvokeButton.setEnabled(true);
			fErrorCompositeGd.heightHint = 0;
			
			// Selects the argument-entry input option on GET and POST models, so their values come
			// from the table or the XML text area.
			if (fModel instanceof TestuiModelHTTPGet)
			{
				((TestuiModelHTTPGet) fModel).getState()
					.setSelectedInputOption(
						TestuiStateHTTPGet.TestuiHttpGetOptionEnum.ENTER_ARGUMENT_VALUES);
				// If not the operation URL is not Http/Https, disable the input.
				if (!((TestuiModelHTTPGet) fModel).isHttpUrl())
				{
					fArgsTableViewer.getTable().setEnabled(false);
					updateErrors(new Exception(Messages
						.getString("TestOperationView.invalidUrl")));
				}
			}
			else if (fModel instanceof TestuiModelHTTPPost)
			{
				((TestuiModelHTTPPost) fModel).getState()
					.setSelectedInputOption(
						TestuiStateHTTPPost.TestuiHttpPostOptionEnum.ENTER_ARGUMENTS);
				// For XML POST the text area shows the first argument's current value; this
				// triggers the modify listener, which stores the same text back.
				if(fModel instanceof TestuiModelHTTPPostXml)
				{
					fHTTPPostArgText.setText(getModel().getArguments().get(0).getArgumentValue());
				}
			}		
			
			// Operations with a byte-array-array argument cannot be tested here: the table is
			// disabled and the error shown, which also disables the Test button.
			if (fOperation.hasByteArrayArrayArgument() == true)
			{
			    fArgsTableViewer.getTable().setEnabled(false);
			    updateErrors(new Exception(Messages.getString("TestOperationView.CannotTestForByteArrayArray"))); //$NON-NLS-1$
			}

			// Show all applicable sections
			if (!fTestComposite.isVisible())
				fTestComposite.setVisible(true);
			if (!fArgsComposite.isVisible())
				fArgsComposite.setVisible(true);
			if (!fAuthComposite.isVisible())
				fAuthComposite.setVisible(true);
			if (!fHTTPPostArgComposite.isVisible())
				fHTTPPostArgComposite.setVisible(true);

			// The authentication checkbox and the edit link follow the flag stored in the new
			// model's state.
			boolean isAuthenticationRequired = getModel().getState().isAuthenticationRequired();
			if(isAuthenticationRequired)
				fEditAuthLinkGd.heightHint = 20;
			else
				fEditAuthLinkGd.heightHint = 0;
			fAuthenticationCheckbox.setSelection(isAuthenticationRequired);

			// Remembered for promptPassword, which receives it as the remoting flag.
			fIsRemoteService = (getModel().getService().getServiceType() == ServiceTypeEnum.RemoteObject);
		}
		else
		{
			// Disable arguments table and hide sections which depend on data
			fArgsTableViewer.getTable().setEnabled(false);

			// Without an operation the model is null, so the sections whose handlers call
			// getModel() are hidden.
			fModel = null;

			fAuthComposite.setVisible(false);

			fTestComposite.setVisible(false);
			fArgsComposite.setVisible(false);
			fHTTPPostArgComposite.setVisible(false);
		}

		// Any previous response is cleared because it belonged to the old model.
		fResponseTreeViewer.setInput(null);
		fResponseRawViewer.setText("");
		setResponseSwitcherVisibility();

		// After responses have been changed, respond to sizes of output sections
		reLayout();
	}

	/**
	 * Shows the stored credentials and flags for this project and service in the dialog. On OK it
	 * copies the choices into the model state and the AuthenticationManager and returns true; on
	 * cancel it returns false and changes nothing.
	 */
	private boolean promptPassword(IActionScriptProject project, boolean isRemotingRequired)
	{
		// Show password input box
		// - If ok pressed, store the entered credentials and settings
		// - If not ok pressed, return

		boolean isBasicEnabled = AuthenticationManager.getIsBasicPasswordRequired(project, fService);
		String username1 = AuthenticationManager.getBasicUsername(project, fService);
		String password1 = AuthenticationManager.getBasicPassword(project, fService);
		boolean isSavePassword1 = AuthenticationManager.getIsSaveBasicPassword(project, fService);
		boolean isRemoteEnabled = AuthenticationManager.getIsRemotePasswordRequired(project, fService);
		String username2 = AuthenticationManager.getRemoteUsername(project, fService);
		String password2 = AuthenticationManager.getRemotePassword(project, fService);
		boolean isSavePassword2 = AuthenticationManager.getIsSaveRemotePassword(project, fService);
		
		// The dialog returns null on cancel, or an eight-element array: basic required, basic user
		// name, basic password, save basic, then the same four entries for remote authentication.
		Object[] retArgs = AuthenticationPromptDialog.getUserInput(getShell(), isBasicEnabled, username1, password1,
					isSavePassword1, isRemoteEnabled, username2, password2, isSavePassword2, isRemotingRequired);

		if (retArgs != null)
		{
			getModel().getState().setBasicAuthenticationRequired((Boolean)retArgs[0]);
			getModel().setBasicUsername((String)retArgs[1]);
			getModel().setBasicPassword((String)retArgs[2]);
			boolean isSaveBasicPassword = (Boolean)retArgs[3];
			getModel().getState().setRemoteAuthenticationRequired((Boolean)retArgs[4]);
			getModel().setRemoteUsername((String)retArgs[5]);
			getModel().setRemotePassword((String)retArgs[6]);
			boolean isSaveRemotePassword = (Boolean)retArgs[7];
			AuthenticationManager.setIsSaveBasicPassword(project, fService, isSaveBasicPassword);
			AuthenticationManager.setIsSaveRemotePassword(project, fService, isSaveRemotePassword);
			AuthenticationManager.setIsBasicPasswordRequired(project, fService, (Boolean)retArgs[0]);
			AuthenticationManager.setIsRemotePasswordRequired(project, fService, (Boolean)retArgs[4]);
			// Credentials are persisted only when saving was chosen; otherwise the stored user
			// name and password are overwritten with empty strings, while the model keeps the
			// entered values for this session.
			if(isSaveRemotePassword)
			{
				AuthenticationManager.setRemoteUsernamePassword(project, fService, getModel().getRemoteUsername(), getModel().getRemotePassword());
			}
			else
			{
				AuthenticationManager.setRemoteUsernamePassword(project, fService, "", "");
			}
			
			if(isSaveBasicPassword)
				AuthenticationManager.setBasicUsernamePassword(project, fService, getModel().getBasicUsername(), getModel().getBasicPassword());
			else
				AuthenticationManager.setBasicUsernamePassword(project, fService, "", "");
			
			return true;
		}
		else
		{
			return false;
		}
	}

	private void invoke()
	{
	    // On macOS a pending cell edit is committed first; if that commit reported an error
	    // through updateErrors, the Test button is now disabled and the invocation stops.
	    if (isMacOS)
	    {
		if (editor.isActivated())
		    editor.applyEditorValue();
		
		if (!fInvokeButton.isEnabled())
		    return;
	    }
	    
		// The button stays disabled until refreshResponse runs on the UI thread after the job ends
		// or is cancelled.
		fInvokeButton.setEnabled(false);
		// Clear response
		clearResponse();
		// Saving before the call stores the values being tested, keyed by project, service and
		// operation.
		saveDialogSettings();
		// Create a job
		final Job newJob = new OperationInvokeJob(fModel, getSite().getPage(), getShell()
			.getDisplay());
		// A user job rather than a system job, so it shows in the progress UI and can be
		// cancelled; with no scheduling rule it locks no workspace resources.
		newJob.setSystem(false);
		newJob.setRule(null);
		newJob.schedule();
	}

	/**
	 * Refreshes the response for the operational selection
	 * @param invokeErrorMessage If null, invocation was successful. Otherwise, the error message returned by the invocation
	 * @param model The model used to invoke the DataNode
	 */
	public void refreshResponse(String invokeErrorMessage, ITestuiModel model)
	{
		// Re-enabled before the model check, so a cancelled job, which calls this with a null
		// model, still frees the button.
		fInvokeButton.setEnabled(true);
		
		// If model is different, don't refresh
		if((model == null) || (!model.equals(fModel)))
			return;

		if (invokeErrorMessage != null)
		{
			// Show error dialog
			invokeErrorMessage = Messages.getString("TestuiWizardDialog.InvocationTargetException")
				+ invokeErrorMessage;
			// The localized prefix is prepended and the error is shown in an HTML dialog; the
			// previous response was already cleared when invoke started.
			HTMLMessageDialog.openError(getShell(), Messages.getString("Common.Error"),
				Messages.getString("TestuiWizardDialog.ErrorOccurredWhileInvokingOperation"),
				invokeErrorMessage);
		}
		else
		{
			// Update TreeView or raw view based on actual data
			DataNode result = getModel().getResponse();
			// Void response - create a returnable DataNode with VOID data
			if (result == null)
				result = new DataNode(ServicesFactory.newPrimitiveType("void"),
					"void", null, false);
			// Both viewers are filled whichever is visible. A null result is shown as a single
			// primitive node named void, and a null raw response empties the raw text.
			updateTreeResponseViewer(result);
			updateRawResponseViewer(getModel().getRawResponse());
		}
	}

	/**
	 * Does nothing for a null node, or one with no children, entity or name. Otherwise the node is
	 * added under a new empty root, so the content provider shows it as the single top row.
	 */
	private void updateTreeResponseViewer(DataNode dataNode)
	{
		if ((dataNode == null)
			|| (dataNode.getChildNodes() == null && dataNode.getEntity() == null && dataNode
			.getName() == null))
			return;

		DataNode eatenUpRoot = new DataNode();
		eatenUpRoot.addChildNode(dataNode);

		fResponseTreeViewer.setInput(eatenUpRoot);

		// If entity is primitive type - do nothing
		if(!isDataNodePrimitive(dataNode))
		{
			// Otherwise, just start expanding trail
			DataNode traverser = null;
			List<DataNode> segments = new ArrayList<DataNode>();

			// A node without an entity is treated as a container and the trail continues from its
			// first child; a node with an entity starts the trail itself.
			if(dataNode.getEntity() == null)
			{
				// If not entity, then root must be a container -- start with only child
				traverser = dataNode.getChildNodes().get(0);
				segments.add(dataNode);
			}
			else
			{
				// Else, root is first element in trail
				traverser = dataNode;
			}

			// Add traverser to segments
			segments.add(traverser);

			// Walks down one level at a time. At each level the first non-primitive child joins
			// the trail; if every child is primitive, the walk moves to the first child without
			// adding it. The walk stops at a node with no children.
			DataNode[] arr = null;
			// Exit loop when first leaf element is found
			while( (traverser.getChildNodes() != null) && (traverser.getChildNodes().size() > 0) )
			{
				// If list has more than 1 element, take one which is not primitive
				arr = traverser.getChildNodes().toArray(new DataNode[1]);
				
				// Find first non-primitive node
				boolean isTraverserSet = false;
				for(int i = 0; i < arr.length; i++)
				{
					if(arr[i] != null && !isDataNodePrimitive(arr[i]))
					{
						// ... and set it as current traverser element and as segment in trail
						isTraverserSet = true;
						traverser = arr[i];
						segments.add(arr[i]);
						break;
					}
				}
				
				// If couldn't find any non-primitive node, take first node as traverser
				if(!isTraverserSet)
				{
					// Example: an Order node with children id (primitive) and customer (an entity
					// whose children are all primitive) gives the trail Order, customer. The walk
					// then moves to customer's first child and stops there because it has no
					// children.
					traverser = arr[0];
				}
			}

			// Expand trail so that the last element in trail is visible
			fResponseTreeViewer.expandToLevel(new TreePath(segments.toArray()), -1);
		} // else: DataNode is primitive - so leave it as is
	}

	/**
	 * Non-null XML or SOAP responses are reparsed and reindented by two spaces; if parsing or
	 * serializing fails, the text is shown as received. Other types are shown unchanged, and null
	 * clears the viewer.
	 */
	private void updateRawResponseViewer(String response)
	{
		if (response != null)
		{
			if (fModel.getLastResponseDataType() == IntrospectionDataType.XML
				|| fModel.getLastResponseDataType() == IntrospectionDataType.SOAP)
			{
				// Try to format
				try
				{
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// Do not resolve external entities or DTDs from the response
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(new InputSource(new StringReader(response)));

					OutputFormat format = new OutputFormat("xml", "UTF-8", true); //$NON-NLS-1$ //$NON-NLS-2$
					format.setIndenting(true);
					format.setIndent(2);
					StringWriter writer = new StringWriter();
					XMLSerializer serializer = new XMLSerializer(writer, format);

					serializer.serialize(document);
					response = writer.toString();
				}
				catch (Exception e)
				{}
			}

			fResponseRawViewer.setText(response);
		}
		else
		{
			fResponseRawViewer.setText("");
		}
	}

	/**
	 * Returns true if the DataNode object is a primitive type, false otherwise. Or if entity is null but is not container
	 */
	private boolean isDataNodePrimitive(DataNode dataNode)
	{
		// Only the first child is checked. Example: a node without an entity whose first child has
		// an IPrimitiveType entity counts as primitive; if that first child is a complex entity,
		// it does not.
		DataNode tmp = dataNode;
		if(tmp.getEntity() == null)
		{
			if( (tmp.getChildNodes() == null) || (tmp.getChildNodes().size() <= 0) )
			{
				// No children
				return true;
			}
			else
			{
				// Else set tmp as first child
				tmp = tmp.getChildNodes().get(0);
			}
		}
		
		if(tmp.getEntity() instanceof IPrimitiveType)
		{
			return true;
		}
		return false;
	}
	
	private void clearResponse()
	{
		fResponseTreeViewer.setInput(null);
		fResponseRawViewer.setText("");
	}

	/**
	 * Re-reads the active project and picks the selection to show. An invalid project (none, not
	 * Flex, or an SDK rejected by isValidSDKForDCD) switches to the message composite. For the
	 * same project, a call with both arguments null re-resolves the current service and operation
	 * by name from the refreshed list; any other case adopts the arguments as given.
	 */
	private void update(IFlexService service, IFlexServiceOperation operation)
	{
		IActionScriptProject lastProject = fProject;
		fProject = fServicesManager.getActiveProject();

		boolean isProjectValid = false;
		String invalidText = "";

		if ((fProject == null) || !(fProject instanceof IFlexProject))
		{
			// Show label other than Flex project
			invalidText = Messages.getString("ServiceExplorerView.only_flex_projects");
		}
		else if(!DCRADUtility.isValidSDKForDCD(fProject))
		{
			// Show label other than valid SDK selected in this project
			invalidText = Messages.getString("ServiceWizard.invalidSDKMessage");
		}
		else
		{
			// Project ok
			isProjectValid = true;
			// Check if the project has changed
			if (lastProject != null
				&& lastProject.getProject().getName().equals(
					fProject.getProject().getName()))
			{
				// Stays false unless both the service and an operation of the same name are found
				// again.
				boolean keepCurrentService = false;
				// Check if the updates services are the ones we're using
				if (service == null && operation == null) {
				    // Updates require that we get the items back again, or clear this view
				    if (fService != null && fOperation != null) {
					// Service objects can be different instances after a refresh, so the current
					// one is looked up by name and replaces the old reference.
					IFlexService currentService = fServicesManager.getService(fProject, fService.getName());
					if (currentService != null) {
			        		fService = currentService;
        			        		IFlexServiceOperation currentOperation = currentService.getOperationByName(fOperation.getName());
        				        if (currentOperation != null && fOperation.getName().equals(currentOperation.getName())) {
        				            // We found the same operation, we can save it
                				    fOperation = currentOperation;
                				    keepCurrentService = true;
                				} else {
                				    // Else, only save the selection we just made
                				    keepCurrentService = false;
                				}
            				} else {
                				// Else, only save the selection we just made
            				    keepCurrentService = false;
            				}
        				}
    				}
				
    				// Don't have an exact match? Just save the current operation
    				if (!keepCurrentService) {
    				    // With nulls passed in (the refresh case) this clears the selection, so
    				    // the combos fall back to the first sorted service and operation.
    				    fService = service;
    				    fOperation = operation;
    				}
				    
			} else {
			
				// Project has changed, set values to what is passed in
				fService = service;
				fOperation = operation;
			
			}
			
			// The Flex composite goes on top before the combos are filled, which cascades into
			// applyOperationSelection and reLayout.
			fParentStackLayout.topControl = fFlexProjectComposite;
			fParent.layout();
			// Update combos
			setOperationSelectionControlData();
		}
		
		// Switch to project related or other than, depending if there was an error or not
		if (!isProjectValid)
		{
			fParentStackLayout.topControl = fNoProjectComposite;
			fParent.layout();
			fOnlyFlexLabel.setText(invalidText);
		}
	}

	/**
	 * Without a service, the message composite replaces the controls even for a valid project.
	 * With an operation, it sets heights for the response links, the XML text area and the
	 * argument table, then rescales the table and tree columns to the current width.
	 */
	private void reLayout()
	{
		
		if (fService == null) {
		    fParentStackLayout.topControl = fNoProjectComposite;
		    fParent.layout();
		    fOnlyFlexLabel.setText(Messages.getString("TestOperationView.noservice"));
		    return;
		}
		if (fOperation != null) 
		{

			// 1. Response
			if (fService.getServiceType() != ServiceTypeEnum.RemoteObject)
			    fResponseSwitchCompositeGd.heightHint = 18;
			else
			    fResponseSwitchCompositeGd.heightHint = 0;

			// 2. Arguments
			int args = getModel().getArguments().size();

			// Calculate extra height by checking whether the horizontal scroll bar is visible or not
			ScrollBar hScrollBar = fArgsTable.getHorizontalBar();
			// A visible horizontal scroll bar adds its own height to each hint below so that it
			// does not cover the rows.
			int argsTableHScrollBarHeight = hScrollBar.isVisible() ? hScrollBar.getSize().y : 0;
			
			// The XML text area is collapsed unless the one-argument XML POST case below gives it
			// a height.
			fHTTPPostArgCompositeGd.heightHint = 0;			
			
			// Heights are hard-coded per platform and number of rows
			switch (args)
			{
				// Example: one non-XML argument on a system that is neither macOS nor Windows XP,
				// with a 15 pixel horizontal bar, gives the composite 54 + 15 = 69 and the table
				// 27 + 15 = 42. Three or more arguments all share the default heights, so longer
				// lists scroll inside the table.
				case 0:	
					fArgsCompositeGd.heightHint = 0;
					fArgsTableGd.heightHint = 0;
					break;
				case 1:
					// A single XML POST argument is edited in the text area, so the table and its
					// composite collapse to zero.
					if(getModel() instanceof TestuiModelHTTPPostXml)
					{
						fArgsCompositeGd.heightHint = 0;
						fArgsTableGd.heightHint = 0;
						
						if(isMacOS)
						{
							fHTTPPostArgCompositeGd.heightHint = 83 + argsTableHScrollBarHeight;
						}
						else if(os_Windows_xp.equals(osName))
						{
							fHTTPPostArgCompositeGd.heightHint = 60 + argsTableHScrollBarHeight;
						}
						else
						{
							fHTTPPostArgCompositeGd.heightHint = 70 + argsTableHScrollBarHeight;
						}						
					}
					else
					{
						if(isMacOS)
						{
							fArgsCompositeGd.heightHint = 67 + argsTableHScrollBarHeight;
							fArgsTableGd.heightHint = 40 + argsTableHScrollBarHeight;
						}
						else if(os_Windows_xp.equals(osName))
						{
							fArgsCompositeGd.heightHint = 44 + argsTableHScrollBarHeight;
							fArgsTableGd.heightHint = 17 + argsTableHScrollBarHeight;
						}
						else
						{
							fArgsCompositeGd.heightHint = 54 + argsTableHScrollBarHeight;
							fArgsTableGd.heightHint = 27 + argsTableHScrollBarHeight;
						}
					}
					break;
				case 2:
					if(isMacOS)
					{
						fArgsCompositeGd.heightHint = 84 + argsTableHScrollBarHeight;
						fArgsTableGd.heightHint = 57 + argsTableHScrollBarHeight;
					}
					else if(os_Windows_xp.equals(osName))
					{
						fArgsCompositeGd.heightHint = 59 + argsTableHScrollBarHeight;
						fArgsTableGd.heightHint = 32 + argsTableHScrollBarHeight;
					}
					else
					{
						fArgsCompositeGd.heightHint = 72 + argsTableHScrollBarHeight;
						fArgsTableGd.heightHint = 45 + argsTableHScrollBarHeight;
					}
					break;
				default:
					if(isMacOS)
					{
						fArgsCompositeGd.heightHint = 101 + argsTableHScrollBarHeight;
						fArgsTableGd.heightHint = 75 + argsTableHScrollBarHeight;
					}
					else if(os_Windows_xp.equals(osName))
					{
						fArgsCompositeGd.heightHint = 74 + argsTableHScrollBarHeight;
						fArgsTableGd.heightHint = 47 + argsTableHScrollBarHeight;
					}
					else
					{
						fArgsCompositeGd.heightHint = 92 + argsTableHScrollBarHeight;
						fArgsTableGd.heightHint = 65 + argsTableHScrollBarHeight;
					}
					break;
			}
		
			// Column widths are scaled in proportion to the arguments composite's client area
			// minus the table trim and any visible vertical bar. Example: widths 95, 70 and 90
			// (total 255) with 510 free pixels become 190, 140 and 180. Each float product is
			// truncated, so the sum can fall a few pixels short.
			Rectangle area = fArgsComposite.getClientArea();
			ScrollBar vBar = fArgsTable.getVerticalBar();
			int vBarWidth = vBar.isVisible() ? vBar.getSize().x : 0;
			int width = area.width - fArgsTable.computeTrim(0,0,0,0).width - vBarWidth;
			int totalColWidth = argsTableColumn1.getWidth() + argsTableColumn2.getWidth() + argsTableColumn3.getWidth();
			argsTableColumn1.setWidth((int) ((float) argsTableColumn1.getWidth() * width / totalColWidth));
			argsTableColumn2.setWidth((int) ((float) argsTableColumn2.getWidth() * width / totalColWidth));
			argsTableColumn3.setWidth((int) ((float) argsTableColumn3.getWidth() * width / totalColWidth));

			// The response tree takes its width from the same arguments composite area, measured
			// before layout, and scales its two columns the same way.
			vBar = fResponseTreeViewer.getTree().getVerticalBar();
			vBarWidth = vBar.isVisible() ? vBar.getSize().x : 0;
			width = area.width - fResponseTreeViewer.getTree().computeTrim(0,0,0,0).width - vBarWidth;
			totalColWidth = responseTreeColumn1.getColumn().getWidth() + responseTreeColumn2.getColumn().getWidth();
			responseTreeColumn1.getColumn().setWidth((int) ((float) responseTreeColumn1.getColumn().getWidth() * width / totalColWidth));
			responseTreeColumn2.getColumn().setWidth((int) ((float) responseTreeColumn2.getColumn().getWidth() * width / totalColWidth));
			
			// Layouts run after the hints change so the new heights take effect; they can fire
			// controlResized again, which the counter in createResponseControl limits.
			fResponseSwitchComposite.getParent().layout();
			fArgsTable.getParent().layout();
			
			fArgsComposite.getParent().layout();
		}
	}

	/**
	 * Looks up the section that saveDialogSettings writes under project|service|operation. With no
	 * section, every argument gets the model's default value; otherwise values are restored only
	 * if SaveInput was stored.
	 */
	private void restoreDialogSettings()
	{
		
		String strProjectName = ServicesManager.getInstance().getActiveProject().getProject().getName();
		String strServiceName = fOperation.getService().getName();
		String strOperationName = fOperation.getName();
		String strSeparator = "|";

	    String strKey = strProjectName + strSeparator + strServiceName + strSeparator + strOperationName;
	    IDialogSettings settings = DCRADPlugin.getDefault().getDialogSettings()
		    .getSection(strKey);

	    // No settings exist. Populate values with default values
	    if (settings == null) {
	    	getModel().fillArgumentsWithDefaultValues();
	    	return;
	    }

	    // restore saved argument values
	    if (settings.getBoolean("SaveInput")) {

		// Saved entries come three per argument: the value, its no-newline form and the blob file
		// name. The first and third restore the argument, matched by position rather than by name.
		String[] args = settings.getArray("ArgumentsArray");
	
		int nCount = 0;
			
		if (args != null)
		{
			for (ArgumentInfo s : getModel().getArguments())
			{
			    if ((nCount + 2) > args.length)
				break; // something wrong
	
			    s.setArgumentValue(decrypt(args[nCount]));
			    s.setArgumentBlobFileName(decrypt(args[nCount + 2]));
			    nCount += 3;
			} // for each argument
		}//if args != null
	    }

		Map<String,String> m = new HashMap<String,String>();
		String[] keys = getDialogSettingsKeys(); 
		
	    	if (keys != null && keys.length > 0)
	    	{
	    		for (String k : keys)
	    			m.put(k, settings.get(k));

	    		setDialogSettingsFromCache(m);
	    	}
	}

	/**
	 * Writes the current argument values under the same section name that restoreDialogSettings
	 * reads, creating the section when missing. Example: two arguments produce a six-entry array
	 * v0, n0, b0, v1, n1, b1, with n the no-newline form and b the blob file name.
	 */
	private void saveDialogSettings()
	{
		String prjName = ServicesManager.getInstance().getActiveProject().getProject().getName();
		String sectionName = prjName + "|" + fOperation.getService().getName() + "|"
			+ fOperation.getName();

		IDialogSettings settings = DCRADPlugin.getDefault().getDialogSettings()
			.getSection(sectionName);
		if (settings == null)
			settings = DCRADPlugin.getDefault().getDialogSettings()
				.addNewSection(sectionName);

		// mark that this operation is restorable
		settings.put("SaveInput", true);

		// store the args, three entries per argument
		String[] args = new String[getModel().getArguments().size() * 3];
		int nCount = 0;

		for (ArgumentInfo s : getModel().getArguments())
		{
			args[nCount++] = encrypt(s.getArgumentValue());
			args[nCount++] = encrypt(s.getNoNewLineArgumentValue());
			args[nCount++] = encrypt(s.getArgumentBlobFileName());
		}

		settings.put("ArgumentsArray", args);

        Map<String,String>m = getDialogSettingsToBeSaved();
        if (m!=null && m.size() > 0) {
            	for (Map.Entry<String,String> e : m.entrySet())
            		settings.put(e.getKey(), e.getValue());
        }
        
		DCRADPlugin.getDefault().getDialogSettings().addSection(settings);
	}

    /**
     * Maps null to an empty string so every array entry holds text; other values are returned as
     * given.
     */
    private String encrypt(String str)
	{
		if (str == null)
		    str = "";
		
		return str;
	}

    /**
     * Missing entries read back as empty strings.
     */
    private String decrypt(String str)
	{
		if (str == null)
		    return "";
		
		return str;
	}

	/*
	 * Hooks for extra dialog settings; none are stored at present
	 */
	private String[] getDialogSettingsKeys()
	{
	    return null;
	}

	private Map<String,String> getDialogSettingsToBeSaved()
	{
	    return null;
	}

    private void setDialogSettingsFromCache(Map<String, String> m)
	{
	    return;
	}

	private ITestuiModel getModel()
	{
		return fModel;
	}

	public void setFocus()
	{
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// Listeners
	///////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Called when a project has changed; refreshes the controls.
	 * @see com.adobe.flexbuilder.dcrad.core.IProjectChangeListener#projectChanged()
	 */
	@Override
	public void projectChanged()
	{
		// Path has changed, update controls
		update(null, null);
	}

	/**
	 * This method is called when the ActionScript project settings change.
	 */
	public void projectDescriptionChanged(IActionScriptProject project,
		IActionScriptProjectSettings oldSettings)
	{
		// Update data source
		projectChanged();
	}

	@Override
	public void dispose()
	{
		// Removes every registration this view made with the services manager before the part is
		// disposed.
		fServicesManager.unregisterAll(this);
		super.dispose();
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// Misc
	///////////////////////////////////////////////////////////////////////////////////////////

	private Shell getShell()
	{
		// Dialogs are parented to whichever shell is active on the workbench display.
		return PlatformUI.getWorkbench().getDisplay().getActiveShell();
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// Inner Classes
	///////////////////////////////////////////////////////////////////////////////////////////	

	private class ArgsContentProvider implements IStructuredContentProvider
	{
		public void inputChanged(Viewer v, Object oldInput, Object newInput)
		{
		}

		public void dispose()
		{
		}

		/**
		 * Returns the current model's arguments rather than reading the input object;
		 * applyOperationSelection passes that same list as input.
		 */
		public Object[] getElements(Object parent)
		{
			return getModel().getArguments().toArray();
		}
	}

	private class ArgumentsCellModifier implements ICellModifier
	{

		private final String[] valueChanged = { fArgsTableColumnNames[2] };
		private final String[] typeChanged = { fArgsTableColumnNames[1] };

		/**
		 * Maps the property name to its column index by searching fArgsTableColumnNames; an
		 * unknown property leaves -1 and returns null. The value column hands the editor the
		 * no-newline form of the value.
		 */
		public Object getValue(Object element, String property)
		{

			int columnIndex = -1;
			for (int i = 0; i < fArgsTableColumnNames.length; i++)
			{
				if (fArgsTableColumnNames[i].equals(property))
				{
					columnIndex = i;
				}
			}

			ArgumentInfo argument = (ArgumentInfo) element;

			Object result = null;
			switch (columnIndex)
			{
			case 0: // COLUMN_ARGUMENT_NAME
				result = argument.getArgumentEntityInfo().getName();
				break;
			case 1: // COLUMN_TYPE
				result = argument.getDataType();
				break;
			case 2: // COLUMN_ENTER_VALUE
				result = argument.getNoNewLineArgumentValue();
				break;
			}

			return result;
		}

		/**
		 * JFace passes the table item here, not the element, so the ArgumentInfo comes from its
		 * data. Column 1 treats the value as an index into the model's type list and column 2
		 * stores the text; each path shows or clears the error, and finally refreshes that cell
		 * even when validation failed.
		 */
		public void modify(Object element, String property, Object value)
		{

			int columnIndex = -1;
			for (int i = 0; i < fArgsTableColumnNames.length; i++)
			{
				if (fArgsTableColumnNames[i].equals(property))
				{
					columnIndex = i;
				}
			}

			TableItem item = (TableItem) element;
			ArgumentInfo argument = (ArgumentInfo) item.getData();

			switch (columnIndex)
			{
			case 1: // COLUMN_TYPE
				try
				{
					getModel().setArgumentType(argument,
						getModel().getTypesForArguments()[(Integer) value]);
					updateErrors(null);
				} catch (InvalidArgumentException e)
				{
					updateErrors(e);
				} finally
				{
					fArgsTableViewer.update(argument, typeChanged);
				}
				break;
			case 2: // COLUMN_ENTER_VALUE

				try
				{
					getModel().setArgumentValue(argument, (String) value);
					updateErrors(null);
				} catch (InvalidArgumentException e)
				{
					updateErrors(e);
				} finally
				{
					fArgsTableViewer.update(argument, valueChanged);
				}

				break;
			}

		}

		/**
		 * Every cell reports modifiable, but the name and type columns have null editors, so only
		 * the value column is edited in practice.
		 */
		public boolean canModify(Object element, String property)
		{
			return true;
		}
	}

	private class ArgsLabelProvider extends LabelProvider implements ITableLabelProvider
	{

		/**
		 * Shows the argument name, its data type and the no-newline value in columns 0 to 2; any
		 * other index gives an empty string.
		 */
		public String getColumnText(Object element, int columnIndex)
		{
			String result = "";
			ArgumentInfo argument = (ArgumentInfo) element;
			switch (columnIndex)
			{
			case 0:
				result = argument.getArgumentEntityInfo().getName();
				break;
			case 1:
				result = argument.getDataType();
				break;
			case 2:
				result = argument.getNoNewLineArgumentValue();
				break;
			}

			return result;
		}

		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}
	}
	
	/*
	 * Trims the value unless the type is string or opaque.
	 */
	private String trimValue(String value, String type)
	{
		if (type.equals("string")) //$NON-NLS-1$
		    return value;
		else if (type.equals("opaque")) //$NON-NLS-1$
		    return value;
		
		return value.trim();
	}
	
	/*
	 * Value cell editor that validates on focus loss and opens the input dialog for blob arguments
	 */
	private class CustomFlexValueDialogEditor extends FlexValueDialogEditor {

	    /**
	     * True while no doSetFocus call is in progress.
	     */
	    private boolean flag = true;
	    
	    Control subControl;
	 
	    public CustomFlexValueDialogEditor(Composite parent) {
		super(parent);
	    }
	    
	    /**
	     * Moves the given bounds three pixels left and makes them one pixel taller, then lays out
	     * the wrapped control; the passed rectangle itself is changed. Used only on Cocoa.
	     */
	    private class CellComposite extends Composite {
		public CellComposite(Composite parent, int style) {
		    super(parent, style);
		}
		
		@Override
		public void setBounds(Rectangle inBounds) {
		    inBounds.x -= 3;
		    inBounds.height++;
		    super.setBounds(inBounds);    
		    layout();
		}
	    }

	    /**
	     * On Cocoa the inherited editor control is built inside a CellComposite whose layout gives
	     * it the whole client area and reports its preferred size; elsewhere the control is
	     * returned directly.
	     */
	    @Override
	    protected Control createControl(Composite parent) {
		// On Cocoa, wrap the editor control in a composite that adjusts its bounds
		if (isCocoa) {
		    final CellComposite cellComp = new CellComposite(parent, SWT.NONE);
		    cellComp.setBackground(parent.getBackground());
		    cellComp.setFont(parent.getFont());
		    cellComp.setForeground(parent.getForeground());
		    subControl = super.createControl(cellComp);
		    cellComp.setLayout(new Layout() {
			protected void layout(Composite composite, boolean flushCache) {
			    if (composite.isDisposed())
				return;
		
			    org.eclipse.swt.graphics.Rectangle bounds =
				composite.getClientArea();
			    subControl.setBounds(bounds);
			}
		
			protected Point computeSize(Composite composite, int wHint,
						    int hHint, boolean flushCache) {
			    if (composite.isDisposed())
				return new Point(0, 0);
		
			    return subControl.computeSize(-1, -1, flushCache);
			}
		    });
		    return cellComp;
		} else
		    return super.createControl(parent);

	    }

	    @Override
	    protected void doSetFocus() {
			// Select the value text once when focus enters the cell, guarding against re-entry
			if (!flag)
			    super.doSetFocus();
			else {
			    // The flag is cleared around super.doSetFocus, so a nested call only focuses and
			    // skips selectValueText.
			    flag = false;
			    selectValueText();
			    super.doSetFocus();
			    flag = true;
			}
	    }
	    
	    @Override
	    protected Control createContents(Composite cell)
	    {
		// Blob arguments are not typed: any key other than Escape or Enter forwards a synthetic
		// Selection event to the first listener of the dialog button, which opens the file dialog.
		// The argument comes from the table's selected row.
		Control ctrl = super.createContents(cell);
		getTextControl().addKeyListener(new KeyAdapter()
		{
		    public void keyPressed(KeyEvent e)
		    {
			if (e.character == SWT.ESC || e.character == SWT.CR)
			    return;
			
			IStructuredSelection sel = (IStructuredSelection) fArgsTableViewer.getSelection();
			ArgumentInfo arg = (ArgumentInfo)sel.getFirstElement();
			
			// if blob type then open the custom dialog
			if(arg.getDataType().equals(FiberToASTypeMap.getASType("blob"))) //$NON-NLS-1$
			{
			    // If the button has no Selection listener, the key press does nothing.
			    Listener[] listeners = getButtonControl().getListeners(SWT.Selection);
			    if(listeners.length == 0)
				return;
			    Listener listener = listeners[0];
			    Event e1 = new Event();
			    e1.type = SWT.Selection;
			    e1.widget = getButtonControl();
			    listener.handleEvent(e1);
			}
		    }
		});
		return(ctrl);
	    }


	    @Override
	    protected void focusLost()
	    {
			// Validate the typed value and apply it
			if (getTextControl().getVisible())
			{
			    // The typed text is validated only to show or clear the error;
			    // fireApplyEditorValue then commits it whatever the result.
			    IStructuredSelection sel = (IStructuredSelection) fArgsTableViewer.getSelection();
			    ArgumentInfo arg = (ArgumentInfo)sel.getFirstElement();
				
			    try
			    {
                    getModel().validateArgumentValue(arg, getTextControl().getText());
                    updateErrors(null);
			    }
			    catch(InvalidArgumentException e)
			    {
                    updateErrors(e);
			    }
			    fireApplyEditorValue();
		    }
		}

	    /**
	     * Public wrapper so the view can commit the current text before replacing the model or
	     * invoking on macOS.
	     */
	    public void applyEditorValue() {
	    	fireApplyEditorValue();
	    }
	    
	    @Override
	    protected void updateContents(Object value)
	    {
	    	// A null value shows as empty text.
	    	String val = (value != null) ? value.toString() : ""; //$NON-NLS-1$
	        getTextControl().setText(val);
	    }
	  
	    // Builds a JSON-like sample value listing the entity's properties
	    private String constructSampleValueForEntity(IComplexType argumentType, int level) {
		IComplexEntityType argumentEntity = (IComplexEntityType)argumentType;
		Collection<DataProperty> dp = argumentEntity.getDataProperties();
	        IActionScriptProject project = ServicesManager.getInstance().getActiveProject();
		String strTab = "";
		boolean lastPropertyIsSimple = true;
		for (int i = 0; i < level; i++)
		    strTab += "\t";
		// The opening brace is indented one tab less than the properties; at level 1 it has no
		// indent.
		String strValue = strTab.substring(0, level-1) + "{\n"; //$NON-NLS-1$  
		for (DataProperty p: dp) {
		    Type type = p.getType();
		    if (type.isEntity()) {
			strValue += strTab + p.getName() + ":\n" + //$NON-NLS-1$
			constructSampleValueForEntity(ServicesManager.getInstance().getType(project, p.getTypeExpression()), level+1);
			// A nested entity ends with its closing brace, so nothing is trimmed when it is the
			// last property.
			lastPropertyIsSimple = false;
		    }
		    else {
			strValue += strTab + p.getName() + ":,\n"; //$NON-NLS-1$
			lastPropertyIsSimple = true;
		    }            
		}
		//if the last property was simple we loop one too many times and leave a comma
		if (lastPropertyIsSimple)
		    strValue = strValue.substring(0, strValue.length() - 2);
		return(strValue + "\n" + strTab.substring(0, level-1) + "}"); //$NON-NLS-1$  
	    }
	    
	    @Override
	    protected Object openDialogBox(Control cellEditorWindow)
	    {
		
			// Seeds the dialog: an empty or 'Enter Value' text for a known complex type becomes a
			// generated sample; text equal to the no-newline form is replaced by the full value so
			// multiline content such as XML keeps its line breaks; anything else is edited as
			// typed.
			IStructuredSelection sel = (IStructuredSelection) fArgsTableViewer.getSelection();
		    ArgumentInfo arg = (ArgumentInfo) sel.getFirstElement();
	    	String strValue = getTextControl().getText();
	    	 /* 
	         * For an empty Complex Entity Type value, offer a JSON format sample value.
	         */	     
	        if (arg.isComplex() && !(arg.getArgumentEntity() instanceof IUnknownType)
	        		&& (strValue.compareTo("") == 0 || //$NON-NLS-1$
	            		strValue.compareTo("Enter Value") == 0)) //$NON-NLS-1$
	        {
	            	strValue = constructSampleValueForEntity((IComplexEntityType) arg.getArgumentEntity(), 1);
	        }
	        else if (strValue.compareTo(arg.getNoNewLineArgumentValue()) == 0)
	        {
		        	strValue = arg.getArgumentValue();//with NewLine is needed for example for xml
	        }
			String strInputText;
			if (!arg.isComplex())
			    strInputText = Messages.getString("OperationInputOutputPage.InputText"); //$NON-NLS-1$  
			else
			    strInputText = Messages.getString("OperationInputOutputPage.InputComplexText"); //$NON-NLS-1$  
			// Show dialog - serves as input validator
			MultilineInputDialog dialog = new MultilineInputDialog(cellEditorWindow.getShell(),
					Messages.getString("OperationInputOutputPage.InputTitle"), //$NON-NLS-1$ 
					strInputText,
		    		strValue, new JSONValidator(arg));
			// On OK a blob stores both the byte array's toString text and the bytes with their
			// file name, while other types store the trimmed text. Errors show through
			// updateErrors, and the row is refreshed either way, including after cancel.
			if (dialog.open() == Window.OK) {

				try {
					if (arg.getDataType().equals(FiberToASTypeMap.getASType("blob"))) //$NON-NLS-1$
					{
						getModel().setArgumentValue(arg, dialog.blobValue.toString());
						getModel().setBinaryArgumentValue(arg, dialog.blobValue, dialog.blobFileName);
					}
					else
					{
						// We should only trim from value the types that are not string.
						getModel().setArgumentValue(arg,
								trimValue(dialog.getValue(), arg.getDataType()));
					}
					updateErrors(null);
				} catch (InvalidArgumentException e) {
					updateErrors(e);
				}
			}
			fArgsTableViewer.update(sel.getFirstElement(), fArgsTableColumnNames);
			// The returned text is what the cell editor takes as its new value.
			return arg.getNoNewLineArgumentValue();
		}

	};

	/**
	 * Input dialog with a large multiline text for ordinary and complex arguments, or a file
	 * chooser for blob arguments, chosen by comparing the data type with the AS type mapped from
	 * 'blob'. The validator must be a JSONValidator because the constructor takes the argument
	 * from it. After OK, blob callers read blobValue and blobFileName, others read getValue().
	 */
	private class MultilineInputDialog extends InputDialog
	{
		public String blobFileName;
		@SuppressWarnings("unused")
		private StyledText exampleText;
		private final boolean complexArg;
		private final ArgumentInfo argumentInfo;
		private Button browseButton;
		private Text text;

		public byte[] blobValue;

		public MultilineInputDialog(Shell parentShell, String dialogTitle,
			String dialogMessage, String initialValue, IInputValidator validator)
		{
			super(parentShell, dialogTitle, dialogMessage, initialValue, validator);
			argumentInfo = ((JSONValidator)validator).getArgument();
			complexArg = argumentInfo.isComplex();
		}

		/**
		 * Trims the text by the argument's type before validating, so the validator sees what
		 * openDialogBox will store.
		 */
		protected void validateInput()
		{
			String errorMessage = null;
			if (getValidator() != null)
				errorMessage = getValidator().isValid(trimValue(getText().getText(), argumentInfo.getDataType()));
			setErrorMessage(errorMessage);
		}
		
		@Override
		protected Control createDialogArea(Composite parent)
		{
			Control control;
			GridData gridData = null;
			// Complex arguments get an example line and a 500 by 420 area, other text arguments
			// 450 by 250; both reuse the InputDialog area and size its text field 250 by 150.
			if (argumentInfo.getDataType().equals(FiberToASTypeMap.getASType("blob")))
			{
				control = createBlobDialogArea(parent);
				gridData = new GridData(GridData.FILL_BOTH);
			}
			else
			{
				control = super.createDialogArea(parent);

				// Customize its layout data to take up the
				// height space of parent

				gridData = new GridData(GridData.FILL_BOTH);
				gridData.heightHint = 150;
				gridData.widthHint = 250;
				getText().setLayoutData(gridData);

				gridData = (GridData) control.getLayoutData();

				if (complexArg)
				{
					exampleText = new StyledText((Composite) control, SWT.WRAP
						| SWT.READ_ONLY);
					exampleText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
					exampleText.setBackground(exampleText.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
					String strExample = Messages.getString("OperationInputOutputPage.Example"); //$NON-NLS-1$  
					exampleText.setText(strExample);

					StyleRange styleRange = new StyleRange();
					styleRange.start = 0;
					styleRange.length = strExample.length();
					styleRange.foreground = parent.getDisplay().getSystemColor(
						SWT.COLOR_DARK_GRAY);
					exampleText.setStyleRange(styleRange);

					gridData.widthHint = 500;
					gridData.heightHint = 420;
				}
				else
				{
					gridData.widthHint = 450;
					gridData.heightHint = 250;
				}
				
			}
			control.setLayoutData(gridData);
			return control;
		}

		@Override
		protected void okPressed()
		{
			/*
			 * If blob type then set the blob value to input dialog.
			 * Else set the text entered in the input dialog to input dialog value
			 */
			if (argumentInfo.getDataType().equals(FiberToASTypeMap.getASType("blob")))
			{

				// Keeps the dialog open with an error if the path does not name an existing file
				// or cannot be read; otherwise the whole file is read into a byte array sized from
				// its length and the path is recorded before closing.
				File file = new File(text.getText());
				if (!file.exists())
				{
					MessageDialog.openError(getShell(), Messages.getString("AbstractTestuiWizardPageTwo.SelectFileMessageTitle"), //$NON-NLS-1$
							Messages.getString("AbstractTestuiWizardPageTwo.SelectFileMessage")); //$NON-NLS-1$
					return;
				}

				// try-with-resources closes the file on every path, including a failed read.
				try (RandomAccessFile raFile = new RandomAccessFile(text.getText(), "r"))
				{
					blobValue = new byte[(int) raFile.length()];
					raFile.read(blobValue);
					blobFileName = text.getText();
				} catch (IOException e)
				{
					DCRADPlugin.log(e.getLocalizedMessage(), e);
					MessageDialog.openError(getShell(), Messages.getString("AbstractTestuiWizardPageTwo.SelectFileMessageTitle"), //$NON-NLS-1$
						Messages.getString("AbstractTestuiWizardPageTwo.UnableToReadFileMessage")); //$NON-NLS-1$
					return;
				}
			}
			super.okPressed();
		}

		protected int getInputTextStyle()
		{
			return SWT.MULTI | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL;
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent)
		{
			// The blob area has no InputDialog text field, so the buttons are created here and
			// focus goes to the path field; createDialogArea has already run, so text exists.
			if (argumentInfo.getDataType().equals(FiberToASTypeMap.getASType("blob")))
			{
				// create OK and Cancel buttons by default
				createButton(parent, IDialogConstants.OK_ID,
					IDialogConstants.OK_LABEL, true);
				createButton(parent, IDialogConstants.CANCEL_ID,
					IDialogConstants.CANCEL_LABEL, false);
				text.setFocus();
			}
			else
			{
				super.createButtonsForButtonBar(parent);
			}
		}

		@Override
		protected void buttonPressed(int buttonId)
		{
			// Routes OK and Cancel directly for blobs instead of through InputDialog's handler,
			// which reads its own text field that the blob layout never creates.
			if (argumentInfo.getDataType().equals(FiberToASTypeMap.getASType("blob")))
			{
				if (IDialogConstants.OK_ID == buttonId)
				{
					okPressed();
				}
				else if (IDialogConstants.CANCEL_ID == buttonId)
				{
					cancelPressed();
				}
			}
			else
			{
				super.buttonPressed(buttonId);
			}
		}

		/**
		 * Three-column grid: a message spanning all columns, then a label, the path field preset
		 * to the argument's blob file name, and the Browse button.
		 */
		private Control createBlobDialogArea(Composite parent)
		{
			Composite composite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout(3, false);
			layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
			layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
			layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
			layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);

			composite.setLayout(layout);
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));
			applyDialogFont(composite);

			Label label_dialogMessage = new Label(composite, SWT.WRAP);
			label_dialogMessage.setText(Messages.getString("AbstractTestuiWizardPageTwo.SelectFileLabel")); //$NON-NLS-1$
			GridData data = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_CENTER);
			data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
			data.horizontalSpan = 3;
			label_dialogMessage.setLayoutData(data);
			label_dialogMessage.setFont(parent.getFont());

			Label label = new Label(composite, SWT.WRAP);
			label.setText(Messages.getString("AbstractTestuiWizardPageTwo.SelectFile")); //$NON-NLS-1$
			label.setFont(parent.getFont());

			text = new Text(composite, SWT.SINGLE | SWT.BORDER);
			text.setText(argumentInfo.getArgumentBlobFileName());
			GridData textData = new GridData(GridData.GRAB_VERTICAL
				| GridData.VERTICAL_ALIGN_CENTER);
			textData.widthHint = 300;
			text.setLayoutData(textData);

			browseButton = new Button(composite, SWT.NONE);
			browseButton.setText(Messages.getString("AbstractTestuiWizardPageTwo.Browse")); //$NON-NLS-1$
			browseButton.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					browseForFile();
				}
			});

			applyDialogFont(composite);

			return composite;
		}

		/**
		 * Starts in the project's absolute output folder from the active project settings; a
		 * chosen path is converted to the OS form, and cancelling leaves the field unchanged.
		 */
		private void browseForFile()
		{
			FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
			dialog
				.setFilterPath(DCRADUtility.getActiveProjectSettings()
					.get(ProjectConfigParams.ABSOLUTE_OUTPUT_FOLDER));
			String result = dialog.open();

			if (result != null)
				text.setText(new Path(result).toOSString());
		}

	}
	
	/*
	 * Content provider for the response tree
	 */
	private class CustomContentProvider implements ITreeContentProvider {

		/**
		 * Expects a non-null child list; getElements calls it on the root built by
		 * updateTreeResponseViewer, which always has one.
		 */
		public Object[] getChildren(Object parentElement)
		{
			return ((DataNode) parentElement).getChildNodes().toArray();
		}

		public Object getParent(Object element)
		{
			return null;
		}

		public boolean hasChildren(Object element)
		{
			if (((DataNode) element).getChildNodes() == null)
			{
				return false;
			}
			else
			{
			    if (((DataNode) element).getChildNodes().size() > 0)
				return true;
			    else
				return false;
			}
		}

		public Object[] getElements(Object inputElement)
		{
			return getChildren(inputElement);
		}

		public void dispose()
		{}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{}
	}
	
	private class TreeViewLinkSelectionListener implements Listener
	{

		public void handleEvent(Event event)
		{
			switchToTreeView();
		}
	}

	private class RawViewLinkSelectionListener implements Listener
	{
		public void handleEvent(Event event)
		{
			switchToRawView();
		}
	}
	
	/**
	 * A non-null exception shows its message, or empty text when it has none, in a 54 pixel error
	 * row and disables Test; null collapses the row and re-enables Test. Every validation result
	 * passes through here, so the button reflects only the latest check.
	 */
	protected void updateErrors(Exception e) {
		if (e != null) {
			final String message = e.getMessage();
			fMessage.setText(message == null ? "" : message); //$NON-NLS-1$
			fErrorCompositeGd.heightHint = 54;
			fErrorComposite.getParent().layout(true);
			fInvokeButton.setEnabled(false);
		} else {
			fErrorCompositeGd.heightHint = 0;
			fErrorComposite.getParent().layout(true);
			fMessage.getParent().layout(true);
			fInvokeButton.setEnabled(true);
		}
	}
	
	/**
	 * Runs model.invokeOperation off the UI thread and sends the outcome back to the view with
	 * display.asyncExec. A helper thread polls the progress monitor every 100 ms; if the user
	 * cancels first, it cancels the job and calls the view with a null model, which only
	 * re-enables Test.
	 */
	private class OperationInvokeJob extends WorkspaceJob {
		private final ITestuiModel model;
		private String invokeErrorMessage;
		private final IWorkbenchPage page;
		private final Display display;
		/**
		 * Set once the invocation returns; the watcher thread reads it to stop polling.
		 */
		private boolean isDone = false;
		public OperationInvokeJob(ITestuiModel model, IWorkbenchPage page, Display display) {
			super(Messages
					.getString("TestOperationView.invokeJob"));
			this.model = model;
			this.page = page;
			this.display = display;
		}
		public IStatus runInWorkspace(final IProgressMonitor monitor)
				throws CoreException {
			monitor.setTaskName(model.getOperation().getName());
			final Thread cancelThread = new Thread() {
				public void run() {
					try {
						while(!isDone && monitor != null && !monitor.isCanceled()){
							Thread.sleep(100);
						}
						// When cancellation came first, the running invocation is not interrupted,
						// but its later result is dropped because the monitor is cancelled.
						if (!isDone){ 
							cancel();
							final TestOperationView view = ((TestOperationView)page.findView(TestOperationView.VIEW_ID));
							if (view!= null)
							{
								display.asyncExec(new Runnable() {
									public void run() {
										if (view!=null)
											view.refreshResponse(null, null);
									}});
							}
						}
					} catch (InterruptedException e) {
						DCRADPlugin.log(e.getLocalizedMessage(), e);}
				}
			};
			try {
			    cancelThread.start();
			    model.invokeOperation(true, 0);
			} catch (InvocationException e) {
			    // Error text is the exception message, with any non-empty error response appended
			    // after a localized separator; introspection errors give only the message, and
			    // other exceptions are logged and fall back to toString when they have no message.
			    invokeErrorMessage = e.getMessage();
			    // Also check if we have an error response
			    if (!(StringUtils.isEmpty(e.getResponse()))) {
				invokeErrorMessage += Messages.getString("TestuiWizardDialog.InvocationErrorResponse") + //$NON-NLS-1$
				    e.getResponse();
			    }
			} catch (DataIntrospectionException e) {
			    invokeErrorMessage = e.getMessage();
			} catch (Exception e) {
			    DCRADPlugin.log(e.getLocalizedMessage(), e);
			    invokeErrorMessage = (e.getMessage() != null) ? e.getMessage() : e.toString();
			}
			// The view is looked up again because it may have been closed meanwhile; on success
			// invokeErrorMessage stays null, which refreshResponse reads as success.
			final TestOperationView view = ((TestOperationView)page.findView(TestOperationView.VIEW_ID));
			if (view!= null && !monitor.isCanceled()) {
				display.asyncExec(new Runnable() {
					public void run() {
						if (view!=null)
							view.refreshResponse(invokeErrorMessage, model);
					}
				});
			}
			// Set after the result is queued, so the watcher exits without cancelling.
			isDone = true;
			// Always reports OK; failures reach the user through refreshResponse rather than
			// through the job status.
			return Status.OK_STATUS;
		}
	}

}
