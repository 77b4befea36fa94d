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

public class FacelessCompletionProcessor implements IContentAssistProcessor
{
	/**
	 * Each processor owns its own calculator instance.
	 */
	private MxmlExitTagCalculator fCalc = new MxmlExitTagCalculator();

	private String fTag;

	/**
	 * Handles cases where there's a faceless <tag/> hint, using only the
	 * IMXMLDataProvider of the document to compute the exit hint.
	 * @param tag the name of the tag to compute the exit hint for
	 */
	public FacelessCompletionProcessor(String tag)
	{
		fTag = tag;
	}

	/**
	 * Tries to compute the hint for exiting an mxml tag. This assumptions are tailored so that
	 * specific work works within MXML, namely:
	 * 1. The content viewer represents an mxml partition
	 * 2. There's no ActionScript info at this position.
	 * Then, simply use the IMXMLDataProvider info to compute (if possible) what tag exit hint to return.
	 * 
	 * If this ITextViewer currently has a '<' at offset-2, a single completion option
	 * is returned. Otherwise just return null
	 */
	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
	{
		// Only documents that also provide the MXML model can yield an exit hint. The check is
		// offset - 2 > 0, so offsets 0, 1 and 2 fall through to null even though offset 2 has a
		// readable char at 0.
		if (viewer.getDocument() instanceof IMXMLDataProvider && offset - 2 > 0)
		{
			try
			{
				// The '<' is expected two characters back because the char just before the cursor
				// is the auto-activation '/', e.g. "</" typed with the cursor at offset 12 puts
				// '<' at 10.
				char before = viewer.getDocument().getChar(offset - 2);
				
				if (before == '<')
				{
					// fTag is the tag name whose closing form is wanted; the calculator decides
					// from the MXML model whether one applies here.
					MxmlExitTagCalculator.ExitHint modelExit = fCalc.computePartitionExitHint((IMXMLDataProvider)viewer.getDocument(), viewer.getDocument(), offset, fTag);
					// An empty hint string means no exit applies, so it is treated like a null
					// result.
					if (modelExit != null && modelExit.fHintStr.length() > 0)
					{
						// The replacement covers from the tag name start up to the cursor, e.g.
						// name start 10, offset 12 gives length 2. The cursor lands after hint
						// plus the appended '>'.
						int cursorAdjustment = 1; // account for the auto-added '>';
						
						// create the standard hint
						ICompletionProposal prop = new FlexCompletionProposal(offset, 
								new StringBuffer(modelExit.fHintStr).append(">").toString(), 
								modelExit.fTagNameStart,
								(offset - modelExit.fTagNameStart), 
								modelExit.fHintStr.length() + cursorAdjustment,
								FlexImageDatabase.get("mxmlTag"), 
								modelExit.fHintStr, null, null);
	
						return new ICompletionProposal[] { prop };
					}
				}
			}
			catch (BadLocationException e)
			{
				// don't care if invalid
			}
		}
		
		// Returning null rather than an empty array signals no proposals to the content assist
		// framework.
		return null;
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset)
	{
		return null;  // not supported
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters()
	{
		// auto show this when pressing '/'
		return new char [] { '/' };
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters()
	{
		return null;
	}

	@Override
	public String getErrorMessage()
	{
		return null; // not supported
	}

	@Override
	public IContextInformationValidator getContextInformationValidator()
	{
		return null; // not supported
	}

}
