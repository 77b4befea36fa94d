/*
 * Content assist for CSS inside MXML. Right after a '/', it proposes the closing tag of the
 * enclosing Style block; otherwise it defers to the CSS processor. It also puts ':' ahead of the
 * parent's auto-activation characters.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.editors.common.editor.FlexCompletionProposal;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.css.CSSCompletionProcessor;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class MXMLCSSCompletionProcessor extends CSSCompletionProcessor
{
	/**
	 * Computes the exit tag associated with the open tag we're looking for.<p><p>
	 * */
	private MxmlExitTagCalculator fCalc = new MxmlExitTagCalculator();
	
	
	/**
	 * @see CSSCompletionProcessor#computeCompletionProposals(ITextViewer, int)
	 * */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
	{
		try
		{
			// At offset 0 this reads index -1 and throws BadLocationException, which the catch
			// turns into ordinary CSS proposals.
			char triggerChar = viewer.getDocument().getChar(offset - 1);
			if (triggerChar != '/' || !(viewer.getDocument() instanceof IMXMLDataProvider))
				return super.computeCompletionProposals(viewer, offset);
		
			MxmlExitTagCalculator.ExitHint cssExit = fCalc.computePartitionExitHint((IMXMLDataProvider)viewer.getDocument(), viewer.getDocument(), offset, "Style");
			// After a '/' with no missing Style end tag, the result is null rather than CSS
			// proposals.
			if (cssExit == null || cssExit.fHintStr.length() <= 0)
				return null;
			
			int cursorAdjustment = 1; //the number of chars beyond the hint str TO THE RIGHT (the trailing '>')
			// The length given is the text typed since the tag name began, e.g. fTagNameStart 40
			// at offset 42 gives 2. The cursor value counts the hint plus the appended '>'.
			ICompletionProposal prop = new FlexCompletionProposal(offset,
				new StringBuffer(cssExit.fHintStr).append(">").toString(),
				cssExit.fTagNameStart,
				offset - cssExit.fTagNameStart,
				cssExit.fHintStr.length() + cursorAdjustment,
				FlexImageDatabase.get("mxmlTag"), //icon
				cssExit.fHintStr,
				null, null
			);
			
			return new ICompletionProposal[] { prop };
		}
		catch (BadLocationException ble)
		{
			return super.computeCompletionProposals(viewer, offset);
		}
	}
	
	
	/**
	 * @see CSSCompletionProcessor#getCompletionProposalAutoActivationCharacters()
	 * */
	public char[] getCompletionProposalAutoActivationCharacters()
	{
		char[] vals = super.getCompletionProposalAutoActivationCharacters();
		// The array is one longer: ':' goes first and the parent's characters shift right by one,
		// e.g. a parent of {'.'} gives {':', '.'}.
		char[] retVal = new char[vals.length + 1];
		
		retVal[0] = ':';
		for (int i = 1; i < retVal.length; ++i)
			retVal[i] = vals[i - 1];
		
		return retVal;
	}
}
