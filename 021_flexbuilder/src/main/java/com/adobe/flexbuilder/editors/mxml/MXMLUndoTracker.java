/*
 * Records MXML model snapshots around each undoable operation in the workbench operation history,
 * and restores them when that operation is undone or redone. connect() creates one instance and
 * registers it both as an operation history listener and as the model plugin's edit listener.
 * beginEdit stores snapshots of each related model. When the history first reports an operation,
 * those pending snapshots, or fresh ones, become its before state, and the next endEdit captures
 * its after state. UNDONE applies the before snapshots, REDONE applies the after snapshots, and
 * OPERATION_REMOVED drops the operation's record.
 */
package com.adobe.flexbuilder.editors.mxml;

import com.adobe.flexbuilder.mxmlmodel.IEditListener;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelPlugin;
import com.adobe.flexbuilder.mxmlmodel.ModelSnapshot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;

public class MXMLUndoTracker implements IOperationHistoryListener, IEditListener
{
	private MXMLUndoTracker() {}
	
	/**
	 * Only contexts that are ObjectUndoContext wrapping an IAdaptable that adapts to IMXMLModel
	 * contribute, each adding all its related models. Results go into a list, so a model reached
	 * through two contexts appears twice. An operation with no such context yields an empty
	 * iterator, and then no snapshots are taken for it.
	 */
	private static Iterator getModels(IUndoableOperation operation)
	{
		Collection result = new ArrayList();
        IUndoContext[] contexts = operation.getContexts();
		for (int i = 0; i < contexts.length; i++)
		{
			IUndoContext context = contexts[i];
			if (context instanceof ObjectUndoContext)
			{
				Object object = ((ObjectUndoContext)context).getObject();
				if (object instanceof IAdaptable)
				{
					IAdaptable adaptable = (IAdaptable)object;
					Object maybeModel = adaptable.getAdapter(IMXMLModel.class);
					if (maybeModel instanceof IMXMLModel)
						result.addAll(((IMXMLModel)maybeModel).getRelatedModels());
				}
			}
		}
		return result.iterator();
	}
	
	/* --------------------------------------- IEditListener --------------------------------------- */
	
	public void endEdit(IMXMLModel model)
	{
		// Runs only while an operation registered by historyNotification still awaits its after
		// state. Clearing lastOperation means the after snapshot is taken once per operation.
		if (lastOperation != null)
		{
			UndoableOperationInfo info = (UndoableOperationInfo)undoableOperationMap.get(lastOperation);
			info.afterSnapshots = takeEndSnapshots(lastOperation, info.beforeSnapshots);
			lastOperation = null;
		}
	}
	
	public void beginEdit(IMXMLModel model)
	{
		Iterator iter = model.getRelatedModels().iterator();
		while (iter.hasNext())
		{
			IMXMLModel m = (IMXMLModel)iter.next();
			// Keyed by model, so a second beginEdit before an operation claims the snapshot
			// overwrites the earlier one.
			beginEditSnapshots.put(m, new ModelSnapshot(m, true));
		}
	}
	
	/* --------------------------------------- IEditListener --------------------------------------- */

	private void applySnapshots(Collection snapshots)
	{
		Iterator iter = snapshots.iterator();
		while (iter.hasNext())
		{
			ModelSnapshot snapshot = (ModelSnapshot)iter.next();
			snapshot.deferredApply();
		}
	}
	
	private Map takeBeginSnapshots(IUndoableOperation operation)
	{
		Map result = new HashMap();
		Iterator iter = getModels(operation);
		while (iter.hasNext())
		{
			IMXMLModel model = (IMXMLModel)iter.next();
			// Removing the pending snapshot means each beginEdit snapshot is claimed by at most
			// one operation. Models without one get a new snapshot built with false instead.
			ModelSnapshot snapshot = (ModelSnapshot)beginEditSnapshots.remove(model);
			if (snapshot == null)
				snapshot = new ModelSnapshot(model, false);
			result.put(model, snapshot);
		}
		return result;
	}
	
	private Map takeEndSnapshots(IUndoableOperation operation, Map beforeSnapshots)
	{
		Map result = new HashMap();
		Iterator iter = getModels(operation);
		while (iter.hasNext())
		{
			IMXMLModel model = (IMXMLModel)iter.next();
			result.put(model, new ModelSnapshot(model, true));
		}
		return result;
	}
	
	private static class UndoableOperationInfo
	{
		Map beforeSnapshots;
		Map afterSnapshots;
	}
	/**
	 * The operation whose after snapshots are still due: set when it is first registered, cleared
	 * by endEdit.
	 */
	private IUndoableOperation lastOperation = null;
	
	/**
	 * Snapshots from beginEdit, keyed by model, waiting for the next operation that touches that
	 * model.
	 */
	private Map beginEditSnapshots = new HashMap();
	/**
	 * Maps each seen operation to its UndoableOperationInfo; entries stay until OPERATION_REMOVED.
	 */
	private Map undoableOperationMap = new HashMap();
	
	public void historyNotification(OperationHistoryEvent event)
	{
		IUndoableOperation operation = event.getOperation();
        UndoableOperationInfo info = (UndoableOperationInfo)undoableOperationMap.get(operation);
		switch (event.getEventType())
		{
			// These events can arrive several times for one operation. The null check lets only
			// the first one take before snapshots, so later events cannot replace them with
			// post-edit state.
			case OperationHistoryEvent.ABOUT_TO_EXECUTE:
			case OperationHistoryEvent.DONE:
			case OperationHistoryEvent.OPERATION_ADDED:
				// register the operation and snapshot its models the first time it is seen
				if (info == null)
				{
					lastOperation = operation;
					info = new UndoableOperationInfo();
					info.beforeSnapshots = takeBeginSnapshots(operation);
					undoableOperationMap.put(operation, info);
				}
				break;
				
			case OperationHistoryEvent.ABOUT_TO_REDO:
			case OperationHistoryEvent.ABOUT_TO_UNDO:
			case OperationHistoryEvent.OPERATION_CHANGED:
			case OperationHistoryEvent.OPERATION_NOT_OK:
				break;
				
			case OperationHistoryEvent.OPERATION_REMOVED:
				undoableOperationMap.remove(operation);
				break;

			case OperationHistoryEvent.REDONE:
				// afterSnapshots stays null if endEdit never ran for this operation, and then redo
				// leaves the models untouched.
				if (info != null && info.afterSnapshots != null)
					applySnapshots(info.afterSnapshots.values());
				break;

			case OperationHistoryEvent.UNDONE:
				if (info != null)
					applySnapshots(info.beforeSnapshots.values());
				break;

			default:
				assert(false);
				break;
		}
	}

	public static void connect()
    {
        // Later calls do nothing, so the listeners are registered only once.
        if (singleton == null)
        {
            singleton = new MXMLUndoTracker();
            OperationHistoryFactory.getOperationHistory().addOperationHistoryListener(singleton);
            MXMLModelPlugin.getDefault().setEditListener(singleton);
        }
    }
	
	private static MXMLUndoTracker singleton = null;
}
