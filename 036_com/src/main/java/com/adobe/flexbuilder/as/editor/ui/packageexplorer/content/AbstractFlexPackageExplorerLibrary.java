/*
 * Builds the package-explorer subtree for one library-path entry. It resolves the entry's path and
 * asks the code model for the file node. It groups that node's active top-level definitions by
 * package name and turns the dotted names into a tree of package nodes holding type nodes. Finally
 * it lays that tree out flat or nested, following the global presentation style. Package and type
 * nodes are obtained from FlexPackageExplorerContentManager, and each package node's children are
 * cleared before it is refilled. Subclasses supply the label, which also drives equality and
 * hashing.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.content;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorerPresentationStyle;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.project.IProject;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.codemodel.tree.ISWCFileNode;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibrary;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPath;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPathChild;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryType;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.ui.properties.BuildPathsPropertyPage;
import com.adobe.flexbuilder.project.ui.utils.FlexClasspathControl;
import com.adobe.flexide.as.core.ui.outliner.ActionScriptContentProvider;
import com.adobe.flexide.as.core.ui.outliner.LinkableActionScriptTreeElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.internal.dialogs.PropertyDialog;

public abstract class AbstractFlexPackageExplorerLibrary extends AbstractFlexPackageExplorerLibraryPathChild implements
		IFlexPackageExplorerLibrary {

	/**
	 * The library-path entry this node shows. getPath, resolvePath, equality, getAdapter and the
	 * property dialog all read it, so a subclass must set it before any of them is called.
	 */
	protected IClassPathEntry fClassPathEntry;

	public AbstractFlexPackageExplorerLibrary(IFlexPackageExplorerLibraryPath fpeLibraryPath) {
		super(fpeLibraryPath);
	}

	public abstract String getLabel();

	/**
	 * Does nothing, because getChildren rebuilds every child from the code model on each call.
	 */
	public void addChild(IFlexPackageExplorerLibraryPathChild child) {
	}

	/**
	 * In flat style, each package that directly holds types, or that has no children at all,
	 * becomes a top-level entry, found by walking the whole nested tree. In nested style, each
	 * root package is replaced by the deepest package reached through single-child chains. For
	 * example, a root a whose only child is a.b, which holds several types, is shown as a.b. Null
	 * entries are passed through unchanged.
	 */
	protected Object[] buildPackagePresentation(ArrayList<FlexPackageExplorerLibraryPackage> packages) {
		Object[] presentedPackages = (Object[]) null;

		if (FlexPackageExplorerPresentationStyle.getInstance().isFlat()) {
			ArrayList<Object> presentation = new ArrayList<Object>();
			for (int i = 0; i < packages.size(); i++) {
				addFlatPackages(presentation, (FlexPackageExplorerLibraryPackage) packages.get(i));
			}
			presentedPackages = presentation.toArray();
			return presentedPackages;
		}

		ArrayList<Object> presentation = new ArrayList<Object>();
		for (int i = 0; i < packages.size(); i++) {
			if (packages.get(i) != null) {
				presentation.add(getConsolidatedChild((FlexPackageExplorerLibraryPackage) packages.get(i)));
			} else {
				presentation.add(packages.get(i));
			}
		}
		presentedPackages = presentation.toArray();

		return presentedPackages;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void addFlatPackages(List root, Object child) {
		if (child instanceof FlexPackageExplorerLibraryPackage) {
			FlexPackageExplorerLibraryPackage libraryPackage = (FlexPackageExplorerLibraryPackage) child;
			if (libraryPackage.getLibraryClassChildren().length > 0 || libraryPackage.getRawChildren().length == 0) {
				root.add(libraryPackage);
			}
			Object[] grandChildren = libraryPackage.getRawChildren();
			for (int i = 0; i < grandChildren.length; i++) {
				if (grandChildren[i] instanceof FlexPackageExplorerLibraryPackage) {
					addFlatPackages(root, grandChildren[i]);
				}
			}
		} else {
			root.add(child);
		}
	}

	/**
	 * When the single remaining child is a type rather than a package, the walk stops at that
	 * type's parent package. A package holding exactly one type is therefore kept, and the type is
	 * not shown in its place.
	 */
	private FlexPackageExplorerLibraryPackage getConsolidatedChild(Object child) {
		if (child instanceof FlexPackageExplorerLibraryPackage) {
			FlexPackageExplorerLibraryPackage pkg = (FlexPackageExplorerLibraryPackage) child;
			if (pkg.getRawChildren().length != 1) {
				return pkg;
			} else {
				return getConsolidatedChild(pkg.getRawChildren()[0]);
			}
		}
		return (FlexPackageExplorerLibraryPackage) (((FlexPackageExplorerLibraryType) child).getParent());
	}

	public String getPath() {
		// get the last item in the classPathEntry path value. construct the path based on that.
		String filename = fClassPathEntry.toString();
		String fullPath = fClassPathEntry.toString();
		// For example, an entry whose string form is libs/foo.swc gives foo.swc, and the result is
		// the parent path, such as /proj/%typeLibrary, plus /foo.swc. Without any slash, the whole
		// string is used.
		int endPathLoc = fullPath.lastIndexOf('/');
		if (endPathLoc > -1) {
			filename = fullPath.substring(endPathLoc + 1);
		}
		return super.getPath() + "/" + filename; //$NON-NLS-1$	
	}

	/**
	 * Reports children whenever the resolved library file exists on disk, without loading it. Path
	 * variables are first resolved against the owning ActionScript project's settings, and the
	 * library path's parent must be that project.
	 */
	public boolean hasChildren() {
		IActionScriptProjectSettings settings = ((IActionScriptProject) fLibraryPath.getParent()).getProjectSettings();
		IPath resolvedPath = resolvePath();
		if (PathVariableResolver.hasRecognizedPathVariable(resolvedPath)) {
			resolvedPath = PathVariableResolver.resolvePath(resolvedPath, settings);
		}
		return (new File(resolvedPath.toOSString())).exists();
	}

	public IClassPathEntry getClassPathEntry() {
		return fClassPathEntry;
	}

	/** Returns this library class path entry when asked for an IClassPathEntry, otherwise null */
	public Object getAdapter(@SuppressWarnings("rawtypes") Class type) {
		Object adapter = null;
		if (type == IClassPathEntry.class) {
			adapter = fClassPathEntry;
		}
		return adapter;
	}

	/**
	 * Equal when both the class-path entry and the label match. hashCode uses only the label,
	 * which equal objects always share.
	 */
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (obj instanceof AbstractFlexPackageExplorerLibrary) {
			AbstractFlexPackageExplorerLibrary swc = (AbstractFlexPackageExplorerLibrary) obj;
			isEqual = (swc.getClassPathEntry().equals(fClassPathEntry) && (swc.getLabel().equals(this.getLabel())));
		}
		return isEqual;
	}

	public int hashCode() {
		return getLabel().hashCode();
	}

	/**
	 * Does the same as the inherited dialog and then selects and expands this library's own entry
	 * in the library path control. The cast assumes the dialog's current page is a
	 * BuildPathsPropertyPage.
	 */
	public PreferenceDialog getPropertyDialog(IShellProvider shellProvider) {
		// create the dialog
		PropertyDialog dialog = PropertyDialog.createDialogOn(shellProvider.getShell(), getPropertyPageID(),
				fLibraryPath.getResource());

		// get to the buildPathProperties Page to bring the library path tab forward.
		BuildPathsPropertyPage buildPathsPage = (BuildPathsPropertyPage) dialog.getCurrentPage();
		buildPathsPage.getPropertiesPane().showLibraryPathTab();

		// now get the build path control and select the child that triggered this call.
		FlexClasspathControl control = buildPathsPage.getPropertiesPane().getLibraryPathControl();
		control.selectAndExpand(fClassPathEntry);

		return dialog;
	}

	public Object[] getChildren() {
		Object[] children = new Object[0];

		IProject cmProject = FlexPackageExplorerContentManager
				.getCodeModelProject(((IActionScriptProject) fLibraryPath.getParent()).getProject());

		HashMap<String, ArrayList<IDefinition>> childrenNodes = new HashMap<String, ArrayList<IDefinition>>();
		IFileNode fileNode = null;
		// Path resolution, the code-model lookup and the building of every package and type node
		// all run while holding the code-model lock.
		synchronized (CMFactory.getLockObject()) {
			IActionScriptProjectSettings settings = ((IActionScriptProject) fLibraryPath.getParent()).getProjectSettings();
			IPath resolvedPath = resolvePath();
			if (PathVariableResolver.hasRecognizedPathVariable(resolvedPath)) {
				resolvedPath = PathVariableResolver.resolvePath(resolvedPath, settings);
			}
			if ((new File(resolvedPath.toOSString())).exists()) {
				fileNode = cmProject.findFileNodeInProject(resolvedPath, true);

				// Only SWC file nodes are listed. A missing file or any other kind of file node
				// leaves the map empty, and the method then returns an empty array.
				if (fileNode != null && fileNode instanceof ISWCFileNode) {
					IDefinition[] definitions = fileNode.getTopLevelDefinitions(true, true);

					for (IDefinition definition : definitions) {
						// Keeps type definitions, plus definitions that are not nested inside a
						// type. Of those, only definitions the project reports as active are
						// grouped, using their package name as the key.
						if ((definition instanceof ITypeDefinition)
								|| (definition.getAncestorOfType(ITypeDefinition.class) == null)) {
							boolean isActiveDefinition = cmProject.isActiveDefinition(definition);
							if (isActiveDefinition) {
								if (childrenNodes.get(definition.getPackageName()) == null) {
									ArrayList<IDefinition> classes = new ArrayList<IDefinition>();
									classes.add(definition);
									childrenNodes.put(definition.getPackageName(), classes);
								} else {
									childrenNodes.get(definition.getPackageName()).add(definition);
								}
							}
						}
					}
				}
			}

			if (childrenNodes.size() > 0) {
				Object[] packages = childrenNodes.keySet().toArray();
				ArrayList<FlexPackageExplorerLibraryPackage> packageHierarchy = new ArrayList<FlexPackageExplorerLibraryPackage>();
				HashMap<String, FlexPackageExplorerLibraryPackage> flatPackages = new HashMap<String, FlexPackageExplorerLibraryPackage>();

				// For a package name such as a.b.c, this walks the prefixes a, a.b and a.b.c. Each
				// prefix not yet seen gets a cleared node from the content manager. That node is
				// attached to the node of the previous prefix, or to the root list for the first
				// segment. flatPackages maps qualified names to nodes, so prefixes shared with
				// other names reuse the same node.
				for (int i = 0; i < packages.length; i++) {
					String qualifiedName = ""; //$NON-NLS-1$
					String[] nestedPackages = ((String) packages[i]).split("\\."); //$NON-NLS-1$
					FlexPackageExplorerLibraryPackage parentForHierarchy = null;
					for (int j = 0; j < nestedPackages.length; j++) {
						if (j > 0) {
							parentForHierarchy = flatPackages.get(qualifiedName);
							qualifiedName = qualifiedName + "." + nestedPackages[j]; //$NON-NLS-1$	
						} else {
							qualifiedName = nestedPackages[j];
						}

						FlexPackageExplorerLibraryPackage fpeLibPkg = null;
						if (flatPackages.get(qualifiedName) == null) {
							fpeLibPkg = FlexPackageExplorerContentManager.getInstance().getLibraryPackage(this,
									qualifiedName);
							fpeLibPkg.clearChildren();
							flatPackages.put(qualifiedName, fpeLibPkg);

							if (parentForHierarchy == null) {
								packageHierarchy.add(fpeLibPkg);
							} else {
								parentForHierarchy.addChild(fpeLibPkg);
							}
						} else {
							fpeLibPkg = flatPackages.get(qualifiedName);
						}

						// Type nodes go only into the package of the last segment, each one
						// wrapping a definition's tree element. Definitions for which the provider
						// returns no tree element are skipped.
						if (j == (nestedPackages.length - 1)) {
							ActionScriptContentProvider provider = new ActionScriptContentProvider();
							ArrayList<IDefinition> childrenToAdd = childrenNodes
									.get(packages[i]);

							for (int k = 0; k < childrenToAdd.size(); k++) {
								IDefinition childDef = childrenToAdd.get(k);
								LinkableActionScriptTreeElement treeElement = provider.getDefinitionElement(childDef);
								if (treeElement != null) {
									IFlexPackageExplorerLibraryType doc = FlexPackageExplorerContentManager
											.getInstance().getLibraryType(treeElement, fpeLibPkg.getParentLibrary(),
													fpeLibPkg);
									fpeLibPkg.addChild(doc);
								}
							}
						}
					}
				}
				// Root packages are sorted by their natural order before being shaped flat or
				// nested.
				Collections.sort(packageHierarchy);
				children = buildPackagePresentation(packageHierarchy);
			}
		}
		return children;
	}

	/**
	 * Uses the entry's resolved path when there is one, and otherwise builds a path from the
	 * entry's raw value.
	 */
	protected IPath resolvePath() {
		IPath cpePath = fClassPathEntry.getResolvedPath();
		if (cpePath == null) {
			cpePath = new Path(fClassPathEntry.getValue());
		}
		return cpePath;
	}

}
