/*
 * An annotation with a fixed type id whose text is the message given at construction, not the
 * empty text passed to the base class.
 */
package com.adobe.flexide.as.core.decorators;

import org.eclipse.jface.text.source.Annotation;

public class LiveErrorAnnotation extends Annotation
{
	private String fMessage;
	
	public LiveErrorAnnotation(String message)
	{
		super("com.adobe.flexide.as.core.definition.unknownType", false, ""); //$NON-NLS-1$
		fMessage = message;
	}
	
	@Override
	public String getText() 
	{
		return fMessage;
	}	
}
