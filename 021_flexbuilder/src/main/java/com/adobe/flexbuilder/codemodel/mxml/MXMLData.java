package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flexbuilder.codemodel.internal.parsing.MXMLDataChange;
import com.adobe.flexbuilder.codemodel.internal.parsing.MXMLToken;
import com.adobe.flexbuilder.codemodel.internal.parsing.MXMLTokenizer;
import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.jface.text.IDocument;

/**
 * Represents the token stream of a MXML file.  Just provides access
 * to each of the units which it consists of.
 */
public class MXMLData implements IAdaptableNode
{
	// tokens array
	protected ArrayList fUnits; // of MXMLUnitData

    // if namespaces have changed as a result of last parse
    protected boolean fNamespacesChanged;
    
    // optimization structure to speed up linear scanning across a document
    // this allows calls to findTagContaining to be iterative instead of having to
    // investigate the entire unit stream.
    // it will remember the last unit position to start looking from.
    protected Cursor fCursor;

    /**
     * Remembers where the last lookup in findNearestUnit stopped, so a later lookup at the same or
     * a larger offset resumes from that unit index instead of scanning from unit 0.
     */
    public class Cursor {
        protected int fOffset;
        protected int fUnitIndex;

        public Cursor() {
            reset();
        }
        
        public void reset() {
            fOffset = 0;
            fUnitIndex = 0;
        }

        public void setCursor(int offset, int unitIndex)
        {
            fOffset = offset;
            fUnitIndex = unitIndex;
        }

        public int getOffset() {
            return fOffset;
        }
        
        public int getUnitIndex() {
            return fUnitIndex;
        }
    }
    
    // ---------------------------------------------------
    // Public Methods
    // ---------------------------------------------------

	/**
	 * MXMLData constructor.
	 * @param tokenIterator stream of tokens to parse
	 */    
    public MXMLData(ListIterator tokenIterator)
    {
        initializeFromTokens(tokenIterator);
        fNamespacesChanged = true; 
    }    

	/**
	 * MXMLData constructor.
	 * @param mxmlText reader for source text to parse
	 */    
    public MXMLData(Reader mxmlText)
    {
        List tokens = null;

	    MXMLTokenizer tokenizer = new MXMLTokenizer();
	    tokens = tokenizer.parseTokens(mxmlText);
	    ListIterator tokenIterator = tokens.listIterator();
	    
        initializeFromTokens(tokenIterator);
        fNamespacesChanged = true; 
    }

	/**
	 * MXMLData constructor.
	 * @param mxmlText string with text to parse
	 * @warning this method uses a string reader which may not be the most efficient solution.
	 */    
    public MXMLData(String mxmlText)
    {
        this(new StringReader(mxmlText));
        fNamespacesChanged = true; 
    }
    
    /**
     * Tokenizes and parses the MXML data from the specified data source, and notes if 
     * the namespaces have changed due to this reparse.
     * @param newMxmlText reader for source text to parse
     */
    public void reparse(Reader newMxmlText)
    {
        // The namespaces are collected before and after the reparse, and only a real difference in
        // prefix-to-URI mappings marks the namespaces as changed.
        HashMap namespaceMapBefore = new HashMap();
        fillInNamespaces(namespaceMapBefore);
        
	    // init sets fNamespacesChanged to true, and the comparison below then overwrites that
	    // value.
	    init(newMxmlText);
	    
        HashMap namespaceMapAfter = new HashMap();
        fillInNamespaces(namespaceMapAfter);

        // HashMap.equals compares entries, so a reparse that keeps the same prefix-to-URI mappings
        // leaves this false.
        fNamespacesChanged = !namespaceMapBefore.equals(namespaceMapAfter);
    }

	/**
	 * Tokenizes and parses the MXML data from the specified data source.
	 * @param mxmlText reader for source text to parse
	 */    
    public void init(Reader mxmlText)
    {
        List tokens = null;
        
	    MXMLTokenizer tokenizer = new MXMLTokenizer();
	    tokens = tokenizer.parseTokens(mxmlText);
	    ListIterator tokenIterator = tokens.listIterator();
	    
        initializeFromTokens(tokenIterator);
        
        fNamespacesChanged = true;
    }
    
	/**
	 * Every (re)initialisation replaces the unit list and the cursor together; keeping an old
	 * cursor would point it at indexes from the previous list.
	 */
	protected void initializeFromTokens(ListIterator tokenIterator) {
	    fUnits = parse(tokenIterator);
	    fCursor = new Cursor();
	    
        // set the location of each unit
        // this allows a unit to find its index and parent
        for (int i = 0; i < fUnits.size(); i++) {
            MXMLUnitData unit = (MXMLUnitData)fUnits.get(i);
            unit.setLocation(this, i);
        }
    }
    
    /**
	 * Parses a list of MXMLUnitData's 
	 * @param tokenIterator stream of tokens
	 */	
	public static ArrayList parse(ListIterator tokenIterator) {
	    ArrayList units = new ArrayList();
	    MXMLUnitData unit = null;
	    
	    while (tokenIterator.hasNext()) {	        
	        MXMLToken token = (MXMLToken) tokenIterator.next();
	        // Token types not listed here, such as the attribute tokens that MXMLTagData consumes,
	        // are skipped, so the unit list holds only tags and text.
	        switch (token.getType()) {
	            // opening tags
	            // note: MXMLTagData constructor will consume subsequent attribute tokens
	            case 15:
	            case 16:
	                unit = new MXMLTagData(token, tokenIterator);	                
	                units.add(unit);
	                break;
	            // text 
	            case 22:
	                unit = new MXMLTextData(token);	                
	                units.add(unit);
	                break;
	        }
	    }
	    
	    return units;
	}
	
    /**
     * Checks if namespaces have changed as a result of the most recent
     * parse.
     */
    public boolean namespacesChanged() {
		 return fNamespacesChanged;
    }
		
    /**
     * Pull a portion of fields out of the string buffer and calculate the effects of the edit
     * shortcutting the need to remove these fields as a separate operation.
     * 
     * @param startOffsetToChange
     * @param endOffsetToChange
     * @param fieldLength
     * @param document equivalent to changedText
     */
    public boolean repair(int startOffsetToChange, int endOffsetToChange, int fieldLength, IDocument document) {
        // reset the cursor so that we will not be searching from a stale position within the unit stream
        // this method usually makes large changes 
        // and often does not leave the cursor at the same position sometimes making the cursor too far
        // in the unit stream for it to be useful for the search.
        // it is easier to just reset it to the beginning.
        fCursor.reset();
        
        // calculate lengths of field to cut
        MXMLDataChange change = new MXMLDataChange(this, startOffsetToChange, endOffsetToChange, 
				                                 fieldLength, document);

        // The namespaces are read through the change object before and after the repair, so the
        // comparison covers exactly the data that the repair modifies.
        HashMap namespaceMapBefore = new HashMap();
        change.fillInNamespaces(namespaceMapBefore);

	    // actually fix the units array
		boolean succeeded = change.repair();

        HashMap namespaceMapAfter = new HashMap();
        change.fillInNamespaces(namespaceMapAfter);

        fNamespacesChanged = !namespaceMapBefore.equals(namespaceMapAfter);

		return succeeded;
	}
    
    /**
     * Pull a portion of fields out of the string buffer and calculate the effects of the edit
     * shortcutting the need to remove these fields as a separate operation.
     * 
     * @param startOffsetToChange
     * @param endOffsetToChange
     * @param fieldLength
     * @param changedText equivalent of changedDocument
     */
    public boolean repair(int startOffsetToChange, int endOffsetToChange, int fieldLength, StringBuffer changedText) {
        // reset the cursor so that we will not be searching from a stale position within the unit stream
        // this method usually makes large changes 
        // and often does not leave the cursor at the same position sometimes making the cursor too far
        // in the unit stream for it to be useful for the search.
        // it is easier to just reset.
        fCursor.reset();

        // calculate lengths of field to cut
        MXMLDataChange change = new MXMLDataChange(this, startOffsetToChange, endOffsetToChange, 
				                                 fieldLength, changedText);

	    // actually fix the units array
		return change.repair();
	}
	
	// ---------------------------------------------------
    // Units Manipulation Methods
    // ---------------------------------------------------
    
    public ArrayList getUnits() {
        return fUnits;
    }
    
    public void setUnits(ArrayList units) {
        fUnits = units;
    }

    public MXMLUnitData getUnit(int index)
    {
    	// An out-of-range index returns null instead of throwing.
    	if (index < 0 || index >= fUnits.size()) {
    		return null;    		
    	}
    	
    	return(MXMLUnitData) fUnits.get(index);
    }
    
    protected MXMLUnitData findNearestUnit(int offset)
    {
        MXMLUnitData unit;
        
        // if the cursor is farther into the stream than the current offset, then go from the 
        // beginning of the stream
        int startOffset = 0;
        // The cursor is only reused when the new offset is at or past the remembered offset; a
        // lookup that moves backwards must restart from the first unit.
        if (fCursor.getOffset() <= offset) {
            startOffset = fCursor.getUnitIndex();
        }
        // sanity check
        if (startOffset < 0 || startOffset >= fUnits.size()) {
            startOffset = 0;
        }
        
    	for (int i = startOffset; i < fUnits.size(); i++) {
    		unit = (MXMLUnitData) fUnits.get(i);
            // The units are walked in order, so the first unit starting at or after the offset is
            // returned even when it does not contain the offset; callers that need containment
            // must check again.
            if (unit.getStart() >= offset) {
                fCursor.setCursor(offset, unit.getIndex());
                return unit;
            } 
            else if (unit.containsOffset(offset)) {
                fCursor.setCursor(offset, unit.getIndex());
                return unit;
            }
        }
        
        // Null means the offset lies beyond every unit, or there are no units at all.
        return null;
    }
    
    /**
     * Find the unit containing the offset, or else the first unit
     * starting at or after it.
     * @return null if no such unit can be found, else the unit
     */
    public MXMLUnitData findContainmentReferenceUnit(int offset)
    {
        return findNearestUnit(offset);
    }
    
    /**
     * As we parse, find the unit whose containment includes startOffset.
     * @return null if no such unit can be found, else the unit
     */
    public MXMLUnitData findUnitContainingOffset(int offset)
    {
        MXMLUnitData unit = findNearestUnit(offset);

        if (unit != null && unit.containsOffset(offset)) {
            return unit;
        }
        
        return null;
    }
    
    /**
     * As we parse, find the tag whose containment includes startOffset.
     * @return null if no such tag can be found, else the tagData
     */
    public MXMLTagData findTagContainingOffset(int offset)
    {
        MXMLUnitData unit = findUnitContainingOffset(offset);
        
        if (unit != null && unit.isTag()) {
            return (MXMLTagData)unit;
        }
        
        return null;
    }

    /**
     * As we parse, find the tag whose attribute list may contain the giving offset
     * 
     * <p>For example, if we have
     *     <foo|    <-- the offset is |
     * then the attribute list is null
     * however if we have
     *     <foo |    <-- the offset is |
     * then the attribute list is non-null.  It spans from after the bar
     * 'til the end of the source file if there is no > to balance the < </p>
     *     
     * @return null if no such tag can be found, else the tagData
     */
    public MXMLTagData findAttributeListContainingOffset(int offset)
    {
        MXMLTagData tagData = findTagContainingOffset(offset);
        
        // check if within attribute list
        // bars means when attribute is being typed
        //    <baz foo="bar| xyz="stu
        // zings means while its just before the first attribute starts
        //    <baz |xyz="stu        
        if (tagData != null && tagData.isOpenTag()) {
            if (tagData.isOffsetInAttributeList(offset)) {
                return tagData;
            }
        }

        return null;
    }
    
    /**
     * Only open tags are asked for their declarations; later units overwrite earlier entries for
     * the same prefix in the map.
     */
    public void fillInNamespaces(HashMap map)
    {
		for (int i = 0; i < fUnits.size(); i++) {
		    MXMLUnitData unit = (MXMLUnitData) fUnits.get(i);
		    if (unit.isOpenTag()) {
		        MXMLTagData tag = (MXMLTagData) unit;
		        tag.fillInNamespaces(map);
		    }
		}        
    }
    
	public String getAdaptableName() {
		return "document";
	}

    /**
     * The start is exclusive and the end inclusive: with start 5 and end 10, offset 5 is outside
     * while offsets 6 through 10 are inside.
     */
    public static boolean contains(int start,
                                    int end,
                                    int offset) {
		if (start < offset && end >= offset) {
			return true;
		}
		
		return false;
    }

	public IAdaptableNode[] getAdaptableChildren() {
		// The array has one entry per unit, in document order.
		IAdaptableNode[] children = new IAdaptableNode[fUnits.size()];
		for (int i = 0; i < fUnits.size(); i++) {
			children[i] = (IAdaptableNode) fUnits.get(i);
		}
		return children;
	}

	public String[] getAdaptableAttributes() {
		return new String[] {};
	}
	
	public String getAdaptableAttribute(String name) {
		return null;
	}    
}
