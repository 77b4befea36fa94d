package com.adobe.flexbuilder.editors.common.partitioner;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The IPartition interface provides a common "interface" for the
 * basic operations of a partition.
 */
public interface IPartition extends IAdaptable
{	
	/**
	 * Sets the position of this partition in the document's partitions.
	 * 
	 * @param partitionIx Position of this partition in the document's partition array.
	 */
	public void setPartitionIndex(int partitionIx);

	/**
	 * Adjust the position by the given factor.
	 * @param factor Amount to add to the position.
	 */
	public void adjustPartitionIndex(int factor);
	
	/**
	 * Retrieves the position of this partition in the document's partitions.
	 * 
	 * @return The position of this partition in the document's partition array.
	 */
	public int getPartitionIndex();

	/**
	 * Sets the type ID for the specific partition.
	 * 
	 * @param typeID The type ID that identifies this Position
	 */
	public void setTypeID(int typeID);
	
	/**
	 * Returns the type ID for the specific partition.
	 * 
	 * @return The type ID that identifies this Position.
	 */
	public int getTypeID();		
}
