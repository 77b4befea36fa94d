package com.adobe.flexide.as.core.color;

/**
 * Style names and preference keys for the ActionScript editor. Each style has a display name plus
 * six preference keys: enabled, color, bold, italic, underline and strikethrough.
 */
public class ActionScriptColoringAndStylingConstants
{
	// Editor name
	public static final String EDITOR_NAME = "ActionScript"; //$NON-NLS-1$
	
	// Preview text
	public static final String PREVIEW_TEXT =
		"package Foo\n" + //$NON-NLS-1$
		"{\n" + //$NON-NLS-1$
		"\timport mx.controls.Button;\n" + //$NON-NLS-1$
		"\n" + //$NON-NLS-1$
		"\tpublic interface MyInterface {\n" + //$NON-NLS-1$
		"\t\tpublic function foobar(var a:int)\n" + //$NON-NLS-1$
		"\t}\n" + //$NON-NLS-1$
		"\n" + //$NON-NLS-1$
		"\t[Bindable]\n" + //$NON-NLS-1$
		"\tpublic class Bar extends Button implements MyInterface\n" + //$NON-NLS-1$
		"\t{\n" + //$NON-NLS-1$
		"\t\t//private var a\n" + //$NON-NLS-1$
		"\t\tprivate var a:int;\n" + //$NON-NLS-1$
		"\n" + //$NON-NLS-1$
		"\t\t/**\n" + //$NON-NLS-1$
		"\t\t * foobar\n" + //$NON-NLS-1$
		"\t\t */\n" + //$NON-NLS-1$
		"\t\tpublic function foobar(var a:int)\n" + //$NON-NLS-1$
		"\t\t{\n" + //$NON-NLS-1$
		"\t\t\tsuper(a);\n" + //$NON-NLS-1$
		"\t\t\ttrace(\"arg: \" + a);\n" + //$NON-NLS-1$
		"\t\t}\n" + //$NON-NLS-1$
		"\t}\n" + //$NON-NLS-1$
		"}\n"; //$NON-NLS-1$

	// Bracket coloring and styling keys
	public static final String BRACKET = "Bracket/Brace"; //$NON-NLS-1$
	/**
	 * Preference keys all start with "as" so they do not collide with other editors' keys in a
	 * shared store. Renaming a key drops any value a user has already saved under the old name.
	 */
	public static final String BRACKET_ENABLED = "asBracketEnabled"; //$NON-NLS-1$
	public static final String BRACKET_COLOR = "asBracketColor"; //$NON-NLS-1$
	public static final String BRACKET_BOLD = "asBracketBold"; //$NON-NLS-1$
	public static final String BRACKET_ITALIC = "asBracketItalic"; //$NON-NLS-1$
	public static final String BRACKET_UNDERLINE = "asBracketUnderline"; //$NON-NLS-1$
	public static final String BRACKET_STRIKETHROUGH = "asBracketStrikethrough"; //$NON-NLS-1$
	
	// Comment coloring and styling keys
	public static final String COMMENT = "Comment"; //$NON-NLS-1$
	public static final String COMMENT_ENABLED = "asCommentEnabled"; //$NON-NLS-1$
	public static final String COMMENT_COLOR = "asCommentColor"; //$NON-NLS-1$
	public static final String COMMENT_BOLD = "asCommentBold"; //$NON-NLS-1$
	public static final String COMMENT_ITALIC = "asCommentItalic"; //$NON-NLS-1$
	public static final String COMMENT_UNDERLINE = "asCommentUnderline"; //$NON-NLS-1$
	public static final String COMMENT_STRIKETHROUGH = "asCommentStrikethrough"; //$NON-NLS-1$
	
	// Default text coloring and styling keys
	public static final String DEFAULT_TEXT = "Default Text"; //$NON-NLS-1$
	public static final String DEFAULT_TEXT_ENABLED = "asTextEnabled"; //$NON-NLS-1$
	public static final String DEFAULT_TEXT_COLOR = "asTextColor"; //$NON-NLS-1$
	public static final String DEFAULT_TEXT_BOLD = "asTextBold"; //$NON-NLS-1$
	public static final String DEFAULT_TEXT_ITALIC = "asTextItalic"; //$NON-NLS-1$
	public static final String DEFAULT_TEXT_UNDERLINE = "asTextUnderline"; //$NON-NLS-1$
	public static final String DEFAULT_TEXT_STRIKETHROUGH = "asTextStrikethrough"; //$NON-NLS-1$
	
	// Class coloring and styling keys
	public static final String CLASS = "class"; //$NON-NLS-1$
	public static final String CLASS_ENABLED = "asClassEnabled"; //$NON-NLS-1$
	public static final String CLASS_COLOR = "asClassColor"; //$NON-NLS-1$
	public static final String CLASS_BOLD = "asClassBold"; //$NON-NLS-1$
	public static final String CLASS_ITALIC = "asClassItalic"; //$NON-NLS-1$
	public static final String CLASS_UNDERLINE = "asClassUnderline"; //$NON-NLS-1$
	public static final String CLASS_STRIKETHROUGH = "asClassStrikethrough"; //$NON-NLS-1$
	
	// Interface coloring and styling keys
	public static final String INTERFACE = "interface"; //$NON-NLS-1$
	public static final String INTERFACE_ENABLED = "asInterfaceEnabled"; //$NON-NLS-1$
	public static final String INTERFACE_COLOR = "asInterfaceColor"; //$NON-NLS-1$
	public static final String INTERFACE_BOLD = "asInterfaceBold"; //$NON-NLS-1$
	public static final String INTERFACE_ITALIC = "asInterfaceItalic"; //$NON-NLS-1$
	public static final String INTERFACE_UNDERLINE = "asInterfaceUnderline"; //$NON-NLS-1$
	public static final String INTERFACE_STRIKETHROUGH = "asInterfaceStrikethrough"; //$NON-NLS-1$
	
	// Function coloring and styling keys
	public static final String FUNCTION = "function"; //$NON-NLS-1$
	public static final String FUNCTION_ENABLED = "asFunctionEnabled"; //$NON-NLS-1$
	public static final String FUNCTION_COLOR = "asFunctionColor"; //$NON-NLS-1$
	public static final String FUNCTION_BOLD = "asFunctionBold"; //$NON-NLS-1$
	public static final String FUNCTION_ITALIC = "asFunctionItalic"; //$NON-NLS-1$
	public static final String FUNCTION_UNDERLINE = "asFunctionUnderline"; //$NON-NLS-1$
	public static final String FUNCTION_STRIKETHROUGH = "asFunctionStrikethrough"; //$NON-NLS-1$
	
	// Package coloring and styling keys
	public static final String PACKAGE = "package"; //$NON-NLS-1$
	public static final String PACKAGE_ENABLED = "asPackageEnabled"; //$NON-NLS-1$
	public static final String PACKAGE_COLOR = "asPackageColor"; //$NON-NLS-1$
	public static final String PACKAGE_BOLD = "asPackageBold"; //$NON-NLS-1$
	public static final String PACKAGE_ITALIC = "asPackageItalic"; //$NON-NLS-1$
	public static final String PACKAGE_UNDERLINE = "asPackageUnderline"; //$NON-NLS-1$
	public static final String PACKAGE_STRIKETHROUGH = "asPackageStrikethrough"; //$NON-NLS-1$
	
	// Var coloring and styling keys
	public static final String VAR = "var"; //$NON-NLS-1$
	public static final String VAR_ENABLED = "asVarEnabled"; //$NON-NLS-1$
	public static final String VAR_COLOR = "asVarColor"; //$NON-NLS-1$
	public static final String VAR_BOLD = "asVarBold"; //$NON-NLS-1$
	public static final String VAR_ITALIC = "asVarItalic"; //$NON-NLS-1$
	public static final String VAR_UNDERLINE = "asVarUnderline"; //$NON-NLS-1$
	public static final String VAR_STRIKETHROUGH = "asVarStrikethrough"; //$NON-NLS-1$
	
	// Operator coloring and styling keys
	public static final String OPERATOR = "Operator"; //$NON-NLS-1$
	public static final String OPERATOR_ENABLED = "asOperatorEnabled"; //$NON-NLS-1$
	public static final String OPERATOR_COLOR = "asOperatorColor"; //$NON-NLS-1$
	public static final String OPERATOR_BOLD = "asOperatorBold"; //$NON-NLS-1$
	public static final String OPERATOR_ITALIC = "asOperatorItalic"; //$NON-NLS-1$
	public static final String OPERATOR_UNDERLINE = "asOperatorUnderline"; //$NON-NLS-1$
	public static final String OPERATOR_STRIKETHROUGH = "asOperatorStrikethrough"; //$NON-NLS-1$
	
	// Reserved coloring and styling keys
	public static final String RESERVED = "Reserved"; //$NON-NLS-1$
	public static final String RESERVED_ENABLED = "asReservedEnabled"; //$NON-NLS-1$
	public static final String RESERVED_COLOR = "asReservedColor"; //$NON-NLS-1$
	public static final String RESERVED_BOLD = "asReservedBold"; //$NON-NLS-1$
	public static final String RESERVED_ITALIC = "asReservedItalic"; //$NON-NLS-1$
	public static final String RESERVED_UNDERLINE = "asReservedUnderline"; //$NON-NLS-1$
	public static final String RESERVED_STRIKETHROUGH = "asReservedStrikethrough"; //$NON-NLS-1$
	
	// String coloring and styling keys
	public static final String STRING = "String"; //$NON-NLS-1$
	public static final String STRING_ENABLED = "asStringEnabled"; //$NON-NLS-1$
	public static final String STRING_COLOR = "asStringColor"; //$NON-NLS-1$
	public static final String STRING_BOLD = "asStringBold"; //$NON-NLS-1$
	public static final String STRING_ITALIC = "asStringItalic"; //$NON-NLS-1$
	public static final String STRING_UNDERLINE = "asStringUnderline"; //$NON-NLS-1$
	public static final String STRING_STRIKETHROUGH = "asStringStrikethrough"; //$NON-NLS-1$
	
	// Metadata coloring and styling keys
	public static final String METADATA = "Metadata"; //$NON-NLS-1$
	public static final String METADATA_ENABLED = "asMetadataEnabled"; //$NON-NLS-1$
	public static final String METADATA_COLOR = "asMetadataColor"; //$NON-NLS-1$
	public static final String METADATA_BOLD = "asMetadataBold"; //$NON-NLS-1$
	public static final String METADATA_ITALIC = "asMetadataItalic"; //$NON-NLS-1$
	public static final String METADATA_UNDERLINE = "asMetadataUnderline"; //$NON-NLS-1$
	public static final String METADATA_STRIKETHROUGH = "asMetadataStrikethrough"; //$NON-NLS-1$
	
	// ASDoc coloring and styling keys
	public static final String ASDOC = "ASDoc"; //$NON-NLS-1$
	public static final String ASDOC_ENABLED = "asASDocEnabled"; //$NON-NLS-1$
	public static final String ASDOC_COLOR = "asASDocColor"; //$NON-NLS-1$
	public static final String ASDOC_BOLD = "asASDocBold"; //$NON-NLS-1$
	public static final String ASDOC_ITALIC = "asASDocItalic"; //$NON-NLS-1$
	public static final String ASDOC_UNDERLINE = "asASDocUnderline"; //$NON-NLS-1$
	public static final String ASDOC_STRIKETHROUGH = "asASDocStrikethrough"; //$NON-NLS-1$
	
	// Trace coloring and styling keys
	public static final String TRACE = "trace"; //$NON-NLS-1$
	public static final String TRACE_ENABLED = "asTraceEnabled"; //$NON-NLS-1$
	public static final String TRACE_COLOR = "asTraceColor"; //$NON-NLS-1$
	public static final String TRACE_BOLD = "asTraceBold"; //$NON-NLS-1$
	public static final String TRACE_ITALIC = "asTraceItalic"; //$NON-NLS-1$
	public static final String TRACE_UNDERLINE = "asTraceUnderline"; //$NON-NLS-1$
	public static final String TRACE_STRIKETHROUGH = "asTraceStrikethrough"; //$NON-NLS-1$
}
