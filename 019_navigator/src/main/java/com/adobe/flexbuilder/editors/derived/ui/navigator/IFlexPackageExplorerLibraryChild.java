package com.adobe.flexbuilder.editors.derived.ui.navigator;

/**
 * An element inside a library (a package or a class).
 */
public interface IFlexPackageExplorerLibraryChild extends IFlexPackageExplorerLibraryPathChild
{
	/**
	 * The library holding this element, however deeply it is nested.
	 */
	public IFlexPackageExplorerLibrary getParentLibrary();
}
