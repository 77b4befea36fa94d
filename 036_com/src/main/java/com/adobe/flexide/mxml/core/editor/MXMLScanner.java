/*
 * Colors MXML text using styles from the "MXML" coloring configuration: a processing instruction
 * between "<?" and "?>" gets its own style, whitespace is matched by a whitespace rule, and all
 * other characters fall back to the default-text token.
 */
package com.adobe.flexide.mxml.core.editor;

import com.adobe.flexide.editorcore.ColoringAndStylingPreferenceManager;
import com.adobe.flexide.editorcore.color.BasicWhitespaceDetector;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.color.ManagedRuleBasedScanner;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.WhitespaceRule;

/**
 * Scanner for MXML content that colors processing instructions
 * and whitespace.
 */
public class MXMLScanner extends ManagedRuleBasedScanner
{

	public MXMLScanner(GraphicsManager manager )
	{
		super(manager);
		
		ColoringAndStylingPreferenceManager prefManager = ColoringAndStylingPreferenceManager.getManager();
		MXMLColoringAndStylingConfiguration mxmlColoringConfiguration = 
			(MXMLColoringAndStylingConfiguration)prefManager.getColoringAndStylingConfiguration("MXML");
		
		// set the default token on the scanner
 		setDefaultReturnToken(getToken(mxmlColoringConfiguration.getTextStyleSpec("Default Text")));
		
 		List<IRule> rules = new ArrayList<IRule>();

 		IToken token = getToken(mxmlColoringConfiguration.getTextStyleSpec("Processing Instruction"));
 		// A SingleLineRule does not match across a line break, so an instruction split over lines
 		// keeps the default style.
 		rules.add(new SingleLineRule("<?", "?>",token));
 		
 		// Matching whitespace in runs keeps it from being returned one character at a time as
 		// default text.
 		rules.add(new WhitespaceRule(new BasicWhitespaceDetector()));

 		setRules(rules.toArray(new IRule[rules.size()]));
	}
}
