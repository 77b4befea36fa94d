/*
 * Adjusts the results of the MXML find-declarations and find-references queries according to the
 * partition type at the query's search offset. getDefinitionProvider keeps the caller's provider,
 * substitutes an MXMLOffsetInformation, or returns null. getContext keeps the caller's context
 * only in three partition types. Both methods read only the query's document and offset.
 */
package com.adobe.flexbuilder.editors.mxml.code.search;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.definitions.IDefinitionProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.editors.actionscript.search.AbstractSearchQuery;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITypedRegion;

public class MXMLQueryBridge
{
    /**
     * The caller computes superProvider before this method inspects the partition, so the
     * superclass lookup runs whatever the outcome.
     */
    protected IDefinitionProvider getDefinitionProvider(AbstractSearchQuery query, IDefinitionProvider superProvider)
    {
        IFlexDocument searchDocument = query.getSearchDocument();
        int searchOffset = query.getSearchOffset();
        
        ITypedRegion partition;
        try
        {
            partition = searchDocument.getPartition(searchOffset);
            if (partition.getType().equals("ag") ||
                    partition.getType().equals("au") ||
                    partition.getType().equals("ae") ||
                    partition.getType().equals("as"))
            {
                IDefinitionProvider definitionProvider = superProvider;
                
                // An "as" partition with a null provider falls through and matches no later
                // branch, so the method returns null.
                if (definitionProvider != null ||
                        (!partition.getType().equals("as")))
                    return definitionProvider;
            }
            
            if (partition.getType().equals("aq") ||
                    partition.getType().equals("g") ||
                    partition.getType().equals("t") ||
                    partition.getType().equals("ct"))
            {
                // Only documents implementing IMXMLDataProvider can back an MXMLOffsetInformation;
                // other documents keep the caller's provider.
                if (searchDocument instanceof IMXMLDataProvider)
                {
                    MXMLOffsetInformation info = new MXMLOffsetInformation(searchOffset,((IMXMLDataProvider)searchDocument));
                    return info;
                }
                else
                    return superProvider;
            }
            
            // Partition types not listed in either branch yield no provider.
            return null;
        }
        catch (BadLocationException e)
        {
            return null;
        }

    }

    protected IASNode getContext(AbstractSearchQuery query, IASNode superContext)
    {
        IFlexDocument searchDocument = query.getSearchDocument();
        int searchOffset = query.getSearchOffset();
        
        try
        {
            ITypedRegion partition = searchDocument.getPartition(searchOffset);

            // only these ActionScript partitions keep the default context
            if (partition.getType().equals("ag") ||
                    partition.getType().equals("au") ||
                    partition.getType().equals("ae"))
            {

                return superContext;
            }
            // Every other type, "as" included, gets a null context.
            return null;
        }
        catch (BadLocationException e)
        {
            // An offset outside the document yields null instead of an exception.
            return null;
        }
    }
}
