/*
 * Supplies ActionScript hyperlinks to a JFace text viewer. Links are offered only when the
 * "enableLinks" editor-core preference is on and the viewer holds an IFlexDocument. In that case
 * the LookupManager singleton is asked for the definition at the hovered offset, and any match is
 * wrapped in a single ActionScriptHyperlink. Every other case returns null, which means no link.
 */
package com.adobe.flexide.as.core.ui.hyperlink;

import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

public class ActionScriptHyperlinkDetector implements IHyperlinkDetector
{

    public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks)
    {
        if (!EditorCore.getDefault().getPreferenceStore().getBoolean("enableLinks"))
        {
            return null;
        }
        if (!(textViewer.getDocument() instanceof IFlexDocument))
        {
            return null;
        }

        // Only the region's start offset is passed to the lookup and its length is ignored, so a
        // one-character hover region resolves the same way as a longer one.
        ASDefinition def = LookupManager.Instance().getDefinition((IFlexDocument)textViewer.getDocument(),
                region.getOffset());
        if (def != null)
        {
            return new ActionScriptHyperlink[] { new ActionScriptHyperlink(def) };
        }

        return null;
    }

}
