/*
 * Describes one change to the recorded design-mode problems: what kind of change it was, which
 * issue category it affects, and the project and editor names. Fields are set only by the
 * package-private constructor and are read through getters. Only code in this package can create
 * instances.
 */
package com.adobe.flexbuilder.mxml.editor.design.internal.errors;

public class DesignModeProblemChangeDetails
{
	private IDesignModeErrorHandler.DesignModeProblemChangeType change;
	private IDesignModeErrorHandler.DesignModeIssue	issue;
	private String projectName;
	private String editorName;
	
	public IDesignModeErrorHandler.DesignModeProblemChangeType getChange() {
		return change;
	}
	
	public IDesignModeErrorHandler.DesignModeIssue getIssue() {
		return issue;
	}
	
	public String getProjectName() {
		return projectName;
	}
	
	public String getEditorName() {
		return editorName;
	}
	
	DesignModeProblemChangeDetails(IDesignModeErrorHandler.DesignModeProblemChangeType change, IDesignModeErrorHandler.DesignModeIssue issue, String projectName, String editorName)
	{
		this.change = change;
		this.issue = issue;
		this.projectName = projectName;
		this.editorName = editorName;
	}
}
