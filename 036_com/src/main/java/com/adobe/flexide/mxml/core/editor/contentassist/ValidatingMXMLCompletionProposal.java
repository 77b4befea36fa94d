/*
 * Inserts an MXML element proposal and first adds a namespace declaration to the document when the
 * inherited fAddXMLNS flag asks for it. addXMLNS returns a number that is added to the caller's
 * offset before the inherited apply runs. For example, a return of 30 turns offset 100 into 130.
 * When the document supports rewrite sessions, both edits happen inside one sequential session.
 */
package com.adobe.flexide.mxml.core.editor.contentassist;

import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;

import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;

/**
 * Custom completion proposal for insertion of elements on code hints. Adds the namespace
 * declaration, when needed, before insertion.
 *
 */
class ValidatingMXMLCompletionProposal extends MXMLCompletionProposal implements ICompletionProposalExtension2 {

    public ValidatingMXMLCompletionProposal(MXMLVersion version, String displayString,
                                String replacementString, HintClassification flags, HintType hintType) {
        super(version, displayString, replacementString, flags, hintType);
    }

    /**
     * @see MXMLCompletionProposal#apply(ITextViewer, char, int, int)
     */
    @Override
    public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
        int newOffset = 0;
        IDocument doc = viewer.getDocument();

        // validate namespace and update/add as needed
        if (doc instanceof IDocumentExtension4)
        {
            IDocumentExtension4 ext4 = (IDocumentExtension4) doc;
            DocumentRewriteSession session = ext4.getActiveRewriteSession();
            // This starts as true on the assumption that a caller already opened a session. It
            // becomes false only when this method opens its own session.
            boolean inSession = true;
            
            if (session == null) {
                session = ext4.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
                inSession = false;
            }
            try
            {
                // The namespace edit comes before the insertion, so the insertion offset must be
                // shifted by the value addXMLNS returns.
                if( fAddXMLNS )
                    newOffset = addXMLNS(doc);
                super.apply(viewer, trigger, stateMask, offset + newOffset);
            }
            finally
            {
                // A session opened by an outer caller is left for that caller to close. Only a
                // session started here is stopped.
                if (!inSession)
                    ext4.stopRewriteSession(session);
            }
        }
        else
        {
            // Documents without IDocumentExtension4 take the same two steps with no rewrite
            // session.
            if( fAddXMLNS )
                newOffset = addXMLNS(doc);
            super.apply(viewer, trigger, stateMask, offset + newOffset);
        }
    }
}
