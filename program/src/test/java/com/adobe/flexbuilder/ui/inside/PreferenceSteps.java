package com.adobe.flexbuilder.ui.inside;

import com.adobe.flexbuilder.editors.derived.DerivedPlugin;
import com.adobe.flexbuilder.project.compiler.internal.DependentFilesResourceVisitor;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.ui.fileassoc.FlexFileAssociationUtility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;

/**
 * The workbench preference pages of the program, as the user sets them (see InProgram).
 */
public final class PreferenceSteps
{
	private PreferenceSteps()
	{
	}

	/**
	 * The root page of the program; both check boxes are clicked and OK pressed. What the
	 * program's plug-ins read afterwards, before and after.
	 */
	public static Map<String, Boolean> toggleGeneralPreferences() throws Exception
	{
		Map<String, Boolean> seen = new LinkedHashMap<String, Boolean>();
		seen.put("warnBefore", FlexProjectCore.getDefault().getPluginPreferences().getBoolean("warnBeforeUpgradingProjects")); //$NON-NLS-1$ //$NON-NLS-2$
		seen.put("hideStartPageBefore", DerivedPlugin.getDefault().getPreferenceStore().getBoolean("doNotShowStartPage")); //$NON-NLS-1$ //$NON-NLS-2$
		PreferenceDialog dialog = Steps.openPreferences("com.adobe.flexbuilder.ui.preferences.general"); //$NON-NLS-1$
		Object page = dialog.getSelectedPage();
		Steps.click((Button) Steps.field(page, "fWarnUpgrade")); //$NON-NLS-1$
		Steps.click((Button) Steps.field(page, "fShowWelcomePage")); //$NON-NLS-1$
		seen.put("closed", Steps.ok(dialog)); //$NON-NLS-1$
		seen.put("warnAfter", FlexProjectCore.getDefault().getPluginPreferences().getBoolean("warnBeforeUpgradingProjects")); //$NON-NLS-1$ //$NON-NLS-2$
		seen.put("hideStartPageAfter", DerivedPlugin.getDefault().getPreferenceStore().getBoolean("doNotShowStartPage")); //$NON-NLS-1$ //$NON-NLS-2$
		return seen;
	}

	/**
	 * Adds the extension (Add button, its input dialog) on the file exclusion page, presses
	 * OK, and lists the files of the project the build then copies to the output folder.
	 */
	public static List<String> excludeExtension(String extension, String projectName, String... files) throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		if (!project.exists())
		{
			project.create(null);
			project.open(null);
		}
		for (String file : files)
			Steps.file(project, file, "x"); //$NON-NLS-1$
		PreferenceDialog dialog = Steps.openPreferences("com.adobe.flexbuilder.ui.fileexclusion.FileExclusionPreferencePage"); //$NON-NLS-1$
		Object page = dialog.getSelectedPage();
		ListEditor extensions = (ListEditor) ((List<?>) Steps.field(page, "fields")).get(0); //$NON-NLS-1$
		Steps.answerNextInput(extension);
		Steps.click((Button) Steps.field(extensions, "addButton")); //$NON-NLS-1$
		Steps.ok(dialog);
		DependentFilesResourceVisitor visitor = new DependentFilesResourceVisitor(new IContainer[] { project },
				Collections.<String> emptyList(), Collections.<String> emptyList());
		project.accept(visitor);
		List<String> copied = new ArrayList<String>();
		for (IResource r : visitor.getFilesToCopy())
			copied.add(r.getName());
		Collections.sort(copied);
		return copied;
	}
	/**
	 * The file association page: whether the .as and .mxml boxes are offered (no program
	 * of the system opens them), whether Apply is offered once .as is ticked, whether OK closed the
	 * dialog, and whether the program then handles .as files (this system has no association tool).
	 */
	public static List<Boolean> associateFileTypes() throws Exception
	{
		List<Boolean> seen = new ArrayList<Boolean>();
		PreferenceDialog dialog = Steps.openPreferences("com.adobe.flexbuilder.ui.fileassoc.FlexFileAssociationPreferencePage"); //$NON-NLS-1$
		PreferencePage page = (PreferencePage) dialog.getSelectedPage();
		Button as = (Button) Steps.field(page, "fASButton"); //$NON-NLS-1$
		Button mxml = (Button) Steps.field(page, "fMXMLButton"); //$NON-NLS-1$
		seen.add(as.isEnabled());
		seen.add(mxml.isEnabled());
		Method apply = PreferencePage.class.getDeclaredMethod("getApplyButton"); //$NON-NLS-1$
		apply.setAccessible(true);
		seen.add(((Button) apply.invoke(page)).isEnabled());
		Steps.click(as);
		seen.add(((Button) apply.invoke(page)).isEnabled());
		seen.add(Steps.ok(dialog));
		seen.add(FlexFileAssociationUtility.isFBHandlingFile(Program.findProgram("as"))); //$NON-NLS-1$
		return seen;
	}
}
