/*
 * Text document type for FXG sources, built on BasicFlexDocument with only constructors and
 * factory methods.
 */
package com.adobe.flexide.fxg.core.document;

import com.adobe.flexide.editorcore.document.BasicFlexDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;

public class FXGDocument extends BasicFlexDocument
{
	public FXGDocument()
	{
		super();
	}
	
	public FXGDocument(String initialContent)
	{
		super(initialContent);
	}

	/**
	 * Both createInstance overrides return FXGDocument, so copies made through the IFlexDocument
	 * interface stay FXG documents instead of base documents.
	 */
	@Override
	public IFlexDocument createInstance()
	{
		return new FXGDocument();
	}

	@Override
	public IFlexDocument createInstance(String initialContent)
	{
		return new FXGDocument(initialContent);
	}
}
