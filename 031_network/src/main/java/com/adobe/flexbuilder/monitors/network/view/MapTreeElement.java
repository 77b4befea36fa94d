/*
 * Node in a name/value tree: a leaf holds a string value, a branch holds a map of children, and
 * each node keeps its parent for upward navigation. Nodes sort by name.
 */
package com.adobe.flexbuilder.monitors.network.view;

import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * Tree node holding a name and either a string value or a map of children,
 * ordered by name.
 */
public class MapTreeElement implements Comparable {

	private String name;
	private String value;

	private Map childMap;

	private MapTreeElement parent;

	private Image image;

	public MapTreeElement(String name, MapTreeElement parent) {
		this.name = name;
		this.parent = parent;
	}

	public MapTreeElement(String name, String value, MapTreeElement parent) {
		this(name, parent);
		this.value = value;
	}

	public MapTreeElement(String name, Map childMap, MapTreeElement parent) {
		this(name, parent);
		this.childMap = childMap;
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}

	public MapTreeElement getParent() {
		return this.parent;
	}

	/**
	 * A node is a branch exactly when it holds a non-null map, even an empty one; a branch's value
	 * stays null.
	 */
	public boolean hasChildren() {
		if (this.childMap != null) {
			return true;
		} else {
			return false;
		}
	}

	public Map getChildren() {
		return this.childMap;
	}

	public Image getImage() {
		return this.image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public String toString() {
		String s = this.getName();
		if (this.hasChildren()) {
			s += " (" + this.getChildren().size() + " children)";
		} else {
			// A leaf built without a value prints as "name = null".
			s += " = " + this.getValue();
		}
		return s;
	}
	
	public int compareTo(Object otherElement) {
		if (otherElement instanceof MapTreeElement) {
			return this.getName().compareTo(((MapTreeElement)otherElement).getName());
		} else {
			// An argument that is not a MapTreeElement compares as equal, so it keeps its place in
			// a sort.
			return 0;
		}
	}
}
