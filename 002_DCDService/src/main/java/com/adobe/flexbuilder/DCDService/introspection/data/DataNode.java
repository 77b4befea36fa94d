package com.adobe.flexbuilder.DCDService.introspection.data;

import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Node in entity tree. A node may represent a object which could be made up of primitive entities or other objects and it can 
 * represent one of the properties of a complex entity and can be a primitive type
 * 
 *
 */
public class DataNode implements Iterable<DataNode>
{
	/**
	 * Value holds the text form of a primitive; complex nodes keep their content in child nodes.
	 */
	private String name, value;
	private boolean isArray = false;
	private IDataType entity;
	private DataNode parentNode;
	private List<DataNode> childNodes;
	
	/**
	 * Default constructor
	 */
	public DataNode()
	{
	}
	
	/**
	 * Constructor for a data node	  
	 */
	public DataNode(IDataType entity, String strName, String strValue, boolean isArray) 
	{  
		this.entity = entity;
		name = strName;
		value = strValue;
		this.isArray = isArray;
	}
	
	/**
	 * @return <code>true</code> if the entity is an Array and <code>false</code> otherwise
	 */
	public boolean getIsArray()
	{
		return isArray;
	}
	
	/**
	 * Sets array property of an entity
	 * @param isArray <code>true</code> or <code>false</code>
	 */
	public void setIsArray(boolean isArray)
	{
		this.isArray = isArray;
	}
	/**
	 * @return Value in String form
	 */
	public String getValue() 
	{
		return value;
	}
	
	/**
	 * Sets string value of the attribute
	 * @param value String value of the attribute
	 */
	public void setValue(String value) 
	{
		this.value = value;
	}
	/**
	 * @return Name of an attribute
	 */
	public String getName() 
	{
		return name;
	}
	/**
	 * Sets name of the attribute
	 * @param name Name of an attribute
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	/**
	 * @return Type of an attribute
	 */
	public IDataType getEntity() 
	{		
		return entity;		
	}

	/**
	 * Sets entity of an attribute
	 * @param entity Entity of an attribute
	 */
	public void setEntity(IDataType entity)
	{
		this.entity = entity;
	}
	
	/**
	 * Returns parent node of an attribute
	 * @return Parent node of an attribute
	 */
	public DataNode getParentNode() 
	{
		return parentNode;
	}	
	
	/**
	 * Returns all the child notes of this node
	 * @return Collection of child nodes
	 */
	public List<DataNode> getChildNodes()
	{
		return childNodes;
	}
	
	/**
	 * Replaces the list as given, without setting the children's parent links, unlike
	 * addChildNode.
	 */
	public void setChildNodes(List<DataNode> childNodes)	
	{
		this.childNodes = childNodes;
	}
	
	/**
	 * Adds a child node to the node
	 * @param child Child node to be added
	 */
	public void addChildNode(DataNode child)
	{
		if (childNodes == null)
		{
			// The list is created lazily, so getChildNodes returns null until the first child is
			// added.
			childNodes = new ArrayList<DataNode>();			
		}
		childNodes.add(child);
		// The parent link is set only here, which keeps getParentNode consistent for trees built
		// through this method.
		child.parentNode = this; 
	}
	
	/**
	 * @return <code>true</code> if the node is a primitive node and <code>false</code> otherwise
	 */
	public boolean isPrimitive()
	{
		DataNode dataNode = this;
		
		// In case of arrays, the type will be determined by the first child node's type		
		if(dataNode.getEntity() == null)
		{
			// An array node with no entity takes its type from its first child. With no children
			// this throws: NullPointerException if the list is absent, IndexOutOfBoundsException
			// if it is empty.
			dataNode = dataNode.getChildNodes().get(0); 
		}
				
		if(dataNode.getEntity() instanceof IPrimitiveType)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns an iterator for the tree
	 * @return Iterator for the tree
	 */
	public Iterator<DataNode> iterator() 
	{
		// Each call snapshots the whole subtree, so nodes added afterwards are not seen by an
		// existing iterator.
		return new DataNodeIterator(this);
	}
	
	
	public boolean hasChildren()
	{
		// A missing list and an empty list both count as having no children.
		if( childNodes== null )
			return false;
		if( childNodes.size() == 0 )
			return false;
		return true;
	}
}
