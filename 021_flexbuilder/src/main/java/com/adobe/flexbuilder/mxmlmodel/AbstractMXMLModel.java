package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.jface.util.ListenerList;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Display;

/**
 * The abstract implementation of IMXMLModel. It provides a basic
 * implementation of notification and the framework of operations on the model
 * (deleteSelection, cut, copy, paste, etc.) using the MXMLModelTransfer
 * clipboard transfer type.
 */
public abstract class AbstractMXMLModel implements IMXMLModel
{
    /**
     * Listeners are snapshotted with getListeners() before each notification round, so a listener
     * added or removed during a callback only takes effect on the next event.
     */
    protected ListenerList listeners = new ListenerList(1);

    /**
     * Non-null only while a notification batch is open; changed() adds events here instead of
     * sending them, and endNotificationBatch sends them as one consolidated event.
     */
    protected MXMLModelEvent batchEvent = null;

    protected boolean notificationsEnabled = true;

    /**
     * Depth of nested beginNotificationBatch calls; only the outermost begin creates the batch
     * event and only the matching outermost end sends it.
     */
    protected int notificationBatchNestingLevel = 0;

    protected boolean isNotifying = false;

    protected static final boolean alwaysAsync = false;

    /*
     * This is used to optimize changes in attributes.
     * 
     * Probably the best way to think of this is as an operation from new model
     * to old model that makes the older items replicate the structure of the
     * newer items
     */
    protected void updateAndNotifyAttributeChanges(Object[] olds, Object[] news)
    {
        // Both arrays are walked in parallel, so olds[i] and news[i] must be the items at the same
        // place in the two trees.
        assert olds.length == news.length;

        List toRemove = new ArrayList();
        for (int i = 0; i < news.length; i++)
        {
            if (olds[i] instanceof Tag)
            {
                Tag old = (Tag) olds[i];
                Tag newOne = (Tag) news[i];

                // Tag-level data is copied first; the loops below then reconcile the attributes
                // one by one so listeners get a separate event for each.
                old.updateFrom(newOne);

                // Now do the actual diffs of the attributes
                for (Iterator attrIter = old.getTagAttributes().iterator(); attrIter
                        .hasNext();)
                {
                    IProperty oldProp = (IProperty) attrIter.next();
                    IProperty newProp = newOne.getAttribute(oldProp.getName()
                            .getName());
                    if (newProp == null)
                    {
                        // Removal is deferred until after the whole walk, so the attribute list
                        // being iterated is never changed underneath its iterator.
                        toRemove.add(oldProp);
                    }
                    else if (!oldProp.getValue().equals(newProp.getValue()))
                    {
                        // Event type 3 brackets a value change, with changing sent before the
                        // write and changed sent after it.
                        changing(oldProp, 3);
                        ((MXMLItem) oldProp).doSetValue(newProp
                                .getStringValue());
                        changed(oldProp, 3);
                    }
                }
                for (Iterator attrIter = newOne.getTagAttributes().iterator(); attrIter
                        .hasNext();)
                {
                    IProperty newProp = (IProperty) attrIter.next();
                    IProperty oldProp = old.getAttribute(newProp.getName()
                            .getName());
                    if (oldProp == null)
                    {
                        // The new attribute is copied rather than moved, so the newer model keeps
                        // its own item and the old tree does not take it over.
                        AttributeProperty added = new AttributeProperty(
                                (AttributeProperty) newProp);
                        old
                                .doAddAttribute(added);
                        // The event reports the copy that was just added to the old tag, not the
                        // attribute from the new model.
                        changed(added, 1);
                    }
                }
            }

            // special optimization to preserve Strings in our models
            if (olds[i] instanceof DefaultProperty)
            {
                DefaultProperty old = (DefaultProperty) olds[i];
                DefaultProperty newProp = (DefaultProperty) news[i];

                Object oldValue = old.getValue();
                Object newValue = newProp.getValue();

                if (oldValue instanceof String)
                {
                    // A string value in the old item is expected to have a string counterpart at
                    // the same place in the new item; the cast below relies on that.
                    assert newValue instanceof String;

                    if (!oldValue.equals(newValue))
                    {
                        changing(old, 3);
                        old.doSetValue((String) newValue);
                        changed(old, 3);
                    }
                }
            }

            // The recursion covers element and text children only, because attributes were already
            // reconciled above; it relies on both subtrees having the same number of children.
            updateAndNotifyAttributeChanges(
                    ((MXMLItem) olds[i]).getNonAttributeChildren2().toArray(),
                    ((MXMLItem) news[i]).getNonAttributeChildren2().toArray());
        }

        // Removed attributes are sent as type 2 events, after every level of the subtree has been
        // processed.
        for (Iterator iter = toRemove.iterator(); iter.hasNext();)
        {
            MXMLItem item = (MXMLItem) iter.next();
            changing(item, 2);
            item.doRemove();
            changed(item, 2);
        }
    }

    /*
     * SWT-Eclipse is not a thread safe environment; ALL UI has to be
     * manipulated from the ONE thread SWT created. Returns false if called
     * from any other thread.
     */
    public boolean checkThread()
    {
        // When there is no display, for example outside the UI, every thread is accepted.
        Display display = Display.getDefault();
        if (display != null)
        {
            if (display.getThread() != Thread.currentThread())
            {
                // With assertions enabled, a call from the wrong thread fails here; with them
                // disabled, callers only get false.
                assert false;
                return false;
            }
        }
        return true;
    }

    protected void notifyChanged(final MXMLModelEvent modelEvent)
    {
        // The result is ignored here, so a call from the wrong thread still goes through the
        // dispatch path below.
        checkThread();

        if (notificationsEnabled)
        {
            isNotifying = true;
            try
            {
                final Object[] listenerArray = listeners.getListeners();
                Display display = Display.getDefault();
                if (display == null)
                {
                    doNotifyChanged(modelEvent, listenerArray);
                }
                else
                {
                    // Listeners run inline on the UI thread; from any other thread the event is
                    // queued with asyncExec, so listeners may see it after this method returns.
                    if (display.getThread() == Thread.currentThread())
                    {
                        doNotifyChanged(modelEvent, listenerArray);
                    }
                    else
                    {
                        display.asyncExec(new Runnable()
                        {
                            public void run()
                            {
                                doNotifyChanged(modelEvent, listenerArray);
                            }
                        });
                    }
                }
            }
            finally
            {
                isNotifying = false;
            }
        }
    }

    /**
     * Each listener is isolated, so an exception from one is printed and the remaining listeners
     * are still called.
     */
    protected void doNotifyChanged(final MXMLModelEvent modelEvent,
            final Object[] listenerArray)
    {
        for (int i = 0; i < listenerArray.length; i++)
        {
            try
            {
                // While this is set, changed() asserts, which forbids a listener from causing a
                // change notification inside its own callback.
                notifying = true;
                ((IMXMLModelListener) listenerArray[i])
                        .modelChanged(modelEvent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                notifying = false;
            }
        }
    }

    protected void notifyChanging(final MXMLModelEvent modelEvent)
    {
        checkThread();

        if (notificationsEnabled)
        {
            Display display = Display.getDefault();
            if (display == null)
            {
                doNotifyChanging(modelEvent);
            }
            else
            {
                if (display.getThread() == Thread.currentThread())
                {
                    doNotifyChanging(modelEvent);
                }
                else
                {
                    // Unlike change notifications, about-to-change notifications use syncExec, so
                    // listeners have run before the model is actually modified.
                    display.syncExec(new Runnable()
                    {
                        public void run()
                        {
                            doNotifyChanging(modelEvent);
                        }
                    });
                }
            }
        }
    }

    /**
     * Shared by both notify paths; it is not a counter, so nested dispatch would clear it early.
     */
    private boolean notifying = false;

    protected void doNotifyChanging(final MXMLModelEvent modelEvent)
    {
        final Object[] listenerArray = listeners.getListeners();
        for (int i = 0; i < listenerArray.length; i++)
        {
            try
            {
                notifying = true; // to assert against changed() in callbacks
                IMXMLModelListener listener = (IMXMLModelListener) listenerArray[i];
                listener.modelAboutToBeChanged(modelEvent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                notifying = false;
            }
        }
    }

    public void beginNotificationBatch()
    {
        // Post-increment: the batch event is created only on the transition from depth 0 to 1.
        if (notificationBatchNestingLevel++ == 0)
        {
            assert this.batchEvent == null;
            this.batchEvent = new MXMLModelEvent(this);
        }
    }

    public void endNotificationBatch()
    {
        // Every begin must be matched by exactly one end; an extra end would drive the depth
        // negative and a later batch would never flush.
        if (--notificationBatchNestingLevel == 0)
        {
            MXMLModelEvent event = this.batchEvent;
            this.batchEvent = null;
            // The event is consolidated first, so a batch whose items all cancel out sends nothing
            // at all.
            event.consolidateItems();
            if (event.getItems().length > 0)
                notifyChanged(event);
        }
    }

    public void changed(IMXMLItem item, int type)
    {
        changed(new MXMLModelEvent(this, item, type));
    }

    public void changed(IMXMLItem item, int type, int subtype)
    {
        changed(new MXMLModelEvent(this, item, type, subtype));
    }

    public void changed(MXMLModelEvent modelEvent)
    {
        assert !notifying;

        if (notificationsEnabled)
        {
            if (this.batchEvent == null)
            {
                notifyChanged(modelEvent);
            }
            else
            {
                // Inside a batch the event is only collected, and listeners hear of it when the
                // outermost batch ends.
                this.batchEvent.add(modelEvent);
            }
        }
    }

    public void changing(IMXMLItem item, int type)
    {
        changing(new MXMLModelEvent(this, item, type));
    }

    public void changing(IMXMLItem item, int type, int subtype)
    {
        changing(new MXMLModelEvent(this, item, type, subtype));
    }

    public void changing(MXMLModelEvent modelEvent)
    {        
        // Pre-change events are never batched; they are always sent immediately.
        if (notificationsEnabled)
            notifyChanging(modelEvent);
    }

    protected void setNotificationsEnabled(boolean enabled)
    {
        this.notificationsEnabled = enabled;
    }

    public void deleteSelection(MXMLSelection selection)
            throws ModelEditException
    {
        // Both early returns still run endEdit through the finally block.
        beginEdit();
        try
        {
            if (selection.isInsertionPoint())
            {
                return;
            }

            // Skip the delete if any selected item or descendant is no longer
            // valid.
            if (!allItemsValid(selection))
            {
                return;
            }

            // A single edit batch wraps the whole loop, so removing several items is treated as
            // one grouped edit.
            beginEditBatch();
            try
            {
                for (Iterator iter = selection.iterator(); iter.hasNext();)
                {
                    IMXMLItem item = (IMXMLItem) iter.next();
                    item.remove();
                }
            }
            finally
            {
                endEditBatch();
            }
        }
        finally
        {
            endEdit();
        }
    }

    public void checkCanEdit() throws ModelEditException
    {
        if (!isEditable())
        {
            throw new ModelEditException("Model is read-only");
        }
        if (!getRoot().isValid())
        {
            throw new ModelEditException("Item is not valid");
        }
        // A call from the wrong thread produces the same message as an invalid root.
        if (!checkThread())
        {
            throw new ModelEditException("Item is not valid");
        }
    }

    public abstract void beginEdit() throws ModelEditException;

    public abstract void endEdit();

    /**
     * Same as checkCanEdit except that an invalid root and the calling thread are not checked.
     */
    void checkCanEdit_InvalidOK() throws ModelEditException
    {
        if (!isEditable())
        {
            throw new ModelEditException("Model is read-only");
        }

        return;
    }

    /**
     * Returns false if the item or any descendant at any depth is invalid.
     */
    protected static boolean allChildrenValid(IMXMLItem item)
    {
        if (!item.isValid())
            return false;

        for (Iterator iter = item.getChildren().iterator(); iter.hasNext();)
        {
            IMXMLItem child = (IMXMLItem) iter.next();
            if (!allChildrenValid(child))
                return false;
        }

        return true;
    }

    protected static boolean allItemsValid(MXMLSelection selection)
    {
        for (Iterator iter = selection.iterator(); iter.hasNext();)
        {
            IMXMLItem item = (IMXMLItem) iter.next();
            if (!allChildrenValid(item))
                return false;
        }
        return true;
    }

    public void selectAll()
    {
        List rootChildren = getRoot().getChildren();
        ArrayList newSelection = new ArrayList();
        for (Iterator iter = rootChildren.iterator(); iter.hasNext();)
        {
            IMXMLItem item = (IMXMLItem) iter.next();
            // Attributes of the root are left out, so only element and text children are selected.
            if (!item.isAttribute())
                newSelection.add(item);
        }
        getSelectionProvider().setSelection(new MXMLSelection(newSelection));
    }

    protected abstract ItemInserter getItemInserter();

    /*
     * This inserts items into an MXML model. It requires a position, relative
     * to which it should insert the item, and an eventType (ADD, etc.) that
     * describes the event it will generate. Subclasses implement the details of
     * inserting an item and determining what corresponding item it generates.
     * 
     * For example, after inserting the item <A/> into the document <B/>, the
     * function getCorrespondingItem would return the item corresponding to the
     * item <A/> that was passed into insert - which may well be another item,
     * not <A/>, as models will probably reposition items.
     */

    public abstract class ItemInserter
    {
        protected IMXMLModel.IModelPosition position;

        private int eventType;

        private IMXMLItem attributeTarget; // element for adding attributes

        public void setup(IMXMLModel.IModelPosition position, int eventType)
        {
            this.position = position;
            this.eventType = eventType;
            this.attributeTarget = position.attributeTarget();
        }

        /*
         * returns the existing item in the current model that the inserted
         * attribute was merged into, or null.
         */
        public abstract IMXMLItem insertAttribute(IMXMLItem in, IProperty item,
                String text);

        /**
         * returns true on success
         * 
         * @param in
         * @param text
         * @throws ModelEditException
         */
        public abstract boolean insertItem(IMXMLItem in, String text)
                throws ModelEditException;

        public abstract IMXMLItem getCorrespondingItem(IMXMLItem item);

        public abstract IMXMLItem insert(IMXMLItem in, String text)
                throws ModelEditException;

        /**
         * Attribute inserts go to the element chosen at setup time instead of the position's
         * parent, and an attribute merged into an existing one is reported as a change (3) instead
         * of an add (1).
         */
        protected void doInsert(IMXMLItem in, String text)
                throws ModelEditException
        {
            IMXMLItem item = in;
            int type = eventType;
            if (in instanceof AttributeProperty)
            {
                IMXMLItem existingProperty = insertAttribute(attributeTarget,
                        (IProperty) item, text);
                if (existingProperty != null)
                {
                    // an existing attribute only changes its value
                    if (type == 1)
                        type = 3;
                    item = existingProperty;
                }
                ((AbstractMXMLModel) item.getModel()).changed(item, type);
            }
            else
            {
                // The event is sent here only when insertItem returns false.
                if (!insertItem(item, text))
                    ((AbstractMXMLModel) item.getModel()).changed(item, type);
                item = getCorrespondingItem(item);
                // The next insert goes after the item just placed, so a series of inserts keeps
                // its order.
                this.position = item.getPosition(1);
            }
        }

        public void finish()
        {
            // do nothing for default
        }
    }

    protected Clipboard makeClipboard()
    {
        return new Clipboard(Display.getDefault());
    }

    /*
     * This implementation takes two steps. First, it tries to take whatever is
     * on the clipboard and turns it into an array of DisconnectedItems, which
     * can then be inserted during the second step.
     */

    public MXMLSelection paste() throws ModelEditException
    {
        boolean pasted = false;
        beginEdit();
        byte[] bytes = null;
        try
        {
            Clipboard clipboard = makeClipboard();
            // The result is null when the clipboard holds no contents of this transfer type, and
            // doPaste then returns an empty list.
            bytes = (byte[]) clipboard.getContents(MXMLModelTransfer
                    .getInstance());
            // The clipboard is disposed as soon as its bytes have been read, and before any model
            // changes are made.
            clipboard.dispose();

            ArrayList xtra = new ArrayList();
            MXMLSelection selection = (MXMLSelection) getSelectionProvider()
                    .getSelection();

            List result = doPaste(bytes, xtra, selection);
            MXMLSelection resultSelection = new MXMLSelection(result);

            if (xtra.size() > 0 && postPasteProcessor != null)
            {
                postPasteProcessor.pasteComplete(resultSelection,
                        (String[]) xtra.toArray(new String[] {}));
            }

            pasted = true;
            return resultSelection;
        }
        finally
        {
            // This runs even when the paste fails, and before endEdit closes the edit. endEdit
            // runs even when it throws; after a failed paste, the paste's own exception is kept.
            try
            {
                postProcessNewElementProperties();
            }
            catch (ModelEditException e)
            {
                if (pasted)
                    throw e;
            }
            finally
            {
                endEdit();
            }
        }
    }

    protected abstract void postProcessNewElementProperties()
            throws ModelEditException;

    protected List doPaste(byte[] bytes, List xtra, MXMLSelection selection)
            throws ModelEditException
    {
        ArrayList result = new ArrayList();

        if (bytes == null)
            return result;

        // When nothing is selected, the paste goes at the position of a selection of the root.
        if (selection.isEmpty())
        {
            selection = new MXMLSelection(getRoot());
        }

        IMXMLModel.IModelPosition position = selection.getPosition();
        ItemInserter itemInserter = getItemInserter();
        // Event type 1 is the add event; doInsert turns it into a change event for attributes that
        // merge into existing ones.
        itemInserter.setup(position, 1);
        ArrayList items = MXMLModelTransfer.bytesToDisconnectedItems(bytes,
                getContext(), xtra, position.parent());

        // now we want to insert them into this model. we have the
        // position we want to insert them at.

        beginEditBatch();
        try
        {            
            for (Iterator iter = items.iterator(); iter.hasNext();)
            {                
                MXMLModel.DisconnectedItem di = (MXMLModel.DisconnectedItem) iter
                        .next();

                // Each item is checked before it is inserted; a null return from insert simply
                // leaves that item out of the result.
                di.sanityCheck();

                IMXMLItem insertedItem = itemInserter.insert(di.item, di.text);
                if (insertedItem != null)
                {
                    result.add(insertedItem);
                }
            }
            itemInserter.finish();
        }
        finally
        {
            endEditBatch();
        }

        sanityCheck();

        return result;
    }

    public void copy()
    {
        copy(new String[] {});
    }

    public abstract void sanityCheck();

    public IMXMLContext getContext()
    {
        return (IMXMLContext) getParsingContext();
    }

    public void registerPostPasteProcessor(IPostPasteProcessor ppp)
    {
        this.postPasteProcessor = ppp;
    }

    private IPostPasteProcessor postPasteProcessor = null;

    /*
     * This produces a description of the item's position for use in another
     * model of the same document. It is a path, a list where each element is
     * the index of that item in its parent's list of children, starting from
     * the root. Coordinates from the same document only! Expect this to fail
     * otherwise.
     * 
     * Client code needs to assume as little as possible about the contents of
     * the Object returned. Currently, this is a List<Integer>; it is meant to
     * be passed to itemAt.
     */

    public Object getPosition(IMXMLItem item)
    {

        List result = new ArrayList();

        while (true)
        {
            IMXMLItem parent = item.getParent();
            if (parent == null)
                break;
            List children = parent.getChildren();
            boolean foundIt = false;
            for (int i = 0; i < children.size(); i++)
            {
                if (children.get(i) == item)
                {
                    // Indexes are inserted at the front of the list, so the finished path reads
                    // from the root down.
                    result.add(0, new Integer(i));
                    foundIt = true;
                    break;
                }
            }
            item = parent;
            assert foundIt;
            // If the item is missing from its parent's list, the path built so far is returned and
            // it is only partial.
            if (!foundIt)
                break;
        }
        return result;
    }

    public IMXMLItem itemAt(Object position)
    {
        IMXMLItem result = getRoot();
        for (Iterator iter = ((List) position).iterator(); iter.hasNext();)
        {
            int itemIndex = ((Integer) iter.next()).intValue();
            // An index that is out of range throws, which is what happens with a path taken from a
            // different document.
            result = (IMXMLItem) result.getChildren().get(itemIndex);
        }
        return result;
    }

    /**
     * Collects the given items in document order while visiting the tree.
     * 
     * @see #prepareForMove
     */
    private static class ItemSorter implements IMXMLModelVisitor
    {
        private List items;

        ArrayList result = new ArrayList();

        ItemSorter(List items)
        {
            this.items = items;
        }

        public void preVisit(IMXMLItem item)
        {
            // Order comes from the tree walk, not from the selection, so the result lists items in
            // preorder document order.
            if (items.contains(item))
                result.add(item);
        }

        public void postVisit(IMXMLItem item)
        {
            // do nothing.
        }
    }

    private ArrayList sortIntoDocumentOrder(MXMLSelection selection)
    {
        ItemSorter sorter = new ItemSorter(selection.toList());
        getRoot().visit(sorter);
        return sorter.result;
    }

    /*
     * Returns the selected items, in document order, that should be moved to
     * position. Items that are the new parent, an ancestor of it, or the root
     * are left out, as are items that already sit at the target position.
     */

    public List prepareForMove(MXMLSelection selection,
            IMXMLModel.IModelPosition position) throws ModelEditException
    {
        List emptyResult = new ArrayList();

        beginEdit();
        try
        {
            assert !selection.isInsertionPoint();

            if (selection.size() == 0)
                return emptyResult;

            if (!allItemsValid(selection))
                return emptyResult;

            ArrayList sortedItems = sortIntoDocumentOrder(selection);
            // A selected item that is not in this model's tree would be dropped by the sort and
            // trip this assert.
            assert sortedItems.size() == selection.size();

            // eliminate the new parent, its ancestors and the root
            IMXMLItem newParent = position.parent();
            for (Iterator iter = sortedItems.iterator(); iter.hasNext();)
            {
                IMXMLItem item = (IMXMLItem) iter.next();
                // Moving an item into itself or into one of its own descendants would create a
                // cycle, so such items are dropped.
                if ((item == newParent) || (item.isAncestorOf(newParent))
                        || (item == getRoot()))
                {
                    iter.remove();
                }
            }

            if (sortedItems.size() == 0)
                return emptyResult;

            // step back over selected items directly before the position, then
            // drop leading items that are already where they would be moved to
            while (sortedItems.contains(position.beforeItem()))
            {
                position = position.beforeItem().getPosition(0);
            }
            for (Iterator iter = sortedItems.iterator(); iter.hasNext();)
            {
                Object item = iter.next();
                // As soon as one item is not already in place, all the remaining items are
                // returned to be moved.
                if (position.afterItem() != item)
                    return sortedItems; //do the move
                iter.remove();
                position = position.afterItem().getPosition(1);
            }

            return sortedItems;
        }
        finally
        {
            endEdit();
        }
    }

    public void cut(String[] xtra) throws ModelEditException
    {
        beginEdit();
        try
        {
            // The copy happens before the delete, so the clipboard holds the items while they
            // still exist; the delete uses the selection as it stands when it runs.
            copy(xtra);
            deleteSelection((MXMLSelection) getSelectionProvider()
                    .getSelection());
        }
        finally
        {
            endEdit();
        }
    }

    public void cut() throws ModelEditException
    {
        cut(new String[] {});
    }

    public static class ModelPosition implements IMXMLModel.IModelPosition
    {
        IMXMLItem item;

        int relationship;

        String rel;

        /**
         * The codes are 0 before, 1 after, 2 first child and 3 last child; any other value returns
         * null.
         */
        public static String relToString(int rel)
        {
            switch (rel)
            {
                case 0:
                    return "before";
                case 1:
                    return "after";
                case 2:
                    return "firstChild";
                case 3:
                    return "lastChild";
                default:
                    assert (false);
            }
            return null;
        }

        ModelPosition(IMXMLItem item, int relationship)
        {
            this.item = item;
            this.relationship = relationship;
            this.rel = relToString(relationship);
        }

        /**
         * Returns the item that contains this position.
         */
        public IMXMLItem parent()
        {
            switch (relationship)
            {
                case 0:
                case 1:
                    return item.getParent();
                case 2:
                case 3:
                    return item;
            }
            assert (false);

            return null;
        }

        public IMXMLItem afterItem()
        {
            // Only element and text siblings count; property children are skipped when the
            // neighbour items are found.
            switch (relationship)
            {
                case 0:
                    return item;
                case 1:
                    return item.getNextNonPropertySibling();
                case 2:
                    return item.getFirstNonPropertyChild();
                case 3:
                    return null;
                default:
                    assert (false);
            }

            return null;
        }

        public IMXMLItem beforeItem()
        {
            switch (relationship)
            {
                case 0:
                    return item.getPrevNonPropertySibling();
                case 1:
                    return item;
                case 2:
                    return null;
                case 3:
                    return item.getLastNonPropertyChild();
                default:
                    assert (false);
            }

            return null;
        }

        public IMXMLItem attributeTarget()
        {
            return item;
        }

        public IMXMLItem item()
        {
            return item;
        }

        public int relationship()
        {
            return relationship;
        }
    }

    /**
     * Returns an MXML selection for a specified position intended for insertion
     * of an object.
     * 
     * @param insertPosition
     *            The position requested. A negative value is interpreted as end
     *            of container.
     * @param item
     *            The item under which to insert the item.
     * 
     * @return Returns an MXMLSelection object representing the position.
     */

    public MXMLSelection findInsertPosition(int insertPosition, IMXMLItem item)
    {
        /*
         * If there is no item, return an empty selection.
         */
        if (item == null)
            return new MXMLSelection();

        // An insert position of 0 goes after any leading non-visual children; a value of n goes
        // after the nth visual child.
        boolean insertAtEnd = (insertPosition < 0);
        boolean insertAtBeginning = (insertPosition == 0);
        boolean containerIsPanel = item.isInstanceOf("mx.containers.Panel");
        boolean bAfter = false;

        int visualItemCount = 0;

        for (ListIterator iter = item.getChildren().listIterator(); iter
                .hasNext();)
        {
            IMXMLItem childItem = (IMXMLItem) iter.next();

            /*
             * Stop if this is part of a Panel and is the start of the control
             * bar.
             */
            if (containerIsPanel
                    && childItem.isInstanceOf("mx.containers.ControlBar"))
                break;

            /*
             * If we want to insert at the end, just keep iterating through the
             * items until we hit the end of the list.
             */
            if (insertAtEnd)
            {
                item = childItem;
                bAfter = true;
            }
            else
            {
                if (insertAtBeginning)
                {
                    /*
                     * Skip over the leading non-visual components so the
                     * insertion goes after the last of them.
                     */
                    if (!isVisualComponent(childItem))
                    {
                        item = childItem;
                        bAfter = true;
                    }
                    else
                    {
                        break;
                    }
                }
                /*
                 * We are inserting at a particular position.
                 */
                else
                {
                    if (isVisualComponent(childItem))
                    {
                        visualItemCount++;

                        if (visualItemCount == insertPosition)
                        {
                            item = childItem;
                            bAfter = true;
                            break;
                        }
                    }
                }
            }
        }

        // If no anchor was found, the selection is the container itself with bAfter false.
        MXMLSelection position = new MXMLSelection(item, bAfter);
        return position;
    }

    private static boolean isVisualComponent(IMXMLItem inItem)
    {
        if (inItem instanceof IComponentInstance)
        {
            if (((IComponentInstance) inItem).isVisual())
                return true;
        }
        return false;
    }

    public IComponentInstance newComponentInstance(XMLName name, int parts,
            IModelPosition position) throws ModelEditException
    {
        beginEdit();
        try
        {
            // need to insert this before the item after the position
            IMXMLItem parent = position.parent();
            // A component is created before the item that follows the position; a null value means
            // it is added at the end.
            IMXMLItem before = position.afterItem();
            if (parent instanceof IContainerInstance)
                return ((IContainerInstance) parent)
                        .newComponentInstance(name, before, parts);
            else
                assert false;
            return null;
        }
        finally
        {
            endEdit();
        }
    }

    public IModelPosition getCurrentPosition()
    {
        MXMLSelection mxmlSelection = (MXMLSelection) getSelectionProvider()
                .getSelection();
        IModelPosition position = mxmlSelection.getPosition();
        if (position.item() != null)
        {
            return position;
        }

        // When nothing is selected, the position defaults to the last child of the root.
        return new ModelPosition(getRoot(), 3);
    }

    public void dispose()
    {
        this.batchEvent = null;
        this.postPasteProcessor = null;
    }
}
