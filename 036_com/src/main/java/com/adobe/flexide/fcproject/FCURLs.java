package com.adobe.flexide.fcproject;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * URLs the design tool can open from an interaction.
 */
public class FCURLs
{
	private FCURLs()
	{
	}

	/**
	 * @return true for a non-empty literal that is a well-formed URI; a URL that is not a literal
	 *         (null) cannot be edited by the design tool
	 */
	public static boolean isValidURL(String url)
	{
		if (url == null || url.trim().length() == 0)
			return false;
		try
		{
			// Trimmed first. Relative references such as "page.html" also count as well-formed.
			new URI(url.trim());
			return true;
		}
		catch (URISyntaxException e)
		{
			return false;
		}
	}
}
