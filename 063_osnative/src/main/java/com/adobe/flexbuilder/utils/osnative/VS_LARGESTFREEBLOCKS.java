/*
 * Three long fields, counted by numBlocks, returned by OSNative.GetLargestFreeMemoryBlocks.
 */
package com.adobe.flexbuilder.utils.osnative;

public class VS_LARGESTFREEBLOCKS {
	public static final int numBlocks = 3;
	public long ullBiggestFreeBlock0;
	public long ullBiggestFreeBlock1;
	public long ullBiggestFreeBlock2;
}
