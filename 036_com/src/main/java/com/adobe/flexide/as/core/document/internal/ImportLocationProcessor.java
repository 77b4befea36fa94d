package com.adobe.flexide.as.core.document.internal;

import org.apache.flex.compiler.definitions.IPackageDefinition;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.tree.as.IImportNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;

import org.eclipse.jface.text.BadLocationException;

public class ImportLocationProcessor extends BaseInsertLocationProcessor
{	
	public InsertLocation getInsertLocation(IASModel document, int referenceOffset)
	{
		IASNode fileNode = document.getBaseFileNode();
		
		// We need some extra functionality of the BaseASModel here, so only handle that for now
		if (!(document instanceof BaseASModel))
			return null;
		
		return computeImportLocation((BaseASModel)document, referenceOffset, fileNode);
	}
	
	private InsertImportLocation computeImportLocation(BaseASModel document, int referenceOffset, IASNode baseNode)
	{
		ASOffsetInformation offsetInformation = new ASOffsetInformation(referenceOffset, baseNode);
		IScopedNode containingNode = (IScopedNode)offsetInformation.getContainingNodeOfType(IScopedNode.class);
		int insertOffset = -1;
		String baseIndent = ""; //$NON-NLS-1$
		boolean needsLeadingNewline = false;
		boolean needsSecondNewline = false;
		
		String indentString = FlexProjectCore.getDefault().getIndentString();
		
		while(containingNode != null)
		{
			try
			{
				IImportNode lastImportNode;
				// Within package contents, a new import goes after the last existing import,
				// otherwise at the block start.
				if (isPackageContentsNode(containingNode))
				{
					// Look for a last import inside of this
					lastImportNode = (IImportNode)findLastChildOfTypeInBlock(containingNode, referenceOffset, IImportNode.class);
					if (lastImportNode != null)
					{
						// The +1 steps past the import's end so the next-line search begins after
						// its closing character.
						insertOffset = lastImportNode.getEnd() + 1;
						insertOffset = document.findStartOfNextLineIfAllWhitespaceBetween(insertOffset);
						baseIndent = document.getLineWhitespace(lastImportNode.getStart());
						break;
					}
					
					// No imports, so insert at the start of the containing node
					// with the indent of its line.
					insertOffset = containingNode.getStart();
					insertOffset = document.findStartOfNextLineIfAllWhitespaceBetween(insertOffset);
					baseIndent = document.getLineWhitespace(containingNode.getStart());
					// if users choose to indent package contents in preferences, we should also indent imports
					if(ASCorePlugin.getDefault().getPreferenceStore().getBoolean("indentPackageContents")) //$NON-NLS-1$
					{
						baseIndent += indentString;
					}
					break;
				}
				else if (containingNode instanceof IFileNode)
				{
					// Last chance, it's the file node.  
					// If this file node has imports, insert there, otherwise after the last package,
					// otherwise at the start of the file node
					lastImportNode = (IImportNode)findLastChildOfTypeInBlock(containingNode, referenceOffset, IImportNode.class);
					if (lastImportNode != null)
					{
						insertOffset = document.findNextOffsetToInsertCode(lastImportNode.getEnd());
						baseIndent = document.getLineWhitespace(lastImportNode.getStart());
						break;
					}
					IPackageDefinition lastPackageNode = (IPackageDefinition)findLastChildOfTypeInBlock(containingNode, referenceOffset, IPackageDefinition.class);
					if (lastPackageNode != null)
					{
						insertOffset = lastPackageNode.getEnd() + 1;
						insertOffset = document.findStartOfNextLineIfAllWhitespaceBetween(insertOffset);
						baseIndent = document.getLineWhitespace(lastPackageNode.getStart());
						break;
					}
					
					// Otherwise, its on top of the first real code - import, package, variable, whatever
					insertOffset = containingNode.getStart();
					insertOffset = document.findStartOfNextLineIfAllWhitespaceBetween(insertOffset);
					baseIndent = document.getLineWhitespace(containingNode.getStart());
					break;
				}
			}
			catch (BadLocationException e)
			{
				ASCorePlugin.log(e.getLocalizedMessage(), e);
			}
			
			// Climb to the enclosing scope when neither case matched or a BadLocationException was
			// thrown.
			containingNode = (IScopedNode)containingNode.getAncestorOfType(IScopedNode.class); 				
		}
		
		try
		{
			// If insertOffset is still -1 the lookup throws and is ignored, leaving both flags
			// false.
			if (document.getColumnForOffset(insertOffset) != 0)
				needsLeadingNewline = true;
			int testOffset = document.findStartOfNextLineIfAllWhitespaceBetween(insertOffset);
			// An unchanged offset means the rest of the line is not all whitespace, so code
			// follows straight away and a blank line is added after.
			if (testOffset == insertOffset)
				needsSecondNewline = true;
		}
		catch (BadLocationException e)
		{
		}
		
		return new InsertImportLocation(insertOffset, baseIndent, needsLeadingNewline, needsSecondNewline);
	}
}
