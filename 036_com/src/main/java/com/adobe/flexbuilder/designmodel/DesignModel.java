/*
 * Keeps a tree of design items in step with a text provider, reports item changes to registered
 * listeners, and ties the design selection to the text caret. Edits open a nesting undo batch on
 * the text provider. Change events raised inside a notification batch are collected into one event
 * for batching listeners, while non-batching listeners hear each change at once. Selections pass
 * between the text pane and the design model: MySelectionProvider pushes design selections to the
 * text, and documentSelectionEvent maps text selections back. A shared selectionChangeInProgress
 * flag stops the two directions from feeding each other. The text provider must be set before
 * selections are pushed to the text.
 */
package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstanceHolder;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.INamespaceHelper;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.NamespaceUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/** Base logic for a design model.
 *
 *  Handles:
 *     - firing model events
 *     - beginNotificationBatch, endNotificationBatch, inNotificationBatch
 *     - undo batches on the text provider
 *     - getting selection and caret info
 *     - keeping the design selection and the text selection in sync.
 */
public abstract class DesignModel
	implements IDesignModelPrivate, ITextProvider.ITextProviderListener
{
    /*-----------------------------------------------------------------------
     *  "public" model operations
    -----------------------------------------------------------------------*/

    public void refresh()
    {{{
        // Wraps the rebuild in an edit batch so the rebuilt items' events reach batching listeners
        // as one event, and the finally block closes both batches even if refreshFromText throws.
        beginEditBatch();
        try {
            refreshFromText();
        } finally {
            endEditBatch();
        }
    }}}

    //----------------------------------
    //  selectionProviderUsageChecker / usage 
    //----------------------------------
	/**
	 * Optional hook that decides whether the selection provider may be used
	 * for a given model at the moment.
	 */
	public static interface ISelectionProviderUsageChecker
	{
		/**
		 * Returning false makes selectionProviderUsageOK report that this model's selection
		 * provider must not be used now.
		 */
		public boolean okToUseSelectionProvider(IDesignModel model);
	}
	
	/**
	 * Static, so one checker serves every model; while it is null, selectionProviderUsageOK always
	 * answers true.
	 */
	public static ISelectionProviderUsageChecker selectionProviderUsageChecker;

	/**
	 * Only checked inside assert statements in this file, so it has no effect when assertions are
	 * disabled.
	 */
	protected boolean selectionProviderUsageOK()
	{
		if(selectionProviderUsageChecker != null)
		{
			if(!selectionProviderUsageChecker.okToUseSelectionProvider(this))
			{
				return false;
			}
		}
		
		return true;
	}
    
    public boolean isEditable()
    {{{
        // An explicit setEditable value takes priority over the edit enabler; for example
        // setEditable(false) gives false even if the enabler would allow editing.
        if (editable == EDITABLE_NO) return false;
        if (editable == EDITABLE_YES) return true;
        if (editEnabler != null) return editEnabler.enableEditing();
        // With no explicit value and no enabler, the model counts as editable.
        return true;
    }}}
    
    public boolean isValid()
    {{{
        MyValidationVisitor visitor = new MyValidationVisitor();
        
        // A model with no root item is reported invalid rather than visited.
        if(getRootItem() == null)	return false;
        
        // The visitor's flag only ever goes from true to false, so one invalid item anywhere,
        // private items included, makes the whole model invalid.
        ModelUtils.visitIncludingPrivate(getRootItem(), visitor);
        return visitor.areAllTagsValid();
    }}}


    public void beginEdit() throws ModelEditException
    {
    	// Uses this model itself as the batch owner passed to the text provider.
    	beginEdit(this);
    }
    
    public void beginEdit(IDesignModel batchDesignModel) throws ModelEditException
    {{{
    	// Throws before any counter changes, so a failed beginEdit must not be followed by
    	// endEdit.
    	checkCanEdit();
    	beginUndoBatch(batchDesignModel);
    	
    	// Counted after beginUndoBatch because the outermost beginUndoBatch resets the count to
    	// zero; counting first would lose this edit, and endUndoBatch would then skip moving the
    	// text selection.
    	++numEditsInUndoBatch;
    
    }}}

    
    public void endEdit()
    {
    	endEdit(this);
    }
    
    public void endEdit(IDesignModel batchDesignModel)
    {
    	// Does not lower numEditsInUndoBatch; the count is only reset when the next outermost undo
    	// batch opens.
    	endUndoBatch(batchDesignModel);
  
    }
    

    public void checkCanEdit() throws ModelEditException
    {
    	// Editing from inside a listener callback is not allowed; notifying is true only while a
    	// listener is being called.
    	assert !notifying;
    	if (!isEditable()) throw new ModelEditException("Model is read-only");
    	if(!getRootItem().isValid())	throw new ModelEditException("Item is not valid");
    	
    	// checkThread asserts when called off the UI thread; with assertions disabled it returns
    	// false and this throws instead.
    	if(!checkThread()) throw new ModelEditException("The parameters are not valid");
    }
    
    
    /*-----------------------------------------------------------------------
     *  batch handling
    -----------------------------------------------------------------------*/


    /** This method is public, but should normally only be called from
     * other classes in this file. Use "editBatch" instead.
     */
    
    public boolean beginUndoBatch(IDesignModel batchDesignModel)
    {{{
        // Post-increment: only the call that takes the level from 0 to 1 resets the edit count and
        // opens the text provider's batch, and only it returns true.
        if ( undoBatchNestingLevel++ == 0) {
            numEditsInUndoBatch = 0;
            
            textProvider.beginEditBatch(batchDesignModel);
            return true;
        }
        return false;
    }}}
    
    /** This method is public, but should normally only be called from
     * other classes in this file. Use "editBatch" instead.
     */
    public boolean endUndoBatch(IDesignModel batchDesignModel)
    {{{
        // Pre-decrement: only the call that brings the level back to 0 closes the text provider's
        // batch; nested calls just unwind.
        if (--undoBatchNestingLevel == 0) {            
            textProvider.endEditBatch(batchDesignModel);
            
            // Runs after the text batch closes because setTextSelection asserts a nesting level of
            // zero and needs offsets that match the updated text.
            if (numEditsInUndoBatch > 0) {
            	// Edits were made in this batch: move the text selection to the
            	// range of the current design selection in the updated text.
            	setTextSelection(getSelectionProvider().getSelection());
            }
            
            // sanityCheck runs only when assertions are enabled.
            assert(sanityCheck());
            return true;
        }
        // An unmatched end is logged with a stack trace; the level is left negative and false is
        // returned.
        if (undoBatchNestingLevel < 0) {
        	GlobalLog.log("nesting level error", new Exception());
        }
        return false;
    }}}
    
    
    protected void setTextSelection(DesignModelSelection selection)
    {{{
    	// Must not run inside an undo batch, because item offsets may not yet match the text.
    	assert undoBatchNestingLevel == 0;
    	
        // The range is inclusive. For example, (10, 14) selects 5 characters from offset 10, and
        // an insertion point's (i, i-1) gives length 0, a caret at i.
        TwoInts range = findSelectionRange(selection);
        if (range!=null) {
        	// Changing the selection here moves the cursor in the text pane.
			getTextProvider().setSelection(range.int1,
					range.int2 - range.int1 + 1);
        }
    }}}

    /**
     * Depth of nested beginUndoBatch calls; 0 means no undo batch is open.
     */
    private int undoBatchNestingLevel = 0;
    private IDesignModelContext context = null;

    public void setContext(IDesignModelContext context)
    {{{
		this.context = context;
	}}}

    public IDesignModelContext getContext() {
		return context;
	}


    /*-----------------------------------------------------------------------
     *  notification batch handling
     *--*/


    public void beginNotificationBatch()
    {{{
        // Only the outermost call creates the collecting event; nested calls add to the same one.
        if(notificationBatchNestingLevel++ == 0) {
            assert(batchEvent == null);
            batchEvent = new DesignModelEvent(this); 
        }
    }}}

    public void endNotificationBatch()
    {{{
        // An extra end is logged and ignored, leaving the level at zero.
        if(notificationBatchNestingLevel <= 0) {
			GlobalLog.log("batch nesting error", new Exception());
            return;
        }
        if(--notificationBatchNestingLevel == 0) {
            // The field is cleared before listeners run, so changes they trigger are no longer
            // treated as batched.
            DesignModelEvent event = batchEvent;
            batchEvent = null;
            
            // Only if anyone is listening for batched events
            if (batchedListeners.size() > 0) {
	            // consolidateItems decides whether the collected items can be sent as they are;
	            // false switches to reporting the whole root as replaced.
	            boolean sendRealNotification = event.consolidateItems(this);
	           	if (sendRealNotification) {
		            // Only batching listeners are called, since non-batching ones saw each change
		            // already; passing true also makes the selection provider receive the event.
		            notifyChanged(event, true/*notifyBatchedListeners*/, false /*notifyNonBatchedListeners*/);
	           	} else {
	           		// Report the whole tree as replaced
	           		DesignModelEvent preEvent = new DesignModelEvent(getRootItem(), DesignModelEvent.Type.DELETE);
	           		// The replacement is sent as a delete of the root followed by an add of the
	           		// root in a single event.
	           		DesignModelEvent postEvent = new DesignModelEvent(getRootItem(), DesignModelEvent.Type.DELETE);
	           		postEvent.add(getRootItem(), DesignModelEvent.Type.ADD);
	           		
	           		// The about-to-change half goes to all listeners, whatever their batching
	           		// setting.
	           		notifyChanging(preEvent);
		            notifyChanged(postEvent, true/*notifyBatchedListeners*/, true /*notifyNonBatchedListeners*/);
	           	}
            }
        }
    }}}
    
    public boolean anyChangesInBatch()
    {{{
    	// Outside a notification batch batchEvent is null, so this is always false there.
    	if(batchEvent != null && batchEvent.getItems().length > 0) return true;
    	return false;
    }}}

    /**
     * Must be paired with endEditBatch in a finally block, as refresh and deleteSelection do.
     */
    public void beginEditBatch()
    {{{
    	// Undo and notification batches are balanced, so the outermost
    	// notification batch also opens the undo batch.
        if (0 == notificationBatchNestingLevel) {
            // Opens an undo batch only when no notification batch is open; inside one, the undo
            // batch is already open or is owned by beginEdit.
            beginUndoBatch(this);
        }
        
        beginNotificationBatch();
    }}}

    public void endEditBatch()
    {{{
        // The level still counts this batch, so 1 means outermost. The undo batch closes before
        // the notification batch, so the text selection moves before batching listeners get the
        // collected event.
        if (1 == notificationBatchNestingLevel) {
            endUndoBatch(this);
        }
		endNotificationBatch();
    }}}
    
    public boolean inNotificationBatch()
    {{{
        // True from the outermost beginNotificationBatch until its matching endNotificationBatch.
        if(notificationBatchNestingLevel > 0) return true;
        return false;
    }}}
    
    /**
     * Depth of nested notification batches; batchEvent is non-null exactly while this is above
     * zero.
     */
    private int notificationBatchNestingLevel = 0;
    
    /*-----------------------------------------------------------------------
     *  selection logic
    -----------------------------------------------------------------------*/

    public static class TwoInts {
		/**
		 * In this file int1 and int2 are inclusive start and end text offsets; an end one less
		 * than the start means an empty range.
		 */
		public int int1;
		public int int2;
		public TwoInts(int int1, int int2) {this.int1 = int1; this.int2 = int2;}
        /**
         * Takes a TwoInts parameter and compares both fields.
         */
        public boolean equals(TwoInts other) {
            if ( int1 != other.int1 || int2 != other.int2 )
                return false;
            return true;
        }
	}
    
    public void setPerListenerBatching(
            IDesignModelListener listener,
            boolean              doBatchNotifications)
    {{{
        // Batching cannot change mid-batch, because the collected event is delivered according to
        // the sets as they stand at its end.
        assert(!inNotificationBatch());
        // Moves the listener between the two disjoint sets, so it is never notified twice for one
        // change.
        if (doBatchNotifications) {
            batchedListeners.add(listener);
            nonBatchedListeners.remove(listener);
        } else {
            nonBatchedListeners.add(listener);
            batchedListeners.remove(listener);
        }
        // Holds only if the listener was first registered with addModelListener; otherwise it
        // lands in a subset but not in listeners.
        assert(listeners.size() == batchedListeners.size() + nonBatchedListeners.size());
    }}}

    
    /*-----------------------------------------------------------------------
     *  model change notification from target object logic
    -----------------------------------------------------------------------*/

	protected void notifyChanged(final DesignModelEvent modelEvent, 
	        boolean notifyBatchedListeners, boolean notifyNonBatchedListeners)
	{{{
	    // The result is ignored, so with assertions disabled listeners are still called off the UI
	    // thread.
	    checkThread();
        
	    if (notificationsEnabled) {
    	        Object[] listenerArray;
    	        // Picks the listeners to call from the two flags; when both are false the array is
    	        // empty, but hardcoded listeners are still reached.
    	        if (notifyBatchedListeners && notifyNonBatchedListeners) {
                    listenerArray = listeners.getListeners();
    	        } else {
    	            if (notifyBatchedListeners && !notifyNonBatchedListeners) {
    	                listenerArray = batchedListeners.getListeners();
    	            } else {
    	                if (!notifyBatchedListeners && notifyNonBatchedListeners) {
        	                listenerArray = nonBatchedListeners.getListeners();
    	                } else {
    	                    listenerArray = new Object[0];
    	                }
    	            }
    	        }

    	        // notifyBatchedListeners doubles as the selection-provider flag. The provider
    	        // therefore gets events sent outside a batch and at a batch's end, but not the
    	        // individual changes made inside a batch.
    	        doNotifyChanged(modelEvent, listenerArray, notifyBatchedListeners);
	    }

	}}}
	
	protected void doNotifyChanged(final DesignModelEvent modelEvent, Object[] listenerArray, boolean notifySelectionProvider)
	{{{
        // An event with no items skips the registered listeners but still reaches the hardcoded
        // ones.
        if (modelEvent.hasItems())
		{
			// Priority listeners are called first, sorted by ascending getPriority, so a lower
			// number runs earlier.
			ArrayList<IPriorityDesignModelListener> priorityListeners = new ArrayList<IPriorityDesignModelListener>();
			for(int i=0; i < listenerArray.length; i++)
			{
				if(listenerArray[i] instanceof IPriorityDesignModelListener)
				{
					priorityListeners.add((IPriorityDesignModelListener)listenerArray[i]);
				}
			}

			Collections.sort(priorityListeners, 
				new Comparator<IPriorityDesignModelListener>()
				{
					public int compare(IPriorityDesignModelListener o1, IPriorityDesignModelListener o2)
					{
						return o1.getPriority() - o2.getPriority();
					}
				}
			);
			
			Iterator<IPriorityDesignModelListener> iter = priorityListeners.iterator();
			while(iter.hasNext())
			{
				try {
					// While set, changed() and checkCanEdit assert, so a listener cannot edit the
					// model or fire changes from its callback; finally clears it even if the
					// listener throws.
					notifying = true;
					iter.next().modelChanged(modelEvent);
				} finally {
					notifying = false;
				}
			}

			// Other listeners follow in the order the listener list returns them, after every
			// priority listener.
			for(int i=0; i < listenerArray.length; i++)
			{
				// Every registered listener is expected to be an IDesignModelListener; anything
				// else would fail this cast.
				IDesignModelListener listener = (IDesignModelListener)listenerArray[i];
				if(!(listener instanceof IPriorityDesignModelListener))
				{
					try {
						notifying = true;
						listener.modelChanged(modelEvent);
					} finally {
						notifying = false;
					}
				}
			}
			
		}

        // Runs after all registered listeners.
        notifyHardcodedListeners(modelEvent, notifySelectionProvider);
	}}}
	
	/**
	 * Give hardcoded listeners (the selection provider) a chance to respond
	 * to model events after the registered listeners.
	 */
	protected void notifyHardcodedListeners(DesignModelEvent modelEvent, boolean notifySelectionProvider)
	{{{
        // The selection provider only hears about a change when the caller asks for it.
        if(notifySelectionProvider && getSelectionProvider() != null)
        	((IDesignModelSelectionProviderPrivate)getSelectionProvider()).modelChanged(modelEvent);
	}}}
	
    /*-----------------------------------------------------------------------
     *  model change about-to-be-changed notification
    -----------------------------------------------------------------------*/
 
   protected void notifyChanging(final DesignModelEvent modelEvent)
    {{{
        // As in notifyChanged, the thread check's result does not stop the notification.
        checkThread();
        
        if (notificationsEnabled) {
            // if we're not on the UI thread, get on it!
            Display display = Display.getDefault();
            if (display == null) {
                doNotifyChanging(modelEvent);
            } else {
                // On the UI thread listeners are called directly; from another thread syncExec
                // blocks the caller until the UI thread has run them.
                if (display.getThread() == Thread.currentThread()) {
                    doNotifyChanging(modelEvent);
                } else {
                    display.syncExec(new Runnable() {
                        public void run()
                        {{{
                            doNotifyChanging(modelEvent);
                        }}}
                    });
                }
            }
        }
    }}}
 
   protected void handleSelectionProviderNotifyChanging(DesignModelEvent modelEvent)
   {{{
       // Lets the selection provider drop items that are about to be deleted.
       if(getSelectionProvider() != null)
       	((IDesignModelSelectionProviderPrivate)getSelectionProvider()).modelAboutToBeChanged(modelEvent);   	   
   }}}
   
   
    
	protected void doNotifyChanging(final DesignModelEvent modelEvent)
	{{{
        // Every listener is called, batched or not, without priority ordering.
        Object[] listenerArray = listeners.getListeners();
        for (int i = 0; i < listenerArray.length; i++) {
            try {
				notifying = true;
				IDesignModelListener listener = (IDesignModelListener)listenerArray[i];
				listener.modelAboutToBeChanged(modelEvent);
			} finally {
				notifying = false;
			}
        }
        
        // The selection provider runs after all listeners, so they still see the old selection
        // during their callbacks.
        handleSelectionProviderNotifyChanging(modelEvent);
	}}}
	
	
	/*-----------------------------------------------------------------------
     *  miscellaneous
    -----------------------------------------------------------------------*/
	

    private class MyValidationVisitor implements IDesignModel.IDesignModelVisitor
    {
        /**
         * Starts true and only ever becomes false.
         */
        private boolean myAreAllTagsValid = true;
        public void preVisit(IDesignItem item)
        {{{
             // Only preVisit checks, so each item is judged once.
             if(!item.isValid()) myAreAllTagsValid = false;
        }}}
		public void postVisit(IDesignItem item) {}
		public boolean areAllTagsValid()
		{{{
			return myAreAllTagsValid;
        }}}
    }
    
	/**
	 * Collects only the outermost invalid items. For example, invalid A containing invalid B
	 * yields just A, because B is visited while the count is 1.
	 */
	private static class InvalidItemFinder implements IDesignModel.IDesignModelVisitor
	{
		ArrayList<IDesignItem>	result = new ArrayList<IDesignItem>();
		/**
		 * Number of invalid items on the current path from the root, counting the item being
		 * visited.
		 */
		private int insideInvalid = 0;
		
		public void preVisit(IDesignItem item)
		{
			if(!item.isValid()) 
			{
				// Only an invalid item with no invalid ancestor is recorded.
				if(insideInvalid == 0)		result.add(item);
				++insideInvalid;
			}
		}

		public void postVisit(IDesignItem item)
		{
			// Relies on isValid giving the same answer in preVisit and postVisit, so the count
			// returns to its earlier value.
			if(!item.isValid())	--insideInvalid;
		}
		
	}
	
	public List<? extends IDesignItem> getInvalidItems()
	{
		InvalidItemFinder finder = new InvalidItemFinder();
		
		// The walk includes private items, like isValid.
		ModelUtils.visitIncludingPrivate(getRootItem(), finder);
		return finder.result;
	}


	public IDesignModel.IModelPosition getCurrentPosition() throws ModelEditException
	{{{
		
		DesignModelSelection mxmlSelection = getSelectionProvider().getSelection();
		// The selection's own position is used when it names an item.
		IDesignModel.IModelPosition pos = mxmlSelection.getPosition();
		
		// Falls back to relationship 3, the last child of the root, so new content is appended at
		// the end of the document.
		if (pos == null || pos.item() == null)
			// default: last child of the root item
			pos = new DesignModelPosition(getRootItem(), 3);
		return pos;
	}}}

    /** Position relative to an item: 0 before, 1 after, 2 first child, 3 last child. */
    public static class DesignModelPosition implements IDesignModel.IModelPosition
    {
    	/**
    	 * Item the relationship is measured from.
    	 */
    	protected final IDesignItem	item;
        protected final int         relationship;
        
        /**
         * Cached name of the relationship, used only by toString.
         */
        protected String rel;
        /**
         * Maps codes 0 to 3 to names; any other code trips an assertion and returns null.
         */
        public static String relToString(int rel) {
            switch(rel) {
                case 2: return "firstChild";
                case 3: return "lastChild";
                case 1: return "after";
                case 0: return "before";
                default: assert(false); return null;
            }
        }
        /**
         * Inverse of relToString; an unknown name trips an assertion and returns -1.
         */
        public static int stringToRel(String relName) {
            if ( relName.equals("firstChild") ) return 2;
            if ( relName.equals("lastChild") ) return 3;
            if ( relName.equals("before") ) return 0;
            if ( relName.equals("after") ) return 1;
            assert(false); return -1;
        }
        
        public DesignModelPosition(IDesignItem item, int relationship)
        {{{
        	this.item = item;
        	this.relationship = relationship;
        	// An invalid relationship code leaves rel null.
        	this.rel = relToString(relationship);
        }}}
        
        /** Same as the other constructor, but also keeps the original text selection info. */
        public DesignModelPosition(IDesignItem item, int relationship, DesignModelSelection.TextSelectionInfo textSelectionInfo)
        {{{
            this.item = item;
            this.relationship = relationship;
            this.rel = relToString(relationship);
            
            this.textSelectionInfo = textSelectionInfo;
        }}}
        
        /**
         * Stays null when the two-argument constructor is used.
         */
        private DesignModelSelection.TextSelectionInfo textSelectionInfo = null;
        public DesignModelSelection.TextSelectionInfo getTextSelectionInfo() {
        	return textSelectionInfo;
        }
        
        public IDesignItem parent()
		{
        	// For the child relationships 2 and 3 the item itself is the container; for the
        	// sibling relationships 0 and 1 its parent is.
        	switch(relationship)
        	{
        		case 2:
        		case 3:
					return item;

                case 1:
				case 0:
		        	return item.getParentItem();
		        	
				default:
					assert(false);
					return null;
        	}
		}
        public IDesignItem afterItem()
		{
        	// Returns the item that will follow the position; null for last child means the
        	// position is at the end of the item's children.
        	switch(relationship)
        	{
        		case 2:
					return item.getFirstNonAttributeChild();

				case 3:
					return null;

				case 1:
					return item.getNextNonAttributeSibling();
					
			   	case 0:
			   		return item;
			   		
				default:
					assert(false);
					return null;
        	}
		}
        
        public IDesignItem beforeItem()
        {
        	// Returns the item that will precede the position; null for first child means nothing
        	// comes before it.
        	switch(relationship)
        	{
        		case 2:
					return null;

				case 3:
					return item.getLastNonAttributeChild();

				case 1:
					return item;
					
			   	case 0:
			   		return item.getPrevNonAttributeSibling();
			   		
				default:
					assert(false);
					return null;
        	}
		}
        
        public IDesignItem attributeTarget() {
            // Attributes always go on the item itself, whatever the relationship.
            return item;
        }
        
        public IDesignItem item() {
			return item;
		}
		public int relationship() {
			return relationship;
		}
        @Override
        public String toString() {
            // Prints null for a missing item instead of failing.
            return "item: "+(item==null?"null":item.toDisplayString())+", relationship: "+rel;
        }
        
        // Creates an instance at this position through the nearest instance holder.
        // Does not run inside a command.
        
        public IInstance newInstance(String fullyQualifiedClassName) throws ModelEditException {
            // Delegates with parts set to 0.
            return newInstance(fullyQualifiedClassName, 0);
        }
        
        public IInstance newInstance(String fullyQualifiedClassName, int parts) throws ModelEditException {
            // Casting to IMXMLItem assumes the container is also an MXML item; the loop then
            // climbs getParent until it finds an IInstanceHolder.
            IMXMLItem p = (IMXMLItem) parent();
            while (p != null && !(p instanceof IInstanceHolder))
                p = p.getParent();
            // Reaching the top with no holder means the item is detached; this trips an assertion
            // and returns null.
            if (p==null) {
                assert(false /*"can't begin a model edit for a detached item!"*/);
                return null;
            }
            // The holder gets this position, so the new instance is placed relative to item as
            // described by relationship.
            return ((IInstanceHolder) p).newInstance(fullyQualifiedClassName, this, parts);
        }
    }
    
    protected static final boolean alwaysAsync = false;
    /**
     * Holds every registered listener; batchedListeners and nonBatchedListeners split the same
     * listeners into two disjoint sets.
     */
    protected ListenerList listeners = new ListenerList();
    private ListenerList batchedListeners = new ListenerList();
    private ListenerList nonBatchedListeners = new ListenerList();
    /**
     * Edits begun in the current outermost undo batch; a value above zero makes endUndoBatch move
     * the text selection.
     */
    protected long numEditsInUndoBatch = 0;
    /**
     * When false, changed, changing and the notify methods send nothing, and nothing is collected
     * into the batch event.
     */
    protected boolean notificationsEnabled = true;
    protected boolean notifying = false;
    
    /**
     * Set while one direction of selection syncing runs, so the text and design selections do not
     * keep updating each other.
     */
    private boolean selectionChangeInProgress = false;
    
    protected DesignModelPlugin.EditEnabler editEnabler = null;
    private static final int EDITABLE_NOTSPECIFIED = 0;
    private static final int EDITABLE_YES = 1;    
    private static final int EDITABLE_NO = 2;
    /**
     * NOTSPECIFIED defers to editEnabler; YES and NO override it.
     */
    private int editable = EDITABLE_NOTSPECIFIED;

    public void setEditEnabler(DesignModelPlugin.EditEnabler editEnabler)
    {{{
        this.editEnabler = editEnabler;
    }}}
    public void setEditable(boolean editable)
    {{{
        // Once called, the enabler is no longer consulted.
        this.editable = editable ? EDITABLE_YES : EDITABLE_NO;
    }}}
    
    public static boolean checkThread()
    {{{
        // Outside a running workbench there is no display to compare with, so every thread passes.
        Display display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : null;
        if (display != null && display.getThread() != Thread.currentThread()) {
			GlobalLog.log("checkThread failed");
			assert(false);
            // Off the UI thread this logs and asserts; with assertions disabled it returns false.
            return false;
        }        
        return true;
    }}}

	public final void addModelListener(IDesignModelListener listener)
	{{{
		listeners.add(listener);
		// New listeners batch by default; setPerListenerBatching can move them.
		batchedListeners.add(listener); // default to batching
		assert(listeners.size()==batchedListeners.size()+nonBatchedListeners.size());
	}}}
	
	public final void removeModelListener(IDesignModelListener listener)
	{{{
		// Removing from all three sets keeps the partition invariant without knowing which subset
		// holds the listener.
		listeners.remove(listener);
		batchedListeners.remove(listener);
		nonBatchedListeners.remove(listener);
	}}}

	/**
	 * Created on first use by getSelectionProvider.
	 */
	private MySelectionProvider selectionProvider;
	
    /** Sends a change notification for a single item. */
	public void changed(IDesignItem item, DesignModelEvent.Type modificationType) {
		changed(new DesignModelEvent(item, modificationType));
	}

    public void changed(IDesignItem item, DesignModelEvent.Type modificationType, int modificationSubtype) {
		changed(new DesignModelEvent(item, modificationType, modificationSubtype));
	}

	/**
	 * Sends off a change notification and, inside a notification batch,
	 * adds it to the batched event.
	 * @param event
	 */

	public void changed(DesignModelEvent event)
	{{{
		// Listeners must not report changes from inside a callback.
		assert(!notifying);
        if(notificationsEnabled) {
		
			// batchEvent is non-null exactly while a notification batch is open.
			boolean inNotificationBatch = (batchEvent != null); 

			if (inNotificationBatch) {
				// Batching listeners get this change at the end of the batch; non-batching
				// listeners are still called now.
				batchEvent.add(event);
			}
			
			// * if we're in a notification batch, then
			// * don't post individual notifications for batched listeners.
			// * These notifications come at endNotificationBatch().
			// * We still need to post to nonBatched listeners.
			notifyChanged(event, !inNotificationBatch, true);
		}
	}}}
	
    /** Sends an about-to-change notification for a single item. */
	public void changing(IDesignItem item, DesignModelEvent.Type modificationType) {
		changing(new DesignModelEvent(item, modificationType));
	}

    /** Sends an about-to-change notification for a single item. */
	public void changing(IDesignItem item, DesignModelEvent.Type modificationType, int modificationSubtype) {
		changing(new DesignModelEvent(item, modificationType, modificationSubtype));
	}

	public void changing(DesignModelEvent event) {
        // Unlike changed, about-to-change events are never collected: all listeners hear them at
        // once.
        if(notificationsEnabled)
            notifyChanging(event);
	}
	
    /**
     * Collects the changes of the open notification batch; null outside one.
     */
    private DesignModelEvent batchEvent = null;
    
	// Allows disabling change-event notification, e.g. during document synch.
	protected void setNotificationsEnabled(boolean notificationsEnabled) {
		// Also stops collection into batchEvent, so changes made while disabled are not in any
		// batched event.
		this.notificationsEnabled = notificationsEnabled;
	}
    
    public IDesignModelSelectionProvider getSelectionProvider()
    {{{
        // Created lazily, so every caller shares one provider per model.
        if ( selectionProvider == null ) {
            selectionProvider = new MySelectionProvider();
        }
        return selectionProvider;
    }}}
    
    public void setEmptySelection(DesignModelSelection insertionPoint)
    {{{
    	// The provider clears its selection and moves the text caret to the insertion point.
    	assert selectionProviderUsageOK();
        ((IDesignModelSelectionProviderPrivate)getSelectionProvider()).setEmptySelection(insertionPoint);
    }}}
    
    
    public void selectAll()
     {{{
        assert selectionProviderUsageOK();
        // Selects each direct child of the root in getChildren order; the list is copied so the
        // selection does not share it.
        List<? extends IDesignItem> rootChildren = getRootItem().getChildren();
        ArrayList<IDesignItem> newSelection = new ArrayList<IDesignItem>();
        Iterator<? extends IDesignItem> iter = rootChildren.iterator();
        while (iter.hasNext())
            newSelection.add(iter.next());
        getSelectionProvider().setSelection(new DesignModelSelection(newSelection));
     }}}
     
     
    /** Deletes the selected items. */
    public void deleteSelection(DesignModelSelection selection) throws ModelEditException
    {{{
    	// Converts to a list and applies the same checks and batching.
    	deleteSelection(selection.toList());
    }}}
    
        
    
    public void deleteSelection(List<? extends IDesignItem> selection) throws ModelEditException
    {{{
        // beginEdit checks editability, validity and thread before anything is removed, and opens
        // the outermost undo batch.
        beginEdit();
        try {
            // If any item or descendant is invalid nothing is removed; returning inside the try
            // still runs endEdit.
            if(!allItemsValid(selection))	return;

            // Groups the removals into one batched event. Because beginEdit already opened the
            // undo batch, endEditBatch notifies batching listeners before the outer endEdit closes
            // the text batch and moves the selection.
            beginEditBatch();
            try {
                for (IDesignItem item : selection)
                    item.remove();
            } finally {
                endEditBatch();
            }
        } finally {
            endEdit();
        }
    }}}

    
    /** Computes the range in the source text for this selection.
     * This is the range of text that the Eclipse "cursor" should be set to. */
    public TwoInts findSelectionRange(DesignModelSelection mxmlSelection)
    {{{
    	
    	// Go for the origSelectionRange, if it is known
    	DesignModelSelection.TextSelectionInfo t = mxmlSelection.getTextSelectionInfo();
    	// The saved range is reused only if the text length has not changed since it was recorded;
    	// an edit that keeps the length leaves it in use.
    	if (t != null && t.origDocumentLength == getTextProvider().getText().length()) {
    		// The TextSelectionInfo object is still valid for this document.
    		return new TwoInts(t.origOffset, t.origOffset + t.origLength - 1);
    	} 
    	
        // fall back on the position
    	if(mxmlSelection.isInsertionPoint())
    	{
			// The insertion item is cast to DesignItem to read its text offsets.
			DesignItem item = (DesignItem) mxmlSelection.getInsertionPointItem();
			int i;
			if(mxmlSelection.getInsertionPointAfter())
			{
				// AFTER indicates the position immediately after the end
				// of this item.
				i = item.getEndIndex();
			}
			else
			{
				// BEFORE indicates the position immediately before the start
				// of this item.
				i = item.getInsertionOffset();
			}
            // An empty range, start i and end i-1, which setTextSelection turns into a zero-length
            // caret at i.
            return new TwoInts(i, i-1);
    	}
    	
    	// Finally, resort to the selected item with the lowest offset
        DesignItem selectedItem = null;
        // Starting value for the search; an item at or above this offset is never chosen.
        int firstOffset = 999999999;
        Iterator<IDesignItem> iter = mxmlSelection.iterator();
        while(iter.hasNext())
        {
            DesignItem item = (DesignItem)iter.next();
            int offset = item.getOffset();
            // Strict less-than keeps the earliest item in iteration order when offsets tie.
            if(offset < firstOffset)
            {
                firstOffset = offset;
                selectedItem = item;
            }
        }

        if(selectedItem != null)
        {
            return selectedItem.getSpan();
        }
        // Only reached for an empty non-insertion selection; setTextSelection then leaves the text
        // selection unchanged.
        return null;
    }}}

    
    public DesignModelSelection calcSelection(TextSelection textSelection)
    {{{
        // Turns offset and length into an inclusive range; a zero-length selection at 0 becomes
        // findSelection(0, -1), the empty-range form.
        return findSelection(textSelection.getOffset(), textSelection.getOffset()+textSelection.getLength()-1);
    }}}

    public INamespaceHelper getNamespaceHelper() {
        if (context!=null) {
            // A context without a helper gets one built from the current text, after an assertion,
            // and keeps it for later calls.
            if (context.getNamespaceHelper()==null) {
                assert(false);
                context.setNamespaceHelper(createNamespaceHelper(context, textProvider.getText()));
            }
            return context.getNamespaceHelper();
        }
        assert(false);
        // Without a context a new helper is built from the text on every call.
        return createNamespaceHelper(context, textProvider.getText());
    }
    
    protected static INamespaceHelper createNamespaceHelper(IDesignModelContext context, String text) {
        // The project is passed only when both the context and its project exist; otherwise the
        // helper gets null.
        if (context!=null && context.getProject()!=null)
            return NamespaceUtils.createHelper(context.getProject(), text);
        else
            return NamespaceUtils.createHelper(null, text);
    }
    
    @Override
    public String toString() {
    	// The model prints as the full current text.
    	return getTextProvider().getText();
    }
    
    /*-----------------------------------------------------------------------
     *  selection provider and listener
    -----------------------------------------------------------------------*/
    
    
    public class MySelectionProvider extends AbstractDesignModelSelectionProvider {

		public MySelectionProvider()
		{
			// Ties the provider to its enclosing model.
			super(DesignModel.this);
		}

        public DesignModelSelection getSelection()
        {{{
            // Computed from an empty text selection at offset 0 the first time, then kept until
            // changed.
            if (selection == null)
                selection = DesignModel.this.calcSelection(new TextSelection(0, 0));
            return selection;
        }}}
		
        public void setSelection(ISelection selection)
        {{{
            setSelection2(selection);
        }}}
		
        private void setSelection2(ISelection selection)
        {{{
        	// check that the selection provider may be used right now
        	assert selection.isEmpty() || DesignModel.this.selectionProviderUsageOK();
            // Non-structured selections, such as text selections, are ignored here;
            // documentSelectionEvent converts them first.
            if (!(selection instanceof IStructuredSelection)) return;
            // Other structured selections are wrapped, so the stored selection is always a
            // DesignModelSelection.
            if (!(selection instanceof DesignModelSelection))
                // Always use DesignModelSelection instances.
                selection = new DesignModelSelection((IStructuredSelection)selection);
    
           	DesignModelSelection dmSelection = (DesignModelSelection)selection;
        	// A selection with any invalid item or descendant is dropped whole; neither the design
        	// nor the text selection changes.
        	if(!allItemsValid(dmSelection)) {
        		return;
        	}
           	
           	// The event carries the selection as passed or wrapped, and is built before the item
           	// checks.
           	SelectionChangedEvent textProviderEvent = new SelectionChangedEvent(this, selection);
           	
           	// Ignore selections that contain items of another model
           	Iterator<IDesignItem> iter = dmSelection.iterator();
           	while(iter.hasNext())
           	{
           		// One item from another model causes the whole selection to be ignored.
           		if(iter.next().getDesignModel() != DesignModel.this) return;
           	}
           	
            // update the selection before triggering the notify
			if (this.selection != selection && (this.selection == null || !this.selection.equals(selection))) {       			
    			// Finds the newly added items. For example, {A} to {A, B} gives {B}, so B becomes
    			// the last selected item; {A} to {B, C} adds two and sets none.
    			DesignModelSelection deltaFromLastSelection = diffSelection(dmSelection, this.selection);
    			if (deltaFromLastSelection.size() == 1) {
    				dmSelection.setLastSelectedItem(deltaFromLastSelection.getFirstElement());
    			}
				// Stored before listeners are told, so they read the new selection.
				this.selection = dmSelection;
				// Only fires when the selection actually changed.
				notifySelectionChanged();
			}
    		
    		// Also pass it to the text provider listener, which puts the selection into the text buffer.
    		textProviderListener.selectionChanged(textProviderEvent);
        }}}

        
        /**
         * setSelection2 calls this listener unconditionally, so it must be set, as setTextProvider
         * does, before a selection is set.
         */
        public void setTextProviderListener(ISelectionChangedListener l) {
        	textProviderListener = l;
        }
        private ISelectionChangedListener textProviderListener;
        
        
		public void setEmptySelection(DesignModelSelection insertionPoint)
        {{{
            // Clears the design selection first, so listeners see it empty before the caret moves.
            selection = new DesignModelSelection();
        	notifySelectionChanged();
        	// Places the text caret at the insertion point; this asserts that no undo batch is
        	// open.
        	DesignModel.this.setTextSelection(insertionPoint);
		}}}
        
        
    	/***
    	 * Drops deleted items (and their descendants) from the selection.
    	 */
    	@Override
    	public void modelAboutToBeChanged(DesignModelEvent modelEvent)
    	{{{
    		// With nothing selected there is nothing to drop.
    		if(selection == null || selection.size() == 0) return;
    		
    		List<IDesignItem> deletedItems = new ArrayList<IDesignItem>();
    		DesignModelEvent.ItemEvent[] itemEvents = modelEvent.getItems();
    		
    		// Get all removed items from the model event
    		for(int i=0; i<itemEvents.length; ++i)
    		{
    			// Only deletions matter; other change types leave the selection alone.
    			if(itemEvents[i].type == DesignModelEvent.Type.DELETE)
    				deletedItems.add(itemEvents[i].item);
    		}
    		
    		if(deletedItems.size() == 0)	return;
    		
    		// Collect the remaining selected items
    		DesignModelSelection newSelection = selection.removeDescendants(deletedItems);
    		
			if(newSelection != selection)
			{
				 // Goes through setSelection2, so listeners and the text provider see the reduced
				 // selection.
				 setSelection2(newSelection);
			}
    	}}}
    	
     }
	


    private class MyMXMLSelectionListener implements ISelectionChangedListener {
    	
    	/**
    	 * Holds the model explicitly and reads its private flags through it.
    	 */
    	private DesignModel model;
        
        MyMXMLSelectionListener(DesignModel model)
        {
        	this.model = model;
        }
    	
        public void selectionChanged(SelectionChangedEvent event)
        {{{
            // Skipped while the text is being changed from a selection, since endUndoBatch moves
            // the caret itself afterwards, and while an undo batch is open and offsets may be
            // stale.
            if (!model.selectionChangeInProgress && model.undoBatchNestingLevel==0) {
                try {
                    model.selectionChangeInProgress = true;
                    if (event.getSelection() instanceof IStructuredSelection) {
                        // setSelection2 only passes DesignModelSelection instances, so this cast
                        // holds for selections coming from it.
                        DesignModelSelection structuredSelection = (DesignModelSelection)event.getSelection();
                        // An empty selection leaves the text caret where it is.
                        if(!structuredSelection.isEmpty())
                    	    setTextSelection(structuredSelection);
                    }
                } finally {
                    // Cleared in finally so a failure does not block later syncing.
                    model.selectionChangeInProgress = false;
                }
            }
        }}}
    
    }


    /*-----------------------------------------------------------------------
     *  model -- text assembly
    -----------------------------------------------------------------------*/

    private WeakTextProviderListener textProviderListener = new WeakTextProviderListener(this);
    
    /**
     * Source of the text the model is built from; set by setTextProvider.
     */
    protected ITextProvider textProvider;
    
    public ITextProvider getTextProvider() {
    	return textProvider;
    }
    
    public void visit(IDesignModel.IDesignModelVisitor visitor) {
        IDesignItem root = getRootItem();
        // Without a root item no item is visited.
        if (root!=null)
            root.visit(visitor);
    }
    
    public void setTextProvider(ITextProvider textProvider)
    {{{
    	// Stored first so refreshFromText can read the new text.
    	this.textProvider = textProvider;
    	// Called directly rather than through refresh, so no edit batch or text undo batch is
    	// opened while the model is built.
    	refreshFromText();
    	((MySelectionProvider)getSelectionProvider()).setTextProviderListener(new MyMXMLSelectionListener(this));
        // The weak proxy detaches from any previous provider before registering with this one.
        textProviderListener.setTextProvider(textProvider);
    }}}
    
    public void refreshFromText() {
        // The base version only asserts; a subclass must supply the real rebuild.
        assert(false);
    }
    
    
    /** Rebuilds the model when the whole text has been replaced. */
    public void textReplaced(ITextProvider tp) throws Exception {
        // A full text replacement rebuilds the whole model inside an edit batch.
        refresh();
    }

    /*-----------------------------------------------------------------------
     *  miscellaneous
    -----------------------------------------------------------------------*/

    /**
     * Maps a text selection from the editor to design items and selects them.
     * While one selection event is processed, further ones are ignored.
     */
    public void documentSelectionEvent(SelectionChangedEvent event)
    {{{
        // A text selection caused by the design side is ignored here, which stops the two from
        // echoing each other.
        if(!selectionChangeInProgress)
        {
            try
            {
                selectionChangeInProgress = true;
                // Only text selections are mapped; calcSelection converts the offset range to
                // design items.
                if(event.getSelection() instanceof ITextSelection)
                    getSelectionProvider().setSelection(calcSelection((TextSelection)event.getSelection()));
            }
            finally
            {
                selectionChangeInProgress = false;
            }
        }
    }}}
    
    
    private static DesignModelSelection diffSelection(DesignModelSelection a, DesignModelSelection b) {
    	// Returns the items of a that are not in b. A null a gives an empty selection; a null b
    	// returns a itself, uncopied.
    	if (a==null)
    		return new DesignModelSelection();
        if (b==null)
            return a;
        List<IDesignItem> aList = new ArrayList<IDesignItem>(a.toList());
        // removeAll uses the items' equals, and a copy of a is used so a itself is not changed.
        aList.removeAll(b.toList());
        return new DesignModelSelection(aList);
    }

    
    /** Returns true if the given item and all its children are valid (in a valid containment hierarchy).
     */
    protected static boolean allChildrenValid(IDesignItem item)
    {
    	// Stops at the first invalid item; the walk goes through getChildren recursively.
    	if(!item.isValid())	return false;
    	Iterator	iter = item.getChildren().iterator();
    	while(iter.hasNext())
    	{
    		 if(!allChildrenValid((IDesignItem)iter.next())) return false;
    	}
    	return true;
    }
    
    /** Returns true if the given selection has valid items and all its
     * children are valid.
     */
    protected static boolean allItemsValid(DesignModelSelection selection) 
    {
        return allItemsValid(selection.toList());
    }
    
    /** Returns true if the given selection has valid items and all its
     * children are valid.
     */
    protected static boolean allItemsValid(List<? extends IDesignItem> selection)
    {
        // An empty selection counts as valid.
        for(IDesignItem item : selection)
        {
            if(!allChildrenValid(item))      return false;
        }
        return true;
    }
    
    /**
     * Consistency check for subclasses; called only inside assert in endUndoBatch.
     */
    protected abstract boolean sanityCheck();

    /**
     * Returns true if the item is the root item or is reachable from it
     * through its parents' child lists.
     */
    public boolean contains(IDesignItem item) {
    	boolean result;
    	// Climbs parent links one step per call, and the root ends the walk with true.
    	if (item == getRootItem()) {
    		result = true;
    	} else {
        	IDesignItem parent = item.getParentItem();
        	if (parent == null) {
        		result = false;
        	} else {
        		// A parent link alone is not enough: an item whose parent no longer lists it among
        		// its children counts as not contained, as does every item below it.
        		if (!parent.getChildren().contains(item)) {
        			result = false;
        		} else {
        			result = contains(parent);
            	}
        	}
    	}
    	return result;
    }
 
	/**
	 * Registers with the text provider on the model's behalf but holds the model only through a
	 * weak reference, so the provider's listener list does not keep the model alive.
	 */
	private static class WeakTextProviderListener
		extends AbstractWeakListenerProxy<ITextProvider.ITextProviderListener>
		implements ITextProvider.ITextProviderListener
	{
	    private final WeakReference<ITextProvider.ITextProviderListener> realListenerRef;
	    /**
	     * Provider currently listened to, so stopListening can unregister from it.
	     */
	    private ITextProvider tp;
	    
	    public WeakTextProviderListener(ITextProvider.ITextProviderListener realListener) {
	    	realListenerRef = new WeakReference<ITextProvider.ITextProviderListener>(realListener);
	    }

	    public void setTextProvider(ITextProvider tp) {
	    	// Unregisters from the old provider first, so the proxy never listens to two providers
	    	// at once.
	    	stopListening();
	    	this.tp = tp;
	    	tp.addListener(this);
	    }
	    
	    public void textReplaced(ITextProvider tp) throws Exception {
	    	// Once the model has been collected dereference yields null and the event is dropped.
	    	ITextProvider.ITextProviderListener realListener = dereference();
	    	if (realListener != null) realListener.textReplaced(tp);
	    }

	    @Override
		protected WeakReference<ITextProvider.ITextProviderListener> getProxyTargetRef() {
			return realListenerRef;
		}

		@Override
		protected void stopListening() {
			// No-op before any provider has been set.
			if (tp!=null) tp.removeListener(this);
		}
	    
	}
    
}
