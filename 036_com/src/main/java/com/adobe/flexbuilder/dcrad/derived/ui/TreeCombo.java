package com.adobe.flexbuilder.dcrad.derived.ui;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A combo box whose drop-down list is a tree. Picking a tree item shows its label in the text field
 * and sends SWT.Selection with the picked TreeItem as the event's data.
 */
public class TreeCombo extends Composite
{
	private final Text text;
	private final Button arrow;
	private final Shell popup;
	private final TreeViewer viewer;
	private ILabelProvider labelProvider = new LabelProvider();
	private int visibleItemCount = 5;

	public TreeCombo(Composite parent, int style)
	{
		super(parent, style & ~SWT.READ_ONLY);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);
		text = new Text(this, SWT.SINGLE | (style & SWT.READ_ONLY));
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		arrow = new Button(this, SWT.ARROW | SWT.DOWN);
		arrow.addListener(SWT.Selection, e -> setListVisible(!getListVisible()));
		text.addListener(SWT.MouseDown, e -> {
			if ((style & SWT.READ_ONLY) != 0)
				setListVisible(!getListVisible());
		});

		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		viewer = new TreeViewer(popup, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setLabelProvider(labelProvider);
		Tree tree = viewer.getTree();
		tree.addListener(SWT.DefaultSelection, e -> pick((TreeItem) e.item));
		tree.addListener(SWT.MouseUp, e -> {
			TreeItem item = tree.getItem(new Point(e.x, e.y));
			if (item != null)
				pick(item);
		});
		popup.addListener(SWT.Deactivate, e -> {
			if (!isCursorOver(arrow) && !((text.getStyle() & SWT.READ_ONLY) != 0 && isCursorOver(text)))
				popup.setVisible(false);
		});
		addListener(SWT.Dispose, e -> {
			if (!popup.isDisposed())
				popup.dispose();
		});
	}

	public void setLabelProvider(ILabelProvider provider)
	{
		labelProvider = provider;
		viewer.setLabelProvider(provider);
	}

	public void setContentProvider(ITreeContentProvider provider)
	{
		viewer.setContentProvider(provider);
	}

	/** Shows a new input; every item is created (expanded) so getItems() reaches the whole tree. */
	public void setInput(Object input)
	{
		viewer.setInput(input);
		if (input != null && viewer.getContentProvider() != null)
			viewer.expandAll();
		text.setText(""); //$NON-NLS-1$
	}

	public void setVisibleItemCount(int count)
	{
		visibleItemCount = count;
	}

	public int getVisibleItemCount()
	{
		return visibleItemCount;
	}

	/** The top-level items of the drop-down tree. */
	public TreeItem[] getItems()
	{
		return viewer.getTree().getItems();
	}

	/** Selects an item and shows its label, without sending a selection event. */
	public void select(TreeItem item)
	{
		if (item == null || item.isDisposed())
			return;
		viewer.getTree().setSelection(item);
		text.setText(labelProvider.getText(item.getData()) == null ? "" : labelProvider.getText(item.getData())); //$NON-NLS-1$
	}

	public String getText()
	{
		return text.getText();
	}

	public boolean getListVisible()
	{
		return !popup.isDisposed() && popup.isVisible();
	}

	public void setListVisible(boolean visible)
	{
		if (popup.isDisposed())
			return;
		if (visible)
		{
			Rectangle r = getDisplay().map(getParent(), null, getBounds());
			int itemHeight = viewer.getTree().getItemHeight();
			popup.setBounds(r.x, r.y + r.height, Math.max(r.width, 150), itemHeight * visibleItemCount + 4);
			popup.open();
			viewer.getTree().setFocus();
		}
		else
			popup.setVisible(false);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		text.setEnabled(enabled);
		arrow.setEnabled(enabled);
		if (!enabled)
			setListVisible(false);
	}

	@Override
	public boolean setFocus()
	{
		return text.setFocus();
	}

	private boolean isCursorOver(Control control)
	{
		Point p = control.toControl(getDisplay().getCursorLocation());
		Point size = control.getSize();
		return p.x >= 0 && p.y >= 0 && p.x < size.x && p.y < size.y;
	}

	private void pick(TreeItem item)
	{
		select(item);
		setListVisible(false);
		Event e = new Event();
		e.data = item;
		e.item = item;
		notifyListeners(SWT.Selection, e);
	}
}
