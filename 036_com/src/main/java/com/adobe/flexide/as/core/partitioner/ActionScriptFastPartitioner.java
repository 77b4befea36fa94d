/*
 * Partitioner for ActionScript documents. connect turns a non-ASDocument into a new ASDocument
 * built from its text and registers the __flex_partitioner category. It then creates an
 * ASPartitionUpdater and partitions the whole document. disconnect removes the category and always
 * disconnects the updater. getContentType adjusts the reported type at partition starts.
 */
package com.adobe.flexide.as.core.partitioner;

import com.adobe.flexbuilder.codemodel.partitioner.IPartitionerConstants;
import com.adobe.flexide.as.core.document.ASDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.partitioner.GenericLanguagePartitioner;

import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;

public class ActionScriptFastPartitioner extends GenericLanguagePartitioner
{
    public void connect( IDocument doc )
    {
    	if (!(doc instanceof ASDocument))
    	{
    		// From here on, positions are kept on this new ASDocument rather than on the document
    		// passed in.
    		doc = new ASDocument(doc.get());
    	}

        fDocument = (IFlexDocument)doc;
        // The category must exist before partition runs, because addPosition stores every
        // partition under it.
        doc.addPositionCategory( "__flex_partitioner" ); //$NON-NLS-1$
        fUpdater = new ASPartitionUpdater( fDocument );
        ((ASPartitionUpdater)fUpdater).partition( 0, fDocument.getLength() );
    }

    public void disconnect()
    {
        try
        {
            // A missing category is ignored, and the finally block still disconnects the updater.
            fDocument.removePositionCategory( "__flex_partitioner" ); //$NON-NLS-1$
        }
        catch( BadPositionCategoryException ex )
        {
        }
        finally
        {
            fUpdater.disconnectUpdater();
        }
    }

    public String[] getLegalContentTypes()
    {
    	return IPartitionerConstants.ACTIONSCRIPT_PARTITION_TYPES;
    }

    protected String getDefaultContentType()
    {
        return "ag"; //$NON-NLS-1$
  }

    @Override
    public String getContentType( int offset, boolean preferOpenPartitions )
    {
        // Example: offset 10, where a non-ag partition starts at 10, returns the type at 9.
        // Offsets 0 and 1 are never shifted, because the test needs offset - 1 > 0.
        ITypedRegion region = getPartition( offset, preferOpenPartitions );
        // At the start of a non-default partition, report the type of the preceding one.
        if ( !region.getType().equals( "ag" ) && region.getOffset() == offset && offset - 1 > 0 ) //$NON-NLS-1$
            return super.getContentType( offset - 1, preferOpenPartitions );
        return region.getType();
    }
}
