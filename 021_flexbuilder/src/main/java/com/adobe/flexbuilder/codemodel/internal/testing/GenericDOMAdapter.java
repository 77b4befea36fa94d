package com.adobe.flexbuilder.codemodel.internal.testing;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//This is a DOM implementation of the DOM core adapter.

public class GenericDOMAdapter extends GenericDOMAdapterNode implements Element
{
    /**
     * Read-only attribute node. Its name and value are fixed at construction, setters do nothing,
     * and child and sibling queries return null.
     */
    class SimpleAttributeNode extends GenericDOMAdapterNode implements Attr
    {
        private Node fParent;
        private String fAttributeName;
        private String fAttributeValue;
        
        SimpleAttributeNode(Node parent, String name, String value)
        {
            fParent = parent;
            fAttributeName = name;
            fAttributeValue = value;
        }
        
        /* (non-Javadoc)
         * @see org.w3c.dom.Node#appendChild(org.w3c.dom.Node)
         */
       public Node appendChild(Node newChild) throws DOMException
       {
           return null;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#cloneNode(boolean)
        */
       public Node cloneNode(boolean deep)
       {
           return null;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#getAttributes()
        */
       public NamedNodeMap getAttributes()
       {
           return null;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#getChildNodes()
        */
       public NodeList getChildNodes()
       {
           return null;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#getFirstChild()
        */
       public Node getFirstChild()
       {
           return null;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#getLastChild()
        */
       public Node getLastChild()
       {
           return null;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#getLocalName()
        */
       public String getLocalName()
       {
           return fAttributeName;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#getNamespaceURI()
        */
       public String getNamespaceURI()
       {
           return null;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#getNextSibling()
        */
       public Node getNextSibling()
       {
           return null;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#getNodeName()
        */
       public String getNodeName()
       {
           return fAttributeName;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#getNodeType()
        */
       public short getNodeType()
       {
           return Node.ATTRIBUTE_NODE;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#getNodeValue()
        */
       public String getNodeValue() throws DOMException
       {
           return fAttributeValue;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#getOwnerDocument()
        */
       public Document getOwnerDocument()
       {
           return null;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#getParentNode()
        */
       public Node getParentNode()
       {
           return fParent;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#getPrefix()
        */
       public String getPrefix()
       {
           return null;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#getPreviousSibling()
        */
       public Node getPreviousSibling()
       {
           return null;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#hasAttributes()
        */
       public boolean hasAttributes()
       {
           return false;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#hasChildNodes()
        */
       public boolean hasChildNodes()
       {
           return false;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#insertBefore(org.w3c.dom.Node, org.w3c.dom.Node)
        */
       public Node insertBefore(Node newChild, Node refChild) throws DOMException
       {
           return null;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#isSupported(java.lang.String, java.lang.String)
        */
       public boolean isSupported(String feature, String version)
       {
           return false;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#normalize()
        */
       public void normalize()
       {
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#removeChild(org.w3c.dom.Node)
        */
       public Node removeChild(Node oldChild) throws DOMException
       {
           return null;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#replaceChild(org.w3c.dom.Node, org.w3c.dom.Node)
        */
       public Node replaceChild(Node newChild, Node oldChild) throws DOMException
       {
           return null;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#setNodeValue(java.lang.String)
        */
       public void setNodeValue(String nodeValue) throws DOMException
       {
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Node#setPrefix(java.lang.String)
        */
       public void setPrefix(String prefix) throws DOMException
       {
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Attr#getName()
        */
       public String getName()
       {
           return fAttributeName;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Attr#getOwnerElement()
        */
       public Element getOwnerElement()
       {
           // Cast to Element; this holds for the parent that GenericDOMAdapter passes in, since
           // that is itself an Element.
           return (Element)fParent;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Attr#getSpecified()
        */
       public boolean getSpecified()
       {
           return true;
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Attr#getValue()
        */
       public String getValue()
       {
           // A null value from the base node is reported here as an empty string, while
           // getNodeValue still returns the null.
           return (fAttributeValue != null) ? fAttributeValue : "";
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Attr#setValue(java.lang.String)
        */
       public void setValue(String value) throws DOMException
       {
       }

       /* (non-Javadoc)
        * @see org.w3c.dom.Attr#isId()
        */
       public boolean isId()
       {
           return false;
       }
    }

    /**
     * Keeps attributes in two forms: a list in insertion order for item(index), and a map for
     * lookup by name.
     */
    class SimpleAttributeMap implements NamedNodeMap
    {
        private ArrayList fList;
        private HashMap fMap;
        
        public SimpleAttributeMap()
        {
            fList = new ArrayList();
            fMap = new HashMap();
        }
        
        /**
         * If a name is added twice, the list keeps both entries but the map keeps only the last,
         * so getLength counts duplicates that getNamedItem cannot reach.
         */
        public void put(String name, Node value)
        {
            fList.add(value);
            fMap.put(name, value);
        }
        
        public Object get(String name)
        {
            return fMap.get(name);
        }

        public int size()
        {
            return fList.size();
        }
        
        public boolean containsKey(String name)
        {
            return fMap.containsKey(name);
        }
        
        /* (non-Javadoc)
         * @see org.w3c.dom.NamedNodeMap#getLength()
         */
        public int getLength()
        {
            return size();
        }

        /* (non-Javadoc)
         * @see org.w3c.dom.NamedNodeMap#getNamedItem(java.lang.String)
         */
        public Node getNamedItem(String name)
        {
            return (Node)get(name);
        }

        /* (non-Javadoc)
         * @see org.w3c.dom.NamedNodeMap#getNamedItemNS(java.lang.String, java.lang.String)
         */
        public Node getNamedItemNS(String namespaceURI, String localName)
        {
            // The namespace is ignored; lookup uses the local name alone.
            return (Node)get(localName);
        }

        /* (non-Javadoc)
         * @see org.w3c.dom.NamedNodeMap#item(int)
         */
        public Node item(int index)
        {
            // An index out of range throws from ArrayList instead of returning null as
            // NamedNodeMap specifies.
            Node obj = (Node)fList.get(index);
            return obj;
        }

        /* (non-Javadoc)
         * @see org.w3c.dom.NamedNodeMap#removeNamedItem(java.lang.String)
         */
        public Node removeNamedItem(String name) throws DOMException
        {
            return null;
        }

        /* (non-Javadoc)
         * @see org.w3c.dom.NamedNodeMap#removeNamedItemNS(java.lang.String, java.lang.String)
         */
        public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException
        {
            return null;
        }

        /* (non-Javadoc)
         * @see org.w3c.dom.NamedNodeMap#setNamedItem(org.w3c.dom.Node)
         */
        public Node setNamedItem(Node arg) throws DOMException
        {
            return null;
        }

        /* (non-Javadoc)
         * @see org.w3c.dom.NamedNodeMap#setNamedItemNS(org.w3c.dom.Node)
         */
        public Node setNamedItemNS(Node arg) throws DOMException
        {
            return null;
        }
    }
    
    //
    // This is a simple implementation of the DOM node list.
    // It doesn't really implement the "live" property
    class SimpleNodeList extends ArrayList implements NodeList
    {
        private static final long serialVersionUID = -4320118837291406071L;

        public int getLength()
        {
            return size();
        }

        public Node item(int index)
        {
            return (Node)get(index);
        }
    }
    
    private Node                    fParent;
    private IAdaptableNode          fBaseNode;
    /**
     * Position of this node among its parent's children; the sibling methods step this value by
     * one in each direction.
     */
    private int                     fChildIndex;
    private SimpleAttributeMap      fAttributes;
    private SimpleNodeList          fChildren;
    
    /**
     * Builds the whole subtree at once: every adaptable child is wrapped recursively here, so the
     * full tree is walked even if only the root is read.
     */
    GenericDOMAdapter(Node parent, int childIndex, IAdaptableNode baseNode)
    {
        fParent = parent;
        fBaseNode = baseNode;
        fChildren = null;
        fChildIndex = childIndex;
        fAttributes = new SimpleAttributeMap();
        
        // Create all the attributes
        String[] attributes = baseNode.getAdaptableAttributes();
        for (int index = 0; index < attributes.length; index++)
        {
            String key = attributes[index];
            String value = baseNode.getAdaptableAttribute(key);
            fAttributes.put(key, new SimpleAttributeNode(this, key, value));
        }
        
        // Set up the list - only when the base node has children
        IAdaptableNode[] children = fBaseNode.getAdaptableChildren();
        fChildren = null;
        // A null or empty child array leaves fChildren null, never an empty list, so getChildNodes
        // returns a new empty list and hasChildNodes is false.
        if (children == null || children.length <= 0)
        {
            return;
        }
        
        // Create the children
        fChildren = new SimpleNodeList();
        for (int index = 0; index < children.length; index++)
        {
            // Each child records its own index, which later drives getPreviousSibling and
            // getNextSibling through this list.
            fChildren.add(new GenericDOMAdapter(this, index, children[index]));
        }
    }
    
    /**
     * Provides access to the node name
     */
   public String getNodeName()
   {
        return(fBaseNode.getAdaptableName());
   }

   /**
    * Provides access to the node value
    */
   public String getNodeValue() throws DOMException
   {
       // Returns the adaptable name, the same as getNodeName; no separate value is exposed.
       return(fBaseNode.getAdaptableName());
   }

   /**
    * Method to set the node value
    */
   public void setNodeValue(String nodeValue) throws DOMException
   {
   }

   /**
    * Method to get the node type
    */
   public short getNodeType()
   {
       return(Node.ELEMENT_NODE);
   }

   /**
    * Method to get the parent node
    */
   public Node getParentNode()
   {
       return(fParent);
   }

   /**
    * Method to get the child nodes at this element
    */
   public NodeList getChildNodes()
   {
       return((fChildren != null) ? fChildren : new SimpleNodeList());
   }

   /**
    * Method to get the first child of this element
    */
   public Node getFirstChild()
   {
       if (fChildren == null)
           return(null);
       // fChildren is never empty when it is non-null, so item(0) always exists here.
       return(fChildren.item(0));
   }

   /**
    * Method to get the last child of this element
    */
   public Node getLastChild()
   {
       if (fChildren == null)
           return(null);
       return(fChildren.item(fChildren.size() - 1));
   }

   /**
    * Method to get the previous sibling of this element
    */
   public Node getPreviousSibling()
   {
       if (fParent == null)
           return(null);
       // Siblings resolve only when the parent is a GenericDOMAdapter; under any other Node parent
       // they return null.
       if (fParent instanceof GenericDOMAdapter)
           return(((GenericDOMAdapter)fParent).getChildForIndex(fChildIndex - 1));
       else
           return(null);
   }

   /**
    * Method to get the next sibling of this element
    */
   public Node getNextSibling()
   {
       if (fParent == null)
           return(null);
       if (fParent instanceof GenericDOMAdapter)
           return(((GenericDOMAdapter)fParent).getChildForIndex(fChildIndex + 1));
       else
           return(null);
   }

   /**
    * Method to get a child for a particular index; made public so that our parent can access it
    */
   public Node getChildForIndex(int index)
   {
       // See if we actually have children
       if (fChildren == null)
           return(null);
       
       // Make sure the index is valid
       if ((index < 0) || (index >= fChildren.size()))
           return(null);
       
       // Return the item
       return(fChildren.item(index));
   }
   
   /**
    * Method to get the owning document
    */
   public Document getOwnerDocument()
   {
       return(null);
   }

   /**
    * Method to insert a node before
    */
   public Node insertBefore(Node newChild, Node refChild) throws DOMException
   {
       return(null);
   }

   /**
    * Method to replace a child node
    */
   public Node replaceChild(Node newChild, Node oldChild) throws DOMException
   {
       return(null);
   }

   /**
    * Method to remove a child node
    */
   public Node removeChild(Node oldChild) throws DOMException
   {
       return(null);
   }

   /**
    * Method to append a node as a child
    */
   public Node appendChild(Node newChild) throws DOMException
   {
       return(null);
   }

   /**
    * method to see if we have children
    */
   public boolean hasChildNodes()
   {
       // Being non-null already implies at least one child, because of the way the constructor
       // sets this list.
       if (fChildren != null)
           return(true);
       else
           return(false);
   }

   /**
    * Method to clone a node
    */
   public Node cloneNode(boolean deep)
   {
       return(null);
   }

   /**
    * Method to normalize this node
    */
   public void normalize()
   {
   }

   /**
    * Method to see if this feature is supported; always returns false
    */
   public boolean isSupported(String feature, String version)
   {
       return(false);
   }

   /**
    * Method to get the namespace URI of this element
    */
   public String getNamespaceURI()
   {
       return(null);
   }

   /**
    * Method to get the prefix of this element
    */
   public String getPrefix()
   {
       return(null);
   }

   /**
    * Method to set the prefix of this element
    */
   public void setPrefix(String prefix) throws DOMException
   {
   }

   /**
    * Method to get the local name of this element
    */
   public String getLocalName()
   {
       // Null here, unlike the attribute nodes, which report their name as the local name.
       return(null);
   }

   /**
    * Method to get the attributes of this element
    */
   public NamedNodeMap getAttributes()
   {
       return(fAttributes);
   }

   /**
    * Method to see if this object has attributes
    */
   public boolean hasAttributes()
   {
       if (fAttributes.size() > 0)
           return(true);
       else
           return(false);
   }

   /**
    * Method to get the named attribute as a string
    */
   public String getAttribute(String name)
   {
       // Returns an empty string when the attribute is absent.
       Attr attr = (Attr)fAttributes.get(name);
       return((attr != null) ? attr.getValue() : "");
   }

   /**
    * Method to get an attribute of this element given a name
    */
   public Attr getAttributeNode(String name)
   {
       return((Attr)fAttributes.get(name));
   }

   /**
    * Method to get the node of an attribute given a namespace URI
    * and local name
    */
   public Attr getAttributeNodeNS(String namespaceURI, String localName)
   {
       return((Attr)fAttributes.get(localName));
   }

   /**
    * Method to get an attribute as a string given a namespace URI and
    * local name
    */
   public String getAttributeNS(String namespaceURI, String localName)
   {
       // Same as getAttribute: an unknown local name gives an empty string, and the namespace is ignored.
       Attr attr = (Attr)fAttributes.get(localName);
       return((attr != null) ? attr.getValue() : "");
   }

   /**
    * Method to return child elements given the tag name; always returns null
    */
   public NodeList getElementsByTagName(String name)
   {
       return(null);
   }

   /**
    * Method to return child elements given the namespace URI and local name;
    * always returns null
    */
   public NodeList getElementsByTagNameNS(String namespaceURI, String localName)
   {
       return(null);
   }

   /**
    * Method to get the tag name
    */
   public String getTagName()
   {
       return(fBaseNode.getAdaptableName());
   }
   /**
    * Method to see if the named attribute exists
    */
   public boolean hasAttribute(String name)
   {
       return(fAttributes.containsKey(name));
   }

   /**
    * Method to see if an attribute exists given a namespace URI and local name
    */
   public boolean hasAttributeNS(String namespaceURI, String localName)
   {
       return(fAttributes.containsKey(localName));
   }

   /**
    * Removes an attribute given a name
    */
   public void removeAttribute(String name) throws DOMException
   {
   }

   /**
    * Removes an attribute node
    */
   public Attr removeAttributeNode(Attr oldAttr) throws DOMException
   {
       return(null);
   }

   /**
    * Removes an attribute node given a namespace URI and local name
    */
   public void removeAttributeNS(String namespaceURI, String localName)
           throws DOMException
   {
   }

   /**
    * Adds an attribute to the element given its name
    */
   public void setAttribute(String name, String value) throws DOMException
   {
   }

   /**
    * Adds an attribute node
    */
   public Attr setAttributeNode(Attr newAttr) throws DOMException
   {
        return(null);
   }

   /**
    * Sets an attribute node
    */
   public Attr setAttributeNodeNS(Attr newAttr) throws DOMException
   {
        return(null);
   }

   /**
    * Sets the attribute, given a namespace URI, local name and value
    */
   public void setAttributeNS(String namespaceURI, String qualifiedName, String value)
           throws DOMException
   {
   }

   /**
    * Sets an ID attribute given its name
    */
   public void setIdAttribute(String name, boolean isId) throws DOMException
   {
   }

   /**
    * Sets an ID attribute node
    */
   public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException
   {
   }

   /**
    * Sets an ID attribute given a namespace URI and local name
    */
   public void setIdAttributeNS(String namespaceURI, String localName, boolean isId)
           throws DOMException
   {
   }

}
