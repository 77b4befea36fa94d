/*
 * Callback contract for plug-ins taking part in FXP import and export: add resources to a package,
 * choose per resource whether it is packaged, and hear of success.
 */
package com.adobe.flexbuilder.project.fxp;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IResource;

public interface IImportExportContributor {
	public void packageAdditionalResources(IActionScriptProject ascp);

	public boolean shouldPackage(IActionScriptProject ascp, IResource res);

	public void notifyImportSuccess(IActionScriptProject ou);

	public void notifyExportSuccess(IActionScriptProject ou);
}
