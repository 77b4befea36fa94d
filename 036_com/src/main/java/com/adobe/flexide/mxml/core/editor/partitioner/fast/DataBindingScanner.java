package com.adobe.flexide.mxml.core.editor.partitioner.fast;

import java.util.ArrayList;

/**
 * Scanner which will check a given input to see if it can be broken down into
 * MXMLPartition data binding and outer partitions
 */
public class DataBindingScanner {
    /**
     * Document offset of the first character of the text; every partition offset is this value
     * plus its buffer index.
     */
    private int fStart;
    private char[] fBuffer;
    private char fQuote = '\"';
    /**
     * Both start at -1, which marks that the text has not been parsed yet; the first hasNext or
     * nextPartition parses it.
     */
    private int fSize = -1;
    private int fPosition = -1;
    private ArrayList<MXMLPartition> fTokens = new ArrayList<MXMLPartition>();
    private PartitionType fInner;
    private PartitionType fOuter;
    
    /**
     * Constructor
     * @param start Start position of the partition
     * @param text Text to be scanned
     * @param inner Inner partition type, usually AS
     * @param outer Outer partition type, usually MXML
     */
    public DataBindingScanner(int start, String text, PartitionType inner, PartitionType outer) {
        init(start, text, inner, outer);
    }
    
    /**
     * Constructor
     */
    public DataBindingScanner() {
        
    }
    
    /**
     * Initialize the scanner
     * @param start Start position of the partition
     * @param text Text to be scanned
     * @param inner Inner partition type, usually AS
     * @param outer Outer partition type, usually MXML
     */
    public void init(int start, String text, PartitionType inner, PartitionType outer) {
        // init resets fSize and fPosition, so a reused scanner parses the new text on next use.
        fSize = -1;
        fPosition = -1;
        fStart = start;
        fBuffer = text.toCharArray();
        fInner = inner;
        fOuter = outer;
        fTokens.clear();
    }
    
    /**
     * Returns the partition at the current position, or null if there is none.
     */
    public MXMLPartition nextPartition() {
        // Must be called after hasNext; before the first hasNext, fPosition is -1 and
        // fTokens.get(-1) throws.
        if ((fSize == -1) && (fPosition == -1)) {
            init();
            fSize = fTokens.size();
        }
        
        if (fPosition < fSize) {
            return fTokens.get(fPosition);
        }
        
        return null;
    }
    
    /**
     * Returns true if there are more partitions, false if not.
     */
    public boolean hasNext() {
        if ((fSize == -1) && (fPosition == -1)) {
            init();
            fSize = fTokens.size();
        }
        
        // Each call moves forward one token, so calling hasNext twice skips a partition.
        fPosition++;
        
        if (fPosition < fSize) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Set the quote to look for while parsing. Defaults to ".
     * @param quote Quote character
     */
    public void setInnerQuote(char quote) {
        fQuote = quote;
    }
    
    /**
     * Parses the text
     */
    private void init() {
        boolean inQuote = false;
        boolean inBrace = false;
        boolean lastIsBackslash = false;
        
        MXMLPartition current = null;
        MXMLPartition outer = null;
        
        // Counts open braces so that nested braces such as {a{b}} stay inside one inner partition.
        int balanceCount = 0;
        
        for (int i=0; i<fBuffer.length; i++) {
            switch (fBuffer[i]) {
                case '{':
                    if (inBrace) {
                        balanceCount++;
                        if (current == null) {
                            current = new MXMLPartition(i + fStart, 0, 0, fInner.id);
                        }
                        current.adjustLength(1);
                        break;
                    } else {
                        // An opening brace inside quotes does not start a binding; it falls
                        // through and is treated as text.
                        if (!inQuote) {
                            inBrace = true;
                            balanceCount++;
                            
                            // Add the non-data binding stuff
                            if (outer != null) {
                                // The opening brace is counted in the outer partition, so the
                                // inner partition starts after it.
                                outer.adjustLength(1);
                                fTokens.add(outer);
                                outer = null;
                            } else if (fOuter != null) {
                                // With no pending outer text, the brace gets a one-character outer
                                // partition of its own.
                                fTokens.add(new MXMLPartition(i + fStart, 1, 0, fOuter.id));
                            }
                            break;
                        }
                    }
                    // A brace inside quotes is plain text. Fall through...
                case '}':
                    // A closing brace nested inside the binding is part of the inner text.
                    if (balanceCount > 1) {
                    	balanceCount--;
                        if (current == null) {
                            current = new MXMLPartition(i + fStart, 0, 0, fInner.id);
                        }
                        current.adjustLength(1);
                        break;
                    } else {
                        // The closing brace that ends a binding is added to no partition, and an
                        // empty binding "{}" adds no token.
                        if (inBrace && !inQuote) {
                            balanceCount--;
                            
                            if (current != null) {
                                fTokens.add(current);
                            }

                            inBrace = false;
                            current = null;
                        }
                    }
                    // Fall through...
                case '\"':
                case '\'':
                    if (!lastIsBackslash) {
                        // Only the configured quote character toggles the quote state, and only
                        // when it is not escaped by a backslash.
                        if (fBuffer[i] == fQuote) {
                            inQuote = !inQuote;
                        }
                    }
                    // Fall through...
                default:
                    lastIsBackslash = (fBuffer[i] == '\\');
                    if (inBrace) {
                        // Add the data binding stuff
                        if (current == null) {
                            current = new MXMLPartition(i + fStart, 0, 0, fInner.id);
                        }
                        current.adjustLength(1);
                    } else {
                        if ((outer == null) && (fOuter != null)) {
                            outer = new MXMLPartition(i + fStart, 0, 0, fOuter.id);
                        }
                        
                        if (outer != null) {
                            outer.adjustLength(1);
                        }
                    }
                    break;
            }
        }
        
        // Text still open at the end, such as an unclosed binding, is added to the token list
        // anyway.
        if (current != null) {
            fTokens.add(current);
        }
        
        if (outer != null) {
            fTokens.add(outer);
        }
    }
}
