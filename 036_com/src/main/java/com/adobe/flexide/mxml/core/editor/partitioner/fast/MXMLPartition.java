package com.adobe.flexide.mxml.core.editor.partitioner.fast;

import com.adobe.flexide.as.core.partitioner.ASPartition;
import com.adobe.flexide.css.core.partitioner.CSSPartition;
import com.adobe.flexide.editorcore.partitioner.Partition;

/**
 * EditorCore Partitioner implementation for MXML opposed to the 
 * generic implementation of the same
 * 
 * Factory code from package com.adobe.flexide.as.core.partitioner;
 * @see IPartition
 *
 */
@SuppressWarnings("unchecked")
public class MXMLPartition
extends Partition
{  
	/**
	 * Bitwise values for boolean types stored in internal int fFields. 
	 */
	
	private static final int BEGINNING = 1 << 1;
	/**
	 * Bit 0 is never used, so the flags occupy bits 1 through 5 and a fresh partition with fFields
	 * of 0 has every flag cleared.
	 */
	private static final int END = 1 << 2;
	private static final int INLINE = 1 << 3;
	private static final int DATABINDING = 1 << 4;
	private static final int SINGLE_QUOTE = 1 << 5;
	
	/**
	 * Starts empty rather than null so getFullType yields the bare type for partitions that never
	 * had a tag name set.
	 */
	private String fTagName = "";
	private int fFields = 0; 
	
    /**
     * Constructor
     */
    public MXMLPartition(int offset, int length, int partitionIndex, int typeID)
    { 
    	super(offset, length, partitionIndex, typeID);
    }
    
    /**
     * Copy Constructor
     */
    public MXMLPartition(MXMLPartition part)
    { 
    	// Copies offset, length, index and type through the superclass, then tag name and all flag
    	// bits, so the copy reports the same full type and flags.
    	super(part.offset, part.length, part.getPartitionIndex(), part.getTypeID());
    	
    	fTagName = part.fTagName; 
    	fFields = part.fFields; 
    }

    /**
     * This will set the tag name for this partition if it's a tag partition. 
     * @param name
     */
    public void setTagName(String name)
    { 
    	fTagName = name;
    }
    
    /**
     * Retrieve the tagname that you set on this instance of an MXMLPartition.
     */
    public String getTagName()
    { 
    	return fTagName; 
    }
    
    /**
     * Set this partition to be the beginning of a tag.
     */
    public void setIsBeginningOfTag(boolean isBegin)
    { 
    	if (isBegin)
        { 
            fFields |= BEGINNING; 
        }
    	else if (isBeginningOfTag())
      	{
            // Clearing only when the bit is set keeps the other flags untouched; an unconditional
            // mask clear would behave the same.
            fFields &= ~BEGINNING;
      	}
    }
    
    /**
     * Retrieve whether this tag is the beginning of a tag. 
     */
    public boolean isBeginningOfTag()
    { 
    	if ((fFields & BEGINNING) == BEGINNING)
        { 
            return true; 
        }
    	
    	return false;
    }
    
    /**
     * Set this partition to be the end of a tag.
     */
    public void setIsEndofTag(boolean isEnd)
    { 
    	if (isEnd)
        { 
            fFields |= END; 
        }
    	else if (isEndofTag())
    	{
            fFields &= ~END;
    	}
    }
    
    /**
     * Retrieve whether this tag is the end of a tag. 
     */
    public boolean isEndofTag()
    { 
    	if ((fFields & END) == END)
        { 
            return true; 
        }
    	
    	return false;
    }
    
    /**
     * Set this partition to be inline ActionScript or CSS
     */
    public void setIsInline(boolean inline)
    { 
    	if (inline)
        { 
            fFields |= INLINE; 
        }
    	else if (isInline())
    	{
            fFields &= ~INLINE;
    	}
    }
    
    /**
     * Retrieve whether this tag is containing inline ActionScript or CSS 
     */
    public boolean isInline()
    { 
    	if ((fFields & INLINE) == INLINE)
        { 
            return true; 
        }
    	
    	return false;
    }
    
    /**
     * Set this partition to be belonging to a string delimited by with a single quote
     */
    public void setIsSingleQuote(boolean singleQuote)
    { 
    	if (singleQuote)
        { 
            fFields |= SINGLE_QUOTE; 
        }
    	else if (isSingleQuote())
    	{
            fFields &= ~SINGLE_QUOTE;
    	}
    }
    
    /**
     * Retrieve whether this tag is belonging to a string delimited by with a single quote 
     */
    public boolean isSingleQuote()
    { 
    	if ((fFields & SINGLE_QUOTE) == SINGLE_QUOTE)
        { 
            return true; 
        }
    	
    	return false;
    }
    
  /**
   * Set this partition to be databinding ActionScript 
   */
  public void setIsDataBinding(boolean databinding)
    { 
    	if (databinding)
        { 
            fFields |= DATABINDING; 
        }
    	else if (isDataBinding())
    	{
            fFields &= ~DATABINDING;
    	}
    }
    
    /**
     * Retrieve whether this tag is containing databinding ActionScript 
     */
    public boolean isDataBinding()
    { 
    	if ((fFields & DATABINDING) == DATABINDING)
        { 
            return true; 
        }
    	
    	return false;
    }
    
    /**
     * Get the full type which is the type and the tagname if it exists.
     * @return
     */
    public String getFullType()
    {
      // A null tag name, which the factory can pass in, is appended as the text "null" by string
      // concatenation.
      return getType() + fTagName;
    }
     
    /**
     * The range is inclusive at both ends, so index offset+length counts as inside; offset 10,
     * length 5 includes 10 through 15. A deleted partition never includes any index.
     */
    public boolean includes(int index)
    {
        if (isDeleted)      { return false; }
        if ((offset <= index) && (index <= (offset + length)))
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns a language-specific view of this partition for ActionScript or CSS, or null for any
     * other class.
     */
    public Object getAdapter(Class clazz) 
    {
        if (clazz == ASPartition.class) 
        {
    		ASPartition retVal = new ASPartition(getOffset(), getLength(), getTypeID()); 
			 
            // Start and stop region widths default to 2 and are overridden per type ID below; the
            // partition index and single-quote flag are carried over.
            int start = 2; 
            int end = 2; 
            
            retVal.setPartitionIndex(getPartitionIndex());
            switch(retVal.getTypeID())
            {
                case 4:
                    end = 0; 
                    start = 0; 
                    break;
                // Only the stop region is zeroed here; the start region keeps the default of 2.
                case 8:
                    end = 0;
                    break;
                case 38:
                    end = 3; 
                    start = 3;
                    break;
                case 115:
                    end = 1; 
                    start = 1;
                    break;
                default:
                    break;
            }
            
            retVal.isSingleQuote = isSingleQuote(); 
            
            retVal.initializeStartRegion(start);
            retVal.initializeStopRegion(end);
            
            return retVal; 
        }
        else if (clazz == CSSPartition.class) 
        {
    		CSSPartition retVal = new CSSPartition(getOffset(), getLength(), getTypeID()); 
			 
            int start = 2; 
            int end = 2; 
            
            retVal.setPartitionIndex(getPartitionIndex());
            switch(retVal.getTypeID())
            {
                case 301:
					end = 1; 
					start = 1; 
                    break;
                case 302:
                    end = 2; 
                    start = 2; 
                    break;
                case 304:
                    end = 0; 
                    start = 0; 
                    break;
                default:
                    break;
            }
            
            retVal.isSingleQuote = isSingleQuote(); 
            
            retVal.initializeStartRegion(start);
            retVal.initializeStopRegion(end);
            
            return retVal; 
        }
        
        return null;
    }
    
    /**
     * Short type code for the partition's type ID.
     */
    public String getType()
    {
        // Type IDs with no entry fall back to "g", the same code as ID 19.
        switch (fTypeID)
        {
            case 3:
                return "au";
            case 4:
                return "ag";
            case 8:
                return "ac";
            case 16:
                return "mc";
            case 19:
                return "g";
            case 25:
                return "x";
            case 38:
                return "ad";
            case 111:
                return "c";
            case 115:
                return "as";
            case 118:
                return "ar";
            case 144:
                return "ct";
            case 155:
                return "s";
            case 166:
                return "m";
            case 177:
                return "md";
            case 188:
                return "csg";
            case 229:
                return "ae";
            case 233:
                return "cdt";
            case 244:
                return "ctg";
            case 255:
                return "ua";
            case 266:
                return "dt";
            case 277:
                return "n";
            case 288:
                return "mxs";
            case 301:
                return "css";
            case 302:
                return "csml";
            case 304:
                return "cs";
            case 333:
                return "cd";
            case 343:
                return "t";
            case 777:
                return "aq";
            default:
                return "g";
        }
    }
}
