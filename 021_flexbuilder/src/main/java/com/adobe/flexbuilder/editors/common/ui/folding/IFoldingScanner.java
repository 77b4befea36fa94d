package com.adobe.flexbuilder.editors.common.ui.folding;

/**
 * Computes the folding positions of a document.
 */
public interface IFoldingScanner 
{
	/**
	 * Returns the foldable regions found in the document being scanned.
	 */
	public FoldingPosition[] determineFoldingPositions();

}
