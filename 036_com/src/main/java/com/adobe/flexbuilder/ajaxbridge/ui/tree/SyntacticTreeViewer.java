/*
 * Builds a checkbox tree of the current AjaxBridge project's syntax nodes. render creates the
 * widgets once. init takes the current project, wraps the parent in a ContainerCheckedTreeViewer,
 * lays out the tree, adds a header column named after the project, and installs SContentProvider,
 * SLabelProvider and SComparator before it sets the project as input. It stores the content
 * provider, the viewer and this object on the Tree under "storage", "wrapper" and "controller", so
 * code that holds only the widget can reach them. getSelection returns the checked nodes.
 */
package com.adobe.flexbuilder.ajaxbridge.ui.tree;

import com.adobe.flexbuilder.ajaxbridge.AjaxBridge;
import com.adobe.flexbuilder.ajaxbridge.nodes.SProject;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

public class SyntacticTreeViewer {

	private Tree tree;
	private CheckboxTreeViewer viewer;
	private Composite viewerParent;
	private TreeColumn projectLabel;
	private SProject projectRoot;
	
	public Tree getTree(){
		return tree;
	}
	
	public TreeViewer getViewer(){
		return viewer;
	}
	
	public Composite getViewerParent(){
		return viewerParent;
	}
	
	public void render(Composite parent){
		// A second call, or a call with a null parent, leaves the existing viewer untouched. If
		// init found no project, viewer stays null and a later call tries again.
		if(parent != null && viewer == null){
			init(parent);
		}else{
			/**cannot recreate the view*/	
		}
	}
	
	public void updateHeaderWidth(){
		// pack sizes the column to fit its text and image, and then 100 pixels are added on top of
		// that width.
		projectLabel.pack();
		int width = projectLabel.getWidth();
		projectLabel.setWidth(width + 100);

	}
	
	private void addHeader(Tree tree){
		tree.setHeaderVisible(true);
		projectLabel = new TreeColumn(tree, SWT.LEFT);
		projectLabel.setText(projectRoot.getName());
		Image img = null;
		// Both project kinds use the same icon; a project of neither kind gets no image.
		if(projectRoot.isMXML())
			img = FlexImageDatabase.get("C_FlexProject_md_trans.png");
		if(projectRoot.isAS())
			img = FlexImageDatabase.get("C_FlexProject_md_trans.png");
		projectLabel.setImage(img);
		 
		updateHeaderWidth();
		
	}
	
	/**select items from the tree view and return the result into a List*/
	public List getSelection(){
		// Must be called after render has created the viewer. Checking a parent in a
		// ContainerCheckedTreeViewer also checks its children, so the list can mix parent and
		// child nodes.
		Object[] items = viewer.getCheckedElements();
		return Arrays.asList(items);
	}
	
	private void init(Composite parent){
		/**find project active*/
		projectRoot = AjaxBridge.getCurrentProject();
		
		// Without a current project nothing is built, and getTree and getViewer return null.
		if(projectRoot != null){
			viewerParent = parent;
			
			viewer = new ContainerCheckedTreeViewer(viewerParent);
			
			tree = viewer.getTree();
			setLayout(tree);
			
			// addHeader reads projectRoot, so it can only run after the project check.
			addHeader(tree);
			
			SContentProvider contentProvider = new SContentProvider();
			viewer.setContentProvider(contentProvider);
			
			SLabelProvider labelProvider = new SLabelProvider();
			viewer.setLabelProvider(labelProvider);
			
			SComparator comparator = new SComparator();
			viewer.setComparator(comparator); 
			
			/**set as input*/
			viewer.setInput(projectRoot);
			
			/**set data*/
			tree.setData("storage", contentProvider);
			tree.setData("wrapper", viewer);
			tree.setData("controller", this);
			
		}
	}
	
	private void setLayout(Tree tree){
		/**set layout of the main panel*/
		GridLayout viewerLayout = new GridLayout();
		// A single column with no spacing or margins, together with GridData that fills and grabs
		// space in both directions, lets the tree take all the room its parent gives it.
		viewerLayout.numColumns = 1;
		viewerLayout.verticalSpacing = 0;
		viewerLayout.horizontalSpacing = 0;
		viewerLayout.marginWidth = 0;
		viewerLayout.marginHeight = 0;
		
		GridData viewerGrid = new GridData();
		viewerGrid.grabExcessHorizontalSpace = true;
		viewerGrid.grabExcessVerticalSpace = true;
		viewerGrid.verticalAlignment = SWT.FILL;
		viewerGrid.horizontalAlignment = SWT.FILL;
		
		tree.setLayout(viewerLayout);
		tree.setLayoutData(viewerGrid);
	}
	
}
