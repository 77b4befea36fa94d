/*
 * Exports a release build of an ActionScript or Flex project and packages the result. `init`
 * resolves the signing certificate, timestamp flag and password, first from the project's
 * "default" build target settings and then from an optional attribute map, and checks the
 * password. `doBuild` sets or removes `viewSourceURL` on the UI thread, then runs inside a
 * workspace operation: release compile, AIR descriptor generation, copying of `gateway.php` and
 * `.ini` files, and optional source publishing. `doExport` packages the built output through an
 * SDK-supplied packager. `doBuild` fills `currentAirProject`, `currentOutputContainer` and
 * `airXMLBuilderErrors`, which the builder callbacks, `doExport` and `initPackager` read, so
 * `init` and `doBuild` must run before `doExport`.
 */
package com.adobe.flexbuilder.exportimport.releaseversion;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.exportimport.ExportImportPlugin;
import com.adobe.flexbuilder.exportimport.releaseversion.sourcepub.SourcePublishManager;
import com.adobe.flexbuilder.exportimport.releaseversion.sourcepub.SourcePublishSet;
import com.adobe.flexbuilder.exportimport.releaseversion.ui.FlexTaskbarSubProgressMonitor;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.ANE.ANEPackageHandler;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IANEPackageHandler;
import com.adobe.flexbuilder.project.air.IApolloActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings.IPackageType;
import com.adobe.flexbuilder.project.air.build.ApolloXMLBuilder;
import com.adobe.flexbuilder.project.air.build.IApolloXMLBuilderContext2;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHandler;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHelper;
import com.adobe.flexbuilder.project.air.export.CertificateManager;
import com.adobe.flexbuilder.project.air.export.IAIRCaptiveRuntimeBundlePackager;
import com.adobe.flexbuilder.project.air.export.IAIRNativeInstallerPackager;
import com.adobe.flexbuilder.project.air.export.IAIRNativeInstallerWithNativeExtensionPackager;
import com.adobe.flexbuilder.project.air.export.IAIRPackager;
import com.adobe.flexbuilder.project.air.export.IPackager;
import com.adobe.flexbuilder.project.compiler.ReleaseProjectBuilder;
import com.adobe.flexbuilder.project.internal.FlexLibraryProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.FlexSDKFeature;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.ANE.ANEValidator;
import com.adobe.flexbuilder.project.ui.utils.ANE.ANEpathControl;
import com.adobe.flexbuilder.util.FileCopy;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;

/**
 * Serves as its own descriptor-builder context: the `ApolloXMLBuilder` created in `doBuild` calls
 * back into `getApolloProject`, `getOutputContainer`, `getOutputReleaseSWFFile`, `logError` and
 * `logWarning` on this instance.
 */
public class ExportReleaseVersionManager implements IApolloXMLBuilderContext2, IExportReleaseVersionManager 
{
	public ExportReleaseVersionManager()
	{
		
	}

	/**
	 * Status code carried by every status that `createSourcePublishStatus` builds.
	 */
	private static final int PUBLISH_SOURCE_ERROR_CODE = 44;

	
	/**
	 * Progress units for one export. The compile sub-monitor gets 30 - 6 - 2 = 22 units,
	 * descriptor generation gets 2, and source publishing gets 6.
	 */
	private static final int TOTAL_EXPORT_WORK = 30;
	private static final int PUBLISH_SOURCE_WORK = 6;
	private static final int AIR_BUILDER_WORK = 2;

	/**
	 * Name of the property read, set or removed on the root tag of the application's MXML model.
	 */
	private static final String PROP_VIEW_SOURCE_URL = "viewSourceURL";
	
	/**
	 * Assigned in `doBuild` only when the project is an `IApolloActionScriptProject`, so it stays
	 * null for other projects.
	 */
	private IApolloActionScriptProject currentAirProject = null;
	/**
	 * Taken from the release builder after compiling; `getOutputContainer`, `doExport` and
	 * `initPackager` all resolve files against it.
	 */
	private IContainer currentOutputContainer = null;
	/**
	 * Replaced by a new `MultiStatus` before each descriptor build; `logError` and `logWarning`
	 * add to it, so they need `doBuild`'s AIR step to have created it first.
	 */
	private MultiStatus airXMLBuilderErrors;

	
	/**
	 * Resolved certificate path set by `init`; null means no certificate, which `init` rejects for
	 * signed package types.
	 */
	protected IPath fCertificate;
	
	/**
	 * Whether packaging asks for a timestamp; `init` resets it to true before reading settings or
	 * the map.
	 */
	protected boolean fTimestamp;	

	/**
	 * Keys looked up in the attribute map passed to `init`.
	 */
	private static final String ATTR_CERTIFICATE = "certificate"; //$NON-NLS-1$
	private static final String ATTR_TIMESTAMP = "timestamp"; //$NON-NLS-1$
	private static final String ATTR_PASSWORD = "password"; //$NON-NLS-1$

	/**
	 * Reads the project settings first, then lets the attribute map override them, then validates.
	 * Example: NATIVE with a map holding certificate and password resolves the path, stores the
	 * password and validates it. AIRI with no certificate passes without any check. PLATFORM with
	 * a map always throws.
	 */
	public void init(IActionScriptProject project, IPackageType packageType, HashMap<String, String> attributeMap) throws CoreException
	{
		this.fCertificate = null;
		this.fTimestamp = true;
		
		if (project != null && project instanceof IAIRBasedProject)
		{
			IAIRBasedProject airProj = (IAIRBasedProject) project;
			// Signing values come from the "default" build target; when that is missing, the map
			// must supply them or the method throws.
			IApolloBuildTargetSettings airSettings = (IApolloBuildTargetSettings) airProj.getProjectSettings().getCurrentBuildTargetSettings("default"); 
			if(airSettings != null)
			{
				this.fTimestamp = airSettings.getTimestamp();
				this.fCertificate = CertificateManager.resolvePath(airSettings.getCertificatePath(), project);
			}
			else if(attributeMap == null)
			{
				// Reached only for AIR-based projects with no "default" settings and no attribute
				// map to fall back on.
				throw ExportImportPlugin.createCoreException(com.adobe.flexbuilder.exportimport.releaseversion.ui.Messages
						.format("ExportReleaseVersionWizard.SaveSettings.BuiltTargetNotFoundError", "default"), null);
			}
		}
		// Map values override anything read from the settings above.
		if(attributeMap != null)
		{
			if( packageType == IApolloBuildTargetSettings.IPackageType.PLATFORM)
			{
				throw ExportImportPlugin.createCoreException(Messages.format("ExportReleaseVersion.packageTypeNotSupported", packageType.toString().toLowerCase()), null); //$NON-NLS-1$
			}
			if( packageType == IApolloBuildTargetSettings.IPackageType.AIR || 
			    packageType == IApolloBuildTargetSettings.IPackageType.NATIVE ||
			    packageType == IApolloBuildTargetSettings.IPackageType.CAPTIVE_RUNTIME_BUNDLE)
			{
				if (attributeMap.containsKey(ATTR_CERTIFICATE)) 
				{
					// Without this key, the certificate from project settings is kept, and the
					// password key below is still required for it.
					this.fCertificate = CertificateManager.getCertificatePath(attributeMap.get(ATTR_CERTIFICATE));
				}				
				// Once a certificate is known from either source, a map-driven export must carry
				// the password key, or the else branch throws.
				if (this.fCertificate != null)
				{
					this.fCertificate = CertificateManager.resolvePath(this.fCertificate, project);
					if (attributeMap.containsKey(ATTR_TIMESTAMP)) 
					{
						this.fTimestamp = Boolean.parseBoolean(attributeMap.get(ATTR_TIMESTAMP));
					}
					if(attributeMap.containsKey(ATTR_PASSWORD))
					{
						CertificateManager.getInstance().setCertificatePassword(this.fCertificate, attributeMap.get(ATTR_PASSWORD), false);
					}
					else
					{
						throw ExportImportPlugin.createCoreException(Messages.format("ExportReleaseVersion.noPassword", fCertificate.toOSString()), null);	 //$NON-NLS-1$
					}
					
				}
			}
		}
		// Signed package types need a certificate and a matching password; AIRI packages skip this
		// check.
		if( packageType == IApolloBuildTargetSettings.IPackageType.AIR || 
		    packageType == IApolloBuildTargetSettings.IPackageType.NATIVE ||
		    packageType == IApolloBuildTargetSettings.IPackageType.CAPTIVE_RUNTIME_BUNDLE)
		{
			if (fCertificate == null) {
				throw ExportImportPlugin.createCoreException(Messages.getString("ExportReleaseVersion.certificateRequired"), null); //$NON-NLS-1$
			}
			
			try 
			{
				// Checks the certificate file against the password that `CertificateManager` now
				// holds for that path.
				if (!CertificateManager.validatePassword(fCertificate.toFile(), CertificateManager.getInstance().getCertificatePassword(fCertificate))) {
					
					throw ExportImportPlugin.createCoreException(Messages.format("ExportReleaseVersion.invalidPassword", fCertificate.toOSString()), null); //$NON-NLS-1$
				}
			}  
			catch (GeneralSecurityException e) {
				// Security and I/O failures are logged and reported with the same message, keeping
				// the original exception as the cause.
				GlobalLog.log(null,e);
				throw ExportImportPlugin.createCoreException(Messages.getString("ExportReleaseVersion.errorValidatingPassword"), e); //$NON-NLS-1$
			}
			catch (IOException e) {
				GlobalLog.log(null,e);
				throw ExportImportPlugin.createCoreException(Messages.getString("ExportReleaseVersion.errorValidatingPassword"), e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Returns the build status, which is OK, an error or warning status, or CANCEL. A failure to
	 * edit `viewSourceURL` stops the export before compiling and comes back as a source-publish
	 * error.
	 */
	public IStatus doBuild(
			final IRunnableContext context,
			final IActionScriptProject asProject, 
			final IFile[] applications, 
			final IPath outputFolder, 
			final String locales, 
			final boolean publishSource, 
			final IFile publishSourceApp, 
			final IPath publishSourceOutputFolder, 
			final boolean overwritePublishSourceURL,
			final SourcePublishSet publishSet,
			final String advancedTelemetryPassword)
	{
		// One-element array so the anonymous `Runnable` and `WorkspaceModifyOperation` can replace
		// the result that this method returns.
		final IStatus[] result = new IStatus[] { Status.OK_STATUS };
		
		if (PlatformUI.isWorkbenchRunning())
		{
			IWorkbench workbench = PlatformUI.getWorkbench();
			IEditorPart[] dirtyEditors = workbench.getActiveWorkbenchWindow().getActivePage().getDirtyEditors();
			// Callers are expected to have saved all editors; this is only checked when Java
			// assertions are enabled.
			assert (dirtyEditors.length == 0);
		}
		
		final IPath appPath;
		// Library projects have no application, so `appPath` stays null and `doSetViewSourceURL`
		// leaves everything unchanged.
		if (asProject instanceof FlexLibraryProject)
		{
			appPath = null;
		}
		else
		{
			// use the publishSourceApp file as the main source app when one is given
			final IFile app = (publishSourceApp == null) ? asProject.getMainApplication() : publishSourceApp;
			// Source-relative path of the published app, or of the main application when none is
			// given.
			appPath = asProject.makeSourceRelativePath(app);
		}
		
		try
		{
			// Run on the UI thread if the workbench is running,
			// otherwise run locally
			final Exception[] thrownException = new Exception[1];
			// The model edit runs in a `Runnable` so it can run on the display thread; any
			// exception is stored in `thrownException` rather than lost inside `run`.
			Runnable r = new Runnable()
			{
				public void run()
				{
					try
					{
						doSetViewSourceURL(asProject, appPath, publishSourceOutputFolder,
								publishSource, overwritePublishSourceURL);
					}
					catch (Exception e)
					{
						thrownException[0] = e;
					}
				}
			};
			Display display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : null;
			if (display != null)
			{
				// `syncExec` blocks until the runnable finishes, so `thrownException` is filled
				// before the check below reads it.
				display.syncExec(r);
			}
			else
			{
				// this case occurs for testing
				r.run();
			}
			// Rethrowing sends every model-edit failure to the single catch below, which turns it
			// into a source-publish error status.
			if (thrownException[0] != null)
			{
				throw thrownException[0];
			}
		}
		catch (Exception e)
		{
			return createSourcePublishStatus(e);
		}			
		
		// run the rest off the UI thread
		final ReleaseProjectBuilder builder = new ReleaseProjectBuilder(asProject);
		// The remaining steps change workspace resources, so they run as one workspace operation.
		final WorkspaceModifyOperation op = new WorkspaceModifyOperation()
		{
			protected void execute(IProgressMonitor monitor) throws CoreException
			{
				try
				{
					monitor.beginTask(FlexProjectUI.getString("ExportReleaseVersionWizard.exporting"), TOTAL_EXPORT_WORK);
					// Compiling gets 22 of the 30 units, reported through a taskbar-aware
					// sub-monitor.
					final SubProgressMonitor compileMonitor = FlexTaskbarSubProgressMonitor.createSubProgressMonitor(monitor,
							TOTAL_EXPORT_WORK-PUBLISH_SOURCE_WORK-AIR_BUILDER_WORK, 4);
							
					// Replaces the initial OK status; the code below casts it to `MultiStatus` to
					// append descriptor and publish errors.
					result[0] = builder.doReleaseBuild(applications, locales, outputFolder, advancedTelemetryPassword, compileMonitor);
					// Must be set before `airBuilder.build`, which resolves output files through
					// `getOutputContainer`.
					currentOutputContainer = builder.getOutputContainer();
					
					if (monitor.isCanceled())
					{
						return;
					}

					// Build the air application XML if project is an air project.
					if (asProject instanceof IApolloActionScriptProject)
					{
						// Applications whose files no longer exist are left out of descriptor
						// generation.
						final List<IPath> appPaths = new ArrayList<IPath>(applications.length);
						currentAirProject = (IApolloActionScriptProject)asProject; 
						
						for(int i = 0; i < applications.length; i++)
						{
							if (applications[i].exists())
							{
								final IPath srcRelativePath = currentAirProject.makeSourceRelativePath(applications[i]);
								appPaths.add(srcRelativePath);
							}
						}
						
						// New error collector for this build; the builder's `logError` and
						// `logWarning` callbacks add to it, and it is merged into the result
						// afterwards.
						airXMLBuilderErrors = new MultiStatus(FlexProjectCore.getDefault().getBundle().getSymbolicName(),
								43, "", null);
						// Passes this manager as the builder context so the callbacks see
						// `currentAirProject` and `currentOutputContainer`.
						final ApolloXMLBuilder airBuilder = new ApolloXMLBuilder(
								ExportReleaseVersionManager.this);
						airBuilder.build(appPaths.toArray(new IPath[0]), new SubProgressMonitor(
								monitor, AIR_BUILDER_WORK, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
						((MultiStatus)result[0]).addAll(airXMLBuilderErrors);
					}

					if (monitor.isCanceled())
					{
						return;
					}

					// Copies gateway.php and .ini files from the project output folder
					// into the release output folder.
					final IPath absoluteOutputFolder = asProject.getOutputContainer().getLocation();
					// Copies files from the project's normal output folder into the release output
					// folder. The filter accepts `gateway.php` in any letter case, or names ending
					// in lowercase `.ini`, so `config.ini` is copied and `Config.INI` is not.
					FileCopy fc = new FileCopy(absoluteOutputFolder, builder.getOutputContainer().getLocation(), null, new FileFilter()
					{
						public boolean accept(File pathname)
						{
							String fileName = pathname.getName();
							if (fileName.equalsIgnoreCase("gateway.php")	
								|| fileName.endsWith(".ini"))
							{
								return true;
							}
							return false;
						}
					});
					
					fc.run();

					if (monitor.isCanceled())
					{
						return;
					}
					
					// publish the source view
					if (publishSource && (result[0].isOK() || result[0].getSeverity() == IStatus.WARNING)) {
						try
						{
							// Uses the same fallback to the main application as the `appPath`
							// computed before the build.
							doPublishSource(asProject, builder.getOutputContainer(), publishSourceOutputFolder, publishSourceApp == null ? asProject.getMainApplication() : publishSourceApp, publishSet, 
									new SubProgressMonitor(monitor,	PUBLISH_SOURCE_WORK, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
						}
						catch (Exception e)
						{
							// Publish failures are logged and added to the result, so the export
							// still reports its other outcomes.
							GlobalLog.log(null, e);
							// result is a MultiStatus at this point
							((MultiStatus)result[0]).add(createSourcePublishStatus(e));
						}
					}

					
				}
				finally
				{
					// A cancel at any point replaces the partial result with CANCEL; `done` is
					// only called when not canceled.
					if (monitor.isCanceled()) {
						result[0] = Status.CANCEL_STATUS;
					}
					else {
						monitor.done();
					}
				}
			}
		};
		
		// run the build inside the given runnable context
		try {
			
			if(context != null) {
				// Runs the operation forked and cancelable within the caller's context, such as a
				// wizard dialog.
				context.run(true, true, op);
			}
			else 
			{
				// Without a context the operation runs on this thread with a monitor that is never
				// canceled.
				op.run(new NullProgressMonitor());
			}
				
		}
		catch (InterruptedException e) {
			// Interruption is reported as a cancel, not an error.
			result[0] = Status.CANCEL_STATUS;
		} 
		catch (InvocationTargetException e) {
			GlobalLog.log("ExportReleaseVersionWizard: internal error occurred", e); //$NON-NLS-1$
			// Any exception thrown inside the operation ends up here as one generic error status;
			// the details are only logged.
			result[0] = createStatus(FlexProjectUI.getString("ExportReleaseVersionWizard.error.errorsBuildingRelease"), IStatus.ERROR);  //$NON-NLS-1$
		}
		
		return result[0];
	}

	/**
	 * Publish the source view for the selected output in both the build target output folder and the release output folder.
	 * 
	 * @param asProject The project.
	 * @param outputContainer The release output container.
	 * @param publishSourceOutputFolder The folder, relative to the output folders, where the source view will be published.
	 * @param publishSourceApp The IFile handle for the application to publish.
	 * @param publishSet The set of files to include when publishing the source view.
	 * @param monitor The progress monitor for tracking the progress of the publish operation.
	 */
	public void doPublishSource(IActionScriptProject asProject, IContainer outputContainer, IPath publishSourceOutputFolder, 
									IFile publishSourceApp, SourcePublishSet publishSet, IProgressMonitor monitor) throws Exception
	{
		// Library projects publish with a null application path, matching the choice made in
		// `doBuild`.
		final IPath appPath;
		if (asProject instanceof FlexLibraryProject)
		{
			appPath = null;
		}
		else
		{
			appPath = asProject.makeSourceRelativePath(publishSourceApp);
		}

		// deploy sources for the currently selected target to the release output folder
		SourcePublishManager.getInstance().publishSourceView(asProject, publishSet, appPath,
				outputContainer.getProjectRelativePath().append(publishSourceOutputFolder), true, monitor);
		
		// Checked between the two publishes so a cancel skips the second copy.
		if (monitor.isCanceled())
		{
			return;
		}
		
		// deploy sources for the currently selected target to build target's output folder
		final IPath path = asProject.getProjectSettings().getOutputFolder().append(publishSourceOutputFolder);
		SourcePublishManager.getInstance().publishSourceView(asProject, publishSet, appPath, path, true, monitor);
	}

	/**
	 * Set or remove the viewSourceURL property on the application's root tag
	 * and save the model if it was changed.
	 */
	private void doSetViewSourceURL(IActionScriptProject asProject, IPath appPath, IPath publishSourceOutputFolder,
			boolean set, boolean overwriteExistingValue) throws Exception
	{
		// Only non-library Flex projects whose app is not an `.as` file are edited; in every other
		// case the method changes nothing.
		if(     appPath != null && 
			    asProject instanceof IFlexProject && 
			    !appPath.getFileExtension().equalsIgnoreCase("as"))
		{
			boolean edited = false;
	
			// we need code model access to look up the application class
			IStatus result = CMLoadServiceProvider.getLoadService().loadProject(asProject.getProject());
			if (!result.isOK())
			{
				GlobalLog.log(null, result.getException());
			}
			
			// The application path is resolved against the main source container; a missing file
			// raises `FileNotFoundException`, which `doBuild` reports as a publish error.
			final IFile appFile = (IFile)asProject.getMainSourceContainer().findMember(appPath);
			if (appFile == null || !appFile.exists())
			{
				throw new FileNotFoundException(FlexProjectUI.formatString("PublishDialog.AppFileNotFound", new Object[] {appPath.toOSString()}));
			}
			// Shared model for the file; when an editor has it open, edits go into that editor's
			// document.
			final IMXMLModel model = DesignModelManager.getSharedMXMLModel(appFile);
			
			// if the diskModel is not dirty at this stage we will save the diskmodel at the end
			boolean wasDirty = false;
			// Records whether the open editor already had unsaved changes; if so, the edit is left
			// in the editor and not saved at the end.
			if (DesignModelPlugin.isEditorModel(model))
			{
				IDocument doc = model.getTextProvider().getDocument();
				if (doc instanceof IFlexDocument)
				{
					if (((IFlexDocument)doc).isDirty())
					{
						// disk model was already dirty
						wasDirty = true;
					}
				}
			}
			
			final IComponentInstance root = (IComponentInstance)model.getRoot();
			// Only roots whose class extends the mx or spark Application are edited.
			if(isApplication(root))
			{
				final IProperty prop = root.getProperty(PROP_VIEW_SOURCE_URL);
				String oldValue = null;
				if (prop != null)
				{
					Object v = prop.getValue();
					if (v instanceof String)
					{
						oldValue = (String)v;
					}
				}
				
				// With `set`, an existing value is kept unless overwriting is allowed.
				if (set)
				{
					if (oldValue == null || overwriteExistingValue) {
					
						// Example: a publish folder of `srcview` gives the URL
						// `srcview/index.html`.
						IPath outputPath = publishSourceOutputFolder;
						outputPath = outputPath.append("index.html");
						final String newValue = outputPath.toString();
						
						// An unchanged value marks nothing as edited, so no save happens.
						if(!newValue.equals(oldValue))
						{
							root.setProperty(PROP_VIEW_SOURCE_URL, newValue);
							edited = true;
						}
					}
				}
				else if (prop != null)
				{
					// remove the property
					prop.remove();
					// When not publishing, an existing property is removed whatever the overwrite
					// flag says.
					edited = true;
				}
			}
			
			// Saves only this method's own edit, and only when the editor held no earlier unsaved
			// changes.
			if (edited && !wasDirty)
			{
				// the disk model was edited without making the editor dirty,
				// so write it out here
				DesignModelManager.saveDiskModel(model);
				
				// saving the model above can leave the associated editors marked dirty,
				// so save all editors of the project as well
				if (PlatformUI.isWorkbenchRunning ())
				{
					// Saves every editor of the project without prompting the user.
					IResource[] resourceRoots = new IResource[] {asProject.getProject()};
					IDE.saveAllEditors(resourceRoots, false);
				}
			}
		}
	}
	
	/**
	 * Answer whether the specified root element is instance of mx.core.Application
	 * or spark.components.Application
	 */
	private static boolean isApplication(IComponentInstance root)
	{
		// Code model lookups run while holding the `CMFactory` lock.
		synchronized(CMFactory.getLockObject())
		{
			IClassDefinition tagClass = root.getCodeModelClass();
			ICompilerProject compilerProject = CodeModelSupport.findCompilerProjectForDefinition(tagClass);

			// A root with no resolvable class is never treated as an application.
			return (tagClass == null) ? false : (tagClass.isInstanceOf("mx.core.Application", compilerProject) 
											  || tagClass.isInstanceOf("spark.components.Application", compilerProject));  
			
		}
	}

	/**
	 * Builder callback; null unless `doBuild` handled an AIR project.
	 */
	public IApolloActionScriptProject getApolloProject() {
		return currentAirProject;
	}

	public IContainer getOutputContainer() {
		return currentOutputContainer;
	}

	/**
	 * Returns null for every file.
	 */
	public IFile getOutputDebugSWFFile(IFile targetFile) {
		return null;
	}

	/**
	 * Maps the file's source-relative path to its release SWF path inside the output container;
	 * `currentAirProject` and `currentOutputContainer` must both be set, as `doBuild` does for AIR
	 * projects.
	 */
	public IFile getOutputReleaseSWFFile(IFile targetFile) {
	    final IFile outputFile = this.getOutputContainer().getFile(LaunchMode.RUN.toSWFLaunchPath(
	    		this.getApolloProject().makeSourceRelativePath(targetFile)));
	    return outputFile;
	}

	/**
	 * Builder callback; the message is added to this build's error collector and later merged into
	 * `doBuild`'s result.
	 */
	public void logError(IFile application, String message) 
	{
		airXMLBuilderErrors.add(createStatus(message, IStatus.ERROR));
	}

	public void logWarning(IFile application, String message) 
	{
		airXMLBuilderErrors.add(createStatus(message, IStatus.WARNING));
	}


	/**
	 * Wraps any publish or model-edit exception in an ERROR status whose message includes the
	 * exception's localized text.
	 */
	private IStatus createSourcePublishStatus(Exception cause)
	{
		String message = FlexProjectUI.formatString("PublishDialog.PublishSourceError",
			new Object[] { cause.getLocalizedMessage() });
		return new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", PUBLISH_SOURCE_ERROR_CODE, message, cause);
	}
	
	/**
	 * Status owned by the project core bundle with no exception attached; used for builder
	 * messages and the internal build error.
	 */
	private IStatus createStatus(String message, int errorLevel) {
		return new Status(errorLevel, FlexProjectCore.getDefault().getBundle().getSymbolicName(), 43, message, null);
	}

	/**
	 * The application descriptor in the build output folder, without changes from the packaging
	 * command line.
	 */
	public static IFile getApplicationXml(IContainer buildOutputContainer, String appName, boolean debug)
	{
		return getApplicationXml(buildOutputContainer, appName, debug, null);
	}

	/**
	 * Finds the application descriptor xml file for the specific app.
	 * If a parameter modification handler is given and supplies a modified
	 * application descriptor, that file is returned instead.
	 */
	public static IFile getApplicationXml(IContainer buildOutputContainer, String appName, boolean debug, 
			AIRPackageParameterModificationHandler parameterModificationHandler)
	{
		// Example: `appName` "Main" with `debug` false gives `Main-app.xml` in the container; a
		// null container gives null.
		final IFile appXML = (buildOutputContainer == null) ? null : buildOutputContainer.getFile(new Path(appName + (debug ? "-app-debug.xml" : "-app.xml"))); //$NON-NLS-1$//$NON-NLS-2$
		
		if (parameterModificationHandler != null) {
			
			// When the handler supplies a replacement descriptor, that file takes precedence over
			// the computed name.
			final File modFile = AIRPackageParameterModificationHelper.getModifiedFile(
					"APP_DESCRIPTOR", null, parameterModificationHandler);
			if (modFile != null) {
				IFile modFileObj = buildOutputContainer.getFile(new Path(modFile.getAbsolutePath()));
				if (modFileObj != null) {
					return modFileObj;
				}
			}
		}
		
		
		return appXML;
	}
	/**
	 * Needs `init` to have set the certificate and `doBuild` to have set the output container. Any
	 * package or creation error becomes one ERROR status listing each message on its own line; for
	 * example, errors "a" and "b" are appended as "a\nb".
	 */
	public IStatus doExport(IPackageType packageType, IPath destination,
			IActionScriptProject project, IFile application, String applicationName, IProgressMonitor progressMonitor) {
		try {

			// The project must be AIR-based; this cast is not checked first.
			final IAIRBasedProject airProj = (IAIRBasedProject) project;
			// Gets the SDK's packager implementation for the interface that matches the package
			// type.
			final IAIRPackager airWriter = getAIRFileCreator(airProj, getAIRPackager(packageType));
			// Uses the release descriptor, `appName-app.xml`, from the output container.
			final IFile applicationXml = getApplicationXml(getOutputContainer(), applicationName, false, null);
			this.
			initPackager(airWriter, packageType, destination, project, application, applicationName, applicationXml);

			ArrayList<String> errors = null;
			
			boolean proceed = true;
			
			// When native extensions are supported for this package type, the descriptor is
			// changed for packaging and the monitor shows unknown work; otherwise extension
			// entries are removed from the descriptor and the packager reports its own progress.
			if (ANEValidator.isANESupportedForPacakgeType(ANEpathControl.DisplayContext.EXPORTING, packageType))
			{
				modifyAppXMLforPackaging(airProj, applicationXml);
				
				progressMonitor.beginTask(null, IProgressMonitor.UNKNOWN);
			}
			else
			{
				// `displayNativeExtensionMessage` always returns true, so `proceed` stays true.
				proceed = displayNativeExtensionMessage();
				
				removeXMLEntryForNativeExtension(airProj, applicationXml);
				
				airWriter.setProgressMonitor(progressMonitor);
			}
			
			try {
				if(proceed)
				{ 
                                    // `errors` stays null if packaging is skipped or `create`
                                    // throws before returning.
                                    errors = airWriter.create();
                                }
			}
			catch (CoreException e) {
				if (errors == null) {
					errors = new ArrayList<String>();
				}
				// Packager exceptions become error text instead of leaving the method, so the
				// finally block and the summary below still run.
				errors.add(e.toString());
			}
			catch (Exception e){
				GlobalLog.log(e.getMessage());
				if (errors == null) {
					errors = new ArrayList<String>();
				}
				errors.add(e.toString());
			}
			finally {
				
				// Runs on success or failure: ends the monitor and, for every type except AIRI,
				// stores the certificate password through the "default" build target settings.
				progressMonitor.done();
				
				// remember the password
				final IApolloBuildTargetSettings airSettings = (IApolloBuildTargetSettings) airProj.getProjectSettings().getBuildTargetSettings("default", "default"); //$NON-NLS-1$
				if (!packageType.equals(IApolloBuildTargetSettings.IPackageType.AIRI))
				{ 
					CertificateManager.getInstance().rememberPassword(airSettings);				    
				}
			}

			// Joins messages with newlines and none after the last, then appends them to the
			// localized header for the package type.
			if(errors != null && errors.size() > 0) {
				String err =  "";
				for (Iterator<String> iterator = errors.iterator(); iterator.hasNext();) 
				{
					err += iterator.next(); 
					if(iterator.hasNext())
					{
						err += "\n";
					}
				}
				
				return new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", Messages.format("ExportReleaseVersion.ErrorText", getPackageTypeLabel(packageType)) + err);
			}
			
		}
		catch(NoClassDefFoundError ex)
		{
			// A missing class for NATIVE packaging gets its own message; any other type gets the
			// generic error text with the exception's message.
			if(packageType.equals(IApolloBuildTargetSettings.IPackageType.NATIVE))
			{
				return new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", Messages.getString("ExportReleaseVersion.ErrorAIRTwoNotFound"));
			}
			GlobalLog.log(ex.getLocalizedMessage(), ex);
			return new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", Messages.format("ExportReleaseVersion.ErrorText", getPackageTypeLabel(packageType)) + " " + ex.getLocalizedMessage());
		}
		catch (CoreException e) {
			GlobalLog.log(e.getLocalizedMessage(), e);
			return new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", Messages.format("ExportReleaseVersion.ErrorText", getPackageTypeLabel(packageType)) + " " + e.getLocalizedMessage());
		}

		// Reached when packaging ran, or was skipped, with no errors.
		return Status.OK_STATUS;
	}

	private void removeXMLEntryForNativeExtension(IAIRBasedProject project,
			IFile applicationXml) {
		
		// Uses the handler for the "default" platform id; with no handler the descriptor is left
		// unchanged.
		String buildTargetName = "default".toLowerCase();
	
		final IANEPackageHandler platformANEHandler = ANEPackageHandler.getHandler().getPlatformANEHandlder(buildTargetName);
		
		if(platformANEHandler != null)
		{
			platformANEHandler.removeAllNativeExtensionEntryFromXML(project, applicationXml);
		}
	}

	private void modifyAppXMLforPackaging(IAIRBasedProject project,
			IFile applicationXml) {

		String platformId = "default".toLowerCase();
		
		// With no handler for the "default" platform id, the descriptor is left unchanged;
		// otherwise the handler edits it for the project's current build target.
		final IANEPackageHandler platformANEHandler = ANEPackageHandler.getHandler().getPlatformANEHandlder(platformId);
		
		if(platformANEHandler != null)
		{
			platformANEHandler.modifyAppXMLforPackaging(project, applicationXml, getCurrentBuildTargetName(project));
		}
	}

	/**
	 * Always returns true, so export always goes ahead.
	 */
	private boolean displayNativeExtensionMessage() 
	{
		return true;
	}

	/**
	 * Only packagers that support native extensions receive the extension folder, and only when
	 * the handler returns a non-null folder.
	 */
	private void applyNativeExtensionDetails(IAIRBasedProject airProject, IAIRPackager airWriter) 
	{
		if(airWriter instanceof IAIRNativeInstallerWithNativeExtensionPackager)
		{
			IAIRNativeInstallerWithNativeExtensionPackager airWriteWithAne = (IAIRNativeInstallerWithNativeExtensionPackager)airWriter;
		
			String platformID  = "default".toLowerCase(); 
			
			final IANEPackageHandler platformANEHandler = ANEPackageHandler.getHandler().getPlatformANEHandlder(platformID);
			
			if(platformANEHandler != null)
			{
				IPath aneFolder = platformANEHandler.getANEFolder(airProject, false);
				if(aneFolder != null)
					airWriteWithAne.setNativeExtensionFolder(aneFolder);
			}
		}
	}


	/**
	 * CAPTIVE_RUNTIME_BUNDLE and PLATFORM fall through and get an empty label.
	 */
	protected String getPackageTypeLabel(IPackageType packageType) {
		if (packageType == IApolloBuildTargetSettings.IPackageType.AIR)
			return Messages.getString("ExportReleaseVersion.PackageType.AIR");
		else if (packageType == IApolloBuildTargetSettings.IPackageType.AIRI)
			return Messages.getString("ExportReleaseVersion.PackageType.AIRI");
		else if (packageType == IApolloBuildTargetSettings.IPackageType.NATIVE)
			return Messages.getString("ExportReleaseVersion.PackageType.NATIVE");
		return "";
	}


	/**
	 * A null project gives null; otherwise the project's SDK builds the implementation and must
	 * offer the AIR feature.
	 */
	public <T extends IPackager> T getAIRFileCreator(IActionScriptProject project, Class<T> implementedInterface) throws CoreException {
		if (project == null) {
			return null;
		}

		final IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();
		return flexSDK.createSDKDependentImplementation(implementedInterface, null, new FlexSDKFeature[] { FlexSDKFeature.AIR });
	}

	public Class<? extends IAIRPackager> getAIRPackager(
			IPackageType packageType) {
		// AIR and AIRI share the base packager interface; `initPackager` tells them apart with
		// `setAIRI`. Any type not listed, such as PLATFORM, also gets the base interface.
		switch (packageType) {
		case AIR:
			return IAIRPackager.class;
		case AIRI:
			return IAIRPackager.class;
		case NATIVE:
			return IAIRNativeInstallerPackager.class;
		case CAPTIVE_RUNTIME_BUNDLE:
			return IAIRCaptiveRuntimeBundlePackager.class;
		}
		return IAIRPackager.class;
	}

	protected String getCurrentBuildTargetName(IActionScriptProject project) 
	{
		// Looks up the project's current build target name, passing "default" to the helper.
		return ActionscriptBuildTargetSettingsHelper.getCurrentBuildTargetName(project, "default".toLowerCase());
	}

	/**
	 * Non-`IAIRPackager` packagers are left untouched. Otherwise the packager gets the files from
	 * the "default" target and the release output folder, and the descriptor from
	 * `getApplicationXml` when none is passed. Certificate, password and timestamp are set only
	 * for non-AIRI types, and the extension folder only where extensions are supported.
	 */
	public void initPackager(IPackager packager, IPackageType packageType,
			IPath destination, IActionScriptProject project,
			IFile application, String applicationName,
			IFile applicationXml) throws CoreException {
		IAIRBasedProject airProj = (IAIRBasedProject)project;
		IAIRPackager airWriter = null;

		if(packager instanceof IAIRPackager)
		{
			airWriter = (IAIRPackager)packager;
			final IFile[] filesToPackage = 
					((IAIRBasedProject)project).getFilesForPackaging("default", application.getLocation(), getOutputContainer());
			
			if(applicationXml == null)
			{
				applicationXml = getApplicationXml(getOutputContainer(), applicationName, false, null);
			}
			
			airWriter.init(destination, filesToPackage, applicationXml, getOutputContainer().getLocation(), airProj);
			airWriter.setAIRI(packageType.equals(IApolloBuildTargetSettings.IPackageType.AIRI));
			if( !packageType.equals(IApolloBuildTargetSettings.IPackageType.AIRI) )
			{
				airWriter.setCertificate(this.fCertificate);
				airWriter.setCertificatePassword(CertificateManager.getInstance().getCertificatePassword(this.fCertificate));
				airWriter.setTimestampEnabled(this.fTimestamp);
			}
			
			if (ANEValidator.isANESupportedForPacakgeType(ANEpathControl.DisplayContext.EXPORTING, packageType))
			{
				applyNativeExtensionDetails(airProj, airWriter);
			}
			
			
		}
	}
}
