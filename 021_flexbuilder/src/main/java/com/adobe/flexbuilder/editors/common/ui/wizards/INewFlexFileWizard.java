/*
 * Interface exposing a new main file's name and its full path.
 */
package com.adobe.flexbuilder.editors.common.ui.wizards;

import org.eclipse.core.runtime.IPath;

public interface INewFlexFileWizard {
	String getMainFileName();
	IPath getMainFilePath();
}
