package com.adobe.flexide.editorcore.contentassist;

import java.util.List;

/**
 * Goes round the cycles of a provider, endlessly, skipping those the validator refuses.
 */
public class ProposalCycleIterator
{
	private final IProposalCycleProvider fProvider;
	private IProposalCycleValidator fValidator;
	/** index of the cycle getNext() returned last; -1 before the first call */
	private int fIndex = -1;

	public ProposalCycleIterator(IProposalCycleProvider provider)
	{
		fProvider = provider;
	}

	public IProposalCycleProvider getProvider()
	{
		return fProvider;
	}

	public void setCycleValidator(IProposalCycleValidator validator)
	{
		fValidator = validator;
	}

	private boolean isValid(ProposalCycle cycle)
	{
		return fValidator == null || fValidator.isValidCycle(cycle);
	}

	/**
	 * @return true if there is a valid cycle to move to
	 */
	public boolean hasNext()
	{
		// Does not depend on fIndex: because getNext wraps around, it is true whenever any cycle
		// is valid.
		List<? extends ProposalCycle> cycles = fProvider.getCycles();
		for (ProposalCycle cycle : cycles)
		{
			if (isValid(cycle))
				return true;
		}
		return false;
	}

	/**
	 * Moves to the next valid cycle, going back to the first after the last.
	 * 
	 * @return the cycle, or null if no cycle is valid
	 */
	public ProposalCycle getNext()
	{
		List<? extends ProposalCycle> cycles = fProvider.getCycles();
		int size = cycles.size();
		for (int i = 1; i <= size; i++)
		{
			// With 3 cycles and fIndex 2, i = 1 gives index 0, wrapping to the first. From the
			// start state (-1), i = 1 gives 0. The modulo also keeps a stale fIndex in range if
			// the provider's list has shrunk.
			int index = (fIndex + i) % size;
			if (index < 0)
				index += size;
			ProposalCycle cycle = cycles.get(index);
			if (isValid(cycle))
			{
				fIndex = index;
				return cycle;
			}
		}
		// Reached when the list is empty or no cycle is valid. A single valid cycle is found again
		// at i == size, so it is returned on every call.
		return null;
	}

	/**
	 * Same as {@link #getNext()}.
	 */
	public ProposalCycle next()
	{
		return getNext();
	}

	/**
	 * Places the iterator so that the next call to {@link #getNext()} returns the given cycle
	 * (when it is valid). A cycle the provider does not have leaves the iterator unchanged.
	 */
	public void advanceToCycle(ProposalCycle cycle)
	{
		List<? extends ProposalCycle> cycles = fProvider.getCycles();
		for (int i = 0; i < cycles.size(); i++)
		{
			ProposalCycle c = cycles.get(i);
			// The same instance or an equal non-null UID, so a recreated cycle object still
			// positions the iterator.
			if (c == cycle || (c.getUID() != null && cycle != null && c.getUID().equals(cycle.getUID())))
			{
				// getNext starts at fIndex + 1, so storing i - 1 lands it on i. For i = 0 this is
				// -1, the start state.
				fIndex = i - 1;
				return;
			}
		}
	}
}
