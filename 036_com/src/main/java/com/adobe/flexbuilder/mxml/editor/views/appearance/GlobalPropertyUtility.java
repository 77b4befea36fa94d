/*
 * Looks up the application's default value for a style by walking from the properties model's
 * editor through the design editor, design part and view commander down to the design surface's
 * commander. It returns null when any link in that chain is missing.
 */
package com.adobe.flexbuilder.mxml.editor.views.appearance;

import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.mxml.editor.design.IMXMLDesignViewCommander;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignPart;
import com.adobe.flexbuilder.mxml.editor.design.internal.MXMLDesignView4Commander;
import com.adobe.flexide.designitems.surface.DesignCommander;
import com.adobe.flexide.designitems.surface.DesignSurface;

public class GlobalPropertyUtility
{
    public static String getDefaultStyleValue(IPropertiesModel model, String styleId)
    { 
        MXMLDesignEditor designEditor = (MXMLDesignEditor)model.getEditor().getDesignEditorPart();
        if (designEditor != null) { 
            MXMLDesignPart designPart = designEditor.getMXMLDesignPart();
            if (designPart != null) {
                IMXMLDesignViewCommander commander = designPart.getMXMLDesignViewCommander();
                // Only an MXMLDesignView4Commander exposes a design surface, so any other
                // commander type falls through to the null result; the instanceof test also
                // rejects a null commander.
                if (commander != null && commander instanceof MXMLDesignView4Commander) {
                    DesignSurface surface = ((MXMLDesignView4Commander)commander).getDesignSurface();
                    if (surface != null) { 
                        DesignCommander designCommander = surface.getCommander();
                        return designCommander.getApplicationDefaultStyle(styleId);
                    }
                }
            }
        }
        
        return null;
    }

}
