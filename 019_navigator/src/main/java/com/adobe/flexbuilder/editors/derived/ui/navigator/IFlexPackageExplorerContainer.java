package com.adobe.flexbuilder.editors.derived.ui.navigator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;

/**
 * A package explorer element that stands for a workspace container (source root, package, library
 * path).
 */
public interface IFlexPackageExplorerContainer extends IFlexPackageExplorerResource
{
	/**
	 * All children, including ones that are not resources; the two methods below narrow this to
	 * resources.
	 */
	public Object[] getChildren();

	/**
	 * Resources only, so elements with no resource of their own are left out here.
	 */
	public IResource[] getFileChildren();

	public IResource[] getCodeFileChildren();

	/**
	 * @param wantFirstFileFolder whether the first folder holding files is wanted instead of the
	 *            container itself
	 * @return the container the element's children live in
	 */
	public IContainer getConsolidatedRootContainer(boolean wantFirstFileFolder);
}
