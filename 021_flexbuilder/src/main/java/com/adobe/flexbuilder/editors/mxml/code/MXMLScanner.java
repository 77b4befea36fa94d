/*
 * Rule-based scanner for MXML text that colours single-line processing instructions between "<?"
 * and "?>" with their own style and skips whitespace. All other text gets the default style; both
 * styles come from the shared MXMLColorConfig instance.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexide.editorcore.color.BasicWhitespaceDetector;
import com.adobe.flexide.editorcore.color.ManagedRuleBasedScanner;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.WhitespaceRule;

/**
 * MXML scanner.
 */
public class MXMLScanner extends ManagedRuleBasedScanner
{
	public MXMLScanner(GraphicsManager fGraphicsManager)
	{		
	    super(fGraphicsManager);
	    
	    final MXMLColorConfig colorConfig = MXMLColorConfig.getInstance();
	    setDefaultReturnToken(getToken(colorConfig.getDefaultStyle()));
	    
	    IRule[] rules = new IRule[2];
        // Procinstr
        IToken proctoken = getToken(colorConfig.getProcInstrStyle());
        // A processing instruction that spans lines does not match this rule and receives the
        // default token.
        rules[0] = new SingleLineRule("<?", "?>", proctoken); //$NON-NLS-1$ //$NON-NLS-2$
        rules[1] = new WhitespaceRule(new BasicWhitespaceDetector());
        setRules(rules);
	}
}
