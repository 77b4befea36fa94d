package com.adobe.flexbuilder.monitors.network.view;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public abstract class MapTreeContentProvider implements ITreeContentProvider {
	/**
	 * Caches each parent's sorted child array so the viewer gets the same element instances on
	 * repeated calls. The cache is cleared on every input change.
	 */
	private HashMap<MapTreeElement, MapTreeElement[]> childArrayCache = new HashMap<MapTreeElement, MapTreeElement[]>();

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.childArrayCache.clear();
	}

	/**
	 * Given a MapTreeElement, iterate over the children (a map) and pull these out into
	 * an array of elements. If the child element is itself a Map, wrap the Map in the 
	 * MapTreeElement again so when this Node is treated as a parent element the correct 
	 * children can be retrieved. All elements will have their parent set to the
	 * passed in element for upward navigation.
	 *
	 * param element MapTreeElement for which to return children.
	 * return Object[] of sorted MapTreeElement children, or null if the element has
	 * no children.
	 */
	public Object[] getChildren(Object element) {
		assert element instanceof MapTreeElement;
		if (element instanceof MapTreeElement) {
			MapTreeElement parent = (MapTreeElement) element;
			if (parent.hasChildren()) {
				// Elements have no equals or hashCode override, so only the identical parent
				// object hits the cache.
				if (this.childArrayCache.containsKey(parent))
					return childArrayCache.get(parent);
				
				// retrieve the map from the node
				Map childMap = parent.getChildren();

				// define the result and construct an array of elements
				MapTreeElement[] result = new MapTreeElement[childMap.size()];
				Iterator iter = childMap.keySet().iterator();
				int i = 0;
				while (iter.hasNext()) {
					// retrieve the key for this element
					Object keyObj = iter.next();
					assert keyObj instanceof String;
					if (keyObj instanceof String) {
						String key = (String) keyObj;
						// using the key, retrieve the next object
						Object value = childMap.get(key);
						if (value instanceof Map) {
							// we wrap the Object Map in a MapTreeElement and
							// associate it with the current parent
							result[i] = new MapTreeElement(key, (Map) value,
									parent);
						} else if (value != null) {
							// otherwise we convert the value to a string and
							// use that
							result[i] = new MapTreeElement(key, value
									.toString(), parent);
						} else {
							// A null map value still gives a leaf node. Its value stays null and
							// toString shows "= null".
							result[i] = new MapTreeElement(key, parent);
						}
					} else
						result[i] = null;
					i++;
				}
				
				// sort them for pretty display user-interface
				Arrays.sort(result);
				
				this.childArrayCache.put(parent, result);
				return result;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Retrieves the MapTreeElement parent of the given element. The element is assumed
	 * to be an instance of MapTreeElement.
	 * 
	 * return Object instance of MapTreeElement, parent of the passed in element, or null if there is 
	 * no parent.
	 */
	public Object getParent(Object element) {
		assert element instanceof MapTreeElement;
		if (element instanceof MapTreeElement) {
			return ((MapTreeElement) element).getParent();
		} else {
			return null;
		}
	}

	/**
	 * return boolean flag indicating whether the node has children to display
	 */
	public boolean hasChildren(Object element) {
		// A null element is allowed and reports no children.
		assert (element instanceof MapTreeElement) || (element == null);
		if (element instanceof MapTreeElement) {
			return ((MapTreeElement) element).hasChildren();
		} else {
			return false;
		}
	}
	
	public abstract Object[] getElements(Object inputElement);

	
}
