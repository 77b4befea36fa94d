package com.adobe.flexbuilder.editors.mxml.code.partitioner.fast;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Splits the text of a data binding attribute such as {x} into partitions:
 * the text inside the braces gets the inner type, the text outside gets the outer type.
 */
public class DataBindingScanner
{			
	/** The text to scan. */
	private char[] fBuffer;
	/** The document offset of the scanned text. */
	private int fStart;
	/** The partition type for the inner token, usually DataBinding. */
	private PartitionType fInner;
	/** The partition type for the outer token, usually AttributeQuote. */
	private PartitionType fOuter;
	

	/** Tokens processed by the scanner. */
	private ArrayList fTokens = new ArrayList();
	/** The iterator over the tokens. */
	private Iterator fIterator = null;
	
	/** The quote character that toggles the quoted state inside the text. */
	private char fQuote = '"';
	
	/**
	 * Constructor; start is the document offset of the given string.
	 */
	public DataBindingScanner(int start, String string, PartitionType inner, PartitionType outer)
	{
		fStart = start;
		fBuffer = string.toCharArray();
		fInner = inner;
		fOuter = outer;
	}
	
	/**
	 * @return The next partition, or null if there are no more.
	 */
	public MXMLPartition nextPartition()
	{
		// The tokens are built lazily on the first call to this method or hasNext, and only once;
		// later changes to the quote character have no effect.
		if (fIterator == null)
		{
			init();
			fIterator = fTokens.iterator();
		}			
		if (fIterator.hasNext())
		{
			return (MXMLPartition)fIterator.next();		
		}
		else return null;
	}
	
	/**
	 * @return True if there are more tokens, False otherwise.
	 */
	public boolean hasNext()
	{
		if (fIterator == null)
		{
			init();
			fIterator = fTokens.iterator();
		}
		return fIterator.hasNext();
	}

	/**
	 * Sets the quote character. In general this shouldn't change during the execution.
	 */
	public void setInnerQuote(char quote)
	{
		fQuote = quote;
	}
	
	/**
	 * Executes the lexical analysis.
	 */
	private void init()
	{
		boolean inQuote = false;
		boolean inBrace = false;
		boolean lastIsBackslash = false;
		MXMLPartition inner = null;
		MXMLPartition outer = null;
		// Each character is added to exactly one open partition, inner or outer, so the lengths
		// sum to the text length; with a null outer type, text outside braces yields no partition.
		for (int i = 0; i < fBuffer.length; i++)
		{
			switch(fBuffer[i])
			{
				case '{':
					if (!inQuote) 
					{
						inBrace = true; 
						// The pending outer partition is extended by one, so it ends with the
						// opening brace, e.g. "a{" gives one outer partition of length 2.
						if (outer != null)
						{
							outer.adjustLength(1);
							fTokens.add(outer);
							outer = null;
						}
						else if (fOuter != null)
						{
							// With no pending outer text, as in "{x}", the brace gets an outer
							// partition of its own with length 1.
							fTokens.add(new MXMLPartition(i + fStart, 1, /* line */ 0, fOuter.type, fOuter.id)) ;
						}
						// the opening brace belongs to the outer partition only
						continue;
					}// else do nothing here. The outer partition will automatically incorporate this.
					break;
				case '}':
					// The closing brace is counted as outer text, because inBrace is cleared
					// before the counting step.
					if (inBrace && !inQuote)
					{
						if (inner != null)
						{
							fTokens.add(inner);
						}
						inBrace = false;
						inner = null;
					}
					break;
				case '"':
				case '\'':
					// A quote right after a backslash does not toggle the quoted state, so escaped
					// quotes stay inside the string.
					if (!lastIsBackslash)
					{
						if (fBuffer[i] == fQuote)
						{
							inQuote = ! inQuote;
						}
					}
					break;
			}
			lastIsBackslash = (fBuffer[i] == '\\');
		
			if (inBrace)
			{
				if (inner == null) inner = new MXMLPartition(i + fStart, 0, /* line */ 0, fInner.type, fInner.id);
				inner.adjustLength(1);
			}
			else
			{ 
				if (outer == null && fOuter != null)
				{
					outer = new MXMLPartition(i + fStart, 0, /* line */ 0, fOuter.type, fOuter.id);
				}
				if (outer != null) outer.adjustLength(1);
			}
		}
		// close open tokens
		if (inner != null)
		{
			fTokens.add(inner);
		}
		if (outer != null)
		{
			fTokens.add(outer);			
		}
	}
}
