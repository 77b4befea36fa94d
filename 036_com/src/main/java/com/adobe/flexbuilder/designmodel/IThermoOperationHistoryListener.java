package com.adobe.flexbuilder.designmodel;

/**
 * Listener notified by an IThermoOperationHistory when its undo/redo state changes.
 */
public interface IThermoOperationHistoryListener
{
	/**
	 * The undo/redo states reported to listeners.
	 */
	public enum States
	{
		UNDOREDO_NONE,
		
		/**
		 * Listeners receive these values through undoRedoStateChanged. Code comparing ordinals
		 * relies on this declaration order.
		 */
		UNDOREDO_BEGINNING,
		
		UNDOREDO_UNDERWAY,
		
		UNDOREDO_ENDING,

		UNDOREDO_EDITSTATERESTORE,
	}

	/**
	 * The undo/redo state just changed.
	 */
	public void undoRedoStateChanged(States newState);
}
