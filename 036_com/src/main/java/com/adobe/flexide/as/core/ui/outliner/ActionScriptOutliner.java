package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.ui.outliner.AbstractFilterAction;
import com.adobe.flexide.editorcore.ui.outliner.AbstractFlexOutliner;
import com.adobe.flexide.editorcore.ui.outliner.AbstractSortAction;
import com.adobe.flexide.editorcore.ui.outliner.DefaultFlexLabelProvider;
import com.adobe.flexide.editorcore.ui.outliner.IFlexOutlineUpdater;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Outliner for AS document
 * 
 */
public class ActionScriptOutliner extends AbstractFlexOutliner implements IDoubleClickListener {

	private AbstractFilterAction fExcludeStaticsAction;
	private AbstractFilterAction fNonPublicAction;
	private OutlinerActionScriptContentProvider fProvider;
	private AbstractSortAction fSortAction;
	private ActionScriptOutlineUpdater fUpdater;

	/**
	 * Creates the instance of ActionScriptOutliner for the given editor.
	 * 
	 * @param editor
	 *            The editor on which this outliner is defined.
	 */
	public ActionScriptOutliner(IFlexEditor editor) {
		super(editor);
	}

	/**
	 * Gets the content provider for the outliner view.
	 * 
	 * @return The content provider for the ActionScript files.
	 */
	public ITreeContentProvider getContentProvider() {
		// The provider is created lazily and cached, so every caller shares one instance.
		if (fProvider == null) {
			fProvider = new OutlinerActionScriptContentProvider();
		}
		return fProvider;
	}

	/**
	 * Gets the label provider for the tree.
	 */
	public ILabelProvider getLabelProvider() {
		// A new label provider is returned on each call.
		return new DefaultFlexLabelProvider();
	}

	/**
	 * Returns the document to the controller as an IFlexDocument
	 */
	public Object getInput() {
		// The viewer input is the editor's current document; it is also what the updater passes
		// back into setInput.
		return fEditor.getCurrentActiveDocument();
	}

	/**
	 * Creates the screen graphics of the tree for the outliner view.
	 */
	public void createControl(Composite parent) {
		super.createControl(parent);

		// Redraw is suspended while the document-order sorter and the full expansion are applied.
		getTreeViewer().getTree().setRedraw(false);
		getTreeViewer().setSorter(new DocumentOrderSorter());
		getTreeViewer().expandAll();
		getTreeViewer().getTree().setRedraw(true);
		// The outliner registers itself so that import and included-class elements can be opened
		// by double click.
		getTreeViewer().addDoubleClickListener(this);

		IMenuManager menuManager = getSite().getActionBars().getMenuManager();
		IToolBarManager toolBarManager = getSite().getActionBars().getToolBarManager();

		fExcludeStaticsAction = ActionFactory.getExcludeStaticsAction(this);
		fNonPublicAction = ActionFactory.getExcludeNonPublicAction(this);
		// Constructing the sort action runs it once, which applies the stored sort setting to the
		// viewer created above.
		fSortAction = new ActionScriptSorterAction(this);

		menuManager.add(fSortAction);
		menuManager.add(fExcludeStaticsAction);
		menuManager.add(fNonPublicAction);

		toolBarManager.add(fSortAction);
		toolBarManager.add(fExcludeStaticsAction);
		toolBarManager.add(fNonPublicAction);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexide.editorcore.ui.outliner.AbstractFlexOutliner#dispose()
	 */
	public void dispose() {
		super.dispose();
		// These actions exist only after createControl; dispose before that would hit null fields.
		fExcludeStaticsAction.dispose();
		fNonPublicAction.dispose();
		fSortAction.dispose();
	}

	/**
	 * Gets the updater so that the controller can control when the updates
	 * actually happen.
	 */
	public IFlexOutlineUpdater getUpdater() {
		// The updater is created lazily, and one instance is kept per outliner.
		if (fUpdater == null) {
			fUpdater = new ActionScriptOutlineUpdater(this);
		}
		return fUpdater;
	}

	/**
	 * Handles double clicks on import and included class elements by opening
	 * the editor of their file of origin.
	 */
	public void doubleClick(DoubleClickEvent event) {
		Object selectedElement = ((StructuredSelection) event.getSelection()).getFirstElement();
		if (selectedElement instanceof ImportTreeElement) {
			ImportTreeElement elm = (ImportTreeElement) selectedElement;

			// The import container's start element has no file of its own, so double-clicking it
			// does nothing.
			if (!elm.isStartImport) {
				// The editor opens with the range from nameStart to nameStart plus nameLength
				// selected, covering just the imported name.
				boolean result = EditorUtility.openEditorForFilePath(elm.path, elm.nameStart, elm.nameStart
						+ elm.nameLength);

				if (!result) {
					Shell shell = ASCorePlugin.getDefault().getWorkbench()
							.getActiveWorkbenchWindow().getShell();
					MessageDialog.openInformation(shell,
							Messages.getString("ActionScriptOutliner.ErrorDialogTitle"), //$NON-NLS-1$
							elm.text + Messages.getString("ActionScriptOutliner.notFound")); //$NON-NLS-1$
				}
			}
		} else if (selectedElement instanceof IncludedClassElement) {
			IncludedClassElement elm = (IncludedClassElement) selectedElement;
			// Opens the defining file with the start to end range of the included class.
			boolean result = EditorUtility.openEditorForFilePath(elm.path, elm.start, elm.end);
			// A failure to open only shows an information dialog.
			if (!result) {
				Shell shell = ASCorePlugin.getDefault().getWorkbench()
						.getActiveWorkbenchWindow().getShell();
				MessageDialog.openInformation(shell,
						Messages.getString("ActionScriptOutliner.ErrorDialogTitle"), //$NON-NLS-1$
						elm.text + Messages.getString("ActionScriptOutliner.notFound")); //$NON-NLS-1$
			}
		}
	}

}
