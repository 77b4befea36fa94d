package com.adobe.flexbuilder.debug.model;

import org.eclipse.debug.core.model.IValue;

/**
 * Eclipse value with Flash-specific extras: formatted display text, getter invocation, XML access
 * and a link back to the owning variable. The XML methods are only meaningful when isXml() is
 * true.
 */
public interface IFlexValue extends IValue
{
	/**
	 * Get the value as a readable string, optionally including type and other details
	 */
	public String getDisplayValue(boolean includeType, boolean includeValue, boolean includeNamespace, boolean includeDetails);

	/**
	 * Returns whether this value is of a type that is a subclass of Exception.
	 */
	public boolean isException();

	/**
	 * @return Returns true if the getter for this value needs to be invoked.
	 */
	public boolean needsToInvokeGetter();
	
	/**
	 * Invokes the getter for this value.
	 */
	public void invokeGetter() throws DebugElementNoLongerExistsException;

	/**
	 * Returns whether this value represents an XML object
	 */
	public boolean isXml();

	/**
	 * Get the XML string representing the XML node.  Only valid for a value that represents an XML object
	 */
	public String getXmlText(boolean pretty);

	/**
	 * Get the node kind of this XML value.
	 */
	public String getXmlNodeKind();
	
	/**
	 * Returns the Flex variable associated with this value.
	 */
	public IFlexVariable getFlexVariable();
}
