/*
 * Holds one application file, whether the extension is used in it, and an int token. The
 * package-private constructor sets all three, and the public setters can update them later.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import org.eclipse.core.resources.IFile;

/**
 * Container class to store the usage details of the ANE.
 *
 */
public class ANEUsedInApplicationInfo {
	private IFile applicationFilePath;
	private boolean isUsedInApplication;
	private int usageUpdationToken;

	public IFile getApplicationFilePath() {
		return applicationFilePath;
	}

	public void setApplicationFilePath(IFile applicationFilePath) {
		this.applicationFilePath = applicationFilePath;
	}

	public boolean isUsedInApplication() {
		return isUsedInApplication;
	}

	public void setUsedInApplication(boolean isUsedInApplication) {
		this.isUsedInApplication = isUsedInApplication;
	}

	public int getUsageUpdationToken() {
		return usageUpdationToken;
	}

	public void setUsageUpdationToken(int usageUpdationToken) {
		this.usageUpdationToken = usageUpdationToken;
	}

	ANEUsedInApplicationInfo(IFile appFilePath, boolean isUsed, int definitionToken) {
		applicationFilePath = appFilePath;
		isUsedInApplication = isUsed;
		// The constructor's definitionToken argument is stored as the usage token; no code here
		// compares or increments it.
		usageUpdationToken = definitionToken;
	}
}
