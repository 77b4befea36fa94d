package com.adobe.flexide.mxml.core.editor.contentassist;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexide.editorcore.contentassist.FlexCompletionProposal;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * A completion proposal processor for the default (virtual) partition, which is a "fake" MXML partition.
 * Typically, the user has not yet typed any portion of the partition, such as "<" in MXML.  However,
 * based on intent we know that the document is at least an MXML document, and we want to help the 
 * user with MXML code completion.
 * 
 */
public class FacelessCompletionProcessor implements IContentAssistProcessor
{
    /**
     * One calculator per processor, reused on every request.
     */
    private MxmlExitTagCalculator fCalc = new MxmlExitTagCalculator();
    
    // The partition type (or "tag") that we want to provide a completion hint for 
    private String fTag;
    
    public FacelessCompletionProcessor(String tagName)
    {
        fTag = tagName;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeCompletionProposals(org.eclipse.jface.text.ITextViewer, int)
     */
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
    {
    	// We only do anything in an MXML document
        if ((viewer.getDocument() instanceof IMXMLDataProvider) && ((offset - 2) > 0))
        {
            // The check above requires offset >= 3, so offset - 2 is a valid index. At offset 2, a
            // document that starts with "</" gets no proposal.
            try
            {
                // The character at offset - 2 should be a "<"
                char before = viewer.getDocument().getChar(offset - 2);
                // Only offset - 2 is checked for '<'; the character at offset - 1 is not looked
                // at.
                if (before != '<')
                {
                    // Unexpected direction in which to go
                    return null;
                }
                
                // Build a closing tag hint for the partition
                MxmlExitTagCalculator.ExitHint modelExit = fCalc.computePartitionExitHint((IMXMLDataProvider)viewer.getDocument(), 
                       viewer.getDocument(), offset, fTag);
                
                // A null or empty hint means there is no closing tag to offer, and the method
                // returns null.
                if ((modelExit != null) && (modelExit.fHintStr.length() > 0))
                {
                    ICompletionProposal[] result;
                    ICompletionProposal prop;
                    // The 1 accounts for the '>' appended to the hint. For a hint "fx:Style" (8
                    // chars), "fx:Style>" is inserted and the cursor position is 9.
                    int adjustCursor = 1;
                    
                    // Text from fTagNameStart up to offset is what the user already typed of the
                    // name. Its length is offset - fTagNameStart.
                    prop = new FlexCompletionProposal(offset, 
                            new StringBuilder(modelExit.fHintStr).append(">").toString(), 
                            modelExit.fTagNameStart, offset - modelExit.fTagNameStart, modelExit.fHintStr.length() + adjustCursor, 
                            FlexImageDatabase.get("mxmlTag"), modelExit.fHintStr, null, null);
                    
                    result = new ICompletionProposal[1];
                    result[0] = prop;
                    
                    return result;
                }
            }
            catch (BadLocationException e)
            {
                
            }
        }
        
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#computeContextInformation(org.eclipse.jface.text.ITextViewer, int)
     */
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset)
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getCompletionProposalAutoActivationCharacters()
     */
    public char[] getCompletionProposalAutoActivationCharacters()
    {
        // '/' triggers assist, which matches the "</" this processor expects before the cursor.
        return new char[] { '/' };
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationAutoActivationCharacters()
     */
    public char[] getContextInformationAutoActivationCharacters()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getErrorMessage()
     */
    public String getErrorMessage()
    {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.IContentAssistProcessor#getContextInformationValidator()
     */
    public IContextInformationValidator getContextInformationValidator()
    {
        return null;
    }
}
