package com.adobe.flexide.editorcore.ui.outliner;

import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * AbstractFlexOutliner
 * 
 */
public abstract class AbstractFlexOutliner extends Page implements IPartListener, IContentOutlinePage, ISelectionChangedListener {
	/**
	 * The outline view tree viewer.
	 */
	private OutlineTreeViewer fViewer;
	/**
	 * The connected editor.
	 */
	protected IFlexEditor fEditor;
	/**
	 * If a selection change is in progress
	 */
	public boolean fChangeInProgress = false;
	/**
	 * Selection changed listeners for this facade.
	 */
	private ListenerList fSelectionChangedListeners = new ListenerList();

	/**
	 * Constructor 
	 * @param editor
	 */
	public AbstractFlexOutliner(IFlexEditor editor) {
		// The editor may be null; getIFlexEditor documents this.
		super();
		fEditor = editor;
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		fSelectionChangedListeners.add(listener);
	}
	
	public void init(IPageSite site) {
		super.init(site);
		
		// We need to set the selection provider prior to calling createControl...
		site.setSelectionProvider(this);
	}
	
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		fSelectionChangedListeners.remove(listener);
	}

	public void selectionChanged(final SelectionChangedEvent event) {
		Object[] listeners = fSelectionChangedListeners.getListeners();
		// Each listener runs under SafeRunner, so one failing listener does not stop the rest.
		for (int i = 0; i < listeners.length; ++i) {
			final ISelectionChangedListener listener = (ISelectionChangedListener) listeners[i];
			SafeRunner.run(new SafeRunnable() {
				public void run() {
					listener.selectionChanged(event);
				}
			});
		}
	}
	
	/**
	 * Sets focus to this facade. Attempts to set the focus to the outline viewer control.
	 */
	public void setFocus() {
		// Throws if called before createControl has built the viewer.
		fViewer.getControl().setFocus();
	}	
	
	public abstract ITreeContentProvider getContentProvider();
	public abstract ILabelProvider getLabelProvider();
	public abstract Object getInput();
	public abstract IFlexOutlineUpdater getUpdater();
	
	public void createControl(Composite parent)
	{
		try
		{
			// The viewer receives this outliner, and SWT.MULTI allows several items to be selected
			// at once.
			fViewer = new OutlineTreeViewer(this, parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
			
			// Show the outline

			TreeViewer viewer = getTreeViewer();
			viewer.setLabelProvider(getLabelProvider());
			viewer.setContentProvider(getContentProvider());
			
			GridData gridData = new GridData(GridData.FILL_BOTH |
								GridData.HORIZONTAL_ALIGN_FILL |
								GridData.VERTICAL_ALIGN_FILL);
			viewer.getControl().setLayoutData(gridData);
			// Shows three levels initially; the filter and sort actions read this level back and
			// keep it.
			viewer.setAutoExpandLevel(3);
	
			// Providers must be set before the input, since setInput asks them for content.
			getTreeViewer().setInput(getInput());
			
			// Connect the updater for the specific content outliner
			getUpdater().connect( getIFlexEditor() );
			
			// The listener added here is removed in dispose.
			this.getSite().getPage().addPartListener(this);
			
			// Make the viewer the selection provider of the site
			getSite().setSelectionProvider(viewer);
		}
		catch (Exception e) {
			// Any failure is logged rather than rethrown, so fViewer may still be null and the
			// getters below return null or an empty selection.
			EditorCore.log("Error building outline view", e);
		}
	}

	
	public TreeViewer getTreeViewer() {
		if (fViewer != null ) {
			return fViewer;
		}else {
			return null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.IPage#getControl()
	 */
	public Control getControl() {
		if (fViewer == null) {
			return null;
		}
		return fViewer.getControl();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.IPage#getSelection()
	 */
	public ISelection getSelection() {
		if (fViewer == null) {
			return StructuredSelection.EMPTY;
		}
		return fViewer.getSelection();
	}

	/**
	 * Returns true if the outline view is currently part of the current page
	 * @return true if the outline view is part of the page, false otherwise.
	 */
	public boolean isVisible() {
		IViewReference ref = this.getSite().getPage().findViewReference("org.eclipse.ui.views.ContentOutline");
		// The view may not be found on the page.
		if (ref == null || ref.getPage().isPartVisible(ref.getPart(false)) == false) {
			return false;
		}
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.IPage#setSelection(org.eclipse.jface.viewers.ISelection)
	 */
	public void setSelection(ISelection selection) {
		if (fViewer != null) {
			fViewer.setSelection(selection);
		}
	}
	
	/**
	 * Returns the connected editor. May be null.
	 * @return
	 */
	public IFlexEditor getIFlexEditor() {
		return fEditor;
	}

	/**
	 * Dispose of this outline view.
	 */
	public void dispose() {
		// Disconnect the updater for the specific content outliner
		getUpdater().disconnect( getIFlexEditor() );
		
		IPageSite pageSite = getSite();
		if (pageSite != null) {
			// Remove this view as a part listener as long as we are active
			IWorkbenchPage page = pageSite.getPage();
			if (page != null) {
				page.removePartListener(this);
			}
		}
			
		fSelectionChangedListeners.clear();
	}

	public void partActivated(IWorkbenchPart part ) {
		
		// Refreshes only when the Outline view gains focus while this outliner's editor is the
		// active one.
		if (part instanceof ContentOutline && EditorUtility.getActiveEditor() == getIFlexEditor()) {
			getUpdater().partActivated();
		}
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
	}

}
