package com.adobe.flexbuilder.codemodel.internal.testing;

import java.util.Iterator;
import java.util.List;

/*
 *
 * This is a simple adapter to wrap a list of adaptable nodes and provide a good DOM view.
 * The list is expected to represent a set of child nodes.
 * 
 */
public class ListDOMAdapterDocument extends GenericDOMAdapterDocument
{
    /**
     * 
     * @param name Name of the node you are dumping - in most cases this should be the URI or path name
     * @param nodeArray Array of nodes to use for the base
     */
    public ListDOMAdapterDocument(String name, IAdaptableNode[] nodeArray)
    {
        // The list becomes the children of one base node carrying the given name, which serves as
        // the document root.
        AdaptableListBaseNode baseNode = new AdaptableListBaseNode(name, nodeArray);
        SetBaseNode(baseNode);
    }
    
    /**
     * 
     * @param name Name of the node you are dumping - in most cases this should be the URI or path name
     * @param nodeList List of nodes to use for the base
     */
    public ListDOMAdapterDocument(String name, List nodeList)
    {
        // The array is sized from size() before iterating, so the list must not change while it is
        // being copied.
        IAdaptableNode[] nodeArray = new IAdaptableNode[nodeList.size()];
        
        // Transfer the list into an array
        Iterator tokenIterator = nodeList.iterator();
        int index = 0;
        while (tokenIterator.hasNext())
        {
            // Every element must be an IAdaptableNode, otherwise this cast throws
            // ClassCastException.
            IAdaptableNode token = (IAdaptableNode)tokenIterator.next();
            nodeArray[index++] = token;
        }
        
        AdaptableListBaseNode baseNode = new AdaptableListBaseNode(name, nodeArray);
        SetBaseNode(baseNode);
    }
}
