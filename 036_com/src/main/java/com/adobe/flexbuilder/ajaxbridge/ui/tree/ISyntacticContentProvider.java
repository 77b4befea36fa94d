/*
 * Tree content provider that can also report the tree's root object.
 */
package com.adobe.flexbuilder.ajaxbridge.ui.tree;

import org.eclipse.jface.viewers.ITreeContentProvider;

public interface ISyntacticContentProvider extends ITreeContentProvider {
	public Object getRoot();
}
