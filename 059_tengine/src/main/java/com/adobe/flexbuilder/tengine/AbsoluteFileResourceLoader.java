package com.adobe.flexbuilder.tengine;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;

/**
 * Velocity resource loader for templates named by their absolute file path.
 */
public class AbsoluteFileResourceLoader extends ResourceLoader
{
	/**
	 * Needs no configuration: a template's name is its path.
	 */
	@Override
	public void init(ExtendedProperties configuration)
	{
	}

	@Override
	public InputStream getResourceStream(String source) throws ResourceNotFoundException
	{
		// A relative name resolves against the working directory.
		File file = new File(source);
		try
		{
			return new BufferedInputStream(new FileInputStream(file));
		}
		catch (FileNotFoundException e)
		{
			// The file-system cause is not attached to the Velocity exception.
			throw new ResourceNotFoundException("Template not found: " + source); //$NON-NLS-1$
		}
	}

	@Override
	public boolean isSourceModified(Resource resource)
	{
		// A deleted file reads as 0, which differs from the cached time, so it counts as modified
		// and the reload reports it missing.
		return getLastModified(resource) != resource.getLastModified();
	}

	@Override
	public long getLastModified(Resource resource)
	{
		return new File(resource.getName()).lastModified();
	}
}
