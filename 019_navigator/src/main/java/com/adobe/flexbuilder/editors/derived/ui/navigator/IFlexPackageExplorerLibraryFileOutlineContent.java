package com.adobe.flexbuilder.editors.derived.ui.navigator;

/**
 * An outline node of a class inside a library.
 */
public interface IFlexPackageExplorerLibraryFileOutlineContent extends IFlexPackageExplorerFileOutlineContent
{
	/**
	 * The library class this outline node lies below.
	 */
	public IFlexPackageExplorerLibraryType getLibraryType();

	public Object getTreeElement();

	public Object getDefinitionLink();
}
