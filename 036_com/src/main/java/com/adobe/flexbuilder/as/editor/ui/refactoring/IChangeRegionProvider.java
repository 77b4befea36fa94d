package com.adobe.flexbuilder.as.editor.ui.refactoring;

import com.adobe.flexbuilder.codemodel.search.IOccurrence;

import org.eclipse.jface.text.IRegion;

/**
 * Gives the region of a file that a refactoring change to an occurrence spans, for one file type.
 * @see ChangeRegionLookupManager
 */
public interface IChangeRegionProvider
{
	/**
	 * Returns the region that the occurence spans.
	 *
	 * @param occurence  the occurence being annotated
	 * @param reason an int code telling which region to use
	 * @return the IRegion that the occurence spans.
	 */
	public IRegion getChangedRegion(IOccurrence occurence, int reason);

	/**
	 * Returns the extension of the files this provider handles
	 * @return file extension, without the dot
	 */
	public String getValidFileExtension();
}
