/*
 * Declares the callback by which a platform adds its own files to the set being packaged for a
 * multi-platform ActionScript project launch.
 */
package com.adobe.flexide.launching.multiplatform.packaging;

import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;

import java.util.Collection;

import org.eclipse.core.resources.IFile;

public interface IMultiPlatformPackagingContributor {

	public Collection<IFile> contributeFilesToPackage(IMultiPlatformActionScriptProject project,
												 IFile[] filesToPackage, boolean isLaunchOnDevice);
	
}
