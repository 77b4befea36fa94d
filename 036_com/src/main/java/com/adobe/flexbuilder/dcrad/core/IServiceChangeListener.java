package com.adobe.flexbuilder.dcrad.core;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

/**
 * This interface is implemented by all those classes that want to listen to
 * changes in services of the {@link IActionScriptProject}.
 */
public interface IServiceChangeListener
{
    /**
     * Indicates that a service of the {@link IActionScriptProject} project
     * has been deleted.
     */
    void serviceDeleted(IActionScriptProject project,IFlexService service);
}
