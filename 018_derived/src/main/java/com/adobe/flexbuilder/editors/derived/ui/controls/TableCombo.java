package com.adobe.flexbuilder.editors.derived.ui.controls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * A combo whose drop-down is a list of check boxes: the text shows the checked items joined
 * by a separator, or the "all" label when every item (or none) is checked. The first item is
 * the "all" entry; checking it checks every item.
 */
public class TableCombo extends Composite
{
	private final String fAllLabel;
	private final String fSeparator;
	private final Text fText;
	private final Button fArrow;
	private final List<String> fItems = new ArrayList<String>();
	/**
	 * Names of the checked items, without duplicates. The text lists them in fItems order, not in
	 * the order they were checked.
	 */
	private final Set<String> fChecked = new LinkedHashSet<String>();
	private Shell fPopup;

	/**
	 * @param allLabel label of the entry that stands for all items
	 * @param separator separator of the items in the text
	 */
	public TableCombo(Composite parent, int style, String allLabel, String separator)
	{
		super(parent, style);
		fAllLabel = allLabel;
		fSeparator = separator;
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);
		fText = new Text(this, SWT.SINGLE | SWT.BORDER);
		fText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fArrow = new Button(this, SWT.ARROW | SWT.DOWN);
		fArrow.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		fArrow.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				showPopup();
			}
		});
		// The "all" entry is always item 0 of a new combo.
		fItems.add(allLabel);
	}

	public String getText()
	{
		return fText.getText();
	}

	public void setText(String text)
	{
		fText.setText(text == null ? "" : text); //$NON-NLS-1$
	}

	public void setEditable(boolean editable)
	{
		fText.setEditable(editable);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		fText.setEnabled(enabled);
		fArrow.setEnabled(enabled);
	}

	@Override
	public boolean setFocus()
	{
		return fText.setFocus();
	}

	@Override
	public void addFocusListener(FocusListener listener)
	{
		// Focus listeners go on the text, so focus events come from the text, not from this
		// composite.
		fText.addFocusListener(listener);
	}

	@Override
	public void removeFocusListener(FocusListener listener)
	{
		fText.removeFocusListener(listener);
	}

	@Override
	public void setToolTipText(String text)
	{
		super.setToolTipText(text);
		fText.setToolTipText(text);
		fArrow.setToolTipText(text);
	}

	/**
	 * Removes every item, the "all" entry too, and every check.
	 */
	public void removeAll()
	{
		// After this call setItems() no longer restores the "all" entry, because it is no longer
		// first. Only setItem(0, allLabel) brings it back.
		fItems.clear();
		fChecked.clear();
	}

	/**
	 * Sets the item at the index, adding it when the index is the number of items.
	 */
	public void setItem(int index, String item)
	{
		// Only appending at index size() is allowed. A larger index makes the list throw
		// IndexOutOfBoundsException.
		if (index == fItems.size())
			fItems.add(item);
		else
			fItems.set(index, item);
	}

	/**
	 * Sets the items that follow the "all" entry.
	 */
	public void setItems(String[] items)
	{
		// The "all" entry is kept only if it is currently the first item.
		boolean hasAll = !fItems.isEmpty() && fAllLabel.equals(fItems.get(0));
		fItems.clear();
		if (hasAll)
			fItems.add(fAllLabel);
		if (items != null)
			fItems.addAll(Arrays.asList(items));
		// Checks on items that are no longer listed are dropped.
		fChecked.retainAll(fItems);
	}

	/**
	 * Checks the items named in the separated list (and nothing else).
	 */
	public void setCheckedItems(String values)
	{
		fChecked.clear();
		for (String value : split(values))
		{
			if (fItems.contains(value))
				fChecked.add(value);
		}
	}

	/**
	 * Checks every item but those named in the separated list.
	 */
	public void setImplicitlyCheckedItems(String excludedValues)
	{
		List<String> excluded = split(excludedValues);
		fChecked.clear();
		// getStateItems() leaves out the "all" entry, so it is never checked here.
		for (String item : getStateItems())
		{
			if (!excluded.contains(item))
				fChecked.add(item);
		}
	}

	/**
	 * @return the items not named in the separated list, joined by the separator, or the
	 *         given "all" label when none is named
	 */
	public String getImplicitSetValues(String excludedValues, String allLabel)
	{
		List<String> excluded = split(excludedValues);
		// With items a, b, c, separator "," and excluded "b", the result is "a,c". With an empty
		// or null list, the given allLabel is returned.
		if (excluded.isEmpty())
			return allLabel;
		List<String> included = new ArrayList<String>();
		for (String item : getStateItems())
		{
			if (!excluded.contains(item))
				included.add(item);
		}
		return join(included);
	}

	private List<String> getStateItems()
	{
		List<String> result = new ArrayList<String>(fItems);
		// Removes only the first occurrence of the "all" label.
		result.remove(fAllLabel);
		return result;
	}

	private List<String> split(String values)
	{
		List<String> result = new ArrayList<String>();
		if (values == null)
			return result;
		// Pattern.quote makes separators such as "|" or "." match literally. Parts are trimmed and
		// empty ones dropped, so " a, ,b " gives [a, b].
		for (String value : values.split(java.util.regex.Pattern.quote(fSeparator)))
		{
			String trimmed = value.trim();
			if (trimmed.length() > 0)
				result.add(trimmed);
		}
		return result;
	}

	private String join(List<String> values)
	{
		StringBuilder result = new StringBuilder();
		for (String value : values)
		{
			if (result.length() > 0)
				result.append(fSeparator);
			result.append(value);
		}
		return result.toString();
	}

	/**
	 * Text for the checked items: the "all" label when all or none are checked.
	 */
	private String getCheckedText()
	{
		List<String> states = getStateItems();
		List<String> checked = new ArrayList<String>();
		for (String state : states)
		{
			if (fChecked.contains(state))
				checked.add(state);
		}
		// No check at all shows the "all" label, the same as every item checked.
		if (checked.isEmpty() || checked.size() == states.size())
			return fAllLabel;
		return join(checked);
	}

	private void showPopup()
	{
		// Pressing the arrow while the popup is open closes it instead of opening a second one.
		if (fPopup != null && !fPopup.isDisposed())
		{
			fPopup.dispose();
			return;
		}
		fPopup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		fPopup.setLayout(new FillLayout());
		final Table table = new Table(fPopup, SWT.CHECK | SWT.SINGLE | SWT.BORDER);
		final List<String> states = getStateItems();
		// The "all" box starts checked only when every item is checked. With no items besides
		// "all", it starts checked.
		boolean allChecked = true;
		for (String state : states)
			allChecked &= fChecked.contains(state);
		for (String item : fItems)
		{
			TableItem tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(item);
			tableItem.setChecked(item.equals(fAllLabel) ? allChecked : fChecked.contains(item));
		}
		table.addListener(SWT.Selection, new org.eclipse.swt.widgets.Listener()
		{
			public void handleEvent(Event event)
			{
				// Only check-box clicks change state; selecting a row does nothing.
				if (event.detail != SWT.CHECK)
					return;
				TableItem item = (TableItem)event.item;
				String text = item.getText();
				if (text.equals(fAllLabel))
				{
					fChecked.clear();
					if (item.getChecked())
						fChecked.addAll(states);
				}
				else if (item.getChecked())
				{
					fChecked.add(text);
				}
				else
				{
					fChecked.remove(text);
				}
				// Every box is redrawn, because toggling "all" changes the others and toggling an
				// item can change "all".
				TableItem[] tableItems = table.getItems();
				for (int i = 0; i < tableItems.length; i++)
				{
					String itemText = tableItems[i].getText();
					tableItems[i].setChecked(itemText.equals(fAllLabel)
							? fChecked.containsAll(states) : fChecked.contains(itemText));
				}
				fText.setText(getCheckedText());
			}
		});
		fPopup.addShellListener(new ShellAdapter()
		{
			@Override
			public void shellDeactivated(ShellEvent e)
			{
				// Clicking outside closes the popup and gives the focus back to the text.
				fPopup.dispose();
				if (!fText.isDisposed())
					fText.setFocus();
			}
		});
		Rectangle bounds = getBounds();
		// bounds are relative to the parent, so the popup is placed just below the combo in
		// display coordinates.
		Point location = getParent().toDisplay(bounds.x, bounds.y + bounds.height);
		Point size = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The popup is at least as wide as the combo, and its height is capped at 300 pixels.
		fPopup.setBounds(location.x, location.y, Math.max(bounds.width, size.x), Math.min(size.y, 300));
		fPopup.open();
		table.setFocus();
	}

	@Override
	public void dispose()
	{
		// The popup's parent is the top shell, not this composite, so super.dispose() would leave
		// it open.
		if (fPopup != null && !fPopup.isDisposed())
			fPopup.dispose();
		super.dispose();
	}
}
