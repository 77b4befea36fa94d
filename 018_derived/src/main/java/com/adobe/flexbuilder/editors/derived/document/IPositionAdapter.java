package com.adobe.flexbuilder.editors.derived.document;

/**
 * A document position that moves itself when the document changes around it; the
 * {@link FlexDocumentPositionUpdater} shifts such positions through these methods.
 */
public interface IPositionAdapter
{
	/**
	 * Moves the position by the given number of characters (negative: towards the start).
	 */
	void adjustOffset(int delta);

	/**
	 * Lengthens the position by the given number of characters (negative: shortens it).
	 */
	void adjustLength(int delta);
}
