/*
 * Tokenizes MXML text for coloring. Processing instructions get the "Processing Instruction"
 * style, whitespace runs come back as whitespace tokens, and every other character takes the
 * "Default Text" style, both read from the shared MXML coloring configuration.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.editors.common.ColoringAndStylingPreferenceManager;
import com.adobe.flexbuilder.editors.common.color.BasicWhitespaceDetector;
import com.adobe.flexbuilder.editors.common.color.ManagedRuleBasedScanner;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.WhitespaceRule;

public class MXMLScanner extends ManagedRuleBasedScanner
{
	public MXMLScanner(GraphicsManager graphicsManager) {
		super(graphicsManager);
		ColoringAndStylingPreferenceManager manager = ColoringAndStylingPreferenceManager.getManager();		
		MXMLColoringAndStylingConfiguration config = (MXMLColoringAndStylingConfiguration)(manager.getColoringAndStylingConfiguration("MXML"));
		// Return MXML default as default return
		setDefaultReturnToken(getToken(config.getTextStyleSpec("Default Text")));
		// Add the rules.
		IRule[] rules = new IRule[2];
		IToken token = getToken(config.getTextStyleSpec("Processing Instruction"));
        // SingleLineRule does not cross a line break, so a processing instruction split over lines
        // falls back to default text.
        rules[0] = new SingleLineRule("<?", "?>", token); //$NON-NLS-2$ //$NON-NLS-1$
		rules[1] = new WhitespaceRule(new BasicWhitespaceDetector());
		setRules(rules);
	}
}
