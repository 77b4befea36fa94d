/* Stand-in for the Nebula Gallery widget (not served on Maven Central): a small working SWT gallery
 * that lays out groups of image items in a grid, with selection, expand/collapse and scrolling. */
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Item;

/** A group (child of the gallery) or an item (child of a group). */
public class GalleryItem extends Item
{
	private final Gallery gallery;
	private final GalleryItem parentItem;
	private final List<GalleryItem> items = new ArrayList<GalleryItem>();
	private boolean expanded;
	private String description;

	public GalleryItem(Gallery parent, int style)
	{
		super(parent, style);
		gallery = parent;
		parentItem = null;
		parent.addGroup(this);
	}

	public GalleryItem(GalleryItem parent, int style)
	{
		super(parent, style);
		gallery = parent.gallery;
		parentItem = parent;
		parent.items.add(this);
		gallery.redraw();
	}

	@Override
	protected void checkSubclass()
	{
		// this class stands outside the SWT package on purpose
	}

	public Gallery getParent()
	{
		return gallery;
	}

	public GalleryItem getParentItem()
	{
		return parentItem;
	}

	public GalleryItem getItem(int index)
	{
		return items.get(index);
	}

	public int getItemCount()
	{
		return items.size();
	}

	public GalleryItem[] getItems()
	{
		return items.toArray(new GalleryItem[items.size()]);
	}

	public int indexOf(GalleryItem item)
	{
		return items.indexOf(item);
	}

	public void remove(int index)
	{
		items.get(index).dispose();
	}

	public void remove(GalleryItem item)
	{
		item.dispose();
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
		gallery.redraw();
	}

	public boolean isExpanded()
	{
		return expanded;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}

	@Override
	public void setText(String string)
	{
		super.setText(string);
		if (!gallery.isDisposed())
			gallery.redraw();
	}

	@Override
	public void setImage(Image image)
	{
		super.setImage(image);
		if (!gallery.isDisposed())
			gallery.redraw();
	}

	@Override
	public void dispose()
	{
		if (isDisposed())
			return;
		for (GalleryItem child : getItems())
			child.dispose();
		if (parentItem != null)
			parentItem.items.remove(this);
		else
			gallery.removeGroup(this);
		gallery.deselect(this);
		super.dispose();
		if (!gallery.isDisposed())
			gallery.redraw();
	}
}
