/*
 * Presents one element of a library type's ActionScript outline as a tree node, reading its label,
 * offset, length and definition link straight from the wrapped tree element. Children are built
 * only when getChildren is called with refresh set to true: the outline provider's children are
 * turned into nodes through the content manager and cached. Later calls without refresh return
 * that cache, which starts empty. hasChildren asks the provider directly, so it can be true while
 * the cache is still empty.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.content;

import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryFileOutlineContent;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryType;
import com.adobe.flexide.as.core.ui.outliner.ActionScriptContentProvider;
import com.adobe.flexide.as.core.ui.outliner.LinkableActionScriptTreeElement;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;

public class FlexPackageExplorerLibraryOutlineContent implements IFlexPackageExplorerLibraryFileOutlineContent
{
	private Object[] fChildren;
	private LinkableActionScriptTreeElement fTreeElement;
	private IFlexPackageExplorerLibraryType fLibraryClass;
	
	public FlexPackageExplorerLibraryOutlineContent(LinkableActionScriptTreeElement element, IFlexPackageExplorerLibraryType doc)
	{
		fChildren = new Object[0];
		fTreeElement = element;
		fLibraryClass = doc;
	}
	
	public IFlexPackageExplorerLibraryType getLibraryType()
	{
		return fLibraryClass;
	}
	
	public boolean hasChildren()
	{
		 ActionScriptContentProvider asContentProvider = new ActionScriptContentProvider();
		 return asContentProvider.hasChildren(fTreeElement);
	}
	
	/**
	 * Nodes match when they belong to equal library types and carry the same label, so two outline
	 * elements with the same text under one type count as equal.
	 */
	public boolean equals(Object obj)
	{
		boolean isEqual = false;
		
		if(obj instanceof FlexPackageExplorerLibraryOutlineContent)
		{
			FlexPackageExplorerLibraryOutlineContent oc = (FlexPackageExplorerLibraryOutlineContent)obj;
			
			isEqual = oc.getLibraryType().equals(fLibraryClass) && oc.getLabel().equals(getLabel());
		}
		
		return isEqual;
	}
	
	public Object[] getChildren(boolean refresh)
	{
		if(refresh)
		{
			ActionScriptContentProvider asContentProvider = new ActionScriptContentProvider();
			Object[] children = asContentProvider.getChildren(fTreeElement);
			
			ArrayList<Object> newChildren = new ArrayList<Object>();
			FlexPackageExplorerLibraryOutlineContent content;
			FlexPackageExplorerContentManager manager = FlexPackageExplorerContentManager.getInstance();
			
			for(int i = 0; i < children.length; i++)
			{
				// Null entries from the provider are skipped, and every other entry is cast to
				// LinkableActionScriptTreeElement.
				if(children[i] != null)
				{
					content = manager.getLibraryOutlineContent((LinkableActionScriptTreeElement)children[i], fLibraryClass);
					
					newChildren.add(content);
				}
			}
			
			fChildren = newChildren.toArray();
		}
		
		return fChildren;
	}

	public Object getParent()
	{
		return fLibraryClass;
	}

	public Object getTreeElement()
	{
		return fTreeElement;
	}

	public String getLabel()
	{
		return fTreeElement.text;
	}

	public IProject getProject()
	{
		return fLibraryClass.getProject();
	}

	public int getLength()
	{
		return fTreeElement.length;
	}

	public int getOffset()
	{
		return fTreeElement.offset;
	}

	public String getPath()
	{
		// The path is built on the first child of the library type, which must itself be an
		// outline content; that first child's own path is just its label.
		FlexPackageExplorerLibraryOutlineContent first = (FlexPackageExplorerLibraryOutlineContent)fLibraryClass.getChildren()[0];
		if(first == this || equals(first))
			return getLabel();
		// Any other node appends its label to the first child's label; for example, with a first
		// child labelled Foo, a node labelled bar yields Foo/bar.
		return first.getPath() + "/" + getLabel();//$NON-NLS-1$
	}

	public Object getDefinitionLink()
	{
		return fTreeElement.link;
	}
}
