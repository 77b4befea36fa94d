/*
 * Gives AbstractSourcePublisher an MXML document provider and a table that maps partition types to
 * coloring scanners for the languages an MXML file mixes.
 */
package com.adobe.flexbuilder.mxml.editor.code.sourcepub;

import com.adobe.flexbuilder.as.editor.ActionScriptSourceViewerConfig;
import com.adobe.flexbuilder.editorcore.sourcepub.AbstractSourcePublisher;
import com.adobe.flexbuilder.mxml.editor.code.MXMLDocumentProvider;
import com.adobe.flexbuilder.mxml.editor.code.MXMLSourceViewerConfig;
import com.adobe.flexide.css.core.code.CSSScanner2;
import com.adobe.flexide.css.core.code.CSSSourceViewerConfig;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.color.ManagedRuleBasedScanner;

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
	
	protected HashMap<String, ManagedRuleBasedScanner> getScannerMap()
	{
		GraphicsManager graphicsManager = new GraphicsManager();
		
		HashMap<String, ManagedRuleBasedScanner> map = new HashMap<String, ManagedRuleBasedScanner>(); 
		
		// Maps are merged ActionScript, then MXML, then CSS, so when two maps share a key the
		// later language's scanner replaces the earlier one.
		map.putAll( ActionScriptSourceViewerConfig.getPartitionScannerMap( graphicsManager ) );
		map.putAll( MXMLSourceViewerConfig.getPartitionScannerMap( graphicsManager ) );
		
		HashMap<String, ManagedRuleBasedScanner> cssMap = CSSSourceViewerConfig.getPartitionScannerMap( graphicsManager );
		// Puts a CSSScanner2 under the cs key before the merge, replacing whatever the CSS map
		// held for that key; every scanner shares the one GraphicsManager made above.
		cssMap.put( "cs", new CSSScanner2( graphicsManager ) );
		
		map.putAll( cssMap );
		
		return map;
	}
}
