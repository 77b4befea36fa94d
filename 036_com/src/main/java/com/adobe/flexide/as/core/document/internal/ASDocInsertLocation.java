/*
 * Insert location that also carries an AST node, set after construction through setNode and null
 * until then, alongside the offset passed to InsertLocation.
 */
package com.adobe.flexide.as.core.document.internal;

import org.apache.flex.compiler.tree.as.IASNode;
import com.adobe.flexide.as.core.document.InsertLocation;

public class ASDocInsertLocation extends InsertLocation
{
    private IASNode fNode;

    public ASDocInsertLocation(int offset)
    {
        super(offset);
    }

    public void setNode(IASNode node)
    {
        fNode = node;
    }
    
    public IASNode getNode() {
        return fNode;
    }
}
