/*
 * Projection annotation that carries a string key, plus a folding type that is set after
 * construction.
 */
package com.adobe.flexbuilder.editors.common.ui.folding;

import org.eclipse.jface.text.source.projection.ProjectionAnnotation;

public class FlexFoldingAnnotation extends ProjectionAnnotation {
	
	private String fKey;
	private IFoldingType fFoldingType;
	
	public FlexFoldingAnnotation(String key)
	{
		fKey = key;
	}
	
	public FlexFoldingAnnotation(String key, boolean isCollapsed)
	{
		super(isCollapsed);
		fKey = key;
	}
	
	/**
	 * Hashes on the key alone, so the key must be non-null here; the folding type and collapsed
	 * state do not affect the result.
	 */
	public int hashCode()
	{
		return fKey.hashCode();
	}
	
	public String getKey()
	{
		return fKey;
	}
	
	public void setFoldingType(IFoldingType foldingType){
		fFoldingType = foldingType;
	}
	
	public IFoldingType getFoldingType(){
		return fFoldingType;
	}
}
