package com.adobe.flexide.editorcore.quickfix;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMarkerResolution2;

/**
 * A quick fix proposal offered as a marker resolution (Problems view "Quick Fix"): running
 * it applies the proposal to the document of the marker's file.
 */
public class QuickFixResolution implements IMarkerResolution2
{
	private final ICompletionProposal fProposal;
	private final IDocument fDocument;

	public QuickFixResolution(ICompletionProposal proposal, IDocument document)
	{
		fProposal = proposal;
		fDocument = document;
	}

	public String getLabel()
	{
		return fProposal.getDisplayString();
	}

	public void run(IMarker marker)
	{
		// The marker argument is not used: the proposal is applied to the document given to the
		// constructor.
		fProposal.apply(fDocument);
	}

	public String getDescription()
	{
		// May be null, as ICompletionProposal allows when there is no extra information.
		return fProposal.getAdditionalProposalInfo();
	}

	public Image getImage()
	{
		return fProposal.getImage();
	}
}
