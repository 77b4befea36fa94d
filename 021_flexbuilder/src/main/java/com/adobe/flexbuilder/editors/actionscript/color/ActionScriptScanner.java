package com.adobe.flexbuilder.editors.actionscript.color;

import com.adobe.flexide.editorcore.color.BasicWhitespaceDetector;
import com.adobe.flexide.editorcore.color.CharacterSetRule;
import com.adobe.flexide.editorcore.color.ManagedRuleBasedScanner;
import com.adobe.flexide.editorcore.color.TextStyleSpec;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

/**
 * A Scanner for ActionScript code-- scans a document based on a set of coloring rules.
 */
public class ActionScriptScanner extends ManagedRuleBasedScanner
{
	/**
	 * Words start with '#' or a letter and continue with letters, digits, '_', '$', '\\',
	 * connector punctuation or combining spacing marks.
	 */
	private class KeywordDetector implements IWordDetector
	{
		KeywordDetector()
		{
		}
		
		/*
		 * @see IWordDetector
		 */
		public boolean isWordStart(char c)
		{
			if (c != '#' && !Character.isLetter(c))
				return false;
			return true;
		}
		
		/*
		 * @see IWordDetector
		 */
		public boolean isWordPart(char c)
		{
			if (!Character.isLetter(c) && !Character.isDigit(c) && c != '_' && 
				c != '$' && c != '\\' && Character.getType(c) != 
				Character.CONNECTOR_PUNCTUATION && Character.getType(c) != 
				Character.COMBINING_SPACING_MARK)
			{
				return false;
			}
			return true;
		}
	}

	// Detects identifiers: letters, '_', '$' and '\\', followed by those
	// characters, digits, connector punctuation or combining spacing marks.
	private class IdentifierDetector implements IWordDetector
	{
		IdentifierDetector()
		{
		}
		
		/*
		 * @see IWordDetector
		 */
		public boolean isWordStart(char c)
		{
			if (c != '_' && c != '$' && c != '\\' && !Character.isLetter(c))
				return false;
			return true;
		}
		
		/*
		 * @see IWordDetector
		 */
		public boolean isWordPart(char c)
		{
			if (!isWordStart(c) && !Character.isDigit(c) && Character.getType(c) != Character.CONNECTOR_PUNCTUATION && 
				Character.getType(c) != Character.COMBINING_SPACING_MARK)
			{
				return false;
			}
			return true;
		}
	}

	// Here we use a rule structured similar to a WordRule, but remember the
	// column of the last '[' token to determine whether a word directly
	// following it is a metadata name.
	private class MetadataRule implements IRule
	{
		private IToken metadataNameToken;
		private IToken defaultToken;
		/**
		 * -2 means no '[' is pending. It can never equal getColumn()-1, which is at least -1.
		 */
		private int openMetaColumn = -2;
		private HashSet metadataWords;
		
		public MetadataRule(IToken metadataNameToken, IToken defaultToken)
		{
			this.metadataNameToken = metadataNameToken;
			this.defaultToken = defaultToken;
			
			metadataWords = new HashSet(16);
			metadataWords.add("Bindable");
			metadataWords.add("Event");
			metadataWords.add("Effect");
			metadataWords.add("Inspectable");
			metadataWords.add("Style");
			metadataWords.add("ArrayElementType");
			metadataWords.add("CollapseWhiteSpace");
			metadataWords.add("DefaultProperty");
			metadataWords.add("Deprecated");
			metadataWords.add("Exclude");
			metadataWords.add("ExcludeClass");
			metadataWords.add("IconFile");
			metadataWords.add("InstanceType");
			metadataWords.add("AccessibilityClass");
			metadataWords.add("DefaultTriggerEvent");
			metadataWords.add("DefaultBindingProperty");
		}
		
		/*
		 * @see IRule#evaluate(ICharacterScanner)
		 */
		public IToken evaluate(ICharacterScanner scanner)
		{
			char c = (char)scanner.read();
			
			// Check for the '[', and check for the succeeding alphabetical
			// character that follows.
			if (c == '[')
			{
				// This is the column just after '['. A letter read directly after it satisfies
				// openMetaColumn == getColumn()-1 on the next call.
				openMetaColumn = scanner.getColumn();
				return defaultToken;
			}
			else if (openMetaColumn == scanner.getColumn()-1 && Character.isLetter(c))
			{
				// We found a '[' :)
				openMetaColumn = -2;
				
				StringBuffer sb = new StringBuffer();
				do
				{
					sb.append(c);
					c = (char)scanner.read();
				
				} while (Character.isLetter(c));	// There's no hasNext()
				// Push back the non-letter that ended the word.
				scanner.unread();
				
				if (metadataWords.contains(sb.toString()))
				{
					// We found actual metadata...
					return metadataNameToken;
				}
				else
				{
					// Not a metadata name, so push the letters back for the keyword and identifier
					// rules. The '[' stays consumed and the pending column is already cleared.
					for (int i = 0; i < sb.length(); i++)
						scanner.unread();
					
					return Token.UNDEFINED;
				}
			}

			// Any other character cancels a pending '[' and is pushed back so later rules see it.
			openMetaColumn = -2;
			scanner.unread();
			return Token.UNDEFINED;
		}
	}

	public ActionScriptScanner(GraphicsManager graphicsManager)
	{
		super(graphicsManager);

		// Order matters: the first rule that returns a token other than UNDEFINED wins.
		ArrayList rules = new ArrayList();

		// Get the singleton color configuration object
		ActionScriptColorConfig config = ActionScriptColorConfig.getInstance();

		// Add generic whitespace rule.
		rules.add(new WhitespaceRule(new BasicWhitespaceDetector()));

		// Add metadata rule
		rules.add(new MetadataRule(getToken(config.getMetadataStyle()), getToken(config.getBracketStyle())));

		// Add word rule for language keywords
		WordRule keywordRule = new WordRule(new KeywordDetector(), 
								getToken(config.getDefaultStyle()));

		// Register keyword words
		HashSet keywords = config.getReservedWords();
		Iterator iter = keywords.iterator();
		while(iter.hasNext())
		{
			String keyword = (String)iter.next();
			keywordRule.addWord(keyword, 
					getToken(config.getReservedStyle()));
		}

		// Special keywords are added after reserved words, so a word in both sets takes the
		// special style, because addWord replaces the earlier token.
		Map specialKeywordStyles = config.getSpecialKeywordStyles();
		iter = specialKeywordStyles.keySet().iterator();
		while (iter.hasNext())
		{
			String keyword = (String)iter.next();
			
			keywordRule.addWord(keyword, getToken((TextStyleSpec)specialKeywordStyles.get(keyword)));
		}
				
		// Finally, add the rule to the list
		rules.add(keywordRule);

		// Add rules for valid operators
		IToken token = getToken(config.getOperatorStyle());
		rules.add(new CharacterSetRule(config.getOperatorChars(), token));
		
		// Add rules for valid brackets
		token = getToken(config.getBracketStyle());
		rules.add(new CharacterSetRule(config.getBracketChars(), token));

		// Add generic word rule as a fallback
		WordRule otherWordRule = new WordRule(new IdentifierDetector(), 
								getToken(config.getDefaultStyle()));

		// keywordRule returns the default token for every word its detector accepts. So this
		// fallback only sees words starting with '_', '$' or '\\'.
		rules.add(otherWordRule);

		IRule[] irules = (IRule[])rules.toArray(new IRule[rules.size()]);
		setRules(irules);
	}
}
