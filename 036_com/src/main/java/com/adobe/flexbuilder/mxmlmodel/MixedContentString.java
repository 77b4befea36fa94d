/*
 * Represents one run of character data inside mixed content and keeps three pieces of state in
 * sync: myText (the unescaped value), rawText (the form written to the document, cached, null
 * meaning it must be rebuilt), and range (the inclusive first..last document positions).
 * getEscapedText builds rawText, wrapping the text in a CDATA section when Tag.needsCDATA says so.
 * insertText, setStringData and toXML write that form and set range from its length, while
 * removeText deletes the range. doSanityCheck reverses the process on the document text and
 * compares the result with myText.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.Range;
import com.adobe.flexbuilder.util.IXMLConstants;
import com.adobe.flexbuilder.util.XMLUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MixedContentString extends SimpleMXMLItem implements IMixedContentString
{
	public MixedContentString(String text)
	{
		super();
		myText = (text != null) ? text : IXMLConstants.emptyString;
		rawText = null; // will be generated on-the-fly
	}
	
	public void setOffset(int offset)
	{
		range.setFirst(offset);
	}

	/**
	 * Converts an exclusive end index to the inclusive last position: end index 15 sets last to
	 * 14.
	 */
	public void setEndIndex(int endIndex)
	{
		range.setLast(endIndex - 1);
	}

	/**
	 * Also caches rawText from the document so it matches what is there: first 10 and end index 15
	 * take documentText.substring(10, 15).
	 */
	public void setEndIndex(int endIndex, String documentText)
	{
		range.setLast(endIndex - 1);
		rawText = documentText.substring(range.getFirst(), range.getLast() + 1);
	}

	/**
	 * Clearing rawText makes the next getEscapedText rebuild it, since the longer text may now
	 * need CDATA.
	 */
	public void appendToText(String moreText)
	{
		myText = myText + moreText;
		rawText = null; // will be generated on-the-fly
	}

	public void clearText()
	{
		myText = IXMLConstants.emptyString;
		rawText = null; // will be generated on-the-fly
	}

	public void disconnect()
	{
		assert false;
	}

	public void disconnectChild(MXMLItem child)
	{
		assert false;
	}

	public int doGetLength()
	{
		return range.getLength();
	}

	public int doGetOffset()
	{
		return range.getFirst();
	}

	/**
	 * One past the last character, the inverse of setEndIndex.
	 */
	public int getEndIndex()
	{
		return range.getLast() + 1;
	}

	public void doRemove()
	{
		assert false;
	}

	public void doRemoveChild(MXMLItem child)
	{
		assert false;
	}

	public IMXMLItem findDescendent(String id)
	{
		assert false;
		return null;
	}

	public XMLName getName()
	{
		return myName;
	}

	/**
	 * Siblings are looked up in the parent's full child list; for a MixedContentTag parent that
	 * list also contains its attributes.
	 */
	public IDesignItem getNextSibling()
    {
        return ModelUtils.getNextSibling(parent.getChildren().iterator(), this);
    }
 
	public IDesignItem getPrevSibling()
    {
        return ModelUtils.getPrevSibling(parent.getChildren().iterator(), this);
    }

	public String getStringData()
	{
		return myText;
	}

	public String getTextLines(String documentText)
	{
		assert false;
		return null;
	}

	public boolean hasChild(IMXMLItem item)
	{
		return false;
	}

	public boolean hasVirtualChildren()
	{
		assert false;
		return false;
	}

	/**
	 * Only the (null, -1) form is supported; the offset is computed from the item's place in the
	 * model. Example: offset 11 and escaped text "abc" insert three characters and set range to
	 * 11..13.
	 */
	void insertText(String text, int insertPosition)
	{
		assert text == null;
		assert insertPosition == -1;
		int offset = MixedContent.getOffsetToInsert(this);
		String escapedText = getEscapedText();
		getMXMLModel().doTextEdit(offset, 0, escapedText);
		range.setOffsetLength(offset, escapedText.length());
		setHasText(true);
	}

	public boolean isVirtual()
	{
		return false;
	}

	/**
	 * The document text is removed while the item is still attached, then the item is taken out of
	 * its parent's list.
	 */
	public void remove() throws ModelEditException
	{
		beginEdit();
		try
        {
            changing(DesignModelEvent.Type.DELETE);
			MXMLItem parent = (MXMLItem) getParent();
			removeText();
			parent.doRemoveChild(this);
			doSanityCheck();
			changed(DesignModelEvent.Type.DELETE);
        }
        finally
        {
            endEdit();
        }
	}

	void removeText()
	{
		// Replaces the item's whole range with an empty string.
		getMXMLModel().doTextEdit(range.getFirst(), range.getLength(), IXMLConstants.emptyString);
		setHasText(false);
	}
	
	@Override
	boolean doSanityCheck(String documentText)
	{
		// This first check needs rawText to match the document slice, so rawText must have been
		// generated or set from the document before the check.
		String textInDocument = documentText.substring(range.getFirst(), range.getLast() + 1);
		assert(textInDocument.equals(rawText)); // Ensure that --rawText-- is kept up-to-date.
		
		// Strip the CDATA markers before comparing with our text.
		textInDocument = textInDocument.replace("\r\n", "\n"); //$NON-NLS-1$  //$NON-NLS-2$
		// CRLF is normalized and CDATA markers are removed wherever they occur before unescaping,
		// so "<![CDATA[abc]]>" compares as "abc".
		Pattern cdatabeg = Pattern.compile("\\<\\!\\[CDATA\\[", Pattern.DOTALL); //$NON-NLS-1$
	    Matcher cdatabegM = cdatabeg.matcher(textInDocument);
	    textInDocument = cdatabegM.replaceAll(""); //$NON-NLS-1$
		Pattern cdataend = Pattern.compile("\\]\\]>", Pattern.DOTALL); //$NON-NLS-1$
	    Matcher cdataendM = cdataend.matcher(textInDocument);
	    textInDocument = cdataendM.replaceAll(""); //$NON-NLS-1$
	    
	    textInDocument = XMLUtil.unescape(textInDocument);
	    String myText = this.myText.replace("\r\n", "\n"); //$NON-NLS-1$  //$NON-NLS-2$
	    assert(myText.equals(textInDocument));
	    return true;
	}	

	/**
	 * Null becomes the empty string, and an unchanged value returns at once without events or
	 * edits.
	 */
	public void setStringData(String text) throws ModelEditException
	{
		if (text == null) text = IXMLConstants.emptyString;
		if (text.equals(myText)) return;
		beginEdit();
		try
		{
			changing(DesignModelEvent.Type.MODIFY);
			myText = text;
			rawText = null; // must be generated on-the-fly
			String escapedText = getEscapedText();
			getMXMLModel().doTextEdit(range.getFirst(), range.getLength(), escapedText);
			// The new last position is first + escaped length - 1: first 20 and five characters
			// give last 24; an empty value gives last 19, one before first.
			range.setLast(range.getFirst() + escapedText.length() - 1);
	        setHasText(true);
			changed(DesignModelEvent.Type.MODIFY); // User-visible change
		}
		finally
		{
			endEdit();
		}
	}

	/**
	 * Changes only the stored value: no events, no document edit, and range is left as it was.
	 */
	void doSetStringData(String text)
	{
		myText = text;
		rawText = null; // must be generated on-the-fly
	}

	public String toString()
	{
		return myText;
	}
	
	public String toShortString()
	{
		return myText;
	}

	/**
	 * The range is set from positions in the builder, not the document, so it is only right when
	 * the builder text starts at the document position or is shifted afterward.
	 */
	public void toXML(StringBuilder result, int indent, boolean addWhitespace)
	{
		range.setFirst(result.length());
		result.append(getEscapedText());
		range.setLast(result.length() - 1);
	}

	/**
	 * Cached: computed once and reused until an edit sets rawText to null.
	 */
	public String getEscapedText()
	{
		if (rawText == null)
		{
			if (Tag.needsCDATA(myText))
			{
				StringBuilder result = new StringBuilder();
				result.append("<![CDATA["); //$NON-NLS-1$
				result.append(myText);
				result.append("]]>"); //$NON-NLS-1$
				rawText = result.toString();
			}
			else
			{
				rawText = myText;
			}
		}
		return rawText;
	}
	
	public String getText()
	{
		return myText;
	}
	
	/**
	 * Texts shorter than 10 characters make substring throw, and the whole text is returned
	 * instead.
	 */
	public String shortDescription()
	{
		try
		{
			return myText.substring(0, 10);
		}
		catch (IndexOutOfBoundsException e)
		{
			return myText;
		}
	}

	@Override
	void adjust(int offset, int numDeleted, int numAdded, int max)
	{
		range.adjust(offset, numDeleted, numAdded, max);
	}

	@Override
	Range getRange()
	{
		return range;
	}

    /**
     * Copies the bounds instead of keeping the given Range, and caches rawText from the document
     * slice.
     */
    public void setRange(Range range, String documentText)
    {
        this.range.setFirst(range.getFirst());
        this.range.setLast(range.getLast());
        rawText = documentText.substring(range.getFirst(), range.getLast() + 1);
    }

	private static final XMLName myName = new XMLName(IMXMLConstants.emptyString, "string-content");
	private String myText = IXMLConstants.emptyString;
	/**
	 * Starts empty but the constructor sets it to null, so the first getEscapedText builds it.
	 */
	String rawText = IXMLConstants.emptyString; // a superset of myText; only generated on-the-fly
	private Range range = new Range();
}
