package com.adobe.flexbuilder.editors.common.partitioner;

/**
 * IPartitionFactory provides a way to encapsulate the partition creation
 * logic to the various types of partitions that will be generated. 
 *
 * Being able to copy around Partition objects will make sharing logic
 * easier.
 */
public interface IPartitionFactory
{
	/**
	 * Creates a partition based on an input partition.
	 * 
	 * @param p Partition to create the new partition from.
	 * @return The created partition.
	 */
	IPartition createPartition(IPartition p);
}
