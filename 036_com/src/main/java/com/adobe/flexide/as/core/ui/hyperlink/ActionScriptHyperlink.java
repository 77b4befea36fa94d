/*
 * Wraps one ASDefinition as a JFace hyperlink. The link's region is the definition's reference
 * offset and length, both labels are the definition's short name, and opening the link hands the
 * definition to LookupManager to show it in an editor.
 */
package com.adobe.flexide.as.core.ui.hyperlink;

import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;

public class ActionScriptHyperlink implements IHyperlink
{

    private ASDefinition fDefinition;

    public ActionScriptHyperlink(ASDefinition def)
    {
        fDefinition = def;
    }

    public IRegion getHyperlinkRegion()
    {
        // The region comes from the reference that was clicked, not from the declaration, so the
        // underline covers the text the user pointed at.
        return new Region(fDefinition.getReferenceOffset(), fDefinition.getReferenceLength());
    }

    public String getTypeLabel()
    {
        return fDefinition.getDefinitionShortName();
    }

    public String getHyperlinkText()
    {
        return fDefinition.getDefinitionShortName();
    }

    public void open()
    {
        LookupManager.openDefinitionInEditor(fDefinition);
    }
}
