/*
 * Keeps an outline tree in step with a design model and the editor showing it. connect attaches to
 * an editor and registers mouse, tree-selection and model listeners, and setupModel then binds to
 * the outliner's input model. Model change events are gathered into sets of items to refresh and
 * expand, which are applied in one batch while redraw is off. Selection flows both ways between
 * the tree and the model's selection provider, guarded by the outliner's shared fChangeInProgress
 * flag so that an update from one side is not echoed back. While the outline is hidden, or a mouse
 * button is held in the editor text, reloads and selection syncs are postponed until partActivated
 * or the mouse is released.
 */
package com.adobe.flexide.editorcore.ui.outliner;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.editor.IFlexEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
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
import org.eclipse.ui.texteditor.ITextEditor;

public class DesignItemOutlineUpdater implements IFlexOutlineUpdater,
		MouseListener {

	private AbstractFlexOutliner fOutliner = null;
	private IFlexEditor fEditor = null;
	private IDesignModel fModel = null;
	/**
	 * Maps each element whose model is listened to onto that model, with the updater itself as the
	 * key for the main model. updateListenTo drops entries whose element is no longer in the tree.
	 */
	private Map<Object, IDesignModel> fModelsListenedTo = new HashMap<Object, IDesignModel>();
	/**
	 * Item from the latest event that was not a delete or a validity change. It is kept across
	 * calls so a later event on a different item can refresh it.
	 */
	private IDesignItem fLastChangedItem = null;
	private IDesignModelListener fMXMLModelListener = null;
	private MXMLSelectionListener myMXMLSelectionListener;
	private TreeSelectionChangedListener fTreeSelectionChangedListener;

	private class DesignModelListener implements IDesignModelListener {
		/**
		 * Parents of items about to be deleted. They are gathered in modelAboutToBeChanged and
		 * drained by the next visible modelChanged, or discarded on a full reload.
		 */
		private ArrayList<IDesignItem> fNeedsRefresh = new ArrayList<IDesignItem>();

		@Override
		public void modelAboutToBeChanged(DesignModelEvent documentEvent) {
			// While the outline is hidden, no parents are recorded.
			if (!fOutliner.isVisible()) {
				return;
			}

			DesignModelEvent.ItemEvent[] events = documentEvent.getItems();
			for (int i = 0; i < events.length; i++) {
				DesignModelEvent.ItemEvent event = events[i];
				if (event.type == DesignModelEvent.Type.DELETE) {
					IDesignItem parent = event.item.getParentItem();

					// Collect all parent for item that is about to be deleted
					if (parent != null) {
						fNeedsRefresh.add(parent);
					}
				}
			}
		}

		@Override
		public void modelChanged(DesignModelEvent documentEvent) {
			// The tree may already be disposed; do not touch the widget then.
			if (fOutliner.getTreeViewer().getControl().isDisposed())
				return;

			// A hidden outline is not updated now; partActivated resets the input from fModel
			// instead.
			if (!fOutliner.isVisible()) {
				fUpdateWhenVisible = true;
				return;
			}

			DesignModelEvent.ItemEvent[] events = documentEvent.getItems();

			for (DesignModelEvent.ItemEvent event : events) {
				if (event.type == DesignModelEvent.Type.INVALID) {
					// An INVALID event with subtype 2 reconnects to the same editor and reloads
					// the whole input, which skips every incremental step below.
					if (event.subtype == 2) {
						// Reconnect and reload the whole tree
						connect(fEditor);

						// Drop any pending refreshes
						fNeedsRefresh.clear();

						fOutliner.getTreeViewer().setInput(fModel);
						fOutliner.getTreeViewer().refresh();
						return;
					}
				}
			}

			boolean refreshTree = false;
			
			TreeViewer treeViewer = fOutliner.getTreeViewer();
			// Redraw is turned off and single-item refreshes become no-ops in OutlineTreeViewer
			// while the events are walked. The finally block turns both back on and performs the
			// collected refreshes.
			treeViewer.getControl().setRedraw(false);
			((OutlineTreeViewer) fOutliner.getTreeViewer()).setDeferRefresh(true);

			Set<IDesignItem> refresh = new HashSet<IDesignItem>();
			Set<Object> expand = new HashSet<Object>();
			// The current expansion is saved so it can be restored after the refreshes.
			expand.addAll(Arrays.asList(fOutliner.getTreeViewer().getExpandedElements()));
			IDesignItem ancestor = null;
			// The auto-expand level is saved so it can be reapplied after expanding to the last
			// changed item.
			int level = fOutliner.getTreeViewer().getAutoExpandLevel();
			try {
				// The shared flag keeps the selection listeners quiet while the tree is being
				// rebuilt.
				fOutliner.fChangeInProgress = true;
				events = documentEvent.getItems();
				refresh.addAll(fNeedsRefresh);
				fNeedsRefresh.clear();
				DesignModelEvent.Type previousOp = null;
				for (DesignModelEvent.ItemEvent event : events) {
					IDesignItem changedItem = event.item;

					// Once the hook has returned true for one event, it is not called for the
					// later events.
					refreshTree = refreshTree
							|| refreshTreeHook(event, changedItem);

					if (event.type != DesignModelEvent.Type.DELETE) {
						if (event.type != DesignModelEvent.Type.INVALID
								&& event.type != DesignModelEvent.Type.VALID) {
							IDesignItem previouslyChagedItem = fLastChangedItem;

							fLastChangedItem = changedItem;
							// When the changed item differs from the previous one, the previous
							// one is refreshed too, unless the event just before it was an ADD or
							// DELETE. Example: two events that are neither ADD nor DELETE, on A
							// and then on B, put A into the refresh set; if the first were an ADD
							// on A, A would not be added. For the first event of a call previousOp
							// is null, so the item left over from the last call is refreshed.
							if (previouslyChagedItem != null
									&& (previouslyChagedItem != changedItem)) {
								// Only refresh if the previous operation wasn't
								// an Add or Delete
								if ((previousOp != DesignModelEvent.Type.ADD)
										&& (previousOp != DesignModelEvent.Type.DELETE))
									refresh.add(previouslyChagedItem);
							}
						}

						if (fModel != null && changedItem == fModel.getRootItem()
								&& event.type == DesignModelEvent.Type.ADD) {
							treeViewer.setInput(fModel);
						}

						ancestor = changedItem;
						// An item with a parent is refreshed through that parent. A root item
						// empties the set, discarding earlier entries from this batch, and
						// refreshes the model root instead.
						if (changedItem.getParentItem() != null) {
							// Refresh the parent of the changed item.
							refresh.add(changedItem.getParentItem());
						} else {
							// For a root item, clear all refresh entries and
							// refresh the root of the model instead.
							refresh.clear();
							if (fModel != null) {
								refresh.add(fModel.getRootItem());
							}
						}

						// MXML items count only their non-attribute children, so an item whose
						// only children are attributes is not marked for expansion.
						Collection<? extends IDesignItem> children = (changedItem instanceof IMXMLItem) ? 
					            ((IMXMLItem)changedItem).getNonAttributeChildren() : changedItem.getChildren();
			            if (children.size() > 0)
			            	expand.add(changedItem);
					}
					// Every event type, deletes included, is recorded here for the check on the
					// next event.
					previousOp = event.type;
				}
				
				// Try to reveal some item
				if (ancestor != null) {
					// The last non-delete item processed is revealed, and later expanded to the
					// saved level.
					treeViewer.reveal(ancestor);
				}
			} finally {
				((OutlineTreeViewer) treeViewer).setDeferRefresh(false);
				
				// Refresh the collected items, or the whole tree if a hook
				// asked for a full refresh.
				if (refreshTree == false) {
					// Virtual items are not refreshed themselves. Each one climbs to its nearest
					// non-virtual ancestor, and an item with no such ancestor is skipped.
					for (IDesignItem item : refresh) {
						// Refresh the nearest non-virtual ancestor.
						while (item != null && item.isVirtual()) {
							item = item.getParentItem();
						}

						if (item != null) {
							treeViewer.refresh(item);
						}
					}
				} else {
					// A hook that returned true for any event replaces the per-item refreshes with
					// one full refresh.
					treeViewer.refresh();
				}
				treeViewer.setExpandedElements(expand.toArray(new Object[0]));
				treeViewer.expandToLevel(ancestor, level);
				treeViewer.setAutoExpandLevel(level);
				treeViewer.getControl().setRedraw(true);
				fOutliner.fChangeInProgress = false;
			}
			// After the tree changes, models whose elements have left the tree stop being listened
			// to.
			updateListenTo();
		}
	}

	/**
	 * A hook that allows subclasses to tell the updater that this new event
	 * requires a full tree refresh.
	 * 
	 * @return true if a full tree refresh is necessary; otherwise, false.
	 */
	protected boolean refreshTreeHook(DesignModelEvent.ItemEvent inEvent, IDesignItem inChangedItem) {
		return false;
	}

	// Listener for selection changes in the design model.
	private class MXMLSelectionListener implements ISelectionChangedListener {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			// A model selection is copied to the tree only when no other change is in progress and
			// the outline is visible. Otherwise it is flagged so that a later syncSelection
			// applies it.
			if (fOutliner.fChangeInProgress == false && fOutliner.isVisible()) {
				fOutliner.fChangeInProgress = true;
				ISelection selection = event.getSelection();
				if (selection instanceof DesignModelSelection) {
					fOutliner.setSelection(selection);
				}
				fOutliner.fChangeInProgress = false;
			}
			else
				fNeedsSelectionSync = true;
		}
	}

	// Listener for when the selection of the tree has changed.
	private class TreeSelectionChangedListener implements
			ISelectionChangedListener {
		private void setMXMLSelection(ISelection selection) {
			if(!fOutliner.isVisible()) {
				return;
			}

			ISelectionProvider selectionProvider = fModel
					.getSelectionProvider();
			if (selectionProvider != null) {
				selectionProvider.setSelection(selection);
			}
		}

		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			// A tree selection is pushed to the model only when no change is in progress, the
			// outline is visible, and the selected list differs from the model's current one. This
			// stops an unchanged selection from being set again.
			if (fOutliner.fChangeInProgress == false && fOutliner.isVisible()) 
			{
				fOutliner.fChangeInProgress = true;

				boolean doit = true;

				ISelection selection = event.getSelection();
				if(fModel != null) {
					ISelectionProvider selectionProvider = fModel
							.getSelectionProvider();
					if (selectionProvider != null) {
						ISelection current = selectionProvider.getSelection();
						if (selection != null && current != null && selection instanceof StructuredSelection) {
							List<?> newSelection = ((StructuredSelection)selection).toList();
							List<?> oldSelection = ((StructuredSelection)current).toList();
							if (newSelection.equals(oldSelection)) {
								doit = false;
							}
						}
					}
					if (doit) {
						setMXMLSelection(event.getSelection());
					}
				}
				fOutliner.fChangeInProgress = false;
			}
		}
	}

	//
	// Constructors.
	//

	public DesignItemOutlineUpdater(AbstractFlexOutliner outliner) {
		this.fOutliner = outliner;
	}

	//
	// Public methods.
	//

	@Override
	public void connect(IFlexEditor editor) {		
		// No outline updates above this product action level
		if (ASNBridge.getDefault().getProductActionIndicator() > 1)
			return;
		
		// An existing editor connection is dropped first, which removes its listeners before new
		// ones are registered.
		if (fEditor != null) {
			this.disconnect(fEditor);
			fEditor = null;
		}

		fEditor = editor;

		// fFlexEditor is taken from the editor itself or from its ITextEditor adapter. If neither
		// is an AbstractFlexEditor, the field is left unchanged.
		if (editor instanceof AbstractFlexEditor) {
			fFlexEditor = (AbstractFlexEditor) editor;
		} else {
			Object flexEditor = editor.getAdapter(ITextEditor.class);
			if (flexEditor instanceof AbstractFlexEditor) {
				fFlexEditor = (AbstractFlexEditor) editor
						.getAdapter(ITextEditor.class);
			}
		}

		if (fFlexEditor != null && fFlexEditor.getStyledText() != null &&
				!fFlexEditor.getStyledText().isDisposed()) {
			// A mouse press in the editor text sets the change-in-progress flag, which holds off
			// selection sync until the button is released.
			fFlexEditor.getStyledText().addMouseListener(this);
		}

		fOutliner.getTreeViewer().addSelectionChangedListener(fOutliner);

		try {
			// Re-register our listeners on the outline viewer and the
			// input model.
			if (fTreeSelectionChangedListener != null) {
				// Any earlier tree listener is removed before a new one is added, so repeated
				// connects leave a single tree listener.
				fOutliner.getTreeViewer().removeSelectionChangedListener(
						fTreeSelectionChangedListener);
			}

			myMXMLSelectionListener = new MXMLSelectionListener();
			fMXMLModelListener = new DesignModelListener();
			fTreeSelectionChangedListener = new TreeSelectionChangedListener();
			fOutliner.getTreeViewer().addSelectionChangedListener(
					fTreeSelectionChangedListener);
			
			// When the collapsed flag is set, the tree is collapsed with redraw suspended around
			// the collapse.
			if (collapsed) {
				fOutliner.getTreeViewer().getTree().setRedraw(false);
				fOutliner.getTreeViewer().collapseAll();
				fOutliner.getTreeViewer().getTree().setRedraw(true);
			} 

            setupModel();
		} catch (Exception e) {
			// Failures while registering listeners or binding the model are logged rather than
			// thrown.
			GlobalLog.log(null, e);
		}
	}

	@Override
	public void disconnect(IFlexEditor editor) {
		if (fFlexEditor != null && fFlexEditor.getStyledText() != null &&
				!fFlexEditor.getStyledText().isDisposed()) {
			fFlexEditor.getStyledText().removeMouseListener(this);
		}

		this.fOutliner.getTreeViewer()
				.removeSelectionChangedListener(this.fOutliner);

		// The model listener is removed from every tracked model. The map itself is not cleared
		// here.
		for (IDesignModel model : this.fModelsListenedTo.values()) {
			model.removeModelListener(fMXMLModelListener);
		}

		if (fModel != null) {
            ISelectionProvider selectionProvider = fModel.getSelectionProvider();
            if (selectionProvider != null) {
                selectionProvider.removeSelectionChangedListener(myMXMLSelectionListener);
            }
		}

		if (fTreeSelectionChangedListener != null) {
			fOutliner.getTreeViewer().removeSelectionChangedListener(
					fTreeSelectionChangedListener);
		}

		fEditor = null;
	}

	/**
	 * Detaches from the current model, then binds to the outliner's input if it is a design model.
	 * Binding registers the updater as that model's key, attaches the selection listener, prunes
	 * stale models and syncs the tree selection to the model. An input of any other kind binds
	 * nothing new.
	 */
	private void setupModel() throws Exception {
		if (fModel != null) {
            ISelectionProvider selectionProvider = fModel.getSelectionProvider();
            if (selectionProvider != null) {
                selectionProvider.removeSelectionChangedListener(myMXMLSelectionListener);
            }

            fModelsListenedTo.remove(this);
            fModel.removeModelListener(fMXMLModelListener);
		}

		Object input = this.fOutliner.getInput();
		if (input instanceof IDesignModel) {
			fModel = (IDesignModel) input;

			listenTo(this, fModel);
            ISelectionProvider selectionProvider = fModel.getSelectionProvider();
            if (selectionProvider != null) {
                selectionProvider.addSelectionChangedListener(myMXMLSelectionListener);
            }
            
            updateListenTo();
            syncSelection();
		}
	}

	/**
	 * Drops every entry whose key is not the updater itself and is no longer in the tree. It then
	 * removes the model listener from each dropped model that no remaining entry still maps to.
	 * Example: X and Y both map to model M; if only X leaves the tree, M is still listened to
	 * through Y.
	 */
	void updateListenTo() {
		ArrayList<IDesignModel> modelsToRemove = new ArrayList<IDesignModel>();
		Set<Map.Entry<Object, IDesignModel>> entrySet = fModelsListenedTo
				.entrySet();
		for (Iterator<Map.Entry<Object, IDesignModel>> iter = entrySet.iterator(); iter
				.hasNext();) {
			Map.Entry<Object, IDesignModel> entry = iter.next();
			Object element = entry.getKey();
			if (element != this
					&& !((OutlineTreeViewer) fOutliner.getTreeViewer())
							.contains(element)) {
				modelsToRemove.add(entry.getValue());
				iter.remove();
			}
		}

		for (Iterator<IDesignModel> iter2 = modelsToRemove.iterator(); iter2
				.hasNext();) {
			IDesignModel aModel = iter2.next();
			if (!fModelsListenedTo.containsValue(aModel)) {
				aModel.removeModelListener(fMXMLModelListener);
			}
		}
	}

	/**
	 * The first model registered for an element is kept and a later call does not replace it, but
	 * the listener is still added to aModel.
	 */
	public void listenTo(Object element, IDesignModel aModel) {
		if (!fModelsListenedTo.containsKey(element)) {
			fModelsListenedTo.put(element, aModel);
		}
		aModel.addModelListener(fMXMLModelListener);
	}
	
	private boolean fUpdateWhenVisible = false;
	private AbstractFlexEditor fFlexEditor;
	private boolean fNeedsSelectionSync = false;
	private boolean collapsed = false;

	/**
	 * If a change arrived while the outline was hidden, the whole input is reset from fModel. The
	 * selection is synced in either case.
	 */
	public void partActivated() {
		if(fUpdateWhenVisible) {
			fOutliner.getTreeViewer().setInput(fModel);
			fUpdateWhenVisible = false;
		}
		syncSelection();
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {

	}

	@Override
	public void mouseDown(MouseEvent e) {
		fOutliner.fChangeInProgress = true;
	}

	@Override
	public void mouseUp(MouseEvent e) {
		// Releasing the mouse clears the flag and performs any selection sync that was held back.
		fOutliner.fChangeInProgress = false;
		if (fNeedsSelectionSync)
			syncSelection();		    			
	}
	
	/**
	 * Copies the model's current selection into the tree with the change flag set, so the tree
	 * listener does not push it back to the model. The pending-sync flag is cleared even when no
	 * model is bound.
	 */
	public void syncSelection() {
		fNeedsSelectionSync = false;
		if (fModel == null) {
			return;
		}
		
		ISelection  selection = fModel.getSelectionProvider().getSelection();
		if (selection instanceof DesignModelSelection) {
			fOutliner.fChangeInProgress = true;
			fOutliner.setSelection(selection);
			fOutliner.fChangeInProgress = false;
		}
	}

	
	/**
	 * The flag is read only by connect, so it takes effect on the next connect.
	 */
	public void setIsCollapsed(boolean collapse) {
		collapsed = collapse;
	}
}
