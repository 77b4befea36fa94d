/*
 * A named node in a tree built from maps: either a leaf holding a string value or a branch holding
 * a child map, with a link to its parent and an optional image. Elements order by name, and
 * toString renders a branch as its child count and a leaf as its value.
 */
package com.adobe.flexbuilder.monitors.network.view;

import java.util.Map;

import org.eclipse.swt.graphics.Image;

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
	 * True whenever a child map was given, even an empty one, so an empty map still counts as a
	 * branch.
	 */
	public boolean hasChildren() {
		if (this.childMap != null) {
			return true;
		}
		else {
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
		String result = this.getName();
		if (this.hasChildren()) {
			// For example, a branch named "headers" with three entries gives "headers (3
			// children)", and a leaf gives "name = value", with "null" for a missing value.
			result += " (" + this.getChildren().size() + " children)";
		}
		else {
			result += " = " + this.getValue();
		}
		
		return result;
	}

	/**
	 * Any other object compares as equal. Both names must be non-null, since the comparison calls
	 * compareTo on them.
	 */
	public int compareTo(Object o) {
		if (o instanceof MapTreeElement) {
			return this.getName().compareTo(((MapTreeElement) o).getName());
		}
		else {
			return 0;
		}
	}
}
