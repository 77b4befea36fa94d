package com.adobe.flexide.editorcore.contentassist;

/**
 * Chooses the proposals shown in one proposal cycle.
 */
public interface IProposalFilter
{
	/**
	 * @return true if the proposal belongs to the cycle
	 */
	boolean accept(IFlexCompletionProposal proposal);
}
