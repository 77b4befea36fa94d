package com.adobe.flexbuilder.as.editor.ui.packageexplorer.content;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorerPresentationStyle;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResource;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerSourceRootContainer;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.ui.ActionScriptNameValidator;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Package node for a folder beneath a source root
 */
public class FlexPackageExplorerPackage extends FlexPackageExplorerContainer implements IFlexPackageExplorerSourceRootContainer {
	
	/**
	 * The package name (including any parent package names)
	 */
	protected String fQualifiedName;
	
	/**
	 * The source root
	 */
	protected FlexPackageExplorerSourceRoot fSourceRoot;
	
	/**
	 * Whether we should display the whole package or the final
	 * segment.
	 */
	protected boolean fShowQualifiedName = false;
	
	/**
	 * The qualified name of the parent package.
	 */
	protected String fParentQualifiedName = ""; //$NON-NLS-1$
	
	/**
	 * Determines whether a String is a valid package name.
	 * 
	 * @param name the package name
	 * 
	 * @return true if it is a valid final package name
	 */
	public static boolean isValidPackageName(String name) {
		// Only a single segment is accepted; any name containing a dot is rejected even when the
		// validator passes it.
		if (ActionScriptNameValidator.validatePackageName(name) == null && 
			!name.contains(".")) //$NON-NLS-1$
			return true;
		return false;
	}
	
	public FlexPackageExplorerPackage(FlexPackageExplorerSourceRoot sourceRoot, IFolder folder) {
		super(folder);
		fSourceRoot = sourceRoot;
		
		// Set the name
		setQualifiedName();
	}
	
	@Override
	public IContainer getConsolidatedRootContainer(boolean wantFirstFileFolder) {
		IContainer rootContainer = null;
		
		try {
			String label = getLabel();
			String[] nestedPackages = label.split("\\."); //$NON-NLS-1$
			
			if (nestedPackages != null && fContainer != null) {
				// The climb applies only when the last label segment names this folder; with a
				// label like "a.b.c" the loop may move up at most two levels.
				if (nestedPackages[nestedPackages.length-1].equals(fContainer.getName())) {
					int i = nestedPackages.length-2;
					IContainer lastContainer = fContainer;
					rootContainer = fContainer;
					while (i>=0 && rootContainer != null && rootContainer.getParent()!=null && rootContainer.getParent().members().length <= 1) {
						IResource[] members = rootContainer.members();
						if (members.length <= 1) {
							lastContainer = rootContainer;
							rootContainer = rootContainer.getParent();
							i--;	
							if (rootContainer.equals(fSourceRoot.getResource())) { // Never climb up to the source root itself
								rootContainer = lastContainer;
							}
						} else { // Container has more than one member
							// On reaching a folder with several members, the last single-member
							// folder is kept unless the caller wants the first folder holding
							// files.
							if (!wantFirstFileFolder) {
								rootContainer = lastContainer;
							}
							break;
						}
					}
				} else if (nestedPackages[0].equals(fContainer.getName())) {
					rootContainer = fContainer;
				}
				
				// Steps up one more level when this folder holds no files, its parent is named for
				// the first label segment, and that parent is neither a project nor the source
				// root.
				if (rootContainer != null && rootContainer.equals(fContainer) && 
						(!(fContainer.getParent() instanceof IProject)) && 
						fContainer.getParent().getName().equals(nestedPackages[0]) && 
						wantFirstFileFolder && !containsFiles(rootContainer) && 
						!fSourceRoot.getResource().equals(fContainer.getParent())) {
					rootContainer = fContainer.getParent();
				}				
			}
			
			
		} catch (CoreException e) {
			GlobalLog.log(e.getMessage(), e);
		}
				
		return rootContainer;
	}
	
	private boolean containsFiles(IContainer container) throws CoreException {
		IResource[] members = container.members();
		for (IResource member : members) {
			if (member instanceof IFile) {
				return true;
			}
		}
		return false;
	}
	
	public FlexPackageExplorerSourceRoot getSourceRoot() {
		return fSourceRoot;
	}
	
	public String getQualifiedName() {
		return fQualifiedName;
	}
	
	/**
	 * Sets whether the name and qualified name should be returned.
	 * 
	 * @param showQualifiedName
	 */
	public void setShowQualifiedName(boolean showQualifiedName, String parentQualifiedName) {
		fShowQualifiedName = showQualifiedName;
		fParentQualifiedName = parentQualifiedName;
	}
	
	/**
	 * @return whether the name and qualified name should be returned.
	 */
	public boolean showQualifiedName() {
		return fShowQualifiedName;
	}
	
	/**
	 * Sets the qualified name from the package folder relative to the source root
	 */
	protected void setQualifiedName() {
		String qualifiedName = null;
		
		if (fContainer != null) {
			
			IPath sourcePath = fSourceRoot.fContainer.getLocation();
			IPath packagePath = fContainer.getLocation();
			
			// Try and use the OS specific path.  If the source path isn't a
			// prefix of it, use the Eclipse paths instead.
			if (packagePath == null || !sourcePath.isPrefixOf(packagePath)) {
				packagePath = fContainer.getFullPath();
				sourcePath = fSourceRoot.fContainer.getFullPath();
			}
			
			int sourceSegmentsNumber = sourcePath.segmentCount();
			int depth = packagePath.segmentCount() - sourceSegmentsNumber;
			
			// For example, source segments [p, src] and package segments [p, src, a, b] give depth
			// 2 and the name "a.b".
			qualifiedName = packagePath.segment(sourceSegmentsNumber);
			for (int i=1; i<depth; i++) {
				qualifiedName = qualifiedName.concat("."); //$NON-NLS-1$
				qualifiedName = qualifiedName.concat(packagePath.segment(sourceSegmentsNumber + i));
			}
		} else {
			qualifiedName = FlexPackageExplorerDefaultPackage.DEFAULT_PACKAGE_NAME;
		}
		fQualifiedName = qualifiedName;
	}
	
	@Override
	public Object[] getChildren() {
		Object [] children = (Object[])null;
		
		// In the hierarchical view each subfolder with a valid package name becomes its
		// consolidated package, placed at the same index.
		if (!FlexPackageExplorerPresentationStyle.getInstance().isFlat()) {	
			Object[] packageChildren = super.getChildren();
			children = new Object[packageChildren.length];
			for (int i=0; i<packageChildren.length; i++) {
				// Package folders are replaced by their consolidated packages
				if (packageChildren[i] instanceof IFolder && isValidPackageName(((IFolder)packageChildren[i]).getName())) {
					FlexPackageExplorerPackage fpePackage = getConsolidatedChild((IFolder)packageChildren[i]);
					if (fpePackage != null) {
						fpePackage.setShowQualifiedName(true, fQualifiedName);
					}
					children[i] = fpePackage;
				} else {
					children[i] = packageChildren[i];
				}
			}	
			return children;
		}
			
		// In the flat view package subfolders are left out, since they are listed as packages of
		// their own.
		Object[] packageChildren = super.getChildren();
		ArrayList<Object> fileChildren = new ArrayList<Object>();
		for (int i=0; i<packageChildren.length; i++) {
			// Add all files and non-package folders
			if (packageChildren[i] instanceof IFile) {
				fileChildren.add(packageChildren[i]);
			} else if (packageChildren[i] instanceof IFolder && !isValidPackageName(((IFolder)packageChildren[i]).getName())) {
				fileChildren.add(packageChildren[i]);
			}
		}	
		children = fileChildren.toArray();
		
		return children;
	}
	
	@Override
    public boolean hasChildren() {
    	boolean hasChildren = false;
    	
    	if (fContainer != null) {
    		try {
    			// If we have a flat view, we only check for folders that are not packages 
    			// or any code files.  We do not check for immediate children folders
    			// beneath it because those can be rolled up into this package.
    			// 
    			// If we have the hierarchical view, any folder or file means that the package
    			// has children.
    			if (FlexPackageExplorerPresentationStyle.getInstance().isFlat()) {
	    			IResource[] members = fContainer.members();
	    			if (members.length > 0) {
	    				for (int i=0; i<members.length; i++) {
	    					if (members[i] instanceof IFile || (members[i] instanceof IFolder && !isValidPackageName(((IFolder)members[i]).getName())))
	    						hasChildren = true;
	    				}
	    			}
    			} else {
    				if (fContainer.members().length > 0)
    					hasChildren = true;
    			}
    			
			} catch (CoreException e) {
				GlobalLog.log(e.getMessage(), e);
			}
    	}
    	
    	return hasChildren;
    }
	
	/**
	 * If the package holds only a single member with a valid package name,
	 * that child will be rolled up into the resulting child package
	 * 
	 * @param child - a resource to get the child package out for
	 * @return an package representing the child including any rolled up child packages
	 */
	private FlexPackageExplorerPackage getConsolidatedChild(IResource child) {
		try {
			if (child instanceof IFolder && isValidPackageName(((IFolder)child).getName())) {
				IFolder pkg = (IFolder)child;
				FlexPackageExplorerPackage fpePackage = FlexPackageExplorerContentManager.getInstance().getPackage(fSourceRoot, pkg, true);
				
				// Check to see whether the package contains only one member with a valid package name
				if (pkg.members().length==1 && isValidPackageName(pkg.members()[0].getName())) {
					IFlexPackageExplorerResource parent = FlexPackageExplorerContentManager.getInstance().getResource(child.getParent());
					String parentQualifiedName = parent instanceof FlexPackageExplorerPackage ? ((FlexPackageExplorerPackage)parent).getQualifiedName() : ""; //$NON-NLS-1$
					fpePackage.setShowQualifiedName(true, parentQualifiedName);
					return getConsolidatedChild(pkg.members()[0]);
				}
				
				return fpePackage;
			}
		} catch (CoreException e) {
			GlobalLog.log(e.getMessage(), e);
		}
		
		// Reached for non-folders or invalid names; the cast to IFile fails for any other
		// resource.
		return FlexPackageExplorerContentManager.getInstance().getPackage(fSourceRoot, (IFolder)((IFile)child).getParent(), true);
	}
	
	@Override
	public String getLabel() {
		String label = null;
		
		if (fShowQualifiedName) {
			label = fQualifiedName;
			// In the hierarchical view the parent's qualified name is stripped, so "a.b.c" under
			// parent "a" shows as "b.c".
			if (!FlexPackageExplorerPresentationStyle.getInstance().isFlat() && fParentQualifiedName != null) {
				if (label.startsWith(fParentQualifiedName)) {
					label = label.substring(fParentQualifiedName.length()); 
					label = removeLeadingDot(label);
				} 
				if (label.length()>0) {
					label = removeLeadingDot(label);
				}
			}
		} else {
			label = fContainer.getName();
		}	
		
		// A label containing a space is cut down to its last segment
		if (label.indexOf(" ")>-1) { //$NON-NLS-1$
			label = label.substring(label.lastIndexOf(" ")).trim(); //$NON-NLS-1$
			if (label.indexOf(".")>-1) { //$NON-NLS-1$
				label = label.substring(label.indexOf(".")+1); //$NON-NLS-1$
			}
		}
		return label;
	}
	
	/**
	 * Removes a leading dot
	 * 
	 * @param label
	 * @return the label without a leading dot
	 */
	private String removeLeadingDot(String label) {
		String newLabel = label;
		if (newLabel.length()>0 && newLabel.substring(0, 1).equals(".")) { //$NON-NLS-1$
			newLabel = newLabel.substring(1);
		}
		return newLabel;
	}
}
