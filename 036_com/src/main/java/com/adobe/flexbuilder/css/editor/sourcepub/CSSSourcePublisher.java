/*
 * Supplies the CSS-specific pieces that AbstractSourcePublisher asks for through its overridden
 * hooks: a CSS document provider and the map of scanners used to color each partition type.
 */
package com.adobe.flexbuilder.css.editor.sourcepub;

import com.adobe.flexide.css.core.code.CSSDocumentProvider;
import com.adobe.flexbuilder.editorcore.sourcepub.AbstractSourcePublisher;
import com.adobe.flexide.css.core.code.CSSScanner2;
import com.adobe.flexide.css.core.code.CSSSourceViewerConfig;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import java.util.HashMap;

import org.eclipse.ui.texteditor.IDocumentProvider;

public class
CSSSourcePublisher extends AbstractSourcePublisher
{	
	protected IDocumentProvider createDocumentProvider()
	{		
		return new CSSDocumentProvider();
	}

	protected HashMap getScannerMap()
	{
		// One GraphicsManager instance is shared by the partition scanner map and the extra
		// CSSScanner2, so both draw on the same graphics source.
		GraphicsManager gm = new GraphicsManager();
		HashMap map = CSSSourceViewerConfig.getPartitionScannerMap(gm);
		// Adds CSSScanner2 under the "cs" key, replacing any scanner the partition map already
		// held for that key.
		map.put("cs", new CSSScanner2(gm));
		return map;

	}
}
