package com.adobe.flexbuilder.codemodel.search;

/**
 * A textual occurrence that probably stands for a definition, with a guess at how it names the
 * definition and what kind of definition it is.
 */
public interface ITextualDefinitionOccurrence extends ITextualOccurrence, IDefinitionRelativeLocation
{
	/**
	 * How the text names the definition.
	 */
	public static enum ProbableIdentifierType
	{
		/**
		 * SHORT_NAME is a base name such as Button; QUALIFIED_NAME includes the package, as in
		 * mx.controls.Button.
		 */
		SHORT_NAME,
		QUALIFIED_NAME
	}

	/**
	 * The kind of definition the text probably names.
	 */
	public static enum ProbableType
	{
		/**
		 * Used when the text gives no hint of the kind.
		 */
		UNKNOWN,
		CLASS,
		INTERFACE,
		FUNCTION,
		VARIABLE,
		NAMESPACE,
		PACKAGE
	}

	/**
	 * @return how the text names the definition
	 */
	public ProbableIdentifierType getProbableIdentifierType();

	/**
	 * @return the kind of definition the text probably names
	 */
	public ProbableType getProbableType();
}
