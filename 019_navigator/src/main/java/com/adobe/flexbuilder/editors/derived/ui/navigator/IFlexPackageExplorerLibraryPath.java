package com.adobe.flexbuilder.editors.derived.ui.navigator;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

/**
 * The library path node of a project in the package explorer.
 */
public interface IFlexPackageExplorerLibraryPath extends IFlexPackageExplorerContainer
{
	public IActionScriptProject getActionScriptProject();

	/**
	 * Marks the library path children as out of date, so they are rebuilt when next asked for.
	 */
	public void makeLibraryPathDirty();

	/**
	 * Only the direct children; packages and classes are reached through each child's getChildren.
	 */
	public IFlexPackageExplorerLibraryPathChild[] getLibraryPathChildren();
}
