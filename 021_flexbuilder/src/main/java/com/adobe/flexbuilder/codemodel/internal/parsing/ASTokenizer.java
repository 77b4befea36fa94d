/*
 * Turns ActionScript text into a list of ASToken objects whose types come from the raw lexer,
 * re-mapped by keyword and punctuation text. parseTokens wraps the reader in a FakingReader that
 * appends four fake characters, pulls tokens from a RawScriptTokenizer, and translates each raw
 * type. The keyword table built in the constructor decides both a keyword's token type and the
 * type the next open-block token will take. A stack pairs each close token with its open token.
 * Type 4 tokens can shift or suspend offset tracking. At end of input, tokens in the fake tail are
 * trimmed or removed, and the end offset is recorded for getEndOffset.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing;

import antlr.CommonToken;
import antlr.Token;

import com.adobe.flexbuilder.codemodel.common.IASIdentifierAnalyzer;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

/**
 * Scans a special stream to create ActionScript tokens.
 */
public class ASTokenizer extends BaseTokenizerWithFakeCharacters
{
    /**
     * Returned by parseTokens and cleared at the start of each call, so a list obtained earlier is
     * emptied and refilled by the next call.
     */
    protected ArrayList fTokenList = new ArrayList();
    /**
     * Maps exact, case-sensitive keyword text to its KeywordInfo; filled once in the constructor
     * and read by parseTokens and stringIsKeyword.
     */
    protected Hashtable fKeywordToTokenMap;
    /**
     * Stays -1 until a token is tracked. While offsets are tracked, it becomes the end of each
     * non-type-4 token, and at end of input it becomes the real size. While tracking is off it
     * keeps its last value.
     */
    protected int fEndOffset = -1;

    /**
     * Pairs the token type a keyword is emitted as with the type given to the next open-block
     * token. A block type of -1 leaves the pending block type untouched.
     */
    protected class KeywordInfo
    {
        protected int _tokenType;
        protected int _newOpenBlockType;

        public KeywordInfo(int tokenType, int newOpenBlockType)
        {
            _tokenType = tokenType;
            _newOpenBlockType = newOpenBlockType;
        }

        public int getTokenType()
        {
            return _tokenType;
        }

        public int getNewOpenBlockType()
        {
            return _newOpenBlockType;
        }

    }

    /**
     * Explicit entries go in first; the loop at the end adds the analyzer's remaining keywords
     * without overwriting them. Several keywords share one type: for example, every modifier such
     * as "public" or "static" maps to 44.
     */
    public ASTokenizer()
    {
        fKeywordToTokenMap = new Hashtable();
        // keywords that don't change the type of the next open block
        fKeywordToTokenMap.put(new String("as"), new KeywordInfo(15, -1));
        fKeywordToTokenMap.put(new String("const"), new KeywordInfo(48, -1));
        fKeywordToTokenMap.put(new String("delete"), new KeywordInfo(18, -1));
        fKeywordToTokenMap.put(new String("dynamic"), new KeywordInfo(44, -1));
        fKeywordToTokenMap.put(new String("explicit"), new KeywordInfo(44, -1));
        fKeywordToTokenMap.put(new String("extends"), new KeywordInfo(37, -1));
        fKeywordToTokenMap.put(new String("false"), new KeywordInfo(12, -1));
        fKeywordToTokenMap.put(new String("final"), new KeywordInfo(44, -1));
        fKeywordToTokenMap.put(new String("get"), new KeywordInfo(40, -1));
        fKeywordToTokenMap.put(new String("implements"), new KeywordInfo(41, -1));
        fKeywordToTokenMap.put(new String("import"), new KeywordInfo(42, -1));
        fKeywordToTokenMap.put(new String("internal"), new KeywordInfo(44, -1));
        fKeywordToTokenMap.put(new String("is"), new KeywordInfo(15, -1));
        fKeywordToTokenMap.put(new String("NaN"), new KeywordInfo(10, -1));
        fKeywordToTokenMap.put(new String("native"), new KeywordInfo(44, -1));
        fKeywordToTokenMap.put(new String("new"), new KeywordInfo(45, -1));
        fKeywordToTokenMap.put(new String("null"), new KeywordInfo(14, -1));
        fKeywordToTokenMap.put(new String("override"), new KeywordInfo(44, -1));
        fKeywordToTokenMap.put(new String("private"), new KeywordInfo(44, -1));
        fKeywordToTokenMap.put(new String("protected"), new KeywordInfo(44, -1));
        fKeywordToTokenMap.put(new String("public"), new KeywordInfo(44, -1));
        fKeywordToTokenMap.put(new String("set"), new KeywordInfo(47, -1));
        fKeywordToTokenMap.put(new String("static"), new KeywordInfo(44, -1));
        fKeywordToTokenMap.put(new String("true"), new KeywordInfo(12, -1));
        fKeywordToTokenMap.put(new String("typeof"), new KeywordInfo(18, -1));
        fKeywordToTokenMap.put(new String("var"), new KeywordInfo(48, -1));

        // keywords that set the type of the next open block
        fKeywordToTokenMap.put(new String("catch"), new KeywordInfo(34, 21));
        // "class" and "interface" both make the next open-block token type 25, while control
        // keywords such as "for" use 21.
        fKeywordToTokenMap.put(new String("class"), new KeywordInfo(35, 25));
        fKeywordToTokenMap.put(new String("for"), new KeywordInfo(38, 21));
        fKeywordToTokenMap.put(new String("function"), new KeywordInfo(39, 23));
        fKeywordToTokenMap.put(new String("interface"), new KeywordInfo(43, 25));
        fKeywordToTokenMap.put(new String("package"), new KeywordInfo(46, 27));
        fKeywordToTokenMap.put(new String("while"), new KeywordInfo(49, 21));
        fKeywordToTokenMap.put(new String("with"), new KeywordInfo(56, 21));

        // These five keywords share the generic keyword type 33 but still reset the pending
        // open-block type to 21.
        fKeywordToTokenMap.put(new String("do"), new KeywordInfo(33, 21));
        fKeywordToTokenMap.put(new String("else"), new KeywordInfo(33, 21));
        fKeywordToTokenMap.put(new String("if"), new KeywordInfo(33, 21));
        fKeywordToTokenMap.put(new String("switch"), new KeywordInfo(33, 21));
        fKeywordToTokenMap.put(new String("try"), new KeywordInfo(33, 21));

        // Mapped to 9, the same type unmapped identifiers get, so they are emitted like
        // identifiers, yet stringIsKeyword reports them as keywords.
        fKeywordToTokenMap.put(new String("in"), new KeywordInfo(9, -1));
        fKeywordToTokenMap.put(new String("super"), new KeywordInfo(9, -1));
        fKeywordToTokenMap.put(new String("this"), new KeywordInfo(9, -1));
        fKeywordToTokenMap.put(new String("void"), new KeywordInfo(9, -1));

        // Gets the generic type 33 but, unlike "do" or "if", leaves the pending open-block type
        // alone.
        fKeywordToTokenMap.put(new String("namespace"), new KeywordInfo(33, -1));

        // get every keyword the code model knows about
        IASIdentifierAnalyzer identifierStore = CMFactoryInternal.getASIdentifierAnalyzer();
        // Keywords known to the code model, used to fill in any the explicit table lacks.
        String[] allKeywords = identifierStore.getAllKeywords();

        // any keyword not mapped above gets the generic keyword type
        for (int i = 0; i < allKeywords.length; i++)
        {
            // Only absent keys are added, so a keyword listed both above and by the analyzer keeps
            // its explicit type.
            if (fKeywordToTokenMap.get((allKeywords[i])) == null)
            {
                fKeywordToTokenMap.put((allKeywords[i]), new KeywordInfo(33,
                        -1));
            }
        }

    }

    /**
     * Return true if the given string is an ActionScript keyword, false
     * otherwise.
     */
    public boolean stringIsKeyword(String keywordString)
    {
        // True for every key in the table, including ones emitted as plain type 9, such as "this".
        return fKeywordToTokenMap.containsKey(keywordString);
    }

    /**
     * Reads tokens until the lexer returns null. Each raw type is translated in the switch below,
     * using state carried between tokens: the open-block stack, the pending block type, the offset
     * adjustment, and the previous token type.
     */
    public List parseTokens(Reader textToParse)
    {
        // Appended after the real input by FakingReader; their count of four is subtracted from
        // the lexer's final column to find where real text ends.
        String fakeCharacters = "\"\'*/";
        FakingReader fakingReader = new FakingReader(textToParse, fakeCharacters);

        fTokenList.clear();
        // Holds every emitted open-block token so that each close token can take the balancing
        // type of the most recent unmatched one.
        Stack openBlockTokens = new Stack();
        // Block type given to the next open-block token; 21 unless a keyword since the last open
        // or close token set another.
        Integer nextOpenBlockType = new Integer(21);
        // Added to every lexer column; changed by numeric type 4 directives and reset to 0 when
        // tracking stops.
        int offsetAdjustment = 0;
        boolean trackOffset = true;
        // Position used for the zero-width locations given while offset tracking is off.
        int lastOffset = 0;

        RawScriptTokenizer lexer = new RawScriptTokenizer(fakingReader);
        boolean gotException = false;
        Token activeToken = null;
        int type = -1;
        // Last token type other than 7; decides whether a type 57 token is kept or re-read.
        int previousTokenType = -1;

        while (true)
        {
            // Any Exception or Error from the lexer just repeats the read, so a failing token is
            // skipped rather than ending the parse.
            gotException = true;
            while (gotException)
            {
                try
                {
                    activeToken = lexer.nextToken();
                    gotException = false;
                    if (activeToken != null)
                    {
                        type = activeToken.getType();
                        // unless it follows one of the types below, a type 57
                        // token is replaced by a lone "/" and the tokenizer
                        // re-reads the rest
                        if (type == 57)
                        {
                            switch (previousTokenType)
                            {
                            // After types 15, 19 or 29 the type 57 token is kept as is; after
                            // anything else it becomes a type 15 "/".
                            case 15:
                            case 19:
                            case 29:
                                break;
                            default:
                                // The replacement keeps the original column so its location still
                                // lines up, and retry makes the lexer scan the remaining text
                                // again after the "/".
                                int column = activeToken.getColumn();
                                activeToken = new CommonToken(15,
                                        "/");
                                type = 15;
                                activeToken.setColumn(column);
                                lexer.retry();
                                break;
                            }
                        }
                        // type 7 tokens don't count as the previous token
                        if (type != 7)
                        {
                            // Skipping type 7 means a type 7 token between a type 15 and a type 57
                            // does not change the decision for the type 57.
                            previousTokenType = type;
                        }
                    }
                }
                catch (Exception e)
                {
                    // skip tokenizer failures and try the next token
                    gotException = true;
                }
                catch (Error e)
                {
                    // the same for Errors
                    gotException = true;
                }
            }

            // no more tokens
            if (activeToken == null)
            {
                if (trackOffset)
                {
                    // For example, a final lexer column of 54 with adjustment 0 gives a real size
                    // of 50, so tokens ending past 50 are cut back to 50 or removed.
                    int realSize = lexer.getColumn() + offsetAdjustment - fakeCharacters.length();
                    removeFakeTokens(realSize, fTokenList);
                    fEndOffset = realSize;
                }
                return fTokenList;
            }

            String textValue = activeToken.getText();

            Location currentLocation = null;

            // build a Location to track the token
            int Start = activeToken.getColumn() + offsetAdjustment;
            int end = Start + textValue.length();
            int line = activeToken.getLine();

            if (trackOffset)
            {
                currentLocation = new Location(Start, end, line);
                // Directive tokens do not move the end offset, so a trailing directive is not
                // counted as real text.
                if (type != 4)
                {
                    fEndOffset = end;
                }
            }
            // without offset tracking every token gets an empty location
            else
            {
                // Zero-width locations make Location.isBogus true for every token emitted while
                // tracking is off.
                currentLocation = new Location(lastOffset, lastOffset, -1);
            }

            switch (type)
            {
            // type 4 tokens carry offset directives: "none" turns offset
            // tracking off, a number maps the token's end to that absolute
            // offset
            case 4:

                // The first and last characters are dropped to get the directive text; for
                // example, a five-character token yields its middle three.
                if (textValue.length() > 2)
                {
                    String commentText = textValue.substring(1, textValue.length() - 1);

                    if (commentText.equals("none"))
                    {
                        trackOffset = false;
                        offsetAdjustment = 0;
                        // Tokens that follow all sit at this directive's adjusted start until a
                        // numeric directive turns tracking back on.
                        lastOffset = currentLocation.getStart();
                    }
                    else
                    {
                        try
                        {
                            // Set before parsing, so a number resumes tracking after "none"; a
                            // failed parse turns it off again in the catch.
                            trackOffset = true;

                            int newOffset = Integer.parseInt(commentText);
                            // Chosen so this token's end maps to newOffset: if its raw lexer end is
                            // 40 and the directive says 100, the adjustment is 60 and later tokens
                            // shift by 60.
                            offsetAdjustment = newOffset - (end - offsetAdjustment);
                        }
                        // stop tracking offsets if the directive isn't a number
                        catch (NumberFormatException e)
                        {
                            trackOffset = false;
                            offsetAdjustment = 0;
                        }
                    }
                }
                break;

            // open-block tokens take the type chosen by the last keyword
            case 5:
                // The type comes from the last block-setting keyword. For example, in "class A"
                // followed by an open-block token, "class" sets 25, "A" leaves it, and the open
                // token gets 25.
                ASToken previousToken = new ASToken(nextOpenBlockType.intValue(),
                        currentLocation, textValue);
                fTokenList.add(previousToken);
                // Pushed so that the matching close token can ask it for its balancing type.
                openBlockTokens.push(previousToken);
                nextOpenBlockType = new Integer(21);
                break;
            case 6:
                // A close token with no open token on the stack gets type 22.
                int balancingTokenType = 22;
                if (!openBlockTokens.isEmpty())
                {
                    ASToken openBlockToken = (ASToken) openBlockTokens.pop();
                    // The popped open token supplies the type its closing token takes.
                    balancingTokenType = openBlockToken.getBalancingToken();
                }
                fTokenList.add(new ASToken(balancingTokenType, currentLocation, textValue));
                // Any close token also clears the pending block type back to 21.
                nextOpenBlockType = new Integer(21);
                break;

            // These raw types pass through unchanged.
            case 8:
            case 10:
            case 11:
            case 13:
            case 14:
            case 18:
            case 19:
            case 20:
            case 29:
            case 30:
            case 31:
            case 32:
            case 50:
            case 52:
            case 54:
            case 57:
            case 58:
            case 59:
                fTokenList.add(new ASToken(type, currentLocation, textValue));
                break;

            case 9:
                // Known keywords take their table type; any other type 9 text stays 9.
                KeywordInfo keywordTokenInfo = (KeywordInfo) fKeywordToTokenMap.get(textValue);
                if (keywordTokenInfo != null)
                {
                    fTokenList.add(new ASToken(keywordTokenInfo.getTokenType(), currentLocation,
                            textValue));
                    // The pending type persists across later tokens until the next open or close
                    // token uses it or resets it.
                    if (keywordTokenInfo.getNewOpenBlockType() != -1)
                    {
                        nextOpenBlockType = new Integer(keywordTokenInfo.getNewOpenBlockType());
                    }
                }
                else
                {
                    fTokenList.add(new ASToken(9, currentLocation,
                            textValue));
                }
                break;

            case 15:
                // Type 15 text is refined: "=" becomes 17, "." becomes 16, "*" becomes 55, and
                // anything else stays 15.
                if (textValue.equals("="))
                {
                    fTokenList.add(new ASToken(17, currentLocation,
                            textValue));
                }
                else if (textValue.equals("."))
                {
                    fTokenList.add(new ASToken(16, currentLocation,
                            textValue));
                }
                else if (textValue.equals("*"))
                {
                    fTokenList.add(new ASToken(55, currentLocation,
                            textValue));
                }
                else
                {
                    fTokenList.add(new ASToken(15, currentLocation,
                            textValue));
                }
                break;

            // split a two-dot token into separate single dots
            case 53:
                // A two-dot token spanning 10 to 12 becomes "." at 10 to 11 and "." at 11 to 12,
                // each typed 16.
                Location firstDotLoc = new Location(currentLocation.getStart(),
                        currentLocation.getStart() + 1, currentLocation.getLine());
                fTokenList.add(new ASToken(16, firstDotLoc, "."));
                Location secondDotLoc = new Location(currentLocation.getStart() + 1,
                        currentLocation.getEnd(), currentLocation.getLine());
                fTokenList.add(new ASToken(16, secondDotLoc, "."));
                break;

            // other token types are dropped
            default:
                // Type 7 and every raw type not listed above produce no token.
                break;
            }
        }
    }

    /**
     * Called by removeFakeTokens to rebuild a trimmed token as an ASToken.
     */
    protected TokenBase buildToken(int type, Location location, String text)
    {
        return new ASToken(type, location, text);
    }

    /**
     *  Returns the end offset of the last token parsed that corresponded to
     *  real ActionScript text.
     */
    public int getEndOffset()
    {
        // Holds -1 if parseTokens has not yet tracked any token.
        return fEndOffset;
    }
}
