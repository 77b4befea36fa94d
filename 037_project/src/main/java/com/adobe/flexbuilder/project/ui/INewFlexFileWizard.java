package com.adobe.flexbuilder.project.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

/**
 * Access to the name and path of the main file being created.
 */
public interface INewFlexFileWizard
{
	/**
	 * May return null, as AbstractNewFlexFileWizard does when the project wizard stands in.
	 */
	String getMainFileName();
	IPath getMainFilePath();
	IFile getMainFile();
}
