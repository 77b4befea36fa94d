/*
 * Package-explorer node for one element of an ActionScript file's outline. It wraps a
 * LinkableActionScriptTreeElement together with the file, and reads the label, offset, length and
 * definition link directly from that element. Children come from an ActionScriptContentProvider
 * and are wrapped through the content manager only when getChildren is called with refresh set.
 * Otherwise the last built array is returned, which is empty until the first refresh.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.content;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerASOutlineContent;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResource;
import com.adobe.flexide.as.core.ui.outliner.ActionScriptContentProvider;
import com.adobe.flexide.as.core.ui.outliner.LinkableActionScriptTreeElement;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class FlexPackageExplorerASOutlineContent implements IFlexPackageExplorerResource, IFlexPackageExplorerASOutlineContent{

	private Object[] fChildren = new Object[0];
	private LinkableActionScriptTreeElement fTreeElement;
	private IFile fFile;

	public FlexPackageExplorerASOutlineContent(LinkableActionScriptTreeElement element, IFile resource){
		fTreeElement = element;
		fFile = resource;
	}
	
	public LinkableActionScriptTreeElement getTreeElement() {
		return fTreeElement;
	}
	
	/**
	 * The assert only runs when assertions are enabled. Without them, an element of another type
	 * fails at the cast instead.
	 */
	public void setTreeElement(Object element){
		assert(element instanceof LinkableActionScriptTreeElement);
		fTreeElement = (LinkableActionScriptTreeElement) element;
	}
		
	public Object getParent(){
		return fFile;
	}

	public boolean hasChildren() {
		return new ActionScriptContentProvider().hasChildren(fTreeElement);
	}

	/**
	 * Null children from the provider are dropped. The wrapping runs while holding the code-model
	 * lock, and the resulting array replaces the one held before.
	 */
	public Object[] getChildren(boolean refresh) {
		if(refresh){
			Object[] children = new ActionScriptContentProvider().getChildren(fTreeElement);
			ArrayList<Object> newChildren = new ArrayList<Object>();
			FlexPackageExplorerContentManager manager = FlexPackageExplorerContentManager.getInstance();
			synchronized (CMFactory.getLockObject()) {
				for(int i=0; i<children.length; i++){
					if(children[i] != null){
						newChildren.add(manager.getASFileOutlineContent((LinkableActionScriptTreeElement)children[i], fFile));
					}
				}
			}
			fChildren = newChildren.toArray();
		}
		return fChildren;
	}

	public IFile getResource() {
		return fFile;
	}

	public String getLabel() {
		return fTreeElement.text;
	}

	public Object getAdapter(Class adapter){
		return null;
	}
	
	public IProject getProject() {
		return fFile.getProject();
	}

	public String getType(){
		return "typeResourceMember"; //$NON-NLS-1$
	}
	
	public IFile getFile() {
		return fFile;
	}

	/**
	 * Compares the file, label and length, not the offset, and no parent chain is involved. Two
	 * members in one file with the same label and the same length therefore compare equal.
	 */
	public boolean equals(Object obj) {
    	boolean isEqual = false;
    	if(obj instanceof FlexPackageExplorerASOutlineContent){
    		FlexPackageExplorerASOutlineContent oc = (FlexPackageExplorerASOutlineContent)obj;
    		isEqual = ((oc.getFile().equals(fFile)) && (oc.getLabel().equals(this.getLabel()))
    				&& (oc.getLength() == this.getLength())); 
    	}    	
    	return isEqual;
    }

	public int getLength() {
		return fTreeElement.length;
	}

	public int getOffset() {
		return fTreeElement.offset;
	}

	/**
	 * Always the file path plus this label, for example /proj/src/A.as/foo. It does not build
	 * through parents the way design-model nodes do.
	 */
	public String getPath() {
		return fFile.getFullPath() + "/" + this.getLabel(); //$NON-NLS-1$	
	}

	public IDefinitionLink getDefinitionLink() {
		return fTreeElement.link;
	}
}
