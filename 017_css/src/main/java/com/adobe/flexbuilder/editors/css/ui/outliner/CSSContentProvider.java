/*
 * Feeds the CSS outline tree: only ICSSItem elements can show children, and the top-level elements
 * are the children of the root item of an ICSSModel input.
 */
package com.adobe.flexbuilder.editors.css.ui.outliner;

import com.adobe.flexbuilder.designmodel.cssmodel.ICSSItem;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexide.editorcore.ui.outliner.DesignItemContentProvider;

class CSSContentProvider extends DesignItemContentProvider
{		
	protected boolean showChildren(Object element)
	{
		return element instanceof ICSSItem;
	}

	public Object[] getElements(Object element) 
	{
		// Any other input, such as the placeholder Object the outliner falls back to, gives an
		// empty tree.
		if (element instanceof ICSSModel)
		{
			ICSSModel model = (ICSSModel)element;
			return model.getRootItem().getChildren().toArray();
		}
		else
			return new Object[0];
	}

}
