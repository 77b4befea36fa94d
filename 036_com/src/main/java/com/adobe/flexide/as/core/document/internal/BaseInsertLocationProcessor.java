package com.adobe.flexide.as.core.document.internal;

import org.apache.flex.compiler.tree.as.IPackageNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import com.adobe.flexbuilder.codemodel.tree.LocationProcessor;
import com.adobe.flexide.as.core.IASDataProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.ILocationProcessor;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITypedRegion;

/**
 * Base class for location processors used when inserting into an AS document.  Contains common methods and
 * helpers for poking around the nodes and building insert locations.
 *
 */
public abstract class BaseInsertLocationProcessor extends LocationProcessor implements ILocationProcessor
{
	/**
	 * Matches any character other than a space or tab, so a match means a partition holds more
	 * than blank text.
	 */
	protected final Pattern sSignificantCharPattern = Pattern.compile("[^ \t]");
	
	/**
     * Gets the node in the AST that contains the given offset.
     * @param offset The offset in the document that we are interested in.
     * @return Returns the node which contains the given offset.
     */
    protected IASNode getNearestNode(IFlexDocument document, int offset)
    {
    	IASNode nearestNode = null;
    	
    	// The offset lookup and the node walk happen under the code model lock so the tree stays
    	// stable while it is read.
    	synchronized (CMFactory.getLockObject())
        {
    	    assert(document instanceof IASDataProvider);
    		ASOffsetInformation offsetInformation = ((IASDataProvider)document).getOffsetInformation(offset);
    		if (offsetInformation != null)
            {
    		    IASNode node = offsetInformation.getContainingNode();
    			nearestNode = getNearestNode(node, offset);
    		}
        }
    	
        return nearestNode;
    }    
    
    /**
     * Finds the last child of the given type inside the scoped node before the given offset.  
     * @param blockNode The scoped node whose children we are concerned with.
     * @param referenceOffset The offset in the document used to determine the insert location. The last matching child preceeding this offset will be returned.
     * @param classType is the class type to search for
     * @return The last child found or null if nothing is found
     */
    protected IASNode findLastChildOfTypeInBlock(IScopedNode blockNode, int referenceOffset, Class classType)
    {
    	IASNode child = null;
    	int i;
    	
    	// Walk backward to the last child ending before the offset. If none does, i ends at -1 and
    	// the second loop is skipped.
    	for (i = blockNode.getChildCount() - 1; i >= 0; i--)
    	{
    		child = blockNode.getChild(i);
    		// A child that ends exactly at the offset is treated as not before it and is skipped.
    		if (child.getEnd() < referenceOffset)
    			break;
    	}

    	// Now we're at the last child before the specified offset; walk back to
    	// the first one of the requested type.
    	for ( ; i >= 0; i--)
    	{
    		child = blockNode.getChild(i);
    		if (classType.isInstance(child))
    			return child;
    	}
    	
    	return null;
    }
    
    /**
     * True only for the scope node of a package, which is the node holding the package body.
     */
    protected boolean isPackageContentsNode(IASNode node)
    {
    	if ((node != null) && (node.getParent() instanceof IPackageNode))
    	{
    	    IPackageNode pkg = (IPackageNode)node.getParent();
    		if (pkg.getScopedNode() == node)
    			return true;
    	}
    	return false;
    }
    
    /**
     *  Traverse through the partitions at and after the {@code firstComment} and return
     *  the last "ac" partition, skipping "ag" partitions that contain only whitespace.
     *  Stop at an "ag" partition with other text or at a partition of any other type.
     */
    protected ITypedRegion findLastComment(IASModel document, ITypedRegion firstComment) throws BadLocationException
    {
        ITypedRegion partition = firstComment;
        int currentOffset = firstComment.getOffset();
        ITypedRegion lastComment = firstComment;
        
        while (partition != null)
        {
            if (partition.getType().equals("ac"))
            {
                lastComment = partition;
            }
            else if (partition.getType().equals("ag"))
            {
                //  We need to count the following single line comments until we get
                //  any text which is non-whitespace. If we see a parition which is not
                //  a single_line, we stop at the previous one
                String partitionText = document.get(partition.getOffset(), partition.getLength());
                Matcher matcher = sSignificantCharPattern.matcher(partitionText);
                if (matcher.find())
                {
                    // some non whitespace character has been found
                    return lastComment;
                }
            }
            else
            { 
                //  unencountered partition type. Break.
                return lastComment;
            }
            // A zero-length partition would make the next lookup return the same partition again,
            // so the walk stops here.
            if (partition.getLength() == 0)
            {
                partition = null;
            }
            else
            {
                // The next partition starts right after this one. For example, a partition at 10
                // with length 5 leads to a lookup at 15.
                currentOffset = partition.getOffset() + partition.getLength();
                partition = document.getPartition(currentOffset);
            }
        }
        
        return lastComment;
    }
}
