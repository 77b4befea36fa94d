package com.adobe.flexbuilder.mxml.editor.ui.wizards;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.utils.IPlatformChangedListener;

import org.eclipse.swt.widgets.Composite;

/**
 * This interface is implemented by classes that wish to provide UI components for platform-
 * specific application project settings.
 */
public interface IApplicationSettingsControl
{
    /**
     * Creates the UI components for the settings.
     */
    Composite createControl(Composite parent);

    /**
     * Sets the active action script project.
     *
     * @param project The project to set.
     */
    void setProject(IActionScriptProject project);

    /**
	 * Sets the enabled state of the UI control.
     *
     * @param enabled Whether the UI control is enabled or not.
     */
    void setEnabled(boolean enabled);

    /**
	 * Sets the list of available target platforms.
     *
     * @param enabledPlatforms Array of platform IDs that are enabled.
     */
    void setEnabledTargetPlatforms(String[] enabledPlatforms);

    /**
     * Adds a listener to be notified of platform changes.
	 * 
	 * @param listener The listener to add.
     */
    void addPlatformChangedListener(IPlatformChangedListener listener);
}
