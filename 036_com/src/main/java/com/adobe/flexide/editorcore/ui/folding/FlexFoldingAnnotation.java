/*
 * Projection annotation identified by a string key. Equality and hashing use only the key, so
 * annotations with the same key are equal whatever their collapsed state or folding type.
 */
package com.adobe.flexide.editorcore.ui.folding;

import org.eclipse.jface.text.source.projection.ProjectionAnnotation;

public class FlexFoldingAnnotation extends ProjectionAnnotation {

	private String fKey;
	private IFoldingType fFoldingType;
	
	public FlexFoldingAnnotation(String key) {
		fKey = key;		
	}
	
	public FlexFoldingAnnotation(String key, boolean collapsed) {
		super(collapsed);
		fKey = key;
	}
	
	public int hashCode() {
		// A null key, which both constructors accept, makes this throw.
		return fKey.hashCode();
	}
	
	public boolean equals(Object obj) {
		if(obj instanceof FlexFoldingAnnotation) {
			FlexFoldingAnnotation annotation = (FlexFoldingAnnotation)obj;
			// compareTo returning 0 means the two key strings are identical.
			if(annotation.getKey().compareTo(getKey())==0) {
				return true;
			}
			return false;
		}
		// Objects of other types fall back to the superclass comparison.
		return super.equals(obj);
	}
	
	public String getKey() {
		return fKey;
	}
	
	public void setFoldingType(IFoldingType foldingType) {
		fFoldingType = foldingType;
	}
	
	public IFoldingType getFoldingType() {
		return fFoldingType;
	}

}
