/*
 * Chooses the definition provider used to mark references in an MXML document from the type of the
 * partition at the given offset. The choice follows the same branches as
 * MXMLQueryBridge.getDefinitionProvider, except that this class calls the superclass lookup itself
 * rather than receiving its result.
 */
package com.adobe.flexbuilder.editors.mxml.code.search;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.definitions.IDefinitionProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.editors.actionscript.search.MarkReferencesProcessor;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITypedRegion;

public class MXMLMarkReferencesProcessor extends MarkReferencesProcessor
{
    protected IDefinitionProvider getDefinitionProvider(IFlexDocument document, int offset)
    {
        ITypedRegion partition;
        try
        {
            partition = document.getPartition(offset);
            // For "ag", "au" and "ae" the superclass result is returned even when it is null. For
            // "as" it is returned only when it is non-null; otherwise control falls through,
            // matches no later branch, and the method returns null.
            if (partition.getType().equals("ag") ||
                partition.getType().equals("au") ||
                partition.getType().equals("ae") ||
                partition.getType().equals("as"))
            {
                IDefinitionProvider definitionProvider = super.getDefinitionProvider(document, offset);

                if (definitionProvider != null ||
                		(!partition.getType().equals("as")))
                    return definitionProvider;
            }

            // For these types, a document implementing IMXMLDataProvider gets an
            // MXMLOffsetInformation built from the offset; any other document gets the superclass
            // lookup.
            if (partition.getType().equals("aq") ||
                    partition.getType().equals("g") ||
                    partition.getType().equals("t") ||
                    partition.getType().equals("ct"))
            {
                if (document instanceof IMXMLDataProvider)
                {
                    MXMLOffsetInformation info = new MXMLOffsetInformation(offset,((IMXMLDataProvider)document));
                    return info;
                }
                else
                    return super.getDefinitionProvider(document, offset);
            }

            // Partition types not listed in either branch yield no provider.
            return null;
        }
        catch (BadLocationException e)
        {
            // An offset outside the document yields null instead of an exception.
            return null;
        }

    }
}
