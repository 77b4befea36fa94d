/*
 * Computes where a new member goes in an MXML script block: right after the last explicit import
 * in the script content that an MXMLImportLocator picks near the document start. It holds the
 * CMFactory lock while reading imports. It falls back to the import locator's location when no
 * usable import is found, and returns an empty location for a non-MXML model or a bad offset.
 */
package com.adobe.flexide.mxml.core.document.internal;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.tree.as.IImportNode;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.internal.FunctionLocationProcessor;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;

/**
 * Locator that finds the top of file, after the last
 * import node.
 */
public class MXMLFirstMemberLocator extends FunctionLocationProcessor
{	
	
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.as.core.document.internal.FunctionLocationProcessor#getDescription()
	 */
	public String getDescription() 
	{
		return Messages.getString("BeforeFirstMemberDefinitionLocator.DESCRIPTION"); //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.as.core.document.internal.FunctionLocationProcessor#getInsertLocation
	 */
	public InsertLocation getInsertLocation (IASModel document, int referenceOffset)
	{
		// The caller's offset is overwritten, so the search starts at offset 0, near the top of
		// the document.
		referenceOffset = 0;
		
		MXMLInsertScriptContentLocation bogusLocation = new MXMLInsertScriptContentLocation();
		
		if (!(document instanceof MXMLDocument))
			return bogusLocation;
			
		synchronized(CMFactory.getLockObject())
		{
			MXMLDocument mxmlDocument = (MXMLDocument)document;
			MXMLImportLocator locator = new MXMLImportLocator();
			MXMLInsertScriptContentLocation insertLocation = locator.getInsertLocation(mxmlDocument, referenceOffset);
			
			// Imports are gathered relative to the offset the import locator chose.
			List<IImportNode> allImports = mxmlDocument.getAllImports(insertLocation.getOffset(), false);
			
			if (allImports == null || allImports.size() == 0)
				return insertLocation;
			
			IImportNode lastImport = null;
			Iterator iter = allImports.iterator();
			while(iter.hasNext())
			{
				IImportNode next = (IImportNode) iter.next();
				// skip implicit and MXML type imports, and imports without an end offset
				
				if (next.getImportKind() == IImportNode.ImportKind.MXML_NAMESPACE_IMPORT ||
					next.getImportKind() == IImportNode.ImportKind.IMPLICIT_IMPORT)
				{
				}
				else if (next.getEnd() == 0)
				{
					continue;
				}
				else if (lastImport == null)
				{
					lastImport = next;
				}
				else if (next.getStart() > lastImport.getStart())
				{
					lastImport = next;
				}
			}
			
			if (lastImport == null)
			{
				return insertLocation;
			}
			else 
			{
			        try 
				{
				    // The insert point becomes the offset that findSemicolonsAndOrEndOfLine
				    // returns from the last import's end, so the new member follows that
				    // statement.
				    referenceOffset =  mxmlDocument.findSemicolonsAndOrEndOfLine(lastImport.getEnd());
				    insertLocation.setOffset(referenceOffset);
			        } 
			        catch (BadLocationException e) 
			        {
			        	ASCorePlugin.log(e.getLocalizedMessage(), e);
			        	// On a bad offset, the empty location is returned rather than the partly
			        	// updated one.
			        	return bogusLocation;
			        }
			}
			return insertLocation;
		}
	}

}
