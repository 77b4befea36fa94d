package com.adobe.flexbuilder.codemodel.definitions.metadata;

import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.IType;

/**
 * An [Event] tag: its name is the event name, its type the class of the event object.
 */
public interface IEventTag extends ITypedTag
{
	/**
	 * @return the name of the event class as written
	 */
	public String getEventTypeName();

	/**
	 * @return the event class, or null if it cannot be resolved
	 */
	public IType resolveEventType(ASDefinitionCache cache);

	/**
	 * @return the ASDoc comment of the tag, or null
	 */
	public IDefinitionComment getComment();
}
