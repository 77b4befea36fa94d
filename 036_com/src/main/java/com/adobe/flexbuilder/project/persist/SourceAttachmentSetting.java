/*
 * Adds no behavior of its own; the constructor passes the name, item name and project settings
 * straight to ClassPathSetting.
 */
package com.adobe.flexbuilder.project.persist;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

/**
 * Class path setting used for source attachments.
 */
public class SourceAttachmentSetting extends ClassPathSetting
{
    public SourceAttachmentSetting(String name, String itemName, IActionScriptProjectSettings projectSettings)
    {
        super(name, itemName, projectSettings);
    }
}
