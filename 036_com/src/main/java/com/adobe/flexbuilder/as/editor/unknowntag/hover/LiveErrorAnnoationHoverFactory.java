/*
 * Supplies the problem hover for the content type listed in CONTENT_TYPES, and builds a new
 * ProblemHover on each create call.
 */
package com.adobe.flexbuilder.as.editor.unknowntag.hover;

import com.adobe.flexide.editorcore.extensions.ITextHoverFactory;
import com.adobe.flexide.internal.ui.text.as.hover.ProblemHover;

import org.eclipse.jface.text.ITextHover;

public class LiveErrorAnnoationHoverFactory implements ITextHoverFactory
{
	private static final String[] CONTENT_TYPES = new String[]{"ag"};

	public LiveErrorAnnoationHoverFactory()
	{
		
	}
	
	public ITextHover create()
	{
		return new ProblemHover();
	}
	
	public String[] getContentTypes()
	{	
		return CONTENT_TYPES;
	}
}
