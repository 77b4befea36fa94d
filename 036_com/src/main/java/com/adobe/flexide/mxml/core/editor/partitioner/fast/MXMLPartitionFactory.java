/*
 * Builds MXMLPartition objects from a parent partition, stamping each with the tag name, inline
 * flag and databinding flag last set on this factory. Those settings persist across calls, so
 * callers set them before each createPartition that needs different values.
 */
package com.adobe.flexide.mxml.core.editor.partitioner.fast;

import com.adobe.flexide.editorcore.partitioner.GenericPartition;
import com.adobe.flexide.editorcore.partitioner.IPartition;
import com.adobe.flexide.editorcore.partitioner.IPartitionFactory;
import com.adobe.flexide.editorcore.partitioner.Partition;

/**
 * Creates an instance of MXMLPartition.
 * 
 * @see IPartitionFactory
 * @see IPartition
 *
 */
@SuppressWarnings("unchecked")
public class MXMLPartitionFactory
implements IPartitionFactory
{
	/**
	 * Tag name copied into every partition created; it stays null until setCurrentTag is called.
	 */
	private String fTag = null;
	private boolean fInline = false;
	private boolean fDatabinding;
	
	public IPartition createPartition(IPartition parent)
	{
		MXMLPartition partition;
		if (parent instanceof Partition)
		{
			// Offset, length and type ID come from the parent, but the partition index is always
			// 0.
			partition = new MXMLPartition(((Partition)parent).offset, ((Partition)parent).length,
										  0,
										  ((Partition)parent).getTypeID());
			partition.setTagName(fTag);
			partition.setIsInline(fInline);
			partition.setIsDataBinding(fDatabinding);
			// Only a GenericPartition parent carries a single-quote flag; for other parents it
			// stays cleared.
			if (parent instanceof GenericPartition)
			{
				partition.setIsSingleQuote(((GenericPartition)parent).isSingleQuote);
			}
			
			return partition;
		}	

		return null;
	}
	
	public void setCurrentTag(String currentTag)
	{
		fTag = currentTag;
	}
	
	public void setIsInline(boolean isInline)
	{
		fInline = isInline;
	}
	
	public void setIsDataBinding(boolean isDatabinding)
	{
	  fDatabinding = isDatabinding;
	}
}
