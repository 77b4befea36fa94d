/*
 * Chooses the provider a rename starts from by the partition type at the offset. Types "ag", "au"
 * and "ae" use the inherited provider. Types "aq", "g", "t" and "ct" wrap the offset in
 * MXMLOffsetInformation when the document is an IMXMLDataProvider, and otherwise fall through to
 * the inherited provider. Any other type, or an offset outside the document, gives null.
 */
package com.adobe.flexbuilder.editors.mxml.code.ui.actions;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.definitions.IDefinitionProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.editors.actionscript.ui.actions.refactoring.RenameEntryPointAction;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITypedRegion;

public class MXMLRenameEntryPointAction extends RenameEntryPointAction
{

	protected IDefinitionProvider getDefinitionProvider(IFlexDocument document, int offset)
	{
		try
        {
            ITypedRegion partition = document.getPartition(offset);
			if (partition.getType().equals("ag") || partition.getType().equals("au") || partition.getType().equals("ae"))
			{
				return super.getDefinitionProvider(document, offset);
			}
			else if (partition.getType().equals("aq") ||
			         partition.getType().equals("g") ||
			         partition.getType().equals("t") ||
			         partition.getType().equals("ct"))
			{
				if (document instanceof IMXMLDataProvider)
				{
					MXMLOffsetInformation info = new MXMLOffsetInformation(offset, (IMXMLDataProvider)document);
					return info;
				}
			}
			else
			{
				return null;
			}
		}
		catch(BadLocationException e)
		{
			return null;
		}
        
        return super.getDefinitionProvider(document, offset);
	}
	
}
