/*
 * A debug listener on the Eclipse operation history: each time an operation is added, it gathers
 * the design models tied to that operation's undo contexts and runs sanityCheck on each. The check
 * runs later on the UI thread, and a flag collapses bursts of additions into one pending check.
 */
package com.adobe.flexbuilder.designmodel;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.swt.widgets.Display;

public class DesignModelChecker implements IOperationHistoryListener
{
	// The checker is only installed when assertions are enabled
	public static void initialize()
	{
		assert(doInitialize());
	}
	
	@SuppressWarnings("unchecked")
	public void historyNotification(final OperationHistoryEvent event)
	{
	    // Only additions trigger a check; undo, redo and other events are ignored.
	    if (event.getEventType() != OperationHistoryEvent.OPERATION_ADDED)
	    	return;
	    
	    // While a check is queued or running, further notifications are dropped rather than queued
	    // again.
	    if (inProgress)
	    	return;
	    inProgress = true;
	    
	    // Display.getCurrent() returns the display of the calling thread, so the notification must
	    // arrive on a UI thread.
	    Display.getCurrent().asyncExec(new Runnable()
		    {
		        public void run()
		        {
		    		Collection<DesignModel> models = getDesignModels(event.getOperation());
		    		
		    		for (DesignModel model : models)
		    			model.sanityCheck();
		    		
		    		// Cleared only after the checks finish, so the next added operation can
		    		// schedule a new check.
		    		inProgress = false;
		        }
		    });
	}
	
	/**
	 * Volatile because it is set in the listener callback and cleared inside the posted runnable.
	 */
	private volatile boolean inProgress = false;
	
	private DesignModelChecker()
	{
	}
	
	private static boolean doInitialize()
	{
		DesignModelChecker checker = new DesignModelChecker();

		OperationHistoryFactory.getOperationHistory().addOperationHistoryListener(checker);
		System.out.println("DesignModelChecker installed");
		return true;
	}
	
    @SuppressWarnings("unchecked")
    private Collection<DesignModel> getDesignModels(IUndoableOperation operation)
	{
    	// A set, so a model reached through several contexts is checked once.
    	Collection<DesignModel> result = new HashSet<DesignModel>();
    	try
    	{
	    	IUndoContext contexts[] = operation.getContexts();
	    	for (int i = 0; i < contexts.length; i++)
	    	{
	    		IUndoContext context = contexts[i];
	    		if (context instanceof ObjectUndoContext)
	    		{
	    			Object object = ((ObjectUndoContext)context).getObject();
	    			if (object instanceof DesignModelPlugin.IDocumentWithModel)
	    			{
	    				// Only ObjectUndoContext wrapping a document that carries a model
	    				// contributes; other contexts are skipped.
	    				result.add((DesignModel)((DesignModelPlugin.IDocumentWithModel)object).getExistingModel());
	    			}
	    		}
	    	}
    	}
    	catch (Exception ex)
    	{}
    	
    	// Any exception while collecting leaves whatever models were already gathered.
    	return result;
	}
}
