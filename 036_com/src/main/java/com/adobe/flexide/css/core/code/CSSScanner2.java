package com.adobe.flexide.css.core.code;

import com.adobe.flexbuilder.editors.css.code.CSSColoringAndStylingConfiguration;
import com.adobe.flexide.editorcore.ColoringAndStylingPreferenceManager;
import com.adobe.flexide.editorcore.color.BasicWhitespaceDetector;
import com.adobe.flexide.editorcore.color.ManagedRuleBasedScanner;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.IWhitespaceDetector;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;

/**
 * Rule-based scanner for CSS text that tracks brace nesting, so the same word can be colored as a
 * selector, a property name or a property value depending on where it sits.
 */
public class CSSScanner2 extends ManagedRuleBasedScanner 
{

	protected CSSRule cssRule;
	
	/**
	 * Creates a new rule scanner.
	 */
	public CSSScanner2(GraphicsManager stylePrefManager)
	{
		super(stylePrefManager);

		// create the rules
		List rules = new ArrayList();

		// first, the white space rule
		rules.add(new WhitespaceRule(new BasicWhitespaceDetector()));

		// Each token below takes its style from the "CSS" coloring configuration, looked up by the
		// display names used there.
		final CSSColoringAndStylingConfiguration csci = (CSSColoringAndStylingConfiguration)ColoringAndStylingPreferenceManager.getManager().getColoringAndStylingConfiguration("CSS");
		
		// build CSSRule
		CSSRule.TokenConfig tkConf = new CSSRule.TokenConfig();
		tkConf.SYMBOL = getToken(csci.getTextStyleSpec("Delimiters"));
		tkConf.DECLARATION_PROPERTY = getToken(csci.getTextStyleSpec("Property Name"));
		tkConf.DECLARATION_VALUE = getToken(csci.getTextStyleSpec("Property Value"));
		tkConf.AT_FONT_FACE = getToken(csci.getTextStyleSpec("@font-face"));
		tkConf.AT_IMPORT = getToken(csci.getTextStyleSpec("@import"));
		tkConf.AT_MEDIA = getToken(csci.getTextStyleSpec("@media"));
		tkConf.SELECTOR = getToken(csci.getTextStyleSpec("Selector"));
		
		cssRule = new CSSRule(tkConf);
		// Order matters: whitespace is consumed first, so the CSS rule never starts on a blank
		// character.
		rules.add(cssRule);

		setRules((IRule[])rules.toArray(new IRule[rules.size()]));
	}

	/** The document, its modification stamp and the end of the range that were scanned last. */
	private IDocument fLastDocument;
	private long fLastStamp;
	private int fLastEnd;

	/**
	 * The rule's nesting state at the start of the range is rebuilt from the CSS before it, back
	 * to the start of its style sheet, since a range is not always scanned right after the text
	 * before it (an edited partition is scanned again on its own). A range after the last one of
	 * the unchanged document goes on from the state that one left.
	 */
	public void setRange(IDocument document, int offset, int length)
	{
		long stamp = document instanceof IDocumentExtension4 ? ((IDocumentExtension4) document).getModificationStamp() : IDocumentExtension4.UNKNOWN_MODIFICATION_STAMP;
		int from = document == fLastDocument && stamp == fLastStamp && stamp != IDocumentExtension4.UNKNOWN_MODIFICATION_STAMP && fLastEnd < offset ? fLastEnd : 0;
		if (from == 0)
			cssRule.reset();
		try
		{
			ITypedRegion[] before = document.computePartitioning(from, offset - from);
			for (int i = 0; i < before.length; i++)
			{
				String type = before[i].getType();
				if (type.equals("cs"))
				{
					int start = Math.max(before[i].getOffset(), from);
					super.setRange(document, start, Math.min(before[i].getOffset() + before[i].getLength(), offset) - start);
					while (!nextToken().isEOF())
						;
				}
				// any text but CSS, comments and strings ends the style sheet (e.g. its Style tag)
				else if (!type.equals("css") && !type.equals("csml"))
					cssRule.reset();
			}
		}
		catch (BadLocationException e)
		{
			// the range is scanned from the state of a new style sheet
		}
		super.setRange(document, offset, length);
		fLastDocument = document;
		fLastStamp = stamp;
		fLastEnd = offset + length;
	}

	/**
	 * Stateful rule: the block stack and declaration context persist between calls, so results
	 * depend on every token scanned before, not only the current one.
	 */
	protected static class CSSRule implements IRule
	{
		public static class TokenConfig {
			public IToken SYMBOL;
			public IToken DECLARATION_PROPERTY;
			public IToken DECLARATION_VALUE;
			public IToken AT_IMPORT;
			public IToken AT_MEDIA;
			public IToken AT_FONT_FACE;
			public IToken SELECTOR;
		}
		
		// @keywords
		protected WordRule atRule;
		
		// stack of nested block types
		protected Stack blocks = new Stack();
		protected TokenConfig tokenConfig;
		
		/**
		 * Type-safe enum of block kinds; instances are compared by identity.
		 */
		protected static class BlockType {
			public final static BlockType STYLESHEET = new BlockType("STYLESHEET");
			public final static BlockType DECLARATION = new BlockType("DECLARATION");
			
			private String name;
			
			private BlockType(String nm) {
				name = nm;
			}
			public String toString() {
				return name;
			}
		}
		
		protected static class DeclarationContext {
			private final static DeclarationContext PROPERTY = new DeclarationContext("PROPERTY");
			private final static DeclarationContext VALUE = new DeclarationContext("VALUE");
			
			private String name;
			
			private DeclarationContext(String nm) {
				name = nm;
			}
			public String toString() {
				return name;
			}
		}
		protected DeclarationContext declarationContext;
		protected IToken lastSelectorToken = null;
		
		public CSSRule(TokenConfig tkConf) {
			tokenConfig = tkConf;
			// The stack starts at the top level so that text before any brace is read as
			// selectors.
			blocks.push(BlockType.STYLESHEET);
			
			atRule = new WordRule(new AtRuleDetector());
			atRule.addWord("@import", tkConf.AT_IMPORT);
			atRule.addWord("@media", tkConf.AT_MEDIA);
			atRule.addWord("@font-face", tkConf.AT_FONT_FACE);
		}
		
		/**
		 * Back to the state before any text: at the top level of a style sheet.
		 */
		protected void reset() {
			blocks.clear();
			blocks.push(BlockType.STYLESHEET);
			declarationContext = null;
			lastSelectorToken = null;
		}
		
		/**
		 * Reads up to, but not including, a terminal character or end of input, and gives back
		 * trailing whitespace so it is scanned as its own token.
		 */
		protected abstract static class CharTerminatedStringReader {
			public int read(ICharacterScanner scanner)
			{
				int charCount = 0;
				int ws = 0;
				IWhitespaceDetector detector = new BasicWhitespaceDetector();
				while (true)
				{
					int c = scanner.read();
					// The count includes the terminal character, which is unread below; a count of
					// 1 therefore means nothing was consumed.
					++charCount;
					
					if (detector.isWhitespace((char)c)) {
						++ws;
					} else if (ws > 0) {
						// reset ws
						ws = 0;
					}
					
					// End of input arrives as -1, which is checked before the cast to char.
					if ((c == -1) || isTerminalChar((char)c))
					{
						// We need to unread once for the terminal char that we have just read
						scanner.unread();
						
						// unread all the whitespace chars
						while (ws > 0) {
							scanner.unread();
							--ws;
							--charCount;
						}

						break;
					}
				}
				return charCount;
			}
			
			protected abstract boolean isTerminalChar(char c);
		}
		/**
		 * Inside a declaration block, a property or value ends at ':', ';' or '}'.
		 */
		protected CharTerminatedStringReader declarationPropValReader = 
			new CharTerminatedStringReader() {
				protected boolean isTerminalChar(char c) {
					if (c == ':' || c == ';' || c == '}')
						return true;
					else
						return false;
				}
		}; 
		protected CharTerminatedStringReader selectorReader = 
			new CharTerminatedStringReader() {
				protected boolean isTerminalChar(char c) {
					if (c == '{' || c == ';')
						return true;
					else
						return false;
				}
		}; 
		
		
		/**
		 * Reads the next CSS token from the scanner.
		 */
		public IToken evaluate(ICharacterScanner scanner) {
			int c = scanner.read();
			if (c == '{') {
				// The block type is chosen from the last selector or @-keyword, so "@media {"
				// opens a nested top-level block while any other selector opens a declaration
				// block.
				blocks.push(getBlockTypeFor(lastSelectorToken));
				lastSelectorToken = null;
				if (getCurrentBlockType() == BlockType.DECLARATION) {
					declarationContext = DeclarationContext.PROPERTY;
				}
				return tokenConfig.SYMBOL;
			} else if (c == '}') {
				// An unmatched '}' is ignored rather than popping an empty stack.
				if (!blocks.isEmpty())
					blocks.pop();
				return tokenConfig.SYMBOL;
			}
			
			scanner.unread();
			if (getCurrentBlockType() == BlockType.DECLARATION) {
				// read declaration
				c = scanner.read();
				if (c == ':') {
					// A colon switches to value coloring until the next ';' or a new block.
					declarationContext = DeclarationContext.VALUE;
					return tokenConfig.SYMBOL;
				} else if (c == ';') {
					declarationContext = DeclarationContext.PROPERTY;
					return tokenConfig.SYMBOL;
				}
				scanner.unread();

				int charCount = declarationPropValReader.read(scanner);
				// Only a count above 1 means at least one character was taken; otherwise UNDEFINED
				// is returned and the scanner moves on by one character.
				if (charCount > 1) {
				return (declarationContext == DeclarationContext.PROPERTY)
					? tokenConfig.DECLARATION_PROPERTY : tokenConfig.DECLARATION_VALUE;
				}
			} else {
				// check for @ keywords
				IToken tk = atRule.evaluate(scanner); 
				if (tk != Token.UNDEFINED) {
					// Recorded so the next '{' knows whether an @media block or a declaration
					// block is opening.
					lastSelectorToken = tk;
					return tk;
				}
				// read selector
				int charCount = selectorReader.read(scanner);
				if (charCount > 1) {
					if (lastSelectorToken != tokenConfig.AT_MEDIA)
						lastSelectorToken = tokenConfig.SELECTOR;
					return tokenConfig.SELECTOR;
				}
			}
			
			return Token.UNDEFINED;
		}
		
		protected BlockType getCurrentBlockType() {
			// Returns null when the stack is empty after extra closing braces; null then matches
			// neither branch in evaluate and text is read as a selector.
			return (blocks.isEmpty()) ? null : (BlockType) blocks.peek();
		}
		
		protected BlockType getBlockTypeFor (IToken aToken) {
			if (aToken == tokenConfig.AT_MEDIA)
				return BlockType.STYLESHEET;
			else
				return BlockType.DECLARATION;
		}
		
		protected BlockType getBlockTypeFor(String aSel) {
			if (aSel.equals("@media"))
				return BlockType.STYLESHEET;
			else
				return BlockType.DECLARATION;
		}
		
		protected class AtRuleDetector implements IWordDetector {
			public boolean isWordStart (char ch) {
				return (ch == '@');
			}
			
			public boolean isWordPart(char ch) {
				return Character.isLetter(ch) || Character.isDigit(ch)
				|| (ch == '_') || (ch == '-') || (ch == '\\');
			}
		}
	}
	
}
