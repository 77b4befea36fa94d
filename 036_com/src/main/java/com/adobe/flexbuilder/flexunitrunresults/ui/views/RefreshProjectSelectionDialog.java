/*
 * Shows a list dialog of projects the user can pick to refresh, with no Cancel button. The content
 * provider ignores the viewer input and always returns the list given to the constructor. A
 * workspace root is still set as input so the viewer has something to ask for elements.
 * createContents attaches a help context to the dialog area before the standard contents are
 * built.
 */
package com.adobe.flexbuilder.flexunitrunresults.ui.views;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Dialog listing the projects that can be selected for a refresh.
 * 
 */
public class RefreshProjectSelectionDialog extends ListDialog
{
	public RefreshProjectSelectionDialog(Shell parent, final ArrayList<IProject> validProjectList)
	{
		super(parent);
		setAddCancelButton(false);
		setTitle(FlexUnitMessages.getString("FlexUnit.RefreshDialog.DialogTitle")); //$NON-NLS-1$
		setMessage(FlexUnitMessages.getString("FlexUnit.RefreshDialog.DialogMessage")); //$NON-NLS-1$
		setLabelProvider(new WorkbenchLabelProvider());
		setContentProvider(new IStructuredContentProvider()
		{
			public void dispose()
			{
				// nothing to do
			}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
			{
				// nothing to do
			}

			public Object[] getElements(Object inputElement)
			{
				// The array is built from the list on every call, so changes made to it before the
				// dialog opens still appear.
				return validProjectList.toArray();
			}
		});
		// Any non-null input lets the viewer query getElements, and the workspace root serves that
		// purpose.
		setInput(ResourcesPlugin.getWorkspace().getRoot());
	}

	protected Control createContents(Composite parent)
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.FlexUnitRefreshDialog"); //$NON-NLS-1$
		return super.createContents(parent);
	}
}
