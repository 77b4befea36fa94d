/* Stand-in for the Nebula Gallery widget (not served on Maven Central): a small working SWT gallery
 * that lays out groups of image items in a grid, with selection, expand/collapse and scrolling. */
package org.eclipse.nebula.widgets.gallery;

/** Shows the items of every group without group titles (groups are always expanded). */
public class NoGroupRenderer extends AbstractGalleryGroupRenderer
{
	int headerHeight()
	{
		return 0;
	}
}
