package com.adobe.flexide.editorcore.quickfix;

import org.apache.flex.compiler.problems.ProblemID;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public interface IQuickFixProvider {
    /**
     * Callers here call getProposals only after canFix returned true for the same problem.
     */
    public boolean canFix(ProblemID problemId);
    public ICompletionProposal[] getProposals(IDocument document, IProblemLocation problemLocation);
}
