/*
 * Builds a map from plugin-relative icon paths to ImageLocator entries and answers lookups from it
 * by the same path string. The constructor passes each path constant of the four image-path groups
 * in FlexUnitConstants to populateMap, which resolves the path inside the FlexUnit plugin bundle
 * with FileLocator and stores the resolved URL's protocol and host. A path that does not resolve
 * is left out, so getLocator returns null for it just as for any unknown key.
 */
package com.adobe.flexbuilder.flexunit;

import com.adobe.flexbuilder.editors.derived.images.IImageProvider;
import com.adobe.flexbuilder.editors.derived.images.ImageLocator;
import com.adobe.flexbuilder.flexunit.FlexUnitConstants.MenubarImagePath;
import com.adobe.flexbuilder.flexunit.FlexUnitConstants.ResultTreeImagePath;
import com.adobe.flexbuilder.flexunit.FlexUnitConstants.RunConfigureDialogImageLocation;
import com.adobe.flexbuilder.flexunit.FlexUnitConstants.StatusBarImagePath;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

public class FlexUnitImages implements IImageProvider {
    /**
     * Keyed by the icon path string itself and filled only during construction; after that it is
     * only read.
     */
    private HashMap<String, ImageLocator> fMap = null;

    public FlexUnitImages(){
        fMap = new HashMap<String, ImageLocator>();

        populateMap(RunConfigureDialogImageLocation.classImageLocation);
        populateMap(RunConfigureDialogImageLocation.collapseAllImageLocation);
        populateMap(RunConfigureDialogImageLocation.expandAllImageLocation);
        populateMap(RunConfigureDialogImageLocation.folderImageLocation);
        populateMap(RunConfigureDialogImageLocation.functionImageLocation);
        populateMap(RunConfigureDialogImageLocation.packageImageLocation);

        populateMap(MenubarImagePath.toAllTests);
        populateMap(MenubarImagePath.toOnlyErrors);
        populateMap(MenubarImagePath.showNextFailure);
        populateMap(MenubarImagePath.showPrevFailure);
        populateMap(MenubarImagePath.showNextFailureDisabled);
        populateMap(MenubarImagePath.showInRunningOrder);
        populateMap(MenubarImagePath.showInRunningOrderDisabled);
        populateMap(MenubarImagePath.showInClassOrder);
        populateMap(MenubarImagePath.showInClassOrderDisabled);
        populateMap(MenubarImagePath.paneToggling);
        populateMap(MenubarImagePath.stopTests);
        populateMap(MenubarImagePath.stopTestsDisabled);
        populateMap(MenubarImagePath.openSavedResult);
        populateMap(MenubarImagePath.openSavedResultDisabled);
        populateMap(MenubarImagePath.clearAll);
        populateMap(MenubarImagePath.clearAllDisabled);
        populateMap(MenubarImagePath.runAllTests);
        populateMap(MenubarImagePath.runAllFailedTests);
        populateMap(MenubarImagePath.runSelectedTests);
        populateMap(MenubarImagePath.refreshCompilerApplication);
        populateMap(MenubarImagePath.launchDialog);

        populateMap(ResultTreeImagePath.TestClassFailure);
        populateMap(ResultTreeImagePath.TestClassIgnored);
        populateMap(ResultTreeImagePath.TestClassSuccess);
        populateMap(ResultTreeImagePath.TestMethodError);
        populateMap(ResultTreeImagePath.TestMethodFailure);
        populateMap(ResultTreeImagePath.TestMethodSuccess);
        populateMap(ResultTreeImagePath.TestResultFailure);
        populateMap(ResultTreeImagePath.TestResultSuccess);

        populateMap(StatusBarImagePath.Errors);
        populateMap(StatusBarImagePath.Failures);
        populateMap(StatusBarImagePath.Passes);
        populateMap(StatusBarImagePath.Runs);

    }

    /**
     * Adding a new icon constant has no effect until it is passed here from the constructor.
     */
    private void populateMap(String iconPath){
        Path path = new Path(iconPath);
        // Relies on FlexUnitPlugin.getDefault() returning the running plugin by the time this
        // object is built; the null third argument gives FileLocator no substitution map for the
        // path.
        URL url = FileLocator.find(FlexUnitPlugin.getDefault().getBundle(), path, null);
        // A missing bundle entry yields null from FileLocator.find, and the path is then silently
        // skipped rather than stored with a null URL.
        if (url != null) {
            String urlProtocol = url.getProtocol();
            String urlHost = url.getHost();
            // Only the protocol and host of the resolved URL are kept, and the original relative
            // path is passed as both the key and the path for the locator.
            this.fMap.put(iconPath, new ImageLocator(iconPath, urlProtocol, urlHost, iconPath));
        }
    }

    @Override
    public ImageLocator getLocator(String key) {
        // The key must equal the registered path exactly, for example MenubarImagePath.stopTests;
        // any other string, or a path that failed to resolve, returns null.
        return this.fMap.get(key);
    }
}
