/*
 * Constant keys and numeric IDs for the document partition types of ActionScript, CSS and MXML,
 * plus one array per language listing its partition type keys. The ID blocks do not overlap:
 * ActionScript uses 0 to 6, MXML 11 to 27 and CSS 301 to 304.
 */
package com.adobe.flexbuilder.codemodel.partitioner;

public interface IPartitionerConstants
{	
	String DEFAULT_CATEGORY = "__flex_partitioner";
	
	String AS_STRING_LITERAL = "as";
	String AS_COMMENT = "ac";
	String AS_MULTILINE_COMMENT = "mc";
	String AS_UNTYPED = "au";
	String AS_GENERIC = "ag";
	String AS_DOC = "ad";
	String AS_REGEX = "ar";
	
	int AS_STRING_LITERAL_ID = 0;
	int AS_COMMENT_ID = 1;
	int AS_MULTILINE_COMMENT_ID = 2;
	int AS_UNTYPED_ID = 3;
	int AS_GENERIC_ID = 4;
	int AS_DOC_ID = 5;
	int AS_REGEX_ID = 6;
	
	/**
	 * Array position is not the ID: AS_GENERIC sits at index 3 but its ID is 4, because AS_UNTYPED
	 * is not listed here.
	 */
	String ACTIONSCRIPT_PARTITION_TYPES[] = new String[] {AS_STRING_LITERAL, AS_COMMENT, AS_MULTILINE_COMMENT, AS_GENERIC, AS_DOC, AS_REGEX};
	
	String CSS_STRING_LITERAL = "css";
	String CSS_MULTILINE_COMMENT = "csml"; 
	String CSS_UNTYPED = "csu";
	String CSS_GENERIC = "cs";
	
	int CSS_STRING_LITERAL_ID = 301;
	int CSS_MULTILINE_COMMENT_ID = 302;
	int CSS_UNTYPED_ID = 303; 
	int CSS_GENERIC_ID = 304;
	
	/**
	 * CSS_UNTYPED is not listed, so CSS_GENERIC is at index 2 while its ID is 304.
	 */
	String CSS_PARTITION_TYPES[] = new String[] {CSS_STRING_LITERAL, CSS_MULTILINE_COMMENT, CSS_GENERIC};
	
	String MXML_COMMENT = "c";
	String XML  = "x";
	String MXML_TAG = "t";
	String MXML_CLOSE_TAG = "ct";
	String MXML_SCRIPT = "s";
	String MXML_METADATA = "m";
	String MXML_MODEL = "md";
	String MXML_CSS_BLOCK = "csg";
	String MXML_GENERIC = "g";
	String MXML_ATTR_STRING = "aq";
	String CDATA_BLOCK = "cd";
	String MXML_ATTR_EVENT = "ae";
	String CDATA_TAG = "cdt";
	String MXML_COMMENT_TAG = "ctg";
	String UNTYPED_ATTRIBUTE = "ua";
	String MXML_DATATYPE = "dt";
	String MXML_NS  = "n";
	
	int MXML_COMMENT_ID = 11;
	int XML_ID = 12;
	int MXML_TAG_ID = 13;
	int MXML_CLOSE_TAG_ID = 14;
	int MXML_SCRIPT_ID = 15;
	int MXML_METADATA_ID = 16;
	int MXML_MODEL_ID = 17;
	int MXML_CSS_BLOCK_ID = 18;
	int MXML_GENERIC_ID = 19;
	int MXML_ATTR_STRING_ID = 20;
	int CDATA_BLOCK_ID = 21;
	int MXML_ATTR_EVENT_ID = 22;
	int CDATA_TAG_ID = 23;
	int MXML_COMMENT_TAG_ID = 24;
	int UNTYPED_ATTRIBUTE_ID = 25;
	int MXML_DATATYPE_ID = 26;
	int MXML_NS_ID  = 27;

	String XML_NAMESPACE = "xmlns";
	
	/**
	 * The order here follows neither the IDs nor the declarations, so MXML_COMMENT_TAG is at index
	 * 1 with ID 24; UNTYPED_ATTRIBUTE is not listed.
	 */
	String MXML_PARTITION_TYPES[] = new String[]
	                 {
						 MXML_COMMENT,
						 MXML_COMMENT_TAG,
						 MXML_TAG,
						 MXML_SCRIPT,
						 MXML_MODEL,
						 MXML_CSS_BLOCK,
						 MXML_GENERIC,
						 XML,
						 MXML_CLOSE_TAG,
						 MXML_ATTR_STRING,
						 MXML_METADATA,
						 CDATA_BLOCK,
						 CDATA_TAG,
						 MXML_ATTR_EVENT,
						 MXML_DATATYPE,
						 MXML_NS
	                 };
}
