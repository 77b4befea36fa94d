package com.adobe.flexide.multiplatform.inside;

import com.adobe.flexbuilder.exportimport.releaseversion.ExportReleaseVersionManager;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexide.launching.inside.LaunchSteps;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformExportReleaseHandler;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * A mobile release package, run inside the program (see ui.InProgram); the steps hand back
 * plain values.
 */
public final class ExportSteps
{
	private ExportSteps()
	{
	}

	/**
	 * The Android release package of the project's main application, as the packaging step of
	 * Export Release Build hands it to the platform's export handler
	 * (MultiPlatformExportReleaseVersionManager.doExport): init with the certificate and the
	 * password given on the platform's packaging page, then the package of the release build's
	 * output, which the builders no longer write once the licence check has refused: the test
	 * writes it into bin-release (descriptor, SWF, an asset). "init: " and the message when init
	 * refuses, else "package: " and the package's status message.
	 */
	public static List<String> androidPackage(String projectName, String certificate, String password, String destination)
			throws Exception
	{
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		IMultiPlatformActionScriptProject project = (IMultiPlatformActionScriptProject) ActionScriptCore.getProject(p);
		IMultiPlatformExportReleaseHandler handler = MultiPlatformManager.getManager()
				.getPlatformByID("com.adobe.flexide.multiplatform.android.platform").getExportReleaseHandler(); //$NON-NLS-1$
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("android.certificate", certificate); //$NON-NLS-1$
		attributes.put("android.password", password); //$NON-NLS-1$
		List<String> result = new ArrayList<String>();
		try
		{
			handler.init(project, attributes);
		}
		catch (CoreException e)
		{
			result.add("init: " + e.getStatus().getMessage()); //$NON-NLS-1$
			return result;
		}
		LaunchSteps.buildOutput(projectName, "bin-release", false); //$NON-NLS-1$
		IFolder release = p.getFolder("bin-release"); //$NON-NLS-1$
		IFile asset = release.getFile("assets/readme.txt"); //$NON-NLS-1$
		if (!asset.exists())
		{
			release.getFolder("assets").create(true, true, null); //$NON-NLS-1$
			asset.create(new ByteArrayInputStream("read me".getBytes(StandardCharsets.UTF_8)), true, null); //$NON-NLS-1$
		}
		IFile application = project.getMainApplication();
		IFile descriptor = ExportReleaseVersionManager.getApplicationXml(release, application.getFullPath().removeFileExtension().lastSegment(), false);
		IStatus status = handler.doPackage(project, new Path(destination), application, descriptor, release.getLocation(), release,
				new NullProgressMonitor());
		result.add("package: " + status.getMessage()); //$NON-NLS-1$
		return result;
	}
}
