/*
 * Supplies the two things AbstractSourcePublisher asks its subclasses for: a document provider for
 * script files and the partition scanner map.
 */
package com.adobe.flexbuilder.editors.actionscript.sourcepub;

import com.adobe.flexbuilder.editors.actionscript.ActionScriptDocumentProvider;
import com.adobe.flexbuilder.editors.actionscript.ActionScriptSourceViewerConfig;
import com.adobe.flexbuilder.editors.common.sourcepub.AbstractSourcePublisher;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import java.util.HashMap;

import org.eclipse.ui.texteditor.IDocumentProvider;

public class ActionScriptSourcePublisher extends AbstractSourcePublisher {

	protected IDocumentProvider createDocumentProvider() {
		return new ActionScriptDocumentProvider();
	}

	protected HashMap getScannerMap() {
		// A new GraphicsManager is created on every call and handed to the scanner-map builder, so
		// no manager is shared between calls.
		return ActionScriptSourceViewerConfig.getPartitionScannerMap(new GraphicsManager());
	}

}
