/*
 * Dialog that shows the preference manager's filter tree as a checkbox tree and, on OK, saves the
 * chosen filters back to the manager. Callers supply the content and label providers and should
 * set the initial checked elements before the dialog opens, because the tree reads them only when
 * it is built. computeResult turns the viewer's check state into the enabled filters and returns
 * what the manager then reports.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters.ui;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters.FlexPackageExplorerFilterContentProvider;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters.FlexPackageExplorerFilterPreferenceManager;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters.IFilterTreeNode;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters.IFilterTreeRoot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.eclipse.ui.dialogs.SelectionStatusDialog;

public class FlexPackageExplorerFilterDialog extends SelectionStatusDialog {

	private CheckboxTreeViewer fViewer;
	private ILabelProvider fLabelProvider;
	private ITreeContentProvider fContentProvider;
	private IFilterTreeRoot fInput;
	private Object[] fInitialSelection;
	
	public static final String FILTER_MESSAGE = Messages.getString("FlexPackageExplorerFilterDialog.select"); //$NON-NLS-1$
	public static final String FILTER_TITLE_MESSAGE = Messages.getString("FlexPackageExplorerFilterDialog.title"); //$NON-NLS-1$
	
	public FlexPackageExplorerFilterDialog(Shell parentShell, 
			FlexPackageExplorerFilterContentProvider contentProvider,
			ILabelProvider labelProvider) {
		
		super(parentShell);
		setHelpAvailable(false);
		fLabelProvider = labelProvider;
		fContentProvider = contentProvider;
		// The tree input comes from the singleton manager at construction, not from the caller.
		fInput = FlexPackageExplorerFilterPreferenceManager.getInstance().getFilterTreeRoot();
	}
	
	public void setInitialCheckedElements(Object[] elements) {
		fInitialSelection = elements;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		createMessageArea(composite);
		createTreeViewer(composite);
		applyDialogFont(composite);
		return composite;
	}
	
	/**
	 * Creates the checkbox tree showing the filter tree.
	 */
	protected CheckboxTreeViewer createTreeViewer(Composite parent) {
		// ContainerCheckedTreeViewer checks or unchecks children together with their parent and
		// shows a partly checked parent as grayed, which still counts as checked.
		fViewer = new ContainerCheckedTreeViewer(parent);
		fViewer.setContentProvider(fContentProvider);
		fViewer.setLabelProvider(fLabelProvider);
		GridData data = new GridData(GridData.FILL_BOTH);
		// Preferred size of about 40 characters wide and 18 rows high.
		data.widthHint = convertWidthInCharsToPixels(40);
		data.heightHint = convertHeightInCharsToPixels(18);
		fViewer.getTree().setLayoutData(data);
		fViewer.getTree().setFont(parent.getFont());
		fViewer.setInput(fInput);
		fViewer.expandAll();
		fViewer.setCheckedElements(fInitialSelection);
		return fViewer;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.dialogs.SelectionStatusDialog#computeResult()
	 */
	protected void computeResult() {
		
		List<IFilterTreeNode> realCheckedElements = new ArrayList<IFilterTreeNode>();
		List<Object> checkedElements = Arrays.asList(fViewer.getCheckedElements());
		// A checked parent is kept only if all its children are checked; leaves are kept as they
		// are. E.g. with parent P over A and B and only A ticked, the viewer reports P (grayed)
		// and A, containsAll fails for P, so only A is saved.
		for (Object filter : checkedElements) {
			if(filter instanceof IFilterTreeNode) {
				IFilterTreeNode[] children = ((IFilterTreeNode)filter).getChildren();
				if(children.length > 0) {
					if(checkedElements.containsAll(Arrays.asList(children))) {
						realCheckedElements.add(((IFilterTreeNode)filter));
					}
				} else {
					realCheckedElements.add(((IFilterTreeNode)filter));
				}
			}
		}
		FlexPackageExplorerFilterPreferenceManager.getInstance().setEnabledFilters(realCheckedElements.toArray());
		// The result is read back from the manager rather than taken from the list just built.
		setResult(Arrays.asList(FlexPackageExplorerFilterPreferenceManager.getInstance().getEnabledFilters()));
	}
}
