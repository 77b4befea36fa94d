package com.adobe.flexbuilder.editors.derived.ui.navigator;

import org.eclipse.core.resources.IProject;

/**
 * An outline node shown below a file in the package explorer.
 */
public interface IFlexPackageExplorerFileOutlineContent
{
	public Object getParent();

	public boolean hasChildren();

	/**
	 * @param refresh whether the children are rebuilt first
	 */
	public Object[] getChildren(boolean refresh);

	public String getLabel();

	public IProject getProject();

	/**
	 * Offset and length together give the text range of this node within its file.
	 */
	public int getOffset();

	public int getLength();

	public String getPath();
}
