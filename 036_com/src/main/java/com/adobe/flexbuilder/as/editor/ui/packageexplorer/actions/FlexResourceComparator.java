/*
 * Orders package explorer elements in the tree. Two container elements are ordered by their
 * workspace paths regardless of the sort criterion, and any other pair falls back to the base
 * resource comparator. Names are compared case-insensitively on both routes.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.actions;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerPackage;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerContainer;

import java.util.Comparator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.views.navigator.ResourceComparator;

public class FlexResourceComparator extends ResourceComparator {
	
	public final static int DEFAULT_SORT_CRITERIA = NAME;
	
	/**
	 * Kept beside the base class's own copy so getCriteria returns whatever was last set through
	 * the constructor or setCriteria.
	 */
	private int fSortCriteria;
	
	public FlexResourceComparator( int sortCriteria )
	{
		super(sortCriteria);
		
		fSortCriteria = sortCriteria;
	}
	
	@Override
	public void setCriteria(int criteria) {
		this.fSortCriteria = criteria;
		super.setCriteria(criteria);
	}
	
	@Override
	public int getCriteria() {
		return fSortCriteria;
	}

	@Override
	public int compare(Viewer viewer, Object o1, Object o2) {
		
		// we only need to override if both elements are resources being shown in the tree
		if (!(o1 instanceof IFlexPackageExplorerContainer) 
			|| !(o2 instanceof IFlexPackageExplorerContainer))
		{
			return super.compare(viewer, o1, o2);
		}
		
		// Containers are cast to IAdaptable for the adapter lookup. An element with no resource
		// sorts after the other element, unless that other element is a package, in which case it
		// sorts before it.
		IResource r1 = ((IAdaptable) o1).getAdapter(IResource.class);
		IResource r2 = ((IAdaptable) o2).getAdapter(IResource.class);

		if (r1 == null) {
			if (o2 instanceof FlexPackageExplorerPackage)
				return -1;

			return 1;
		}

		if (r2 == null) {
			if (o1 instanceof FlexPackageExplorerPackage)
				return 1;

			return -1;
		}
		
		// i ends as the number of leading path segments both resources share; for example
		// /p/src/a/B.as and /p/src/a/c.as share 3, so "b.as" and "c.as" are compared next.
		int i = 0;
		
		//move up the path until we find segments that do not match
		while (i < r1.getFullPath().segmentCount()
				&& i < r2.getFullPath().segmentCount()
				&& (r1.getFullPath().segment(i).equals(r2.getFullPath().segment(i))))
		{
			i++;
		}
		
		//just an extra check, but it shouldn't happen
		if(i >= r1.getFullPath().segmentCount())
		{
			return i >= r2.getFullPath().segmentCount() ? 0 : -1;
		}
		else if(i >= r2.getFullPath().segmentCount())
		{
			return 1;
		}
		
		Comparator comparator = this.getComparator();
		
		//compare the rest of the segments
		return comparator.compare(r1.getFullPath().segment(i).toLowerCase(), 
								  r2.getFullPath().segment(i).toLowerCase());
		
	}

	/**
	 * @see org.eclipse.ui.views.navigator.ResourceComparator#compareNames(org.eclipse.core.resources.IResource, org.eclipse.core.resources.IResource)
	 */
	protected int compareNames(IResource resource1, IResource resource2) {
		// Lower-casing both names makes the base comparator ignore case, as the path comparison in
		// compare does.
		Comparator comparator = this.getComparator();
		
		//compare the names case insensitively
		return comparator.compare(resource1.getName().toLowerCase(),
				resource2.getName().toLowerCase());
	}


}
