package com.adobe.flexide.css.core.partitioner;

import com.adobe.flexbuilder.codemodel.partitioner.IPartitionerConstants;
import com.adobe.flexide.css.core.document.CSSDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.partitioner.GenericLanguagePartitioner;

import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;

/**
 * Document partitioner of CSS files: strings, comments and generic CSS text.
 */
public class CSSFastPartitioner extends GenericLanguagePartitioner
{
    public void connect( IDocument doc )
    {
        // Documents of other kinds are copied into a new CSSDocument, so partitions attach to the
        // copy, not to the caller's document.
        if( !(doc instanceof IFlexDocument) )
        {
            doc = new CSSDocument( doc.get() );
        }

        fDocument = (IFlexDocument) doc;
        // The category must be added before the updater partitions, since partitions are stored as
        // positions under it.
        fDocument.addPositionCategory( "__flex_partitioner" ); //$NON-NLS-1$
        // The updater keeps its own reference to the document and connects in its constructor.
        fUpdater = new CSSPartitionUpdater( fDocument );
        // The whole document is partitioned once on connect; later edits go to the updater.
        ((CSSPartitionUpdater)fUpdater).partition( 0, fDocument.getLength() );
    }

    public void disconnect()
    {
        try
        {
            fDocument.removePositionCategory( "__flex_partitioner" ); //$NON-NLS-1$
        }
        catch( BadPositionCategoryException bpce )
        {
            // the category is gone already
        }
        finally
        {
            // In finally, so the updater is disconnected even when the category was already
            // removed.
            fUpdater.disconnectUpdater();
        }
    }

    public String[] getLegalContentTypes()
    {
        return IPartitionerConstants.CSS_PARTITION_TYPES;
    }

    protected String getDefaultContentType()
    {
        // Text outside comments and strings falls into this default type.
        return "cs"; //$NON-NLS-1$
    }
}
