package com.adobe.flexbuilder.editors.actionscript.ui.wizards;

/**
 * Interface that is notified of changes on the Class and Interface wizard.  These changes 
 * are made outside of the ElementControl.  As the super class, interfaces need to be notified.  
 */
public interface ElementModifyListener 
{
	/**
	 * Called when the super class is changed
	 */
	void superClassChanged(String className);

	/**
	 * Interface has been removed
	 */
	void interfaceRemoved(String interfaceName, int index);
	
	/**
	 * Interface has been added
	 */
	void interfaceAdded(String interfaceName, int index);
}
