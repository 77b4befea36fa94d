/*
 * Supplies the items of a SourcePublishSet to a FastGrayCheckboxTreeViewer and keeps check and
 * gray marks consistent as they change. inputChanged must run first, because it stores the viewer
 * and the root list the other methods use. Each check change sets the whole subtree, clears its
 * gray marks and then recomputes every ancestor from its children. updatePublishSet finally copies
 * the marks into the items' publish flags.
 */
package com.adobe.flexbuilder.exportimport.releaseversion.ui;

import com.adobe.flexbuilder.editorcore.sourcepub.ISourcePublishItem;
import com.adobe.flexbuilder.editors.derived.ui.FastGrayCheckboxTreeViewer;
import com.adobe.flexbuilder.exportimport.releaseversion.sourcepub.SourcePublishSet;

import java.util.ArrayList;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class SourceTreeContentProvider implements ITreeContentProvider
{
	/**
	 * The roots marked as sourcepath folders, rebuilt on each input change.
	 */
	ISourcePublishItem [] myClasspaths;
	FastGrayCheckboxTreeViewer myViewer; // necessary to clear grayed state
	SourcePublishSet myPublishSet; // all classpaths, attendent resources are in myPublishSet.getRoots()
	Object[] myRoots; // the roots of myPublishSet shown in the tree
	
	SourceTreeContentProvider()
	{
	}
	
	public SourcePublishSet getPublishSet()
	{
		return myPublishSet;
	}
	
	public Object[] getChildren(Object parentElement) {
		return ((ISourcePublishItem) parentElement).getChildren();		
	}

	public void handleSourceTreeCheck(CheckStateChangedEvent event)
	{
		Object elem = event.getElement();
		boolean checked = event.getChecked();
		handleSourceTreeCheck(elem, checked);
	}
	
	/**
	 * Checking an element checks all its descendants and removes their gray marks. Each ancestor
	 * is then recomputed, nearest first, so the change rises to the root; the order matters
	 * because each ancestor reads its children's new marks.
	 */
	public void handleSourceTreeCheck(Object elem, boolean checked)
	{
		myViewer.setSubtreeChecked(elem, checked);
		if (elem instanceof ISourcePublishItem)
			// clear grayed state of the whole subtree
			clearGrayedStateDeep(elem);
		else
		{
			assert(false);
		}
		Object parent = getParent(elem);
		while (parent != null)
		{
			refreshParentState(parent);
			parent = getParent(parent);
		}
	}
	
	private void clearGrayedStateDeep(Object child)
	{
		myViewer.setSubtreeGrayed(child, false);
	}
	
	/**
	 * A parent becomes grayed and checked when any child is grayed or the children's checks
	 * differ. Otherwise it takes the children's shared check, ungrayed. Example: one checked and
	 * one unchecked child give a grayed, checked parent; two plain checked children give a plain
	 * checked parent. A parent without children is left unchanged.
	 */
	private void refreshParentState(Object parent)
	{
		Object [] siblings = getChildren(parent);
		if (siblings.length >0)
		{
			boolean grayState= false;
			boolean firstState = myViewer.getChecked(siblings[0]);
			if (siblings.length > 0) {
				for (int i= 0; i < siblings.length; i++) {
					if (myViewer.getGrayed(siblings[i]) || myViewer.getChecked(siblings[i]) != firstState) {
						grayState= true;
						break;
					}
				}
			}
			myViewer.setGrayed(parent, grayState);
			if (grayState) 
				myViewer.setChecked(parent, true);
			else
				myViewer.setChecked(parent, firstState);
		}
	}

	public Object getParent(Object element) {
		return ((ISourcePublishItem) element).getParent();
	}

	public boolean hasChildren(Object element) {
		Object[] children = getChildren(element);
		if (children.length > 0)
			return true;
		else
			return false;
	}

	public Object[] getElements(Object inputElement) {
		return myRoots;
	}

	public void dispose() {
	}

	/**
	 * A null input is ignored, leaving the previous viewer and roots in place. Every root is shown
	 * in the tree, and the refresh redraws it from the new roots.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (newInput != null)
		{
			assert(viewer instanceof FastGrayCheckboxTreeViewer);
			myViewer = (FastGrayCheckboxTreeViewer) viewer;
			assert(newInput instanceof SourcePublishSet);
			myPublishSet = (SourcePublishSet) newInput;
			
			ISourcePublishItem[] potentialRoots = myPublishSet.getRoots();
			ArrayList<ISourcePublishItem> classpaths = new ArrayList<ISourcePublishItem>();
			ArrayList<ISourcePublishItem> roots = new ArrayList<ISourcePublishItem>();
			for (int i =0; i < potentialRoots.length; i++)
			{
				if (potentialRoots[i].getIsSourcepathFolder())
					classpaths.add(potentialRoots[i]);
				roots.add(potentialRoots[i]);
			}
			myRoots = roots.toArray();
			myClasspaths = classpaths.toArray(new ISourcePublishItem[0]);
			myViewer.refresh();
		}
	}
	
	/**
	 * Checks the full subtree of every root except server-side roots, which are unchecked along
	 * with their subtrees.
	 */
	public void setDefaultCheckState(){
		for (int i = 0; i < myRoots.length; i++)
		{
			if (!isServerSideArtifact(myRoots[i])) {
				handleSourceTreeCheck(myRoots[i], true);
			} else {
				handleSourceTreeCheck(myRoots[i], false);
			}
		}
	}
	
	/**
	 * Goes through handleSourceTreeCheck for each root, so subtrees and gray marks are reset as
	 * well.
	 */
	public void checkAll(boolean checked) {
		for (int i = 0; i < myRoots.length; i++) {
			handleSourceTreeCheck(myRoots[i], checked);
		}
	}
	
	public void updatePublishSet(){
		// All flags are cleared first, so unchecked items are not published.
		clearShouldPublish(myPublishSet.getRoots());
		// Grayed parents are also checked, so they are published, and collectItems then splits
		// them into their children.
		Object[] checkedElements = myViewer.getCheckedElements();
		for (int i = 0; i < checkedElements.length; i++){
			if(checkedElements[i] instanceof ISourcePublishItem){
				((ISourcePublishItem)checkedElements[i]).setShouldPublish(true);
			}
		}
	}
	
	private static void clearShouldPublish(ISourcePublishItem[] items){
		for (int i = 0; i < items.length; i++){
			items[i].setShouldPublish(false);
			clearShouldPublish(items[i].getChildren());
		}
	}
	
	private boolean isServerSideArtifact(Object element)
	{
		boolean isServerSideArtifact = false;
		if (element instanceof ISourcePublishItem)
		{
			ISourcePublishItem item = (ISourcePublishItem) element;
			isServerSideArtifact = item.isServerSideArtifact();
		}
		return isServerSideArtifact;
	}
}
