package com.adobe.flexbuilder.designmodel;

/**
 * Model operations kept for the editing implementation, not for general clients.
 */
public interface IDesignModelPrivate extends IDesignModel
{
    /**
     * Marks the beginning of a propb edit, anchoring model property changes to the edit instead of the parse. These
     * edits are undoable! When an edit is rolled back, the property changes are reversed. When an edit is committed, the
     * model is re-parsed and changes in the model are determined (however, undo will continue to work).
     */
    void beginEdit() throws ModelEditException;

    /**
     * Ends an edit started by {@link #beginEdit()}.
     */
    void endEdit();

    /**
     * Turns on batching of notifications of events. This makes a listener of said model only hear about all the changes at
     * once, instead of seeing them all one by one as they happen. This makes the state of the model somewhat static, and the
     * model won't fire off its "invalid" events until all its changes are in.
     * 
     * @param designModelListener
     *            Any queued up changes for this listener are sent, and all new changes are added to a queue and delayed.
     * @param batchingOn
     *            if true, any queued up changes are sent, and all new changes will be deferred until we find out if the
     *            model is valid or not.
     *            <p>
     *            if false, any queued up changes are sent, and all new changes will be sent immediately. the designModel
     *            will automatically be sent a per-listener-notification when the situation changes.
     *            </p>
     */
    public void setPerListenerBatching(IDesignModelListener designModelListener, boolean batchingOn);

    /**
     * True while notifications are being batched, so listeners see changes only once the batch
     * ends.
     */
    public boolean inNotificationBatch();
}
