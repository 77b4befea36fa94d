package com.adobe.flexbuilder.editors.derived.ui.navigator;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.core.runtime.IAdaptable;

/**
 * A package explorer element that is no workspace resource of its own (default package, SDK,
 * referenced libraries); it names the project property page that edits it.
 */
public interface IFlexPackageExplorerResourcelessContent extends IAdaptable
{
	public String getType();

	public int getProjectType();

	public String getPropertyPageID();

	/**
	 * Builds the dialog on the page named by getPropertyPageID; the shell provider supplies its
	 * parent shell.
	 */
	public PreferenceDialog getPropertyDialog(IShellProvider shellProvider);
}
