/*
 * Shared base for children of a library-path node. It keeps the owning library path and an
 * insertion-ordered map of child nodes keyed by class-path entry, and it derives the project,
 * resource and parent from that library path. It chooses the build-path property page from the
 * concrete project class and opens it on the library path tab.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.content;

import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPath;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPathChild;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResourcelessContent;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.internal.ApolloProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryProject;
import com.adobe.flexbuilder.project.internal.FlexProject;
import com.adobe.flexbuilder.project.ui.properties.BuildPathsPropertyPage;

import java.util.LinkedHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.internal.dialogs.PropertyDialog;

public abstract class AbstractFlexPackageExplorerLibraryPathChild implements IFlexPackageExplorerLibraryPathChild, IFlexPackageExplorerResourcelessContent,  IAdaptable{

	protected IFlexPackageExplorerLibraryPath fLibraryPath;
	/**
	 * Keeps insertion order, so getChildren returns the children in the order they were put in,
	 * and clearChildren empties the map.
	 */
	protected LinkedHashMap<IClassPathEntry, IFlexPackageExplorerLibraryPathChild> fChildren;
	
	public AbstractFlexPackageExplorerLibraryPathChild(IFlexPackageExplorerLibraryPath fpeLibraryPath){
		fLibraryPath = fpeLibraryPath;
		fChildren = new LinkedHashMap<IClassPathEntry, IFlexPackageExplorerLibraryPathChild>();
	}

	public IFlexPackageExplorerLibraryPath getLibraryPath() {
		return fLibraryPath;
	}

	public void clearChildren() {
		fChildren.clear();
	}

	public Object[] getChildren() {
		return fChildren.values().toArray();
	}

	public Object getParent() {
		return fLibraryPath.getParent();
	}

	public IProject getProject(){
		return fLibraryPath.getResource().getProject();
	}
	
	public IResource getResource(){
		return fLibraryPath.getResource();
	}
	
	public String getType(){
		return "%typeLibrary"; //$NON-NLS-1$
	}

	/**
	 * For example, project /proj gives /proj/%typeLibrary. AbstractFlexPackageExplorerLibrary
	 * appends its own file name to this path.
	 */
	public String getPath(){
		return getProject().getFullPath().toString() + "/" + getType(); //$NON-NLS-1$
	}
	
	/**
	 * Maps the code returned by getProjectType to a page id. Code 1, which is ActionScript, and
	 * any other unmatched value keep the default ActionScript page.
	 */
	public String getPropertyPageID(){
		String propertyPageId = "com.adobe.flexbuilder.project.ui.ActionScriptBuildPathsPropertyPage"; //$NON-NLS-1$
		int type = getProjectType();
		if(type == 3){
			propertyPageId = "com.adobe.flexbuilder.editorcore.ui.project.ApolloBuildPathsPropertyPage"; //$NON-NLS-1$
		} else if(type == 2){
			propertyPageId = "com.adobe.flexbuilder.project.ui.FlexLibraryBuildPathsPropertyPage"; //$NON-NLS-1$
		} else if (type == 0){
			propertyPageId = "com.adobe.flexbuilder.project.ui.FlexBuildPathsPropertyPage"; //$NON-NLS-1$
		}
		return propertyPageId;
	}
	
	// 0 = Flex, 1 = ActionScript, 2 = Flex library, 3 = Apollo
	public int getProjectType(){
		int type = 1;
		
		IActionScriptProject asProject = fLibraryPath.getActionScriptProject();
		
		if(asProject instanceof ApolloProject){
			type = 3;
		} else if(asProject instanceof FlexProject){
			type = 0;
		} else if(asProject instanceof FlexLibraryProject){
			type = 2;
		}
		
		return type;
	}
	
	/**
	 * The page id comes from getPropertyPageID, so the page matches the kind of project.
	 * AbstractFlexPackageExplorerLibrary overrides this method to also select its own entry.
	 */
	public PreferenceDialog getPropertyDialog(IShellProvider shellProvider) {
		// create the dialog
		PropertyDialog dialog = PropertyDialog.createDialogOn(shellProvider
				.getShell(), getPropertyPageID(), fLibraryPath.getResource());

		// get to the buildPathProperties Page to bring the library path tab forward.
		BuildPathsPropertyPage buildPathsPage = (BuildPathsPropertyPage)dialog.getCurrentPage();
		buildPathsPage.getPropertiesPane().showLibraryPathTab();
		
		return dialog;
	}
}
