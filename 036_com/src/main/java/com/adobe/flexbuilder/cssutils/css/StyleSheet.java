package com.adobe.flexbuilder.cssutils.css;

import com.adobe.flexbuilder.cssutils.fonts.FontManager;

import java.io.Reader;

import org.apache.flex.compiler.common.MutablePrefixMap;
import org.apache.flex.compiler.common.PrefixMap;

/**
 * A parsed style sheet: its rules, in source order, and the namespaces it declares.
 */
public class StyleSheet
{
    private RuleList rules = new RuleList();
    private MutablePrefixMap namespaces = new MutablePrefixMap();
    private boolean errors;

    /**
     * Parses the text of a style sheet. Problems go to the logger; {@link #errorsExist()} tells
     * whether there were errors.
     * @param path the file the text comes from (for the messages)
     */
    public void parse(String path, Reader reader, Logger logger, FontManager fontManager)
    {
        StyleParser parser = new StyleParser(path, reader, logger, fontManager, this);
        parser.parse();
        // The flag is ORed, so errors from an earlier parse call are kept. A later clean text does
        // not clear it.
        errors = errors || parser.errorsExist();
    }

    public boolean errorsExist()
    {
        return errors;
    }

    public RuleList getCssRules()
    {
        return rules;
    }

    /**
     * @return the prefixes and namespaces of the @namespace rules; the default namespace has the
     * prefix ""
     */
    public PrefixMap getCssNamespaces()
    {
        return namespaces;
    }

    void addRule(Rule rule)
    {
        // The parent is set before the rule joins the list, so every listed rule knows its sheet.
        rule.setParentStyleSheet(this);
        rules.add(rule);
    }

    void addNamespace(String prefix, String uri)
    {
        // An @namespace without a prefix declares the default namespace, which is stored under "".
        namespaces.add(prefix == null ? "" : prefix, uri); //$NON-NLS-1$
    }
}
