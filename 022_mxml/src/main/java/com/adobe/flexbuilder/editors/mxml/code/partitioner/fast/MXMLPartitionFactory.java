/*
 * Creates MXML partitions from parent partitions and stamps each one with the current tag, inline
 * and data-binding state, which the caller sets beforehand through the setters. A single-quote
 * flag from a GenericPartition parent is stored as "quote" data, and MXMLPartition.getAdapter
 * reads it back.
 */
package com.adobe.flexbuilder.editors.mxml.code.partitioner.fast;

import com.adobe.flexbuilder.editors.common.partitioner.GenericPartition;
import com.adobe.flexbuilder.editors.common.partitioner.IPartition;
import com.adobe.flexbuilder.editors.common.partitioner.IPartitionFactory;
import com.adobe.flexbuilder.editors.common.partitioner.Partition;

public class MXMLPartitionFactory implements IPartitionFactory
{
	private String fTag = null;
	private boolean fInline = false;
	private boolean fDatabinding = false;
	
	public IPartition createPartition(IPartition parent)
	{
		if (parent instanceof Partition)
		{
			// Copies the parent's range, type and type ID, with the partition index always 0.
			// Parents that are not Partition instances yield null below.
			MXMLPartition partition = new MXMLPartition(((Partition)parent).offset, ((Partition)parent).length, 0, ((Partition)parent).getType(), ((Partition)parent).getTypeID());
			partition.setTagName(fTag);
			partition.setIsInline(fInline);
			partition.setIsDataBinding(fDatabinding);
			
			if (parent instanceof GenericPartition)
				partition.addData("quote",new Boolean(((GenericPartition) parent).isSingleQuote));
			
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
