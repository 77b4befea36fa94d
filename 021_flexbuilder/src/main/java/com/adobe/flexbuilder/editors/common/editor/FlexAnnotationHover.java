package com.adobe.flexbuilder.editors.common.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * Flex Annotation - Hover ( builds and formats the annotation stacks )
 * 
 */
public class FlexAnnotationHover implements IAnnotationHover
{
	/**
	 * get hover info 
	 * @param aSourceViewer text a source viewer
	 * @param aLineNumber int value of line number in the source viewer
	 * @return string or null
	 * @see org.eclipse.jface.text.source.IAnnotationHover#getHoverInfo(org.eclipse.jface.text.source.ISourceViewer, int)
	 */
	public String getHoverInfo( ISourceViewer aSourceViewer, int aLineNumber )
	{
		List annotations = getAnnotations( aSourceViewer, aLineNumber );
	
		// Returning null means no hover is shown, both when there is no annotation model and when
		// the line has no annotations.
		if( annotations == null || annotations.isEmpty())
			return null;		
	
		return format( annotations );
	}
	
	/**
	 * format
	 * @param aAnnotations list of annotations
	 * @return formated string
	 */
	private String format( List aAnnotations )
	{
		aAnnotations = formatAnnotations( aAnnotations );
	
		// An annotation list that is not empty can still end up with no text once null and blank
		// texts are dropped.
		if( aAnnotations.isEmpty())
			return null;
		
		// A single annotation is shown as bare text with no multiple-markers header.
		if( aAnnotations.size() == 1 )
			return (String)aAnnotations.get( 0 );
		
		StringBuffer buf = new StringBuffer();
	
		String lineSep = System.getProperty("line.separator");
		
		buf.append( Messages.getString("FlexAnnotationHover.MultipleMarkers") );
		buf.append( lineSep );
	
		Iterator e = aAnnotations.iterator();
		while( e.hasNext())
		{
			String text = (String)e.next();
			buf.append( "\t-" );
			buf.append( text );
			// The separator goes only between entries, so the text never ends in a line break.
			if( e.hasNext())
				buf.append( lineSep );
		}
		
		return buf.toString();
	}
	
	/**
	 * format annotations
	 * @param aAnnotations list of annotations
	 * @return new a array list of annotation texts
	 */
	private List formatAnnotations( List aAnnotations )
	{
		List newAnnotations = new ArrayList( aAnnotations.size() + 1 );
	
		Iterator e = aAnnotations.iterator();
	
		while( e.hasNext() )
		{
			Annotation annotation = (Annotation)e.next();
			String text = annotation.getText();
	
			if( text != null )
			{
				text = text.trim();
				if( text.length() > 0 )
				{
					newAnnotations.add( text );
				}
			}
		}
	
		return newAnnotations;
	}
	
	/**
	 * get annots
	 * @param aSourceViewer sourceViewer
	 * @param aLineNumber  int
	 * @return list of annotations
	 */
	private List getAnnotations( ISourceViewer aSourceViewer, int aLineNumber )
	{
		IAnnotationModel model = aSourceViewer.getAnnotationModel();
		if( model == null )
		{
			return null;
		}
	
		IDocument document = aSourceViewer.getDocument();
		List annotations = new ArrayList();
		
		Iterator e = model.getAnnotationIterator();
		while( e.hasNext() )
		{
			Annotation annotation = (Annotation)e.next();
			Position p = model.getPosition( annotation );
			// Only the start line is compared, so an annotation that spans several lines shows up
			// only on its first line.
			if( p == null || isOnLine(document, aLineNumber, p ) == false )
			{
				continue;
			}
	
			annotations.add( annotation );
		}
	
		return annotations;
	}
	
	/**
	 * is on line
	 * @param aDocument - document to find the line
	 * @param aLineNumber  - line to search for
	 * @param aP - offsets in the document
	 * @return true if the position starts on the given line
	 */
	private boolean isOnLine( IDocument aDocument, int aLineNumber, Position aP )
	{
		int startLine = -1;
		
		try 
		{
			startLine = aDocument.getLineOfOffset( aP.getOffset() );
		} 
		catch (BadLocationException e) 
		{ 
				// An offset outside the document counts as not on the line instead of failing the
				// hover.
				return false; 
		}
		
		if( startLine == aLineNumber )
		{
			return true;	
		}
		
		return false;
	}
}
