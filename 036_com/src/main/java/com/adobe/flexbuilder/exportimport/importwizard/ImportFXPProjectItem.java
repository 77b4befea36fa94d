package com.adobe.flexbuilder.exportimport.importwizard;

import com.adobe.flexbuilder.exportimport.Messages;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * One project of a multi-project archive in the import table: how it is imported, as a new
 * project or over a workspace project with the same UUID.
 */
public class ImportFXPProjectItem
{
	/** One way of importing the project. */
	public static class ImportFXPProjectChoice
	{
		/** The workspace project the import replaces, or null to import as a new project. */
		public final IFlexBasedProject project;

		private final String label;

		ImportFXPProjectChoice(IFlexBasedProject project, String label)
		{
			this.project = project;
			this.label = label;
		}

		public String getLabel()
		{
			return label;
		}
	}

	public final boolean isLibraryProject;
	public final String projectName;
	public final String projectUUID;

	private final ImportFXPProjectChoice[] choices;
	private ImportFXPProjectChoice currentChoice;

	public ImportFXPProjectItem(boolean isLibraryProject, String projectName, String projectUUID)
	{
		this.isLibraryProject = isLibraryProject;
		this.projectName = projectName;
		this.projectUUID = projectUUID;

		List<ImportFXPProjectChoice> list = new ArrayList<ImportFXPProjectChoice>();
		// Import-as-new is always the first choice, so the array is never empty and choices[0]
		// exists.
		list.add(new ImportFXPProjectChoice(null, Messages.getString("ImportFXPProjectItem.importAsNew"))); //$NON-NLS-1$
		// Without a UUID, import-as-new is the only choice.
		if (projectUUID != null)
		{
			for (IActionScriptProject project : FlexProjectManager.getActionScriptAndFlexProjects())
			{
				// Only Flex-based projects with the same UUID qualify. Each match gets its own
				// overwrite choice, in the order the project manager lists them.
				if (project instanceof IFlexBasedProject && projectUUID.equals(project.getProjectSettings().getProjectUUID()))
				{
					list.add(new ImportFXPProjectChoice((IFlexBasedProject)project, MessageFormat.format(
							Messages.getString("ImportFXPProjectItem.overwrite"), project.getProject().getName()))); //$NON-NLS-1$
				}
			}
		}
		choices = list.toArray(new ImportFXPProjectChoice[list.size()]);
		// The default is always import-as-new.
		currentChoice = choices[0];
	}

	public ImportFXPProjectChoice[] getChoices()
	{
		// The array itself is returned, so changing its elements changes this item's choices.
		return choices;
	}

	public ImportFXPProjectChoice getCurrentChoice()
	{
		return currentChoice;
	}

	/**
	 * Chooses the choice with the label; an unknown label changes nothing.
	 */
	public void setCurrentChoice(String label)
	{
		for (ImportFXPProjectChoice choice : choices)
		{
			// The first choice with an equal label wins. Overwrite labels include the project
			// name, so they differ as long as the names differ.
			if (choice.getLabel().equals(label))
			{
				currentChoice = choice;
				return;
			}
		}
	}
}
