/*
 * Finds the brace that matches a typed '{' or '}' and returns a one-character region for it, or
 * null if there is none. Subclasses decide through canHighlight whether to act and supply the pair
 * bounds through getBracePair.
 */
package com.adobe.flexbuilder.editors.common.hightlighter;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

public abstract class AbstractCloseBraceHighlighter implements IHighlighter {

	public IRegion run(IDocument doc, int offset, char character) {
		
		if (canHighlight( doc, offset, character )) {
			// For '{' the search starts at offset+1, just past the opening brace; for '}' it
			// starts at the offset unchanged.
			BracePair pair = getBracePair(doc,(character == '}' ? offset : offset+1), character);
			try {
				if (pair != null) {
					if (character == '}') {
						// The pair's bounds may include or exclude the brace, so both the spot
						// before start and start itself are checked.
						if (doc.getChar(pair.start-1) == '{') 
							return new Region(pair.start-1, 1);
						if (doc.getChar(pair.start) == '{') 
							return new Region(pair.start, 1);
					} else if (character == '{') {
						if (doc.getChar(pair.end) == '}') 
							return new Region(pair.end, 1);
						if (doc.getChar(pair.end+1) == '}') 
							return new Region(pair.end+1, 1);
					}
				}
			} catch (BadLocationException e) {
				return null;
			}
		}
		return null;
	}
	
	public char[] getTriggerCharacters() {
		return new char[] {'}', '{'};
	}

	public int getAnchor() {
		return 0;
	}
	
	public class BracePair {
		public BracePair(int start, int end) {
			this.start = start;
			this.end   = end;
		}
		public int start;
		public int end;
	}
	
	public abstract boolean       canHighlight(IDocument doc, int offset, char character);
	public abstract BracePair getBracePair(IDocument doc, int offset, char character);
	
}
