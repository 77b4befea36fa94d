/*
 * Maps image keys to ImageLocator objects that point at files under the bundle's locale-resolved
 * icons directory. The constructor finds that directory once and derives three path prefixes from
 * it. It then fills the map with the state icons and the general icons, and getLocator looks keys
 * up. If the directory cannot be found, the map stays empty and every lookup returns null, so
 * callers get no icon rather than an error.
 */
package com.adobe.flexbuilder.editors.mxml;

import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

public class MXMLImages implements IImageProvider
{
	/**
	 * Each key is both the lookup key and the first ImageLocator argument; the file path is built
	 * separately from the prefixes, so a key's folder need not match where the file is.
	 */
	public static final String CUSTOM_COMPONENT = "C_CustomComponent_md.png";

	public static final String DELETE_STATE = "states/C_DeleteState_md.png";
	public static final String DELETE_STATE_DIS = "states/C_DeleteState_md_D.png";
	public static final String EDIT_STATE = "states/C_EditState_md.png";
	public static final String EDIT_STATE_DIS = "states/C_EditState_md_D.png";
	public static final String NEW_STATE = "states/C_NewState_md.png";
	public static final String STATE_ICON = "states/C_State_md.png";

	public static final String BUTTON_FULL = "icons/button_full.gif";
	public static final String BUTTON_WIDE_HORIZONTAL = "icons/button_wideH.gif";
	public static final String BUTTON_WIDE_VERTICAL = "icons/button_wideV.gif";
	public static final String BUTTON_NORMAL = "icons/button.gif";
	public static final String UPDOWN_ARROW = "icons/updownArrow.gif";
	public static final String LEFTRIGHT_ARROW = "icons/leftrightArrow.gif";
	public static final String FOLDER_18_18 = "icons/folder_18_18.gif";
	
	/**
	 * Absolute paths inside the bundle URL; they stay null when the icons folder is not found,
	 * which is why both initializers run only inside the url check.
	 */
	private String PREFIX_GENERAL;
	private String PREFIX_FULL_COLOR;
	private String PREFIX_STATES;

	/**
	 * Copied from the found URL and passed, with each file path, to every ImageLocator.
	 */
	private String urlProtocol;
	private String urlHost;

	private HashMap fMap = new HashMap();

	public MXMLImages()
	{
		/*
		 * Try to compute the location of the icons directory based on where the
		 * "$nl$/icons directory is. "$nl$" is substituted by the locale at runtime.
		 * Note: If the icons folder is not found the plugin will
		 * still be able to run, but the icon will not show up.
		 */
		URL url = FileLocator.find(MXMLPlugin.getDefault().getBundle(), new Path("$nl$/icons/"), null);
		if (url != null)
		{
			urlProtocol = url.getProtocol();
			urlHost = url.getHost();

			PREFIX_GENERAL = url.getPath(); // something like:
											// /org.eclipse.sdk/icons/eclipse/en/
			PREFIX_FULL_COLOR = PREFIX_GENERAL.concat("full/");
			// For example, a url path of /bundle/icons/ gives /bundle/icons/full/states/, so
			// DELETE_STATE resolves to /bundle/icons/full/states/C_DeleteState_md.png.
			PREFIX_STATES = PREFIX_FULL_COLOR.concat("states/");

			initializeStateIcons();
			initializeGeneralIcons();
		}
	}

	/**
	 * HashMap.put overwrites, so a second call with the same key replaces the earlier locator.
	 */
	private void addToMap(String key, String filePath)
	{
		fMap.put(key, new ImageLocator(key, urlProtocol, urlHost, filePath));
	}

	private void initializeGeneralIcons()
	{
		// General icons sit directly in the icons folder under their own file names, for example
		// /bundle/icons/button_full.gif for BUTTON_FULL.
		addToMap(BUTTON_FULL, PREFIX_GENERAL.concat("button_full.gif"));
		addToMap(BUTTON_WIDE_HORIZONTAL, PREFIX_GENERAL.concat("button_wideH.gif"));
		addToMap(BUTTON_WIDE_VERTICAL, PREFIX_GENERAL.concat("button_wideV.gif"));
		addToMap(BUTTON_NORMAL, PREFIX_GENERAL.concat("button.gif"));
		addToMap(LEFTRIGHT_ARROW, PREFIX_GENERAL.concat("leftrightArrow.gif"));
		addToMap(UPDOWN_ARROW, PREFIX_GENERAL.concat("updownArrow.gif"));
		addToMap(FOLDER_18_18, PREFIX_GENERAL.concat("folder_18_18.gif"));
		addToMap(CUSTOM_COMPONENT, PREFIX_GENERAL.concat("C_CustomComponent_md.png"));
	}

	private void initializeStateIcons()
	{
		addToMap(DELETE_STATE, PREFIX_STATES.concat("C_DeleteState_md.png"));
		addToMap(DELETE_STATE_DIS, PREFIX_STATES.concat("C_DeleteState_md_D.png"));
		addToMap(EDIT_STATE, PREFIX_STATES.concat("C_EditState_md.png"));
		addToMap(EDIT_STATE_DIS, PREFIX_STATES.concat("C_EditState_md_D.png"));
		addToMap(NEW_STATE, PREFIX_STATES.concat("C_NewState_md.png"));
		addToMap(STATE_ICON, PREFIX_STATES.concat("C_State_md.png"));
	}

	public ImageLocator getLocator(String key)
	{
		Object object = fMap.get(key);
		// An unknown key also lands here: fMap.get returns null, which fails instanceof, so null
		// is returned.
		if (object instanceof ImageLocator)
		{
			return (ImageLocator) object;
		}

		return null;
	}
}
