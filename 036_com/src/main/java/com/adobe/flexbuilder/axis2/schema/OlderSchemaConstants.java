/*
 * Declares fixed QName constants for XML Schema built-in types and a few schema components, all
 * bound to one older schema namespace URI. Code that reads type names from a schema can compare
 * them with these constants to recognise types written under that namespace, alongside any
 * constants it uses for other namespaces. There is no state and there are no methods; every field
 * is a public static final QName, and QName is immutable.
 */
package com.adobe.flexbuilder.axis2.schema;

import javax.xml.namespace.QName;

public class OlderSchemaConstants {
    /**
     * Every constant below shares this namespace. QName.equals compares only the namespace URI and
     * the local part, so these constants never match same-named types under a different schema
     * namespace, and the prefix used in a document never matters.
     */
    public static final String URI_DEFAULT_SCHEMA_XSD      = "http://www.w3.org/1999/XMLSchema";

    /**
     * Two declarations share this line; XSD_BOOLEAN follows XSD_STRING and is just as public and
     * final as the rest.
     */
    public static final QName  XSD_STRING                  = new QName(URI_DEFAULT_SCHEMA_XSD, "string"); public static final QName  XSD_BOOLEAN                 = new QName(URI_DEFAULT_SCHEMA_XSD, "boolean");
    public static final QName  XSD_DOUBLE                  = new QName(URI_DEFAULT_SCHEMA_XSD, "double");
    public static final QName  XSD_FLOAT                   = new QName(URI_DEFAULT_SCHEMA_XSD, "float");
    
    /**
     * Integer types of fixed and of unbounded range. Local names are case-sensitive, so "Int" in a
     * schema would not equal XSD_INT.
     */
    public static final QName  XSD_INT                     = new QName(URI_DEFAULT_SCHEMA_XSD, "int");
    public static final QName  XSD_INTEGER                 = new QName(URI_DEFAULT_SCHEMA_XSD, "integer");
    public static final QName  XSD_LONG                    = new QName(URI_DEFAULT_SCHEMA_XSD, "long");
    public static final QName  XSD_SHORT                   = new QName(URI_DEFAULT_SCHEMA_XSD, "short");
    public static final QName  XSD_BYTE                    = new QName(URI_DEFAULT_SCHEMA_XSD, "byte");

    public static final QName  XSD_DECIMAL                 = new QName(URI_DEFAULT_SCHEMA_XSD, "decimal");
    
    /**
     * The field names shorten the local names here; for example, XSD_BASE64 holds "base64Binary".
     */
    public static final QName  XSD_BASE64                  = new QName(URI_DEFAULT_SCHEMA_XSD, "base64Binary");
    public static final QName  XSD_HEXBIN                  = new QName(URI_DEFAULT_SCHEMA_XSD, "hexBinary");
    
    /**
     * Generic and wildcard entries. XSD_ANY names the any wildcard, which is not itself a simple
     * or complex type.
     */
    public static final QName  XSD_ANYSIMPLETYPE           = new QName(URI_DEFAULT_SCHEMA_XSD, "anySimpleType");
    public static final QName  XSD_ANYTYPE                 = new QName(URI_DEFAULT_SCHEMA_XSD, "anyType");
    public static final QName  XSD_ANY                     = new QName(URI_DEFAULT_SCHEMA_XSD, "any");
    public static final QName  XSD_QNAME                   = new QName(URI_DEFAULT_SCHEMA_XSD, "QName");
    
    public static final QName  XSD_DATETIME                = new QName(URI_DEFAULT_SCHEMA_XSD, "dateTime");
    public static final QName  XSD_DATE                    = new QName(URI_DEFAULT_SCHEMA_XSD, "date");
    public static final QName  XSD_TIME                    = new QName(URI_DEFAULT_SCHEMA_XSD, "time");
    
    /**
     * Range-restricted integer types. The field names drop the camel case of the local names; for
     * example, XSD_UNSIGNEDLONG holds "unsignedLong". Match on the local-name string, not the
     * field name, when comparing against schema text.
     */
    public static final QName  XSD_UNSIGNEDLONG                 = new QName(URI_DEFAULT_SCHEMA_XSD, "unsignedLong");
    public static final QName  XSD_UNSIGNEDINT                 = new QName(URI_DEFAULT_SCHEMA_XSD, "unsignedInt");
    public static final QName  XSD_UNSIGNEDSHORT                   = new QName(URI_DEFAULT_SCHEMA_XSD, "unsignedShort");
    public static final QName  XSD_UNSIGNEDBYTE                     = new QName(URI_DEFAULT_SCHEMA_XSD, "unsignedByte");
    public static final QName  XSD_POSITIVEINTEGER                    = new QName(URI_DEFAULT_SCHEMA_XSD, "positiveInteger");
    public static final QName  XSD_NEGATIVEINTEGER                    = new QName(URI_DEFAULT_SCHEMA_XSD, "negativeInteger");
    public static final QName  XSD_NONNEGATIVEINTEGER                 = new QName(URI_DEFAULT_SCHEMA_XSD, "nonNegativeInteger");
    public static final QName  XSD_NONPOSITIVEINTEGER                 = new QName(URI_DEFAULT_SCHEMA_XSD, "nonPositiveInteger");

    /**
     * The partial date types carry a leading g in their local names; for example, XSD_YEARMONTH
     * holds "gYearMonth". Duration is grouped here as well.
     */
    public static final QName  XSD_YEARMONTH               = new QName(URI_DEFAULT_SCHEMA_XSD, "gYearMonth");
    public static final QName  XSD_MONTHDAY                = new QName(URI_DEFAULT_SCHEMA_XSD, "gMonthDay");
    public static final QName  XSD_YEAR                    = new QName(URI_DEFAULT_SCHEMA_XSD, "gYear");
    public static final QName  XSD_MONTH                   = new QName(URI_DEFAULT_SCHEMA_XSD, "gMonth");
    public static final QName  XSD_DAY                     = new QName(URI_DEFAULT_SCHEMA_XSD, "gDay");
    public static final QName  XSD_DURATION                = new QName(URI_DEFAULT_SCHEMA_XSD, "duration");

    /**
     * Name-like and token types keep the schema's exact capitalisation, such as NCName, NMTOKEN
     * and IDREFS, so a lookup in any other case will not match.
     */
    public static final QName  XSD_NAME               = new QName(URI_DEFAULT_SCHEMA_XSD, "Name");
    public static final QName  XSD_NCNAME               = new QName(URI_DEFAULT_SCHEMA_XSD, "NCName");
    public static final QName  XSD_NMTOKEN               = new QName(URI_DEFAULT_SCHEMA_XSD, "NMTOKEN");

    public static final QName  XSD_NMTOKENS               = new QName(URI_DEFAULT_SCHEMA_XSD, "NMTOKENS");
    public static final QName  XSD_NOTATION               = new QName(URI_DEFAULT_SCHEMA_XSD, "NOTATION");
    public static final QName  XSD_ENTITY               = new QName(URI_DEFAULT_SCHEMA_XSD, "ENTITY");
    public static final QName  XSD_ENTITIES               = new QName(URI_DEFAULT_SCHEMA_XSD, "ENTITIES");
    public static final QName  XSD_IDREF               = new QName(URI_DEFAULT_SCHEMA_XSD, "IDREF");
    public static final QName  XSD_IDREFS               = new QName(URI_DEFAULT_SCHEMA_XSD, "IDREFS");
    public static final QName  XSD_ANYURI                  = new QName(URI_DEFAULT_SCHEMA_XSD, "anyURI");
    public static final QName  XSD_LANGUAGE                = new QName(URI_DEFAULT_SCHEMA_XSD, "language");
    public static final QName  XSD_ID                      = new QName(URI_DEFAULT_SCHEMA_XSD, "ID");

    /**
     * Names the schema root element rather than a data type.
     */
    public static final QName  XSD_SCHEMA               = new QName(URI_DEFAULT_SCHEMA_XSD, "schema");
    
    /**
     * String-derived types kept apart from XSD_STRING, so a check for XSD_STRING alone does not
     * cover them.
     */
    public static final QName  XSD_NORMALIZEDSTRING                    = new QName(URI_DEFAULT_SCHEMA_XSD, "normalizedString");
    public static final QName  XSD_TOKEN                    = new QName(URI_DEFAULT_SCHEMA_XSD, "token");
}
