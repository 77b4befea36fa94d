package com.adobe.flexbuilder.editors.derived.ui.navigator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

/**
 * An element of the package explorer that stands for a workspace resource.
 */
public interface IFlexPackageExplorerResource extends IAdaptable
{
	/**
	 * @return the resource this element stands for
	 */
	public IResource getResource();

	/**
	 * The text shown in the tree, which need not equal the resource name.
	 */
	public String getLabel();

	public String getType();

	/**
	 * The tree parent, which can be another package explorer element rather than a resource.
	 */
	public Object getParent();

	public boolean hasChildren();
}
