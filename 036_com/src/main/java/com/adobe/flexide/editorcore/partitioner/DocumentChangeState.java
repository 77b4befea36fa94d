/*
 * Describes one edit: the document length before and after, the removed or inserted text, and, for
 * replacements, the new text. The partitioner fills it in before the edit, and the updater reads
 * it when it repartitions.
 */
package com.adobe.flexide.editorcore.partitioner;

import org.eclipse.jface.text.DocumentEvent;

public class DocumentChangeState  
{
	public DocumentChangeState(int preLength, int postLength, String changedContent)
	{
		fChangedContent = changedContent;
		fPreLength = preLength;
		fPostLength = postLength;
	}
	
	private int fPreLength = 0;
	private int fPostLength = 0;
	private CharSequence fChangedContent = null;
	private CharSequence fNewContent = null;
	
	public int getPreLength()
	{
		return fPreLength;
	}
	
	public int getPostLength()
	{
		return fPostLength;
	}
	
	public CharSequence getChangedContent()
	{
		return fChangedContent;
	}	
	
	/**
	 * Never returns null; unset content reads as an empty string.
	 */
	public CharSequence getNewContent()
	{
		if(fNewContent == null)
		{
			return "";
		}
		return fNewContent;
	}
	
	public void setNewContent(CharSequence buffer)
	{
		fNewContent = buffer;
	}
	
	/*
	 * Calculate the change in characters from the DocumentEvent
	 */
	public int getChangedLength(DocumentEvent e)
	{
		String text = e.fText != null ? e.fText : ""; 
		int changeLength = 0;
		// check delete
		if(e.fLength > 0 && text.length() == 0)
		{
			changeLength = e.fLength * -1;
		}
		else if(isReplace())
		{
			if(getPreLength() < getPostLength())
			{
				return text.length();
			}
			changeLength = ((getPreLength() - getPostLength()) * -1) + text.length();
		}
		else
		{
			changeLength = text.length() == 0 ? (fChangedContent.length() * -1) : fChangedContent.length();
		}
		
		return changeLength;
	}
	
	public boolean isDelete()
	{
		if(fPreLength > fPostLength)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Only a non-null setNewContent call marks the change as a replacement.
	 */
	public boolean isReplace()
	{
		if(fNewContent != null)
		{
			return true;
		}
		return false;
	}
	
	public boolean isCharSwap()
	{
		if(fPreLength == fPostLength)
		{
			return true;
		}
		return false;
	}
}
