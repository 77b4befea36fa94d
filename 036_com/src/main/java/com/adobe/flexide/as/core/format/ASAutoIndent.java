package com.adobe.flexide.as.core.format;

import org.apache.flex.compiler.constants.IASKeywordConstants;
import org.apache.flex.compiler.parsing.IASToken;
import org.apache.flex.compiler.parsing.IASToken.ASTokenKind;
import com.adobe.flexbuilder.codemodel.scanner.ScannerFactory;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;

import java.util.HashMap;
import java.util.Stack;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;

/**
 * Computes per-line indentation for ActionScript by scanning tokens and keeping a stack of open
 * blocks; each line's column comes from the top of that stack.
 */
public class ASAutoIndent extends BaseAutoIndent
{	
	// indent options, read from the preference store
	private boolean fIndentPackageContents;
	private boolean fAlignFunctionParameters;
	private boolean fIndentSwitchContents;

	/**
	 * The options are read once here. Later preference changes only take effect through the
	 * setters.
	 */
	public ASAutoIndent()
	{
		IPreferenceStore store = ASCorePlugin.getDefault().getPreferenceStore();
		fIndentPackageContents 		= store.getBoolean("indentPackageContents");
		fAlignFunctionParameters	= store.getBoolean("indentAlignFunctionParams");
		fIndentSwitchContents		= store.getBoolean("indentSwitchContents");
	}
	
	/**
	 * Reindents lines startLine..endLine using the whole document as context, with a base column
	 * of 0.
	 */
	public HashMap<Integer, ReindentInfo> buildIndentInfo(IFlexDocument doc, int startLine, int endLine) throws BadLocationException
	{
		return buildIndentInfo(doc, startLine, endLine, 0, doc.getLength(), 0);
	}
	
	/**
	 * Only text between startBoundary and endBoundary is scanned. Lines in range with no token get
	 * the contents column of the enclosing block, or baseColumn at top level. The map returned
	 * holds only lines in startLine..endLine.
	 */
	public HashMap<Integer, ReindentInfo> buildIndentInfo(IFlexDocument doc, int startLine, int endLine,
						int startBoundary, int endBoundary, int baseColumn) throws BadLocationException
	{
		long startTime = System.currentTimeMillis();
		if (fDoDebug)
		{
			Debug();
			Debug("****** enter ASAutoIndent.buildIndentInfo ******");
			Debug();		
		}
		
		int indentSize = FlexProjectCore.getDefault().getEffectiveIndentSize();
		IRegion lineInfo;
		
		// limit "end" to the end of the last line if necessary
		int endOfEndLine = this.getOffsetForEndOfLine(doc, doc.getLineOffset(endLine));
		// Scanning stops at the end of endLine, so tokens after it cannot move lines inside the
		// range.
		if (endOfEndLine < endBoundary)
			endBoundary = endOfEndLine;
		
		int startLineShift = 0;
		// Scanner line numbers count from the start of the scanned substring. This shift turns
		// them into document lines.
		if (startBoundary != 0)
			startLineShift = doc.getLineOfOffset(startBoundary);
		
		String str = doc.get(startBoundary, endBoundary - startBoundary);
		
		// The repairing scanner may add implicit tokens, such as closers for unbalanced braces.
		// These are handled separately below.
		IASToken[] tokens = ScannerFactory.getRepairingScanner().getTokens(str);
		
		// get rid of trailing implicit tokens
		tokens = removeTrailingImplicitTokens(tokens);

		if (fDoDebug)
			Debug("------- starting --------");
		
		if (fDoDebug)
			Debug("------- startLine = " + (startLine + 1) + ", endLine = " + (endLine + 1));
		if (fDoDebug)
			Debug("");
		
		// the lines to be reindented, keyed by line number
		HashMap<Integer, ReindentInfo> emitInfo = new HashMap<Integer, ReindentInfo>();
		
		// indentStack tracks information about the what block each token is in.  See the IndentStackItem
		// subclass for what we keep track of.
		Stack<IndentStackItem> indentStack = new Stack<IndentStackItem>();
		
		// curLine tracks the line number of the token that we're working on, necessary so
		// that we can tell when we're on a new line.
		// e4x tokens are not reformatted internally: the first line of the e4x span is indented
		// and the following lines of the span are shifted by the same amount.
		int curLine = startLineShift - 1; // curLine starts out being one less (in case the first token is on the start line)
		
		// itoken is index of the token we're processing
		for (int itoken= 0; itoken < tokens.length; itoken++)
		{
			if (fDoDebug)
				Debug("====> ", tokens[itoken], indentStack);
			
			IASToken curToken = tokens[itoken];
			ASTokenKind tokenKind = curToken.getTokenKind();
			
			// Implicit closers are skipped completely, so they never pop the stack or start a
			// line. Other implicit tokens still update the stack.
			if (curToken.isImplicit())
			{
				// implicit closing scopes and parens are ignored
				if (tokenKind == ASTokenKind.SCOPE_CLOSE || tokenKind == ASTokenKind.PAREN_CLOSE)
				{
					if (fDoDebug)
						Debug("Skipping implicit " + tokenKind);
					continue;
				}
				else if (fDoDebug)
					Debug("IMPLICIT: " + curToken);
			}
			
			// figure out the line that this token is on
			int tokenLine = -1;
			// Comment tokens take their line from their document offset instead of the scanner's
			// line number.
			if (tokenKind == ASTokenKind.COMMENT)
				tokenLine = doc.getLineOfOffset(startBoundary + curToken.getStart());
			else if (curToken.getLine() >= 0)
				tokenLine = curToken.getLine() + startLineShift;				
				
			// figure out the ending line for the current token
			int tokenEndLine = -1;
			if (curToken.getEnd() >= 0)
				tokenEndLine = doc.getLineOfOffset(startBoundary + curToken.getEnd());
			
			// grab top of the stack for parentColumn and contentsColumn
			int parentColumn = (indentStack.empty()) ? 0 : indentStack.peek().column;
			// At top level the contents column defaults to one indent step from column 0.
			int contentsColumn = (indentStack.empty()) ? indentSize : indentStack.peek().contentsColumn;
			
			// ** SPECIAL CASE FOR XML LITERALS
			if (tokenKind == ASTokenKind.XML_LITERAL)
			{
				if (fDoDebug)
					Debug("--- e4x --- start line = " + (tokenLine+1) + ", end line = " + (tokenEndLine+1));
				// An XML literal is not reformatted inside. Its first line is indented, and the
				// lines after it keep their position relative to that first line.
				if (startLine <= tokenLine && tokenLine <= endLine)
				{
					// do the first line if we need to
					if (tokenLine != curLine)
						emitToColumn(emitInfo, doc,tokenLine, contentsColumn, "emit first e4x line");
					
					// calculate what the shift is for this line
					int shift = getShiftForLine(emitInfo, tokenLine);
					
					// emit the rest of the token at the same shift as the first 
					for (int iline = tokenLine+1; iline <= Math.min(tokenEndLine, endLine); iline++) 
						emitShifted(emitInfo, doc, iline, shift, "emit shifted e4x");
				}				
				
				// track the current line as the "line" the e4x token ends on
				curLine = tokenEndLine;
			}
			else if ((!curToken.isImplicit() && tokenLine != curLine))
			{
				if (fDoDebug)
					Debug();
				if (fDoDebug)
					Debug("==== new line: " + (tokenLine + 1) + " ====  parentColumn =" + parentColumn 
							+ ", contentsColumn =" + contentsColumn);
				
				// entering a new line!  Decide what our column is and then output it.
				
				if (tokenLine > curLine+1)
				{
					//We skipped a line --- need to emit at least 1 extra
					for (int extra = curLine+1; extra < tokenLine; extra++) 
					{
						if (extra >= startLine && extra <= endLine)
						{
							int col = indentStack.empty() ? baseColumn : contentsColumn;
							emitToColumn(emitInfo, doc,extra, col, "emit (skipped)");
						}
					}
				}
				
				// by default, shiftRight == true (in which case line gets indented) but for ones like
				// CASE which are right at the margin, shiftRight == false (so 0 shift from contentsColumn)
				boolean shiftRight = true;
				
				int specificColumn = -1;	// default value to indicate not-set
				
				// *** HANDLE special cases / types of new lines *** 			
				if (tokenKind == ASTokenKind.COMMENT && curToken.getText().startsWith("/**"))
				{
					if (fDoDebug)
						Debug("--- asdoc --- start line = " + (tokenLine + 1) + ", end line = " + (tokenEndLine + 1));
					
					// asdocCol is our start for indents --- lines after the "/**" line are shifted right by 1 space
					int asdocCol = indentStack.isEmpty() ? baseColumn : contentsColumn;
					
					if (fDoDebug)
						Debug("asdoc: start asdocCol = " + asdocCol);
					
					for (int line = tokenLine; line <= tokenEndLine; line++) 
					{
						// the "/**" line itself is not shifted
						boolean shift1 = true;
						lineInfo = doc.getLineInformation(line);
						String lineText = doc.get(lineInfo.getOffset(), lineInfo.getLength());
						if (lineText.trim().startsWith("/**"))
							shift1 = false;
						
						if (fDoDebug)
							Debug("asdoc: line " + (line+1) + ", shift1 = " + shift1);					

						// A line outside the range keeps its indentation. The base column is taken
						// from it, so later in-range lines of the same comment stay consistent
						// with it.
						if (line >= startLine && line <= endLine)
						{
							int col = shift1 ? asdocCol + 1 : asdocCol;
							emitToColumn(emitInfo, doc,line, col, null);
						}
						else
						{
							// line not in range we're reformatting --- base asdocCol on
							// the current indentation of that line
							if (shift1)
							{
								// The 1 is subtracted because body lines are one column to the
								// right of the opener. For example, an existing " * text" at
								// column 5 gives asdocCol 4.
								asdocCol = doc.getStartColumnForLine(line) - 1;
								if (asdocCol < 0)	// paranoia
									asdocCol = 0;								
							}
							else
							{
								asdocCol = doc.getStartColumnForLine(line);
								if (fDoDebug)
									Debug("asdoc: at line " + (line+1) + " adjusting asdocCol to " + asdocCol);
							}
						}
					}
				}
				else
				{
					if (indentStack.isEmpty())
					{
						specificColumn = baseColumn;	// empty stack means we start at baseColumn
					}
					else if (tokenKind == ASTokenKind.SCOPE_CLOSE)
					{
						// The search stops at the first open paren or bracket. A close curly
						// inside an unclosed paren or bracket therefore gets no specific column.
						int curlyOpen = findPrecedingCurlyOpen(indentStack);
						if (curlyOpen > -1)
						{
							// now see if the one just before the curly is the block opener (function, if, while etc)
							if (curlyOpen > 0 && isBlockOpener(indentStack.get(curlyOpen-1).kind))
								specificColumn = indentStack.get(curlyOpen-1).column;
							else
								specificColumn = indentStack.get(curlyOpen).column;
						}
					}
					else if (tokenKind == ASTokenKind.PAREN_CLOSE || tokenKind == ASTokenKind.BRACKET_CLOSE)
					{
						// look for matching token and align to that one
						IASToken open = findMatchingOpen(tokens, itoken - 1, getOpener(tokenKind), tokenKind);
						if (open != null)
						{
							int line = open.getLine() + startLineShift;
							
							if (fDoDebug)
								Debug("paren/brace close - found matching open at line " + (line + 1));
							// The closer lines up with the line that holds the matching opener,
							// after any column change already recorded for that line.
							specificColumn = getAdjustedColumnForLine(doc,emitInfo, line);		
						}
						if (fDoDebug)
							Debug("paren/block close - specificColumn = " + specificColumn);
					}

					// See if we should shift this line right or not --- figure this based
					// on the top of the stack, as defined by the previous element.
					else if (tokenKind != ASTokenKind.SCOPE_OPEN && !isEmptyBlock(curToken) || indentStack.isEmpty())
					{
						// case/default, else and the while of a do-while line up with their parent
						if (tokenKind == ASTokenKind.KEYWORD)
						{
							String text = curToken.getText();
							if (IASKeywordConstants.CASE.equals(text) || IASKeywordConstants.DEFAULT.equals(text))
							{
								if (!indentStack.isEmpty() && indentStack.peek().kind == IndentStackKind.CASE)
								{
									if (fDoDebug)
										Debug("top of stack is CASE, this is CASE, so shiftRight = false");
									shiftRight = false;
								}
							}
							else if (IASKeywordConstants.ELSE.equals(text))
							{
								if (!indentStack.isEmpty() && (indentStack.peek().kind == IndentStackKind.IF
									|| indentStack.peek().kind == IndentStackKind.ELSE))
								{
									if (fDoDebug)
										Debug("top of stack is " + indentStack.peek() + ", shiftRight = false");
									shiftRight = false;
								}
							}
							else if (IASKeywordConstants.WHILE.equals(text) && !indentStack.isEmpty()
									&& indentStack.peek().kind == IndentStackKind.DO)
							{
								if (fDoDebug)
									Debug("top of stack is DO, shiftRight = false");
								shiftRight = false;
							}
						}
					}
					else 
					{
						// an opening curly (or empty block) lines up with the block opener on the stack				
						IndentStackKind peekKind = indentStack.peek().kind;
						if (peekKind == IndentStackKind.FUNCTION
							|| peekKind == IndentStackKind.PACKAGE
							|| peekKind == IndentStackKind.INTERFACE
							|| peekKind == IndentStackKind.CLASS
							|| peekKind == IndentStackKind.SWITCH
							|| peekKind == IndentStackKind.CASE
							|| peekKind == IndentStackKind.IF
							|| peekKind == IndentStackKind.ELSE
							|| peekKind == IndentStackKind.WHILE
							|| peekKind == IndentStackKind.DO
							|| peekKind == IndentStackKind.TRY
							|| peekKind == IndentStackKind.CATCH
							|| peekKind == IndentStackKind.FINALLY
							|| peekKind == IndentStackKind.WITH
							|| peekKind == IndentStackKind.FOR)
						{
							if (fDoDebug)
								Debug("blockopen with peek = " + indentStack.peek() + ", shiftRight = false");
							shiftRight = false;
						}	
					}

					if (tokenLine >= startLine && tokenLine <= endLine)
					{
						int col = 0;
						if (specificColumn >= 0)
							col = specificColumn;
						else
							col = shiftRight ? contentsColumn : parentColumn;
						
						emitToColumn(emitInfo, doc,tokenLine, col, null);
					}
					else
					{
						// A line outside the range is not changed. Its real indentation becomes
						// the contents column of the enclosing block, so later in-range lines
						// follow the existing code.
						if (!indentStack.empty() && shiftRight)
						{
							if (tokenLine >= 0) 
							{
								// get the effective indent and reset the contentsColumn
								int effectiveContentColumn = doc.getStartColumnForLine(tokenLine);
								IndentStackItem top = indentStack.pop();
								if (fDoDebug)
									Debug("@@@ changing stack top " + top + " contentsColumn to " + effectiveContentColumn);
								top.contentsColumn = effectiveContentColumn;
								indentStack.push(top);
							}
						}
					}
				}
				
				// track current line as the line we ended the token on
				curLine = tokenEndLine;
			}
			
			// This uses the column of the current line after any planned reindent, so items pushed
			// below record where the line will end up.
			int adjustedCol = getAdjustedColumnForLine(doc,emitInfo, curLine);
			
			// *** build stack ***
			// the shift rules in the new-line handling above depend on what is pushed here
			
			if (tokenKind == ASTokenKind.OPERATOR)
			{
				// are we at the top level?  if so, this is something like x = ...
				if (parenDepth(indentStack) == 0 && bracketDepth(indentStack) == 0 &&
					isStatementOperator(curToken.getText()))
					
				{
					// Declaration-level and case contexts do not get a STATEMENT entry, so those
					// operators have no effect.
					if (!indentStack.isEmpty()
						&& (indentStack.peek().kind == IndentStackKind.PACKAGE
						|| indentStack.peek().kind == IndentStackKind.CLASS
						|| indentStack.peek().kind == IndentStackKind.FUNCTION
						|| indentStack.peek().kind == IndentStackKind.INTERFACE
						|| indentStack.peek().kind == IndentStackKind.CASE))
					{
						if (fDoDebug)
							Debug("skipping operator, peek is " + indentStack.peek());
					}
					else if (!indentStack.isEmpty() && indentStack.peek().kind == IndentStackKind.STATEMENT)
					{
						// replace the STATEMENT on top of the stack, keeping its contentsColumn
						if (fDoDebug)
							Debug("pop statement" + indentStack.peek() + ", will replace with this");
						IndentStackItem pop = indentStack.pop();
						// The contents column is carried over so that a chain such as a = b + c
						// does not add one indent step per operator.
						indentStack.push(new IndentStackItem(IndentStackKind.STATEMENT, curToken, adjustedCol, pop.contentsColumn));
					}
					else
					{
						if (fDoDebug)
							Debug("push STATEMENT");
						indentStack.push(new IndentStackItem(IndentStackKind.STATEMENT, curToken, adjustedCol));							
					}
				}
			}
			else if (tokenKind == ASTokenKind.KEYWORD)
			{
				String text = curToken.getText();

				// *** handle if/else specially ***
				if (text.equals(IASKeywordConstants.IF))
				{
					// For "else if", ELSE is replaced by IF, so the chain stays at one level
					// instead of nesting.
					if (!indentStack.isEmpty() && indentStack.peek().kind == IndentStackKind.ELSE)
					{
						// pop the ELSE off the stack
						if (fDoDebug)
							Debug("pop ELSE, will replace with IF");
						indentStack.pop();
					}
					if (fDoDebug)
						Debug("push IF");
					indentStack.push(new IndentStackItem(IndentStackKind.IF, curToken, adjustedCol));
				}
				else if (text.equals(IASKeywordConstants.ELSE))
				{
					if (!indentStack.isEmpty() && indentStack.peek().kind == IndentStackKind.IF)
					{
						// pop the IF off the stack
						if (fDoDebug)
							Debug("pop IF, will replace with ELSE");
						indentStack.pop();
					}
					if (fDoDebug)
						Debug("push ELSE");
					indentStack.push(new IndentStackItem(IndentStackKind.ELSE, curToken, adjustedCol));
				}
				else if (text.equals(IASKeywordConstants.FOR))
				{
					if (fDoDebug)
						Debug("for - push FOR");
					indentStack.push(new IndentStackItem(IndentStackKind.FOR, curToken, adjustedCol));		
				}
				else if (text.equals(IASKeywordConstants.DO))
				{
					if (fDoDebug)
						Debug("do - push DO");
					indentStack.push(new IndentStackItem(IndentStackKind.DO, curToken, adjustedCol));
				}
				else if (text.equals(IASKeywordConstants.WHILE))
				{
					// The while of a do-while replaces DO, so the semicolon after it can remove it
					// as an implicit block.
					if (!indentStack.isEmpty() && indentStack.peek().kind == IndentStackKind.DO)
					{
						// pop the DO off the stack
						if (fDoDebug)
							Debug("pop DO, will replace with WHILE");
						indentStack.pop();
					}
					if (fDoDebug)
						Debug("while - push WHILE");
					indentStack.push(new IndentStackItem(IndentStackKind.WHILE, curToken, adjustedCol));		
				}
				// *** the "full block starts" like functions, classes, etc ***				
				else if (text.equals(IASKeywordConstants.FUNCTION))
				{
					if (fDoDebug)
						Debug("function, push FUNCTION");
					indentStack.push(new IndentStackItem(IndentStackKind.FUNCTION, curToken, adjustedCol));
				}
				else if (text.equals(IASKeywordConstants.PACKAGE))
				{
					if (fDoDebug)
						Debug("package, push PACKAGE");
					indentStack.push(new IndentStackItem(IndentStackKind.PACKAGE, curToken, adjustedCol));
				}
				else if (text.equals(IASKeywordConstants.INTERFACE))
				{
					if (fDoDebug)
						Debug("interface, push INTERFACE");
					indentStack.push(new IndentStackItem(IndentStackKind.INTERFACE, curToken, adjustedCol));
				}
				else if (text.equals(IASKeywordConstants.CLASS))
				{
					if (fDoDebug)
						Debug("class, push CLASS");
					indentStack.push(new IndentStackItem(IndentStackKind.CLASS, curToken, adjustedCol));
				}
				else if (text.equals(IASKeywordConstants.SWITCH))
				{
					if (fDoDebug)
						Debug("switch, push SWITCH");
					indentStack.push(new IndentStackItem(IndentStackKind.SWITCH, curToken, adjustedCol));
				}					
				else if (text.equals(IASKeywordConstants.CASE) || text.equals(IASKeywordConstants.DEFAULT))
				{
					// pop if top is a CASE too --- that'll handle case/case/case structure 
					// (but not with expressions on multiple lines)
					if (!indentStack.isEmpty() && indentStack.peek().kind == IndentStackKind.CASE)
					{
						if (fDoDebug)
							Debug("pop current CASE");
						indentStack.pop();
					}
					if (fDoDebug)
						Debug("push CASE (also for default)");
					indentStack.push(new IndentStackItem(IndentStackKind.CASE, curToken, adjustedCol));
				}
				else if (text.equals(IASKeywordConstants.BREAK))
				{
					// A break directly under a case closes that case, so the next case does not
					// inherit its contents column.
					if (!indentStack.isEmpty() && indentStack.peek().kind == IndentStackKind.CASE)
					{
						// pop to matching case
						if (fDoDebug)
							Debug("BREAK, pop current CASE");
						indentStack.pop();
					}
				}
				else if (text.equals(IASKeywordConstants.TRY))
				{
					if (fDoDebug)
						Debug("push TRY");
					indentStack.push(new IndentStackItem(IndentStackKind.TRY, curToken, adjustedCol));
				}
				else if (text.equals(IASKeywordConstants.CATCH))
				{
					if (fDoDebug)
						Debug("push CATCH");
					indentStack.push(new IndentStackItem(IndentStackKind.CATCH, curToken, adjustedCol));
				}
				else if (text.equals(IASKeywordConstants.FINALLY))
				{
					if (fDoDebug)
						Debug("push FINALLY");
					indentStack.push(new IndentStackItem(IndentStackKind.FINALLY, curToken, adjustedCol));
				}
				else if (text.equals(IASKeywordConstants.WITH))
				{
					if (fDoDebug)
						Debug("push WITH");
					indentStack.push(new IndentStackItem(IndentStackKind.WITH, curToken, adjustedCol));
				}

			}
			else if (tokenKind == ASTokenKind.IDENTIFIER)
			{
				// handle case of function parameters and indent align to them
				if (fAlignFunctionParameters && indentStack.size() >= 2
					&& indentStack.peek().kind == IndentStackKind.PAREN_OPEN
					&& indentStack.get(indentStack.size() - 2).kind == IndentStackKind.FUNCTION)
				{
					// skip type names (preceded by a colon) and parameters that aren't the
					// first one on their line
					if (!previousTokenIsColon(tokens, itoken) 
						&& !isPrecededByParametersOnSameLine(doc, tokens, itoken))
					{
						// align the paren contents with this parameter
						IndentStackItem parenItem = indentStack.pop();
						// Continuation lines of the parameter list line up with the first
						// parameter on a line, using its column after any planned reindent.
						parenItem.contentsColumn = getAdjustedColumnForOffset(doc,emitInfo, startBoundary + curToken.getStart());
						if (fDoDebug)
							Debug("IDENTIFIER is a function parameter, setting paren contentsColumn to "+ parenItem.contentsColumn);
						indentStack.push(parenItem);
					}
				}
			}
			else if (tokenKind == ASTokenKind.PAREN_OPEN)
			{
				if (fDoDebug)
					Debug("push PAREN_OPEN");
				indentStack.push(new IndentStackItem(IndentStackKind.PAREN_OPEN, curToken, adjustedCol));
			}
			
			else if (tokenKind == ASTokenKind.PAREN_CLOSE)
			{
				// pop top only if it is paren open as well
				if (!indentStack.empty() && indentStack.peek().kind == IndentStackKind.PAREN_OPEN)
				{
					if (fDoDebug)
						Debug("pop matching PAREN_OPEN");
					indentStack.pop();
				}
			}
			else if (tokenKind == ASTokenKind.BRACKET_OPEN)
			{
				if (fDoDebug)
					Debug("push BRACKET_OPEN");
				indentStack.push(new IndentStackItem(IndentStackKind.BRACKET_OPEN, curToken, adjustedCol));
			}
			
			else if (tokenKind == ASTokenKind.BRACKET_CLOSE)
			{
				// pop top only if it is BRACKET open as well
				if (!indentStack.empty() && indentStack.peek().kind == IndentStackKind.BRACKET_OPEN)
				{
					if (fDoDebug)
						Debug("pop matching BRACKET_OPEN");
					indentStack.pop();
				}
			}
			else if (tokenKind == ASTokenKind.SCOPE_OPEN)
			{
				if (fDoDebug)
					Debug("push CURLY_OPEN");			
				
				// && binds tighter than ||. The curly's contents stay at the curly's own column
				// when either the package preference or the switch preference is off.
				if (!fIndentPackageContents && !indentStack.isEmpty() && indentStack.peek().kind == IndentStackKind.PACKAGE
					|| ((!fIndentSwitchContents && !indentStack.isEmpty() && indentStack.peek().kind == IndentStackKind.SWITCH)))
				{
					// package and switch contents are not indented unless the preference says so
					indentStack.push(new IndentStackItem(IndentStackKind.CURLY_OPEN, curToken, adjustedCol, adjustedCol));
				}
				else if (!indentStack.empty() && isBlockOpener(indentStack.peek().kind))
				{
					// the contents of the curly block go at the contents column of the block opener
					indentStack.push(new IndentStackItem(IndentStackKind.CURLY_OPEN, curToken, adjustedCol, indentStack.peek().contentsColumn));
				}
				else
				{
					indentStack.push(new IndentStackItem(IndentStackKind.CURLY_OPEN, curToken, adjustedCol));
				}
			}
			else if (tokenKind == ASTokenKind.SCOPE_CLOSE)
			{
				// A close brace ends the open case before the stack is unwound to the switch's
				// curly.
				if (!indentStack.empty() && indentStack.peek().kind == IndentStackKind.CASE)
				{
					// pop to matching case
					if (fDoDebug)
						Debug("at close brace, pop CASE");
					indentStack.pop();
				}
				
				// Without a curly on the stack, a stray close brace leaves the stack unchanged
				// rather than emptying it.
				if (curlyBraceDepth(indentStack) > 0)
				{
					while (!indentStack.isEmpty())
					{
						IndentStackItem pop = indentStack.pop();
						if (fDoDebug)
							Debug("popping to open curly: pop " + pop);
						if (pop.kind == IndentStackKind.CURLY_OPEN)
							break;
					}
					
					cleanBlockOpenerAndImplicitBlocks(indentStack, tokens, itoken);
				}
			}
			else if (isEmptyBlock(curToken))
			{
				// an empty block closes its block opener just like a close curly
				cleanBlockOpenerAndImplicitBlocks(indentStack, tokens, itoken);				
			}
			else if (tokenKind == ASTokenKind.SEMICOLON)
			{
				// if the stack top is STATEMENT or FUNCTION then this ends it, so pop THAT off only.
				if (!indentStack.empty() && 
					(indentStack.peek().kind == IndentStackKind.STATEMENT
					|| indentStack.peek().kind == IndentStackKind.FUNCTION))
				{
					if (fDoDebug)
						Debug("pop " + indentStack.peek());
					indentStack.pop();
				}		
				
				// the semicolon may also end implicit blocks like a for/while/if without braces
				popImplicitBlocks(indentStack, tokens, itoken);

			}
			
		}	// end of going through tokens
		
		if (fDoDebug)
			Debug("******** end of tokens ", null, indentStack);
		
		// emit any remaining lines after the last token at the current contents column
		if (curLine < endLine)
		{
			for (int extra = curLine+1; extra <= endLine; extra++) 
			{
				if (extra >= startLine && extra <= endLine)
				{	
					int col = indentStack.isEmpty() ? baseColumn : indentStack.peek().contentsColumn;
					emitToColumn(emitInfo, doc,extra, col, "emit (post)");
				}
			}
		}
		
		long time = System.currentTimeMillis() - startTime;
		if (fDoDebug)
		{
			Debug();
			Debug("****** exit ASAutoIndent.buildIndentInfo (" + time + " ms) ******");
			Debug();
		}
		
		return emitInfo;
	}

	// pops the block opener on top of the stack after its block has closed, then any implicit blocks
	private void cleanBlockOpenerAndImplicitBlocks(Stack<IndentStackItem> indentStack, IASToken[] tokens, int itoken) {
		// an if/else stays on the stack when an else follows
		if (!indentStack.empty() && (indentStack.peek().kind == IndentStackKind.FUNCTION
			|| indentStack.peek().kind == IndentStackKind.PACKAGE
			|| indentStack.peek().kind == IndentStackKind.INTERFACE
			|| indentStack.peek().kind == IndentStackKind.CLASS
			|| indentStack.peek().kind == IndentStackKind.SWITCH
			|| indentStack.peek().kind == IndentStackKind.TRY
			|| indentStack.peek().kind == IndentStackKind.CATCH
			|| indentStack.peek().kind == IndentStackKind.FINALLY
			|| indentStack.peek().kind == IndentStackKind.WITH
			|| indentStack.peek().kind == IndentStackKind.FOR
			|| indentStack.peek().kind == IndentStackKind.WHILE
			|| ((indentStack.peek().kind == IndentStackKind.IF
			|| indentStack.peek().kind == IndentStackKind.ELSE)
				&& !nextTokenIsElse(tokens, itoken)))
			)
		{
			if (fDoDebug)
				Debug("close block -- pop " + indentStack.peek().kind);
			indentStack.pop();
			popImplicitBlocks(indentStack, tokens, itoken);
				
		}
	}

	/**
	 * Only the exact text "{}" counts. A block containing whitespace is not empty here.
	 */
	private boolean isEmptyBlock(IASToken curToken) {
		if (curToken.getTokenKind() == ASTokenKind.OBJECT_LITERAL
			&& "{}".equals(curToken.getText())) //$NON-NLS-1$
		{
			return true;
		}
		return false;
	}

	/**
	 * Trims implicit tokens from the end. The loop stops at index 0, so the first token is always
	 * kept, even if it is implicit.
	 */
	private IASToken[] removeTrailingImplicitTokens(IASToken[] tokens)
	{
		if (tokens.length == 0 || !tokens[tokens.length-1].isImplicit())
			return tokens;
		
		int lastToken = tokens.length-1;
		while (lastToken > 0 && tokens[lastToken].isImplicit())
			lastToken--;
		
		IASToken[] result = new IASToken[lastToken + 1];
		for (int i = 0; i <= lastToken; i++) 
			result[i] = tokens[i];
		
		return result;
	}

	/**
	 * Returns the stack index of the nearest CURLY_OPEN, or -1 if a paren or bracket is reached
	 * first or nothing is found.
	 */
	private int findPrecedingCurlyOpen(Stack<IndentStackItem> indentStack)
	{
		for (int i = indentStack.size() - 1; i >= 0; i--)
		{
			IndentStackItem item = indentStack.get(i);
			switch (item.kind)
			{
			case PAREN_OPEN:
			case BRACKET_OPEN:
				return -1;
			case CURLY_OPEN:
				return i;
			default:
				// keep looking
				break;
			}
		}
		return -1;	// not found
	}

	/**
	 * Treats every operator as a statement operator except ":" and ",", which appear in type
	 * annotations, object literals and argument lists.
	 */
	private boolean isStatementOperator(String text) {
		if (text == null)
			return false;
		if (text.equals(":"))
			return false;
		if (text.equals(","))
			return false;
		
		return true;
	}

	/**
	 * Counts every PAREN_OPEN on the stack, not just nested ones next to the top.
	 */
	private int parenDepth(Stack<IndentStackItem> indentStack)
	{
		int depth = 0;
		for (int i = 0; i < indentStack.size(); i++)
		{
			if (indentStack.get(i).kind == IndentStackKind.PAREN_OPEN)
				depth++;
		}
		return depth;
	}
	private int bracketDepth(Stack<IndentStackItem> indentStack)
	{
		int depth = 0;
		for (int i = 0; i < indentStack.size(); i++)
		{
			if (indentStack.get(i).kind == IndentStackKind.BRACKET_OPEN)
				depth++;
		}
		return depth;
	}
	private int curlyBraceDepth(Stack<IndentStackItem> indentStack) {
		int depth = 0;
		for (int i = 0; i < indentStack.size(); i++)
		{
			if (indentStack.get(i).kind == IndentStackKind.CURLY_OPEN)
				depth++;
		}
		return depth;
	}

	// pops implicit for/while/with blocks
	// AND pops an if/else that isn't followed by else
	private void popImplicitBlocks(Stack<IndentStackItem> indentStack, IASToken[] tokens, int itoken) {
		while (!indentStack.isEmpty()
			&& (indentStack.peek().kind == IndentStackKind.FOR
			|| indentStack.peek().kind == IndentStackKind.WHILE
			|| indentStack.peek().kind == IndentStackKind.WITH
			|| ((indentStack.peek().kind == IndentStackKind.ELSE
			|| indentStack.peek().kind == IndentStackKind.IF)
				&& !nextTokenIsElse(tokens, itoken)))
		) 
		{
			if (fDoDebug)
				Debug("cleaning after close block - pop " + indentStack.peek().kind);
			indentStack.pop();
		}
	}
		
	/**
	 * Comments between a block's end and an else do not stop the else from being detected.
	 */
	private boolean nextTokenIsElse(IASToken[] tokens, int idx) {
		// check if the next token, skipping comments, is an else
		int i = idx + 1;
		while (i < tokens.length && tokens[i].getTokenKind() == ASTokenKind.COMMENT)
			i++;
		
		if (i < tokens.length && tokens[i].getTokenKind() == ASTokenKind.KEYWORD
			&& IASKeywordConstants.ELSE.equals(tokens[i].getText()))
		{
			return true;
		}
		return false;
	}

	private boolean previousTokenIsColon(IASToken[] tokens, int idx) {
		// check if the previous token, skipping comments, is a colon
		int i = idx - 1;
		while (i > 0 && tokens[i].getTokenKind() == ASTokenKind.COMMENT)
			i--;
		if (i > 0 && tokens[i].getTokenKind() == ASTokenKind.COLON)
			return true;
		
		return false;
	}

	/**
	 * Returns true only if the nearest earlier parameter name, going back to the open paren, is on
	 * the same line as this one. Type names after a colon are not counted.
	 */
	private boolean isPrecededByParametersOnSameLine(IFlexDocument doc, IASToken[] tokens, int idx)
	throws BadLocationException {
		
		// return true IFF there were parameters BEFORE this on the same line

		int line = tokens[idx].getLine();
	
		int i = idx-1;
		while (i > 0)
		{
			IASToken token = tokens[i];
			
			if (token.getTokenKind() == ASTokenKind.COMMENT)
			{
				i--;
				continue;
			}
			if (token.getTokenKind() == ASTokenKind.PAREN_OPEN)
			{
				// reached the open paren without finding another parameter
				return false;
			}
			else if (token.getTokenKind() == ASTokenKind.IDENTIFIER)
			{
				if (previousTokenIsColon(tokens, i))
					i--;	// a type name, skip it
				else
				{
					int tokenLine = token.getLine();
					if (line == tokenLine)
						return true;
					else
						return false;
				}
			}	
			else
			{
				// continue
				i--;
			}
		}
		return false;
	}
		
	private ASTokenKind getOpener(ASTokenKind closer) {
		switch (closer)
		{
		case SCOPE_CLOSE:
			return ASTokenKind.SCOPE_OPEN;
		case PAREN_CLOSE:
			return ASTokenKind.PAREN_OPEN;
		case BRACKET_CLOSE:
		return ASTokenKind.BRACKET_OPEN;
		}
		return null;
	}

	/**
	 * Walks back from start and returns the opener that balances one closer. For example, in "( a
	 * ( b ) c )", starting at c: the ")" raises the count to 2, the inner "(" lowers it to 1, and
	 * the outer "(" lowers it to 0 and is returned.
	 */
	private IASToken findMatchingOpen(IASToken[] tokens,
			int start, ASTokenKind openToken, ASTokenKind closeToken) {
		// return the open token if found, null otherwise
		// walking backwards from the close, the counter drops on an open token and
		// rises on a close token; when it reaches zero the matching open is found

		int count = 1;
		
		for (int i = start; i >= 0; i--) 
		{
			IASToken.ASTokenKind kind = tokens[i].getTokenKind();
			
			if (kind == openToken)
				count--;
			else if (kind == closeToken)
				count++;
			else
				continue;	// don't check count on none open or closes
			
			if (count == 0)
				return tokens[i];
		}
		
		return null;
	}
	
	/**
	 * These are the kinds whose following curly belongs to them, so the close curly aligns to the
	 * keyword.
	 */
	private boolean isBlockOpener(IndentStackKind kind) {
		switch (kind)
		{
		case FUNCTION:
		case PACKAGE:
		case CLASS:
		case INTERFACE:
		case SWITCH:
		case CASE:
		case IF:
		case ELSE:
		case FOR:
		case WHILE:
		case DO:
		case TRY:
		case CATCH:
		case FINALLY:
		case WITH:
			return true;
		
		default:
			return false;
		}
	}

	/**
	 * Prints the message, the token if there is one, and the whole stack from bottom to top.
	 */
	private void Debug(String msg, IASToken curToken, Stack<IndentStackItem> indentStack)
	{
		if (!fDoDebug)
			return;
		
		StringBuilder sb = new StringBuilder(msg);
		if (curToken != null)
			sb.append(curToken.getTokenKind().toString() + " " + '"' + curToken.getText() + "\" " 
							+ "(" + curToken.getStart()
							+ "," + curToken.getEnd() + ") | "); 
		
		for (IndentStackItem item : indentStack)
		{
			sb.append(item.toString());
			sb.append(" ");
		}
		fConsoleStream.println(sb.toString());
	}

	/**
	 * One open construct. column is where it starts, and contentsColumn is where lines inside it
	 * go.
	 */
	private class IndentStackItem
	{
		IndentStackKind kind;
		IASToken token;
		int column;					// declared column plus any adjustments made -- NOT INCLUDING indentSize inc
		int contentsColumn;			// indent level for the "contents" of a block
		
		IndentStackItem(IndentStackKind kind, IASToken token, int column)
		{
			// By default the contents are one indent step in. For example, column 4 with indent
			// size 4 gives contentsColumn 8.
			this(kind, token, column, column + FlexProjectCore.getDefault().getEffectiveIndentSize());
		}

		IndentStackItem(IndentStackKind kind, IASToken token, int column, int contentsColumn)
		{
			this.kind = kind;
			this.token = token;
			this.column = column;
			this.contentsColumn = contentsColumn;
		}
		
		public String toString()
		{
			return "[" + kind + "|" + (token.getLine() + 1) + "," + column + "/" + contentsColumn + "|\"" + token.getText() + "\"" + "]";
		}
	}
	
	private enum IndentStackKind
	{
		PAREN_OPEN, CURLY_OPEN, BRACKET_OPEN,
		FUNCTION, PACKAGE, CLASS, INTERFACE, 
		SWITCH, CASE, IF, ELSE, FOR, WHILE, DO, TRY, CATCH, FINALLY, WITH,
		STATEMENT
	}
	
	/**
	 * These setters override the values read from the preference store in the constructor.
	 */
	public void setIndentPackageContents(boolean indentPackageContents)
	{
		fIndentPackageContents = indentPackageContents;			
	}
	public void setAlignFunctionParameters(boolean alignFunctionParameters)
	{
		fAlignFunctionParameters = alignFunctionParameters;	
	}
	public void setIndentSwitchContents(boolean indentSwitchContents)
	{
		fIndentSwitchContents = indentSwitchContents;
	}
	
}
