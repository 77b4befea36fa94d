/*
 * Decides which folding regions start collapsed when an MXML document opens. Only regions from the
 * MXML scanner whose tag is Private in the MXML language namespace are folded by default.
 */
package com.adobe.flexbuilder.mxml.editor.code;

import org.apache.flex.compiler.common.XMLName;
import com.adobe.flexide.editorcore.ui.folding.FoldingPosition;
import com.adobe.flexide.editorcore.ui.folding.IFoldingType;
import com.adobe.flexide.editorcore.ui.folding.IInitialFoldingDelegate;
import com.adobe.flexide.mxml.core.editor.MXMLFoldingScanner;

public class MXMLFoldingDelegate implements IInitialFoldingDelegate
{

	public boolean shouldBeFoldedByDefault(FoldingPosition position)
	{
		IFoldingType type = position.getFoldingType();
		
		if(type instanceof MXMLFoldingScanner.MXMLFoldingType)
		{
			XMLName tagName = ((MXMLFoldingScanner.MXMLFoldingType)type).getTagName();
			// To add new elements, add in the following way:
			if (tagName.getXMLNamespace().equals("http://ns.adobe.com/mxml/2009") && //$NON-NLS-1$
			    tagName.getName().compareTo("Private") == 0)
			{
				return true;
			}
		}
		
		return false;
	}

}
