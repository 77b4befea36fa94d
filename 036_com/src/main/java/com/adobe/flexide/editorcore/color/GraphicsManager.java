/*
 * Caches one SWT Color per RGB value so styles with equal colors share a single native color,
 * created on the current Display and freed through disposeColor or dispose.
 */
package com.adobe.flexide.editorcore.color;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class GraphicsManager {

	HashMap<RGB, Color> colors = new HashMap<RGB, Color>();

	/**
	 * A null RGB returns null, meaning no color; Display.getCurrent is null off the UI thread, so
	 * call this on that thread.
	 */
	public Color getColor(RGB rgbValue) {
		if (rgbValue == null) {
			return null;
		}
		Color color = colors.get(rgbValue);
		if (color == null) {
			color = new Color(getDevice(), rgbValue);
			colors.put(rgbValue, color);
		}
		return color;
	}

	/**
	 * Frees only colors this cache created, matched by identity; removal goes through the iterator
	 * so the map is not changed mid-iteration.
	 */
	public void disposeColor(Color color) {
		if (color != null && colors.containsValue(color)) {
			Iterator<RGB> iter = colors.keySet().iterator();
			while (iter.hasNext()) {
				RGB rgbValue = iter.next();
				Color nextColor = colors.get(rgbValue);
				if (nextColor == color) {
					nextColor.dispose();
					iter.remove();
				}
			}
		}
	}
	
	/**
	 * Frees every cached color and empties the cache; any Color handed out earlier is unusable
	 * afterwards.
	 */
	public void dispose() {
		Iterator<Color> iter = colors.values().iterator();
		while (iter.hasNext()) {
			Color color = iter.next();
			color.dispose();
		}
		colors.clear();
	}
	
	private Device getDevice() {
		return Display.getCurrent();
	}
}
