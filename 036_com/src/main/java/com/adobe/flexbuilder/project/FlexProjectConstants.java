/*
 * Gathers the project plugin's shared constants in one interface with no methods: identifiers,
 * library and config file names, paths, preference keys, default settings and version objects.
 * Most path constants are built by joining a few roots with "/" and a file name. The roots are the
 * ${PROJECT_FRAMEWORKS} variable for SDK libraries and configs, ${PROJECT_FBPRO} for a second
 * projects root, and /WEB-INF/flex for J2EE layouts, so editing a root changes every path derived
 * from it. Every field is implicitly public, static and final. String, boolean and int fields
 * built only from literals and other such constants are compile-time constants that javac copies
 * into each class reading them, so changing one means rebuilding those classes. The Version,
 * FlashPlayerVersion, IPath and array fields are created once, when the interface is first
 * initialized.
 */
package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.util.FlashPlayerVersion;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Constants used by the com.adobe.flexbuilder.project plugin.
 *
 */
@SuppressWarnings("nls")
public interface FlexProjectConstants
{
	/**
	 * Root identifier of the plugin. BUILDER_ID, NATURE_ID and three preference keys further down
	 * are made by appending a dotted suffix to it, so renaming it renames all of them.
	 */
	String PLUGIN_ID = "com.adobe.flexbuilder.project";

	/**
	 * Example: the builder ID is PLUGIN_ID followed by ".flexbuilder", and the nature ID below is
	 * PLUGIN_ID followed by ".flexnature".
	 */
	String BUILDER_ID = PLUGIN_ID + ".flexbuilder";
	String NATURE_ID = PLUGIN_ID + ".flexnature";

	/**
	 * Unlike the two IDs above, these nature IDs are complete literals that do not depend on
	 * PLUGIN_ID, so they stay fixed if PLUGIN_ID changes.
	 */
	String FLASHPRO_NATURE_ID = "com.adobe.flexbuilder.flashbridge.flashpronature";
	String MULTI_PLATFORM_NATURE_ID = "com.adobe.flexide.project.multiplatform.multiplatformnature";
	String MULTI_PLATFORM_AS_NATURE_ID = "com.adobe.flexide.project.multiplatform.multiplatformasnature";
    /**
     * Bare folder and variable names with no separators; any joining to a parent path happens
     * outside this interface.
     */
    String USER_DOCUMENTS_DIR_VAR = "DOCUMENTS";
    String RSL_PATH = "rsls";
    String FLEX_PROJECTS_PATH = "projects";

	/**
	 * Older framework variable in bare and wrapped form. The wrapped form is a literal rather than
	 * being built from the bare one, so editing one does not update the other.
	 */
	String FLEXBUILDER_201_FRAMEWORKS_DIR_VAR = "FRAMEWORKS";
	String FLEXBUILDER_201_FRAMEWORKS_DIR_VAR_WRAPPED = "${FRAMEWORKS}";

	/**
	 * LOCALE_KEYWORD prefixes a dash, giving "-locale", and LOCALE_SYMBOL wraps the name in
	 * braces, giving "{locale}", so both follow any change to this name.
	 */
	String LOCALE_COMPILER_ARG = "locale";
	String LOCALE_KEYWORD = "-" + LOCALE_COMPILER_ARG;
	String LOCALE_SYMBOL = "{" + LOCALE_COMPILER_ARG + "}";

	String FRAMEWORKS_DIR_VAR = "PROJECT_FRAMEWORKS";
	/**
	 * Built from FRAMEWORKS_DIR_VAR, giving "${PROJECT_FRAMEWORKS}". The variable stays unexpanded
	 * in every path that uses it.
	 */
	String FRAMEWORKS_DIR_VAR_WRAPPED = "${" + FRAMEWORKS_DIR_VAR + "}";
	/**
	 * Example: LIBS_PATH is "${PROJECT_FRAMEWORKS}/libs", and LOCALE_PATH below becomes
	 * "${PROJECT_FRAMEWORKS}/locale/{locale}", with the locale placeholder still in braces.
	 */
	String LIBS_PATH = FRAMEWORKS_DIR_VAR_WRAPPED + "/libs";
	String LOCALE_PATH_SUFFIX = "/locale/" + LOCALE_SYMBOL;
	String LOCALE_PATH = FRAMEWORKS_DIR_VAR_WRAPPED + LOCALE_PATH_SUFFIX;

	String FRAMEWORK_SWC = "framework.swc";
	/**
	 * Resolves to "${PROJECT_FRAMEWORKS}/libs/framework.swc". Most *_SWC_PATH fields below follow
	 * the same pattern of folder plus "/" plus file name.
	 */
	String FRAMEWORK_SWC_PATH = LIBS_PATH + "/" + FRAMEWORK_SWC;

	/**
	 * Despite the 201 suffix, this path is built on the PROJECT_FRAMEWORKS variable, not on the
	 * older FRAMEWORKS one.
	 */
	String FRAMEWORKS_SOURCE_PATH_201 = FRAMEWORKS_DIR_VAR_WRAPPED + "/source";

	String FRAMEWORK_RB_SWC = "framework_rb.swc";

	String AIRFRAMEWORK_SWC = "airframework.swc";
	String AIR_LIBS_DIRNAME = "air";
	/**
	 * AIR libraries sit one level deeper: AIR_LIBS_PATH is "${PROJECT_FRAMEWORKS}/libs/air", so
	 * AIRFRAMEWORK_SWC_PATH ends in "/libs/air/airframework.swc".
	 */
	String AIR_LIBS_PATH = LIBS_PATH + "/" + AIR_LIBS_DIRNAME;
	String AIRFRAMEWORK_SWC_PATH = AIR_LIBS_PATH + "/" + AIRFRAMEWORK_SWC ;

	/**
	 * Chart library names for each SDK generation. The 201 and 45 names are both the string
	 * "charts.swc", so only the 30 name differs.
	 */
	String CHARTS_SWC_201 = "charts.swc";
	String CHARTS_SWC_30 = "datavisualization.swc";
	String CHARTS_RB_SWC_30 = "datavisualization_rb.swc";

	String CHARTS_SWC_PATH_201 = LIBS_PATH + "/" + CHARTS_SWC_201;
	String CHARTS_SWC_PATH_30 = LIBS_PATH + "/" + CHARTS_SWC_30;

	/**
	 * Same value as CHARTS_SWC_201, so CHARTS_SWC_PATH_45 and CHARTS_SWC_PATH_201 are equal
	 * strings as well.
	 */
	String CHARTS_SWC_45 = "charts.swc";
	String CHARTS_SWC_PATH_45 = LIBS_PATH + "/" + CHARTS_SWC_45;
	String CHARTS_RB_SWC_45 = "charts_rb.swc";

	String ADVANCEDGRIDS_SWC = "advancedgrids.swc";
	String ADVANCEDGRIDS_RB_SWC = "advancedgrids_rb.swc";
	String ADVANCEDGRIDS_SWC_PATH = LIBS_PATH + "/" + ADVANCEDGRIDS_SWC;

	String RPC_SWC = "rpc.swc";
	String RPC_SWC_PATH = LIBS_PATH + "/" + RPC_SWC;
	String RPC_RB_SWC = "rpc_rb.swc";

	String AUTOMATION_SWC = "automation.swc";
	String AUTOMATION_SWC_PATH = LIBS_PATH + "/" + AUTOMATION_SWC;
	String AUTOMATION_RB_SWC ="automation_rb.swc";

	String AUTOMATION_AGENT_SWC = "automation_agent.swc";
	String AUTOMATION_AGENT_SWC_PATH = LIBS_PATH + "/" + AUTOMATION_AGENT_SWC;
	String AUTOMATION_AGENT_RB_SWC = "automation_agent_rb.swc";

	String AUTOMATION_AIR_SWC = "automation_air.swc";
	String AUTOMATION_AIR_SWC_PATH = LIBS_PATH + "/" + AUTOMATION_AIR_SWC;

	String AUTOMATION_CHARTS_SWC_201 = "automation_charts.swc";
	String AUTOMATION_CHARTS_SWC_30 = "automation_dmv.swc";

	/**
	 * The 201 and 30 automation chart paths both sit directly in libs and differ only in file
	 * name.
	 */
	String AUTOMATION_CHARTS_SWC_PATH_201 = LIBS_PATH + "/" + AUTOMATION_CHARTS_SWC_201;
	String AUTOMATION_CHARTS_SWC_PATH_30 = LIBS_PATH + "/" + AUTOMATION_CHARTS_SWC_30;

	String AUTOMATION_FLASH_FLEXKIT_SWC = "automation_flashflexkit.swc";
	String AUTOMATION_FLASH_FLEXKIT_SWC_PATH = LIBS_PATH + "/" + AUTOMATION_FLASH_FLEXKIT_SWC;

	String QTP_SWC = "qtp.swc";
	String QTP_SWC_PATH = LIBS_PATH + "/" + QTP_SWC;
	String QTP_AIR_SWC = "qtp_air.swc";
	String QTP_AIR_SWC_PATH = LIBS_PATH + "/" + QTP_AIR_SWC;
	String QTP_AIR_RB_SWC = "qtp_air_rb.swc";

	String PLAYERGLOBAL_SWC = "playerglobal.swc";
	/**
	 * For 201, playerglobal.swc sits directly in libs. For 30 it sits in the "player" subfolder
	 * built just below.
	 */
	String PLAYERGLOBAL_SWC_PATH_201 = LIBS_PATH + "/" + PLAYERGLOBAL_SWC;
	String PLAYER_LIBS_DIRNAME = "player";
	String PLAYER_LIBS_PATH = LIBS_PATH + "/" + PLAYER_LIBS_DIRNAME;
	String PLAYERGLOBAL_SWC_PATH_30 = PLAYER_LIBS_PATH + "/" + PLAYERGLOBAL_SWC;
	/**
	 * These two paths spell the file name as a literal instead of using PLAYERGLOBAL_SWC, so
	 * renaming that constant leaves them unchanged. Example: the 46 path is
	 * "${PROJECT_FRAMEWORKS}/libs/player/11.1/playerglobal.swc".
	 */
	String PLAYERGLOBAL_SWC_PATH_45 = PLAYER_LIBS_PATH + "/10.2/" + "playerglobal.swc";
	String PLAYERGLOBAL_SWC_PATH_46 = PLAYER_LIBS_PATH + "/11.1/" + "playerglobal.swc";

	String UTILITIES_SWC = "utilities.swc";

	String AIR_GLOBAL_SWC = "airglobal.swc";
	String AIR_GLOBAL_SWC_PATH = AIR_LIBS_PATH + "/" + AIR_GLOBAL_SWC;
    /**
     * Holds the same name as AIRFRAMEWORK_SWC, so AIR_FRAMEWORK_SWC_PATH equals
     * AIRFRAMEWORK_SWC_PATH. Both pairs exist as separate constants.
     */
    String AIR_FRAMEWORK_SWC = "airframework.swc";
    String AIR_FRAMEWORK_SWC_PATH = AIR_LIBS_PATH + "/" + AIR_FRAMEWORK_SWC;
	String AIR_FRAMEWORK_RB_SWC = "airframework_rb.swc";
	String AIR_SPARK_SWC = "airspark.swc";
	String AIR_SPARK_SWC_PATH = AIR_LIBS_PATH + "/" + AIR_SPARK_SWC;
	String AIR_SPARK_RB_SWC = "airspark_rb.swc";
	String SERVICE_MONITOR_SWC = "servicemonitor.swc";
	/**
	 * servicemonitor.swc is placed under AIR_LIBS_PATH, not directly in libs.
	 */
	String SERVICE_MONITOR_SWC_PATH = AIR_LIBS_PATH + "/" + SERVICE_MONITOR_SWC;

	String UTILITIES_SWC_PATH = LIBS_PATH + "/" + UTILITIES_SWC;
    String FLEX_SWC = "flex.swc";
    String FLEX_SWC_PATH = LIBS_PATH + "/" + FLEX_SWC;
    String MX_SWC = "mx.swc";
    /**
     * mx.swc and mobilecomponents.swc sit in their own subfolders of libs ("/mx/" and "/mobile/"),
     * while flex.swc and spark.swc sit in libs itself.
     */
    String MX_SWC_PATH = LIBS_PATH + "/mx/" + MX_SWC;
    String MOBILE_COMPONENTS_SWC = "mobilecomponents.swc";
    String MOBILE_COMPONENTS_SWC_PATH = LIBS_PATH + "/mobile/" + MOBILE_COMPONENTS_SWC;
    String SPARK_SWC = "spark.swc";
    String SPARK_SWC_PATH = LIBS_PATH + "/" + SPARK_SWC;
	String SPARK_RB_SWC = "spark_rb.swc";
	String FLASH_INTEGRATION_SWC = "flash-integration.swc";
	String FLASH_INTEGRATION_SWC_PATH = LIBS_PATH + "/" + FLASH_INTEGRATION_SWC;
	String SERIALIZER_SWC = "serializers.swc";
	String SERIALIZER_RB_SWC = "serializers_rb.swc";
	String SPARK_SKINS_SWC = "sparkskins.swc";
	String SPARK_SKINS_SWC_PATH = LIBS_PATH + "/" + SPARK_SKINS_SWC;
	String TEXT_LAYOUT_SWC = "textLayout.swc";
	String TEXT_LAYOUT_SWC_PATH = LIBS_PATH + "/" + TEXT_LAYOUT_SWC;
	String VIDEO_PLAYER_SWC = "videoPlayer.swc";
	String VIDEO_PLAYER_SWC_PATH = LIBS_PATH + "/" + VIDEO_PLAYER_SWC;
    /**
     * These CSS paths are relative and contain no ${...} variable, unlike the library paths around
     * them.
     */
    String MXFTETEXT_CSS_PATH = "frameworks/projects/spark/MXFTEText.css"; //$NON-NLS-1$
    String MXCHARTS_CSS_PATH = "frameworks/projects/charts/MXCharts.css"; //$NON-NLS-1$
	String OSMF_SWC = "osmf.swc";
	String OSMF_SWC_PATH = LIBS_PATH + "/" + OSMF_SWC;
	String APPLICATION_UPDATER_SWC = "applicationupdater.swc";
	/**
	 * Both updater libraries resolve under "${PROJECT_FRAMEWORKS}/libs/air".
	 */
	String APPLICATION_UPDATER_SWC_PATH = AIR_LIBS_PATH + "/" + APPLICATION_UPDATER_SWC;
	String APPLICATION_UPDATER_UI_SWC = "applicationupdater_ui.swc";
	String APPLICATION_UPDATER_UI_SWC_PATH = AIR_LIBS_PATH + "/" + APPLICATION_UPDATER_UI_SWC;
	String MOBILE_THEME_SWC = "mobile.swc";

	String SPARK_DMV_SWC = "spark_dmv.swc";
	String SPARK_DMV_SWC_PATH = LIBS_PATH + "/" + SPARK_DMV_SWC;

	String CORE_SWC = "core.swc";
	String CORE_SWC_PATH = LIBS_PATH + "/" + CORE_SWC;

	String AUTHORINGSUPPORT_SWC = "authoringsupport.swc";
	String AUTHORINGSUPPORT_SWC_PATH = LIBS_PATH + "/" + AUTHORINGSUPPORT_SWC;

	/**
	 * These arrays hold bare file names, not LIBS_PATH-based paths, grouped by SDK generation and
	 * kept in the order written.
	 */
	String[] SDK_SOURCED_SWC_NAMES_201 = new String[] {FLEX_SWC, FRAMEWORK_SWC, CHARTS_SWC_201 };

	/**
	 * Lists 14 names. The 45 list below drops FLEX_SWC and UTILITIES_SWC and adds mobile, core,
	 * authoring-support, charts and advanced-grids libraries, for 18 names.
	 */
	String[] SDK_SOURCED_SWC_NAMES_30 = new String[] {AUTOMATION_SWC, FLEX_SWC, SPARK_SWC, FRAMEWORK_SWC,
														QTP_SWC, UTILITIES_SWC, RPC_SWC, AIRFRAMEWORK_SWC,
														SPARK_SKINS_SWC, TEXT_LAYOUT_SWC, OSMF_SWC, AIR_SPARK_SWC,
														FLASH_INTEGRATION_SWC, MX_SWC};

	/**
	 * Kept apart from SDK_SOURCED_SWC_NAMES_30. For 30, the chart library name appears only in
	 * this list and not in the SDK list.
	 */
	String[] FBPRO_SOURCED_SWC_NAMES_30 = new String[] {AUTOMATION_CHARTS_SWC_30, AUTOMATION_FLASH_FLEXKIT_SWC,
														CHARTS_SWC_30 };

	/**
	 * Charts appear here through CHARTS_SWC_45, whose text matches the chart entry in the 201
	 * list.
	 */
	String[] SDK_SOURCED_SWC_NAMES_45 = new String[] {AUTOMATION_SWC, SPARK_SWC, FRAMEWORK_SWC,
														QTP_SWC, RPC_SWC, AIRFRAMEWORK_SWC,
														SPARK_SKINS_SWC, TEXT_LAYOUT_SWC, OSMF_SWC, AIR_SPARK_SWC,
														FLASH_INTEGRATION_SWC, MX_SWC, MOBILE_COMPONENTS_SWC,
														MOBILE_THEME_SWC, AUTHORINGSUPPORT_SWC, CORE_SWC, CHARTS_SWC_45, ADVANCEDGRIDS_SWC };

	String FBPRO_DIR_VAR = "PROJECT_FBPRO";
	/**
	 * Built from FBPRO_DIR_VAR, giving "${PROJECT_FBPRO}". FBPRO_PROJECTS_PATH appends "/projects"
	 * to it, just as PROJECTS_PATH does for the frameworks root.
	 */
	String FBPRO_DIR_VAR_WRAPPED = "${"+FBPRO_DIR_VAR+"}";

	String PROJECTS_PATH = FRAMEWORKS_DIR_VAR_WRAPPED + "/projects";
	String FBPRO_PROJECTS_PATH = FBPRO_DIR_VAR_WRAPPED + "/projects";

    String FRAMEWORKS_SOURCE_DIRNAME = "src";

    // J2EE-specific folder names for the SDK
    String J2EE_FLEX_PATH = "/WEB-INF/flex";
    /**
     * J2EE paths start with a slash and are rooted at "/WEB-INF/flex". Example: ENT_SWC_PATH is
     * "/WEB-INF/flex/libs/fds.swc", while FLEX_LIBS_PATH further down has no leading slash.
     */
    String ENT_LIBS_PATH = J2EE_FLEX_PATH + "/libs";
    String ENT_SWC = "fds.swc";
    String ENT_RB_SWC = "fds_rb.swc";
    String ENT_SWC_PATH = ENT_LIBS_PATH + "/" + ENT_SWC;
    String AIR_ENT_SWC = "airfds.swc";
    String NETMON_SWC = "netmon.swc";
    /**
     * Declared among the J2EE entries but built on LIBS_PATH, so it resolves under
     * ${PROJECT_FRAMEWORKS} and not under /WEB-INF/flex.
     */
    String NETMON_SWC_PATH = LIBS_PATH + "/" + NETMON_SWC;
    /**
     * The AIR and player variants add "/air/" and "/player/" below ENT_LIBS_PATH, mirroring the
     * SDK's libs layout.
     */
    String AIR_ENT_SWC_PATH = ENT_LIBS_PATH + "/air/" + AIR_ENT_SWC;
    String PLAYER_ENT_SWC = "playerfds.swc";
    String PLAYER_ENT_SWC_PATH = ENT_LIBS_PATH + "/player/" + PLAYER_ENT_SWC;
    /**
     * Reuses LOCALE_SYMBOL, so the result "/WEB-INF/flex/locale/{locale}" carries the same
     * placeholder as LOCALE_PATH.
     */
    String ENT_LOCALE_PATH = J2EE_FLEX_PATH + "/locale/" + LOCALE_SYMBOL;

    // Compiler arguments
    String SERVICES_COMPILER_ARG = "services";

    String LOAD_CONFIG_ARG = "load-config";
    /**
     * Yields "-load-config". It is derived from LOAD_CONFIG_ARG, so the two cannot drift apart.
     */
    String LOAD_CONFIG_DASH_ARG = "-" + LOAD_CONFIG_ARG;

    // The short and long forms of the namespace compiler argument
    String SHORT_NAMESPACE_COMPILER_ARG = "namespace";
    String LONG_NAMESPACE_COMPILER_ARG = "compiler.namespaces.namespace";

    // The context root that FDS is deployed in by default
    String DEFAULT_FDS_CONTEXT_ROOT = "/lcds"; //$NON-NLS-1$
    String DEFAULT_CF_CONTEXT_ROOT = "";
    String FDS_SWC_VERSION_PROPERTIES = "version.properties";

    String VERSION_PROPERTIES_MIN_SDK_ENTRY = "minimumSDKVersion";


    /**
     * Slash-separated element path starting at the flex-config root. The application-domain pair
     * below shares its runtime-shared-library-settings prefix.
     */
    String FORCE_RSL_PATH = "flex-config/runtime-shared-library-settings/force-rsls/path-element";

	// application-domain values
	String APP_DOMAIN_PATH = "flex-config/runtime-shared-library-settings/application-domain/path-element";
	String APP_DOMAIN_VALUE = "flex-config/runtime-shared-library-settings/application-domain/application-domain-target";

	// Flash Player trust config file
	String FLASH_PLAYER_TRUST_FILENAME_STANDALONE = "flashbuilder.cfg";
	String FLASH_PLAYER_TRUST_FILENAME_PLUGIN = "flashbuilder_plugin.cfg";
	String FLASH_PLAYER_TRUST_REGISTRY_FILENAME_STANDALONE = "flashbuilder.fbr";
	/**
	 * The standalone and plugin variants differ only by a "_plugin" infix, for both the .cfg and
	 * .fbr names.
	 */
	String FLASH_PLAYER_TRUST_REGISTRY_FILENAME_PLUGIN = "flashbuilder_plugin.fbr";

	// File Extensions
	String FXG_DOT_FILE_EXTENSION = ".fxg";
	/**
	 * Extensions come in bare and dotted pairs. The swc, swf and swz dotted forms are built from
	 * their bare forms, while the fxg, mxml, as and xml pairs are separate literals.
	 */
	String FXG_FILE_EXTENSION = "fxg";
	String MXML_DOT_FILE_EXTENSION = ".mxml";
	String MXML_FILE_EXTENSION = "mxml";
	String AS_DOT_FILE_EXTENSION = ".as";
	String AS_FILE_EXTENSION = "as";
	String XML_DOT_FILE_EXTENSION = ".xml";
	String XML_FILE_EXTENSION = "xml";
	String COMPONENT_FILE_EXTENSION = "swc";
	String COMPONENT_DOT_FILE_EXTENSION = "." + COMPONENT_FILE_EXTENSION;
	String FLASH_FILE_EXTENSION = "swf";
	String FLASH_DOT_FILE_EXTENSION = "." + FLASH_FILE_EXTENSION;
	String FLASH_SIGNED_RSL_EXTENSION = "swz";
	String BITMAP_FILE_EXTENSION = "bmp";
	String FLASH_PRO_FILE_EXTENSION = "fla";
	String FLV_FILE_EXTENSION = "flv";
	String MOV_FILE_EXTENSION = "mov";
	String JAVASCRIPT_FILE_EXTENSION = "js";
	String HTML_FILE_EXTENSION = "html";
	/**
	 * Resolves to ".swz" through FLASH_SIGNED_RSL_EXTENSION.
	 */
	String FLASH_DOT_SIGNED_RSL_EXTENSION = "." + FLASH_SIGNED_RSL_EXTENSION;

	String MXML_MANIFEST_FILE = "mxml-manifest.xml";
	String SPARK_MANIFEST_FILE = "spark-manifest.xml";

    // Config File Names
    String FLEX_CONFIG_FILE = "flex-config.xml";
    String FB_APACHE_CONFIG_FILE = "flashbuilder-config.xml";
    String FB_APACHE_IDE_CONFIG_DIR = "ide";
    String FB_APACHE_FLASHBUILDER_CONFIG_DIR = "flashbuilder";

    // Useful config paths
    String FLEX_CONFIG_PATH = FRAMEWORKS_DIR_VAR_WRAPPED + "/" + FLEX_CONFIG_FILE;
    /**
     * FLEX_CONFIG_PATH is "${PROJECT_FRAMEWORKS}/flex-config.xml", and this one is
     * "/WEB-INF/flex/flex-config.xml", so the same file name sits under two roots.
     */
    String J2EE_FLEX_CONFIG_PATH = J2EE_FLEX_PATH + "/" + FLEX_CONFIG_FILE;
    /**
     * The services file name is written inline rather than held in its own constant.
     */
    String J2EE_FLEX_SERVICES_PATH = J2EE_FLEX_PATH + "/" + "services-config.xml";


    // Config elements
    String FLEX_CONFIG_CLASSPATH_TAG = "source-path";
    String FLEX_CONFIG_LIBRARYPATH_TAG = "library-path";
    /**
     * Same text as SHORT_NAMESPACE_COMPILER_ARG, but a separate constant.
     */
    String FLEX_CONFIG_NAMESPACE_TAG = "namespace";
    String FLEX_CONFIG_URI_ATTRIBUTE = "uri";
    String FLEX_CONFIG_MANIFEST_TAG = "manifest";
    String FLEX_CONFIG_CROSS_DOMAIN_RSL_TAG = "runtime-shared-library-path";
    String FLEX_CONFIG_STATIC_LINK_RSL_TAG = "static-link-runtime-shared-libraries";
    String FLEX_CONFIG_REMOVE_UNUSED_RSL_TAG = "remove-unused-rsls";
    /**
     * "path-element" is also the last step of FORCE_RSL_PATH and APP_DOMAIN_PATH.
     */
    String FLEX_CONFIG_CROSS_DOMAIN_PATH_ELEMENT_TAG = "path-element";
    String FLEX_CONFIG_CROSS_DOMAIN_RSL_URL_TAG = "rsl-url";
    String FLEX_CONFIG_CROSS_DOMAIN_POLICY_FILE_URL_TAG = "policy-file-url";
    String FLEX_CONFIG_ACCESSIBLE_TAG = "accessible";

	// framework directory name
	String FLEX_FRAMEWORK_DIR = "frameworks"; //$NON-NLS-1$

	// samples directory name
	String FLEX_SAMPLES_DIR = "samples"; //$NON-NLS-1$

	// Registry paths
	String FLEX_ENTERPISE_REG_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Adobe\\Flex Data Services";
	String FLEX_ENTERPISE_LCDS_REG_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Adobe\\LiveCycle Data Services";
	String FLEX_ENTERPRISE_REG_INSTALL_DIR_VALUE = "InstallDirectory";

    // MXML namespace
    String FLEX_3_URI = "http://www.adobe.com/2006/mxml";
    String FLEX_4_URI = "http://ns.adobe.com/mxml/2009";
    String HALO_LIBRARY_URI = "library://ns.adobe.com/flex/mx";
    String SPARK_LIBRARY_URI = "library://ns.adobe.com/flex/spark";
	/**
	 * Prefix paired with SPARK_LIBRARY_URI. The fc, ai and d prefixes below likewise come right
	 * after the namespace they belong to.
	 */
	String SPARK_LIBRARY_NS_PREFIX = "s";
    String FXG_URI = "http://ns.adobe.com/fxg/2008";
	String THERMO_PRIVATE_NAMESPACE = "http://ns.adobe.com/flashcatalyst/2009";
	String THERMO_PRIVATE_NS_PREFIX = "fc";
	String AI_PRIVATE_NAMESPACE = "http://ns.adobe.com/ai/2009";
	String AI_PRIVATE_NS_PREFIX = "ai";
    String COMMON_PRIVATE_NAMESPACE = "http://ns.adobe.com/fxg/2008/dt";
	String COMMON_PRIVATE_NS_PREFIX = "d";


    // Default settings
    String DEFAULT_FLEX_SERVER_URL = "http://localhost:8400/lcds/";
	/**
	 * Relative server-root paths with no leading slash, unlike the J2EE paths above.
	 */
	String DEFAULT_FLEX_SERVER_ROOT_RELATIVE_PATH = "jrun4/servers/default/flex";
	String DEFAULT_LCDS_SERVER_ROOT_RELATIVE_PATH = "tomcat/webapps/lcds";
    String DEFAULT_OUTPUT_FOLDER_NAME_NOSERVER = "bin-debug"; //$NON-NLS-1$
    String DEFAULT_OUTPUT_FOLDER_NAME_LIBRARY = "bin"; //$NON-NLS-1$
    /**
     * The release output folder and its temporary sibling share the "bin-release" stem.
     */
    String DEFAULT_RELEASE_OUTPUT_FOLDER_NAME = "bin-release"; //$NON-NLS-1$
    String DEFAULT_RELEASE_TEMP_OUTPUT_FOLDER_NAME = "bin-release-temp"; //$NON-NLS-1$
    String DEFAULT_OUTPUT_FOLDER_ASP = "flex_bin"; //$NON-NLS-1$
    String DEFAULT_SOURCE_FOLDER_NAME = "src"; //$NON-NLS-1$
    /**
     * The J2EE variants add "flex_" in front of the plain names, giving "flex_src" for "src" and
     * "flex_libs" for "libs".
     */
    String DEFAULT_SOURCE_FOLDER_NAME_J2EE = "flex_src"; //$NON-NLS-1$
    String DEFAULT_FLEX_LIBS_FOLDER = "libs"; //$NON-NLS-1$
    String DEFAULT_FLEX_LIBS_FOLDER_J2EE = "flex_libs"; //$NON-NLS-1$
    String DEFAULT_JAVA_CONTENT_FOLDER = "WebContent"; //$NON-NLS-1$
    /**
     * Compile-time boolean defaults. A change reaches a class only when that class is recompiled
     * against this interface.
     */
    boolean DEFAULT_COPY_DEPENDENT_FILES = true;
    boolean DEFAULT_FTE_IN_MX_COMPONENTS = false;
    boolean DEFAULT_GENERATE_ACCESSIBLE_SWF = false;
    boolean DEFAULT_STRICT_COMPILE = true;
    boolean DEFAULT_SHOW_WARNINGS = true;
    boolean DEFAULT_AS_INCLUDE_NETMON = false;
    boolean DEFAULT_FLEX_INCLUDE_NETMON = false;
    boolean DEFAULT_FLEXLIB_INCLUDE_NETMON = false;
    boolean DEFAULT_VERIFY_DIGESTS = true;
    boolean DEFAULT_REMOVE_UNUSED_RSL = true;

    boolean DEFAULT_USE_LOCAL_DEBUG_RSL_SWFS = true;

    boolean DEFAULT_AUTO_RSL_ORDERING = true;

    boolean DEFAULT_IS_TOOL_COMPILE = true;
    boolean DEFAULT_HTML_GENERATE = true;
    boolean DEFAULT_HTML_PLAYER_VERSION_CHECK = true;
	FlashPlayerVersion DEFAULT_TARGET_PLAYER_VERSION = new FlashPlayerVersion(11, 1, 0, 0);
	FlashPlayerVersion DEFAULT_TARGET_PLAYER_VERSION_AIR_1_1 = new FlashPlayerVersion(9, 0, 28, 0);
	FlashPlayerVersion DEFAULT_TARGET_PLAYER_VERSION_AIR_1_5 = new FlashPlayerVersion(10, 0, 0, 602);
	FlashPlayerVersion DEFAULT_TARGET_PLAYER_VERSION_AIR_2_5 = new FlashPlayerVersion(10, 2, 151, 60);
    boolean DEFAULT_USE_SDK_TARGET_PLAYER_VERSION = true;
	boolean DEFAULT_HTML_EXPRESS_INSTALL = true;
    String DEFAULT_MAIN_APP_NAME_BASE = "Main";
    boolean DEFAULT_LIB_INCLUDE_ALL_CLASSES = true;
	boolean DEFAULT_ADVANCED_TELEMETRY = false;

    // Style sheet names
    String CSS_DOT_FILE_EXTENSION = ".css";
    String CSS_FILE_EXTENSION = "css";
    String DEFAULTS_CSS_FILE = "defaults.css";

	// AMT Related constants
	boolean AMT_ENABLED = true;
	boolean AMT_DEBUGGING = false;

	String AMT_FB4_STANDARD_FEATURE_NAME = "FlashBuilder_Base";
	String AMT_FB4_PRO_FEATURE_NAME = "FlashBuilder_Prem";
	String AMT_FB_ZEND_FEATURE_NAME = "FlashBuilder_PHP";
	/**
	 * 4 and 7 match the "4.7.0" string in FB_USER_VISIBLE_VERSION_NUMBER, and the AMT_CATALYST_*
	 * pair 1 and 5 matches "1.5.0". The ints and strings are independent, so a version bump means
	 * editing both.
	 */
	int AMT_FB4_MAJOR_VERSION = 4;
	int AMT_FB4_MINOR_VERSION = 7;

	String AMT_CATALYST_FEATURE_NAME = "FlashCatalyst_Base";
	String AMT_PLACEHOLDER_FEATURE_NAME = "Placeholder";
	int AMT_CATALYST_MAJOR_VERSION = 1;
	int AMT_CATALYST_MINOR_VERSION = 5;

	String FB_USER_VISIBLE_VERSION_NUMBER = "4.7.0";
	String CATALYST_USER_VISIBLE_VERSION_NUMBER = "1.5.0";

    // HTML Template Constants
    String HTML_TEMPLATE_FOLDER = "html-template"; //$NON-NLS-1$
    String DEVSDK_TEMPLATE_FOLDER_1 = "resources/html-templates"; //$NON-NLS-1$
    String DEVSDK_TEMPLATE_FOLDER_2 = "templates"; //$NON-NLS-1$
    String HTML_TEMPLATE_FILE_INDICATOR = ".template"; //$NON-NLS-1$
    /**
     * Built as "index" + ".template" + "." + "html", giving "index.template.html".
     */
    String HTML_MAIN_TEMPLATE_FILE = "index" + HTML_TEMPLATE_FILE_INDICATOR + "." + HTML_FILE_EXTENSION;
    String HISTORY_FOLDER = "history";                      // foldername in the html-template folder
    String SWF_OBJECT = "swfobject.js"; //$NON-NLS-1$
    String HTML_MACRO_PROJECT = "project"; //$NON-NLS-1$
	String HTML_MACRO_APPLICATION = "application"; //$NON-NLS-1$
    String HTML_MACRO_VERSION_MAJOR = "version_major"; //$NON-NLS-1$
    String HTML_MACRO_VERSION_MINOR = "version_minor"; //$NON-NLS-1$
    String HTML_MACRO_VERSION_REVISION = "version_revision"; //$NON-NLS-1$
    String HTML_MACRO_BUILD_SUFFIX = "build_suffix"; //$NON-NLS-1$
    String HTML_MACRO_SWF = "swf"; //$NON-NLS-1$
    String HTML_MACRO_BGCOLOR = "bgcolor"; //$NON-NLS-1$
    String HTML_MACRO_WIDTH  = "width"; //$NON-NLS-1$
    String HTML_MACRO_HEIGHT  = "height"; //$NON-NLS-1$
    String HTML_MACRO_TITLE = "title"; //$NON-NLS-1$
    String HTML_MACRO_EXPRESS_INSTALL = "expressInstallSwf"; //$NON-NLS-1$
    String HTML_MACRO_EXPRESS_INSTALL_ON = "playerProductInstall.swf"; //$NON-NLS-1$
    String HTML_MACRO_EXPRESS_INSTALL_OFF = ""; //$NON-NLS-1$
    String HTML_MACRO_HISTORY_MANAGEMENT_ON = "--"; //$NON-NLS-1$
    String HTML_MACRO_HISTORY_MANAGEMENT_OFF = ""; //$NON-NLS-1$
    String HTML_MACRO_USE_BROWSER_HISTORY = "useBrowserHistory"; //$NON-NLS-1$


    // Launch configuration constants
    String LAUNCH_DOT_EXTENSION = ".launch"; //$NON-NLS-1$

    // Settings constants
    String SETTINGS_FOLDER = ".settings"; //$NON-NLS-1$

    // Subversion folder constants
    String SUBVERSION_FOLDER = ".svn"; //$NON-NLS-1$

    // FML project constants
    String FML_FOLDER = ".model"; //$NON-NLS-1$

    // Eclipse project file constant
    IPath ECLIPSE_PROJECT_FILE = new Path(".project");

    // history management
    boolean DEFAULT_HTML_HISTORY_MANAGEMENT = true;

    // registry paths in windows for importing ColdFusion
    String CF7_REG_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Macromedia\\Install Data\\ColdFusion MX 7"; //$NON-NLS-1$
    String CF7_REG_INSTALL_ROOT = "CFMXRoot"; //$NON-NLS-1$
    String CF7_BUILTIN_WEBROOT = "wwwroot"; //$NON-NLS-1$
    String DEFAULT_CF_SERVER_URL = "http://localhost:8500/"; //$NON-NLS-1$
    String CF8_REG_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Adobe\\Install Data\\Adobe ColdFusion 8"; //$NON-NLS-1$
    String CF9_REG_KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Adobe\\Install Data\\Adobe ColdFusion 9"; //$NON-NLS-1$

    // locations in a J2EE server
    String FLEX_LIBS_PATH = "WEB-INF/lib";
    String FLEX_MESSAGING_LIB = "flex-messaging-core.jar";
    /**
     * Resolves to "WEB-INF/lib/flex-messaging-core.jar", which is relative. The standalone form
     * below puts the same jar under "lib/" instead.
     */
    String FLEX_MESSAGING_LIB_PATH = FLEX_LIBS_PATH + "/" + FLEX_MESSAGING_LIB;
    String FLEX_MESSAGING_STANDALONE_LIB_PATH = "lib/" + FLEX_MESSAGING_LIB;
    String FLEX_DATA_MANAGEMENT_LIB = "flex-messaging-data.jar";
    String FLEX_DATA_MANAGEMENT_LIB_PATH = FLEX_LIBS_PATH + "/" + FLEX_DATA_MANAGEMENT_LIB;
    /**
     * A different jar name from FLEX_MESSAGING_LIB, not derived from it.
     */
    String LCDS251_FLEX_MESSAGING_LIB = "flex-messaging.jar";

    // content types
    String CONTENT_TYPE_ACTIONSCRIPT = "com.adobe.flexbuilder.project.content-type-actionscript";
    /**
     * These content-type IDs begin with the same text as PLUGIN_ID but are literals, so they do
     * not follow a change to it.
     */
    String CONTENT_TYPE_MXML = "com.adobe.flexbuilder.project.content-type-mxml";
    String CONTENT_TYPE_CSS = "com.adobe.flexbuilder.project.content-type-css";

    // build and version numbers
    org.osgi.framework.Version FLEX_VERSION_20 = new org.osgi.framework.Version(2, 0, 0);
    /**
     * OSGi Version implements Comparable over major, minor, micro and qualifier, and its equals
     * compares those values. Separately built constants with equal numbers therefore compare
     * equal.
     */
    org.osgi.framework.Version FLEX_VERSION_201 = new org.osgi.framework.Version(2, 0, 1);
    /**
     * The explicit final adds nothing, since interface fields are already final. These ints are
     * compile-time constants.
     */
    final int FLEX_BUILD_201_HF2 = 159086;
    final int FLEX_BUILD_201_HF3 = 177276;
	org.osgi.framework.Version FLEX_VERSION_3 = new org.osgi.framework.Version(3, 0, 0);
	org.osgi.framework.Version FLEX_VERSION_310 = new org.osgi.framework.Version(3, 1, 0);
	org.osgi.framework.Version FLEX_VERSION_320 = new org.osgi.framework.Version(3, 2, 0);
	org.osgi.framework.Version FLEX_VERSION_330 = new org.osgi.framework.Version(3, 3, 0);
	org.osgi.framework.Version FLEX_VERSION_340 = new org.osgi.framework.Version(3, 4, 0);
	org.osgi.framework.Version FLEX_VERSION_341 = new org.osgi.framework.Version(3, 4, 1);
	org.osgi.framework.Version FLEX_VERSION_350 = new org.osgi.framework.Version(3, 5, 0);
	org.osgi.framework.Version FLEX_VERSION_360 = new org.osgi.framework.Version(3, 6, 0);
	org.osgi.framework.Version FLEX_VERSION_4 = new org.osgi.framework.Version(4, 0, 0);
	org.osgi.framework.Version FLEX_VERSION_410 = new org.osgi.framework.Version(4, 1, 0);
	org.osgi.framework.Version FLEX_VERSION_450 = new org.osgi.framework.Version(4, 5, 0);
	org.osgi.framework.Version FLEX_VERSION_451 = new org.osgi.framework.Version(4, 5, 1);
	org.osgi.framework.Version FLEX_VERSION_452 = new org.osgi.framework.Version(4, 5, 2);
	org.osgi.framework.Version FLEX_VERSION_460 = new org.osgi.framework.Version(4, 6, 0);
	org.osgi.framework.Version FLEX_VERSION_480 = new org.osgi.framework.Version(4, 8, 0);

	org.osgi.framework.Version FLASHSDK_VERSION_34 = new org.osgi.framework.Version(3,4,0);
	/**
	 * The trailing space is part of the value, so text appended to it comes out separated by a
	 * space.
	 */
	String FLASHSDK_NAME = "AIR SDK ";

    int LAST_FLEX_BUILD_BEFORE_30_RESET = 191917;
    int FLEX_BUILD_3 = 189825;

    /**
     * FDS_VERSION_20 and FLEX_VERSION_20 are distinct objects with equal values, so equals between
     * them is true while == is false.
     */
    org.osgi.framework.Version FDS_VERSION_20 = new org.osgi.framework.Version(2, 0, 0);
    org.osgi.framework.Version FDS_VERSION_201 = new org.osgi.framework.Version(2, 0, 1);
    org.osgi.framework.Version LCDS_VERSION_25 = new org.osgi.framework.Version(2, 5, 0);
    org.osgi.framework.Version LCDS_VERSION_251 = new org.osgi.framework.Version(2, 5, 1);
    org.osgi.framework.Version LCDS_VERSION_26 = new org.osgi.framework.Version(2, 6, 0);

    // Flex SDK version

    org.osgi.framework.Version FLEX_VERSION_CURRENT = FlexProjectConstants.FLEX_VERSION_460;
	
	org.osgi.framework.Version AIR_VERSION_340 = new org.osgi.framework.Version(3, 4, 0);
	/**
	 * Like FLEX_VERSION_CURRENT, this refers to the very object it names, so == against
	 * AIR_VERSION_340 holds.
	 */
	org.osgi.framework.Version AIR_VERSION_CURRENT = FlexProjectConstants.AIR_VERSION_340;
	/**
	 * A distinct object equal in value to FLEX_VERSION_460; only equals or compareTo treat the two
	 * as the same.
	 */
	org.osgi.framework.Version AIR_FLEX_VERSION = new org.osgi.framework.Version(4, 6, 0);
    FlashPlayerVersion FLASH_PLAYER_VERSION_30 = new FlashPlayerVersion(9, 0, 60, 0);


    /**
     * A relative IPath with three segments: sdks, 2.0.1 and lib.
     */
    IPath FLEX_SDK_201_DIR = new Path("sdks/2.0.1/lib");
	String FLEX_SDK_PLUGIN_NAME = "com.adobe.flexbuilder.flex";
	String FLASH_SDK_PLUGIN_NAME = "org.apache.flex.compiler";
	String FLASH_SDK_FOLDER_NAME = "AIRSDK";

   String AIR_CONFIG_FILE = "air-config.xml";
   /**
    * Expands to "${PROJECT_FRAMEWORKS}/air-config.xml". The mobile config below sits beside it
    * under the same root.
    */
   String AIR_CONFIG_PATH = FRAMEWORKS_DIR_VAR_WRAPPED + "/" + AIR_CONFIG_FILE;

   String AIR_MOBILE_CONFIG_FILE = "airmobile-config.xml";
   String AIR_MOBILE_CONFIG_PATH = FRAMEWORKS_DIR_VAR_WRAPPED + "/" + AIR_MOBILE_CONFIG_FILE;

	// Jars for compilation
	String FLEX_COMPILER_OEM_JAR = "flex-compiler-oem.jar";
	String MXMLC_JAR = "mxmlc.jar";
	String DMV_SOURCE_JAR = "DMV-source.jar" ;
	String ADT_JAR = "adt.jar";
	String NEXTGENCOMPILER_JAR = "compiler.jar";

	//SDK Linking Preference Page ID
	String FLEX_SDK_PREFERENCE_PAGE_ID = "com.adobe.flexide.editorcore.ui.FlexSDKPreferences";


	/*
	 * Preference ID for the SDK to use when importing an AS Project.
	 * Stores a string that either maps to a proper SDK preference ID, or is
	 * SDK_TO_USE_WHEN_IMPORTING_PROMPT, meaning the user should be prompted.
	 */
	public static final String SDK_TO_USE_WHEN_IMPORTING_PREFID = "com.adobe.flexbuilder.project.sdkToUseWhenImporting";
	/**
	 * Built from PLUGIN_ID, whereas SDK_TO_USE_WHEN_IMPORTING_PREFID above is a full literal, so
	 * only this key follows a change to PLUGIN_ID.
	 */
	public static final String DO_NOT_SHOW_DIALOG_WHEN_IMPORTING_ASPROJ_PREFID = PLUGIN_ID + ".dontShowASProjectImport";
	/**
	 * Compare a stored preference against this with equals, because a string read back from
	 * preferences is a different instance from this constant.
	 */
	public static final String SDK_TO_USE_WHEN_IMPORTING_PROMPT = "_PROMPT";



	/** Preference ID to remember the users setting on prompting for FX project rename warning */

	public static final String DONT_SHOW_FX_RENAME_WARNING_DIALOG_PREFID = PLUGIN_ID + ".dontShowFxRenameWarning";

	//Import preference ID
	public static final String USE_FLEX3_COMPAT_MODE_WHEN_IMPORTING_PREFID= PLUGIN_ID + ".useFlex3CompatModeWhenImporting";

	/**
	 * Folder name for web-service cache--stores wsdl and dtd files
	 */
	final String CACHED_WSDL_FOLDER_NAME = ".wsdl";

	/**
	 * Name for the source view folder
	 */
	final String SRCVIEW_FOLDER = "srcview";

	/**
	 * Variable names referenced by some driver paths.
	 */
	final String DCD_LIB_LOCATION = "DCD_LIB_LOCATION";
	final String DCD_FIBER_LOCATION = "DCD_FIBER_LOCATION";
	final String DCD_FIBER_LOCALE_LOCATION = "DCD_FIBER_LOCALE_LOCATION";
	final String ANALYTICS_LIB_LOCATION = "ANALYTICS_LIB_LOCATION";
	final String DCD_LOCALE_LOCATION = "DCD_LOCALE_LOCATION";
	final String FLEXUNIT_LOCALE_LOCATION = "FLEXUNIT_LOCALE_LOCATION";
	final String FLEXUNIT_LIB_LOCATION = "FLEXUNIT_LIB_LOCATION";
	/**
	 * These two, like the three DEVICE_DEBUG entries below, already carry the ${...} wrapping,
	 * while the other location names here are bare. The two groups are not interchangeable
	 * wherever one specific form is expected.
	 */
	final String NETMON_LIB_LOCATION = "${NETMON_LIB_LOCATION}";
	final String NETMON_DEVICE_LIB_LOCATION = "${NETMON_DEVICE_LIB_LOCATION}";
	/**
	 * The explicit public static final is redundant in an interface and changes nothing.
	 */
	public final static String DEVICE_DEBUG_UTIL_LIB = "${DEVICE_DEBUG_UTIL}";
	public final static String DEVICE_DEBUG_UTIL_LOCALE_LIB = "${DEVICE_DEBUG_LOCALE_UTIL}";
	public final static String FLEXUNIT_DEVICE_DEBUG_UTIL_LIB = "${FLEXUNIT_DEVICE_DEBUG_UTIL}";
	final String FDS_LIB_LOCATION = "FDS_LIB_LOCATION";
	final String FDS_LOCALE_LOCATION = "FDS_LOCALE_LOCATION";

	// ----------
	// GO URLs
	// ----------
	final String GO_URL_BASE = "http://www.adobe.com/go/";

	final String GO_URL_DEVICE_CONNECTION_HELP = "fb47_device_help";
	/**
	 * Holds the same value as GO_URL_DEVICE_CONNECTION_HELP.
	 */
	final String GO_URL_EMULATOR_CONNECTION_HELP = "fb47_device_help";
	final String GO_URL_DEVICE_DEBUG_HELP = "fb47_device_debug_help";
}
