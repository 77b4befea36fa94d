/*
 * Pre-order iterator over an EntityTreeNode subtree. It collects every node into a list when
 * constructed, root first, then serves that list.
 */
package com.adobe.flexbuilder.DCDService.introspection.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Traverse a EntityTreeNode parent's structure in a pre-order fashion.
 */
class EntityTreeNodeIterator implements Iterator<EntityTreeNode> {
    
    private List <EntityTreeNode> _nodes = null;   
    private EntityTreeNode _rootNode     = null;   
    private Iterator<EntityTreeNode> _iterator = null;
    
    /**
     * The whole walk happens here, so iteration reflects the tree as it was at construction.
     */
    public EntityTreeNodeIterator(EntityTreeNode rootNode) {
        _nodes = new ArrayList<EntityTreeNode>();
        _rootNode = rootNode;
        traverse(_rootNode);
        _iterator = _nodes.iterator(); 
    }

    public boolean hasNext() {
        return _iterator.hasNext();
    }
    
    public EntityTreeNode next() {
        return _iterator.next();            
    }
   
    public void remove() {
        throw new RuntimeException("This iterator is not modifiable.");
    }
   
    /**
     * Adds the node before recursing into each child in array order, for example root, first
     * child, that child's children, then the second child.
     */
    private void traverse(EntityTreeNode node) {
        _nodes.add(node);                
        if (node.getChildren() != null && node.getChildren().length > 0) {
            for (EntityTreeNode child : node.getChildren()) {
                traverse(child);
            }
        }
    }   
}
