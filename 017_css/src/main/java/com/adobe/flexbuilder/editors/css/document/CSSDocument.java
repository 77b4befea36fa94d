/*
 * Lazily parses the full document text into CSSData and caches it until the next change clears the
 * cache.
 */
package com.adobe.flexbuilder.editors.css.document;

import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSData;
import com.adobe.flexbuilder.editors.common.document.BasicFlexDocument;

import org.eclipse.jface.text.DocumentEvent;

public class CSSDocument extends BasicFlexDocument implements ICSSDataProvider
{
	private CSSData fData = null;
	
	public CSSDocument ()
	{
		super();
	}
	
	public CSSDocument (String content)
	{
		super(content);
	}
	
	public void documentChanged(DocumentEvent event)
	{
		fData = null;
	}

	public CSSData getCSSData(int offset)
	{
		// The offset plays no part: the whole text is parsed from position 0 on the first request
		// after a change.
		if(fData == null)
			fData = new CSSData(get(), 0);
		
		return fData;
	}
}
