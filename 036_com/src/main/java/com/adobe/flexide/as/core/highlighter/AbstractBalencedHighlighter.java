/*
 * Finds the partner of an opening or closing token at a caret offset by rescanning the text of the
 * enclosing scope. run checks the highlight preference and, while holding the code-model lock,
 * takes the node at the offset, widens it through findContainingNode, and tokenizes that node's
 * text. The scan runs forward when the trigger is the opening character and backward otherwise,
 * pairing tokens with a stack. Subclasses supply the characters and token kinds and may adjust the
 * scope and the resulting region. A Region of offset 0 and length 0 means nothing to highlight.
 */
package com.adobe.flexide.as.core.highlighter;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.parsing.IASToken;
import com.adobe.flexbuilder.codemodel.scanner.ScannerFactory;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.hightlighter.IHighlighter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

public abstract class AbstractBalencedHighlighter implements IHighlighter
{
    public int getAnchor()
    {
        return 0;
    }

    public IRegion run(IFlexDocument document, int offset, char triggerCharacter)
    {
        // The "highlightBraces" preference switches off all highlighting of this kind.
        IPreferenceStore preferenceStore = EditorCore.getDefault().getPreferenceStore();

        if (!preferenceStore.getBoolean("highlightBraces"))
        {
            return new Region(0, 0);
        }

        // Holds the shared code-model lock so the file node and its offsets stay fixed during the
        // search.
        synchronized (CMFactory.getLockObject())
        {
            if (document instanceof IASModel)
            {
                try
                {
                    String ctype = document.getContentType(offset);
                    // Content type "as" at the offset gives up unless the character before it is
                    // of type "ag".
                    if (ctype.equals("as") &&
                            !document.getContentType(offset - 1).equals("ag"))
                    {
                        return new Region(0, 0);
                    }
                }
                catch (BadLocationException e)
                {
                    return new Region(0, 0);
                }

                IASModel model = (IASModel)document;
                IASNode base = model.getBaseFileNode();
                ASOffsetInformation offsetInfo = new ASOffsetInformation(offset, base);
                IASNode n = offsetInfo.getContainingNode();

                IASNode scopeNode = findContainingNode(n);

                if (scopeNode != null)
                {
                    try
                    {
                        // Any trigger other than the opening character is treated as a closing one
                        // and starts a backward scan.
                        boolean startWithOpen = triggerCharacter == getOpenToken();
                        Stack<IASToken> tStack = new Stack<IASToken>();
                        // Token offsets are relative to the scope node's start, hence the
                        // scopeNode.getStart() added below.
                        IASToken[] tokens = ScannerFactory.getScanner().getTokens(document.get(scopeNode.getStart(), scopeNode.getEnd()-scopeNode.getStart()));

                        IASToken targetOpenToken = null;

                        if (!startWithOpen)
                        {
                            // Reversing makes closers come first, so they play the opener role in
                            // the stack logic.
                            List<IASToken> list = Arrays.asList(tokens);
                            Collections.reverse(list);
                            tokens = list.toArray(new IASToken[0]);
                        }

                        IASToken.ASTokenKind tokenType1 = startWithOpen ? getOpenTokenKind() : getCloseTokenKind();
                        IASToken.ASTokenKind tokenType2 = startWithOpen ? getCloseTokenKind() : getOpenTokenKind();

                        for (int i = 0; i < tokens.length; ++i)
                        {
                            if (tokens[i].getTokenKind() == tokenType1)
                            {
                                // The token counts as the target when the offset falls on its
                                // first or its last character.
                                int startIndex = tokens[i].getStart()+scopeNode.getStart();
                                if (startIndex == offset ||
                                        (startIndex+tokens[i].getText().length()-1 == offset))
                                    targetOpenToken = tokens[i];

                                // Each token of the first kind is pushed, target or not, so nested
                                // pairs are consumed before the target's partner.
                                tStack.push(tokens[i]);
                            }
                            else if (tokens[i].getTokenKind() == tokenType2)
                            {
                                if (!tStack.empty())
                                {
                                    IASToken peek = tStack.pop();
                                    if (peek == targetOpenToken)
                                    {
                                        // The match is marked as one character at its absolute
                                        // document offset.
                                        Region reg = new Region(tokens[i].getStart()+scopeNode.getStart(),1);
                                        return decorateMatchingRegion(reg, tokenType2);
                                    }
                                }
                            }
                        }

                    }
                    catch (BadLocationException e)
                    {
                        // ignored; no matching region is returned
                    }
                }
            }
        }

        // Reached when the preference allows highlighting but no partner was found, the document
        // is not an IASModel, or no scope node exists.
        return new Region(0, 0);
    }

    /**
     * Returns the node itself when it is scoped, otherwise its nearest scoped ancestor, and null
     * when there is neither or when the input is null.
     */
    protected IASNode findContainingNode(IASNode containingNode)
    {
        IScopedNode scopeNode = null;

        if (containingNode instanceof IScopedNode)
        {
            scopeNode = (IScopedNode) containingNode;
        }
        else if (containingNode != null)
        {
            scopeNode = (IScopedNode) containingNode.getAncestorOfType(IScopedNode.class);
        }
        
        return scopeNode;
    }

    /**
     * Hook for shifting the match; by default the region is returned unchanged.
     */
    protected Region decorateMatchingRegion(Region region, IASToken.ASTokenKind type)
    {
        return region;
    }

    protected abstract IASToken.ASTokenKind getCloseTokenKind();

    protected abstract IASToken.ASTokenKind getOpenTokenKind();

    protected abstract char getCloseToken();

    protected abstract char getOpenToken();
    
    /**
     * Both characters trigger, so highlighting can start from either end of a pair.
     */
    public char[] getTriggerCharacters()
    {
        return new char[] { getCloseToken(), getOpenToken() };
    }
}
