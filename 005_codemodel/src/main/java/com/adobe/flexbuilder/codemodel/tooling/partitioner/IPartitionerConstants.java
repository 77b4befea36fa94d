package com.adobe.flexbuilder.codemodel.tooling.partitioner;

public interface IPartitionerConstants
{
    /**
     * A category name, not a partition type; it is not in any of the type lists below.
     */
    public static final String DEFAULT_CATEGORY = "__flex_partitioner";
    
    /**
     * Short names identify partition types; each AS_* name has an AS_*_ID integer below with the
     * same prefix.
     */
    public static final String AS_STRING_LITERAL = "as"; //$NON-NLS-1$;
    public static final String AS_COMMENT = "ac"; //$NON-NLS-1$;
    public static final String AS_MULTILINE_COMMENT = "mc";//$NON-NLS-1$;
    public static final String AS_UNTYPED = "au"; //$NON-NLS-1$;
    public static final String AS_GENERIC = "ag"; //$NON-NLS-1$;
    public static final String AS_DOC = "ad"; //$NON-NLS-1$;

    public static final String AS_REGEX = "ar"; //$NON-NLS-1$;

    /**
     * IDs across this interface, including the internal _PARSING_ markers, are all distinct; a new
     * ID should not reuse any of them.
     */
    public static final int AS_STRING_LITERAL_ID = 18;
    public static final int AS_COMMENT_ID = 5;
    public static final int AS_MULTILINE_COMMENT_ID = 8;
    public static final int AS_UNTYPED_ID = 3;
    public static final int AS_GENERIC_ID = 4;
    public static final int AS_DOC_ID = 28;

    public static final int AS_REGEX_ID = 123;

    /**
     * AS_UNTYPED has a name and an ID but is not part of this list.
     */
    public static final String[] ACTIONSCRIPT_PARTITION_TYPES = {
        AS_STRING_LITERAL, AS_COMMENT, AS_MULTILINE_COMMENT, AS_GENERIC, AS_DOC, AS_REGEX};
    
    public static final String CSS_STRING_LITERAL = "css"; //$NON-NLS-1$;
    public static final String CSS_MULTILINE_COMMENT = "csml";//$NON-NLS-1$;
    public static final String CSS_UNTYPED = "csu"; //$NON-NLS-1$;
    public static final String CSS_GENERIC = "cs"; //$NON-NLS-1$;

    public static final int CSS_STRING_LITERAL_ID = 301;
    public static final int CSS_MULTILINE_COMMENT_ID = 302;
    public static final int CSS_UNTYPED_ID = 303;
    public static final int CSS_GENERIC_ID = 304;

    /**
     * As with ActionScript, CSS_UNTYPED is left out of this list.
     */
    public static final String[] CSS_PARTITION_TYPES = {
        CSS_STRING_LITERAL, CSS_MULTILINE_COMMENT, CSS_GENERIC};
    
    public static final String MXML_COMMENT = "c"; //$NON-NLS-1$
    public static final String XML = "x"; //$NON-NLS-1$
    public static final String MXML_TAG = "t"; //$NON-NLS-1$
    public static final String MXML_CLOSE_TAG = "ct"; //$NON-NLS-1$
    public static final String MXML_SCRIPT = "s"; //$NON-NLS-1$
    public static final String MXML_METADATA = "m"; //$NON-NLS-1$
    public static final String MXML_MODEL = "md";//$NON-NLS-1$
    public static final String MXML_CSS_BLOCK = "csg";//$NON-NLS-1$
    public static final String MXML_GENERIC = "g"; //$NON-NLS-1$
    public static final String MXML_ATTR_STRING = "aq"; //$NON-NLS-1$
    public static final String CDATA_BLOCK = "cd"; //$NON-NLS-1$
    public static final String MXML_ATTR_EVENT = "ae"; //$NON-NLS-1$
    public static final String CDATA_TAG = "cdt";
    public static final String MXML_COMMENT_TAG = "ctg";
    public static final String UNTYPED_ATTRIBUTE = "ua";

    public static final String MXML_DATATYPE = "dt"; //$NON-NLS-1$
    public static final String MXML_NS = "n"; //$NON-NLS-1$
    public static final String MXML_STATE = "mxs";  //$NON-NLS-1$

    public static final int MXML_COMMENT_ID = 111;
    public static final int XML_ID = 132;
    public static final int MXML_TAG_ID = 343;
    public static final int MXML_CLOSE_TAG_ID = 344;
    public static final int MXML_SCRIPT_ID = 155;
    public static final int MXML_METADATA_ID = 166;
    public static final int MXML_MODEL_ID = 177;
    public static final int MXML_CSS_BLOCK_ID = 188;
    public static final int MXML_GENERIC_ID = 19;
    public static final int MXML_ATTR_STRING_ID = 777;
    public static final int CDATA_BLOCK_ID = 333;
    public static final int MXML_ATTR_EVENT_ID = 229;
    public static final int CDATA_TAG_ID = 233;
    public static final int MXML_COMMENT_TAG_ID = 244;
    public static final int UNTYPED_ATTRIBUTE_ID = 255;
    public static final int MXML_DATATYPE_ID = 266;
    public static final int MXML_NS_ID = 277;
    public static final int MXML_STATE_ID = 288;

    /**
     * An ID with no name string and no entry in MXML_PARTITION_TYPES.
     */
    public static final int MXML_DATABINDING_ID = 1128;
    
    /**
     * This token is used internally to mark the start of a mxml
     * tag. It's never used in actual text search.
     */
    public static final int _PARSING_MXML_NAME = 141;
    /**
     * This token is used internally to mark the start of an
     * mxml tag open. It's never used in actual text search.
     */
    public static final int _PARSING_MXML_OPEN_TAG_START = 138;

    /**
     * This token is used internally to mark text that is not
     * to be added anywhere. It's never used in actual text search.
     */
    public static final int _PARSING_MXML_TOKEN_TEXT = 136;

    /**
     * This token is used internally to mark an mxml string. It's never
     * used in actual text search.
     */
    public static final int _PARSING_MXML_TOKEN_STRING = 137;

    /**
     * This token is used internally to mark an mxml tag close. It's never
     * used in actual text search.
     */
    public static final int _PARSING_MXML_CLOSE_TAG_START = 139;

    /**
     * This token is used internally to mark the closing of an mxml tag. It's never
     * used in actual text search.
     */
    public static final int _PARSING_MXML_TAG_END = 142;

    /**
     * This token is used internally to mark the end of a CDATA section. It's never
     * used in actual text search.
     */
    public static final int _PARSING_MXML_CDATA_END = 3000;

    /**
     * Internal marker like _PARSING_MXML_CDATA_END; the 3000 to 3003 markers lie above every other
     * ID here.
     */
    public static final int _PARSING_MXML_CDATA_START = 3001;

    public static final int _PARSING_MXML_COMMENT_END = 3002;

    public static final int _PARSING_MXML_COMMENT_START = 3003;

    /**
     * This token is used internally to mark the closing of an empty mxml tag. It's never
     * used in actual text search.
     */
    public static final int _PARSING_MXML_EMPTY_TAG_END = 143;

    /**
     * This token is used internally to mark an mxml equals sign. It's never
     * used in actual text search.
     */
    public static final int _PARSING_MXML_EQUALS = 144;

    /**
     * Internal marker, separate from the MXML_STATE_ID partition ID, 288.
     */
    public static final int _PARSING_MXML_STATE = 147;

    /**
     * Attribute name for XML namespace declarations, not a partition type; it appears in no
     * *_PARTITION_TYPES list.
     */
    public static final String XML_NAMESPACE = "xmlns"; //$NON-NLS-1$

    /**
     * UNTYPED_ATTRIBUTE is not listed here, although it has a name and an ID.
     */
    public static final String[] MXML_PARTITION_TYPES = {
        MXML_COMMENT, MXML_COMMENT_TAG, MXML_TAG, MXML_SCRIPT, MXML_MODEL, MXML_CSS_BLOCK, MXML_GENERIC, XML, MXML_CLOSE_TAG,
        MXML_ATTR_STRING, MXML_METADATA, CDATA_BLOCK, CDATA_TAG, MXML_ATTR_EVENT, MXML_DATATYPE, MXML_NS, MXML_STATE};
}
