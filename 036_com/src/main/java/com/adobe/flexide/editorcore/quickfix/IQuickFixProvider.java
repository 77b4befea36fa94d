package com.adobe.flexide.editorcore.quickfix;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public interface IQuickFixProvider {
    /**
     * Callers here call getProposals only after hasProposals returned true for the same marker.
     */
    public boolean hasProposals(IMarker marker);
    public ICompletionProposal[] getProposals(IDocument document, IMarker marker);
}
