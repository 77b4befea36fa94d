/* Stand-in for the community help plug-in (not in the tree and not served anywhere): its launch
   command shows the requested help page through the Eclipse help system; it keeps no help catalogue
   of its own. The help pages' address is a setting (system property), on this machine by default. */
package com.adobe.flexide.communityhelp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;

/**
 * Handler of the command com.adobe.flexide.communityhelp.launchHelp (parameters pageID and
 * productHelpConfig): hands the help system the page's address, as a page shown without the help
 * frames (the help system then opens it in the help browser).
 */
public class LaunchHelpHandler extends AbstractHandler
{
	/** The system property that names where the help pages are served. */
	public static final String HELP_URL_PROPERTY = "com.adobe.flexide.communityhelp.url"; //$NON-NLS-1$

	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		String url = System.getProperty(HELP_URL_PROPERTY, "http://localhost/communityhelp/") //$NON-NLS-1$
				+ "?productHelpConfig=" + encode(event.getParameter("productHelpConfig")) //$NON-NLS-1$ //$NON-NLS-2$
				+ "&pageID=" + encode(event.getParameter("pageID")) + "&noframes=true"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		PlatformUI.getWorkbench().getHelpSystem().displayHelpResource(url);
		return null;
	}

	private static String encode(String value) throws ExecutionException
	{
		try
		{
			return value == null ? "" : URLEncoder.encode(value, "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (UnsupportedEncodingException e)
		{
			throw new ExecutionException(e.getMessage(), e);
		}
	}
}
