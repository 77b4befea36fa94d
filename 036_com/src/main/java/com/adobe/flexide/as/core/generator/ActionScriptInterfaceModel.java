/*
 * Adds two stored flags to the element model: whether the new interface's file should be opened
 * (true by default) and whether the interface name is disabled (false by default).
 */
package com.adobe.flexide.as.core.generator;

/**
 * Provides information about an interface to auto-generate
 * 
 * 
 */
public class ActionScriptInterfaceModel extends ActionScriptElementModel
{
	private boolean interfaceNameDisable = false;
	private boolean openNewFile = true;

	public boolean isOpenNewFile() {
		return openNewFile;
	}

	public void setOpenNewFile(boolean openNewFile) {
		this.openNewFile = openNewFile;
	}

	public boolean isInterfaceNameDisable() {
		return interfaceNameDisable;
	}

	public void setInterfaceNameDisable(boolean interfaceNameDisable) {
		this.interfaceNameDisable = interfaceNameDisable;
	}

}
