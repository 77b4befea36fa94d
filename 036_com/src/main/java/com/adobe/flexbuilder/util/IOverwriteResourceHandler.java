package com.adobe.flexbuilder.util;

import org.eclipse.core.runtime.IPath;

/**
 * Decides whether a copy may overwrite a file that already exists.
 */
public interface IOverwriteResourceHandler
{
	/**
	 * @return whether the existing file may be overwritten
	 */
	public boolean canOverwriteFile(IPath file);
}
