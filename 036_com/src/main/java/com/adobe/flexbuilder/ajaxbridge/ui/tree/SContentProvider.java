/*
 * Supplies the children of SAbstractNode objects to a tree viewer and records every child it hands
 * out in a map keyed by hash code. Other code can later look a node up by that integer id through
 * retrieveElement. Top-level elements are the input node's children, so the input itself is not
 * shown as a row.
 */
package com.adobe.flexbuilder.ajaxbridge.ui.tree;

import com.adobe.flexbuilder.ajaxbridge.AjaxBridge;
import com.adobe.flexbuilder.ajaxbridge.nodes.SAbstractNode;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.viewers.Viewer;

public class SContentProvider implements ISyntacticContentProvider {
	
	/**
	 * Keyed by each node's hashCode; a later node with the same hash replaces the earlier entry.
	 */
	private HashMap<Integer, SAbstractNode> storage;
	
	public SContentProvider(){
		storage = new HashMap<Integer, SAbstractNode>();
	}
	
	public void dispose() {
		// do nothing
	}

	public Object[] getChildren(Object parentElement) {
		SAbstractNode parent = (SAbstractNode)parentElement;
		SAbstractNode[] children = parent.getChildren();
		
		ArrayList<SAbstractNode> result = new ArrayList<SAbstractNode>();
		for(int i=0; i<children.length; i++){
			SAbstractNode child = children[i];
			// Null child slots are dropped rather than passed to the viewer.
			if(child != null){
				result.add(child);
				storeElement(child);
			}
				
		}
		
		return result.toArray();
		
	}

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public Object getParent(Object element) {
		SAbstractNode el = (SAbstractNode)element;
		return el.getParent();
	}
	
	public Object getRoot(){
		return AjaxBridge.getCurrentProject();
	}

	public boolean hasChildren(Object element) {
		// Builds the full child array, so this check also records every child in storage.
		Object[] children = getChildren(element);
		if(children.length > 0){
			return true;
		}else{
			return false;
		}
		
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// do nothing
	}
	
	/**
	 * Returns null for an id that no getChildren call has stored yet.
	 */
	public Object retrieveElement(int uid){
		Integer id = new Integer(uid);
		return storage.get(id);
	}
	
	public void storeElement(Object element){
		SAbstractNode el = (SAbstractNode)element;
		Integer uid = new Integer(el.hashCode());	
		storage.put(uid, el);
	}

}
