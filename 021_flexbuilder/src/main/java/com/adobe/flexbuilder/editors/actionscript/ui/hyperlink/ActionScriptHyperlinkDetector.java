/*
 * Detects a hyperlink at the viewer's position by asking LookupManager for the ActionScript
 * definition at the region's offset, and returns at most one ActionScriptHyperlink.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.hyperlink;

import com.adobe.flexbuilder.editors.actionscript.lookup.ASDefinition;
import com.adobe.flexbuilder.editors.actionscript.lookup.LookupManager;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

public class ActionScriptHyperlinkDetector implements IHyperlinkDetector
{
  public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks)
  {
    // Returns null, meaning no links, when the shared plugin's enableLinks preference is off.
    if (!CommonPlugin.getDefault().getPreferenceStore().getBoolean("enableLinks")) {
      return null;
    }
    // Assumes the viewer's document is an IFlexDocument; any other document type raises a
    // ClassCastException.
    IFlexDocument doc = (IFlexDocument)textViewer.getDocument();
    ASDefinition definition = LookupManager.Instance().getDefinition(doc, region.getOffset());
    if (definition != null)
    {
      ActionScriptHyperlink hyperlink = new ActionScriptHyperlink(definition);
      return new ActionScriptHyperlink[] { hyperlink };
    }
    return null;
  }
}
