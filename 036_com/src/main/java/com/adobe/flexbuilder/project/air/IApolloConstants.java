package com.adobe.flexbuilder.project.air;

import org.osgi.framework.Version;

/**
 * Container for string and other constants useful in multiple places in the Apollo plugin
 */
public interface IApolloConstants
{
    /**
     * Versions the tooling compares against; an SDK version is checked against app descriptor
     * versions in the build.
     */
    Version AIR_VERSION_3 = new Version(3, 0, 0);

    Version AIR_VERSION_260 = new Version(2, 6, 0);

    Version AIR_VERSION_250 = new Version(2, 5, 0);

    String OLD_APOLLO_DIR_VAR = "APOLLO_SDK"; //$NON-NLS-1$

    /**
     * Wrapped as a variable reference, giving "${APOLLO_SDK}".
     */
    String OLD_APOLLO_DIR_VAR_WRAPPED = "${" //$NON-NLS-1$
            + OLD_APOLLO_DIR_VAR + "}"; //$NON-NLS-1$

    // Old 'Apollo' frameworks directory subpath: /frameworks
    String OLD_APOLLO_FRAMEWORKS_PATH = OLD_APOLLO_DIR_VAR_WRAPPED
            + "/frameworks"; //$NON-NLS-1$

    String PLAYERGLOBAL_SWC = "airglobal.swc"; //$NON-NLS-1$

    String META_INF_FOLDER = "META-INF"; //$NON-NLS-1$

    String APOLLO_META_AIR_FOLDER = "AIR"; //$NON-NLS-1$    

    /**
     * Evaluates to "META-INF/AIR".
     */
    String APOLLO_META_PATH = META_INF_FOLDER + "/" //$NON-NLS-1$
            + APOLLO_META_AIR_FOLDER;

    String APP_XML_FILENAME = "application.xml"; //$NON-NLS-1$

    String AIR_PACKAGE_EXTENSION = "air"; //$NON-NLS-1$

    String INTERMEDIATE_PACKAGE_EXTENSION = "airi";

    /**
     * The suffix and extension together form descriptor names such as "Main-app.xml".
     */
    String APP_XML_FILE_SUFFIX = "-app"; //$NON-NLS-1$

    String APP_XML_FILE_EXTENSION = ".xml"; //$NON-NLS-1$

    String CERTIFICATE_DEFAULT_EXTENSION = "p12"; //$NON-NLS-1$

    /**
     * Default certificate validity, kept as a string.
     */
    String CERTIFICATE_DEFAULT_VALIDITY = "25"; //$NON-NLS-1$

    String PROJECT_WIZARD_HELP_ID = "com.adobe.flexbuilder.help.ApolloProjectWizard"; //$NON-NLS-1$

    String APP_WIZARD_HELP_ID = "com.adobe.flexbuilder.help.ApolloApplicationWizard"; //$NON-NLS-1$

    String AIR_EXPORT_WIZARD_HELP_ID = "com.adobe.flexbuilder.help.AIRExportWizard"; //$NON-NLS-1$

    String ROOT_APPLICATION_CLASS = "mx.core.WindowedApplication"; //$NON-NLS-1$

    String DEFAULT_ROOT_TAG_NAME = "WindowedApplication"; //$NON-NLS-1$

    /**
     * The leading space lets this be appended straight after the root tag name.
     */
    String DEFAULT_ROOT_TAG_ATTRS = " layout=\"absolute\""; //$NON-NLS-1$

    String AIR_NS_NAME = "mx"; //$NON-NLS-1$

    String XML_PROC_INSTR = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"; //$NON-NLS-1$

    String XMLNS = "xmlns"; //$NON-NLS-1$

    String WIN_ADL_NAME = "adl.exe"; //$NON-NLS-1$

    String WIN_RUNTIME_DIR = "win"; //$NON-NLS-1$

    String MAC_ADL_NAME = "adl"; //$NON-NLS-1$

    String MAC_RUNTIME_DIR = "mac"; //$NON-NLS-1$

    String AIR_SDK_BIN_DIRECTORY = "bin"; //$NON-NLS-1$

    /**
     * Relative to the SDK root; the win or mac runtime folder sits below it.
     */
    String AIR_SDK_RUNTIME_DIRECTORY = "runtimes/air"; //$NON-NLS-1$

    String AIR_PROFILE_DESKTOP = "desktop"; //$NON-NLS-1$

    String AIR_PROFILE_EXTENDED_DESKTOP = "extendedDesktop"; //$NON-NLS-1$    

    String AIR_PROFILE_MOBILE = "mobileDevice"; //$NON-NLS-1$

    String AIR_PROFILE_EXTENDED_MOBILE = "extendedMobileDevice"; //$NON-NLS-1$

    String AIR_NATIVE_INSTALLER_WIN_EXTENSION = "exe"; //$NON-NLS-1$

    String AIR_NATIVE_INSTALLER_MAC_EXTENSION = "dmg"; //$NON-NLS-1$

    String AIR_CAPTIVE_RUNTIME_BUNDLE_MAC_EXTENSION = "app"; //$NON-NLS-1$
}
