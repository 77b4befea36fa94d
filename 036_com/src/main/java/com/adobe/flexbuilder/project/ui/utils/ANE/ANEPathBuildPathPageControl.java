/*
 * Build-path page variant of the ANE path control: a column of buttons to add a file, add a
 * folder, remove and refresh, with no extra tree columns and no ignored errors. The ANEContext is
 * created on the first request made with create true, after the target platform names are reset if
 * they are absent, and that context is then reused.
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

public class ANEPathBuildPathPageControl extends ANEpathControl
{

    public ANEPathBuildPathPageControl(IActionScriptProject project)
    {
        super(project);
        uiDisplayContext = DisplayContext.BUILDPATH;
    }

    /**
     * Remove is disabled first and re-enabled only when the first selected element is an ANEInfo,
     * so an empty or non-ANE selection leaves it off.
     */
    @Override
    public void updateButtonUI()
    {
        IStructuredSelection selection = (IStructuredSelection) fAnePathTree.getSelection();
        this.fRemoveANEButton.setEnabled(false);
        if (selection.size() > 0)
        {
            Object firstElement = selection.getFirstElement();
            if (firstElement instanceof ANEInfo)
            {
                this.fRemoveANEButton.setEnabled(true);
            }
        }
    }

    @Override
    public int getANEPathAreaColumnCount()
    {
        // The button area created below spans one of these two columns.
        return 2;
    }

 

    @Override
    public void createAnePathButtonArea(Composite anePathGroup)
    {
        Composite buttonsArea = new Composite(anePathGroup, SWT.NONE);

        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.END;
        gridData.grabExcessHorizontalSpace = false;
        gridData.verticalAlignment = GridData.FILL;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalSpan = 1;

        buttonsArea.setLayout(initGridLayout(new GridLayout(1, false), false));
        buttonsArea.setLayoutData(gridData);

        fAddANEButton = createButton(buttonsArea, Messages.getString("ANE.MAINUI.AddANE"), getAddANEFileHandler(), GridData.FILL, 8);
        fAddStandardANEButton = createButton(buttonsArea, Messages.getString("ANE.MAINUI.AddANEFolder"), getANEFolderHandler(), GridData.FILL, 8);
        fRemoveANEButton = createButton(buttonsArea, Messages.getString("ANE.MAINUI.RemoveANE"), getDeleteANEHandler(), GridData.FILL, 8);
        // Stays disabled until updateButtonUI sees an ANEInfo selected.
        fRemoveANEButton.setEnabled(false);
        fRefreshANEButton = createButton(buttonsArea, Messages.getString("ANE.MAINUI.Refresh"), getRefreshANEHandler(), GridData.FILL, 8);
    }

    @Override
    public void applyColumnsToTree(TreeViewer treeViewer)
    {

    }

    @Override
    public ANEContext getANEContext(boolean create)
    {
        if (getTargetANEPlatformNames() == null)
        {
            resetTargetNames();
        }
        // With create false and no context built yet, null is returned.
        if (aneContext == null && create == true)
        {
            aneContext = new ANEContext(uiDisplayContext, getTargetANEPlatformNames(), getTargetPlatformNames(), (IAIRBasedProject) project, this, null, showAllANesAsNotPacked);
        }
        return aneContext;
    }

    @Override
    public boolean isErrorIgnored(String buildTargetId)
    {
       // On the build path page no error is ignored.
       return false;
    }

    @Override
    public void resetErrorBeingIngoredInfo()
    {

    }
}
