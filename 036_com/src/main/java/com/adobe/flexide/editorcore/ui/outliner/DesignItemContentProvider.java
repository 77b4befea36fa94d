package com.adobe.flexide.editorcore.ui.outliner;

import com.adobe.flexbuilder.designmodel.IDesignItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content provider for design items.
 */
public abstract class DesignItemContentProvider implements ITreeContentProvider
{

	/**
	 * Returns the non-virtual children of a design item, or none if its children are not shown
	 */
	public Object[] getChildren(Object parentElement)
	{
		// Elements that show children are assumed to be IDesignItem; the cast throws otherwise.
		return showChildren(parentElement) ? 
			getNonVirtualChildren((IDesignItem) parentElement)
		:	new Object[0]
		;
	}

	public Object getParent(Object element)
	{
		if (!(element instanceof IDesignItem))
			return null;
		
		// walks parents until a non-virtual parent is found
		IDesignItem parentItem = (IDesignItem)element;
		// Skips virtual ancestors so the tree parent matches what getChildren shows; null means
		// the top has been reached.
		do
		{
			// Note that a virtual element can have a virtual parent
			parentItem = parentItem.getParentItem();
		}
		while (parentItem != null && parentItem.isVirtual());
		
		return parentItem;
	}

	public boolean hasChildren(Object element)
	{
		return showChildren(element) ? getNonVirtualChildren((IDesignItem) element).length > 0 : false;
	}

	public void dispose()
	{
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}
	
	/**
	 * Returns all non-virtual children. Bascially, it filters out all children which are virtual.
	 * Note that it filters only the first level of children, it does not go beyond to get deeper children
	 * of non-virtual children.
	 * @param designItem The parent for whom we need to get the list of the children.
	 * @return Returns the list the children whose size will be zero for leaf nodes.
	 */
	@SuppressWarnings("unchecked")
	protected Object[] getNonVirtualChildren(IDesignItem designItem)
	{
		// Virtual children are replaced by their own children, as getParent skips them; subclasses
		// can override it.
		List<IDesignItem> result = new ArrayList<IDesignItem>(designItem.getChildren());
		int index = 0;
		while (index < result.size())
		{
			IDesignItem child = result.get(index);
			if (child.isVirtual())
			{
				result.remove(index);
				result.addAll(index, child.getChildren());
			}
			else
			{
				index++;
			}
		}
		return result.toArray();
	}
	
	/**
	 * Whether or not to show children of a design element. This method is important for character elements,
	 * which, in some cases should return no children.
	 * @param element The model element type.
	 * @return Returns whether or not to show children.
	 */
	abstract protected boolean showChildren(Object element);
	

}
