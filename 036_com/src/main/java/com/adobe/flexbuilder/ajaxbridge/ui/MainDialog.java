package com.adobe.flexbuilder.ajaxbridge.ui;

import com.adobe.flexbuilder.ajaxbridge.Activator;
import com.adobe.flexbuilder.ajaxbridge.AjaxBridge;
import com.adobe.flexbuilder.ajaxbridge.Messages;
import com.adobe.flexbuilder.ajaxbridge.error.AbstractErrorQueue;
import com.adobe.flexbuilder.ajaxbridge.error.Error;
import com.adobe.flexbuilder.ajaxbridge.error.ErrorDB;
import com.adobe.flexbuilder.ajaxbridge.generate.Generator;
import com.adobe.flexbuilder.ajaxbridge.generate.GeneratorAdapter;
import com.adobe.flexbuilder.ajaxbridge.generate.IGenerator;
import com.adobe.flexbuilder.ajaxbridge.nodes.SAbstractNode;
import com.adobe.flexbuilder.ajaxbridge.ui.browser.BrowserDialog;
import com.adobe.flexbuilder.ajaxbridge.ui.browser.PathWriter;
import com.adobe.flexbuilder.ajaxbridge.ui.tree.SyntacticTreeViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**@brief
 * Main dialog.*/
@SuppressWarnings("deprecation")
public class MainDialog extends TrayDialog {
	private StatusLineManager statusLineManager;
	private ErrorManager errorManager = new ErrorManager();
	private PersistEngine persistEngine = new PersistEngine();
	public static final int MIN_WIDTH = 640, MIN_HEIGHT = 480;
	public static final int STYLE_WARN = 2, STYLE_ERROR = 1;
	public static final int GENERATION_PATH_FAIL = -1,
							 GENERATION_ENGINE_FAIL = -2,
							 GENERATION_SUCCESS = -4;
	private Text browseText;
	private SyntacticTreeViewer ctrl;
	private Button browseButton;
	
	public MainDialog() {
		super(new IShellProvider() {
			public Shell getShell() {
				/* Parent is the shell of the active workbench window.*/
				IWorkbench workbench = PlatformUI.getWorkbench();
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				return window.getShell();
			}
		});
	}

	public boolean close() {
		int returnCode = getReturnCode();
		if(returnCode == OK) {
			disableOKbutton();
			/* Starts code generation.*/
			int retCode = doGenerate();
			switch(retCode) {
				// On success the I/O and generation errors are cleared so they do not resurface
				// from the error queue once the dialog goes away.
				case GENERATION_SUCCESS : {
					/* Prevents showing all error reports.*/
					errorManager.unsetError(ErrorDB.getError("MainDialog.ERROR_IO")); //$NON-NLS-1$
					errorManager.unsetError(ErrorDB.getError("MainDialog.ERROR_GENERATION_FAILED")); //$NON-NLS-1$
					break;
				}
				// Returning false keeps the dialog open so the user can correct the path and press
				// OK again; tree state is not saved on this path.
				case GENERATION_PATH_FAIL : {
					errorManager.setError(ErrorDB.getError("MainDialog.ERROR_IO")); //$NON-NLS-1$
					return false;
				}
				case GENERATION_ENGINE_FAIL : {
					errorManager.setError(ErrorDB.getError("MainDialog.ERROR_GENERATION_FAILED")); //$NON-NLS-1$
					return false;
				}
			}
		}
		// Tree state is saved and flushed only when the dialog really closes, including Cancel, so
		// a failed generation persists nothing.
		saveItemsState(ctrl.getTree().getItems());
		persistEngine.flushRegistry();
		return super.close();
	}
	
	public void create() {
		// Recall mode must be set before anything reads persisted values; in register mode
		// recallPath and recallItemState always report nothing.
		persistEngine.setRecallMode();
		/* Status bar manager is made before the shell exists.*/
		createStatusLineManager();
		super.create();
		getShell().setText(Messages.getString("MainDialog.DIALOG_TITLE")); //$NON-NLS-1$
		// With this off, open returns at once instead of blocking, which lets open set the initial
		// warning after the dialog is shown.
		setBlockOnOpen(false);
		IPath persistedPath = persistEngine.recallPath();
		if(persistedPath != null) {
			// The stored value is read back with Path.fromOSString and shown in portable form, so
			// separators are always forward slashes here.
			browseText.setText(persistedPath.toPortableString());
		} else {
			IPath absPath = AjaxBridge.getDefaultExportPath();
			String relPathName = AjaxBridge.makeProjectRelativePath(absPath);
			browseText.setText(relPathName);
		}
		/* Manage tree status.*/
		Tree tree = ctrl.getTree();
		// Restoring runs while still in recall mode and before the tree listeners are added, so
		// re-expanding items does not register new state.
		restoreItemsState(tree.getItems());
		// From here on, path edits and expand or collapse events are recorded in the registry
		// rather than read.
		persistEngine.setRegisterMode();

		/* Browse dialog is opened hitting the button.*/
		browseButton.addSelectionListener(new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			
			public void widgetSelected(SelectionEvent e) {
				BrowserDialog opener = new BrowserDialog(getShell(), browseText);
				opener.openDialog();
			}
		});
		
		browseText.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				Text browseText = (Text)e.widget;
				/* Check text fields consistency.*/
				String newPathName = browseText.getText();
				validatePath(newPathName);
				checkProxyAltered();
			}
		});
		
		tree.addSelectionListener(new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
			
			public void widgetSelected(SelectionEvent e) {
				List<SAbstractNode> sel = obtainCurrentSelection();
				/* Show message if we don't select anything!*/
				if(sel.isEmpty()) {
					errorManager.setError(ErrorDB.getError("MainDialog.WARNING_NO_SELECTION")); //$NON-NLS-1$
				} else {
					errorManager.unsetError(ErrorDB.getError("MainDialog.WARNING_NO_SELECTION")); //$NON-NLS-1$
				}
				checkProxyAltered();
			}
		});
		
		tree.addTreeListener(new TreeListener() {
			
			public void treeCollapsed(TreeEvent e) {
				// The expand state is kept on the item itself, because the flags on a collapsed
				// item cannot be derived from the widget later.
				update(e, PersistEngine.COLLAPSED);
			}
			
			public void treeExpanded(TreeEvent e) {
				update(e, PersistEngine.EXPANDED);
			}
			
			private void update(TreeEvent e, int expandState) {
				TreeItem item = (TreeItem)e.item;
				persistEngine.writeExpandState(item, expandState);
				persistEngine.registerItemState(item);
			}
		});
	}
	
	public int open() {
		int ret = super.open();
		// Nothing is selected when the dialog first appears, so the no-selection warning is raised
		// here and the OK button is disabled.
		errorManager.setError(ErrorDB.getError("MainDialog.WARNING_NO_SELECTION")); //$NON-NLS-1$
		return ret;
	}
	
	protected Control createDialogArea(Composite parent) {
		/* Help topic for the dialog.*/
		IWorkbenchHelpSystem hs = PlatformUI.getWorkbench().getHelpSystem();
		hs.setHelp(parent, "com.adobe.flexbuilder.help.AjaxBridgeDialog");
		
		/* Visual area.*/
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 5;
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		
		GridData grid = new GridData();
		grid.grabExcessHorizontalSpace = true;
		grid.horizontalAlignment = GridData.FILL;
		grid.verticalAlignment = GridData.FILL;
		grid.grabExcessVerticalSpace = true;
		
		Composite dialogArea = (Composite)super.createDialogArea(parent);
		dialogArea.setLayout(layout);
		dialogArea.setLayoutData(grid);

		/* Header.*/
		createDescriptionLabel(dialogArea);
		
		/* Tree section.*/
		Composite treeArea = createTreeArea(dialogArea);
		// The tree viewer is stored in ctrl; create, close and the listeners all depend on it
		// being built here.
		ctrl = createTreeViewer(treeArea);
		
		/* Browse section.*/
		Composite controlsArea = createControlsArea(dialogArea);
		createBrowseLabel(controlsArea);
		browseText = createBrowseTextField(controlsArea);
		browseButton = createBrowseButton(controlsArea);
		
		/* Status and error section.*/
		createSeparator(dialogArea);
		createStatusLine(dialogArea);		
		
		return dialogArea;
	}

	protected Point getInitialSize() {
		Shell shell = getShell();
		// The dialog gets at least 640 by 480; for example a required size of 500 by 700 becomes
		// 640 by 700.
		Point required = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		return new Point(
			Math.max(required.x, MIN_WIDTH),
			Math.max(required.y, MIN_HEIGHT)
		);
	}
	
	protected int getShellStyle() {
		return super.getShellStyle() | SWT.RESIZE;
	}
	
	protected void initializeBounds() {
		super.initializeBounds();
		Shell shell = getShell();
		// The minimum size matches the values from getInitialSize, so resizing can never go below
		// 640 by 480.
		shell.setMinimumSize(new Point(MIN_WIDTH, MIN_HEIGHT));
	}
	
	/**@brief
	 * Warns the user when generated proxy files were modified since the last
	 * generation and would be overwritten.*/
	private void checkProxyAltered() {
		List<SAbstractNode> selection = obtainCurrentSelection();
		List<IFile> changedFiles = new ArrayList<IFile>();
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		IProject currProj = (IProject) AjaxBridge.getCurrentProject().getSource();
		GeneratorAdapter adapter = new GeneratorAdapter(selection);
		Map<SAbstractNode, List<SAbstractNode>> groupByClass = adapter.groupMembersByClass();
		Iterator<SAbstractNode> it = groupByClass.keySet().iterator();
		while(it.hasNext()) {
			SAbstractNode node = it.next();
			String nodeName = node.getName();
			
			// A stamp of 0, the default for a missing key, means no proxy was recorded for this
			// class, so the file cannot be checked for edits.
			long savedModifStamp = store.getLong("JS_PROXY__" + nodeName);
			if(savedModifStamp != 0) {
				String relPathName = browseText.getText();
				relPathName = relPathName.replace('\\', '/');
				IPath relPath = new Path(relPathName);
				// The proxy for a class sits at <path>/<class>/<class>.js; for example path
				// "js/out" and class "Foo" give "js/out/Foo/Foo.js". doGenerate builds the same
				// path when it records stamps.
				IPath proxyPath = Path.EMPTY.append(relPath).append(nodeName).append(nodeName).addFileExtension("js");
				IFile proxyFile = currProj.getFile(proxyPath);
				if(proxyFile != null && proxyFile.getLocation().toFile().canRead()) {
					long currentModifStamp = proxyFile.getModificationStamp();
					// Any stamp that differs from the one saved after generation counts as a
					// change, whether the file is newer or older.
					if(currentModifStamp != savedModifStamp) {
						changedFiles.add(proxyFile);
					}
				}
			}
		}
		// A null warning means no changed files, and both the single and the multiple overwrite
		// variants are then cleared.
		Error warning = makeCustomWarning(changedFiles);
		if(warning == null) {
			errorManager.unsetError(ErrorDB.getError("MainDialog.WARNING_OVERWRITE_SINGLE")); //$NON-NLS-1$
			errorManager.unsetError(ErrorDB.getError("MainDialog.WARNING_OVERWRITE_MULTIPLE")); //$NON-NLS-1$
		} else {
			errorManager.setError(warning);
		}
	}

	private Button createBrowseButton(Composite parent) {
		GridData grid = new GridData();
		grid.grabExcessHorizontalSpace = false;
		grid.verticalAlignment = GridData.CENTER;
		grid.horizontalAlignment = GridData.FILL;
		
		Button browseButton = new Button(parent, SWT.NONE);
		browseButton.setText(Messages.getString("MainDialog.BROWSE_BUTTON_LABEL")); //$NON-NLS-1$
		browseButton.setLayoutData(grid);
		
		return browseButton;
	}

	private Label createBrowseLabel(Composite parent) {
		Label generateInLabel = new Label(parent, SWT.NONE);
		generateInLabel.setText(Messages.getString("MainDialog.LOCATION_FIELD_LABEL")); //$NON-NLS-1$
		return generateInLabel;
	}

	private Text createBrowseTextField(Composite parent) {
		GridData grid = new GridData();
		grid.horizontalAlignment = GridData.FILL;
		grid.grabExcessHorizontalSpace = true;
		grid.verticalAlignment = GridData.CENTER;

		Text generateInText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		generateInText.setLayoutData(grid);
		return generateInText;
	}

	private Composite createControlsArea(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.horizontalSpacing = 5;
		layout.verticalSpacing = 5;
		layout.numColumns = 3;
		layout.marginHeight = 2;
		
		GridData grid = new GridData();
		grid.grabExcessHorizontalSpace = true;
		grid.horizontalAlignment = GridData.FILL;
		grid.verticalAlignment = GridData.CENTER;
		grid.grabExcessVerticalSpace = false;
		
		Composite controlsArea = new Composite(parent, SWT.NONE);
		controlsArea.setLayout(layout);
		controlsArea.setLayoutData(grid);
		
		return controlsArea;
	}

	private Label createDescriptionLabel(Composite parent) {
		GridData grid = new GridData();
		grid.grabExcessHorizontalSpace = true;
		grid.horizontalAlignment = GridData.FILL;
		grid.verticalAlignment = GridData.FILL;
		/* To prevent the label to increase dialog's width.*/
		grid.widthHint = getInitialSize().x;
		
		Label descriptionLabel = new Label(parent, SWT.WRAP);
		descriptionLabel.setLayoutData(grid);
		descriptionLabel.setText(Messages.getString("MainDialog.HEADER_DESCRIPTION")); //$NON-NLS-1$
		
		return descriptionLabel;
	}

	private Label createSeparator(Composite parent) {
		GridData grid = new GridData();
		grid.grabExcessHorizontalSpace = true;
		grid.horizontalAlignment = GridData.FILL;
		grid.horizontalSpan = 3;
		grid.verticalIndent = 5;
		
		Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(grid);
		return separator;
	}
	
	private Control createStatusLine(Composite parent) {
		GridData grid = new GridData();
		grid.grabExcessHorizontalSpace = true;
		grid.horizontalAlignment = GridData.FILL;
		grid.horizontalSpan = 3;
		
		Control statusLine = statusLineManager.createControl(parent);
		statusLine.setLayoutData(grid);
		return statusLine;
	}

	/**@brief
	 * Creates the status line manager once, before the shell exists.*/
	private void createStatusLineManager() {
		// The manager is made only once and only before the shell exists; later calls do nothing.
		if(getShell() == null && statusLineManager == null) {
			statusLineManager = new StatusLineManager();
		}
	}
	
	private Composite createTreeArea(Composite parent) {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;

		GridData grid = new GridData();
		grid.grabExcessHorizontalSpace = true;
		grid.horizontalAlignment = GridData.FILL;
		grid.verticalAlignment = GridData.FILL;
		grid.grabExcessVerticalSpace = true;
		grid.heightHint = 200;
		
		int style = SWT.BORDER;
		/* No border on non-Carbon Mac OS X.*/
		if(Platform.getOS().equals(Platform.OS_MACOSX) &&
		   !Platform.getWS().equals(Platform.WS_CARBON)) {
			style = SWT.NONE;
		}
		Composite treeContainer = new Composite(parent, style);
		treeContainer.setLayoutData(grid);
		treeContainer.setLayout(layout);
		
		return treeContainer;
	}

	private SyntacticTreeViewer createTreeViewer(Composite parent) {
		SyntacticTreeViewer treeViewer = new SyntacticTreeViewer();
		treeViewer.render(parent);
		return treeViewer;
	}
	
	private void disableOKbutton() {
		if(isOKbuttonEnabled()) {
			Button okButton = getButton(IDialogConstants.OK_ID);
			okButton.setEnabled(false);
		}
	}

	/**@brief
	 * Generates code for the current selection.
	 * @return Result of generation.*/
	private int doGenerate() {
		List<SAbstractNode> sel = obtainCurrentSelection();
		// An empty selection writes nothing and still reports success, so the dialog closes.
		if(!sel.isEmpty()) {
			/* Turn backslashes into forward slashes.*/
			String relPathName = browseText.getText();
			relPathName = relPathName.replace('\\', '/');
			IPath relPath = new Path(relPathName);
			
			/* Creates in export path, starting from project.*/
			PathWriter pathWriter = new PathWriter();
			// The folders for the export path are created under the project; if that fails, the
			// temporary folders are removed and no generation is attempted.
			boolean pathOK = pathWriter.writeMultiSegmentPath(relPath, true);
			if(pathOK) {
				/* Register path for the next dialog opening.*/
				persistEngine.registerPath(relPath);
				IProject currProj = (IProject) AjaxBridge.getCurrentProject().getSource();
				IPath absPath = currProj.getLocation().append(relPath);
				IGenerator generator = new Generator();
				try {
					generator.generate(sel, absPath);
					GeneratorAdapter adapter = new GeneratorAdapter(sel);
					Map<SAbstractNode, List<SAbstractNode>> groupByClass = adapter.groupMembersByClass();
					Iterator<SAbstractNode> it = groupByClass.keySet().iterator();
					// After generation the modification stamp of each proxy file is stored, so
					// checkProxyAltered can later detect edits made by hand.
					while(it.hasNext()) {
						SAbstractNode node = it.next();
						String nodeName = node.getName();
						IPath proxyPath = Path.EMPTY.append(relPath).append(nodeName).append(nodeName).addFileExtension("js");
						IFile proxyFile = currProj.getFile(proxyPath);
						if(proxyFile != null && proxyFile.getLocation().toFile().canRead()) {
							long initialModifStamp = proxyFile.getModificationStamp();
							IPreferenceStore store = Activator.getDefault().getPreferenceStore();
							String classKey = "JS_PROXY__" + nodeName;
							store.setValue(classKey, initialModifStamp);
						}
					}
					return GENERATION_SUCCESS;
				} catch(Exception exception) {
					exception.printStackTrace();
					return GENERATION_ENGINE_FAIL;
				}
			} else {
				pathWriter.deleteTempFolders();
				return GENERATION_PATH_FAIL;
			}
		}
		return GENERATION_SUCCESS;
	}
	
	private void enableOKbutton() {
		if(!isOKbuttonEnabled()) {
			Button okButton = getButton(IDialogConstants.OK_ID);
			okButton.setEnabled(true);
		}
	}

	/* Expands and collapses the item to get its direct children.*/
	private TreeItem[] fetchChildren(TreeItem item) {
		// The viewer is looked up from the tree's "wrapper" data, and children may only exist as
		// items after the element is expanded once.
		Tree tree = item.getParent();
		TreeViewer viewer = (TreeViewer)tree.getData("wrapper");
		Object element = item.getData();
		/* Can't do anything for an empty element.*/
		if(element == null) {
			return new TreeItem[0];
		}
		// Expanding one level creates the child items, and collapsing again keeps the visible
		// state unchanged; the caller sets expansion itself if needed.
		viewer.expandToLevel(element, 1);
		TreeItem[] items = item.getItems();
		viewer.collapseToLevel(element, 1);
		return items;
	}
	
	private boolean isOKbuttonEnabled() {
		Button okButton = getButton(IDialogConstants.OK_ID);
		return okButton.isEnabled();
	}

	@SuppressWarnings("boxing")
	private Error makeCustomWarning(List<IFile> changedFiles) {
		// An empty list yields null, which checkProxyAltered takes to mean no warning.
		if(changedFiles.isEmpty()) {
			return null;
		}
		List<String> params = new ArrayList<String>();
		Error ret = null;
		// Only one overwrite warning is shown at a time, so the other variant is removed. The
		// multiple variant gets the count and the names, for example "2" and "a.js, b.js".
		if(changedFiles.size() != 1) {
			params.add(changedFiles.size() + ""); //$NON-NLS-1$
			StringBuffer sb = new StringBuffer();
			Iterator<IFile> it = changedFiles.iterator();
			while(it.hasNext()) {
				IFile file = it.next();
				if(sb.length() > 0) {
					sb.append(", "); //$NON-NLS-1$
				}
				sb.append(file.getName());
			}
			params.add(sb.toString());
			ret = ErrorDB.getError("MainDialog.WARNING_OVERWRITE_MULTIPLE", params); //$NON-NLS-1$
			errorManager.unsetError(ErrorDB.getError("MainDialog.WARNING_OVERWRITE_SINGLE")); //$NON-NLS-1$
		} else {
			String fName = changedFiles.get(0).getName();
			params.add(fName);
			ret = ErrorDB.getError("MainDialog.WARNING_OVERWRITE_SINGLE", params); //$NON-NLS-1$
			errorManager.unsetError(ErrorDB.getError("MainDialog.WARNING_OVERWRITE_MULTIPLE")); //$NON-NLS-1$
		}
		return ret;
	}
	
	private List<SAbstractNode> obtainCurrentSelection() {
		return ctrl.getSelection();
	}
	
	/**@brief
	 * Save state of expansion and check of each element in the tree.
	 * @param items Items to persist, with their descendants.*/
	private void saveItemsState(TreeItem[] items) {
		for(int i = 0;i < items.length;i++) {
			TreeItem item = items[i];
			persistEngine.registerItemState(item);
			/* Register expanded information.*/
			TreeItem[] children = fetchChildren(item);
			// Recursion runs over every child whether expanded or not, so each item in the tree
			// gets an entry.
			saveItemsState(children);
		}
	}

	/**@brief
	 * Restore expansion and check states for all the items in the top level
	 * of the input array.
	 * Be sure to expand more levels if it's needed.
	 * This method deals with persisted states.
	 * @param items Top level items to process.*/
	private void restoreItemsState(TreeItem[] items) {
		int mode = persistEngine.getCurrentMode();
		boolean recall = (mode == PersistEngine.STATE_RECALL);
		// The method does nothing outside recall mode, so it must run before setRegisterMode.
		if(recall) {
			for(int i = 0;i < items.length;i++) {
				/* See if it's necessary to restore state on this item.*/
				TreeItem item = items[i];
				int itemState = persistEngine.recallItemState(item);
				/* Be sure something has been persisted.*/
				if(itemState != -1) {
					// The state is a bitmask; for example 5 (0x04 | 0x01) means checked and
					// expanded, and 9 (0x08 | 0x01) means grayed and expanded.
					int selectedMask = itemState & PersistEngine.CHECKED;
					boolean selected = (selectedMask == PersistEngine.CHECKED);
					int expandedMask = itemState & PersistEngine.EXPANDED;
					boolean expanded = (expandedMask == PersistEngine.EXPANDED);
					int shadedMask = itemState & PersistEngine.GRAYED;
					boolean shaded = (shadedMask == PersistEngine.GRAYED);
					/* I can expand if child is partially checkable or if it
					 * has all children checked. If had no children and was
					 * checked we'd have no expandable box!*/
					boolean shouldFollow = expanded || shaded;
					if(selected) {
						item.setChecked(true);
					}
					if(shaded) {
						item.setGrayed(true);
					}
					if(shouldFollow) {
						/* Recursion.*/
						TreeItem[] children = fetchChildren(item);
						restoreItemsState(children);
					}
					if(expanded) {
						// Expanding happens after the children are restored, and the flag is
						// written on the item so the next save keeps EXPANDED.
						item.setExpanded(true);
						persistEngine.writeExpandState(item, PersistEngine.EXPANDED);
					}
					Tree tree = item.getParent();
					SyntacticTreeViewer ctrl = (SyntacticTreeViewer)tree.getData("controller"); //$NON-NLS-1$
					ctrl.updateHeaderWidth();
				}
			}
		}
	}
	
	/**@brief
	 * Check path consistency and report errors.
	 * @param text Path text to check.
	 * @return Result of check.*/
	private boolean validatePath(String text) {
		IPath userPath = new Path(text);
		// Each check returns false only when setError reports true for the error; otherwise the
		// next check still runs and the method returns true.
		if(text.length() == 0) {
			if(errorManager.setError(ErrorDB.getError("MainDialog.ERROR_EMPTY_PATH"))) { //$NON-NLS-1$
				return false;
			}
		} else {
			errorManager.unsetError(ErrorDB.getError("MainDialog.ERROR_EMPTY_PATH")); //$NON-NLS-1$
		}
		
		if(userPath.isAbsolute()) {
			if(errorManager.setError(ErrorDB.getError("MainDialog.ERROR_ABSOLUTE_PATH"))) { //$NON-NLS-1$
				return false;
			}
		} else {
			errorManager.unsetError(ErrorDB.getError("MainDialog.ERROR_ABSOLUTE_PATH")); //$NON-NLS-1$
		}

		if(!validateSegments(text)) {
			if(errorManager.setError(ErrorDB.getError("MainDialog.ERROR_INVALID_PATH"))) { //$NON-NLS-1$
				return false;
			}
		} else {
			errorManager.unsetError(ErrorDB.getError("MainDialog.ERROR_INVALID_PATH")); //$NON-NLS-1$
			/* Register path for the next dialog opening.*/
			persistEngine.registerPath(userPath);
		}
		
		return true;
	}
	
	/**@brief
	 * Check if every segment is a valid for a folder name.
	 * @param text Path to check.
	 * @return Consistency result.*/
	private boolean validateSegments(String text) {
		boolean isValidPath = Path.EMPTY.isValidPath(text);
		boolean segmentsAreValid = true;
		/* Turn backslashes into forward slashes.*/
		text = text.replace('\\', '/');
		// Empty segments, as in "a//b" or a trailing slash, are skipped; the other segments must
		// each be valid folder names in the workspace.
		String[] segments = text.split("/");
		for(int i = 0;i < segments.length;i++) {
			String segment = segments[i];
			if(segment.length() != 0) {
				if(!ResourcesPlugin.getWorkspace().validateName(segment, IResource.FOLDER).isOK()) {
					segmentsAreValid = false;
				}
			}
		}
		// Both conditions must hold: the path must be valid as a whole and each segment must be a
		// valid folder name.
		return segmentsAreValid && isValidPath ? true : false;
	}
	
	/**@brief
	 * Shows queued errors in the status line and enables or disables the OK
	 * button accordingly.*/
	private class ErrorManager extends AbstractErrorQueue {
		Image img;

		public void clear() {
			cleanDisplay();
		}

		/**
		 * Only the error passed in is shown; clearing first enables OK, and displayError may
		 * disable it again.
		 */
		public void show(Error err) {
			clear();
			displayError(err);
		}
		
		/******** Helper methods ***********************************************/
		private void cleanDisplay() {
			statusLineManager.setErrorMessage(null);
			statusLineManager.setMessage(null);
			enableOKbutton();
		}
		
		private void displayError(Error err) {
			switch(err.getStyle()) {
				case STYLE_ERROR: {
					img = PlatformUI.getWorkbench().getSharedImages().getImage ("IMG_OBJS_ERROR_TSK"); //$NON-NLS-1$
					statusLineManager.setErrorMessage(img, err.getMessage());
					break;
				}
				case STYLE_WARN: {
					img = PlatformUI.getWorkbench().getSharedImages().getImage ("IMG_OBJS_WARN_TSK"); //$NON-NLS-1$
					statusLineManager.setMessage(img, err.getMessage());
					break;
				}
			}
			/* States which errors enable OK button.*/
			List<String> allowOK = new ArrayList<String>();
			allowOK.add("MainDialog.ERROR_IO"); //$NON-NLS-1$
			allowOK.add("MainDialog.WARNING_OVERWRITE_SINGLE"); //$NON-NLS-1$
			allowOK.add("MainDialog.WARNING_OVERWRITE_MULTIPLE"); //$NON-NLS-1$
			if(allowOK.contains(err.getID())) {
				enableOKbutton();
			} else {
				disableOKbutton();
			}
		}
	}
	
	/**Private and nested class for persisting between executions.*/
	private class PersistEngine {
		/**Values waiting to be written to the preference store.*/
		private Map<String, Object> registry = new HashMap<String, Object>();
		private int engineState;
		public static final String EXPAND_STATE_FLAG = "expandState";
		public static final int EXPANDED = 0x01;
		public static final int COLLAPSED = 0x02;
		public static final int CHECKED = 0x04;
		public static final int GRAYED = 0x08;
		public static final String ITEMS_ARRAY_PREFIX = "A_%s_I_%s";
		public static final String ITEMS_ARRAY_NAME = "[I]";
		public static final String USER_PATH_KEY = "USER_PATH";
		private static final int STATE_REGISTER = 0x1000, STATE_RECALL = 0x2000;
		
		public void flushRegistry() {
			/* Add these information to preference store.*/
			if(engineState == STATE_REGISTER) {
				IPreferenceStore store = Activator.getDefault().getPreferenceStore();
				Iterator<String> it = registry.keySet().iterator();
				while(it.hasNext()) {
					String key = it.next();
					store.setValue(key, registry.get(key).toString());
				}
				registry.clear();
			}
		}
		
		public int getCurrentMode() {
			return engineState;
		}
		
		/******** Recall methods ***********************************************/
		/**@brief
		 * Get status for single tree item.*/
		@SuppressWarnings("boxing")
		public int recallItemState(TreeItem item) {
			/* In register mode we should fail.*/
			if(engineState == STATE_RECALL) {
				IPreferenceStore store = Activator.getDefault().getPreferenceStore();
				String key = makeUniqueItemKey(item);
				String storedVal = store.getString(key);
				// An empty string means nothing was stored for this key.
				if(storedVal.length() != 0) {
					try {
						return Integer.parseInt(storedVal);
					} catch(NumberFormatException e) {
						/* Prevent others to fail... query again the registry
						 * next time.*/
						e.printStackTrace();
						return -1;
					}
				}
			}
			return -1;
		}
		
		public IPath recallPath() {
			/* In register mode we should fail.*/
			if(engineState == STATE_RECALL) {
				IPreferenceStore store = Activator.getDefault().getPreferenceStore();
				String storedValue = store.getString(USER_PATH_KEY);
				if(storedValue.length() != 0) {
					// Paths are stored through their toString form and read back as OS strings.
					return Path.fromOSString(storedValue);
				}
			}
			return null;
		}
		
		/******** Register methods *********************************************/
		@SuppressWarnings("boxing")
		public void registerItemState(TreeItem item) {
			/* In recall mode we should fail.*/
			if(engineState == STATE_REGISTER) {
				int itemFullState = addExpandInfo(item);
				String key = makeUniqueItemKey(item);
				Integer val = new Integer(itemFullState);
				registry.put(key, val);
			}
		}
		
		public void registerPath(IPath path) {
			/* In recall mode we should fail.*/
			if(engineState == STATE_REGISTER) {
				// The IPath is kept as-is and turned into a string only when flushRegistry runs.
				registry.put(USER_PATH_KEY, path);
			}
		}
		
		/******** Interface controller methods *********************************/
		public void setRecallMode() {
			engineState = STATE_RECALL;
		}
		
		public void setRegisterMode() {
			engineState = STATE_REGISTER;
		}
		
		/******** Helper methods ***********************************************/
		/* state is EXPANDED or COLLAPSED.*/
		@SuppressWarnings("boxing")
		public void writeExpandState(TreeItem item, int state) {
			item.setData(EXPAND_STATE_FLAG, new Integer(state));
		}
		/******** Private helper methods ***************************************/
		/**@brief
		 * Get bitmask for expand and selection state.
		 * @param item Item to examine.
		 * @return State expressed as a bitmask.*/
		private int addExpandInfo(TreeItem item) {
			// For example, a checked item that was collapsed gives 0x04 | 0x02 = 6.
			int selectionState = getSelState(item);
			int expandState = getExpState(item);
			/* Doesn't matter if there's no expand widget! Operation would have
			 * no effect.*/
			return selectionState | expandState;
		}
		
		/**@brief
		 * Get expand state from item data. Only call that for items which can
		 * become collapsed or expanded.
		 * @param item Item to examine.
		 * @return State expressed as a bitmask.*/
		private int getExpState(TreeItem item) {
			Object state = item.getData(PersistEngine.EXPAND_STATE_FLAG);
			if(state != null) {
				// Only EXPANDED or COLLAPSED is ever written under this key, by writeExpandState.
				return (Integer) state;
			} else {
				/* I have no information on it... initially all elements in the
				 * tree are not expanded.*/
				return COLLAPSED;
			}
		}

		/**@brief
		 * Get selection state for single item.
		 * @param item Item to examine.
		 * @return State expressed as an integer bitmask.*/
		private int getSelState(TreeItem item) {
			int flag = 0x00;
			if(item.getChecked()) {
				flag |= CHECKED;
			}
			/* Save grayed state, to know if we were in a "partially checked"
			 * situation... we need that information if item was rebuilt from
			 * the association in the persistence registry.*/
			if(item.getGrayed()) {
				flag |= GRAYED;
			}
			return flag;
		}
		
		/**@brief
		 * Translate paths in something usable for persisted storage.
		 * Must be based on current project.*/
		private String makeUniqueItemKey(TreeItem item) {
			IProject project = (IProject)AjaxBridge.getCurrentProject().getSource();
			IPath location = project.getLocation();
			IPath path = Path.fromPortableString(getFullPath(item));
			// The key includes the project location, so the same tree texts in different projects
			// map to different entries. It has the form A_[I]_I_<location>/<item path>.
			String uniquePath = location.append(path).toPortableString();
			List<String> args = new ArrayList<String>();
			args.add(ITEMS_ARRAY_NAME);
			args.add(uniquePath);
			return AjaxBridge.sprintf(ITEMS_ARRAY_PREFIX, args);
		}
		
		/** @return Texts of the item and its ancestors from the root, with
		 * separator ("/") as delimiter. */
		private String getFullPath(TreeItem item) {
			String ret = ""; //$NON-NLS-1$
			StringBuffer buffer = new StringBuffer();
			TreeItem element = item;
			while(element != null) {
				// Each ancestor's text is put in front, which builds "Root/Child/" for Child under
				// Root; the trailing separator is then removed to give "Root/Child".
				buffer.insert(0, "/"); //$NON-NLS-1$
				buffer.insert(0, element.getText());
				element = element.getParentItem();
			}
			IPath path = Path.fromPortableString(buffer.toString());
			/* Ensure there's no trailing separator.*/
			path = path.removeTrailingSeparator();
			ret = path.toString();
			return ret;
		}
	}
}
