package com.adobe.flexide.mxml.core.editor.contentassist;

import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.mxml.core.EventHandlerUtility;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.swt.graphics.Point;

/**
 * Specialized completion proposal for event attribute values that allows an event handler to be added as well. 
 */
public class MXMLEventCompletionProposal extends MXMLCompletionProposal implements ICompletionProposalExtension2 {

    /**
     * When true, apply inserts a handler after the value; applyEventHandler resets it to false
     * once the insertion runs, even if it throws.
     */
    private boolean fAddEventHandler;
    private String fEventHandlerName;
    /**
     * Document offset, kept up to date by apply so it still points past the value after the
     * superclass rewrites text before it.
     */
    private int fEventAttributeValueEndOffset;

    public MXMLEventCompletionProposal(MXMLVersion version, String displayString, String replacementString,
                                       HintClassification flags, HintType hintType) {
        super(version, displayString, replacementString, flags, hintType);
    }
    
    /**
     * Cleared together with fAddEventHandler after a handler insertion, so a reused proposal does
     * not import the type again.
     */
    private String fQualifiedNameForImport = null; // the qualified name for import purposes: e.g., mx.events.ResizeEvent
    

    /**
     * @param createHandler Boolean indicating if this completion proposal will insert the handler in addition to the value.
     */
    public void setAddEventHandler(boolean createHandler) {
        fAddEventHandler = createHandler;
    }

    /**
     * @param handlerName String indicating the name of the event handler to insert when a handler is to be added. 
     */
    public void setEventHandlerName(String handlerName) {
        fEventHandlerName = handlerName;
    }

    /**
     * The end offset of the event attribute value (where the event handler is inserted after the event value)
     */
    public void setEventAttributeValueEndOffset(int eventAttributeValueEndOffset) {
        fEventAttributeValueEndOffset = eventAttributeValueEndOffset;
    }
    
    public int getEventAttributeValueEndOffset() {
        return fEventAttributeValueEndOffset;
    }

    /**
     * Optional qualified name so that the typename can be imported as well.
     */
    public void setQualifiedImportName(String qualifiedNameForImport) {
        this.fQualifiedNameForImport = qualifiedNameForImport;
    }

    @Override
    public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
        IDocument doc = viewer.getDocument();
        
        if (doc instanceof IDocumentExtension4) {
            IDocumentExtension4 ext4 = (IDocumentExtension4)doc;
            
            // Both the value replacement and the handler insertion run inside one sequential
            // rewrite session, which the finally block always closes. If the document lacks
            // IDocumentExtension4, apply does nothing at all.
            DocumentRewriteSession session = ext4.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
            try {
                // We can't just use offset because the value may be replaced by the apply from the super class.
                // Instead, lets create a position-tracking object and use the updated offset after apply-ing the new event value
                Position posTracker = new Position(fEventAttributeValueEndOffset);
                try {
                    // A registered Position is moved by the document as text is replaced ahead of
                    // it. For example, with the end offset at 40, replacing 3 characters before it
                    // with 10 moves it to 47.
                    doc.addPosition(posTracker);
                } catch (BadLocationException e) {
                    // no adjustments
                }
                // Must run after the position is registered and before its offset is read, or the
                // handler lands at the stale offset.
                super.apply(viewer, trigger, stateMask, offset);
                // pull out updated eventvalueendoffset
                fEventAttributeValueEndOffset = posTracker.getOffset();
                // Removed again so the document does not keep tracking a position this proposal no
                // longer uses.
                doc.removePosition(posTracker);
                
                // Only an IASModel document receives a handler; otherwise just the value is
                // applied.
                if (doc instanceof IASModel) {
                    applyEventHandler(viewer, offset, (IASModel)doc);
                }
            } finally {
                ext4.stopRewriteSession(session);
            }
        }        
    }

    /**
     * {@inheritDoc}
     */
    public Point getSelection(IDocument document) {
        // no selection change after applying
        return null;
    }

    /**
     * Applies the event handler. <br>
     * Can be used as a hook by subclasses to add the event handler at specified linked mode position / position.
     * @param viewer viewer
     * @param offset offset
     * @param document document
     */
    public void applyEventHandler(ITextViewer viewer, int offset, IASModel document) {
        if (fAddEventHandler) {
            try {
                // Uses the tracked end offset rather than the caller's offset, since the value
                // text may have changed length.
                EventHandlerUtility.insertEventHandler(viewer, offset, fEventHandlerName, fQualifiedNameForImport, 
                        false /*activateLinkedEditing*/, false /*addLeadingComma*/, getEventAttributeValueEndOffset());
            }
            finally {
                fAddEventHandler = false;
                fQualifiedNameForImport = null;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean validate(IDocument document, int offset, DocumentEvent event) {
        // if we are creating a new event handler we don't want to validate document events since those
        // will cause the popup to disappear.
        if (fAddEventHandler) {
            // Returning false while a handler is pending stops document changes from re-filtering
            // this proposal.
            return false;
        }
    
        return super.validate(document, offset, event);
    }

}
