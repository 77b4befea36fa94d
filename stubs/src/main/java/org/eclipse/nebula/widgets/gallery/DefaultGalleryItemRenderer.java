/* Stand-in for the Nebula Gallery widget (not served on Maven Central): a small working SWT gallery
 * that lays out groups of image items in a grid, with selection, expand/collapse and scrolling. */
package org.eclipse.nebula.widgets.gallery;

/** Draws an item's image with its label under it. */
public class DefaultGalleryItemRenderer extends AbstractGalleryItemRenderer
{
	private boolean showLabels = true;
	private boolean dropShadows;
	private boolean showRoundedSelectionCorners = true;

	public void setShowLabels(boolean showLabels)
	{
		this.showLabels = showLabels;
	}

	public boolean isShowLabels()
	{
		return showLabels;
	}

	/**
	 * Stored only: this stub never draws shadows, unlike Nebula.
	 */
	public void setDropShadows(boolean dropShadows)
	{
		this.dropShadows = dropShadows;
	}

	public boolean isDropShadows()
	{
		return dropShadows;
	}

	public void setShowRoundedSelectionCorners(boolean showRoundedSelectionCorners)
	{
		this.showRoundedSelectionCorners = showRoundedSelectionCorners;
	}

	public boolean isShowRoundedSelectionCorners()
	{
		return showRoundedSelectionCorners;
	}
}
