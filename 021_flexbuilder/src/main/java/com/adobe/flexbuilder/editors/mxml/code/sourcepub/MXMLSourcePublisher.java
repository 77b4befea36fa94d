package com.adobe.flexbuilder.editors.mxml.code.sourcepub;

import com.adobe.flexbuilder.editors.actionscript.ActionScriptSourceViewerConfig;
import com.adobe.flexbuilder.editors.common.sourcepub.AbstractSourcePublisher;
import com.adobe.flexbuilder.editors.css.CSSScanner2;
import com.adobe.flexbuilder.editors.css.CSSSourceViewerConfig;
import com.adobe.flexbuilder.editors.mxml.code.MXMLDocumentProvider;
import com.adobe.flexbuilder.editors.mxml.code.MXMLSourceViewerConfig;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import java.util.HashMap;

import org.eclipse.ui.texteditor.IDocumentProvider;

public class MXMLSourcePublisher extends AbstractSourcePublisher
{
	protected IDocumentProvider createDocumentProvider()
	{
		return new MXMLDocumentProvider();
	}
	
	protected HashMap getScannerMap()
	{
		// first get the map from MXML and ActionScript plugins
		GraphicsManager graphicsManager = new GraphicsManager();
		HashMap map = MXMLSourceViewerConfig.getPartitionScannerMap(graphicsManager);
		// Later putAll calls overwrite earlier entries with the same partition key, so
		// ActionScript scanners win over MXML ones for any shared key.
		map.putAll(ActionScriptSourceViewerConfig.getPartitionScannerMap(graphicsManager));
		
		// then get the map from CSS plugin
		// add our own scanner for <cs> partitions
		HashMap cssMap = CSSSourceViewerConfig.getPartitionScannerMap(graphicsManager);
		CSSScanner2 cssScanner = new CSSScanner2(graphicsManager);
		// Any "cs" scanner supplied by the CSS config is replaced by CSSScanner2 before the merge.
		cssMap.put("cs", cssScanner);
		
		// combine the output of both maps by putting all of the CSS
		// partitons into the MX + AS map
		map.putAll(cssMap);
		// CSS entries are merged last, so they take precedence over both MXML and ActionScript
		// entries.
		return map;
	}
}
