/*
 * Sets the default values of the launching plugin's preferences. Both warning flags default to
 * true, so their dialogs appear until the user turns them off. The debugger player path defaults
 * to the executable that the debugger callbacks report, or to an empty string when they report
 * none.
 */
package com.adobe.flexbuilder.launching.ui;

import com.adobe.flexbuilder.launching.ui.internal.FlexLaunchingUIPlugin;
import com.adobe.flexbuilder.launching.ui.status_handlers.FlashPlayerMayShowSecurityErrorStatusHandler;
import com.adobe.flexbuilder.launching.ui.status_handlers.LaunchingWillTerminateExistingLaunchHandler;
import com.adobe.flexide.launching.FlexLaunchUtils;

import java.io.File;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initialize launch-related preferences.
 */
public class LaunchPreferenceInitializer extends AbstractPreferenceInitializer
{

    /**
     * Initialize default preferences for launching:
     * <ul>
     * <li><code>warnLaunchingWillTerminateExistingLaunch</code></li>
     * <li><code>warnPlayerMayShowSecurityError</code> - @ see {@link FlashPlayerMayShowSecurityErrorStatusHandler#WARN_PLAYER_MAY_SHOW_SECURITY_ERROR_PREFERENCE_KEY}</li>
     * <li><code>debugStandalonePath</code> - @ see {@link LaunchPreferenceInitializer#FLEX_DEBUG_STANDALONE_PATH_PREFERENCE_KEY}</li>
     * </ul>
     */
    public void initializeDefaultPreferences()
    {
        IPreferenceStore prefs = FlexLaunchingUIPlugin.getDefault().getPreferenceStore();

        // These asserts check that each handler reads the same store that receives the default;
        // they run only when assertions are enabled.
        assert prefs == LaunchingWillTerminateExistingLaunchHandler.getPreferenceStore() ;
        prefs.setDefault("com.adobe.flexbuilder.launching.ui.warnLaunchingWillTerminateExistingLaunch",
        				 true);

        assert prefs == FlashPlayerMayShowSecurityErrorStatusHandler.getPreferenceStore();
        // FlashPlayerMayShowSecurityErrorStatusHandler sets this key to false once the user checks
        // its toggle and presses OK.
        prefs.setDefault(FlashPlayerMayShowSecurityErrorStatusHandler.WARN_PLAYER_MAY_SHOW_SECURITY_ERROR_PREFERENCE_KEY,
		     true);    
        
        // Default to an empty path
        String defaultPath = "";
        
        // When no player executable is reported, defaultPath stays the empty string set above.
        File debugStandalone = FlexLaunchUtils.getFlexDebuggerCallbacks().getPlayerExe();
        if (debugStandalone != null)
        	defaultPath = debugStandalone.getAbsolutePath();
        
        // Only the default is set here, so any value the user has already stored for this key
        // stays in effect.
        prefs.setDefault(FLEX_DEBUG_STANDALONE_PATH_PREFERENCE_KEY, defaultPath);
    }

    /**
     * @value String
     * Preference key for the Flash Player path that will be launched by the debugger.
     */
    public final static String FLEX_DEBUG_STANDALONE_PATH_PREFERENCE_KEY
        = "com.adobe.flexbuilder.launching.ui.debugStandalonePath";
}
