/*
 * Holds a replaceable array of current annotations together with the editor they belong to, so
 * callers can read and swap that set.
 */
package com.adobe.flexide.as.core.decorators;

import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import org.eclipse.jface.text.source.Annotation;

public interface IUnknownTagDataModel
{	
	public void setCurrentAnnotations(Annotation[] annotations);
	
	public Annotation[] getCurrentAnnotations();
		
	public AbstractFlexEditor getEditor();	
}
