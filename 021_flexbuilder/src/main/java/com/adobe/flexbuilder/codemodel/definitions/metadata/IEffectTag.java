package com.adobe.flexbuilder.codemodel.definitions.metadata;

import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;

/**
 * An [Effect] tag: its name is the effect name, and it names the event that triggers it.
 */
public interface IEffectTag extends IMetaTag
{
	/**
	 * @return the name of the triggering event
	 */
	public String getEventName();

	/**
	 * @return the [Event] tag of the triggering event, or null if it cannot be found
	 */
	public IEventTag resolveEventTag(ASDefinitionCache cache);

	/**
	 * @return the ASDoc comment of the tag, or null
	 */
	public IDefinitionComment getComment();
}
