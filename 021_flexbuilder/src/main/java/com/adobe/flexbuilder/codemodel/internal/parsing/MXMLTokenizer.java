package com.adobe.flexbuilder.codemodel.internal.parsing;

import antlr.Token;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Lexer that parses MXML raw tags. 
 */
public class MXMLTokenizer extends BaseTokenizerWithFakeCharacters {
    /**
     * (constructor)
     */
	public MXMLTokenizer() {
        fStartOffset = 0;
	}


    /**
     * (constructor)
     */
	public MXMLTokenizer(int startOffset) {
        fStartOffset = startOffset;
	}

	/**
	 * Parse the tokens in a stream. 
	 * 
	 * @param stream
	 *            Stream that provides input represented by the tree.
	 * 
	 * @return    List of tokens.
	 */
	public List parseTokens(Reader stream) {
        // Reset the token list.
        fTokenList.clear();

        // The tokenizer will produce some errors if the input
        // isn't a complete piece of MXML. Provide characters
        // that close such a sequence to avoid these errors.
        String              fakeCharacters = "]]>-->?>'\"";
        FakingReader        fakedInput = new FakingReader(stream, fakeCharacters);
        RawTagTokenizer     tokenizer = new RawTagTokenizer(fakedInput);
        // Columns start at fStartOffset, so token locations are offsets within the enclosing text
        // rather than within the fragment.
        tokenizer.setColumn(fStartOffset);

        // Go through the tokens.
		Token         token = null;
        boolean       needToken;
		while(true) 
        {
		    // Any TokenStreamRecognition exceptions will leave the tokenizer
		    // at the next character, so we don't need to do anything;
		    // it'll be handled properly.
		    needToken = true;
		    // Failed reads are retried until a token or null comes back. This relies on the lexer
		    // having moved past the bad character; if it never advances, the loop does not end.
		    while (needToken) {
                try {
				    token = tokenizer.nextToken();
                    needToken = false;
                }
                catch (Exception ex) {
                    // just eat the exception -- there's probably an error
                    // here, but there'll be one later on after we strip out
                    // all the new characters we added.
                    needToken = true;
                }
                catch (Error ex) {
                    needToken = true;
                }
                
		    }
			if (token == null)
				break;

			String        tokenString = token.getText();
			int           line = token.getLine();
			Location      location = buildLocationForTokenString(token.getColumn(), token.getLine(), tokenString);

			buildTokenList(token, tokenString, line, location);
		}
        // The lexer's final column minus the number of fake characters marks the end of the real
        // input. Tokens past it are removed.
        int           lastRealIndex = tokenizer.getColumn() - fakeCharacters.length();
        removeFakeTokens(lastRealIndex, fTokenList);
		return fTokenList;
	}

    /**
     * Build the list of MXML tokens.
     */
    protected void buildTokenList(Token token, String tokenString, int line, Location location) {
		switch (token.getType()) {
        case MXMLTokenTypes.HIDDEN_TOKEN_CDATA:
            // Strip the initial CDATA; just treat the rest as text.
            if (tokenString.length() > 12) {
                if (tokenString.endsWith("]]>")) {
                    // Example: "<![CDATA[ab]]>" becomes "ab", located 9 columns after the token
                    // start.
                    tokenString = tokenString.substring(9,tokenString.length()-3);
                }
                location = buildLocationForTokenString(location.getStart()+9, line, tokenString);
                fTokenList.add(new MXMLToken(MXMLTokenTypes.TOKEN_TEXT, location, tokenString));
            }
            break;
		case MXMLTokenTypes.TOKEN_OPEN_TAG_START:
		case MXMLTokenTypes.TOKEN_CLOSE_TAG_START:
		case MXMLTokenTypes.TOKEN_TAG_END:
		case MXMLTokenTypes.TOKEN_EMPTY_TAG_END:
            fTokenList.add(new MXMLToken(token.getType(), location, tokenString));
            break;
		case MXMLTokenTypes.TOKEN_NAME:
		case MXMLTokenTypes.TOKEN_EQUALS:
        case MXMLTokenTypes.TOKEN_STRING:
        	fTokenList.add(new MXMLToken(token.getType(), location, tokenString));
	        break;
		// Hidden and comment tokens fall through the switch and are dropped from the list.
		case MXMLTokenTypes.TOKEN_TEXT:
            fTokenList.add(new MXMLToken(token.getType(), location, tokenString));
	        break;
        }
    }

    /**
     * Build a Location object for the given text at the given line and column coordinates.
     */
    protected Location buildLocationForTokenString(int column, int line, String text) {
        // The end is start plus text length on the same line, so tokens spanning newlines get an
        // end column that does not match the real text.
        return new Location(column, column+text.length(), line);
    }

    /**
     * Allocate the correct type of token.
     */
    protected TokenBase buildToken(int type, Location location, String text) {
        return new MXMLToken(type, location, text);
    }
    

	/**
     * The list of tokens we'll build.
     */
    protected ArrayList fTokenList = new ArrayList();
    /**
     * Column number where the parsed text starts.
     */
    protected int       fStartOffset;
}
