/*
 * Configures a CSS source viewer by mapping the three partition types to scanners: "cs" gets the
 * rule-based CSS scanner with its own damager-repairer, while "csml" and "css" each get a
 * single-style scanner painted with the Comment or String style. Content assist, brace
 * auto-insertion and brace highlighting are wired to "cs" partitions only. The undo manager it
 * supplies registers, on connect, a text input listener that keeps a document undo listener
 * attached to whichever document the viewer shows. On each undo or redo, that listener selects and
 * reveals the changed text. The viewer and the document undo manager live in fields of this outer
 * configuration, so connect must run before any notification can act.
 */
package com.adobe.flexbuilder.editors.css.code;

import com.adobe.flexbuilder.codemodel.partitioner.IPartitionerConstants;
import com.adobe.flexide.editorcore.ColoringAndStylingPreferenceManager;
import com.adobe.flexide.editorcore.color.TrivialScanner;
import com.adobe.flexbuilder.editors.common.editor.FlexSourceViewerConfiguration;
import com.adobe.flexbuilder.editors.common.hightlighter.HighlightProcessor;
import com.adobe.flexbuilder.editors.common.hightlighter.IHighlightProcessor;
import com.adobe.flexbuilder.editors.common.inserters.AutoInsertProcessor;
import com.adobe.flexbuilder.editors.common.inserters.IAutoInsertProcessor;
import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.editors.css.highlighter.CSSBraceHighlighter;
import com.adobe.flexbuilder.editors.css.inserters.CSSCloseBraceInserter;
import com.adobe.flexide.editorcore.contentassist.FlexContentAssistant;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.ui.color.GraphicsManager;

import java.util.HashMap;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.text.undo.DocumentUndoEvent;
import org.eclipse.text.undo.DocumentUndoManagerRegistry;
import org.eclipse.text.undo.IDocumentUndoListener;
import org.eclipse.text.undo.IDocumentUndoManager;
import org.eclipse.ui.editors.text.EditorsUI;

public class CSSSourceViewerConfig extends FlexSourceViewerConfiguration {
    private CSSDoubleClickStrategy doubleClickStrategy;

    public CSSSourceViewerConfig(GraphicsManager stylePrefManager) {
        super(stylePrefManager);
    }

    public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
        return IPartitionerConstants.CSS_PARTITION_TYPES;
    }

    public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType) {
        // The strategy is made on first request, and that same instance is then returned for every
        // viewer and content type.
        if (doubleClickStrategy == null)
        {
            doubleClickStrategy = new CSSDoubleClickStrategy();
        }
        return doubleClickStrategy;
    }

    /**
     * Builds a new map on each call, so every caller gets its own scanner instances, keyed by
     * partition type and styled from the "CSS" coloring configuration.
     */
    public static HashMap getPartitionScannerMap(GraphicsManager stylePrefManager) {
        HashMap map = new HashMap();
        final CSSColoringAndStylingConfiguration csci = (CSSColoringAndStylingConfiguration)ColoringAndStylingPreferenceManager.getManager().getColoringAndStylingConfiguration("CSS");
        map.put("cs", new CSSScanner(stylePrefManager));
        map.put("csml", new TrivialScanner(stylePrefManager, csci.getTextStyleSpec("Comment")));
        map.put("css", new TrivialScanner(stylePrefManager, csci.getTextStyleSpec("String")));
        return map;
    }

    public IPresentationReconciler getPresentationReconciler(ISourceViewer viewer) {
        PresentationReconciler reconciler = new PresentationReconciler();
        CSSSourceViewerConfig.addDamagerRepairers(reconciler, getGraphicsManager());
        return reconciler;
    }

    public static void addDamagerRepairers(PresentationReconciler reconciler, GraphicsManager stylePrefManager) {
        HashMap map = getPartitionScannerMap(stylePrefManager);
        // The "cs" entry is cast back to CSSScanner because CSSDamagerRepairer takes that type,
        // and the one object is registered as both damager and repairer.
        CSSDamagerRepairer ddr = new CSSDamagerRepairer((CSSScanner) map.get("cs"));
        reconciler.setDamager(ddr, "cs");
        reconciler.setRepairer(ddr, "cs");
        // Comment and string partitions use the base class's default damager-repairer built around
        // the scanner stored under the same key.
        addDefaultDamagerRepairer(reconciler, map, "csml");
        addDefaultDamagerRepairer(reconciler, map, "css");
    }

    public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
        // The assistant comes from the base class and is cast so a CSS processor and the saved
        // proposal-popup size can be set on it.
        FlexContentAssistant completer = (FlexContentAssistant) super.getContentAssistant(sourceViewer);
        completer.setContentAssistProcessor(new CSSCompletionProcessor(), "cs");
        completer.setRestoreCompletionProposalSize(CSSEditorPlugin.getDefault().getDialogSettings());
        return completer;
    }

    public int getTabWidth(ISourceViewer sourceViewer) {
        return FlexProjectCore.getDefault().getTabWidth();
    }

    public String[] getBraceIndentContentTypes() {
        String[] types = new String[2];
        types[0] = "cs";
        types[1] = "csu";
        return types;
    }

    public org.eclipse.jface.preference.IPreferenceStore getPluginPreferenceStore() {
        return CSSEditorPlugin.getDefault().getPreferenceStore();
    }

    public IAutoInsertProcessor getAutoInsertProcessor() {
        AutoInsertProcessor proc = new AutoInsertProcessor();
        proc.addAutoInserter(new CSSCloseBraceInserter(), new String[]{"cs"});
        return proc;
    }

    public IHighlightProcessor getHighlightProcessor() {
        HighlightProcessor proc = new HighlightProcessor();
        String[] parts = new String[1];
        parts[0] = "cs";
        proc.addHighlighter(new CSSBraceHighlighter(), parts);
        return proc;
    }
    
    //------------------------------------------------------------------------
	// Undo handling
	//------------------------------------------------------------------------
	
	/** The text viewer. */
	private ITextViewer fTextViewer;
	
	/** The document undo manager. */
	private IDocumentUndoManager fDocumentUndoManager;
	
	/** The document undo listener. */
	private IDocumentUndoListener fDocumentUndoListener;
	
	/** The text input listener. */
	private TextInputListener fTextInputListener;
	
	/**
     * Returns the undo manager for the given source viewer.
     *
     * @param sourceViewer the source viewer to be configured by this configuration
     * @return an undo manager
     * @see ISourceViewer
     */
	public IUndoManager getUndoManager(ISourceViewer sourceViewer) {
		// The history falls back to 25 steps when the editors preference store is missing or has
		// no "undoHistorySize" entry.
		IPreferenceStore store= EditorsUI.getPreferenceStore();
		int undoHistorySize = 25;
		if(store != null && store.contains("undoHistorySize")) {
			undoHistorySize = store.getInt("undoHistorySize");
		}
        return new CSSUndoManager(undoHistorySize);
    }
	
	/**
	 * The handler for the CSSEditor's undo operation. Sets the selection accordingly.
	 *
	 */
	private class CSSUndoManager extends TextViewerUndoManager {
		
		/**
		 * Creates a new CSSUndoManager.
		 * 
		 * @param undoLevel the number of possible undo steps
		 */
		public CSSUndoManager(int undoLevel) {
			super(undoLevel);
		}
		
		/*
		 * @see org.eclipse.jface.text.TextViewerUndoManager#connect(org.eclipse.jface.text.ITextViewer)
		 */
		public void connect(ITextViewer textViewer) {
			super.connect(textViewer);
			
			// Only the first non-null viewer is stored and given the input listener; a later
			// connect while one is held only reattaches the document undo listener.
			if (fTextViewer == null && textViewer != null) {
				fTextViewer= textViewer;
				addListeners();
			}
			// Attaches the undo listener to the current document right away, since the input
			// listener only reacts when the document is later replaced.
			IDocument document = fTextViewer.getDocument();
			connectDocumentUndoManager(document);
		}
		
		/*
		 * @see org.eclipse.jface.text.TextViewerUndoManager#disconnect()
		 */
		public void disconnect() {
			// Listeners come off before the field is cleared because removeListeners reads
			// fTextViewer.
			if (fTextViewer != null) {
				removeListeners();
				fTextViewer= null;
			}
			disconnectDocumentUndoManager();
			super.disconnect();
		}
		
		/**
		 * Adds the various listeners that will manage undo/redo.
		 */
		private void addListeners() {
			// The input listener is added only when the viewer has a widget, and removeListeners
			// tests the same condition, so adding and removing stay paired.
			if (fTextViewer.getTextWidget() != null) {
				fTextInputListener= new TextInputListener();
				fTextViewer.addTextInputListener(fTextInputListener);
			}
		}
	
		/**
		 * Removes the listeners that manage undo/redo.
		 */
		private void removeListeners() {
			if (fTextViewer.getTextWidget() != null) {
				if (fTextInputListener != null) {
					fTextViewer.removeTextInputListener(fTextInputListener);
					fTextInputListener= null;
				}
			}
		}
	}
	
	/**
	 * Internal document undo listener.
	 */
	private class DocumentUndoListener implements IDocumentUndoListener {
		
		/*
		 * @see IDocumentUndoListener#documentUndoNotification(DocumentUndoEvent)
		 */
		public void documentUndoNotification(DocumentUndoEvent event) {
			// Notifications that arrive after disconnect, or before a document is attached, are
			// dropped.
			if (! isConnected())
				return;
			
			int eventType= event.getEventType();
			// The event type is a bit set, so each flag is tested with a mask; plain edits carry
			// neither flag and are ignored.
			if ( (eventType & DocumentUndoEvent.UNDONE) != 0 || (eventType & DocumentUndoEvent.REDONE) != 0) {
				
				if (fTextViewer != null) {
					StyledText text= fTextViewer.getTextWidget();
					// The selection length is the event text's length, or 0 when there is no text;
					// for example, text "red" at offset 10 selects offsets 10 to 13.
					if (text != null && !text.isDisposed())
						selectAndReveal(event.getOffset(), event.getText() == null ? 0 : event.getText().length());				
				}
			}
		}
	}
	
	/**
	 * Internal text input listener.
	 */
	private class TextInputListener implements ITextInputListener {
		
		public void inputDocumentAboutToBeChanged(IDocument oldInput, IDocument newInput) {
			// Detaching first stops the old document's undo manager from notifying while the
			// viewer switches input.
			disconnectDocumentUndoManager();
		}
		
		public void inputDocumentChanged(IDocument oldInput, IDocument newInput) {
			// If the new input is null, connectDocumentUndoManager leaves nothing attached.
			connectDocumentUndoManager(newInput);
		}
	}


	/**
	 * Connects the given document to the undo manager.
	 * 
	 * @param document the document to connect
	 */
	private void connectDocumentUndoManager(IDocument document) {
		// Any earlier attachment is dropped first, so at most one undo listener is registered at a
		// time.
		disconnectDocumentUndoManager();
		if (document != null) {
			// Uses the undo manager the registry keeps for this document; a fresh listener object
			// is made for each attachment.
			fDocumentUndoManager= DocumentUndoManagerRegistry.getDocumentUndoManager(document);
			fDocumentUndoListener= new DocumentUndoListener();
			fDocumentUndoManager.addDocumentUndoListener(fDocumentUndoListener);
		}
	}
	
	/**
	 * Disconnects the current document undo manager.
	 */
	private void disconnectDocumentUndoManager() {
		if (fDocumentUndoManager != null) {
			fDocumentUndoManager.removeDocumentUndoListener(fDocumentUndoListener);
			fDocumentUndoListener= null;
			fDocumentUndoManager= null;
		}
	}

	/**
	 * Returns <code>true</code> if connected to both editor and document undo manager.
	 * 
	 * @return <code>true</code> if connected
	 */
	private boolean isConnected() {
		// Both are needed: a viewer to select in and a document undo manager that is sending
		// events.
		return (fTextViewer != null && fDocumentUndoManager != null);
	}
	
	/**
	 * Selects and reveals the given range in the text viewer.
	 * 
	 * @param offset the selection offset
	 * @param length the selection length
	 */
	private void selectAndReveal(int offset, int length) {
		// A viewer with ITextViewerExtension5 expands hidden regions over the range; otherwise the
		// visible region is reset whenever the range lies outside it.
		if (fTextViewer instanceof ITextViewerExtension5) {
			ITextViewerExtension5 extension= (ITextViewerExtension5) fTextViewer;
			extension.exposeModelRange(new Region(offset, length));
			
		} else {
			if (!fTextViewer.overlapsWithVisibleRegion(offset, length))
				fTextViewer.resetVisibleRegion();
		}
		
		// The range is selected first and then scrolled into view.
		fTextViewer.setSelectedRange(offset, length);
        fTextViewer.revealRange(offset, length);

	}
}
