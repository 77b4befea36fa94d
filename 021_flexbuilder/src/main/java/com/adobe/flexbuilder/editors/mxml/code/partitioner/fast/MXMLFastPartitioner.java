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
 * Partitioner for MXML documents.
 * Partitions are rebuilt when the xml namespaces of the document change.
 * 
 * A partitioner can delegate one level to a partitioner bound to a child type.
 * When looking up for example an inline stylesheet inside style tags:
 * MXMLFastPartitioner -> CSSFastPartitioner
 * 
 */
public class MXMLFastPartitioner extends GenericLanguagePartitioner implements INamespaceChangedListener
{
	public void connect(IDocument document)
	{
		fDocument = document;
		
		// The category must exist before the updater adds positions; disconnect removes it under
		// the same name.
		fDocument.addPositionCategory("__flex_partitioner"); 
		
		fUpdater = new MXMLPartitionUpdater(fDocument, MXMLPartitionerLookupManager.Instance());
		
		ASPartitionUpdater myActionScriptPartitioner = new ASPartitionUpdater(fDocument);
		myActionScriptPartitioner.setPartitionFactory(new MXMLPartitionFactory());
		
		fUpdater.register(myActionScriptPartitioner);
		
		//register ourselves with the child partitioner
		ActionScriptFastPartitioner part = new ActionScriptFastPartitioner();
		part.setParentPartitioner(this);
		for(int i=0; i<IPartitionerConstants.ACTIONSCRIPT_PARTITION_TYPES.length; i++)
			addChildPartitioner(IPartitionerConstants.ACTIONSCRIPT_PARTITION_TYPES[i], part);
		// Script blocks and data binding expressions are also delegated to the ActionScript
		// partitioner.
		addChildPartitioner("s", part);	
		addChildPartitioner("ae", part);
	
		
		if(document instanceof MXMLDocument)
		{
			((MXMLDocument)document).addNamespaceChangedListener(this);
		}
		
		CSSPartitionUpdater myCSSPartitioner = new CSSPartitionUpdater(fDocument); 
		myCSSPartitioner.connectUpdater( document );
		myCSSPartitioner.setPartitionFactory(new MXMLPartitionFactory());
		
		fUpdater.register(myCSSPartitioner);
		
		//register ourselves with the child partitioner
		CSSFastPartitioner fastPartitioner = new CSSFastPartitioner();
		fastPartitioner.setParentPartitioner(this);
		
		for(int i=0; i<IPartitionerConstants.CSS_PARTITION_TYPES.length; i++)
			addChildPartitioner(IPartitionerConstants.CSS_PARTITION_TYPES[i], fastPartitioner);
		
		// Style blocks are delegated to the CSS partitioner.
		addChildPartitioner("csg", fastPartitioner);
				
		//finally we must record an initial partitioning;
		fUpdater.partition(0, fDocument.getLength());
	}
			
	public void disconnect() {
		
		try
		{
			fDocument.removePositionCategory("__flex_partitioner");   
		} catch(BadPositionCategoryException e) {
			// the position category is already gone
		} finally
		{
			// Runs in finally, so the updater and listener are released even when the category was
			// already removed.
			fUpdater.disconnectUpdater();
			if(fDocument instanceof MXMLDocument)
			{
				((MXMLDocument)fDocument).removeNamespaceChangedListener(this);
			}
			fDocument = null;
		}
	}
	
	public String[] getLegalContentTypes()
	{
		return IPartitionerConstants.MXML_PARTITION_TYPES;
	}
		
	public String[] getManagingPositionCategories() {	      
		return new String[] {"__flex_partitioner"};
	}

	
	/**
	 * Wrapper for the super-class's implementation: at the start of a non-default partition
	 * the preceding default partition is returned instead, if there is one.
	 */
	private ITypedRegion getPartitionInternal(int documentOffset)
	{
		ITypedRegion retVal = this.getPartition(documentOffset);
		// A zero length region starting at the offset also counts here.
		if(documentOffset == retVal.getOffset() && retVal.getOffset() == documentOffset &&   //note that we count length == 0 here as well.
		   !retVal.getType().equals(fDefaultContentType)) 
		{
			// At offset 0 there is no earlier partition, so an empty default region is made up
			// instead.
			if (documentOffset > 0) 
			{
				ITypedRegion retVal2 = this.getPartition(documentOffset - 1);
				if (retVal2.getType().equals(fDefaultContentType))
				{
					retVal = retVal2;
				}
			}
			else
			{
				retVal = new TypedRegion(documentOffset, 0, fDefaultContentType );
			}
		}
		return retVal;
	}
	

	/**
	 * Similar to the supers method, but with extended feature set.
	 */
	
	public ITypedRegion getPartition(int documentOffset, boolean preferOpenPartitions) 
	{
		ITypedRegion region = getPartitionInternal(documentOffset);
		
		// Types are compared by reference, so this only matches when the type string is the same
		// instance as the literal.
		if(region.getType() == "t")
		{
			// if we are opening quotes, then we are an attribute - otherwise we are inside the attribute value
			boolean dQuote = false;
			boolean cont = false;
			boolean sQuote = false;
			try
			{
				switch(fDocument.getChar(documentOffset))
				{
					case '"':
						dQuote = true;
						cont = true;
						break;
					case '\'':
						sQuote = true;
						cont = true;
						break;
				}
				// This could be the end quote, so check to make sure that the previous document offset
				// is not an open quote
				if(cont)
				{
					// At offset 0 this throws BadLocationException, which the catch below turns
					// into the plain region.
					char beforeOffset = fDocument.getChar(documentOffset - 1);
					if(fDocument.getChar(documentOffset - 1) == '=') 
					{
						// attribute start
					} else if(dQuote && beforeOffset != '"')
					{
						// this is an end quote.  We are inside the string here
						return getPartition(documentOffset -1, preferOpenPartitions); 
					} 
					else if(sQuote && beforeOffset != '\'')
					{
						// this is an end quote.  We are inside the string here
						cont = false;
					}
				}			
				if(cont)
				{
					String attr = fDocument.get(region.getOffset(), region.getLength());						
					attr = attr.substring(0, documentOffset - region.getOffset());
					
					int space = attr.lastIndexOf(' ');
					if(space != -1 && space < attr.length())
					{
						attr = attr.substring(space);
					}				
					// A quote that opens an attribute value gives an empty "aq" region at the
					// offset.
					return new TypedRegion(documentOffset, 0, "aq");
				}
			}
			catch (BadLocationException e)
			{
				return region;
			}
		}
		else if(region.getType() == "aq" || region.getType() == "g")
		{
			try
			{
				char atOffset = fDocument.getChar(documentOffset);
				if(atOffset == '}')
				{
					// A closing brace inside an attribute or default text gives an empty region of
					// the data binding end type.
					return new TypedRegion(documentOffset, 0, "ae");
				}
			} catch(BadLocationException e)
			{
				return region;
			}
		}
		else if(region.getType() == "ct")
		{
			try
			{
				char atOffset = fDocument.getChar(documentOffset);
				if(atOffset == '<')
				{
					// A '<' that starts a tag belongs to the content before it, so the partition
					// of the previous offset is used.
					return getPartition(documentOffset - 1, preferOpenPartitions);
				}
			} catch(BadLocationException e)
			{
				
			}
		}
		
		return region;
		
	}
	
	/**
	 * When a namespace changes we need to drop all of the partitions and then rebuild them. 
	 */
	public void namespaceChanged(MXMLDocument document)
	{
		// The lookup manager drops its cached rules first, so the repartitioning below reads the
		// new namespaces.
		MXMLPartitionerLookupManager.Instance().namespaceChanged(document);
		try
		{
			((MXMLDocument)fDocument).removeAllPositions("__flex_partitioner");
		} catch(BadPositionCategoryException e)
		{
			
		}
		// All positions were removed above, so the whole document must be partitioned again.
		fUpdater.partition(0, fDocument.getLength());
	}
	
	protected String getDefaultContentType()
	{
		return "g";
	}
	
	public String getContentType(int documentOffset, boolean preferOpenPartitions)
	{
		String type = super.getContentType(documentOffset, preferOpenPartitions);
		
		GenericLanguagePartitioner childHandler = getChildHandler(type);
		if(childHandler != null)
		{
			return childHandler.getContentType(documentOffset, preferOpenPartitions);
		}
		else
		{
			return type;
		}
	}
		
	public String getContentType(int documentOffset)
	{
		String type = super.getContentType(documentOffset);
		
		GenericLanguagePartitioner childHandler = getChildHandler(type);
		if(childHandler != null)
		{
			return childHandler.getContentType(documentOffset);
		}
		else
		{
			return type;
		}
	}

}
