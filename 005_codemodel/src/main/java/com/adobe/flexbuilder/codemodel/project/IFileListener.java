package com.adobe.flexbuilder.codemodel.project;

/**
 * Told when the node of a file is added to a project's tree or removed from it, for example to
 * keep an index up to date.
 */
public interface IFileListener extends IProjectListener
{
	/**
	 * Calls come as before and after pairs around each add and each delete.
	 */
	public void beforeNodeAdd(INodeAddEvent event);

	public void afterNodeAdd(INodeAddEvent event);

	public void beforeNodeDelete(INodeDeleteEvent event);

	public void afterNodeDelete(INodeDeleteEvent event);
}
