/*
 * Supplies the Flex Package Explorer's view-menu entries for sorting, package presentation and
 * filter selection, in place of the standard navigator sort-and-filter actions. makeActions builds
 * the actions. fillActionBars puts them into Sort and Package Presentation submenus and adds a
 * filter entry to both the menu and the toolbar. It then calls updateActionBars so that the check
 * marks match the navigator's current comparator criterion and presentation mode.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.actions;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorer;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.views.navigator.SortAndFilterActionGroup;
import org.eclipse.ui.views.navigator.SortViewAction;

/**
 * An ActionGroup for Sort and filter actions in the sort and filter menu
 *
 */
public class FlexPackageExplorerPresentationActionGroup extends
		SortAndFilterActionGroup
{

	/** Menu items */
	private FlexPackageExplorerPresentationAction presentationHierarchicalAction;
	private FlexPackageExplorerPresentationAction presentationFlatAction;
	private FlexPackageExplorerFilterSelectionAction filterAction;

	/** Sorting related values */
	private SortViewAction sortByTypeAction;
	private SortViewAction sortByNameAction;
	/**
	 * Sort criterion codes: each FlexSortViewAction is given one, and updateActionBars compares
	 * them against the navigator comparator's criterion.
	 */
	public static final int NAME = 1;
	public static final int TYPE = 2;

	public FlexPackageExplorerPresentationActionGroup(FlexPackageExplorer navigator)
	{
		super(navigator);
	}

	protected void makeActions()
	{
		// false yields the hierarchical action and true the flat one, because the presentation
		// action picks its label, and therefore its behaviour, from this flag.
		this.presentationHierarchicalAction = new FlexPackageExplorerPresentationAction(navigator, false);
		this.presentationFlatAction = new FlexPackageExplorerPresentationAction(navigator, true);
		
		this.sortByNameAction = new FlexSortViewAction(navigator, NAME);
		this.sortByTypeAction = new FlexSortViewAction(navigator, TYPE);
		
		this.filterAction = new FlexPackageExplorerFilterSelectionAction(navigator, Messages.getString("FlexPackageExplorerPresentationActionGroup.Filters")); //$NON-NLS-1$
		filterAction.setDisabledImageDescriptor(getImageDescriptor("dlcl16/filter_ps.gif")); //$NON-NLS-1$
		filterAction.setImageDescriptor(getImageDescriptor("elcl16/filter_ps.gif")); //$NON-NLS-1$
	}
	
	/**
	 * Fill the Action bars, and set checked the sort criteria
	 */
	public void fillActionBars(IActionBars actionBars)
	{
		// Sort action
		fillSortAction(actionBars);
		
		IMenuManager menu = actionBars.getMenuManager();
		IMenuManager submenu = new MenuManager(Messages.getString("FlexPackageExplorerPresentationActionGroup.PackagePresentation")); //$NON-NLS-1$
		submenu.add(presentationFlatAction);
		submenu.add(presentationHierarchicalAction);
		menu.add((IContributionItem)submenu);
		
		menu.add(new Separator());
		fillFilterAction(actionBars);
	
		updateActionBars();
	}
	
	protected void fillSortAction(IActionBars actionBars)
	{		
		IMenuManager menu = actionBars.getMenuManager();
		
		IMenuManager submenu = new MenuManager(Messages.getString("FlexPackageExplorerPresentationActionGroup.Sort")); //$NON-NLS-1$
		menu.add((IContributionItem)submenu);
		
		submenu.add(sortByNameAction);
		submenu.add(sortByTypeAction);
	}

	protected void fillFilterAction(IActionBars actionBars)
	{
		IMenuManager menu = actionBars.getMenuManager();
		
		menu.add(filterAction);
		
		// The separator sets the filter button apart from toolbar items added earlier.
		// update(true) forces the toolbar to rebuild so that the new button shows up.
		actionBars.getToolBarManager().add(new Separator());
		actionBars.getToolBarManager().add(this.filterAction);
		
		actionBars.getToolBarManager().update(true);
	}
	
	public void updateActionBars()
	{
		// Default to name sorting, because we only support 2 sorting criteria
		int criteria = this.navigator.getComparator().getCriteria();
		
		// Any criterion other than 1 or 2 is displayed as name sorting. For example, a criterion
		// of 3 checks the name action and unchecks the type action, while the comparator itself is
		// left as it is.
		if (criteria != NAME && criteria != TYPE)
		{
			criteria = NAME;
		}
		
		sortByNameAction.setChecked(criteria == NAME);
		sortByTypeAction.setChecked(criteria == TYPE);
		
		// The cast holds because the constructor only accepts a FlexPackageExplorer as the
		// navigator.
		FlexPackageExplorer navi = (FlexPackageExplorer) getNavigator();
		
		presentationFlatAction.setChecked(navi.isPresentationFlat());
		// The hierarchical check mark is derived from the flat one, so exactly one of the two
		// presentation actions is checked.
		presentationHierarchicalAction.setChecked(!presentationFlatAction.isChecked());
	}
}
