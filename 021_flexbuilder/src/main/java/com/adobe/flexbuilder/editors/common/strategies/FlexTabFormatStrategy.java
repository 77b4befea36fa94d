package com.adobe.flexbuilder.editors.common.strategies;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;

/**
 * Class to handle adjusting tabs if user has preference
 * set not to use tabs.  A typed tab is replaced by the
 * number of spaces needed to reach the next indent stop,
 * based on the leading whitespace of the line.
 * 
 */
public class FlexTabFormatStrategy implements
		IAutoEditStrategy
{

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.IAutoEditStrategy#customizeDocumentCommand(org.eclipse.jface.text.IDocument, org.eclipse.jface.text.DocumentCommand)
	 */
	public void customizeDocumentCommand(IDocument document, DocumentCommand command) 
	{		
		if ((FlexProjectCore.getDefault().isUsingSpaces()) && 
				command.text.length()==1 && command.text.compareTo("\t")==0)
		{
			String s;
			try 
			{			
				String indentString = FlexProjectCore.getDefault().getIndentString();

				if (FlexProjectCore.getDefault().isUsingSpaces())
				{
					s = WhitespaceUtility.getLineWhitespace(document,command.offset);	
					// Tabs are dropped before measuring, so a line mixing tabs and spaces is
					// measured by its spaces alone.
					s = s.replaceAll("\t", "");
		
					int indentCount = FlexProjectCore.getDefault().getIndentSize();
					// Fraction of indent stops already filled; for example 6 spaces with indent
					// size 4 gives 1.5.
					float replaceCount = (float)s.length()/indentCount;
					if (s.length() < indentCount)
					{
						replaceCount = indentCount-s.length();
						if (replaceCount<0)
						{
							replaceCount=indentCount;
						}
					}
					else if (replaceCount == 1)
					{
						replaceCount = indentCount;
					}
					else
					{
		
						// Distance to the nearest stop, not the next one: 6 spaces at size 4 gives
						// 2*4-6 = 2, but 5 spaces gives 1*4-5 = -1, which the next step turns into
						// 4-1 = 3.
						replaceCount = Math.round(replaceCount)*indentCount-replaceCount*indentCount;
						
						if (replaceCount<0)
						{
							replaceCount=indentCount+replaceCount;
						}
					}
					// is there a indentCount number of spaces after this point?
					
					if ((int)replaceCount != 0)
					{
						// Only when enough spaces already follow the caret does the tab just move
						// the caret over them instead of inserting.
						if (document.getLength() > command.offset+Math.round(replaceCount))
						{
							String test = document.get(command.offset,Math.round(replaceCount));											
							boolean isSpaces=false;			
							for(int i = 0; i < test.length(); i++)
							{
								// check the characters in the test string, are they spaces?
								if (Character.isSpaceChar(test.charAt(i))==false)
								{
									isSpaces = false;
									break;
								}	
								else
								{
									isSpaces = true;
								}
							}
							if (isSpaces==true)
							{
								command.text = "";
								// No text is inserted; the caret jumps past the existing spaces.
								command.caretOffset = command.offset + (int)replaceCount;
								return; // return now, we've done it all...
							}
						}
					}
					else
					{
						// replacing
						replaceCount=indentCount;
					}
					// Capped at one full indent so the substring never runs past the indent
					// string.
					int toInt = (int)replaceCount;
					
					if (toInt > indentCount)
					{
						toInt = indentCount;
					}
					command.text = indentString.substring(0,toInt);				
				}
				else
				{
					// if we're not using spaces for tabs, just use the tab					
					command.text = indentString;				
				}
			}
			catch (BadLocationException e)
			{
			    CommonPlugin.log("Tab adjustment failed", e);
			}
		}
		
	}
}
