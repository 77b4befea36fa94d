package com.adobe.flexbuilder.editors.derived.images;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Where one image is: its key in the image registry and its URL.
 */
public class ImageLocator
{
	/** key of the image in the image registry */
	public final String id;
	/** location of the image, or null if the location is not a valid URL */
	public final URL url;

	public ImageLocator(String id, URL url)
	{
		this.id = id;
		this.url = url;
	}

	/**
	 * @param id key of the image
	 * @param protocol URL protocol of the image's location (e.g. "bundleentry")
	 * @param host URL host of the image's location
	 * @param path URL path of the image
	 */
	public ImageLocator(String id, String protocol, String host, String path)
	{
		// A malformed location gives a locator with a null url instead of an exception, so callers
		// must test url before loading.
		this(id, makeURL(protocol, host, path));
	}

	private static URL makeURL(String protocol, String host, String path)
	{
		try
		{
			return new URL(protocol, host, path);
		}
		catch (MalformedURLException e)
		{
			return null;
		}
	}
}
