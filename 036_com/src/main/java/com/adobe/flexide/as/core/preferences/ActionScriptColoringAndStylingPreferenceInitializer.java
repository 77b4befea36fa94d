/*
 * Registers default syntax-coloring settings for ActionScript in the core plugin's preference
 * store. The Eclipse preference framework calls the one method to fill the default layer. It
 * writes fourteen token categories, each with the same six keys: an Enabled flag, a Color held as
 * a "#RRGGBB" hex string, and Bold, Italic, Underline and Strikethrough flags. Every key is
 * spelled "as" plus the category plus the attribute, so code that reads these settings must use
 * exactly that spelling. setDefault only fills the default layer, so a value the user has stored
 * explicitly still wins over these.
 */
package com.adobe.flexide.as.core.preferences;

import com.adobe.flexide.as.core.ASCorePlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class ActionScriptColoringAndStylingPreferenceInitializer extends AbstractPreferenceInitializer
{

    public void initializeDefaultPreferences()
    {

        // The store belongs to the ASCorePlugin singleton, so these defaults are shared by
        // everything that reads that plugin's store.
        IPreferenceStore store = ASCorePlugin.getDefault().getPreferenceStore();

        // ASDoc is the first of the fourteen six-key groups. In every group Enabled is true and
        // Underline and Strikethrough are false, so only Color, Bold and Italic tell the
        // categories apart by default.
        store.setDefault("asASDocEnabled", true); //$NON-NLS-1$
        store.setDefault("asASDocColor", "#3F5FBF"); //$NON-NLS-1$ //$NON-NLS-2$
        store.setDefault("asASDocBold", false); //$NON-NLS-1$
        store.setDefault("asASDocItalic", false); //$NON-NLS-1$
        store.setDefault("asASDocUnderline", false); //$NON-NLS-1$
        store.setDefault("asASDocStrikethrough", false); //$NON-NLS-1$

        // Bracket, Operator and Text all use the same color string and are not bold, so by default
        // those tokens render alike. Changing one key leaves the others untouched.
        store.setDefault("asBracketEnabled", true); //$NON-NLS-1$
        store.setDefault("asBracketColor", "#000000"); //$NON-NLS-1$ //$NON-NLS-2$
        store.setDefault("asBracketBold", false); //$NON-NLS-1$
        store.setDefault("asBracketItalic", false); //$NON-NLS-1$
        store.setDefault("asBracketUnderline", false); //$NON-NLS-1$
        store.setDefault("asBracketStrikethrough", false); //$NON-NLS-1$

        // Class, Interface and Package share one color string and are bold, so these three token
        // kinds look identical unless a user overrides one of them.
        store.setDefault("asClassEnabled", true); //$NON-NLS-1$
        store.setDefault("asClassColor", "#9900CC"); //$NON-NLS-1$ //$NON-NLS-2$
        store.setDefault("asClassBold", true); //$NON-NLS-1$
        store.setDefault("asClassItalic", false); //$NON-NLS-1$
        store.setDefault("asClassUnderline", false); //$NON-NLS-1$
        store.setDefault("asClassStrikethrough", false); //$NON-NLS-1$

        store.setDefault("asCommentEnabled", true); //$NON-NLS-1$
        store.setDefault("asCommentColor", "#009900"); //$NON-NLS-1$ //$NON-NLS-2$
        store.setDefault("asCommentBold", false); //$NON-NLS-1$
        // Comment is the only category whose Italic default is true.
        store.setDefault("asCommentItalic", true); //$NON-NLS-1$
        store.setDefault("asCommentUnderline", false); //$NON-NLS-1$
        store.setDefault("asCommentStrikethrough", false); //$NON-NLS-1$

        // Function is bold with a color string used by no other category.
        store.setDefault("asFunctionEnabled", true); //$NON-NLS-1$
        store.setDefault("asFunctionColor", "#339966"); //$NON-NLS-1$ //$NON-NLS-2$
        store.setDefault("asFunctionBold", true); //$NON-NLS-1$
        store.setDefault("asFunctionItalic", false); //$NON-NLS-1$
        store.setDefault("asFunctionUnderline", false); //$NON-NLS-1$
        store.setDefault("asFunctionStrikethrough", false); //$NON-NLS-1$

        store.setDefault("asInterfaceEnabled", true); //$NON-NLS-1$
        store.setDefault("asInterfaceColor", "#9900CC"); //$NON-NLS-1$ //$NON-NLS-2$
        store.setDefault("asInterfaceBold", true); //$NON-NLS-1$
        store.setDefault("asInterfaceItalic", false); //$NON-NLS-1$
        store.setDefault("asInterfaceUnderline", false); //$NON-NLS-1$
        store.setDefault("asInterfaceStrikethrough", false); //$NON-NLS-1$

        // Metadata and Reserved share the same color string and are both bold.
        store.setDefault("asMetadataEnabled", true); //$NON-NLS-1$
        store.setDefault("asMetadataColor", "#0033FF"); //$NON-NLS-1$ //$NON-NLS-2$
        store.setDefault("asMetadataBold", true); //$NON-NLS-1$
        store.setDefault("asMetadataItalic", false); //$NON-NLS-1$
        store.setDefault("asMetadataUnderline", false); //$NON-NLS-1$
        store.setDefault("asMetadataStrikethrough", false); //$NON-NLS-1$

        store.setDefault("asOperatorEnabled", true); //$NON-NLS-1$
        store.setDefault("asOperatorColor", "#000000"); //$NON-NLS-1$ //$NON-NLS-2$
        store.setDefault("asOperatorBold", false); //$NON-NLS-1$
        store.setDefault("asOperatorItalic", false); //$NON-NLS-1$
        store.setDefault("asOperatorUnderline", false); //$NON-NLS-1$
        store.setDefault("asOperatorStrikethrough", false); //$NON-NLS-1$

        store.setDefault("asPackageEnabled", true); //$NON-NLS-1$
        store.setDefault("asPackageColor", "#9900CC"); //$NON-NLS-1$ //$NON-NLS-2$
        store.setDefault("asPackageBold", true); //$NON-NLS-1$
        store.setDefault("asPackageItalic", false); //$NON-NLS-1$
        store.setDefault("asPackageUnderline", false); //$NON-NLS-1$
        store.setDefault("asPackageStrikethrough", false); //$NON-NLS-1$

        store.setDefault("asReservedEnabled", true); //$NON-NLS-1$
        store.setDefault("asReservedColor", "#0033FF"); //$NON-NLS-1$ //$NON-NLS-2$
        store.setDefault("asReservedBold", true); //$NON-NLS-1$
        store.setDefault("asReservedItalic", false); //$NON-NLS-1$
        store.setDefault("asReservedUnderline", false); //$NON-NLS-1$
        store.setDefault("asReservedStrikethrough", false); //$NON-NLS-1$

        // String, Trace and Var are each bold, with color strings not used by any other category.
        store.setDefault("asStringEnabled", true); //$NON-NLS-1$
        store.setDefault("asStringColor", "#990000"); //$NON-NLS-1$ //$NON-NLS-2$
        store.setDefault("asStringBold", true); //$NON-NLS-1$
        store.setDefault("asStringItalic", false); //$NON-NLS-1$
        store.setDefault("asStringUnderline", false); //$NON-NLS-1$
        store.setDefault("asStringStrikethrough", false); //$NON-NLS-1$

        store.setDefault("asTextEnabled", true); //$NON-NLS-1$
        store.setDefault("asTextColor", "#000000"); //$NON-NLS-1$ //$NON-NLS-2$
        store.setDefault("asTextBold", false); //$NON-NLS-1$
        store.setDefault("asTextItalic", false); //$NON-NLS-1$
        store.setDefault("asTextUnderline", false); //$NON-NLS-1$
        store.setDefault("asTextStrikethrough", false); //$NON-NLS-1$

        store.setDefault("asTraceEnabled", true); //$NON-NLS-1$
        store.setDefault("asTraceColor", "#CC6666"); //$NON-NLS-1$ //$NON-NLS-2$
        store.setDefault("asTraceBold", true); //$NON-NLS-1$
        store.setDefault("asTraceItalic", false); //$NON-NLS-1$
        store.setDefault("asTraceUnderline", false); //$NON-NLS-1$
        store.setDefault("asTraceStrikethrough", false); //$NON-NLS-1$

        store.setDefault("asVarEnabled", true); //$NON-NLS-1$
        store.setDefault("asVarColor", "#6699CC"); //$NON-NLS-1$ //$NON-NLS-2$
        store.setDefault("asVarBold", true); //$NON-NLS-1$
        store.setDefault("asVarItalic", false); //$NON-NLS-1$
        store.setDefault("asVarUnderline", false); //$NON-NLS-1$
        store.setDefault("asVarStrikethrough", false); //$NON-NLS-1$
    }

}
