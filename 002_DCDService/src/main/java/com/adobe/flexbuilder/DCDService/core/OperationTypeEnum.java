/*
 * Classifies an operation as fill, create, update, delete, add method, remove method or unmapped.
 */
package com.adobe.flexbuilder.DCDService.core;

public enum OperationTypeEnum
{
    FILL,
    CREATE,
    UPDATE,
    DELETE,
    UNMAPPED,
    ADDMETHOD,
    REMOVEMETHOD;
}
