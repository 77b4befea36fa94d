package com.adobe.flexbuilder.editors.common.inserters;

/**
 * Contains the string data that will be inserted into the current document based on
 * the context of where the insertion is occurring and the character that triggered
 * the inserter.
 */
public class AutoInsertData implements IAutoInsertData
{
	private String fText;
	/**
	 * Minus one means no cursor position; hasCursorOffset is true only for values zero or above.
	 */
	private int fCursorPosition = -1;
	private int fOffset;
	private int fLength;
	
	public AutoInsertData(String text, int cursorPosition, int offset, int length)
	{
		fText = text;
		fCursorPosition = cursorPosition;
		fOffset = offset;
		fLength = length;
	}
	
	public AutoInsertData()
	{
	}

	public void setText(String buffer)
	{
		fText = buffer;
	}
	
	public void setCursorOffset(int offset)
	{
		fCursorPosition = offset;
	}
	
	public String getText()
	{
		return fText;
	}
	
	public int getCursorOffset()
	{
		return fCursorPosition;
	}
	
	public boolean hasCursorOffset()
	{
		if(fCursorPosition >= 0)
		{
			return true;
		}
		
		return false;
	}
	
	public void setOffset(int offset)
	{
		fOffset = offset;
	}
	
	public int getOffset()
	{
		return fOffset;
	}
	
	public void setReplaceLength(int length)
	{
		fLength = length;
	}
	
	public int getReplaceLength()
	{
		return fLength;
	}
	
	public String toString()
	{
		String retVal = new String();
		retVal += "Offset: " + fOffset + "\n";
		retVal += "Length: " + fLength + "\n";
		retVal += "Cursor: " + fCursorPosition + "\n";
		retVal += "Text: " + fText;
		
		return retVal;
	}

	/**
	 * No adapters are offered; every request returns null.
	 */
	public Object getAdapter(Class adapter)
	{
		return null;
	}
}
