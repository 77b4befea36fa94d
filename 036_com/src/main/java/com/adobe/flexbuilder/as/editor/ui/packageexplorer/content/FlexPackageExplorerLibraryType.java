/*
 * A tree node for one compiled type inside a library on the library path, wrapping an outline
 * element whose link leads to a compiler definition. Each method that needs the definition
 * resolves the link again while holding the code-model lock from CMFactory, rather than keeping
 * it. Once expanded, the node has one child: an outline-content node from the content manager.
 * Label, path and equality are built from the element's text and the parent node, while project
 * and library-path lookups are delegated to that parent.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.content;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.editors.derived.editor.FlexProjectlessFileInput;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibrary;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryFileOutlineContent;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPath;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPathChild;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryType;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.as.core.ui.outliner.ActionScriptContentProvider;
import com.adobe.flexide.as.core.ui.outliner.LinkableActionScriptTreeElement;
import com.adobe.flexide.editorcore.EditorUtility;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.internal.WorkbenchPage;

/**
 * Node for a type inside a library on the library path
 */
public class FlexPackageExplorerLibraryType implements IFlexPackageExplorerLibraryType, Comparable<IFlexPackageExplorerLibraryType> {
	
	/**
	 * The library containing this type
	 */
	private IFlexPackageExplorerLibrary fParentLibrary;
	
	/**
	 * The library-path child this node sits under; the path, project and library-path lookups go
	 * through it, and equality compares it.
	 */
	private IFlexPackageExplorerLibraryPathChild fParent;
	
	private LinkableActionScriptTreeElement fTreeElement;
	
	/**
	 * The last computed children, starting empty and kept between calls to getChildren.
	 */
	private Object[] fChildren;
	
	public FlexPackageExplorerLibraryType(LinkableActionScriptTreeElement treeElement, 
											IFlexPackageExplorerLibrary parentLibrary,
											IFlexPackageExplorerLibraryPathChild parent) {
		fParentLibrary = parentLibrary;
		fParent = parent;
		fTreeElement = treeElement;
		fChildren = new Object[]{};
	}
	
	public Object[] getChildren() {
				
		// Resolving the link and building the outline element both happen while the shared
		// code-model lock is held.
		synchronized (CMFactory.getLockObject()) {
			IDefinition def = fTreeElement.link.resolveLink();
			if (def != null) {
				ActionScriptContentProvider contentProvider = new ActionScriptContentProvider();
				LinkableActionScriptTreeElement element = contentProvider.getDefinitionElement(def);
				// When the definition resolves but no outline element is built, fChildren is left
				// as it was and the previous array is returned.
				if (element != null) {  
					FlexPackageExplorerContentManager manager = FlexPackageExplorerContentManager.getInstance();
					IFlexPackageExplorerLibraryFileOutlineContent content = manager.getLibraryOutlineContent(element, this);
					
					fChildren = new Object[] {content};
				}
			} else {
				// An unresolved link gives an empty child array.
				fChildren = new Object[]{};
			}
			
			
		}
		return fChildren;
	}	
	
	public IFlexPackageExplorerLibraryPath getLibraryPath() {
		return fParent.getLibraryPath();
	}
    
	public Object getParent() {
		return fParent;	
	}
	
	public IProject getProject() {
		return fParent.getProject();
	}
	
	public IFlexPackageExplorerLibrary getParentLibrary() {
		return fParentLibrary;
	}
	
	public boolean hasChildren() {
		// Always true, so the tree offers expansion even when getChildren later returns an empty
		// array.
		return true;
	}
	
	public String getLabel() {
		// Example: element text "Button" gives "Button.abc"; sorting and equality both use this
		// label.
		return fTreeElement.text + ".abc";
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerFile#getOpenEditor()
	 */
	public IEditorPart getOpenEditor() {
		
		IEditorPart editorPart = null;
		
		// Looks for an editor that is already open on the definition's source file, without
		// opening one; the result is null when the link does not resolve, there is no source path,
		// or no editor is active.
		synchronized (CMFactory.getLockObject()) {
			IDefinition def = fTreeElement.link.resolveLink();
			
			if (def!=null) {
				ASDefinition asDef = new ASDefinition(def);
				String path = asDef.getDefinitionSourcePath();
				if (path != null) {
					Path sourcePath = new Path(path);
					FlexProjectlessFileInput projectlessInput = new FlexProjectlessFileInput(sourcePath.toFile());
					if (EditorUtility.getActiveEditorPart() != null) {   
						// findEditor is reached by casting the active editor's page to
						// WorkbenchPage and matching on a projectless input built from the source
						// file.
						editorPart = ((WorkbenchPage) EditorUtility.getActiveEditorPart().getEditorSite().getPage()).findEditor(projectlessInput);
					}
				}
			}
		}				
		
		return editorPart;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerFile#openSourceInEditor()
	 */
	public boolean openSourceInEditor() {
		
		IDefinition def = null;
		ASDefinition asDef = null;
		
		// Only link resolution and wrapping happen under the lock; the editor is opened after the
		// lock is released.
		synchronized (CMFactory.getLockObject()) {
			def = fTreeElement.link.resolveLink();
			if (def!=null) {
				asDef = new ASDefinition(def);
			}
		}
		
		if (asDef != null) {
			return LookupManager.openDefinitionInEditor(asDef);
		} else {
			return false;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerFile#getType()
	 */
    public String getType() {
    	return "typeSWCChild"; //$NON-NLS-1$
    }
    
    /* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(IFlexPackageExplorerLibraryType child) {
		// Orders nodes by their label using case-sensitive String ordering, so "Zeta.abc" sorts
		// before "alpha.abc".
		return getLabel().compareTo(child.getLabel());
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if (obj instanceof FlexPackageExplorerLibraryType) {
			FlexPackageExplorerLibraryType doc = (FlexPackageExplorerLibraryType)obj;
			// The owning library is not compared; two types are equal when they share a parent
			// node and a label.
			isEqual = doc.getParent().equals(fParent) && doc.getLabel().equals(getLabel());
		}
		return isEqual;
	}

	public void addChild(IFlexPackageExplorerLibraryPathChild child) {	
	}
	public String getPath() {
		// Example: a parent path "lib" and element text "Button" give "lib/Button".
		return fParent.getPath() + "/" + fTreeElement.text; //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerFile#getResource()
	 */
	public IResource getResource() {
		// The type has no resource of its own; the library's project stands in
		return fParentLibrary.getProject();
	}
	
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IDefinition.class)) {
			// Only IDefinition is supported, resolved fresh on each call; this can be null when
			// the link does not resolve, and any other adapter type gives null.
			return fTreeElement.link.resolveLink();
		}
		
		return null;
	}

	public Object getDefinitionLink() {
		return fTreeElement.link;
	}
}
