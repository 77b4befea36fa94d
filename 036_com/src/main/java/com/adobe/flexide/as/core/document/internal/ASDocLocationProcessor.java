/*
 * Turns a reference offset into an ASDocInsertLocation at that same offset, attaching the node
 * that the inherited getNearestNode returns for that offset.
 */
package com.adobe.flexide.as.core.document.internal;

import org.apache.flex.compiler.tree.as.IASNode;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;

public class ASDocLocationProcessor extends BaseInsertLocationProcessor
{
    public InsertLocation getInsertLocation(IASModel document, int referenceOffset)
    {
        IASNode type = getNearestNode(document, referenceOffset);
        ASDocInsertLocation loc = new ASDocInsertLocation(referenceOffset);
        loc.setNode(type);

        return loc;
    }
}
