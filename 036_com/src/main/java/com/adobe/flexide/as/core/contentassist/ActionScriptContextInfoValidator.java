package com.adobe.flexide.as.core.contentassist;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.ContextInformation;
import com.adobe.flexide.as.core.IASDataProvider;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationPresenter;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

public class ActionScriptContextInfoValidator implements
		IContextInformationValidator, IContextInformationPresenter {

	protected IContextInformation fInfo;
	protected ITextViewer fViewer;
	protected int fOffset;
	protected IContentAssistProcessor fAssistant;

	/**
	 * Only the outermost open bracket or quote is tracked. Openers inside it are ignored, and the
	 * first matching closer ends the scope.
	 */
	private class CommaScanner
	{
		private String fRange;
		/**
		 * 0xffff (65535) is returned as an int, so a real comma count is unlikely to collide with
		 * it.
		 */
		public static final char UNBALANCED = 0xffff;
		
		CommaScanner(String iRange)
		{
			fRange = iRange;
		}
		
		/**
		 * Scans the range specified in the ctor to figure out the number of commas in it.
		 * @return the number of commas, or UNBALANCED if we find something unbalanced.
		 */
		public int numberOfCommas()
		{
			char[] chars = fRange.toCharArray();
			char match = 0;
			int commas = 0;
			for (int i = 0; i < chars.length; i++)
			{
				switch(chars[i])
				{
				case '(':	//$NON-NLS-1$
					{
						if (match == 0)
						{
							match = ')';	//$NON-NLS-1$
						}
					}
					break;
				case ')':	//$NON-NLS-1$
				case ']':	//$NON-NLS-1$
				case '}':	//$NON-NLS-1$
					{
						if (match == chars[i])
						{
							match = 0;
						}
					}
					break;
				case '[':	//$NON-NLS-1$
					{
						if (match == 0)
						{
							match = ']'; //$NON-NLS-1$
						}
					}
					break;
				case '{':	//$NON-NLS-1$
					{
						if (match == 0)
						{
							match = '}';	//$NON-NLS-1$
						}
					}
					break;
				case ',':	//$NON-NLS-1$
					{
						if (match == 0) //Make sure we're not in a scope with this comma.
						{
							++commas;
						}
					}
					break;
				case '"':	//$NON-NLS-1$
				case '\'':	//$NON-NLS-1$
				{
					// Commas inside a quoted string are not counted until the same quote character
					// closes it.
					if (match == 0)
					{
						match = chars[i];
					}
					else if (match == chars[i])
					{
						match = 0;
					}
				}
				}
			}
			
			if (match == 0)
			{
				return commas;
			}
			
			return UNBALANCED;
		}
	}
	
	public ActionScriptContextInfoValidator(IContentAssistProcessor iAssistant) {
		fAssistant = iAssistant;
	}

	@Override
	public void install(IContextInformation iInfo, ITextViewer iViewer,
			int iOffset) {
		// fOffset starts at the install offset but moves to the context's start when the code
		// model knows it. Later scans read user text from there.
		fViewer = iViewer;
		fInfo = iInfo;
		fOffset = iOffset;

		synchronized (CMFactory.getLockObject()) {
			assert (iViewer.getDocument() instanceof IASDataProvider);
			ASOffsetInformation offsetInfo = ((IASDataProvider) iViewer
					.getDocument()).getOffsetInformation(iOffset);
			if (offsetInfo != null) {
				ContextInformation cinfo = offsetInfo.getContextInfo();
				if (cinfo != null) {
					fOffset = cinfo.getStartOffset();
				}
			}
		}
	}

	@Override
	public boolean isContextInformationValid(int iOffset) {

		// Stays valid only while the processor still computes an equal context information at the
		// new offset.
		IContextInformation[] ci = fAssistant.computeContextInformation(
				fViewer, iOffset);
		if (ci != null && ci.length > 0) {
			// Just check to see if the list contains our information
			for (int i = 0; i < ci.length; i++) {
				if (ci[i].equals(fInfo))
					return true;

			}

			return false;
		}

		return false;
	}

	@Override
	public boolean updatePresentation(int iOffset, TextPresentation oPresentation) {
		// Extract the current position from the information string.
		if (fInfo != null) {
			// Without parentheses the whole display string is bolded in the range but never
			// applied, since false is returned.
			StyleRange range = new StyleRange();
			range.fontStyle = SWT.BOLD;
			range.start = 0;
			range.length = fInfo.getInformationDisplayString().length();

			int pOpen = fInfo.getInformationDisplayString().indexOf('(');
			String[] params = getParamsFromFunctionString(fInfo
					.getInformationDisplayString());
			// "foo()" still yields one empty parameter, because splitting an empty string returns
			// one element.
			if (params.length > 0) {
				range.start = pOpen + 1;
				range.length = params[0].length();

				try {
					String userText = fViewer
							.getDocument().get(fOffset,
									iOffset - fOffset);
					CommaScanner scanner = new CommaScanner(userText);
					// Example: display "foo(a:int,b:String)" and user text "x, " give one comma,
					// so start is 4 + 5 + 1 = 10 and length 8, which highlights "b:String".
					int number = scanner.numberOfCommas();

					// If it's unbalanced, don't do anything.
					if (number == CommaScanner.UNBALANCED)
					{
						return false;
					}
					
					// Ok if we have less commas than params, then we can
					// contain the index.
					if (number < params.length) {
						int curParam = number + 1;

						for (int i = 1; i < curParam; i++) {
							// Adding one for each separating comma works because split keeps any
							// surrounding spaces inside the parameter strings.
							range.start += params[i - 1].length() + 1;
						}

						range.length = params[curParam - 1].length();
					} else {
						// Else, don't highlight any parameters, they are
						// out of bounds.
						range.start = 0;
						range.length = 0;
					}
				} catch (BadLocationException e) {
					// Ignore.
				}

				// On BadLocationException the first parameter stays highlighted.
				oPresentation.clear();
				oPresentation.addStyleRange(range);
				return true;
			}
		}

		return false;
	}

	/**
	 * Uses the first '(' and the first ')'. Split drops trailing empty segments, so "a," yields
	 * just "a".
	 */
	protected String[] getParamsFromFunctionString(String iFuncStr) {
		String[] ret = new String[0];
		// From a string with parens, return an array of strings with params
		// split by comma.
		int pOpen = iFuncStr.indexOf('(');
		int pClose = iFuncStr.indexOf(')');

		if (pOpen != -1 && pClose != -1 && pClose > pOpen) {

			String parenContent = iFuncStr.substring(pOpen + 1, pClose);
			ret = parenContent.split(","); //$NON-NLS-1$
		}

		return ret;
	}

	/**
	 * Counts plain comma-split segments without CommaScanner's bracket and quote handling. "a,b,"
	 * counts 3, and empty text counts 1.
	 */
	protected boolean tooManyUserParams(int iOffset) {

		int numUser = 0;
		try {
			String userText = fViewer
					.getDocument().get(fOffset, iOffset - fOffset);

			String[] userParams = userText.split(","); //$NON-NLS-1$
			numUser = userParams.length;

			// split drops the trailing empty segment, so count it when
			// the text ends with a comma.
			if (userText.endsWith(",")) //$NON-NLS-1$
				numUser++;

			String[] infoParams = getParamsFromFunctionString(fInfo
					.getInformationDisplayString());

			if (numUser <= infoParams.length) {
				return false;
			}

			return true;
		} catch (BadLocationException e) {
		}

		return false;
	}
}
