package com.adobe.flexbuilder.codemodel.definitions.metadata;

import com.adobe.flexbuilder.codemodel.definitions.IDefinition;

/**
 * One metadata tag, such as [Event(name="change", type="flash.events.Event")], attached to
 * (decorating) a class, function or variable. A tag is a definition itself: for the tags that
 * declare something (events, styles, effects) its name is the declared name.
 */
public interface IMetaTag extends IDefinition
{
	/**
	 * Key under which a value written without a key is kept, as in [DefaultProperty("x")].
	 */
	public static final String SINGLE_VALUE = "__SINGLE_VALUE__"; //$NON-NLS-1$

	/**
	 * @return the tag's name, such as "Event"
	 */
	public String getTagName();

	/**
	 * @return the value of the given key, or null if the tag has no such key
	 */
	public String getValue(String key);

	/**
	 * @return the keys of the tag's values, in source order
	 */
	public String[] getAttributes();

	/**
	 * @return the definition the tag is attached to
	 */
	public IDefinition getDecoratedDefinition();
}
