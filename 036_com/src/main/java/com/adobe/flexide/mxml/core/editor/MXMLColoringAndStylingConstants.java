/*
 * Names the MXML editor and its colorable elements, gives sample documents for the style preview,
 * and lists preference keys for each element's enabled, color, bold, italic, underline and
 * strikethrough settings.
 */
package com.adobe.flexide.mxml.core.editor;

/**
 * Each plain name constant is the element id passed to ColorableElement, and its six suffixed
 * siblings are that element's preference keys, which the provider in this package looks up in the
 * MXML plugin's preference store.
 */
public class MXMLColoringAndStylingConstants {
	
	// editor name
	public static final String EDITOR_NAME = "MXML";

	// colored preview display text
	public static final String PREVIEW_TEXT =
			"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
			"<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\"\n" +
			"\t\t\t   xmlns:mx=\"library://ns.adobe.com/flex/mx\" xmlns:d=\"http://ns.adobe.com/fxg/2008/dt\"\n" +
			"\t\t\t   minWidth=\"1024\" minHeight=\"768\">\n" +
			"   <!-- Non-ASDoc Comment -->\n" +
			"\t<fx:Script>\n" +
			"\t\t<![CDATA[\n" +
			"\t\t\t//ActionScript\n" +
			"\t\t]]>\n" +
			"\t</fx:Script>\n" +
			"\t<fx:DesignLayer d:id=\"3\" d:userLabel=\"shapes\">\n" +
			"\t\t<s:Ellipse y=\"105.5\" x=\"441.5\" height=\"319\" width=\"134\" id=\"ellipse1\">\n" +
			"\t\t\t<s:fill>\n" +
			"\t\t\t\t<s:SolidColor color=\"0xFFFFFF\"/>\n" +
			"\t\t\t</s:fill>\n" +
			"\t\t</s:Ellipse>\n" +
			"\t</fx:DesignLayer>\n" +
			"\t\n" +
			"\t<!--- ASDoc comment for myButton -->\n" +
			"\t<s:Button id=\"myButton\"/>\n" +
			"</s:Application>";
	
	/**
	 * A sample using the 2006 MXML namespace with a Canvas, a plain comment and a script block;
	 * unlike PREVIEW_TEXT, it contains no "<!---" ASDoc comment.
	 */
	public static final String PREVIEW_TEXT_FLEX3 = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + 
	"<mx:Application xmlns:mx=\"http://www.adobe.com/2006/mxml\" layout=\"absolute\">\n" + 
	"\t<mx:Canvas x=\"149.5\" y=\"136\" width=\"200\" height=\"200\">\n" + 
	"\t\t<!-- Comment -->\n" + 
	"\t\t<mx:Script>\n" + 
	"\t\t\t<![CDATA[\n" + 
	"\t\t\t\t//ActionScript goes here \n" + 
	"\t\t\t]]>\n" + 
	"\t\t</mx:Script>\n" + 
	"\t</mx:Canvas>\n" + 
	"</mx:Application>";

	// Tag
	public static final String TAG = "Special Tag";
	/**
	 * Keys for the Special Tag element; the provider registers it under TAG with the SpecialTag
	 * label key, separately from the Component Tag keys below.
	 */
	public static final String TAG_ENABLED = "mxmlTagEnabled";
	public static final String TAG_COLOR = "mxmlTagColor";
	public static final String TAG_BOLD = "mxmlTagBold";
	public static final String TAG_ITALIC = "mxmlTagItalic";
	public static final String TAG_UNDERLINE = "mxmlTagUnderline";
	public static final String TAG_STRIKETHROUGH = "mxmlTagStrikethrough";
	
	// Component Tag
	public static final String COMPONENT_TAG = "Component Tag";
	public static final String COMPONENT_TAG_ENABLED = "mxmlComponentTagEnabled";
	public static final String COMPONENT_TAG_COLOR = "mxmlComponentTagColor";
	public static final String COMPONENT_TAG_BOLD = "mxmlComponentTagBold";
	public static final String COMPONENT_TAG_ITALIC = "mxmlComponentTagItalic";
	public static final String COMPONENT_TAG_UNDERLINE = "mxmlComponentTagUnderline";
	public static final String COMPONENT_TAG_STRIKETHROUGH = "mxmlComponentTagStrikethrough";

	// Comment
	public static final String COMMENT = "Comment";
	public static final String COMMENT_ENABLED = "mxmlCommentEnabled";
	public static final String COMMENT_COLOR = "mxmlCommentColor";
	public static final String COMMENT_BOLD = "mxmlCommentBold";
	public static final String COMMENT_ITALIC = "mxmlCommentItalic";
	public static final String COMMENT_UNDERLINE = "mxmlCommentUnderline";
	public static final String COMMENT_STRIKETHROUGH = "mxmlCommentStrikethrough";
	
	// Processing Instruction
	public static final String PROCESSING_INSTRUCTION = "Processing Instruction";
	/**
	 * Processing instruction keys; the "<?xml ...?>" line that opens each preview sample is of
	 * this kind.
	 */
	public static final String PROCESSING_INSTRUCTION_ENABLED = "mxmlProcessingInstructionEnabled";
	public static final String PROCESSING_INSTRUCTION_COLOR = "mxmlProcessingInstructionColor";
	public static final String PROCESSING_INSTRUCTION_BOLD = "mxmlProcessingInstructionBold";
	public static final String PROCESSING_INSTRUCTION_ITALIC = "mxmlProcessingInstructionItalic";
	public static final String PROCESSING_INSTRUCTION_UNDERLINE = "mxmlProcessingInstructionUnderline";
	public static final String PROCESSING_INSTRUCTION_STRIKETHROUGH = "mxmlProcessingInstructionStrikethrough";
	
	// String
	public static final String STRING = "String";
	/**
	 * String keys; quoted attribute values such as "1024" in the preview are of this kind.
	 */
	public static final String STRING_ENABLED = "mxmlStringEnabled";
	public static final String STRING_COLOR = "mxmlStringColor";
	public static final String STRING_BOLD = "mxmlStringBold";
	public static final String STRING_ITALIC = "mxmlStringItalic";
	public static final String STRING_UNDERLINE = "mxmlStringUnderline";
	public static final String STRING_STRIKETHROUGH = "mxmlStringStrikethrough";

	// Default Text
	public static final String DEFAULT_TEXT = "Default Text";
	/**
	 * Default Text keys drop the word Default and start with mxmlText, so a search for
	 * mxmlDefaultText finds nothing.
	 */
	public static final String DEFAULT_TEXT_ENABLED = "mxmlTextEnabled";
	public static final String DEFAULT_TEXT_COLOR = "mxmlTextColor";
	public static final String DEFAULT_TEXT_BOLD = "mxmlTextBold";
	public static final String DEFAULT_TEXT_ITALIC = "mxmlTextItalic";
	public static final String DEFAULT_TEXT_UNDERLINE = "mxmlTextUnderline";
	public static final String DEFAULT_TEXT_STRIKETHROUGH = "mxmlTextStrikethrough";
	
	// ASDoc
	public static final String ASDOC = "ASDoc";
	/**
	 * ASDoc keys begin with "as" rather than "mxml", yet the provider in this package looks them
	 * up in the MXML plugin's store like the others; the preview's "<!---" comment is the sample
	 * they style.
	 */
	public static final String ASDOC_ENABLED = "asASDocEnabled";
	public static final String ASDOC_COLOR = "asASDocColor";
	public static final String ASDOC_BOLD = "asASDocBold";
	public static final String ASDOC_ITALIC = "asASDocItalic";
	public static final String ASDOC_UNDERLINE = "asASDocUnderline";
	public static final String ASDOC_STRIKETHROUGH = "asASDocStrikethrough";
}
