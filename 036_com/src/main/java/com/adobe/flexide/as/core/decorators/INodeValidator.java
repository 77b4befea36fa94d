package com.adobe.flexide.as.core.decorators;

import org.apache.flex.compiler.tree.as.IIdentifierNode;
import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
 * Decides whether an identifier node lies at a usable place in a document.
 */
public interface INodeValidator 
{
    // Returns whether the identifier node is at a valid position
    // in the document.
    boolean validateNodePosition(IIdentifierNode node, IFlexDocument doc);
}
