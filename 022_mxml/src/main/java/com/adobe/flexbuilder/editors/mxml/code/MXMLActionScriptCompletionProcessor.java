package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagData;
import com.adobe.flexbuilder.editors.actionscript.ASType;
import com.adobe.flexbuilder.editors.actionscript.contentassist.ActionScriptCompletionProcessor;
import com.adobe.flexbuilder.editors.actionscript.contentassist.ActionScriptCompletionProposal;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Content assist processor for ActionScript within MXML. By default, behaves exactly like the 
 * AS content assist processor. However, there's a section within the code where it could potentially
 * add or suggest content that isn't exactly what is expected in standard ActionScript. Namely
 * inserting CDATA and script elements. 
 *
 */
public class MXMLActionScriptCompletionProcessor extends ActionScriptCompletionProcessor
{
	protected MxmlExitTagCalculator fExitCalculator = new MxmlExitTagCalculator();
	
	/**
	 * Matches "<!" followed by word characters or '[' running to the end of the typed line text,
	 * e.g. "<![CD" when CDATA is partly typed.
	 */
	private static final Pattern cdataPattern = Pattern.compile("<![\\w\\[]*$");
	private static final String cdataStartStr = "<![CDATA[";
	private static final String cdataEndStr = "]]>";
	private static final String gtStr = ">";
	private static final String scriptStr = "Script";
	private static final String emptyStr = "";
	
	/**
	 * Builds a single completion proposal and adapts it for display at the given
	 * replacement offset.
	 * 
	 * All arguments should mostly map to the values passed into underlying completion proposal creation
	 * 
	 * @param proposedCompletion a preformatted string which will be inserted if the hint is selected
	 * @param proposedOffset the offset where the replaced text starts
	 * @param trailingStr text appended after the completion
	 * @param cursorAdjustment 
	 * @return a single-element proposal array
	 */
	private ICompletionProposal[] buildSingleMXMLHint(String proposedCompletion, 
			int proposedOffset, 
			String trailingStr,
			int cursorAdjustment, 
			ITextViewer viewer, 
			int offset)
	{
		// create the standard hint
		ICompletionProposal[] proposals = new ICompletionProposal[1];
		
		proposals[0] =  new ActionScriptCompletionProposal(null, proposedCompletion, proposedCompletion, 
				 FlexImageDatabase.get("mxmlTag"), ASType.OTHER);
		
		adaptProposalForDisplay(proposals[0], offset, proposedOffset, cursorAdjustment, emptyStr, trailingStr);
		
		return proposals;
	}

	/**
	 * Actual content assist hook for AS within MXML. Will return a single completion proposal, a (this is important)
	 * pre-formatted <code><![CDATA[</code> block, or the standard <code><script></code> block if its within the 
	 * generic MXML partition.
	 */
	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
	{
		int cursorAdjustment = 0;
		int proposedOffset = offset;
		
		try
		{
			// get full line text
			IRegion region = viewer.getDocument().getLineInformationOfOffset(offset);
			// Only the line text up to the cursor is examined, so text after the cursor never
			// affects the CDATA match.
			String fullLineText = viewer.getDocument().get(region.getOffset(), offset - region.getOffset());

			if (viewer.getDocument() instanceof IMXMLDataProvider)
			{
				// need a scanner that understands CDATA *within the MXML doc.*
				// if not within CDATA, we could still be in generic MXML tag
				NonBalancedCDATAScanner scan = new NonBalancedCDATAScanner(viewer.getDocument());
				// Outside a CDATA block the offset may still close a Script tag; inside one only
				// the CDATA or ActionScript proposals apply.
				if (!scan.offsetIsWithinCData(offset))
				{
					/**
					 *  if we're not within a CDATA block, hook the specific case of the MXML editor
					 *  handle case where its faceless. That is, an <mx:Script/> is being addd this way
					 */	
					MxmlExitTagCalculator.ExitHint modelExit = fExitCalculator.computePartitionExitHint((IMXMLDataProvider)viewer.getDocument(), viewer.getDocument(), offset, scriptStr);
					if (modelExit != null && modelExit.fHintStr.length() > 0)
					{
						// Cursor moves one past the hint to step over the appended '>'.
						cursorAdjustment = 1;
						return buildSingleMXMLHint(modelExit.fHintStr, modelExit.fTagNameStart, gtStr, cursorAdjustment, viewer, offset);
					}
				}
				
				Matcher match = cdataPattern.matcher(fullLineText);
				if (match.find())
				{
					// create the standard hint
					proposedOffset = match.end() != -1 ? 
							offset - (match.end() - match.start()) : 
								offset;
							
					// The closing "]]>" is added after the inserted start marker; cursorAdjustment
					// is 0 here.
					ICompletionProposal[] proposals = buildSingleMXMLHint(cdataStartStr, proposedOffset, cdataEndStr, cursorAdjustment, viewer, offset);
					return proposals;
				}
			}
		}
		catch (Exception e)
		{
			// ignore invalid ranges
		}
	
		
		return super.computeCompletionProposals(viewer, offset);
	}    
	
	/**
	 * Override here to account for automatically typing of different MXML CDATA blocks
	 */
	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		
		char[] vals = super.getCompletionProposalAutoActivationCharacters();
		// The two MXML triggers come first, followed by every inherited character in its original
		// order.
		char[] retVal = new char[vals.length + 2];
		
		/* '/' is added for any kind of alpha '</' exit scenario within the cdata. IE </cdata>
		 */
		retVal[0] = '!'; retVal[1] = '/';
		
		for (int i = 2; i < retVal.length; i++)
		{
			retVal[i] = vals[i-2];
		}	
		
		return retVal;
	}
	
	/**
	 * Simple scanner for use when the ITextViewer is an IMXMLDataProvider. This is needed so that we can
	 * search for open/closed CDATA block *within* the MXML.
	 *
	 */
	protected class NonBalancedCDATAScanner 
	{
		private Pattern start; 
		private Pattern end;
		private IDocument document;
		
		public NonBalancedCDATAScanner(IDocument document){
			start = Pattern.compile("<!\\[CDATA\\["); 
			end = Pattern.compile("\\]\\]>"); 
			this.document = document; 
		}
		
		public boolean offsetIsWithinCData(int offsetToTest) 
		{
			if (document instanceof IMXMLDataProvider){
				MXMLOffsetInformation info = new MXMLOffsetInformation(offsetToTest, (IMXMLDataProvider)document);
				MXMLTagData tag = info.getContainingTag();
				
				if (tag != null){
					try	{
						int i = 0;
						// The search window runs from the end of the containing open tag to its
						// matching end tag, or to one before the document end if none matches.
						int currentStart = tag.getEnd();
						int currentEnd = document.getLength() -1; 
						
						// update start/end to be within the <tag>* bounds
						MXMLTagData data = tag.findMatchingEndTag(); 
						if (data != null) 
							currentEnd = data.getStart(); 
						
						String text = document.get(currentStart, currentEnd - currentStart); 
						
						Matcher startMatcher = start.matcher(text);
						
						//scan Start
						while(startMatcher.find(i)){
							// test this offset to see if its within a cdata.
							if (currentStart + startMatcher.end() < offsetToTest){
								Matcher endMatcher2 = end.matcher(text);
								if (endMatcher2.find(startMatcher.end()))
								{
									// Positions in text are relative, so currentStart is added
									// back to compare with document offsets.
									if(endMatcher2.start()  + currentStart > offsetToTest){
										return true; 
									}
								}
							}
							
							/* If the Cdata block wasn't within the range of the offset, then 
							 * advance the counter to the next new point in the text. 
							 */ 
							i = startMatcher.end();
						} 
					}
					catch (BadLocationException e)
					{
						// An out-of-range window is treated as not within CDATA.
						return false;
					}
				}
			}
			// No containing tag, or a document without the MXML model, always means not within
			// CDATA.
			return false;
		}	
	}
}
