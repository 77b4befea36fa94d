/*
 * Tokenizes CSS text for syntax coloring, with each token carrying a text attribute from the "CSS"
 * coloring-and-styling configuration. Rules are tried in order: whitespace, delimiter symbols, the
 * three @-directives, then names made of letters, digits and hyphens. Characters that match no
 * rule get the default text token. The attributes of the three directives are kept so that callers
 * can ask whether an attribute is a keyword, and any attribute can also be looked up by its style
 * name.
 */
package com.adobe.flexbuilder.editors.css.code;

import com.adobe.flexbuilder.editors.css.CSSKeywordDetector;
import com.adobe.flexide.editorcore.ColoringAndStylingPreferenceManager;
import com.adobe.flexide.editorcore.color.BasicWhitespaceDetector;
import com.adobe.flexide.editorcore.color.ManagedRuleBasedScanner;
import com.adobe.flexbuilder.ui.color.GraphicsManager;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

public class CSSScanner extends ManagedRuleBasedScanner
{
	/**
	 * These are compared by reference in textAttributeIsKeyword, and each stays null when its
	 * style's token carries no data.
	 */
	private TextAttribute fImportAttribute = null;
	private TextAttribute fMediaAttribute = null;
	private TextAttribute fFontFaceAttribute = null;
	
	private class CSSNameDetector implements IWordDetector
	{
		public boolean isWordStart(char character) 
		{
			// A name must start with a letter, so a digit or hyphen never begins one.
			return Character.isLetter(character);
		}

		public boolean isWordPart(char character) 
		{
			// After the first letter, letters, digits and '-' continue the name, so "font-size"
			// and "h1" each scan as a single token.
			if( (!Character.isWhitespace(character) && Character.isLetterOrDigit(character)) || (character == '-') )
			{
				return true;
			}
			return false;
		}
	}
	
	public CSSScanner(GraphicsManager graphicsManager)
	{
		super(graphicsManager);

	    // The cast requires the manager to return a CSS-specific configuration under the "CSS"
	    // key.
	    CSSColoringAndStylingConfiguration config = (CSSColoringAndStylingConfiguration)ColoringAndStylingPreferenceManager.getManager().
	    		getColoringAndStylingConfiguration("CSS");

	    IToken symbolToken = getToken(config.getTextStyleSpec("Delimiters"));
	    IToken defaultToken = getToken(config.getTextStyleSpec("Default Text"));
	    IToken importToken = getToken(config.getTextStyleSpec("@import"));
	    IToken mediaToken = getToken(config.getTextStyleSpec("@media"));
	    IToken fontFaceToken = getToken(config.getTextStyleSpec("@font-face"));

	    fImportAttribute = getTextAttributeFromToken(importToken);
	    fMediaAttribute = getTextAttributeFromToken(mediaToken);
	    fFontFaceAttribute = getTextAttributeFromToken(fontFaceToken);
	    
		setDefaultReturnToken(defaultToken);

		// Order matters: whitespace is consumed first, and symbols such as ':' are claimed before
		// the directive and name rules see them.
		IRule[] rules = new IRule[4];

		//	Whitespace rule
		rules[0] = new WhitespaceRule(new BasicWhitespaceDetector());

		// Each listed character maps to the delimiter token, and any other word the symbol
		// detector accepts also gets the delimiter token as this rule's default.
		WordRule wordRule = new WordRule(new CSSSymbolDetector(), symbolToken);
		wordRule.addWord(":", symbolToken);
		wordRule.addWord(";", symbolToken);
		wordRule.addWord(",", symbolToken);
		wordRule.addWord("\"", symbolToken);
		wordRule.addWord("{", symbolToken);
		wordRule.addWord("}", symbolToken);
		wordRule.addWord("(", symbolToken);
		wordRule.addWord(")", symbolToken);

	    rules[1] = wordRule;

	    // This rule has no default token, so a detected word that is not listed, such as an
	    // unlisted @-rule, comes back undefined and the later rules get to try it.
	    wordRule = new WordRule(new CSSKeywordDetector());
	    
	    // Keyword rule for the @-directives
		wordRule.addWord("@import", importToken);
		wordRule.addWord("@media", mediaToken);
		wordRule.addWord("@font-face", fontFaceToken);
	    rules[2] = wordRule;
	    
	    // Every name gets the default token, so property names, values and selectors all scan
	    // alike here.
	    rules[3] = new WordRule(new CSSNameDetector(), defaultToken);
	    
	    setRules(rules);	
	}
	
	public TextAttribute getTextAttributeFromName(String name)
	{
	    CSSColoringAndStylingConfiguration config = (CSSColoringAndStylingConfiguration)ColoringAndStylingPreferenceManager.getManager().
	    		getColoringAndStylingConfiguration("CSS");

	    // Returns null when the named style yields no token or a token without data.
	    IToken defaultToken = getToken(config.getTextStyleSpec(name));
	    
	    return getTextAttributeFromToken(defaultToken);
	}
	
	private TextAttribute getTextAttributeFromToken(IToken token)
	{
		TextAttribute returnVal = null;
		
		if( (token != null) && (token.getData() != null) )
			returnVal = (TextAttribute)token.getData();
		
		return returnVal;
	}
	
	public boolean textAttributeIsKeyword(TextAttribute attr)
	{
		boolean returnVal;
		
		// The test uses reference identity, not equals, so only the attribute objects captured in
		// the constructor count as keywords.
		if(	(attr == fImportAttribute) ||
			(attr == fMediaAttribute) ||
			(attr == fFontFaceAttribute) )
		{
			returnVal = true;
		}
		else
		{
			returnVal = false;
		}
		
		return returnVal;
	}
	
}
