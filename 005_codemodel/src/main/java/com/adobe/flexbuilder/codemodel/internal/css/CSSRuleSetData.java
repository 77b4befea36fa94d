package com.adobe.flexbuilder.codemodel.internal.css;

import org.apache.flex.compiler.testing.IAdaptableNode;
import com.adobe.flexbuilder.codemodel.css.ICSSDeclarationData;
import com.adobe.flexbuilder.codemodel.css.ICSSRuleSetData;
import com.adobe.flexbuilder.codemodel.css.ICSSToken;
import com.adobe.flexbuilder.codemodel.internal.parsing.css.CSSToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public class CSSRuleSetData implements IAdaptableNode, ICSSRuleSetData
{
    /**
     * Parses a rule set starting at the selector token. The iterator is left after the closing
     * brace, or on the first token this rule set did not take.
     */
    public CSSRuleSetData(ICSSToken selectorToken, ListIterator<ICSSToken> tokenIterator)
    {
        String name = selectorToken.getText();
        int index = name.indexOf('|');
        // A prefix is recorded only when the '|' has text after it. For example, "s|Button" gives
        // "s", but "s|" gives no prefix.
        if (index != -1 && index + 1 < name.length())
            fPrefix = name.substring(0, index);

        // Get Selectors
        fSelectorToken = selectorToken;
        fEndOffset = fSelectorToken.getEnd();

        fLBraceToken = null;
        fRBraceToken = null;

        fDeclarations = new ArrayList<CSSDeclarationData>();

        // Look for left brace.
        if (tokenIterator.hasNext())
        {
            ICSSToken token = tokenIterator.next();
            // If the next token is not a left brace, it goes back to the stream and the rule set
            // ends at the selector with no declarations.
            if (token.getType() == 2)
            {
                fLBraceToken = token;
                fEndOffset = fLBraceToken.getEnd();
            }
            else
            {
                tokenIterator.previous();
                return;
            }
        }

        // Get declarations.
        boolean done = false;
        while (tokenIterator.hasNext() && !done)
        {
            ICSSToken token = tokenIterator.next();
            switch (token.getType())
            {
                case 3:
                    // The end offset is the brace's start, not its end, so the closing brace lies
                    // outside contains().
                    fEndOffset = token.getStart();
                    done = true;
                    fRBraceToken = token;
                    break;

                case 4:
                    // The declaration reads its own tokens from the shared iterator.
                    CSSDeclarationData declarationData = new CSSDeclarationData(token, tokenIterator);
                    fEndOffset = declarationData.getEnd();
                    fDeclarations.add(declarationData);
                    break;

                default:
                    done = true;
                    fEndOffset = token.getStart();
                    tokenIterator.previous();
                    break;
            }
        }
    }

    /**
     * @return Offset of the start of the rule set.
     */
    @Override
    public int getStart()
    {
        return fSelectorToken.getStart();
    }

    /**
     * @return Offset of the end of the rule set.
     */
    @Override
    public int getEnd()
    {
        return fEndOffset;
    }

    /**
     * @param offset - Offset to check.
     * @return true if the rule set contains the offset.
     */
    @Override
    public boolean contains(int offset)
    {
        return offset >= this.getStart() && offset <= this.getEnd();
    }

    /**
     * @return Name of the selector.
     */
    @Override
    public String getSelector()
    {
        return fSelectorToken != null ? fSelectorToken.getText() : null;
    }

    /**
     * @return Left brace token.
     */
    @Override
    public ICSSToken getLBraceToken()
    {
        return fLBraceToken;
    }

    /**
     * @return Right brace token.
     */
    @Override
    public ICSSToken getRBraceToken()
    {
        return fRBraceToken;
    }

    @Override
    public String getNamespacePrefix()
    {
        return fPrefix != null ? fPrefix : "";
    }

    @Override
    public boolean hasNamespacePrefix()
    {
        // True whenever a prefix was parsed, even when that prefix is an empty string, as in
        // "|Button".
        if (fPrefix != null)
            return true;

        return false;
    }
    
    /**
     * @param offset - Offset to check.
     * @return Declaration data that contains the offset, or the last declaration starting before the offset if it
     *         has no semicolon.
     */
    @Override
    public ICSSDeclarationData findDeclarationContainingOffset(int offset)
    {
        // A declaration that contains the offset wins straight away. Otherwise the last one
        // starting before the offset is kept as a fallback.
        CSSDeclarationData closestDeclaration = null;

        Iterator<CSSDeclarationData> iter = fDeclarations.iterator();
        while (iter.hasNext())
        {
            CSSDeclarationData declarationData = iter.next();
            if (declarationData.contains(offset))
                return declarationData;

            if (declarationData.getStart() < offset)
                closestDeclaration = declarationData;
        }
        
        // found a declaration that started before the offset
        // has no semicolon
        if (closestDeclaration != null && closestDeclaration.getSemicolonToken() == null)
            return closestDeclaration;

        return null;
    }

    @Override
    public IAdaptableNode[] getAdaptableChildren()
    {
        // Slot 0 is the selector token and the declarations follow in order. The cast requires the
        // selector token to be a CSSToken.
        IAdaptableNode[] children = new IAdaptableNode[fDeclarations.size() + 1];
        children[0] = (CSSToken)fSelectorToken;
        for (int i = 0; i < fDeclarations.size(); ++i)
        {
            children[i+1] = fDeclarations.get(i);
        }
        return children;
    }

    @Override
    public String getAdaptableName()
    {
        return new String("CSSRuleSet");
    }

    @Override
    public String getAdaptableAttribute(String key)
    {
        if (key.equals("prefix"))
            return this.getNamespacePrefix();
        else if (key.equals("selector"))
            return this.getSelector();
        else if (key.equals("start"))
            return String.valueOf(this.getStart());
        else if (key.equals("end"))
            return String.valueOf(this.getEnd());

        return null;
    }

    @Override
    public String[] getAdaptableAttributes()
    {
        return new String[] { "prefix",
                              "selector",
                              "start", 
                              "end" };
    }

    /** Token representing the selector. */
    protected ICSSToken fSelectorToken;
    
    /** Optional Namespace prefix */
    private String fPrefix;

    /** Token representing the left brace. */
    protected ICSSToken fLBraceToken;

    /** Array of declarations in this rule set. */
    public ArrayList<CSSDeclarationData> fDeclarations;

    /** Token representing the right brace. */
    protected ICSSToken fRBraceToken;

    /** End offset. */
    protected int fEndOffset;
}
