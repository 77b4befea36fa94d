/*
 * Provides the extension path control for the build path page: a tree of native extensions beside
 * a one-column stack of Add, Add Folder, Remove and Refresh buttons. updateButtonUI keeps the
 * Remove button in step with the tree selection, and the ANEContext used by the tree is built
 * lazily from the project and the target names. No errors are ignored on this page, so the ignore
 * hooks do nothing.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ANEPathBuildPathPageControl extends ANEpathControl {
	
	public ANEPathBuildPathPageControl(IActionScriptProject project) {
		super(project);
		// Set after the base constructor, so any context later built by getANEContext uses
		// BUILDPATH.
		uiDisplayContext = DisplayContext.BUILDPATH;
	}
		
	@Override
	public void updateButtonUI() {
		// Remove is enabled only when the first selected element is an ANEInfo, so selecting any
		// other row leaves it off.
		IStructuredSelection selection = (IStructuredSelection)fAnePathTree.getSelection();
		
		// the Remove button is enabled only when an ANE is selected
		fRemoveANEButton.setEnabled(false);
		
		if(selection.size() > 0){
			Object firstElement = selection.getFirstElement();
			if(firstElement instanceof ANEInfo) {
				fRemoveANEButton.setEnabled(true);	
			}
		}
	}

	@Override
	public int getANEPathAreaColumnCount() {
		// The button area spans one of these two columns.
		return 2;
	}
	
	// create all the buttons for the page
	public void createAnePathButtonArea(Composite anePathGroup) {
		// button group layout
		Composite buttonsArea = new Composite(anePathGroup, SWT.NULL);
		GridData gridData = new GridData();
		
		gridData.horizontalAlignment = GridData.END;
		gridData.grabExcessHorizontalSpace = false;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalSpan = 1;
		
		buttonsArea.setLayout(initGridLayout(new GridLayout(1, false), false));
		buttonsArea.setLayoutData(gridData);
		
		// Remove starts disabled until updateButtonUI sees a selected extension.
		fAddANEButton = createButton(buttonsArea, Messages.getString("ANE.MAINUI.AddANE"), getAddANEFileHandler(), SWT.FILL, SWT.PUSH);
 		fAddStandardANEButton = createButton(buttonsArea, Messages.getString("ANE.MAINUI.AddANEFolder"), getANEFolderHandler(), SWT.FILL, SWT.PUSH);
 		fRemoveANEButton = createButton(buttonsArea, Messages.getString("ANE.MAINUI.RemoveANE"), getDeleteANEHandler(), SWT.FILL, SWT.PUSH);
		fRemoveANEButton.setEnabled(false);
 		fRefreshANEButton = createButton(buttonsArea, Messages.getString("ANE.MAINUI.Refresh"), getRefreshANEHandler(), SWT.FILL, SWT.PUSH);
	}
	
	public void applyColumnsToTree(TreeViewer treeViewer) {
		
	}


	public ANEContext getANEContext(boolean create) {
		// resetTargetNames is called first when the names are null.
		if(getTargetANEPlatformNames() == null) {
			resetTargetNames();
		}
		// The context is built once and reused; with create false and no context built yet, this
		// returns null. The project must be an IAIRBasedProject, or the cast throws.
		if(aneContext == null && create) {
			aneContext = new ANEContext(uiDisplayContext, getTargetANEPlatformNames(), getTargetPlatformNames(), (IAIRBasedProject)project, this, null, showAllANesAsNotPacked);
		}
		return aneContext;
	}
	
	/**
	 * Nothing is ignored on this page, so every error is shown and the reset hook below has
	 * nothing to clear.
	 */
	public boolean isErrorIgnored(String platformId, String buildTargetName) {
		return false;
	}

	@Override
	public void resetErrorBeingIngoredInfo(String platformId, String buildTargetName) {

	}
}
