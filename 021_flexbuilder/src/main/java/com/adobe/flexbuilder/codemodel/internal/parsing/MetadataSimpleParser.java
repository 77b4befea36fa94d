package com.adobe.flexbuilder.codemodel.internal.parsing;

import antlr.RecognitionException;
import antlr.TokenStream;
import antlr.TokenStreamException;

import org.apache.flex.compiler.internal.parsing.as.MetadataParser;
import org.apache.flex.compiler.internal.parsing.as.NilASDocDelegate;
import org.apache.flex.compiler.internal.tree.as.metadata.MetaTagsNode;

/**
 * Parses metadata tags ("[Event(name='change')]") from an already tokenized stream, without
 * reading the documentation comments around them. Used where only the tags and their
 * attributes are needed, e.g. by content assist inside a tag.
 */
public class MetadataSimpleParser extends MetadataParser
{
	public MetadataSimpleParser(TokenStream tokens)
	{
		super(tokens);
		// Set before any parsing, so that tags are read without their ASDoc comments; the delegate
		// is only replaced, not chained.
		setASDocDelegate(NilASDocDelegate.get().getASParserASDocDelegate().getMetadataParserASDocDelegate());
	}

	/**
	 * Reads the tags of the stream and adds them to the given node.
	 */
	public void parseMeta(MetaTagsNode parent) throws RecognitionException, TokenStreamException
	{
		// Errors from the grammar rule reach the caller as thrown; nothing is added to parent
		// beyond what the rule adds.
		meta(parent);
	}
}
