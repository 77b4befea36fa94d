package com.adobe.flexbuilder.codemodel.internal.design;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

/**
 * Listener that is notified by the DesignManager when the design of a project changes.
 * 
 */
public interface IDesignListener
{
    /**
     * Receive notification of design changing for the passed in project object.
     * 
     * @param project The project whose design has changed
     */
    public void designChanged(IActionScriptProject project);
}
