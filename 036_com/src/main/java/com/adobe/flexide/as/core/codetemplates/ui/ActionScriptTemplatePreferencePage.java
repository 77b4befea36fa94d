/*
 * Preference page for ActionScript code templates that connects the base template page to the
 * plugin's preference store, template store and context type registry, and attaches a help
 * context.
 */
package com.adobe.flexide.as.core.codetemplates.ui;

import com.adobe.flexide.as.core.ASCorePlugin;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class ActionScriptTemplatePreferencePage extends BaseCodeTemplatePreferencePage
{
	
    
    public ActionScriptTemplatePreferencePage() 
    {
        setPreferenceStore(ASCorePlugin.getDefault().getPreferenceStore());
        setTemplateStore(ASCorePlugin.getDefault().getTemplateStore());
        setContextTypeRegistry(ASCorePlugin.getDefault().getCodeTemplatesContextTypeRegistry());
    }

    /**
     * The help id is set on the parent composite before the base class builds the page's controls.
     */
    protected Control createContents(Composite ancestor) {
		PlatformUI.getWorkbench().getHelpSystem().setHelp(ancestor, "com.adobe.flexbuilder.help.CodeTemplates"); //$NON-NLS-1$
        return super.createContents(ancestor);
    }
}
