/*
 * Records the document length before and after an edit, the text removed or inserted, and any
 * replacement text, so getChangedLength can work out how far later offsets shift.
 */
package com.adobe.flexbuilder.editors.common.partitioner;

import org.eclipse.jface.text.DocumentEvent;

/**
 * DocumentChangeState contains data about what has occurred in a document's
 * contents.  This data will be used to pass information into the partitioner
 * so that it can calculate where the new partitions should lie, if any.
 */
public class DocumentChangeState
{
	private int fPreLength = 0;
	private int fPostLength = 0;
	private CharSequence fChangedContent = null;
	private CharSequence fNewContent = null;

	public DocumentChangeState(int preLength, int postLength, String changedContent)
	{
		fChangedContent = changedContent;
		fPreLength = preLength;
		fPostLength = postLength;
	}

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
	 * Returns an empty string when no replacement text was set, while isReplace tests the null
	 * field itself.
	 */
	public CharSequence getNewContent()
	{
		if (fNewContent == null)
		{
			return "";
		}

		return fNewContent;
	}

	public void setNewContent(CharSequence buffer)
	{
		fNewContent = buffer;
	}

	/**
	 * A pure delete of 3 characters gives -3. A replace with pre 100, post 97 and new text "ab"
	 * gives -(100-97)+2 = -1. A plain insert gives the length of the recorded content.
	 */
	public int getChangedLength(DocumentEvent event)
	{
		String text = event.fText != null ? event.fText : "";
		int delta = 0;

		if (event.fLength > 0 && text.length() == 0)
		{
			delta = event.fLength * -1;	
		}
		else if (isReplace() == true)
		{
			if (getPreLength() < getPostLength())
			{
				return text.length();
			}
			else
			{
				delta = ((getPreLength() - getPostLength()) * -1) + text.length();
			}
		}
		else
		{
			delta = text.length() == 0 ? fChangedContent.length() * -1 : fChangedContent.length();
		}

		return delta;
	}

	public boolean isDelete()
	{
		if (fPreLength > fPostLength)
		{
			return true;
		}

		return false;
	}

	public boolean isReplace()
	{
		if (fNewContent != null)
		{
			return true;
		}

		return false;
	}

	/**
	 * True for any edit that leaves the total length unchanged, such as a same-length replace.
	 */
	public boolean isCharSwap()
	{
		if (fPreLength == fPostLength)
		{
			return true;
		}

		return false;
	}

}
