/*
 * Pairs a document offset with the number of characters that an insertion there replaces.
 */
package com.adobe.flexide.as.core.document;

public class InsertLocation {
	private int fOffset;
	protected int fReplaceLength;
	
	public InsertLocation(int offset) {
		// A plain insertion replaces nothing.
		fReplaceLength = 0;
		fOffset = offset;
	}

	public InsertLocation(int offset, int replaceLength) {
		fReplaceLength = replaceLength;
		fOffset = offset;
	}
	
	public int getOffset() {
		return fOffset;
	}
	
	/**
	 * Only the offset has a setter here, so the replace length stays as constructed.
	 */
	public void setOffset(int offset) {
		fOffset = offset;
	}

	public int getReplaceLength() {
		return fReplaceLength;
	}

}
