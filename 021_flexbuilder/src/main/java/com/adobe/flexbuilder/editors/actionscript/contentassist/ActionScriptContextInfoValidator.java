/*
 * Tracks and bolds the parameter being typed inside a function-call tip. install records the
 * viewer, the tip and the offset where the call's arguments begin. updatePresentation reads the
 * text from there to the caret, counts its top-level commas with CommaScanner, and bolds the
 * matching parameter name in the tip's display string. isContextInformationValid keeps the tip
 * open only while the processor still offers an equal tip.
 */
package com.adobe.flexbuilder.editors.actionscript.contentassist;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.ContextInformation;
import com.adobe.flexbuilder.editors.common.EditorUtility;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationPresenter;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

public class ActionScriptContextInfoValidator
	implements IContextInformationValidator, IContextInformationPresenter
{	
	/**
	 * Counts commas at the outer level of a string and skips those inside an open bracket or
	 * quote. Only one pending closer is tracked, so an opener met while another is pending is
	 * ignored. Example: "a, f(b, c), d" gives 2.
	 */
	private class CommaScanner
	{
		private String fRange;

		// Note that this isn't totally sufficient for unicode
		public static final char UNBALANCED  = 65535;
		
		CommaScanner(String range)
		{
			fRange = range;
		}
		
		public int numberOfCommas()
		{
			char[] chars = fRange.toCharArray();
			char matchingChar = '\0';
			
			int matchCounter = 0;
			
			for (int i = 0; i < chars.length; i++)
			{
				switch (chars[i])
				{
					case ',':
						if (matchingChar == '\0')
							matchCounter++;
						break;
					case '(':
						if (matchingChar == '\0')
							matchingChar = ')';
						break;
					case ')':
					case ']':
					case '}':
						if (matchingChar == chars[i])
							matchingChar = '\0';
						break;
					case '[':
						if (matchingChar == '\0')
							matchingChar = ']';
						break;
					case '{':
						if (matchingChar == '\0')
							matchingChar = '}';
						break;
					case '\'':
					case '\"':
						if (matchingChar == '\0')
							matchingChar = chars[i];
						else if (matchingChar == chars[i])
							matchingChar = '\0';
						break;
					default:
						// Don't do anything.
						break;
				}
			}
			
			// Anything still open at the end, such as an unclosed quote or bracket, yields
			// UNBALANCED instead of a count.
			if (matchingChar == '\0')
				return matchCounter;
			else
				return UNBALANCED;
		}
	}
	
	protected IContextInformation fInfo;
	protected ITextViewer fViewer;
	protected int fOffset;
	protected IContentAssistProcessor fAssistant;
	
	public ActionScriptContextInfoValidator(IContentAssistProcessor assistant)
	{
		this.fAssistant = assistant;
	}
	
	/*
	 * @see IContextInformationValidator#install(IContextInformation, ITextViewer, int)
	 */
	public void install(IContextInformation info, ITextViewer viewer, int offset)
	{
		fViewer = viewer;
		fInfo = info;
		fOffset = offset;
		
		// The code model lookup runs while holding CMFactory's lock object. When it finds context
		// information, fOffset moves from the given offset to the start offset that information
		// reports.
		synchronized (CMFactory.getLockObject())
		{
			// Make sure we have an actual context start based on the info we've got
			ASOffsetInformation offInfo = EditorUtility.getOffsetInformation(viewer.getDocument(), offset);
			if (offInfo != null)
			{
				ContextInformation iface = offInfo.getContextInfo();
				if (iface != null)
					fOffset = iface.getStartOffset();
			}
		}
	}

	/*
	 * @see IContextInformationValidator#isContextInformationValid(int)
	 */
	public boolean isContextInformationValid(int offset)
	{
		// Make sure we haven't closed the context info yet
		IContextInformation[] info = fAssistant.computeContextInformation(fViewer, offset);
		// The tip stays valid only when the processor, asked again at the new offset, returns an
		// equal tip; a null or empty result ends it.
		if (info != null && info.length > 0)
		{
			for (int i = 0; i < info.length; i++)	
			{
				if (info[i].equals(fInfo))
					return true;
			}
		}
		else
			return false;		

		return false;
	}
	
	/*
	 * @see IContextInformationPresenter#updatePresentation(int, TextPresentation)
	 */
	public boolean updatePresentation(int offset, TextPresentation presentation)
	{
		if (fInfo != null)
		{
			StyleRange range = new StyleRange();
			
			range.fontStyle = SWT.BOLD;
			range.start = 0;
			range.length = fInfo.getInformationDisplayString().length(); 
			
			int pOpen = fInfo.getInformationDisplayString().indexOf('(');
			String[] params = getParamsFromFunctionString(fInfo.getInformationDisplayString());
			// This branch is reached only when the display string lacks a '(' ... ')' pair, since
			// empty parentheses still split into one empty name.
			if (params.length > 0)
			{
				// Skip to the open paren '('
				range.start = pOpen+1;
				range.length = params[0].length();
			}
			else
				return false;
			
			// If the document range can't be read, the first-parameter highlight set above is
			// kept.
			try
			{
				// At this point, params won't be null.
				String userText = fViewer.getDocument().get(fOffset, offset-fOffset);
				
				CommaScanner scanner = new CommaScanner(userText);
				int number = scanner.numberOfCommas();
				if (number == CommaScanner.UNBALANCED)
					return false;
				else if (number < params.length)
				{
					// Example: tip "foo(a,b,c)" and typed "x, y" give one comma, so curParam is 2.
					// The start moves from 4 past "a" and its comma to 6, bolding "b". Each name
					// is measured as split, spaces included.
					int curParam = number+1;
					
					// Advance the parameter selection start to the nth parameter
					for (int i = 1; i < curParam; i++)
						range.start += params[i-1].length() + 1;
					
					range.length = params[curParam-1].length();
				}
				else
				{
					// More arguments than parameters: highlight nothing
					range.start = 0;
					range.length = 0;
				}
			}
			catch (BadLocationException e)
			{
				// Ignored: the offset may fall outside the document while
				// the popup is still open.
			}
			
			presentation.clear();
			presentation.addStyleRange(range);
			
			return true;
		}
		
		return false;
	}
	
	protected String[] getParamsFromFunctionString(String funcStr)
	{
		String[] ret = new String[0];
        // Only the first '(' and the first ')' are used; a missing or reversed pair gives an empty
        // array.
        int pOpen = funcStr.indexOf('(');
        int pClose = funcStr.indexOf(')');
        if (pOpen != -1 && pClose != -1 && pClose > pOpen)
        {
        	String parenContent = funcStr.substring(pOpen+1, pClose);
        	ret = parenContent.split(",");
        }
		return ret;
	}

	protected boolean tooManyUserParams(int curOffset)
	{
		int numUser = 0;
		try
		{
			String userText = fViewer.getDocument().get(fOffset, curOffset-fOffset);
			String[] userParams = userText.split(",");
			numUser = userParams.length;
			// split drops trailing empty strings, so a trailing comma is counted here as one more
			// argument being started; for example "a," gives 2.
			if (userText.endsWith(","))
				numUser++;
			
			String[] infoParams = getParamsFromFunctionString(fInfo.getInformationDisplayString());
			if (numUser > infoParams.length)
				return true;
		}
		catch (BadLocationException e)
		{
		}
		return false;
	}

}
