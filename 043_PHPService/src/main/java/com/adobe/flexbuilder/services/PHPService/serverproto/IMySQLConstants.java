/*
 * Names MySQL column type keywords as string constants whose values are the upper-case keywords
 * themselves. The groups cover text and binary types, SET and ENUM, date and time types, VARCHAR,
 * boolean and numeric types. Interface fields are implicitly public, static and final.
 */
package com.adobe.flexbuilder.services.PHPService.serverproto;

public interface IMySQLConstants
{
    // char data types 
    public final static String MYSQL_TYPE_LONGTEXT = "LONGTEXT";
    /**
     * Each BLOB size variant is listed next to the TEXT variant of the same size.
     */
    public final static String MYSQL_TYPE_LONGBLOB = "LONGBLOB";
    public final static String MYSQL_TYPE_MEDIUMTEXT = "MEDIUMTEXT";
    public final static String MYSQL_TYPE_MEDIUMBLOB = "MEDIUMBLOB";
    public final static String MYSQL_TYPE_TEXT = "TEXT";
    public final static String MYSQL_TYPE_BLOB = "BLOB";
    public final static String MYSQL_TYPE_TINYTEXT = "TINYTEXT";
    public final static String MYSQL_TYPE_TINYBLOB = "TINYBLOB";
    public final static String MYSQL_TYPE_VARBINARY = "VARBINARY";
    public final static String MYSQL_TYPE_BINARY = "BINARY";
    /**
     * SET and ENUM are listed together with the text types.
     */
    public final static String MYSQL_TYPE_SET = "SET";
    public final static String MYSQL_TYPE_ENUM = "ENUM";
    // date/time data types
    public final static String MYSQL_TYPE_DATE = "DATE";
    public final static String MYSQL_TYPE_YEAR = "YEAR";
    public final static String MYSQL_TYPE_TIME = "TIME";
    public final static String MYSQL_TYPE_TIMESTAMP = "TIMESTAMP";
    public final static String MYSQL_TYPE_DATETIME = "DATETIME";
    /**
     * From here on the constants are a text type, boolean names and numeric types.
     */
    public final static String MYSQL_TYPE_VARCHAR = "VARCHAR";
    public final static String MYSQL_TYPE_BOOLEAN = "BOOLEAN";
    /**
     * BOOL and BOOLEAN are separate constants, so a check for booleans must test both.
     */
    public final static String MYSQL_TYPE_BOOL = "BOOL";
    public final static String MYSQL_TYPE_DOUBLE = "DOUBLE";
    public final static String MYSQL_TYPE_FLOAT = "FLOAT";
    /**
     * Short and long spellings (DEC and DECIMAL, INT and INTEGER) are separate constants.
     */
    public final static String MYSQL_TYPE_DEC = "DEC";
    public final static String MYSQL_TYPE_DECIMAL = "DECIMAL";
    public final static String MYSQL_TYPE_MEDIUMINT = "MEDIUMINT";
    public final static String MYSQL_TYPE_BIGINT = "BIGINT";
    public final static String MYSQL_TYPE_SMALLINT = "SMALLINT";
    public final static String MYSQL_TYPE_TINYINT = "TINYINT";
    public final static String MYSQL_TYPE_BIT = "BIT";
    public final static String MYSQL_TYPE_INTEGER = "INTEGER";
    public final static String MYSQL_TYPE_INT = "INT";
    public final static String MYSQL_TYPE_NUMERIC = "NUMERIC";
}
