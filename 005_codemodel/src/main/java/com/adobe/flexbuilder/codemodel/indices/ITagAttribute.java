/*
 * Describes a sortable tag attribute with a name, default values and root-tag validity.
 */
package com.adobe.flexbuilder.codemodel.indices;

public interface ITagAttribute extends Comparable<ITagAttribute>, ITagAdapter {
	String getName();
	String[] getDefaultValues();
    boolean isValidOnRootTag();
}
