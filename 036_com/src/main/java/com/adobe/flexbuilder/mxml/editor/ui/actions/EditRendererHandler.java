/*
 * Command handler that reads the selected component and the renderer property name from the
 * evaluation context, builds an edit-item-renderer action through the factory, and runs it.
 */
package com.adobe.flexbuilder.mxml.editor.ui.actions;

import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.EvaluationContext;

public class EditRendererHandler extends AbstractHandler
{

    @Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
    	// get the command context
        EvaluationContext applicationContext = (EvaluationContext)event.getApplicationContext();
		
        // The default variable is cast directly, so the command must be evaluated with an
        // IComponentInstance as its default variable.
        IComponentInstance component = (IComponentInstance)applicationContext.getDefaultVariable();
            
        String rendererProperty = (String) applicationContext.getVariable("rendererProperty");
        EditItemRendererAction action = RendererActionFactory.getEditItemRendererAction(component, rendererProperty);
        
        // run the action 
        action.run();
        
		// The command result is always null.
		return null;
	}

}
