/*
 * Supplies the CSS parts that the shared coloring and styling preference code needs to edit and
 * preview syntax colors: a partitioner, a viewer configuration, an empty CSS document, the preview
 * text and the CSS plugin's preference store. buildColorableElements turns each of the ten
 * categories in CSSColoringAndStylingConstants into a ColorableElement whose six style slots point
 * at that category's keys. getColoringAndStylingConfiguration returns the shared
 * CSSColoringAndStylingConfiguration, or a temporary one while preference changes are pending.
 * refreshConfiguration swaps in a new shared instance.
 */
package com.adobe.flexbuilder.editors.css.code;

import com.adobe.flexide.editorcore.color.AbstractColoringAndStylingConfiguration;
import com.adobe.flexide.editorcore.color.AbstractColoringAndStylingPreferenceProvider;
import com.adobe.flexide.editorcore.color.ColorableElement;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.FlexSourceViewerConfiguration;
import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexide.css.core.code.CSSSourceViewerConfig;
import com.adobe.flexide.css.core.document.CSSDocument;
import com.adobe.flexide.css.core.partitioner.CSSFastPartitioner;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import java.util.ArrayList;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocumentPartitioner;

public class CSSColoringAndStylingPreferenceProvider extends
		AbstractColoringAndStylingPreferenceProvider 
{

	@Override
	public IDocumentPartitioner getDocumentPartitioner() 
	{
		// Each call returns a new partitioner, because a JFace partitioner is connected to only
		// one document at a time.
		return new CSSFastPartitioner();
	}

	@Override
	public FlexSourceViewerConfiguration getSourceViewerConfiguration() 
	{
		// Each call builds a fresh viewer configuration with its own graphics manager instead of
		// sharing the editor's.
		return new CSSSourceViewerConfig(new GraphicsManager());
	}

	@Override
	public String getEditorName() 
	{
		return CSSColoringAndStylingConstants.EDITOR_NAME;
	}

	@Override
	protected IPreferenceStore getPreferenceStore() {
		// Same store that CSSCodeEditor.getEditorPreferenceStore returns, so the keys written
		// through this provider are the ones the editor reads.
		return CSSEditorPlugin.getDefault().getPreferenceStore();
	}

	@Override
	protected void buildColorableElements() 
	{
		// The list is replaced rather than appended to, so calling this method again yields the
		// same ten elements instead of duplicates.
		fColorableElements = new ArrayList<ColorableElement>();
		
	    // Each element takes the editor name, the category id and a localized label looked up by
	    // message key; here the label key is CSSColoringAndStylingConstants.Comment.
	    ColorableElement commentElem = new ColorableElement(CSSColoringAndStylingConstants.EDITOR_NAME, CSSColoringAndStylingConstants.COMMENT, Messages
	            .getString("CSSColoringAndStylingConstants.Comment")); //$NON-NLS-1$
	    
	    // The same six slot names repeat for every element below and only the keys vary. For
	    // example, this element's colorPreference slot maps to cssCommentColor.
	    commentElem.setPreferenceKey("enabledPreferece", CSSColoringAndStylingConstants.COMMENT_ENABLED); //$NON-NLS-1$
	    commentElem.setPreferenceKey("colorPreference", CSSColoringAndStylingConstants.COMMENT_COLOR); //$NON-NLS-1$
	    commentElem.setPreferenceKey("boldPreference", CSSColoringAndStylingConstants.COMMENT_BOLD); //$NON-NLS-1$
	    commentElem.setPreferenceKey("italicPreference", CSSColoringAndStylingConstants.COMMENT_ITALIC); //$NON-NLS-1$
	    commentElem.setPreferenceKey("underlinePreference", CSSColoringAndStylingConstants.COMMENT_UNDERLINE); //$NON-NLS-1$
	    commentElem.setPreferenceKey("strikethroughPreference", CSSColoringAndStylingConstants.COMMENT_STRIKETHROUGH); //$NON-NLS-1$
	    // Elements are added in this order: comment, @font-face, @import, @media, property name,
	    // property value, selector, string, delimiters, default text.
	    fColorableElements.add(commentElem);		
	    
	    
	    // The message key for the label and the category id are separate strings: this label uses
	    // the lowercase key fontface, while the id is @font-face.
	    ColorableElement fontface = new ColorableElement(CSSColoringAndStylingConstants.EDITOR_NAME, CSSColoringAndStylingConstants.FONT_FACE, Messages
	            .getString("CSSColoringAndStylingConstants.fontface")); //$NON-NLS-1$
	    
	    fontface.setPreferenceKey("enabledPreferece", CSSColoringAndStylingConstants.FONT_FACE_ENABLED); //$NON-NLS-1$
	    fontface.setPreferenceKey("colorPreference", CSSColoringAndStylingConstants.FONT_FACE_COLOR); //$NON-NLS-1$
	    fontface.setPreferenceKey("boldPreference", CSSColoringAndStylingConstants.FONT_FACE_BOLD); //$NON-NLS-1$
	    fontface.setPreferenceKey("italicPreference", CSSColoringAndStylingConstants.FONT_FACE_ITALIC); //$NON-NLS-1$
	    fontface.setPreferenceKey("underlinePreference", CSSColoringAndStylingConstants.FONT_FACE_UNDERLINE); //$NON-NLS-1$
	    fontface.setPreferenceKey("strikethroughPreference", CSSColoringAndStylingConstants.FONT_FACE_STRIKETHROUGH); //$NON-NLS-1$
	    fColorableElements.add(fontface);  
	    
	    // The @import element follows the same pattern, with the lowercase message key import and
	    // keys from the IMPORT group.
	    ColorableElement importElem = new ColorableElement(CSSColoringAndStylingConstants.EDITOR_NAME, CSSColoringAndStylingConstants.IMPORT, Messages
	            .getString("CSSColoringAndStylingConstants.import")); //$NON-NLS-1$
	    
	    importElem.setPreferenceKey("enabledPreferece", CSSColoringAndStylingConstants.IMPORT_ENABLED); //$NON-NLS-1$
	    importElem.setPreferenceKey("colorPreference", CSSColoringAndStylingConstants.IMPORT_COLOR); //$NON-NLS-1$
	    importElem.setPreferenceKey("boldPreference", CSSColoringAndStylingConstants.IMPORT_BOLD); //$NON-NLS-1$
	    importElem.setPreferenceKey("italicPreference", CSSColoringAndStylingConstants.IMPORT_ITALIC); //$NON-NLS-1$
	    importElem.setPreferenceKey("underlinePreference", CSSColoringAndStylingConstants.IMPORT_UNDERLINE); //$NON-NLS-1$
	    importElem.setPreferenceKey("strikethroughPreference", CSSColoringAndStylingConstants.IMPORT_STRIKETHROUGH); //$NON-NLS-1$
	    fColorableElements.add(importElem);  
	    
	    // The @media element uses the lowercase message key media and keys from the MEDIA group.
	    ColorableElement mediaElem = new ColorableElement(CSSColoringAndStylingConstants.EDITOR_NAME, CSSColoringAndStylingConstants.MEDIA, Messages
	            .getString("CSSColoringAndStylingConstants.media")); //$NON-NLS-1$
	    
	    mediaElem.setPreferenceKey("enabledPreferece", CSSColoringAndStylingConstants.MEDIA_ENABLED); //$NON-NLS-1$
	    mediaElem.setPreferenceKey("colorPreference", CSSColoringAndStylingConstants.MEDIA_COLOR); //$NON-NLS-1$
	    mediaElem.setPreferenceKey("boldPreference", CSSColoringAndStylingConstants.MEDIA_BOLD); //$NON-NLS-1$
	    mediaElem.setPreferenceKey("italicPreference", CSSColoringAndStylingConstants.MEDIA_ITALIC); //$NON-NLS-1$
	    mediaElem.setPreferenceKey("underlinePreference", CSSColoringAndStylingConstants.MEDIA_UNDERLINE); //$NON-NLS-1$
	    mediaElem.setPreferenceKey("strikethroughPreference", CSSColoringAndStylingConstants.MEDIA_STRIKETHROUGH); //$NON-NLS-1$
	    fColorableElements.add(mediaElem);  
	    
	    // Property names and property values become two elements, each pointing at its own group
	    // of six keys.
	    ColorableElement propertyNameElem = new ColorableElement(CSSColoringAndStylingConstants.EDITOR_NAME, CSSColoringAndStylingConstants.PROPERTY_NAME, Messages
	            .getString("CSSColoringAndStylingConstants.PropertyName")); //$NON-NLS-1$
	    
	    propertyNameElem.setPreferenceKey("enabledPreferece", CSSColoringAndStylingConstants.PROPERTY_NAME_ENABLED); //$NON-NLS-1$
	    propertyNameElem.setPreferenceKey("colorPreference", CSSColoringAndStylingConstants.PROPERTY_NAME_COLOR); //$NON-NLS-1$
	    propertyNameElem.setPreferenceKey("boldPreference", CSSColoringAndStylingConstants.PROPERTY_NAME_BOLD); //$NON-NLS-1$
	    propertyNameElem.setPreferenceKey("italicPreference", CSSColoringAndStylingConstants.PROPERTY_NAME_ITALIC); //$NON-NLS-1$
	    propertyNameElem.setPreferenceKey("underlinePreference", CSSColoringAndStylingConstants.PROPERTY_NAME_UNDERLINE); //$NON-NLS-1$
	    propertyNameElem.setPreferenceKey("strikethroughPreference", CSSColoringAndStylingConstants.PROPERTY_NAME_STRIKETHROUGH); //$NON-NLS-1$
	    fColorableElements.add(propertyNameElem);   
	    
	    ColorableElement propertyValueElem = new ColorableElement(CSSColoringAndStylingConstants.EDITOR_NAME, CSSColoringAndStylingConstants.PROPERTY_VALUE, Messages
	            .getString("CSSColoringAndStylingConstants.PropertyValue")); //$NON-NLS-1$
	    
	    propertyValueElem.setPreferenceKey("enabledPreferece", CSSColoringAndStylingConstants.PROPERTY_VALUE_ENABLED); //$NON-NLS-1$
	    propertyValueElem.setPreferenceKey("colorPreference", CSSColoringAndStylingConstants.PROPERTY_VALUE_COLOR); //$NON-NLS-1$
	    propertyValueElem.setPreferenceKey("boldPreference", CSSColoringAndStylingConstants.PROPERTY_VALUE_BOLD); //$NON-NLS-1$
	    propertyValueElem.setPreferenceKey("italicPreference", CSSColoringAndStylingConstants.PROPERTY_VALUE_ITALIC); //$NON-NLS-1$
	    propertyValueElem.setPreferenceKey("underlinePreference", CSSColoringAndStylingConstants.PROPERTY_VALUE_UNDERLINE); //$NON-NLS-1$
	    propertyValueElem.setPreferenceKey("strikethroughPreference", CSSColoringAndStylingConstants.PROPERTY_VALUE_STRIKETHROUGH); //$NON-NLS-1$
	    fColorableElements.add(propertyValueElem); 
	    
	    // Selector element, following the same slot pattern with keys from the SELECTOR group.
	    ColorableElement selector = new ColorableElement(CSSColoringAndStylingConstants.EDITOR_NAME, CSSColoringAndStylingConstants.SELECTOR, Messages
	            .getString("CSSColoringAndStylingConstants.Selector"));
	    
	    selector.setPreferenceKey("enabledPreferece", CSSColoringAndStylingConstants.SELECTOR_ENABLED); //$NON-NLS-1$
	    selector.setPreferenceKey("colorPreference", CSSColoringAndStylingConstants.SELECTOR_COLOR); //$NON-NLS-1$
	    selector.setPreferenceKey("boldPreference", CSSColoringAndStylingConstants.SELECTOR_BOLD); //$NON-NLS-1$
	    selector.setPreferenceKey("italicPreference", CSSColoringAndStylingConstants.SELECTOR_ITALIC); //$NON-NLS-1$
	    selector.setPreferenceKey("underlinePreference", CSSColoringAndStylingConstants.SELECTOR_UNDERLINE); //$NON-NLS-1$
	    selector.setPreferenceKey("strikethroughPreference", CSSColoringAndStylingConstants.SELECTOR_STRIKETHROUGH); //$NON-NLS-1$
	    fColorableElements.add(selector); 
	    
	    // String element, with keys from the STRING group.
	    ColorableElement stringElem = new ColorableElement(CSSColoringAndStylingConstants.EDITOR_NAME, CSSColoringAndStylingConstants.STRING, Messages
	            .getString("CSSColoringAndStylingConstants.String")); //$NON-NLS-1$
	    
	    stringElem.setPreferenceKey("enabledPreferece", CSSColoringAndStylingConstants.STRING_ENABLED); //$NON-NLS-1$
	    stringElem.setPreferenceKey("colorPreference", CSSColoringAndStylingConstants.STRING_COLOR); //$NON-NLS-1$
	    stringElem.setPreferenceKey("boldPreference", CSSColoringAndStylingConstants.STRING_BOLD); //$NON-NLS-1$
	    stringElem.setPreferenceKey("italicPreference", CSSColoringAndStylingConstants.STRING_ITALIC); //$NON-NLS-1$
	    stringElem.setPreferenceKey("underlinePreference", CSSColoringAndStylingConstants.STRING_UNDERLINE); //$NON-NLS-1$
	    stringElem.setPreferenceKey("strikethroughPreference", CSSColoringAndStylingConstants.STRING_STRIKETHROUGH); //$NON-NLS-1$
	    fColorableElements.add(stringElem);
	    
	    
	    
	    // The delimiters element is built from the SYMBOL constants, and its id is the string
	    // Delimiters.
	    ColorableElement delimitersElem = new ColorableElement(CSSColoringAndStylingConstants.EDITOR_NAME, CSSColoringAndStylingConstants.SYMBOL, Messages
	            .getString("CSSColoringAndStylingConstants.Delimiters"));
	    
	    delimitersElem.setPreferenceKey("enabledPreferece", CSSColoringAndStylingConstants.SYMBOL_ENABLED); //$NON-NLS-1$
	    delimitersElem.setPreferenceKey("colorPreference", CSSColoringAndStylingConstants.SYMBOL_COLOR); //$NON-NLS-1$
	    delimitersElem.setPreferenceKey("boldPreference", CSSColoringAndStylingConstants.SYMBOL_BOLD); //$NON-NLS-1$
	    delimitersElem.setPreferenceKey("italicPreference", CSSColoringAndStylingConstants.SYMBOL_ITALIC); //$NON-NLS-1$
	    delimitersElem.setPreferenceKey("underlinePreference", CSSColoringAndStylingConstants.SYMBOL_UNDERLINE); //$NON-NLS-1$
	    delimitersElem.setPreferenceKey("strikethroughPreference", CSSColoringAndStylingConstants.SYMBOL_STRIKETHROUGH); //$NON-NLS-1$
	    fColorableElements.add(delimitersElem);
	    
	    // Default text comes last. Its enabled slot maps to cssDefaultTextEnabled, while color,
	    // bold, italic, underline and strikethrough map to cssTextColor, cssTextBold and so on.
	    ColorableElement defaultTextElem = new ColorableElement(CSSColoringAndStylingConstants.EDITOR_NAME, CSSColoringAndStylingConstants.DEFAULT_TEXT, Messages
	            .getString("CSSColoringAndStylingConstants.DefaultText")); //$NON-NLS-1$
	    
	    defaultTextElem.setPreferenceKey("enabledPreferece", CSSColoringAndStylingConstants.DEFAULT_TEXT_ENABLED); //$NON-NLS-1$
	    defaultTextElem.setPreferenceKey("colorPreference", CSSColoringAndStylingConstants.DEFAULT_TEXT_COLOR); //$NON-NLS-1$
	    defaultTextElem.setPreferenceKey("boldPreference", CSSColoringAndStylingConstants.DEFAULT_TEXT_BOLD); //$NON-NLS-1$
	    defaultTextElem.setPreferenceKey("italicPreference", CSSColoringAndStylingConstants.DEFAULT_TEXT_ITALIC); //$NON-NLS-1$
	    defaultTextElem.setPreferenceKey("underlinePreference", CSSColoringAndStylingConstants.DEFAULT_TEXT_UNDERLINE); //$NON-NLS-1$
	    defaultTextElem.setPreferenceKey("strikethroughPreference", CSSColoringAndStylingConstants.DEFAULT_TEXT_STRIKETHROUGH); //$NON-NLS-1$
	    fColorableElements.add(defaultTextElem);
	    
	    
	}

	@Override
	public String getPreviewString() 
	{
		// The preview sample contains text for every category built in buildColorableElements.
		return CSSColoringAndStylingConstants.PREVIEW_TEXT;
	}

	@Override
	public IFlexDocument getDocument() 
	{
		
		// Returns a new empty document on each call, so previews share neither text nor
		// partitioning.
		return new CSSDocument();
	}

	@Override
	public void refreshConfiguration() 
	{
		// Replaces the shared configuration, so the next getInstance call returns a newly built
		// one instead of the cached one.
		CSSColoringAndStylingConfiguration.refresh();
	}

	@Override
	public AbstractColoringAndStylingConfiguration getColoringAndStylingConfiguration()
	{
		// pending preference changes are reflected in a temporary configuration
		if( fNewPreferences != null && fNewPreferences.size() > 0 )
		{
			// Pending changes are handed to the shared instance's getTemporaryInstance, which
			// builds the preview configuration from them.
			return CSSColoringAndStylingConfiguration.getInstance().getTemporaryInstance(fNewPreferences);
		}
		else
		{
			// Both a null and an empty set of pending changes end up here and return the shared
			// instance.
			return CSSColoringAndStylingConfiguration.getInstance();
		}
	}

}
