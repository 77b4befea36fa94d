/*
 * Finds how far an expression's text range must grow so that its brackets pair up. init tallies
 * openers minus closers of braces, parentheses and brackets in the expression text into three
 * fields. balanceStartOffset then walks tokens backward toward a top node, taking openers, and
 * balanceEndOffset walks forward to a bottom edge, taking closers, until the tallies settle. The
 * tallies are never reset, so each instance serves a single balance call.
 */
package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import org.apache.flex.compiler.parsing.IASToken;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import com.adobe.flexbuilder.as.editor.quickassist.providers.QuickAssistUtil;
import com.adobe.flexbuilder.codemodel.scanner.ScannerFactory;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Widens the offsets of an expression so that braces, parentheses and
 * brackets opened or closed inside it stay balanced.
 */
public class Balancer 
{
	/**
	 * Net count of openers minus closers: negative means unmatched closers, positive means
	 * unmatched openers.
	 */
	private int parens = 0;
	private int braces = 0;
	private int brackets = 0;

	private void init(String nodeText) 
	{
		// Each opener adds one and each closer subtracts one, so "a) > (b" leaves parens at zero
		// while "a) > b" leaves it at -1.
		IASToken[] tokens = ScannerFactory.getScanner().getTokens(nodeText);
		for(int i = 0; i < tokens.length; i++)
		{
			IASToken token = tokens[i];
			switch(token.getTokenKind())
			{
			case SCOPE_OPEN:
				braces++;
				break;
			case SCOPE_CLOSE:
				braces--;
				break;
			case PAREN_OPEN:
				parens++;
				break;
			case PAREN_CLOSE:
				parens--;
				break;
			case BRACKET_OPEN:
				brackets++;
				break;
			case BRACKET_CLOSE:
				brackets--;
				break;
			default:
				break;
			}
		}				
	}

	public int balanceStartOffset(IDocument document, IExpressionNode conditionalNode, IASNode topNode) 
	{
		IASNode parentNode = conditionalNode.getParent();
		int conditionalEnd = QuickAssistUtil.findNodeEnd(document, conditionalNode, conditionalNode.getEnd(), parentNode);
		int conditionalStart = QuickAssistUtil.findOperatorStart(conditionalNode, conditionalNode.getStart());		
		
		try 
		{
			String text = document.get(conditionalStart, conditionalEnd-conditionalStart);
			init(text);
			// The scan covers the text from the top node's start up to the expression, and token
			// offsets are relative to that text, hence the later addition of the top node's start.
			text = document.get(topNode.getStart(), conditionalStart-topNode.getStart());
			IASToken[] tokens = ScannerFactory.getScanner().getTokens(text);
			int index = 0;
			// Walking backward, each opener met while any tally is negative moves index to that
			// opener's start; e.g. with parens at -1 and text "foo((a", the last '(' at offset 4
			// gives index 4 and a result of the top start plus 4.
			for(int i = tokens.length - 1; i >= 0; i--)
			{
				if (braces < 0 || parens < 0 || brackets < 0) 
				{
					IASToken token = tokens[i];
					switch(token.getTokenKind())
					{
					case SCOPE_OPEN:
						index = token.getStart();
						braces++;
						break;
					case PAREN_OPEN:
						index = token.getStart();
						parens++;
						break;
					case BRACKET_OPEN:
						index = token.getStart();
						brackets++;
						break;
					default:
						break;
					}
				}
			}
			// An index left at zero returns the expression's own operator-aware start.
			if (index == 0) 
			{
				return conditionalStart;
			}
			index += topNode.getStart();
			return index;
		} 
		catch (BadLocationException e) 
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			return conditionalStart;
		}
	}

	public int balanceEndOffset(IDocument document, IExpressionNode nodeToBalance, IASNode conditionalNode) 
	{
		IASNode parentNode = nodeToBalance.getParent();
		int conditionalStart = QuickAssistUtil.findNodeStart(document, nodeToBalance, nodeToBalance.getStart(), parentNode);
		int conditionalEnd = QuickAssistUtil.findOperatorEnd(nodeToBalance, nodeToBalance.getEnd());
	
		int bottomEdge = QuickAssistUtil.findNodeEnd(document, conditionalNode, conditionalNode.getEnd(), conditionalNode.getParent());
		
		try 
		{
			String text = document.get(conditionalStart, conditionalEnd-conditionalStart);
			init(text);
			text = document.get(conditionalEnd, bottomEdge-conditionalEnd);
			IASToken[] tokens = ScannerFactory.getScanner().getTokens(text);
			int index =0;
			// Mirrors the backward walk: while any tally is positive, each closer moves index to
			// its end, which is relative to conditionalEnd.
			for(int i = 0; i < tokens.length; i++)
			{
				if (braces > 0 || parens > 0 || brackets > 0) 
				{
					IASToken token = tokens[i];
					switch(token.getTokenKind())
					{
					case SCOPE_CLOSE:
						index = token.getEnd();
						braces--;
						break;
					case PAREN_CLOSE:
						index = token.getEnd();
						parens--;
						break;
					case BRACKET_CLOSE:
						index = token.getEnd();
						brackets--;
						break;
					default:
						break;
					}
				}
			}
			if (index == 0) 
			{
				return conditionalEnd;
			}
			index += conditionalEnd;
			return index;
		} 
		catch (BadLocationException e) 
		{		
			GlobalLog.log(e.getLocalizedMessage(), e);
			return conditionalEnd;
		}
	}
}
