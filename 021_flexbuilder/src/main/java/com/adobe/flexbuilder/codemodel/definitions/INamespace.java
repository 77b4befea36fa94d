package com.adobe.flexbuilder.codemodel.definitions;

/**
 * A namespace definition ("namespace foo = 'http://...'"), or one of the language namespaces
 * (public, private, protected, internal) a definition can be declared in.
 */
public interface INamespace extends IDefinition
{
	/**
	 * Where a namespace is declared.
	 */
	public static enum NamespaceClassification
	{
		/**
		 * Declared inside a function.
		 */
		LOCAL,
		/**
		 * Declared as a member of a class.
		 */
		CLASS_MEMBER,
		/**
		 * Declared at package level.
		 */
		PACKAGE_MEMBER,
		/**
		 * Declared at file level, outside any package.
		 */
		FILE_MEMBER,
		/**
		 * One of the language namespaces.
		 */
		LANGUAGE
	}

	/**
	 * @return the URI the namespace stands for; for a namespace declared without one, a URI
	 * made from its qualified name
	 */
	public String getURI();

	/**
	 * @return where the namespace is declared
	 */
	public NamespaceClassification getNamespaceClassification();
}
