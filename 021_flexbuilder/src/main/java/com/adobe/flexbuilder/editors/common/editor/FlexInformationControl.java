package com.adobe.flexbuilder.editors.common.editor;

import com.adobe.flexbuilder.editors.common.document.BasicFlexDocument;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.derived.informationviewer.AbstractFlexInformationControl;

import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * This is the object that is actually shown when showing the hover text to hierarchy
 */
public abstract class FlexInformationControl extends AbstractFlexInformationControl
{
	/**
	 * Constructor
	 */
	public FlexInformationControl (Shell parent, int shellStyle, int style, String symbolicFontName, String statusFieldText)
	{
		super (parent, shellStyle, style, symbolicFontName, statusFieldText);
	}
	
	/**
	 * Constructor
	 * 
	 * @param parent 				current shell
	 * @param symbolicFontName		font name
	 */
	public FlexInformationControl (Shell parent, String symbolicFontName)
	{
		super (parent, symbolicFontName);
	}
	
	/**
	 * Sets the input location for the information.
	 * 
	 * @param		input information to be displayed containing newlines and/or tabs
	 */
	public void setInformation (String input)
	{
		// A null input clears the viewer and skips building and partitioning a document.
		if (input == null)
		{
			fViewer.setInput (null);
			return;
		}
		
		IFlexDocument doc = getDocument (input);
		
		// The partitioner is connected before setInput, so the viewer gets an already partitioned
		// document on first display.
		connectPartitioner(doc);
		fViewer.setInput (doc);
	}
	
	/**
	 * Returns a document for the content provided. Can be overriden to return whatever document
	 * that is required instead of a basic one.
	 * 
	 * @param 	content		text to be encapsulated by the document
	 * @return	a document for the content
	 */
	protected IFlexDocument getDocument (String content)
	{
		// Subclasses override this to supply their own document type. The base version wraps the
		// text in a BasicFlexDocument.
		return new BasicFlexDocument (content);
	}
	
	/**
	 * creates the flex source viewer 
	 */
	public SourceViewer createSourceViewer (Composite parent, IVerticalRuler ruler, IOverviewRuler overviewRuler, boolean isOverviewRulerVisible, int styles)
	{
		// The hover uses the same FlexSourceViewer class as the editor.
		return new FlexSourceViewer (parent, ruler, overviewRuler, isOverviewRulerVisible, styles);
	}	
}
