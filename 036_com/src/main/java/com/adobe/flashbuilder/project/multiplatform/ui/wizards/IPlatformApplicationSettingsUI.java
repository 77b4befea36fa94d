package com.adobe.flashbuilder.project.multiplatform.ui.wizards;

import org.eclipse.swt.widgets.Composite;

/**
 * Interface for the settings UI for a single platform
 *
 */
public interface IPlatformApplicationSettingsUI
{
	/**
	 * Creates the control
	 * @param parent the control parent
	 */
	public abstract Composite createControl(Composite parent);

	/**
	 * @return the control
	 */
	public abstract Composite getControl();
}
