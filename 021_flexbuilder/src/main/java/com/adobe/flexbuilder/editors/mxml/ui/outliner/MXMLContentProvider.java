package com.adobe.flexbuilder.editors.mxml.ui.outliner;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IStyle;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provides the tree content of the MXML outline
 */
public class MXMLContentProvider implements ITreeContentProvider
{
   
    /**
     * Fixed false, so the outline always flattens virtual items into their nearest visible
     * ancestor.
     */
    private static final boolean showVirtuals = false;
	/**
	 * Constructor
	 */
	public MXMLContentProvider()
	{
	}
	
	public void dispose()
	{
	}
	
	private Object[] getNonVirtualChildren(IMXMLItem parent)
	{
		if (showVirtuals)
			return parent.getNonAttributeChildren().toArray();
		else //gets only the non-virtual items
		{
			List children = parent.getNonAttributeChildren();
			// The index only advances past non-virtual items, so nested virtual items spliced in
			// are flattened in turn.
			for (int i = 0; i < children.size(); ) //don't increment it
			{
				IMXMLItem child = (IMXMLItem) children.get(i);
				if (child.isVirtual())
				{
					// Edits the list returned by getNonAttributeChildren in place; this assumes
					// that list is a mutable copy and not the model's own child list.
					children.remove(i);
					children.addAll(i, child.getNonAttributeChildren());
					//loop back around but don't increment to reprocess new ones
				}
				else
				{
					i++; //not virtual -- move on
				}
			}
			return children.toArray();										
		}
	}
	
    private static XMLName modelName = new XMLName("http://www.adobe.com/2006/mxml", "Model"); //$NON-NLS-1$ //$NON-NLS-2$
    private static XMLName xmlName = new XMLName("http://www.adobe.com/2006/mxml", "XML"); //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * Returns false for anything that is not an IMXMLItem, for any IStyle, and for a Model or XML
     * tag that has a source.
     */
    private boolean showChildren(Object item)
    {
        // don't show the children of something that isn't an IMXMLItem
        if(!(item instanceof IMXMLItem))
            return false;
        
        IMXMLItem mi = (IMXMLItem) item;
        // never show the children of IStyles
        if(item instanceof IStyle)
            return false;
        
        // don't show the children of Model or XML if it has a source
        XMLName name = mi.getName();
        // Assumes getName never returns null for an item shown in the outline.
        if((name.equals(modelName) || name.equals(xmlName)) && mi.getSource() != null)
            return false;

        // everything else is good
        return true;
    }
    
	/**
	 * Returns an empty array, never null, when the element's children are hidden.
	 */
	public Object[] getChildren(Object parentElement)
	{
	    if(showChildren(parentElement))
	    {
	        return getNonVirtualChildren((IMXMLItem)parentElement);
	    }
	    
		return new Object[0];
	}
	
	public Object[] getElements(Object inputElement)
	{
		// The single root is the only top-level element; any other input gives an empty tree.
		if (inputElement instanceof IMXMLModel)
			return new Object[] {((IMXMLModel) inputElement).getRoot()};			
		return new Object[0];
	}
	
	/**
	 * Skips virtual ancestors so the parent matches the flattened tree that getChildren builds;
	 * returns null at the root.
	 */
	public Object getParent(Object element)
	{
		if (element instanceof IMXMLItem)
		{
			IMXMLItem item = (IMXMLItem) element;
			do
			{
				item = item.getParent();
				
			}
			while (item != null && item.isVirtual());
				return item;				
		}
		return null;
	}
	
	/**
	 * Rebuilds the flattened child list on every call; true only when at least one visible child
	 * results.
	 */
	public boolean hasChildren(Object element)
	{
	    // go through showChildren
        if(!showChildren(element))
        {
            return false;
        }
        
		//a little inefficient, but we only do this on demand
		return (getNonVirtualChildren((IMXMLItem) element).length > 0);
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}
}
