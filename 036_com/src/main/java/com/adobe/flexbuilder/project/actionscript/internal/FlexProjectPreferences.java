/*
 * Reads and writes per-project preferences under the project's "com.adobe.flexbuilder.project"
 * node, with each setting in its own child node. Values are keyed by "fb" plus the installed major
 * version, so a value saved under one major version is not seen under another. Reads call
 * getPreferences with create false, which walks existing nodes and returns null as soon as one is
 * missing, so reads create no nodes; writes use create true. Each setter refreshes the project's
 * .settings folder and then flushes. Storage errors are logged, not thrown.
 */
package com.adobe.flexbuilder.project.actionscript.internal;

import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * A class for accessing various stored preferences for a given flex project.
 */
public class FlexProjectPreferences
{
    public static final String SETTINGS_FOLDER = ".settings";

    private static final String SDK_PREF_NODE = "upgradeSDK";
    private static final String SDK_USE_FLEX3_COMPAT_NODE = "useFlex3CompatibilityMode";
    private static final String SHOWN_FX_RENAME_WARNING_NODE = "shownFxRenameWarning";
    /**
     * Supplies the project name; the project is looked up by that name on each call.
     */
    private ActionScriptProjectSettings m_settings;

    public FlexProjectPreferences( ActionScriptProjectSettings settings )
    {
        this.m_settings = settings;
    }

    private IProject getProject()
    {
        // The workspace root returns a project handle by name even when no such project exists.
        return ResourcesPlugin.getWorkspace().getRoot().getProject(m_settings.getProjectName());
    }

    /**
     * Gets the preferences specific to a project
     * 
     * @return The Preferences instance to get the values from or null if it can't be found
     */
    Preferences getPreferences( String prefNodeName, boolean create )
    {
        // An empty project name returns null before any lookup.
        if("".equals(this.m_settings.getProjectName()))
            return null;

        IProject project = getProject();
        if (project == null)
        {
            return null;
        }

        if( create )
        {
            // ProjectScope creates the qualifier node and the child node if they are missing.
            return new ProjectScope(project).getNode("com.adobe.flexbuilder.project").node( prefNodeName );
        }
        else
        {
            // Walks the path project, then the project name, then "com.adobe.flexbuilder.project",
            // then prefNodeName, checking each step with nodeExists, so an absent node ends the
            // walk with null.
            Preferences projectPrefNode = Platform.getPreferencesService().getRootNode().node("project");
            try
            {
                String[] prefNodeNames = new String[]{ project.getName(), "com.adobe.flexbuilder.project", prefNodeName };
                for( int i = 0; i < prefNodeNames.length; i++ )
                {
                    if( projectPrefNode.nodeExists(prefNodeNames[i]) )
                    {
                        projectPrefNode = projectPrefNode.node(prefNodeNames[i]);
                    }
                    else
                    {
                        return null;
                    }
                }

                return projectPrefNode;
            }
            catch (BackingStoreException e)
            {
                // A storage failure is logged and the method falls through to return null.
                FlexProjectCore.log("Could not read project settings", e);
            }
            return null;
        }
    }

    public boolean getHaveShownFxRenameWarning()
    {
        Preferences prefs = getPreferences(SHOWN_FX_RENAME_WARNING_NODE, false);
        // Returns false both when the node is missing and when the key is unset.
        return prefs != null ? prefs.getBoolean(getFlexBuilderVersionPrefNodeName(), false) : false;
    }

    public void setHaveShownFxRenameWarning( boolean value )
    {
        try
        {
            Preferences prefs = getPreferences(SHOWN_FX_RENAME_WARNING_NODE, true);
            prefs.putBoolean(getFlexBuilderVersionPrefNodeName(), value);
            // The .settings folder is refreshed before the flush.
            getProject().getFolder( ".settings" ).refreshLocal( IResource.DEPTH_INFINITE, new NullProgressMonitor() );
            prefs.flush();
        }
        catch (BackingStoreException e)
        {
            FlexProjectCore.log("Error saving preferences", e);
        }
        catch (CoreException e)
        {
            FlexProjectCore.log("Error saving preferences", e);
        }
    }

    public String getUpgradeFlexSDK()
    {
        Preferences prefs = getPreferences(SDK_PREF_NODE, false);
        return prefs != null ? prefs.get(getFlexBuilderVersionPrefNodeName(), null) : null;
    }

    public void setUpgradeFlexSDK( String flexSDK )
    {
        try
        {
            Preferences prefs = null;
            // Null removes the key, but only from a node that already exists; no node is created
            // just to remove a key.
            if( flexSDK == null )
            {
                prefs = getPreferences(SDK_PREF_NODE, false);
                if( prefs != null )
                {
                    prefs.remove(getFlexBuilderVersionPrefNodeName());
                }
            }
            else
            {
                prefs = getPreferences(SDK_PREF_NODE, true);
                prefs.put(getFlexBuilderVersionPrefNodeName(), flexSDK);
            }

            // When a removal finds no node, there is nothing to refresh or flush.
            if( prefs != null )
            {
                getProject().getFolder( ".settings" ).refreshLocal( IResource.DEPTH_INFINITE, new NullProgressMonitor() );
                prefs.flush();
            }
        }
        catch (BackingStoreException e)
        {
            FlexProjectCore.log("Error saving preferences", e);
        }
        catch (CoreException e)
        {
            FlexProjectCore.log("Error saving preferences", e);
        }
    }

    public Boolean getUseFlex3CompatibilityMode()
    {
        Preferences prefs = getPreferences(SDK_USE_FLEX3_COMPAT_NODE, false);
        // The Boolean result has three states: null when the node does not exist, false when the
        // node exists but the key is unset, and otherwise the stored value.
        return prefs != null ? prefs.getBoolean(getFlexBuilderVersionPrefNodeName(), false) : null;
    }

    public void setUseFlex3CompatibilityMode( Boolean useFlex3CompatMode )
    {
        try
        {
            Preferences prefs = null;
            if( useFlex3CompatMode == null )
            {
                prefs = getPreferences(SDK_USE_FLEX3_COMPAT_NODE, false);
                if( prefs != null )
                {
                    prefs.remove(getFlexBuilderVersionPrefNodeName());
                }
            }
            else
            {
                prefs = getPreferences(SDK_USE_FLEX3_COMPAT_NODE, true);
                prefs.putBoolean(getFlexBuilderVersionPrefNodeName(), useFlex3CompatMode.booleanValue());
            }

            if( prefs != null )
            {
                getProject().getFolder( ".settings" ).refreshLocal( IResource.DEPTH_INFINITE, new NullProgressMonitor() );
                prefs.flush();
            }
        }
        catch (BackingStoreException e)
        {
            FlexProjectCore.log("Error saving preferences", e);
        }
        catch (CoreException e)
        {
            FlexProjectCore.log("Error saving preferences", e);
        }

    }

    /**
     * Static, so it is computed once and shared by all instances. For example, version "4.7.0"
     * parses to major 4 and gives "fb4".
     */
    private static String s_fbVersionPrefNodeName;
    private String getFlexBuilderVersionPrefNodeName()
    {
        if( s_fbVersionPrefNodeName == null )
        {
            Version flexBuilderVersion = Version.parseVersion(FlexBuilderInstallation.getFlexBuilderUserVisibleApplicationVersion());
            s_fbVersionPrefNodeName = "fb" + flexBuilderVersion.getMajor();
        }

        return s_fbVersionPrefNodeName;
    }

    public void deleteAllUpgradeFlexSDKs()
    {
        Preferences prefs = getPreferences(SDK_PREF_NODE, false);
        if( prefs != null )
        {
            try
            {
                // The parent is taken first because a removed node can no longer be used; flushing
                // the parent writes out the removal.
                Preferences parent = prefs.parent();
                prefs.removeNode();
                parent.flush();
            }
            catch (BackingStoreException e)
            {
                FlexProjectCore.log("Error saving preferences", e);
            }
        }
    }

    public void deleteAllFlex3CompatibilitySettings()
    {
        Preferences prefs = getPreferences(SDK_USE_FLEX3_COMPAT_NODE, false);
        if( prefs != null )
        {
            try
            {
                Preferences parent = prefs.parent();
                prefs.removeNode();
                parent.flush();
            }
            catch (BackingStoreException e)
            {
                FlexProjectCore.log("Error saving preferences", e);
            }
        }
    }

    public ISchedulingRule getSaveSchedulingRule()
    {
        // The rule covers the .settings folder that the setters refresh and flush.
        return ResourcesPlugin.getWorkspace().getRuleFactory().createRule( getProject().getFolder( SETTINGS_FOLDER ) );
    }

}
