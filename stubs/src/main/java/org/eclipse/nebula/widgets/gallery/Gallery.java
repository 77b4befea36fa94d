/* Stand-in for the Nebula Gallery widget (not served on Maven Central): a small working SWT gallery
 * that lays out groups of image items in a grid, with selection, expand/collapse and scrolling. */
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TypedListener;

/**
 * A scrolling gallery of groups of items. Clicking an item selects it (SWT.Selection); clicking a
 * group title expands or collapses it (SWT.Expand / SWT.Collapse); arrow keys move the selection.
 */
public class Gallery extends Canvas
{
	private final List<GalleryItem> groups = new ArrayList<GalleryItem>();
	private final List<GalleryItem> selection = new ArrayList<GalleryItem>();
	private AbstractGalleryGroupRenderer groupRenderer = new DefaultGalleryGroupRenderer();
	private AbstractGalleryItemRenderer itemRenderer = new DefaultGalleryItemRenderer();
	private final Map<Object, Rectangle> bounds = new LinkedHashMap<Object, Rectangle>();
	private int scroll;

	/**
	 * Items always flow in vertical rows here, while the Nebula Gallery lays them out horizontally
	 * when created with SWT.H_SCROLL.
	 */
	public Gallery(Composite parent, int style)
	{
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addListener(SWT.Paint, e -> paint(e.gc));
		addListener(SWT.MouseDown, e -> click(e));
		addListener(SWT.KeyDown, e -> key(e));
		addListener(SWT.Resize, e -> updateScrollBar());
		ScrollBar bar = getVerticalBar();
		if (bar != null)
			bar.addListener(SWT.Selection, e -> {
				scroll = bar.getSelection();
				redraw();
			});
	}

	void addGroup(GalleryItem group)
	{
		groups.add(group);
		redraw();
	}

	void removeGroup(GalleryItem group)
	{
		groups.remove(group);
	}

	void deselect(GalleryItem item)
	{
		selection.remove(item);
	}

	public void setGroupRenderer(AbstractGalleryGroupRenderer renderer)
	{
		groupRenderer = renderer;
		redraw();
	}

	public AbstractGalleryGroupRenderer getGroupRenderer()
	{
		return groupRenderer;
	}

	public void setItemRenderer(AbstractGalleryItemRenderer renderer)
	{
		itemRenderer = renderer;
		redraw();
	}

	public AbstractGalleryItemRenderer getItemRenderer()
	{
		return itemRenderer;
	}

	public GalleryItem getItem(int index)
	{
		return groups.get(index);
	}

	public int getItemCount()
	{
		return groups.size();
	}

	public GalleryItem[] getItems()
	{
		return groups.toArray(new GalleryItem[groups.size()]);
	}

	/** The item (or group) at a point of the widget, or null. */
	public GalleryItem getItem(Point point)
	{
		for (Map.Entry<Object, Rectangle> e : bounds.entrySet())
			if (e.getValue().contains(point) && e.getKey() instanceof GalleryItem)
				return (GalleryItem) e.getKey();
		return null;
	}

	public GalleryItem[] getSelection()
	{
		return selection.toArray(new GalleryItem[selection.size()]);
	}

	public int getSelectionCount()
	{
		return selection.size();
	}

	public void setSelection(GalleryItem[] items)
	{
		selection.clear();
		if (items != null)
			for (GalleryItem i : items)
				if (i != null && !i.isDisposed())
					selection.add(i);
		redraw();
	}

	public void remove(GalleryItem item)
	{
		item.dispose();
	}

	/** Scrolls until the item is visible. */
	public void showItem(GalleryItem item)
	{
		layoutItems();
		Rectangle r = bounds.get(item);
		if (r == null)
			return;
		int height = getClientArea().height;
		if (r.y < 0)
			scroll += r.y;
		else if (r.y + r.height > height)
			scroll += r.y + r.height - height;
		updateScrollBar();
		redraw();
	}

	public void addSelectionListener(SelectionListener listener)
	{
		TypedListener typed = new TypedListener(listener);
		addListener(SWT.Selection, typed);
		addListener(SWT.DefaultSelection, typed);
	}

	public void removeSelectionListener(SelectionListener listener)
	{
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	public void addTreeListener(TreeListener listener)
	{
		TypedListener typed = new TypedListener(listener);
		addListener(SWT.Expand, typed);
		addListener(SWT.Collapse, typed);
	}

	private boolean showGroups()
	{
		return groupRenderer.headerHeight() > 0;
	}

	/** Computes the bounds of every visible group title and item (in widget coordinates). */
	private int layoutItems()
	{
		bounds.clear();
		Rectangle area = getClientArea();
		int w = groupRenderer.getItemWidth();
		int h = groupRenderer.getItemHeight();
		int margin = groupRenderer.getMinMargin();
		int columns = Math.max(1, (area.width - margin) / (w + margin));
		if (groupRenderer.isAutoMargin() && columns > 1)
			margin = Math.max(margin, (area.width - columns * w) / (columns + 1));
		int y = -scroll;
		for (GalleryItem group : groups)
		{
			if (showGroups())
			{
				bounds.put(group, new Rectangle(0, y, area.width, groupRenderer.headerHeight()));
				y += groupRenderer.headerHeight();
				if (!group.isExpanded())
					continue;
			}
			GalleryItem[] items = group.getItems();
			for (int i = 0; i < items.length; i++)
			{
				int col = i % columns;
				int row = i / columns;
				bounds.put(items[i], new Rectangle(margin + col * (w + margin), y + margin + row * (h + margin), w, h));
			}
			int rows = (items.length + columns - 1) / columns;
			y += margin + rows * (h + margin);
		}
		return y + scroll;
	}

	private void updateScrollBar()
	{
		int total = layoutItems();
		int height = getClientArea().height;
		scroll = Math.max(0, Math.min(scroll, Math.max(0, total - height)));
		ScrollBar bar = getVerticalBar();
		if (bar != null)
		{
			bar.setMaximum(Math.max(total, 1));
			bar.setThumb(Math.max(1, Math.min(height, total)));
			bar.setSelection(scroll);
			bar.setEnabled(total > height);
		}
	}

	/**
	 * Both renderers only supply settings: paint draws group titles and items itself, while the
	 * Nebula Gallery hands drawing to the renderers.
	 */
	private void paint(GC gc)
	{
		layoutItems();
		boolean labels = !(itemRenderer instanceof DefaultGalleryItemRenderer)
				|| ((DefaultGalleryItemRenderer) itemRenderer).isShowLabels();
		for (Map.Entry<Object, Rectangle> e : bounds.entrySet())
		{
			GalleryItem item = (GalleryItem) e.getKey();
			Rectangle r = e.getValue();
			if (item.getParentItem() == null)
			{
				gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				gc.fillRectangle(r);
				gc.drawText((item.isExpanded() ? "- " : "+ ") + item.getText(), r.x + 4, r.y + 3, true); //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
			if (selection.contains(item))
			{
				gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
				gc.fillRectangle(r);
			}
			int textHeight = labels ? gc.getFontMetrics().getHeight() + 2 : 0;
			Image image = item.getImage();
			if (image != null && !image.isDisposed())
			{
				Rectangle ib = image.getBounds();
				double scale = Math.min(1.0, Math.min((double) r.width / ib.width, (double) (r.height - textHeight) / ib.height));
				int iw = (int) (ib.width * scale);
				int ih = (int) (ib.height * scale);
				gc.drawImage(image, 0, 0, ib.width, ib.height, r.x + (r.width - iw) / 2, r.y + (r.height - textHeight - ih) / 2, iw, ih);
			}
			if (labels && item.getText() != null)
			{
				Point size = gc.textExtent(item.getText());
				gc.drawText(item.getText(), r.x + Math.max(0, (r.width - size.x) / 2), r.y + r.height - textHeight, true);
			}
		}
	}

	private void click(Event e)
	{
		setFocus();
		GalleryItem item = getItem(new Point(e.x, e.y));
		if (item == null)
			return;
		if (item.getParentItem() == null && showGroups())
		{
			item.setExpanded(!item.isExpanded());
			notifyListeners(item.isExpanded() ? SWT.Expand : SWT.Collapse, event(item));
			updateScrollBar();
			redraw();
			return;
		}
		if ((getStyle() & SWT.MULTI) != 0 && (e.stateMask & SWT.MOD1) != 0)
		{
			if (!selection.remove(item))
				selection.add(item);
		}
		else
		{
			selection.clear();
			selection.add(item);
		}
		redraw();
		notifyListeners(e.count > 1 ? SWT.DefaultSelection : SWT.Selection, event(item));
	}

	private void key(Event e)
	{
		List<GalleryItem> all = new ArrayList<GalleryItem>();
		for (GalleryItem g : groups)
			if (!showGroups() || g.isExpanded())
				for (GalleryItem i : g.getItems())
					all.add(i);
		if (all.isEmpty())
			return;
		int index = selection.isEmpty() ? -1 : all.indexOf(selection.get(selection.size() - 1));
		int next;
		if (e.keyCode == SWT.ARROW_RIGHT || e.keyCode == SWT.ARROW_DOWN)
			next = Math.min(all.size() - 1, index + 1);
		else if (e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_UP)
			next = Math.max(0, index - 1);
		else
			return;
		selection.clear();
		selection.add(all.get(next));
		showItem(all.get(next));
		notifyListeners(SWT.Selection, event(all.get(next)));
	}

	private Event event(GalleryItem item)
	{
		Event ev = new Event();
		ev.item = item;
		ev.widget = this;
		return ev;
	}
}
