package com.adobe.flexbuilder.editors.mxml.code.partitioner.fast;

import com.adobe.flexbuilder.codemodel.partitioner.IPartitionerConstants;
import com.adobe.flexbuilder.editors.actionscript.partitioner.ASPartitionUpdater;
import com.adobe.flexbuilder.editors.actionscript.partitioner.ActionScriptFastPartitioner;
import com.adobe.flexbuilder.editors.common.partitioner.GenericLanguagePartitioner;
import com.adobe.flexbuilder.editors.css.partitioner.CSSFastPartitioner;
import com.adobe.flexbuilder.editors.css.partitioner.CSSPartitionUpdater;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TypedRegion;

/**
 * The MXML Fast Partitioner performs a very quick scan of the input
 * document similar to an ActionScript scan. ActionScript and CSS
 * partitions inside the MXML document are handed to child partitioners.
 */
public class MXMLFastPartitioner extends GenericLanguagePartitioner implements INamespaceChangedListener
{
	private boolean fFromCompare;

	public MXMLFastPartitioner()
	{
	}
	
	public void setConnectingFromCompare(boolean connectingCompare)
	{
		fFromCompare = connectingCompare;
	}
	
	@Override
	public void connect(final IDocument document)
	{
		
		
		// A copy is made only when connecting from compare with a document that is not an
		// MXMLDocument. In every other case the given document is used directly.
		if(document instanceof MXMLDocument || !fFromCompare)
		{
			fDocument = document;			
		}
		else
		{
			fDocument = new MXMLDocument(document.get());
		}
		
		// The position category must exist before the updaters are created and before the
		// repartition at the end of this method.
		fDocument.addPositionCategory("__flex_partitioner"); //$NON-NLS-1$


		// Install the MXML-specific partition updater
		fUpdater = new MXMLPartitionUpdater(fDocument, MXMLPartitionerLookupManager.Instance());

		// We also want to allow first class ActionScript scanning inside an MXML partition, so this
		// class also registers itself to be able to scan ActionScript partitions
		ASPartitionUpdater actionScriptPartitioner = new ASPartitionUpdater(fDocument);
		// The MXML factory is set so that ActionScript partitions found inside MXML are created as
		// MXML partitions.
		actionScriptPartitioner.setPartitionFactory(new MXMLPartitionFactory());
		fUpdater.register(actionScriptPartitioner);

		// Register the AS Partitioner
		ActionScriptFastPartitioner part = new ActionScriptFastPartitioner();
		part.setParentPartitioner(this);

		for(int i = 0; i < IPartitionerConstants.ACTIONSCRIPT_PARTITION_TYPES.length; ++i)
		{
			addChildPartitioner(IPartitionerConstants.ACTIONSCRIPT_PARTITION_TYPES[i], part);			
		}

		// Also register the script and m partitioner, as well as the
		// ae child partitioner
		addChildPartitioner("s", part); //$NON-NLS-1$
		addChildPartitioner("ae", part); //$NON-NLS-1$
		addChildPartitioner("m", part); //$NON-NLS-1$

		if(fDocument instanceof MXMLDocument)
		{
			((MXMLDocument)fDocument).addNamespaceChangedListener(this);
		}
		
		// Install the CSS-specific partition updater
		CSSPartitionUpdater cssPart = new CSSPartitionUpdater(fDocument);
		cssPart.connectUpdater(fDocument);
		cssPart.setPartitionFactory(new MXMLPartitionFactory());

		fUpdater.register(cssPart);

		// Register the CSS Partitioner
		CSSFastPartitioner fastPartitioner = new CSSFastPartitioner();
		fastPartitioner.setParentPartitioner(this);

		for(int i = 0; i < IPartitionerConstants.CSS_PARTITION_TYPES.length; ++i)
		{
			addChildPartitioner(IPartitionerConstants.CSS_PARTITION_TYPES[i], fastPartitioner);			
		}

		// Also register the <style> tag value ("csg") with the CSS partitioner
		addChildPartitioner("csg", fastPartitioner); //$NON-NLS-1$

		// Force the document to get re-partitioned as a result of
		// this
		fUpdater.partition(0, fDocument.getLength());
	}

	@Override
	public void disconnect()
	{
		try
		{
			fDocument.removePositionCategory("__flex_partitioner"); //$NON-NLS-1$
		}
		catch(BadPositionCategoryException ex)
		{
		}
		finally
		{
			// The updater is disconnected and the listener removed even if removing the category
			// fails.
			fUpdater.disconnectUpdater();
			
			if(fDocument instanceof MXMLDocument)
			{
				((MXMLDocument)fDocument).removeNamespaceChangedListener(this);
			}

			// This partitioner can be connected again after it is cleared here.
			fDocument = null;
		}
	}

	@Override
	public String[] getLegalContentTypes()
	{
		return IPartitionerConstants.MXML_PARTITION_TYPES;
	}

	@Override
	public String[] getManagingPositionCategories()
	{
		return new String[] { "__flex_partitioner" }; //$NON-NLS-1$
	}

	private ITypedRegion getPartitionInternal(int offset)
	{
		ITypedRegion retVal = this.getPartition(offset);
		// At the exact start of a partition that is not the default type, the default-typed
		// partition just before it is preferred. At offset 0, an empty default region is returned.
		if(offset == retVal.getOffset() && retVal.getOffset() == offset && !retVal.getType().equals(fDefaultContentType))
		{
			if(offset > 0)
			{
				ITypedRegion retVal2 = this.getPartition(offset - 1);
				if(retVal2.getType().equals(fDefaultContentType))
				{
					return retVal2;
				}
			}
			else
			{
				return new TypedRegion(offset,0,fDefaultContentType);
			}
		}
		return retVal;
	}
	
	@Override
	public ITypedRegion getPartition(int offset, boolean preferOpenPartitions)
	{
		ITypedRegion region = this.getPartitionInternal(offset);
		// Partition types are compared with ==, which relies on the types being the same interned
		// String literals.
		if(region.getType() == "t") //$NON-NLS-1$
		{
			String attr;
			boolean dQuote = false;
			boolean cont = false;
			boolean sQuote = false;
			try
			{
				char at = fDocument.getChar(offset);
				switch(at)
				{
					case '\"':
						dQuote = true;
						cont = true;
						break;
					case '\'':						
						sQuote = true;
						cont = true;
						break;
				}
				if(!cont)
				{
					return region;
				}
				// At offset 0 this read throws BadLocationException, and the catch returns the tag
				// region.
				char beforeOffset = fDocument.getChar(offset - 1);
				if(fDocument.getChar(offset - 1) != '=')
				{
					if(dQuote && beforeOffset != '"')
					{
						// A double quote not preceded by '=' or another double quote is treated as
						// closing a value, so the lookup moves back by one character.
						return getPartition(offset - 1, preferOpenPartitions);
					}    				
					else if (sQuote && beforeOffset != '\'')
					{
						cont = false;    		        				
					}
				}
				if(!cont)
				{
					return region;
				}
					attr = fDocument.get(region.getOffset(), region.getLength());
					attr = attr.substring(0, offset - region.getOffset());
					int space = attr.lastIndexOf(' ');
					if(space != -1)
					{
						if(space < attr.length())
						{
							attr = attr.substring(space);
						}
					}
					// A quote that starts an attribute value is reported as an empty "aq" region
					// at the offset. The attribute name computed above is not used.
					return new TypedRegion(offset,0,"aq"); //$NON-NLS-1$
				
			}
			catch(BadLocationException ble)
			{
					
			}
		}
		else if(region.getType() == "aq" || //$NON-NLS-1$
				region.getType() == "g") //$NON-NLS-1$
		{
			try
			{
				char at = fDocument.getChar(offset);
				switch(at)
				{
					case '}':
						// A '}' inside an attribute value or the default partition is reported as
						// an empty "ae" partition at that offset.
						return new TypedRegion(offset,0,"ae"); //$NON-NLS-1$
				}
			}
			catch(BadLocationException ble)
			{
			}
		}
		else if(region.getType() == "ct") //$NON-NLS-1$
		{
			try
			{
				char at = fDocument.getChar(offset);
				switch(at)
				{
					case '<':
						// At the '<' of a "ct" partition, the partition before it is returned
						// instead.
						return this.getPartition(offset - 1, preferOpenPartitions);
				}
			}
			catch(BadLocationException ble)
			{
			}
		}	
		return region;
	}

	public void namespaceChanged(MXMLDocument document)
	{
		// First of all, update any information
		// that may be used within the builder itself
		MXMLPartitionerLookupManager.Instance().namespaceChanged(document);
		
		// Next, just repartition the entire document
		try
		{
			((MXMLDocument)fDocument).removeAllPositions("__flex_partitioner"); //$NON-NLS-1$
		}
		catch(BadPositionCategoryException ex)
		{
		}
		// All positions are cleared first so that the full repartition does not leave stale
		// partitions behind.
		fUpdater.partition(0, fDocument.getLength());
	}
	
	@Override
	protected String getDefaultContentType()
	{
		return "g"; //$NON-NLS-1$
	}
	
	/**
	 * Indicates what kind of a partition the specified offset lies in. If a
	 * child partitioner handles the partition type, the lookup is delegated to it.
	 * 
	 * @param offset the offset of the document position to determine the 
	 * 		content type for
	 * @param preferOpenPartitions if an <code>offset</code> that lies equally 
	 * 		close to a positive-length partition and to an open partition
	 * 		(of zero length), then this flag indicates whether to return the
	 * 		type of the positive-length partition or the type of the open 
	 * 		partition.
	 * @return a content type in which <code>offset</code> lies
	 */
	public String getContentType(int offset, boolean preferOpenPartitions)
	{
		String type = super.getContentType(offset, preferOpenPartitions);
		GenericLanguagePartitioner childHandler = getChildHandler(type);
		if (childHandler != null)
		{
			// The child's answer replaces this partitioner's own type whenever a child is
			// registered for that type.
			return childHandler.getContentType(offset, preferOpenPartitions);
		}
		
		return type;	
	}
	
	/**
	 * Indicates what kind of a partition the specified offset lies in. If a
	 * child partitioner handles the partition type, the lookup is delegated to it.
	 */
	public String getContentType(int offset)
	{
		String type = super.getContentType(offset);
		GenericLanguagePartitioner childHandler = getChildHandler(type);
		if (childHandler != null)
		{
			return childHandler.getContentType(offset);
		}
		
		return type;	
	}
}
