/*
 * Shows the progress and outcome of unit test runs in a workbench view. The view has a row of
 * counts with a progress bar, a tree of test classes and methods, and a table of parsed stack
 * frames for the selected failure. Result strings arrive through testResultDetails and are turned
 * into tree nodes by one shared TestResultHandler on the display thread. Those updates also switch
 * the toolbar, menu and keybinding actions on and off. Selecting a tree node parses its trace into
 * StackTraceData rows, and double-clicks open classes, methods or trace lines through the code
 * model. Most actions first resolve the workspace project, which is cached in
 * currentRunningEclipseProject and flagged by eclipseProjectInitialised.
 */
package com.adobe.flexbuilder.flexunitrunresults.ui.views;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.flexunit.ApplicationCreationUtil;
import com.adobe.flexbuilder.flexunit.FlexUnitConstants;
import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;
import com.adobe.flexbuilder.flexunit.util.FlexUnitLibraryUtil;
import com.adobe.flexbuilder.flexunit.wizard.internal.FlexUnitApplicationForCompilation;
import com.adobe.flexbuilder.flexunitrunresults.data.ITestResultListener;
import com.adobe.flexbuilder.flexunitrunresults.data.StackTraceData;
import com.adobe.flexbuilder.flexunitrunresults.data.TestClassData;
import com.adobe.flexbuilder.flexunitrunresults.data.TestMethodData;
import com.adobe.flexbuilder.flexunitrunresults.data.TestResultData;
import com.adobe.flexbuilder.flexunitrunresults.data.TestResultHandler;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitProgressBar;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitRerunLauncher;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.ui.asn.ASNUIBridge;
import com.adobe.flexbuilder.ui.asn.Messages;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The view registers itself as the plugin's result listener at the end of createPartControl.
 * Result strings therefore reach testResultDetails only after the part's controls and actions
 * exist.
 */
public class FlexUnitResultListView extends ViewPart implements ITestResultListener {
	/**
	 * These command ids get handlers in makeActions that delegate to the three rerun actions. Each
	 * keybinding is therefore enabled exactly when its action is.
	 */
	private static final String RERUN_LAST_COMMAND = "com.adobe.flexbuilder.flexunit.flexunitShortcut.rerunLast";
	private static final String RERUN_FAILED_COMMAND = "com.adobe.flexbuilder.flexunit.flexunitShortcut.rerunFailed";
	private static final String RERUN_SELECTED_COMMAND = "com.adobe.flexbuilder.flexunit.flexunitShortcut.rerunSelected";


	/**
	 * A single filter instance is added to the tree and removed from it by contentToggleAction.
	 * Reusing one object lets removeFilter find the instance that addFilter installed.
	 */
	private final FailuresOnlyFilter fFailuresOnlyFilter= new FailuresOnlyFilter();

	private Action paneChangeAction;

	private Action contentToggleAction;

	private Action nextFailureSelection;

	private Action prevFailureSelection;

	private Action resultViewDoubleClickAction;

	private Action stackTraceViewDoubleClickAction;

	private Action stopTestsAction;

	private SaveAction saveAction;

	private Action openSavedResultAction;

	private Action clearAllAction;

	/**
	 * The package-visible run actions are switched on and off by clearAllData,
	 * updateStartRunStatus, updateEndRunStatus, showFirstError and setResultsOpenStatusDetails, so
	 * their state follows the run lifecycle.
	 */
	Action runAllTests;

	Action runAllFailedTests;

	Action runSelectedTests;

	/**
	 * Created in createResultControls and released in dispose. It stays null when the edition
	 * check skips the result controls, and dispose checks for that.
	 */
	private Clipboard fClipboard;

	Action runAction;

	private Action refreshAction;

	Action launchDialogAction;

	/**
	 * Records whether the trace pane is visible. paneChangeAction flips it between bothPanes and
	 * onlyResultPane, and it starts with both panes shown.
	 */
	private int viewPaneStatus = bothPanes;

	private final static int bothPanes = 1;

	private final static int onlyResultPane = 2;

	/**
	 * Scope codes passed through rerunTests, getDetailsAndRunTheApplication and handleLaunch.
	 * allTests and onlyFailures go on to TestResultHandler.getMethodList, while selectedTests
	 * makes the view collect the tree selection itself.
	 */
	public final static int allTests = 1;

	public final static int onlyFailures = 2;

	public final static int selectedTests = 100;

	/**
	 * One zero-length array shared by every reset. The table model is always an array, whether it
	 * is empty or filled by fillStackTraceInfo.
	 */
	private final static StackTraceData[] EMPTY_STACK = new StackTraceData[0];

	/**
	 * Rows of the failure trace table. fillStackTraceInfo replaces the whole array; the content
	 * provider, both copy actions and the double-click navigation read it, the last by table
	 * selection index.
	 */
	private StackTraceData[] currentStackTraceInfo = EMPTY_STACK;

	private Composite progressBarComposite;

	private Composite statusStringComposite;

	private FlexUnitProgressBar fProgressBarNew;

	SashForm sashForm;

	private TableViewer resultDetailsTableViewer;

	/**
	 * The viewer's input is ignored and getElements returns the current field. After
	 * currentStackTraceInfo changes, a refresh of the table is enough and no new setInput is
	 * needed.
	 */
	private IStructuredContentProvider failureContentProvider= new IStructuredContentProvider() {
		public Object[] getElements(Object inputElement) {
			return currentStackTraceInfo;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

	};

	/**
	 * Every row gets the stack-frame image and the compact string of its StackTraceData. The
	 * column index is not used, which matches the single-column table.
	 */
	private ITableLabelProvider failureLabelProvider= new ITableLabelProvider() {

		public Image getColumnImage(Object element, int columnIndex) {
			return DebugUITools.getImage("IMG_OBJS_STACKFRAME");
		}

		public String getColumnText(Object element, int columnIndex) {

			if(element instanceof StackTraceData) {
				return ((StackTraceData)element).getCompactString();

			}else {
				return "";
			}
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
	};

	private TreeViewer testResultsTreeViewer;

	private Label totalStatusInfoLabel;

	private Label failiureStatusInfoLabel;

	private Label errorStatusInfoLabel;

	private Label ignoreStatusInfoLabel;

	/**
	 * Cleared by stopTestsAction, so result strings that arrive later are ignored. The next
	 * "Connect Start" in testResultDetails sets it again.
	 */
	private boolean shouldRunDetailsBeUpdated;

	String lastSelectedResultSaveFilePath;

	/**
	 * Starting folder of the open-results dialog. The user's home directory is used until a file
	 * has been chosen once.
	 */
	private String lastSelectedOpenResultFilePath;

	/**
	 * True when the last rerun request found nothing runnable. Each rerun action sets it to true
	 * before starting, getDetailsAndRunTheApplication recomputes it from the collected methods,
	 * and handleLaunch reads it to choose between launching and an information message.
	 */
	private boolean currentMethodsEmpty = true;

	/**
	 * Holds the loaded or streamed results, the class and method cursor, and the failure search
	 * state. It is created only in createPartControl and afterwards cleared in place, so the
	 * tree's input stays the same object.
	 */
	TestResultHandler currentResultDataHandler;

	/**
	 * True while the tree shows a file opened through openSavedResultAction. clearAllData and
	 * updateStartRunStatus reset it. dataFilePath holds that file's path and is emptied when a
	 * live run starts.
	 */
	boolean dataLoadedFromFile = false;

	String dataFilePath ="";

	/**
	 * Cached workspace project the results belong to; eclipseProjectInitialised marks it as
	 * resolved. Both are cleared whenever the result set changes, and
	 * initCurrentRunningEclipseProject fills them again on demand.
	 */
	IProject currentRunningEclipseProject = null;

	boolean eclipseProjectInitialised = false;

	/**
	 * Keeps the handler's class and method cursor in step with the tree selection and shows the
	 * selected method's trace. A class node sets method index -1 and empties the trace table.
	 */
	class ResultTreeSelectionListener implements SelectionListener {

		public void widgetDefaultSelected(SelectionEvent e) {

		}

		public void widgetSelected(SelectionEvent e) {
			TreeItem item = null;

			if(Platform.getOS().equals(Platform.OS_MACOSX))
			{
				// Quick hack for mac - not sure why 'e' is some random element
				TreeItem[] selection = testResultsTreeViewer.getTree().getSelection();
				if(selection.length > 0)
				{
					item = selection[0];
				}
			}
			else
			{
				item = (TreeItem) e.item;
			}

			// Nothing selected leaves item null, and the cursor and table are then left unchanged.
			if(item == null)
				return;

			String stackTrace = null;

			// Both indices default to -1. Data that is neither a class nor a method, and the
			// method slot of a class node, are passed on as no selection.
			int currentClassIndex = -1;
			int currentMethodIndex = -1;

			Object data = item.getData();

			if(data instanceof TestMethodData ) {
				currentMethodIndex = ((TestMethodData)data).getSelfIndexInTestClassData();
				currentClassIndex = ((TestMethodData)data).getParent().getSelfIndexinResultData();
				stackTrace = ((TestMethodData)data).getStackTrace();
			}else if(data instanceof TestClassData) {
				currentClassIndex = ((TestClassData)data).getSelfIndexinResultData();

			}

			setCurrentClassAndMethodIndices(currentClassIndex, currentMethodIndex);
			// Class nodes leave stackTrace null, and addDataToFailureViewTable turns that into an
			// empty table.
			addDataToFailureViewTable(stackTrace );
		}
	}

	private long lastTestFinishTime;

	private Composite failureComposite;

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.ViewPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {

		// Zero means there was no earlier result, so the first result of a run is reported with an
		// elapsed time of 0.
		lastTestFinishTime = 0;
		shouldRunDetailsBeUpdated = true;
		currentResultDataHandler = new TestResultHandler();

		Color white = PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_WHITE);

		// The full controls are built only when the edition check passes. Otherwise a message and
		// a link are shown, and the actions are still created and contributed to the bars but all
		// disabled.
		if(ASNUIBridge.areFlexBuilderProFeaturesEnabled(false))
		{
			createResultControls(parent, white);
		}
		else
		{
			parent.setLayout(new GridLayout(1, true));

			Label label = new Label(parent, 1);
			label.setText(Messages.getString("ASNUIBridge.thisFeatureRequiresFBPro")
					+ FlexUnitConstants.newLine
					+ FlexUnitConstants.newLine
					+ Messages.getString("ASNUIBridge.upgradeText"));

			Link link = new Link(parent, SWT.NONE);
			link.setText("<A>" + LocalizationUtil.localizeGoURL("http://www.adobe.com/go/flashbuilderpremium/") + "</A>");
			link.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Program.launch(LocalizationUtil.localizeGoURL("http://www.adobe.com/go/flashbuilderpremium/"));
				}
			});

			// makeActions must run before contributeToActionBars, because the latter adds the
			// action fields that makeActions fills.
			makeActions();
			contributeToActionBars();

			// disable all actions, the feature is not available
			paneChangeAction.setEnabled(false);
			contentToggleAction.setEnabled(false);
			nextFailureSelection.setEnabled(false);
			prevFailureSelection.setEnabled(false);
			resultViewDoubleClickAction.setEnabled(false);
			stackTraceViewDoubleClickAction.setEnabled(false);
			stopTestsAction.setEnabled(false);
			saveAction.setEnabled(false);
			openSavedResultAction.setEnabled(false);
			clearAllAction.setEnabled(false);
			runAllTests.setEnabled(false);
			runAllFailedTests.setEnabled(false);
			runSelectedTests.setEnabled(false);
			refreshAction.setEnabled(false);
			launchDialogAction.setEnabled(false);
			runAction.setEnabled(false);
		}

		// Registered in both branches after the actions exist, because handling result callbacks
		// enables and disables those actions.
		FlexUnitPlugin.getDefault().setTestResultListener(this);

		// Set Help for FlexUnit Result View
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.FlexUnitResultView");
	}

	/**
	 * The view's content with the Premium features, made after the edition check of
	 * createPartControl: the run status, the tree of results, the failure trace and the actions.
	 */
	private void createResultControls(Composite parent, Color white)
	{
		// The clipboard serves the two copy entries of the trace table's context menu.
		fClipboard = new Clipboard(parent.getDisplay());

		//create top parent
		Composite top1 = ControlCreationAssistant.createComposite(parent, SWT.NONE, null);
		GridData gridDataTop = new GridData();
		gridDataTop.grabExcessHorizontalSpace = true;
		gridDataTop.horizontalAlignment = GridData.FILL;
		GridLayout topLayOut = new GridLayout();
		topLayOut.verticalSpacing = 1;
		topLayOut.horizontalSpacing = 0;
		topLayOut.marginBottom = 0;
		topLayOut.marginTop = 0;
		topLayOut.marginHeight = 0;
		topLayOut.marginWidth = 0;
		top1.setLayout(topLayOut);
		top1.setLayoutData(gridDataTop);
		top1.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));

		//composite to house the panels for showing the run status of the tests.
		Composite statusComposite = new Composite(top1, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.makeColumnsEqualWidth =true;
		gridLayout.horizontalSpacing = 5;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;

		statusComposite.setLayout(gridLayout);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		statusComposite.setLayoutData(gridData);

		statusStringComposite = new Composite(statusComposite, SWT.NONE);
		GridLayout statusStringCompositeLayout = new GridLayout();
		statusStringCompositeLayout.numColumns = 4;
		statusStringCompositeLayout.makeColumnsEqualWidth =true;
		statusStringCompositeLayout.marginWidth = 0;
		statusStringCompositeLayout.marginHeight = 0;
		statusStringCompositeLayout.marginLeft=10;
		statusStringComposite.setLayout(statusStringCompositeLayout);
		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = SWT.CENTER;
		statusStringComposite.setLayoutData(gridData);

		// The labels start at zero. Later code only rewrites their text, so these label objects
		// last as long as the view.
		totalStatusInfoLabel =ControlCreationAssistant.createCompositeLabelForStatusBar(statusStringComposite,"Runs","0/0" );
		failiureStatusInfoLabel =ControlCreationAssistant.createCompositeLabelForStatusBar(statusStringComposite,"Failures","0" );
		errorStatusInfoLabel =ControlCreationAssistant.createCompositeLabelForStatusBar(statusStringComposite,"Errors","0" );
		ignoreStatusInfoLabel =ControlCreationAssistant.createCompositeLabelForStatusBar(statusStringComposite,"Ignores","0" );

		progressBarComposite = new Composite(statusComposite, SWT.NONE);
		GridLayout progressBarCompositeLayout = new GridLayout();
		progressBarCompositeLayout.numColumns = 1;
		progressBarCompositeLayout.verticalSpacing = 0;
		progressBarCompositeLayout.marginHeight = 0;
		progressBarCompositeLayout.marginWidth = 0;
		progressBarCompositeLayout.marginRight=10;
		progressBarComposite.setLayout(progressBarCompositeLayout);
		GridData gridData1 = new GridData();
		gridData1.grabExcessHorizontalSpace = true;
		gridData1.horizontalAlignment = GridData.FILL;
		progressBarComposite.setLayoutData(gridData1);

		fProgressBarNew= new FlexUnitProgressBar(progressBarComposite);
		fProgressBarNew.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		//created sash form for adding the two viewers
		sashForm = ControlCreationAssistant.createSashForm(ControlCreationAssistant.createComposite(top1, SWT.NONE, null), SWT.NONE, null, 258);

		// This SWT selection listener, not the viewer's selection events, moves the result cursor
		// and fills the trace table.
		testResultsTreeViewer = ControlCreationAssistant.createTreeViweer(sashForm, new ResultTreeSelectionListener(), white, null, 1049347);
		testResultsTreeViewer.setContentProvider(new ResultTreeContentProvider());
		testResultsTreeViewer.setLabelProvider(new DecoratingStyledCellLabelProvider(new ResultTreeLabelProvider(),null,null));

		// Later phases change this level again: 1 and then 3 when a run starts, and 2 when results
		// finish or are loaded from a file.
		testResultsTreeViewer.setAutoExpandLevel(3);

		// Create Failure Composite
		failureComposite = new Composite(sashForm, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 1;
		failureComposite.setLayout(layout);
		failureComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));

		Composite toolbarContainer = new Composite(failureComposite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 4;
		layout.marginWidth = 4;
		layout.horizontalSpacing = 4;
		layout.verticalSpacing = 1;
		toolbarContainer.setLayout(layout);
		toolbarContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Label detailImage = new Label(toolbarContainer, SWT.NONE);
		detailImage.setImage(DebugUITools.getImage("IMG_OBJS_STACKFRAME"));

		Label detailLabel = new Label(toolbarContainer, SWT.NONE);
		detailLabel.setText(FlexUnitMessages
				.getString("FlexUnitResultListView.FailureTraceLabel"));
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		detailLabel.setLayoutData(gd);

		resultDetailsTableViewer = ControlCreationAssistant.createTableViweer(failureComposite, null, white, null, SWT.FULL_SELECTION);
		resultDetailsTableViewer.getTable().setHeaderVisible(false);
		resultDetailsTableViewer.getTable().setLinesVisible(false);

		resultDetailsTableViewer.setContentProvider(failureContentProvider);
		resultDetailsTableViewer.setLabelProvider(failureLabelProvider);
		// Any non-null input will do, since the content provider reads currentStackTraceInfo
		// instead of its input.
		resultDetailsTableViewer.setInput(EMPTY_STACK);

		//added for the context sensitive help.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.flexunitrunresults.ui.viewer");

		// Actions are created first, then wired to double-clicks, the bars and the context menu,
		// all of which reference the action fields.
		makeActions();
		hookDoubleClickAction();
		contributeToActionBars();
		initContextMenu();


		// disable toolbar until tests are run
		prevFailureSelection.setEnabled(false);
		nextFailureSelection.setEnabled(false);
		stopTestsAction.setEnabled(false);
		saveAction.setEnabled(false);
		clearAllAction.setEnabled(false);
		runAllTests.setEnabled(false);
		runAllFailedTests.setEnabled(false);
		runSelectedTests.setEnabled(false);
		launchDialogAction.setEnabled(false);
		runAction.setEnabled(false);
	}


	private void initContextMenu()
	{
		// Removing all items each time the menu is shown rebuilds it on every opening.
		// handleMenuAboutToShow can then offer the copy entries based on the trace showing at that
		// moment.
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				FlexUnitResultListView.this.handleMenuAboutToShow(manager);
			}
		});

		// The context menu is attached only to the trace table, not to the result tree.
		Menu menu = menuMgr.createContextMenu(resultDetailsTableViewer.getTable());
		resultDetailsTableViewer.getTable().setMenu(menu);

	}

	private void handleMenuAboutToShow(IMenuManager manager)
	{
		// When the trace is empty the menu opens with no entries.
		if(currentStackTraceInfo != null && currentStackTraceInfo.length > 0)
		{
			Action copyStackTraceAction = new Action(FlexUnitMessages.getString("FailureTable.Stacktrace.ContextMenu.CopyLabel"))
			{
				public void run()
				{
					// Copy the first selected line
					fClipboard.setContents(new String[] { resultDetailsTableViewer.getTable().getSelection()[0].getText() },
							new Transfer[] { TextTransfer.getInstance() });
				}
			};

			manager.add(copyStackTraceAction);


			Action copyAllStackTraceAction = new Action(FlexUnitMessages.getString("FailureTable.Stacktrace.ContextMenu.CopyFullTraceLabel"))
			{
				// Builds the text from the model array rather than the table widget, writing one
				// compact string per row, each followed by FlexUnitConstants.newLine.
				public void run()
				{
					// Copy all lines here
					StringBuffer buf = new StringBuffer();
					for(StackTraceData stackTraceData : currentStackTraceInfo)
					{
						buf.append(stackTraceData.getCompactString());
						buf.append(FlexUnitConstants.newLine);
					}

					fClipboard.setContents(new String[] { buf.toString() },
							new Transfer[] { TextTransfer.getInstance() });
				}
			};

			manager.add(copyAllStackTraceAction);
		}
	}

	/**
	 * Splits a raw trace on newlines, drops blank lines and trims the rest, then rebuilds and
	 * refreshes the table. Example: "  a()[x/F.as:3]\n\n  b" yields the two entries
	 * "a()[x/F.as:3]" and "b". A null or whitespace-only trace yields an empty list, which clears
	 * the table.
	 */
	private void addDataToFailureViewTable(String tableData) {

		String[] tempTraceArray= new String[0];

		if(tableData!=null && tableData.trim().length()>0) {
			tempTraceArray = tableData.split("\n");
		}

		ArrayList<String> traceArray= new ArrayList<String>();

		int count = tempTraceArray.length;

		for(int index =0; index< count ; index++) {
			if(tempTraceArray[index].trim().length()!=0) {
				traceArray.add(tempTraceArray[index].trim());
			}
		}

		fillStackTraceInfo(traceArray);
		resultDetailsTableViewer.refresh();
	}

	/**
	 * Each line is parsed together with the running project's OS location, or with an empty string
	 * when no project is cached. StackTraceData receives that value as it is.
	 */
	private void fillStackTraceInfo(ArrayList<String> stackTraceInfo) {

		String currentProjectLocation = "";

		if(currentRunningEclipseProject != null) {
			currentProjectLocation = currentRunningEclipseProject.getLocation().toOSString();
		}

		int count = stackTraceInfo.size();
		currentStackTraceInfo = new StackTraceData[count];
		for(int index=0; index < count; index++)  {
			StackTraceData currentLineData = processStackTaceInfo(stackTraceInfo.get(index),currentProjectLocation );
			currentStackTraceInfo[index] = currentLineData;
		}
	}

	/**
	 * Parses one line of the form name()[path/File:line]. Example: for "at
	 * a.b::C/test()[C:\src\a\b\C.as:42]" the function name is "at a.b::C/test". The text between
	 * the character after "()" and "]" is "C:\src\a\b\C.as:42". Its last backslash splits off
	 * location "C:\src\a\b\" from "C.as:42", and the colon in that part gives fileName "C.as" and
	 * lineNumber "42".
	 */
	private StackTraceData processStackTaceInfo(String completeInfo, String projectLocation) {

		String functionName = "";
		String location = "";
		String fileName =  "";
		String lineNumber = "";

		int functionEndLocation= completeInfo.indexOf("()");

		// A line without "()" becomes the function name alone, with empty location, file and line.
		// The double-click action then finds an empty path and does nothing.
		if( functionEndLocation != -1) {
			functionName = completeInfo.substring(0,functionEndLocation);
			// Moves past "()". The substring below starts one character further, which skips the
			// opening bracket.
			functionEndLocation += 2;

			functionName = functionName.trim();
			int locationEndIndex = completeInfo.indexOf("]",functionEndLocation);
			if(locationEndIndex != -1) {
				String locationCompleteString =  completeInfo.substring(functionEndLocation+1,locationEndIndex);
				// Backslashes are tried first and forward slashes only when there are none, so
				// both path styles split at their last separator.
				int fileNameIndex = locationCompleteString.lastIndexOf("\\");
				if(fileNameIndex== -1) {
					fileNameIndex = locationCompleteString.lastIndexOf("/");
				}

				if(fileNameIndex != -1) {
					String fileNameWithLineNumber = locationCompleteString.substring(fileNameIndex + 1);
					int separatorPos =  fileNameWithLineNumber.indexOf(":");
					lineNumber = fileNameWithLineNumber.substring( separatorPos+ 1);
					fileName = fileNameWithLineNumber.substring(0,separatorPos);
					location = locationCompleteString.substring(0,fileNameIndex +1);
				}
			}

		} else {
			functionName = completeInfo;
		}

		return new StackTraceData(functionName,location,fileName, lineNumber,projectLocation);

	}

	private void contributeToActionBars()
	{
		IActionBars actionBars = getViewSite().getActionBars();
		fillLocalToolBar(actionBars.getToolBarManager());
		fillLocalMenuBar(actionBars.getMenuManager());
	}


	/**
	 * The toolbar gets navigation, the filter toggle, run, rerun-failed, stop and refresh. Save,
	 * open and clear go into the view menu built by fillLocalMenuBar.
	 */
	private void fillLocalToolBar(IToolBarManager toolBarManager)
	{
		toolBarManager.add(nextFailureSelection);
		toolBarManager.add(prevFailureSelection);
		toolBarManager.add(contentToggleAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(runAction);
		toolBarManager.add(runAllFailedTests);
		toolBarManager.add(stopTestsAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(refreshAction);
	}

	private void fillLocalMenuBar(IMenuManager viewMenuManager)
	{
		viewMenuManager.add(paneChangeAction);
		viewMenuManager.add(new Separator());
		viewMenuManager.add(saveAction);
		viewMenuManager.add(openSavedResultAction);
		viewMenuManager.add(new Separator());
		viewMenuManager.add(clearAllAction);
	}


	/**
	 * Builds every action the view uses and activates keybinding handlers for the three rerun
	 * commands. The anonymous actions read the view's fields when they run, not when they are
	 * built.
	 */
	private void makeActions()
	{
		paneChangeAction= new Action() {

			public void run()
			{
				// Maximising the tree hides the trace pane, and a null maximised control restores
				// both panes.
				if(viewPaneStatus == bothPanes )
				{
					sashForm.setMaximizedControl(testResultsTreeViewer.getTree());
					viewPaneStatus = onlyResultPane;
				}
				else
				{
					sashForm.setMaximizedControl( null);
					viewPaneStatus = bothPanes;
				}
			}
		};

		paneChangeAction.setText(FlexUnitMessages.getString("MenuBarText.paneToggling"));
		paneChangeAction.setToolTipText(FlexUnitMessages.getString("MenuBarToolTips.paneToggling"));
		paneChangeAction.setImageDescriptor(FlexImageDatabase.getDescriptor("icons/menubar/paneToggle.png"));

		// Checked means both panes are shown, which is the starting value of viewPaneStatus.
		if( viewPaneStatus == bothPanes)
			paneChangeAction.setChecked(true);
		else
			paneChangeAction.setChecked(false);


		contentToggleAction = new Action() {
			public void run()
			{
				// When checked, FailuresOnlyFilter hides passed nodes. In either case the first
				// failure is selected again so that the trace table matches the visible tree.
				if (isChecked())
					testResultsTreeViewer.addFilter(fFailuresOnlyFilter);
				else
					testResultsTreeViewer.removeFilter(fFailuresOnlyFilter);
				showFirstError();
			}
		};

		contentToggleAction.setText(FlexUnitMessages.getString("MenuBarText.resultDataToggling"));
		contentToggleAction.setToolTipText(FlexUnitMessages.getString("MenuBarToolTips.resultDataToggling"));
		contentToggleAction.setImageDescriptor(FlexImageDatabase.getDescriptor("icons/menubar/alltests.png"));
		contentToggleAction.setChecked(false);

		nextFailureSelection = new Action() {
			public void run() {
				// The cursor is saved before searching. When no next failure exists, it is written
				// back so a failed search leaves the handler where it was.
				int currentClassIndex = currentResultDataHandler.getCurrentClassIndex();
				int currentMethodIndex = currentResultDataHandler.getCurrentMethodIndexForTheSpecifiedClass(currentClassIndex);
				if(currentResultDataHandler.searchNextError()) {
					TestMethodData errorData = currentResultDataHandler.getSearchedError();
					updateErrorData(errorData);
				}else {
					setCurrentClassAndMethodIndices(currentClassIndex,currentMethodIndex);
				}
			}
		};

		nextFailureSelection.setText(FlexUnitMessages.getString("MenuBarText.showNextFailure"));
		nextFailureSelection.setToolTipText(FlexUnitMessages.getString("MenuBarToolTips.showNextFailure"));
		nextFailureSelection.setImageDescriptor(FlexImageDatabase.getDescriptor("icons/menubar/nextfailure.png"));

		prevFailureSelection = new Action() {
			public void run() {
				// Mirror of nextFailureSelection: the cursor is saved first and written back when
				// there is no earlier failure.
				int currentClassIndex = currentResultDataHandler.getCurrentClassIndex();
				int currentMethodIndex = currentResultDataHandler.getCurrentMethodIndexForTheSpecifiedClass(currentClassIndex);
				if(currentResultDataHandler.searchPreviousError()) {
					TestMethodData errorData = currentResultDataHandler.getSearchedError();
					updateErrorData(errorData);
				} else {
					setCurrentClassAndMethodIndices(currentClassIndex,currentMethodIndex);
				}
			}
		};


		prevFailureSelection.setText(FlexUnitMessages.getString("MenuBarText.showPrevFailure"));
		prevFailureSelection.setToolTipText(FlexUnitMessages.getString("MenuBarToolTips.showPrevFailure"));
		prevFailureSelection.setImageDescriptor(FlexImageDatabase.getDescriptor("icons/menubar/prevfailure.png"));

		stopTestsAction = new Action() {
			public void run() {
				// Does nothing unless a run is in progress, since only updateStartRunStatus
				// enables this action.
				if(stopTestsAction.isEnabled()) {
					// Result strings that arrive afterwards are ignored until a new run connects.
					shouldRunDetailsBeUpdated = false;
					stopTestsAction.setEnabled(false);
					// Passing true draws the progress bar as stopped with the counts reached so
					// far. The content description set next replaces the one updateEndRunStatus
					// writes.
					updateEndRunStatus(true);
					setContentDescription(FlexUnitMessages.getString("StatusBarLabelString.TestsStopperd"));
				}
			}
		};
		stopTestsAction.setText(FlexUnitMessages.getString("MenuBarText.stopTests"));
		stopTestsAction.setToolTipText(FlexUnitMessages.getString("MenuBarToolTips.stopTests"));
		stopTestsAction.setImageDescriptor(FlexImageDatabase.getDescriptor("stop"));
		stopTestsAction.setDisabledImageDescriptor(FlexImageDatabase.getDescriptor("stopDisabled"));

		saveAction = new SaveAction(this);
		saveAction.setText(FlexUnitMessages.getString("MenuBarText.save"));
		saveAction.setToolTipText(FlexUnitMessages.getString("MenuBarToolTips.save"));
		saveAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
				getImageDescriptor(ISharedImages.IMG_ETOOL_SAVE_EDIT));

		openSavedResultAction = new Action() {

			public void run()
			{
				FileDialog dialog = new FileDialog(sashForm.getParent().getShell(), SWT.OPEN);

				//set the default location for the file chooser dialog
				if(lastSelectedOpenResultFilePath == null)
				{
					dialog.setFilterPath(System.getProperty("user.home"));
				}
				else
				{
					dialog.setFilterPath(lastSelectedOpenResultFilePath);
				}

				// Set title of dialog
				dialog.setText(FlexUnitMessages.getString("FileBrowserMessages.selectFilePathToViewResult"));

				// If the file path is provided
				String selectedPath = dialog.open();
				// A cancelled dialog returns null, and nothing changes.
				if (selectedPath != null)
				{
					lastSelectedOpenResultFilePath = selectedPath;
					boolean canContinue = true;
					// Replacing results that are already shown needs the user's confirmation. With
					// an empty handler the file loads directly.
					if(!currentResultDataHandler.isEmpty() )
					{
						canContinue = false;
						String messageString = FlexUnitMessages.getString("ReportOpen.Message") ;
						if (MessageDialog.openConfirm(sashForm.getParent().getShell(), FlexUnitMessages.getString("ReportOpen.MessageTitle"),messageString))
						{
							canContinue = true;
						}
					}

					if(canContinue) // Continue if the results are not being displayed right now . Otherwise pick up user confirmation
					{
						// Clears the previous results, the project cache and the run actions
						// before parsing.
						clearAllData(); // clear previously loaded data
						testResultsTreeViewer.setAutoExpandLevel(2);

						//Logic for loading result from XML
						DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
						DocumentBuilder docBuilder;
						try {
							// do not resolve external entities of the loaded file
							docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
							docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							docBuilderFactory.setExpandEntityReferences(false);
							docBuilder = docBuilderFactory.newDocumentBuilder();
							Document doc = docBuilder.parse(new File(selectedPath));
							// Only documents whose root element is testrun are loaded. Anything
							// else produces a message, and the view stays cleared.
							if(!doc.getDocumentElement().getNodeName().equals("testrun"))
							{
								String specialMessage = FlexUnitMessages.format("ReportOpen.InvalidResultFileMessage1", new Object[] {selectedPath});
								showInvalidResultFileMessage(specialMessage, null);
							} else
							{
								doc.getDocumentElement().normalize();
								Element rootElement = doc.getDocumentElement();

								// The handler rebuilds its classes and methods from the root
								// element, and the view then records that its data came from this
								// file.
								currentResultDataHandler.loadXMLData(rootElement,selectedPath);
								dataLoadedFromFile = true;
								dataFilePath = selectedPath;

								// The project cache is reset and resolved quietly, without
								// messages, from the project name the file supplies, before the
								// tree receives the data.
								eclipseProjectInitialised = false;
								currentRunningEclipseProject = null;
								initCurrentRunningEclipseProject(false);	//eclipse project copy initialised
								// Setting the same handler object as input again makes the tree
								// re-read its content.
								testResultsTreeViewer.setInput(currentResultDataHandler);

								showFirstError(); //case where all tests are passed, error will not be shown
								setResultsOpenStatusDetails();
							}
						} catch (SAXException e) {
							String specialMessage = FlexUnitMessages.format("ReportOpen.InvalidResultFileMessage2", new Object[] {selectedPath});
							showInvalidResultFileMessage(specialMessage, e.getLocalizedMessage());
						} catch (IOException e) {
							String specialMessage = FlexUnitMessages.format("ReportOpen.InvalidResultFileMessage2", new Object[] {selectedPath});
							showInvalidResultFileMessage(specialMessage, e.getLocalizedMessage());
						} catch (ParserConfigurationException e) {
							String specialMessage = FlexUnitMessages.format("ReportOpen.InvalidResultFileMessage2", new Object[] {selectedPath});
							showInvalidResultFileMessage(specialMessage, e.getLocalizedMessage());
						}
					}
				}
			}
		};

		openSavedResultAction.setText(FlexUnitMessages.getString("MenuBarText.openSavedResult"));
		openSavedResultAction.setToolTipText(FlexUnitMessages.getString("MenuBarToolTips.openSavedResult"));
		openSavedResultAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().
				getImageDescriptor(ISharedImages.IMG_OBJ_FOLDER));


		runAllTests = new Action() {

			public void run() {
				// Each rerun action sets currentMethodsEmpty to true and then calls rerunTests
				// with its own scope code.
				currentMethodsEmpty = true;
				rerunTests(allTests);
			}
		};

		runAllTests.setActionDefinitionId(RERUN_LAST_COMMAND);
		runAllTests.setText(FlexUnitMessages.getString("MenuBarText.runAllTests"));
		runAllTests.setToolTipText(FlexUnitMessages.getString("MenuBarToolTips.runAllTests"));
		runAllTests.setImageDescriptor(FlexImageDatabase.getDescriptor("icons/menubar/runAllTests.png"));

		// Register executable handler for keybinding
		IHandlerService handlerService = getSite().getWorkbenchWindow().getService(IHandlerService.class);
		IHandler handler = new AbstractHandler() {
			public Object execute(ExecutionEvent event) throws ExecutionException {
				runAllTests.run();
				return null;
			}

			public boolean isEnabled() {
				return runAllTests.isEnabled();
			}
		};

		handlerService.activateHandler(RERUN_LAST_COMMAND, handler);

		runAllFailedTests = new Action(){

			public void run() {
				currentMethodsEmpty = true;
				rerunTests(onlyFailures);
			}
		};
		runAllFailedTests.setActionDefinitionId(RERUN_FAILED_COMMAND);
		runAllFailedTests.setText(FlexUnitMessages.getString("MenuBarText.runAllFailedTests"));
		runAllFailedTests.setToolTipText(FlexUnitMessages.getString("MenuBarToolTips.runAllFailedTests"));
		runAllFailedTests.setImageDescriptor(FlexImageDatabase.getDescriptor("icons/menubar/runAllFailedTests.png"));

		// Register executable handler for keybinding
		handler = new AbstractHandler() {
			public Object execute(ExecutionEvent event) throws ExecutionException {
				runAllFailedTests.run();
				return null;
			}

			public boolean isEnabled() {
				return runAllFailedTests.isEnabled();
			}
		};

		handlerService.activateHandler(RERUN_FAILED_COMMAND, handler);

		runSelectedTests = new Action(){
			public void run() {
				currentMethodsEmpty = true;
				rerunTests(selectedTests);
			}
		};

		runSelectedTests.setActionDefinitionId(RERUN_SELECTED_COMMAND);
		runSelectedTests.setText(FlexUnitMessages.getString("MenuBarText.runSelectedTests"));
		runSelectedTests.setToolTipText(FlexUnitMessages.getString("MenuBarToolTips.runSelectedTests"));
		runSelectedTests.setImageDescriptor(FlexImageDatabase.getDescriptor("icons/menubar/runSelectedTests.png"));

		// Register executable handler for keybinding
		handler = new AbstractHandler() {
			public Object execute(ExecutionEvent event) throws ExecutionException {
				runSelectedTests.run();
				return null;
			}

			public boolean isEnabled() {
				return runSelectedTests.isEnabled();
			}
		};

		handlerService.activateHandler(RERUN_SELECTED_COMMAND, handler);


		clearAllAction = new Action() {
			public void run() {
				clearAllData();
			}
		};
		clearAllAction.setText(FlexUnitMessages.getString("MenuBarText.clearAll"));
		clearAllAction.setToolTipText(FlexUnitMessages.getString("MenuBarToolTips.clearAll"));
		clearAllAction.setImageDescriptor(DebugUITools.getImageDescriptor("IMG_LCL_REMOVE"));

		stackTraceViewDoubleClickAction = new Action() {

			public void run() {

				// getSelectionIndex returns -1 when no row is selected. The bound check also
				// guards against a stale index after the trace array was replaced.
				int currentSelectionIndex = resultDetailsTableViewer.getTable().getSelectionIndex();
				if((currentSelectionIndex!=-1) && currentSelectionIndex < currentStackTraceInfo.length) {

					StackTraceData currentData = currentStackTraceInfo[currentSelectionIndex];
					// location ends with its separator, so appending fileName gives the full path.
					// Both parts are empty when the line had no bracketed location.
					String locationString = currentData.getLocation()+currentData.getFileName();

					if(locationString.length()!=0) {
						IWorkspace workspace = null;
						IFile[] files = null;
						com.adobe.flexbuilder.codemodel.project.IProject codeModelProject = null;
						IPath sourcePath = new Path(locationString);
						// Resolves the running project and loads it into the code model without
						// messages. A null result skips straight to the not-found message.
						codeModelProject = getCodeModelProject(false);
						if(codeModelProject != null)
						{
							com.adobe.flexbuilder.codemodel.project.IProject projectForFile = null;
							synchronized(CMFactory.getLockObject())
							{
								// If the code model knows a project that contains the path, that
								// project must be open. Otherwise the projects from
								// FlexProjectManager are scanned with getFile, and if none returns
								// a file, the running project itself must contain the path.
								projectForFile = CMFactory.getManager().getProjectForFile(sourcePath);
								if(projectForFile != null)
								{
									IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectForFile.getSpecification().getProjectName());
									if(!project.isOpen())
									{
										codeModelProject = null;
									}
								}
								else // if the file is not in this project
								{
									IFlexProject[] tempList= FlexProjectManager.getFlexProjects();
									int flexProjectListcount = tempList.length;
									boolean projectFound = false;
									for(int index=0; !projectFound && index< flexProjectListcount; index++) {
										try {
											IFile file = tempList[index].getFile(sourcePath);
											if(file!=null) {
												projectFound=true;
											}
										} catch (CoreException e) {
											FlexUnitPlugin.log(e.getMessage(), e);
										}

									}
									if(!projectFound)
									{
										if(!currentRunningEclipseProject.exists(sourcePath))
										{
											codeModelProject = null;
										}
									}
								}
							}
						}

						if(codeModelProject != null) {
							workspace = ResourcesPlugin.getWorkspace();
							// findFilesForLocation maps the absolute path to workspace files, and
							// only the first match is opened.
							files = workspace.getRoot().findFilesForLocation(new Path(locationString));
							if(files.length ==0) {
								showMessage(FlexUnitMessages.format("Messages.stackTraceSourceNavigationFileNotFound", new Object[]{locationString}));
							}else {

								EditorUtility.openIFileInEditor(files[0]);
								// Trace line numbers count from 1 while document lines count from
								// 0, hence the subtraction before highlighting.
								int lineNumber = Integer.parseInt(currentData.getLineNumber());
								highlightInCurrentEditor(lineNumber-1);
							}
						} else {
							showMessage(FlexUnitMessages.format("Messages.stackTraceSourceNavigationFileNotFound", new Object[]{locationString}));
						}
					}

				}
			}
		};


		// Acts on the first tree selection: a class node opens its class, and a method node opens
		// the method by class and method name. Any other node, such as the run root, leaves type
		// at 0 and does nothing.
		resultViewDoubleClickAction = new Action() {

			public void run() {

				String className="";
				String methodName="";
				ISelection currentSelection = testResultsTreeViewer.getSelection();
				TreeSelection currentTreeSelection  = (TreeSelection) currentSelection;
				Object currentSelectedElement =  currentTreeSelection.getFirstElement();
				int type = 0;
				if(currentSelectedElement instanceof TestMethodData) {
					className = ((TestMethodData)currentSelectedElement).getClassName();
					methodName = ((TestMethodData)currentSelectedElement).getMethodName();
					type =2;

				}
				else if(currentSelectedElement instanceof TestClassData) {
					className = ((TestClassData)currentSelectedElement).getCompleteClassName();
					type = 1;

				}

				if(type==1) {
					openClassInEditor(className);

				} else if(type==2) {
					openMethodInEditor(className,methodName );
				}
			}
		};

		refreshAction = new Action()
		{
			public void run()
			{
				// Collects the workspace projects accepted by FlexProjectManager.filterProjects.
				// When there are none, an information dialog is shown instead of the selection
				// dialog.
				ArrayList<IProject> validProjectList = new ArrayList<IProject>();
				IProject projects[] = FlexProjectManager.filterProjects(ResourcesPlugin.getWorkspace().getRoot().getProjects());
				for (IProject project : projects)
				{
					validProjectList.add(project);
				}

				if (validProjectList.size() == 0)
				{
					MessageDialog.openInformation(getSite().getShell(),
							FlexUnitMessages.getString("FlexUnit.RefreshDialog.DialogTitle"),
							FlexUnitMessages.getString("FlexUnit.RefreshDialog.InfoMassageDialog.description"));
				}

				else
				{
					final RefreshProjectSelectionDialog  dialog = new RefreshProjectSelectionDialog(getSite().getShell(), validProjectList);
					// create() builds the dialog's controls so the table and OK button exist
					// before open(). OK starts enabled only if the table already has a selection,
					// and the listener enables it on the first selection change.
					dialog.create();
					ISelection selection = dialog.getTableViewer().getSelection();

					if((selection!=null)&& !selection.isEmpty() )
					{
						dialog.getOkButton().setEnabled(true);
					}
					else
					{
						dialog.getOkButton().setEnabled(false);
					}
					dialog.getTableViewer().addSelectionChangedListener(new ISelectionChangedListener()
					{
						public void selectionChanged(SelectionChangedEvent event)
						{
							if(event.getSource()!= null) {
								dialog.getOkButton().setEnabled(true);
							}
						}
					});

					//Sets the Refresh button text
					dialog.getOkButton().setText(FlexUnitMessages.getString("FlexUnit.RefreshDialog.RefreshButtonLabel"));

					// Only the first selected project is used. Its build path is updated, and for
					// a non-library project the qualified names of all test case and suite classes
					// are collected under the code model lock.
					if(dialog.open() == Window.OK)
					{
						boolean selectedProjectIsLibraryProject = false;
						Object[] result = dialog.getResult();
						if (result != null && result.length > 0 && result[0] instanceof IProject)
						{
							ArrayList<String> classQualifiedNames = new  ArrayList<String>();
							IProject selectedProject = (IProject) result[0];



							FlexUnitLibraryUtil.updateBuildPath(selectedProject);

							if(FlexProjectManager.getActionScriptOrFlexProject(selectedProject) instanceof IFlexLibraryProject)
							{
								selectedProjectIsLibraryProject = true;
							}

							if (!selectedProjectIsLibraryProject )
							{
								HashMap<String, HashSet<IClassDefinition>> hashMap = FlexUnitLibraryUtil.getAllCodeModelTestCaseAndTestSuiteClasses(selectedProject);
								for (HashSet<IClassDefinition> set : hashMap.values())
								{
									for(IClassDefinition testClass : set)
									{
										String classQualifiedName = null;
										synchronized(CMFactory.getLockObject())
										{
											classQualifiedName = testClass.getQualifiedName();
										}
										classQualifiedNames.add(classQualifiedName);
									}

								}
							}
							if (!selectedProjectIsLibraryProject)
							{
								// The collected names are handed to createNewCompilerApplication
								// for the selected non-library project.
								FlexUnitApplicationForCompilation.createNewCompilerApplication(classQualifiedNames.toArray(new String[0]), FlexProjectManager.getActionScriptOrFlexProject(selectedProject));
							}

							// The application for the last run configuration is recreated only
							// when the last build-path refresh changed the SDK.
							if(FlexUnitLibraryUtil.didLastRefreshChangedSDK())
							{
								ApplicationCreationUtil.
								createApplicationForLastRunConfiguration(FlexProjectManager.getActionScriptOrFlexProject(selectedProject));
							}
						}
					}
				}
			}
		};

		refreshAction.setToolTipText(FlexUnitMessages.getString("MenuBarToolTips.refreshCompilerApplication"));
		refreshAction.setImageDescriptor(FlexImageDatabase.getDescriptor("icons/menubar/refresh.gif"));

		launchDialogAction = new Action() {
			public void run() {
				// The project is resolved with messages, and the launch dialog opens in the
				// preferred launch mode only when that succeeds.
				boolean isProjectInitialized = initCurrentRunningEclipseProject(true);
				if(isProjectInitialized)
				{
					IActionScriptProject actionScriptProject = FlexProjectManager.getActionScriptOrFlexProject(currentRunningEclipseProject);

					if (actionScriptProject != null)
					{
						String modeOfRun = FlexUnitUtil.getPreferenceConfiguredFlexUnitLaunchMode();
						FlexUnitUtil.launchApplicationRunDialog(actionScriptProject, modeOfRun);
					}
				}
			}
		};


		launchDialogAction.setToolTipText(FlexUnitMessages.getString("MenuBarToolTips.launchRunDialog"));
		launchDialogAction.setText(FlexUnitMessages.getString("MenuBarToolTips.launchRunDialog"));
		launchDialogAction.setImageDescriptor(FlexImageDatabase.getDescriptor("icons/flexunit.png"));
		runAction = new RunAction(this);
		runAction.setText(FlexUnitMessages.getString("MenuBarText.runTests"));
		runAction.setToolTipText(FlexUnitMessages.getString("MenuBarText.runTests"));
		runAction.setImageDescriptor(FlexImageDatabase.getDescriptor("icons/menubar/runAllTests.png"));

	}


	/**
	 * Returns the view to its empty state. It clears the project cache and disables the
	 * run-dependent actions, resets the counts and description, and empties the handler in place.
	 * It also empties the trace table and resets the progress bar. Called by clearAllAction,
	 * before a file is opened and on each "Connect Start".
	 */
	private void clearAllData() {
		eclipseProjectInitialised = false;
		currentRunningEclipseProject = null;

		//disbale all applicable toolbar items
		prevFailureSelection.setEnabled(false);
		nextFailureSelection.setEnabled(false);
		stopTestsAction.setEnabled(false);
		saveAction.setEnabled(false);
		clearAllAction.setEnabled(false);
		runAllTests.setEnabled(false);
		runAllFailedTests.setEnabled(false);
		runSelectedTests.setEnabled(false);
		launchDialogAction.setEnabled(false);
		runAction.setEnabled(false);

		setContentDescription("");
		totalStatusInfoLabel.setText("0/0");
		failiureStatusInfoLabel.setText("0");
		errorStatusInfoLabel.setText("0");
		ignoreStatusInfoLabel.setText("0");
		currentResultDataHandler.clearCurrentData();
		testResultsTreeViewer.setInput(currentResultDataHandler);
		currentStackTraceInfo = EMPTY_STACK;
		resultDetailsTableViewer.refresh();

		//clear status details
		resetProgressBar();
		if(dataLoadedFromFile) {
			dataLoadedFromFile = false;
		}
	}

	private void showInvalidResultFileMessage(String specialMessage, String additionalMessage) {
		String messageString = "";
		messageString = specialMessage;
		if(additionalMessage != null)
		{
			// The exception text, when present, is separated from the main message by a blank
			// line.
			messageString = messageString + FlexUnitConstants.newLine + FlexUnitConstants.newLine;
			messageString = messageString + additionalMessage;
		}
		showMessage(messageString);
	}

	//for highlighting the stack trace in the corresponding open file.
	private void highlightInCurrentEditor(int lineNumber) {

		// Selects the given zero-based line in the active editor without its delimiter. Example:
		// for the line text "foo();\r\n" starting at offset 120, the selection starts at 120 with
		// length 6, the index of the delimiter.
		IFlexEditor currentEditor = EditorUtility.getActiveEditor();
		if(currentEditor!=null) {
			IDocument document = currentEditor.getCurrentActiveDocument();
			if(document!=null) {
				try {
					int startOffset = document.getLineOffset(lineNumber);
					int highLightLength = document.getLineLength(lineNumber);
					String currentLineStrng = document.get(startOffset, highLightLength);
					String deliminter = document.getLineDelimiter(lineNumber);

					int lastIndex =  currentLineStrng.lastIndexOf(deliminter);
					currentEditor.selectAndRevealInCodeView(startOffset, lastIndex);

				} catch (BadLocationException e) {
					FlexUnitPlugin.log(e.getMessage(), e);
				}
			}

		}
	}

	private void displayClassNotFoundMessage(String className) {
		showMessage(FlexUnitMessages.format("Messages.classCouldNotBeFoundInProject", new Object[] {currentRunningEclipseProject.getName(), className}));
	}

	private void displayMethodNotFoundMessage(String className, String methodName) {
		showMessage(FlexUnitMessages.format("Messages.methodCouldNotBeFoundInProject", new Object[] {currentRunningEclipseProject.getName(), methodName, className}));
	}

	/**
	 * Resolves the running project, showing messages only when asked, and loads it into the code
	 * model. It returns the matching code model project, or null when no project is resolved.
	 */
	com.adobe.flexbuilder.codemodel.project.IProject getCodeModelProject(boolean messageNeeded)
	{
		com.adobe.flexbuilder.codemodel.project.IProject cmProject = null;
		initCurrentRunningEclipseProject(messageNeeded);
		if(currentRunningEclipseProject!=null) {
			//load the project in the code model
			CMLoadServiceProvider.getLoadService().loadProject(currentRunningEclipseProject, new Shell(65664));
			synchronized(CMFactory.getLockObject())
			{
				cmProject = CMFactory.getManager().getProjectFor(currentRunningEclipseProject);
			}
		}
		return cmProject;
	}

	private void openClassInEditor(String className) {

		String sourceFile = null;

		IClassDefinition theClass = null;
		com.adobe.flexbuilder.codemodel.project.IProject cmProject = getCodeModelProject(true);

		synchronized(CMFactory.getLockObject())
		{
			// A class missing from the className index shows a message and drops the project
			// cache, so the next lookup resolves the project again.
			if(cmProject != null) {

				IClassNameIndex classNameIndex = (IClassNameIndex) cmProject.getIndex("className");
				theClass = classNameIndex.getByQualifiedName(className);
				if(theClass != null)
				{
					sourceFile = theClass.getContainingSourceFilePath(cmProject.getCompilerProject());
				} else
				{
					displayClassNotFoundMessage(className);

					// Need to reset the project
					currentRunningEclipseProject = null;
					eclipseProjectInitialised = false;
				}
			}
		}

		if(sourceFile != null) {
			EditorUtility.openEditorForFilePath(sourceFile, 0, 0);
			ASDefinition definition = null;
			synchronized(CMFactory.getLockObject())
			{
				definition =new ASDefinition(theClass);
			}
			// The definition is built under the lock and opened after leaving it.
			LookupManager.openDefinitionInEditor(definition);
		}
	}

	private void openMethodInEditor(String className, String methodName) {
		//get the class
		IClassDefinition theClass = null;
		com.adobe.flexbuilder.codemodel.project.IProject cmProject = getCodeModelProject(true);

		String sourceFile = null;
		IDefinition def;
		synchronized(CMFactory.getLockObject())
		{
			if(cmProject != null) {
				IClassNameIndex classNameIndex =(IClassNameIndex) cmProject.getIndex("className");
				theClass = classNameIndex.getByQualifiedName(className);
				if(theClass != null)
				{
					sourceFile = theClass.getContainingSourceFilePath(cmProject.getCompilerProject());
				}

				// Unlike openClassInEditor, a class found without a source file path also counts
				// as not found.
				if(theClass == null || sourceFile == null)
				{
					displayClassNotFoundMessage(className);

					// Need to reset the project
					currentRunningEclipseProject = null;
					eclipseProjectInitialised = false;
				}
			}
		}

		if(sourceFile != null) {
			EditorUtility.openEditorForFilePath(sourceFile, 0 ,0);
			//get the function definition
			synchronized(CMFactory.getLockObject())
			{
				// Only public functions declared directly on the class match; any other method
				// leads to the not-found message.
				def = getFunctionMemberDefenition(theClass,methodName);
				if(def != null) {
					LookupManager.openDefinitionInEditor(new ASDefinition(def));
				}
				else
				{
					displayMethodNotFoundMessage(className, methodName);
				}
			}
		}
	}

	/**
	 * Looks up by name a public function that is an immediate member of theClass, against the
	 * compiler project that owns theClass. Callers hold the CMFactory lock.
	 */
	private IDefinition getFunctionMemberDefenition(IClassDefinition theClass, String functionName) {
		ASDefinitionFilter.AccessValue accessRule = ASDefinitionFilter.AccessValue.PUBLIC;
		// create a filter to specify the desired selectors
		ASDefinitionFilter filter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.FUNCTIONS, ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS, accessRule, theClass);
		// specify the name to retrieve and look it up
		return MemberedDefinitionUtils.getMemberByName(theClass, CMFactory.getManager().getCompilerProjectForDefinition(theClass), functionName, filter);
	}


	/**
	 * create double Click actions
	 */
	private void hookDoubleClickAction() {
		testResultsTreeViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event)
			{
				resultViewDoubleClickAction.run();
			}
		});
		resultDetailsTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {

				stackTraceViewDoubleClickAction.run();
			}
		});
	}

	private void showMessage(String message)
	{
		MessageDialog.openInformation(
				sashForm.getParent().getShell(),
				FlexUnitMessages.getString("FlexUnit.MessagesHeading"),
				message);
	}

	/**
	 * All work is posted with asyncExec so that widget updates run on the display thread, in the
	 * order the strings were posted.
	 */
	public void testResultDetails(final String currentResult) {

		Runnable updateTask = new Runnable(){
			public void run() {
				// "Connect Start" opens a new session: updates are enabled again even after a
				// stop, and the view is cleared.
				if(currentResult.equals("Connect Start"))
				{
					shouldRunDetailsBeUpdated = true;
					clearAllData();
				}
				else if(shouldRunDetailsBeUpdated)
				{
					long currentTime = System.currentTimeMillis();
					long elapsedTime = 0;
					// Elapsed time is the gap since the previous result. Example: results at 1000
					// ms and 1250 ms give 0 for the first and 250 for the second.
					// updateEndRunStatus resets the timestamp to zero for the next run.
					if(lastTestFinishTime == 0)
					{
						elapsedTime = 0;
					}
					else
					{
						elapsedTime = currentTime - lastTestFinishTime;
					}

					lastTestFinishTime = currentTime;

					TestMethodData currentElement =  currentResultDataHandler.processCurrentResult(currentResult, elapsedTime);
					// A string that yields no method element still refreshes the counts and
					// progress bar.
					if(currentElement == null) {
						updateProgress();
						return;
					}

					// When the test run is finished, we get status 5; status 4 starts a run
					if(currentElement.getStatus() == 5)
					{
						updateEndRunStatus(false);
					}
					else if(currentElement.getStatus() == 4)
					{
						testResultsTreeViewer.setAutoExpandLevel(3);
						testResultsTreeViewer.setInput(currentResultDataHandler);
						// Scrolls the tree back to the top for the new run.
						testResultsTreeViewer.getTree().getVerticalBar().setSelection(testResultsTreeViewer.getTree().getVerticalBar().getMinimum());
						updateStartRunStatus();
					}
					else
					{
						TestClassData testClassData = currentElement.getParent();
						TestResultData testResultData = testClassData.getParent();
						// isOld marks nodes already in the tree. For an old class with an old
						// method, only the method, class and root are relabelled. A new method
						// under an old class is added to it. A new class is added under the root
						// together with its method.
						if(testClassData.isOld) {
							if(currentElement.isold) {
								testResultsTreeViewer.update(currentElement,null);
								testResultsTreeViewer.update(testClassData,null);
								testResultsTreeViewer.update(testResultData,null);

							} else {
								testResultsTreeViewer.add(testClassData,currentElement);
								testResultsTreeViewer.update(testClassData,null);
								testResultsTreeViewer.update(testResultData,null);
								testResultsTreeViewer.expandAll();

							}
						} else {
							testResultsTreeViewer.add(testResultData, testClassData);
							testResultsTreeViewer.add(testClassData, currentElement);
							testResultsTreeViewer.update(testResultData, null);
							testResultsTreeViewer.expandAll();
						}

						updateProgress();
					}
				}}};

				getDisplay().asyncExec(updateTask);
	}


	/**
	 * Prepares for a live run: clears the project cache and file state, shows the view and zeroes
	 * the counts against the handler's total. Stop becomes enabled, while save, open, clear and
	 * every run action are disabled.
	 */
	private void updateStartRunStatus() {
		FlexUnitUtil.updateRunStatusToRunning();
		eclipseProjectInitialised = false;
		currentRunningEclipseProject = null;
		if(dataLoadedFromFile) {
			dataLoadedFromFile = false;
		}
		dataFilePath = "";
		setContentDescription(FlexUnitMessages.getString("StatusBarLabelString.Ruuning"));
		FlexUnitUtil.showFlexUnitResultView();


		testResultsTreeViewer.setAutoExpandLevel(1);

		currentStackTraceInfo = EMPTY_STACK;

		testResultsTreeViewer.setAutoExpandLevel(3);
		// Nothing is done yet at the start, so the label reads 0 out of the handler's total.
		String totalCount = String.valueOf(currentResultDataHandler.getTotalTestCount());
		int totalDone =0;

		String totalStatusString = totalDone + "/" + totalCount;

		totalStatusInfoLabel.setText(totalStatusString);
		failiureStatusInfoLabel.setText("0");
		errorStatusInfoLabel.setText("0");
		ignoreStatusInfoLabel.setText("0");

		resetProgressBar();
		prevFailureSelection.setEnabled(false);
		nextFailureSelection.setEnabled(false);

		//disable other toolbar buttons
		stopTestsAction.setEnabled(true);
		saveAction.setEnabled(false);
		openSavedResultAction.setEnabled(false);
		clearAllAction.setEnabled(false);

		runAllTests.setEnabled(false);
		runAllFailedTests.setEnabled(false);
		runSelectedTests.setEnabled(false);
		launchDialogAction.setEnabled(false);
		runAction.setEnabled(false);
	}

	/**
	 * Finishes a run, either normally or through stop. It re-enables save, open, clear and the
	 * rerun actions, leaving failed-only rerun to showFirstError, and resolves the project with
	 * messages. It then shows the tree to depth 2 with the first failure selected.
	 */
	private void updateEndRunStatus(boolean stopped)
	{
		FlexUnitUtil.updateRunStatusToNotRunning();
		lastTestFinishTime = 0;
		setContentDescription(FlexUnitMessages.getString("StatusBarLabelString.TestsOver"));
		if(stopped)
		{
			updateStoppedStatusInProgressBar();
		}
		stopTestsAction.setEnabled(false);

		//add toolbar button stuff
		saveAction.setEnabled(true);
		openSavedResultAction.setEnabled(true);
		clearAllAction.setEnabled(true);
		runAllTests.setEnabled(true);
		launchDialogAction.setEnabled(true);
		runSelectedTests.setEnabled(true);
		runAction.setEnabled(true);


		//code for finding the project
		initCurrentRunningEclipseProject(true);

		if(currentRunningEclipseProject!=null) {
			eclipseProjectInitialised = true;
		}

		//To show the first error on completion of tests
		testResultsTreeViewer.collapseAll();
		testResultsTreeViewer.expandToLevel(2);

		showFirstError();

		String projectPath= "";
		if(currentRunningEclipseProject!= null)
		{
			projectPath =  currentRunningEclipseProject.getName();
		}

		// Makes the counts composite lay out again with the new label text.
		if(statusStringComposite!=null) {
			statusStringComposite.layout(true,true);
		}

		// Passes the project name, or an empty string when no project resolved, to the launcher
		// that ends processes started from that project.
		FlexUnitRerunLauncher.killProcessesStartedFromTheCurrentProject(projectPath);
	}

	private void updateProgress() {

		updateCountDetails(true);
	}

	/**
	 * reveal expands the tree down to the node. The selection is then set with reveal on, and the
	 * trace table is filled from that method's trace.
	 */
	private void updateErrorData(TestMethodData errorMethod) {
		testResultsTreeViewer.reveal(errorMethod);
		testResultsTreeViewer.setSelection(new StructuredSelection(errorMethod), true);
		addDataToFailureViewTable(errorMethod.getStackTrace());
	}

	/**
	 * Sets the cursor to no selection and searches from the start. A found failure enables failure
	 * navigation and failed-only rerun and selects it. Otherwise failed-only rerun is disabled and
	 * the navigation buttons keep their state.
	 */
	private void showFirstError() {

		testResultsTreeViewer.setAutoExpandLevel(2);
		currentResultDataHandler.setCurrentMethodIndexForTheSpecifiedClass(-1, -1);
		if(currentResultDataHandler.searchFirstError()) {
			runAllFailedTests.setEnabled(true);
			prevFailureSelection.setEnabled(true);
			nextFailureSelection.setEnabled(true);
			TestMethodData firstErrorData = currentResultDataHandler.getSearchedError();
			updateErrorData(firstErrorData);
		} else {
			runAllFailedTests.setEnabled(false);
		}
	}


	private void resetProgressBar() {

		fProgressBarNew.reset(false, false, 0, 0);
	}

	private void updateStoppedStatusInProgressBar() {
		// Done counts errors, failures, passes and ignored tests. Example: 2 errors, 1 failure, 5
		// passes and 0 ignored out of 12 draw 8 of 12 as stopped, with the error flag set.
		int totalDone = currentResultDataHandler.getTotalErrors()+ currentResultDataHandler.getTotalFailures() + currentResultDataHandler.getTotalPasses()+ currentResultDataHandler.getTotalIgnored();
		boolean errorPresent = (currentResultDataHandler.getTotalErrors()+ currentResultDataHandler.getTotalFailures())>0;
		fProgressBarNew.reset(errorPresent, true, totalDone, currentResultDataHandler.getTotalTestCount());
	}

	/**
	 * The display of the view site's shell, used for asyncExec in testResultDetails.
	 */
	private Display getDisplay() {

		return getViewSite().getShell().getDisplay();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
	}

	/**
	 * This function setes the curren tclass and method index
	 * @param classIndex
	 * @param methodIndex
	 */
	public void setCurrentClassAndMethodIndices(int classIndex, int methodIndex) {
		// The class index is stored first and then the method index for that class.
		currentResultDataHandler.setCurrentClassIndex(classIndex);
		currentResultDataHandler.setCurrentMethodIndexForTheSpecifiedClass(classIndex,methodIndex);

	}

	/**
	 * Runs after a file loads and enables save, clear and every rerun action, failed-only
	 * included, even if showFirstError just disabled it. The counts are drawn with stillRunning
	 * false.
	 */
	private void setResultsOpenStatusDetails() {

		saveAction.setEnabled(true);
		clearAllAction.setEnabled(true);
		runAllTests.setEnabled(true);
		runAllFailedTests.setEnabled(true);
		runSelectedTests.setEnabled(true);

		launchDialogAction.setEnabled(true);			//enabling of run menu and button
		runAction.setEnabled(true);

		setContentDescription(FlexUnitMessages.getString("StatusBarLabelString.FileLoaded"));
		updateCountDetails(false);

	}

	/**
	 * Writes the counts and the progress. Example: 3 failures, 1 error, 10 passes and 2 ignored
	 * out of 20 give "16/20" with errorPresent true.
	 */
	private void updateCountDetails(boolean stillRunning)
	{
		String totalCount = String.valueOf(currentResultDataHandler.getTotalTestCount());

		failiureStatusInfoLabel.setText(String.valueOf(currentResultDataHandler.getTotalFailures()));
		errorStatusInfoLabel.setText(String.valueOf(currentResultDataHandler.getTotalErrors()));
		ignoreStatusInfoLabel.setText(String.valueOf(currentResultDataHandler.getTotalIgnored()));

		int totalIgnored= currentResultDataHandler.getTotalIgnored();
		int totalDone = currentResultDataHandler.getTotalErrors()+ currentResultDataHandler.getTotalFailures() + currentResultDataHandler.getTotalPasses()+totalIgnored;

		String totalStatusString = totalDone + "/" + totalCount;

		totalStatusInfoLabel.setText(totalStatusString);
		boolean errorPresent = (currentResultDataHandler.getTotalErrors()+ currentResultDataHandler.getTotalFailures())>0;
		boolean stopped = false;
		if(!stillRunning)
		{
			// During a run the bar is never drawn as stopped. Otherwise the handler's isIncomplete
			// decides that look, for example for a loaded file.
			stopped = currentResultDataHandler.isIncomplete();
		}
		fProgressBarNew.reset(errorPresent, stopped, totalDone, currentResultDataHandler.getTotalTestCount());
	}

	/**
	 * Hides methods with status 1 or 6 and classes with status 1. Every other element, including
	 * the run root, stays visible.
	 */
	private final class FailuresOnlyFilter extends ViewerFilter {
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			return select(element);
		}

		public boolean select(Object testElement)
		{
			if(testElement instanceof TestMethodData)
			{
				TestMethodData testMethodData= (TestMethodData) testElement;
				int testMethodStatus = testMethodData.getStatus();
				if (testMethodStatus == 1 || testMethodStatus == 6)
				{
					return false;
				}
			}
			else if(testElement instanceof TestClassData)
			{
				TestClassData testClassData = (TestClassData) testElement;
				if(testClassData.getStatus() == 1)
				{
					return false;
				}
			}
			return true;
		}
	}

	//for getting the Eclipse project corresponding to the project name
	private boolean initCurrentRunningEclipseProject(boolean messageNeeded)  {
		// A cached project that has been closed since is dropped so it can be resolved again.
		if(eclipseProjectInitialised && currentRunningEclipseProject != null)
		{
			if(!currentRunningEclipseProject.isOpen())
			{
				currentRunningEclipseProject = null;
				eclipseProjectInitialised = false;
			}

		}
		// The handler's recorded project name is tried first. If it names no project, the user is
		// asked whether to continue, with wording chosen by where the name came from (2 or 1).
		// Then the active editor's project and the workbench selection's default project are
		// tried. An empty name goes straight to those fallbacks.
		if(!eclipseProjectInitialised || currentRunningEclipseProject == null)
		{

			boolean canContinue = false;
			//get the current project name
			String currentProjectName = currentResultDataHandler.getProjectName();
			if(currentProjectName.length()!=0) {

				IActionScriptProject currentActionScriptProject = FlexProjectManager.getActionScriptOrFlexProject(currentProjectName);
				if(currentActionScriptProject != null) {
					eclipseProjectInitialised = true;
					currentRunningEclipseProject = currentActionScriptProject.getProject();
				} else {
					String messageString = "";
					int sourceOfProjectNameSource = currentResultDataHandler.getProjectNameLoadingSouce();
					if(sourceOfProjectNameSource == 2) {
						messageString = FlexUnitMessages.getString("Messages.InvalidProject1");
					} else if(sourceOfProjectNameSource == 1) {
						messageString = FlexUnitMessages.getString("Messages.InvalidProject2");
					}
					messageString += currentProjectName+ "'" +FlexUnitConstants.newLine;
					messageString += FlexUnitMessages.getString("Messages.InvalidProject3")+ FlexUnitConstants.newLine;
					messageString += FlexUnitMessages.getString("Messages.InvalidProject4")+ FlexUnitConstants.newLine;
					String titleString = FlexUnitMessages.getString("InvalidProject.MessageTitle");
					canContinue = MessageDialog.openConfirm(sashForm.getParent().getShell(), titleString, messageString);
				}
			} else {
				canContinue = true;
			}

			if(canContinue) {
				//Try to load the project with the active editor if any
				if(currentRunningEclipseProject == null)
				{
					currentRunningEclipseProject = EditorUtility.getActiveProject();
				}

				if(currentRunningEclipseProject == null)
				{
					//failed to get the project from works pace
					//check the current Workbench object
					ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();

					if(selection instanceof IStructuredSelection)
					{
						 currentRunningEclipseProject = EditorUtility.getDefaultEclipseProject(((IStructuredSelection)selection));
					}
				}

				if(currentRunningEclipseProject!= null) {
					eclipseProjectInitialised = true;
				} else {
					// Only calls that ask for messages report a failure; every caller can still
					// read the returned flag.
					if(messageNeeded)
						showProjectNotLoadedMessage();
				}
			}
		}

		return eclipseProjectInitialised;
	}


	/**
	 * Decides whether to launch once the methods are collected. When some methods are runnable,
	 * missing entries are listed and the user confirms before launching. When none are runnable,
	 * the list is kept and an information message naming the requested scope is shown instead of a
	 * launch.
	 */
	private void handleLaunch(ArrayList<String> errorCaseList, int allOrFiledOrSelectedTests, IActionScriptProject currentActionScriptProject, ArrayList<String> requiredMethodList)
	{
		boolean canContinue = false;
		String messageString = "";
		String titleString = FlexUnitMessages.getString("RunTests.MessageTitle");
		if(!errorCaseList.isEmpty())
		{
			int count = errorCaseList.size();
			int index =0;

			if(currentMethodsEmpty)
			{
				messageString = FlexUnitMessages.getString("RunTests.TestsMissing3") + currentRunningEclipseProject.getName() + FlexUnitConstants.newLine + FlexUnitConstants.newLine;
			}

			else
			{
				messageString = FlexUnitMessages.getString("RunTests.TestsMissing1");
				messageString += currentRunningEclipseProject.getName() + FlexUnitMessages.getString("RunTests.TestsMissing2") + FlexUnitConstants.newLine + FlexUnitConstants.newLine;
			}

			for( ;index < count; index++)
			{
				messageString += errorCaseList.get(index) + FlexUnitConstants.newLine;
			}

			if(!currentMethodsEmpty)
			{
				if (MessageDialog.openConfirm(sashForm.getParent().getShell(), titleString, messageString))
				{
					canContinue = true;
				}
				else
				{
					canContinue = false;
				}
			}
			else
			{
				canContinue = true;
			}

			messageString += FlexUnitConstants.newLine;
		}
		else
		{
			canContinue = true;
		}

		if( canContinue ) //correct details continue
		{
			if(!currentMethodsEmpty)
			{
				createAndLaunchApplication(currentActionScriptProject, requiredMethodList);
			}
			else
			{
				messageString += FlexUnitMessages.getString("RunSelectedTests.EmptyMessage") + FlexUnitConstants.newLine;
				if(allOrFiledOrSelectedTests == allTests)
				{
					messageString += FlexUnitMessages.getString("RunSelectedTests.EmptyMessage1");
				}
				else if(allOrFiledOrSelectedTests == onlyFailures)
				{
					messageString += FlexUnitMessages.getString("RunSelectedTests.EmptyMessage2");
				}
				else if(allOrFiledOrSelectedTests == selectedTests)
				{
					messageString += FlexUnitMessages.getString("RunSelectedTests.EmptyMessage3");
				}

				MessageDialog.openInformation(sashForm.getParent().getShell(), titleString, messageString);
			}
		}
	}

	/**
	 * Collects qualified method names to run. The all and failures-only scopes come from the
	 * handler and the selected scope from the tree. Names that no longer resolve in the code model
	 * go to errorCaseList, and currentMethodsEmpty records whether anything is runnable.
	 */
	private void getDetailsAndRunTheApplication(IActionScriptProject currentActionScriptProject, int allOrFiledOrSelectedTestst) {

		ArrayList<String>  requiredMethodList = new ArrayList<String>();
		ArrayList<String>  errorCaseList = new ArrayList<String>();
		com.adobe.flexbuilder.codemodel.project.IProject cmProject = getCodeModelProject(true);

		if(allOrFiledOrSelectedTestst == allTests || allOrFiledOrSelectedTestst == onlyFailures)
		{
			currentResultDataHandler.getMethodList(allOrFiledOrSelectedTestst,requiredMethodList,errorCaseList,cmProject);
		}
		else
		{
			getSelectedMethodList(requiredMethodList, errorCaseList, cmProject);
		}

		if(requiredMethodList.size()==0)
		{
			currentMethodsEmpty = true;
		}
		else
		{
			currentMethodsEmpty = false;
		}

		handleLaunch(errorCaseList, allOrFiledOrSelectedTestst, currentActionScriptProject, requiredMethodList);
	}

	/**
	 * Resolves the running project and its ActionScript or Flex project, resolving once more when
	 * the cached project maps to none. It returns quietly if that still fails; otherwise it
	 * updates the build path, then collects methods and launches.
	 */
	private void rerunTests(int allOrFiledOrSelectedTests ) {
		IActionScriptProject currentActionScriptProject = null;
		if(currentRunningEclipseProject == null ) {
			initCurrentRunningEclipseProject(true);
		}

		if(currentRunningEclipseProject != null) {
			currentActionScriptProject = FlexProjectManager.getActionScriptOrFlexProject(currentRunningEclipseProject);
			boolean triedToInitalise = false;
			if(currentActionScriptProject==null) {
				triedToInitalise = true;
				initCurrentRunningEclipseProject(true);
			}

			currentActionScriptProject = FlexProjectManager.getActionScriptOrFlexProject(currentRunningEclipseProject);

			if(currentActionScriptProject ==null && !triedToInitalise) {
				initCurrentRunningEclipseProject(true);
				currentActionScriptProject = FlexProjectManager.getActionScriptOrFlexProject(currentRunningEclipseProject);
			}

			if(currentActionScriptProject !=null) {

				 // update flexunit library if enabled
				FlexUnitLibraryUtil.updateBuildPath(currentRunningEclipseProject);
				getDetailsAndRunTheApplication(currentActionScriptProject, allOrFiledOrSelectedTests);
			} else {
				return;
			}
		} else {
			return;
		}
	}

	/**
	 * Creates the test application for the given qualified method names, then launches the project
	 * in the preferred mode.
	 */
	private void createAndLaunchApplication(IActionScriptProject currentActionScriptProject, ArrayList<String> requiredMethodList)
	{
		// Get launch mode
		String modeOfRun = FlexUnitUtil.getPreferenceConfiguredFlexUnitLaunchMode();

		// Create application and launch it
		ApplicationCreationUtil.createFlexUnitApplication(currentActionScriptProject, requiredMethodList , null, null, true, true);

		FlexUnitUtil.launchApplication(modeOfRun,currentActionScriptProject);
	}


	/**
	 * Walks the selected tree items and considers only method nodes. The class lookup and filter
	 * are reused while consecutive items share a class; for example, A.t1, A.t2, B.t1 look up A
	 * once and B once. Found methods add their complete qualified name and raise the returned
	 * count. The others add methodString, class, "-" and method to errorCaseList.
	 */
	private int getSelectedMethodList(ArrayList<String> methodDetailsStringList, ArrayList<String>errorCaseList, com.adobe.flexbuilder.codemodel.project.IProject cmProject) {

		int addedMethodCount= 0;
		TreeItem[] selectedItems = testResultsTreeViewer.getTree().getSelection();

		int selectedItemsCount = selectedItems.length;
		int index = 0;
		String prevClassName = "";
		boolean currentClassFound = false;

		ASDefinitionFilter filter= null;
		IClassDefinition currentClassDefinition = null;
		ASDefinitionFilter.AccessValue accessRule = ASDefinitionFilter.AccessValue.PUBLIC;
		String methodString = FlexUnitMessages.getString("Messages.methodString");

		synchronized(CMFactory.getLockObject())
		{
			for(; index < selectedItemsCount ; index++)
			{

				if(selectedItems[index].getData() instanceof TestMethodData)
				{
					TestMethodData currentMethod = (TestMethodData) selectedItems[index].getData();
					String currentClassName = currentMethod.getClassName();
					String currentMethodName = currentMethod.getMethodName();

					if(!prevClassName.equals(currentClassName))
					{
						currentClassDefinition = getCurrentClass(currentClassName, cmProject);
						if(currentClassDefinition != null)
						{
							currentClassFound = true;
							filter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.FUNCTIONS, ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS, accessRule, currentClassDefinition);
							prevClassName = currentClassName;
						}
						else
						{
							currentClassFound = false;
							filter = null;
						}
					}

					if(currentClassFound && currentClassDefinition != null)
					{
						if(isMethodPresent(currentMethodName,currentClassDefinition,filter))
						{
							methodDetailsStringList.add(currentMethod.getCompleteQualifiedMethodName());
							addedMethodCount++;
						}
						else
						{
							errorCaseList.add(methodString + currentClassName + "-" + currentMethodName);
						}
					}
					else
					{
						errorCaseList.add(methodString + currentClassName + "-" + currentMethodName);
					}
				}
			}
		}
		return addedMethodCount;
	}


	/**
	 * Returns null when there is no code model project; otherwise looks the name up in the
	 * project's className index.
	 */
	private IClassDefinition getCurrentClass(String completeQualififedClassName, com.adobe.flexbuilder.codemodel.project.IProject cmProject) {
		synchronized(CMFactory.getLockObject())
		{
			if (cmProject != null)
			{
				IClassNameIndex classNameIndex = (IClassNameIndex) cmProject.getIndex("className");
				return classNameIndex.getByQualifiedName(completeQualififedClassName);
			}
			else
			{
				return null;
			}
		}
	}

	/**
	 * Callers hold the CMFactory lock, and any non-null member counts as present.
	 */
	private boolean isMethodPresent(String methodName, IClassDefinition theClass, ASDefinitionFilter filter) {
		boolean methodFound = false;
		IDefinition def = MemberedDefinitionUtils.getMemberByName(theClass, CMFactory.getManager().getCompilerProjectForDefinition(theClass), methodName, filter);
		if(def!=null) {
			methodFound= true;
		}
		return methodFound;
	}

	/**
	 * Names the cached project when there is one and otherwise uses the generic message, then
	 * appends the common explanation line.
	 */
	private void showProjectNotLoadedMessage() {
		String projectName ="";
		if(currentRunningEclipseProject != null) {
			projectName = currentRunningEclipseProject.getName();
		}

		String messageString = "";
		if(projectName.length()!=0) {
			messageString = "\'"+" "+projectName+ " \'"+" - " + FlexUnitMessages.getString("InvalidProject.InvalidApplicationMessage2");
			messageString  += FlexUnitConstants.newLine;
		} else {
			messageString = FlexUnitMessages.getString("InvalidProject.InvalidApplicationMessage1");
			messageString  += FlexUnitConstants.newLine;
		}
		messageString += FlexUnitMessages.getString("InvalidProject.InvalidApplicationMessagePart1") ;
		messageString += FlexUnitConstants.newLine;
		String titleString = FlexUnitMessages.getString("InvalidProject.MessageTitle");

		MessageDialog.openInformation(sashForm.getParent().getShell(),titleString , messageString);

	}

	@Override
	public void dispose() {
		super.dispose();

		// The clipboard is null when the result controls were never built.
		if(fClipboard != null)
		{
			fClipboard.dispose();
		}
	}

}
