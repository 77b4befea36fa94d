package com.adobe.flexide.editorcore.contentassist;

/**
 * Implemented by the completion processors of the Flex editors: the content assist delegate
 * hands them the state of the proposal session and asks for their requery characters.
 */
public interface IFlexContentAssistProcessorExtension
{
	/**
	 * @return the state of the current proposal session
	 */
	FlexProposalState getProposalState();

	/**
	 * The delegate stores here the state it shares with the processor for the session;
	 * getProposalState returns it.
	 */
	void setProposalState(FlexProposalState state);

	/**
	 * @return the characters which, when they end an inserted proposal, reopen the proposals
	 */
	char[] getImplicitCompletionProposalRequeryChars();

	/**
	 * @return the auto activation characters the processor uses by default
	 */
	char[] getDefaultAutoActivationChars();
}
