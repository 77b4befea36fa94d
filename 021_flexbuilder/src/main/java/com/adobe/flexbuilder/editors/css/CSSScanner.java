/*
 * Splits CSS text into tokens for syntax coloring by trying four rules in order: whitespace,
 * punctuation symbols, the @import, @media and @font-face keywords, and names. Any character that
 * none of them takes is returned as the default token. Each token carries a TextAttribute from the
 * shared color configuration. Selector, property name and property value attributes, which no rule
 * produces, are built alongside and exposed through getters, so a damager/repairer can recolor
 * default tokens by their context.
 */
package com.adobe.flexbuilder.editors.css;

import com.adobe.flexide.editorcore.color.BasicWhitespaceDetector;
import com.adobe.flexbuilder.editors.common.color.ColorConfig;
import com.adobe.flexide.editorcore.color.ManagedRuleBasedScanner;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

public class CSSScanner extends ManagedRuleBasedScanner {

    // inner class that detects words
    private class CSSNameDetector implements IWordDetector {

        // constructor
        CSSNameDetector() {

            super();
        }

        /**
         * Only a letter starts a name, so this rule takes no run that begins with a digit or a
         * dash.
         */
        public boolean isWordStart(char c) {

            // starts only with letters
            return Character.isLetter(c);
        }

        // inside a word
        public boolean isWordPart(char c) {

            // has to be a letter or digit, but also allows for dashes (-)
            if ((!Character.isWhitespace(c) && Character.isLetterOrDigit(c)) || (c == '-')) {

                // Letters, digits and dashes continue a name, so 'font-size' or 'h1' is one token,
                // while an underscore or a period ends it.
                return true;
            }
            else {

                return false;
            }
        }
    }

    // color config
    private ColorConfig colorConfig = ColorConfig.getInstance();

    // text attributes (words)
    private TextAttribute importAttr;
    private TextAttribute mediaAttr;
    private TextAttribute fontFaceAttr;

    // text attributes (default, symbols, selectors, property names, property values)
    private TextAttribute defaultAttr;
    private TextAttribute symbolAttr;
    private TextAttribute selectorAttr;
    private TextAttribute propNameAttr;
    private TextAttribute propValueAttr;

    public CSSScanner(GraphicsManager gm) {

        super(gm);
        // The rules are set before the default return token, which then covers every character
        // that no rule consumes.
        initRules();

        IToken defaultTok = getToken(colorConfig.getTextStyle("CodeColor_CssDefault"));
        setDefaultReturnToken(defaultTok);
        // defaultAttr is read from this token's data and is null if the token carries none.
        defaultAttr = getTextAttributeFromToken(defaultTok);

        // initialize our other Text Attributes
        initOtherTextAttributes();
    }

    // init the rules
    protected void initRules() {

        IWordDetector wordDetector;
        // The scanner tries rules in index order, so whitespace and symbols are claimed before
        // keywords and names.
        IRule[] rules = new IRule[4];
        IToken tok;

        // Add rule for whitespace.
        rules[0] = new WhitespaceRule(new BasicWhitespaceDetector());

        // Add rule for symbols.
        tok = getToken(colorConfig.getTextStyle("CodeColor_CssSymbol"));
        // The rule's default token is the symbol token itself, so any run the detector accepts is
        // colored as a symbol, whether or not it is in the word list below.
        WordRule wordRule = new WordRule(new CSSSymbolDetector(), tok);
        wordRule.addWord(":", tok);
        wordRule.addWord(";", tok);
        wordRule.addWord(",", tok);
        wordRule.addWord("\"", tok);
        wordRule.addWord("{", tok);
        wordRule.addWord("}", tok);
        wordRule.addWord("(", tok);
        wordRule.addWord(")", tok);
        rules[1] = wordRule;

        // Add rule for keywords.
        wordDetector = new CSSKeywordDetector();
        // This rule has no default token, so an @-word other than the three listed is unread and
        // left to the name rule.
        wordRule = new WordRule(wordDetector);

        // syntax coloring for @import keywords
        tok = getToken(colorConfig.getTextStyle("CodeColor_CssImport"));
        wordRule.addWord("@import", tok);
        // Each keyword attribute is kept as the exact object its token carries, which is what
        // textAttributeIsKeyword compares against.
        importAttr = (TextAttribute)tok.getData();

        // syntax coloring for @media keywords
        tok = getToken(colorConfig.getTextStyle("CodeColor_CssMedia"));
        wordRule.addWord("@media", tok);
        mediaAttr = (TextAttribute)tok.getData();

        // syntax coloring for @font-face keywords
        tok = getToken(colorConfig.getTextStyle("CodeColor_CssFontFace"));
        wordRule.addWord("@font-face", tok);
        fontFaceAttr = (TextAttribute)tok.getData();

        rules[2] = wordRule;

        // Add rule for default tokens
        rules[3] = new WordRule(new CSSNameDetector(), getToken(colorConfig.getTextStyle("CodeColor_CssDefault")));

        setRules(rules);
    }

    private void initOtherTextAttributes() {

        IToken tok;

        // symbol
        tok = getToken(colorConfig.getTextStyle("CodeColor_CssSymbol"));
        // No rule returns these tokens; their attributes exist only for callers to assign to
        // default tokens.
        symbolAttr = getTextAttributeFromToken(tok);

        // selector
        tok = getToken(colorConfig.getTextStyle("CodeColor_CssSelector"));
        selectorAttr = getTextAttributeFromToken(tok);

        // propertyName
        tok = getToken(colorConfig.getTextStyle("CodeColor_CssPropertyName"));
        propNameAttr = getTextAttributeFromToken(tok);

        // propertyValue
        tok = getToken(colorConfig.getTextStyle("CodeColor_CssPropertyValue"));
        propValueAttr = getTextAttributeFromToken(tok);
    }

    // extract text attribute from a token
    private TextAttribute getTextAttributeFromToken(IToken token) {

        // A missing token, or one without data, yields null instead of failing the cast.
        if (token != null && token.getData() != null) {

            return (TextAttribute)token.getData();
        }

        // else
        return null;
    }

    /**
     * Comparison is by reference, so an attribute counts as a keyword only if it is the same
     * object taken in initRules; an equal but separate attribute gives false.
     */
    public boolean textAttributeIsKeyword(TextAttribute attr) {

        // @import, @media and @font-face are the keywords
        if (attr == importAttr || attr == mediaAttr || attr == fontFaceAttr) {

            return true;
        }
        else {
            return false;
        }
    }

    // getters for new Text Attributes
    public TextAttribute getDefaultTextAttribute() {

        return defaultAttr;
    }

    public TextAttribute getSymbolTextAttribute() {

        return symbolAttr;
    }

    public TextAttribute getSelectorTextAttribute() {

        return selectorAttr;
    }

    public TextAttribute getPropNameTextAttribute() {

        return propNameAttr;
    }

    public TextAttribute getPropValueTextAttribute() {

        return propValueAttr;
    }
}
