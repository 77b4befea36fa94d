package com.adobe.flexbuilder.designmodel;

import org.eclipse.core.commands.operations.IUndoContext;

/**
 * Tracks the undo/redo state of the design model and notifies listeners when it changes.
 **/
public interface IThermoOperationHistory
{	
	/**
	 * Retrieve the number of operations on the undo stack that match
	 * the context.
	 * 
	 * @param context
	 *            an undo context where a match indicates the operation can be
	 *            undone
	 */
	public int getUndoStackSize(IUndoContext context);

	
	/**
	 * Retrieve the number of operations on the redo stack that match
	 * the context.
	 * 
	 * @param context
	 *            a redo context where a match indicates the operation can be
	 *            redone
	 */
	public int getRedoStackSize(IUndoContext context);
	
	/**
	 * Selects what isInsideUndoRedo takes into account.
	 */
	public enum Flag
	{
		/**
		 * Which history state each flag takes into account is decided by the implementation;
		 * callers pick the one matching what they need to suppress.
		 */
		EDIT_ONLY,
		EDIT_AND_CONTEXT
	}

	/**
	 * Whether an undo or redo is currently in progress, as selected by the flag.
	 */
	public boolean isInsideUndoRedo(Flag flag);
	
	/**
	 * The current undo/redo state.
	 */
	public IThermoOperationHistoryListener.States getUndoRedoState();

	 /**
	  * Listeners receive undoRedoStateChanged with each new States value. Remove one with the same
	  * instance that was added.
	  */
	 public void addThermoOperationHistoryListener(IThermoOperationHistoryListener listener);
	 public void removeThermoOperationHistoryListener(IThermoOperationHistoryListener listener);

}
