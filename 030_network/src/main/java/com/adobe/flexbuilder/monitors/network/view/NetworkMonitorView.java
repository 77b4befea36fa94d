/*
 * Shows the network monitor's captured request records in an Eclipse view, or only an upgrade
 * notice with a link when the premium features check fails. The premium path stacks three panels
 * in one composite: an invalid-SDK message, a mobile-project message, and a sash with the record
 * table above the detail widget; StackLayout's topControl picks which one shows. The table and the
 * detail widget both read the singleton NetworkMonitor's store; selecting a row pushes its record
 * into the detail widget, and opening a row jumps to its source line in an editor. Toolbar actions
 * call the monitor, and monitor and project listeners refresh action states, the status line and
 * the visible panel. Column widths go into the memento in saveState and are read back in
 * createTable.
 */
package com.adobe.flexbuilder.monitors.network.view;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.monitors.network.INetworkMonitorListener;
import com.adobe.flexbuilder.monitors.network.IProjectChangeListener;
import com.adobe.flexbuilder.monitors.network.NetworkMonitor;
import com.adobe.flexbuilder.monitors.network.NetworkMonitor.Status;
import com.adobe.flexbuilder.monitors.network.NetworkMonitorPlugin;
import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.ui.asn.ASNUIBridge;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * The view that displays the network monitor data.
 */
public class NetworkMonitorView extends ViewPart implements IActionScriptProjectListener
{

	/**
	 * Process-wide monitor singleton. It supplies the record store, the status and the selected
	 * project, and the view registers its listeners on it.
	 */
	NetworkMonitor manager = NetworkMonitor.getInstance();

	IMemento memento;

	Composite parent;

	/**
	 * Null until createMonitorControls runs, which never happens when the premium check fails;
	 * setFocus tests for that.
	 */
	TableViewer tableViewer;

	/**
	 * Shared by the label provider, the sorter and the header click handler. Changing its sort
	 * columns or direction and then refreshing the viewer re-sorts the table.
	 */
	private MasterTableConfig tableConfig;

	/**
	 * Registered as a store change listener in createMonitorControls and removed in dispose; it
	 * stays null on the non-premium path.
	 */
	private IDetailWidget detailWidget;

	private Action suspendResumeAction;

	private Action clearAction;

	private Action horzOrientation;

	private Action vertOrientation;

	/**
	 * Holds the table and the detail widget, and is the stack panel shown while the selected
	 * project's SDK is valid.
	 */
	private SashForm sash;

	private Table table;
	private Composite invalidSDKComposite;	
	/**
	 * Chooses which of the three child panels of composite is visible; updateView and
	 * disableViewOnDeviceLaunch switch it.
	 */
	private StackLayout fStackLayout;
	private Composite composite;
	//whether there is FB Pro or trial
	private boolean isFlexBuilderProOrTrial;	
	/**
	 * Shown in place of the sash when the selected project is a mobile project.
	 */
	private Composite mobileProjectDisabledComposite;

	/**
	 * The workbench calls init before createPartControl, so the memento is in place when
	 * createTable reads the saved column widths.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException
	{
		super.init(site, memento);
		this.memento = memento; // save memento to restore column widths
	}

	/**
	 * Immutable layout preset: the sash orientation between master and detail, whether the detail
	 * is split, and the orientation of that split.
	 */
	static class ViewConfig
	{

		private int masterDetailOrientation;

		private boolean isSplitDetail;

		private int detailOrientation;

		public ViewConfig(int masterDetailOrientation, boolean isSplitDetail,
				int detailOrientation)
		{
			this.masterDetailOrientation = masterDetailOrientation;
			this.isSplitDetail = isSplitDetail;
			this.detailOrientation = detailOrientation;
		}

		public int getMasterDetailOrientation()
		{
			return masterDetailOrientation;
		}

		public boolean isSplitDetail()
		{
			return isSplitDetail;
		}

		public int getDetailOrientation()
		{
			return detailOrientation;
		}

	}

	/**
	 * Table and detail side by side, with the detail left unsplit; the 0 orientation is passed on
	 * unchanged.
	 */
	public static final ViewConfig horizontalOrientation = new ViewConfig(
			SWT.HORIZONTAL, false, 0);

	/**
	 * Same master/detail orientation as the horizontal preset, but the detail is split
	 * horizontally. This is the preset applied at creation.
	 */
	public static final ViewConfig verticalOrientation = new ViewConfig(
			SWT.HORIZONTAL, true, SWT.HORIZONTAL);

	/**
	 * Needs sash and detailWidget to exist, so it may only run after createMonitorControls has
	 * built both.
	 */
	private void setViewConfig(ViewConfig config)
	{
		sash.setOrientation(config.getMasterDetailOrientation());
		detailWidget.setLayout(config.isSplitDetail(), config
				.getDetailOrientation());
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent)
	{
		//check if the user has flex builder pro or trial. If not, show the message and return
		isFlexBuilderProOrTrial = ASNUIBridge.areFlexBuilderProFeaturesEnabled(false);
		// On this path no table, actions or listeners are created. saveState and setFocus test for
		// that, and dispose only unregisters the detail widget when it exists.
		if(!isFlexBuilderProOrTrial)
		{
            // The target is the localized upgrade address; the link opens it in the system's
            // default handler when clicked.
            String flashPlatformUrl = LocalizationUtil.localizeGoURL("http://www.adobe.com/go/flashbuilderpremium/"); //$NON-NLS-1$
			parent.setLayout(new GridLayout(1, true));
			Label label = new Label(parent, 1);
            label.setText(com.adobe.flexbuilder.ui.asn.Messages.getString("ASNUIBridge.thisFeatureRequiresFBPro") //$NON-NLS-1$
                    + "\n\n" + com.adobe.flexbuilder.ui.asn.Messages.getString("ASNUIBridge.upgradeText")); //$NON-NLS-1$ //$NON-NLS-2$
			Link link = new Link(parent, SWT.NONE);
			link.setText("<A>" + flashPlatformUrl + "</A>"); //$NON-NLS-1$ //$NON-NLS-2$
			link.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					Program.launch(flashPlatformUrl);
				}
			});
			return;
		}
		// All premium widgets, actions and listeners are built here.
		createMonitorControls(parent);
	}

	/**
	 * The view's content with the Premium features: the table of records, the detail pane and the
	 * actions.
	 */
	private void createMonitorControls(Composite parent)
	{
		// Stack parent for the three alternative panels; only its topControl is laid out visibly.
		composite = new Composite(parent, SWT.NONE);
		fStackLayout = new StackLayout();
		composite.setLayout(fStackLayout);
		
		//Create invalid SDK composite
		invalidSDKComposite = new Composite(composite,SWT.NONE);
		invalidSDKComposite.setLayout(new GridLayout(1,false));
		Label invalidSDKLabel=new Label(invalidSDKComposite,SWT.WRAP);
		invalidSDKLabel.setText(Messages.getString("NetworkMonitorView.invalidSDK")); //$NON-NLS-1$
		GridData gd=new GridData(SWT.FILL,SWT.NONE,true,false);
		invalidSDKLabel.setLayoutData(gd);			
		
		//create mobile project composite
		mobileProjectDisabledComposite = new Composite(composite,SWT.NONE);
		mobileProjectDisabledComposite.setLayout(new GridLayout(1,false));
		Label mobileLabel = new Label(mobileProjectDisabledComposite, SWT.WRAP);
        mobileLabel.setText(Messages.getString("NetworkMonitorView.mobileMessage")); //$NON-NLS-1$
        GridData mgd = new GridData(SWT.FILL, SWT.NONE, true, false);
		mobileLabel.setLayoutData(mgd);	
		
		// Must come before createTable, which reads tableConfig to build the columns and wires the
		// header clicks to it.
		tableConfig = createDefaultTableConfig();

		// create sash form and add top & bottom comps
		sash = new SashForm(composite, SWT.NONE);
		// Passing null shows both sash children rather than maximizing one of them.
		sash.setMaximizedControl(null);
		// The table panel is visible at first; updateView and disableViewOnDeviceLaunch can
		// replace it later.
		fStackLayout.topControl = sash;
		
		//set status line with the current monitor status
		updateStatusLine();

		// create the table control
		table = createTable(sash);

		// create table viewer
		tableViewer = new TableViewer(table);
		tableViewer.setContentProvider(new MasterTableContentProvider());
		tableViewer.setLabelProvider(new MasterTableLabelProvider(tableConfig));
		tableViewer.setSorter(new MasterTableSorter(tableConfig));
		// The viewer's input is the store itself, so the content provider's rows follow whatever
		// the store holds.
		tableViewer.setInput(manager.getStore());
		tableViewer.addOpenListener(new IOpenListener()
		{
			// Double-click or Enter on a row opens the record's source file in an editor and
			// selects the recorded line.
			public void open(OpenEvent event)
			{
				IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				INetmonRecord record = (INetmonRecord) selection
						.getFirstElement();
				// If the source for the record is unknown (just a URL, not a
				// file) then just return
				// without doing anything.
				if (record.getSourceFile() == null)
					return;

				// Opening and selecting in the editor run under the code model's shared lock, so
				// they are serialized with any other code holding the same lock.
				synchronized (CMFactory.getLockObject())
				{
					// With no active file, the path is resolved to workspace files first. No match
					// opens it as an external path; otherwise every non-null workspace file found
					// is opened by its filesystem location.
					if (EditorUtility.getActiveFilePath() == null)
					{
						IWorkspace workspace = ResourcesPlugin.getWorkspace();
						IFile[] files = workspace.getRoot()
								.findFilesForLocation(
										new Path(record.getSourceFile()));
						if (files.length == 0)
						{
							// the source file is external to the workspace
							EditorUtility
									.openEditorForFilePath(record.getSourceFile());
						}

						for (int i = 0; i < files.length; i++)
						{
							if (files[i] != null)
								EditorUtility.openEditorForFilePath(files[i]
										.getLocation().toOSString());
						}
					}
					else
					{
						EditorUtility.openEditorForFilePath(
								record.getSourceFile());
					}

					// The active editor is assumed to be the one just opened, so the selection
					// lands in that file.
					IFlexEditor currentEditor = EditorUtility.getActiveEditor();
					if (currentEditor != null)
					{
						IDocument document = currentEditor
								.getCurrentActiveDocument();
						if (document != null)
						{
							try
							{
								int lineNo = record.getSourceLine();
								// the recorded line number is 1-based
								lineNo = Math.max(lineNo - 1, 0);
								int startOffset = document.getLineOffset(lineNo);
								int lineLength = document.getLineLength(lineNo);
								String currentLineString = document.get(
										startOffset, lineLength);
								String delimiter = document
										.getLineDelimiter(lineNo);
								int lastIndex = currentLineString
										.lastIndexOf(delimiter);
								currentEditor.selectAndRevealInCodeView(
										startOffset, lastIndex);
							}
							catch (BadLocationException e)
							{
								// just ignore this exception
							}
						}
					}
				}
			}
		});

		// register listener for selections
		detailWidget = new InboundOutboundWidget(sash);
		// After this the detail widget is told of store changes. dispose must remove it, or the
		// store keeps a reference to a disposed widget.
		manager.getStore().addChangeListener(detailWidget);
		int[] weights = new int[]
		{ 50, 50 };
		// Equal space for the table and the detail pane.
		sash.setWeights(weights);
		this.setViewConfig(verticalOrientation);
		// Must run before contributeToActionBars: suspendResumeAction and clearAction stay null
		// until makeActions creates them, and the toolbar adds both.
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		// projectDescriptionChanged will now be called back; dispose removes the registration.
		FlexProjectCore.getDefault().addProjectListener(this);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.NetworkMonitorView"); //$NON-NLS-1$
		// Let the manager know which page this view is contained within.
		manager.setPage(getSite().getPage());
		// Also, let the manager know this view is available for rendering.
		manager.setView(this);
	}

	/**
	 * Update the view's status line with the current monitor status.
	 */
	private void updateStatusLine()
	{
		// The status name, lowercased, picks the message key: a status named Suspended reads key
		// NetworkMonitorView.status_suspended.
		String msg = Messages.getString("NetworkMonitorView.status_" + manager.getStatus().getName().toLowerCase()); //$NON-NLS-1$			
		// An exception status appends the exception's message. Any other status except Started
		// appends the selected project's name when there is one, so Started shows only the bare
		// status text.
		if(manager.getStatus()==Status.EXCEPTION)
		{
			msg = msg + " " + manager.getException().getLocalizedMessage(); //$NON-NLS-1$
		}
		else if(manager.getStatus()!=Status.STARTED && manager.getSelectedAsProject()!=null)
		{
			msg = msg + Messages.formatString("NetworkMonitorView.status_for_project", //$NON-NLS-1$
					new Object[] {manager.getSelectedAsProject().getProject().getName()} );
		}
		setContentDescription(msg);
	}
	
	/**
	 * Only the detail pane is emptied; the store and the table rows stay as they are.
	 */
	public void clear()
	{
		detailWidget.clear();
	}

	/**
	 * Seven columns in this order: status, URL, service, time, response time, elapsed and
	 * operation. Rows start sorted by time in descending order.
	 */
	private static MasterTableConfig createDefaultTableConfig()
	{

		ArrayList<MasterTableColumnType> columns = new ArrayList<MasterTableColumnType>();
		columns.add(MasterTableColumnType.STATUS);
		columns.add(MasterTableColumnType.URL);
		columns.add(MasterTableColumnType.SERVICE);
		columns.add(MasterTableColumnType.TIME);
		columns.add(MasterTableColumnType.RESPONSE_TIME);
		columns.add(MasterTableColumnType.ELAPSED);
		columns.add(MasterTableColumnType.OPERATION);
		MasterTableColumnType[] fields = columns
				.toArray(new MasterTableColumnType[columns.size()]);

		MasterTableColumnType[] sortFields = new MasterTableColumnType[]
		{ MasterTableColumnType.TIME };

		return new MasterTableConfig(fields, sortFields,
				MasterTableColumnType.SortDirection.DESC, -1, true);
	}

	/**
	 * Single-row, full-row selection with scroll bars and visible headers. Each header click
	 * changes the sort in tableConfig.
	 */
	private Table createTable(Composite parent)
	{
		Table table = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION
				| SWT.H_SCROLL | SWT.V_SCROLL);
		table.setLinesVisible(true);
		table.setFont(parent.getFont());
		table.setHeaderVisible(true);

		// handle table (i.e. row) selections
		SelectionListener rowSelectionListener = new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Each row's data is expected to be a record, since the content provider draws
				// rows from the store.
				assert e.item.getData() instanceof INetmonRecord;
				INetmonRecord element = (INetmonRecord) e.item.getData();
				detailWidget.setRecord(element);
			}
		};
		table.addSelectionListener(rowSelectionListener);

		// handle column selections (i.e. header selection)
		SelectionListener columnSelectionListener = new SelectionAdapter()
		{

			public void widgetSelected(SelectionEvent e)
			{
				// Columns are created in tableConfig order, so the header's index in the table is
				// also its index in the config.
				int colindex = tableViewer.getTable().indexOf((TableColumn)e.widget);
				MasterTableColumnType selectedColType = tableConfig
						.getColumn(colindex).getColumnType();
				MasterTableColumnType[] sortCols = tableConfig
						.getSortColumns();
				tableViewer.getTable().setSortColumn((TableColumn)e.widget);
				// Clicking the current first sort column flips its direction. Any other column
				// becomes the only sort column, in descending order. Example: with time
				// descending, clicking Time gives ascending with an up arrow; clicking URL then
				// gives URL descending with a down arrow.
				if (sortCols.length > 0 && sortCols[0] == selectedColType)
				{
					// same column was selected so reverse direction
					// and update sort column (first)
					tableConfig
							.setSortDirection(tableConfig.getSortDirection() == MasterTableColumnType.SortDirection.ASC ? MasterTableColumnType.SortDirection.DESC
									: MasterTableColumnType.SortDirection.ASC);
					tableViewer
							.getTable()
							.setSortDirection(
									tableConfig.getSortDirection() == MasterTableColumnType.SortDirection.ASC ? SWT.UP
											: SWT.DOWN);
				}
				else
				{
					// sort by this column
					// to do this, just replace the sort columns
					// with this one and reset the direction
					tableConfig
							.setSortColumns(new MasterTableColumnType[]
							{ selectedColType });
					tableConfig
							.setSortDirection(MasterTableColumnType.SortDirection.DESC);
					tableViewer.getTable().setSortDirection(SWT.DOWN);
				}
				// The sorter reads the updated tableConfig, so refresh re-sorts the rows.
				tableViewer.refresh();
			}
		};

		// create columns based on MasterTableConfig
		MasterTableColumnType[] columnTypes = tableConfig.getColumns();

		// column widths restored from the memento, by column index
		final HashMap<Integer,Integer> colWidths =
				new HashMap<Integer,Integer>(columnTypes.length);
		// get column widths from Memento (if this is second use)
		if (memento != null)
		{
			// Each child pairs a column index with a width. An entry with number 2 and width 120
			// sets the third column to 120 pixels, while unmatched columns keep the header width
			// from their type. Children missing either value are skipped.
			IMemento[] children = memento.getChildren(TAG_COLUMN);
			if (children != null)
			{
				for (int i = 0; i < children.length; i++)
				{
					Integer	val = children[i].getInteger(TAG_NUMBER);
					if (val != null)
					{
						int index = val.intValue();
						val = children[i].getInteger(TAG_WIDTH);
						if (val != null)
							colWidths.put(index, val.intValue());
					}
				}
			}
		}
		// Fixed pixel widths per column, added in the same order as the columns.
		TableLayout	tableLayout = new TableLayout();
		table.setLayout(tableLayout);
		
		for (int i = 0; i < columnTypes.length; i++)
		{
			TableColumn column =
					new TableColumn(table, columnTypes[i].getAlignment());
			int width = colWidths.get(i) == null ? columnTypes[i].getHeaderWidth() : colWidths
					.get(i).intValue();
			// Columns whose type hides the header get no text or tooltip, but they are still
			// clickable for sorting and still get a width.
			if (columnTypes[i].showHeader())
			{
				String headerText = columnTypes[i].getHeaderText();
				column.setText(headerText);
				column.setToolTipText(headerText);
			}
			column.addSelectionListener(columnSelectionListener);
			// set column width
			ColumnPixelData	pd = new ColumnPixelData(width);
			tableLayout.addColumnData(pd);
		}
		return table;
	}

	/**
	 * Without premium features no table exists, so nothing is saved and the next session falls
	 * back to default widths.
	 */
	public void saveState(IMemento memento)
	{
		if(!isFlexBuilderProOrTrial)
			return;
		
		// Save column width in memento
		TableColumn[] columns = tableViewer.getTable().getColumns();
		// only save columns if one has a width; otherwise, columns might've
		// been disposed
		boolean	shouldSave = false;
		// All-zero widths are taken to mean disposed columns. Then nothing is written and the
		// saved widths from an earlier session are not replaced with zeros.
		for (int i = 0; i < columns.length; i++)
		{
			if (columns[i].getWidth() != 0)
			{
				shouldSave = true;
				break;
			}
		}
		if (shouldSave)
		{
			// One child per column, keyed by its current index, in the format createTable reads
			// back.
			for (int i = 0; i < columns.length; i++)
			{
				IMemento	child = memento.createChild(TAG_COLUMN);
				child.putInteger(TAG_NUMBER, i);
				child.putInteger(TAG_WIDTH, columns[i].getWidth());
			}
		}
	}

	/**
	 * Tag and attribute names shared by saveState and createTable; changing one breaks restoring
	 * widths saved under the old name.
	 */
	private static final String TAG_COLUMN = "column"; //$NON-NLS-1$

	private static final String TAG_NUMBER = "number"; //$NON-NLS-1$

	private static final String TAG_WIDTH = "width"; //$NON-NLS-1$

	private void hookContextMenu()
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The menu is emptied each time before it opens and refilled through fillContextMenu.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager manager)
			{
				NetworkMonitorView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(tableViewer.getControl());
		tableViewer.getControl().setMenu(menu);
		// Registering with the site lets workbench extensions add contributions based on the
		// viewer's selection.
		getSite().registerContextMenu(menuMgr, tableViewer);
	}

	private void contributeToActionBars()
	{
		IActionBars bars = getViewSite().getActionBars();
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillContextMenu(IMenuManager manager)
	{
	}

	/**
	 * Toolbar order: enable, suspend/resume, a separator, clear, save.
	 */
	private void fillLocalToolBar(IToolBarManager manager)
	{
		manager.add(enableAction);
		manager.add(suspendResumeAction);
		manager.add(new Separator());
		manager.add(clearAction);
		manager.add(saveAction);	
	}
	
	/**
	 * Exports the monitor's data to an XML file the user picks. It does nothing without a selected
	 * project or when that project's SDK is not valid for the monitor.
	 */
	private Action saveAction = new Action()
	{
		public void run()
		{
			IActionScriptProject currentProject = manager.getSelectedAsProject();
			if(currentProject==null || !manager.isValidSDKForNetmon(currentProject))
			{
				return;
			}
			
			FileDialog dialog = new FileDialog(getSite().getShell(),
					SWT.SAVE);
			dialog.setFilterNames(new String[]
			{ "XML Files" }); //$NON-NLS-1$
			dialog.setFilterExtensions(new String[]
			{ "*.xml" }); //$NON-NLS-1$
			// The dialog starts in the JVM's working directory.
			dialog.setFilterPath(System.getProperty("user.dir")); //$NON-NLS-1$
			dialog.setFileName("*.xml"); //$NON-NLS-1$
			String fileName = dialog.open(); // get select file name
			if (fileName != null)
			{
				File file = new File(fileName);
				// if file exists, confirm over write
				if (file.exists())
				{
					// Overwriting needs explicit confirmation; answering No or closing the box
					// ends the action with nothing written.
					MessageBox mb = new MessageBox(dialog
							.getParent(), SWT.ICON_WARNING | SWT.YES | SWT.NO);
					mb.setMessage(fileName + " " + Messages.getString("NetworkMonitorView.confirm_message")); //$NON-NLS-1$ //$NON-NLS-2$
					if( mb.open() != SWT.YES )
					{
						return;
					}

					// delete the file if it exists
					if (file.delete()) 
					{
						manager.applicationSaveToFile(file);
					}
				}
				else
				{
					manager.applicationSaveToFile(file);
				}
			}
		}
	};

	/**
	 * Enables the monitor for a valid selected project. The action is disabled while enableMonitor
	 * runs, then its icon and tooltip are set from the status that follows.
	 */
	private Action enableAction = new Action()
	{
		public void run()
		{
			IActionScriptProject currentProject = manager.getSelectedAsProject();
			if(currentProject==null || !manager.isValidSDKForNetmon(currentProject))
			{
				return;
			}
			
			enableAction.setEnabled(false);
			manager.enableMonitor();
			// Enabled status shows the "disable" icon and tooltip, so the button offers the
			// opposite of the current state. Any other status shows "enable".
			if (manager.getStatus() == Status.ENABLED)
			{
				enableAction.setImageDescriptor(NetworkMonitorPlugin
						.getImageDescriptor(Messages.getString("NetworkMonitorView.enable_icon_disabled"))); //$NON-NLS-1$
				enableAction.setToolTipText(Messages.getString("NetworkMonitorView.disable")); //$NON-NLS-1$
			}
			else
			{
				enableAction
						.setImageDescriptor(NetworkMonitorPlugin
								.getImageDescriptor(Messages.getString("NetworkMonitorView.enable_icon"))); //$NON-NLS-1$
				enableAction.setToolTipText(Messages.getString("NetworkMonitorView.enable")); //$NON-NLS-1$
			}
			enableAction.setEnabled(true);
		}
	};

	/**
	 * Routes every monitor status change into updateActionState.
	 */
	private INetworkMonitorListener viewStateController = new INetworkMonitorListener()
	{

		public void statusChange(NetworkMonitor.Status status)
		{
			updateActionState(status);
		}
	};

	/**
	 * Re-checks which panel to show when the monitor reports a project change.
	 */
	private IProjectChangeListener projectChangeListener = new IProjectChangeListener()
	{

		public void projectChanged()
		{
			updateView();
		}
	};

	private void makeActions()
	{
		// Save action
		saveAction.setText(Messages.getString("NetworkMonitorView.save")); //$NON-NLS-1$
		saveAction.setToolTipText(Messages.getString("NetworkMonitorView.save")); //$NON-NLS-1$
		saveAction.setImageDescriptor(NetworkMonitorPlugin.getImageDescriptor(Messages.getString("NetworkMonitorView.save_icon"))); //$NON-NLS-1$
		saveAction.setDisabledImageDescriptor(NetworkMonitorPlugin.getImageDescriptor(Messages.getString("NetworkMonitorView.save_icon_disabled"))); //$NON-NLS-1$

		// Enable action
		/* text and icon are (in part) set by the viewStateController as well */
		enableAction.setText(Messages.getString("NetworkMonitorView.enable")); //$NON-NLS-1$

		// Started is also treated as enabled here, so the initial tooltip offers disable in both
		// cases.
		if ((manager.getStatus() == Status.ENABLED)
				|| (manager.getStatus() == Status.STARTED))
		{
			enableAction.setImageDescriptor(NetworkMonitorPlugin
					.getImageDescriptor(Messages.getString("NetworkMonitorView.enable_icon_disabled"))); //$NON-NLS-1$
			enableAction.setToolTipText(Messages.getString("NetworkMonitorView.disable")); //$NON-NLS-1$
		}
		else
		{
			enableAction.setImageDescriptor(NetworkMonitorPlugin
					.getImageDescriptor(Messages.getString("NetworkMonitorView.enable_icon"))); //$NON-NLS-1$
			enableAction.setToolTipText(Messages.getString("NetworkMonitorView.enable")); //$NON-NLS-1$
		}

		// Suspend/Resume action
		/* text and icon are (in part) set by the viewStateController as well */
		suspendResumeAction = new Action()
		{
			public void run()
			{
				IActionScriptProject currentProject = manager.getSelectedAsProject();
				if(currentProject==null || !manager.isValidSDKForNetmon(currentProject))
				{
					return;
				}
				
				if (manager.getStatus() == Status.SUSPENDED)
				{
					suspendResumeAction.setText(Messages.getString("NetworkMonitorView.suspend")); //$NON-NLS-1$
					suspendResumeAction
							.setImageDescriptor(NetworkMonitorPlugin
									.getImageDescriptor(Messages.getString("NetworkMonitorView.suspend_icon"))); //$NON-NLS-1$
					suspendResumeAction.setToolTipText(Messages.getString("NetworkMonitorView.suspend")); //$NON-NLS-1$
					manager.resume();
				}
				else
				{
					suspendResumeAction.setText(Messages.getString("NetworkMonitorView.resume")); //$NON-NLS-1$
					suspendResumeAction
							.setImageDescriptor(NetworkMonitorPlugin
									.getImageDescriptor(Messages.getString("NetworkMonitorView.resume_icon"))); //$NON-NLS-1$
					suspendResumeAction.setToolTipText(Messages.getString("NetworkMonitorView.resume")); //$NON-NLS-1$
					manager.suspend();
				}
			}
		};

		// Only the starting label and icons depend on the suspend-on-start setting;
		// updateActionState below then sets them again from the actual status.
		if (manager.isSuspendOnStart())
		{
			suspendResumeAction.setText(Messages.getString("NetworkMonitorView.resume")); //$NON-NLS-1$
			suspendResumeAction.setToolTipText(Messages.getString("NetworkMonitorView.resume")); //$NON-NLS-1$
			suspendResumeAction
					.setImageDescriptor(NetworkMonitorPlugin
							.getImageDescriptor(Messages.getString("NetworkMonitorView.resume_icon"))); //$NON-NLS-1$
			suspendResumeAction
					.setDisabledImageDescriptor(NetworkMonitorPlugin
							.getImageDescriptor(Messages.getString("NetworkMonitorView.resume_icon_disabled"))); //$NON-NLS-1$
		}
		else
		{
			suspendResumeAction.setText(Messages.getString("NetworkMonitorView.suspend")); //$NON-NLS-1$
			suspendResumeAction.setToolTipText(Messages.getString("NetworkMonitorView.suspend")); //$NON-NLS-1$
			suspendResumeAction
					.setImageDescriptor(NetworkMonitorPlugin
							.getImageDescriptor(Messages.getString("NetworkMonitorView.suspend_icon"))); //$NON-NLS-1$
			suspendResumeAction
					.setDisabledImageDescriptor(NetworkMonitorPlugin
							.getImageDescriptor(Messages.getString("NetworkMonitorView.suspend_icon_disabled"))); //$NON-NLS-1$
		}

		// Clear action
		clearAction = new Action()
		{
			public void run()
			{
				if(manager.getSelectedAsProject()==null)
					return;

				// Removes only the selected project's records from the store, keyed by project
				// name, then empties the detail pane and refreshes the actions.
				manager.getStore().clear(manager.getSelectedAsProject().getProject().getName());
				detailWidget.setRecord(null);
				updateActionState(manager.getStatus());
			}
		};
		clearAction.setText(Messages.getString("NetworkMonitorView.clear")); //$NON-NLS-1$
		clearAction.setToolTipText(Messages.getString("NetworkMonitorView.clear")); //$NON-NLS-1$
		clearAction
				.setImageDescriptor(NetworkMonitorPlugin
						.getImageDescriptor(Messages.getString("NetworkMonitorView.clear_icon"))); //$NON-NLS-1$
		clearAction
				.setDisabledImageDescriptor(NetworkMonitorPlugin
						.getImageDescriptor(Messages.getString("NetworkMonitorView.clear_icon_disabled"))); //$NON-NLS-1$

		updateActionState(manager.getStatus());
		// Listeners are added only once every action exists, so a status callback never finds a
		// null action.
		manager.addListener(viewStateController);
		manager.addListener(projectChangeListener);
		// Presets that switch the layout between the two ViewConfig constants.
		horzOrientation = new Action()
		{
			public void run()
			{
				setViewConfig(horizontalOrientation);
			}
		};
		horzOrientation.setText(Messages.getString("NetworkMonitorView.horizontal_orientation")); //$NON-NLS-1$
		horzOrientation.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJS_INFO_TSK));

		vertOrientation = new Action()
		{
			public void run()
			{
				setViewConfig(verticalOrientation);
			}
		};
		vertOrientation.setText(Messages.getString("NetworkMonitorView.vertical_orientation")); //$NON-NLS-1$
		vertOrientation.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJS_INFO_TSK));
	}

	private void updateActionState(NetworkMonitor.Status status)
	{
		// Suspend/Resume action
		suspendResumeAction.setEnabled(false);

		if ((status == Status.SUSPENDED) || (status == Status.EXCEPTION))
		{
			// Suspend/Resume action
			suspendResumeAction.setEnabled(true);
			suspendResumeAction.setText(Messages.getString("NetworkMonitorView.resume")); //$NON-NLS-1$
			suspendResumeAction.setToolTipText(Messages.getString("NetworkMonitorView.resume")); //$NON-NLS-1$
			suspendResumeAction
					.setImageDescriptor(NetworkMonitorPlugin
							.getImageDescriptor(Messages.getString("NetworkMonitorView.resume_icon"))); //$NON-NLS-1$
			suspendResumeAction
					.setDisabledImageDescriptor(NetworkMonitorPlugin
							.getImageDescriptor(Messages.getString("NetworkMonitorView.resume_icon_disabled"))); //$NON-NLS-1$
		}
		else if (status == Status.STARTED)
		{
			// Suspend/Resume action
			suspendResumeAction.setEnabled(true);
			suspendResumeAction.setText(Messages.getString("NetworkMonitorView.suspend")); //$NON-NLS-1$
			suspendResumeAction.setToolTipText(Messages.getString("NetworkMonitorView.suspend")); //$NON-NLS-1$
			suspendResumeAction
					.setImageDescriptor(NetworkMonitorPlugin
							.getImageDescriptor(Messages.getString("NetworkMonitorView.suspend_icon"))); //$NON-NLS-1$
			suspendResumeAction
					.setDisabledImageDescriptor(NetworkMonitorPlugin
							.getImageDescriptor(Messages.getString("NetworkMonitorView.suspend_icon_disabled"))); //$NON-NLS-1$
		}
		
		//update the view's status line
		updateStatusLine();

		// Enable action
		if (manager.getStatus() == Status.ENABLED)
		{
			enableAction
					.setImageDescriptor(NetworkMonitorPlugin
							.getImageDescriptor(Messages.getString("NetworkMonitorView.enable_icon_disabled"))); //$NON-NLS-1$
			enableAction.setToolTipText(Messages.getString("NetworkMonitorView.disable")); //$NON-NLS-1$
			enableActionButtons();
		}
		else if (manager.getStatus() == Status.DISABLED)
		{
			enableAction
					.setImageDescriptor(NetworkMonitorPlugin
							.getImageDescriptor(Messages.getString("NetworkMonitorView.enable_icon"))); //$NON-NLS-1$
			enableAction.setToolTipText(Messages.getString("NetworkMonitorView.enable")); //$NON-NLS-1$
		}
		// Must come before the Closed check, which disables the enable action again; in the other
		// order a closed monitor would be left with it enabled.
		enableAction.setEnabled(true);

		// disableActionButtons also replaces the status line just set with the all-closed message.
		if (manager.getStatus() == Status.CLOSED)
		{
			disableActionButtons();
		}
	}

	/**
	 * Leaves save and clear as they are.
	 */
	public void disableActionButtons()
	{
		suspendResumeAction.setEnabled(false);
		enableAction.setEnabled(false);
		setContentDescription(Messages.getString("NetworkMonitorView.status_all_closed")); //$NON-NLS-1$
	}

	public void enableActionButtons()
	{
		// Suspend/resume is disabled here; after that only updateActionState enables it, for
		// Suspended, Exception or Started.
		suspendResumeAction.setEnabled(false);
		saveAction.setEnabled(true);
		enableAction.setEnabled(true);
		clearAction.setEnabled(true);
		updateStatusLine();
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus()
	{
		if (tableViewer != null)
			tableViewer.getControl().setFocus();
	}

	/**
	 * Refreshes the view on the UI thread when a project's settings change.
	 */
	public void projectDescriptionChanged(IActionScriptProject project,
			IActionScriptProjectSettings oldSettings)
	{
		Display display = Display.getDefault();
		if (display != null)
		{
			display.asyncExec(new Runnable()
			{
				public void run()
				{
					updateView();
				}
			});
		}
	}
	
	/**
	 * Check Project Flash Player SDK version and change View layout accordingly
	 */
	public void updateView(){
		// With no selected project the visible panel stays as it is.
		IActionScriptProject currentProject=manager.getSelectedAsProject();
		if(currentProject!=null)
		{
			if(manager.isValidSDKForNetmon(currentProject))
			{
				fStackLayout.topControl=sash;					
			}
			else
			{
				// An invalid SDK shows the message panel and also disables the monitor for that
				// project.
				fStackLayout.topControl=invalidSDKComposite;
				manager.disableMonitor(currentProject);
			}
			// StackLayout only shows the new topControl after the parent is laid out again.
			composite.layout();
		}		
	}

	/**
     * Disable view for all mobile projects
     */
    public void disableViewOnDeviceLaunch() {
        IActionScriptProject currentProject = manager.getSelectedAsProject();
        if (currentProject != null)
        {
            // The mobile check comes first, so mobile projects get the mobile message whatever
            // their SDK, and the monitor is not disabled in that case.
            if (EditorUtility.isMobileProject(currentProject.getProject())) {
                fStackLayout.topControl = mobileProjectDisabledComposite;
            }
            else if (manager.isValidSDKForNetmon(currentProject)) {
                fStackLayout.topControl = sash;
            }
            else {
                fStackLayout.topControl = invalidSDKComposite;
                manager.disableMonitor(currentProject);
            }

            composite.layout();
        }
    }

    /**
     * Reverses the registrations made during creation. The detail widget check covers the
     * non-premium path, where it was never created or registered.
     */
    public void dispose()
	{
		FlexProjectCore.getDefault().removeProjectListener(this);
		manager.removeListener(viewStateController);
		manager.removeListener(projectChangeListener);
		if (detailWidget != null)
			manager.getStore().removeChangeListener(detailWidget);
		super.dispose();
	}

}
