package com.adobe.flexbuilder.editors.derived.ui.navigator;

/**
 * An outline node of an MXML or CSS file, backed by a design model item.
 */
public interface IFlexPackageExplorerDesignModelOutlineContent extends IFlexPackageExplorerCodeFileOutlineContent
{
	public Object getDesignItem();

	/**
	 * The enclosing node, which updateDesignItem replaces together with the item.
	 */
	public IFlexPackageExplorerDesignModelOutlineContent getParentContent();

	/**
	 * Points this node at the item of a rebuilt model, keeping the node itself.
	 */
	public void updateDesignItem(Object item, IFlexPackageExplorerDesignModelOutlineContent parentItem);
}
