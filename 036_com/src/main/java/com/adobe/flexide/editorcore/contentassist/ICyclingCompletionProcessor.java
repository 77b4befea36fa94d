package com.adobe.flexide.editorcore.contentassist;

/**
 *     <p>
 *         Interface that allows a content assist processor to supply an
 *         {@link IProposalCycleProvider} for proposal cycling.
 *     </p>
 */
public interface ICyclingCompletionProcessor {

	/**
	 * Returns the {@link IProposalCycleProvider} implementation.
	 * 
	 * @return A concrete instance of a cycle provider.
	 */
	IProposalCycleProvider getCycleProvider();

}
