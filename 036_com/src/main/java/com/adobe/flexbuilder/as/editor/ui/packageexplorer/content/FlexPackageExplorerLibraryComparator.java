package com.adobe.flexbuilder.as.editor.ui.packageexplorer.content;

import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPathChild;

import java.util.Comparator;

/**
 * Orders the children of a library package:
 *     1.) Comparing a package with a library type always returns -1 (i.e. package first, type second)
 *     2.) Comparing a library type with a package always returns 1 (i.e. package then type)
 *     3.) Any other pair is ordered by comparing the labels
 */
public class FlexPackageExplorerLibraryComparator implements Comparator<IFlexPackageExplorerLibraryPathChild>
{
	/**
	 * Two packages, two types, or any other pairing fall through to label order, so equal labels
	 * count as duplicates in a TreeSet.
	 */
	public int compare(IFlexPackageExplorerLibraryPathChild o1, IFlexPackageExplorerLibraryPathChild o2) {
		if (	o1 instanceof FlexPackageExplorerLibraryPackage && o2 instanceof FlexPackageExplorerLibraryType) {
			return -1;
		}
		else if (o1 instanceof FlexPackageExplorerLibraryType  && o2 instanceof FlexPackageExplorerLibraryPackage) {
			return 1;
		}
		else {
			return o1.getLabel().compareTo(o2.getLabel());
		}
	}

}
