package com.adobe.flexbuilder.editors.derived.utils;

/**
 * A range of a document and the text attribute its scanner gave it.
 */
public class AttributeRange
{
	/**
	 * In ranges built by DocumentScanner, length is always greater than 0.
	 */
	public final int offset;
	public final int length;
	/** the attribute of the range, or null when the range has none */
	public final NamedTextAttribute attribute;

	public AttributeRange(int offset, int length, NamedTextAttribute attribute)
	{
		this.offset = offset;
		this.length = length;
		this.attribute = attribute;
	}
}
