/*
 * Breaks single index tokens into smaller tokens, each with its own offsets. canSplitToken picks
 * the tokens that qualify, and splitTokens is meant to be called only after it returns true.
 * Tokens of type 18, and the type-8 items inside a type-36 metadata payload, go through
 * splitStringToken, while MXML tokens of types 138, 139 and 141 are cut into a base name and a
 * state name. One StreamingASTokenizer is created on first use and reused, so every call on an
 * instance shares it.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.internal.mxml.MXMLDialect;
import org.apache.flex.compiler.internal.parsing.TokenBase;
import org.apache.flex.compiler.internal.parsing.as.ASToken;
import org.apache.flex.compiler.internal.parsing.as.MetaDataPayloadToken;
import org.apache.flex.compiler.internal.parsing.as.MetadataToken;
import org.apache.flex.compiler.internal.parsing.as.StreamingASTokenizer;
import org.apache.flex.compiler.internal.parsing.mxml.MXMLToken;
import org.apache.flex.compiler.internal.mxml.MXMLStateSplitter;
import org.apache.flex.compiler.parsing.IASToken;
import org.apache.flex.compiler.parsing.ICMToken;
import org.apache.flex.utils.NonLockingStringReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Analyzes tokens to determine if the token can be split into multiple tokens whereby each multiple token will have its own offsets
 */
public class TokenSplitter
{
	/**
	 * Attempts to split a String token into the corresponding components that it may contain.
	 */
	private TokenBase[] splitStringToken(final TokenBase token)
	{
		String text = token.getText();
		// Texts of two characters or fewer, such as an empty quoted pair, yield an empty array.
		if(text.length() > 2)
		{
			int start = token.getStart();
			int end = token.getEnd();

			// Stripping a quote also moves the matching offset: for 'icon.PNG' spanning 10 to 20,
			// the text becomes icon.PNG spanning 11 to 19.
			if(text.charAt(0) == '"' || text.charAt(0) == '\'')
			{
				text = text.substring(1);
				++start;
			}
			if(text.length() - 1 > 0 && (text.charAt(text.length() - 1) == '"' || text.charAt(text.length() - 1) == '\''))
			{
				text = text.substring(0, text.length() - 1);
				--end;
			}

			// check for a media file extension
			final int lastIndexOf = text.lastIndexOf('.');
			// substring keeps the dot, so for icon.PNG ext is .PNG, which lowercases to a member
			// of PATH_EXTENSIONS, and the whole lowercased text becomes one token.
			if(lastIndexOf != -1)
			{
				final String ext = text.substring(lastIndexOf);
				if(PATH_EXTENSIONS.contains(ext.toLowerCase()))
				{
					return new TokenBase[] { new ASToken(15, start, end, -1, -1, text.toLowerCase()) };
				}
			}

			// only one-word strings (no spaces) are tokenized further
			final int space = text.indexOf(' ');
			// Text containing a space yields an empty array unless it already matched an extension
			// above.
			if(space == -1)
			{
				if(fTokenizer == null)
				{
					fTokenizer = new StreamingASTokenizer();
					fTokenizer.setIsMetadataAware(false);
				}
				// The tokenizer only sees text, so its offsets count from the unquoted string;
				// start, the unquoted string's position, is passed to adjustOffsets for each
				// token.
				fTokenizer.setReader(new NonLockingStringReader(text));

				// collect the identifier tokens of the string
				ArrayList<ICMToken> retVal = new ArrayList<ICMToken>();

				IASToken newToken = null;
				do
				{
					newToken = fTokenizer.next(ASTokenFilter.ONLY_IDENTIFIERS_FILTER);

					if(newToken != null)
					{
						((TokenBase)newToken).adjustOffsets(start);
						retVal.add(newToken);
					}
				}
				while(newToken != null);

				return retVal.toArray(new TokenBase[] {});
			}
		}

		return new TokenBase[0];
	}

	/**
	 * Splits an token into its constituent parts to add multiple index based occurrences
	 */
	public TokenBase[] splitTokens(final TokenBase token)
	{
		switch(token.getType())
		{
			case 18:
			{
				return splitStringToken(token);
			}

			case 36:
			{
				assert token instanceof MetaDataPayloadToken;
				final MetaDataPayloadToken metaDataToken = (MetaDataPayloadToken)token;

				// Payload items of type 8 are replaced by whatever splitStringToken returns,
				// possibly nothing; every other item is kept as it is.
				final List<MetadataToken> subTokens = metaDataToken.getPayload();
				@SuppressWarnings({ "unchecked", "rawtypes" })
				final ArrayList<TokenBase> splitTokens = new ArrayList(metaDataToken.getPayload().size());
				for(final TokenBase subToken : subTokens)
				{
					if(subToken.getType() == 8)
					{
						Collections.addAll(splitTokens, splitStringToken(subToken));
					}
					else
					{
						splitTokens.add(subToken);
					}
				}

				return splitTokens.toArray(new TokenBase[0]);
			}
			
			case 138:
			case 139:
			case 141:
			{
				// split a state-qualified name into its base name and its state name
				if(token instanceof MXMLToken)
				{
					final MXMLStateSplitter stateSplitter = new MXMLStateSplitter((MXMLToken)token, MXMLDialect.MXML_2009, null, null);
					if(stateSplitter.getStateName() != null)
					{
						// With a token starting at 100 and a state-name offset of 6, the state
						// token runs from 106 to the token's end and the base-name token from 100
						// to 105.
						final int stateTokenStart = token.getStart() + stateSplitter.getStateNameOffset();
						return new TokenBase[]
						{
								new ASToken(141, token.getStart(), stateTokenStart - 1,
										token.getLine(), token.getStart(), stateSplitter.getBaseName()),
								new ASToken(146, stateTokenStart, token.getEnd(),
										token.getLine(), stateTokenStart, stateSplitter.getStateName())
						};
					}
				}
				// Tokens that are not MXMLToken, or that have no state name, leave the switch and
				// get an empty array.
				break;
			}
		}

		assert false : "I should not be asked to split token I did say I could split!!!";
		return new TokenBase[0];
	}

	/**
	 * Returns true if the give token is a token that has splitable data
	 */
	public boolean canSplitToken(final TokenBase token)
	{
		switch(token.getType())
		{
			case 18:
				return true;
			case 36:
				return true;
			case 138:
			case 139:
			case 141:
				// The dot must come after at least one character; a dot at index 0 does not
				// qualify.
				if(token instanceof MXMLToken && token.getText().indexOf('.') > 0)
					return true;
		}
		return false;
	}

	private StreamingASTokenizer fTokenizer;

	/**
	 * Entries are lowercase with a leading dot to match the lowercased extension that
	 * splitStringToken takes.
	 */
	private static HashSet<String> PATH_EXTENSIONS = new HashSet<String>();
	static
	{
		PATH_EXTENSIONS.add(".jpg");
		PATH_EXTENSIONS.add(".jpeg");
		PATH_EXTENSIONS.add(".gif");
		PATH_EXTENSIONS.add(".png");
		PATH_EXTENSIONS.add(".mp3");
		PATH_EXTENSIONS.add(".swf");
		PATH_EXTENSIONS.add(".swc");
		PATH_EXTENSIONS.add(".flv");
		PATH_EXTENSIONS.add(".pbj");
		PATH_EXTENSIONS.add(".f4v");
	}
}
