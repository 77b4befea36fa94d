package com.adobe.flexbuilder.editors.derived.ui.startpage;

import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;

/**
 * Listens to the start page browser. A link of the form
 * http://org.eclipse.ui.intro/ACTION?name=value&... is not loaded: it is run as a StartPageURL
 * action instead. Every other location loads as usual.
 */
public class StartPageLocationListener implements LocationListener
{
	private final IStartPage fStartPage;

	public StartPageLocationListener(IStartPage startPage)
	{
		fStartPage = startPage;
	}

	public void changing(LocationEvent event)
	{
		// null means an ordinary page, which then loads as usual.
		StartPageURL url = parse(fStartPage, event.location);
		if (url == null)
			return;
		// The link is an action, not a page: run it and stay on the current page.
		event.doit = false;
		url.execute();
	}

	public void changed(LocationEvent event)
	{
	}

	/**
	 * @return the start page action a location names, or null when it is an ordinary page
	 */
	static StartPageURL parse(IStartPage startPage, String location)
	{
		if (location == null)
			return null;
		// Only locations under this host and path form actions.
		String prefix = StartPageURL.INTRO_PROTOCOL + "://" + StartPageURL.INTRO_HOST_ID + "/"; //$NON-NLS-1$ //$NON-NLS-2$
		if (!location.startsWith(prefix))
			return null;
		String rest = location.substring(prefix.length());
		// Example: "ACTION/?a=1&b" after the prefix gives action "ACTION", a="1" and b="".
		String action = rest;
		String query = null;
		int question = rest.indexOf('?');
		if (question >= 0)
		{
			action = rest.substring(0, question);
			query = rest.substring(question + 1);
		}
		// A trailing slash is dropped, so "x/" and "x" name the same action.
		if (action.endsWith("/")) //$NON-NLS-1$
			action = action.substring(0, action.length() - 1);
		// A bare prefix names no action, so it loads as a page.
		if (action.length() == 0)
			return null;

		Properties parameters = new Properties();
		if (query != null)
		{
			StringTokenizer tokens = new StringTokenizer(query, "&"); //$NON-NLS-1$
			while (tokens.hasMoreTokens())
			{
				String pair = tokens.nextToken();
				int equals = pair.indexOf('=');
				// A pair without '=' becomes a name with an empty value. If a name repeats, the
				// last value wins.
				if (equals > 0)
					parameters.setProperty(pair.substring(0, equals), pair.substring(equals + 1));
				else if (pair.length() > 0)
					parameters.setProperty(pair, ""); //$NON-NLS-1$
			}
		}
		return new StartPageURL(startPage, action, parameters);
	}
}
