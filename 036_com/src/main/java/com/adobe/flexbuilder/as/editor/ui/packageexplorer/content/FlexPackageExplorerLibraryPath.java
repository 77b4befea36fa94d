/*
 * Builds the library-path branch of a project's explorer tree. Each getChildren call clears the
 * SDK and referenced-libraries group nodes and refills them. It takes the compiler library path
 * from the project settings, reusing the cached array until makeLibraryPathDirty sets the flag
 * again. Entries go to the SDK group when their text starts with the frameworks prefix, and to the
 * referenced group otherwise. Each entry is wrapped in a node obtained from the content manager,
 * and only groups that end up with children are returned, SDK group first.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.content;

import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPath;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPathChild;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;

public class FlexPackageExplorerLibraryPath extends FlexPackageExplorerContainer implements IFlexPackageExplorerLibraryPath {
	
	/**
	 * Keeps track of whether we need to recompute the library path.
	 */
	private boolean fRecomputeLibraryPath = true;
	
	/**
	 * The library path
	 */
	private IClassPathEntry[] fLibraryPath;
	
	/**
	 * The project
	 */
	private IActionScriptProject fASProject;
	
	/**
	 * The node for the level of the SDK
	 */
	private FlexPackageExplorerSDK fSDK;
	
	/**
	 * The node for the level of the Referenced Libraries
	 */
	private FlexPackageExplorerReferencedLibraries fReferencedLibraries;
		
	/**
	 * Constructs a new node representing a Library Path entry
	 * 
	 * @param asProject - the ActionScript project
	 */
	public FlexPackageExplorerLibraryPath (IActionScriptProject asProject) {
		// The container is built on the plain project, while getParent reports the ActionScript
		// project object instead.
		super(asProject.getProject());
		fASProject = asProject;
		fSDK = new FlexPackageExplorerSDK(this);
		fReferencedLibraries = new FlexPackageExplorerReferencedLibraries(this);		
	}
	
	public FlexPackageExplorerReferencedLibraries getReferencedLibraries() {
		return fReferencedLibraries;
	}
	
	public FlexPackageExplorerSDK getSDK() {
		return fSDK;
	}
		
	/**
	 * Called by the content manager to indicate that the library path
	 * should be recomputed on the next call.
	 */
	public void makeLibraryPathDirty() {
		fRecomputeLibraryPath = true;
	}
	
	/**
	 * Populate the nodes out for the library path
	 */
	private Object[] getPopulatedLibraryNodes() {
		// The same two group objects are reused on every call, so without clearing them, entries
		// from earlier expansions would pile up.
		resetLibraryPathChildren();
		ArrayList<Object> libraryPathChildren = new ArrayList<Object>();
		ArrayList<IClassPathEntry> sdkChildren = new ArrayList<IClassPathEntry>();
		ArrayList<IClassPathEntry> refLibraryChildren = new ArrayList<IClassPathEntry>();
		FlexPackageExplorerContentManager manager = FlexPackageExplorerContentManager.getInstance();
		
		// Grab the library path
		if (fLibraryPath == null || fRecomputeLibraryPath) {
			fLibraryPath = fASProject.getProjectSettings().computeCompilerLibraryPath();
			fRecomputeLibraryPath = false;
		}
		 
		for (int i=0; i<fLibraryPath.length; i++) {
			IClassPathEntry entry = fLibraryPath[i];
			int entryKind = entry.getKind();
			// Example: "${PROJECT_FRAMEWORKS}/libs/a.swc" goes to the SDK group, while
			// "libs/b.swc" goes to referenced libraries; the length check keeps substring from
			// throwing on names shorter than the prefix.
			String sdkPrefix = "${PROJECT_FRAMEWORKS}"; //$NON-NLS-1$
			// Kinds 3, 5 and 1 all get the same prefix test; entries of any other kind are dropped
			// and appear in neither group.
			if (entryKind == 3 ||
					entryKind == 5) {
				String entryName = entry.toString();
				if (entryName.length() >= sdkPrefix.length() && 
						sdkPrefix.equals(entryName.substring(0, sdkPrefix.length())))
					sdkChildren.add(entry);
				else 
					refLibraryChildren.add(entry);
			} else if (entryKind == 1) {
				String entryName = entry.toString();
				if (entryName.length() >= sdkPrefix.length() && 
						sdkPrefix.equals(entryName.substring(0, sdkPrefix.length())))
					sdkChildren.add(entry);
				else 
					refLibraryChildren.add(entry);
			}
		}
		
		if (sdkChildren.size()>0) {
			for (int i=0; i<sdkChildren.size(); i++) {
				// The manager supplies the node for this entry under the SDK group's library path,
				// and the group then stores it.
				FlexPackageExplorerSDKLibrary lib = manager.getSDKLibrary(fSDK.getLibraryPath(), sdkChildren.get(i));
				fSDK.addChild(lib);
			}
		}
		if (refLibraryChildren.size()>0) {
			for (int i=0; i<refLibraryChildren.size(); i++) {
				FlexPackageExplorerLibrary lib = manager.getLibrary(fReferencedLibraries.getLibraryPath(), refLibraryChildren.get(i));
				fReferencedLibraries.addChild(lib);
			}
		}
		
		// An empty group is left out, so a project whose library path yields no usable entries
		// gets an empty array.
		if (fSDK.hasChildren()) {
			libraryPathChildren.add(fSDK);
		}
		if (fReferencedLibraries.hasChildren()) {
			libraryPathChildren.add(fReferencedLibraries);
		}		
		
		return libraryPathChildren.toArray();		
	}
	
	/**
	 * Resets the library path children
	 */
	private void resetLibraryPathChildren() {
		fSDK.clearChildren();
		fReferencedLibraries.clearChildren();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Nodes are equal when their ActionScript projects are equal, so a newly built node for
		// the same project matches an existing one.
		boolean isEqual = false;
		if (obj instanceof FlexPackageExplorerLibraryPath) {
			FlexPackageExplorerLibraryPath doc = (FlexPackageExplorerLibraryPath)obj;
			isEqual = doc.getActionScriptProject().equals(fASProject);
		}
		return isEqual;
	}
	
	@Override
	public Object[] getChildren() {
		// Work is redone on every expansion; only the raw library-path array is cached between
		// calls.
		return getPopulatedLibraryNodes();
	}

	@Override
	public Object getParent() {		
		return getActionScriptProject();
	}
	
	public IActionScriptProject getActionScriptProject() {
		return fASProject;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPath#getLibraryPathChildren()
	 */
	public IFlexPackageExplorerLibraryPathChild[] getLibraryPathChildren() {
		// Unlike getChildren, this always returns both groups, even when a group is empty.
		return new IFlexPackageExplorerLibraryPathChild[] { fSDK, fReferencedLibraries };
	}	

}
