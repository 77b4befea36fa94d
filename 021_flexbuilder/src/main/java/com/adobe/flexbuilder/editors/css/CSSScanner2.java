package com.adobe.flexbuilder.editors.css;

import com.adobe.flexide.editorcore.color.BasicWhitespaceDetector;
import com.adobe.flexbuilder.editors.common.color.ColorConfig;
import com.adobe.flexide.editorcore.color.ManagedRuleBasedScanner;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import java.util.ArrayList;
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
 * Rule-based scanner for CSS code: whitespace is tried first, then a single stateful CSSRule that
 * tracks nested blocks and colors selectors, at-rules, property names and property values
 * differently.
 */
public class CSSScanner2 extends ManagedRuleBasedScanner {

  /**
   * The rule that parses CSS tokens.
   */
  protected CSSRule cssRule;
  
  public CSSScanner2(GraphicsManager graphicsManager){
    super(graphicsManager);

    // Rule order matters: the whitespace rule runs before CSSRule, so CSSRule never sees a token
    // that starts with whitespace.
    ArrayList rules = new ArrayList();
    
    rules.add(new WhitespaceRule(new BasicWhitespaceDetector()));

    ColorConfig colorConfig = ColorConfig.getInstance();
    
    CSSRule.TokenConfig cssTokenConfig = new CSSRule.TokenConfig();
    cssTokenConfig.SYMBOL = getToken( colorConfig.getTextStyle(ICSSColorConstants.ID_SYMBOL) );
    cssTokenConfig.DECLARATION_PROPERTY = getToken( colorConfig.getTextStyle(ICSSColorConstants.ID_PROPNAME) );
    cssTokenConfig.DECLARATION_VALUE = getToken( colorConfig.getTextStyle(ICSSColorConstants.ID_PROPVALUE) );
    cssTokenConfig.AT_KEYWORD = getToken( colorConfig.getTextStyle(ICSSColorConstants.ID_KEYWORD) );
    cssTokenConfig.AT_FONT_FACE = getToken( colorConfig.getTextStyle(ICSSColorConstants.ID_FONTFACE) );
    cssTokenConfig.AT_IMPORT = getToken( colorConfig.getTextStyle(ICSSColorConstants.ID_IMPORT) );
    cssTokenConfig.AT_MEDIA = getToken( colorConfig.getTextStyle(ICSSColorConstants.ID_MEDIA) );
    cssTokenConfig.SELECTOR = getToken( colorConfig.getTextStyle(ICSSColorConstants.ID_SELECTOR) );
    
    // One CSSRule instance holds the block stack and declaration context for the whole scanner, so
    // its state carries over from one evaluate() call to the next.
    cssRule = new CSSRule( cssTokenConfig );
    
    rules.add( cssRule ); 

    setRules( (IRule[]) rules.toArray( new IRule[rules.size()] ) );
  }

  /** The document, its modification stamp and the end of the range that were scanned last. */
  private IDocument fLastDocument;
  private long fLastStamp;
  private int fLastEnd;

  /**
   * The rule's nesting state at the start of the range is rebuilt from the CSS before it, back to
   * the start of its style sheet, since a range is not always scanned right after the text before
   * it (an edited region is scanned again on its own). A range after the last one of the
   * unchanged document goes on from the state that one left.
   */
  public void setRange( IDocument document, int offset, int length ){
    long stamp = document instanceof IDocumentExtension4 ? ((IDocumentExtension4) document).getModificationStamp() : IDocumentExtension4.UNKNOWN_MODIFICATION_STAMP;
    int from = document == fLastDocument && stamp == fLastStamp && stamp != IDocumentExtension4.UNKNOWN_MODIFICATION_STAMP && fLastEnd < offset ? fLastEnd : 0;
    if (from == 0)
      cssRule.reset();
    try {
      ITypedRegion[] before = document.computePartitioning(from, offset - from);
      for (int i = 0; i < before.length; i++) {
        String type = before[i].getType();
        if (type.equals("cs")) {
          int start = Math.max(before[i].getOffset(), from);
          super.setRange(document, start, Math.min(before[i].getOffset() + before[i].getLength(), offset) - start);
          while (!nextToken().isEOF())
            ;
        }
        // any text but CSS, comments and strings ends the style sheet (e.g. its Style tag)
        else if (!type.equals("css") && !type.equals("csml")) {
          cssRule.reset();
        }
      }
    } catch (BadLocationException e) {
      // the range is scanned from the state of a new style sheet
    }
    super.setRange(document, offset, length);
    fLastDocument = document;
    fLastStamp = stamp;
    fLastEnd = offset + length;
  }

  /**
   * An implementation of IRule which parses CSS tokens.
   * Tokens produced:
   * SYMBOL { } ; :
   * AT_IMPORT, AT_MEDIA, AT_FONT_FACE
   * SELECTOR
   * DECLARATION_PROPERTY
   * DECLARATION_VALUE
   */
  protected static class CSSRule implements IRule {
    
    /**
     * Holds the token for each CSS token type.
     */
    public static class TokenConfig {
      public IToken SYMBOL;
      public IToken DECLARATION_PROPERTY;
      public IToken DECLARATION_VALUE;
      public IToken AT_KEYWORD;
      public IToken AT_IMPORT;
      public IToken AT_MEDIA;
      public IToken AT_FONT_FACE;
      public IToken SELECTOR;
    }
    
    /**
     * Type of block currently being parsed
     */
    protected static class BlockType {
      public static final BlockType STYLESHEET = new BlockType("STYLESHEET");
      public static final BlockType DECLARATION = new BlockType("DECLARATION");
      private String name;                  
      private BlockType(String name) {
        this.name = name;
      }
      public String toString(){
        return name;
      }
    };

    /**
     * Describes the current type of string (property name or property value) being parsed 
     * within a Declaration block.
     */
    protected static class DeclarationContext {
      /**
       * Set to PROPERTY on each '{' that opens a declaration block and on each ';', and to VALUE
       * on each ':'.
       */
      private static final DeclarationContext PROPERTY = new DeclarationContext("PROPERTY");
      private static final DeclarationContext VALUE = new DeclarationContext("VALUE");
      private String name;                  
      private DeclarationContext(String name) {
        this.name = name;
      }                                   
      public String toString(){
        return name;
      }
    };
    
    protected TokenConfig tokenConfig;
    protected WordRule atRule;
    protected Stack blocks = new Stack();
    protected DeclarationContext declarationContext; 
    protected IToken lastSelectorToken = null;
    
    /**
     * Reader that reads characters from the scanner until one of ':', ';' or '}' occurs.
     */
    protected CharTerminatedStringReader declarationPropValReader = new CharTerminatedStringReader() {
      protected boolean isTerminalChar(char ch){
        switch (ch) {
          case ':':
          case ';':
          case '}':
            return true;
          default:
            return false;
        }
      }
    };  //end declarationPropVal

    /**
     * Reader that reads characters from the scanner until one of '{' or ';' occurs.
     */
    protected CharTerminatedStringReader selectorReader = new CharTerminatedStringReader() {
      // Unlike the declaration reader, '}' is not terminal here, so a selector run can continue
      // past a closing brace.
      protected boolean isTerminalChar(char ch){      
        switch (ch) {
          case '{': // begin Declaration block
          case ';': // previous line was not a Selection
            return true;
          default:
            return false;
        }
      }
    };  //end selectorReader
    
    /**
     * Creates a new CSSRule. Configures the word rule that matches at-rules.
     */
    public CSSRule( TokenConfig tokenConfig){
      this.tokenConfig = tokenConfig;
      
      // Initialize the blocks stack
      blocks.push(BlockType.STYLESHEET); 
      
      // Only these three at-words get their own tokens; other at-words come back from the WordRule
      // as its default token, which here is Token.UNDEFINED, so evaluate() then falls through to
      // the selector reader.
      atRule = new WordRule(new AtRuleDetector());
      atRule.addWord("@import", tokenConfig.AT_IMPORT);
      atRule.addWord("@media", tokenConfig.AT_MEDIA);
      atRule.addWord("@font-face", tokenConfig.AT_FONT_FACE);
      
    }
    
    /**
     * Back to the state before any text: at the top level of a style sheet.
     */
    protected void reset(){
      blocks.clear();
      blocks.push(BlockType.STYLESHEET);
      declarationContext = null;
      lastSelectorToken = null;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.text.rules.IRule#evaluate(org.eclipse.jface.text.rules.ICharacterScanner)
     */
    public IToken evaluate( ICharacterScanner scanner ){
      // '{' and '}' are symbols in every block type, so they are checked before any context test.
      char ch = (char)scanner.read();          

      // SYMBOL token for '{' and '}'; these are functional indicating new or end
      // of new block (Stylesheet block or declaration block) and are colored in 
      // all block types
      if( ch == '{'){
        // Push a new BlockType on the stack corresponding to current selector, decide
        // what block type based on last selector token
        blocks.push( getBlockTypeFor(lastSelectorToken) );
        lastSelectorToken = null;
        // Initialize the declaration context for a new Declaration block
        if (getCurrentBlockType() == BlockType.DECLARATION) {
          declarationContext = DeclarationContext.PROPERTY; 
        }
        // Always return SYMBOL token
        return tokenConfig.SYMBOL; 
      } else if( ch == '}'){
        // The guard keeps an unbalanced '}' from throwing EmptyStackException; after the initial
        // STYLESHEET entry is popped, getCurrentBlockType() returns null and scanning continues on
        // the stylesheet branch.
        if( !blocks.isEmpty() ) {
          blocks.pop();
        }
        return tokenConfig.SYMBOL; 
      }

      // Put the character back into the stream
      scanner.unread();
      
      /* Determine context based on level of declaration (stylesheet 
       * or declaration block) 
       */
      
      if (getCurrentBlockType() == BlockType.DECLARATION) {
        // COLORING DECLARATION BLOCK: property name (before :), property value (after :) tokens
        // Check for declaration property/value transitions 
        ch = ((char)scanner.read());
        // ':' and ';' switch property/value context and are returned as one-character SYMBOL
        // tokens.
        if (ch == ':') {
          declarationContext = DeclarationContext.VALUE;
          return tokenConfig.SYMBOL;
        } else if (ch == ';') {
          declarationContext = DeclarationContext.PROPERTY;
          return tokenConfig.SYMBOL;
        } else {
          // have to unread the current character
          scanner.unread();
          // If the reader matched at least one relevant character 
          // (anything but : ; }), decide whether declaration is a property or value
          // and return corresponding token type
          int charRead = declarationPropValReader.read(scanner);
          // The count includes the terminating character, so a count of 1 means nothing was read
          // before a terminator; the reader has already unread that character, and UNDEFINED is
          // returned so the scanner handles it.
          if ( charRead > 1 ) { 
            return declarationContext == DeclarationContext.PROPERTY ? 
                    tokenConfig.DECLARATION_PROPERTY : tokenConfig.DECLARATION_VALUE;
          }        
        }
      } else {
        // COLORING STYLESHEET BLOCK: only AT_KEYWORD and SELECTOR tokens
        IToken result = atRule.evaluate( scanner );
        // An at-rule is recorded as the last selector token, so "@media ... {" pushes a STYLESHEET
        // block rather than a DECLARATION block.
        if ( result != Token.UNDEFINED ) {
          // lastSelectorToken should be AT_RULE
          lastSelectorToken = result;
          return result;
        }
        
        // SELECTOR token is a little different. They exist until there is a change of state
        // which would be only the Selector tag found or if a switch to Declaration block found

        // If the reader matched at least one relevant character 
        // (anything but { or ;), we'll say its a selection
        int charRead = selectorReader.read(scanner);   
        // As above, a count of 1 means a bare '{' or ';', which is left for the next call.
        if ( charRead > 1 ) { 
          // The media query after @media keeps AT_MEDIA as the last selector token
          if ( lastSelectorToken != tokenConfig.AT_MEDIA )
            lastSelectorToken = tokenConfig.SELECTOR;
          return tokenConfig.SELECTOR;
        }        
      }
      
      // Didn't match anything, so the scanner should handle this sequence
      return Token.UNDEFINED;
    } //end evaluate()
    
    /** 
     * Returns the current block type based on the values in the blocks stack.
     */
    protected BlockType getCurrentBlockType() {
      // Returns null once the stack is empty, which the callers treat as the stylesheet branch.
      return blocks.isEmpty() ? null : (BlockType) blocks.peek();
    }
    
    /* Decides the new block type based on the type of token that demarcates it.
     * Currently, only @media indicates new Stylesheet block, all others are
     * Declaration blocks
     */
    protected BlockType getBlockTypeFor(IToken selectorToken) {
      // Identity comparison: this depends on AT_MEDIA being the same token instance that the
      // WordRule returned.
      if (selectorToken == tokenConfig.AT_MEDIA) {
        return BlockType.STYLESHEET;
      } else {
        return BlockType.DECLARATION;
      }
    } //getBlockTypeFor
    
    /* Version of getBlockTypeFor(IToken) that returns based on string representation
     * of the selector token  
     */
    protected BlockType getBlockTypeFor(String selectorString) {
      if (selectorString.equals("@media")) {
        return BlockType.STYLESHEET;
      } else {
        return BlockType.DECLARATION;
      }
    } //getBlockTypeFor
    
    /**
     * Word detector for at-rules: they begin with '@' and are followed by letters,
     * digits, '_', '-' or backslash.
     */
    protected class AtRuleDetector implements IWordDetector {
      public boolean isWordStart(char c) {
        if (c == '@') {
          return true;
        }
        return false;
      }

      public boolean isWordPart(char c) {
        if( Character.isLetter(c) || Character.isDigit(c) || c == '_' || c == '-' || c == '\\'){
          return true;
        }           
        return false;
      }    
    } 
    
    /**
     * Base class for reading character sequences from the passed in scanner and terminting
     * on a certain character set.
     */
    protected abstract static class CharTerminatedStringReader {

      /**
       * Returns how many characters were consumed, including one terminator or EOF that is then
       * unread, minus any trailing whitespace that is also unread. Example: for "a b  {" there are
       * 6 reads and 2 trailing spaces, so 4 is returned and the scanner sits after "a b".
       */
      public int read(ICharacterScanner scanner) {
        int charCount = 0;
        int trailingWS = 0;
        IWhitespaceDetector wsDetector = new BasicWhitespaceDetector();
        
        int ch;
        do {
          ch = scanner.read();
          charCount++;
          // keep track of consecutive white spaces between matches
          if( wsDetector.isWhitespace((char) ch)) { // starting ws
            trailingWS++;
          } else if( trailingWS > 0) { // ws continues
            trailingWS = 0;
          } 
        } while ( (ch != ICharacterScanner.EOF) && !isTerminalChar((char)ch) );

        // The last char read here is an non-matching one, so unread() it back into stream
        scanner.unread();

        // we need to move back a couple characters (minus one because of 
        // backtracking from non-matching next character
        while( trailingWS > 0 ){
          scanner.unread();            
          trailingWS--;
          charCount--;
        }
        return charCount;
      }
      
      /**
       * Subclasses check the character against a set of terminal chars
       * and return true if the character is in the set. 
       */
      protected abstract boolean isTerminalChar(char c);
    }
  } //end CSSRule

}
