/*
 * Base proposal that keeps the label, detail text, image, relevance, viewer and offset for a quick
 * assist entry. The platform's apply(IDocument) closes any linked-mode models on the document and
 * then calls apply(viewer, offset) with the stored viewer and offset. Subclasses override that
 * method and usually getImage.
 */
package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Base class for a proposal for solving something in Quick Assist.
 */
public class QuickAssistProposal implements ICompletionProposal, 
											ICompletionProposalExtension5
{

	/**
	 * The no-argument constructor leaves the viewer null and the offset 0, so setViewer and
	 * setOffset must be called before the proposal is applied.
	 */
	public QuickAssistProposal()
	{
	}
	
	public QuickAssistProposal(ITextViewer viewer, int offset)
	{
		fViewer = viewer;
		fOffset = offset;
	}
	
	//--------------------------------------------------------------------------
	//
	//  Properties
	//
	//--------------------------------------------------------------------------
	
	public int getRelevance()
	{
		return fRelevance;
	}

	public void setRelevance(int relevance)
	{
		fRelevance = relevance;
	}
	
	public ITextViewer getViewer()
	{
		return fViewer;
	}

	public void setViewer(ITextViewer viewer)
	{
		fViewer = viewer;
	}
	
	public int getOffset()
	{
		return fOffset;
	}

	public void setOffset(int offset)
	{
		fOffset = offset;
	}
	//--------------------------------------------------------------------------
	//
	//  Methods
	//
	//--------------------------------------------------------------------------
	
	/**
	 * Application method for the proposal.
	 */
	public void apply(ITextViewer viewer, int offset)
	{
	}

	/**
     * {@inheritDoc}
     */
    public void apply(IDocument document)
    {
    	// exit linked mode before applying the proposal
        if (document != null)
        {
        	// Linked-mode models on the document are closed first, so the proposal's edits do not
        	// happen inside an active linked session.
        	LinkedModeModel.closeAllModels(document);
        }
        // The stored viewer and offset are used, not values taken from the document, so a
        // subclass's apply gets what the constructor or setters recorded.
        apply(getViewer(), getOffset());
    }
	
	public String getAdditionalProposalInfo()
	{
		return fAdditionalProposalInfo;
	}

	public void setAdditionalProposalInfo(String additionalProposalInfo)
	{
		fAdditionalProposalInfo = additionalProposalInfo;
	}

	public IContextInformation getContextInformation()
	{
		// No context information is offered after applying.
		return null;
	}

	public String getDisplayString()
	{
		return fDisplayString;
	}

	public void setDisplayString(String displayString)
	{
		fDisplayString = displayString;
		
	}

	public Image getImage()
	{
		return fImage;
	}
	
	public void setImage(Image image)
	{
		fImage = image;
	}
	
    /*
     * @see ICompletionProposal#getSelection(IDocument)
     */
    public Point getSelection(final IDocument document)
    {
        // A null selection tells the content assist framework not to set a new selection;
        // subclasses that need one set it on the viewer themselves.
        return null;
    }

	/**
     * {@inheritDoc}
     */
    public Object getAdditionalProposalInfo(IProgressMonitor monitor)
    {
		// The monitor is not used; the same string as the one-argument-free getter is returned at
		// once.
		return getAdditionalProposalInfo();
    }

	//--------------------------------------------------------------------------
	//
	//  Internal variables
	//
	//--------------------------------------------------------------------------	

	private int fRelevance;
	/**
	 * Holds the label shown in the proposal list, set by each subclass constructor.
	 */
	private String fDisplayString;
	private Image fImage;
	private String fAdditionalProposalInfo;
	private ITextViewer fViewer;
	private int fOffset;
}
