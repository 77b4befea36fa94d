package com.adobe.flexide.as.core.color;

import org.apache.flex.compiler.constants.IASKeywordConstants;
import org.apache.flex.compiler.constants.INamespaceConstants;
import org.apache.flex.compiler.parsing.IASToken;
import org.apache.flex.compiler.parsing.IASTokenizer;
import com.adobe.flexbuilder.codemodel.scanner.ScannerFactory;
import com.adobe.flexide.editorcore.ColoringAndStylingPreferenceManager;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.color.ManagedRuleBasedScanner;
import com.adobe.flexide.editorcore.color.TextStyleSpec;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * A scanner that colors ActionScript using the tokens of the code model's
 * syntax coloring tokenizer.
 */
public class FastActionScriptScanner extends ManagedRuleBasedScanner {

	/**
	 * Token kinds and spans produced by the tokenizer for the current range; offsets are relative
	 * to the range start, and the array is null before setRange and after EOF is returned.
	 */
	private IASToken[] fTokens;
	/**
	 * Index of the token last returned; -1 means none yet, which the leading-whitespace check in
	 * nextToken compares against UNDEFINED.
	 */
	private int fTokenPos = -1;
	private IToken fKeywordToken;
	private HashMap<String, IToken> fSpecialKeywords; // map of special keywords
														// to their tokens
	private IToken fOperatorToken;
	private IToken fBraceToken;
	private IToken fIdentifierToken;
	private IToken fMetadata;
	private IToken fTraceToken;
	/**
	 * Tokens and the gaps between them alternate, so this flips on every real token and forces a
	 * WHITESPACE span for the gap before the next one.
	 */
	private boolean fInsertWS = false; // whether whitespace is returned next
	private boolean fIsMetadata = false;
	private IASTokenizer fTokenizer;
	private int fTokenLength;
	private boolean fColorNextMetadataToken;

	/**
	 * Returns the size of the most recently returned token.
	 *
	 * @return the length of the most recently returned token
	 */
	public int getTokenLength() {
		return fTokenLength;
	}

	/*
	 * @see org.eclipse.jface.text.rules.ITokenScanner#getTokenOffset()
	 */
	@Override
	public int getTokenOffset() {
		if (fTokenOffset != UNDEFINED) {
			// Token offsets are stored relative to the scanned range, so the range start is added
			// back to give a document offset.
			return fTokenOffset + fOffset;
		}
		return -1;
	}

	/**
	 * Returns the next token based in the current character position. If the
	 * character position is not specifically set it is based upon the result of
	 * an external tokenizer
	 */
	@Override
	public IToken nextToken() {

		fColumn = UNDEFINED;

		// no tokens scanned yet
		if (fTokens == null) {
			return Token.EOF;
		}

		// This is only true right after setRange, so text before the first token is reported once
		// as whitespace; with no tokens at all the whole range is whitespace.
		boolean noTokensAtAll = fTokenOffset == UNDEFINED
				&& fTokenLength == UNDEFINED && fTokenPos == UNDEFINED;
		if (noTokensAtAll) {
			int length = fRangeEnd - fOffset;
			if (fTokens.length > 0) {
				length = fTokens[0].getStart(); // start of first token
			}

			if (length > 0) // whitespace before the first token
			{
				fTokenOffset = 0;
				fTokenLength = length;

				return Token.WHITESPACE;
			}
		}

		// insert default whitespace
		if (fInsertWS && fTokenPos + 1 < fTokens.length) {
			IASToken lastToken = fTokens[fTokenPos];
			int end = lastToken.getEnd();
			fTokenOffset = end;
			fTokenLength = fTokens[fTokenPos + 1].getStart() - end;
			fInsertWS = false;
			return Token.WHITESPACE;
		}

		if (fColorNextMetadataToken) {
			try {
				// The bracket span begins right where the metadata name ended, and a zero-length
				// name yields a zero-length bracket span.
				fTokenOffset = fTokenOffset + fTokenLength;
				fTokenLength = (fTokenLength == 0) ? 0 : 1;
				return fBraceToken;
			} finally {
				fColorNextMetadataToken = false;
			}
		}

		// A multi-character METADATA token is split over three calls: the opening bracket, the
		// name, then the bracket that follows the name.
		if (fIsMetadata) {
			String mTok = fTokens[fTokenPos].getText();
			int index = mTok.lastIndexOf('(');
			// Offsets here mix positions within the token text with range offsets; for a token
			// starting at 0 with text "[Event(", s is 1, index is 6 and m is 6, giving the name
			// span 1..6.
			int paren1 = Math.max(mTok.lastIndexOf('['),
					fTokens[fTokenPos].getStart());
			int s = paren1 + 1; // the first char after the left bracket
			int m = fTokens[fTokenPos].getEnd(); // end of the metadata token
			if (index != -1) {

				// metadata name ends before the left paren
				m = s + index - 1;
				fColorNextMetadataToken = true;
			} else {
				int index2 = mTok.lastIndexOf(']');
				if (index2 != -1) {
					m = s + index2 - 1;
					fColorNextMetadataToken = true;
				}
			}
			fTokenOffset = s;
			// Clamped so a malformed tag never yields a negative length.
			fTokenLength = Math.max(m - s, 0);
			fIsMetadata = false;

			return fMetadata;
		}

		// Only reached after any pending whitespace and metadata parts are used up, so each real
		// token is taken exactly once.
		fTokenPos++;

		fIsMetadata = false;

		// Look for the next token as long as it's not the end
		if (fTokenPos < fTokens.length) {

			try {
				IASToken cToken = fTokens[fTokenPos];

				if (cToken == null) // EOS
				{
					return Token.EOF;
				}

				switch (cToken.getTokenKind()) {
				case OBJECT_LITERAL:
					if (cToken.getText().compareTo(IASKeywordConstants.NULL) == 0) {
						return fKeywordToken; // same as reserved word
					}
					return Token.UNDEFINED; // default
				case NUMBER_LITERAL:
					if (cToken.getText().compareTo(IASKeywordConstants.NA_N) == 0) {
						return fKeywordToken; // same as reserved word
					}
					return Token.UNDEFINED; // default
				case OPERATOR:
					return fOperatorToken;
				case MODIFIER:
				case KEYWORD:
					IToken result = fSpecialKeywords.get(cToken.getText());
					if (result != null) { // found a special keyword
						return result;
					}
					return fKeywordToken; // same as reserved word
				case IDENTIFIER:
					String text = cToken.getText();
					int length = text.length();
					// The length check skips the string comparison for most identifiers.
					if (length == 5 && text.equals("trace")) {
						return fTraceToken;
					}
					return fIdentifierToken;
				case NAMESPACE:
					if (INamespaceConstants.BUILTINS_SET.contains(fTokens[fTokenPos]
							.getText())) {
						return fKeywordToken; // same as reserved word
					}
					return fIdentifierToken; // default
				case PAREN_OPEN:
				case PAREN_CLOSE:
				case SCOPE_OPEN:
				case SCOPE_CLOSE:
				case BRACKET_OPEN:
				case BRACKET_CLOSE:
				case TYPED_COLLECTION_OPEN:
				case TYPED_COLLECTION_CLOSE:
					return fBraceToken;
				case METADATA:
					if (cToken.getText().length() > 1) {
						fIsMetadata = true;
						return fBraceToken;
					}
					return fBraceToken;
				case EOF:
					return Token.EOF;
				case XML_LITERAL:
					return fKeywordToken;
				case BOOLEAN_LITERAL:
					return fKeywordToken;
				case INCLUDE:
					// Only the keyword itself is colored, but the finally block below overwrites
					// this span with the full token span.
					fTokenOffset = fTokens[fTokenPos].getStart();
					fTokenLength = IASKeywordConstants.INCLUDE.length();
					return fKeywordToken;
				}

				return Token.UNDEFINED;
			} finally {
				// insert the next whitespace
				// this can potentially get wrong if the last token is empty or
				// consists only of whitespace because the first token in that
				// whitespace
				// will be skipped
				fInsertWS = !fInsertWS;

				// Sets the span for whatever was returned above; for metadata only the
				// one-character opening bracket is covered, and whitespace insertion is suppressed
				// so the name part comes next.
				if (fTokenPos < fTokens.length) {
					if (!fIsMetadata) {
						fTokenOffset = fTokens[fTokenPos].getStart();
						fTokenLength = fTokens[fTokenPos].getEnd()
								- fTokens[fTokenPos].getStart();
					} else {
						fTokenOffset = fTokens[fTokenPos].getStart();
						fTokenLength = 1;
						fInsertWS = false;
					}
				}
			}
		}
		if (fTokens != null && fTokens.length > 0) {
			// get the end of the last token
			int end = fTokens[fTokens.length - 1].getEnd();

			// anything left after the last token is returned as whitespace
			if (end < (fRangeEnd - fOffset)) {
				fTokenOffset = end;
				fTokenLength = (fRangeEnd - fOffset) - end;
				// Clearing the tokens makes the next call return EOF at once.
				fTokens = null;
				return Token.WHITESPACE;
			}
		}
		fTokens = null;
		return Token.EOF;
	}

	/*
	 * @see org.eclipse.jface.text.rules.ITokenScanner#setRange(IDocument, int,
	 * int)
	 */
	@Override
	public void setRange(IDocument document, int offset, int length) {
		// reset our internal state
		fTokenPos = -1;
		fTokens = null;
		fInsertWS = false;
		fTokenLength = UNDEFINED;
		fTokenOffset = UNDEFINED;

		try {
			// The tokenizer is created lazily on first use and reused for every later range.
			if (fTokenizer == null)
				fTokenizer = ScannerFactory.getSyntaxColoringScanner();
			// If the range cannot be read, fTokens stays null and nextToken returns EOF
			// immediately.
			fTokens = fTokenizer.getTokens(getTextRange(document, offset,
					length));
		} catch (BadLocationException e) {
		}
		// Called last so the base class records the document, offset and range end that nextToken
		// relies on.
		super.setRange(document, offset, length);
	}

	protected String getTextRange(IDocument document, int offset, int length)
			throws BadLocationException {
		return document.get(offset, length);
	}

	public FastActionScriptScanner(GraphicsManager graphicsManager) {
		super(graphicsManager);

		ColoringAndStylingPreferenceManager manager = ColoringAndStylingPreferenceManager
				.getManager();
		ActionScriptColoringAndStylingConfiguration config = (ActionScriptColoringAndStylingConfiguration) manager
				.getColoringAndStylingConfiguration("ActionScript");

		fMetadata = getToken(config
				.getTextStyleSpec("Metadata"));
		fKeywordToken = getToken(config
				.getTextStyleSpec("Reserved"));
		Map<String, TextStyleSpec> specialKeywordStyles = config
				.getSpecialKeywordStyles();

		// Each special keyword gets its own style token, and these are checked before the generic
		// reserved-word color.
		fSpecialKeywords = new HashMap<String, IToken>(specialKeywordStyles
				.keySet().size());
		Iterator<?> iter = specialKeywordStyles.keySet().iterator();
		while (iter.hasNext()) {
			String element = (String) iter.next();
			IToken token = getToken(specialKeywordStyles.get(element));
			fSpecialKeywords.put(element, token);
		}
		fTraceToken = getToken(config
				.getTextStyleSpec("trace"));
		fOperatorToken = getToken(config
				.getTextStyleSpec("Operator"));
		fBraceToken = getToken(config
				.getTextStyleSpec("Bracket/Brace"));
		fIdentifierToken = getToken(config
				.getTextStyleSpec("Default Text"));
	}
}
