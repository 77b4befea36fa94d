package com.adobe.flexide.editorcore.contentassist;

/**
 * Told when the proposal window moves to another proposal cycle.
 */
public interface IProposalCycleListener
{
	/**
	 * @param current the cycle now shown
	 * @param next the cycle the next invocation will show
	 */
	void cycled(ProposalCycle current, ProposalCycle next);

	/**
	 * Cycling is not allowed in the current context.
	 */
	void disallowed();
}
