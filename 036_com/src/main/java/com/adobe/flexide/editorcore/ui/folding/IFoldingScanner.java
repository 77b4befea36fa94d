package com.adobe.flexide.editorcore.ui.folding;

import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
 * The interface for all folding scanners 
 *
 */
public interface IFoldingScanner {

	/**
	 * To implement IFoldingScanner, at the minimum we should be able to do the following:
	 * 	- get the positions of all annotations that should be added to this document
	 */
	public FoldingPosition[] determineFoldingPositions(boolean isFolded);
	
	/**
	 * Associates the delegate who will say if different types of foldings should be collapsed by default.
	 * 
	 * @param delegate
	 */
	public void setInitialFoldingDelegate(IInitialFoldingDelegate delegate);
	
	/**
	 * Document this scanner works on.
	 */
	public IFlexDocument getDocument();
	
	/**
	 * Dispose this provider
	 */
	public void dispose();

}
