/*
 * Default UI manager that hands out new main-page and build-packaging contents on each request,
 * and asks the user to confirm before an export writes over an existing destination.
 */
package com.adobe.flexbuilder.exportimport.releaseversion.ui;

import com.adobe.flexbuilder.exportimport.releaseversion.IExportReleaseVersionManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class ExportReleaseVersionUIManager implements IExportReleaseVersionUIManager {

	/**
	 * Ignores packageType and returns the same content type for every package.
	 */
	public IExportReleaseVersionBuildPackagingPageContent getBuildPackagingPageContent(
			IApolloBuildTargetSettings.IPackageType packageType) {
		return new ExportReleaseVersionBuildPackagingPageContent();
	}

	public IExportReleaseVersionMainPageContent getMainPageContent() {
		return new ExportReleaseVersionMainPageContent();
	}

	public boolean preExportCheck(IExportReleaseVersionManager manager,
			IApolloBuildTargetSettings.IPackageType packageType, IPath destination, IActionScriptProject project, IFile application, String applicationName,
			Shell shell, IProgressMonitor progressMonitor) {

		// Any existing file or directory at the destination triggers a Yes/No question naming its
		// last segment. Answering No returns false to stop the export, and the other arguments are
		// not used.
		File f = destination.toFile();

		if (f.exists()) {
			boolean confirmed = MessageDialog.openQuestion(
					shell,
					Messages
							.getString("ExportReleaseVersionWizard.OverwriteTitle"), //$NON-NLS-1$
					Messages.format(
							"ExportReleaseVersionWizard.Overwrite",
							destination.lastSegment())); //$NON-NLS-1$
			if (!confirmed) {
				return false;
			}
		}
		return true;
	}
}
