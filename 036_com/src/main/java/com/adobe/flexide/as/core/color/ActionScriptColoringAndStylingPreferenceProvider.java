/*
 * Supplies the ActionScript editor's coloring and styling preference page with everything it
 * needs: a partitioner, viewer configuration, document and preview text to render a sample, the
 * plugin preference store, and a fixed list of colorable elements, each mapped to six style
 * preference keys. The base class builds the element list through buildColorableElements and holds
 * it in fColorableElements. It also holds any pending values in fNewPreferences, which
 * getColoringAndStylingConfiguration reads to choose between a temporary configuration and the
 * shared singleton.
 */
package com.adobe.flexide.as.core.color;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ASCoreSourceViewerConfig;
import com.adobe.flexide.as.core.document.ASDocument;
import com.adobe.flexide.as.core.partitioner.ActionScriptFastPartitioner;
import com.adobe.flexide.editorcore.color.AbstractColoringAndStylingConfiguration;
import com.adobe.flexide.editorcore.color.AbstractColoringAndStylingPreferenceProvider;
import com.adobe.flexide.editorcore.color.ColorableElement;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.FlexSourceViewerConfiguration;

import java.util.ArrayList;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocumentPartitioner;

/**
 * Action Script abstract Coloring and styling elements
 * 
 */
public class ActionScriptColoringAndStylingPreferenceProvider extends AbstractColoringAndStylingPreferenceProvider {

	/**
	 * Returns a new ActionScriptFastPartitioner on every call, so each preview document gets its
	 * own partitioner rather than sharing state with another document.
	 */
	@Override
	public IDocumentPartitioner getDocumentPartitioner() {
		return new ActionScriptFastPartitioner();
	}

	/**
	 * Builds a fresh ASCoreSourceViewerConfig, with its own new GraphicsManager, on every call.
	 * The rawtypes suppression covers the generic FlexSourceViewerConfiguration return type, which
	 * is used here without a type argument.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public FlexSourceViewerConfiguration getSourceViewerConfiguration() {
		return new ASCoreSourceViewerConfig(new GraphicsManager());
	}

	/**
	 * All the as* style keys set in buildColorableElements are read from and written to this
	 * ASCorePlugin store, so elements and stored values must agree on key names.
	 */
	@Override
	protected IPreferenceStore getPreferenceStore() {		
		return ASCorePlugin.getDefault().getPreferenceStore();
	}

	/**
	 * Returns the same "ActionScript" string that every ColorableElement below receives as its
	 * first constructor argument.
	 */
	@Override
	public String getEditorName() {
		return "ActionScript"; //$NON-NLS-1$
	}

	/**
	 * Fills the list with fourteen elements in display order. Each one gets the same six attribute
	 * names: enabled, color, bold, italic, underline and strikethrough.
	 */
	@Override
	protected void buildColorableElements() {
		// Assigns a new list instead of clearing the old one, so a second call replaces every
		// element built earlier rather than appending duplicates.
		fColorableElements = new ArrayList<ColorableElement>();
		// One variable is reused for every element. Each element must be added to the list before
		// c is reassigned, or that element is lost.
		ColorableElement c = null;

		// The third argument is a localized label looked up under the
		// ActionScriptColoringAndStylingConstants prefix. The second argument is a fixed,
		// non-translated element name.
		c = new ColorableElement("ActionScript", "ASDoc", Messages.getString("ActionScriptColoringAndStylingConstants.ASDoc")); //$NON-NLS-1$ //$NON-NLS-2$
		// The attribute names, including the spelling "enabledPreferece", are matched as literal
		// strings. Changing one here without changing the code that reads it would leave that
		// attribute without a stored key.
		c.setPreferenceKey("enabledPreferece", //$NON-NLS-1$
				"asASDocEnabled"); //$NON-NLS-1$
		c.setPreferenceKey("colorPreference", //$NON-NLS-1$
				"asASDocColor"); //$NON-NLS-1$
		c.setPreferenceKey("boldPreference", //$NON-NLS-1$
				"asASDocBold"); //$NON-NLS-1$
		c.setPreferenceKey("italicPreference", //$NON-NLS-1$
				"asASDocItalic"); //$NON-NLS-1$
		c.setPreferenceKey("underlinePreference", //$NON-NLS-1$
				"asASDocUnderline"); //$NON-NLS-1$
		c.setPreferenceKey("strikethroughPreference", //$NON-NLS-1$
				"asASDocStrikethrough"); //$NON-NLS-1$
		fColorableElements.add(c);

		// The store keys follow the pattern "as" + element + attribute. For example, the
		// Bracket/Brace element with colorPreference maps to asBracketColor, not to a key built
		// from the slash-containing name.
		c = new ColorableElement("ActionScript", "Bracket/Brace", Messages.getString("ActionScriptColoringAndStylingConstants.Bracket")); //$NON-NLS-1$ //$NON-NLS-2$
		c
				.setPreferenceKey("enabledPreferece", //$NON-NLS-1$
						"asBracketEnabled"); //$NON-NLS-1$
		c.setPreferenceKey("colorPreference", //$NON-NLS-1$
				"asBracketColor"); //$NON-NLS-1$
		c
				.setPreferenceKey("boldPreference", //$NON-NLS-1$
						"asBracketBold"); //$NON-NLS-1$
		c.setPreferenceKey("italicPreference", //$NON-NLS-1$
				"asBracketItalic"); //$NON-NLS-1$
		c.setPreferenceKey("underlinePreference", //$NON-NLS-1$
				"asBracketUnderline"); //$NON-NLS-1$
		c.setPreferenceKey("strikethroughPreference", //$NON-NLS-1$
				"asBracketStrikethrough"); //$NON-NLS-1$
		fColorableElements.add(c);

		// The class, function, interface, package, trace and var elements use the four-argument
		// constructor with true. The other eight use the three-argument form.
		c = new ColorableElement("ActionScript", "class", Messages.getString("ActionScriptColoringAndStylingConstants.class"), true); //$NON-NLS-1$ //$NON-NLS-2$
		c.setPreferenceKey("enabledPreferece", //$NON-NLS-1$
				"asClassEnabled"); //$NON-NLS-1$
		c.setPreferenceKey("colorPreference", //$NON-NLS-1$
				"asClassColor"); //$NON-NLS-1$
		c
				.setPreferenceKey("boldPreference", //$NON-NLS-1$
						"asClassBold"); //$NON-NLS-1$
		c.setPreferenceKey("italicPreference", //$NON-NLS-1$
				"asClassItalic"); //$NON-NLS-1$
		c.setPreferenceKey("underlinePreference", //$NON-NLS-1$
				"asClassUnderline"); //$NON-NLS-1$
		c.setPreferenceKey("strikethroughPreference", //$NON-NLS-1$
				"asClassStrikethrough"); //$NON-NLS-1$
		fColorableElements.add(c);

		c = new ColorableElement("ActionScript", "Comment", Messages.getString("ActionScriptColoringAndStylingConstants.Comment")); //$NON-NLS-1$ //$NON-NLS-2$
		c
				.setPreferenceKey("enabledPreferece", //$NON-NLS-1$
						"asCommentEnabled"); //$NON-NLS-1$
		c.setPreferenceKey("colorPreference", //$NON-NLS-1$
				"asCommentColor"); //$NON-NLS-1$
		c
				.setPreferenceKey("boldPreference", //$NON-NLS-1$
						"asCommentBold"); //$NON-NLS-1$
		c.setPreferenceKey("italicPreference", //$NON-NLS-1$
				"asCommentItalic"); //$NON-NLS-1$
		c.setPreferenceKey("underlinePreference", //$NON-NLS-1$
				"asCommentUnderline"); //$NON-NLS-1$
		c.setPreferenceKey("strikethroughPreference", //$NON-NLS-1$
				"asCommentStrikethrough"); //$NON-NLS-1$
		fColorableElements.add(c);

		c = new ColorableElement("ActionScript", "function", Messages.getString("ActionScriptColoringAndStylingConstants.function"), true); //$NON-NLS-1$ //$NON-NLS-2$
		c.setPreferenceKey("enabledPreferece", //$NON-NLS-1$
				"asFunctionEnabled"); //$NON-NLS-1$
		c.setPreferenceKey("colorPreference", //$NON-NLS-1$
				"asFunctionColor"); //$NON-NLS-1$
		c.setPreferenceKey("boldPreference", //$NON-NLS-1$
				"asFunctionBold"); //$NON-NLS-1$
		c.setPreferenceKey("italicPreference", //$NON-NLS-1$
				"asFunctionItalic"); //$NON-NLS-1$
		c.setPreferenceKey("underlinePreference", //$NON-NLS-1$
				"asFunctionUnderline"); //$NON-NLS-1$
		c
				.setPreferenceKey(
						"strikethroughPreference", //$NON-NLS-1$
						"asFunctionStrikethrough"); //$NON-NLS-1$
		fColorableElements.add(c);
		
		c = new ColorableElement("ActionScript", "interface", Messages.getString("ActionScriptColoringAndStylingConstants.interface"), true); //$NON-NLS-1$ //$NON-NLS-2$
		c.setPreferenceKey("enabledPreferece", //$NON-NLS-1$
				"asInterfaceEnabled"); //$NON-NLS-1$
		c.setPreferenceKey("colorPreference", //$NON-NLS-1$
				"asInterfaceColor"); //$NON-NLS-1$
		c.setPreferenceKey("boldPreference", //$NON-NLS-1$
				"asInterfaceBold"); //$NON-NLS-1$
		c.setPreferenceKey("italicPreference", //$NON-NLS-1$
				"asInterfaceItalic"); //$NON-NLS-1$
		c.setPreferenceKey("underlinePreference", //$NON-NLS-1$
				"asInterfaceUnderline"); //$NON-NLS-1$
		c
				.setPreferenceKey(
						"strikethroughPreference", //$NON-NLS-1$
						"asInterfaceStrikethrough"); //$NON-NLS-1$
		fColorableElements.add(c);

		c = new ColorableElement("ActionScript", "Metadata", Messages.getString("ActionScriptColoringAndStylingConstants.Metadata")); //$NON-NLS-1$ //$NON-NLS-2$
		c
				.setPreferenceKey("enabledPreferece", //$NON-NLS-1$
						"asMetadataEnabled"); //$NON-NLS-1$
		c.setPreferenceKey("colorPreference", //$NON-NLS-1$
				"asMetadataColor"); //$NON-NLS-1$
		c
				.setPreferenceKey("boldPreference", //$NON-NLS-1$
						"asMetadataBold"); //$NON-NLS-1$
		c.setPreferenceKey("italicPreference", //$NON-NLS-1$
				"asMetadataItalic"); //$NON-NLS-1$
		c.setPreferenceKey("underlinePreference", //$NON-NLS-1$
				"asMetadataUnderline"); //$NON-NLS-1$
		c.setPreferenceKey("strikethroughPreference", //$NON-NLS-1$
				"asMetadataStrikethrough"); //$NON-NLS-1$
		fColorableElements.add(c);

		c = new ColorableElement("ActionScript", "Operator", Messages.getString("ActionScriptColoringAndStylingConstants.Operator")); //$NON-NLS-1$ //$NON-NLS-2$
		c
				.setPreferenceKey("enabledPreferece", //$NON-NLS-1$
						"asOperatorEnabled"); //$NON-NLS-1$
		c.setPreferenceKey("colorPreference", //$NON-NLS-1$
				"asOperatorColor"); //$NON-NLS-1$
		c
				.setPreferenceKey("boldPreference", //$NON-NLS-1$
						"asOperatorBold"); //$NON-NLS-1$
		c.setPreferenceKey("italicPreference", //$NON-NLS-1$
				"asOperatorItalic"); //$NON-NLS-1$
		c.setPreferenceKey("underlinePreference", //$NON-NLS-1$
				"asOperatorUnderline"); //$NON-NLS-1$
		c
				.setPreferenceKey(
						"strikethroughPreference", //$NON-NLS-1$
						"asOperatorStrikethrough"); //$NON-NLS-1$
		fColorableElements.add(c);

		c = new ColorableElement("ActionScript", "package", Messages.getString("ActionScriptColoringAndStylingConstants.package"), true); //$NON-NLS-1$ //$NON-NLS-2$
		c.setPreferenceKey("enabledPreferece", //$NON-NLS-1$
				"asPackageEnabled"); //$NON-NLS-1$
		c.setPreferenceKey("colorPreference", //$NON-NLS-1$
				"asPackageColor"); //$NON-NLS-1$
		c.setPreferenceKey("boldPreference", //$NON-NLS-1$
				"asPackageBold"); //$NON-NLS-1$
		c.setPreferenceKey("italicPreference", //$NON-NLS-1$
				"asPackageItalic"); //$NON-NLS-1$
		c.setPreferenceKey("underlinePreference", //$NON-NLS-1$
				"asPackageUnderline"); //$NON-NLS-1$
		c
				.setPreferenceKey(
						"strikethroughPreference", //$NON-NLS-1$
						"asPackageStrikethrough"); //$NON-NLS-1$
		fColorableElements.add(c);

		c = new ColorableElement("ActionScript", "Reserved", Messages.getString("ActionScriptColoringAndStylingConstants.Reserved")); //$NON-NLS-1$ //$NON-NLS-2$
		c
				.setPreferenceKey("enabledPreferece", //$NON-NLS-1$
						"asReservedEnabled"); //$NON-NLS-1$
		c.setPreferenceKey("colorPreference", //$NON-NLS-1$
				"asReservedColor"); //$NON-NLS-1$
		c
				.setPreferenceKey("boldPreference", //$NON-NLS-1$
						"asReservedBold"); //$NON-NLS-1$
		c.setPreferenceKey("italicPreference", //$NON-NLS-1$
				"asReservedItalic"); //$NON-NLS-1$
		c.setPreferenceKey("underlinePreference", //$NON-NLS-1$
				"asReservedUnderline"); //$NON-NLS-1$
		c
				.setPreferenceKey(
						"strikethroughPreference", //$NON-NLS-1$
						"asReservedStrikethrough"); //$NON-NLS-1$
		fColorableElements.add(c);

		c = new ColorableElement("ActionScript", "String", Messages.getString("ActionScriptColoringAndStylingConstants.String")); //$NON-NLS-1$ //$NON-NLS-2$
		c
				.setPreferenceKey("enabledPreferece", //$NON-NLS-1$
						"asStringEnabled"); //$NON-NLS-1$
		c.setPreferenceKey("colorPreference", //$NON-NLS-1$
				"asStringColor"); //$NON-NLS-1$
		c
				.setPreferenceKey("boldPreference", //$NON-NLS-1$
						"asStringBold"); //$NON-NLS-1$
		c.setPreferenceKey("italicPreference", //$NON-NLS-1$
				"asStringItalic"); //$NON-NLS-1$
		c.setPreferenceKey("underlinePreference", //$NON-NLS-1$
				"asStringUnderline"); //$NON-NLS-1$
		c
				.setPreferenceKey(
						"strikethroughPreference", //$NON-NLS-1$
						"asStringStrikethrough"); //$NON-NLS-1$
		fColorableElements.add(c);

		// The element named "Default Text" uses the shorter "asText" prefix for its keys, such as
		// asTextColor. Anyone looking up its stored values must use that prefix, not one built
		// from the element name.
		c = new ColorableElement("ActionScript", "Default Text", Messages.getString("ActionScriptColoringAndStylingConstants.DefaultText")); //$NON-NLS-1$ //$NON-NLS-2$
		c
				.setPreferenceKey("enabledPreferece", //$NON-NLS-1$
						"asTextEnabled"); //$NON-NLS-1$
		c.setPreferenceKey("colorPreference", //$NON-NLS-1$
				"asTextColor"); //$NON-NLS-1$
		c
				.setPreferenceKey("boldPreference", //$NON-NLS-1$
						"asTextBold"); //$NON-NLS-1$
		c.setPreferenceKey("italicPreference", //$NON-NLS-1$
				"asTextItalic"); //$NON-NLS-1$
		c.setPreferenceKey("underlinePreference", //$NON-NLS-1$
				"asTextUnderline"); //$NON-NLS-1$
		c.setPreferenceKey("strikethroughPreference", //$NON-NLS-1$
				"asTextStrikethrough"); //$NON-NLS-1$
		fColorableElements.add(c);

		c = new ColorableElement("ActionScript", "trace", Messages.getString("ActionScriptColoringAndStylingConstants.trace"), true); //$NON-NLS-1$ //$NON-NLS-2$
		c.setPreferenceKey("enabledPreferece", //$NON-NLS-1$
				"asTraceEnabled"); //$NON-NLS-1$
		c.setPreferenceKey("colorPreference", //$NON-NLS-1$
				"asTraceColor"); //$NON-NLS-1$
		c.setPreferenceKey("boldPreference", //$NON-NLS-1$
				"asTraceBold"); //$NON-NLS-1$
		c.setPreferenceKey("italicPreference", //$NON-NLS-1$
				"asTraceItalic"); //$NON-NLS-1$
		c.setPreferenceKey("underlinePreference", //$NON-NLS-1$
				"asTraceUnderline"); //$NON-NLS-1$
		c.setPreferenceKey("strikethroughPreference", //$NON-NLS-1$
				"asTraceStrikethrough"); //$NON-NLS-1$
		fColorableElements.add(c);

		// The last element added. After this call the list holds fourteen entries, one per
		// ColorableElement block in this method.
		c = new ColorableElement("ActionScript", "var", Messages.getString("ActionScriptColoringAndStylingConstants.var"), true); //$NON-NLS-1$ //$NON-NLS-2$
		c.setPreferenceKey("enabledPreferece", //$NON-NLS-1$
				"asVarEnabled"); //$NON-NLS-1$
		c.setPreferenceKey("colorPreference", //$NON-NLS-1$
				"asVarColor"); //$NON-NLS-1$
		c.setPreferenceKey("boldPreference", //$NON-NLS-1$
				"asVarBold"); //$NON-NLS-1$
		c.setPreferenceKey("italicPreference", //$NON-NLS-1$
				"asVarItalic"); //$NON-NLS-1$
		c.setPreferenceKey("underlinePreference", //$NON-NLS-1$
				"asVarUnderline"); //$NON-NLS-1$
		c.setPreferenceKey("strikethroughPreference", //$NON-NLS-1$
				"asVarStrikethrough"); //$NON-NLS-1$
		fColorableElements.add(c);

	}

	/**
	 * Builds a fixed ActionScript sample, one line at a time, that the preference page renders
	 * with the current styles. It contains at least one token for each element kind in
	 * buildColorableElements.
	 */
	@Override
	public String getPreviewString() {
		StringBuffer previewString = new StringBuffer();
		// Supplies the package keyword, and the braces on the following lines supply the
		// bracket/brace tokens.
		previewString.append("package Foo\n"); //$NON-NLS-1$
		previewString.append("{\n"); //$NON-NLS-1$
		previewString.append("\timport mx.controls.Button;\n"); //$NON-NLS-1$
		previewString.append("\n"); //$NON-NLS-1$
		previewString.append("\tpublic interface MyInterface {\n"); //$NON-NLS-1$
		previewString.append("\t\tpublic function foobar(var a:int)\n"); //$NON-NLS-1$
		previewString.append("\t}\n"); //$NON-NLS-1$
		previewString.append("\n"); //$NON-NLS-1$
		// The [Bindable] line exercises the Metadata element. The class declaration after it
		// covers the class keyword.
		previewString.append("\t[Bindable]\n"); //$NON-NLS-1$
		previewString.append("\tpublic class Bar extends Button implements MyInterface\n"); //$NON-NLS-1$
		previewString.append("\t{\n"); //$NON-NLS-1$
		// A single-line comment for the Comment element. It sits directly above a real var
		// declaration so the two stylings can be compared side by side.
		previewString.append("\t\t//private var a\n"); //$NON-NLS-1$
		previewString.append("\t\tprivate var a:int;\n"); //$NON-NLS-1$
		previewString.append("\n"); //$NON-NLS-1$
		previewString.append("\t\t/**\n"); //$NON-NLS-1$
		previewString.append("\t\t * foobar\n"); //$NON-NLS-1$
		previewString.append("\t\t */\n"); //$NON-NLS-1$
		previewString.append("\t\tpublic function foobar(var a:int)\n"); //$NON-NLS-1$
		previewString.append("\t\t{\n"); //$NON-NLS-1$
		previewString.append("\t\t\tsuper(a);\n"); //$NON-NLS-1$
		// One line covers several elements: trace, a double-quoted string literal (escaped in
		// Java), and the + operator.
		previewString.append("\t\t\ttrace(\"arg: \" + a);\n"); //$NON-NLS-1$
		previewString.append("\t\t}\n"); //$NON-NLS-1$
		previewString.append("\t}\n"); //$NON-NLS-1$
		previewString.append("}\n"); //$NON-NLS-1$

		return previewString.toString();
	}

	/**
	 * Returns a new, empty ASDocument on every call. The caller presumably fills it with
	 * getPreviewString, but that is not done here.
	 */
	@Override
	public IFlexDocument getDocument() {
		return new ASDocument();
	}

	/**
	 * Delegates to a static refresh on ActionScriptColoringAndStylingConfiguration, so it acts on
	 * the shared configuration rather than on anything held by this provider.
	 */
	@Override
	public void refreshConfiguration() {
		ActionScriptColoringAndStylingConfiguration.refresh();
	}

	/**
	 * Chooses which configuration the preview should use, based on whether the base class holds
	 * any pending preference values.
	 */
	@Override
	public AbstractColoringAndStylingConfiguration getColoringAndStylingConfiguration() {
		// Both the null check and the size check are needed. A null fNewPreferences, or an empty
		// one (size 0), falls through to the shared instance. A map with even one entry produces a
		// temporary instance derived from those values.
		if (fNewPreferences != null && fNewPreferences.size() > 0) {
			return ActionScriptColoringAndStylingConfiguration.getInstance().getTemporaryInstance(fNewPreferences);
		}
		// Used when there are no pending values, so the preview shows the settings already held by
		// the shared configuration.
		return ActionScriptColoringAndStylingConfiguration.getInstance();
	}
}
