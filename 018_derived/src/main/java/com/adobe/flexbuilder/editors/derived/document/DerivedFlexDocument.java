package com.adobe.flexbuilder.editors.derived.document;

import java.util.Map;

import org.eclipse.jface.text.Document;

/**
 * Document of the Flex editors: the platform's document whose position lists (category to sorted
 * list of positions) subclasses reach directly through {@link #fPositions}, to add positions at a
 * known index without the platform's search.
 */
public class DerivedFlexDocument extends Document
{
	/** The document's own map of position category to its sorted list of positions. */
	protected Map fPositions;

	public DerivedFlexDocument()
	{
		super();
		// Read after super() returns, once the platform document has set up its position
		// categories. Both constructors do the same.
		fPositions = getDocumentManagedPositions();
	}

	/**
	 * @param initialContent the document's first text
	 */
	public DerivedFlexDocument(String initialContent)
	{
		super(initialContent);
		fPositions = getDocumentManagedPositions();
	}
}
