/*
 * Hosts a flat toolbar, with no margins or spacing, that later receives expand-all and
 * collapse-all buttons for a tree. The constructor lays out only the empty toolbar. setChildTree
 * must then be called to bind the tree viewer, add the two actions and refresh the toolbar so the
 * buttons appear.
 */
package com.adobe.flexbuilder.flexunit.debug.dialog;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

public class FlexUnitExpandCollapseComposite extends Composite
{
	private ToolBarManager toolBarMgr; 
	private FlexUnitExpandCollapseAdapter adapter;
	
	public FlexUnitExpandCollapseComposite(Composite parent, int style) 
	{
		super(parent, style);
		createNavigationButtons();
	}
	
	protected void createNavigationButtons() 
	{
		
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
				
		toolBarMgr= new ToolBarManager(SWT.FLAT);
		ToolBar toolBar = toolBarMgr.createControl(this);
		GridData gid = new GridData();
		gid.horizontalAlignment = SWT.FILL;
		gid.verticalAlignment = SWT.BEGINNING;
		toolBar.setLayoutData(gid);
	
	}
	
	public void setChildTree(TreeViewer aViewer)
	{
		// Each call makes a new adapter with its own pair of actions, so calling this twice adds a
		// second pair of buttons.
		adapter = new FlexUnitExpandCollapseAdapter(aViewer);
		adapter.addNavigationActions(toolBarMgr);
		// Forces the manager to rebuild its toolbar items, because the actions were added after
		// the toolbar control was created.
		toolBarMgr.update(true);
	}
}
