package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.definitions.IEventDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;

/**
 * {@link ITagEventAttribute} implementation.
 */
public class TagEventAttribute extends TagAttribute implements ITagEventAttribute
{
	/**
	 * Constructor.
	 */
	public TagEventAttribute(IEventDefinition eventAttribute)
	{
		// Events have no default values, so the list is empty rather than null.
		super(eventAttribute.getBaseName(), new String[0]);
		
		fEventTag = eventAttribute;
	}
	
	/**
	 * Constructor from a string event name.
	 */
	public TagEventAttribute(String eventName)
	{
		// No definition is given here, so getEventTag() returns null for attributes built this
		// way.
		super(eventName, new String[0]);
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute#getEventTag()
	 */
	public IEventDefinition getEventTag()
	{
		return fEventTag;
	}

	/** The <code>IEventDefinition</code> for the attribute. May be <code>null</code>. */
	private IEventDefinition fEventTag;
}
