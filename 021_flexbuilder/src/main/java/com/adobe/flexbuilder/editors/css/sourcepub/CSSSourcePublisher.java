/*
 * Plugs CSS document handling and syntax scanners into the shared source publisher base class
 * through two factory methods.
 */
package com.adobe.flexbuilder.editors.css.sourcepub;

import com.adobe.flexbuilder.editors.common.sourcepub.AbstractSourcePublisher;
import com.adobe.flexbuilder.editors.css.CSSDocumentProvider;
import com.adobe.flexbuilder.editors.css.CSSScanner2;
import com.adobe.flexbuilder.editors.css.CSSSourceViewerConfig;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import java.util.HashMap;

import org.eclipse.ui.texteditor.IDocumentProvider;

public class CSSSourcePublisher extends AbstractSourcePublisher
{
    protected IDocumentProvider createDocumentProvider()
    {
        return new CSSDocumentProvider();
    }
    
    protected HashMap getScannerMap()
    {
        // One GraphicsManager is shared by the partition scanners and the extra "cs" scanner, so
        // all of them draw from the same instance.
        GraphicsManager gm = new GraphicsManager();
        HashMap map = CSSSourceViewerConfig.getPartitionScannerMap(gm);
        map.put("cs", new CSSScanner2(gm)); //$NON-NLS-1$
        return map;
    }
}
