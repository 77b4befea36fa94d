/*
 * Group node under the library path that holds the libraries not recognised as SDK entries.
 * addChild receives a library node, reads its class-path entry, and stores a node from the content
 * manager in the inherited fChildren map under that entry. A KIND_PATH entry is replaced by the
 * libraries it contains. The owning library-path node clears this group and calls addChild again
 * on each expansion, so hasChildren reflects only the most recent fill. Equality depends on the
 * library path and the fixed label.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.content;

import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPath;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPathChild;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResourcelessContent;
import com.adobe.flexbuilder.project.IClassPathEntry;

public class FlexPackageExplorerReferencedLibraries extends AbstractFlexPackageExplorerLibraryPathChild implements IFlexPackageExplorerResourcelessContent {
	
	/**
	 * The referenced libraries node label
	 */
	public static final String NODE_LABEL = Messages.getString("FlexPackageExplorerReferencedLibraries.ReferencedLibraries"); //$NON-NLS-1$
	
	/**
	 * @param fpeLibraryPath
	 */
	public FlexPackageExplorerReferencedLibraries(IFlexPackageExplorerLibraryPath fpeLibraryPath) {
		super(fpeLibraryPath);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class type) {
		// This node provides no adapters for any requested type.
		return null;
	}
	
	public void addChild(IFlexPackageExplorerLibraryPathChild libChild) {
		// The assert runs only when assertions are enabled; otherwise a node of another type fails
		// at the cast below with a ClassCastException.
		assert libChild instanceof AbstractFlexPackageExplorerLibrary;
		
		FlexPackageExplorerContentManager manager = FlexPackageExplorerContentManager.getInstance();
		IClassPathEntry child = ((AbstractFlexPackageExplorerLibrary)libChild).getClassPathEntry();
		
		// A KIND_PATH entry is expanded into its child libraries, and the entry itself is not
		// added.
		if (child.getKind() == IClassPathEntry.KIND_PATH) {
			IClassPathEntry[] childrenLibraries = child.getChildLibraries(new IClassPathEntry[]{});
			for (int i=0; i<childrenLibraries.length; i++) {
				FlexPackageExplorerLibrary lib = manager.getLibrary(fLibraryPath, childrenLibraries[i]);
				// Children are keyed by class-path entry, so adding the same entry twice replaces
				// the earlier node instead of duplicating it.
				fChildren.put(childrenLibraries[i], lib);
			}
		} else {
			FlexPackageExplorerLibrary lib = manager.getLibrary(fLibraryPath, child);
			fChildren.put(child, lib);
		}
	}
		
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (obj instanceof FlexPackageExplorerReferencedLibraries) {
			FlexPackageExplorerReferencedLibraries ref = (FlexPackageExplorerReferencedLibraries)obj;
			// The label is a constant, so in practice two groups are equal when they belong to
			// equal library paths.
			isEqual = ref.getLibraryPath().equals(fLibraryPath) && ref.getLabel().equals(getLabel());
		}
		return isEqual;
	}
			
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerNode#hasChildren()
	 */
	public boolean hasChildren() {
		// Becomes true once any library has been added, and false again after the owner clears the
		// group.
		if (fChildren.size()>0) {
			return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerNode#getLabel()
	 */
	public String getLabel() {
		return NODE_LABEL;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPathChild#getType()
	 */
	@Override
	public String getType() {
		return "%typeReferencedLibraries"; //$NON-NLS-1$
	}
	
}
