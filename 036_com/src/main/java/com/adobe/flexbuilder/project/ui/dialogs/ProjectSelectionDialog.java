/*
 * Shows a list dialog of the workspace projects that FlexProjectManager.filterProjects keeps, and
 * can preselect one of them. The content provider ignores its input element and reads the
 * workspace root's projects each time the viewer asks for elements, so the root passed to setInput
 * is never consulted.
 */
package com.adobe.flexbuilder.project.ui.dialogs;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * A project selection dialog that shows only Flex projects
 */
public class ProjectSelectionDialog extends ListDialog
{
	public ProjectSelectionDialog(Shell parent, IProject initialSelection)
	{
		super(parent);

		setTitle(FlexProjectUI.getString("ProjectSelectionDialog.title")); //$NON-NLS-1$
		setMessage(FlexProjectUI.getString("ProjectSelectionDialog.header")); //$NON-NLS-1$
		setLabelProvider(new WorkbenchLabelProvider());
		setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement)
			{
				// The list reflects the projects present when the viewer requests elements, not
				// when the dialog was constructed.
				return FlexProjectManager.filterProjects(ResourcesPlugin.getWorkspace().getRoot().getProjects());
			}

			public void dispose()
			{
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
			{
			}
		});
		setInput(ResourcesPlugin.getWorkspace().getRoot());

		// set the initially selected project
		if (initialSelection != null)
		{
			// A null project skips this, so the dialog opens with nothing preselected.
			setInitialSelections(new IProject[] { initialSelection });
		}
	}
}
