/*
 * Single-selection list dialog of workspace projects, filtered by
 * FlexProjectManager.filterProjects, shown with workbench labels and optionally preselecting one
 * project.
 */
package com.adobe.flexbuilder.editors.common.ui.project.dialogs;

import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.project.FlexProjectManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * A dialog for selecting a single project.
 */
public class ProjectSelectionDialog extends ListDialog {

    public ProjectSelectionDialog(Shell parent, IProject initialSelection) {
        super(parent);
        setTitle(FlexProjectUI.getString("ProjectSelectionDialog.title")); //$NON-NLS-1$
        setMessage(FlexProjectUI.getString("ProjectSelectionDialog.header")); //$NON-NLS-1$
        setLabelProvider(new WorkbenchLabelProvider());
        setContentProvider(new IStructuredContentProvider() {
            public Object[] getElements(Object inputElement) {
                // The provider ignores the input and reads the workspace projects afresh on each
                // call.
                return FlexProjectManager.filterProjects(ResourcesPlugin.getWorkspace().getRoot().getProjects());
            }

            public void dispose() {
            }

            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }
        });
        // The root is set only so the viewer has a non-null input; the provider never reads it.
        setInput(ResourcesPlugin.getWorkspace().getRoot());
        // A null initial selection leaves nothing preselected.
        if (initialSelection != null) {
            setInitialSelections(new IProject[] {initialSelection});
        }
    }

}
