package com.adobe.flexbuilder.codemodel.internal.testing;

import org.apache.flex.compiler.testing.IAdaptableNode;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;

/**
 * 	Adapter that can take nodes of any type and adapts them to act
 *  like a DOM structure
 *  
 *  Since " not all operations are possible on all implementations, 
 *  however, programs that use DOM should be prepared to handle exceptions
 *  where a particular operation is not possible" - so this class implements
 *  the subset of properties that we support. It has some limitations arising
 *  from the restrictions of the base IAdaptableNode:
 *  - it is not possible to have attributes with ordering
 *  - the attribute nodes do not support "children"
 *
 * 
 * See:
 * 	http://www.w3.org/TR/DOM-Requirements/
 *  http://www.w3.org/DOM/
 */

public class GenericDOMAdapter 
	extends GenericDOMAdapterNode 
	implements Element
{
	
	/**
	 * 	Generic attribute node made out of simple strings
	 * 	(this corresponds to the IAdaptableNode interface 
	 *   attribute support)
	 * 
	 *  We don't need a separate const for this, we can do it as an attribute node of the
	 *  current node.
	 */
	class SimpleAttributeNode extends GenericDOMAdapterNode implements Attr
	{
		// FIXME: check if attr needs to have a uuid

		private Node fParent;
		/**
		 * Attribute name and value come straight from the IAdaptableNode; the value may be null.
		 */
		private String fAttributeName;
		private String fAttributeValue;
		
		/**
		 * Construct an attribute node
		 * @param parent Element owning this attribute 
		 * @param name Name of the attribute 
		 * @param value Value of the attribute
		 */
		
		SimpleAttributeNode(Node parent, String name, String value)
		{
			this.fParent = parent;
			this.fAttributeName = name;
			this.fAttributeValue = value;
		}

		@Override
		public Node appendChild(Node newChild) throws DOMException {
			return null;
		}

		@Override
		public Node cloneNode(boolean deep) {
			return null;
		}

		@Override
		public NamedNodeMap getAttributes() {
			return null;
		}

		@Override
		public NodeList getChildNodes() {
			return null;
		}

		@Override
		public Node getFirstChild() {
			return null;
		}

		@Override
		public Node getLastChild() {
			return null;
		}

		@Override
		public String getLocalName() {
			return this.fAttributeName;
		}

		@Override
		public String getNamespaceURI() {
			return null;
		}

		@Override
		public Node getNextSibling() {
			return null;
		}

		@Override
		public String getNodeName() {
			return this.fAttributeName;
		}

		@Override
		public short getNodeType() {
			return Node.ATTRIBUTE_NODE;
		}

		@Override
		public String getNodeValue() throws DOMException {
			return this.fAttributeValue;
		}

		@Override
		public Document getOwnerDocument() {
			// FIXME: return document
			return null;
		}

		@Override
		public Node getParentNode() {
			return this.fParent;
		}

		@Override
		public String getPrefix() {
			return null;
		}

		@Override
		public Node getPreviousSibling() {
			return null;
		}

		@Override
		public boolean hasAttributes() {
			return false;
		}

		@Override
		public boolean hasChildNodes() {
			return false;
		}

		@Override
		public Node insertBefore(Node newChild, Node refChild)
				throws DOMException {
			return null;
		}

		@Override
		public boolean isSupported(String feature, String version) {
			return false;
		}

		@Override
		public void normalize() {
		}

		@Override
		public Node removeChild(Node oldChild) throws DOMException {
			return null;
		}

		@Override
		public Node replaceChild(Node newChild, Node oldChild)
				throws DOMException {
			return null;
		}

		@Override
		public void setNodeValue(String nodeValue) throws DOMException {
		}

		@Override
		public void setPrefix(String prefix) throws DOMException {
		}

		@Override
		public String getName()
		{
			return this.fAttributeName;
		}

		@Override
		public Element getOwnerElement()
		{
			// The cast assumes the parent is an Element; the constructor in this file always
			// passes the owning GenericDOMAdapter.
			return (Element)this.fParent;
		}

		@Override
		public boolean getSpecified()
		{
			// Every attribute counts as explicitly set, since all come from the base node.
			return true;
		}

		@Override
		public String getValue()
		{
			// Maps a null value to an empty string here, while getNodeValue returns it unchanged.
			return (this.fAttributeValue!=null)? this.fAttributeValue : "";
		}

		@Override
		public void setValue(String value) throws DOMException
		{
		}

		@Override
		public boolean isId() {
			return false;
		}

		@Override
		public TypeInfo getSchemaTypeInfo() {
			return null;
		}

		@Override
		public Object setUserData(String key, Object data,
				UserDataHandler handler) {
			return null;
		}	
	}

	
	// FIXME: We need a UUID for attributes as well

	private SimpleAttributeMap fAttributes;
	private IAdaptableNode fBaseNode;
	private Node fParent;
	private SimpleNodeList fChildren;
	private int fChildIndex;

	/**
	 * Construct a Node
	 * @param parent Parent of this node 
	 * @param index Index of the child within the parent - used to support getNext/getPrev sibling 
	 * @param baseNode Corresponding node of interface IAdaptableNode
	 */
	GenericDOMAdapter(Node parent, int index, IAdaptableNode baseNode)
	{
		fParent = parent;
		fBaseNode = baseNode;
		fChildren = null;
		fChildIndex = index;
		
		// Attributes are read once here; later changes in the base node are not reflected in this
		// adapter.
		fAttributes = new SimpleAttributeMap();
		String[] attribs = baseNode.getAdaptableAttributes();
		for(int i = 0; i < attribs.length; i++)
		{
			String name = attribs[i];
			// Each name's value is fetched from the base node; a repeated name adds a second list
			// entry but replaces the earlier map entry, so item() and getNamedItem() can disagree.
			String value = baseNode.getAdaptableAttribute(name);
			
			SimpleAttributeNode attribNode = new SimpleAttributeNode(this, name, value);
			fAttributes.put(name, attribNode);
		}
			
		// The whole subtree is built eagerly and recursively at construction, so a cycle in the
		// base nodes would recurse without end.
		IAdaptableNode[] children = fBaseNode.getAdaptableChildren();
		fChildren = null;
		// A null or empty child array leaves fChildren null, which hasChildNodes, getFirstChild
		// and getChildNodes rely on to report no children.
		if (children != null && (children.length > 0))
		{
			fChildren = new SimpleNodeList();
			for(int ix=0;ix<children.length;ix++)
			{
				// The index passed here is what getPreviousSibling and getNextSibling use to find
				// neighbours through the parent.
				GenericDOMAdapter child = new GenericDOMAdapter(this, ix, children[ix]);
				fChildren.add(child);
			}
		}
	}

   	/**
	 * The name of this node, depending on its type
	 */
	public String getNodeName()
	{
		return fBaseNode.getAdaptableName();
	}

	/**
	 * The value of this node, which is the name of the adapted node
	 */
	public java.lang.String getNodeValue() throws DOMException
	{
		// Returns the base node's name, the same value as getNodeName and getTagName.
		return fBaseNode.getAdaptableName();
	}
	
	public void setNodeValue(String nodeValue)
	{
		// Not used
	}

	public short getNodeType()
	{
		return Node.ELEMENT_NODE;
	}

	public Node getParentNode()
	{
		return fParent;
	}

	public NodeList getChildNodes()
 	{
		// Returns an empty list rather than null when the node has no children.
		return (fChildren != null) ? fChildren : new SimpleNodeList();
	}
	
	public Node getFirstChild()
	{
		// Note that we can call this recursively for all children
		if (fChildren == null)
		{
			return null;
		}
		else
		{
			// Safe index: fChildren is only created when there is at least one child.
			return fChildren.item(0);
		}
	}

	public Node getLastChild()
	{
		// Note that we can call this recursively for all children
		if (fChildren == null)
		{
			return null;
		}
		else
		{
			return fChildren.item(fChildren.size() - 1);
		}
	}

	public Node getPreviousSibling()
	{
		// Siblings are found only through a GenericDOMAdapter parent; for any other parent type,
		// or none, there are none.
		if (this.fParent == null)
			return null;
		
		if (fParent instanceof GenericDOMAdapter)
			return ((GenericDOMAdapter)fParent).getChildForIndex(fChildIndex-1);
		else
			return null;
	}

	public Node getNextSibling()
	{
		if (this.fParent == null)
			return null;
		
		if (fParent instanceof GenericDOMAdapter)
			return ((GenericDOMAdapter)fParent).getChildForIndex(fChildIndex+1);
		else
			return null;
	}
	
	/**
	 * Returns null for a negative or too-large index instead of throwing, so sibling lookup at the
	 * ends needs no special case.
	 */
	public Node getChildForIndex(int index)
	{
		if (fChildren == null)
			return null;
		
		if ((index < 0) || (index >= fChildren.size()))
			return null;
		else
			return fChildren.item(index);
	}

	public Document getOwnerDocument() {
		// FIXME Auto-generated method stub
		return null;
	}

	public Node insertBefore(Node newChild, Node refChild) throws DOMException {
		// FIXME Auto-generated method stub
		return null;
	}

	public Node replaceChild(Node newChild, Node oldChild) throws DOMException
	{
		// FIXME Auto-generated method stub
		return null;
	}

	public Node removeChild(Node oldChild) throws DOMException {
		// FIXME Auto-generated method stub
		return null;
	}

	public Node appendChild(Node newChild) throws DOMException {
		// FIXME Auto-generated method stub
		return null;
	}

	public boolean hasChildNodes()
	{
		// Relies on fChildren being null exactly when there are no children.
		if (this.fChildren != null)
			return true;
		else
			return false;
	}

	public Node cloneNode(boolean deep) {
		// NOTE: not implemented
		return null;
	}

	public void normalize() {
		// Not used
	}

	public boolean isSupported(String feature, String version) {
		// Not used
		return false;
	}

	public String getNamespaceURI()
	{
		return null; // FIXME: do we really have namespaces?
	}

	public String getPrefix()
	{
		// see getNamespaceURI()
		return null;
	}

	public void setPrefix(String prefix) throws DOMException
	{
		// see getPrefix()
	}

	public String getLocalName()
	{
		// see getNamespaceURI()
		return null;
	}

	public NamedNodeMap getAttributes()
	{
		return this.fAttributes;
	}

	public boolean hasAttributes() {
		if (this.fAttributes.size() > 0)
			return true;
		else
			return false;
	}
	
	public String getAttribute(String name)
	{
		// Returns an empty string when the attribute is absent.
		Attr attr = (Attr)this.fAttributes.get(name);
		return (attr != null) ? attr.getValue() : "";
	}
	
	public Attr getAttributeNode(String name) {
		return (Attr)this.fAttributes.get(name);
	}

	public Attr getAttributeNodeNS(String namespaceURI, String localName)
	{
		// The namespace is ignored; attributes are matched by local name only.
		return (Attr)this.fAttributes.get(localName);
	}
	
	public String getAttributeNS(String namespaceURI, String localName)
	{
		// Same as getAttribute, with the namespace ignored.
		Attr attr = (Attr)this.fAttributes.get(localName);
		return (attr != null) ? attr.getValue() : "";
	}

	public NodeList getElementsByTagName(String name)
	{
		// TODO Auto-generated method stub
		return null;
	}

	public NodeList getElementsByTagNameNS(String namespaceURI, String localName)
	{
		// TODO Auto-generated method stub
		return null;
	}

	public String getTagName()
	{
		return fBaseNode.getAdaptableName();
	}

	public boolean hasAttribute(String name) {
		return this.fAttributes.containsKey(name);
	}

	public boolean hasAttributeNS(String namespaceURI, String localName)
	{
		// Namespace ignored, matching getAttributeNodeNS.
		return this.fAttributes.containsKey(localName);
	}

	public void removeAttribute(String name) throws DOMException
	{
		// Not used
	}

	public Attr removeAttributeNode(Attr oldAttr) throws DOMException
	{
		// Not used
		return null;
	}

	public void removeAttributeNS(String namespaceURI, String localName) throws DOMException
	{
		// Not used
	}

	public void setAttribute(String name, String value) throws DOMException
	{
		// Not used
	}

	public Attr setAttributeNode(Attr newAttr) throws DOMException
	{
		// TODO Auto-generated method stub
		return null;
	}

	public Attr setAttributeNodeNS(Attr newAttr) throws DOMException
	{
		// Not used
		return null;
	}

	public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException
	{
		// Not used
	}

	public void setIdAttribute(String name, boolean isId) throws DOMException {
		// Not used
	}

	public void setIdAttributeNode(Attr idAttr, boolean isId)
		throws DOMException
	{
		// Not used
	}

	public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException
	{
		// Not used
	}

	public TypeInfo getSchemaTypeInfo() {
		// Not used
		return null;
	}

	public Object setUserData(String key, Object data, UserDataHandler handler)
	{
		// Not used
		return null;
	}

	/**
	 * 	A simple generic class to provide a NodeList using a local substitute for 
	 *  the ArrayLists
	 */
	class SimpleNodeList extends ArrayList implements NodeList
	{

		private static final long serialVersionUID = -4320118837291406071L;

		public int getLength()
		{
			return this.size();
		}

		public Node item(int index)
		{
			return (Node)get(index);
		}
	}
	
	/**
	 * 	Simple generic attribute map
	 *  FIXME: We need to support attribute lists as well (this just lists name/value pairs)
	 */
	class SimpleAttributeMap implements NamedNodeMap
	{
	
		/**
		 * The list keeps insertion order for item(index); the map serves lookup by name. Both are
		 * filled only through put.
		 */
		private ArrayList fList;
		private HashMap fMap;

		SimpleAttributeMap()
		{
			this.fList= new ArrayList();
			this.fMap= new HashMap();
		}

		public void put(String name, Node value)
		{
			this.fList.add(value);
			this.fMap.put(name, value);
		}

		public Object get(String name)
		{
			return this.fMap.get(name);
		}

		public boolean containsKey(String name)
		{
			return this.fMap.containsKey(name);
		}
		
		public int size()
		{
			// Counts list entries, so duplicate names are counted twice while the map holds one.
			return this.fList.size();
		}

		// ****************************************
		// *** DOM NamedNodeMap implementation ***
		// ****************************************
		
		public int getLength()
		{
			return this.size();
		}

		public Node getNamedItem(String name)
		{
			return (Node)this.get(name);
		}

		public Node getNamedItemNS(String namespaceURI, String localName)
		{
			return (Node)this.get(localName);
		}

		public Node item(int index)
		{
			// Throws IndexOutOfBoundsException for a bad index.
			Object obj = this.fList.get(index);
			return (Node)obj;
		}

		public Node removeNamedItem(String name) throws DOMException
		{
			// Not used
			return null;
		}

		public Node removeNamedItemNS(String namespaceURI, String localName)
				throws DOMException
		{
			// Not used
			return null;
		}

		public Node setNamedItem(Node arg) throws DOMException
		{
			// FIXME:
			return null;
		}

		public Node setNamedItemNS(Node arg) throws DOMException
		{
			// FIXME:
			return null;
		}
	
	}
	
}
