package com.adobe.flexbuilder.editors.common.partitioner;

import com.adobe.flexbuilder.editors.derived.document.IPositionAdapter;

import java.util.HashMap;

import org.eclipse.jface.text.TypedPosition;

/**
 * The Partition class represents an offset in a document that represents
 * a critical marker that we need to keep track of inside a document for
 * simplifying search and retrieval needs.  
 * 
 * This is a general scenario for the partitioning. There may be a better way to 
 * handle the inclusion of the "data" that is in a Partition. But for now, 
 * we need a way to use this generically. 
 */
public class Partition extends TypedPosition implements IPartition, IPositionAdapter
{
	// Current position in the document cache.
	private int fPosition;

	/**
	 * The original token type that the token scanner would have 
	 * produced this partition.
	 */
	private int fTypeID;	
	
	/**
	 * Allow for other types of positions and regions to be added to this
	 * Partition.
	 */
	private HashMap fData;	
	
	/**
	 * Creates a partition at the given offset, length, with the specified type.
	 * 
	 * @param offset The offset of the position.
	 * @param length The length of the position.
	 * @param type The type of the position.
	 * @param position The position inside the Partition.
	 * @param typeID The ID representing the type for this partition.
	 */
	public Partition(int offset, int length, String type, int position, int typeID)
	{
		// Only this constructor clamps a negative offset or length to 0. The three-argument one
		// passes them unchanged, and its index and type ID stay 0.
		super(checkBounds(offset), checkBounds(length), type);
		fTypeID = typeID;
		fPosition = position;
	}

	/**
	 * Creates a partition at the given offset, length, with the specified type.
	 * 
	 * @param offset The offset of the position.
	 * @param length The length of the position.
	 * @param type The type of the position.
	 */
	public Partition(int offset, int length, String type)
	{
		super(offset, length, type);
	}
		
	/**
	 * Sets the position of this partition in the document's partitions.
	 * 
	 * @param position
	 *            position of this partition in the document's partition
	 *            array.
	 */
	public void setPartitionIndex(int position)
	{
		this.fPosition = position;
	}

	/**
	 * Adjust the position by the given factor.
	 */
	public void adjustPartitionIndex(int factor)
	{
		// Adds factor to the index, for shifting indices when partitions are inserted or removed
		// before this one.
		this.fPosition += factor;
	}
	
	/**
	 * Retrieves the position of this partition in the document's partitions.
	 * 
	 * @return The position of this partition in the document's partition array.
	 */
	public int getPartitionIndex()
	{
		return this.fPosition;
	}

	/**
	 * Sets the type ID for the specific partition.
	 * 
	 * @param id The type ID that identifies this Position
	 */
	public void setTypeID(int id)
	{
		fTypeID = id;
	}

	/**
	 * Returns the type ID for the specific partition.
	 * 
	 * @return The type ID that identifies this Position.
	 */
	public int getTypeID()
	{
		return fTypeID;
	}
	
	/**
	 * Adjust the length of this object by the given amount.
	 * @param length Amount to add to the length.
	 */
	public void adjustLength(int length)
	{
		// Adds without clamping, so the result can go negative, unlike values passed to the
		// five-argument constructor.
		this.length += length;
	}
	
	/**
	 * Adjust the offset for this position by the given amount.
	 * @param length Amount to add to the offset.
	 */
	public void adjustOffset(int length)
	{
		offset += length;
	}

	/*
	 * @see IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter)
	{
		// Always null here. GenericLanguageUpdater gets an adapted partition only from subclasses
		// that override this.
		return null;
	}
	
	public void addData(Object key, Object data)
	{
		if (fData == null)
		{
			// The map is created on first use. getData returns null both for a missing key and
			// when no data was ever added.
			fData = new HashMap(4);
		}
		
		fData.put(key, data);
	}
	
	public Object getData(Object key)
	{
		if (fData != null)
		{
			return fData.get(key);
		}
		
		return null;
	}

	private static int checkBounds(int in) {
		if (in <0)
		{
			return 0;
		}
		else
		{
			return in;
		}
	}

}
