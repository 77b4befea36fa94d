package com.adobe.flexbuilder.editors.derived.ui.navigator;

/**
 * A package explorer container that lives inside a source root (a package).
 */
public interface IFlexPackageExplorerSourceRootContainer extends IFlexPackageExplorerContainer
{
	/**
	 * @return the source root holding this container
	 */
	public IFlexPackageExplorerContainer getSourceRoot();

	/**
	 * The package name relative to the source root holding it.
	 */
	public String getQualifiedName();
}
