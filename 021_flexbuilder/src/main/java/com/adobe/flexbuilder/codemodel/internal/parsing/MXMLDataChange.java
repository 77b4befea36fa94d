package com.adobe.flexbuilder.codemodel.internal.parsing;

import com.adobe.flexbuilder.codemodel.mxml.MXMLData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.mxml.MXMLUnitData;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * This class encapsulates the data from an MXMLData which represents a number of MXMLTagData objects that have
 * been removed when an MXMLData changed.
 * 
 */
public class MXMLDataChange
{
    /**
     * The MXMLData which has been changed
     */
    protected MXMLData fMXMLData;

    /**
     * Starting index of the removed region
     */
    protected int fStartIndex;

    /**
     * Ending index of the removed region
     */
    protected int fEndIndex;

    /**
     * Starting offset of the region that has been replaced
     */
    protected int fStartOffset;

    /**
     * How much the delta between the original region and the substitution text affects the offsets of the elements
     * after the substitution.
     */
    protected int fOffsetAdjustment;

    /**
     * The text of the region that needs to be reparsed
     */
    protected String fReparseString;

    /**
     * This class is used to provide a generic String get() / getLength() interface to a StringBuffer or an IDocument
     * 
     */
    public interface IContentFinder
    {
        public String get(int start, int length) throws BadLocationException;

        public int getLength();
    }

    /**
     * an implementation of IContentFinder that wraps an IDocument
     * 
     */
    public class DocumentContentFinder implements IContentFinder
    {
        protected IDocument fDocument;

        /**
         * Construct a new wrapper around the given document
         * @param document
         */
        public DocumentContentFinder(IDocument document)
        {
            fDocument = document;
        }

        public String get(int start, int length) throws BadLocationException
        {
        	return fDocument.get(start, length);
        }

        public int getLength()
        {
            return fDocument.getLength();
        }
    }

    /**
     * An implementation of IContentFinder that wraps a StringBuffer
     * 
     */
    public class StringBufferContentFinder implements IContentFinder
    {
        protected StringBuffer fBuffer;

        /**
         * Construct a new wrapper around the given StringBuffer
         * @param buffer
         */
        public StringBufferContentFinder(StringBuffer buffer)
        {
            fBuffer = buffer;
        }

        public String get(int start, int length)
        {
            return fBuffer.substring(start, start + length);
        }

        public int getLength()
        {
            return fBuffer.length();
        }
    }

    /**
     * Construct a new MXMLDataChange
     * 
     * @param fileInfo The changed MXMLData
     * @param start The start offset of the change
     * @param end The end offset of the change
     * @param newLength The length of the substituted string
     * @param document The changed document
     */
    public MXMLDataChange(MXMLData fileInfo, int start, int end, int newLength, IDocument document)
    {
        init(fileInfo, start, end, newLength, new DocumentContentFinder(document));
    }

    /**
     * Construct a new MXMLDataChange
     * 
     * @param fileInfo The changed MXMLData
     * @param start The start offset of the change
     * @param end The end offset of the change
     * @param newLength The length of the substituted string
     * @param buffer The changed document
     */
    public MXMLDataChange(MXMLData fileInfo, int start, int end, int newLength, StringBuffer buffer)
    {
        init(fileInfo, start, end, newLength, new StringBufferContentFinder(buffer));
    }

    /**
     * Common initialization method for both document and string buffer changes
     * @param fileInfo The changed MXMLData
     * @param start The start offset of the change
     * @param end The end offset of the change
     * @param newLength The length of the substituted string
     * @param contentFinder An IContentFinder which wraps the changed document
     */
    protected void init(MXMLData fileInfo, int start, int end, int newLength, IContentFinder contentFinder)
    {
        // Records the changed object and works out the region of units to replace and the text to
        // reparse. Units outside that region are kept and only shifted.
        fMXMLData = fileInfo;
        MXMLTagData oldStartData = null;
        MXMLTagData oldEndData = null;

        // fOffsetAdjustment is the length change. For example, replacing 5 characters (end - start
        // = 5) with 8 gives +3, so everything after the change moves by 3.
        int adjustedEndOffset;

        // How far the offsets after the changed region shift
        fOffsetAdjustment = newLength - (end - start);

        // Figure out which offsets (adjusted for the new length) need to
        // be reparsed
        fStartOffset = -1;
        adjustedEndOffset = -1;

        ArrayList units = fileInfo.getUnits();
        // Find the last tag which starts before this changed region and
        // the first tag which starts after it.
        boolean done = false;
        // This assumes units are ordered by start offset, because each earlier tag overwrites
        // oldStartData. Tags that start inside [start, end] set neither bound, and non-tag units
        // are skipped.
        for (int i = 0; i < units.size() && !done; i++)
        {
            MXMLUnitData unit = (MXMLUnitData) units.get(i);
            if (unit.isTag())
            {
                MXMLTagData tag = (MXMLTagData) unit;

                if (unit.getStart() < start)
                {
                    oldStartData = tag;
                    fStartOffset = oldStartData.getStart();
                }
                else if (unit.getStart() > end)
                {
                    oldEndData = tag;
                    // The reparse runs through the name of the first tag after the change. That
                    // extra parsed tag lets canReplaceUnits check alignment, and it is dropped
                    // before splicing.
                    adjustedEndOffset = oldEndData.getNameEnd();

                    // Adjust the end offset so it's correct when reparsed.
                    adjustedEndOffset += fOffsetAdjustment;

                    done = true;
                }
            }
        }

        // If we haven't found the start point [or there isn't one], then we must
        // reparse from the top of the file.
        if (fStartOffset < 0 || fStartOffset >= contentFinder.getLength())
        {
            // This also resets a start offset that lies past the current content length.
            fStartOffset = 0;
        }

        // If we haven't found the end point [or there isn't one], then we must
        // reparse to the end of the file.
        if (adjustedEndOffset < 0 || adjustedEndOffset >= contentFinder.getLength())
        {
            // Clamping keeps the get() call below within the content bounds.
            adjustedEndOffset = contentFinder.getLength();
        }

        // Get the substring we need to reparse
        try
        {
            fReparseString = contentFinder.get(fStartOffset, adjustedEndOffset - fStartOffset);
        }
        catch (BadLocationException e)
        {
            // ## This really really should never happen ##
        }

        // Figure out where the old start and end data are so we know what region of
        // our map to replace
        fStartIndex = (oldStartData != null) ? oldStartData.getIndex() : 0;
        // fEndIndex is exclusive. When no tag follows the change, every unit through the end of
        // the list is replaced.
        fEndIndex = (oldEndData != null) ? oldEndData.getIndex() : units.size();
    }

    /**
     * Determine if the substitution represents a valid block in that it won't turn any elements which used to end
     * outside of the substituted region into ones which end inside of it or vice versa.
     * 
     * @param newUnits
     * @return true if the substitution won't change the nesting of tags in the MXMLData, false if it will.
     */
    protected boolean canReplaceUnits(ArrayList newUnits)
    {
        // The labeled block lets a matching end tag break out to return true, while every other
        // path inside returns false.
        not_done: 
        {
            // if we were inserting at the end of the file, then we don't need to do
            // any more checking, if not, do the check.
            if (fEndIndex != fMXMLData.getUnits().size())
            {
                MXMLUnitData lastUnit;
                MXMLTagData oldEndData;
                // In init, fEndIndex came from a tag's index, so the unit here is expected to be a
                // tag.
                oldEndData = (MXMLTagData)fMXMLData.getUnit(fEndIndex);
                lastUnit = !newUnits.isEmpty() ? (MXMLUnitData) newUnits.get(newUnits.size() - 1) : null;
    
                // Don't break if the last new element isn't a tag [this means that
                // the reparsed text body ended inside the opening ]
                if (lastUnit != null && lastUnit.isTag())
                {
                    MXMLTagData lastTag = (MXMLTagData) lastUnit;
                    // Don't break if we end somewhere other than inside the old
                    // closing tag
                    if (lastTag.getName().equals(oldEndData.getName()))
                    {
                        // Don't break if the start+end spots aren't the same
                        if (lastTag.getStart() == oldEndData.getStart() + fOffsetAdjustment)
                            break not_done;
                    }
                }
                return false;
            }
        }
        return true;
    }

    
    /**
     * Replace the units in MXMLData from startIndex to endIndex with the values in newUnits
     * 
     * @param startIndex
     * @param endIndex
     * @param newUnits
     */
    protected void replaceUnits(int startIndex, int endIndex, ArrayList newUnits)
    {
        ArrayList units = new ArrayList();

        // Create an iterator over the old tags and an entry in the old
        // tag map, so we can splice items around.
        ArrayList oldUnits = fMXMLData.getUnits();
        units = new ArrayList();
        int index = 0;

        // Add the first part of the old map from 0 to the modified start.
        for (int i = 0; i < startIndex; i++, index++)
        {
            MXMLUnitData oldUnit = (MXMLUnitData) oldUnits.get(i);
            units.add(oldUnit);
            // Every unit is relocated because its index can shift whenever the new unit count
            // differs from the removed count.
            oldUnit.setLocation(fMXMLData, index);
        }

        // Add the new elements
        for (int i = 0; i < newUnits.size(); i++, index++)
        {
            MXMLUnitData newUnit = (MXMLUnitData) newUnits.get(i);
            units.add(newUnit);
            newUnit.setLocation(fMXMLData, index);
        }

        // Add the last part, from the modified end to the end of the old map.
        for (int i = endIndex; i < oldUnits.size(); i++, index++)
        {
            MXMLUnitData oldUnit = (MXMLUnitData) oldUnits.get(i);
            units.add(oldUnit);
            oldUnit.setLocation(fMXMLData, index);
            // Only trailing units move. Leading units precede the change, and the new units
            // already carry absolute offsets from the tokenizer.
            oldUnit.adjustOffsets(fOffsetAdjustment);
        }

        // Replace the old list with the new one.
        fMXMLData.setUnits(units);
        // This becomes the exclusive end of the freshly inserted units, which is the range
        // fillInNamespaces walks.
        fEndIndex = fStartIndex + newUnits.size();
    }

    /**
     * Replace the region in fileInfo which was modified with the substitution contained in newUnits.
     * 
     * @param newUnits the new replacement tag data
     * @return true if the region was able to be replaced, false if it wasn't
     */
    protected boolean replaceUnits(ArrayList newUnits)
    {
        if (canReplaceUnits(newUnits))
        {
            // The last new unit re-creates the old following tag, which is kept from the old list
            // at endIndex. Removing it avoids a duplicate. canReplaceUnits has already ensured the
            // list is not empty here.
            if (fEndIndex != fMXMLData.getUnits().size())
            {
                // Remove the extra
                newUnits.remove(newUnits.size() - 1);
            }
	        replaceUnits(fStartIndex, fEndIndex, newUnits);
	        return true;
        }
        return false;
    }

    /**
     * Fill in the namespaces on any newly changed elements.
     * 
     * @param namespaceMap the complete map of namespace URI-prefix pairs for this file
     */
    public void fillInNamespaces(HashMap namespaceMap)
    {
        // Call this only after a successful repair, so that the index range covers the inserted
        // units.
        for (int i = fStartIndex; i < fEndIndex; i++)
        {
            MXMLUnitData unit = fMXMLData.getUnit(i);
            if (unit.isOpenTag())
            {
                MXMLTagData tag = (MXMLTagData) unit;
                tag.fillInNamespaces(namespaceMap);
            }
        }
    }

    /**
     * Re-tokenize the replaced parts of the tree
     */
	public boolean repair()
	{
		StringReader in = new StringReader(fReparseString);
		List tokens = null;

		// Seeding with fStartOffset makes token locations absolute document offsets rather than
		// offsets into the substring.
		MXMLTokenizer tokenizer = new MXMLTokenizer(fStartOffset);
		tokens = tokenizer.parseTokens(in);

		// Reparse the file into maps
		ListIterator tokenIterator = tokens.listIterator();
		ArrayList newUnits = MXMLData.parse(tokenIterator);
		// On false, the MXMLData units list is left unchanged.
		return replaceUnits(newUnits);
	}
}
