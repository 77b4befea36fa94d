/*
 * Shared constants for the FlexUnit tooling: the default launch mode, fully qualified ActionScript
 * class names, the names of the settings folder and configuration files, the platform line
 * separator, and plugin-relative icon paths grouped into nested interfaces. FlexUnitImages reads
 * each icon path constant from those nested interfaces, resolves it in the plugin bundle and uses
 * the same string as its lookup key, so an icon path here is both a file location and a map key.
 */
package com.adobe.flexbuilder.flexunit;

import com.adobe.flexbuilder.project.LaunchMode;

public interface FlexUnitConstants {

    public static final String GoUrlFlashPlatform = "http://www.vendor.example/go/flashbuilderpremium/";
    /**
     * Both defaults refer to LaunchMode.DEBUG, the string form taken from its mode identifier when
     * the interface is initialised; changing one default without the other would leave them
     * disagreeing.
     */
    public static final String DefaultLaunchModeString = LaunchMode.DEBUG.getModeIdentifier();
    public static final LaunchMode DefaultLaunchMode = LaunchMode.DEBUG;


    // AS3 Fully Qualified Class Names
    public static final String TestCaseSuperClassQualifiedName = "flexunit.framework.TestCase";
    public static final String TestSuiteSuperClassQualifiedName = "flexunit.framework.TestSuite";
    public static final String WarningTestCaseClassQualifiedName = "flexunit.framework.WarningTestCase";

    public static final String SpriteSuperClassQualifiedName = "flash.display.Sprite";

    public static final String DefaultFlexUnitApplicationNameWithoutExtension = "FlexUnitApplication";
    public static final String DefaultConfigurationFolderName = ".FlexUnitSettings";
    public static final String LastSelection = "LastSelection";
    public static final String LastRun = "LastRun";
    /**
     * Built from literals and a constant, so it is itself a compile-time constant:
     * "FlexUnitApplication" + "LastSelection" + ".xml" gives FlexUnitApplicationLastSelection.xml.
     * The prefix is a literal, so changing DefaultFlexUnitApplicationNameWithoutExtension does not
     * change this name.
     */
    public static final String DefaultConfigurationFileName = "FlexUnitApplication"
            + LastSelection + ".xml";
    /**
     * Same pattern with LastRun, giving FlexUnitApplicationLastRun.xml.
     */
    public static final String LastRunConfigurationFileName = "FlexUnitApplication"
            + LastRun + ".xml";
    /**
     * Read from the system property when the interface is initialised, falling back to "\n" when
     * the property is not set; because it needs a method call it is not a compile-time constant.
     */
    public static final String newLine = System.getProperty("line.separator", "\n");
    public static final String doubleQuotes = "\"";

    /**
     * Paths are relative to the plugin bundle root. The extension case, .png or .PNG, is part of
     * each string, so it has to match the bundle entry for the lookup to resolve and the exact key
     * callers pass to FlexUnitImages.getLocator.
     */
    public interface MenubarImagePath {
        static final String toAllTests = "icons/menubar/alltests.png";
        static final String toOnlyErrors = "icons/menubar/onlyerros.png";
        static final String showNextFailure = "icons/menubar/nextfailure.png";
        static final String showPrevFailure = "icons/menubar/prevfailure.png";
        static final String showNextFailureDisabled = "icons/menubar/nextfailuredisabled.png";
        static final String showInRunningOrder = "icons/menubar/MaintainRunningOrder.PNG";
        static final String showInRunningOrderDisabled = "icons/menubar/MaintainRunningOrderDisabled.PNG";
        static final String showInClassOrder = "icons/menubar/MaintainClassOrder.PNG";
        static final String showInClassOrderDisabled = "icons/menubar/MaintainClassOrderDisabled.PNG";
        static final String paneToggling = "icons/menubar/paneToggle.png";
        static final String stopTests = "icons/menubar/stoptest.png";
        static final String stopTestsDisabled = "icons/menubar/stoptestdisbled.PNG";
        static final String openSavedResult = "icons/menubar/openResult.PNG";
        static final String openSavedResultDisabled = "icons/menubar/openResultDisabled.PNG";
        static final String clearAll = "icons/menubar/clearAll.png";
        static final String clearAllDisabled = "icons/menubar/clearAllDisabled.PNG";
        static final String runAllTests = "icons/menubar/runAllTests.png";
        static final String runAllFailedTests = "icons/menubar/runAllFailedTests.png";
        static final String runSelectedTests = "icons/menubar/runSelectedTests.png";
        static final String refreshCompilerApplication = "icons/menubar/refresh.gif";
        /**
         * This entry sits directly under icons/ rather than under icons/menubar/ like the rest of
         * the group.
         */
        static final String launchDialog = "icons/flexunit.png";

    }

        /**
         * TestClassIgnored points to the file TestResultIgnored.png, so the constant name and the
         * file name differ.
         */
        public interface ResultTreeImagePath {
                static final String TestResultSuccess = "icons/testresulttree/TestResultSuccess.png";
                static final String TestResultFailure = "icons/testresulttree/TestResultFailure.png";

                static final String TestMethodSuccess = "icons/testresulttree/TestMethodSuccess.png";
                static final String TestMethodError = "icons/testresulttree/TestMethodError.PNG";
                static final String TestMethodFailure = "icons/testresulttree/TestMethodFailure.PNG";

            static final String TestClassFailure = "icons/testresulttree/TestClassFailure.png";
            static final String TestClassSuccess = "icons/testresulttree/TestClassSuccess.png";
            static final String TestClassIgnored = "icons/testresulttree/TestResultIgnored.png";
        }

    /**
     * These fields spell out public static final, which has the same effect as the implicit
     * modifiers on the other groups.
     */
    public interface RunConfigureDialogImageLocation {

        public static final String packageImageLocation = "icons/debugdialog/package.png";
        public static final String folderImageLocation = "icons/debugdialog/folder_18_18.png";
        public static final String classImageLocation = "icons/debugdialog/fb_as_16x16.png";
        public static final String functionImageLocation = "icons/debugdialog/only_public.gif";

        public static final String expandAllImageLocation = "icons/debugdialog/expandall.gif";
        public static final String collapseAllImageLocation = "icons/debugdialog/collapseall.gif";

    }

        /**
         * Status bar icons live directly under icons/, not in a subfolder.
         */
        public interface StatusBarImagePath {
                static final String Runs = "icons/total.png";
                static final String Errors = "icons/error.png";
                static final String Passes = "icons/success.png";
                static final String Failures = "icons/failure.png";
        }


}
