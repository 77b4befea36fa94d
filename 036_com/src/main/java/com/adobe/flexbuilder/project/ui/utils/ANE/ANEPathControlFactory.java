/*
 * Chooses which ANE path control a page gets. A control contributed through the platform ANE UI
 * extension point is used when its platformID matches and its comma-separated displayContext list
 * contains the requested context. The registry creates such a control, so the project and display
 * context are set on it afterwards. Otherwise the build-path context gets the build-path control,
 * packaging and exporting share the packaging control, and any other context yields null.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ANEPathControlFactory
{
    public static ANEpathControl getANEPathControl(final ANEpathControl.DisplayContext context, final String platformId,final IActionScriptProject project)
    {
        // A null platformId skips the extension lookup and goes straight to the built-in controls.
        if (platformId != null)
        {
            final ANEpathControl platformSpecificANEControl = getMultiPlatformProjectAneUI(platformId, ANEpathControl.getDisplayContextString(context));

            if (platformSpecificANEControl != null)
            {
                platformSpecificANEControl.setProject(project);
                platformSpecificANEControl.setDisplayContext(context);
                return platformSpecificANEControl;
            }
        }

        if (context == ANEpathControl.DisplayContext.BUILDPATH)
        {
            return new ANEPathBuildPathPageControl(project);
        }
        else if (context == ANEpathControl.DisplayContext.PACKAGING || context == ANEpathControl.DisplayContext.EXPORTING)
        {
            return new ANEPathPackagingPageControl(project, context);
        }
        return null;
    }
    
    /**
     * Returns the first matching contribution in registry order, or null when none matches. An
     * entry without platformID is logged and skipped. A CoreException while reading or creating an
     * entry is logged, and the search goes on with the next element.
     */
    public static ANEpathControl getMultiPlatformProjectAneUI(final String platformID, final String passedDisplayContext)
    {
        ANEpathControl aneUI = null;
        
        // Go through the extension point for platform ANE UI
        final IExtensionRegistry registry = Platform.getExtensionRegistry();
        final IConfigurationElement[] configurationElements = registry.getConfigurationElementsFor("com.adobe.flashbuilder.project.multiplatform.ui.platformANEUI");
        
        for (final IConfigurationElement element : configurationElements)
        {
            try
            {
                final String extensionPlatformId = element.getAttribute("platformID");
                if (extensionPlatformId == null)
                {
                    FlexBuilderProjectUI.log("Platform permission UI extension in " + element.getContributor().getName() + " is missing platformID attribute.", null);
                    continue;
                }
                if (extensionPlatformId.equals(platformID))
                {
                    final String typeInfo = element.getAttribute("displayContext");
                    if (typeInfo != null)
                    {
                        // Values are compared exactly after splitting, so a list written with a
                        // space after the comma would not match its second entry.
                        final String[] displayContexts = typeInfo.split(",");
                        if (displayContexts != null)
                        {
                            for (final String displayContext : displayContexts)
                            {
                                if (displayContext != null && displayContext.equals(passedDisplayContext))
                                {
                                    aneUI = (ANEpathControl) element.createExecutableExtension("class");
                                    return aneUI;                                    
                                    
                                }
                            }
                        }
                    }
                }
            }
            catch (CoreException e)
            {
                FlexBuilderProjectUI.log("Failed to get platform permissions UI from extension", e);
            }
        }
        
        return null;
    }
}
