package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.internal.parsing.ITokenStreamFilter;
import org.apache.flex.compiler.parsing.ICMToken;

import java.util.HashSet;
import java.util.Set;

/**
 * This filters out any tokens we don't care about from the stream. By default
 * it uses an inclusive set of tokens that we want to fetch from the stream,
 * but can use an exclusive set as well, so it's possible to say "don't return
 * comments" instead of "only return identifiers"; this might be useful if
 * we try to use the token stream to perform contextual hiliting or just
 * outline mode or something like that
 * 
 */
public class ASTokenFilter implements ITokenStreamFilter
{
	
	/**
	 * INCLUSIVE keeps only the listed token types and EXCLUSIVE drops them.
	 */
	public enum FilterMode {INCLUSIVE, EXCLUSIVE};
	
	// we add more types here as needed
	public static ASTokenFilter ONLY_IDENTIFIERS_FILTER = new ASTokenFilter(
			new int[] {15, 21, 23},
			FilterMode.INCLUSIVE);
	
	/**
	 * Same as the default set plus type 36; the numbers are token type codes compared against
	 * getType().
	 */
	public static ASTokenFilter INDEXING_TOKEN_FILTER = new ASTokenFilter(
			new int[] {15, 18, 21, 23, 36},
			FilterMode.INCLUSIVE);

	private Set<Integer> fTokensBits;
	private FilterMode fMode;
	
	
	/**
	 * In INCLUSIVE mode only listed types pass; in EXCLUSIVE mode every type except those listed
	 * passes. Duplicate entries in the array have no effect.
	 */
	public boolean accept(ICMToken token) 
	{
		if (fMode == FilterMode.INCLUSIVE)
		{
			return fTokensBits.contains(token.getType());
		}
		else
		{
			return !fTokensBits.contains(token.getType()); 
		}
	}
	
	public ASTokenFilter(int[] tokenTypes, FilterMode mode)
	{
		fTokensBits = new HashSet<Integer>(tokenTypes.length);
		for (int i = 0; i < tokenTypes.length; i++)
		{
			fTokensBits.add(tokenTypes[i]);
		}
		fMode = mode;
	}
	
	public ASTokenFilter() 
	{
		this(
				new int[]{15, 18, 21, 23},
				FilterMode.INCLUSIVE);
	}

}
