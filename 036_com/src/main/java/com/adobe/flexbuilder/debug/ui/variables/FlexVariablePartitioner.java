package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.debug.model.IFlexVariable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IVariable;

/**
 * Splits large member lists into ranges of at most 100 so tree nodes stay small.
 */
public class FlexVariablePartitioner
{
	public static Object[] partition(Object[] members) throws CoreException
	{
		if (members.length > getArrayPartitionSize())
		{
			// Split the members out into three categories: numeric dynamic,
			// associative dynamic and all other members.
			List<IVariable> numericDynamicMembers = new ArrayList<IVariable>(members.length);
			List<IVariable> associativeDynamicMembers = new ArrayList<IVariable>(members.length);
			List<Object> otherMembers = new ArrayList<Object>(members.length);
			for (int i = 0; i < members.length; i++)
			{
				// Members that are not IFlexVariable are treated as non-dynamic and kept in
				// "other".
				IFlexVariable member = (members[i] instanceof IFlexVariable) ? (IFlexVariable)members[i] : null;
				if (member != null && member.isDynamic())
				{
					// Determine if this is a numeric or associative value.
					if (member.asArrayIndex() == -1)
						associativeDynamicMembers.add(member);
					else
						numericDynamicMembers.add(member);
				}
				else
				{
					// Add it to the ongoing list of other members.
					otherMembers.add(members[i]);
				}
			}

			// Only process these members if there are members to break up.			
			if ((numericDynamicMembers.size() + associativeDynamicMembers.size()) > getArrayPartitionSize())
			{
				// In some circumstances the set of dynamic members can be rather 
				// large.  By breaking these members into partitions it will decrease
				// the number of children that must traversed in order to find members
				// within the collection.
				List<Object> partitionedMembers = new ArrayList<Object>(members.length);
				partitionedMembers.addAll(partition(numericDynamicMembers, false));
				partitionedMembers.addAll(partition(associativeDynamicMembers, true));
				// Order: numeric ranges first, then associative ranges, then all other members
				// unchanged.
				partitionedMembers.addAll(otherMembers);
				return partitionedMembers.toArray();
			}
		}
		
		// There aren't enough members to partition so return the original set.
		return members;
	}
		
    /**
     * Groups members into partitions of at most partitionSize and recurses until no more than
     * partitionSize nodes are left. Example: 25,000 members give 250 partitions, then 3 nodes of
     * 100, 100 and 50.
     */
    protected static List<IVariable> partition(List<IVariable> members, boolean quoteNames) throws DebugException
    {
    	int partitionSize = getArrayPartitionSize();
        if (members.size() <= partitionSize)
            return members;

        List<IVariable> retval = new ArrayList<IVariable>();
        for (int i = 0; i < members.size(); i += partitionSize)
        {
            int thisPartitionSize = Math.min(partitionSize, members.size() - i);
            assert thisPartitionSize > 0;

            IVariable[] partitionMembers = new IVariable[thisPartitionSize];

            for (int j = 0; j < thisPartitionSize; j++)
                partitionMembers[j] = members.get(i+j);

            String from;
            // When partitions themselves are grouped, the outer bounds of the first and last
            // partition are used in place of their names.
            if (partitionMembers[0] instanceof FlexArrayPartitionVariable)
            {
                from = ((FlexArrayPartitionVariable)partitionMembers[0]).getFrom();
            }
            else
            {
                from = partitionMembers[0].getName();
            }

            String to;
            if (partitionMembers[thisPartitionSize-1] instanceof FlexArrayPartitionVariable)
            {
                to = ((FlexArrayPartitionVariable)partitionMembers[thisPartitionSize-1]).getTo();
            }
            else
            {
                to = partitionMembers[thisPartitionSize-1].getName();
            }
            
            // Quoting marks associative key ranges, and only the first pass quotes, so names are
            // not quoted twice.
            if (quoteNames)
            {
            	from = new StringBuilder(String.valueOf('"')).append(from).append('"').toString();
            	to = new StringBuilder(String.valueOf('"')).append(to).append('"').toString();
            }

            IVariable partition = new FlexArrayPartitionVariable((FlexDebugTarget) partitionMembers[0].getDebugTarget(), from, to, partitionMembers);
            retval.add(partition);
        }
        return partition(retval, false);
    }
	    
    protected static int getArrayPartitionSize()
    {
    	return 100;
    }
}
