/*
 * Gives MXML design models undo and redo by snapshotting them around each operation in the
 * workbench operation history. beginEdit stores a snapshot of every related model. When an
 * operation is first seen as about to execute, done or added, those stored snapshots, or fresh
 * ones, become its before state, and the next endEdit that changed content records its after
 * state. Undo applies the before snapshots, redo the after snapshots, and removal from the history
 * discards the record. connect creates the single instance and hooks it to both the history and
 * the design model plugin.
 */
package com.adobe.flexide.mxml.core;

import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IEditListener;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ModelSnapshot;

import java.lang.ref.WeakReference;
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

public class MXMLUndoTracker implements IOperationHistoryListener, IEditListener {

	private MXMLUndoTracker() {}

	/**
	 * Gathers the related models of each MXML model reached by adapting the operation's object
	 * undo contexts; other context kinds, or objects that do not adapt to IMXMLModel, add nothing.
	 */
	private static Iterator<IDesignModel> getModels(IUndoableOperation operation)
	{
		Collection<IDesignModel> result = new ArrayList<IDesignModel>();
		IUndoContext[] contexts = operation.getContexts();
		for(int i=0; i<contexts.length; i++)
		{
			IUndoContext context = contexts[i];
			if(context instanceof ObjectUndoContext)
			{
				Object object = ((ObjectUndoContext)context).getObject();
				if(object instanceof IAdaptable)
				{
					Object maybeModel = ((IAdaptable)object).getAdapter(IMXMLModel.class);
					if(maybeModel instanceof IMXMLModel)
					{
						result.addAll(((IMXMLModel)maybeModel).getRelatedModels());
					}
				}
			}
		}
		return result.iterator();
	}

	public void endEdit(IDesignModel model, boolean contentWasChanged) {
		// An edit that changed nothing leaves lastOperation set, so a later edit that does change
		// content can still record the after state.
		if(!contentWasChanged)
			return;

		// lastOperation links this edit to the operation most recently given a record in
		// historyNotification. It is cleared so that only one endEdit fills that operation's after
		// snapshots.
		if(lastOperation != null)
		{
			UndoableOperationInfo info = undoableOperationMap.get(lastOperation);
			if(info != null)
				info.afterSnapshots = takeEndSnapshots(lastOperation);
			lastOperation = null;
		}
	}

	public void beginEdit(IDesignModel model) {
		// note the current state as being what we're going to use as the "begin" state for the next undoable operation that happens
		Iterator<? extends IDesignModel> iter = model.getRelatedModels().iterator();
		while(iter.hasNext())
		{
			IDesignModel m = iter.next();
			// WeakReference keys compare by reference identity, so each call adds a new entry
			// rather than replacing an older snapshot of the same model.
			beginEditSnapshots.put(new WeakReference<IMXMLModel>((IMXMLModel)m), new ModelSnapshot((IMXMLModel)m, true));
		}
	}

	/**
	 * Scans linearly because keys are weak references compared by identity, not by model. It
	 * removes and returns the entry for toRemove, pruning collected entries it passes before the
	 * match, and returns null when nothing matches.
	 */
	private ModelSnapshot remove(Map<WeakReference<IMXMLModel>, ModelSnapshot> map, IMXMLModel toRemove)
	{
		Iterator<Map.Entry<WeakReference<IMXMLModel>, ModelSnapshot>> iter = map.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry<WeakReference<IMXMLModel>, ModelSnapshot> entry = iter.next();
			IMXMLModel model = entry.getKey().get();
			if(model == toRemove)
			{
				iter.remove();
				return entry.getValue();
			}
			else if(model == null) {
				// remove entries that no longer reference live models
				iter.remove();
			}
		}
		return null;
	}

	private void applySnapshots(Collection<ModelSnapshot> snapshots)
	{
		Iterator<ModelSnapshot> iter = snapshots.iterator();
		while(iter.hasNext())
		{
			ModelSnapshot snapshot = iter.next();
			snapshot.deferredApply();
		}
	}

	private Map<WeakReference<IMXMLModel>, ModelSnapshot> takeBeginSnapshots(IUndoableOperation operation)
	{
		Map<WeakReference<IMXMLModel>, ModelSnapshot> result = new HashMap<WeakReference<IMXMLModel>, ModelSnapshot>();
		Iterator<IDesignModel> iter = getModels(operation);
		while(iter.hasNext())
		{
			IMXMLModel model = (IMXMLModel)iter.next(); 
			// Prefers the snapshot taken at beginEdit, which holds the state before the edit
			// began. Without one, it snapshots the current state, constructed with false unlike
			// the true used elsewhere.
			ModelSnapshot snapshot = remove(beginEditSnapshots, model);
			if(snapshot == null)
				snapshot = new ModelSnapshot(model, false);
			result.put(new WeakReference<IMXMLModel>(model), snapshot);
		}
		return result;
	}

	private Map<WeakReference<IMXMLModel>, ModelSnapshot> takeEndSnapshots(IUndoableOperation operation)
	{
		Map<WeakReference<IMXMLModel>, ModelSnapshot> result = new HashMap<WeakReference<IMXMLModel>, ModelSnapshot>();
		Iterator<IDesignModel> iter = getModels(operation);
		while(iter.hasNext())
		{
			IMXMLModel model = (IMXMLModel)iter.next(); 
			result.put(new WeakReference<IMXMLModel>(model), new ModelSnapshot(model, true));
		}
		return result;
	}

	/**
	 * Holds the before and after states of one operation. afterSnapshots stays null until endEdit
	 * fills it, which is why REDONE checks it.
	 */
	private static class UndoableOperationInfo
	{
		Map<WeakReference<IMXMLModel>, ModelSnapshot> beforeSnapshots;
		Map<WeakReference<IMXMLModel>, ModelSnapshot> afterSnapshots;
	}

	private IUndoableOperation lastOperation = null;

	private Map<WeakReference<IMXMLModel>, ModelSnapshot> beginEditSnapshots =
		new HashMap<WeakReference<IMXMLModel>, ModelSnapshot>();

	private Map<IUndoableOperation, UndoableOperationInfo> undoableOperationMap =
		new HashMap<IUndoableOperation, UndoableOperationInfo>();

	public void historyNotification(OperationHistoryEvent event) {
		IUndoableOperation operation = event.getOperation();
		UndoableOperationInfo info = undoableOperationMap.get(operation);
		switch(event.getEventType())
		{
		case OperationHistoryEvent.ABOUT_TO_EXECUTE:
		case OperationHistoryEvent.DONE:
		case OperationHistoryEvent.OPERATION_ADDED:
			// Only the first of these three events for an operation takes snapshots. For example,
			// ABOUT_TO_EXECUTE followed by DONE for one operation yields a single record captured
			// before execution.
			if(info == null)
			{
				lastOperation = operation; // for the linkage with the endEdit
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
			if(info != null)
			{
				if(info.afterSnapshots != null)
					applySnapshots(info.afterSnapshots.values());
			}
			break;

		case OperationHistoryEvent.UNDONE:
			if(info != null)
				applySnapshots(info.beforeSnapshots.values());
			break;
			
		default:
			// Fires only with assertions enabled; otherwise unexpected event types are ignored.
			assert(false); // didn't expect something not already ignored above.
		}
	}

	private static MXMLUndoTracker singleton = null;

	public static void connect()
	{
		// Repeated calls do nothing, so the listener is registered with the history and the design
		// model plugin only once.
		if(singleton == null)
		{
			singleton = new MXMLUndoTracker();
			OperationHistoryFactory.getOperationHistory().addOperationHistoryListener(singleton);
			DesignModelPlugin.getDefault().setEditListener(singleton);
		}
		
	}

}
