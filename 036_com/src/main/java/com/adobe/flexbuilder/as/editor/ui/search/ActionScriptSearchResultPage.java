/*
 * Search result page that shows ActionScript matches either as a flat table or as a package tree,
 * wiring each viewer to its content and label providers, refreshing on changes and opening an
 * editor on the selected match.
 */
package com.adobe.flexbuilder.as.editor.ui.search;

import com.adobe.flexide.as.core.search.ActionScriptMatch;
import com.adobe.flexide.editorcore.EditorUtility;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.search.ui.text.Match;

public class ActionScriptSearchResultPage extends AbstractTextSearchViewPage {

	public ActionScriptSearchResultPage() {
		// Enables both layouts; the base page calls configureTableViewer for the flat one and
		// configureTreeViewer for the tree.
		super(AbstractTextSearchViewPage.FLAG_LAYOUT_FLAT | AbstractTextSearchViewPage.FLAG_LAYOUT_TREE);
	}

	protected void clear() {
		this.getViewer().setInput(null);
	}

	protected void configureTableViewer(TableViewer viewer) {
		viewer.setContentProvider(new TableSearchContentProvider());
		viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new TableSearchLabelProvider()));
	}

	protected void configureTreeViewer(TreeViewer viewer) {
		viewer.setLabelProvider(new DelegatingStyledCellLabelProvider(new TreeSearchLabelProvider()));
		viewer.setContentProvider(new TreeSearchContentProvider());
	}

	protected void elementsChanged(Object[] objects) {
		// Setting the same input again makes the viewer ask its content provider for elements
		// anew, and both providers rebuild their structure from scratch in getElements.
		this.getViewer().setInput(this.getViewer().getInput());
	}

	protected void showMatch(Match match, int currentOffset, int currentLength, boolean activate) {
		if(match instanceof ActionScriptMatch)
		{
			// Passes start and end offsets, the end being offset plus length: a match at offset 40
			// with length 5 opens the range 40 to 45.
			EditorUtility.openEditorForFilePath(
                ((ActionScriptMatch)match).getPath(), match.getOffset(), match.getOffset()+match.getLength());
		}
	}
	
	@Override
	public Match[] getDisplayedMatches(Object element) {		
		// A match shown as its own row stands for exactly one displayed match; containers and
		// other elements fall back to the base class.
		if(element instanceof ActionScriptMatch)
			return new Match[] { (ActionScriptMatch)element };
		
		return super.getDisplayedMatches(element);
	}
	
	@Override
	public int getDisplayedMatchCount(Object element)
	{
		if(element instanceof ActionScriptMatch)
			return 1;
		return super.getDisplayedMatchCount(element);
	}


}
