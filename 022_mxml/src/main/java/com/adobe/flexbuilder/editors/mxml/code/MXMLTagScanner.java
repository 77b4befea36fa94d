/*
 * Token scanner for MXML tag partitions, with MXMLTagRule as its only rule. Its three tokens come
 * from the "MXML" coloring configuration: default text, special tag and component tag. The rule
 * calls back into getTagToken, getComponentTagToken, getDocument and getOffset to decide how to
 * color each tag. setRange makes sure the rule always sees an MXMLDocument.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.editors.common.ColoringAndStylingPreferenceManager;
import com.adobe.flexbuilder.editors.common.color.ManagedRuleBasedScanner;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import java.util.ArrayList;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;

/**
 * Provides the rules for scanning MXML tags.
 * Responsible for reading MXML tag within MXML documents.
 */
public class MXMLTagScanner extends ManagedRuleBasedScanner
{
    private IToken defaultToken;
    private IToken tagToken;
    private IToken componentTagToken;
    
    public MXMLTagScanner(GraphicsManager graphicsManager)
	{
        super(graphicsManager);
        ColoringAndStylingPreferenceManager manager =
        ColoringAndStylingPreferenceManager.getManager();
        MXMLColoringAndStylingConfiguration config =
        (MXMLColoringAndStylingConfiguration)manager.getColoringAndStylingConfiguration("MXML");

        defaultToken = getToken(config.getTextStyleSpec("Default Text"));
        // Any text the rule leaves undefined gets the Default Text style.
        setDefaultReturnToken(defaultToken);

        ArrayList rules = new ArrayList(3);

		rules.add(new MXMLTagRule());

        setRules((IRule[])rules.toArray(new IRule[rules.size()]));
        
        // The tag tokens are set after setRules; this order is safe because the rule reads them
        // only while a range is being scanned.
        this.tagToken = getToken(config.getTextStyleSpec("Special Tag"));
        this.componentTagToken = getToken(config.getTextStyleSpec("Component Tag"));
    }

    /* @see org.eclipse.jface.text.rules.ITokenScanner#setRange(org.eclipse.jface.text.IDocument, int, int) */
    public void setRange(IDocument document, int offset, int length)
    {
        if (!(document instanceof MXMLDocument))
        {
            // A plain document is copied into a new MXMLDocument built from its text, so the
            // rule's MXMLDocument check passes; the copy is a separate object from the editor's
            // document.
            super.setRange(new MXMLDocument(document.get()), offset, length);
        }
        else
        {
            super.setRange(document, offset, length);
        }
    }
	
    public IToken getDefaultToken()
	{
		return defaultToken;
	}
	
	public IToken getTagToken()
	{
		return tagToken;
	}
	
	public IToken getComponentTagToken()
	{
		return componentTagToken;
	}
    
	public IDocument getDocument()
	{
		// Exposes the protected document field of RuleBasedScanner to the tag rule.
		return fDocument;
	}
	
	public int getOffset()
	{
	    // Current scan offset, just past the last character read, used by the tag rule to step
	    // back to a tag character.
	    return fOffset;
	}
}
