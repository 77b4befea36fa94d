/*
 * Feeds an outline tree from an MXML model. The single root item is the top element. Virtual items
 * are replaced in place by their own children, so they never show as rows. Style items and
 * non-MXML items are not expanded, and neither are Model or XML tags with a source. The
 * MXMLVersion given to the constructor decides which tag names count as Model and XML.
 */
package com.adobe.flexide.mxml.core.ui.outliner;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexide.editorcore.ui.outliner.DesignItemContentProvider;

import java.util.ArrayList;
import java.util.List;

public class MXMLContentProvider extends DesignItemContentProvider
{
	private static final boolean showVirtuals = false;
	
	private MXMLVersion fVersion = null;

	public MXMLContentProvider(MXMLVersion version) 
	{ 
		fVersion = version;
	}

	protected Object[] getNonVirtualChildren(IDesignItem parent)
	{
		if (parent instanceof IMXMLItem)
		{
			List<IMXMLItem> children = new ArrayList<IMXMLItem>();
			children.addAll(((IMXMLItem)parent).getNonAttributeChildrenInDocumentOrder());
			// Replace any virtuals with their source children.
			int index = 0;
			// The index is not advanced after a replacement, so nested virtuals are flattened too;
			// for example [A, V, B], where V holds [C, D], becomes [A, C, D, B].
			while (index < children.size())
			{
				IMXMLItem child = children.get(index);
				if (child.isVirtual())
				{
					children.remove(index);
					children.addAll(index, child.getNonAttributeChildrenInDocumentOrder());
				}
				else
				{
					index++;
				}
			}
			return children.toArray();
		}
		// Items that are not MXML items fall back to their full child list, with no flattening.
		return parent.getChildren().toArray();
	}
	
	protected boolean showChildren(Object item)
	{
		if (!(item instanceof IMXMLItem))
		{
			return false;
		}
		if (item instanceof IStyle)
		{
			return false;
		}

		IMXMLItem mi = (IMXMLItem)item;
		
		// filter out model and xml design items
		XMLName name = mi.getName();
		
		// Compares compiler names against this version's Model and XML tag names; a matching tag
		// is collapsed only when getSource() is non-null.
		if ((fVersion.getCoreLanguage().resolveModel().equals(name.toCompilerName()) || fVersion.getCoreLanguage().resolveXML().equals(name.toCompilerName()))
				&& mi.getSource() != null)
		{
			return false;
		}
		return true;
	}
	
	public Object[] getElements(Object inputElement)
	{
		if (inputElement instanceof IMXMLModel)
		{
			return new Object[]{((IMXMLModel)inputElement).getRootItem()};
		}
		
		return new Object[0];
	}
}
