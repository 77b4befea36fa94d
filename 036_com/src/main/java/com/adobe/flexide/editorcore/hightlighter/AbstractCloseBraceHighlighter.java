package com.adobe.flexide.editorcore.hightlighter;

import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

/**
 * Finds the partner brace for a typed brace. Subclasses locate the brace pair, and this class
 * picks the exact character to highlight.
 */
public abstract class AbstractCloseBraceHighlighter implements IHighlighter {

    public class BracePair{
        public int start, end;
        
        public BracePair(int start,int end){
            this.start = start;
            this.end = end;
        }
    }
    
    
    /**
     * Invoked when the trigger character occurs in the document.
     * 
     * @param document
     *            the current file's document
     * @param offset
     *            the offset where the trigger occurs
     * @param trigger
     *            the triggering character
     * @return the region of the matching brace to highlight; if there is
     *         nothing to highlight, returns <code>null</code>
     */
    public IRegion run(IFlexDocument document, int offset, char trigger) {
        // first determine if the highlighting request is valid
        if (canHighlight(document, offset, trigger)) {
            // For '}', the offset is passed as it is. For '{', it is moved one past the brace, so
            // the search starts after the opening character.
            BracePair pair = getBracePair(document, trigger == '}' ? offset : offset+1, trigger);
            if (pair!=null){
                try {
                    if (trigger=='}'){
                        // The pair start may sit just after or exactly on the '{', so both
                        // positions are checked. If neither holds a brace, null is returned.
                        if(document.getChar(pair.start-1)=='{')
                            return new Region(pair.start-1,1);
                        else if (document.getChar(pair.start)=='{')
                            return new Region(pair.start,1);
                    }
                    else if (trigger=='{'){
                        // The same tolerance applies at the end: the '}' may be at pair.end or one
                        // past it.
                        if(document.getChar(pair.end)=='}')
                            return new Region(pair.end,1);
                        else if (document.getChar(pair.end+1)=='}')
                            return new Region(pair.end+1,1);
                    }
                } catch (BadLocationException e) {
                    // A pair reaching outside the document highlights nothing and raises no error.
                    return null;
                }
            }
        }

        return null;
    }
    
    public abstract boolean canHighlight(IFlexDocument document,
            int offset, char trigger);
    
    public abstract BracePair getBracePair(IFlexDocument document,
            int offset, char trigger);

    public char[] getTriggerCharacters() {
        return new char[] { '}', '{' };
    }

    /**
     * The trigger offsets are before the trigger character (i.e., a trigger
     * offset of 0 means "immediately before the trigger character at position
     * 0."
     */
    public int getAnchor() {

        // 0 means the offset given to run sits immediately before the trigger character.
        return 0;
    }

}
