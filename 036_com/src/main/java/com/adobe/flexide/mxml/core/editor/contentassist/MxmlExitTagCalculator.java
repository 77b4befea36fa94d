package com.adobe.flexide.mxml.core.editor.contentassist;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

class MxmlExitTagCalculator {
                
    /**
     * Regexp that matches a '</' and hopefully the text that follows
     */
    private Pattern fExitPattern =
        Pattern.compile("</((\\w++:)?\\w*$)"); //$NON-NLS-1$

    public MxmlExitTagCalculator() {
        
    }
    
    class ExitHint {
        /**
         * Equals the caret offset minus the length of the partial name already typed.
         */
        public int fTagNameStart; //the offset in the document (including the prefix) where the tag name is
        public String fHintStr; //the replacement string that we want to show
        
        public ExitHint(int tagStart, String displayStr) {
            fTagNameStart = tagStart;
            fHintStr = displayStr;
        }

    }
    
    public ExitHint computePartitionExitHint(
            IMXMLDataProvider mxmlDataProvider, IDocument document,
            int offset, String closingTagName) {
        ExitHint ret = null;
        //check if we have an exit token on the current line before the offset
        try {
            IRegion lineInfo = document.getLineInformationOfOffset(offset);
            
            // Only the current line up to the caret is searched, so a "</" on an earlier line
            // never produces a hint.
            String lineText = document.get(lineInfo.getOffset(),
                    offset - lineInfo.getOffset());
            
            Matcher exitMat = fExitPattern.matcher(lineText);
            
            //now check if it matches
            if (exitMat.find()) {
                int tagNameStart = -1; //the offset in the document (including the prefix) where the tag name is
                
                // Group 1 always takes part in the match, so this branch always runs; an empty
                // group gives a length of 0, which puts the start at the caret.
                if (exitMat.end(1) != -1) {
                    int prefixLen = exitMat.end(1) - exitMat.start(1);
                    tagNameStart = offset - prefixLen;
                } else {
                    tagNameStart = offset;
                }
                
                try {
                    // Any failure while resolving the containing tag returns null instead of a
                    // hint.
                    MXMLOffsetInformation info = new MXMLOffsetInformation(offset, mxmlDataProvider);
                    if (info.getContainingTag() != null) {
                        String openTagName = info.getContainingTag().getName();
                        
                        // If there's a namespace prefix on the open tag, then use
                        // this prefix in the </ hint
                        int colonIndex = openTagName.indexOf(':');
                        String hintStr;
                        if (colonIndex != -1){
                            // Keeps the open tag's prefix including the colon. For example,
                            // "mx:Button" with closing name "Button" gives "mx:Button".
                            hintStr = openTagName.substring(0,colonIndex + 1) + closingTagName;
                        } else {
                            hintStr = closingTagName;
                        }
                        ret = new ExitHint(tagNameStart, hintStr);
                    }
                } catch (Exception e) {
                    //do nothing if there is a problem
                } 
            }
        } catch (BadLocationException e) {
            //do nothing
        }
        // Null when no "</" comes before the caret, no containing tag is found, or the offset is
        // invalid.
        return ret;
    }
}
