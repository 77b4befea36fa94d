package com.adobe.flexbuilder.editors.mxml.code.partitioner.fast;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The DataBindingScanner class is responsible for tokenizing
 * data binding partitions, creating spanned inner partitions
 * as well as connected MXMLPartitions
 */
public class DataBindingScanner
{
	/**
	 * This is the document offset of fBuffer[0]. Every partition offset is the buffer index plus
	 * this value.
	 */
	private int fStart;
	private char[] fBuffer;

	private Iterator fIterator = null;
	private char fQuote = '"';
    private ArrayList fTokens = new ArrayList();
	private PartitionType fInner;
	private PartitionType fOuter;

	/**
	 * Creates a <code>DataBindingScanner</code>
	 * 
	 * @param start The document offset at which the text starts
	 * @param text The text to scan
	 * @param inner The type information for inner tokens
	 * @param outer The type information for outer tokens
	 */
	public DataBindingScanner(final int start, final String text, final PartitionType inner, final PartitionType outer)
	{
		fStart = start;
		fBuffer = text.toCharArray();
		fInner = inner;
		fOuter = outer;
	}

	/**
	 * Retrieves the next token in the document
	 * 
	 * @return The next token or null if no more tokens
	 */
	public MXMLPartition nextPartition()
	{
		if(fIterator == null)
		{
			// Tokenizing is lazy and happens only once. The first call to hasNext or nextPartition
			// builds the whole token list.
			init();
			fIterator = fTokens.iterator();
		}

		if(fIterator.hasNext())
		{
			return (MXMLPartition) fIterator.next();
		}
		return null;
	}

	/**
	 * Determines if there are more tokens in the document
	 * 
	 * @return True if there are more tokens, otherwise false
	 */
	public boolean hasNext()
	{
		if(fIterator == null)
		{
			init();
			fIterator = fTokens.iterator();
		}

		return fIterator.hasNext();
	}

	/**
	 * Sets the character to be used as the quotation
	 * mark for character literals
	 * 
	 * @param quote Either the single quote or double quote character
	 */
	public void setInnerQuote(final char quote)
	{
		fQuote = quote;
	}

	/**
	 * The buffer is split into outer text and inner binding text between braces. The balance count
	 * tracks nesting, so "{a{b}c}" gives one inner token "a{b}c".
	 */
	private void init()
	{
		boolean inQuote = false;
		boolean inBrace = false;
		boolean lastIsBackslash = false;
		MXMLPartition inner = null;
		MXMLPartition outer = null;
		int balanceCount = 0;

		// Iterate through all of the characters and attempt to
		// find where to slice the document apart
		for(int i = 0; i < fBuffer.length; ++i)
		{
			switch (fBuffer[i])
			{
				case '{':
					// Once inside a binding, a nested '{' only raises the depth and becomes part
					// of the inner text.
					if(inBrace)
					{
						// Increment the balance increment
						++balanceCount;
						
						if(inner == null)
						{
							inner = new MXMLPartition(i + fStart, 0, 0, fInner.type, fInner.id);
						}

						// Nested braces are just added to
						// the inner partition
						inner.adjustLength(1);
						break;
					}
					
					// A brace inside of a string literal outside of a
					// binding falls through and is treated as plain text
					if(!inQuote)
					{
						inBrace = true;
						++balanceCount;

						// If there is an outer token, we should just slice it here
						if(outer != null)
						{
							outer.adjustLength(1);
							// The opening brace ends the pending outer token, so "x{" gives one
							// outer token covering "x{".
							fTokens.add(outer);
							outer = null;
							break;
						}
						
						// Otherwise the brace gets its own outer token
						if(fOuter != null)
						{
							fTokens.add(new MXMLPartition(i + fStart, 1, 0, fOuter.type, fOuter.id));
						}
						
						break;
					}
				case '}':
					if(balanceCount > 1)
					{
						// If we have a higher than normal balance count, just
						// bump down the balance counter and continue along
						--balanceCount;

						if(inner == null)
						{
							inner = new MXMLPartition(i + fStart, 0, 0, fInner.type, fInner.id);
						}

						// Just add it to the inner partition
						inner.adjustLength(1);
						break;
					}

					// We are hitting one of the final braces. So
					// we want to kill off the inner partition
					// and create a new outer partition after this tag
					if(inBrace && !inQuote)
					{
						// The balance count drops to zero here. Control then falls through, so the
						// closing brace is added to a new outer token by the default branch.
						--balanceCount;

						if(inner != null)
						{
							fTokens.add(inner);
						}
						inBrace = false;
						inner = null;
					}
				case '\"':
				case '\'':
					// If the character is not escaped and it
					// is a quotation mark and the quotation mark is
					// one the specific inner quotation is for
					// then we want to flip the quotes
					if(!lastIsBackslash && fBuffer[i] == fQuote)
					{
						// If we are in a quotation, and we encounter another,
						// then we should probably exit this out
						inQuote = !inQuote;
					}
				default:
					lastIsBackslash = fBuffer[i] == '\\';
					if(inBrace)
					{
						if(inner == null)
						{
							inner = new MXMLPartition(i + fStart, 0, 0, fInner.type, fInner.id);
						}
			
						inner.adjustLength(1);
					}
					else
					{
						if(outer == null && fOuter != null)
						{
							outer = new MXMLPartition(i + fStart, 0, 0, fOuter.type, fOuter.id);
						}
						
						if(outer != null)
						{
							outer.adjustLength(1);
						}
					}
			}
		}

		// Add these guys in
		if(inner != null)
		{
			fTokens.add(inner);
		}
		
		// Trailing partitions still pending at the end of the buffer are flushed, with the inner
		// one added before the outer one.
		if(outer != null)
		{
			fTokens.add(outer);
		}
	}
}
