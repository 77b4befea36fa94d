package com.adobe.flexbuilder.monitors.network.introspection;

import fiber.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Result data node
 * 
 *
 */
public class DataNode {
	/**
	 * Node is array
	 */
	private boolean isArray = false;
	
	/**
	 * Value for the result node
	 */
	private String value;
	
	/** 
	 * Name of the result node  
	 */
	private String name;
	
	/**
	 * Parent result node.
	 */
	private DataNode parentNode;
	
	/**
	 * Child nodes
	 */
	private List<DataNode> childNodes;
	
	/**
	 * Constructor
	 */
	public DataNode() {
		
	}
	
	/**
	 * Constructor with name
	 * 
	 * @param name
	 */
	public DataNode(String name) {
		this.name = name;
	}
	
	public boolean getIsArray() {
		return isArray;
	}

	public void setIsArray(boolean isArray) {
		this.isArray = isArray;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Checks whether the node is empty or not
	 * 
	 * @return
	 */
	public boolean isEmpty() {
		// A node is empty only when name and value are empty and no child list was ever created;
		// an empty child list does not count.
		if (StringUtils.isEmpty(name) && StringUtils.isEmpty(value) && childNodes == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return the parentNode
	 */
	public DataNode getParentNode() {
		return parentNode;
	}

	/**
	 * @return the childNodes
	 */
	public List<DataNode> getChildNodes() {
		return childNodes;
	}
	
	/**
	 * @param childNodes the childNodes to set
	 */
	public void setChildNodes(List<DataNode> childNodes) {
		this.childNodes = childNodes;
	}

	/**
	 * Adds child node
	 * 
	 * @param childNode
	 */
	public void addChildNode(DataNode childNode) {
		// initialize child nodes
		if (childNodes == null) {
			// The list is created lazily, so getChildNodes returns null until the first child is
			// added.
			childNodes = new ArrayList<DataNode>();
		}
		
		// add child node
		childNodes.add(childNode);
		
		// update parent node
		childNode.parentNode = this;
	}	
	
	

}
