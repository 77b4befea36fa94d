/*
 * Gives FXG documents a single partition type: the scanner returns one FXG_GENERIC token spanning
 * whatever range FastPartitioner hands it, then EOF. Because no other token is ever produced, the
 * whole text ends up in FXG_GENERIC partitions. FXGSourceViewerConfig reports the same constant as
 * its only content type.
 */
package com.adobe.flexide.fxg.core.document;

import com.adobe.flexide.editorcore.editor.AbstractFlexDocumentProvider;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class FXGDocumentProvider extends AbstractFlexDocumentProvider
{
	/**
	 * The only legal content type of the partitioner; viewer features keyed by content type must
	 * use this same string.
	 */
	public static final String FXG_GENERIC = "fxg_generic";
	
	@Override
	public IDocumentPartitioner getPartitioner()
	{
		// A fresh partitioner and scanner are built on every call, so no documents share scanner
		// state.
		return new FastPartitioner(
				new IPartitionTokenScanner()
				{
					private int fStart = -1;
					private int fLength = -1;
					// Set on the first token and reset by setRange and setPartialRange, so a
					// reused scanner reports each new range once.
					private boolean fReturned = false;
					
					public void setRange(IDocument document, int offset, int length)
					{
						fReturned = false;
						fStart  = offset;
						fLength = length;
						
					}

					public IToken nextToken()
					{
						// Apart from the empty-range case, the first call returns a token whose
						// bounds are exactly the last range set, as reported by getTokenOffset and
						// getTokenLength.
						if (!fReturned)
						{  
							// handle the case where we don't have a document, eg. an empty one.
							if (fLength == 0 && fStart == 0)
								return Token.EOF;

							fReturned = true;
							return new Token(FXG_GENERIC);
						}
						else
						{
							return Token.EOF;
						}							
					}

					// Offset and length are the stored range as given, with no token boundaries
					// computed within it.
					public int getTokenOffset()
					{
						return fStart;
					}

					public int getTokenLength()
					{
						return fLength;
					}

					// contentType and partitionOffset are ignored and scanning restarts at offset,
					// so the rescanned region becomes one FXG_GENERIC token again.
					public void setPartialRange(IDocument document, int offset, int length,
							String contentType, int partitionOffset)
					{
						fReturned = false;
						fStart  = offset;
						fLength = length;

					}
				}, 
				
				new String[] { FXG_GENERIC });
	}




}
