package com.adobe.flexide.editorcore.partitioner;

import com.adobe.flexbuilder.codemodel.tooling.partitioner.IPartitionScanner;
import org.apache.flex.compiler.parsing.ICMToken;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;

import java.io.StringReader;
import java.util.List;

import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;

/**
 * Updater for partitioning of AS3, MXML, etc
 * @see IPartitionUpdater
 * @see AbstractPartitionUpdater
 */
public abstract class GenericLanguageUpdater extends AbstractPartitionUpdater
{
    /**
     * Last added (or removed) partition
     */
    protected Position fLastPosition;

    /**
     * Inject a partition
     */
    protected IPartitionFactory fFactory;
    
    /**
     * normalize the buffer
     */
    protected IContentNormalizer fNormalizer;

    public void disconnectUpdater()
    {
        fLastPosition = null;
        super.disconnectUpdater();
    }

    @Override
    public void setPartitionFactory(IPartitionFactory factory)
    {
        fFactory = factory;
    }
    
    public void setContentNormalizer(IContentNormalizer normalizer)
    {
    	fNormalizer = normalizer;
    }

    @Override
    public IPartitionFactory getPartitionFactory()
    {
        return fFactory;
    }

    @Override
    public Position[] getCache()
    {
        if (fCache == null)
        {
            return new Position[0];
        }
        return fCache.getPositions();
    }

    @Override
    public void partition(int start, int end)
    {
        IPartitionScanner scanner = getScanner();
        
        // Clearing the last position makes the first token's gap measure from the scanned range's
        // start rather than from a partition left over from an earlier call.
        fLastPosition = null;
        
        try
        {
            String content = fDocument.get(start, end - start);
            
            if (fNormalizer != null)
                content = fNormalizer.normalizeContent(content);
            
            // The scanner is given the document and the start offset, so token offsets are
            // absolute in the document and not relative to the substring being read.
            List<? extends ICMToken> tokens = scanner.parseTokens(new StringReader(content), fDocument, start);
            
            ICMToken[] arrTokens = tokens.toArray(new ICMToken[] {});

            Partition pos, between, endPos;
            int bOffset, length;
            ICMToken currToken;
            int genericPartitionType = getGenericPartitionType();

            for (int i = 0; i < arrTokens.length; i++)
            {
                between = null;

                currToken = arrTokens[i];
                pos = createPartitionFromToken(currToken, start);

                if (fLastPosition != null)
                {
                    // The gap before this token begins where the previously added partition ends;
                    // fLastPosition is assumed to be updated by addPosition.
                    bOffset = fLastPosition.getOffset() + fLastPosition.getLength();

                    // A gap is only filled when it is positive; tokens that touch or overlap the
                    // previous partition get no generic filler between them.
                    if (pos.getOffset() - bOffset > 0)
                    {
                        between = buildPartition(bOffset, pos.getOffset() - bOffset, genericPartitionType);
                    }
                }
                else
                {
                    // For the first token, a filler covers text from the range start up to the
                    // token. For example, with start 10 and the token at 25, a generic partition
                    // is built at 10 with length 15.
                    if (pos.getOffset() != 0 && pos.getOffset() - start > 0)
                    {
                        between = buildPartition(start, pos.getOffset() - start, genericPartitionType);
                    }
                }

                if (between != null)
                {
                    // The filler is added before the token so the partitions go in in document
                    // order.
                    addPosition(between);
                }

                addPosition(pos);
            }
            
            endPos = null;
            
            // Any text after the last token up to end gets one trailing generic partition, so the
            // range is covered with no gaps.
            if (fLastPosition != null)
            {
                bOffset = fLastPosition.getOffset() + fLastPosition.getLength();
                length = end - bOffset;
                if (length > 0)
                {
                    endPos = buildPartition(bOffset, length, getGenericPartitionType());
                }
            }
            else
            {
                // With no tokens at all, the whole range start..end becomes a single generic
                // partition.
                length = end - start;
                if (length > 0)
                {
                    endPos = buildPartition(start, length, getGenericPartitionType());
                }
            }

            if (endPos != null)
            {
                addPosition(endPos);
            }

            buildLocalCache();
        }
        catch (Exception e)
        {
            EditorCore.log("Error partitioning document", e);
        }
    }

    @Override
    public IRegion repartition(DocumentEvent event, int min, int max) throws Exception
    {
        // While a compound operation is in progress no work is done, and an empty region is
        // reported.
        if (isInCompoundOperation())
        {
            return new Region(0, 0);
        }

        try
        {
            // The cache is reloaded from the document's positions first, so every index lookup
            // below sees the current partitions.
            fCache.setPositions(fDocument.getPositions("__flex_partitioner"));
        }
        catch (BadPositionCategoryException e)
        {
            // this code runs as part of the document provider so we don't want to throw exceptions here.
            return new Region(min, max);
        }

        int eventOffset = event.fOffset;

        // For a delete or replace, the offset is moved back onto the last non-whitespace character
        // at or before the edit, clamped to the last valid index, so the nearest partition is real
        // content.
        if (fState.isDelete() || fState.isReplace())
        {
            // walk back to the nearest part of the doc
            if (eventOffset >= event.getDocument().getLength())
            {
                eventOffset = event.getDocument().getLength() - 1;
            }
            while (eventOffset > 0 && Character.isWhitespace(fDocument.getChar(eventOffset)))
            {
                eventOffset--;
            }
        }

        // find parent partition
        Partition partition = fCache.findNearestPartition(eventOffset);

        // If no partition covers the offset, every partition position is dropped and the whole
        // document is partitioned again from scratch.
        if (partition == null)
        {
            // This is a weird case where we've deleted or removed some partitions and we have not rebuilt the
            // orphaned partitions and a new partition has been requested. This should not normally happen
            try
            {
                ((BasicFlexDocument) fDocument).removeAllPositions("__flex_partitioner");
            }
            catch (BadPositionCategoryException e)
            {
                return new Region(0, fDocument.getLength());
            }

            partition(0, fDocument.getLength());
            buildLocalCache();
            return new Region(0, fDocument.getLength());
        }

        RepartitionRange range = new RepartitionRange(eventOffset, event.fOffset + event.fLength, 0, fCache.size() - 1);

        Partition endPartition;

        EditEffect effect = new EditEffect();

        // A delete spanning more than one partition always repartitions: counter is set to above
        // zero whenever the loop runs, even if hasMatchDuringDelete reports no match.
        if (fState.isDelete())
        {
            int counter = 0;
            // first we handle delete - we basically search for any regions that are removed as part of the delete
            endPartition = fCache.findNearestPartition(event.fOffset + event.fLength);

            if (endPartition != partition && endPartition != null)
            {
                for (int i = partition.getPartitionIndex(); i <= endPartition.getPartitionIndex(); i++)
                {
                    counter++;
                    Partition part = (Partition) fCache.get(i);

                    if (!isPartitionClass(part))
                    {
                        // A partition of a foreign type is viewed through its adapter; if the
                        // adapter returns null it is skipped.
                        part = (Partition) part.getAdapter(getAdaptableClass());
                    }
                    if (part != null)
                    {
                        effect = hasMatchDuringDelete(part, endPartition, eventOffset, i);
                    }
                    if (effect.repartition)
                    {
                        break;
                    }
                }
            }

            if (counter > 0)
            {
                effect.repartition = true;
            }
        }

        // check to make sure we haven't deleted any tokens that would cause us to pull more or less contents back.
        Partition current = null;

        if (isPartitionClass(partition))
        {
            current = partition;
        }
        else
        {
            current = (Partition)partition.getAdapter(getAdaptableClass());
        }
        
        if (!effect.repartition)
        {
            // Only a change longer than one character is rescanned. If it yields any token,
            // everything from the current partition to the end of the document is redone.
            if (fState.getChangedLength(event) > 1)
            {
                // step 1: check to see if our delta contains a comment block
                List<? extends ICMToken> tokens = getScanner()
                        .parseTokens(new StringReader(fState.getChangedContent().toString()), fDocument, event.fOffset);

                // if we have something other than just normal tokens
                if (tokens.size() > 0)
                {
                    // current comes from getAdapter and may be null here, in which case the range starts at 0.
                    range.start = current != null ? current.getOffset() : 0;
                    range.end = fDocument.getLength();
                    range.startIndex = current != null ? current.getPartitionIndex() : 0;
                    range.endIndex = fCache.size() - 1;
                    effect.repartition = true;
                }
            }

            // step 2: pass control over to the concrete class for further editing related lookups
            if (!effect.repartition)
            {
                if (current != null)
                {
                    effect = hasMatchDuringEdit(current, eventOffset);
                }                
            }
        }

        // step 3: check for any changes in the positions that lead to repartitioning
        if (!(fState.isReplace() || fState.isDelete()))
        {
            if (!effect.repartition)
            {
                effect = hasPositionMatch(current, eventOffset);
            }
        }
        else
        {
        	// Replaces and deletes always repartition, whatever the earlier checks found.
        	effect.repartition = true;
        }

        if (effect.repartition)
        {
            range.start = current != null ? current.getOffset() : 0;

            // When the edit sits exactly at the partition start, such as typing right after a
            // close token, the start moves back to the previous partition so the boundary is
            // scanned again.
            if (range.start == eventOffset) //push back if the user has typed directly after a close token
            {
                if (current != null && current.getPartitionIndex() > 0)
                {
                    range.start = ((Partition) fCache.get(current.getPartitionIndex() - 1)).getOffset();
                }
                else
                {
                    range.start = 0;
                }
            }

            if (!effect.backtrack)
            {
                // The backtrack hook is only asked when no earlier check already asked for a
                // backtrack.
                effect.backtrackToTokenType = editCausesBacktrackToTokenType(partition, eventOffset);

                // we need to back down the doc type
                effect.backtrack = effect.backtrackToTokenType > -1;
            }
            
            if (effect.backtrack && effect.backtrackToTokenType != -1)
            {
                Partition backtrackPartition = fCache.findNearestPartition(eventOffset);

                int backIndex = backtrackPartition.getPartitionIndex() - 1;
                // The search back for the token type only runs when backIndex is above 0. If no
                // match is found, range.start keeps its earlier value.
                if (backIndex > 0)
                {
                    for ( ; backIndex >= 0; backIndex--)
                    {
                        if (((Partition)fCache.get(backIndex)).getTypeID() == effect.backtrackToTokenType)
                        {
                            range.start = ((Partition)fCache.get(backIndex)).getOffset();
                            break;
                        }
                    }
                }
                else
                {
                    range.start = 0;
                }
            }

            // The start must not pass the edit offset, and it is clamped to the caller's min
            // below.
            if (range.start > eventOffset)
            {
                range.start = fCache.findNearestPartition(eventOffset).getOffset();
            }

            if (range.start < min)
            {
                range.start = min;
            }

            // now check to see if there's a position at or before the found start that has an index before the
            // previously found index
            Partition startPos = fCache.findNearestPartition(range.start);

            range.startIndex = startPos != null ? startPos.getPartitionIndex() : 0;
            range.end = fDocument.getLength();
            range.endIndex = fCache.size() - 1;

        }

        // Positions are updated for the event only after the range has been worked out from the
        // pre-edit cache.
        fUpdater.update(event);

        if (effect.repartition)
        {
            if (range.end > max)
            {
                range.end = max;

                if (fState.isDelete())
                {
                    buildLocalCache();
                }

                // After a delete the local cache is rebuilt, so the end lookup sees positions that
                // were updated by the event.
                endPartition = fCache.findNearestPartition(range.end);

                if (!isPartitionClass(endPartition))
                {
                    endPartition = (Partition)endPartition.getAdapter(getAdaptableClass());
                }
                range.endIndex = endPartition.getPartitionIndex();

                // check to see if that index should be dropped since the position it found is inside the start/end tag.
                if (endPartition.getOffset() == max)
                {
                    range.endIndex--;
                }
            }

            // if for some reason our start index is after our last index
            if (range.startIndex > range.endIndex + 1)
            {
                range.endIndex = range.startIndex;
                range.start = min;
                range.end = max;
            }

            // removePositions takes an exclusive end, hence endIndex + 1.
            removePositions(range.startIndex, range.endIndex + 1);
            partition(range.start, range.end);
        }

        return new Region(range.start, range.end - range.start);
    }

    /**
     * This holds the result of the edit checks. Default values mean no repartition and no
     * backtrack, and a token type of -1 means none.
     */
    public class EditEffect
    {
        public boolean repartition = false;

        public boolean backtrack = false;
        
        public int backtrackToTokenType = -1;
    }

    /**
     * Hook for the language-specific backtracking to token type lookup.
     * 
     * If a particular partition type means we need to backtrack, return the leading token type here.
     * 
     * @param partition The in scope partition
     * @param eventOffset The offset of the edit
     * @return The type to backtrack to
     */
    protected int editCausesBacktrackToTokenType(Partition partition, int eventOffset)
    {
        // -1 means no backtracking; it is the only value that the repartition code treats as
        // "none".
        return -1;
    }
    
    /**
     * Check to see if some position related (stop region of a comment block, offset of parent partition, etc) indicates
     * we should repartition our document.
     * 
     * @param p The parent partition (may be null if we're at the top-level)
     * @param eventOffset Offset of the edit
     * @return Struct that indicates backtracking and repartitioning flags.
     */
    protected EditEffect hasPositionMatch(Partition p, int eventOffset)
    {
        return new EditEffect();
    }

    /**
     * Hook for adding positions of the type indicated by subclasses. Construct a position of the type associated with
     * this updater here.
     * 
     * @param offset Offset of the newly created partition
     * @param length Length of the partition
     * @param type Type ID of the generated partition
     */
    protected abstract Partition buildPartition(int offset, int length, int type);

    /**
     * Creates a partition given a context and a parse token. Implementations must provide their preferred partition
     * types.
     */
    protected abstract Partition createPartitionFromToken(ICMToken token, int start) throws Exception;

    /**
     * Functionally do an instanceof check to see if the partition context for a specific document type is
     * generically castable to it's specific Partition implementation.
     */
    protected abstract boolean isPartitionClass(Partition partition);

    /**
     * If the specific Partition class can adapt to a certain type, this method returns that.
     */
    protected abstract Class getAdaptableClass();

    /**
     * The implementation of this method will look for any changes that are as a result of a deletion. If a given
     * specialized Partition type (AS3, MXML, CSS, etc) needs to backtrack or repartition the document this method will
     * handle that.
     */
    protected abstract EditEffect hasMatchDuringDelete(Partition partition, Partition endPartition, int offset,
            int startIndex);

    /**
     * The implementation of this method will look for tokens turning up while we edit. If our given language edit
     * induces a repartiiton or backtracking of any kind, mutate the edit effect here and indicate back to the updater.
     */
    protected abstract EditEffect hasMatchDuringEdit(Partition partition, int offset) throws Exception;

    /**
     * Deliberately does nothing: this updater does not coordinate with other updaters.
     */
    @Override
    public void register(IPartitionUpdater pendingUpdater)
    {

    }

    @Override
    protected String getDefaultCategory()
    {
        return "__flex_partitioner";
    }

    protected abstract IPartitionScanner getScanner();

    protected abstract int getGenericPartitionType();
    
    public static interface IContentNormalizer
    {
    	public String normalizeContent(String content);
    }
}
