package com.adobe.flexide.editorcore.contentassist;

/**
 * Tells which proposal cycles apply in the current context; the cycles that do not are
 * skipped when cycling.
 */
public interface IProposalCycleValidator
{
	/**
	 * Returning false makes ProposalCycleIterator skip the cycle in both hasNext and getNext.
	 */
	boolean isValidCycle(ProposalCycle cycle);
}
