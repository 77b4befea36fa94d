package com.adobe.flexbuilder.codemodel;

/**
 * Lets a product bridge choose which file kinds the code model parses and which it indexes.
 */
public interface ICMConfiguration
{
	public enum Indexable
	{
		AS,
		
		MXML,
		
		CSS,
		
		SWC,
	}
	
	public enum Parsable
	{
		MXML,
		CSS,
		ASDOC,
	}
	
	/**
	 * Query whether or not the passed file is parsable.
	 */
	public boolean isParsable(Parsable sourceFile);
	
	/**
	 * Query whether or not the passed file is indexable.
	 */
	public boolean isIndexable(Indexable indexable);
}
