/*
 * Hides library types whose resolved definition carries an ExcludeClass metadata tag, and shows
 * every other element. The constructor files the node under its parent, if there is one. It also
 * sets the type key, which the preference manager joins with the text to name this filter's
 * enabled preference.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.filters;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryType;

import java.util.ArrayList;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

public class FlexPackageExplorerExcludedClassFilter extends AbstractFlexPackageExplorerViewerFilter {

	
	public FlexPackageExplorerExcludedClassFilter(IFilterTreeNode parent, Image image, String text)
	{
		fImage = image;
		fText = text;
		fParent = parent;
		fType = "SPECIAL_FILTER";
		fChildren = new ArrayList<IFilterTreeNode>();
		if( fParent != null )
		{
			fParent.addChild(this);
		}
	}
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		
		if( element instanceof IFlexPackageExplorerLibraryType )
		{
			Object defLink = ((IFlexPackageExplorerLibraryType)element).getDefinitionLink();
			if( defLink != null )
			{
				IDefinitionLink link = (IDefinitionLink)defLink;
				// Link resolution and metadata reading both happen while holding the code model's
				// shared lock object.
				synchronized(CMFactory.getLockObject())
				{
					IDefinition def = link.resolveLink();
					if( def != null )
					{
						IMetaTag[] tags = def.getAllMetaTags();
						if( tags != null )
						{
							for( IMetaTag t : tags )

							{
								if(t.getTagName().equals("ExcludeClass") )
								{
									return false;
								}
							}
						}
					}
				}
			}
		}
		// Elements are kept if they are not library types, have no link, fail to resolve, or lack
		// the tag.
		return true;
	}

}
