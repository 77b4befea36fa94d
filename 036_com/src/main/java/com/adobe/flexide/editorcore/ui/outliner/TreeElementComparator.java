/*
 * Orders tree elements by ascending source offset. Elements at the same offset compare as equal.
 */
package com.adobe.flexide.editorcore.ui.outliner;

import java.util.Comparator;

public class TreeElementComparator implements Comparator<TreeElement>
{
	public int compare(TreeElement o1, TreeElement o2)
	{
		if (o1.offset == o2.offset)
		{
			return 0;
		}
		return o1.offset > o2.offset ? 1 : -1;
	}
}
