package com.adobe.flexbuilder.codemodel.definitions.metadata;

import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;

/**
 * A [Style] tag: its name is the style name.
 */
public interface IStyleTag extends ITypedTag
{
	/**
	 * @return the style's format (Color, Length, ...), or null
	 */
	public String getFormat();

	/**
	 * @return the element type of an array style, or null
	 */
	public String getArrayTypeName();

	/**
	 * @return the ASDoc comment of the tag, or null
	 */
	public IDefinitionComment getComment();
}
