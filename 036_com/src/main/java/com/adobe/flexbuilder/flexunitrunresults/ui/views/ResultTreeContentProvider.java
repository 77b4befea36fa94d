package com.adobe.flexbuilder.flexunitrunresults.ui.views;

import com.adobe.flexbuilder.flexunitrunresults.data.TestClassData;
import com.adobe.flexbuilder.flexunitrunresults.data.TestMethodData;
import com.adobe.flexbuilder.flexunitrunresults.data.TestResultData;
import com.adobe.flexbuilder.flexunitrunresults.data.TestResultHandler;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Handle data for the result tree.
 * 
 */
public class ResultTreeContentProvider implements IStructuredContentProvider, ITreeContentProvider
{
	public void inputChanged(Viewer v, Object oldInput, Object newInput) 
	{
	}

	public void dispose() 
	{
	}

	/**
	 * The root elements are computed the same way as children, so a TestResultHandler input shows
	 * its children at the top level.
	 */
	public Object[] getElements(Object parent) 
	{
		return getChildren(parent);
	}


	/**
	 * Gets the parent of the passed in element.
	 * 
	 * @param element
	 * @return parent
	 */
	public Object getParent(Object element) 
	{
		// TestResultHandler has no parent case here, so it is treated as a root and gets null.
		if (element instanceof TestMethodData)
			return ((TestMethodData)element).getParent();
		else if (element instanceof TestClassData)
			return ((TestClassData)element).getParent();
		else if (element instanceof TestResultData)
			return ((TestResultData)element).getParent();
		else
			return null;
	}

	/**
	 * Gets the children of the passed in element.
	 * 
	 * @param parent
	 * @return children of the passed in element
	 */
	public Object[] getChildren(Object parent) 
	{
		// Unknown element types get an empty array instead of null, as viewers expect.
		if (parent instanceof TestMethodData)
			return ((TestMethodData)parent).getChildren();
		else if (parent instanceof TestClassData)
			return ((TestClassData)parent).getChildren();
		else if (parent instanceof TestResultData)
			return ((TestResultData)parent).getChildren();
		else if (parent instanceof TestResultHandler)
			return ((TestResultHandler)parent).getChildren();
		else
			return new Object[0];
	}

	/**
	 * Determines whether the passed in element has children.
	 * 
	 * @param parent
	 * @return true if the passed in element has children, false otherwise
	 */
	public boolean hasChildren(Object parent) 
	{
		if (parent instanceof TestMethodData)
			return ((TestMethodData)parent).hasChildren();
		else if (parent instanceof TestClassData)
			return ((TestClassData)parent).hasChildren();
		else if (parent instanceof TestResultData)
			return ((TestResultData)parent).hasChildren();
		else if (parent instanceof TestResultHandler)
			return ((TestResultHandler)parent).hasChildren();
		else
			return false;
	}
}
