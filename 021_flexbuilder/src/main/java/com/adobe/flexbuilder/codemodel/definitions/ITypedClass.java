package com.adobe.flexbuilder.codemodel.definitions;

/**
 * A class parameterized by the type of its elements, as Vector.&lt;T&gt;.
 */
public interface ITypedClass extends IClass
{
	/**
	 * @return the name of the element type as written
	 */
	public String getCollectionType();

	/**
	 * @return the element type, or null if it cannot be resolved
	 */
	public IType resolveCollectionType(ASDefinitionCache cache);
}
