package com.adobe.flexbuilder.codemodel.definitions.metadata;

/**
 * A metadata tag whose values are a plain list, as [SkinStates("up", "down")].
 */
public interface IMultiValueMetaTag extends IMetaTag
{
	/**
	 * @return the values, in source order
	 */
	public String[] getValues();
}
