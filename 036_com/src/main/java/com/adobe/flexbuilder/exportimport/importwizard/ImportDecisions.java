/*
 * Collects per-project import choices keyed by project name in three independent collections:
 * names imported as new projects, names mapped to the existing project they replace, and names
 * mapped to the workspace path they are imported into.
 */
package com.adobe.flexbuilder.exportimport.importwizard;

import com.adobe.flexbuilder.project.IFlexBasedProject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;

/**
 * Records how each project is to be imported: as a new project, as a
 * replacement of an existing project, or into an existing folder.
 */
public class ImportDecisions {
	
	private Set<String> fNewProjects = new HashSet<String>();
	private Map<String, IFlexBasedProject> fProjectReplacements = new HashMap<String, IFlexBasedProject>();
	private Map<String, IPath> fIntoExistings = new HashMap<String, IPath>();

	/**
	 * Counts entries per collection, so a name recorded in two collections is counted twice.
	 */
	public int size() {
		return fNewProjects.size() + fProjectReplacements.size() + fIntoExistings.size();
	}
	
	public void addImportAsNewProject(String aName) {
		fNewProjects.add(aName);
	}

	public void addImportAsReplacement(String aName, IFlexBasedProject aReplacementTarget) {
		// A null target is ignored, so the name is recorded nowhere.
		if (aReplacementTarget == null) {
			return;
		}
		assert aName != null && aReplacementTarget != null && aReplacementTarget.getProject().exists();
		fProjectReplacements.put(aName, aReplacementTarget);
	}
	
	public void addImportIntoExisting(String aName, IContainer aTarget, String aPackagePath) {
		assert aName != null && aTarget != null && aTarget.exists();
		// Stores the target's full workspace path with the package path appended; a repeated name
		// overwrites the earlier entry.
		fIntoExistings.put(aName, aTarget.getFullPath().append(aPackagePath));
	}
	
	/**
	 * The getters return the live collections, so changes made by callers alter these decisions.
	 */
	public Map<String, IFlexBasedProject> getProjectReplacements() {
		return fProjectReplacements;
	}
	
	public Set<String> getNewProjects() {
		return fNewProjects;
	}
	
	public Map<String, IPath> getImportIntoExistings() {
		return fIntoExistings;
	}
}
