package com.adobe.flexbuilder.cssutils.css;

import java.util.ArrayList;
import java.util.List;

import org.apache.batik.css.parser.DefaultSelectorFactory;
import org.apache.batik.css.parser.LexicalUnits;
import org.apache.batik.css.parser.Parser;
import org.apache.batik.css.parser.Scanner;
import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CSSParseException;
import org.w3c.css.sac.DocumentHandler;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.SACMediaList;
import org.w3c.css.sac.SelectorList;
import org.w3c.css.sac.SimpleSelector;

/**
 * A CSS parser that also tells where the parts of each rule stand in the source: before the
 * document handler hears of a rule or a declaration, the ranges of its selector, braces, property
 * name, value and semicolon are set on this parser. It also reads the Flex additions to CSS:
 * <code>@namespace [prefix] "uri";</code> and namespace-qualified type selectors such as
 * <code>s|Button</code>.
 */
public class LocatorParser extends Parser
{
    /** range of the selector list (or at-keyword) of the rule being read */
    public Scanner.OffsetRange selectorRange;
    /** range of the '{' of the rule being read */
    public Scanner.OffsetRange leftCurlyRange;
    /** range of the '}' of the rule being read */
    public Scanner.OffsetRange rightCurlyRange;
    /** range of the name of the declaration being read */
    public Scanner.OffsetRange propertyNameRange;
    /** range of the value of the declaration being read */
    public Scanner.OffsetRange propertyValueRange;
    /** range of the ';' of the declaration being read, null when it has none */
    public Scanner.OffsetRange semiColonRange;

    /**
     * A significant lexical unit read by the parser (spaces and comments are left out).
     */
    private static class Token
    {
        final int type;
        final Scanner.OffsetRange range;
        final String value;
        final int line;
        final int column;

        Token(int type, Scanner.OffsetRange range, String value, int line, int column)
        {
            this.type = type;
            this.range = range;
            this.value = value;
            this.line = line;
            this.column = column;
        }
    }

    private List<Token> tokens = new ArrayList<Token>();
    // index of the first token of the rule set being read
    private int ruleStart = -1;
    // index of the '{' of the rule being read
    private int leftCurlyIndex = -1;

    private NamespaceSelectorFactory namespaceSelectorFactory = new NamespaceSelectorFactory();

    public LocatorParser()
    {
        super.setSelectorFactory(namespaceSelectorFactory);
    }

    /**
     * @return the line of the last lexical unit read
     */
    public int getLineNumber()
    {
        return tokens.isEmpty() ? (scanner == null ? 1 : scanner.getLine()) : last().line;
    }

    /**
     * @return the column of the last lexical unit read
     */
    public int getColumnNumber()
    {
        return tokens.isEmpty() ? (scanner == null ? 0 : scanner.getColumn()) : last().column;
    }

    @Override
    public void setDocumentHandler(DocumentHandler handler)
    {
        super.setDocumentHandler(new LocatingHandler(handler));
    }

    @Override
    public void parseStyleSheet(InputSource source) throws CSSException, java.io.IOException
    {
        tokens.clear();
        namespaceSelectorFactory.namespaces.clear();
        super.parseStyleSheet(source);
    }

    @Override
    protected int next()
    {
        ensureCurrentRecorded();
        int result = super.next();
        record();
        return result;
    }

    @Override
    protected int nextIgnoreSpaces()
    {
        ensureCurrentRecorded();
        int result = super.nextIgnoreSpaces();
        record();
        return result;
    }

    @Override
    protected void parseRuleSet()
    {
        ensureCurrentRecorded();
        ruleStart = tokens.size() - 1;
        super.parseRuleSet();
    }

    /**
     * Reads <code>@namespace [prefix] "uri";</code>; other unknown at-rules are skipped as usual.
     * The parser has read the lexical unit that follows the at-keyword.
     */
    @Override
    protected void parseAtRule()
    {
        ensureCurrentRecorded();
        Token keyword = tokens.size() >= 2 ? tokens.get(tokens.size() - 2) : null;
        if (keyword == null || keyword.type != LexicalUnits.AT_KEYWORD || !"namespace".equalsIgnoreCase(keyword.value)) //$NON-NLS-1$
        {
            super.parseAtRule();
            return;
        }
        String prefix = null;
        if (current == LexicalUnits.IDENTIFIER)
        {
            prefix = scanner.getStringValue();
            nextIgnoreSpaces();
        }
        if (current != LexicalUnits.STRING && current != LexicalUnits.URI)
        {
            reportError("string.or.uri"); //$NON-NLS-1$
            skipToEndOfStatement();
            return;
        }
        String uri = scanner.getStringValue();
        nextIgnoreSpaces();
        if (current != LexicalUnits.SEMI_COLON)
        {
            reportError("semicolon"); //$NON-NLS-1$
            skipToEndOfStatement();
            return;
        }
        namespaceSelectorFactory.namespaces.put(prefix == null ? "" : prefix, uri); //$NON-NLS-1$
        documentHandler.namespaceDeclaration(prefix, uri);
        nextIgnoreSpaces();
    }

    private void skipToEndOfStatement()
    {
        while (current != LexicalUnits.SEMI_COLON && current != LexicalUnits.EOF)
            nextIgnoreSpaces();
        if (current == LexicalUnits.SEMI_COLON)
            nextIgnoreSpaces();
    }

    /**
     * Reads an optional <code>prefix|</code> before the type of a simple selector, then leaves
     * the rest of the simple selector to the batik parser: the element selector it asks for is
     * made with the namespace and type read here.
     */
    @Override
    protected SimpleSelector parseSimpleSelector()
    {
        if (current == LexicalUnits.IDENTIFIER || current == LexicalUnits.ANY)
        {
            String name = current == LexicalUnits.IDENTIFIER ? scanner.getStringValue() : null;
            next();
            String prefix = null;
            if (current == Scanner.NAMESPACE_SEPARATOR)
            {
                prefix = name == null ? "*" : name; //$NON-NLS-1$
                next();
                if (current == LexicalUnits.IDENTIFIER)
                    name = scanner.getStringValue();
                else if (current == LexicalUnits.ANY)
                    name = null;
                else
                    throw createCSSParseException("identifier"); //$NON-NLS-1$
                next();
            }
            namespaceSelectorFactory.setPending(prefix, name);
        }
        return super.parseSimpleSelector();
    }

    /**
     * The batik parser reads the first lexical unit itself: it is recorded when the parser comes
     * back to this class.
     */
    private void ensureCurrentRecorded()
    {
        if (scanner == null)
            return;
        Scanner.OffsetRange range = scanner.getTokenRange();
        if (tokens.isEmpty() || last().range.start != range.start || last().range.end != range.end)
            record();
    }

    // records the lexical unit just read
    private void record()
    {
        if (current == LexicalUnits.SPACE || current == LexicalUnits.COMMENT)
            return;
        String value = null;
        switch (current)
        {
            case LexicalUnits.IDENTIFIER:
            case LexicalUnits.AT_KEYWORD:
            case LexicalUnits.STRING:
                value = scanner.getStringValue();
                break;
        }
        tokens.add(new Token(current, scanner.getTokenRange(), value, scanner.getLine(), scanner.getColumn()));
    }

    private Token last()
    {
        return tokens.get(tokens.size() - 1);
    }

    // the range that ends a token list: an empty range at the start of the given token
    private static Scanner.OffsetRange emptyRangeAt(int offset)
    {
        return new Scanner.OffsetRange(offset, offset);
    }

    private void locateSelector()
    {
        int curly = tokens.size() - 1;
        leftCurlyIndex = curly;
        Token brace = tokens.get(curly);
        leftCurlyRange = brace.type == LexicalUnits.LEFT_CURLY_BRACE ? new Scanner.OffsetRange(brace.range) : emptyRangeAt(brace.range.start);
        int first = ruleStart >= 0 && ruleStart < curly ? ruleStart : curly - 1;
        if (first < 0 || curly - 1 < first)
        {
            selectorRange = emptyRangeAt(brace.range.start);
            return;
        }
        selectorRange = new Scanner.OffsetRange(tokens.get(first).range.start, tokens.get(curly - 1).range.end);
    }

    private void locateFontFace()
    {
        int curly = tokens.size() - 1;
        leftCurlyIndex = curly;
        Token brace = tokens.get(curly);
        leftCurlyRange = brace.type == LexicalUnits.LEFT_CURLY_BRACE ? new Scanner.OffsetRange(brace.range) : emptyRangeAt(brace.range.start);
        int keyword = curly - 1;
        while (keyword >= 0 && tokens.get(keyword).type != LexicalUnits.FONT_FACE_SYMBOL)
            keyword--;
        selectorRange = keyword >= 0 ? new Scanner.OffsetRange(tokens.get(keyword).range) : emptyRangeAt(brace.range.start);
    }

    private void locateRuleEnd()
    {
        for (int i = tokens.size() - 1; i > leftCurlyIndex && i >= 0; i--)
        {
            if (tokens.get(i).type == LexicalUnits.RIGHT_CURLY_BRACE)
            {
                rightCurlyRange = new Scanner.OffsetRange(tokens.get(i).range);
                return;
            }
        }
        rightCurlyRange = emptyRangeAt(last().range.end);
    }

    /**
     * The parser has read the lexical unit after the declaration (its ';', or the '}' of the
     * rule). The declaration starts after the previous ';' or '{'.
     */
    private void locateDeclaration()
    {
        int end = tokens.size() - 1;
        Token after = tokens.get(end);
        semiColonRange = after.type == LexicalUnits.SEMI_COLON ? new Scanner.OffsetRange(after.range) : null;

        int start = end - 1;
        while (start >= 0)
        {
            int type = tokens.get(start).type;
            if (type == LexicalUnits.SEMI_COLON || type == LexicalUnits.LEFT_CURLY_BRACE)
                break;
            start--;
        }
        int name = start + 1;
        if (name >= end)
        {
            propertyNameRange = emptyRangeAt(after.range.start);
            propertyValueRange = emptyRangeAt(after.range.start);
            return;
        }
        propertyNameRange = new Scanner.OffsetRange(tokens.get(name).range);
        int valueFirst = name + 1;
        if (valueFirst < end && tokens.get(valueFirst).type == LexicalUnits.COLON)
            valueFirst++;
        int valueLast = end - 1;
        if (valueLast >= valueFirst && tokens.get(valueLast).type == LexicalUnits.IMPORTANT_SYMBOL)
            valueLast--;
        if (valueLast < valueFirst)
        {
            int at = tokens.get(valueFirst - 1).range.end;
            propertyValueRange = emptyRangeAt(at);
            return;
        }
        propertyValueRange = new Scanner.OffsetRange(tokens.get(valueFirst).range.start, tokens.get(valueLast).range.end);
    }

    /**
     * Makes element selectors with the namespace and type read before the batik parser asks for
     * them; an unprefixed type gets the default namespace (or "" when there is none).
     */
    private class NamespaceSelectorFactory extends DefaultSelectorFactory
    {
        final java.util.Map<String, String> namespaces = new java.util.HashMap<String, String>();
        private boolean pending;
        private String pendingPrefix;
        private String pendingName;

        void setPending(String prefix, String name)
        {
            pending = true;
            pendingPrefix = prefix;
            pendingName = name;
        }

        @Override
        public org.w3c.css.sac.ElementSelector createElementSelector(String namespaceURI, String tagName) throws CSSException
        {
            if (pending)
            {
                pending = false;
                String uri;
                if (pendingPrefix == null)
                {
                    uri = namespaces.get(""); //$NON-NLS-1$
                    if (uri == null)
                        uri = ""; //$NON-NLS-1$
                }
                else if (pendingPrefix.equals("*")) //$NON-NLS-1$
                {
                    uri = null;
                }
                else
                {
                    uri = namespaces.get(pendingPrefix);
                    if (uri == null)
                    {
                        reportError(new CSSParseException("Unknown namespace prefix: " + pendingPrefix, //$NON-NLS-1$
                            documentURI, scanner.getLine(), scanner.getColumn()));
                        uri = ""; //$NON-NLS-1$
                    }
                }
                return super.createElementSelector(uri, pendingName);
            }
            return super.createElementSelector(namespaceURI, tagName);
        }
    }

    /**
     * Sets the ranges on the parser before handing each event on.
     */
    private class LocatingHandler implements DocumentHandler
    {
        private DocumentHandler handler;

        LocatingHandler(DocumentHandler handler)
        {
            this.handler = handler;
        }

        public void startDocument(InputSource source) throws CSSException
        {
            handler.startDocument(source);
        }

        public void endDocument(InputSource source) throws CSSException
        {
            handler.endDocument(source);
        }

        public void comment(String text) throws CSSException
        {
            handler.comment(text);
        }

        public void ignorableAtRule(String atRule) throws CSSException
        {
            handler.ignorableAtRule(atRule);
        }

        public void namespaceDeclaration(String prefix, String uri) throws CSSException
        {
            handler.namespaceDeclaration(prefix, uri);
        }

        public void importStyle(String uri, SACMediaList media, String defaultNamespaceURI) throws CSSException
        {
            handler.importStyle(uri, media, defaultNamespaceURI);
        }

        public void startMedia(SACMediaList media) throws CSSException
        {
            handler.startMedia(media);
        }

        public void endMedia(SACMediaList media) throws CSSException
        {
            handler.endMedia(media);
        }

        public void startPage(String name, String pseudoPage) throws CSSException
        {
            handler.startPage(name, pseudoPage);
        }

        public void endPage(String name, String pseudoPage) throws CSSException
        {
            handler.endPage(name, pseudoPage);
        }

        public void startFontFace() throws CSSException
        {
            locateFontFace();
            handler.startFontFace();
        }

        public void endFontFace() throws CSSException
        {
            locateRuleEnd();
            handler.endFontFace();
        }

        public void startSelector(SelectorList selectors) throws CSSException
        {
            locateSelector();
            handler.startSelector(selectors);
        }

        public void endSelector(SelectorList selectors) throws CSSException
        {
            locateRuleEnd();
            handler.endSelector(selectors);
        }

        public void property(String name, LexicalUnit value, boolean important) throws CSSException
        {
            locateDeclaration();
            handler.property(name, value, important);
        }
    }
}
