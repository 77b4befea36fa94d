/*
 * Callbacks fired when a page adds or removes an interface or changes the superclass.
 */
package com.adobe.flexbuilder.as.editor.ui.wizards;

public interface ElementModifyListener
{
	void interfaceAdded(String name, int numInterfaces);
	void interfaceRemoved(String name, int numInterfaces);
	void superClassChanged(String name);
}
