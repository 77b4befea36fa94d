package com.adobe.flexbuilder.project.air.internal;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.util.ProjectUtil;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Settings for packaging an AIR export: which files must go into the package and which are
 * excluded, resolved against one output container.
 */
public class AIRExportSettings
{

    private final IAIRBasedProject project;
	private IFile application;
	private IContainer outputContainer;
	private boolean isDebug;
	private final String buildTarget;
	private Set<String> autoExcludeExtensions;

	
	/**
	 * A null outputFolder selects the project's default output container and marks the export as
	 * debug; see setBuildOutputContainer.
	 */
	public AIRExportSettings(IAIRBasedProject project, String buildTarget, 
							IFile application, IContainer outputFolder) 
	{
		this.application = application;
		this.buildTarget = buildTarget;
		this.project = project;
		this.setBuildOutputContainer(outputFolder);
		// The ".air" and ".airi" extensions are always auto-excluded, so earlier package outputs
		// in the output folder are never packed again.
		this.autoExcludeExtensions = new HashSet<String>(2);
		this.autoExcludeExtensions.add("air");
		this.autoExcludeExtensions.add("airi");
	}

	/**
	 * A null set is ignored; extensions are matched without the leading dot, as getFileExtension
	 * returns them.
	 */
	public void addAutoExcludeExtensions(Set<String> extensions) {
		if (extensions != null)
			this.autoExcludeExtensions.addAll(extensions);
	}
	
	/**
	 * The SWF and descriptor XML of the chosen application, or of every application when none is
	 * set. With no application files and no chosen application the set is empty.
	 */
	public Set<IFile> getRequiredFiles() throws CoreException {
		Set<IFile> result = new HashSet<IFile>();
		if (this.application == null) {
			// we are packaging the whole project
			for (IFile app : this.project.getApplicationFiles()) {
				IFile appSwf = getApplicationSwf(app, this.isDebug());
				result.add(appSwf);

				// app xml
				IFile appXml = getApplicationXml(app, this.isDebug());
				result.add(appXml);
			}
		} else {
			IFile appSwf = getApplicationSwf(this.application, this.isDebug());
			result.add(appSwf);

			// app xml
			IFile appXml = getApplicationXml(this.application, this.isDebug());
			result.add(appXml);
		}
		
		return result;
	}

	/**
	 * Default exclude list of IResources which can be auto-excluded from packaging.
	 */
	public Set<IResource> getDefaultExcludeList() throws CoreException {
		// Default excludes are the other applications' outputs, files with auto-exclude extensions
		// and everything under META-INF in the output container.
		Set<IResource> result = new HashSet<IResource>();
		
		if (this.application != null) {
			// exclude the swfs and xmls of all other applications
			IFile[] apps = this.project.getApplicationFiles();
			for (int i = 0; i < apps.length; i++) {
				if (!apps[i].equals(this.application)) {
					result.add(getApplicationSwf(apps[i], isDebug()));
					result.add(getApplicationXml(apps[i], isDebug()));
				}
			}
		}
		
		// recurse the outputContainer.
		scanContainerDefaultExcludes(this.outputContainer, result);
		
		// what is in 'result' might conflict with getRequiredFiles().
		// In this case, we should remove the conflict from 'result'
		// so it does not get auto-excluded (and no longer available to package)
		boolean removed = result.removeAll(getRequiredFiles());
		// Only checked with assertions enabled; the removal above still runs either way, so
		// required files are never returned as excluded.
		assert (!removed);
		
		return result;
	}
	
	/**
	 * Walks folders depth first. Resources that are neither files nor folders are skipped.
	 */
	private void scanContainerDefaultExcludes(IContainer container, Set<IResource> excludeList) throws CoreException {
		for (IResource resource : container.members()) {
			
			switch (resource.getType()) {
			case IResource.FILE:
				{
					IPath resourceFullPath = resource.getLocation();
					
					String fileExtension = resource.getFileExtension();
					if (fileExtension != null && this.autoExcludeExtensions.contains(fileExtension)) {
						excludeList.add(resource);
					} else {
						// exclude all files under the META-INF folder
						IFolder metaInf = getMetaInf();
						if (metaInf.getLocation().isPrefixOf(resourceFullPath)) {
							excludeList.add(resource);
						}
					}
				}
				break;
			
			case IResource.FOLDER:
				scanContainerDefaultExcludes((IContainer)resource, excludeList);
				break;
			}

		}
	}

	
	/**
	 * The full exclude list comprises the default exclude list plus the exclude list defined by the user.
	 */
	public Set<IResource> getExcludeList() throws CoreException {
		// User entries are added after the default list and are already free of required files, so
		// the union never holds a required file.
		Set<IResource> result = getDefaultExcludeList();
		
		result.addAll(getUserExcludeList(this.buildTarget));
		
		return result;
	}

	public Set<IResource> getUserExcludeList(String buildTarget) throws CoreException
	{
		// Returns an empty set when the build target has no settings. Paths that do not resolve
		// inside the output container are dropped.
		IActionScriptProjectSettings settings = project.getProjectSettings();
		IApolloBuildTargetSettings buildTargetSettings = (IApolloBuildTargetSettings)settings.getBuildTargetSettings(buildTarget);
		
		if (buildTargetSettings != null)
		{
			IPath[] airExcludePaths = buildTargetSettings.getAirExcludePaths();
			Set<IResource> result = new HashSet<IResource>(airExcludePaths.length);
			
			for (IPath path : airExcludePaths)
			{
				IResource resource = this.outputContainer.findMember(path);
				if (resource != null)
					result.add(resource);
			}			
			
			// remove from result anything that overlaps with getRequiredFiles()
			// user can't exclude the required files such as the app SWF
			result.removeAll(getRequiredFiles());
			return result;
		}
	
		return new HashSet<IResource>();
	}
	
	public IFile getApplicationSwf(IFile app, boolean debug) {
		
		// The debug SWF comes from the project; the release SWF is named after the application,
		// for example Main.mxml gives Main.swf in the output container.
		if (debug) {
			return project.getOutputDebugSWFFile(app);
		
		} else {
			String appName = ProjectUtil.trimApplicationExtension(app);
			return this.outputContainer == null ? null : this.outputContainer.getFile(new Path(appName + ".swf"));
		}
	}
	
	/**
	 * You can pass any file and it will return the launch application XML based
	 * on matching .mxml 
	 */
	public IFile getApplicationXml(IFile app, boolean debug) {
		// The mode follows this object's isDebug, not the debug argument.
		LaunchMode launchMode = this.isDebug() ? LaunchMode.DEBUG : LaunchMode.RUN;
		return this.project.getLaunchApplicationXml(launchMode, project.makeSourceRelativePath(app), outputContainer);
	}
	
	public IFolder getMetaInf() {
		return this.outputContainer == null ? null : this.outputContainer.getFolder(new Path("META-INF"));
	}

	public boolean isDebug() {
		return this.isDebug;
	}

	public void setBuildOutputContainer(IContainer outputFolder) {
		this.outputContainer = outputFolder;
		
		// Must run before the null fallback below: only an unset folder or the build target's own
		// output container counts as debug.
		this.isDebug = (this.outputContainer == null || this.outputContainer.equals(project.getOutputContainer(this.buildTarget)));		
		
		if (this.outputContainer == null)
			this.outputContainer = this.project.getOutputContainer();
	}
	
	public void setApplication(IFile application) {
		this.application = application;
	}
	
}
