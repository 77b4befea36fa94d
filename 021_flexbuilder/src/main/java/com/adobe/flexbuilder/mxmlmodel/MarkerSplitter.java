package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkerSplitter {

	public StringBuffer text;

	public int offsets[];

	public MarkerSplitter() {
	}

	public MarkerSplitter(String chars) {
		setText(chars);
	}

	/**
	 * Extract markers and their associated offsets from a string by finding
	 * occurrences of ~#~. The string with the markers removed is placed in
	 * {@link #text}, and the position of each removed marker, indexed by the
	 * marker's number, is placed in {@link #offsets}.
	 * 
	 * @param chars the string containing the markers
	 */
	public void setText(String chars) {
		Matcher m;
		int pos;
		int markId;
		StringBuffer textBuf;
		int largestMark = -1;
		// Marker numbers must fall in 0..999; a larger number throws
		// ArrayIndexOutOfBoundsException. Numbers never seen keep offset 0, and a repeated number
		// keeps its last position.
		int temp[] = new int[1000];
		Pattern p = Pattern.compile("\\~(\\d+)\\~");
		for (;;) {
			// The pattern is re-run on the shortened string each pass, so every offset is measured
			// in text whose earlier markers are already removed. For "a~0~bc~1~", offsets are [1,
			// 3].
			m = p.matcher(chars);
			String newChars = m.replaceFirst(IMXMLConstants.emptyString);
			if (newChars.equals(chars)) {
				break;
			}
			chars = newChars;

			pos = m.start();
			markId = Integer.valueOf(m.group(1)).intValue();
			temp[markId] = pos;
			if (markId > largestMark) {
				largestMark = markId;
			}
		}

		// With no markers, largestMark stays -1 and offsets is an empty array.
		offsets = new int[largestMark + 1];
		for (int i = 0; i <= largestMark; i++) {
			offsets[i] = temp[i];
		}

		textBuf = new StringBuffer(chars);
		text = textBuf;
	}

}
