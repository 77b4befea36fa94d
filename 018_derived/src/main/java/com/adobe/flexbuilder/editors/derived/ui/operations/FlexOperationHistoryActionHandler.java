package com.adobe.flexbuilder.editors.derived.ui.operations;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;

/**
 * Follows the undo and redo of the operation history: it tells whether an undo or a redo is
 * running, and calls back, once, the listeners registered during one when it is done.
 */
public class FlexOperationHistoryActionHandler
{
	/**
	 * Called when the undo or redo that was running when it registered is done.
	 */
	public interface IUndoRedoDoneListener
	{
		void undoRedoDone();
	}

	/**
	 * Set by ABOUT_TO_UNDO or ABOUT_TO_REDO, and cleared by the matching done or failure event.
	 */
	private static boolean sInsideUndoRedo = false;
	private static final List<IUndoRedoDoneListener> sListeners = new ArrayList<IUndoRedoDoneListener>();
	private static IOperationHistoryListener sHistoryListener;

	private FlexOperationHistoryActionHandler()
	{
	}

	/**
	 * Starts following the workbench operation history (done once).
	 */
	private static synchronized void install()
	{
		// The history listener is added once; install is synchronized so two first calls cannot
		// add two listeners.
		if (sHistoryListener != null)
			return;
		sHistoryListener = new IOperationHistoryListener()
		{
			public void historyNotification(OperationHistoryEvent event)
			{
				switch (event.getEventType())
				{
					case OperationHistoryEvent.ABOUT_TO_UNDO:
					case OperationHistoryEvent.ABOUT_TO_REDO:
						sInsideUndoRedo = true;
						break;
					case OperationHistoryEvent.UNDONE:
					case OperationHistoryEvent.REDONE:
					// A failed undo or redo also clears the flag, so it cannot stay set, and
					// waiting listeners still run.
					case OperationHistoryEvent.OPERATION_NOT_OK:
						// Done events with no undo or redo running (e.g. a failed execute) fire
						// nothing.
						if (sInsideUndoRedo)
						{
							sInsideUndoRedo = false;
							fireUndoRedoDone();
						}
						break;
				}
			}
		};
		IOperationHistory history = OperationHistoryFactory.getOperationHistory();
		history.addOperationHistoryListener(sHistoryListener);
	}

	/**
	 * @return true while an undo or a redo of the operation history is running
	 */
	public static boolean isInsideUndoRedo()
	{
		// Installing here means queries made before the first install return false.
		install();
		return sInsideUndoRedo;
	}

	/**
	 * Registers a listener to call when the running undo or redo is done. A listener
	 * registered twice is called once.
	 */
	public static synchronized void registerUndoRedoDoneListener(IUndoRedoDoneListener listener)
	{
		install();
		// Duplicates are dropped, so a listener is called once per undo or redo.
		if (!sListeners.contains(listener))
			sListeners.add(listener);
	}

	private static void fireUndoRedoDone()
	{
		IUndoRedoDoneListener[] listeners;
		synchronized (FlexOperationHistoryActionHandler.class)
		{
			// The list is copied and cleared under the lock, and the calls are made outside it.
			// Each registration fires once, and a listener may register again for the next undo or
			// redo.
			listeners = sListeners.toArray(new IUndoRedoDoneListener[sListeners.size()]);
			sListeners.clear();
		}
		for (int i = 0; i < listeners.length; i++)
			listeners[i].undoRedoDone();
	}
}
