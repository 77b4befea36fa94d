package com.adobe.flexbuilder.editors.common.ui.preferences;

import com.adobe.flexbuilder.editors.common.CommonPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class EditorPreferencesInitializer extends
        AbstractPreferenceInitializer
{

    /**
     * Registers defaults only; values the user has stored take priority over them. Keys never
     * given a default here read as false or 0 from the store.
     */
    public void initializeDefaultPreferences()
    {
        IPreferenceStore store = CommonPlugin.getDefault().getPreferenceStore();

        store.setDefault( "autoInsert", true ); //$NON-NLS-1$

        // code highlighting match preferences
        store.setDefault( "supportMatch", true ); //$NON-NLS-1$
        // Colors are stored as comma-separated red, green, blue strings, each from 0 to 255.
        store.setDefault( "defaultColorForMatch", //$NON-NLS-1$
                          "192,192,192" ); //$NON-NLS-1$

        // current line highlight preferences
        store.setDefault( "defaultCurrentLine", true ); //$NON-NLS-1$
        store.setDefault( "defaultCurrentLineColor", //$NON-NLS-1$
                          "232,242,254" ); //$NON-NLS-1$
        
        // hyperlink preferences
        store.setDefault( "enableLinks", true ); //$NON-NLS-1$
        store.setDefault( "hyperlinkColor", //$NON-NLS-1$
                          "0,0,254" ); //$NON-NLS-1$

        // code folding preferences
        store.setDefault( "foldingMode", true ); //$NON-NLS-1$

        // open preferences dialog if NoProject present
        store.setDefault( "prefDialogNoProject", true ); //$NON-NLS-1$

        // refresh Design view from Code view and vice versa
        store.setDefault( "prefDialogRefreshDV", true ); //$NON-NLS-1$

        // code hint preferences
        store.setDefault( "autoEnable", true ); //$NON-NLS-1$
        // The delay default is a plain int; what it means is up to the code that reads autoDelay.
        store.setDefault( "autoDelay", //$NON-NLS-1$
                          100 );
        
        store.setDefault( "outdentCloseBrace", true); //$NON-NLS-1$
        store.setDefault( "highlightBraces" , true); //$NON-NLS-1$

    }

}
