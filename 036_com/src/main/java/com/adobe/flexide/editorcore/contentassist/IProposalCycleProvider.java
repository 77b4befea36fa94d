package com.adobe.flexide.editorcore.contentassist;

import java.util.List;

/**
 * Supplies the proposal cycles of a completion processor, in the order they are cycled.
 */
public interface IProposalCycleProvider
{
	/**
	 * @return the active cycles, in cycling order
	 */
	List<? extends ProposalCycle> getCycles();

	/**
	 * @return a new iterator over the cycles
	 */
	ProposalCycleIterator getIterator();

	/**
	 * @return the number of cycles known to the provider
	 */
	int getNumberOfCycles();
}
