package com.adobe.flexide.editorcore.contentassist;

import org.eclipse.jface.text.ITextViewer;

/**
 * Does more work after a proposal has been fully typed or inserted (e.g. adds an import).
 */
public interface IFlexContentAssistantPostProcessListener
{
	/**
	 * @return true if this listener has something to do for the proposal
	 */
	boolean hasPostProcessAction(ITextViewer viewer, IFlexCompletionProposal proposal);

	/**
	 * Does the work that hasPostProcessAction reported for this proposal.
	 */
	void postProcess(ITextViewer viewer, IFlexCompletionProposal proposal);
}
