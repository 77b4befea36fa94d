package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

/**
 * Listener that connects a <code>ToolBar</code> <code>ToolItem</code> to an
 * <code>MenuManager</code>.
 * 
 */
public class ToolItemSelectionListener implements SelectionListener
{
	/** Menu contribution manager that is displayed when the item is selected. */
	private MenuManager fManager = new MenuManager();

	/** The tool item that contains the menu. */
	private ToolItem fItem;

	/** Parent tool bar manager for the tool item. */
	private ToolBarManager fToolBarManager;

	/**
	 * Creates a new properties view menu.
	 * 
	 * @param inToolBarManager
	 *            Parent tool bar manager.
	 * @param inItem
	 *            The desired tool item.
	 * @param inActions
	 *            Action contributions.
	 */
	public ToolItemSelectionListener(ToolBarManager inToolBarManager, ToolItem inItem,
			List<IAction> inActions)
	{
		fToolBarManager = inToolBarManager;
		fItem = inItem;
		for (IAction action : inActions)
		{
			fManager.add(action);
		}
	}

	public void widgetDefaultSelected(SelectionEvent inEvent)
	{

	}

	public void widgetSelected(SelectionEvent inEvent)
	{
		// Focus moves to the tool bar first so the properties form sees focus leave its fields.
		fToolBarManager.getControl().setFocus();

		Menu menu = fManager.createContextMenu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());

		Rectangle bounds = fItem.getBounds();
		// The menu is anchored at the item's bottom-right corner, in tool bar coordinates.
		Point topLeft = new Point(bounds.x + bounds.width, bounds.y
				+ bounds.height);

		// toDisplay converts the point to screen coordinates, which Menu.setLocation expects.
		topLeft = fToolBarManager.getControl().toDisplay(topLeft);
		int yPos = topLeft.y;

		// On macOS the menu is moved 7 pixels lower.
		if (Platform.getOS().equals("macosx")) //$NON-NLS-1$
			yPos += 7;
		menu.setLocation(topLeft.x, yPos);
		// A new context menu is created on every selection.
		menu.setVisible(true);
	}
}
