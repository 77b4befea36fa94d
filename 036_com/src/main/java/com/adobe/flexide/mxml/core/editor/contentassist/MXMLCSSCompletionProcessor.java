/*
 * Adds MXML behaviour to CSS content assist inside a style block. When the character before the
 * cursor is '/' in an MXML document, it asks MxmlExitTagCalculator for a closing-tag hint for
 * "Style" and offers only that hint. In all other cases it defers to the CSS processor. It also
 * puts ':' ahead of the inherited auto-activation characters.
 */
package com.adobe.flexide.mxml.core.editor.contentassist;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexide.css.core.code.CSSCompletionProcessor;
import com.adobe.flexide.editorcore.contentassist.FlexCompletionProposal;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Content assist processor for MXML CSS/Style block
 *  
 */
public class MXMLCSSCompletionProcessor extends CSSCompletionProcessor
{
    // Add special content assist that calculation exit tag for mxml elements
    private MxmlExitTagCalculator fCalc = new MxmlExitTagCalculator();

    /* (non-Javadoc)
     * @see com.adobe.flexide.css.core.code.CSSCompletionProcessor#computeCompletionProposals(org.eclipse.jface.text.ITextViewer, int)
     */
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
    {
        // At offset 0, getChar(-1) throws BadLocationException. The catch below swallows it, and
        // control falls through to the plain CSS proposals.
        try
        {
            // Add the exit tag for the Style element
            char ch = viewer.getDocument().getChar(offset - 1);
            
            if (ch == '/')
            {
                // Outside an MXML document, a '/' gets only the ordinary CSS proposals.
                if (viewer.getDocument() instanceof IMXMLDataProvider)
                {
                    ICompletionProposal prop;
                    ICompletionProposal[] result;
                    // The extra 1 accounts for the '>' appended to the hint, so the cursor lands
                    // after it.
                    int adjustCursor = 1;
                    
                    MxmlExitTagCalculator.ExitHint cssExit = fCalc.computePartitionExitHint((IMXMLDataProvider)viewer.getDocument(), 
                            viewer.getDocument(), offset, "Style");
                    
                    if ((cssExit != null) && (cssExit.fHintStr.length() > 0))
                    {
                        // The replaced region runs from the hint's tag-name start up to the
                        // cursor. The cursor value is the hint length plus adjustCursor, so an
                        // 8-character hint gives 9.
                        prop = new FlexCompletionProposal(offset, 
                                new StringBuilder(cssExit.fHintStr).append(">").toString(), 
                                cssExit.fTagNameStart, offset - cssExit.fTagNameStart, cssExit.fHintStr.length() + adjustCursor, 
                                FlexImageDatabase.get("mxmlTag"), cssExit.fHintStr, null, null);
                        
                        result = new ICompletionProposal[1];
                        result[0] = prop;
                        
                        return result;
                    }
                    // After a '/' in an MXML document with no usable hint, no CSS proposals are
                    // offered either.
                    return null;
                }
            }
        }
        catch (BadLocationException e)
        {
            
        }
        
        // Reached when the preceding character is not '/', when the document is not MXML, or after
        // a BadLocationException.
        return super.computeCompletionProposals(viewer, offset);
    }

    /* (non-Javadoc)
     * @see com.adobe.flexide.css.core.code.CSSCompletionProcessor#getCompletionProposalAutoActivationCharacters
     */
    public char[] getCompletionProposalAutoActivationCharacters()
    {
        char[] vals = super.getCompletionProposalAutoActivationCharacters();
        // The array is one longer than the inherited one. ':' goes in slot 0 and the inherited
        // characters follow in their original order, so two inherited characters yield an array of
        // three.
        char[] retVal = new char[vals.length + 1];
        
        retVal[0] = ':';
        for (int i = 1; i < retVal.length; i++)
            retVal[i] = vals[i - 1];
                    
        return retVal;
    }
}
