/*
 * Chooses whether a new metadata tag goes before the first existing tag or after the last.
 */
package com.adobe.flexide.as.core.document;

public enum MetaTagInsertPosition {
	BEFORE_FIRST_TAG, AFTER_LAST_TAG }
