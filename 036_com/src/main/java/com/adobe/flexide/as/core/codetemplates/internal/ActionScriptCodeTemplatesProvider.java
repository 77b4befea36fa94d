/*
 * Supplies ActionScript code templates to the shared template machinery. The constructor points
 * the inherited context type registry and template store fields at the ones held by the plugin.
 * contains answers whether a context type id belongs to ActionScript. The static registration
 * method adds the same four context types to a given registry, so adding a context type means
 * updating both lists.
 */
package com.adobe.flexide.as.core.codetemplates.internal;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.codetemplates.ActionScriptCodeTemplateConstants;
import com.adobe.flexide.editorcore.codetemplates.AbstractCodeTemplatesProvider;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplatesProvider;

import org.eclipse.jface.text.templates.ContextTypeRegistry;

public class ActionScriptCodeTemplatesProvider extends AbstractCodeTemplatesProvider
{
    public static final String ACTIONSCRIPT_CODE_TEMPLATES_ID = "com.adobe.flexide.as.core.codetemplates."; //$NON-NLS-1$

    public ActionScriptCodeTemplatesProvider()
    {
        super();
        // Both objects are taken from the plugin instance rather than created here, so the
        // provider edits the plugin's own template store.
        fContextTypeRegistry = ASCorePlugin.getDefault().getCodeTemplatesContextTypeRegistry();
        fTemplateStore = ASCorePlugin.getDefault().getTemplateStore();	
    }

    /**
     * Compares with equals, so a null id throws NullPointerException; any id other than the four
     * ActionScript context types gives false.
     */
    public boolean contains(String ContextTypeId)
    {
        if (ContextTypeId.equals(ActionScriptCodeTemplateConstants.AS_CONTEXT_TYPE) ||
            ContextTypeId.equals(ActionScriptCodeTemplateConstants.AS_STATEMENT_CONTEXT_TYPE) ||
            ContextTypeId.equals(ActionScriptCodeTemplateConstants.AS_TYPE_MEMBERS_CONTEXT_TYPE) ||
            ContextTypeId.equals(ActionScriptCodeTemplateConstants.AS_PACKAGE_CONTEXT_TYPE))
            return true;
        else
            return false;
    }
    
    /**
     * Each context type is built from an id constant and its description constant; the ids are
     * exactly those accepted by contains.
     */
    public static void registerCodeTemplateContextTypes(ContextTypeRegistry registry) 
    {
        // ActionScript templates
        registry.addContextType(new ActionScriptCodeTemplateContextType(ActionScriptCodeTemplateConstants.AS_CONTEXT_TYPE,
                                                             ActionScriptCodeTemplateConstants.AS_CONTEXT_TYPE_DESCRIPTION));
        registry.addContextType(new ActionScriptCodeTemplateContextType(ActionScriptCodeTemplateConstants.AS_STATEMENT_CONTEXT_TYPE,
                                                             ActionScriptCodeTemplateConstants.AS_STATEMENT_CONTEXT_TYPE_DESCRIPTION));
        registry.addContextType(new ActionScriptCodeTemplateContextType(ActionScriptCodeTemplateConstants.AS_TYPE_MEMBERS_CONTEXT_TYPE, 
                                                             ActionScriptCodeTemplateConstants.AS_TYPE_MEMBERS_CONTEXT_TYPE_DESCRIPTION));
        registry.addContextType(new ActionScriptCodeTemplateContextType(ActionScriptCodeTemplateConstants.AS_PACKAGE_CONTEXT_TYPE, 
                                                             ActionScriptCodeTemplateConstants.AS_PACKAGE_CONTEXT_TYPE_DESCRIPTION));
    }

	/**
	 * Returns 0 for every other provider, so this provider never sorts before or after another
	 * one.
	 */
	public int compareTo(ICodeTemplatesProvider that) {
		return 0;
	}

}
