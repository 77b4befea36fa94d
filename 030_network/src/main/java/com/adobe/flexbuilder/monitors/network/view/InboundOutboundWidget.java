/*
 * Shows the request and response of one network-monitor record in a two-tab detail pane, rendered
 * as a name/value tree, as raw text or as a hex dump. setLayout builds the container, a three-item
 * mode toolbar and the tab folder once; setRecord stores the record and redraws it in whichever
 * mode the showTreeView and showHexView flags select. Tree mode builds two DataNode trees in
 * createTreeNodes, using getDataNode to parse bodies as JSON, XML or AMF, while raw and hex modes
 * read text through the adapter that DetailAdapterFactory returns. As a store listener it moves
 * updates of the shown record, store clears and project changes onto the display thread with
 * asyncExec.
 */
package com.adobe.flexbuilder.monitors.network.view;

import com.adobe.flexbuilder.monitors.network.NetworkMonitorPlugin;
import com.adobe.flexbuilder.monitors.network.introspection.DataIntrospectionException;
import com.adobe.flexbuilder.monitors.network.introspection.DataIntrospector;
import com.adobe.flexbuilder.monitors.network.introspection.DataNode;
import com.adobe.flexbuilder.monitors.network.introspection.IntrospectionDataType;
import com.adobe.flexbuilder.monitors.network.store.INetmonStoreListener;
import com.adobe.flexbuilder.monitors.network.store.INetmonStoreOutput;
import com.adobe.flexbuilder.monitors.network.store.records.IHTTPRecord;
import com.adobe.flexbuilder.monitors.network.store.records.IHTTPServiceRecord;
import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;
import com.adobe.flexbuilder.monitors.network.util.StringUtility;

import flex.messaging.io.amf.ASObject;
import flex.messaging.util.StringUtils;

import java.lang.reflect.Array;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Shows at most one record at a time; the two mode flags together encode three modes, and both
 * false means raw mode.
 */
public class InboundOutboundWidget implements IDetailWidget, INetmonStoreListener {
	/**
	 * @return the dataNodeType
	 */
	public String getDataNodeType() {
		return dataNodeType;
	}

	/**
	 * Raw and hex text areas are created lazily on first use of their mode, so each stays null
	 * until then and clear checks them before use.
	 */
	private Text inboundRaw, outboundRaw;
	private Text inboundHex, outboundHex;
	private INetmonRecord record;

	/**
	 * The two tabs persist across modes; switching mode only swaps the control each tab shows. The
	 * outbound tab is the request side and the inbound tab the response side.
	 */
	private CTabItem inboundTreeviewTab;
	private TreeViewer inboundRawTreeviewer;

	private CTabItem outboundTreeviewTab;
	private TreeViewer outboundRawTreeviewer;

	private Display display;
	private Composite parent;
	/**
	 * At most one flag is true: the tree listener clears showHexView, the hex listener clears
	 * showTreeView, and the raw listener clears both.
	 */
	private boolean showTreeView = true;
	private boolean showHexView = false;

	private CTabFolder tabFolder;

	/**
	 * Shared between getDataNode, which writes it, and createTreeNodes, which reads it immediately
	 * after each call to label the body's data type, so nothing may call getDataNode between those
	 * two steps.
	 */
	private String dataNodeType;

	/**
	 * Loaded when the class initializes, so the plugin default instance must already exist at that
	 * point.
	 */
	private static final Image treeViewIcon = NetworkMonitorPlugin.getDefault().getImageFactory().getImage("icons/tree_view.png"); //$NON-NLS-1$
	
	private static final Image rawViewIcon = NetworkMonitorPlugin.getDefault().getImageFactory().getImage("icons/raw_view.png"); //$NON-NLS-1$
	
	private static final Image hexViewIcon = NetworkMonitorPlugin.getDefault().getImageFactory().getImage("icons/hex_view.png"); //$NON-NLS-1$

	/**
	 * Maps canonical names of simple value classes to their short names, for example
	 * java.lang.Integer to Integer; an object whose class is a key is shown as a single leaf
	 * holding its toString rather than being introspected.
	 */
	private static Map<String, String> typeMap = new HashMap<String, String>();
	static {
		typeMap.put(Object.class.getCanonicalName(), Object.class.getSimpleName());
		typeMap.put(String.class.getCanonicalName(), String.class.getSimpleName());
		typeMap.put(Integer.class.getCanonicalName(), Integer.class.getSimpleName());
		typeMap.put(Boolean.class.getCanonicalName(), Boolean.class.getSimpleName());
		typeMap.put(Float.class.getCanonicalName(), Float.class.getSimpleName());
		typeMap.put(Double.class.getCanonicalName(), Double.class.getSimpleName());
		typeMap.put(Long.class.getCanonicalName(), Long.class.getSimpleName());
		typeMap.put(Character.class.getCanonicalName(), Character.class.getSimpleName());
		typeMap.put(Byte.class.getCanonicalName(), Byte.class.getSimpleName());
		typeMap.put(Date.class.getCanonicalName(), Date.class.getSimpleName());
		typeMap.put(Calendar.class.getCanonicalName(), Calendar.class.getSimpleName());
	}

	/**
	 * Returns null for any class name not in the map, which is how getDataNode and
	 * getDataNodeFromObject decide to fall back to AMF introspection.
	 */
	public static String getType(String key) {
		return typeMap.get(key);
	}

	/**
	 * Builds all controls immediately; setLayout does not read the split and orientation arguments
	 * passed here.
	 */
	public InboundOutboundWidget(Composite parent) {
		this.parent = parent;
		display = parent.getDisplay();
		setLayout(false, SWT.HORIZONTAL);
	}

	/**
	 * Leaves parent, display and every control unset, so only methods that touch no control, such
	 * as getDataNode, work on such an instance.
	 */
	public InboundOutboundWidget() {
	}

	/**
	 * Parented on the tab folder so a tab can later show it through setControl; the text font is
	 * used for the raw and hex content.
	 */
	private Text createTextArea(Composite parent) {
		Text text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP
				| SWT.V_SCROLL | SWT.LEFT);
		text.setFont(JFaceResources
				.getFont(JFaceResources.TEXT_FONT));
		text.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		return text;
	}

	/**
	 * sets the selected record in the Net view
	 * 
	 * @param record
	 *            the record selected in the monitor
	 */
	@Override
	public synchronized void setRecord(INetmonRecord record) {
		// Stored before the mode dispatch because the layout methods read the field rather than a
		// parameter.
		this.record = record;
		// A null record empties every view; clear also resets the field to null.
		if (record == null) {
			clear();
		} else {
			// Checked in this order: tree first, then hex, with raw as the case where both flags
			// are false.
			if (showTreeView) {
				setTreeLayout();
			}

			else if (showHexView) {
				setHexLayout();
			}

			else {
				setRawLayout();
			}
		}

	}

	/**
	 * Defines a layout depending on the placement of the detail view and sets
	 * up the tree control to view details about the record
	 * 
	 * @param isSplit
	 *            - true if the view is in split orientation
	 * @param swtOrientation
	 *            - the SWT constant for the orientation
	 * @inheritDoc
	 */
	@Override
	public void setLayout(boolean isSplit, int swtOrientation) {

		// Makes layout construction idempotent; the constructor already calls this, so a later
		// call from the view returns here.
		if (tabFolder != null) {

			/*
			 * The layout is only created once
			 */
			return;
		}

		// A single column stacks the toolbar row above the tab folder; the shadow background shows
		// through the one-pixel spacing as a separator line.
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginLeft = 1;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 1;
		container.setLayout(layout);
		container.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		
		//create a toolbar container. This is not the tool bar which needs to be displayed in the view toolbar
		Composite toolbarContainer = new Composite(container, SWT.NONE);
		// Two equal columns place the mode label on the left and the toolbar on the right.
		layout = new GridLayout(2, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginLeft = 5;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 1;
		toolbarContainer.setLayout(layout);
		toolbarContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		// Create a label for toolbar to provide indication of this view
		final Label detailLabel = new Label(toolbarContainer, SWT.NONE);
        // Starts at the tree label to match the default mode; each listener updates it when the
        // mode changes.
        detailLabel.setText(Messages.getString("InboundOutboundWidget.tree_view")); //$NON-NLS-1$
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        detailLabel.setLayoutData(gd);
        
		// create the tool items on the toolbar
		final ToolBar viewSwitcher = new ToolBar(toolbarContainer, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
		GridData data = new GridData(SWT.RIGHT, 1, true, false);
		viewSwitcher.setLayoutData(data);

		// The three CHECK items are made to act as a radio group by their listeners; tree starts
		// checked because showTreeView starts true.
		final ToolItem treeViewItem = new ToolItem(viewSwitcher, SWT.CHECK);
		treeViewItem.setImage(treeViewIcon);
		treeViewItem.setSelection(true);
		treeViewItem.setToolTipText(Messages.getString("InboundOutboundWidget.tree_view")); //$NON-NLS-1$
		final ToolItem rawViewItem = new ToolItem(viewSwitcher, SWT.CHECK);
		rawViewItem.setImage(rawViewIcon);
		rawViewItem.setToolTipText(Messages.getString("InboundOutboundWidget.raw_view")); //$NON-NLS-1$
		final ToolItem hexViewItem = new ToolItem(viewSwitcher, SWT.CHECK);
		hexViewItem.setImage(hexViewIcon);
		hexViewItem.setToolTipText(Messages.getString("InboundOutboundWidget.hex_view")); //$NON-NLS-1$

		treeViewItem.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Clicking an already checked item unchecks it in SWT, so it is rechecked to keep
				// exactly one item selected.
				if (!treeViewItem.getSelection()) {
					treeViewItem.setSelection(true);
				} 
				// The layout call must precede the flag update, because setTreeLayout swaps the
				// tree controls back only while showTreeView is still false.
				if (!showTreeView) {
					setTreeLayout();
					showTreeView = true;
					showHexView = false;
					detailLabel.setText(Messages.getString("InboundOutboundWidget.tree_view"));
				}
				//unchecking the other two options
				rawViewItem.setSelection(false);
				hexViewItem.setSelection(false);
			}

		});

		rawViewItem.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);	
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if (!rawViewItem.getSelection()) {
					rawViewItem.setSelection(true);
				} 
				// setRawLayout swaps in the text areas only while one of the old flags is still
				// true, so the flags are cleared after the call.
				if (showTreeView || showHexView) {
					setRawLayout();
					showTreeView = false;
					showHexView = false;
					detailLabel.setText(Messages.getString("InboundOutboundWidget.raw_view"));
				}
				//unchecking the other two options
				treeViewItem.setSelection(false);
				hexViewItem.setSelection(false);
			}

		});


		hexViewItem.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
				
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				if (!hexViewItem.getSelection()) {
					hexViewItem.setSelection(true);
				} 
				// setHexLayout reads the old showHexView value to decide whether to swap controls,
				// so the flag is set afterwards.
				if (!showHexView) {
					setHexLayout();
					showHexView = true;
					showTreeView = false;
					detailLabel.setText(Messages.getString("InboundOutboundWidget.hex_view"));
				}
				//unchecking the other two options
				treeViewItem.setSelection(false);
				rawViewItem.setSelection(false);
				
			}

		});

		//adding a tab folder inside the main container
		tabFolder = new CTabFolder(container, SWT.FLAT | SWT.TOP);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		tabFolder.setLayoutData(gd);

		// Creation order fixes tab order, so the outbound request tab comes first.
		outboundTreeviewTab = new CTabItem(tabFolder, SWT.NULL);
		inboundTreeviewTab = new CTabItem(tabFolder, SWT.NULL);

		// Shows the request tab initially.
		tabFolder.setSelection(0);
		tabFolder.setBorderVisible(false);

		outboundTreeviewTab.setText(Messages
				.getString("InboundOutboundWidget.request_tab")); //$NON-NLS-1$

		// code to set tree widget as default

		outboundRawTreeviewer = new TreeViewer(tabFolder, SWT.FULL_SELECTION);
		// Grid lines and headers make the Name and Value columns readable as a table.
		outboundRawTreeviewer.getTree().setLinesVisible(true);
		outboundRawTreeviewer.getTree().setHeaderVisible(true);

		// The tree is the request tab's initial control because tree mode is the default.
		outboundTreeviewTab.setControl(outboundRawTreeviewer.getTree());

		TreeViewerColumn firstCol = new TreeViewerColumn(outboundRawTreeviewer,
				SWT.LEFT);
		firstCol.getColumn().setWidth(200);
		firstCol.getColumn().setMoveable(true);
		firstCol.getColumn().setText(
				Messages.getString("InboundOutboundWidget.Name")); //$NON-NLS-1$

		// Both label providers cast elements to DataNode, so any content provider set on these
		// viewers must supply DataNode elements.
		firstCol.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				DataNode unmarshaller = (DataNode) element;
				return unmarshaller.getName();
			}
		});

		TreeViewerColumn secondCol = new TreeViewerColumn(outboundRawTreeviewer,
				SWT.LEFT);
		// The value column is twice the name column's width since values are usually longer.
		secondCol.getColumn().setWidth(400);
		secondCol.getColumn().setMoveable(true);
		secondCol.getColumn().setText(
				Messages.getString("InboundOutboundWidget.Value")); //$NON-NLS-1$
		secondCol.getColumn().setAlignment(SWT.LEFT);

		secondCol.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				DataNode unmarshaller = (DataNode) element;
				return unmarshaller.getValue();
			}
		});

		inboundTreeviewTab.setText(Messages
				.getString("InboundOutboundWidget.response_tab")); //$NON-NLS-1$

		// Built the same way as the request tree, so both trees have identical Name and Value
		// columns.
		inboundRawTreeviewer = new TreeViewer(tabFolder, SWT.FULL_SELECTION);
		inboundRawTreeviewer.getTree().setLinesVisible(true);
		inboundRawTreeviewer.getTree().setHeaderVisible(true);

		inboundTreeviewTab.setControl(inboundRawTreeviewer.getTree());

		TreeViewerColumn column1 = new TreeViewerColumn(inboundRawTreeviewer,
				SWT.LEFT);
		column1.getColumn().setWidth(200);
		column1.getColumn().setMoveable(true);
		column1.getColumn().setText(
				Messages.getString("InboundOutboundWidget.Name")); //$NON-NLS-1$
		column1.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				DataNode unmarshaller = (DataNode) element;
				return unmarshaller.getName();
			}
		});

		TreeViewerColumn column2 = new TreeViewerColumn(inboundRawTreeviewer,
				SWT.LEFT);
		column2.getColumn().setWidth(400);
		column2.getColumn().setMoveable(true);
		column2.getColumn().setText(
				Messages.getString("InboundOutboundWidget.Value")); //$NON-NLS-1$
		column2.getColumn().setAlignment(SWT.LEFT);

		column2.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				DataNode unmarshaller = (DataNode) element;
				return unmarshaller.getValue();
			}
		});

	}

	/**
	 * Creates the text areas on first use, swaps them into the tabs when leaving another mode, and
	 * fills them from the record's adapter.
	 */
	private void setRawLayout() {
		if (inboundRaw == null) {
			inboundRaw = createTextArea(tabFolder);
		}

		if (outboundRaw == null) {
			outboundRaw = createTextArea(tabFolder);
		}

		// Uses the flags as they were before the listener updates them; when setRecord redraws in
		// raw mode both are false and no swap occurs.
		if (showTreeView || showHexView) {
			outboundTreeviewTab.setControl(outboundRaw);
			inboundTreeviewTab.setControl(inboundRaw);
		}

		if (record != null) {

			// The adapter is chosen per record and is assumed to implement
			// IInboundOutboundAdapter.
			Object detailAdapter = DetailAdapterFactory
					.getAdapterFor(record);
			IInboundOutboundAdapter inOutAdapter = (IInboundOutboundAdapter) detailAdapter;
			String raw = inOutAdapter.getInboundRaw(record);

			// if the record result is empty & status is error show the record
			// error message in the response pane
			if (record.getStatus().getType() == INetmonRecord.StatusType.ERROR
					&& (raw == null || StringUtils.isEmpty(raw)))
				raw = record.getError();
			// A null raw string is shown as empty text.
			inboundRaw.setText(raw == null ? "" : raw); //$NON-NLS-1$
			raw = inOutAdapter.getOutboundRaw(record);
			outboundRaw.setText(raw == null ? "" : raw); //$NON-NLS-1$
		}
	}

	/**
	 * Same lazy creation and swap scheme as raw mode, but the content is a hex dump of the body
	 * bytes.
	 */
	private void setHexLayout() {
		if (inboundHex == null) {
			inboundHex = createTextArea(tabFolder);
		}

		if (outboundHex == null) {
			outboundHex = createTextArea(tabFolder);
		}

		if (!showHexView) {
			outboundTreeviewTab.setControl(outboundHex);
			inboundTreeviewTab.setControl(inboundHex);
		}

		if (record != null) {

			// A decoded result object takes precedence over the adapter's body text, so its dump
			// shows the object's string form, not the bytes as sent.
			if (record.getResultObject() != null) {
				inboundHex.setText(getHexString(getBodyAsBytes(record.getResultObject())));
			} else {
				Object detailAdapter = DetailAdapterFactory
						.getAdapterFor(record);
				IInboundOutboundAdapter inOutAdapter = (IInboundOutboundAdapter) detailAdapter;
				String body = inOutAdapter.getInboundBody(record);
				body = (body != null) ? body : ""; //$NON-NLS-1$
				// getBytes uses the platform default charset, so bytes for non-ASCII text depend
				// on the platform.
				inboundHex.setText(getHexString(body.getBytes()));
			}
			if (record.getRequestObject() != null) {
				outboundHex.setText(getHexString(getBodyAsBytes(record.getRequestObject())));
			} else {
				Object detailAdapter = DetailAdapterFactory
						.getAdapterFor(record);
				IInboundOutboundAdapter inOutAdapter = (IInboundOutboundAdapter) detailAdapter;
				String body = inOutAdapter.getOutboundBody(record);
				body = (body != null) ? body : ""; //$NON-NLS-1$
				outboundHex.setText(getHexString(body.getBytes()));
			}
							
		}
	}

	/**
	 * Turns a decoded body into bytes for the hex dump: an ASObject as its entry set string, an
	 * array as comma-joined elements with nulls left empty (Object[]{1, null, "a"} gives "1,,a"),
	 * anything else as its formatted toString. The body must be non-null; both callers check that.
	 */
	private byte[] getBodyAsBytes(Object body) {

		if (body instanceof ASObject) {
			return ((ASObject) body).entrySet().toString().getBytes();
		} else if (body.getClass().isArray()) {
			int len = Array.getLength(body);
			StringBuffer buf = new StringBuffer();
			for (int k = 0; k < len; k++) {
				if (k != 0) {
					buf.append(","); //$NON-NLS-1$
				}
				Object o = Array.get(body, k);
				if (o != null) {
					buf.append(o.toString());
				}
			}
			return buf.toString().getBytes();

		} else
			return StringUtility.getFormattedString(body.toString()).getBytes();

	}

	/*
	 * This method will convert a byte array into a string representation of the hex 
	 * values, 16 bytes per line, each line followed by the bytes as text. 
	 */
	private String getHexString(byte[] bytes) {
		StringBuffer retString = new StringBuffer();
		int column = 0;
		// Holds the current row's bytes for the text part printed after the hex columns.
		byte[] arr = new byte[16];
		String strValue = ""; //$NON-NLS-1$
		for (int index = 0; index < bytes.length; index++, column++) {
			arr[column] = bytes[index];
			// Adding 0x100 to the unsigned value forces three hex digits and substring(1) keeps
			// the last two: byte -1 gives 0x1ff and "ff", byte 10 gives 0x10a and "0a".
			retString.append(Integer.toHexString((0x100 + (bytes[index] & 0xff))).substring(1) + " "); //$NON-NLS-1$
			// Rebuilt after every byte so that strValue is ready when the loop ends in the middle
			// of a row.
			strValue = new String(arr);
			
			// After the sixteenth byte of a row the row is written; column is set to -1 so the
			// loop increment brings it back to 0.
			if (column == 15) {
				retString.append("  " + strValue + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
				column = -1;
				arr = new byte[16];
			}
		}
		// Column now counts the bytes in the unfinished last row; with 20 bytes it is 4, so 12
		// blank three-character slots align the text part with full rows. Empty input leaves
		// column at 0 and returns an empty string.
		if (column != 0) {
			for (int padIndex = column; padIndex < 16; padIndex++) {
				retString.append("   "); //$NON-NLS-1$
			}
			retString.append("  " + strValue + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return retString.toString();
	}

	/**
	 * Swaps the trees back into the tabs when leaving another mode, then rebuilds both trees from
	 * the current record.
	 */
	private void setTreeLayout() {
		if (!showTreeView) {
			outboundTreeviewTab.setControl(outboundRawTreeviewer.getTree());
			inboundTreeviewTab.setControl(inboundRawTreeviewer.getTree());
		}

		if (record != null) {

			// Fresh roots on each call keep earlier records' nodes from accumulating.
			DataNode requestDataNode = new DataNode();
			DataNode responseDataNode = new DataNode();

			// Fills both roots in place; for records that are neither HTTP nor HTTP service
			// records both stay empty.
			createTreeNodes(record, requestDataNode, responseDataNode);

			if (requestDataNode != null) {
				// The adapter is looked up by the DataNode itself, and its inbound grid content
				// provider drives both trees.
				Object treeviewAdapter = DetailAdapterFactory
						.getAdapterFor(requestDataNode);
				IInboundOutboundAdapter inOutTreeviewAdapter = (IInboundOutboundAdapter) treeviewAdapter;
				outboundRawTreeviewer
						.setContentProvider(inOutTreeviewAdapter
								.getInboundGridContentProvider());

				// The content provider is set before the input because a JFace viewer needs one
				// before setInput.
				outboundRawTreeviewer.setInput(requestDataNode);
				
			} else if (outboundRawTreeviewer.getContentProvider() != null)
			{
				outboundRawTreeviewer.setInput(null);
			}
			
			if (responseDataNode != null) {
				Object treeviewAdapter = DetailAdapterFactory
						.getAdapterFor(responseDataNode);
				IInboundOutboundAdapter inOutTreeviewAdapter = (IInboundOutboundAdapter) treeviewAdapter;
				inboundRawTreeviewer
						.setContentProvider(inOutTreeviewAdapter
								.getInboundGridContentProvider());
				
				 // Response tree input is the fresh root, which stays empty until a non-pending
				 // HTTP record adds children.
				 inboundRawTreeviewer.setInput(responseDataNode);
				
			} else if (inboundRawTreeviewer.getContentProvider() != null)
			{
				inboundRawTreeviewer.setInput(null);
			}

		}
	}

	/**
	 * Resets tree input only when a content provider exists, since JFace rejects setInput without
	 * one; text areas are null-checked because they are created lazily.
	 */
	@Override
	public void clear() {
		if (inboundRawTreeviewer.getContentProvider() != null)
			inboundRawTreeviewer.setInput(null);
		if (outboundRawTreeviewer.getContentProvider() != null)
			outboundRawTreeviewer.setInput(null);
		if (inboundRaw != null)
			inboundRaw.setText(""); //$NON-NLS-1$
		if (outboundRaw != null)
			outboundRaw.setText(""); //$NON-NLS-1$
		if (inboundHex != null)
			inboundHex.setText(""); //$NON-NLS-1$
		if (outboundHex != null)
			outboundHex.setText(""); //$NON-NLS-1$
		// Reset so later update callbacks no longer match the previously shown record.
		record = null;
	}

	/**
	 * Request side gets status, ID, headers or service details, parameters, bytes sent and the
	 * parsed body; response side is filled only for non-pending IHTTPRecord instances.
	 */
	private void createTreeNodes(INetmonRecord record,
			DataNode requestDataNode, DataNode responseDataNode) {

		if ((record instanceof IHTTPRecord)
				|| (record instanceof IHTTPServiceRecord)) {
			IHTTPRecord httpElement = (IHTTPRecord) record;

			DataNode status = new DataNode(
					Messages.getString("columnheader_STATUS")); //$NON-NLS-1$
			status.setValue(httpElement.getRequestStatus().getType().getLabel()
					+ " " + httpElement.getRequestStatus().getMessage()); //$NON-NLS-1$
			requestDataNode.addChildNode(status);

			DataNode id = new DataNode(
					Messages.getString("InboundOutboundWidget.ID")); //$NON-NLS-1$
			id.setValue(httpElement.getID());
			requestDataNode.addChildNode(id);
			int headerBytes, bodyBytes;
			// With an HTTP request, sizes come from the raw header length and the body byte count;
			// otherwise service, operation and destination are shown and sizes come from the RPC
			// size and the request body's character count.
			if (httpElement.getHTTPRequest() != null) {
				DataNode headers = new DataNode(
						Messages.getString("InboundOutboundWidget.headers")); //$NON-NLS-1$
				Map<String, String> headerMap = httpElement.getHTTPRequest()
						.getHeaders();
				if (headerMap != null)
					for (Map.Entry<String, String> entry : headerMap.entrySet()) {
						DataNode children = new DataNode();
						children.setName(entry.getKey());
						children.setValue(entry.getValue());
						headers.addChildNode(children);
					}
				requestDataNode.addChildNode(headers);

				headerBytes = httpElement.getHTTPRequest().getRawHeaders()
						.length();
				bodyBytes = httpElement.getHTTPRequest().getBody().length;
			} else {
				DataNode service = new DataNode(
						Messages.getString("InboundOutboundWidget.service")); //$NON-NLS-1$
				service.setValue(httpElement.getRPCService());
				requestDataNode.addChildNode(service);

				DataNode operation = new DataNode(
						Messages.getString("InboundOutboundWidget.operation")); //$NON-NLS-1$
				operation.setValue(httpElement.getOperation());
				requestDataNode.addChildNode(operation);

				String destinationStr = httpElement.getDestination();
				// The destination row is omitted when it is null or empty.
				if (destinationStr != null && !("".equals(destinationStr))) { //$NON-NLS-1$
					DataNode destination = new DataNode(
							Messages.getString("InboundOutboundWidget.destination")); //$NON-NLS-1$
					destination.setValue(httpElement.getDestination());
					requestDataNode.addChildNode(destination);
				}

				headerBytes = httpElement.getRPCRequestSize();
				bodyBytes = ((httpElement.getRequestBody() == null) ? 0
						: httpElement.getRequestBody().length());
			}

			// Each parameter becomes a leaf for simple types or an AMF-introspected subtree,
			// renamed to its key.
			Map<String, Object> params = httpElement.getParameters();

			if (params != null && !params.isEmpty()) {

				DataNode parameters = new DataNode(
						Messages.getString("InboundOutboundWidget.parameters")); //$NON-NLS-1$
				DataNode children;
				Iterator<String> itr = params.keySet().iterator();
				while (itr.hasNext()) {
					String key = itr.next();
					Object value = httpElement.getParameters().get(key);
					try {
						children = getDataNodeFromObject(value);
						children.setName(key);
					} catch (Exception e) {
						children = new DataNode();
						children.setName(key);
						children.setValue(value != null ? value.toString()
								: "null"); //$NON-NLS-1$
					}
					parameters.addChildNode(children);
				}
				requestDataNode.addChildNode(parameters);
			}

			DataNode bytesSent = new DataNode(
					Messages.getString("columnheader_BYTES_SENT")); //$NON-NLS-1$
			// Total equals header plus body, for example 120 and 30 giving 150, with the two parts
			// shown as children.
			bytesSent.setValue("" + (headerBytes + bodyBytes)); //$NON-NLS-1$

			DataNode children = new DataNode(
					Messages.getString("InboundOutboundWidget.header")); //$NON-NLS-1$
			children.setValue("" + headerBytes); //$NON-NLS-1$
			bytesSent.addChildNode(children);

			children = new DataNode(
					Messages.getString("InboundOutboundWidget.body")); //$NON-NLS-1$
			children.setValue("" + bodyBytes); //$NON-NLS-1$
			bytesSent.addChildNode(children);

			requestDataNode.addChildNode(bytesSent);

			Object detailAdapter = DetailAdapterFactory.getAdapterFor(record);
			IInboundOutboundAdapter inOutAdapter = (IInboundOutboundAdapter) detailAdapter;

			DataNode requestBodyDataNode = null;
			try {
				// Reads dataNodeType right after getDataNode sets it; a non-empty result is
				// wrapped in a new node whose children are the type row and the parsed tree, while
				// an empty body stays an unwrapped empty node.
				requestBodyDataNode = getDataNode(inOutAdapter.getOutboundBody(record), record.getRequestObject());
				if (!requestBodyDataNode.isEmpty()){
					DataNode reqType = new DataNode(
							Messages.getString("InboundOutboundWidget.type_of_data")); //$NON-NLS-1$
					reqType.setValue(dataNodeType);
					DataNode temp = requestBodyDataNode;
					
					requestBodyDataNode = new DataNode();
					requestBodyDataNode.addChildNode(reqType);
					requestBodyDataNode.addChildNode(temp);
				}
			} catch (Exception e) {
				// Any parse failure yields a node with a parsing error row and an unknown data
				// type.
				requestBodyDataNode = null;
			}
			if (requestBodyDataNode == null) {
				requestBodyDataNode = new DataNode();
				DataNode child = new DataNode();
				child.setName(Messages.getString("InboundOutboundWidget.PARSING_ERROR")); //$NON-NLS-1$
				child.setValue(Messages.getString("InboundOutboundWidget.VALIDATION")); //$NON-NLS-1$
				DataNode reqType = new DataNode(
						Messages.getString("InboundOutboundWidget.type_of_data")); //$NON-NLS-1$
				reqType.setValue(Messages.getString("InboundOutboundWidget.unknown")); //$NON-NLS-1$
				requestBodyDataNode.addChildNode(reqType);
				requestBodyDataNode.addChildNode(child);
			}

			// Named after wrapping so the outer node carries the request body label.
			requestBodyDataNode.setName(Messages.getString("InboundOutboundWidget.request_body_tab")); //$NON-NLS-1$
			requestDataNode.addChildNode(requestBodyDataNode);

			// Service-only and pending records get no response tree content.
			if ((record instanceof IHTTPRecord)
					&& (httpElement.getStatus().getType() != INetmonRecord.StatusType.PENDING)) {
				String responseStatus = null;
				String responseMsg = ""; //$NON-NLS-1$
				if (httpElement.getResponseStatus() != null) {
					responseStatus = httpElement.getResponseStatus().getType()
							.getLabel();
					// Line breaks are removed so the status message fits in one row.
					responseMsg = httpElement.getResponseStatus().getMessage()
							.replaceAll("\r|\n", ""); //$NON-NLS-1$ //$NON-NLS-2$
				}

				DataNode resStatus = new DataNode(
						Messages.getString("columnheader_STATUS")); //$NON-NLS-1$
				// When there is no response status the value starts with "null" from string
				// concatenation.
				resStatus.setValue(responseStatus + " " + responseMsg); //$NON-NLS-1$
				responseDataNode.addChildNode(resStatus);

				// The same ID node instance is added to both trees.
				responseDataNode.addChildNode(id);

				// An error message node is added only for error status; when introspection fails
				// it keeps only its name.
				if (httpElement.getStatus().getType() == INetmonRecord.StatusType.ERROR) {
					Object errorMsg = httpElement.getErrorMessage();
					if (errorMsg != null) {
						DataNode errorMsgNode;
						try {
							errorMsgNode = getDataNodeFromObject(errorMsg);
							errorMsgNode
									.setName(Messages
											.getString("InboundOutboundWidget.errorMessage")); //$NON-NLS-1$
						} catch (DataIntrospectionException e) {
							errorMsgNode = new DataNode(
									Messages.getString("InboundOutboundWidget.errorMessage")); //$NON-NLS-1$
						}
						responseDataNode.addChildNode(errorMsgNode);
					}
				}

				// Without an HTTP response, sizes come from the RPC response size and the record
				// body; otherwise from the raw header length and the response body string when its
				// bytes are non-empty, else the record body. Body sizes are character counts.
				if (httpElement.getHTTPResponse() == null) {
					headerBytes = httpElement.getRPCResponseSize();
					String body = httpElement.getBody();
					body = (body == null) ? "" : body; //$NON-NLS-1$
					bodyBytes = body.length();
				} else {
					headerBytes = httpElement.getHTTPResponse()
							.getRawHeaders().length();
					String body;
					if (httpElement.getHTTPResponse().getBody().length > 0)
						body = httpElement.getHTTPResponse().getBodyString();
					else
						body = httpElement.getBody();
					body = (body == null) ? "" : body; //$NON-NLS-1$
					bodyBytes = body.length();
				}

				DataNode bytesReceived = new DataNode(
						Messages.getString("columnheader_BYTES_RECEIVED")); //$NON-NLS-1$
				bytesReceived.setValue("" + (headerBytes + bodyBytes)); //$NON-NLS-1$

				children = new DataNode(
						Messages.getString("InboundOutboundWidget.header")); //$NON-NLS-1$
				children.setValue("" + headerBytes); //$NON-NLS-1$
				bytesReceived.addChildNode(children);

				children = new DataNode(
						Messages.getString("InboundOutboundWidget.body")); //$NON-NLS-1$
				children.setValue("" + bodyBytes); //$NON-NLS-1$
				bytesReceived.addChildNode(children);

				responseDataNode.addChildNode(bytesReceived);

				DataNode resultDataNode = null;
				try {
					// Same wrap and fallback scheme as the request body.
					resultDataNode = getDataNode(inOutAdapter.getInboundBody(record), record.getResultObject());
					if (!resultDataNode.isEmpty()){
						DataNode respType = new DataNode(
								Messages.getString("InboundOutboundWidget.type_of_data")); //$NON-NLS-1$
						respType.setValue(dataNodeType);
						DataNode temp = resultDataNode;
						
						resultDataNode = new DataNode();
						resultDataNode.addChildNode(respType);
						resultDataNode.addChildNode(temp);
					}
				} catch (Exception e) {
					resultDataNode = null;
				}
				if (resultDataNode == null){
					resultDataNode = new DataNode();
					DataNode child = new DataNode();
					child.setName(Messages.getString("InboundOutboundWidget.PARSING_ERROR")); //$NON-NLS-1$
					child.setValue(Messages.getString("InboundOutboundWidget.VALIDATION")); //$NON-NLS-1$
					DataNode respType = new DataNode(
							Messages.getString("InboundOutboundWidget.type_of_data")); //$NON-NLS-1$
					respType.setValue(Messages.getString("InboundOutboundWidget.unknown")); //$NON-NLS-1$
					resultDataNode.addChildNode(respType);
					resultDataNode.addChildNode(child);
				}
				resultDataNode.setName(Messages
						.getString("InboundOutboundWidget.response_body_tab")); //$NON-NLS-1$
				responseDataNode.addChildNode(resultDataNode);

			}
		}
	}

	
	/**
	 * Constructs and returns a DataNode representation of the body
	 * 
	 * @param body of the message
	 * @param asObject message received as object
	 * @return DataNode tree representation of the input message
	 * @throws Exception
	 */
	public DataNode getDataNode(String body, Object asObject)
			throws Exception {
		// Resets the type first, so an empty or null body returns an empty node with type "".
		// Otherwise the body's start picks the parser: "{", "[" or "ASObject(" try JSON and fall
		// back to AMF on asObject; "<" means XML; a "<?xml" found later, such as at index 2 after
		// spaces, parses XML from there; anything else becomes a simple-type leaf or AMF.
		dataNodeType = ""; //$NON-NLS-1$
		if (StringUtils.isEmpty(body)) {
			return new DataNode();
		} else {
			DataNode dataNode = null;
			int index = -1;
			if (body.startsWith("{") || body.startsWith("[") || body.startsWith("ASObject(")) //$NON-NLS-1$ //$NON-NLS-2$
			{
			    try {
				dataNode = new DataIntrospector().introspect(
						IntrospectionDataType.JSON, body);
				dataNodeType = IntrospectionDataType.JSON.toString();
			    } catch (Exception e) {
				dataNode = new DataIntrospector().introspect(
					IntrospectionDataType.AMF, asObject);
				dataNodeType = IntrospectionDataType.AMF.toString();
			    }
			} else if (body.startsWith("<")) { //$NON-NLS-1$
				dataNode = new DataIntrospector().introspect(
						IntrospectionDataType.XML, body);
				dataNodeType = IntrospectionDataType.XML.toString();
			} else if ((index = body.indexOf("<?xml")) > 0) { //$NON-NLS-1$
				dataNode = new DataIntrospector().introspect(
						IntrospectionDataType.XML, body.substring(index));
				dataNodeType = IntrospectionDataType.XML.toString();
			} else {
				// Reaching this branch needs a non-null asObject; a null throws, which callers
				// turn into the parsing error node.
				if (getType(asObject.getClass().getCanonicalName()) != null) {
					dataNode = new DataNode();
					dataNode.setValue(asObject.toString());
					dataNodeType = getType(asObject.getClass()
							.getCanonicalName());
				} else {
					dataNode = new DataIntrospector().introspect(
							IntrospectionDataType.AMF, asObject);
					dataNodeType = IntrospectionDataType.AMF.toString();
				}
			}

			return dataNode;
		}
	}

	/**
	 * Simple-type values become a leaf named with the short type name, others are introspected as
	 * AMF; callers rename the result afterwards, and a null argument throws.
	 */
	private DataNode getDataNodeFromObject(Object asObject)
			throws DataIntrospectionException {
		DataNode dataNode;

		if (getType(asObject.getClass().getCanonicalName()) != null) {
			dataNode = new DataNode();
			dataNode.setName(getType(asObject.getClass().getCanonicalName()));
			dataNode.setValue(asObject.toString());
		} else {
			dataNode = new DataIntrospector().introspect(
					IntrospectionDataType.AMF, asObject);
		}

		return dataNode;

	}

	// Listener interface methods
	@Override
	public void recordAdded(INetmonRecord record) {
		// A newly added record never refreshes the view; the assertion only checks it is not the
		// one already shown.
		assert record != this.record;
	}

	@Override
	public synchronized void recordUpdated(final INetmonRecord record) {
		// Matched by identity; the update arrives from the store, so asyncExec runs setRecord on
		// the display thread.
		if (this.record == record) {
			display.asyncExec(new Runnable() {
				public void run() {
					setRecord(record);
				}
			});
		}
	}

	@Override
	public synchronized void recordUpdated(INetmonRecord oldRecord,
			final INetmonRecord newRecord) {
		// When the shown record is replaced, the replacement is displayed in its place on the
		// display thread.
		if (oldRecord == record) {
			display.asyncExec(new Runnable() {
				public void run() {
					setRecord(newRecord);
				}
			});
		}
	}

	@Override
	public void statusUpdated(INetmonStoreOutput.Status status) {
	}

	@Override
	public void recordsCleared() {
		// Clearing the store empties all views on the display thread.
		display.asyncExec(new Runnable() {
			public void run() {
				clear();
			}
		});
	}

	@Override
	public void projectChanged(String project) {
		// A project change empties the views the same way a store clear does.
		display.asyncExec(new Runnable() {

			public void run() {
				clear();
			}

		});
	}

}
