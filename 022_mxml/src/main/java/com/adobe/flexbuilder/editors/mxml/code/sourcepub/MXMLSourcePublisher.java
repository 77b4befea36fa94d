/*
 * Builds the document provider and the partition-to-scanner map that an MXML source publisher
 * needs. The MXML, ActionScript and CSS scanner maps all share one GraphicsManager and are merged
 * into one HashMap.
 */
package com.adobe.flexbuilder.editors.mxml.code.sourcepub;

import com.adobe.flexbuilder.editors.actionscript.ActionScriptSourceViewerConfig;
import com.adobe.flexbuilder.editors.common.sourcepub.AbstractSourcePublisher;
import com.adobe.flexbuilder.editors.css.code.CSSScanner2;
import com.adobe.flexbuilder.editors.css.code.CSSSourceViewerConfig;
import com.adobe.flexbuilder.editors.mxml.code.MXMLDocumentProvider;
import com.adobe.flexbuilder.editors.mxml.code.MXMLSourceViewerConfig;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import java.util.HashMap;

import org.eclipse.ui.texteditor.IDocumentProvider;

public class MXMLSourcePublisher extends AbstractSourcePublisher
{
    public MXMLSourcePublisher()
    {
    	super();
    }

    protected IDocumentProvider createDocumentProvider() 
    {
        return new MXMLDocumentProvider();
    }

    protected HashMap getScannerMap()
    {
    	GraphicsManager gm = new GraphicsManager();
    	// putAll overwrites on matching keys, so an ActionScript entry replaces an MXML entry with
    	// the same key, and a CSS entry replaces both.
    	HashMap result = MXMLSourceViewerConfig.getPartitionScannerMap(gm);
		result.putAll(ActionScriptSourceViewerConfig.getPartitionScannerMap(gm));
		HashMap temp = CSSSourceViewerConfig.getPartitionScannerMap(gm);
		// The CSS map gets its "cs" entry set to a CSSScanner2 before the merge, so this scanner
		// is the one left in the result.
		temp.put("cs", new CSSScanner2(gm));
		result.putAll(temp);
		return result;
    }
}
