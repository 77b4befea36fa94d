package com.adobe.flexbuilder.editors.derived.ui.navigator;

/**
 * An outline node of an ActionScript file, backed by a code model tree element.
 */
public interface IFlexPackageExplorerASOutlineContent extends IFlexPackageExplorerCodeFileOutlineContent
{
	/**
	 * Typed as Object, so callers cast the element to the code model type they expect.
	 */
	public Object getTreeElement();

	public void setTreeElement(Object element);

	public Object getDefinitionLink();
}
