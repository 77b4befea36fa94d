/*
 * Keeps MXML models in step with workspace undo and redo. As an operation-history listener it
 * records snapshots of every related MXML model the first time it sees an operation. As the design
 * model's edit listener it takes the after snapshots when an edit ends. UNDONE applies an
 * operation's before snapshots, and REDONE applies its after snapshots. beginEdit can capture
 * before snapshots in advance, which takeBeginSnapshots then uses, so connect must run once to
 * create the singleton and register both listeners.
 */
package com.adobe.flexbuilder.editors.mxml;

import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IEditListener;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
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

/*
 * This singleton listens for workspace-level edit operations and notes
 * the changes made to the MXML document as part of doing undo or redo
 * and applies them to the model the way they would have seen the model
 * change live.
 */
public class MXMLUndoTracker implements IOperationHistoryListener, IEditListener
{
    /**
     * Private so that connect is the only way to create an instance.
     */
    private MXMLUndoTracker() {    	
    }
    
    /**
     * Only ObjectUndoContexts whose object is IAdaptable and adapts to IMXMLModel contribute, and
     * each one adds all of its related models. Two contexts can therefore yield the same model
     * twice; the HashMaps built by the callers collapse such duplicates.
     */
    private static Iterator getModels(IUndoableOperation oper)
    {
    	Collection result = new ArrayList();
    	
	    IUndoContext[] contexts = oper.getContexts();
	    
		for (int i = 0; i < contexts.length; i++)
		{
			IUndoContext context = contexts[i]; 
	        
	        // model objects implement IUndoContext
	        if (context instanceof ObjectUndoContext)
	        {
	            Object object = ((ObjectUndoContext) context).getObject();
	            
	            if (object instanceof IAdaptable)
	            {
	                IAdaptable adaptable = (IAdaptable) object;
	                // The IMXMLModel Class is looked up by name once and cached in the static
	                // field; a failed lookup is rethrown as NoClassDefFoundError.
	                Class imxmlModelClass2 = imxmlModelClass;
	                if (imxmlModelClass2 == null) {
	                	try {
							imxmlModelClass2 = Class.forName("com.adobe.flexbuilder.mxmlmodel.IMXMLModel");
						} catch (ClassNotFoundException e) {
							throw new NoClassDefFoundError(e.getMessage());
						}
						imxmlModelClass = imxmlModelClass2;
	                }
	                Object maybeModel = adaptable.getAdapter(imxmlModelClass2);
	                
	
	                if (maybeModel instanceof IMXMLModel)
	                {
	                    IMXMLModel model = (IMXMLModel) maybeModel;
	                    // ASSERT: a model has been changed as part
	                    // of doing the undo
						result.addAll(model.getRelatedModels());
	                }
	            }
	        }
        }
		return result.iterator();
    }

	/**
	 * Per-operation record of model-to-ModelSnapshot maps, one taken before the change and one
	 * after it.
	 */
	private static class UndoableOperationInfo {
		Map beforeSnapshots;
		Map afterSnapshots;
	}
	
	/**
	 * Finishes the operation held in lastOperation by taking its after snapshots, then clears
	 * lastOperation so that a repeated endEdit with no new operation does nothing.
	 */
	public void endEdit(IDesignModel designModel)
	{
		if (lastOperation != null)
		{
	    	UndoableOperationInfo info = (UndoableOperationInfo) undoableOperationMap.get(lastOperation);
	    	info.afterSnapshots = takeEndSnapshots(lastOperation, info.beforeSnapshots);
	    	lastOperation = null;
		}
	}

	/**
	 * Snapshots each related model at the start of the edit, keyed by model; an earlier snapshot
	 * still held for the same model is replaced.
	 */
	public void beginEdit(IDesignModel designModel)
	{
		Iterator iter = designModel.getRelatedModels().iterator();
		while (iter.hasNext())
		{
			IMXMLModel m = (IMXMLModel) iter.next();
			beginEditSnapshots.put(m, new ModelSnapshot(m, true));
		}
	}
	
	private void applySnapshots(Collection snapshots)
	{
		Iterator iter = snapshots.iterator();
		while (iter.hasNext())
		{
			ModelSnapshot snapshot = (ModelSnapshot) iter.next();
			snapshot.deferredApply();
		}
	}
	
	private Map takeBeginSnapshots(IUndoableOperation oper)
	{
		Map result = new HashMap();
		Iterator iter = getModels(oper);
		while (iter.hasNext())
		{
			IMXMLModel model = (IMXMLModel) iter.next();
			// A snapshot from beginEdit is preferred and removed so it is used only once; models
			// without one get a new ModelSnapshot with flag false.
			ModelSnapshot snapshot = (ModelSnapshot) beginEditSnapshots.remove(model);
			if (snapshot == null) {
				snapshot = new ModelSnapshot(model, false);
			}
			result.put(model, snapshot);
		}
		return result;
	}
    
	private Map takeEndSnapshots(IUndoableOperation oper, Map beforeSnapshots)
	{
		Map result = new HashMap();
		Iterator iter = getModels(oper);
		while (iter.hasNext())
		{
			IMXMLModel model = (IMXMLModel) iter.next();
			// After snapshots cover the models reachable from the operation at the end of the
			// edit, each taken with flag true.
			result.put(model, new ModelSnapshot(model, true));
		}
		return result;
	}
    
	/**
	 * The operation whose after snapshots are still pending; it is set when a new operation is
	 * first seen and cleared by endEdit.
	 */
	private IUndoableOperation lastOperation = null;
	
	private Map beginEditSnapshots = new HashMap();
	
	/**
	 * Operation to UndoableOperationInfo; entries are dropped on OPERATION_REMOVED, so operations
	 * trimmed from the history release their snapshots.
	 */
	private Map undoableOperationMap = new HashMap();
	
	public void historyNotification(OperationHistoryEvent event)
	{
		int eventType = event.getEventType();
		IUndoableOperation operation = event.getOperation();
		UndoableOperationInfo info = (UndoableOperationInfo) undoableOperationMap.get(operation);
		switch (eventType) {
		case OperationHistoryEvent.ABOUT_TO_EXECUTE:
		case OperationHistoryEvent.DONE:
		case OperationHistoryEvent.OPERATION_ADDED:
			// These three events can all arrive for one operation, so the null check records it
			// only once; for example, ABOUT_TO_EXECUTE followed by DONE snapshots at
			// ABOUT_TO_EXECUTE.
			if (info == null) {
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
			// Redo needs after snapshots, which exist only once endEdit has run for this
			// operation; without them nothing is applied.
			if (info != null && info.afterSnapshots != null)
				applySnapshots(info.afterSnapshots.values());
			break;
		case OperationHistoryEvent.UNDONE:
			if (info != null)
				applySnapshots(info.beforeSnapshots.values());
			break;
		default:
			assert (false);
			break;
		}
	}
	
	private static MXMLUndoTracker singleton = null;

	public static void connect()
	{
		// Later calls find the singleton already set and do nothing, so the listeners are
		// registered only once.
		if (singleton == null)
		{
			singleton = new MXMLUndoTracker();
			OperationHistoryFactory.getOperationHistory().addOperationHistoryListener(singleton);
			// also hook to the edit listener
			DesignModelPlugin.getDefault().setEditListener(singleton);
		}
	}
	
    static Class imxmlModelClass;
    static Class unusedClass;
}
