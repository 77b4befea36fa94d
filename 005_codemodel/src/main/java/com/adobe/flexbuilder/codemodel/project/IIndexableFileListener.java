package com.adobe.flexbuilder.codemodel.project;

import org.apache.flex.compiler.filespecs.IFileSpecification;

/**
 * An index that follows the files of the projects: it is told when a file it can index is added,
 * changed or deleted, and around block operations, resets, closing and project loads.
 */
public interface IIndexableFileListener
{
	/**
	 * These three are told only of files the listener can index, one file per call.
	 */
	public void fileAdded(IProject project, IFileSpecification spec);

	public void fileChanged(IProject project, IFileSpecification spec);

	public void fileDeleted(IProject project, IFileSpecification spec);

	/**
	 * Many changes are about to come at once.
	 */
	public void beforeBlockOperation();

	/**
	 * The changes announced by beforeBlockOperation are done.
	 */
	public void afterBlockOperation();

	public void beforeReset();

	public void beforeClose();

	/**
	 * A project has finished loading.
	 */
	public void afterProjectLoad();
}
