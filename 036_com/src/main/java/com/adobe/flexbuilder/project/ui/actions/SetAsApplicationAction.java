/*
 * Adds the selected files to their projects' application lists. sortSelection groups the selected
 * files by project as main-source-relative paths. setApplication then walks each project, merging
 * its paths into a settings clone and saving it, with one progress unit per project. Failures from
 * each project are collected and returned as OK, a single status, or a MultiStatus.
 */
package com.adobe.flexbuilder.project.ui.actions;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;

public class SetAsApplicationAction extends AbstractSetApplicationAction {

	@Override
	protected IStatus setApplication(IProgressMonitor monitor) {
		// An empty map, for example when no selected element maps to a file, returns before the
		// monitor is begun.
		Map<IProject, Set<IPath>> projectsToSetsOfPaths = sortSelection();
		if (projectsToSetsOfPaths.isEmpty()) {
			return Status.OK_STATUS;
		}

		// One unit per project: selected files in two projects give a total of 2.
		int work = projectsToSetsOfPaths.size();
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		monitor.beginTask(FlexProjectUI
				.getString("SetAsApplicationAction.settingApplications"), work);
		try {
			List<IStatus> stati = new ArrayList<IStatus>();

			for (Iterator<IProject> i = projectsToSetsOfPaths.keySet()
					.iterator(); i.hasNext();) {
				IProject project = i.next();

				IActionScriptProject actionScriptProject = FlexProjectManager
						.getActionScriptOrFlexProject(project);
				// A project that is not an ActionScript or Flex project is skipped, and its unit
				// of work is never reported.
				if (actionScriptProject != null) {
					try {
						// The selected paths are added to the project's application list. A
						// failing project does not stop the others; its status is collected.
						addApplications(actionScriptProject,
								projectsToSetsOfPaths.get(project),
								new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
					} catch (CoreException e) {
						stati.add(e.getStatus());
					}
				}
			}

			// A single failure is returned unwrapped; two or more are bundled under the plug-in
			// id.
			if (stati.isEmpty()) {
				return Status.OK_STATUS;
			} else if (stati.size() == 1) {
				return stati.get(0);
			} else {
				return new MultiStatus(
						"com.adobe.flexbuilder.project.ui",
						0,
						stati.toArray(new IStatus[0]),
						FlexProjectUI
								.getString("SetAsApplicationAction.problemsEncounteredWhileSettingApplications"),
						null);
			}
		} finally {
			// done() runs on every return path out of the try block.
			monitor.done();
		}
	}

	protected void addApplications(IActionScriptProject actionScriptProject,
			Set<IPath> newApplicationPaths, IProgressMonitor monitor)
			throws CoreException {
		// Changes go to the settings clone, which setProjectDescription then applies.
		IMutableActionScriptProjectSettings projectSettings = actionScriptProject
				.getProjectSettingsClone();
		List<IPath> applicationPaths = new ArrayList<IPath>();
		for (IPath path : projectSettings.getApplicationPaths()) {
			applicationPaths.add(path);
		}
		// Existing paths keep their order, and new ones are appended only if absent: [a, b] plus
		// {b, c} gives [a, b, c]. New paths follow the HashSet's order.
		for (IPath path : newApplicationPaths) {
			if (!applicationPaths.contains(path)) {
				applicationPaths.add(path);
			}
		}
		projectSettings.setApplicationPaths(applicationPaths
				.toArray(new IPath[0]));
		actionScriptProject.setProjectDescription(projectSettings, monitor);
	}

	protected Map<IProject, Set<IPath>> sortSelection() {
		Map<IProject, Set<IPath>> projects = new HashMap<IProject, Set<IPath>>();
		// A selection that is not a StructuredSelection yields an empty map.
		if (selection instanceof StructuredSelection) {
			StructuredSelection structuredSelection = (StructuredSelection) selection;
			for (Iterator i = structuredSelection.iterator(); i.hasNext();) {
				Object element = i.next();
				IFile file = getFileFor(element);
				if (file != null) {
					IProject project = file.getProject();
					Set<IPath> children = projects.get(project);
					// The first file seen for a project creates its set; later files in that
					// project share it, and the HashSet drops duplicate paths.
					if (children == null) {
						children = new HashSet<IPath>();
						projects.put(project, children);
					}
					IActionScriptProject actionScriptProject = FlexProjectManager
							.getActionScriptOrFlexProject(project);
					if (actionScriptProject != null) {
						children.add(actionScriptProject
								.getMainSourceRelativePath(file));
					} else {
						// attempting to set a file as application of a
						// non-flex project
						assert false : project;
					}
				}
			}
		}
		return projects;
	}
}
