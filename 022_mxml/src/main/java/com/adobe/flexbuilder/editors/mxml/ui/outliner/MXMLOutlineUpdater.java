/*
 * Keeps an outline tree and an MXML design model in step, passing selections both ways and
 * refreshing the tree when the model changes. connect hooks the tree viewer, the model's selection
 * provider, a model listener and, for MXML editors, mouse events on the code editor's text widget.
 * setupModel takes the model from the outliner's current input, so that input must be set before
 * connect runs. The shared flag fOutliner.fChangeInProgress, also raised while a mouse button is
 * held in the code text, stops each side from echoing the other's change. After each model change
 * the set of listened-to models is pruned to elements still in the tree.
 */
package com.adobe.flexbuilder.editors.mxml.ui.outliner;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editors.common.ui.outliner.AbstractFlexOutliner;
import com.adobe.flexbuilder.editors.common.ui.outliner.IFlexOutlineUpdater;
import com.adobe.flexbuilder.editors.common.ui.outliner.OutlineTreeViewer;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.code.MXMLCodeEditor;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.project.asn.ASNBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

public class MXMLOutlineUpdater implements IFlexOutlineUpdater, MouseListener {
	/**
	 * Several keys may share one model; updateListenTo removes a model's listener only once no
	 * remaining key maps to that model.
	 */
	private HashMap fModelsListenedTo = new HashMap(); // key is the listening element, value is its IDesignModel
	private MXMLSelectionListener myMXMLSelectionListener;
	private TreeSelectionChangedListener fTreeSelectionChangedListener;
	private IDesignModel fModel;
	private IDesignModelListener fMXMLModelListener = null;
	private AbstractFlexOutliner fOutliner;
	/**
	 * These hold the last and second-to-last items from model events whose type is neither 5 nor
	 * 6, shifted along by modelChanged.
	 */
	public Object fLast2ChangedItem = null;
	public Object fLastChangedItem = null;
	boolean fIsSelectionInsertionPoint = false;
	boolean fIsInsertionPointAfter = false;
	private IFlexEditor fEditor = null;
	/**
	 * Set when a model change arrives while the outline is hidden; partActivated then reloads the
	 * whole input and clears it.
	 */
	private boolean fUpdateWhenVisible = false;
	private MXMLCodeEditor fFlexEditor;

	/**
	 * Holds a model selection that arrived while the outline was busy or hidden; it is remembered
	 * here and not applied to the tree.
	 */
	public ISelection fLastSelection;

	/**
	 * Listens to the model's selection and mirrors it in the outline tree.
	 * 
	 */
	private class MXMLSelectionListener implements ISelectionChangedListener {
		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
		 */
		public void selectionChanged(SelectionChangedEvent event) {

			// A change already in progress, including a held mouse button in the code text, or a
			// hidden outline means the selection is only remembered.
			if (fOutliner.fChangeInProgress || !fOutliner.isVisible()) {
				fLastSelection = event.getSelection();

			} else {
				// The flag is raised around setSelection so the tree's own listener does not push
				// the same selection back into the model.
				fOutliner.fChangeInProgress = true;
				ISelection sel = event.getSelection();
				if (sel instanceof DesignModelSelection)
					fOutliner.setSelection(sel);
				fOutliner.fChangeInProgress = false;
			}
		}

	}

	/**
	 * Listens to the outline tree's selection and passes it on to the model's selection provider.
	 * 
	 */
	private class TreeSelectionChangedListener implements ISelectionChangedListener {

		/**
		 * 
		 * Sets the selection on the model's selection provider, if the outliner is visible.
		 * 
		 * @param sel
		 */
		private void setMXMLSelection(ISelection sel) {
			if (!fOutliner.isVisible()) // If the outliner is not visible - we do not need to update either one of the underlying models
				return;
			ISelectionProvider p = fModel.getSelectionProvider();
			if (p != null) {
				p.setSelection(sel);
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
		 */
		public void selectionChanged(SelectionChangedEvent event) {
			if (!fOutliner.fChangeInProgress && fOutliner.isVisible()) // If the outliner is not visible - we do not need to update either one of the underlying models
			{
				// Raising the flag stops MXMLSelectionListener from mirroring the model's
				// resulting selection event back into the tree.
				fOutliner.fChangeInProgress = true;

				{
					ISelection selection = event.getSelection();
					ISelectionProvider p = fModel.getSelectionProvider();
					boolean doit = true;
					if (p != null) {
						ISelection curSelection = p.getSelection();
						

						// The push is skipped when the model already holds the same elements in
						// the same order: tree [A,B] against model [A,B] does nothing, but [B,A]
						// still goes through because list equality is ordered.
						if (selection != null && curSelection != null && selection instanceof StructuredSelection && ((StructuredSelection)selection).toList().equals(((StructuredSelection)curSelection).toList())) {
							doit = false;
						}
					}
					if (doit)
						setMXMLSelection(event.getSelection());
				}
				fOutliner.fChangeInProgress = false;
			}
		}

	}

	private class MXMLModelListener implements IDesignModelListener {
		/**
		 * Parents of items in type-4 events, gathered before the change is applied; the next
		 * modelChanged refreshes them and then clears the list.
		 */
		private ArrayList fNeedsRefresh = new ArrayList();

		public void modelAboutToBeChanged(DesignModelEvent documentEvent) {
			if (!fOutliner.isVisible()) {
				return;
			}

			DesignModelEvent.ItemEvent[] items = documentEvent.getItems();
			
			for ( int i=0;i<items.length;++i     ) {
				DesignModelEvent.ItemEvent it = items[i];
				if (it.type==4 && it.item.getParentItem() != null)
					fNeedsRefresh.add(it.item.getParentItem());
			}
		}

		public void modelChanged(DesignModelEvent documentEvent) {
			// Events that arrive after the tree control is disposed are dropped.
			if (fOutliner.getTreeViewer().getControl().isDisposed()) {
				return;
			}

			if (!fOutliner.isVisible()) {
				fUpdateWhenVisible = true;
				return; // Outline is not visible; update it once it is activated again
			}
			TreeViewer tv = fOutliner.getTreeViewer();
			// Redraw is turned off and refreshes are deferred for the whole batch. Both the normal
			// path and the catch block turn them back on before refreshing the collected items.
			tv.getControl().setRedraw(false);
			((OutlineTreeViewer) fOutliner.getTreeViewer()).setDeferRefresh(true);
			IDesignItem item = null;
			HashSet refresh = new HashSet();
			HashSet expand = new HashSet();

			// Expanded elements are captured first and restored at the end, so refreshing parents
			// does not collapse open branches. Items that gain children in this batch are added to
			// this set.
			expand.addAll(Arrays.asList(fOutliner.getTreeViewer().getExpandedElements()));
			int level = fOutliner.getTreeViewer().getAutoExpandLevel();
			IDesignItem nextExpand = null;
			
			try {
				fOutliner.fChangeInProgress = true;
				DesignModelEvent.ItemEvent[] items = documentEvent.getItems();

				Iterator i = fNeedsRefresh.iterator();
				while (i.hasNext()) {
					refresh.add(i.next());
				}
 				fNeedsRefresh.clear();
 				int prevChangeType = -1;
				for (int j = 0; j < items.length; j++) {
					DesignModelEvent.ItemEvent ev = items[j];
					item = ev.item;
					// Events of types 5 and 6 leave the change history alone. For the others, the
					// previously changed item is refreshed if it differs and the prior event in
					// this batch was not type 1 or 2. Because prevChangeType starts at -1, the
					// first event refreshes the item left over from the last batch: X from before,
					// then Y now, refreshes X.
					if (ev.type != 6 && ev.type != 5) {
						Object prevChangedItem = fLastChangedItem;
						fLast2ChangedItem = fLastChangedItem;
						fLastChangedItem = item;
						if (prevChangedItem != null && prevChangedItem != item && prevChangeType != 1 && prevChangeType != 2)
							refresh.add(prevChangedItem);
					}
					// A type-1 event on the root item reloads the viewer's whole input.
					if (item == fModel.getRootItem() && ev.type == 1) {
						tv.setInput(fModel);
					}
					// Apart from type 2, the item becomes the node to reveal and expand to the
					// auto-expand level; later events overwrite it, so the batch's last such item
					// wins. An item with no parent clears the queued refreshes and queues the root
					// alone, though later events can still add to the set.
					if (ev.type != 2) {
						nextExpand = item;
						if (item.getParentItem() != null) {
							refresh.add(item.getParentItem());
						} else {
							refresh.clear();
							refresh.add(fModel.getRootItem());
						}

						// For MXML items only non-attribute children decide whether the item is
						// expanded.
						Collection collection = item instanceof IMXMLItem ? ((IMXMLItem) item).getNonAttributeChildren() :  item.getChildren();
						if (collection.size() > 0)  {
							expand.add(item);
						}
						
					} else {
						if (item.getParentItem() != null) {
							refresh.add(item.getParentItem());
						} else {
							refresh.clear();
							refresh.add(fModel.getRootItem());
						}
						
					}
					prevChangeType = ev.type;
				}

				if (nextExpand != null) {
					tv.reveal(nextExpand);
				}
			} catch (Throwable t) {
				((OutlineTreeViewer) fOutliner.getTreeViewer()).setDeferRefresh(false);
				// On any failure, redraw, expanded state, auto-expand level and the in-progress
				// flag are still restored before the error is rethrown; updateListenTo runs only
				// on success.
				Iterator i = refresh.iterator();
				while (i.hasNext())
					tv.refresh(i.next());

				tv.setExpandedElements(expand.toArray(new Object[0]));
				tv.expandToLevel(nextExpand, level);
				tv.setAutoExpandLevel(level);
				tv.getControl().setRedraw(true);
				fOutliner.fChangeInProgress = false;
				throw t;
			}
			((OutlineTreeViewer) fOutliner.getTreeViewer()).setDeferRefresh(false);
			Iterator i = refresh.iterator();
			while (i.hasNext())
				tv.refresh(i.next());

			tv.setExpandedElements(expand.toArray(new Object[0]));
			tv.expandToLevel(nextExpand, level);
			tv.setAutoExpandLevel(level);
			tv.getControl().setRedraw(true);
			fOutliner.fChangeInProgress = false;
			updateListenTo();			
		}
	}

	public MXMLOutlineUpdater(AbstractFlexOutliner outliner) {
		fOutliner = outliner;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexbuilder.editors.common.ui.outliner.IFlexOutlineUpdater#connect(com.adobe.flexbuilder.editors.common.editor.IFlexEditor)
	 */
	public void connect(IFlexEditor editor) {
		// When the bridge reports expiry, connect returns before any listener is touched.
		if (ASNBridge.getDefault().isFlexBuilderExpired()) {
			return; // Product has expired	
		}
		// The previous editor is disconnected first, so its listeners are not left attached twice.
		if (fEditor != null) {
			disconnect(fEditor);
			fEditor = null;
		}
		fEditor= editor;
		if (editor instanceof MXMLEditor) {
			MXMLEditor mxmlEditor = (MXMLEditor) editor;
			// ITextEditor is loaded by name once and cached in the static field; a missing class
			// surfaces as NoClassDefFoundError. The editor's adapter for that type is cast to
			// MXMLCodeEditor.
			Class textEditorClass = MXMLOutlineUpdater.textEditorClass;
			
			// Resolve the ITextEditor class once and cache it.
            if (textEditorClass == null) {
                try {
                    textEditorClass = Class.forName("org.eclipse.ui.texteditor.ITextEditor"); //$NON-NLS-1$
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                MXMLOutlineUpdater.textEditorClass = textEditorClass; 
            }    
			fFlexEditor = (MXMLCodeEditor) mxmlEditor.getAdapter(textEditorClass);
		}
		if (fFlexEditor != null) {
			if (!fFlexEditor.getStyledText().isDisposed()) {
				// Pressing and releasing a mouse button in the code text toggles
				// fChangeInProgress, so selection changes made while the button is held are not
				// mirrored.
				fFlexEditor.getStyledText().addMouseListener(this);
			}
		}
		fOutliner.getTreeViewer().addSelectionChangedListener(fOutliner);
		try {

			// Any tree listener left from an earlier connect is removed before a fresh one is
			// created, so the tree never holds two.
			if (fTreeSelectionChangedListener != null) {
				fOutliner.getTreeViewer().removeSelectionChangedListener(fTreeSelectionChangedListener);
			}
			myMXMLSelectionListener = new MXMLSelectionListener();
			fMXMLModelListener = new MXMLModelListener();
			fTreeSelectionChangedListener = new TreeSelectionChangedListener();
			fOutliner.getTreeViewer().addSelectionChangedListener(fTreeSelectionChangedListener);
			setupModel();
		} catch (Exception t) {
			// Failures while wiring the listeners or the model are printed and swallowed, and
			// connect still returns normally.
			System.out.println("MXMLOutliner.createControl: " + t); //$NON-NLS-1$
		}
		
		
 
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexbuilder.editors.common.ui.outliner.IFlexOutlineUpdater#disconnect(com.adobe.flexbuilder.editors.common.editor.IFlexEditor)
	 */
	public void disconnect(IFlexEditor editor) {
		// Removes what connect and listenTo added: the mouse listener, the outliner and tree
		// listeners, the selection listener on the current model, and the model listener on every
		// model in fModelsListenedTo.
		if (fFlexEditor != null) {
			if (!fFlexEditor.getStyledText().isDisposed()) {
				fFlexEditor.getStyledText().removeMouseListener(this);
			}
		}
		
		fOutliner.getTreeViewer().removeSelectionChangedListener(fOutliner);

		// Stop listening to every model registered in fModelsListenedTo.
			Set entrySet = fModelsListenedTo.entrySet();
			Iterator iter = entrySet.iterator();
							
			while (iter.hasNext() ) {
				Map.Entry entry = (Map.Entry)iter.next();
				
				((IDesignModel)entry.getValue()).removeModelListener(fMXMLModelListener);
			}
			if (fModel != null) {
				ISelectionProvider p = fModel.getSelectionProvider();
				if (p != null) {
					p.removeSelectionChangedListener(myMXMLSelectionListener);
				}
			}

		if (fTreeSelectionChangedListener != null) {
			fOutliner.getTreeViewer().removeSelectionChangedListener(fTreeSelectionChangedListener);
		}

	}

	/**
	 * The old model is detached first, losing its selection listener, its model listener and this
	 * updater's own map entry. The new input, if it is a design model, is then registered under
	 * the key this.
	 */
	private void setupModel() throws Exception {
		if (fModel != null) {
			ISelectionProvider inputProvider = fModel.getSelectionProvider();
			if (inputProvider != null) {
				inputProvider.removeSelectionChangedListener( myMXMLSelectionListener );
			}
			fModelsListenedTo.remove(this);
			fModel.removeModelListener(fMXMLModelListener);
		}
		Object input = fOutliner.getInput();
		if (input instanceof IDesignModel) {
			fModel = (IDesignModel) input;
			listenTo(this, fModel);
			ISelectionProvider inputProvider = fModel.getSelectionProvider();
			if (inputProvider != null) {
				inputProvider.addSelectionChangedListener(myMXMLSelectionListener);
			}
			updateListenTo();
		}
	}

	/**
	 * Drops each entry whose element is neither this updater nor still in the tree. A dropped
	 * model keeps its listener while another entry maps to it: with {this→M, a→N, b→N} and b gone
	 * from the tree, N stays hooked through a.
	 */
	void updateListenTo() {
		ArrayList modelsToRemove = new ArrayList();
		Set entrySet = fModelsListenedTo.entrySet();
		Iterator iter = entrySet.iterator();
						
		while (iter.hasNext() ) {
			Map.Entry entry = (Map.Entry)iter.next();
			Object element = entry.getKey();
			
			if (element != this && !((OutlineTreeViewer)fOutliner.getTreeViewer()).contains(element)) {
				modelsToRemove.add(entry.getValue());			
				iter.remove();
			}
		}
		// Stop listening to removed models that no remaining element refers to.
		
		Iterator modelIter = modelsToRemove.iterator();
		while (modelIter.hasNext()) {
			IDesignModel aModel = (IDesignModel)modelIter.next();
			// This model is still referenced by a remaining entry, so its listener stays.
			if (fModelsListenedTo.containsValue(aModel)) 
				;
			else 
				aModel.removeModelListener(fMXMLModelListener);
				
		}
	}

	/**
	 * A key that is already present keeps the model first recorded for it, yet the listener is
	 * still added to the model passed in on every call.
	 */
	public void listenTo(Object listenerObject, IDesignModel model) {
		if (!fModelsListenedTo.containsKey(listenerObject))
			fModelsListenedTo.put(listenerObject, model);
		model.addModelListener(fMXMLModelListener);
	}

	public void partActivated() {
		// A change arrived while the outline was hidden, so the whole input is reloaded at once
		// rather than replaying the refreshes.
		if (fUpdateWhenVisible) {
			fOutliner.getTreeViewer().setInput(fModel);
			fUpdateWhenVisible = false;
		}
		return;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.MouseListener#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseDoubleClick(MouseEvent e) {
		// NOP
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.MouseListener#mouseDown(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseDown(MouseEvent e) {
		fOutliner.fChangeInProgress = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.swt.events.MouseListener#mouseUp(org.eclipse.swt.events.MouseEvent)
	 */
	public void mouseUp(MouseEvent e) {
		fOutliner.fChangeInProgress = false;
	}

	/**
	 * This class is shared by all instances and is filled on the first connect to an MXML editor.
	 */
	static Class textEditorClass = null; 
}
