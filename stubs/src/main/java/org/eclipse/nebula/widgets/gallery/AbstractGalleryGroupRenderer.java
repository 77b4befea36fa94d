/* Stand-in for the Nebula Gallery widget (not served on Maven Central): a small working SWT gallery
 * that lays out groups of image items in a grid, with selection, expand/collapse and scrolling. */
package org.eclipse.nebula.widgets.gallery;

/** Lays out the items of a group: item size and margins. */
public abstract class AbstractGalleryGroupRenderer
{
	private int itemWidth = 80;
	private int itemHeight = 80;
	private int minMargin = 5;
	private boolean autoMargin;

	public void setItemSize(int width, int height)
	{
		itemWidth = width;
		itemHeight = height;
	}

	public void setItemWidth(int width)
	{
		itemWidth = width;
	}

	public void setItemHeight(int height)
	{
		itemHeight = height;
	}

	public int getItemWidth()
	{
		return itemWidth;
	}

	public int getItemHeight()
	{
		return itemHeight;
	}

	public void setMinMargin(int minMargin)
	{
		this.minMargin = minMargin;
	}

	public int getMinMargin()
	{
		return minMargin;
	}

	public void setAutoMargin(boolean autoMargin)
	{
		this.autoMargin = autoMargin;
	}

	public boolean isAutoMargin()
	{
		return autoMargin;
	}

	/** Height of the group title bar; 0 when groups are not shown. */
	abstract int headerHeight();
}
