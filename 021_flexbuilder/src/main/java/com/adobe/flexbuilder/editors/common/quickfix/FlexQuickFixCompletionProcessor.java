package com.adobe.flexbuilder.editors.common.quickfix;

import com.adobe.flexide.editorcore.quickfix.QuickFixResolution;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;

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

/**
 * Completion processor for code assist.
 */
public abstract class FlexQuickFixCompletionProcessor implements IQuickFixCompletionProcessor, 
		IMarkerResolutionGenerator, IMarkerResolutionGenerator2 {
	
	public FlexQuickFixCompletionProcessor () {
	}

	private ArrayList fProviders = new ArrayList();

	/*
	 * @see IContentAssistProcessor#computeCompletionProposals(ITextViewer, int)
	 */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer,
			int documentOffset) {
		
		IDocument doc = viewer.getDocument();
		if ( doc instanceof IFlexDocument ) {
			IFile file = ((IFlexDocument)doc).getIFile();
			IMarker fileMarkers[];
			try {
				fileMarkers = file.findMarkers( "com.adobe.flexbuilder.project.problem", true, IResource.DEPTH_INFINITE ); //$NON-NLS-1$
				ArrayList list = new ArrayList();
				for( int i = 0; i < fileMarkers.length; i++ ) {
					// we lose offset information by putting marker in the task list, so we reacquire it from the
					// line number.   We have to subtract one, because lines are zero based and markers are 
					// 1 based
				    int lineNumber = fileMarkers[i].getAttribute( IMarker.LINE_NUMBER, -1 ) - 1;				
					// get line of invocation offset
					int invocationLine = viewer.getDocument().getLineOfOffset( documentOffset );

					// Every provider that accepts the marker adds its proposals, so one marker can
					// yield proposals from several providers.
					if( invocationLine == lineNumber ) {
						for( int j = 0; j < fProviders.size(); j++ ) {
							if( ((IQuickFixProvider)fProviders.get(j)).hasProposals( fileMarkers[i] )) {								
								list.addAll( java.util.Arrays.asList( ((IQuickFixProvider)fProviders.get(j)).getProposals( viewer.getDocument(), fileMarkers[i] )));
							}
	
						}
					}
				}
				return (ICompletionProposal[])list.toArray( new ICompletionProposal[0] );
			} catch (CoreException e1) {
			} catch (BadLocationException e) {
			}
		} 
		// Null, not an empty array, is returned for documents that are not IFlexDocument and when
		// marker lookup or line mapping fails.
		return null;
	}

	/*
	 * @see IContentAssistProcessor#computeContextInformation(ITextViewer, int)
	 */
	public IContextInformation[] computeContextInformation(ITextViewer viewer,
			int offset) {
		return new IContextInformation[0];
	}

    /**
     * Tells this content assist processor the characters which when pressed should make
     * the content assist assist.
     *
     * @return the characters
     */
    public char[] getCompletionProposalAutoActivationCharacters() {
    	// Typing a space triggers content assist automatically.
    	return new char[] { ' ' };
	}

	/**
	 * Tells this content assist processor the characters which when pressed should make
	 * the context information appear.
	 *
	 * @return the characters
	 */
	public char[] getContextInformationAutoActivationCharacters() {
		return new char[0];
	}

	/**
	 * Returns a string that describes an error condition.
	 *
	 * @return the error message
	 */
	public String getErrorMessage() {
		return null;
	}

	/**
	 * Returns the context information validator
	 * 
	 * @return the context information validator
	 */
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}

	/**
	 * Add another provider to this completion processor.
	 *  
	 * @param provider
	 */
    public void addQuickFixProvider( IQuickFixProvider provider ) {
    	fProviders.add( provider );
    }

    /**
     * Remove a provider from this completion processor
     * 
     * @param provider
     */
    public void removeQuickFixProvider( IQuickFixProvider provider ) {
    	fProviders.remove( provider );
    }

	/*
	 * @see IResolutionGenerator#getResolutions(IMarker)
	 */
	public IMarkerResolution[] getResolutions(IMarker marker) {
		// Get the resource for the marker
		IResource res = marker.getResource();
		// Resolutions are offered only for file markers whose document is already held by the code
		// model manager; otherwise the result is empty.
		if (res instanceof IFile) {			
			// See if there is a document open with this name
			IDocument doc = null;
			// The manager lookup is made while holding the code model lock object.
			synchronized (CMFactory.getLockObject())
			{    
				// for an in-memory file use the document... provide linked meta data
				doc = CMFactory.getManager().getDocumentForPath(res.getLocation());
			}
		
			if (doc != null && doc instanceof IFlexDocument) {
				ArrayList retVal = new ArrayList ();
			
				// See if any of our providers have a quick fix (note, this is NOT
				// linked to a particular document).
				for (int pi = 0; pi < fProviders.size(); pi++) {

					if (((IQuickFixProvider)fProviders.get(pi)).hasProposals(marker)) {
						
						// Generate some proposals for this marker
						ICompletionProposal[] proposals =
							((IQuickFixProvider)fProviders.get(pi)).getProposals(doc, marker);
						
						// And put them in the list
						for (int pc = 0; pc < proposals.length; pc++) {
							// Each proposal is wrapped together with the document it was computed
							// against.
							retVal.add(new QuickFixResolution (proposals[pc], doc));
						}
					}
				}
				// Return the quick fix results
				return (QuickFixResolution[])retVal.toArray( new QuickFixResolution[0] );
			}
		}
		return new IMarkerResolution[0];
	}

	/*
	 * @see IResolutionGenerator#hasResolutions(IMarker)
	 */
	public boolean hasResolutions(IMarker marker) {
    	// Scan all the providers to see if any of them do something interesting
		for (int pi = 0; pi < fProviders.size(); pi++) {		
			boolean b = ((IQuickFixProvider)fProviders.get(pi)).hasProposals(marker);
			if (b) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Get the quick fix providers that would match this marker.
	 * 
	 * @param marker The marker to scan.
	 * 
	 * @return The list of providers.
	 */
	protected IQuickFixProvider[] getProvidersForMarker (IMarker marker) {
		ArrayList retVal = new ArrayList (5);
		
		// Look at all the providers
		for (int pi = 0; pi < fProviders.size(); pi++) {
			if (((IQuickFixProvider)fProviders.get(pi)).hasProposals(marker)) {
				retVal.add (fProviders.get (pi));
			}
		}
		
		return (IQuickFixProvider[])retVal.toArray (new IQuickFixProvider[0]);
	}
}
