package com.adobe.flexbuilder.editors.mxml.views.inspector.controls;

public interface IFileChangedListener
{
	/**
	 * Called when the file path changes
	 * @param filePath the new file path
	 */
	public void fileChanged(String filePath);
}
