/*
 * Base for typesafe enums whose constants each carry an image, loaded once at construction through
 * the plugin's shared image factory.
 */
package com.adobe.flexbuilder.monitors.network.util;

import com.adobe.flexbuilder.monitors.network.NetworkMonitorPlugin;

import org.eclipse.swt.graphics.Image;

public abstract class ImageEnum extends TypesafeEnum {

	private Image image;

	protected ImageEnum(String name, String img) {
		super(name);
		// Requires the plugin's default instance to be available; the factory returns null when
		// the image cannot be found.
		image = NetworkMonitorPlugin.getDefault().getImageFactory().getImage(
				img);
	}

	public Image getImage() {
		return image;
	}

}
