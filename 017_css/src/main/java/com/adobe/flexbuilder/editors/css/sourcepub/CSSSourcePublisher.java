/*
 * Supplies the two CSS-specific parts the base publisher asks for through these overrides: a
 * CSSDocumentProvider, and a partition-to-scanner map taken from CSSSourceViewerConfig with a
 * CSSScanner2 added under the "cs" key.
 */
package com.adobe.flexbuilder.editors.css.sourcepub;

import com.adobe.flexbuilder.editors.common.sourcepub.AbstractSourcePublisher;
import com.adobe.flexbuilder.editors.css.CSSDocumentProvider;
import com.adobe.flexbuilder.editors.css.code.CSSScanner2;
import com.adobe.flexbuilder.editors.css.code.CSSSourceViewerConfig;
import com.adobe.flexbuilder.ui.color.GraphicsManager;

import java.util.HashMap;

import org.eclipse.ui.texteditor.IDocumentProvider;

public class CSSSourcePublisher extends AbstractSourcePublisher
{

	@Override
	protected IDocumentProvider createDocumentProvider()
	{
		return new CSSDocumentProvider();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected HashMap getScannerMap()
	{
		// One GraphicsManager is shared by the partition scanners from the config and by the extra
		// CSS scanner.
		GraphicsManager graphicsManager = new GraphicsManager();
		HashMap scannerMap = CSSSourceViewerConfig.getPartitionScannerMap(graphicsManager);
		CSSScanner2 scanner = new CSSScanner2(graphicsManager);
		// scanner for the CSS partition
		scannerMap.put("cs", scanner);
		return scannerMap;
	}
}
