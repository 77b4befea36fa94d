/*
 * Defines the names and preference keys for CSS syntax coloring. EDITOR_NAME ties the
 * configuration and the preference provider to the CSS editor, and PREVIEW_TEXT is the sample
 * source the provider returns for previews. Each of the ten styled categories has an id string
 * followed by six keys: enabled, color, bold, italic, underline and strikethrough.
 * CSSColoringAndStylingPreferenceProvider turns each category into one colorable element and maps
 * its style slots onto these keys. The key strings are what values are saved under in the
 * preference store, so renaming one stops values saved under the old key from being read.
 */
package com.adobe.flexbuilder.editors.css.code;

public class CSSColoringAndStylingConstants 
{
	/**
	 * Returned by getEditorName in both the configuration and the preference provider, and passed
	 * as the editor name of every colorable element.
	 */
	public static final String EDITOR_NAME = "CSS"; //$NON-NLS-1$
	
	public static final String PREVIEW_TEXT = 
		"/* CSS file */\n" + //$NON-NLS-1$
		"@import url(\"syntaxcoloring.css\")\n" + //$NON-NLS-1$
		"\n" //$NON-NLS-1$
		+ "@media screen {\n" //$NON-NLS-1$
		+ "\tBODY { background-color: #FFFFFF; }\n" //$NON-NLS-1$
		+ "\n" //$NON-NLS-1$
		+ "\th4 { color: #9000A2; }\n" //$NON-NLS-1$
		+ "}\n" //$NON-NLS-1$
		+ "\n" //$NON-NLS-1$
		+ "@font-face {\n" //$NON-NLS-1$
		+ "\tfont-family: \"Arial\";\n" //$NON-NLS-1$
		+ "}"; //$NON-NLS-1$
		
		
	/**
	 * Category id passed with its label to the comment element; the six keys after it name that
	 * element's preference entries.
	 */
	public static final String COMMENT 					= "Comment";		 //$NON-NLS-1$
	public static final String COMMENT_ENABLED			= "cssCommentEnabled"; //$NON-NLS-1$
	public static final String COMMENT_COLOR			= "cssCommentColor"; //$NON-NLS-1$
	public static final String COMMENT_BOLD				= "cssCommentBold"; //$NON-NLS-1$
	public static final String COMMENT_ITALIC			= "cssCommentItalic"; //$NON-NLS-1$
	public static final String COMMENT_UNDERLINE		= "cssCommentUnderline"; //$NON-NLS-1$
	public static final String COMMENT_STRIKETHROUGH	= "cssCommentStrikethrough"; //$NON-NLS-1$
			
	/**
	 * In this group every key after the enabled key uses the cssText prefix rather than
	 * cssDefaultText, so cssTextColor, not cssDefaultTextColor, holds the default text color.
	 */
	public static final String DEFAULT_TEXT 				= "Default Text";	 //$NON-NLS-1$
	public static final String DEFAULT_TEXT_ENABLED			= "cssDefaultTextEnabled"; //$NON-NLS-1$
	public static final String DEFAULT_TEXT_COLOR			= "cssTextColor"; //$NON-NLS-1$
	public static final String DEFAULT_TEXT_BOLD			= "cssTextBold"; //$NON-NLS-1$
	public static final String DEFAULT_TEXT_ITALIC			= "cssTextItalic"; //$NON-NLS-1$
	public static final String DEFAULT_TEXT_UNDERLINE		= "cssTextUnderline"; //$NON-NLS-1$
	public static final String DEFAULT_TEXT_STRIKETHROUGH	= "cssTextStrikethrough"; //$NON-NLS-1$
	
	
	/**
	 * Property names and property values below are separate categories, each with its own six
	 * keys.
	 */
	public static final String PROPERTY_NAME 				= "Property Name";	 //$NON-NLS-1$
	public static final String PROPERTY_NAME_ENABLED		= "cssPropertyNameEnabled"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_COLOR			= "cssPropertyNameColor"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_BOLD			= "cssPropertyNameBold"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_ITALIC			= "cssPropertyNameItalic"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_UNDERLINE		= "cssPropertyNameUnderline"; //$NON-NLS-1$
	public static final String PROPERTY_NAME_STRIKETHROUGH	= "cssPropertyNameStrikethrough"; //$NON-NLS-1$
		
	
	public static final String PROPERTY_VALUE 				= "Property Value";	 //$NON-NLS-1$
	public static final String PROPERTY_VALUE_ENABLED		= "cssPropertyValueEnabled"; //$NON-NLS-1$
	public static final String PROPERTY_VALUE_COLOR			= "cssPropertyValueColor"; //$NON-NLS-1$
	public static final String PROPERTY_VALUE_BOLD			= "cssPropertyValueBold"; //$NON-NLS-1$
	public static final String PROPERTY_VALUE_ITALIC		= "cssPropertyValueItalic"; //$NON-NLS-1$
	public static final String PROPERTY_VALUE_UNDERLINE		= "cssPropertyValueUnderline"; //$NON-NLS-1$
	public static final String PROPERTY_VALUE_STRIKETHROUGH	= "cssPropertyValueStrikethrough"; //$NON-NLS-1$
	
	/**
	 * Selector category, whose keys all follow the cssSelector prefix.
	 */
	public static final String SELECTOR 					= "Selector";	 //$NON-NLS-1$
	public static final String SELECTOR_ENABLED				= "cssSelectorEnabled"; //$NON-NLS-1$
	public static final String SELECTOR_COLOR				= "cssSelectorColor"; //$NON-NLS-1$
	public static final String SELECTOR_BOLD				= "cssSelectorBold"; //$NON-NLS-1$
	public static final String SELECTOR_ITALIC				= "cssSelectorItalic"; //$NON-NLS-1$
	public static final String SELECTOR_UNDERLINE			= "cssSelectorUnderline"; //$NON-NLS-1$
	public static final String SELECTOR_STRIKETHROUGH		= "cssSelectorStrikethrough"; //$NON-NLS-1$
	
	public static final String IMPORT 						= "@import";	 //$NON-NLS-1$
	public static final String IMPORT_ENABLED				= "cssImportEnabled"; //$NON-NLS-1$
	public static final String IMPORT_COLOR					= "cssImportColor"; //$NON-NLS-1$
	public static final String IMPORT_BOLD					= "cssImportBold"; //$NON-NLS-1$
	public static final String IMPORT_ITALIC				= "cssImportItalic"; //$NON-NLS-1$
	public static final String IMPORT_UNDERLINE				= "cssImportUnderline"; //$NON-NLS-1$
	public static final String IMPORT_STRIKETHROUGH			= "cssImportStrikethrough"; //$NON-NLS-1$
	
	
	public static final String MEDIA 						= "@media";	 //$NON-NLS-1$
	public static final String MEDIA_ENABLED				= "cssMediaEnabled"; //$NON-NLS-1$
	public static final String MEDIA_COLOR					= "cssMediaColor"; //$NON-NLS-1$
	public static final String MEDIA_BOLD					= "cssMediaBold"; //$NON-NLS-1$
	public static final String MEDIA_ITALIC					= "cssMediaItalic"; //$NON-NLS-1$
	public static final String MEDIA_UNDERLINE				= "cssMediaUnderline"; //$NON-NLS-1$
	public static final String MEDIA_STRIKETHROUGH			= "cssMediaStrikethrough"; //$NON-NLS-1$
	
	public static final String FONT_FACE 						= "@font-face";	 //$NON-NLS-1$
	public static final String FONT_FACE_ENABLED				= "cssFontFaceEnabled"; //$NON-NLS-1$
	public static final String FONT_FACE_COLOR					= "cssFontFaceColor"; //$NON-NLS-1$
	public static final String FONT_FACE_BOLD					= "cssFontFaceBold"; //$NON-NLS-1$
	public static final String FONT_FACE_ITALIC					= "cssFontFaceItalic"; //$NON-NLS-1$
	public static final String FONT_FACE_UNDERLINE				= "cssFontFaceUnderline"; //$NON-NLS-1$
	public static final String FONT_FACE_STRIKETHROUGH			= "cssFontFaceStrikethrough"; //$NON-NLS-1$
	
	/**
	 * String category, whose keys all follow the cssString prefix.
	 */
	public static final String STRING 						= "String";	 //$NON-NLS-1$
	public static final String STRING_ENABLED				= "cssStringEnabled"; //$NON-NLS-1$
	public static final String STRING_COLOR					= "cssStringColor"; //$NON-NLS-1$
	public static final String STRING_BOLD					= "cssStringBold"; //$NON-NLS-1$
	public static final String STRING_ITALIC				= "cssStringItalic"; //$NON-NLS-1$
	public static final String STRING_UNDERLINE				= "cssStringUnderline"; //$NON-NLS-1$
	public static final String STRING_STRIKETHROUGH			= "cssStringStrikethrough"; //$NON-NLS-1$
	
	/**
	 * The id is Delimiters while the constants and keys use SYMBOL and cssSymbol; the provider
	 * labels this element with its Delimiters message.
	 */
	public static final String SYMBOL 							= "Delimiters";	 //$NON-NLS-1$
	public static final String SYMBOL_ENABLED					= "cssSymbolEnabled"; //$NON-NLS-1$
	public static final String SYMBOL_COLOR						= "cssSymbolColor"; //$NON-NLS-1$
	public static final String SYMBOL_BOLD						= "cssSymbolBold"; //$NON-NLS-1$
	public static final String SYMBOL_ITALIC					= "cssSymbolItalic"; //$NON-NLS-1$
	public static final String SYMBOL_UNDERLINE					= "cssSymbolUnderline"; //$NON-NLS-1$
	public static final String SYMBOL_STRIKETHROUGH				= "cssSymbolStrikethrough"; //$NON-NLS-1$
}
