package com.adobe.flexbuilder.project.themes;

/**
 * Empty interface that carries static constants for the theme management.
 * 
 */
public interface IFlexThemeConstants
{
	// xml elements and attributes
	static final String FLEXBUILDER_ELEMENT = "flexbuilder";
	static final String THEMES_XML_ELEMENT = "themes";
	static final String THEME_XML_ELEMENT = "theme";
	/**
	 * Attribute names read from and written to the theme XML; renaming one breaks existing files.
	 */
	static final String SDK_XML_ATTR = "sdks";
	static final String CATEGORY_XML_ATTR = "category";
	static final String NAME_XML_ATTR = "name";
	static final String LOCATION_XML_ATTR = "location";
	static final String DEFAULT_THEME_ATTR = "defaultTheme";
	static final String UI_VISIBLE_THEME_ATTR = "uiVisible";
	static final String MAIN_FILE_XML_ATTR = "mainFile";
	static final String INSTALLER_THEMES_FILE = "sdk_themes.xml";
	public static final String IMAGE_FILE = "preview.jpg";
	static final String COMPATIBILITY_XML_ATTR = "compatibility";
	static final String BASETHEME_XML_ATTR = "baseTheme";
	
	/**
	 * Name of the metadata file for the theme.
	 */
	static final String METADATA_FILE = "metadata.xml";
	//theme install path
	public static final String WIN_PATH ="\\Application Data\\Adobe\\Flash Builder\\Themes";
	/**
	 * The same folder on macOS.
	 */
	public static final String MAC_PATH ="/Library/Application Support/Adobe/Flash Builder/Themes";
	public static final String MORE_THEMES_URL = "http://www.themes.example/go/getflextheme";
	
	/**
	 * Constants for themes catalog.
	 */
	static final String MIN_VERSION = "minVersionInclusive";
	static final String MAX_VERSION = "maxVersionExclusive";
	static final String SWFCACHE = ".sdkThemeSwfCache";
	static final String DEFAULT_THEME_NAME_SPARK = "Spark";
	static final String DEFAULT_THEME_NAME_HALO = "Halo";
	static final String DEFAULT_THEME_NAME_MOBILE = "Mobile";
	static final String SOURCE_LOCATION = "sourceLocation";
	static final String SWC_LOCATION = "swcLocation";
	static final String COMPABILITY_GUMBO = "Gumbo";
	static final String COMPABILITY_MOBILE = "Mobile";
	static final String COMPABILITY_HALO = "Halo";
	/**
	 * Separates the parts of a custom theme name.
	 */
	public static final String CUSTOM_THEME_NAME_SPLITTER = "_";
	
	/**
	 * The default theme name of Adobe Catalyst
	 */
	static final String DEFAULT_THEME_NAME_CATALYST = "Wireframe";
	/**
	 * Categories 
	 */
	static final String OTHER_CATEGORY = "Other";
	public static final String MOBILE_CATEGORY = "Custom Themes - Mobile";
	public static final String SPARK_CATEGORY = "Custom Themes - Spark";
	public static final String HALO_CATEGORY = "Custom Themes - Halo";
	static final String SWC_EXTENSION = "swc";
	static final String CATALOG_VERSIONS_TAG = "versions";
	static final String CATALOG_FLEX_TAG = "flex";
	static final String CATALOG_SWC_TAG = "swc";
	static final String CATALOG_FLEX_MINIMUM_SUPPORTED_VERSION = "minimumSupportedVersion";
	
	static final String CATALOG_FILE = "catalog.xml";
	/**
	 * Predefined external theme location shortcut variable 
	 * Variable is wrapped inside ${} in order to conform to Eclipse linked resouces path variable format 
	 * */
	static final String EXTERNAL_THEME_DIR_WRAPPED = "${EXTERNAL_THEME_DIR}"; 
	
	/**
	 * Resolved by SdkThemesPathResolver to the project's SDK folder.
	 */
	static final String SDK_THEMES_DIR_WRAPPED = "${SDK_THEMES_DIR}"; 
	
	static final String SAMPLE_GRAPHICAL_THEMES_GROUP = "Flex 4 Graphical Samples";
	
	static final String SAMPLE_CSS_THEMES_GROUP = "Flex 4 CSS Samples";
	
	/**
	 * The project relative location of source folder in a Flex Project.
	 */
	static final String DEFAULT_SRC_PATH = "src";
	
}
