package com.adobe.flexbuilder.project.ui.dialogs;

import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.ProjectsAndSourceFoldersLabelProvider;
import com.adobe.flexbuilder.project.ui.utils.ProjectsAndSourceFoldersTreeContentProvider;
import com.adobe.flexide.as.core.generator.ActionScriptElementModel;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * Dialog for choosing a source folder from the projects in the workspace.
 */
public class SourceFolderChooserDialog extends ElementTreeSelectionDialog
{

	public SourceFolderChooserDialog(Shell shell, ActionScriptElementModel model)
	{
		super(shell, new ProjectsAndSourceFoldersLabelProvider(), new ProjectsAndSourceFoldersTreeContentProvider(false));
		setTitle(FlexProjectUI.getString("SourceFolderChooserDialog.title")); //$NON-NLS-1$
		setMessage(FlexProjectUI.getString("SourceFolderChooserDialog.header")); //$NON-NLS-1$

		// initialize the element tree
		setInput(ResourcesPlugin.getWorkspace().getRoot());
		// The model root is the initial selection and must be an element of the tree for it to
		// show as selected.
		setInitialSelection(model.getRoot());
		setAllowMultiple(false);
	}

	/**
	 * Adds a viewer filter that hides containers rejected by the given
	 * {@link IContainerFilter}; non-container elements are always shown
	 * @param filter the container filter; ignored if null
	 */
	public void addProjectFilter(final IContainerFilter filter)
	{
		if (filter == null)
		{
			return;
		}
		this.addFilter(new ViewerFilter() {

			/* (non-Javadoc)
			 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
			 */
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element)
			{
				// only allow valid IContainers
				if (element instanceof IContainer)
				{
					// Containers are shown only if the filter allows them; a rejected container
					// also hides everything beneath it, since the tree never expands it.
					return filter.allowContainer((IContainer)element);
				}
				return true;
			}
		});
	}
}
