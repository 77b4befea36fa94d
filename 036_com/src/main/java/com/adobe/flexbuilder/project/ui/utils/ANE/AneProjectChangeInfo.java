/*
 * An immutable pair of a project name and an IAneControllerListener change type; the
 * package-private constructor means only this package creates them.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

public class AneProjectChangeInfo
{
	private String projectName;
	private IAneControllerListener.ChangeType changeType;
	
	AneProjectChangeInfo(String projectName, IAneControllerListener.ChangeType changeType)
	{
		this.projectName = projectName;
		this.changeType = changeType;
	}
	
	
	public String getProjectName() {
		return projectName;
	}
	
	public IAneControllerListener.ChangeType getChangeType() {
		return changeType;
	}

}
