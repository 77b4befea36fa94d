/*
 * Wraps a streaming ActionScript tokenizer as an indexing reader. The constructor sets it up for
 * one file, and next returns only tokens that pass the indexing filter. Once close runs, every
 * later next returns null.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.internal.parsing.TokenBase;
import org.apache.flex.compiler.internal.parsing.as.StreamingASTokenizer;
import org.apache.flex.compiler.workspaces.IIndexingReader;

import java.io.IOException;
import java.io.Reader;

/**
 * Uses the AS tokenizer to generate the tokens used for indexing
 */
public class ASIndexingReader implements IIndexingReader
{
	
	private final StreamingASTokenizer tokenizer;
	private boolean closed = false;
	
	public ASIndexingReader(String fileName, Reader reader)
	{
		super();
		assert fileName != null;
		assert reader != null;
		
		tokenizer = new StreamingASTokenizer(reader);
		// Included files are not followed, so indexed tokens come only from this file's own text.
		tokenizer.setFollowIncludes(false);
		tokenizer.setPath(fileName);
		
		closed = false;
	}

	@Override
	public final TokenBase next()
	{
		if (!closed)
		{
			// Get the next acceptable token
			return tokenizer.next(ASTokenFilter.INDEXING_TOKEN_FILTER);
		}
		
		return null;
	}
	
	@Override
	public final void close() throws IOException
	{
		// pass along the close
		try
		{
			tokenizer.close();
		}
		finally
		{
			// Set in finally, so next stops reading even if closing the tokenizer throws.
			closed = true;
		}
	}

}
