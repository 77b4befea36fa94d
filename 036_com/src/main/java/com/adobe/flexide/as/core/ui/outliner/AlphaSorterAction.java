/*
 * Supplies the outline's alphabetical sort action. Its sorter reorders every children list of the
 * tree in place, using a comparator that orders by declaration kind and then by name, ignoring
 * case. getDefaultSorter returns a DocumentOrderSorter as the alternative ordering.
 */
package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.outliner.AbstractFlexOutliner;
import com.adobe.flexide.editorcore.ui.outliner.AbstractSortAction;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * The custom sorter used for the outline views. This sorter gives control over
 * how imports and classes are sorted.
 * 
 */
public class AlphaSorterAction extends AbstractSortAction
{
	private class AlphaElementComparator implements Comparator<TreeElement>
	{
		public int compare(TreeElement obj, TreeElement obj2)
		{
			ActionScriptTreeElement one = (ActionScriptTreeElement) obj;
			ActionScriptTreeElement two = (ActionScriptTreeElement) obj2;

			// The import container compares as 1 whichever side it is on, before any kind or name
			// test runs.
			if (one.id.equals("0importTreeElem"))
			{
				return 1;
			}
			else if (two.id.equals("0importTreeElem"))
			{
				return 1;
			}

			// Equal kinds compare by sortable text, ignoring case, and fall back to the display
			// text only on a tie; for example, sortable texts "b" and "A" give a positive value,
			// so "A" comes first.
			if (one.type == two.type)
			{
				
				int compval = one.getSortableText().compareToIgnoreCase(two.getSortableText());
				if (compval == 0)
				{
					compval = one.text.compareToIgnoreCase(two.text);
				}
				return compval;
			}
			else
			{
				// Different kinds order by their type constant, lower first: a CLASS (0) against a
				// FUNCTION (4) gives -1.
				if (one.type > two.type)
				{
					return 1;
				}
				else
				{
					return -1;
				}
			}
		}
	}

	protected static String SORT_ALPHA = "sortAlpha";

	private class AlphaSorter extends ViewerSorter
	{

		public void sort(Viewer viewer, Object[] elements)
		{
			if (elements.length > 0)
			{
				// Only the first element's subtree is sorted, in place on its children lists; the
				// elements array keeps its order, and an empty array or a non-ActionScript first
				// element leaves the tree untouched.
				if (elements[0] instanceof ActionScriptTreeElement)
				{
					ActionScriptTreeElement top = (ActionScriptTreeElement) elements[0];
					sortAllChildren(top);
				}
			}
		}

		private void sortAllChildren(TreeElement parent)
		{
			Collections.sort(parent.children, new AlphaElementComparator());

			Iterator<TreeElement> it = parent.children.iterator();
			while (it.hasNext())
			{
				TreeElement kid = it.next();

				if (kid.children.size() > 0)
				{
					sortAllChildren(kid);
				}
			}
		}

		public int compare(Viewer viewer, Object e1, Object e2)
		{
			AlphaElementComparator comp = new AlphaElementComparator();
			return comp.compare((TreeElement) e1, (TreeElement) e2);
		}
	}

	/**
	 * Tracks information about the action so that it can be used in the UI.
	 * 
	 * @param outliner
	 */
	public AlphaSorterAction(AbstractFlexOutliner outliner)
	{
		super(Messages.getString("ActionFactory.SortTitle")); //$NON-NLS-1$
		setId(SORT_ALPHA);
		setContentOutliner(outliner);
		setToolTipText(Messages.getString("ActionFactory.SortTitle"));
		setImageDescriptor(FlexImageDatabase.getDescriptor("sort"));
		setEnabled(true);
		setCheckedStateSetting(ASCorePlugin.getDefault().getDialogSettings(),
				SORT_ALPHA, false);

		// run is dispatched dynamically, so for ActionScriptSorterAction its override, which also
		// collapses the import container, already runs here during construction.
		run();
	}

	/**
	 * Returns the by name sorter.
	 * 
	 */
	public ViewerSorter getSorter()
	{
		return new AlphaSorter();
	}

	/**
	 * @return ViewerSorter that keeps the document order.
	 */
	public ViewerSorter getDefaultSorter()
	{
		return new DocumentOrderSorter();
	}
}
