/*
 * Wraps another annotation iterator and passes on only annotations that are not marked deleted and
 * implement IFlexAnnotation. It reads one match ahead: the constructor and each next call run
 * skip, which stores the following match in fNext, so hasNext only tests fNext.
 */
package com.adobe.flexide.internal.ui.text.as.hover;

import com.adobe.flexide.editorcore.quickfix.IFlexAnnotation;

import java.util.Iterator;

import org.eclipse.jface.text.source.Annotation;

public class FlexAnnotationIterator implements Iterator
{
	private Iterator fIterator;
	private Annotation fNext;

	public FlexAnnotationIterator(Iterator parent)
	{
		fIterator = parent;
		skip();
	}

	private void skip()
	{
		while (fIterator.hasNext()) 
		{
			Annotation next = (Annotation)fIterator.next();
			if (!next.isMarkedDeleted() && next instanceof IFlexAnnotation) 
			{
				fNext = next;
				return;
			}
		}
		fNext = null;
	}
	
	public boolean hasNext() 
	{
		if (fNext != null)
			return true; 
		else
			return false;
	}

	/**
	 * Returns the held match, then the finally block fetches the next one; returns null once the
	 * source is exhausted.
	 */
	public Object next() 
	{
		try 
		{
			return fNext;
		} finally {
			skip();
		}
	}
	
	public void remove() 
	{	
		throw new UnsupportedOperationException();
	}
}
