/*
 * Gives the shared template-provider base class the MXML plugin's context-type registry and
 * template store, both taken once in the constructor. contains decides whether this provider
 * claims a template context id, and registerCodeTemplateContextTypes adds a context type to a
 * registry for each of the same four MXML ids. Keep those two lists in step, or a context type
 * could be registered that this provider never claims.
 */
package com.adobe.flexide.mxml.core.editor.codetemplates;

import com.adobe.flexide.editorcore.codetemplates.AbstractCodeTemplatesProvider;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplatesProvider;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;

import org.eclipse.jface.text.templates.ContextTypeRegistry;

public class MXMLCodeTemplatesProvider extends AbstractCodeTemplatesProvider
{

    public static String MXML_CODE_TEMPLATES_ID = "com.adobe.flexide.mxml.core.codetemplates."; //$NON-NLS-1$

    public MXMLCodeTemplatesProvider()
    {

        // Both fields are inherited from AbstractCodeTemplatesProvider and are filled from the
        // plugin instance returned by MXMLCorePlugin.getDefault().
        this.fContextTypeRegistry = MXMLCorePlugin.getDefault().getCodeTemplatesContextTypeRegistry();
        this.fTemplateStore = MXMLCorePlugin.getDefault().getTemplateStore();
        

    }

    /**
     * 
     * @param code templates id
     * @return true if this code templates provider will handle the particular id
     */
    public boolean contains(String ContextTypeId)
    {
        // The ids are compared with case-sensitive equals, and any other id returns false. A null
        // id throws NullPointerException, because equals is called on the argument.
        if (ContextTypeId.equals(MXMLCodeTemplateConstants.MXML_CONTEXT_TYPE)
                || ContextTypeId.equals(MXMLCodeTemplateConstants.MX_COMPONENTS_CONTEXT_TYPE)
                || ContextTypeId.equals(MXMLCodeTemplateConstants.SPARK_COMPONENTS_CONTEXT_TYPE)
                || ContextTypeId.equals(MXMLCodeTemplateConstants.MXML_ATTRIBUTE_CONTEXT_TYPE))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

  

    /**
     * Register the Code Template Cotext Type for MXML Templates
     * @param registry
     */
    public static void registerCodeTemplateContextTypes(ContextTypeRegistry registry)
    {
        // Each id gets its own MXMLCodeTemplateContextType, paired with the description shown for
        // it.
        registry.addContextType(new MXMLCodeTemplateContextType(
                MXMLCodeTemplateConstants.MXML_CONTEXT_TYPE, MXMLCodeTemplateConstants.MXML_CONTEXT_TYPE_DESCRIPTION));
        registry.addContextType(new MXMLCodeTemplateContextType(
                MXMLCodeTemplateConstants.MX_COMPONENTS_CONTEXT_TYPE, MXMLCodeTemplateConstants.MX_COMPONENTS_CONTEXT_TYPE_DESCRIPTION));
        registry.addContextType(new MXMLCodeTemplateContextType(
                MXMLCodeTemplateConstants.SPARK_COMPONENTS_CONTEXT_TYPE, MXMLCodeTemplateConstants.SPARK_COMPONENTS_CONTEXT_TYPE_DESCRIPTION));
        registry.addContextType(new MXMLCodeTemplateContextType(
                MXMLCodeTemplateConstants.MXML_ATTRIBUTE_CONTEXT_TYPE, MXMLCodeTemplateConstants.MXML_ATTRIBUTE_CONTEXT_TYPE_DESCRIPTION));
    }

	public int compareTo(ICodeTemplatesProvider o) {
		// Returns 0 in every case, so this provider ranks equal to any other provider when
		// providers are ordered.
		return 0;
	}
   
}
