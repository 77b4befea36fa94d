package com.adobe.flexbuilder.editors.common.quickfix;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Interface for code used to generate quick fix information for a particular problem.  
 */
public interface IQuickFixProvider {
	/** 
	 * @param marker The marker to probe
	 * @return true if this provider has proposals (quick fixes) for this marker
	 */
    public boolean hasProposals( IMarker marker );
    /**
     * @param doc The document in which the marker is located
     * @param marker The marker to probe
     * @return An array of completion proposals for the specified marker / document pair
     */
    public ICompletionProposal[] getProposals( IDocument doc, IMarker marker );
}
