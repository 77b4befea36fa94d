package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

/**
 * This class does a very fast,  but imprecise scan of a document and determines
 * if the caret position that the user is at could potentially be capable of
 * closing the tag that he or she is currently in. This will also determine what the
 * hint to use will look like as well
 */
public class MxmlExitTagCalculator
{
	/**
	 * Matches a close tag being typed at the very end of the text before the caret, such as
	 * "</mx:Butt". Group 1 holds the optional prefix and the partial name, and it may be empty
	 * when only "</" has been typed.
	 */
	private Pattern fExitPattern = Pattern.compile("</((\\w++:)?\\w*$)"); //$NON-NLS-1$
	
	/**
	 * A simple struct for storing the necessary information required
	 * for a tag exit hint.
	 */
	public class ExitHint
	{
		/**
		 * The offset at which to begin the replacement region
		 */
		public int fTagNameStart;
		
		/**
		 * The tag name to insert as well as any previous namespace
		 * prefix name.
		 */
		public String fHintStr;
		
		/**
		 * Creates an instance of this class
		 * 
		 * @param tagStart The place at which to begin the 
		 * replacement operation
		 * @param displayStr The string to replace
		 */
		public ExitHint(final int tagStart, final String displayStr)
		{
			fTagNameStart = tagStart;
			fHintStr = displayStr;
		}
	}
	
	/**
	 * Computes if there is a close tag hint
	 * 
	 * @param mxmlDataProvider The data provider to use
	 * @param document The document context to use
	 * @param offset The offset to use
	 * @param closingTagName The actual name of the definition that should be
	 * closed.
	 * @return The hint if available, otherwise null
	 */
	public ExitHint computePartitionExitHint(final IMXMLDataProvider mxmlDataProvider, final IDocument document, final int offset, final String closingTagName)
	{
		ExitHint ret = null;

		try
		{
			// First, all the text on the current
			// line and determine if it has what
			// we are looking for. If it does not
			// match, then we quit right away and
			// we will not perform any more extra
			// processing
			IRegion lineInfo = document.getLineInformationOfOffset(offset);
			// Only the text from the start of the line up to the caret is scanned, so the "$"
			// anchor means the close tag must end right at the caret.
			String lineText = document.get(lineInfo.getOffset(), offset-lineInfo.getOffset());
			Matcher exitMat = fExitPattern.matcher(lineText);
			if(exitMat.find())
			{
				int tagNameStart = -1;
				if(-1 != exitMat.end(1))
				{
					// The length of group 1 is subtracted from the caret. For "</mx:Bu" with the
					// caret at 50, group 1 is "mx:Bu", which is 5 characters, so the replacement
					// starts at 45.
					tagNameStart = (exitMat.end(1) - exitMat.start(1));
					tagNameStart = offset - tagNameStart;
				}
				else
				{
					// Group 1 can match nothing but always takes part, so end(1) is never -1 and
					// this branch cannot be reached.
					tagNameStart = offset;
				}
				
				// Retrieve the offset information from
				// the MXMLOffsetInformation object
				try
				{
					MXMLOffsetInformation info = new  MXMLOffsetInformation(offset, mxmlDataProvider);
					if(null != info && null != info.getContainingTag())
					{
						// The namespace prefix has to match
						// if there is one present
						String openTagName = info.getContainingTag().getName();
						// The hint reuses the open tag's prefix, so an open tag "mx:Button" closed
						// with "Button" gives the hint "mx:Button".
						int idx = openTagName.indexOf(':');
						String hint;
						if(-1 != idx)
						{
							hint = new StringBuffer(openTagName.substring(0, idx+1)).append(closingTagName).toString();
						}
						else
						{
							hint =  closingTagName;
						}
						ret = new ExitHint(tagNameStart, hint);
					}
				}
				catch(Exception e)
				{
				}
			}
		}
		catch(BadLocationException ble)
		{
		}
		
		// The result is null when no close tag is being typed, when there is no containing tag, or
		// when any lookup fails.
		return ret;
	}
}
