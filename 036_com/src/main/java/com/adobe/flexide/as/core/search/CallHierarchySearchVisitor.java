/*
 * Filters nodes for the call hierarchy reference search: identifiers inside an import statement
 * are rejected, and every other node is accepted.
 */
package com.adobe.flexide.as.core.search;

import com.adobe.flexbuilder.codemodel.search.IAdvancedSearchVisitor;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IImportNode;

class CallHierarchySearchVisitor implements IAdvancedSearchVisitor {

    public boolean accept(IASNode node) {
        if (node instanceof IIdentifierNode) {
            if (node.getAncestorOfType(IImportNode.class) != null) {
                return false;
            }
        }
        return true;
    }

}
