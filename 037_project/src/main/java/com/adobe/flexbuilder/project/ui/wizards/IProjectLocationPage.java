/*
 * Wizard page contract for the project location step: save or reset its state, validate, apply
 * settings, and report the chosen SDK.
 */
package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import org.eclipse.jface.wizard.IWizardPage;

public interface IProjectLocationPage extends IWizardPage {
	void rememberState();
	void reset();
	void applySettings(IMutableActionScriptProjectSettings fps);
	void doValidatePage();
	IFlexSDK getSelectedSDK();
}
