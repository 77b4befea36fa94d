/*
 * Command handler for reporting a bug: it shows a fixed bug-tracker address in the workbench help
 * browser with a query asking for no frames.
 */
package com.adobe.flexbuilder.ui.handlers;

import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

/**
 * Handler for the global "Report bug" command. 
 * 
 */
public class ReportBugHandler extends AbstractHandler
{
    /**
     * {@inheritDoc}
     */
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        try
        {
            // Building a URL object checks the address's form before it is used.
            URL url = new URL("http://bugs.product-site.example/jira/");
            // The help system displays the address in its browser; the "?noframes=true" query is
            // added to the external form.
            PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(url.toExternalForm() + "?noframes=true");
        }
        catch (Exception e)
        {
            // Any failure is printed and swallowed, so the command still returns null.
            e.printStackTrace();
        }

        return null;
    }
}
