package com.adobe.flexide.editorcore.partitioner;

/**
 * Trivial factory that can create types of document partition.
 */
public interface IPartitionFactory
{
    /**
     * Inject partitions into the document updater, replacing IPartition entirely. The adapted view of this guy will be
     * preserved.
     * 
     * @param position Either adaptable to IPartition, or IPartition itself.
     * @return Returns an IPartiton.
     */
    IPartition createPartition(IPartition position);
}
