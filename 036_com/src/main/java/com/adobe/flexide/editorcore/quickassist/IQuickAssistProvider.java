/*
 * Lets a quick-assist source report whether it has proposals for an invocation context, supply
 * them, and give its relevance.
 */
package com.adobe.flexide.editorcore.quickassist;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;

public interface IQuickAssistProvider {
    public boolean hasProposals(IQuickAssistInvocationContext context);
    public ICompletionProposal[] getProposals(IQuickAssistInvocationContext context);
    public int getRelevance();
}
