/*
 * Document position for a foldable range that also records a key and a folding type; both stay
 * null until their setters are called.
 */
package com.adobe.flexbuilder.editors.common.ui.folding;

import org.eclipse.jface.text.Position;

public class FoldingPosition extends Position {

	private String fKey;
	private IFoldingType fFoldingType;
	
	public FoldingPosition(int offset, int length)
	{
		super(offset, length);
	}
	
	public void setKey(String key){
		fKey = key;
		
	}
	public String getKey(){
		return fKey;
	}
	
	public void setFoldingType(IFoldingType type){
		fFoldingType = type;
	}
	public IFoldingType getFoldingType(){
		return fFoldingType;
	}
}
