package com.adobe.flexide.editorcore.ui.folding;

import org.eclipse.jface.text.Position;

/**
 * Class representing the position of a FlexFoldingAnnotation
 */
public class FoldingPosition extends Position {

	/**
	 * Flag indicating if this region should be folded when it is parsed.
	 */
	private boolean fFolded;
	
	/**
	 * Identifier of this position
	 */
	private String fKey;
	
	/**
	 * Folding type of this position
	 */
	private IFoldingType fFoldingType;
	
	/**
	 * Constructor
	 * 
	 * @param offset
	 * 		The starting location of the region.
	 * @param length
	 * 		The length of the region
	 */
	public FoldingPosition(int offset, int length) {
		// Only offset and length are set; key and folding type stay null and folded stays false
		// until set.
		super(offset, length);
	}
	
	/**
	 * Sets the identification of this position
	 * 
	 * @param key
	 * 		The key of this position
	 */
	public void setKey(String key) {
		fKey = key;
	}
	
	/**
	 * Return the key of this position
	 * 
	 * @return String
	 * 		The key identifying this position
	 */
	public String getKey() {
		return fKey;
	}
	
	/**
	 * Sets the folding type of this position
	 * 
	 * @param foldingType
	 * 		The folding type this position represents
	 */
	public void setFoldingType(IFoldingType foldingType) {
		fFoldingType = foldingType;
	}
	
	/**
	 * Returns the folding type of this position
	 * 
	 * @return IFoldingType
	 * 		The folding type this region represents
	 */
	public IFoldingType getFoldingType() {
		return fFoldingType;
	}
	
	/**
	 * Whether or not this region should be folded by default.
	 * 
	 * @return boolean
	 * 			Whether or not this region is folded.
	 */
	public boolean shouldBeFolded() {
		return fFolded;
	}
	
	/**
	 * Sets the fFolded variable to indicate if this variable should be initially folded.
	 * 
	 * @param isFolded
	 * 		Indicates if this region should be collapsed.
	 */
	public void setIsFolded(boolean isFolded) {
		fFolded = isFolded;
	}

}
