package com.adobe.flexbuilder.editors.derived.ui.navigator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;

/**
 * An element below a library path node (SDK, referenced libraries, libraries, their packages and
 * classes).
 */
public interface IFlexPackageExplorerLibraryPathChild extends IAdaptable
{
	/**
	 * The library path node this element lies under, at any depth.
	 */
	public IFlexPackageExplorerLibraryPath getLibraryPath();

	public Object[] getChildren();

	public Object getParent();

	public boolean hasChildren();

	public String getLabel();

	public String getPath();

	public String getType();

	public IProject getProject();

	public IResource getResource();

	/**
	 * Attaches a child below this element while the tree is built.
	 */
	public void addChild(IFlexPackageExplorerLibraryPathChild child);
}
