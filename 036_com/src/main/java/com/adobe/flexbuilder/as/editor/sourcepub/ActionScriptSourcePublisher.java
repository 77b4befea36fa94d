/*
 * Supplies the two ActionScript-specific parts the abstract source publisher asks for. These are a
 * document provider for loading sources and the partition scanner map, which is built with a new
 * GraphicsManager on each call.
 */
package com.adobe.flexbuilder.as.editor.sourcepub;

import com.adobe.flexbuilder.as.editor.ActionScriptDocumentProvider;
import com.adobe.flexbuilder.as.editor.ActionScriptSourceViewerConfig;
import com.adobe.flexbuilder.editorcore.sourcepub.AbstractSourcePublisher;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import java.util.HashMap;

import org.eclipse.ui.texteditor.IDocumentProvider;

public class ActionScriptSourcePublisher extends AbstractSourcePublisher {

	protected IDocumentProvider createDocumentProvider() {
		return new ActionScriptDocumentProvider();
	}

	protected HashMap getScannerMap() {
		return ActionScriptSourceViewerConfig.getPartitionScannerMap(new GraphicsManager());
	}

}
