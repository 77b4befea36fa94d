package com.adobe.flexide.editorcore.ui.folding;

import org.eclipse.jface.text.IDocument;

/**
 * The folding scanner that can parse a child region of a document
 *
 */
public interface IChildFoldingScanner extends IFoldingScanner {

	/**
	 * Scans only the region from start for length characters; isFolded is passed through as the
	 * requested initial folded state.
	 */
	public FoldingPosition[] determineFoldingPositions(IDocument document, int start, int length, boolean isFolded);
	
}
