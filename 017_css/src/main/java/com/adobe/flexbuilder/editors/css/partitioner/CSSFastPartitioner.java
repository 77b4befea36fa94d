/*
 * Partitions CSS documents. connect registers the "__flex_partitioner" position category, creates
 * a CSSPartitionUpdater and partitions the whole text; disconnect reverses this, so connect has to
 * run first.
 */
package com.adobe.flexbuilder.editors.css.partitioner;

import com.adobe.flexbuilder.codemodel.partitioner.IPartitionerConstants;
import com.adobe.flexbuilder.editors.common.partitioner.GenericLanguagePartitioner;

import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;

public class CSSFastPartitioner extends GenericLanguagePartitioner
{
	public void connect(IDocument document)
	{
		fDocument = document;
		fDocument.addPositionCategory("__flex_partitioner");
		fUpdater = new CSSPartitionUpdater(fDocument);
		
		fUpdater.partition(0, fDocument.getLength());
	}
	
	/**
	 * Releases all content type specific resources.
	 */
	public void disconnect()
	{
		try{
			// A missing category is ignored, and the finally block still disconnects the updater.
			fDocument.removePositionCategory("__flex_partitioner");
		}
		catch (BadPositionCategoryException e){}
		finally{
			fUpdater.disconnectUpdater();
		}
	}
	
	/**
	 *
	 * @see org.eclipse.jface.text.IDocumentPartitioner#getLegalContentTypes()
	 * @return legal content type strings
	 */
	public String [] getLegalContentTypes()
	{
		return IPartitionerConstants.CSS_PARTITION_TYPES;
	}
	
	protected String getDefaultContentType()
	{
		// Matches the generic partition type that the updater returns.
		return "cs";
	}
}
