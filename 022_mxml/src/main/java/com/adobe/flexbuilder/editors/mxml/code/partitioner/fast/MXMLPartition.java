/*
 * Holds one MXML editor partition: an offset range with a type and type ID, plus the enclosing tag
 * name and flags for tag start, tag end, inline code and data binding. MXMLPartitionFactory fills
 * in the tag name and flags when it creates a partition. getAdapter converts the partition into an
 * ActionScript or CSS partition over the same range. It picks the start and stop region indexes
 * from the new partition's type ID and carries over the single-quote flag stored under the "quote"
 * data key.
 */
package com.adobe.flexbuilder.editors.mxml.code.partitioner.fast;

import com.adobe.flexbuilder.editors.actionscript.partitioner.ASPartition;
import com.adobe.flexbuilder.editors.common.partitioner.Partition;
import com.adobe.flexbuilder.editors.css.partitioner.CSSPartition;

public class MXMLPartition extends Partition
{
	private String fTagName;
	private boolean fIsBeginningOfTag;
	private boolean fIsEndOfTag;
	private boolean fIsInline;
	private boolean fIsDataBinding;
	
	/**
	 * Cached Class objects for the two adapter targets. They are loaded by name on the first
	 * getAdapter call that needs them and shared by every instance.
	 */
	static Class asPartitionClass;
	static Class cssPartitionClass;

	//	 Constructors
	public MXMLPartition(int offset, int length, int partitionIndex, String documentType, int typeID)
	{
		// The superclass takes the document type before the partition index, so the two middle
		// arguments swap places here.
		super(offset, length, documentType, partitionIndex, typeID);
		
		fTagName = "";
		fIsInline = false;
		fIsDataBinding = false;
	}
	
	/**
	 * Copies the range, type, index and tag fields of another partition; the inline and
	 * data-binding flags keep their default of false.
	 */
	public MXMLPartition(MXMLPartition part)
	{
		super(part.offset, part.length, part.getType(), part.getPartitionIndex(), part.getTypeID());
		fTagName = part.fTagName;
		fIsBeginningOfTag = part.fIsBeginningOfTag;
		fIsEndOfTag = part.fIsEndOfTag;
	}
	
	public void setTagName(String tagName)
	{
		fTagName = tagName;
	}
	
	public String getTagName()
	{
		return fTagName;
	}
	
	public void setIsBeginningOfTag(boolean beginningOfTag)
	{
		fIsBeginningOfTag = beginningOfTag;
	}
	
	public boolean isBeginningOfTag()
	{
		return fIsBeginningOfTag;
	}
	
	public void setIsEndofTag(boolean endOfTag)
	{
		fIsEndOfTag = endOfTag;
	}
	
	public boolean isEndofTag()
	{
		return fIsEndOfTag;
	}
	
	/**
	 * Concatenates the type and the tag name, so type "a" with tag "mx:Script" gives "amx:Script";
	 * a null tag name appends the text "null".
	 */
	public String getFullType()
	{
		return new StringBuffer(String.valueOf(getType())).append(fTagName).toString();
	}
	
	/**
	 * Both ends are inclusive: with offset 10 and length 5, offsets 10 through 15 match. A deleted
	 * partition never matches.
	 */
	public boolean includes(int offset)
	{
		if (isDeleted)
			return false;
		if (this.offset <= offset && offset <= this.offset + length)
			return true;
		else
			return false;
	}

	public void setIsInline(boolean isInline)
	{
		fIsInline = isInline;
	}
	
	public boolean isInline()
	{
		return fIsInline;
	}
	
	public void setIsDataBinding(boolean isDataBinding)
	{
		fIsDataBinding = isDataBinding;
	}
	
	public boolean isDataBinding()
	{
		return fIsDataBinding;
	}
	
	/**
	 * Returns a new partition of the requested class, or null when the class is neither the
	 * ActionScript nor the CSS partition class. Each call builds a fresh object.
	 */
	public Object getAdapter(Class adapter)
	{
		Class curClass = asPartitionClass;
		if (curClass == null)
		{
			try
			{
				curClass = Class.forName("com.adobe.flexbuilder.editors.actionscript.partitioner.ASPartition");
			}
			catch (ClassNotFoundException cnfe)
			{
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
			
			asPartitionClass = curClass;
		}
		
		// Matching is by class identity, so a subclass of the ActionScript partition class does
		// not match here.
		if (adapter == curClass)
		{
		    ASPartition retVal = new ASPartition(getOffset(), getLength(), getType());
		    int stopIndex = 2;
		    int startIndex = 2;
		    
		    retVal.setPartitionIndex(getPartitionIndex());
		    
		    // Both indexes start at 2, and the type ID reported by the new partition selects
		    // overrides. For example, ID 1 keeps start 2 and sets stop 0, while unlisted IDs keep
		    // 2 and 2.
		    switch (retVal.getTypeID())
		    {
		        case 0:
	                stopIndex = 1;
	                startIndex = 1;
	                break;
		            
		        case 1:
		            stopIndex = 0;
		            break;
		            
		        case 4:
		            stopIndex = 0;
		            startIndex = 0;
		            break;
		         
		        case 5:
		            stopIndex = 3;
		            startIndex = 3;
		            break;
		            
		        default:
		            // Neither
		    }
		    
		    // And see if its a single quote
		    Object datum = getData("quote");
		    // The factory stores this flag as a Boolean; without it, the new partition keeps its
		    // own single-quote value.
		    if(datum instanceof Boolean)
		        retVal.isSingleQuote = ((Boolean)datum).booleanValue();
	        
	        retVal.initializeStartRegion(startIndex);
	        retVal.initializeStopRegion(stopIndex);
		    
			return retVal;
		}
		
		curClass = cssPartitionClass;
		if (curClass == null)
		{
			try
			{
				curClass = Class.forName("com.adobe.flexbuilder.editors.css.partitioner.CSSPartition");
			}
			catch (ClassNotFoundException cnfe)
			{
				throw new NoClassDefFoundError(cnfe.getMessage());
			}
			
			cssPartitionClass = curClass;
		}
		
		if (adapter == curClass)
		{
		    CSSPartition retVal = new CSSPartition(getOffset(), getLength(), getType());
		    int stopIndex = 2;
		    int startIndex = 2;
		    
		    retVal.setPartitionIndex(getPartitionIndex());
		    
		    // CSS type IDs have their own cases; ID 302 sets the same values as the defaults, so
		    // only 301 and 304 change the result.
		    switch (retVal.getTypeID())
		    {
		        case 301:
	                stopIndex = 1;
	                startIndex = 1;
	                break;
		            
		        case 302:
		            stopIndex = 2;
		            startIndex = 2;
		            break;
		            
		        case 304:
		            stopIndex = 0;
		            startIndex = 0;
		            break;
		            
		        default:
		            // Neither
		    }
		    
		    // And see if its a single quote
		    Object datum = getData("quote");
		    if(datum instanceof Boolean)
		        retVal.isSingleQuote = ((Boolean)datum).booleanValue();
	        
	        retVal.initializeStartRegion(startIndex);
	        retVal.initializeStopRegion(stopIndex);
		    
			return retVal;
		}

		return null;
	}
}
