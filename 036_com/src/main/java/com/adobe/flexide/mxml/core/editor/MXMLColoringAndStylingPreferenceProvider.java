/*
 * Supplies the MXML coloring preference page with what it needs: a partitioner, a viewer
 * configuration, an empty MXML document, the preview text, the plugin's preference store, and the
 * colorable elements with their preference keys. The configuration it hands out is either the
 * shared MXML singleton or, when edits are pending, a temporary one derived from them.
 * refreshConfiguration swaps the singleton so that later requests see the current settings.
 */
package com.adobe.flexide.mxml.core.editor;

import com.adobe.flexide.editorcore.color.AbstractColoringAndStylingConfiguration;
import com.adobe.flexide.editorcore.color.AbstractColoringAndStylingPreferenceProvider;
import com.adobe.flexide.editorcore.color.ColorableElement;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.FlexSourceViewerConfiguration;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.editor.partitioner.fast.MXMLFastPartitioner;

import java.util.ArrayList;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocumentPartitioner;

public class MXMLColoringAndStylingPreferenceProvider extends
		AbstractColoringAndStylingPreferenceProvider {

	/**
	 * Each call returns a new partitioner, so callers never share partitioning state.
	 */
	public IDocumentPartitioner getDocumentPartitioner() {
		return new MXMLFastPartitioner();
	}

	/**
	 * Builds a new viewer configuration with its own GraphicsManager on every call.
	 */
	public FlexSourceViewerConfiguration getSourceViewerConfiguration() {
		return new MXMLCoreSourceViewerConfig( new GraphicsManager() );
	}

	public String getEditorName() {
		return MXMLColoringAndStylingConstants.EDITOR_NAME;
	}
	
	/**
	 * All seven elements, ASDoc with its as-prefixed keys included, are looked up in this one
	 * store.
	 */
	protected IPreferenceStore getPreferenceStore() {
		return MXMLCorePlugin.getDefault().getPreferenceStore();
	}
	
	protected void buildColorableElements() {
		// The list is rebuilt from scratch on each call, so elements from an earlier build are
		// replaced rather than duplicated.
		fColorableElements = new ArrayList<ColorableElement>();
		
		// Each block pairs an element id from the constants with a localized label and maps six
		// role names to that element's keys; the role strings, enabledPreferece included as
		// spelled, are identical in all seven blocks.
		ColorableElement c = new ColorableElement( MXMLColoringAndStylingConstants.EDITOR_NAME, MXMLColoringAndStylingConstants.COMMENT, Messages.getString("MXMLColoringAndStylingConstants.Comment") );
		c.setPreferenceKey("enabledPreferece", MXMLColoringAndStylingConstants.COMMENT_ENABLED);
		c.setPreferenceKey("colorPreference", MXMLColoringAndStylingConstants.COMMENT_COLOR);
		c.setPreferenceKey("boldPreference", MXMLColoringAndStylingConstants.COMMENT_BOLD);
		c.setPreferenceKey("italicPreference", MXMLColoringAndStylingConstants.COMMENT_ITALIC);
		c.setPreferenceKey("underlinePreference", MXMLColoringAndStylingConstants.COMMENT_UNDERLINE);
		c.setPreferenceKey("strikethroughPreference", MXMLColoringAndStylingConstants.COMMENT_STRIKETHROUGH);
		fColorableElements.add(c);

		c = new ColorableElement( MXMLColoringAndStylingConstants.EDITOR_NAME, MXMLColoringAndStylingConstants.COMPONENT_TAG, Messages.getString("MXMLColoringAndStylingConstants.ComponentTag") );
		c.setPreferenceKey("enabledPreferece", MXMLColoringAndStylingConstants.COMPONENT_TAG_ENABLED);
		c.setPreferenceKey("colorPreference", MXMLColoringAndStylingConstants.COMPONENT_TAG_COLOR);
		c.setPreferenceKey("boldPreference", MXMLColoringAndStylingConstants.COMPONENT_TAG_BOLD);
		c.setPreferenceKey("italicPreference", MXMLColoringAndStylingConstants.COMPONENT_TAG_ITALIC);
		c.setPreferenceKey("underlinePreference", MXMLColoringAndStylingConstants.COMPONENT_TAG_UNDERLINE);
		c.setPreferenceKey("strikethroughPreference", MXMLColoringAndStylingConstants.COMPONENT_TAG_STRIKETHROUGH);
		fColorableElements.add(c);
		
		c = new ColorableElement( MXMLColoringAndStylingConstants.EDITOR_NAME, MXMLColoringAndStylingConstants.PROCESSING_INSTRUCTION, Messages.getString("MXMLColoringAndStylingConstants.ProcessingInstruction") );
		c.setPreferenceKey("enabledPreferece", MXMLColoringAndStylingConstants.PROCESSING_INSTRUCTION_ENABLED);
		c.setPreferenceKey("colorPreference", MXMLColoringAndStylingConstants.PROCESSING_INSTRUCTION_COLOR);
		c.setPreferenceKey("boldPreference", MXMLColoringAndStylingConstants.PROCESSING_INSTRUCTION_BOLD);
		c.setPreferenceKey("italicPreference", MXMLColoringAndStylingConstants.PROCESSING_INSTRUCTION_ITALIC);
		c.setPreferenceKey("underlinePreference", MXMLColoringAndStylingConstants.PROCESSING_INSTRUCTION_UNDERLINE);
		c.setPreferenceKey("strikethroughPreference", MXMLColoringAndStylingConstants.PROCESSING_INSTRUCTION_STRIKETHROUGH);
		fColorableElements.add(c);
		
		c = new ColorableElement( MXMLColoringAndStylingConstants.EDITOR_NAME, MXMLColoringAndStylingConstants.STRING, Messages.getString("MXMLColoringAndStylingConstants.String") );
		c.setPreferenceKey("enabledPreferece", MXMLColoringAndStylingConstants.STRING_ENABLED);
		c.setPreferenceKey("colorPreference", MXMLColoringAndStylingConstants.STRING_COLOR);
		c.setPreferenceKey("boldPreference", MXMLColoringAndStylingConstants.STRING_BOLD);
		c.setPreferenceKey("italicPreference", MXMLColoringAndStylingConstants.STRING_ITALIC);
		c.setPreferenceKey("underlinePreference", MXMLColoringAndStylingConstants.STRING_UNDERLINE);
		c.setPreferenceKey("strikethroughPreference", MXMLColoringAndStylingConstants.STRING_STRIKETHROUGH);
		fColorableElements.add(c);
		
		// The TAG element takes its label from the SpecialTag message key, not from a Tag key.
		c = new ColorableElement( MXMLColoringAndStylingConstants.EDITOR_NAME, MXMLColoringAndStylingConstants.TAG, Messages.getString("MXMLColoringAndStylingConstants.SpecialTag") );
		c.setPreferenceKey("enabledPreferece", MXMLColoringAndStylingConstants.TAG_ENABLED);
		c.setPreferenceKey("colorPreference", MXMLColoringAndStylingConstants.TAG_COLOR);
		c.setPreferenceKey("boldPreference", MXMLColoringAndStylingConstants.TAG_BOLD);
		c.setPreferenceKey("italicPreference", MXMLColoringAndStylingConstants.TAG_ITALIC);
		c.setPreferenceKey("underlinePreference", MXMLColoringAndStylingConstants.TAG_UNDERLINE);
		c.setPreferenceKey("strikethroughPreference", MXMLColoringAndStylingConstants.TAG_STRIKETHROUGH);
		fColorableElements.add(c);
		
		c = new ColorableElement( MXMLColoringAndStylingConstants.EDITOR_NAME, MXMLColoringAndStylingConstants.DEFAULT_TEXT, Messages.getString("MXMLColoringAndStylingConstants.DefaultText") );
		c.setPreferenceKey("enabledPreferece", MXMLColoringAndStylingConstants.DEFAULT_TEXT_ENABLED);
		c.setPreferenceKey("colorPreference", MXMLColoringAndStylingConstants.DEFAULT_TEXT_COLOR);
		c.setPreferenceKey("boldPreference", MXMLColoringAndStylingConstants.DEFAULT_TEXT_BOLD);
		c.setPreferenceKey("italicPreference", MXMLColoringAndStylingConstants.DEFAULT_TEXT_ITALIC);
		c.setPreferenceKey("underlinePreference", MXMLColoringAndStylingConstants.DEFAULT_TEXT_UNDERLINE);
		c.setPreferenceKey("strikethroughPreference", MXMLColoringAndStylingConstants.DEFAULT_TEXT_STRIKETHROUGH);
		fColorableElements.add(c);

		// ASDoc is added last; its element id is ASDoc and its keys use the asASDoc prefix.
		c = new ColorableElement( MXMLColoringAndStylingConstants.EDITOR_NAME, MXMLColoringAndStylingConstants.ASDOC, Messages.getString("MXMLColoringAndStylingConstants.ASDoc") );
		c.setPreferenceKey("enabledPreferece", MXMLColoringAndStylingConstants.ASDOC_ENABLED);
		c.setPreferenceKey("colorPreference", MXMLColoringAndStylingConstants.ASDOC_COLOR);
		c.setPreferenceKey("boldPreference", MXMLColoringAndStylingConstants.ASDOC_BOLD);
		c.setPreferenceKey("italicPreference", MXMLColoringAndStylingConstants.ASDOC_ITALIC);
		c.setPreferenceKey("underlinePreference", MXMLColoringAndStylingConstants.ASDOC_UNDERLINE);
		c.setPreferenceKey("strikethroughPreference", MXMLColoringAndStylingConstants.ASDOC_STRIKETHROUGH);
		fColorableElements.add(c);
	}
	
	/**
	 * Returns the sample that holds both a plain comment and an ASDoc comment; PREVIEW_TEXT_FLEX3
	 * is not chosen here.
	 */
	public String getPreviewString() {
		return MXMLColoringAndStylingConstants.PREVIEW_TEXT;
	}
	
	/**
	 * A new, empty MXMLDocument on each call, for the preview to fill.
	 */
	public IFlexDocument getDocument() {
		return new MXMLDocument();
	}

	/**
	 * Replaces the shared configuration; any object returned earlier by
	 * getColoringAndStylingConfiguration keeps its old values.
	 */
	public void refreshConfiguration() {
		MXMLColoringAndStylingConfiguration.refresh();
	}
	
	public AbstractColoringAndStylingConfiguration getColoringAndStylingConfiguration() {
		// With pending edits, such as a color changed but not yet applied, a temporary
		// configuration is derived from the shared instance plus those edits; a null or empty set
		// returns the shared instance itself.
		if ( fNewPreferences != null && fNewPreferences.size() > 0 ) {
			return MXMLColoringAndStylingConfiguration.getInstance().getTemporaryInstance(fNewPreferences);
		}
		else {
			return MXMLColoringAndStylingConfiguration.getInstance();
		}
	}
}
