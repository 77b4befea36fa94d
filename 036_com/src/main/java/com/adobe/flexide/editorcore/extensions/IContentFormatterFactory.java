package com.adobe.flexide.editorcore.extensions;

import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.source.ISourceViewer;

/**
 * Interface for objects which will create implementations for the
 * {@link IContentFormatter} class 
 */
public interface IContentFormatterFactory {

	/**
	 * Create a new {@link IContentFormatter} instance
	 * @param sourceViewer the {@link ISourceViewer} to be used to create the content formatter
	 * @return a newly instantiated {@link IContentFormatter} 
	 * with all relevant properties set
	 */
	public IContentFormatter create(ISourceViewer sourceViewer);
	
} //end of interface IContentFormatterFactory
