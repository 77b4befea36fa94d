/*
 * Supplies two toolbar buttons that fully expand or fully collapse one tree viewer. The viewer is
 * fixed at construction, and addNavigationActions builds the two actions and puts them on a
 * toolbar. Each action's run forwards to the viewer's expandAll or collapseAll, so the viewer must
 * still be alive when a button is pressed.
 */
package com.adobe.flexbuilder.flexunit.debug.dialog;

import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.viewers.TreeViewer;

public class FlexUnitExpandCollapseAdapter 
{
	private TreeViewer fChildTree;
	
	private Action expandAction; 
	private Action collapseAction;
	

	public FlexUnitExpandCollapseAdapter(TreeViewer tree) 
	{
		fChildTree = tree;  
	}
	
	/**
	 * Create all the actions and add them to the given toolbar
	 */
	public void addNavigationActions(IToolBarManager toolBar) 
	{
		createActions(); 
		toolBar.add(expandAction);
		toolBar.add(collapseAction);
	}
	
	/**
	 * Create all the actions 
	 */
	private void createActions() 
	{ 
		// Builds the actions only once, so a later call to addNavigationActions on the same
		// adapter adds the same two Action objects again rather than new ones.
		if (expandAction != null && collapseAction != null) 
		{
			return;
		}
		
		expandAction = new Action("") //$NON-NLS-1$
		{
			@Override
			public void run()
			{
				expandTree();
			}
		};
		expandAction.setToolTipText(Messages.getString("FlexUnit.ExpandAll"));
		expandAction.setImageDescriptor(FlexImageDatabase.getDescriptor("icons/debugdialog/expandall.gif"));

		
		collapseAction = new Action("") //$NON-NLS-1$
		{
			@Override
			public void run()
			{
				collapseTree();
			}
		};
		collapseAction.setToolTipText(Messages.getString("FlexUnit.CollapseAll"));
		collapseAction.setImageDescriptor(FlexImageDatabase.getDescriptor("icons/debugdialog/collapseall.gif"));
	}
	
	private void expandTree() 
	{
		fChildTree.expandAll();
	}
	
	private void collapseTree() 
	{
		fChildTree.collapseAll(); 
	}
}
