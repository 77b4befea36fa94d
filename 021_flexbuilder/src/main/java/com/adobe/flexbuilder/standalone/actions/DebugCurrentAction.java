package com.adobe.flexbuilder.standalone.actions;

/**
 * This action is responsible for debugging the current file.  The action
 * delegate is invoked from the workbench action defined in plugin.xml.
 */
public class DebugCurrentAction extends DebugAction {

	/**
	 * Lets selectionChanged also relabel the action with the file to debug.
	 */
	protected boolean isRunCurrentAction()
	{
		return true;
	}
	
}
