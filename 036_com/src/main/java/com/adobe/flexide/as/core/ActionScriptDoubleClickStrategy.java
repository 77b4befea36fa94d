package com.adobe.flexide.as.core;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.IASLanguageConstants;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.ILiteralNode;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

/**
 * Double-click selection for ActionScript text: inside a string literal it selects a word bounded
 * by delimiter characters, elsewhere an identifier found by a small scan state machine.
 */
public class ActionScriptDoubleClickStrategy implements ITextDoubleClickStrategy
{

    protected static class WordState
    {
        private WordState(int state)
        {
            fState = state;
        }
        
        /** The state value */
        private int fState = -1;
        
        /**
         * Returns the state.
         * @return int
         */
        public int state()
        {
            return fState;
        }
        
        /**
         * Shared state constants, compared by identity in moveBackward and moveForward.
         */
        public static WordState IN_IDENTIFIER = new WordState(1);
        public static WordState IN_START = new WordState(2);
        public static WordState UNKNOWN = new WordState(3);
    }
    
    /**
     * Scan state kept between calls; each scan that stops resets it to UNKNOWN, so the forward
     * scan starts fresh after the backward one.
     */
    private WordState fState = WordState.UNKNOWN;
    
    public void doubleClicked(ITextViewer text)
    {
        int position = text.getSelectedRange().x;
        
        if (position < 0)
        {
            return;
        }
        
        int start = position;
        int end = position;
        
        IDocument document = text.getDocument();
        
        //Check if this is a string and select the contents if it is
        if(document instanceof IASDataProvider)
        {
            // Offset lookups and reads of the literal node are done while holding the code-model
            // lock.
            synchronized(CMFactory.getLockObject())
            {
                ASOffsetInformation info = ((IASDataProvider)document).getOffsetInformation(start);
                if(info!=null && info.getContainingNode() instanceof ILiteralNode)
                {
                    ILiteralNode node = (ILiteralNode)info.getContainingNode();
                    if(node.getLiteralType() == ILiteralNode.LiteralType.STRING)
                    {
                        // The node range includes the quote characters, so the +1 and -1 give the
                        // offsets of the first and last characters of the contents.
                        int nodeStart = node.getStart()+1;
                        int nodeEnd = node.getEnd()-1;
                        // getValue() holds the contents without the quotes, so this is the index of
                        // the character before the click; for a literal starting at 10, contents
                        // start at 11 and a click at 14 gives index 2.
                        int nodeOffset = start - nodeStart - 1;
                        String text2 = node.getValue();
                        if(text2.length() == 0)
                        {
                            return;
                        }
                        
                        //Expand the selection up to the surrounding delimiters within the string
                        if(start==nodeStart)
                        {
                            end = nodeEnd;
                        }
                        else if(end==nodeEnd)
                        {
                            start = nodeStart;
                        }
                        else if(text2.charAt(nodeOffset)==' ')
                        {
                            end = start;
                            boolean found = false;
                            while(end < nodeEnd)
                            {
                                char cend = text2.charAt(nodeOffset+1);
                                if(!this.isSpecialCharacterOrDelimiter(cend))
                                {
                                    nodeOffset++;
                                    end++;
                                }
                                else
                                {
                                    found = true;
                                    break;
                                }
                            }
                            // The loop broke at once on a delimiter right after the space; take
                            // that one delimiter, unless it is another space.
                            if(found && start==end)
                            {
                                if(text2.charAt(nodeOffset+1)!=' ')
                                {
                                    nodeOffset++;
                                    end++;
                                }
                            }
                        }
                        else
                        {
                            //Move backwards 
                            int oldOffset = nodeOffset;
                            // Start moves back while the character before it is a non-delimiter,
                            // so the scan stops on the first character after a delimiter.
                            while(start > nodeStart)
                            {
                                if(!this.isSpecialCharacterOrDelimiter(text2.charAt(nodeOffset)))
                                {
                                    nodeOffset--;
                                    start--;
                                }
                                else
                                {
                                    break;
                                }
                            }
                            
                            //Move forward
                            nodeOffset = oldOffset;
                            while(end < nodeEnd)
                            {
                                char cend = text2.charAt(nodeOffset+1);
                                if(!this.isSpecialCharacterOrDelimiter(cend))
                                {
                                    nodeOffset++;
                                    end++;
                                }
                                else
                                {
                                    break;
                                }
                            }
                        }
                        // An empty range leaves the selection as it was. The literal case returns
                        // here so the identifier scan below does not run.
                        if (start != end)
                            text.setSelectedRange(start, end - start);
                        return;
                    }
                }
            }
        }
        
        // The loop stops on the first character that is not part of the word, or when getChar
        // fails at offset -1, so start is then one before the word and the increment moves it back
        // onto it.
        while (moveBackward(document, start) && (start >= 0))
            --start;
        ++start;

        // End stops on the first character past the word, which makes end - start the word length.
        while (moveForward(document, end) && (end < document.getLength()))
            ++end;

        if (start != end)
            text.setSelectedRange(start, end - start);
    }
    
    /**
     * Checks whether the character at the given offset still belongs to the identifier
     * while scanning backwards, updating the scan state.
     *
     * @param document the document to scan
     * @param offset the offset into the document
     * @return <code>true</code> if the scan may continue backwards, <code>false</code> otherwise.
     */
    private boolean moveBackward(IDocument document, int offset)
    {
        try
        {
            char c = document.getChar(offset);
            boolean isStart = CMFactory.getASIdentifierAnalyzer().isValidIdentiferStart(c);
            boolean isPart = CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(c);
            // Once IN_START, only start characters are accepted going backwards, so the word
            // cannot extend past a run of start-only characters.
            if (fState == WordState.IN_IDENTIFIER) {
                if (isPart) {
                    /* we're in a word and still walking backwards */
                    return true;
                }
                if (isStart) {
                    /* Transition from in word to in word-start */
                    fState = WordState.IN_START;
                    return true;
                }
            } else if (fState == WordState.IN_START) {
                if (isStart) {
                    /* we're in a word and still walking backwards */
                    return true;
                }
            } else if (fState == WordState.UNKNOWN) {
                if (isPart) {
                    /* Found the first character of a word, switch state and keep walking backwards */
                    fState = WordState.IN_IDENTIFIER;
                    return true;
                }
                if (isStart) {
                    fState = WordState.IN_START;
                    return true;
                }
            }
        } catch (BadLocationException e) {
        }
        // Reached for a non-identifier character or an offset outside the document; the reset
        // keeps the next scan independent.
        fState = WordState.UNKNOWN;
        return false;

    }
    

    /**
     * Checks whether the character at the given offset still belongs to the identifier
     * while scanning forwards, updating the scan state.
     *
     * @param document the document to scan
     * @param offset the offset into the document
     * @return <code>true</code> if the scan may continue forwards, <code>false</code> otherwise.
     */
    private boolean moveForward(IDocument document, int offset)
    {
        try 
        {
            char c = document.getChar(offset);
            boolean isPart = CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(c);
            boolean isStart = CMFactory.getASIdentifierAnalyzer().isValidIdentiferStart(c);

            if (fState == WordState.IN_START) {
                if (isPart) {
                    /* Transition from an identifier start to a part .. keep walking */
                    fState = WordState.IN_IDENTIFIER;
                    return true;
                }
                else if (isStart) {
                    /* Still in the start */
                    return true;
                }
            }
            else if (fState == WordState.IN_IDENTIFIER) 
            {
                // A start-only character after part characters ends the word.
                if (isStart && !isPart) {
                    /* We went from a part to a start .. get out */
                    return false;
                }
                if (isPart) {
                    /* Still in identifier part, keep walking */
                    return true;
                }
            }
            else if (fState == WordState.UNKNOWN) {
                if (isPart) {
                    fState = WordState.IN_IDENTIFIER;
                    return true;
                }
                if (isStart) {
                    fState = WordState.IN_START;
                    return true;
                }
            }
            
        } catch (BadLocationException e) {
        }
        
        //Not an identifier character or bad location: set state to unknown and bail
        fState = WordState.UNKNOWN;
        return false;
    }
    
    /**
     * Characters that end a word inside a string literal; everything else, including letters,
     * digits and underscore, is part of the word.
     */
    private boolean isSpecialCharacterOrDelimiter(char c)
    {
        switch(c)
        {
            case ' ':
            case ':':
            case '&':
            case '|':
            case '+':
            case '-':
            case '*':
            case '/':
            case '!':
            case '=':
            case '(':
            case ')':
            case '[':
            case ']':
            case '"':
            case '\'':
            case '`':
            case '?':
            case '<':
            case '>':
            case '@':
            case ';':
            case '.':
            case ',':
            case '{':
            case '}':
            case '\\':
            case '#':
            case '$':
            case '%':
            case '^':
            case '~':
                return true;
        }
        return false;
    }

}
