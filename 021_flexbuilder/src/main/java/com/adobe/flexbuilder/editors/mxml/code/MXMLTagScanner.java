package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexide.editorcore.color.ManagedRuleBasedScanner;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import java.util.ArrayList;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;

/**
 * Scanner for MXML tags
 */
public class MXMLTagScanner extends ManagedRuleBasedScanner
{
    private IToken defaultToken;
    private IToken tagToken;
    private IToken componentTagToken;

    /**
     * Constructor for scanner
     * @param graphicsManager responsible for color resources 
     */
    public MXMLTagScanner(GraphicsManager graphicsManager)
    {
        super(graphicsManager);

        MXMLColorConfig colorConfig = MXMLColorConfig.getInstance();

        defaultToken = getToken(colorConfig.getDefaultStyle());
        setDefaultReturnToken(defaultToken);
        // Only MXMLTagRule is installed; text it does not match gets defaultToken.
        ArrayList rules = new ArrayList(3);
        rules.add(new MXMLTagRule());
        setRules( (IRule[])rules.toArray(new IRule[rules.size()]) );

        // tagToken and componentTagToken are set after setRules; the rule reads them only during
        // scanning, which comes later.
        tagToken = getToken(colorConfig.getTagStyle());
        componentTagToken = getToken(colorConfig.getComponentTagStyle());         
    }

    /**
     * @return returns the default token associated with this scanner
     */
    public IToken getDefaultToken()
    {
        return defaultToken;
    }

    /**
     * @return returns the token used for tag tokens
     */
    public IToken getTagToken()
    {
        return tagToken;
    }

    /**
     * @return returns the token used for component tag tokens 
     */
    public IToken getComponentTagToken()
    {
        return componentTagToken;
    }

    /**
     * @return returns the document associated with this scanner, cast as 
     * an <code>MXMLDocument</code>
     */
    public MXMLDocument getMXMLDocument()
    {
        // Cast fails if the scanner was set up on a document that is not an MXMLDocument.
        return (MXMLDocument)fDocument;
    }

    /**
     * @return returns the offset position (into fDocument) of this tag
     */
    public int getOffset()
    {
        // Offset of the next character the scanner will read.
        return fOffset;
    }
}
