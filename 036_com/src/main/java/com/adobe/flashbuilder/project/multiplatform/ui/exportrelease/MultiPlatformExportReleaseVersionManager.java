/*
 * Exports release packages for a multi-platform project, either as one AIR file, one AIRI file per
 * platform, or one native platform package per platform through each platform's export-release
 * handler, with optional device deployment. init turns the comma-separated "platform" attribute
 * into the list of platforms to export and checks each against the project's targeted platforms;
 * doExport then walks that list. Per-platform deploy flags are cleared by init (for non-AIR types
 * with attributes) and after every doExport, so setDeployApplication must be called between the
 * two. Deployment failures do not stop the export; they are merged into one summary status
 * returned at the end.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.exportrelease;

import com.adobe.flashbuilder.project.multiplatform.ui.MultiPlatformProjectUI;
import com.adobe.flexbuilder.exportimport.releaseversion.ExportReleaseVersionManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings.IPackageType;
import com.adobe.flexbuilder.project.air.export.CertificateManager;
import com.adobe.flexbuilder.project.air.export.IAIRPackager;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformExportReleaseHandler;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;
import com.adobe.flexide.project.multiplatform.devices.DeviceStatus;
import com.adobe.flexide.project.multiplatform.devices.IDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class MultiPlatformExportReleaseVersionManager extends ExportReleaseVersionManager implements IMultiPlatformExportReleaseVersionManager
{
	/**
	 * Key in the export attribute map whose value lists platform short names, or "*" for all.
	 */
	private final static String ATTR_PLATFORMS = "platform";
	
	/**
	 * Platforms to export; stays null until init or setPlatforms assigns it, and getPlatforms
	 * hides the null as an empty array.
	 */
	private IPlatform[] fPlatforms;
	/**
	 * Maps platform id to whether the package should be deployed after packaging; a missing id
	 * means no deployment.
	 */
	private HashMap<String, Boolean> fPlatformDeploy;
	/**
	 * Export attributes kept from init and handed to each platform handler's init during doExport.
	 */
	private HashMap<String, String>	fAttributeMap;
	
	/* (non-Javadoc)
	 * @see com.adobe.flashbuilder.project.multiplatform.ui.exportrelease.IMultiPlatformExportReleaseVersionManager#getPlatforms()
	 */
	public IPlatform[] getPlatforms()
	{
		// Replacing null with an empty array lets callers such as doExport and preExportCheck loop
		// over zero platforms instead of failing.
		if (fPlatforms == null)
		{
			fPlatforms = new IPlatform[0];
		}
		
		return fPlatforms;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flashbuilder.project.multiplatform.ui.exportrelease.IMultiPlatformExportReleaseVersionManager#setPlatforms(com.adobe.flexide.project.multiplatform.IPlatform[])
	 */
	public void setPlatforms(IPlatform[] platforms)
	{
		assert(platforms != null);
		fPlatforms = platforms;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flashbuilder.project.multiplatform.ui.exportrelease.IMultiPlatformExportReleaseVersionManager#setDeployApplication(java.lang.String, boolean)
	 */
	public void setDeployApplication(String platformId, boolean deployApplication)
	{
		// Created on first use because init and doExport reset it to null.
		if (fPlatformDeploy == null)
		{
			fPlatformDeploy = new HashMap<String, Boolean>();
		}
		fPlatformDeploy.put(platformId, deployApplication);
	}
	
	@Override
	public void init(IActionScriptProject project, IPackageType packageType, HashMap<String, String> attributeMap) throws CoreException
	{
		// Stored before the type checks, so even an AIR export keeps the attributes.
		fAttributeMap = attributeMap;
		
		if (packageType == IApolloBuildTargetSettings.IPackageType.NATIVE) // Not supported for now
		{
			throw MultiPlatformProjectUI.createCoreException(Messages.getString("MultiPlatformExportReleaseBuildVersion.nativeNotSupported"), null);
		}
		
		// AIR exports take the base path and leave fPlatforms unchanged.
		if (packageType == IApolloBuildTargetSettings.IPackageType.AIR)
		{
			super.init(project, packageType, attributeMap);
			return;
		}
		
		// Without attributes the platform list keeps whatever was set before, or resolves to empty
		// through getPlatforms.
		if (attributeMap == null)
		{
			return;
		}
		
		// Assumes the project is multi-platform; any other project type raises ClassCastException
		// here.
		IMultiPlatformActionScriptProject mpProject = (IMultiPlatformActionScriptProject) project;
		IPlatform[] platforms = mpProject.getMultiPlatformProjectSettings().getPlatforms();
		
		// Drops deploy choices from an earlier run so they cannot leak into this export.
		fPlatformDeploy = null;
		
		String platformAttr = attributeMap.get(ATTR_PLATFORMS);
		// An absent or blank value, or "*", selects every platform the project targets, in the
		// project's own order.
		if (platformAttr == null || platformAttr.trim().length() == 0 || platformAttr.trim().equals("*"))
		{
			setPlatforms(platforms);
			return;
		}
		
		// For example "a, b" splits into "a" and " b"; each item is trimmed before lookup.
		String[] items = platformAttr.split(",");
		
		// Validate the requested platforms now
		IPlatform[] platformsToExport = new IPlatform[items.length];
		
		for (int i = 0; i < items.length; i++)
		{
			String item = items[i].trim();	
			// An item that is not a known short name aborts init with a CoreException naming that
			// item.
			IPlatform platform = MultiPlatformManager.getManager().getPlatformByShortName(item);
			
			if (platform == null)
			{
				throw MultiPlatformProjectUI.createCoreException(Messages.format("MultiPlatformExportReleaseBuildVersion.notAValidPlatform",  item), null);
			}
			
			boolean found = false;
			
			// A known platform must also be one the project targets, otherwise init fails naming
			// the project.
			for (IPlatform p : platforms)
			{
				if (platform.equals(p))
				{
					found = true;
					break;
				}
			}
			
			if (!found)
			{
				throw MultiPlatformProjectUI.createCoreException(Messages.format("MultiPlatformExportReleaseBuildVersion.notATargetedPlatform",  item, mpProject.getProjectSettings().getProjectName()), null);
			}
			
			// Order follows the attribute, and a name listed twice yields the platform twice, so
			// it is exported twice.
			platformsToExport[i] = platform;
		}
		
		setPlatforms(platformsToExport);
	}
	
	@Override
	public IStatus doExport(IPackageType packageType, IPath destination, IActionScriptProject project, IFile application, String applicationName, IProgressMonitor progressMonitor)
	{	
		// A single AIR package is built by the base class with no per-platform work.
		if (IPackageType.AIR.equals(packageType))
		{
			return super.doExport(packageType, destination, project, application, applicationName, progressMonitor);
		}
		
		// Else we are exporting per platform
		MultiStatus deploymentStatus = null;

		try
		{
			IMultiPlatformActionScriptProject mpProject = (IMultiPlatformActionScriptProject) project;
			// The descriptor is resolved once and shared by every handler's doPackage and by the
			// deployment app-id lookup.
			IFile appXml = getApplicationXml(getOutputContainer(), applicationName, false);
			
			// One unit per platform plus one per true deploy flag; for example 3 platforms with 2
			// flagged true gives 5, matching the worked calls below.
			int totalWork = getPlatforms().length;
			
			if (IPackageType.PLATFORM == packageType)
			{
				// Only platform packaging collects deployment problems, so this stays null for
				// AIRI exports.
				deploymentStatus = new MultiStatus("com.adobe.flashbuilder.project.multiplatform.ui", IStatus.OK, null, null);
				
				if (fPlatformDeploy != null)
				{
					for (boolean deploy : fPlatformDeploy.values())
					{
						if (deploy)
						{
							totalWork++;
						}
					}
				}
			}
			
			progressMonitor.beginTask(FlexProjectUI.getString("ExportReleaseVersionWizard.exporting"), totalWork);
			
			for (IPlatform platform : getPlatforms())
			{				
				IStatus status = null;
				
				// For AIRI the first failing platform ends the whole export and later platforms
				// are skipped.
				if (IPackageType.AIRI.equals(packageType))
				{
					progressMonitor.subTask(Messages.format("MultiPlatformExportReleaseBuildVersion.packagingProgress.AIRI", platform.getName() ));
					
					status = doExportAIRI(platform, getPackagePath(destination, platform, packageType), mpProject, application, applicationName, progressMonitor);
					
					if (!status.isOK())
					{
						return status;
					}
					
					progressMonitor.worked(1);
				}
				else if (IPackageType.PLATFORM.equals(packageType))
				{
					// Settings for this platform are handed to CertificateManager after packaging,
					// before the status check, so it happens even if packaging failed.
					IApolloBuildTargetSettings buildTargetSettings = (IApolloBuildTargetSettings) mpProject.getProjectSettings().getBuildTargetSettings(platform.getPlatformId());
	
					IMultiPlatformExportReleaseHandler exportReleaseHandler = platform.getExportReleaseHandler();
	
					progressMonitor.subTask(Messages.format("MultiPlatformExportReleaseBuildVersion.packagingProgress", platform.getName() ));
					
					// The handler must be initialized with the export attributes before doPackage
					// and doDeploy.
					exportReleaseHandler.init(mpProject, fAttributeMap);
					
					IPath platformPackagePath = getPackagePath(destination, platform, packageType);
					
					IStatus packageStatus = exportReleaseHandler.doPackage(mpProject, platformPackagePath, application, 
																		   appXml, getOutputContainer().getLocation(), getOutputContainer(), 
																		   progressMonitor);
					
					CertificateManager.getInstance().rememberPassword(buildTargetSettings);			
					
					// A packaging failure returns at once, discarding any deployment problems
					// gathered for earlier platforms.
					if (!packageStatus.isOK())
					{
						return packageStatus;
					}
										
					progressMonitor.worked(1);
					
					// Cancellation is checked again before deployment so a cancelled export does
					// not start deploying.
					if (progressMonitor.isCanceled())
					{
						return org.eclipse.core.runtime.Status.CANCEL_STATUS;
					}
					
					// Do deployment, if ok packaging
					if (fPlatformDeploy != null && Boolean.TRUE.equals(fPlatformDeploy.get(platform.getPlatformId())))
					{
						if (packageStatus != null && packageStatus.isOK())
						{
							progressMonitor.subTask(Messages.format("MultiPlatformExportReleaseBuildVersion.deployingProgress", platform.getName() ));
							// The application id comes from the application descriptor and
							// identifies the app to deploy on devices.
							String appId = ApolloProjectCore.getAppXMLModel(appXml.getLocation()).getAppId();
							packageStatus = exportReleaseHandler.doDeploy(mpProject, platformPackagePath, appId, progressMonitor);
							
							// A failed deployment is recorded rather than returned; a multi-status
							// is flattened with addAll so each device problem becomes its own
							// entry.
							if (deploymentStatus != null && packageStatus != null && !packageStatus.isOK())
							{
								 // Do not fail - deployment is independent of packaging
								 // This is optional so continue with the remaining platforms
								
								if (packageStatus.isMultiStatus())
								{
									deploymentStatus.addAll(packageStatus);
								}
								else
								{
									deploymentStatus.add(packageStatus);
								}
							}
						}
						
						// Counted whether deployment succeeded or not, keeping progress in step
						// with totalWork.
						progressMonitor.worked(1);
					}
				}

				if (progressMonitor.isCanceled())
				{
					return org.eclipse.core.runtime.Status.CANCEL_STATUS;
				}
			}
		}
		catch (CoreException e)
		{
			// Any CoreException from setup, packaging or descriptor reading becomes an ERROR
			// status carrying its message.
			return new Status(IStatus.ERROR, "com.adobe.flashbuilder.project.multiplatform.ui", e.getLocalizedMessage());
		}
		finally
		{
			// Runs on every exit, including early returns, so deploy flags never carry over and
			// the monitor is always finished.
			fPlatformDeploy = null;
			progressMonitor.done();
		}

		// Loop through messages and send to user
		if (deploymentStatus != null)
		{
			// A summary is only built when at least one deployment problem was recorded.
			IStatus[] statusList = deploymentStatus.getChildren();
			
			if (statusList != null && statusList.length > 0)
			{
				// Starts at INFO and is raised to WARNING when any child is a warning or error, so
				// a deployment error is reported only as a warning since packages were built.
				int severity = IStatus.INFO;
				String problemMessage = "";
				IPlatform linkPlatform = null;
				// Tracks the most severe device status; its platform picks the help link, which
				// stays null when no device status is present.
				int linkSeverity = 0;
				
				for (IStatus childStatus : statusList)
				{
					String problem = childStatus.getMessage();
					
					if (childStatus instanceof DeviceStatus)
					{
						IDevice device = ((DeviceStatus) childStatus).getDevice();
						if (device != null)
						{
							IPlatform platform = device.getPlatform();
							// Device problems are reworded to include the device id and platform
							// name.
							problem = Messages.format("MultiPlatformExportReleaseBuildVersion.deploymentDeviceWarning", device.getID(), platform != null ? platform.getName() : "", problem);
							
							if (childStatus.getSeverity() > linkSeverity)
							{
								// For the link we want the highest severity
								// so get platform
								
								linkSeverity = childStatus.getSeverity();
								linkPlatform = platform;
							}
						}
					}

					// Each message is followed by an HTML line break, so three problems produce
					// three break-terminated lines.
					problemMessage += problem + "<br />";
					
					if (childStatus.getSeverity() == IStatus.WARNING || childStatus.getSeverity() == IStatus.ERROR)
					{
						severity = IStatus.WARNING;
						
					}
				}
				
				// The help link is looked up for the most severe device's platform, or null when
				// none was found.
				return new Status(severity, "com.adobe.flashbuilder.project.multiplatform.ui", Messages.format("MultiPlatformExportReleaseBuildVersion.deploymentFailed", problemMessage, 
						MultiPlatformManager.getManager().getPlatformSpecificHelpURL(linkPlatform, "fb_device_help", (IMultiPlatformActionScriptProject) project) ));
			}			
		}
		
		return org.eclipse.core.runtime.Status.OK_STATUS;
	}
	
	/**
	 * Builds one AIRI file for a platform from that platform's packaging file set and returns OK
	 * or an ERROR status with the packager's errors.
	 */
	private IStatus doExportAIRI(IPlatform platform, IPath destination, IMultiPlatformActionScriptProject mpProject, IFile application, String applicationName, IProgressMonitor progressMonitor )
    {
    	try 
		{
    		IAIRPackager airWriter = (IAIRPackager) getAIRFileCreator(mpProject, 
    				getAIRPackager(IApolloBuildTargetSettings.IPackageType.AIRI));
    		
    		IFile[] filesToPackage = mpProject.getFilesForPackaging(platform.getPlatformId(), 
    				application.getLocation(), getOutputContainer());
    		
    		airWriter.init(destination, filesToPackage, getApplicationXml(getOutputContainer(),
					applicationName, false), getOutputContainer().getLocation(), mpProject);
		
    		airWriter.setAIRI(true);
    		airWriter.setProgressMonitor(progressMonitor);
    		
    		ArrayList<String> errors = null;
			
			try
			{
				// create reports problems as a list; an exception thrown instead is turned into
				// one more list entry.
				errors = airWriter.create();
			}
			catch (Exception exception) 
			{
				if (errors == null)
				{
					errors = new ArrayList<String>();
				}
				
				errors.add(exception.toString());
			}
			
			if (errors != null && errors.size() > 0)
			{
				String err = "";
				
				// Errors are joined with newlines and no trailing newline, so "x" and "y" become
				// "x\ny", appended right after the error message.
				for (Iterator<String> iterator = errors.iterator(); iterator.hasNext();)
        		{
	                err += iterator.next();
	                
	                if (iterator.hasNext())
	                {
	                	err += "\n";
	                }
                } 	 	
				
				return new Status(IStatus.ERROR, "com.adobe.flashbuilder.project.multiplatform.ui", Messages.format("MultiPlatformExportReleaseBuildVersion.ErrorText", destination.lastSegment()) + err);
			}
		}
    	catch (NoClassDefFoundError ex)
    	{
    		GlobalLog.log(ex.getLocalizedMessage(), ex);
    		return new Status(IStatus.ERROR, "com.adobe.flashbuilder.project.multiplatform.ui", Messages.format("MultiPlatformExportReleaseBuildVersion.ErrorText", destination.lastSegment()) + " " + ex.getLocalizedMessage());
    	}
    	catch (CoreException e)
		{
    		GlobalLog.log(e.getLocalizedMessage(), e);
			return new Status(IStatus.ERROR, "com.adobe.flashbuilder.project.multiplatform.ui", Messages.format("MultiPlatformExportReleaseBuildVersion.ErrorText", destination.lastSegment()) + " " + e.getLocalizedMessage());
		} 
    	
    	return org.eclipse.core.runtime.Status.OK_STATUS;
    }
	
	/* (non-Javadoc)
	 * @see com.adobe.flashbuilder.project.multiplatform.ui.exportrelease.IMultiPlatformExportReleaseVersionManager#getPackagePath(org.eclipse.core.runtime.IPath, com.adobe.flexide.project.multiplatform.IPlatform, com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings.IPackageType)
	 */
	public IPath getPackagePath(IPath destination, IPlatform platform, IPackageType type)
	{
		// For AIRI a lowercase platform suffix is added: "/out/App.airi" or "/out/App" with short
		// name "X" both become "/out/App-x.airi".
		if (type == IApolloBuildTargetSettings.IPackageType.AIRI)
		{
			String filename = destination.lastSegment();
			
			if (destination.getFileExtension() != null && destination.getFileExtension().equalsIgnoreCase("airi"))
			{
				filename = destination.removeFileExtension().lastSegment();
			}

			filename = filename.concat("-" + platform.getShortName().toLowerCase() );
			
			return destination.removeLastSegments(1).append(filename).addFileExtension("airi");
		}
		
		if (type == IApolloBuildTargetSettings.IPackageType.PLATFORM)
		{
			// The platform's package extension is added unless already present, compared ignoring
			// case, so "/out/App.air" gains a second extension.
			if (destination.getFileExtension() != null && destination.getFileExtension().equalsIgnoreCase(platform.getPackageExtension()))
			{
				return destination;
			}
			
			return destination.addFileExtension(platform.getPackageExtension());
		}
		
		// For AIR the platform is never read, which lets preExportCheck pass null; any other
		// extension is replaced, so "App.zip" becomes "App.air".
		if (type == IApolloBuildTargetSettings.IPackageType.AIR)
		{
			if (destination.getFileExtension() == null)
			{
				return destination.addFileExtension("air");
			}
			
			if (!destination.getFileExtension().equalsIgnoreCase("air"))
			{
				return destination.removeFileExtension().addFileExtension("air");
			}
			
			return destination;
		}
		
		// Any other package type has no path, and callers skip the null.
		return null;
	}
}
