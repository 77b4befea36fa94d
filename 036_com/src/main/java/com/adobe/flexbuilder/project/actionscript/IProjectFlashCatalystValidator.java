package com.adobe.flexbuilder.project.actionscript;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Validates whether a project is compatible with Flash Catalyst.
 *
 */
public interface IProjectFlashCatalystValidator 
{
	/**
	 * showError controls whether problems are reported to the user. The list holds the SDK names
	 * accepted as supported.
	 */
	boolean validateFlashCatalystCompatibility(IActionScriptProject project, boolean showError, 
			ArrayList<String> flashCatalystSupportedSDKs, IProgressMonitor monitor);
}
