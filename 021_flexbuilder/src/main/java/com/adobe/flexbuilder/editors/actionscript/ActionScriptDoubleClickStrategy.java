/*
 * Selects the identifier around the caret on a double-click. doubleClicked scans backward from the
 * caret while moveBackward accepts characters, then forward from the caret while moveForward
 * accepts them, and selects the span between. Both helpers drive the shared fState machine
 * (UNKNOWN, IN_IDENTIFIER, IN_START) using the ActionScript identifier analyzer's start and part
 * tests. Each scan ends on a rejected character or an offset outside the document, which resets
 * fState to UNKNOWN, so both scans start from UNKNOWN.
 */
package com.adobe.flexbuilder.editors.actionscript;

import com.adobe.flexbuilder.codemodel.common.CMFactory;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextViewer;

public class ActionScriptDoubleClickStrategy
    implements ITextDoubleClickStrategy
{
    /**
     * Fixed set of states that fState compares by identity; the int passed to the constructor is
     * only visible through state().
     */
    protected static class WordState
    {

        public int state()
        {
            return fState;
        }

        private int fState;
        public static WordState IN_IDENTIFIER = new WordState(1);
        public static WordState IN_START = new WordState(2);
        public static WordState UNKNOWN = new WordState(3);


        private WordState(int state)
        {
            fState = -1;
            fState = state;
        }
    }


    /**
     * Shared by both scans and kept between double-clicks; each scan's final rejection returns it
     * to UNKNOWN.
     */
    private WordState fState;

    public ActionScriptDoubleClickStrategy()
    {
        fState = WordState.UNKNOWN;
    }

    public void doubleClicked(ITextViewer text)
    {
        int position = text.getSelectedRange().x;
        if(position < 0)
            return;
        int offset = position;
        IDocument d = text.getDocument();
        // Worked case, assuming letters are identifier parts and a space is not: in "foo bar" with
        // the caret at 1, offsets 1 and 0 are accepted, and offset -1 fails with
        // BadLocationException.
        do
        {
            if(!moveBackward(d, offset))
                break;
            if(offset < 0)
                break;
            offset--;
        } while(true);
        // offset stops on the first rejected position, so the increment moves it one place
        // forward; in the example it goes from -1 to 0.
        offset++;
        int endOffset;
        // The caret character is examined again, now from UNKNOWN; in the example offsets 1 and 2
        // are accepted and the space at 3 stops the loop, so endOffset is the exclusive end 3 and
        // "foo" is selected.
        for(endOffset = position; moveForward(d, endOffset) && endOffset < d.getLength(); endOffset++);
        // An empty span leaves the current selection unchanged.
        if(offset != endOffset)
            text.setSelectedRange(offset, endOffset - offset);
    }

    /**
     * From UNKNOWN, a part character moves to IN_IDENTIFIER and a start-only character moves to
     * IN_START. IN_IDENTIFIER accepts part characters and switches to IN_START on a start-only
     * character. After that switch, only start characters are accepted. Any other character, or an
     * offset outside the document, resets the state and returns false.
     */
    private boolean moveBackward(IDocument doc, int offset)
    {
        try
        {
            char c = doc.getChar(offset);
            boolean isJavaStart = CMFactory.getASIdentifierAnalyzer().isValidIdentiferStart(c);
            boolean isJavaPart = CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(c);
            if(fState == WordState.IN_IDENTIFIER)
            {
                if(isJavaPart)
                {
                    return true;
                }
                if(isJavaStart)
                {
                    fState = WordState.IN_START;
                    return true;
                }
            } else
            {
                if(fState == WordState.IN_START)
                {
                    if(isJavaStart)
                        return true;
                } else
                if(fState == WordState.UNKNOWN)
                {
                    if(isJavaPart)
                    {
                        fState = WordState.IN_IDENTIFIER;
                        return true;
                    }
                    if(isJavaStart)
                    {
                        fState = WordState.IN_START;
                        return true;
                    }
                }
            }
        }
        catch(BadLocationException badlocationexception) { }
        fState = WordState.UNKNOWN;
        return false;
    }

    /**
     * From UNKNOWN or IN_START, a part character moves to IN_IDENTIFIER and a start-only character
     * moves to or stays in IN_START. IN_IDENTIFIER accepts only part characters. Any other
     * character, or an offset at or past the document end, resets the state and returns false.
     */
    private boolean moveForward(IDocument doc, int offset)
    {
        try
        {
            char c = doc.getChar(offset);
            boolean isJavaPart = CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(c);
            boolean isJavaStart = CMFactory.getASIdentifierAnalyzer().isValidIdentiferStart(c);
            if(fState == WordState.IN_START)
            {
                if(isJavaPart)
                {
                    fState = WordState.IN_IDENTIFIER;
                    return true;
                }
                if(isJavaStart)
                    return true;
            } else
            {
                if(fState == WordState.IN_IDENTIFIER)
                {
                    // A start character that cannot be part of an identifier ends the word once
                    // inside one, so it is left out of the selection.
                    if(isJavaStart && !isJavaPart)
                        return false;
                    if(isJavaPart)
                        return true;
                } else
                if(fState == WordState.UNKNOWN)
                {
                    if(isJavaPart)
                    {
                        fState = WordState.IN_IDENTIFIER;
                        return true;
                    }
                    if(isJavaStart)
                    {
                        fState = WordState.IN_START;
                        return true;
                    }
                }
            }
        }
        catch(BadLocationException badlocationexception) { }
        fState = WordState.UNKNOWN;
        return false;
    }
}
