/*
 * Package-explorer node for a style item in a CSS file or an MXML file, built on the design-model
 * base class. Whether it has children, and its length and offset, come from
 * CSSModelOutlineContentUtility. On refresh, the raw children are read from the CSS model when the
 * file extension is exactly css, and from the MXML model otherwise. Each child is then wrapped
 * through the content manager with this node as its parent.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.content;

import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerDesignModelOutlineContent;
import com.adobe.flexide.css.core.CSSModelOutlineContentUtility;
import com.adobe.flexide.mxml.core.MXMLModelOutlineContentUtility;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;

public class FlexPackageExplorerCSSOutlineContent extends AbstractFlexPackageExplorerDesignModelOutlineContent {

	public FlexPackageExplorerCSSOutlineContent(Object content, IFile file){
		fDesignItem = content;
		fFile = file;
	}
	
	/**
	 * Setting the parent makes getPath start from the parent's path instead of the file path.
	 */
	public FlexPackageExplorerCSSOutlineContent(Object content, FlexPackageExplorerCSSOutlineContent parentContent, IFile file){
		this(content, file);
		fParentContent = parentContent;
	}
		
	public boolean hasChildren() {
		return CSSModelOutlineContentUtility.hasChildren(fDesignItem);
	}

	public Object[] getChildren(boolean refresh) {
		// Without refresh, the previously built array is returned, and it stays empty until the
		// first refresh.
		if(refresh){
			ArrayList<Object> contentChildren = new ArrayList<Object>();
			Object[] children = new Object[0];
			if((fFile.getFileExtension() != null) && (fFile.getFileExtension().equals("css"))){ //$NON-NLS-1$
				children = CSSModelOutlineContentUtility.getCSSModelChildren(fDesignItem);
			} else {
				children = MXMLModelOutlineContentUtility.getMXMLModelChildren(fDesignItem);
			}
			
			for(int i = 0; i < children.length; i++){
				FlexPackageExplorerContentManager fpeContentManager = FlexPackageExplorerContentManager.getInstance();
				IFlexPackageExplorerDesignModelOutlineContent child = fpeContentManager.getCSSFileOutlineContent(children[i], this, fFile);
				contentChildren.add(child);
			}	
			fChildren = contentChildren.toArray();
		}
		return fChildren;
	}

	public int getLength() {
		return CSSModelOutlineContentUtility.getLength(fDesignItem);
	}

	public int getOffset() {
		return CSSModelOutlineContentUtility.getOffset(fDesignItem);
	}
}
