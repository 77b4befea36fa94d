/*
 * Command handler that opens the AboutBox dialog, but only when the command's application context
 * is an evaluation context with an active workbench window.
 */
package com.adobe.flexbuilder.ui.handlers;

import com.adobe.flexbuilder.ui.dialogs.AboutBox;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Command handler that opens the custom About box.
 * 
 */
public class OpenAboutBoxHandler extends AbstractHandler
{
    /**
     * {@inheritDoc}
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // Without an evaluation context the active window cannot be looked up, so nothing opens.
        if (event.getApplicationContext() instanceof IEvaluationContext)
        {
            IEvaluationContext appContext = (IEvaluationContext)event.getApplicationContext();

            IWorkbenchWindow window = (IWorkbenchWindow)appContext.getVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME);

            // The window is only checked for presence; AboutBox is built without it as a parent.
            if (window != null)
            {
                AboutBox box = new AboutBox();
                box.open();
            }
        }

        // Handlers return null because the command has no result value.
        return null;
    }
}
