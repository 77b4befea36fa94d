/*
 * Abstract base for ITypeMergeManager implementations that adds no members.
 */
package com.adobe.flexbuilder.DCDService.core.internal;

public abstract class TypeMergeManager implements ITypeMergeManager {
}
