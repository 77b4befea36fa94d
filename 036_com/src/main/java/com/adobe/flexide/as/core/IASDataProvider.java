package com.adobe.flexide.as.core;

import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;

/**
 * Resolves code model nodes for document positions.
 */
public interface IASDataProvider
{
	
	/**
	 * Find a specific node based on a given offset.
	 * 
	 * @param offset the offset within the document where we would like to find a corresponding data node
	 * 
	 * @return the offset information packet contains the found node and its associated parent nodes
	 */
	public ASOffsetInformation getOffsetInformation(int offset);

	/**
	 * Find a specific node based on a given range.
	 * 
	 * @param offset the offset within the document where we would like to find a corresponding data node
	 * @param length the length of the range
	 * 
	 * @return the offset information packet contains the found node and its associated parent nodes
	 */
	public ASOffsetInformation getOffsetInformation(int offset, int length);
}
