package com.adobe.flexbuilder.DCDService.introspection.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An iteration strategy on a data node tree iterating over child nodes recursively. This iterator does not support modification
 * during traversal.
 * 
 *
 */
class DataNodeIterator implements Iterator<DataNode> 
{	
	private List<DataNode> _nodes = null;
	private DataNode _rootNode = null;
	private Iterator<DataNode> _iterator = null;

	public DataNodeIterator(DataNode rootNode) 
	{
		_nodes = new ArrayList<DataNode>();
		_rootNode = rootNode;
		// The full tree is collected up front in depth-first pre-order; for root A with children
		// B(C) and D the order is A, B, C, D.
		traverse(_rootNode);
		_iterator = _nodes.iterator();
	}

	public boolean hasNext() 
	{
		return _iterator.hasNext();
	}

	public DataNode next() 
	{
		return _iterator.next();
	}

	public void remove() 
	{
		// Removal is refused because removing from the snapshot list would not change the tree.
		throw new RuntimeException("This iterator is not modifiable.");
	}

	/**
	 * Traversal method. Iterates over child nodes recursively from top.
	 * 
	 * @param node Node to add along with its descendants
	 */
	private void traverse(DataNode node) 
	{
		_nodes.add(node);
		// Leaves stop the recursion; very deep trees can overflow the stack.
		if (node.getChildNodes() == null || node.getChildNodes().size() <= 0) 
		{
			return;
		}
		for (DataNode childNode : node.getChildNodes()) 
		{
			traverse(childNode);
		}
	}
	
}
