/*
 * Command handler that builds a create-item-renderer action from the evaluation context and
 * command parameters, runs it, and then passes the resulting renderer class name to an optional
 * creation handler.
 */
package com.adobe.flexbuilder.mxml.editor.ui.actions;

import com.adobe.flexbuilder.editorcore.ui.pi.grid.CreateRendererActionContext;
import com.adobe.flexbuilder.editorcore.ui.pi.grid.IItemRendererCreationHandler;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.EvaluationContext;

/**
 * A command handler for creating item renderers in Flex projects.
 * @see CreateItemRendererAction
 */
public class CreateRendererHandler extends AbstractHandler
{

    @Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
        // get the command context
        EvaluationContext applicationContext = (EvaluationContext)event.getApplicationContext();
        // The default variable must be a CreateRendererActionContext; any other type throws
        // ClassCastException.
        CreateRendererActionContext createRendererActionContext = (CreateRendererActionContext)applicationContext.getDefaultVariable();
        
        // get the component and open file after creation parameter.
        IComponentInstance component = createRendererActionContext.getSelectedComponent();
        IItemRendererCreationHandler handler = createRendererActionContext.getHandler();
        String rendererProperty = (String) applicationContext.getVariable("rendererProperty");
        // Boolean.parseBoolean returns false for a missing parameter or any value other than
        // "true" (case ignored), so both options are off unless set.
        boolean openFileAfterCreation = Boolean.parseBoolean(event.getParameter("com.adobe.flexbuilder.mxml.editor.createRenderer.openFileAfterCreation"));
        boolean updateMXMLProperty = Boolean.parseBoolean(event.getParameter("com.adobe.flexbuilder.mxml.editor.createRenderer.updateMXMLProperty"));
        CreateItemRendererAction action = RendererActionFactory.getCreateItemRendererAction(component, openFileAfterCreation, rendererProperty, updateMXMLProperty);
        
        // run the action 
        action.run();
        
        // handle the creation event
        if (handler != null)
        {
        	// The name comes from the wizard's file. If no file was created, it can be null, and
        	// the handler still receives it.
        	handler.handle(action.getRendererFileFQN());
        }
        
		return null;
	}
}
