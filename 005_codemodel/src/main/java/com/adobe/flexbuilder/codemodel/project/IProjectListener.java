package com.adobe.flexbuilder.codemodel.project;

/**
 * Listener for notifications about the validity of the underlying IProject
 * instance.
 */
public interface IProjectListener
{
	/**
	 * Method called before the IProject starts to reset.
	 */
	public void beforeReset();

	/**
	 * Method called before the IProject closes.
	 */
	public void beforeClose();
}
