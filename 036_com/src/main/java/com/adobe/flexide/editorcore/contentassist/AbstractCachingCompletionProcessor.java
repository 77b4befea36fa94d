/*
 * Serves completion proposals from a one-entry cache keyed by the proposal state's status and the
 * document offset. hasCompletionProposals calls computeCompletionProposals, which a subclass may
 * override, and keeps any non-empty result with the current getProposalState() and offset. A later
 * computeCompletionProposals at the same status and offset returns that array, and clearCache
 * drops the entry.
 */
package com.adobe.flexide.editorcore.contentassist;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

public abstract class AbstractCachingCompletionProcessor
    implements IContentAssistProcessor, IFlexContentAssistProcessorExtension {
    private CachedProposals fCachedProposals;

    private class CachedProposals {
        private FlexProposalState fState;
        private int fOffset;
        private ICompletionProposal[] fProposals;

        public CachedProposals(
            ICompletionProposal[] proposals, FlexProposalState state, int offset) {
            fProposals = proposals;
            fState = state;
            fOffset = offset;
        }

        /**
         * Only the status of the two states is compared, plus the exact offset, so an entry stored
         * at offset 10 misses at offset 11 even with the same status.
         */
        public boolean matches(FlexProposalState state, int offset) {
            if ((fState.getStatus() == state.getStatus()) && (offset == fOffset)) {
                return true;
            }

            return false;
        }

        public ICompletionProposal[] getCachedProposals() {
            return fProposals;
        }
    }

    protected void clearCache() {
        fCachedProposals = null;
    }

    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        if ((fCachedProposals != null) && fCachedProposals.matches(getProposalState(), offset)) {
            return fCachedProposals.getCachedProposals();
        }

        // A miss gives an empty array rather than null.
        return new ICompletionProposal[0];
    }

    public boolean hasCompletionProposals(ITextViewer viewer, int offset) {
        ICompletionProposal[] proposals = computeCompletionProposals(viewer, offset);

        if ((proposals != null) && (proposals.length > 0)) {
            // An empty or null result leaves any earlier cache entry in place.
            fCachedProposals = new CachedProposals(proposals, getProposalState(), offset);
            return true;
        }

        return false;
    }
}
