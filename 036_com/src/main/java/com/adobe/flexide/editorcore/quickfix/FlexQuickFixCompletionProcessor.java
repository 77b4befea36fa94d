/*
 * Collects quick-fix providers and turns problem markers into proposals by two paths:
 * content-assist proposals for markers on the caret's line, and marker resolutions for the
 * workbench. Both paths read each marker's problem id, ask every provider canFix, and gather
 * getProposals from those that accept, passing a ProblemLocation built from the marker. The
 * provider list is shared state changed through add and remove, and its registration order sets
 * the order of the proposals returned.
 */
package com.adobe.flexide.editorcore.quickfix;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator;
import org.eclipse.ui.IMarkerResolutionGenerator2;

public abstract class FlexQuickFixCompletionProcessor implements IQuickFixCompletionProcessor, IMarkerResolutionGenerator, IMarkerResolutionGenerator2{

    /**
     * Providers in registration order; duplicates are kept, so a provider added twice contributes
     * its proposals twice.
     */
    private ArrayList<IQuickFixProvider> fProviders = new ArrayList<IQuickFixProvider>();
	
	/**
	 * Returns null for a non-Flex document, a document with no file, or a caught exception;
	 * otherwise returns an array, which may be empty.
	 */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
	    IDocument document = viewer.getDocument();
	    if (document instanceof IFlexDocument){
			IFile file = ((IFlexDocument)document).getIFile();
			if (file == null)
				return null;			
			
			try {
	            // Searches the file and its subtypes of this marker type, to full depth.
	            IMarker[] markers = file.findMarkers("com.adobe.flexbuilder.project.problem", true, IResource.DEPTH_INFINITE);
	            //TODO: add cursor position check...
	            ArrayList<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
	            for(int i = 0; i < markers.length; i++){
                    int line = markers[i].getAttribute(IMarker.LINE_NUMBER, -1) - 1;
                    // An offset outside the document throws BadLocationException, which ends the
                    // loop and leads to a null result.
                    int lineOffset = viewer.getDocument().getLineOfOffset(offset);
                    
                    if (lineOffset == line) {

                        for(int j = 0; j < fProviders.size(); j++){
                            // Each provider is asked separately, so several providers can add
                            // proposals for the same marker.
                            if (fProviders.get(j).canFix(ProblemLocation.getProblemId(markers[i])))
                                proposals.addAll(Arrays.asList(fProviders.get(j).getProposals(viewer.getDocument(), new ProblemLocation(markers[i]))));
                        }
                    }

	            }
                
                // Proposals for several markers on the same line are concatenated in marker order.
                return proposals.toArray(new ICompletionProposal[0]);
			} catch (CoreException e) {
			}
			catch(BadLocationException e)
			{
			}
		}
		return null;
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return new IContextInformation[0];
	}

	public char[] getCompletionProposalAutoActivationCharacters() {
	    // Typing a space can auto-activate this processor.
	    return new char[] { ' ' };
		
	}

	public char[] getContextInformationAutoActivationCharacters() {
		return new char[0];
	}

	public String getErrorMessage() {
		return null;
	}

	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

    public void addQuickFixProvider(IQuickFixProvider provider) {
        fProviders.add(provider);
    }

    public void removeQuickFixProvider(IQuickFixProvider provider) {
        fProviders.remove(provider);
    }
    
    /**
     * Resolves the marker's file to a code-model document and wraps each proposal from an
     * accepting provider as a resolution bound to that document.
     */
    public IMarkerResolution[] getResolutions(IMarker marker) {
        //turn markers into QuickFixResolutions 
        IResource resource = marker.getResource();
        if (resource instanceof IFile) {
            IDocumentSpecification document = null;
            // Only the document lookup runs under the code-model lock; the providers run after it
            // is released.
            synchronized (CMFactory.getLockObject()) {

                document = CMFactory.getManager().getDocumentForPath(resource.getLocation());

            }

            // Resolutions are produced only when the code-model document is also an IFlexDocument;
            // otherwise an empty array is returned.
            if (document != null && document instanceof IFlexDocument) {
                ArrayList<QuickFixResolution> retVal = new ArrayList<QuickFixResolution>();
                for (int i = 0; i < fProviders.size(); i++) {
                    if (fProviders.get(i).canFix(ProblemLocation.getProblemId(marker))) {
                        ICompletionProposal[] proposals = fProviders.get(i).getProposals((IFlexDocument) document, new ProblemLocation(marker));
                        for (int p = 0; p < proposals.length; p++) {
                            retVal.add(new QuickFixResolution(proposals[p], (IFlexDocument) document));
                        }
                    }
                }
                return (QuickFixResolution[]) retVal.toArray(new QuickFixResolution[0]);
            }
        }
        // Non-file resources and unresolved documents yield an empty array, not null.
        return new IMarkerResolution[0];
    }
    
    /**
     * Answers from canFix alone without calling getProposals, so it can return true while
     * getResolutions yields no resolutions.
     */
    public boolean hasResolutions(IMarker marker) {
        for (int i = 0; i < fProviders.size(); i++){
            boolean hasResolutions = fProviders.get(i).canFix(ProblemLocation.getProblemId(marker));
            if (hasResolutions)
                return true;
        }
        return false;
    }

    /**
     * Returns the accepting providers in registration order, or an empty array if none accept.
     */
    protected IQuickFixProvider[] getProvidersForMarker(IMarker marker) {
        ArrayList<IQuickFixProvider> retVal = new ArrayList<IQuickFixProvider>(5);
        for(int i = 0; i < fProviders.size(); i++){
            if (fProviders.get(i).canFix(ProblemLocation.getProblemId(marker)))
                retVal.add(fProviders.get(i));
        }
        return retVal.toArray(new IQuickFixProvider[0]);
    }

}
