package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.editors.common.editor.FlexCompletionProposal;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * A completion processor that provides the hint for an end tag without default completion
 * logic.
 * */
public class FacelessCompletionProcessor implements IContentAssistProcessor
{
	/**
	 * Computes the exit tag associated with the open tag we're looking for.<p><p>
	 * */
	private MxmlExitTagCalculator fCalc = new MxmlExitTagCalculator();
	
	/**
	 * The name of the tag being queried.<p><p>
	 * */
	private String fTag;
	
	/**
	 * Constructor.<p><p>
	 * @param tagName The tag being queried
	 * */
	public FacelessCompletionProcessor(String tagName)
	{
		fTag = tagName;	
	}

    /** 
     * @see IContentAssistProcessor#computeCompletionProposals(ITextViewer, int)
     * */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
	{
		// Offsets of 2 or less are rejected so that offset - 2 is always a positive position in
		// the document.
		if (!(viewer.getDocument() instanceof IMXMLDataProvider) || offset - 2 <= 0)
			return null;
		
		try
		{
			// Proposes only when the text ends in "</", for example "<mx:Foo></" with offset just
			// after '/'; the character two back must be '<'.
			char before = viewer.getDocument().getChar(offset - 2);
			if (before != '<')
				return null;

			// compute the end tag hint for the queried tag
			MxmlExitTagCalculator.ExitHint modelExit = fCalc.computePartitionExitHint((IMXMLDataProvider)viewer.getDocument(), viewer.getDocument(), offset, fTag);
			// An empty hint means no end tag of fTag is left open, so nothing is proposed.
			if (modelExit == null || modelExit.fHintStr.length() <= 0)
				return null;
			
			int cursorAdjustment = 1; //the number of chars beyond the hint str TO THE RIGHT (the trailing '>')
			// Replaces from the tag name start to offset and places the cursor just past the
			// appended '>'.
			ICompletionProposal prop = new FlexCompletionProposal(offset,
				new StringBuffer(modelExit.fHintStr).append(">").toString(),
				modelExit.fTagNameStart,
				offset - modelExit.fTagNameStart,
				modelExit.fHintStr.length() + cursorAdjustment,
				FlexImageDatabase.get("mxmlTag"), //icon
				modelExit.fHintStr,
				null, null
			);
			
			return new ICompletionProposal[] { prop } ;
		}
		catch (BadLocationException ble)
		{
			// An out-of-range offset produces no proposal rather than an error.
			return null;
		}
	}

	public IContextInformation[] computeContextInformation(ITextViewer viewer,
			int offset)
	{
		return null;
	}

	public char[] getCompletionProposalAutoActivationCharacters()
	{
		// Typing '/' triggers this processor, which is what begins an end tag.
		return new char[] { '/' } ;
	}

	public char[] getContextInformationAutoActivationCharacters()
	{
		return null;
	}

	public String getErrorMessage()
	{
		return null;
	}

	public IContextInformationValidator getContextInformationValidator()
	{
		return null;
	}
}
