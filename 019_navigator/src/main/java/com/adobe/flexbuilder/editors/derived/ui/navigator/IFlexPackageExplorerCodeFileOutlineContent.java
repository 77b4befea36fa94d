package com.adobe.flexbuilder.editors.derived.ui.navigator;

import org.eclipse.core.resources.IFile;

/**
 * An outline node of a source file of the workspace.
 */
public interface IFlexPackageExplorerCodeFileOutlineContent extends IFlexPackageExplorerFileOutlineContent
{
	/**
	 * The workspace file this node lies in; library outline nodes have no such file.
	 */
	public IFile getFile();
}
