package com.adobe.flexide.css.core.ui.hyperlink;

import com.adobe.flexide.as.core.ui.hyperlink.ActionScriptHyperlink;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

/**
 * Links the class names of CSS text (type selectors, ClassReference) to their definitions.
 */
public class CSSHyperlinkDetector implements IHyperlinkDetector
{
    public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks)
    {
        // When the "enableLinks" preference is false no link is offered anywhere; returning null
        // means no hyperlink at this position.
        if (!EditorCore.getDefault().getPreferenceStore().getBoolean("enableLinks")) //$NON-NLS-1$
            return null;
        if (!(textViewer.getDocument() instanceof IFlexDocument))
            return null;

        // Only the region's offset is used: the name around it is found from there. At most one
        // link is returned, so canShowMultipleHyperlinks makes no difference.
        CSSScriptDefinition def = CSSScriptDefinition.getASDefinition((IFlexDocument)textViewer.getDocument(), region.getOffset());
        if (def != null)
            return new IHyperlink[] { new ActionScriptHyperlink(def.getDefinition()) };
        return null;
    }
}
