/*
 * Element names, patterns and replacement strings used to read, generate and validate the
 * application descriptor XML of an AIR application.
 */
package com.adobe.flexbuilder.project.air;

/**
 * Application xml model constants
 */
public interface IApolloApplicationConstants
{
	public static final String ROOT_ELEMENT = "application";

	public static final String APP_ID = "";
	public static final String NAME = "name";
	public static final String TEXT = "text";
	public static final String FILENAME = "filename";
	public static final String PUBLISHER_ID = "publisherID";
	public static final String INITIAL_WINDOW = "initialWindow";
	public static final String ROOT_CONTENT = "content";
	public static final String AUTO_ORIENTS = "autoOrients";
	public static final String FULL_SCREEN = "fullScreen";
	public static final String VISIBLE = "visible";
	public static final String SOFT_KEYBOARD_BEHAVIOR = "softKeyboardBehavior";

	public static final String APP_ICON_NODE = "icon";

	public static final String ICON_IMAGE_PREFIX = "image";

	public static final String VERSION_NUMBER = "versionNumber";

	public static final String COLOR_DEPTH = "colorDepth";

	public static final String INSTALL_LOCATION = "installLocation";

	public static final String APP_ID_DEBUG_SUFFIX = ".debug";

	public static final String APP_NAME_DEBUG_SUFFIX = "-debug";

	/**
	 * A valid app ID is one or more letters, digits, dots or hyphens; the next pattern matches any
	 * single character outside that set.
	 */
	public static final String APP_ID_VALID_CHAR_PATTERN = "[A-Za-z0-9.\\-]+";

	public static final String APP_ID_INVALID_CHAR_PATTERN = "[^A-Za-z0-9.\\-]";

	public static final String FILENAME_INVALID_CHAR_PATTERN = "[\\\\/:*?\"<>|]";

	/**
	 * AppXMLCreator.generateAppID replaces each invalid character with this string and then strips
	 * any leading ones, so "My App.mxml" becomes "My.App".
	 */
	public static final String INVALID_ID_CHAR_REPLACEMENT = ".";

	/**
	 * Replaces each character that matches the filename pattern, so "a:b.mxml" becomes "a-b".
	 */
	public static final String INVALID_FILENAME_CHAR_REPLACEMENT = "-";

	/**
	 * Selects every child of the icon element whose name starts with image, the same prefix as
	 * ICON_IMAGE_PREFIX.
	 */
	public static final String ICONS_XPATH = "/application/icon/*[starts-with(name(), 'image')]";

	/** The app xml template path within an SDK. */
	public static final String SDK_DEFAULT_APP_XML_PATH = "templates/air/descriptor-template.xml";

	public static final String INVALID_SCREEN_SIZE = "-1";

	public static final String COLOR_32_BIT = "";

	public static final String COLOR_16_BIT = "";

}
