/*
 * Matches the angle brackets of typed collection types by using the typed-collection token kinds
 * in the inherited token search. It widens the searched text to the outermost typed expression and
 * moves a matched opening token's mark one character right.
 */
package com.adobe.flexide.as.core.highlighter;

import org.apache.flex.compiler.parsing.IASToken;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.ITypedExpressionNode;

import org.eclipse.jface.text.Region;

public class VectorHighlighter extends AbstractBalencedHighlighter
{

    @Override
    protected char getCloseToken()
    {
        return '>';
    }

    @Override
    protected IASToken.ASTokenKind getCloseTokenKind()
    {
        return IASToken.ASTokenKind.TYPED_COLLECTION_CLOSE;
    }

    @Override
    protected char getOpenToken()
    {
        return '<';
    }

    @Override
    protected IASToken.ASTokenKind getOpenTokenKind()
    {
        return IASToken.ASTokenKind.TYPED_COLLECTION_OPEN;
    }

    @Override
    protected Region decorateMatchingRegion(Region region, IASToken.ASTokenKind type)
    {
        // Applies only when the partner found is an opening token, that is, after a backward scan
        // from '>'. The region then moves one character past the token's start, keeping its
        // length.
        if (type == getOpenTokenKind())
        {
            return new Region(region.getOffset()+1, region.getLength());
        }
        else
            return super.decorateMatchingRegion(region, type);
    }

    /**
     * For a typed expression node, climbs to the outermost enclosing typed expression and returns
     * it directly, so the scan covers a nested type such as Vector.<Vector.<int>> as one text.
     * Only a node that is not a typed expression reaches the scoped-node search of the superclass.
     */
    @Override
    protected IASNode findContainingNode(IASNode containingNode)
    {
        // climb to the outermost typed expression node
        while (containingNode instanceof ITypedExpressionNode)
        {
            IASNode node = containingNode.getAncestorOfType(ITypedExpressionNode.class);
            if (node != null)
                containingNode = node;
            else
                return containingNode;
        }
        return super.findContainingNode(containingNode);
    }



}
