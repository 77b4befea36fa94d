/*
 * Keeps the MXML outline tree in step with the MXML model and with the editor's selection. connect
 * first detaches any earlier editor, then registers the outliner and a tree-selection listener on
 * the tree viewer, a mouse listener on the code editor's text widget, and, through setupModel, a
 * model listener and a model-selection listener; disconnect removes them. Model change events are
 * gathered into sets of items to refresh and expand, and applied in one batch with redraw off;
 * while the outline is hidden they are deferred until partActivated. Selection flows both ways,
 * and the outliner's fChangeInProgress flag stops echo loops; it is also held while a mouse button
 * is down in the text. fModelsListenedTo records which models need the model listener, and
 * updateListenTo prunes it against the tree.
 */
package com.adobe.flexbuilder.editors.mxml.ui.outliner;

import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editors.common.ui.outliner.IFlexOutlineUpdater;
import com.adobe.flexbuilder.editors.common.ui.outliner.OutlineTreeViewer;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.code.MXMLCodeEditor;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModelListener;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelEvent;
import com.adobe.flexbuilder.mxmlmodel.MXMLSelection;
import com.adobe.flexbuilder.project.asn.ASNBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The MXML specific outline panel updater. This class handles any model
 * changes and updates the outline panel's tree viewer as needed.
 */
public class MXMLOutlineUpdater implements IFlexOutlineUpdater, MouseListener
{
	/**
	 * Records the parents of items in type 4 events before a change is applied, then after the
	 * change refreshes the affected tree items and restores their expansion in one pass.
	 */
	private class MXMLModelListener implements IMXMLModelListener
	{
	    /**
	     * Parents gathered by modelAboutToBeChanged; modelChanged moves them into its refresh set
	     * and clears the list, but only when it runs with the outline visible.
	     */
	    private ArrayList fNeedsRefresh = new ArrayList();
	    
	    MXMLModelListener()
	    {
	    }
		
		public void modelAboutToBeChanged(MXMLModelEvent documentEvent)
		{
		    // Nothing is recorded while the outline is hidden, because the hidden case in
		    // modelChanged reloads the whole input later.
		    if(!fOutliner.isVisible())
		        return;
		    
		    MXMLModelEvent.ItemEvent[] items = documentEvent.getItems();
		    
		    for(int i = 0; i < items.length; i++)
		    {
		        MXMLModelEvent.ItemEvent itemEvent = items[i];
		        // The parent is read now, before the model applies the change, so that it can be
		        // refreshed afterwards; items with no parent are skipped.
		        if(itemEvent.type == 4 && itemEvent.item.getParent() != null)
		            fNeedsRefresh.add(itemEvent.item.getParent());
		    }
		}
		
		public void modelChanged(MXMLModelEvent documentEvent)
		{
		    // the tree is gone, nothing to update
		    if(fOutliner.getTreeViewer().getControl().isDisposed())
		    	return;
		    
		    if(!fOutliner.isVisible()) 
		    {
		        // A hidden outline is not patched item by item; partActivated later resets the
		        // whole tree input from fModel.
		        fUpdateWhenVisible = true;
		        return;
		    }

		    TreeViewer treeViewer = fOutliner.getTreeViewer();
		    // Redraw stays off and refresh stays deferred until the finally block, so the whole
		    // batch of refreshes paints once.
		    treeViewer.getControl().setRedraw(false);

		    ((OutlineTreeViewer)fOutliner.getTreeViewer()).setDeferRefresh(true);
		    HashSet refresh = new HashSet();
		    HashSet expand = new HashSet();
		    
		    // Starts from the elements expanded now, so the finally block restores them together
		    // with any newly expanded items.
		    expand.addAll(Arrays.asList(fOutliner.getTreeViewer().getExpandedElements()));       
		    
		    int level = fOutliner.getTreeViewer().getAutoExpandLevel(); 

		    IMXMLItem lastItem = null;

		    try
		    {
	                // Set for the whole batch so that both selection listeners ignore the
	                // selection events that these refreshes fire.
	                fOutliner.fChangeInProgress = true;
	                MXMLModelEvent.ItemEvent[] items = documentEvent.getItems();
	                refresh.addAll(fNeedsRefresh);
	                fNeedsRefresh.clear();
	                // Starts at -1 so the first event never matches types 1 or 2 in the check
	                // below.
	                int previousOp = -1;
	                for (int i = 0; i < items.length; i++)
	                {
	                    MXMLModelEvent.ItemEvent itemEvent = items[i];
	                    IMXMLItem changedItem= itemEvent.item;
	    
	                    // set fLastChangedItem and thus fLast2ChangedItem needed elsewhere
	                    if(itemEvent.type != 6 
	                            && itemEvent.type != 5)
	                    {
	                        // Events of types 5 and 6 skip this step. The history shifts so that
	                        // fLast2ChangedItem receives the old last item. The old item is added
	                        // to refresh only if it differs from the current item and the previous
	                        // event's type was neither 1 nor 2. For example, with events A (type
	                        // 3) and then B (type 3), A is added when B is handled.
	                        Object prevChangedItem = fLastChangedItem;
	                        fLast2ChangedItem = fLastChangedItem; 
	                        fLastChangedItem = changedItem;
	    
	                        // don't have to add the same changed item over and over again
	                        if(prevChangedItem != null
	                                && prevChangedItem != changedItem
	                                && previousOp != 1
	                                && previousOp != 2)
	                            refresh.add(prevChangedItem);
	                    }
	    
	                    // A type 1 event on the root item resets the viewer input to fModel.
	                    if (changedItem == fModel.getRoot() && itemEvent.type == 1)
	                    {
	                        treeViewer.setInput(fModel);
	                    }
	    
	                    // Any event not of type 2 also marks its item for reveal and expands it
	                    // when it has non-attribute children; type 2 only refreshes the parent.
	                    if (itemEvent.type != 2)
	                    {
	                        lastItem = changedItem; // used to reveal it
	    
	                        if (changedItem.getParent() != null)
	                            refresh.add(changedItem.getParent());
	                        else
	                        {
	                                // With no parent to refresh, the set is replaced by the root
	                                // alone, since TreeViewer.refresh on the root also refreshes
	                                // everything beneath it.
	                                refresh.clear();
	                                refresh.add(fModel.getRoot());
	                        }
	    
	                        if (changedItem.getNonAttributeChildren().size() > 0)
	                            expand.add(changedItem);
	                    }
	                    else
	                    {
	                        // otherwise only the parent needs a refresh
	                        if (changedItem.getParent() != null)
	                            refresh.add(changedItem.getParent());
	                        else
	                        {
	                                refresh.clear();
	                                refresh.add(fModel.getRoot());
	                        }
	                    }
	                    previousOp = itemEvent.type;
	                }
                        // Reveals the item of the last event whose type was not 2.
                        if (lastItem != null)
                            treeViewer.reveal(lastItem);
		    }
		    finally
		    {
		        ((OutlineTreeViewer)treeViewer).setDeferRefresh(false);
		        // Runs after deferral is switched off; the HashSet makes sure each item is
		        // refreshed once even when several events named it.
		        for (Iterator it = refresh.iterator(); it.hasNext();)
		        {
		            Object item = it.next();
		            treeViewer.refresh(item);
		    
		        }
		        // Expansion is applied again after the refreshes, followed by the auto-expand
		        // level saved before the batch.
		        treeViewer.setExpandedElements(expand.toArray(new Object[0]));
		        treeViewer.expandToLevel(lastItem, level);
		        treeViewer.setAutoExpandLevel(level);
		        treeViewer.getControl().setRedraw(true);
		        // Cleared only after redraw is back on, so the selection events fired by all of
		        // the above are ignored.
		        fOutliner.fChangeInProgress = false;
		    }
		    
		    // Runs after the tree is rebuilt, so elements no longer shown stop keeping their
		    // models' listeners.
		    updateListenTo();
		}
	}
    
    /**
     * Copies the model's selection into the outline tree. While a change is in progress or the
     * outline is hidden, it only stores the selection in fLastSelection.
     */
    private class MXMLSelectionListener implements ISelectionChangedListener
    {
        MXMLSelectionListener()
        {
        }
        
        public void selectionChanged(SelectionChangedEvent event)
        {
            if (fOutliner.fChangeInProgress || !fOutliner.isVisible())
            {
                fLastSelection = event.getSelection();
                return;
            }

            // Guards setSelection so that the tree's own selection event is not pushed back to the
            // model by TreeSelectionChangedListener.
            fOutliner.fChangeInProgress = true;
            ISelection selection = event.getSelection();
            // Only an MXMLSelection is passed on; any other selection type is dropped.
            if (selection instanceof MXMLSelection)
            {
                // sync tree viewer
                fOutliner.setSelection(selection);
            }
            fOutliner.fChangeInProgress = false;
        }
    }

	/**
	 * Pushes the outline tree's selection to the model's selection provider, unless it matches
	 * what the provider already holds.
	 */
	private class TreeSelectionChangedListener implements ISelectionChangedListener
	{
		TreeSelectionChangedListener()
		{
		}
    
        /*
         * Passes the outline selection on to the model's selection provider.
         */
        private void setMXMLSelection(ISelection selection)
        {
            if(!fOutliner.isVisible())
                return;
            
            ISelectionProvider provider = fModel.getSelectionProvider();
            if(provider != null)
                provider.setSelection(selection);
        }
    
		public void selectionChanged(SelectionChangedEvent event)
		{
			if (fOutliner.fChangeInProgress || !fOutliner.isVisible())
				return;
			
			fOutliner.fChangeInProgress = true;
			ISelection selection = event.getSelection();
			
			ISelectionProvider provider = fModel.getSelectionProvider();
			boolean doit = true;
			if (provider != null)
			{
                ISelection existingSelection = provider.getSelection();
				// The two element lists are compared with List.equals, so order matters: [a,b]
				// against [a,b] is skipped, while [b,a] against [a,b] is forwarded. A null on
				// either side, or a selection that is not a StructuredSelection, is always
				// forwarded.
				if (selection != null && existingSelection != null && selection instanceof StructuredSelection) 
				{
					List toList1 = ((StructuredSelection)selection).toList();
					List toList2 = ((StructuredSelection)existingSelection).toList();
					doit = !toList1.equals(toList2);
				}
			}
			
			if (doit)
				setMXMLSelection(event.getSelection());
			fOutliner.fChangeInProgress = false;
		}
	}

	/**
	 * Maps a tree element, or this updater for the input model, to the model whose changes it
	 * needs. Several keys can map to one model, so a model's listener is removed only when no key
	 * maps to it any longer.
	 */
	private HashMap fModelsListenedTo = new HashMap();

	private MXMLSelectionListener myMXMLSelectionListener;
	private TreeSelectionChangedListener fTreeSelectionChangedListener; // corresponds to the outline pane itself
    
	private IMXMLModel fModel;	
	private IMXMLModelListener fMXMLModelListener = null;
	
    private MXMLOutliner fOutliner;

	public Object fLast2ChangedItem = null;
	/**
	 * Updated by modelChanged for every event whose type is neither 5 nor 6; fLast2ChangedItem
	 * holds the value this field had before.
	 */
	public Object fLastChangedItem = null;
	// keeps track of how the caret or selection relates to the current node
	boolean fIsSelectionInsertionPoint = false;
	boolean fIsInsertionPointAfter = false;	
	
	private IFlexEditor fEditor = null;
	/**
	 * Set when a model change arrives while the outline is hidden; partActivated consumes it and
	 * clears it.
	 */
	private boolean fUpdateWhenVisible = false;

    /**
     * Text-editor adapter of the connected MXMLEditor; its StyledText carries this updater as a
     * mouse listener.
     */
    private MXMLCodeEditor fFlexEditor;
	/**
	 * The last model selection received while the outline was hidden or a change was in progress.
	 */
	public ISelection fLastSelection;

	
	public MXMLOutlineUpdater(MXMLOutliner outliner)
	{
	    fOutliner = outliner;
	}

	public void connect(IFlexEditor editor)
	{
	    // Returns without wiring anything when ASNBridge reports isFlexBuilderExpired.
	    if (ASNBridge.getDefault().isFlexBuilderExpired())
	    	return;
		// Detaches the earlier editor first, so its listeners are not left registered.
		if (fEditor != null)
		{
		    disconnect(fEditor);
		    fEditor = null;
		}
		fEditor = editor;

	    if (fEditor instanceof MXMLEditor)
	    {
			// We got a new input
			MXMLEditor mxmlEditor = (MXMLEditor) fEditor;
			
			fFlexEditor = (MXMLCodeEditor)mxmlEditor.getAdapter(ITextEditor.class);
	    }

		// mouse presses in the text suppress syncing with the outline
		if (fFlexEditor != null && !fFlexEditor.getStyledText().isDisposed())
		{
			fFlexEditor.getStyledText().addMouseListener(this);
		}

		// The outliner itself listens to the tree viewer's selection.
		fOutliner.getTreeViewer().addSelectionChangedListener(fOutliner);
		
		try
		{
			// Removes a listener left over from an earlier connect before a new one is created.
			if (fTreeSelectionChangedListener != null)
				fOutliner.getTreeViewer().removeSelectionChangedListener(fTreeSelectionChangedListener);

			// New listener instances are created on each connect; setupModel must run after these
			// assignments because it registers them.
			myMXMLSelectionListener = new MXMLSelectionListener();
			
			fMXMLModelListener = new MXMLModelListener();
            fTreeSelectionChangedListener = new TreeSelectionChangedListener();

			fOutliner.getTreeViewer().addSelectionChangedListener(fTreeSelectionChangedListener);

			
			setupModel();
		}
		catch (Exception e)
		{
			// Any failure while wiring listeners or the model is printed to standard output, and
			// connect then returns.
			System.out.println("MXMLOutliner.createControl: " + e); //$NON-NLS-1$
		}
	}
	
	public void disconnect(IFlexEditor editor)
	{
		// need to remove the listeners from the document 

		// delisten from mouse
		if (fFlexEditor != null && !fFlexEditor.getStyledText().isDisposed())
			fFlexEditor.getStyledText().removeMouseListener(this);
		
		// Reverses each registration made by connect and setupModel; the model listener is removed
		// from every model recorded in fModelsListenedTo.
		fOutliner.getTreeViewer().removeSelectionChangedListener(fOutliner);

		// delisten from models
		for (Iterator iter = fModelsListenedTo.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry element = (Map.Entry) iter.next();
			IMXMLModel aModel = (IMXMLModel) element.getValue();
			aModel.removeModelListener(fMXMLModelListener);
		}

		if (fModel != null)
		{
			ISelectionProvider provider = fModel.getSelectionProvider();
			if (provider != null)
				provider.removeSelectionChangedListener(myMXMLSelectionListener);
		}
        
        if (fTreeSelectionChangedListener != null)
            fOutliner.getTreeViewer().removeSelectionChangedListener(fTreeSelectionChangedListener);
	}
	
	/**
	 * Detaches from the previous fModel, then takes the outliner's current input as the model if
	 * it is an IMXMLModel, listens to it under this updater as key, and hooks the model-selection
	 * listener.
	 */
	private void setupModel() throws Exception
	{
		// delisten from model
		if (fModel != null)
		{
			ISelectionProvider provider = fModel.getSelectionProvider();
			if (provider != null)
				provider.removeSelectionChangedListener(myMXMLSelectionListener);
			
			// Drops the entry keyed by this updater, which marks the input model.
			fModelsListenedTo.remove(this);			
			fModel.removeModelListener(fMXMLModelListener);
		}
		
		Object input = fOutliner.getInput();		
		if (input instanceof IMXMLModel)
		{
		    fModel = (IMXMLModel)input;
		    // Keyed by this updater, which updateListenTo never prunes.
		    listenTo(this, fModel); // listen to the input model
		    ISelectionProvider provider = fModel.getSelectionProvider();
            if (provider != null)
            {
                provider.addSelectionChangedListener(myMXMLSelectionListener);
            }
            updateListenTo();
		}		
	}
	
	void updateListenTo()
	{
		// Update the listeners - we can have duplicates since we use a map
		// so we'll take the subset of available elements and the listeners and use that as our
		// final set. Need to do it in two stages so we don't get ConcurrentModificationExceptions

		ArrayList modelsToRemove = new ArrayList();
		
		for (Iterator iter = fModelsListenedTo.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry element = (Map.Entry) iter.next();
			Object obj = element.getKey();
			
			// The entry keyed by this updater is always kept; every other entry is kept only while
			// the OutlineTreeViewer still contains its element.
			if (obj != this && !((OutlineTreeViewer)fOutliner.getTreeViewer()).contains(obj))
			{
				// the element is no longer in the tree, so quit listening for it.
				// We also need to keep track of this model and check if we are still listening to it
				modelsToRemove.add(element.getValue());
				iter.remove();				
			}
		}
		
		// delisten the unused models
		for (Iterator iter = modelsToRemove.iterator(); iter.hasNext();)
		{
			IMXMLModel aModel = (IMXMLModel) iter.next();
			
			// For example, if elements x and y both map to model M and only x left the tree, y
			// still maps to M, so M keeps its listener.
			if (!fModelsListenedTo.containsValue(aModel))
				aModel.removeModelListener(fMXMLModelListener);
		}		
	}

	/**
	 * The first model recorded for an element is kept; a later call with another model for the
	 * same key leaves the map unchanged but still adds the listener to that model.
	 */
	public void listenTo(Object element, IMXMLModel aModel)
	{
		if (!fModelsListenedTo.containsKey(element))
			fModelsListenedTo.put(element, aModel);
			
		aModel.addModelListener(fMXMLModelListener);		
	}

	/**
	 * Catches up on changes missed while hidden by resetting the whole tree input instead of
	 * refreshing item by item.
	 */
	public void partActivated()
	{
	    if (fUpdateWhenVisible)
	    {
	    	fOutliner.getTreeViewer().setInput(fModel);
		    fUpdateWhenVisible = false;			        
	    }
	}

    /**
     * @see MouseListener#mouseDoubleClick(MouseEvent)
     */
    public void mouseDoubleClick(MouseEvent e)
    {
    }

    /**
     * @see MouseListener#mouseDown(MouseEvent)
     */
    public void mouseDown(MouseEvent e)
    {
        // Held from mouse-down until mouse-up in the text, so both selection listeners ignore
        // events in between.
        fOutliner.fChangeInProgress = true;
    }

    /**
     * @see MouseListener#mouseUp(MouseEvent)
     */
    public void mouseUp(MouseEvent e)
    {
        fOutliner.fChangeInProgress = false;
    }
}
