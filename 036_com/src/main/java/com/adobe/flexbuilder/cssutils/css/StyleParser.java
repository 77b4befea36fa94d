package com.adobe.flexbuilder.cssutils.css;

import com.adobe.flexbuilder.cssutils.fonts.FontManager;

import java.io.IOException;
import java.io.Reader;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CSSParseException;
import org.w3c.css.sac.ErrorHandler;
import org.w3c.css.sac.InputSource;

/**
 * Parses the text of one style sheet into its rules, with the source ranges of their parts, and
 * reports the problems found to a logger.
 */
public class StyleParser
{
    /**
     * Logged as the file name in every message of this parser.
     */
    private String path;
    private Reader reader;
    private Logger logger;
    private FontManager fontManager;
    private StyleSheet styleSheet;
    private LocatorParser locatorParser;
    private boolean errors;

    public StyleParser(String path, Reader reader, Logger logger, FontManager fontManager, StyleSheet styleSheet)
    {
        this.path = path;
        this.reader = reader;
        this.logger = logger;
        this.fontManager = fontManager;
        this.styleSheet = styleSheet;
    }

    /**
     * Parses the text; the rules and namespaces go to the style sheet.
     */
    public void parse()
    {
        // A new parser is made on each call. Before the first call, getLineNumber() returns 0.
        locatorParser = new LocatorParser();
        // The handler gets this object so it can reach the path, logger and font manager, and can
        // pass rules and namespaces back to the style sheet.
        locatorParser.setDocumentHandler(new StyleDocumentHandler(this));
        locatorParser.setErrorHandler(new ErrorHandler()
        {
            // Warnings are only logged. They never set the errors flag.
            public void warning(CSSParseException e) throws CSSException
            {
                logger.logWarning(path, e.getLineNumber(), e.getMessage());
            }

            public void error(CSSParseException e) throws CSSException
            {
                errors = true;
                logger.logError(path, e.getLineNumber(), e.getMessage());
            }

            public void fatalError(CSSParseException e) throws CSSException
            {
                // A fatal error is handled like an error: it is logged with its line and sets the
                // flag.
                error(e);
            }
        });
        InputSource source = new InputSource();
        source.setURI(path);
        source.setCharacterStream(reader);
        try
        {
            locatorParser.parseStyleSheet(source);
        }
        catch (CSSException e)
        {
            // An exception that escapes the parser ends parsing. It is logged at the line the
            // parser had reached and counts as an error.
            errors = true;
            logger.logError(path, getLineNumber(), e.getMessage());
        }
        catch (IOException e)
        {
            errors = true;
            logger.logError(path, getLineNumber(), e.getMessage());
        }
    }

    public LocatorParser getLocatorParser()
    {
        return locatorParser;
    }

    public String getPath()
    {
        return path;
    }

    /**
     * @return the line the parser is at
     */
    public int getLineNumber()
    {
        return locatorParser == null ? 0 : locatorParser.getLineNumber();
    }

    public Logger getLogger()
    {
        return logger;
    }

    public FontManager getFontManager()
    {
        return fontManager;
    }

    public void addNamespace(String prefix, String uri)
    {
        styleSheet.addNamespace(prefix, uri);
    }

    public void addRule(Rule rule)
    {
        styleSheet.addRule(rule);
    }

    /**
     * @return true when an error was reported
     */
    public boolean errorsExist()
    {
        return errors;
    }
}
