/*
 * Builds a checkbox file tree with Check All and Uncheck All buttons inside a caller's composite.
 * The container is expected to use a three-column GridLayout: a separator spans the full width,
 * followed by a row of label, tree and button column. The constructor wires in the content, label
 * and check-state providers, and setInput then fills the tree. The buttons do not touch the tree
 * themselves; they only call the CheckHandler registered through setChangeHandler, which must
 * apply the change.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.editors.derived.ui.FastGrayCheckboxTreeViewer;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;

import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FileChooser {

	/**
	 * Holds the tree built in the constructor; its items come from the given content provider once
	 * setInput supplies a root.
	 */
	private FastGrayCheckboxTreeViewer mySourceTree; 
	/**
	 * Stays null until setChangeHandler is called, and while it is null both buttons do nothing.
	 */
	private CheckHandler handler;
	
	public FileChooser(Composite container, String treeLabel, IContentProvider tcp, ILabelProvider tlp, ICheckStateListener listener) 
	{
		// Create a separator label
		Label separator = new Label(container, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData separatorData = new GridData();
		// A span of 3 lets the separator cover the label, tree and button columns of the grid.
		separatorData.horizontalSpan = 3;
		separatorData.horizontalAlignment = GridData.FILL;
		separatorData.verticalAlignment = GridData.FILL;
		separatorData.heightHint = 10;
		separator.setLayoutData(separatorData);
		
		Label publishTreeLabel = new Label(container, SWT.NONE);
		GridData pubTreeLabelData = new GridData();
		pubTreeLabelData.verticalAlignment = SWT.TOP;
		publishTreeLabel.setLayoutData(pubTreeLabelData);
		publishTreeLabel.setText(treeLabel);
		
		// Create the checkbox tree viewer
		mySourceTree = new FastGrayCheckboxTreeViewer(container);
		// The tree takes all spare space in both directions but never shrinks below 100 pixels
		// high.
		GridData pubTreeData = new GridData(GridData.FILL, GridData.FILL, true, true);
		pubTreeData.minimumHeight = 100;
		pubTreeData.heightHint = 100;
		mySourceTree.getTree().setLayoutData(pubTreeData);
		mySourceTree.setContentProvider(tcp);
	    mySourceTree.setLabelProvider(tlp);
	    // The listener hears only checks made on tree items, so the bulk buttons never reach it
	    // and must be handled through CheckHandler.
	    mySourceTree.addCheckStateListener(listener);
	    	    
	    // The row layout will be nested in a grid layout so that the buttons
	    // will be aligned on the top, with excess space to the bottom
	    Composite buttonParent = new Composite(container, SWT.NONE);
	    GridData buttonParentData = new GridData();
	    buttonParentData.verticalAlignment = SWT.TOP;
	    buttonParent.setLayoutData(buttonParentData);
	    // A vertical row layout with fill set gives both buttons the same width, and zero margins
	    // keep the top button level with the top of the tree.
	    RowLayout buttonParentLayout = new RowLayout(SWT.VERTICAL);
	    buttonParentLayout.marginTop = 0;
	    buttonParentLayout.marginLeft = 0;
	    buttonParentLayout.marginBottom = 0;
	    buttonParentLayout.marginRight = 0;
	    buttonParentLayout.fill = true;
	    buttonParent.setLayout(buttonParentLayout);
		
	    // Create buttons for checking/unchecking all items in the tree
		Button deployButton = new Button(buttonParent, SWT.NONE);
		deployButton.setText(FlexProjectUI.getString("PublishDialog.CheckAllButton"));
		deployButton.addSelectionListener(
				new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						handleCheckAllButton();
					}
					public void widgetDefaultSelected(SelectionEvent e) {
						// Default selection, such as pressing Enter, acts the same as a click.
						widgetSelected(e);
					}
				});
		Button notDeployButton = new Button(buttonParent, SWT.NONE);
		notDeployButton.setText(FlexProjectUI.getString("PublishDialog.UncheckAllButton"));
		notDeployButton.addSelectionListener(
				new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						handleUncheckAllButton();
					}
					public void widgetDefaultSelected(SelectionEvent e) {
						widgetSelected(e);
					}
				});

	}
	
	public void setInput(Object lftObject)
	{
		mySourceTree.setInput(lftObject);
	}
	
	public void setChangeHandler(FileChooser.CheckHandler handler)
	{
		this.handler = handler;
	}
	
	/**
	 * Callback for the two buttons, called with true for Check All and false for Uncheck All; the
	 * implementer checks or unchecks the tree items.
	 */
	public static abstract class CheckHandler {
		public abstract void checkAll(boolean checked);
	}
		
	private void handleCheckAllButton()
	{
		if (this.handler != null)
			handler.checkAll(true);
	}
	
	private void handleUncheckAllButton()
	{
		if (this.handler != null)
			handler.checkAll(false);
	}
	
}
