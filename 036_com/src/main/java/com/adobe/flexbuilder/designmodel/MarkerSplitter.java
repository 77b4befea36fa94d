package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * Strips "~n~" markers out of a text and records the position each marker had in the stripped text.
 */

public class MarkerSplitter
{
	/**
	 * After setText has been called, the text with the markers removed.
	 */
	public StringBuffer text;
	
	/**
	 * After setText has been called, this array holds the found position for each of the markers, indexed by the number in the marker.
	 * Its length is the highest marker number plus one; numbers that did not appear keep the position 0.
	 */
	public int offsets[];
	
	/**
	 * Initialize this MarkerSplitter without text.
	 */
	public MarkerSplitter()
	{
	}

	/**
	 * Initialize this MarkerSplitter with the provided text and call setText.
	 */
	public MarkerSplitter(String chars)
	{
		setText(chars);
	}

	/**
	 * Find the markers in the form "~d~", where d is a decimal number, remove them
	 * and record their positions.
	 */
	public void setText(String chars)
	{
		int highWater = -1;
		// Marker numbers index this array directly, so a marker numbered 1000 or above throws
		// ArrayIndexOutOfBoundsException.
		int tempOffsets[] = new int[1000];
		Pattern p = Pattern.compile("\\~(\\d+)\\~");

		Matcher m;
		while (true)
		{
			// A new matcher runs on the already-stripped text each pass, so m.start() is the
			// position in text with all earlier markers removed. Example: "a~0~bc~1~d" gives
			// "abcd" and offsets {1, 3}.
			m = p.matcher(chars);
			String newChars = m.replaceFirst(IMXMLConstants.emptyString);
			if (newChars.equals(chars))
				break;
			chars = newChars;
			
			int pos = m.start();
			// A digit run too long for an int throws NumberFormatException. If a number repeats,
			// the later marker's position wins.
			int index = Integer.valueOf(m.group(1));
			tempOffsets[index] = pos;
			
			if (index > highWater)
			{
				highWater = index;
			}

		}

		// With no markers, highWater stays -1 and offsets is empty.
		offsets = new int[highWater + 1];
		for (int i = 0; i <= highWater; i++)
		{
			offsets[i] = tempOffsets[i];
		}
		
		text = new StringBuffer(chars);
	}
}
