package com.adobe.flexbuilder.editors.common.ui.project.utils;

import com.adobe.flexbuilder.project.IClassPathEntry;

/**
 * interface to open the dialog and return the result
 * 
 *
 */
public interface IFlexClasspathDialog 
{
	/**
	 * Shows the dialog and returns its code; read getEntry afterwards for the result.
	 */
	public int open();
	
	/**
	 * @return IClassPathEntry
	 */
	public IClassPathEntry getEntry();
}
