/*
 * Supplies the outline tree's content for MXML design models. The model's root item is the only
 * top-level element, virtual items are replaced in the tree by their own children, and styles,
 * non-MXML items and Model or XML tags with a source show no children.
 */
package com.adobe.flexbuilder.editors.mxml.ui.outliner;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.editors.common.ui.outliner.DesignItemContentProvider;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;

import java.util.List;

public class MXMLContentProvider extends DesignItemContentProvider
{
	private static final boolean showVirtuals = false;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.adobe.flexbuilder.editors.common.ui.outliner.DesignItemContentProvider#getNonVirtualChildren(com.adobe.flexbuilder.designmodel.IDesignItem)
	 */
	protected Object[] getNonVirtualChildren(IDesignItem parent)
	{
		// For MXML items, each virtual child is taken out and its own non-attribute children are
		// spliced in at the same place, in document order. The index is not advanced after a
		// splice, so nested virtual items are flattened as well: [A, V(B, W(C)), D] becomes [A, B,
		// C, D]. The list returned by getNonAttributeChildrenInDocumentOrder is edited in place.
		if (parent instanceof IMXMLItem)
		{
			List children = ((IMXMLItem) parent).getNonAttributeChildrenInDocumentOrder();
			int index = 0;
			while (index < children.size())
			{
				IMXMLItem child = (IMXMLItem) children.get(index);
				if (child.isVirtual())
				{
					children.remove(index);
					children.addAll(index,child.getNonAttributeChildrenInDocumentOrder());
				}
				else
					++index;					
			}
			return children.toArray();
		}
		// Any other item returns all of its children unfiltered.
		return parent.getChildren().toArray();
	}
	
	private static XMLName modelName = new XMLName("http://www.adobe.com/2006/mxml", "Model");//$NON-NLS-1$ //$NON-NLS-2$
	private static XMLName xmlName = new XMLName("http://www.adobe.com/2006/mxml", "XML"); //$NON-NLS-1$ //$NON-NLS-2$	

	protected boolean showChildren(Object item)
	{
		if (!(item instanceof IMXMLItem))
			return false;
		if (item instanceof IStyle)
			return false;
		// Non-MXML items and styles have already returned false here; every other item shows
		// children unless the check below applies.
		IMXMLItem mi = (IMXMLItem) item;		
		// <Model> and <XML> nodes that have a source show no children.
		XMLName name = mi.getName();
		// The names are compared by namespace and local name, so only Model or XML tags in this
		// MXML namespace are checked for a source.
		if (name.equals(modelName) || name.equals(xmlName))
		{
			if (mi.getSource() != null)
				return false;
		}			
			
			
		return true;
}	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement)
    {
        // Any input that is not an MXML model yields an empty tree.
        return inputElement instanceof IMXMLModel ? new Object[] {((IMXMLModel) inputElement).getRootItem()} : new Object[0];
    }	
}
