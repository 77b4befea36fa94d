package com.adobe.flexbuilder.editors.derived.ui.navigator;

import com.adobe.flexbuilder.project.IClassPathEntry;

/**
 * A library (SWC or folder) on a library path.
 */
public interface IFlexPackageExplorerLibrary extends IFlexPackageExplorerLibraryPathChild
{
	/**
	 * The library path entry this library was made from.
	 */
	public IClassPathEntry getClassPathEntry();
}
