package com.adobe.flexbuilder.codemodel.internal.testing;

import org.apache.flex.compiler.testing.IAdaptableNode;

/**
 * A generic base node based on a List. Used to create a wrapper document
 * without a base node - useful if you have multiple top level nodes you don't 
 * want a parent node collapsing them and/or you don't want to have an additional level in 
 * your DOM
 */
public class AdaptableListBaseNode implements IAdaptableNode{

	 /**
	  * Plain holder: the name and children are returned as given, and this node never reports
	  * attributes.
	  */
	 protected String fName;
	 protected IAdaptableNode[] fChildren;
	 
	 /**
	  * The children array is stored without copying, so later changes to it show through
	  * getAdaptableChildren.
	  */
	 public AdaptableListBaseNode(String name, IAdaptableNode[] children){
		 fName = name;
		 fChildren = children;
	 }

	public String getAdaptableName() {
		return fName;
	}

	public IAdaptableNode[] getAdaptableChildren(){
		return fChildren;
	}

	public String[] getAdaptableAttributes() {
		// A new empty array per call, so no attributes are adapted for this node.
		return new String[0];
	}
	
	public String getAdaptableAttribute(String attr){
		// Any name gives an empty string, since this node lists no attributes.
		return ""; 
	}

}
