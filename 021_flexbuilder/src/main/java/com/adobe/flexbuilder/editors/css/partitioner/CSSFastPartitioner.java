/*
 * Splits a document into CSS content types by handing the work to a CSSPartitionUpdater under the
 * "__flex_partitioner" position category. connect must run before disconnect. The finally block
 * makes sure the updater is disconnected even when removing the category fails.
 */
package com.adobe.flexbuilder.editors.css.partitioner;

import com.adobe.flexbuilder.codemodel.partitioner.IPartitionerConstants;
import com.adobe.flexbuilder.editors.common.partitioner.GenericLanguagePartitioner;

import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;

public class CSSFastPartitioner
extends GenericLanguagePartitioner
{


    public void connect(IDocument document)
    {
        fDocument = document;
        fDocument.addPositionCategory("__flex_partitioner");
        
        fUpdater = new CSSPartitionUpdater(fDocument);
        // At connection the whole document, from offset 0 to its length, is partitioned once.
        fUpdater.partition(0, fDocument.getLength());
    }

    public void disconnect()
    {
        try
        {
            fDocument.removePositionCategory("__flex_partitioner");
        }
        catch (BadPositionCategoryException bpce)
        {
            // do nothing.
        }
        finally
        {
            fUpdater.disconnectUpdater();
        }
    }


    public String[] getLegalContentTypes()
    {
        return IPartitionerConstants.CSS_PARTITION_TYPES;
    }

	protected String getDefaultContentType() {
		return "cs";
	}
}
