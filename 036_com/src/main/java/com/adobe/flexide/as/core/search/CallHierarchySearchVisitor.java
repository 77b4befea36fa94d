package com.adobe.flexide.as.core.search;

import com.adobe.flexbuilder.codemodel.search.IAdvancedSearchVisitor;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IIdentifierNode;
import com.adobe.flexbuilder.codemodel.tree.IImportNode;

/**
 * Rejects identifiers that sit inside an import statement, so that imports are not listed as call
 * sites. Every other node is accepted.
 */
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
