package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagData;
import com.adobe.flexbuilder.editors.actionscript.contentassist.ASHintType;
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

public class MXMLActionScriptCompletionProcessor extends ActionScriptCompletionProcessor
{
	/**
	 * The thing that find out which trail tags are missing.<p><p>
	 * */
	protected MxmlExitTagCalculator fExitCalculator = new MxmlExitTagCalculator();

	/**
	 * Matches a partial CDATA opener at the end of the line text, for example "<![CD" or just
	 * "<!".
	 */
	private static final Pattern cdataPattern = Pattern.compile("<![\\w\\[]*$");
	private static final String cdataStartStr = "<![CDATA[";
	private static final String cdataEndStr = "]]>";
	
	private static final String gtStr = ">";
	private static final String scriptStr = "Script";
	private static final String emptyStr = "";
	
	
	/**
	 * Given a replacement string, replacement and cursor offsets, and the text that needs to be
	 * inserted behind the cursor, build a completion proposal that inserts the given replacement
	 * string, cursor at the given replacement offset,<p><p>
	 * @param replacementStr What to replace with.
	 * @param replacementOffset The new cursor position.
	 * @param trailingStr The string that should be placed behind the cursor.
	 * @param cursorAdjustment The relative adjustment to the right-offset from the replacement.
	 * @param viewer The view this request is being fulfilled for.
	 * @param offset The offset that this call is being fulfilled for.
	 * @return The proposal.
	 * */
	private ICompletionProposal[] buildSingleMXMLHint(String replacementStr, int replacementOffset, String trailingStr, int cursorAdjustment, ITextViewer viewer, int offset)
	{
		ICompletionProposal[] proposals = new ICompletionProposal[] { new ActionScriptCompletionProposal(replacementStr, replacementStr, FlexImageDatabase.get("mxmlTag"), ASHintType.OTHER) } ;
		adaptProposalForDisplay(proposals[0], offset, replacementOffset, cursorAdjustment, emptyStr, trailingStr);
		return proposals;
	}
	
	
	/**
	 * @see com.adobe.flexbuilder.editors.actionscript.contentassist.ActionScriptCompletionProcessor#computeCompletionProposals(ITextViewer, int)
	 * */
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
	{
		NonBalancedCDATAScanner cdataScanner;
		Matcher cdataMat;
		String lineText;
		IRegion lineInfo;
		MxmlExitTagCalculator.ExitHint scriptExit;
		
		try
		{
			// Do the script thing if need be....
			lineInfo = viewer.getDocument().getLineInformationOfOffset(offset);
			// Holds only the text from the start of the line up to the cursor, so the pattern
			// anchor $ falls at the cursor.
			lineText = viewer.getDocument().get(lineInfo.getOffset(), offset - lineInfo.getOffset());
			
			if (viewer.getDocument() instanceof IMXMLDataProvider)
			{
				cdataScanner = new NonBalancedCDATAScanner(viewer.getDocument());
				// An end-Script hint is never offered inside a CDATA block, because "</" there is
				// script text.
				if (!cdataScanner.offsetIsWithinCData(offset))
				{
					scriptExit = fExitCalculator.computePartitionExitHint((IMXMLDataProvider)viewer.getDocument(), viewer.getDocument(), offset, scriptStr);
					if (scriptExit != null && scriptExit.fHintStr.length() > 0)
					     return buildSingleMXMLHint(scriptExit.fHintStr, scriptExit.fTagNameStart, gtStr, 1, viewer, offset);
				}

				// Do the cdata thing
				cdataMat = cdataPattern.matcher(lineText);
				if (cdataMat.find())
					return buildSingleMXMLHint(cdataStartStr, (cdataMat.end() != -1 ? (offset - (cdataMat.end() - cdataMat.start())) : offset), cdataEndStr, 0, viewer, offset);
			}
		}
		catch (Exception e)
		{
			// Doesn't matter.
		}
		
		// When no MXML-specific hint applies, or any step throws, the ordinary ActionScript
		// proposals are used.
		return super.computeCompletionProposals(viewer, offset);
	}
	
	
	public char[] getCompletionProposalAutoActivationCharacters()
	{
		char[] vals = super.getCompletionProposalAutoActivationCharacters();
		// Adds '!' and '/' in front of the inherited characters, for CDATA openers and end tags.
		char[] retVal = new char[vals.length + 2];
		
		retVal[0] = '!';
		retVal[1] = '/';
		for (int i = 2; i < retVal.length; ++i)
			retVal[i] = vals[i - 2];
		
		return retVal;
	}
	
	/**
	 * The scanner/matcher pair used to test whether the current offset lies within a
	 * CDATA block or not.<p><p>
	 * */
	protected class NonBalancedCDATAScanner
	{
		/**
		 * The start pattern.<p><p>
		 * */
		private Pattern start = Pattern.compile("<!\\[CDATA\\[");
		
		/**
		 * The end pattern.<p><p>
		 * */
		private Pattern end = Pattern.compile("\\]\\]>");
		
		/**
		 * The document we test for "unbalanced" cdata blocks in.<p><p>
		 * */
		private IDocument document;
		
		/**
		 * A no-nonsense constructor.<p><p>
		 * */
		public NonBalancedCDATAScanner(IDocument document)
		{
			this.document = document;
		}
		
		/**
		 * We assume we're not within a CDATA block unless the offset is within a tag.
		 * We loop through the text enclosed by that tag (up to its matching end tag, or the
		 * end of the document) looking for CDATA starts before our offset; for each, we find
		 * the earliest end after it. We're inside the cdata block if that end is farther away
		 * than our offset.
		 * */
		public boolean offsetIsWithinCData(int offset)
		{
			if (!(document instanceof IMXMLDataProvider))
				return false;
			
			IMXMLDataProvider dataP = (IMXMLDataProvider)document;
			MXMLOffsetInformation info = new MXMLOffsetInformation(offset, dataP);
            MXMLTagData tag = info.getContainingTag();
            String content;
            Matcher startMatcher;
            Matcher matcher;
            
            if (tag == null)
            	return false;
            
            try
            {
                int startOffset = tag.getEnd();
                // Without a matching end tag the scan stops one character before the end of the
                // document.
                int stopOffset = document.getLength() - 1;
                MXMLTagData t = tag.findMatchingEndTag();
                if (t != null)
                    stopOffset = t.getStart();
    			content = document.get(startOffset, stopOffset - startOffset);
    			startMatcher = start.matcher(content);
    			
                // Each CDATA start that opens before offset is checked; only its first "]]>"
                // afterwards decides whether offset lies inside.
                for (int pos = 0; startMatcher.find(pos); pos = startMatcher.end())
                {
                	if (startOffset + startMatcher.end() < offset)
                	{
                		matcher = end.matcher(content);
                		// A start that has no end at all does not count as containing the offset.
                		if (matcher.find(startMatcher.end()) && matcher.start() + startOffset > offset)
                			return true;
                	}
                }
                return false;
            }
            catch (BadLocationException ble)
            {
                // Doesn't matter.
            }
            
            return false;
		}
	}
}
