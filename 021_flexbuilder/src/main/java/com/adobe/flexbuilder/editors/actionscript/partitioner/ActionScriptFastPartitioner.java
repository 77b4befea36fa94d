/*
 * Attaches an ASPartitionUpdater to a document so the document is split into ActionScript content
 * types, with "ag" as the default type.
 */
package com.adobe.flexbuilder.editors.actionscript.partitioner;

import com.adobe.flexbuilder.codemodel.partitioner.IPartitionerConstants;
import com.adobe.flexbuilder.editors.common.partitioner.GenericLanguagePartitioner;

import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;

/**
 * A partitioner that uses our flex code model scanner to scan actionscript
 */

public class ActionScriptFastPartitioner extends GenericLanguagePartitioner 
{
	/**
	 * @see org.eclipse.jface.text.IDocumentPartitioner#connect(IDocument)
	 */
	public void connect(IDocument doc)
	{
		fDocument = doc;
		// The category must exist before the updater adds positions to it; partition(0, length)
		// then builds the initial partitioning of the whole text.
		fDocument.addPositionCategory("__flex_partitioner"); //$NON-NLS-1$
		fUpdater = new ASPartitionUpdater(fDocument);
		fUpdater.partition(0, fDocument.getLength());
	}
	
	/**
	 * @see org.eclipse.jface.text.IDocumentPartitioner#disconnect()
	 */
	public void disconnect()
	{
		try
		{			
			// A missing category is ignored, and the finally block disconnects the updater in
			// every case.
			fDocument.removePositionCategory("__flex_partitioner"); //$NON-NLS-1$
		}
		catch (BadPositionCategoryException e) { } 
		finally 
		{
			fUpdater.disconnectUpdater();
		}
	}
	
	public String[] getLegalContentTypes()
	{
		return IPartitionerConstants.ACTIONSCRIPT_PARTITION_TYPES;
	}
	

	protected String getDefaultContentType() {
		return "ag"; //$NON-NLS-1$
	}

	public String getContentType(final int offset, final boolean preferOpenPartitions) {
		ITypedRegion reg = getPartition( offset, preferOpenPartitions);
		// At the exact start of a non-generic partition, the type at offset-1 is reported instead.
		// For example, offset 5 at a string start gives the preceding type, while offset 1 is
		// never adjusted.
		if ( !reg.getType().equals("ag") && //$NON-NLS-1$
				reg.getOffset() == offset &&
			offset-1 > 0)
			return super.getContentType( offset-1, preferOpenPartitions);
		return reg.getType();
	}


}
