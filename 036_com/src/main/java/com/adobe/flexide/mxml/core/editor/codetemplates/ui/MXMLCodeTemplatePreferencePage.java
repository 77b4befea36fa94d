/*
 * Preference page for editing MXML code templates. It reuses the shared base page and points it at
 * the MXML plugin's preference store, template store and context-type registry.
 */
package com.adobe.flexide.mxml.core.editor.codetemplates.ui;

import com.adobe.flexide.as.core.codetemplates.ui.BaseCodeTemplatePreferencePage;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class MXMLCodeTemplatePreferencePage extends BaseCodeTemplatePreferencePage
{
    
    public MXMLCodeTemplatePreferencePage()
    {
        super();
        // These three setters run in the constructor, so the stores are in place before the
        // framework calls createContents.
        setPreferenceStore(MXMLCorePlugin.getDefault().getPreferenceStore());
        setTemplateStore(MXMLCorePlugin.getDefault().getTemplateStore());
        setContextTypeRegistry(MXMLCorePlugin.getDefault().getCodeTemplatesContextTypeRegistry());

    }
    
    @Override
    protected Control createContents(Composite ancestor) {        
        // Ties the page's help context to the parent composite before the base class builds its
        // controls.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(ancestor, "com.adobe.flexbuilder.help.CodeTemplates");
        return super.createContents(ancestor);
    }
}
