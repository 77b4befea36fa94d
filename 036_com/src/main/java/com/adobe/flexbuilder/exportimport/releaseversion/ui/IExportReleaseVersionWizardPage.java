/*
 * Defines what each export wizard page provides: its selected project, loading and saving of
 * settings (saving may throw CoreException), handling of change event ids, and revalidation.
 */
package com.adobe.flexbuilder.exportimport.releaseversion.ui;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * A page of the export release version wizard.
 */
public interface IExportReleaseVersionWizardPage extends IWizardPage 
{
	public IActionScriptProject getProject();
	
	public void loadSettings();

	public void saveSettings() throws CoreException;
	
	public void update(int eventId, Object data);
	
	public void validate();
}
