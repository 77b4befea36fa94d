package com.adobe.flexide.as.core.codetemplates.ui;

import org.eclipse.ui.texteditor.templates.TemplatePreferencePage;

/**
 * Base of the code template preference pages. Subclasses set the preference store, template store
 * and context type registry of their plug-in; templates are inserted as written, so no formatter
 * setting is offered.
 */
public class BaseCodeTemplatePreferencePage extends TemplatePreferencePage
{
    public BaseCodeTemplatePreferencePage()
    {
        super();
    }

    @Override
    protected boolean isShowFormatterSetting()
    {
        // Hides the base page's code formatter option.
        return false;
    }
}
