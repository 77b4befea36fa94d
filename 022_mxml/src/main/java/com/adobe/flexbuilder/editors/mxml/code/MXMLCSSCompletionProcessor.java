package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.editors.common.editor.FlexCompletionProposal;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.css.code.CSSCompletionProcessor;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class MXMLCSSCompletionProcessor extends CSSCompletionProcessor
{
	private MxmlExitTagCalculator fCalc = new MxmlExitTagCalculator();
	
	/**
	 * Tries to compute the hint for exiting an mxml Style tag. This applies when:
	 * 1. The document is an IMXMLDataProvider
	 * 2. The character before the offset is '/'.
	 * Then, simply use the IMXMLDataProvider info to compute (if possible) what tag exit hint to return.
	 */
	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) 
	{
		try
		{
			// Offset 0 makes getChar(-1) throw, which lands in the catch and falls back to the
			// plain CSS proposals.
			char before = viewer.getDocument().getChar(offset-1);
		
			// Once '/' is typed in an MXML document, this method never falls back to the CSS
			// proposals: it returns either the Style exit hint or null.
			if (before == '/' &&
					viewer.getDocument() instanceof IMXMLDataProvider)
			{
				MxmlExitTagCalculator.ExitHint modelExit = fCalc.computePartitionExitHint((IMXMLDataProvider)viewer.getDocument(), viewer.getDocument(), offset, "Style");
				if (modelExit != null && modelExit.fHintStr.length() > 0)
				{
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
				return null;
			}
		}
		catch (BadLocationException e)
		{
			// don't care if invalid
		}

		return super.computeCompletionProposals(viewer, offset);
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() 
	{
		char[] vals = super.getCompletionProposalAutoActivationCharacters();
		// ':' is put first, ahead of the inherited CSS triggers. '/' is not added here, so the
		// exit hint only appears on explicit invocation unless the superclass already triggers on
		// it.
		char[] retVal = new char[vals.length + 1];

		retVal[0] = ':'; 
	
		for (int i = 1; i < retVal.length; i++)
		{
			retVal[i] = vals[i-1];
		}	
		
		return retVal;
	}

}
