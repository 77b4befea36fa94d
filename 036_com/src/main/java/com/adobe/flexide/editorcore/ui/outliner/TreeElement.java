package com.adobe.flexide.editorcore.ui.outliner;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * One node of an outline tree: a label and image, the range of the element in the
 * document, and its parent and children.
 */
public class TreeElement
{
	/** label shown in the outline */
	public String text;

	/** image shown in the outline */
	public Image image;

	/** start of the element in the document */
	public int offset;

	/** length of the element in the document */
	public int length;

	/** start of the element's name in the document */
	public int nameStart;

	/** length of the element's name */
	public int nameLength;

	public TreeElement parent;

	public List<TreeElement> children = new ArrayList<TreeElement>();

	public TreeElement()
	{
	}

	/**
	 * Makes the given element the parent of this one and adds this one to its children.
	 */
	public void addParent(TreeElement newParent)
	{
		// The old parent's children list is left unchanged. Passing null only clears parent.
		parent = newParent;
		if (newParent != null)
			newParent.children.add(this);
	}

	public boolean hasChildren()
	{
		// children is a public field and can be set to null; null counts as having no children.
		return children != null && children.size() > 0;
	}

	public boolean hasParent()
	{
		return parent != null;
	}

	@Override
	public String toString()
	{
		// Null when no text has been set.
		return text;
	}
}
