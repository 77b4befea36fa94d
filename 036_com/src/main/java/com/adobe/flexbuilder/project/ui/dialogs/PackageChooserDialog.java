/*
 * Builds a single-selection list dialog of packages for an ActionScript element model. The
 * constructor resolves the model's folder in the workspace, and falls back to the model's Eclipse
 * project when that path does not name a container. The initial selection pairs the model's root
 * with that container.
 */
package com.adobe.flexbuilder.project.ui.dialogs;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.Messages;
import com.adobe.flexbuilder.project.ui.utils.ProjectsAndSourceFoldersLabelProvider;
import com.adobe.flexbuilder.project.ui.utils.SourceContainerUtils;
import com.adobe.flexide.as.core.generator.ActionScriptElementModel;
import com.adobe.flexide.refactoring.core.PackageFolder;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class PackageChooserDialog extends ElementListSelectionDialog
{

	public PackageChooserDialog(Shell shell, ActionScriptElementModel model)
	{
		super(shell, new ProjectsAndSourceFoldersLabelProvider());
		setTitle(Messages.getString("PackageSelectionDialog.title")); //$NON-NLS-1$
		setMessage(Messages.getString("PackageSelectionDialog.header")); //$NON-NLS-1$

		// initialize the element list
		IResource elementResource = ResourcesPlugin.getWorkspace().getRoot().findMember(model.getFolderPath());
		IContainer selection;
		// findMember gives null for a missing path, and null fails this instanceof test, so a
		// missing path or a file path also falls back to the project.
		if (elementResource instanceof IContainer)
		{
			selection = (IContainer)elementResource;
		}
		else
		{
			selection = model.getEclipseProject();
		}
		IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(selection);
		// When the container is in no ActionScript or Flex project, no elements are set and the
		// list stays empty.
		if (asProject != null)
		{
			setElements(SourceContainerUtils.getPackageList(model.getRoot()));
		}

		// select the current folder / root
		setInitialSelections(new PackageFolder[] { new PackageFolder(model.getRoot(), selection) });

		// no multiple selection
		setMultipleSelection(false);
	}
}
