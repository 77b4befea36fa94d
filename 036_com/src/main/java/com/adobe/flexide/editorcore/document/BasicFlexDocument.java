/*
 * Extends the JFace text document with a file binding, a dirty flag, a provider reference count,
 * sorted position lists, and whitespace and line queries for editor code. Positions in each
 * category are held twice: sorted by start offset in the base document's managed map, and sorted
 * by end offset in fMyEndPositions. completeInitialization swaps fMyEndPositions into the base
 * class by reflection, and the add and remove methods here keep both lists in step. The document
 * listens to itself so that edits set the dirty flag. IDocumentSpecificationListeners are wrapped
 * in ListenerProxy objects before being attached. Partition positions also record their index in
 * both lists, and removePosition uses the end index.
 */
package com.adobe.flexide.editorcore.document;

import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecificationListener;
import com.adobe.flexbuilder.util.objtrack.ObjTracker;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.editor.AbstractFlexDocumentProvider;
import com.adobe.flexide.editorcore.partitioner.Partition;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextUtilities;

/**
 * Declared abstract: it does not implement the createInstance methods of IFlexDocument.
 */
public abstract class BasicFlexDocument extends Document implements IFlexDocument, IDocumentListener
{
    
    /**
     * Overrides ArrayList to implement a deleteRange method which removes all the elements in the specified range,
     * clamping the range to the bounds of the list.
     */
    private class FastDeleteArrayList<E> extends ArrayList<E>
    {
        private static final long serialVersionUID = -5421410433512344027L;

        /**
         * @param initialCapacity the initial size of the vector
         */
        public FastDeleteArrayList(int initialCapacity)
        {
            super(initialCapacity);
        }
        
        /**
         * Delete a range of indecies.
         *
         * @param min the start index
         * @param max the end index
         */
        public void deleteRange(int min, int max)
        {
            // Clamping lets callers pass an end past the list. removeRange treats max as
            // exclusive, so deleteRange(2, 5) on a 4-element list removes indices 2 and 3. A min
            // above the clamped max still makes removeRange throw.
            final int size = this.size();
            if (max > size)
                max = this.size();
            if (min < 0)
                min = 0;
            this.removeRange(min,max);
        }
    }
    
    /**
     * Wraps IDocumentSpecificationListeners so they don't have to be registered directly
     * as IDocumentListeners.
     */
    private class ListenerProxy implements IDocumentListener {
        
        private IDocumentSpecificationListener fListener;
        
        public ListenerProxy(IDocumentSpecificationListener listener)
        {
            fListener = listener;
        }

        public void documentAboutToBeChanged(DocumentEvent event)
        {
            // Events whose document is not an IDocumentSpecification are dropped, so the wrapped
            // listener hears only about specification documents.
            if (event.fDocument instanceof IDocumentSpecification)
            {
                fListener.documentAboutToChange((IDocumentSpecification)event.fDocument);
            }
            
        }

        public void documentChanged(DocumentEvent event)
        {
            if (event.fDocument instanceof IDocumentSpecification)
            {
                fListener.documentChanged((IDocumentSpecification)event.fDocument);
            }
        }
    }
    
    private IFile fFile = null;
    /**
     * Raised by reference and lowered by dereference, each only for a provider that contains this
     * document.
     */
    protected int fRefCount = 0;
    /**
     * Kept apart from fFile so an external document, which has no IFile, can still report a
     * location. Set by setIFile or setLocation.
     */
    private IPath fLocation;
    private boolean fIsDirty;
    /**
     * Per-category lists sorted by end offset. It is null until completeInitialization builds it,
     * and while it is null the end-list steps in the add and remove methods are skipped.
     */
    private HashMap fMyEndPositions;
    /**
     * Maps each added specification listener to the proxy actually registered, so
     * removeDocumentListener can find that proxy.
     */
    private HashMap<IDocumentSpecificationListener,ListenerProxy> fProxyListeners;

    /**
     * Registers the document as its own listener, so every change reaches documentChanged and sets
     * fIsDirty.
     */
    public BasicFlexDocument()
    {
        super();
        this.register();
        addDocumentListener(this);
        fProxyListeners = new HashMap<IDocumentSpecificationListener,ListenerProxy>();
    }    
    
    public BasicFlexDocument(String str)
    {
        super(str);
        this.register();
        addDocumentListener(this);
        fProxyListeners = new HashMap<IDocumentSpecificationListener,ListenerProxy>();
    }

    private void register()
    {
        ObjTracker.track(this);
    }

    /**
     * Creates the category's start-sorted list in the base document's managed map and its
     * end-sorted list in fMyEndPositions. Both are FastDeleteArrayList, which removePositions
     * casts to. An existing category is left untouched.
     */
    public void addPositionCategory(String category)
    {
        // fMyEndPositions is still null while super.completeInitialization runs, because it is
        // assigned only afterwards, so any call made then does nothing.
        if (fMyEndPositions != null)
        {
            if (category == null)
                return;
            
            if (!containsPositionCategory(category))
            {            
                Map hm = getDocumentManagedPositions();
                // Each list starts with room for 500 positions.
                hm.put(category, new FastDeleteArrayList<Position>(500));
                fMyEndPositions.put(category, new FastDeleteArrayList<Position>(500));
            }
        }
    }   
    
 
    
    @SuppressWarnings("unchecked")
    @Override
    protected void completeInitialization()
    {
        // The base initialization must run first; only after it returns are the end-position map
        // and the default category set up here.
        super.completeInitialization();
        fMyEndPositions = new HashMap();
        
        try
        {
            // Replace AbstractDocument's private end position map with our own copy
            Class abDoc = EditorCore.getDefault().getBundle().loadClass("org.eclipse.jface.text.AbstractDocument"); //$NON-NLS-1$
            // Loads AbstractDocument through the plugin bundle so its private fEndPositions field
            // can be read and replaced.
            Field fEndPositions = abDoc.getDeclaredField("fEndPositions"); //$NON-NLS-1$
            fEndPositions.setAccessible(true);
            // Categories the base class already created are copied, so they are still present
            // after the swap.
            Object o = fEndPositions.get(this);
            if (o instanceof Map)
            {
                fMyEndPositions = new HashMap((Map)o);
            }
            // From here the base class's fEndPositions field refers to fMyEndPositions, the same
            // map this class updates.
            fEndPositions.set(this, fMyEndPositions);
            
            // Adds a default category now that both maps exist.
            addPositionCategory("__dflt_position_category"); //$NON-NLS-1$
        }
        catch(Exception e)
        {
            // If reflection fails, fMyEndPositions stays a map not linked to the base class, and
            // the default category is not added here.
            EditorCore.log("Could not access end positions for document", e); //$NON-NLS-1$
        }
        
    }



    public void setIFile(IFile file)
    {
        // A null file leaves fLocation as it was, so a document that becomes external keeps its
        // last location.
        fFile = file;
        if (fFile != null)
        {
            fLocation = fFile.getLocation();
        }
    }
    
    public IFile getIFile()
    {
        return fFile;
    }
    
    
    /**
     * For a document with an IFile, the file's current location is returned. fLocation is the
     * fallback when the document is external or the file reports no location.
     */
    public IPath getLocation()
    {
        if (!this.isExternalFile())
        {
            IPath location = fFile.getLocation();
            if (location != null)
            {
                return location;
            }
        }
        return fLocation;
    }
    
    
    /**
     * Returns null when no location is known.
     */
    public String getPath()
    {
        IPath location = getLocation();
        return (location != null) ? location.toOSString() : null;
    }

    public java.io.Reader createReader()
    {
        return new com.adobe.flexbuilder.editors.derived.document.DocumentReader(this);
    }

    /**
     * Looks up the code-model project by the document's location, which may be null for an
     * external document.
     */
    public com.adobe.flexbuilder.codemodel.project.IProject getProject()
    {
        return com.adobe.flexbuilder.codemodel.common.CMFactory.getManager().getProjectForFile(getLocation());
    }
    
    public void setLocation(IPath location)
    {
        fLocation = location;
    }

    /**
     * A document is external exactly when no IFile is bound.
     */
    public boolean isExternalFile()
    {
        if (fFile == null)
        {
            return true;
        }
        return false;
    }
    

    /**
     * Each call wraps l in a new proxy. Adding the same listener twice attaches two proxies, and
     * the map keeps only the last one.
     */
    public void addDocumentListener(IDocumentSpecificationListener l)
    {
        ListenerProxy proxy = new ListenerProxy(l);
        this.addDocumentListener(proxy);
        fProxyListeners.put(l, proxy);
    }

    /**
     * Detaches the proxy recorded for l. A listener that was never added is ignored.
     */
    public void removeDocumentListener(IDocumentSpecificationListener l)
    {
        ListenerProxy proxy = fProxyListeners.get(l);
        if (proxy != null)
            this.removeDocumentListener(proxy);
    }
    
    /**
     * The count changes only when the provider holds this document. Otherwise a bare Exception is
     * thrown and the count is left alone.
     */
    public void reference(AbstractFlexDocumentProvider node) throws Exception
    {
        if (node.containsDocument(this))
        {
            fRefCount++;
        }
        else
        {
            throw new Exception();
        }
        
    }

    /**
     * Same check as reference. A provider that does not hold this document gets an Exception
     * instead of a decrement.
     */
    public void dereference(AbstractFlexDocumentProvider node) throws Exception
    {
        if (node.containsDocument(this))
        {
            fRefCount--;
        }
        else
        {
            throw new Exception();
        }        
    }

    public int getReferenceCount()
    {
        return fRefCount;
    }

    public void addPositionAtEnd(String category, Position position)
            throws BadPositionCategoryException, BadLocationException
    {
        // Appends with combining of adjacent same-type partitions enabled.
        addPositionAtEnd(category, position, true);        
    }
    
    /**
     * Appends at the end of the category's start list without searching for a sorted place, so
     * positions must arrive in increasing offset order to keep the list sorted. A partition may be
     * merged into the previous one instead of added.
     */
    @SuppressWarnings("unchecked")
    public void addPositionAtEnd (String category, Position position, boolean combine)
        throws BadPositionCategoryException, BadLocationException
    {
        // Rejects ranges outside the text. For example, offset 8 with length 5 in a 10-character
        // document ends at 13 > 10 and throws.
        if (position.offset < 0 || position.length < 0 || (position.offset + position.length) > getLength())
            throw new BadLocationException();

        List l = (List) getDocumentManagedPositions().get(category);
        if (l != null)
        {
            addPositonInternal(category, position, l.size(), l, combine);
        }
        else
        {
            throw new BadPositionCategoryException();
        }
        
    }
    
    /**
     * Inserts at the place sorted by start offset, but throws if the new range overlaps either
     * neighbour. Returns the index used.
     */
    @SuppressWarnings("unchecked")
    public int addSafePosition(String category, Position position)
    throws BadPositionCategoryException, PositionOverlapException, BadLocationException
    {
        
        if (position.offset < 0 || position.length < 0 || (position.offset + position.length) > getLength())
            throw new BadLocationException();
        
        if (category != null)
        {
            List l = (List) getDocumentManagedPositions().get(category);
            if (l != null)
            {
                int index = this.computeIndexInPositionList(l, position.offset, true);
                if (index > 0)
                {
                    // The previous position must end at or before the new start. With the previous
                    // at 10 length 5 (end 15), a new offset of 12 throws and 15 is accepted.
                    Position previous = (Position) l.get(index-1);
                    if (position.offset < previous.offset + previous.length)
                        throw new PositionOverlapException();
                }
                
                if (index < l.size())
                {
                    Object next = l.get(index);
                    if (next != null)
                    {
                        // The next position must start at or after the new end. New offset 20
                        // length 4 ends at 24, so a next position at 23 throws.
                        if (((Position) next).offset < position.length + position.offset)
                        {
                            throw new PositionOverlapException();
                        }
                    }
                }
                addToStructures(category, position, l, index);
                return index;
            }
            else
            {
                throw new BadPositionCategoryException();
            }
        }
        else
        {
          throw new BadPositionCategoryException();
        }
    }
    
    /**
     * Runs the same neighbour overlap checks as addSafePosition, but at an index the caller
     * supplies, with no search. An index outside 0..size makes l.get throw.
     */
    @SuppressWarnings("unchecked")
    public void addSequentialPosition(String category, Position position, int index)
    throws BadPositionCategoryException, PositionOverlapException, BadLocationException
    {
        
        if (position.offset < 0 || position.length < 0 || (position.offset + position.length) > getLength())
            throw new BadLocationException();
       
        if (category != null)
        {
            List l = (List) getDocumentManagedPositions().get(category);
            if (l != null)
            {
                if (index > 0)
                {
                    Position previous = (Position) l.get(index-1);
                    if (position.offset < previous.offset + previous.length)
                        throw new PositionOverlapException();
                }
                
                if (index < l.size())
                {
                    Object next = l.get(index);
                    if (next != null)
                    {
                        if (((Position) next).offset < position.length + position.offset)
                        {
                            throw new PositionOverlapException();
                        }
                    }
                }
                addToStructures(category, position, l, index);
            }
            else
            {
                throw new BadPositionCategoryException();
            }
        }
        else
        {
          throw new BadPositionCategoryException();
        }
    }  
    
    /**
     * Inserts value at index in the start list, then at its sorted place by end in the end list. A
     * Partition stores both indices.
     */
    @SuppressWarnings("unchecked")
    private void addToStructures(String category, Position value, List l, int index)
    throws BadPositionCategoryException
    {
        // The index is stored on the new partition only; partitions already in the list are not
        // renumbered here.
        if (value instanceof Partition)
            ((Partition) value).setPartitionIndex(index);
        
        l.add(index, value);
        
        if (fMyEndPositions != null)
        {
            l = (List) fMyEndPositions.get(category);
            if (l != null)
            {
                // Keyed by the last covered character, offset+length-1. For a zero-length position
                // this is offset-1.
                int endindex = computeIndexInPositionList(l, value.offset+value.length-1, false);
                l.add(endindex, value);
                if (value instanceof Partition)
                    ((Partition) value).setEndPositionIndex(endindex);
            }
            else
                throw new BadPositionCategoryException();
         }        
        
    }
    
    public int getNumberOfPositions(String category)
    throws BadPositionCategoryException
    {
        // A null category is rejected before the map lookup.
        if (category == null)
            throw new BadPositionCategoryException();
        
        List l = (List) getDocumentManagedPositions().get(category);
        if (l != null)
        {
            return l.size();
        }
        else
        {
            throw new BadPositionCategoryException();
        }        
    }
    
    /**
     * Either extends the previous partition over the new one, or inserts the new position normally
     * through addToStructures.
     */
    @SuppressWarnings("unchecked")
    private void addPositonInternal(String category, Position value, int index, List l, boolean allowCombine)
    throws BadPositionCategoryException
    {
        
        if (index > 0)
        {
            Position previous = (Position) l.get(index-1);
            if (previous instanceof Partition)
            {
                // Merges only when both are partitions of the same type, combining is allowed and
                // the previous ends at or before the new start. For example, a previous partition
                // at 0 length 10 and a new one at 12 length 3 become one partition at 0 length 15,
                // so the gap at 10..12 is absorbed.
                if ((previous instanceof Partition)
                        && (value instanceof Partition) 
                        && allowCombine 
                        && ((Partition)previous).getTypeID() == ((Partition)value).getTypeID()
                        && previous.offset+previous.length <= value.offset)
                {
                    // Only the length changes; nothing is added to either list, and the end list
                    // is not reordered.
                    previous.length = value.offset+value.length-previous.offset;
                    return;   
                }
            }
        }
        addToStructures(category, value, l, index);
    }
    
   
    /**
     * Overrides the base method so the position is also placed in the end list. Unlike
     * addSafePosition, overlaps are allowed.
     */
    @SuppressWarnings("unchecked")
    public void addPosition(String category, Position position)
    throws BadLocationException,BadPositionCategoryException {
        
        if (position.offset < 0 
                || position.length < 0 
                || (position.offset + position.length) > getLength())
            throw new BadLocationException();
    
        if (category == null)
        {
            throw new BadPositionCategoryException();
        }
        
        List l = (List) getDocumentManagedPositions().get(category);
        if (l != null)
        { 
            // The sorted index by start offset is computed by the base class's search over l.
            int index = computeIndexInPositionList(l, position.offset, true);
            addToStructures(category, position, l, index);
        } 
        else 
        {
            throw new BadPositionCategoryException();
        }
    }
    
    @SuppressWarnings("unchecked")
    public void removePosition(String category, int index)
    throws BadPositionCategoryException
    {
        
        List l = (List) getDocumentManagedPositions().get(category);
        if (l != null)
        {
            // Removes by index from the start list; an index outside the list makes List.remove
            // throw.
            Object removed = l.remove(index);
            
            if (fMyEndPositions != null)
            {
                l = (List) fMyEndPositions.get(category);
                if (l != null)
                {
                    // A partition's stored end index locates its end-list entry directly. Other
                    // positions are removed with List.remove(Object), which matches by equals.
                    if (removed instanceof Partition)
                        l.remove(((Partition)removed).getEndPositionIndex());
                    else
                        l.remove(removed);
                }
                else
                    throw new BadPositionCategoryException();
            }        
        } else {
            throw new BadPositionCategoryException();
        }
    }
   
    /**
     * Deletes the index range startIndex to endIndex, end exclusive, from the start list, and the
     * same index range from the end list. The casts need the lists created by addPositionCategory.
     */
    @SuppressWarnings("unchecked")
    public void removePositions(String category, int startIndex, int endIndex)
    throws BadPositionCategoryException {
        
        List l = (List) getDocumentManagedPositions().get(category);
        if (l != null)
        {
            ((FastDeleteArrayList) l).deleteRange(startIndex, endIndex);
           
            if (fMyEndPositions != null)
            {
                l = (List) fMyEndPositions.get(category);
                if (l != null)
                {
                    ((FastDeleteArrayList) l).deleteRange(startIndex, endIndex);
                }
                else
                    throw new BadPositionCategoryException();
            }
        } else {
            throw new BadPositionCategoryException();
        }
    }
    
    @SuppressWarnings("unchecked")
    public void removeAllPositions(String category)
    throws BadPositionCategoryException {
         
        List l2 = (List) getDocumentManagedPositions().get(category);
        if (l2 != null)
        {
            // Clears both lists but keeps the category registered.
            l2.clear();
            if (fMyEndPositions != null)
            {
                l2 = (List) fMyEndPositions.get(category);
                if (l2 != null)
                {
                    l2.clear();
                }
                else
                    throw new BadPositionCategoryException();
            }        
        } else {
            throw new BadPositionCategoryException();
        }
    }
    
    public int findEndOfWhitespace(int offset, int end)
    throws BadLocationException {
        // Tabs count as whitespace by default.
        return findEndOfWhitespace(offset,end,true);
    }
    
    /**
     * Scans from offset up to end, end exclusive, and returns the first index that is not a space,
     * or not a tab when ignoreTab is true. Returns end when everything is skipped. For text "
     * \tx" from 0, the result is 3 with ignoreTab and 2 without.
     */
    public int findEndOfWhitespace(int offset, int end, boolean ignoreTab)
    throws BadLocationException {
        for (int x = offset; x < end; x++)
        {
            char c = getChar(x);
            switch(c)
            {
                case ' ':
                    continue;
                case '\t':
                    // With ignoreTab false, this case falls through to default, so a tab stops the
                    // scan.
                    if (ignoreTab) continue;
                default:
                    return x;
            }
        }
        return end;
    }
    
    /**
     * Walks back from offset while Character.isWhitespace holds, which includes line breaks, and
     * stops above start. The character at start is never examined; start is returned when nothing
     * stops the scan sooner.
     */
    public int findEndOfWhitespaceReverse(int offset, int start)
    throws BadLocationException {
        for (int x = offset; x > start; x--)
        {
            char c = getChar(x);
            if (!Character.isWhitespace(c))
                return x;
        }
        return start;
    }
    
    /**
     * Returns the spaces and tabs at the start of offset's line, but only those before offset. For
     * example, the line "    foo" with offset 2 yields two spaces.
     */
    public String getLineWhitespace(int offset)
    throws BadLocationException {
        // A negative offset or an empty document gives an empty string.
        if (offset < 0 || this.getLength() == 0)
            return "";//$NON-NLS-1$
        
        IRegion info = this.getLineInformationOfOffset(offset);
        int start = info.getOffset();
        
        int end = findEndOfWhitespace(start,offset);
        
        StringBuffer result = new StringBuffer();
        
        if (end > start)
        {
            result.append(get(start, end-start));
            
        }
        return result.toString();
    }
    
    /**
     * Returns true only when length is 0 and text ends in a legal line delimiter without spanning
     * several lines. Text equal to a delimiter passes; text that splits into more than one piece
     * on any delimiter fails.
     */
    public boolean isEndOfLine(String text, int length)
	{
		boolean isLegal = (text != null && length == 0 && TextUtilities.endsWith(
				getLegalLineDelimiters(), text) != (-1));
		if (isLegal) {
			final String[] delimiters = getLegalLineDelimiters();
			int delimIndex = TextUtilities.equals(delimiters, text);
			if (delimIndex != -1)
				return isLegal;
			for (int i = 0; i < delimiters.length; i++) {
				// split treats each delimiter as a regular expression and drops trailing empty
				// pieces. So "abc\n" gives one piece on "\n" and is accepted, while "a\nb\n" gives
				// two and is rejected.
				String[] split = text.split(delimiters[i]);
				if (split.length > 1) {
					return false;
				}
			}
			return isLegal;
		}
		return isLegal;
	}
    
    public boolean isPrecededByBlankLine(int offset)
    throws BadLocationException
    {
        int line = getLineOfOffset(offset);
        FindReplaceDocumentAdapter finder = new FindReplaceDocumentAdapter(this);
        // Regex search backward from offset-1 for the nearest non-whitespace character. If none is
        // found, offset 0 is used.
        IRegion pos = finder.find(offset-1, "\\S", false, false, false, true); //$NON-NLS-1$
        
        int endOfwhiteSpace = pos == null ? 0 : pos.getOffset();
        int lineofWS = getLineOfOffset(endOfwhiteSpace);
        return line <= 1 ? endOfwhiteSpace <= 0 : line > (lineofWS+1);
    }
    
    public boolean isFollowedByBlankLine(int offset)
    throws BadLocationException
    {
        // At the very end of the document there is nothing after the offset, so the result is
        // false.
        if (offset == getLength())
            return false;
        int line = getLineOfOffset(offset);
        int maxLine = getNumberOfLines();
        FindReplaceDocumentAdapter finder = new FindReplaceDocumentAdapter(this);
        IRegion pos = finder.find(offset, "\\S", true, false, false, true); //$NON-NLS-1$
        
        int endOfwhitespace = pos == null ? this.getLength()-1: pos.getOffset();
        int lineofWS = getLineOfOffset(endOfwhitespace);
        return ((line+2) >= maxLine) ? endOfwhitespace >= this.getLength()-1 : (lineofWS-1) > line;
    }
    
    public boolean isBlankToEndOfLine(int offset)
    throws BadLocationException
    {
        int line = getLineOfOffset(offset);
        int maxLine = getNumberOfLines();
        FindReplaceDocumentAdapter finder = new FindReplaceDocumentAdapter(this);
        IRegion pos = finder.find(offset, "\\S", true, false, false, true); //$NON-NLS-1$
        
        int endOfwhitespace = pos == null ? this.getLength()-1: pos.getOffset();
        int lineofWS = getLineOfOffset(endOfwhitespace);
        // True when the next non-whitespace character is on a later line. On the last line, it
        // requires instead that only whitespace follows.
        return ((line+1) >= maxLine) ? endOfwhitespace >= this.getLength()-1 : lineofWS > line;
    }
    
    /**
     * Returns the start of offset's line when only whitespace lies before offset on that line,
     * otherwise offset unchanged. For example, offset 4 on a line "    x" starting at 0 gives 0,
     * since the reverse scan over indices 3 to 1 finds only spaces.
     */
    public int findStartOfLineIfAllWhitespaceBetween(int offset)
    	throws BadLocationException
    {
    	int line = this.getLineOfOffset(offset);
    	int startOfLine = this.getLineOffset(line);
    	int currentOffset = offset;
    	if (currentOffset == startOfLine)
    		return currentOffset;
    	currentOffset--;
    	int endOfWhiteSpace = this.findEndOfWhitespaceReverse(currentOffset, startOfLine);
    	if (endOfWhiteSpace == startOfLine)
    		return startOfLine;
    	return offset;
    }    
    
    public int findStartOfNextLineIfAllWhitespaceBetween(int offset)
	throws BadLocationException
	{
		int currentOffset = offset;
		// The forward scan stops before the document's last character.
		int endOfWhiteSpace = this.findEndOfWhitespace(currentOffset, this.getLength()-1);
		String restOfDoc = this.get(endOfWhiteSpace, this.getLength()-endOfWhiteSpace);
		// The offset just past the delimiter is returned only if the rest of the document starts
		// with a legal delimiter. For example, in "a  \nb" from offset 1, the scan stops at 3 on
		// "\n" and the result is 4.
		int idx = TextUtilities.startsWith(this.getLegalLineDelimiters(), restOfDoc);
		if (idx != -1) {
			String delim = this.getLegalLineDelimiters()[idx];
			return (endOfWhiteSpace+delim.length());
		}
		return offset;
	}
    
    public int findSemicolonsAndOrEndOfLine(int offset) throws BadLocationException
    {
        int result = offset;
        int line = this.getLineOfOffset(offset);
        int lineLengthWithLineDims = this.getLineLength(line);
        int lineStart = this.getLineInformationOfOffset(offset).getOffset();
        int maxOffset = lineStart + lineLengthWithLineDims;
        FindReplaceDocumentAdapter finder = new FindReplaceDocumentAdapter(this);
        // The pattern can match an empty run, which leaves the result at offset. Because \s also
        // matches line breaks, the run may continue onto later lines, so it is capped at
        // maxOffset.
        IRegion pos = finder.find(offset, "[;\\s]*", true, false, false, true); //$NON-NLS-1$
        
        if (pos != null && pos.getOffset() <= maxOffset)
        {
            // For example, in "x;;  \ny" from offset 1, the line with its delimiter ends at 6, so
            // the result is min(6, 1+5) = 6.
            result = Math.min(maxOffset, pos.getOffset()+pos.getLength());
        }
        return result;
    }    
    
    public int getStartColumnForLine( int line ) throws BadLocationException
    {
    	IRegion lineInfo = getLineInformation( line );
    	int startOffset = lineInfo.getOffset();
    	int endOffset = startOffset + lineInfo.getLength();
    	// Only the line's leading spaces and tabs are passed on for the column count.
    	int endOfWhitespace = findEndOfWhitespace( startOffset, endOffset, true );
    
    	String whitespace = get( startOffset, endOfWhitespace - startOffset );
    
    	return WhitespaceUtility.convertWhitespaceToColumn( whitespace );
    }
    
    public int getStartColumnForLineAtOffset( int offset ) throws BadLocationException
    {
    	int line = getLineOfOffset(offset);
    	return getStartColumnForLine(line);
    }
    
    public int getColumnForOffset( int offset ) throws BadLocationException
    {
    	int line = getLineOfOffset( offset );
    	IRegion lineInfo = getLineInformation( line );
    	int startOffset = lineInfo.getOffset();
    
    	int len = offset - startOffset;
    	// All text from the line start to offset, not only whitespace, is passed to
    	// convertWhitespaceToColumn.
    	String substr = get( startOffset, len );
    
    	return WhitespaceUtility.convertWhitespaceToColumn( substr );
    }

    public Object getAdapter(Class adapter)
    {
        // Only IFile is served, and for an external document the result is null.
        if (adapter.equals(IFile.class))
        {
            return fFile;
        }
        return null;
    }

    public boolean isDirty()
    {
        return fIsDirty;
    }

    public void documentAboutToBeChanged(DocumentEvent event)
    {
       // nothing
    }

    public void documentChanged(DocumentEvent event)
    {
        // The flag is set by each change, content replacement or deletion; only
        // elementDirtyStateChanged clears it.
        fIsDirty = true;
    }

    public void elementContentAboutToBeReplaced(Object element)
    {
        // nothing
    }

    public void elementContentReplaced(Object element)
    {
        fIsDirty = true;
    }

    public void elementDeleted(Object element)
    {
        fIsDirty = true;
    }

    public void elementDirtyStateChanged(Object element, boolean isDirty)
    {
        // Clears the flag when the element reports it is clean. A dirty report leaves the flag
        // unchanged.
        if ( !isDirty && fIsDirty )
            fIsDirty = false;
    }
    
    
    public void elementMoved(Object originalElement, Object movedElement)
    {
    }

    public void dispose()
    {
    }
    
    @Override
    public String toString()
    {
    	return "Flex Document for " + (fFile == null ? "null" : fFile.toString()); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
