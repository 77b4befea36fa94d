/*
 * Adapts an IIndexingReader to a Lucene TokenStream that emits one term per token, with its text
 * and start and end offsets. Tokens that TokenSplitter reports as splittable are broken into
 * parts. The first part is emitted at once, and the rest wait in a buffer that is drained before
 * the reader is asked for more.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.internal.parsing.TokenBase;
import org.apache.flex.compiler.workspaces.IIndexingReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;

/**
 * 
 * Provides an adapter to incorporate IIndexingReader instances to format the <code>TextQuery</code> search terms 
 * by using Lucene's <code>CharTermAttribute</code> to split/search the terms by
 *
 */
@SuppressWarnings("deprecation")
public final class SearchTokenStream extends TokenStream
{
	public SearchTokenStream(final IIndexingReader reader)
	{
		super();

		fReader = reader;
		// Both attributes are registered once here, and each successful incrementToken call
		// overwrites them.
		fOffsetAttr = addAttribute(OffsetAttribute.class);
		fCharTermAttr = addAttribute(CharTermAttribute.class);

		fSplitter = new TokenSplitter();
	}

	@Override
	public void close() throws IOException
	{
		fReader.close();
		super.close();
	}

	@Override
	public boolean incrementToken() throws IOException
	{
		TokenBase next;

		// Buffered parts come first: if a token split into three parts, the next two calls return
		// parts two and three before the reader is read again.
		if(fBuffer != null && fBuffer.size() > 0)
		{
			next = fBuffer.remove(0);
		}
		else
		{
			// get the next token from the reader
			next = fReader.next();

			// try to split it if we can
			if(next != null && fSplitter != null && fSplitter.canSplitToken(next))
			{
				final TokenBase[] objects = fSplitter.splitTokens(next);

				// An empty split leaves next as the unsplit token, so that token is emitted whole.
				if(objects != null && objects.length > 0)
				{
					if(fBuffer == null)
						fBuffer = new ArrayList<TokenBase>(Math.max(objects.length, 5));

					Collections.addAll(fBuffer, objects);
					next = fBuffer.remove(0);
				}
			}
		}

		// A null from the reader ends the stream.
		if(next == null)
		{
			return false;
		}
		else
		{
			fOffsetAttr.setOffset(next.getStart(), next.getEnd());
			fCharTermAttr.setEmpty();
			fCharTermAttr.append(next.getCharSequence());
			return true;
		}
	}

	private TokenSplitter fSplitter;

	protected IIndexingReader fReader;

	private List<TokenBase> fBuffer;

	private OffsetAttribute fOffsetAttr;

	private CharTermAttribute fCharTermAttr;

}
