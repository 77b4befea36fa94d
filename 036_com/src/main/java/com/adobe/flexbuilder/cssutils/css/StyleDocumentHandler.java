/*
 * Receives SAC parser callbacks and builds Rule objects on the StyleParser. startSelector and
 * startFontFace create a rule, make it a child of the current rule, stamp it with the current
 * media query and register it. property then adds declarations, with source ranges taken from the
 * locator parser, to that rule. The matching end callbacks record brace ranges and step back to
 * the parent. Because currentRule and currentMediaQuery are shared state, each start callback must
 * come before its properties and its end callback, in nesting order.
 */
package com.adobe.flexbuilder.cssutils.css;

import com.adobe.flexbuilder.util.IXMLConstants;

import org.apache.batik.css.parser.Scanner;
import org.w3c.css.sac.DocumentHandler;
import org.w3c.css.sac.InputSource;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.css.sac.SACMediaList;
import org.w3c.css.sac.SelectorList;

public class StyleDocumentHandler implements DocumentHandler
{
    private StyleParser styleParser;
    /**
     * Innermost open rule, or null outside any block; parent links let the end callbacks return to
     * the enclosing rule.
     */
    private Rule currentRule;
    private String currentMediaQuery;

    public StyleDocumentHandler(StyleParser styleParser)
    {
        this.styleParser = styleParser;
    }

    public void comment(String text)
    {

    }

    public void endDocument(InputSource source)
    {
    }

    public void endFontFace()
    {
        // An end event with no open rule is ignored, so currentRule stays null.
        if (this.currentRule == null) {
            return;
        }
        
        // Brace ranges are copied when the block ends, taking whatever the locator parser holds at
        // that moment.
        this.currentRule.leftCurlyRange = this.styleParser.getLocatorParser().leftCurlyRange;
        this.currentRule.rightCurlyRange = this.styleParser.getLocatorParser().rightCurlyRange;
        boolean isFontFaceRule = this.currentRule instanceof FontFaceRule;
        // Stepping to the parent restores the enclosing rule, or null at top level.
        this.currentRule = this.currentRule.getParentRule();
    }

    public void endMedia(SACMediaList media)
    {
        // Reset to empty rather than null, so later top-level rules still get a string.
        this.currentMediaQuery = IXMLConstants.emptyString;
    }

    public void endPage(String name, String pseudo_page)
    {
    }

    public void endSelector(SelectorList selectors)
    {
        if (this.currentRule == null) {
            return;
        }

        this.currentRule.leftCurlyRange = this.styleParser.getLocatorParser().leftCurlyRange;
        this.currentRule.rightCurlyRange = this.styleParser.getLocatorParser().rightCurlyRange;
        this.currentRule = this.currentRule.getParentRule();
    }

    public void ignorableAtRule(String atRule)
    {
    }

    public void importStyle(String uri, SACMediaList media, String defaultNamespaceURI)
    {
    }

    public void namespaceDeclaration(String prefix, String uri)
    {
        styleParser.addNamespace(prefix, uri);
    }

    public void property(String property, LexicalUnit lu, boolean important)
    {
        // The rule's line and column are overwritten with the position of each property as it
        // arrives.
        this.setLocation(this.currentRule);
        // The flag becomes the priority string "important", or null when absent.
        this.currentRule.getStyle().setProperty(property, lu, important ? "important" : null);

        // Get a reference to the descriptor so we can set its location
        Descriptor d = this.currentRule.getStyle().getPropertyValue(property);
        d.propertyNameRange = this.styleParser.getLocatorParser().propertyNameRange;
        d.propertyValueRange = this.styleParser.getLocatorParser().propertyValueRange;

        d.semiColonRange = this.styleParser.getLocatorParser().semiColonRange;
        if (d.semiColonRange == null)
        {
            // No semicolon: use an empty range at the end of the value
            d.semiColonRange = new Scanner.OffsetRange();
            // For example, a value range of 10 to 15 gives a semicolon range of 15 to 15.
            d.semiColonRange.start = d.propertyValueRange.end;
            d.semiColonRange.end = d.semiColonRange.start;
        }
    }

    public void startDocument(InputSource source)
    {
        // Starting empty means rules before any @media get an empty media query.
        this.currentMediaQuery = IXMLConstants.emptyString;
    }

    public void startFontFace()
    {
        // Instantiate Rule and set on parser
        Rule newRule = new FontFaceRule(styleParser.getPath(), styleParser.getLineNumber());
        newRule.selectorRange = this.styleParser.getLocatorParser().selectorRange;
        // Both branches make the new rule current; only a nested rule gets a parent link for the
        // end callback to follow.
        if (this.currentRule == null) {
            this.currentRule = newRule;
        } else {
            newRule.setParentRule(this.currentRule);
            this.currentRule = newRule;
        }

        // The media query is set before addRule, so the registered rule already carries it.
        this.currentRule.setMediaQuery(this.currentMediaQuery);
        styleParser.addRule(this.currentRule);
    }

    public void startMedia(SACMediaList media)
    {
        int len = media.getLength();
        // A list of "screen" and "print" gives "screen, print"; an empty list leaves the previous
        // value in place.
        if (len > 0) {
            StringBuilder sb = new StringBuilder(media.item(0));
            for (int i=1; i < len; i++) {
                sb.append(", ");
                sb.append(media.item(i));
            }
            this.currentMediaQuery = sb.toString();
        }
    }

    public void startPage(String name, String pseudo_page)
    {
    }

    public void startSelector(SelectorList selectors)
    {
        // Instantiate Rule and set on parser
        Rule newRule = new StyleRule(selectors, styleParser.getPath(), styleParser.getLineNumber());
        newRule.selectorRange = this.styleParser.getLocatorParser().selectorRange;
        if (this.currentRule == null) {
            this.currentRule = newRule;
        } else {
            newRule.setParentRule(this.currentRule);
            this.currentRule = newRule;
        }
        this.currentRule.setMediaQuery(this.currentMediaQuery);
        styleParser.addRule(this.currentRule);
    }

    private void setLocation(Rule r)
    {
        LocatorParser lp = this.styleParser.getLocatorParser();
        // Without a locator parser, the rule keeps its constructor line and column.
        if (lp != null)
        {
            int line = lp.getLineNumber();
            int col = lp.getColumnNumber();
            r.setColumnNumber(col);
            r.setLineNumber(line);
        }
    }
}
