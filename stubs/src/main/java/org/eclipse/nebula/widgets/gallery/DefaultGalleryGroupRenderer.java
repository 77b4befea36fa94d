/* Stand-in for the Nebula Gallery widget (not served on Maven Central): a small working SWT gallery
 * that lays out groups of image items in a grid, with selection, expand/collapse and scrolling. */
package org.eclipse.nebula.widgets.gallery;

/** Shows each group under a title bar that expands or collapses it. */
public class DefaultGalleryGroupRenderer extends AbstractGalleryGroupRenderer
{
	int headerHeight()
	{
		return 22;
	}
}
