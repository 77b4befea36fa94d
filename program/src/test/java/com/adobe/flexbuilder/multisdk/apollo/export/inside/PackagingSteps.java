package com.adobe.flexbuilder.multisdk.apollo.export.inside;

import com.adobe.flexbuilder.exportimport.releaseversion.ExportReleaseVersionManager;
import com.adobe.flexbuilder.exportimport.releaseversion.IExportReleaseVersionManager;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings.IPackageType;
import com.adobe.flexide.launching.inside.LaunchSteps;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Packaging a desktop application as File &gt; Export &gt; Release Build does it, run inside
 * the program (see ui.InProgram); the steps hand back plain values.
 */
public final class PackagingSteps
{
	private PackagingSteps()
	{
	}

	/**
	 * The export of the project's main application as a signed AIR package (destination), as the
	 * export's manager runs it for the wizard and the Ant task after the release build: init with
	 * the certificate and its password (the packaging page's), then the package of the release
	 * build's output. The release build, which the builders cancel once the licence check has
	 * refused, is left out: the test writes what it writes into bin-release (descriptor and SWF,
	 * LaunchSteps.buildOutput, and the given assets copied from src/), and the manager is handed
	 * that folder as the build's output folder (what its doBuild records). "init: " and the message
	 * when init refuses, else "export: " and the export's status message.
	 */
	public static List<String> export(String projectName, String certificate, String password, String destination,
			String[] assets) throws Exception
	{
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		IActionScriptProject project = ActionScriptCore.getProject(p);
		IFile application = project.getMainApplication();
		final IFolder release = p.getFolder("bin-release"); //$NON-NLS-1$
		IExportReleaseVersionManager manager = new ExportReleaseVersionManager()
		{
			@Override
			public IContainer getOutputContainer()
			{
				return release;
			}
		};
		List<String> result = new ArrayList<String>();
		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("certificate", certificate); //$NON-NLS-1$
		attributes.put("password", password); //$NON-NLS-1$
		try
		{
			manager.init(project, IPackageType.AIR, attributes);
		}
		catch (CoreException e)
		{
			result.add("init: " + e.getStatus().getMessage()); //$NON-NLS-1$
			return result;
		}
		LaunchSteps.buildOutput(projectName, release.getName(), false);
		for (String asset : assets)
			write(release.getFile(asset), p.getFile("src/" + asset).getContents().readAllBytes()); //$NON-NLS-1$
		String name = application.getFullPath().removeFileExtension().lastSegment();
		IStatus export = manager.doExport(IPackageType.AIR, new Path(destination), project, application, name, new NullProgressMonitor());
		result.add("export: " + export.getMessage()); //$NON-NLS-1$
		return result;
	}

	private static void write(IFile file, byte[] content) throws CoreException
	{
		if (file.exists())
			file.setContents(new ByteArrayInputStream(content), true, false, null);
		else
		{
			if (!file.getParent().exists())
				((IFolder) file.getParent()).create(true, true, null);
			file.create(new ByteArrayInputStream(content), true, null);
		}
	}
}
