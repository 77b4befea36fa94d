package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.PrefixMap;
import org.apache.flex.compiler.internal.parsing.mxml.BalancingMXMLProcessor;
import org.apache.flex.compiler.internal.parsing.mxml.MXMLToken;
import org.apache.flex.compiler.internal.mxml.MXMLData;
import org.apache.flex.compiler.internal.mxml.MXMLTagAttributeData;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import org.apache.flex.compiler.internal.mxml.MXMLUnitData;
import org.apache.flex.compiler.mxml.IMXMLTagData;
import org.apache.flex.compiler.mxml.IMXMLUnitData;
import org.apache.flex.utils.FastStack;
import org.apache.flex.utils.NonLockingStringReader;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Used to represent a change that has been made to a MXMLData that we should
 * attempt to reparse.
 *
 */
public class MXMLDataChange
{
    /**
     * Supplies the modified text to the change so the same reparse logic can read either an open
     * document or a plain buffer.
     */
    public interface IContentFinder
    {
        public int getLength();

        public String get(int offset, int length) throws Exception;
    }

    /**
     * Reads from an IDocumentSpecification. Any exception from get is swallowed by init, which
     * leaves fReparseString unset.
     */
    public class DocumentContentFinder implements IContentFinder
    {
        protected IDocumentSpecification fDocument;

        public DocumentContentFinder(IDocumentSpecification document)
        {
            fDocument = document;
        }

        @Override
        public String get(int offset, int length) throws Exception
        {
            return fDocument.get(offset, length);
        }

        @Override
        public int getLength()
        {
            return fDocument.getLength();
        }
    }

    /**
     * Reads from a StringBuilder. get throws if offset + length goes past the buffer's end.
     */
    public class StringBufferContentFinder implements IContentFinder
    {
        protected StringBuilder fBuffer;

        public StringBufferContentFinder(StringBuilder buffer)
        {
            fBuffer = buffer;
        }

        @Override
        public String get(int offset, int length)
        {
            return fBuffer.substring(offset, offset + length);
        }

        @Override
        public int getLength()
        {
            return fBuffer.length();
        }
    }

    /**
     * Result of repair(). Both flags are false when reparsing threw.
     */
    public class RepairResult
    {
        private boolean repairSuccessful = false;

        private boolean tokenStreamRepaired = false;

        public RepairResult(boolean repairSuccessful, boolean tokenStreamRepaired)
        {
            this.repairSuccessful = repairSuccessful;
            this.tokenStreamRepaired = tokenStreamRepaired;
        }

        /**
         * @return whether the repair was successful
         */
        public boolean wasRepairSuccessful()
        {
            return repairSuccessful;
        }

        /**
         * @return <code>true</code> if the token stream was balanced or
         *         <code>false</code> if no changes were made to the token
         *         stream.
         */
        public boolean wasTokenStreamRepaired()
        {
            return tokenStreamRepaired;
        }
    }

    /**
     * Our data model.
     */
    protected MXMLData fMXMLData;

    /**
     * The unit range to replace, the offset where reparsing starts and the
     * length difference caused by the change.
     */
    protected int fStartIndex, fEndIndex, fStartOffset, fOffsetAdjustment;

    /**
     * The part of the document that gets reparsed.
     */
    protected String fReparseString;

    /**
     * Constructor.
     *
     * @param mxmlData The MXMLData that has been changed.
     * @param startOffset The offset that was modified.
     * @param endOffset The end region of the offset that was modified.
     * @param change The length of the text that is replacing this region.
     * @param document The document that has been modified.
     */
    public MXMLDataChange(MXMLData mxmlData, int startOffset, int endOffset, int change,
            IDocumentSpecification document)
    {
        init(mxmlData, startOffset, endOffset, change, new DocumentContentFinder(document));
    }

    /**
     * Constructor.
     *
     * @param mxmlData The MXMLData that has been changed.
     * @param startOffset The offset that was modified.
     * @param endOffset The end region of the offset that was modified.
     * @param change The length of the text that is replacing this region.
     * @param buf The buffer that has been modified.
     */
    public MXMLDataChange(MXMLData mxmlData, int startOffset, int endOffset, int change, StringBuilder buf)
    {
        init(mxmlData, startOffset, endOffset, change, new StringBufferContentFinder(buf));
    }

    /**
     * Init method. Calculates the unit indexes that contain the modified range.
     *
     * @param mxmlData The MXMLData to be modified.
     * @param startOffset The offset that was modified.
     * @param endOffset The end region of the offset that was modified.
     * @param change The length of the text that is replacing this region.
     * @param contentFinder Access to the modified content.
     */
    protected void init(MXMLData mxmlData, int startOffset, int endOffset, int change, IContentFinder contentFinder)
    {
        MXMLTagData oldStartData = null;
        MXMLTagData oldEndData = null;
        fMXMLData = mxmlData;
        // Net length change of the edit. Replacing 5 characters (10..15) with 2 gives 2 - 5 = -3.
        fOffsetAdjustment = change - (endOffset - startOffset);
        fStartOffset = -1;
        int endOffsetAdjusted = -1;
        MXMLUnitData[] units = toUnits(mxmlData.getUnits());
        boolean completed = false;
        // Units are scanned in order, so oldStartData ends as the last tag starting before the
        // edit and oldEndData as the first tag starting after it.
        for (int unitIndex = 0; unitIndex < units.length && !completed; unitIndex++)
        {
            MXMLUnitData data = units[unitIndex];
            if (data.isTag())
            {
                MXMLTagData tagData = (MXMLTagData)data;

                // find the first tag before our change we can start searching
                // from
                // when using the token stream
                if (data.getAbsoluteStart() < startOffset)
                {
                    oldStartData = tagData;
                    // we need to start our reparsing at this tags offset
                    // note: we need to ensure that we get comment tokens
                    // incorporated into our fStartOffset
                    fStartOffset = oldStartData.getAbsoluteStart();
                    if (tagData.getCommentToken() != null)
                    {
                        // A comment token ahead of the tag can start earlier than the tag, so
                        // reparsing begins at whichever comes first.
                        fStartOffset = Math.min(fStartOffset, tagData.getCommentToken().getStart());
                    }
                }

                // find the last tag for reparsing
                else if (data.getAbsoluteStart() > endOffset)
                {
                    oldEndData = tagData;
                    // set the end offset incase there are no more tags.
                    endOffsetAdjusted = oldEndData.getAbsoluteEnd();
                    if (oldEndData.getCommentToken() != null)
                    {
                        // his id conversion results in our comment token
                        // changing meaning that we have to reparse to this tag
                        // but also need to include the conversion.
                        // this effectively ensures the comment token has not
                        // changed content.
                        if (oldEndData.hasAttribute("id"))
                        {
                            MXMLTagAttributeData idData = (MXMLTagAttributeData) oldEndData
                                    .getTagAttributeData("id");
                            if (idData != null)
                            {
                                endOffsetAdjusted = oldEndData.getContentEnd();
                                // set oldEndData to the next tag as we no longer
                                // need to reparse with this tag.
                                MXMLTagData nextTag = (MXMLTagData) oldEndData.getNextTag();
                                if (nextTag != null)
                                {
                                    oldEndData = nextTag;
                                }
                            }
                        }
                        // This overrides the content-end value set above, so the reparse always
                        // runs to the absolute end of the final oldEndData.
                        endOffsetAdjusted = oldEndData.getAbsoluteEnd();
                    }

                    // now adjust the offset to match the new document
                    endOffsetAdjusted += fOffsetAdjustment;
                    // we are done
                    completed = true;
                }
            }
        }
        // If no tag precedes the edit, or the offset lies past the new text, reparsing starts at
        // 0.
        if (fStartOffset < 0 || fStartOffset >= contentFinder.getLength())
        {
            fStartOffset = 0;
        }
        // If no tag follows the edit, or the end lies outside the new text, reparsing runs to the
        // end of the content.
        if (endOffsetAdjusted < 0 || endOffsetAdjusted >= contentFinder.getLength())
        {
            // reparse to the end.
            endOffsetAdjusted = contentFinder.getLength();
        }

        try
        {
            fReparseString = contentFinder.get(fStartOffset, endOffsetAdjusted - fStartOffset);
        }
        catch (Exception e)
        {
            // should not happen
        }

        // With no bounding tag, the replaced range widens to the first unit or to all units.
        fStartIndex = oldStartData != null ? oldStartData.getIndex() : 0;
        fEndIndex = oldEndData != null ? oldEndData.getIndex() : units.length;
    }

    /**
     * Replaces the units, from endIndex(exclusive) and startIndex(inclusive),
     * with MXMLUnits from MXMLData
     *
     * @param startIndex The start index in the current <code>MXMLData</code>
     *            where we want to replace the units
     * @param endIndex The end index in the current <code>MXMLData</code> which
     *            is not part of the start index but will be replaced
     * @param newUnits An array of new units that will be used to correct any
     *            unbalanced tags that may occur in the current MXMLData
     * @param newData An <code>MXMLData</code> which contains <code>MXMLUnit</code>
     *            objects that will be used to correct any unbalanced tags that
     *            may occur in the current MXMLData.
     */
    protected void replaceUnits(int startIndex, int endIndex, MXMLUnitData[] newUnits, MXMLData newData)
    {
        ArrayList<MXMLUnitData> units = new ArrayList<MXMLUnitData>(endIndex - startIndex);
        MXMLUnitData[] oldUnits = toUnits(fMXMLData.getUnits());
        HashMap<IMXMLTagData, PrefixMap> nsMapping = new HashMap<IMXMLTagData, PrefixMap>();
        units = new ArrayList<MXMLUnitData>();

        // The index of the evaluated unit
        int index = 0;
        // The depth may be negative -- for example when we start in the middle
        // of a tag.
        int currentDepth = -1;

        // Init the parent tag stack with the startIndex an estimate constraint
        // to decrease the calls to expand
        // and default the value at -1. We check for -1 in the parentTags stack.
        FastStack<Integer> parentTags = new FastStack<Integer>(startIndex / 2);

        // An empty stack peeks as null. The decorator turns that into -1, meaning "no parent".
        parentTags.setStackDecorator(new FastStack.IFastStackDecorator<Integer>() {
            
            @Override
            public Integer decorate(Integer item)
            {
                if (item == null)
                {
                    return -1;
                }
                else
                {
                    return item;
                }
            }
        });

        // Push our start index. This index should always be -1 since we should
        // never start in the middle of a tag.
        parentTags.push(currentDepth);

        // If we have not reached the units that can be potentially unbalanced
        // the units are just added to the MXMLData without any changes
        for (int i = 0; i < startIndex; i++)
        {
            MXMLUnitData currentUnit = oldUnits[i];

            // Get the prefix mapping for every old tag data that has one, associated
            // with this tag
            if (currentUnit instanceof MXMLTagData)
            {
                if (((MXMLTagData)currentUnit).isImplicit())
                {
                    // Don't add implicit tags to either the units or mapping!
                    continue;
                }

                // get the current prefix mapping for this tag
                PrefixMap cachedMap = fMXMLData.getPrefixMapForData((MXMLTagData)currentUnit);
                if (cachedMap != null)
                {
                    // and store it in the map helper
                    nsMapping.put((MXMLTagData)currentUnit, cachedMap);
                }

                // invalidate the current uri because we have a
                // possibly new namespace mapping to resolve
                ((MXMLTagData)currentUnit).invalidateURI();
                // We have an open tag when we increase the depth
                if (((MXMLTagData)currentUnit).isOpenTag() &&  !((MXMLTagData)currentUnit).isEmptyTag())
                {
                    currentDepth = index;
                    parentTags.push(currentDepth);
                }
                // Decrease the depth when we have a closed tag
                else if (((MXMLTagData)currentUnit).isCloseTag() )
                {
                    parentTags.pop();
                }

            }
            units.add(currentUnit);
            // Set the unit offset context. We don't set the offset, it's
            // already set
            currentUnit.setLocation(fMXMLData, index++);
        }

        // Add the new units to the list. Any exception that may occur here we
        // know is part of the new units
        // that may have changed and doesn't depend on what we have done up to
        // this point.
        for (int i = 0; i < newUnits.length; i++)
        {
            MXMLUnitData currentUnit = newUnits[i];

            // Null entries are skipped without taking an index.
            if (currentUnit != null)
            {
                units.add(currentUnit);
                currentUnit.setLocation(fMXMLData, index);
                // Update the structure for tag data
                if (currentUnit instanceof MXMLTagData)
                {
                    // get the current prefix mapping for this tag
                    PrefixMap cachedMap = newData.getPrefixMapForData((MXMLTagData)currentUnit);
                    if (cachedMap != null)
                    {
                        // and store it in the map helper
                        nsMapping.put((MXMLTagData)currentUnit, cachedMap);
                    }
                    updateParentIndex((MXMLTagData)currentUnit, parentTags, index);
                }
                else
                {
                    currentUnit.setParentUnitDataIndex(parentTags.peek());
                }

                // Increase the index every time we add a unit
                index++;
            }
        }

        List<MXMLTagData> potentialIgnoreMappingTags = new ArrayList<MXMLTagData>();
        // Add the final part of the units, starting with the endIndex.
        for (int i = endIndex; i < oldUnits.length; i++)
        {
            MXMLUnitData currentUnit = oldUnits[i];

            // Update the structure for tag data
            if (currentUnit instanceof MXMLTagData)
            {
                if (((MXMLTagData)currentUnit).isImplicit())
                {
                    // Don't add implicit tags to either the units or mapping!
                    continue;
                }

                potentialIgnoreMappingTags.add((MXMLTagData)currentUnit);
                // now invalidate the uri because the ns mapping
                // has probably moved
                ((MXMLTagData)currentUnit).invalidateURI();
                updateParentIndex((MXMLTagData)currentUnit, parentTags, index);
                // This section shifts the comment tokens offsets by the offset
                // adjustment.
                // When normal tokens are reparsed they will get the new
                // adjusted offsets.
                // Comment tokens are sitting off the side at artificial units
                // maintained
                // by the MXMLTagData so our adjusting needs to be done
                // intentionally.
                MXMLToken commentToken = (MXMLToken)((MXMLTagData)currentUnit).getCommentToken();
                if (commentToken != null)
                {
                    // The tag's own offsets are shifted below, but its comment token sits outside
                    // the units, so it is shifted here.
                    commentToken.adjustOffsets(fOffsetAdjustment);
                }
            }
            else
            {
                currentUnit.setParentUnitDataIndex(parentTags.peek());
            }

            units.add(currentUnit);
            currentUnit.setLocation(fMXMLData, index);

            currentUnit.adjustOffsets(fOffsetAdjustment);
            // Increase the index for every index
            index++;
        }

        // Set the new units to the data model
        fMXMLData.setUnits(units.toArray(new MXMLUnitData[0]));

        // We need to check whether to ignore or keep the resolved cached namespaces 
        // from the tags after the modified region. The ones affected should be marked to be resolved next time 
        for (int i = 0; i < potentialIgnoreMappingTags.size(); i++)
        {
            MXMLTagData tagData = potentialIgnoreMappingTags.get(i);
            // get the current prefix mapping for this tag.
            // if after reparsing, we still have some tag units with unresolved cached namespaces, we need to map
            // them back to MXMLData perspective to avoid perpetually displaying wrong errors.
            PrefixMap cachedMap = fMXMLData.getPrefixMapForData(tagData);

            if (cachedMap != null)
            {
                // and store it in the map helper
                nsMapping.put(tagData, cachedMap);
            }
        }

        // Set the prefix mapping to the unaffected tags
        fMXMLData.setPrefixMappings(nsMapping);
        // Set the new end index
        fEndIndex = fStartIndex + newUnits.length;
        
        // Verify if we need to re-balance the units
        BalancingMXMLProcessor processor = new BalancingMXMLProcessor(fMXMLData.getFileSpecification(), fMXMLData.getProblems());
        // After splicing, the tags may no longer balance. The processor may insert closing tags,
        // and positions are then recomputed.
        processor.initialize(fMXMLData.getUnits());
        final IMXMLUnitData[] balancedUnits = processor.balance(fMXMLData.getUnits(), fMXMLData, fMXMLData.getTagToPrefixMap());
        
        // If the processor has performed the injection of auto-closing tags, then update the data.
        if (processor.wasRepaired())
        {
            fMXMLData.setUnits(balancedUnits);
            fMXMLData.refreshPositionData();
        }
    }

    /**
     * Update the tag data parent index.
     * 
     * @param mxmlTagData The MXMLTagData to be updated. The MXMLTag data is
     *            definitively part of the units list
     * @param currentParentState A stack that holds the information about the
     *            current parent holder
     * @param currentIndex The currentIndex
     */
    private void updateParentIndex(MXMLTagData mxmlTagData, FastStack<Integer> currentParentState, int currentIndex)
    {
        // An open non-empty tag takes the current parent, then becomes the parent of what follows.
        // A close tag pops first, so it shares its open tag's parent.
        if (mxmlTagData.isOpenTag() && !mxmlTagData.isEmptyTag())
        {
            mxmlTagData.setParentUnitDataIndex(currentParentState.peek());
            currentParentState.push(currentIndex);
        }
        else if (mxmlTagData.isCloseTag())
        {
            currentParentState.pop();
            mxmlTagData.setParentUnitDataIndex(currentParentState.peek());
        }
        else
        {
            // empty tags can also have parents
            mxmlTagData.setParentUnitDataIndex(currentParentState.peek());
        }
    }

    /**
     * Verifies whether the given units can replace units(fStartIndex
     * -> fEndIndex) in MXMLData
     *
     * @param units units to be considered
     * @return true if the units can replace units(fStartIndex ->
     *         fEndIndex) in MXMLData<br/> false - otherwise.
     */
    protected boolean canReplaceUnits(MXMLUnitData[] units)
    {
        // When the change region reaches the end of the document there is no
        // end tag to match against
        if (fEndIndex != fMXMLData.getUnits().length)
        {
            // The last tag in the new units should be the same as the
            // MXMLData unit at fEndIndex
            MXMLTagData oldEndData = (MXMLTagData)fMXMLData.getUnit(fEndIndex);
            MXMLUnitData lastUnit;
            // If there are not units then the unit is null
            if (units.length != 0)
            {
                // Get the last unit from the mxmlData
                lastUnit = units[units.length - 1];
            }
            else
            {
                lastUnit = null;
            }

            if (lastUnit != null && lastUnit.isTag())
            {
                MXMLTagData lastTag = (MXMLTagData)lastUnit;
                // Now check the name of the tag and the start offset so that we can verify that the
                // last tag is the same one. This is just the check
                if (!lastTag.getName().equals(oldEndData.getName())
                        || lastTag.getAbsoluteStart() != oldEndData.getAbsoluteStart() + fOffsetAdjustment)
                {
                    return false;
                }
                
                // If the last tag in this collection is a comment tag we need to have a valid tag following it so that the
                // mxml data unit collection is valid 
                if (lastUnit instanceof MXMLTagData && ((MXMLTagData)lastUnit).getCommentToken() != null
                        && oldEndData.getCommentToken() == null)
                {
                    return false;
                }
                
            }
            else
            {
                // no last unit or not a tag? can't replace these units
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the units between fStartIndex and fEndIndex in fMXMLData with
     * the units of newData.
     *
     * @param newData MXMLData to be replaced in fMXMLData.
     * @return true if the replacement was successful<br/> false - otherwise.
     */
    protected boolean replaceUnits(MXMLData newData)
    {
        // Get the new units from newData
        MXMLUnitData[] newUnits = toUnits(newData.getUnits());
        // Check whether replacing units in MXMLData would be acceptable
        // Or if the tokenizing process messed up the mxml structure somehow.
        if (canReplaceUnits(newUnits))
        {
            if (fEndIndex != fMXMLData.getUnits().length)
            {
                // The last new unit duplicates the old unit at fEndIndex, which is kept, so it is
                // blanked here.
                newUnits[newUnits.length - 1] = null;
            }
            replaceUnits(fStartIndex, fEndIndex, newUnits, newData);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Gets called when some edits have occurred that we need to perform a
     * reparse. Only reparses the Units that changed and will update the start
     * end indexes for the units.
     */
    public MXMLDataChange.RepairResult repair()
    {
        try
        {
            NonLockingStringReader reader = new NonLockingStringReader(fReparseString);
            // The parse begins at fStartOffset so new units get absolute document offsets.
            MXMLData data = new MXMLData(fStartOffset, reader, fMXMLData.getPath(), false);
            return new RepairResult(replaceUnits(data), data.isDataRepaired());
        }
        catch (Exception e)
        {
            // Failed to repair
        }
        return new RepairResult(false, false);
    }

    /**
     * The units of an MXMLData as the unit class this change works on.
     */
    private static MXMLUnitData[] toUnits(IMXMLUnitData[] units)
    {
        MXMLUnitData[] result = new MXMLUnitData[units.length];
        System.arraycopy(units, 0, result, 0, units.length);
        return result;
    }
}
