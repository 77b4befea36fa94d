package com.adobe.flexide.editorcore.ui.folding;

/**
 * Decides per region whether it starts collapsed.
 */
public interface IInitialFoldingDelegate {
	
	/**
	 * Returns indicating if the folding region should be collapsed by default.
	 * 
	 * @param foldingPosition
	 * 		The folding position.
	 * 
	 * @return
	 * 		True if this region should be collapsed upon initialization.
	 */
	public boolean shouldBeFoldedByDefault(FoldingPosition foldingPosition);
}
