/*
 * Wraps several adaptable nodes in one named AdaptableListBaseNode and passes it to SetBaseNode,
 * so the nodes sit as ordered children under a single root with no attributes.
 */
package com.adobe.flexbuilder.codemodel.internal.testing;

import org.apache.flex.compiler.testing.IAdaptableNode;

import java.util.Iterator;
import java.util.List;

/**
 * A document wrapper for a list of IAdaptableNodes
 *
 */
public class ListDOMAdapterDocument extends GenericDOMAdapterDocument 
{	
	public ListDOMAdapterDocument(String name, IAdaptableNode[] nodeArray)
	
	{
		AdaptableListBaseNode baseNode = new AdaptableListBaseNode(name, nodeArray);
		SetBaseNode(baseNode);
	}
	
	public ListDOMAdapterDocument(String name, List<IAdaptableNode> list)
	{
		// Copies the list into an array of the same size, keeping iteration order, e.g. [a, b]
		// becomes {a, b}.
		IAdaptableNode[] nodeArray = new IAdaptableNode[list.size()];
		Iterator<IAdaptableNode> iterator = list.iterator();
		int index=0;
		while (iterator.hasNext())
		{
			IAdaptableNode node = iterator.next();
			nodeArray[index++]=node;
		}
		
		AdaptableListBaseNode baseNode = new AdaptableListBaseNode(name, nodeArray);
		SetBaseNode(baseNode);
	}

}
