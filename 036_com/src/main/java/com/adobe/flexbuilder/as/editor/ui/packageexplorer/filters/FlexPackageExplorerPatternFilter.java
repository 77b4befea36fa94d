package com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorerImages;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.views.navigator.ResourcePatternFilter;

public class FlexPackageExplorerPatternFilter extends AbstractFlexPackageExplorerViewerFilter {
	
	private ResourcePatternFilter fPatternFilter = new ResourcePatternFilter();
	
	/**
	 * Constructor for a pattern filter whose displayed text is the pattern itself.
	 * 
	 * @param pattern
	 * @param parent
	 */
	public FlexPackageExplorerPatternFilter(String pattern, IFilterTreeNode parent)
	{
		// Each filter holds exactly one pattern. select delegates to ResourcePatternFilter, which
		// rejects resources whose name matches it.
		fPatternFilter.setPatterns(new String[] {pattern});
		fText = pattern;
		fImage = FlexImageDatabase.get(FlexPackageExplorerImages.RESOURCE_ICON);
		fChildren = new ArrayList<IFilterTreeNode>();
		fParent = parent;
		// The preference key is this type followed by fText.
		fType = "PATTERN_FILTER";
		if( fParent != null )
		{
			fParent.addChild(this);
		}
	}
	
	/**
	 * Constructor for a pattern filter that uses the "label" for display
	 * in the Filter dialog, but the pattern to do the actual filtering.
	 * 
	 * @param pattern
	 * @param label
	 * @param parent
	 */
	public FlexPackageExplorerPatternFilter(String pattern, String label, IFilterTreeNode parent)
	{
		this(pattern, parent);
		// The label replaces the text, so the stored enablement key is "PATTERN_FILTER" plus the
		// label, not the pattern.
		fText = label;
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		return fPatternFilter.select(viewer, parentElement, element);
	}

}
