/*
 * Token scanner that switches its default token between a normal style and an ASDoc style as
 * ranges are set, keeping the current mode in a field from one call to the next.
 */
package com.adobe.flexide.mxml.core.editor;

import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.color.TextStyleSpec;
import com.adobe.flexide.editorcore.color.TrivialScanner;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class MXMLASDocScanner extends TrivialScanner {
	
	private TextStyleSpec fASDocType;

	/**
	 * True from a range of exactly "<!---" until the next range of exactly "<!--"; it persists
	 * across setRange calls.
	 */
	private boolean fASDocMode = false;

	private TextStyleSpec fNormalType;

	public MXMLASDocScanner( GraphicsManager manager, TextStyleSpec normalType, TextStyleSpec pASDocType ) {
		super( manager, normalType );	
		fASDocType = pASDocType;
		fNormalType = normalType;
	}

	/**
	 * Enters ASDoc mode when the range is the 5 character "<!---" opener and
	 * leaves it again when the range is the 4 character "<!--" opener.
	 */
	public void setRange( IDocument document, int offset, int length) {
		super.setRange(document, offset, length);
		try {
			if ( !fASDocMode && length == 5 ) {
				String start = document.get(offset, length);
				if ( start != null && start.compareTo("<!---") == 0) {
					setDefaultReturnToken(getToken(fASDocType));
					fASDocMode = true;
				}
			}
			else if ( fASDocMode && length == 4 ) {
				// A 5-character range is never tested in ASDoc mode, and a 4-character range is
				// never tested outside it, so each opener flips the mode in one direction only.
				String end = document.get(offset, length);
				if ( end != null && end.compareTo("<!--") == 0) {
					setDefaultReturnToken(getToken(fNormalType));
					fASDocMode = false;
				}
			}
		}
		catch( BadLocationException ex ) {}
	}
	
}
