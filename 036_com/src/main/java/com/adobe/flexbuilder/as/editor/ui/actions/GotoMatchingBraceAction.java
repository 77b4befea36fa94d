/*
 * Moves the caret from a bracket to its partner. The bracket may be a brace, a parenthesis, a
 * square bracket or an angle bracket. run looks at the character just before the caret and then
 * the one at the caret. The first bracket it finds picks a highlighter and the closing character
 * of that pair. That highlighter is asked for the matching region, first from the offset before
 * the caret and then from the caret itself.
 */
package com.adobe.flexbuilder.as.editor.ui.actions;

import com.adobe.flexide.as.core.highlighter.BraceHighlighter;
import com.adobe.flexide.as.core.highlighter.BracketHighlighter;
import com.adobe.flexide.as.core.highlighter.ParenHighlighter;
import com.adobe.flexide.as.core.highlighter.VectorHighlighter;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.hightlighter.IHighlighter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.widgets.Event;

/**
 * The cursor in on an opening/closing brace. Performing the action will move
 * the cursor to the matching opening/closing brace.
 */
public class GotoMatchingBraceAction extends Action {

    /**
     * Default constructor.
     */
    public GotoMatchingBraceAction() {
    }

    /**
     * Validates if the contentType matches what we are interested in.
     * 
     * @param contentType
     *            content type to validate
     * @return true if the contentType is correct
     */
    protected boolean isValidContentType(String contentType) {
        // Subclasses can override this to accept other partition types. run checks it against the
        // partitions on both sides of the caret.
        return contentType.equals("ag"); //$NON-NLS-1$
    }

    /**
     * Get the default highlighter.
     * 
     * @return The highlighter.
     */
    protected IHighlighter getHighlighter() {
        return new BracketHighlighter();
    }

    /**
     * Run the action
     */
    public void run() {
        IFlexEditor editor = EditorUtility.getActiveEditor();

        if (editor != null) {
            IHighlighter highlighter = null;
            char matchChar = 0;
            // The caret offset lies between characters, so offset-1 is the character before the
            // caret and offset is the character after it.
            int cursorOffset = editor.getInsertionPointOffset();
            IFlexDocument document = editor.getCurrentActiveDocument();

            try {
                // With the caret at offset 0, offset-1 is invalid, so getPartition throws a
                // BadLocationException. It is caught below and the action does nothing.
                if (isValidContentType(document.getPartition(
                        cursorOffset - 1).getType())
                        || (isValidContentType(document
                                .getPartition(cursorOffset).getType()))) {
                    // i = -1 checks the character before the caret and i = 0 the one after it. If
                    // both are brackets, the one before the caret wins. For "}(" with the caret
                    // between them, '}' picks BracketHighlighter.
                    for (int i = -1; i < 1; i++) {
                        char c = document.getChar(cursorOffset + i);

                        switch (c) {
                        case '{':
                        case '}':
                            highlighter = new BracketHighlighter();
                            matchChar = '}';
                        	break;
                        case '(':
                        case ')':
                            highlighter = new ParenHighlighter();
                            matchChar = ')';
                        	break;
                        case '[':
                        case ']':
                            highlighter = new BraceHighlighter();
                            matchChar = ']';
                        	break;
                        case '<':
                        case '>':
                            highlighter = new VectorHighlighter();
                            matchChar = '>';
                        	break;
                        }
                        
                        // Stop at the first bracket found so that a bracket after the caret cannot
                        // replace it.
                        if (highlighter != null) {
                        	break;
                        }
                    }
                } else {
                    return;
                }

                // No bracket on either side of the caret, so there is nothing to match.
                if (highlighter == null) {
                    return;
                }

                // The first try always starts from the character before the caret, even when the
                // bracket was found after it.
                IRegion region = highlighter.run(document, cursorOffset - 1,
                        document.getChar(cursorOffset - 1));

                // An empty or null region means no match from the left character, so the
                // caret-side attempt below is tried instead.
                if (region != null && region.getLength() > 0) {
                    // If the region starts on the pair's closing character, the caret goes one
                    // past it; otherwise it goes to the region's start.
                    if (document.getChar(region.getOffset()) == matchChar) {
                        // we are on the opening brace. selectandReveal will be
                        // nice enough to move us after the
                        // opening brace
                        editor.selectAndRevealInCodeView(region.getOffset() + 1,
                                0);
                    } else {
                        editor.selectAndRevealInCodeView(region.getOffset(), 0);
                    }
                    return;
                }

                // Second try from the character at the caret. Here only a null region is rejected,
                // and a zero-length region is still used.
                region = highlighter.run(document, cursorOffset, document
                        .getChar(cursorOffset));

                if (region != null) {

                    // Same placement rule as above: one past the region's start when that
                    // character is the closing one of the pair.
                    if (document.getChar(region.getOffset()) == matchChar) {
                        editor.selectAndRevealInCodeView(region.getOffset() + 1,
                                0);
                    } else {
                        editor.selectAndRevealInCodeView(region.getOffset(), 0);
                    }
                }

            } catch (BadLocationException e) {
            }
        }
    }

    /**
     * Execute the action with an event.
     * 
     * @see Action#runWithEvent(Event)
     */
    public void runWithEvent(Event event) {
        run();
    }

}
