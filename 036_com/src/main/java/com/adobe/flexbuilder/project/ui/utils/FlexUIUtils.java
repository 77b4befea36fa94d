package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexide.as.core.ui.ActionScriptNameValidator;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.osgi.framework.Version;

public class FlexUIUtils
{
    /**
     * allows a control to be made to grab horizontal space for wizards and property pages
     * in cases where the layoutdata happens to be a grid data
     */
    public static void setGrabExcessHorizontalSpace(Control control)
    {
        Object layoutData = control.getLayoutData();
        if(layoutData instanceof GridData)
            ((GridData)layoutData).grabExcessHorizontalSpace = true;
    }
    
    /**
     * Returns null when the name is acceptable, otherwise one error message. Later checks
     * overwrite earlier ones, so only the last failing check's message is returned.
     */
    public static String validateFilename(String tfText, Set<String> validExtensions)
    {
        String errorString = null;
        if (tfText != null)
        {
            if (tfText.length() == 0
                    || validExtensions.contains(tfText)) // if only the extension specified
            {
                errorString = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.mainAppFileMustBeSpecified");
            }

            // The first character must be a letter or underscore; a leading digit or dot is
            // rejected.
            if (tfText.length() > 0 && tfText.charAt(0) != '_' && !Character.isLetter(tfText.charAt(0)))
            {
                errorString = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.mainAppBadFirstCharacter");
            }
            boolean found = false;
            for (Iterator<String> iter = validExtensions.iterator(); iter.hasNext();)
            {
                String s = iter.next();

                if (tfText.endsWith(s)) found = true;
            }
            // Suffix match only: with {".mxml", ".as"}, "Main.mxml" passes and "Main.txt" does
            // not.
            if (!found)
            {
                errorString = FlexProjectUI.formatString("wizard.FlexProjectSettingsPage.errors.mainAppFileDoesNotEndWithExtension", new String[]{commaDelimitedValues(validExtensions)});
            }
            // Reached only when every earlier check passed, which also guarantees a '.' exists for
            // the substring below.
            if (errorString == null)
            {
                // NOTE: Modified so that we "relax" the $main.as file quite a bit. 
                // Blocked out names of files will have to be handled in a different way somewhere else.
                String baseName = tfText.substring(0, tfText.lastIndexOf('.'));
                for (int i = 0, length = baseName.length(); i < length; i++)
                {
                    char aChar = baseName.charAt(i);
                    if (!Character.isLetterOrDigit(aChar) && aChar != '_' && aChar != '$') // do we allow $ in main app file?
                    {
                        errorString = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.mainAppBadCharacter");
                        break;
                    }
                }
                
                // If we do allow $, it probably means adding a check in the IOHandler somewhere in projdb.

                if (errorString == null)
                {
                    // Runs only if the character scan passed, so the base name must also be a
                    // valid class name.
                    errorString = ActionScriptNameValidator.validateClassName(baseName);
                }

                IWorkspace workspace = ResourcesPlugin.getWorkspace();
                IStatus nameStatus = workspace.validateName(tfText, IResource.FILE);
                if (!nameStatus.isOK())
                    errorString = nameStatus.getMessage();
            }

            // Checked last so this message wins over any other error.
            if (ActionScriptProjectSettings.containsDoubleByte(tfText))
            {
                errorString = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.mainAppDoubleByte");
            }
        }
        else
            errorString = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.mainAppFileMustBeSpecified");
        return errorString;
    }

    /**
     * Produces "a, b, c" with no trailing separator; an empty set yields "".
     */
    private static String commaDelimitedValues(Set<?> values)
    {
        // return a comma delimited list of values
        StringBuffer sb = new StringBuffer();
        for (Iterator<?> iter = values.iterator(); iter.hasNext();)
        {
            sb.append(iter.next().toString());
            if (iter.hasNext()) sb.append(", ");
        }

        return sb.toString();
    }
    
    /**
     * Given a flex project and a version, returns true if the sdk associated with the project
     * matches the version that's passed in.
     */
    public static boolean isFlexSDKVersion(IActionScriptProject project, Version version)
    {
        IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
        if (sdk != null)
        {
            Version compareVersion = sdk.getVersion();
            // A null project SDK counts as no match rather than an error.
            if (compareVersion.equals(version))
            {
                return true;
            }
        }

        return false;
    }
}
