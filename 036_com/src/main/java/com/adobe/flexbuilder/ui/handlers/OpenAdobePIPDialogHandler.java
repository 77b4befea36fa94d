/*
 * Command handler that, when an active workbench window exists and Headlights reports the feature
 * is on, shows the native opt-in/opt-out dialog through Headlights, parented to the window's
 * native shell handle.
 */
package com.adobe.flexbuilder.ui.handlers;

import com.adobe.flexbuilder.utils.osnative.NativeControl;
import com.adobe.flexide.nativelibs.Headlights;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Command handler that opens the Adobe Product Improvement Preferences
 * dialog.
 * 
 */
public class OpenAdobePIPDialogHandler extends AbstractHandler
{
    /**
     * {@inheritDoc}
     */
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        if (event.getApplicationContext() instanceof IEvaluationContext)
        {
            IEvaluationContext appContext = (IEvaluationContext)event
                    .getApplicationContext();

            IWorkbenchWindow window = (IWorkbenchWindow)appContext
                    .getVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME);

            // Both conditions are needed; when either fails the command silently does nothing.
            if ( (window != null) && (Headlights.isAdobePIPEnabled()) )
            {
                // The dialog is native, so it takes an OS shell handle from NativeControl rather
                // than an SWT Shell.
                Headlights
                        .AdobePIPDisplayOptInOutDialog( NativeControl.getOSShellHandle(window.getShell()) );
            }
        }

        return null;
    }
}
