package com.adobe.flexbuilder.codemodel.project;

/**
 * Told when the text of a document the code model tracks changes.
 */
public interface IDocumentSpecificationListener
{
	/**
	 * The document is about to change.
	 */
	public void documentAboutToChange(IDocumentSpecification spec);

	/**
	 * The document has changed.
	 */
	public void documentChanged(IDocumentSpecification spec);
}
