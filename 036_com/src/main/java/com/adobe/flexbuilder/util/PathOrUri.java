package com.adobe.flexbuilder.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;

public class PathOrUri
{
	public PathOrUri(URL url) throws URISyntaxException
	{
		m_uri = new URI(url.toString());
	}
	
	public PathOrUri(URI uri) throws MalformedURLException
	{
		m_uri = uri;
	}
	
	public PathOrUri(String absolutePathOrUrl) throws MalformedURLException
	{
		try
		{
			m_uri = new URI(absolutePathOrUrl);
		}
		catch (URISyntaxException ex)
		{
			m_uri = null;
		}
		// A string that is not a valid URI or has no scheme, such as "C:\dir" or "/tmp/a", is
		// retried as a file path.
		if (m_uri == null || m_uri.isAbsolute() == false)
		{
			File f = new File(absolutePathOrUrl);
			// Relative paths are rejected because they would resolve against the current
			// directory.
			if (f.isAbsolute() == false)
			{
				throw new MalformedURLException("Path is not absolute");
			}
			m_uri = f.toURI();
		}
	}
	
	public PathOrUri(File f) throws MalformedURLException
	{
		m_uri = f.toURI();
	}
	
	public PathOrUri(IPath absolutePath) throws MalformedURLException
	{
		this(absolutePath.toOSString());
	}
	
	public String toString()
	{
		String scheme = m_uri.getScheme();
		// File URIs are shown as native paths; including the authority keeps UNC-style hosts in
		// the displayed path.
		if (scheme != null && scheme.equalsIgnoreCase("file"))
		{
			String authority = m_uri.getAuthority();
			if (authority == null)
			{
				authority = "";
			}
			return new File(authority + m_uri.getPath()).toString();
		}
		return m_uri.toString();
	}
	
	public boolean isFile()
	{
		return "file".equalsIgnoreCase(m_uri.getScheme());
	}
	
	/**
	 * A PathOrUri also equals a bare URI with the same value, but URI.equals never returns true
	 * for a PathOrUri, so this is not symmetric. hashCode matches that of the wrapped URI.
	 */
	public boolean equals(Object o)
	{
		URI otherUri = null;
		if (o instanceof PathOrUri)
		{
			otherUri = ((PathOrUri) o).m_uri;
		}
		else if (o instanceof URI)
		{
			otherUri = (URI) o;
		}
		if (otherUri != null)
		{
			return m_uri.equals(otherUri);
		}
		return false;
	}
	
	public int hashCode()
	{
		return m_uri.hashCode();
	}
	
	public URI getURI()
	{
		return m_uri;
	}
	
	private URI m_uri;
	
	/**
	 * Constructs a PathOrUri and returns its toString(); see the toString() documentation for details.
	 * 
	 * @param uri the URI to display
	 * @return the displayed form of the URI
	 */
	public static String getDisplayForm(URI uri)
	{
		PathOrUri p = null;
		try
		{
			// The URI constructor never throws, so this always reaches toString.
			p = new PathOrUri(uri);
		}
		catch (MalformedURLException ex)
		{
			return uri.toString();
		}
		return p.toString();
	}
	
	public static String getDisplayForm(URL url)
	{
		return getDisplayForm(url.toString());
	}

	/**
	 * Constructs a PathOrUri and returns its toString();  see the toString() documentation for details.
	 * 
	 * @param pathOrUrlText the path or URI to display
	 * @return the displayed form of the URI
	 */
	public static String getDisplayForm(String pathOrUrlText)
	{
		// An empty string is returned as is rather than being parsed.
		if (pathOrUrlText.length() > 0)
		{
			try
			{
				URI uri = new URI(pathOrUrlText);
				return getDisplayForm(uri);
			}
			catch (URISyntaxException ex)
			{
				// Text that is not a URI, such as a Windows path with backslashes, is shown
				// unchanged.
				return pathOrUrlText;
			}
		}
		return pathOrUrlText;
		
	}
	
	/**
	 * Given a path or URL, returns a URL.  If it was the form of a URL, it's merely passed through; if it's a path, it's assumed to be a
	 * local path and given the "file:" URL form.
	 * 
	 * @param pathOrUrlText the path or URL
	 * @return a URL of the given object
	 */
	public static String getUrlForm(String pathOrUrlText)
	{
		if (pathOrUrlText.length() > 0)
		{
			try
			{
				PathOrUri p = new PathOrUri(pathOrUrlText);
				return p.getURI().toString();
			}
			catch (MalformedURLException ex)
			{
				// Relative paths fail in the constructor and are returned unchanged instead of as
				// a "file:" URL.
				return pathOrUrlText;
			}
		}
		return pathOrUrlText;
	}
}
