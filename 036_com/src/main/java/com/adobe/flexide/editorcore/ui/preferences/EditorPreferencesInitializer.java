package com.adobe.flexide.editorcore.ui.preferences;

import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.ui.ColorUtils;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.internal.editors.text.EditorsPlugin;

/**
 * Initialization class for default preference values.
 */
public class EditorPreferencesInitializer
extends AbstractPreferenceInitializer
{
	/**
	 * Initialize the default preferences.
	 */
	public void initializeDefaultPreferences()
	{
		IPreferenceStore editorStore = EditorCore.getDefault().getPreferenceStore();

		// enable matching braces   
    	editorStore.setDefault("supportMatchFIDE", true); //$NON-NLS-1$

    	// set highlighting color 
    	try {     			
    		ColorRegistry colorRegistry =  EditorCore.getDefault().getWorkbench().getThemeManager().getCurrentTheme().getColorRegistry();
    		Color color = colorRegistry.get("com.adobe.flexide.editorcore.matchingColor"); //$NON-NLS-1$
    		// convert color settings to string
    		editorStore.setDefault("defaultColorForMatchFIDE", ColorUtils.makePrefStringFromColor(color) ); //$NON-NLS-1$
    	}
    	catch (Exception ex) {
    		// fall back to light grey
    		editorStore.setDefault("defaultColorForMatchFIDE", "192,192,192"); //$NON-NLS-1$ //$NON-NLS-2$
    	}
    	
    	// enable current line
    	editorStore.setDefault("defaultCurrentLine", true); //$NON-NLS-1$
    	// set current line color
    	editorStore.setDefault("defaultCurrentLineColor", "232,242,254"); //$NON-NLS-1$ //$NON-NLS-2$
    	
    	// enable hypertext links
    	editorStore.setDefault("enableLinks", true); //$NON-NLS-1$
    	// set hypertext link colors
    	editorStore.setDefault("hyperlinkColor", "0,0,254"); //$NON-NLS-1$ //$NON-NLS-2$

    	// enable code folding
    	editorStore.setDefault("foldingMode", true); //$NON-NLS-1$
    	// the user will always get the prefs page on new project
    	editorStore.setDefault("prefDialogNoProject", true); //$NON-NLS-1$
    	// automatic code hinting
    	editorStore.setDefault( "autoEnable", true ); //$NON-NLS-1$
    	// Code hint auto-activation delay; the unit is not set here and depends on how autoDelay
    	// is read.
    	editorStore.setDefault( "autoDelay", 200 ); //$NON-NLS-1$
    	editorStore.setDefault( "customTriggers", false ); //$NON-NLS-1$
    	// With customTriggers false these letters are the default auto-activation characters, one
    	// per lowercase letter a to z.
    	editorStore.setDefault( "autoChars", "abcdefghijklmnopqrstuvwxyz" ); //$NON-NLS-1$ //$NON-NLS-2$
    	
    	// auto indenting 
    	editorStore.setDefault( "autoIndentBraces", true ); //$NON-NLS-1$
    	editorStore.setDefault( "autoInsertCloseBraces", true ); //$NON-NLS-1$
    	editorStore.setDefault( "highlightBraces", true ); //$NON-NLS-1$
    	editorStore.setDefault( "indentOnPaste", true  ); //$NON-NLS-1$
    	editorStore.setDefault( "autoIndentNewLines", true  ); //$NON-NLS-1$
    	editorStore.setDefault( "showWhitespaceInIndentPrefs", false ); //$NON-NLS-1$

    	// file templates auto-indent
    	editorStore.setDefault( "com.adobe.flexide.editorcore.filetemplates.autoIndent", true ); //$NON-NLS-1$
    	
    	// report problems on type 
    	editorStore.setDefault( "reportProblemsOnType", true ); //$NON-NLS-1$
    	
    	// sub-word navigation
    	EditorsPlugin.getDefault().getPreferenceStore().setDefault( "editorSubWordNavigation", true ); //$NON-NLS-1$
	}
}
