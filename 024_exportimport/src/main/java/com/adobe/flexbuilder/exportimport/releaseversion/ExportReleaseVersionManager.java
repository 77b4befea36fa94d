package com.adobe.flexbuilder.exportimport.releaseversion;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.exportimport.ExportImportPlugin;
import com.adobe.flexbuilder.exportimport.releaseversion.sourcepub.SourcePublishManager;
import com.adobe.flexbuilder.exportimport.releaseversion.sourcepub.SourcePublishSet;
import com.adobe.flexbuilder.exportimport.releaseversion.ui.FlexTaskbarSubProgressMonitor;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApolloActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.build.ApolloXMLBuilder;
import com.adobe.flexbuilder.project.air.build.IApolloXMLBuilderContext2;
import com.adobe.flexbuilder.project.air.export.CertificateManager;
import com.adobe.flexbuilder.project.air.export.IAIRNativeInstallerPackager;
import com.adobe.flexbuilder.project.air.export.IAIRPackager;
import com.adobe.flexbuilder.project.air.export.IPackager;
import com.adobe.flexbuilder.project.compiler.ReleaseProjectBuilder;
import com.adobe.flexbuilder.project.internal.FlexLibraryProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.FlexSDKFeature;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;

/**
 * Manages the creation of a Release Version of an application. This wraps the
 * ReleaseProjectBuilder and does the following additional work so that it can
 * be run from a non-GUI thread:
 * 1. Performs a task on the main runner that can not be run from a non-GUI thread
 *    (setting the view source url)
 * 2. Runs the builder in the specified Runnable Context
 * 3. Runs the source publish code in the specified Runnable Context
 */
public class ExportReleaseVersionManager implements IApolloXMLBuilderContext2, IExportReleaseVersionManager
{		
    private static final int PUBLISH_SOURCE_ERROR_CODE = 44;
    
	/**
	 * Total work done for SWFFileWizard
	 */
	private static final int TOTAL_EXPORT_WORK = 30;
	
	/**
	 * Amount of work done for Publish Source
	 */
	private static final int PUBLISH_SOURCE_WORK = 6;
	
	/**
	 * Amount of work done for the AIR XML Builder (includes Native Install)
	 */
	private static final int AIR_BUILDER_WORK = 2;
	
	/**
	 * property constants for SWF wizard manager
	 */
	private static final String PROP_VIEW_SOURCE_URL = "viewSourceURL"; //$NON-NLS-1$
	
    private static final String ATTR_CERTIFICATE = "certificate"; //$NON-NLS-1$
    private static final String ATTR_TIMESTAMP = "timestamp"; //$NON-NLS-1$
    private static final String ATTR_PASSWORD = "password"; //$NON-NLS-1$
        
	private IApolloActionScriptProject currentAirProject = null;
	private IContainer currentOutputContainer = null;
	
	private MultiStatus airXMLBuilderErrors;
	    
	protected IPath fCertificate;
    protected boolean fTimestamp;
    
    /**
     * Initialize the manager
     * @param project
     * @param packageType
     * @param attributeMap
     * @throws CoreException
     */
    public void init(IActionScriptProject project, IApolloBuildTargetSettings.IPackageType packageType, HashMap<String, String> attributeMap) throws CoreException
    {
    	// initialize class members to default settings
        fCertificate = null;
		fTimestamp = true;
		
		// for AIR projects, initialize package settings from build target
        if (project != null && project instanceof IAIRBasedProject)
        {
        	IAIRBasedProject airProj = (IAIRBasedProject)project;
			IApolloBuildTargetSettings airSettings = (IApolloBuildTargetSettings) airProj.getProjectSettings().getBuildTargetSettings("default"); //$NON-NLS-1$
			if (airSettings != null) 
			{
				fTimestamp = airSettings.getTimestamp();
				fCertificate = CertificateManager.resolvePath(airSettings.getCertificatePath(), project);
			} 
		    else if (attributeMap == null) 
			{
				// no build target and no attribute map to take the settings from
	    		throw ExportImportPlugin.createCoreException(com.adobe.flexbuilder.exportimport.releaseversion.ui.Messages.format("ExportReleaseVersionWizard.SaveSettings.BuiltTargetNotFoundError", "default"), null); //$NON-NLS-1$ //$NON-NLS-2$
			}
        }
        
        // if the map has a value, it overrides both the wizard settings and the build target
        if (attributeMap != null)
        {
        	// the PLATFORM package type is not supported here
        	if (packageType == IApolloBuildTargetSettings.IPackageType.PLATFORM)  
        	{
        		throw ExportImportPlugin.createCoreException(Messages.format("ExportReleaseVersion.packageTypeNotSupported", packageType.toString().toLowerCase()), null); //$NON-NLS-1$		
        	}
        	else if (packageType == IApolloBuildTargetSettings.IPackageType.AIR || packageType == IApolloBuildTargetSettings.IPackageType.NATIVE)
        	{
	        	if (attributeMap.containsKey(ATTR_CERTIFICATE))
	        	{
	        	     fCertificate = CertificateManager.getCertificatePath(attributeMap.get(ATTR_CERTIFICATE));
	        	}     	
	
	        	// A certificate path, whether from the map or the build target, requires a
	        	// password in the map, or init fails.
	        	if (fCertificate != null)
	        	{
                    fCertificate = CertificateManager.resolvePath(fCertificate, project);
	        		
	        		// Timestamping keeps its build target value unless the map supplies a value;
	        		// anything but "true" turns it off.
	        		if (attributeMap.containsKey(ATTR_TIMESTAMP))
	        		{
	        			fTimestamp = Boolean.parseBoolean(attributeMap.get(ATTR_TIMESTAMP));
	        		}
	        		
		        	if (attributeMap.containsKey(ATTR_PASSWORD))
		        	{
		        		CertificateManager.getInstance().setCertificatePassword(fCertificate, attributeMap.get(ATTR_PASSWORD), false);
		        	}
		        	else
		        	{
		        		throw ExportImportPlugin.createCoreException(Messages.format("ExportReleaseVersion.noPassword", fCertificate.toOSString()), null); //$NON-NLS-1$
		        	}
	        	}
        	}
        }
        
        // Signed package types always need a certificate whose password validates; AIRI packages
        // skip this check.
        if (packageType == IApolloBuildTargetSettings.IPackageType.AIR || packageType == IApolloBuildTargetSettings.IPackageType.NATIVE)
        {
        	if (fCertificate == null)
        	{
        		throw ExportImportPlugin.createCoreException(Messages.getString("ExportReleaseVersion.certificateRequired"), null); //$NON-NLS-1$
        	}
        	
        	try
        	{
	            // The password is checked now so that a bad password is reported before a long
	            // build starts.
	            if (!CertificateManager.validatePassword(fCertificate.toFile(), CertificateManager.getInstance().getCertificatePassword(fCertificate)))
	            {
	            	throw ExportImportPlugin.createCoreException(Messages.format("ExportReleaseVersion.invalidPassword", fCertificate.toOSString()), null); //$NON-NLS-1$
	            }
        	}
        	catch (GeneralSecurityException e)
        	{
        		GlobalLog.log(null, e);
        		throw ExportImportPlugin.createCoreException(Messages.getString("ExportReleaseVersion.errorValidatingPassword"), e); //$NON-NLS-1$
        	}
        	catch (IOException e)
        	{
        		GlobalLog.log(null, e);
        		throw ExportImportPlugin.createCoreException(Messages.getString("ExportReleaseVersion.errorValidatingPassword"), e); //$NON-NLS-1$
        	}
        }
    }
    
    /**
     * Runs a release build
     * 
     * @param context Runnable Context (can be null, in which case it runs
     * in its own)
     * @param asProject The ActionScriptProject
     * @param applications list of applications to compile
     * @param outputFolder the output folder to use
     * @param publishSource do you want to publish source?
     * @param publishSourceOutputFolder optional folder to output sources
     * @param publishSet 
     * @param overwritePublishSourceURL do you want to overwrite the view source url?
     * @return
     */
	public IStatus doBuild(
			IRunnableContext context,
			final IActionScriptProject asProject,
			final IFile[] applications,
			final IPath outputFolder,
			final String locale,
			final boolean publishSource,
			final IFile publishSourceApp,
			final IPath publishSourceOutputFolder,
			final boolean overwritePublishSourceURL,
			final SourcePublishSet publishSet)
	{
		// save all editors of the project before building
		final IStatus result[] = { Status.OK_STATUS };
		if (PlatformUI.isWorkbenchRunning())
		{
			IResource[] resourceRoots = { asProject.getProject() };
			// Returning cancel when the user declines to save keeps the build from compiling stale
			// sources.
			if (!IDE.saveAllEditors(resourceRoots, true))
			{
				return Status.CANCEL_STATUS;
			}
		}

		final IPath appPath;
		if (asProject instanceof FlexLibraryProject)
		{
			// libraries don't have an app
			appPath = null;
		}
		else
		{
			// The chosen publish app, or else the project main application, decides which file
			// gets its viewSourceURL set.
			IFile app = publishSourceApp == null ? asProject.getMainApplication() : publishSourceApp;
			appPath = asProject.makeSourceRelativePath(app);
		}

		// set or clear the ViewSourceURL property on the app
		// we do this outside of the runnable context because it
		// must be done on the UI thread
		try
		{
			// A one-element array lets the anonymous Runnable hand an exception back, since run()
			// cannot throw a checked exception.
			final Exception[] thrownException = new Exception[1];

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

			// we run on the display thread if possible
			// otherwise, we have no choice but to run in the current thread,
			// which may cause deadlocking
			Display display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : null;
			
			// syncExec blocks until the runnable finishes, so thrownException is filled in before
			// it is checked; with no workbench the runnable simply runs on the calling thread.
			if (display != null)
				display.syncExec(r);
			else
				r.run();

			if (thrownException[0] != null)
				throw thrownException[0];
		}
		catch (Exception e)
		{
			return createSourcePublishStatus(e);
		}

		// build the code using the ReleaseProjectBuilder
		final ReleaseProjectBuilder builder = new ReleaseProjectBuilder(asProject);
		WorkspaceModifyOperation op = new WorkspaceModifyOperation()
		{
			protected void execute(IProgressMonitor monitor) throws CoreException
			{
				try
				{
					monitor.beginTask(FlexProjectUI.getString("ExportReleaseVersionWizard.exporting"), TOTAL_EXPORT_WORK); //$NON-NLS-1$

					// Compilation takes 22 of the 30 units; the AIR builder (2) and source
					// publishing (6) take the rest, for 30 in total.
					SubProgressMonitor compileMonitor = FlexTaskbarSubProgressMonitor.createSubProgressMonitor(monitor, 22, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
					// Only the compile result is kept here; the AIR descriptor errors and source
					// publish errors below are added to it as a MultiStatus, so any other status
					// type returned by the builder would fail those casts.
					result[0] = builder.doReleaseBuild(applications, locale, outputFolder, compileMonitor);

					// Kept for getOutputContainer, which the AIR descriptor builder and doExport
					// use to locate the compiled output; it stays null until a build has run.
					currentOutputContainer = builder.getOutputContainer();

					if (monitor.isCanceled())
						return;
					
					// AIR projects also get their application descriptors built
					if (asProject instanceof IApolloActionScriptProject)
					{
						List<IPath> appPaths = new ArrayList<IPath>(applications.length);
						// Stored before building the descriptors because ApolloXMLBuilder reads
						// the project back through getApolloProject, and getOutputReleaseSWFFile
						// depends on it too.
						currentAirProject = (IApolloActionScriptProject)asProject;
						
						for (int i = 0; i < applications.length; i++)
						{
							if (applications[i].exists())
							{
								IPath srcRelativePath = currentAirProject.makeSourceRelativePath(applications[i]);						
								appPaths.add(srcRelativePath);
							}
						}						
						
						// The error collector is recreated on every build so that logError and
						// logWarning, called back by ApolloXMLBuilder through this object, only
						// gather messages from the current run. Before this line runs they would
						// hit a null field.
						airXMLBuilderErrors = new MultiStatus(FlexProjectCore.getDefault().getBundle().getSymbolicName(), 43, "", null); //$NON-NLS-1$
						ApolloXMLBuilder airBuilder = new ApolloXMLBuilder(ExportReleaseVersionManager.this);
						airBuilder.build(appPaths.toArray(new IPath[] {}), new SubProgressMonitor(monitor, AIR_BUILDER_WORK, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
						
						((MultiStatus)result[0]).addAll(airXMLBuilderErrors);
					}
										
					if (monitor.isCanceled())
						return;
					
					// copy gateway.php and .ini files from the project output folder to the release output
					new FileCopy(asProject.getProjectSettings().getAbsoluteOutputFolder(), builder.getOutputContainer().getLocation(), null, new FileFilter(){
						public boolean accept(File pathname)
						{
							String fileName = pathname.getName();
							// Only files named gateway.php (any case) or ending in ".ini" are
							// copied into the release output.
							if (!fileName.equalsIgnoreCase("gateway.php") && !fileName.endsWith(".ini")) //$NON-NLS-1$ //$NON-NLS-2$
								return false;
							
							return true;
						}
					}).run();
					
					if (monitor.isCanceled())
						return;

	        		// publish the source
					if (publishSource && (result[0].isOK() || result[0].getSeverity() == IStatus.WARNING))
					{
						try
						{
							doPublishSource(asProject, builder.getOutputContainer(),
											publishSourceOutputFolder, publishSourceApp == null ? asProject.getMainApplication() : publishSourceApp, publishSet,
											new SubProgressMonitor(monitor, PUBLISH_SOURCE_WORK, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
						}
						catch (Exception e)
						{
							// A publish failure is recorded in the result status instead of
							// aborting the export, so the compiled output is kept.
							GlobalLog.log(null, e); // stack traces for exceptions that aren't in the status
							((MultiStatus)result[0]).add(createSourcePublishStatus(e));
						}
					}
				}
				finally
				{
					// Cancellation overrides whatever status was built so far, including errors
					// already collected, and done() is only called when the task was not
					// cancelled.
					if (monitor.isCanceled())
						result[0] = Status.CANCEL_STATUS;
					else
						monitor.done();
				}
			}
		};
		
		// run the operation in the given context, or directly if there is none
		try
		{
			// With a context the operation runs forked and cancellable; without one it runs on
			// this thread with no progress reporting.
			if (context != null)
				context.run(true, true, op);
			else
				op.run(new NullProgressMonitor());
		}
		catch (InterruptedException e)
		{
			result[0] = Status.CANCEL_STATUS;
		}
		catch (InvocationTargetException e)
		{
			GlobalLog.log("ExportReleaseVersionWizard: internal error occurred", e); //$NON-NLS-1$
			result[0] = createStatus(FlexProjectUI.getString("ExportReleaseVersionWizard.error.errorsBuildingRelease"), IStatus.ERROR); //$NON-NLS-1$
		}

		return result[0];
	}
	
	/**
	 * Publish Source command
	 * 
	 * @param asProject The ActionsSCript project
	 * @param outputContainer The output container
	 * @param publishSourceOutputFolder the publish source folder
	 * @param publishSourceApp the appliaction to publish
	 * @param publishSet the source publish set
	 * @param monitor Progress monitor
	 * @throws Exception
	 */
	public void doPublishSource(IActionScriptProject asProject,
									   IContainer outputContainer,
									   IPath publishSourceOutputFolder,
									   IFile publishSourceApp,
									   SourcePublishSet publishSet,
									   IProgressMonitor monitor) throws Exception 
	{
		final IPath appPath;
		
		if (asProject instanceof FlexLibraryProject)
		{
			// libraries don't have an app
			appPath = null;
		}
		else
		{
			appPath = asProject.makeSourceRelativePath(publishSourceApp);
		}
		
		// publish source to build output		
		SourcePublishManager.getInstance().publishSourceView(asProject,				
															 publishSet,
															 appPath,								 
															 outputContainer.getProjectRelativePath().append(publishSourceOutputFolder),
															 true,
															 monitor);
		
		// stop here if we're cancelled
		if (monitor.isCanceled())
			return;

		// publish source to the project output folder
		IPath path = asProject.getProjectSettings().getOutputFolder().append(publishSourceOutputFolder);				
		// Then into the project's normal output folder, using the same relative subfolder.
		SourcePublishManager.getInstance().publishSourceView(asProject,
															 publishSet,
															 appPath,
															 path,
															 true,
															 monitor);
	}

	/**
	 * Set's or clears the viewSourceURL property 
	 * @param asProject
	 * @param appPath
	 * @param publishSourceOutputFolder
	 * @param set
	 * @param overwriteExistingValue
	 * @throws Exception
	 */
	private void doSetViewSourceURL(IActionScriptProject asProject,
									IPath appPath,
									IPath publishSourceOutputFolder,
									boolean set,
									boolean overwriteExistingValue) throws Exception
	{
		// Libraries, non-Flex projects and ActionScript applications have no MXML root to carry
		// viewSourceURL, so nothing is changed for them.
		if (appPath == null || !(asProject instanceof IFlexProject) || appPath.getFileExtension().equalsIgnoreCase("as")) //$NON-NLS-1$
			return;
		
		boolean edited = false;
		
		// we need to be sure the CM and DM models exist for this project before we begin modifying their document models
		IStatus result = CMLoadServiceProvider.getLoadService().loadProject(asProject.getProject());
		if (!result.isOK())
		{
			GlobalLog.log(null, result.getException());
		}
		
		// get the model to edit
		IFile appFile = (IFile)asProject.getMainSourceContainer().findMember(appPath);
		if (appFile == null || !appFile.exists())
		{
			throw new FileNotFoundException(FlexProjectUI.formatString("PublishDialog.AppFileNotFound", new Object[]{appPath.toOSString()})); //$NON-NLS-1$
		}
		
		// get the root instance to check the viewSourceURL property
		IMXMLModel model = DesignModelManager.getSharedMXMLModel(appFile);
		
		boolean wasDirty = false;
		// A document that was already dirty in an open editor is not saved here, so the user's own
		// unsaved edits are never written out along with this change.
		if (DesignModelPlugin.isEditorModel((IDesignModel) model))
		{
			// the document is already open if we are in the editor model
			IDocument doc = model.getTextProvider().getDocument();
			
			if (doc instanceof IFlexDocument && ((IFlexDocument)doc).isDirty())
				wasDirty = true;
		}

		IComponentInstance root = (IComponentInstance)model.getRoot();
		if (isApplication(root))
		{
			IProperty prop = root.getProperty(PROP_VIEW_SOURCE_URL);
			
		    // get the old value
			String oldValue = null;
			if (prop != null)
			{
				Object value = prop.getValue();
				
				if (value instanceof String)
					oldValue = (String)value;
			}
			
			if (set)
			{
				// An existing viewSourceURL is kept unless overwriting was requested. For example,
				// output folder "srcview" yields "srcview/index.html".
				if (oldValue == null || overwriteExistingValue)
				{
					IPath outputPath = publishSourceOutputFolder;
					outputPath = outputPath.append("index.html"); //$NON-NLS-1$
					String newValue = outputPath.toString();
					
					// set viewSourceURL on the application component
					if (!newValue.equals(oldValue))
					{
						root.setProperty(PROP_VIEW_SOURCE_URL, newValue);
						edited = true;
					}
				}
			}
			else if (prop != null)
			{
				// When not publishing, any existing viewSourceURL is removed.
				prop.remove();
				edited = true;
			}
		}
		
		if (edited && !wasDirty)
		{
			DesignModelManager.saveDiskModel((IDesignModel) model);
			
			if (PlatformUI.isWorkbenchRunning())
			{
				IResource[] resourceRoots = { asProject.getProject() };
				IDE.saveAllEditors(resourceRoots, false);
			}
		}
	}

    /**
     * Returns true if this is an instance of an application class, false
     * otherwise.
     */
    private static boolean isApplication(IComponentInstance root)
    {
    	// Code model queries are made while holding the shared code model lock.
    	synchronized(CMFactory.getLockObject())
		{
	        IClass tagClass = root.getCodeModelClass();
	        // Both the mx and the spark Application base classes count; a root with no resolved
	        // class is not an application.
	        return tagClass == null ? false : tagClass.isInstanceOf("mx.core.Application") || tagClass.isInstanceOf("spark.components.Application"); //$NON-NLS-1$ //$NON-NLS-2$
		}
    }
    
	public IApolloActionScriptProject getApolloProject()
	{
		return currentAirProject;
	}
	
	public IContainer getOutputContainer()
	{
		return currentOutputContainer;
	}
    
    /**
     * Release builds have no debug SWF, so null is always returned.
     */
    public IFile getOutputDebugSWFFile(IFile targetFile)
    {
    	// no debug SWF is provided for release builds
        return null;
    }

    public IFile getOutputReleaseSWFFile(IFile targetFile)
    {
        // Both getOutputContainer and getApolloProject must already be set by doBuild, or this
        // throws.
        IFile outputFile = getOutputContainer().
				            getFile(LaunchMode.RUN.toSWFLaunchPath(
			                getApolloProject().makeSourceRelativePath(targetFile)));
        return outputFile;
    }

    public void logError(IFile application, String message)
    {
    	// Only valid during the AIR descriptor build, after airXMLBuilderErrors has been created.
    	airXMLBuilderErrors.add(createStatus(message, IStatus.ERROR));
    }
    
    public void logWarning(IFile application, String message)
    {
    	airXMLBuilderErrors.add(createStatus(message, IStatus.WARNING));
    }    
    
	/** Used for reporting source publish errors */
	private IStatus createSourcePublishStatus(Exception cause)
	{
		String message = FlexProjectUI.formatString("PublishDialog.PublishSourceError", //$NON-NLS-1$
				new Object[] { cause.getLocalizedMessage() });
		// The fixed code 44 lets callers tell a source publish error apart from the build errors,
		// which use code 43.
		return new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", PUBLISH_SOURCE_ERROR_CODE, message, cause); //$NON-NLS-1$
	}
    
	private IStatus createStatus(String message, int severity)
	{
		return new Status(severity, FlexProjectCore.getDefault().getBundle().getSymbolicName(), 43, message, null);
	}    
	
	public static IFile getApplicationXml(IContainer buildOutputContainer, String appName, boolean debug)
	{
		// For example, app "Main" gives "Main-app.xml", or "Main-app-debug.xml" for debug; a null
		// container gives null.
		return buildOutputContainer == null ? null :
				         buildOutputContainer.getFile(new Path(appName + (debug ? "-app-debug.xml" : "-app.xml"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

    public IStatus doExport(IApolloBuildTargetSettings.IPackageType packageType, IPath destination, IActionScriptProject project, IFile application, String applicationName, IProgressMonitor progressMonitor)
    {
    	try
    	{
	        // in case we're running in NoClassDef mode
	        IAIRBasedProject airProj = (IAIRBasedProject)project;    	
	        
	        IApolloBuildTargetSettings airSettings = (IApolloBuildTargetSettings) airProj.getProjectSettings().getBuildTargetSettings("default"); //$NON-NLS-1$
	        IAIRPackager airWriter = getAIRFileCreator(airProj, getAIRPackager(packageType));
	        	                
	        // This depends on getOutputContainer, so doBuild must run first or these calls fail on
	        // a null container.
	        IFile[] filesToPackage = ((IAIRBasedProject)project).getFilesForPackaging("default", application.getLocation(), getOutputContainer()); //$NON-NLS-1$
	        airWriter.init(destination, filesToPackage, getApplicationXml(getOutputContainer(), applicationName, false), getOutputContainer().getLocation(), airProj);
	        // An AIRI package is unsigned, so no certificate, password or timestamp is passed to
	        // the packager.
	        airWriter.setAIRI(packageType.equals(IApolloBuildTargetSettings.IPackageType.AIRI));
	        
	        if (!packageType.equals(IApolloBuildTargetSettings.IPackageType.AIRI))
	        {
	        	airWriter.setCertificate(fCertificate);
	        	airWriter.setCertificatePassword(CertificateManager.getInstance().getCertificatePassword(fCertificate));
	        	airWriter.setTimestampEnabled(fTimestamp);	
	        }
	        
	        ArrayList<String> errors = null;
	        // The native installer packager reports no progress itself, so the monitor is set to
	        // indeterminate instead.
	        if (packageType.equals(IApolloBuildTargetSettings.IPackageType.NATIVE))
	        {
	        	// native installer progress is indeterminate
	        	progressMonitor.beginTask(null, IProgressMonitor.UNKNOWN);
	        }
	        else
	        {
	        	airWriter.setProgressMonitor(progressMonitor);
	        }
	                	
			try
			{
				errors = airWriter.create();
			}
			catch (CoreException e)
			{
				// errors is always null at this point because create() threw before returning, so
				// a new list is created to hold the exception text.
				if (errors == null)
				{
					errors = new ArrayList<String>();
				}
				
				errors.add(e.toString());
			}
			finally
			{
				progressMonitor.done();

				// The password is remembered for signed packages even when packaging failed.
				if (!packageType.equals(IApolloBuildTargetSettings.IPackageType.AIRI))
				{
					CertificateManager.getInstance().rememberPassword(airSettings);	
				}
			}
	
			if ((errors != null) && (errors.size() > 0)) 
			{
				String err = ""; //$NON-NLS-1$
				// Error messages are joined with newlines, with no trailing newline after the last
				// one.
				for (Iterator<String> iterator = errors.iterator(); iterator.hasNext();) 
				{
					err = err + (String) iterator.next();
					if (iterator.hasNext()) 
					{
						err = err + "\n"; //$NON-NLS-1$
					}
				}        

				return new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", Messages.format("ExportReleaseVersion.ErrorText", getPackageTypeLabel(packageType)) + err); //$NON-NLS-1$ //$NON-NLS-2$
			}
    	}
		catch (NoClassDefFoundError ex)
		{
			if (packageType.equals(IApolloBuildTargetSettings.IPackageType.NATIVE))
			{
				return new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", Messages.getString("ExportReleaseVersion.ErrorAIRTwoNotFound"));		 //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			GlobalLog.log(ex.getLocalizedMessage(), ex);
			return new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", Messages.format("ExportReleaseVersion.ErrorText", getPackageTypeLabel(packageType)) + " " + ex.getLocalizedMessage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}		
		catch (CoreException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
			return new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", Messages.format("ExportReleaseVersion.ErrorText", getPackageTypeLabel(packageType)) + " " + e.getLocalizedMessage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		return Status.OK_STATUS;    	
    }

    /**
     * Return the human readable package type for error reporting
     * @param packageType
     * @return
     */
    protected String getPackageTypeLabel(IApolloBuildTargetSettings.IPackageType packageType)
    {
    	String packageLabel = ""; //$NON-NLS-1$
		
		if (packageType == IApolloBuildTargetSettings.IPackageType.AIR)
		{
			packageLabel = Messages.getString("ExportReleaseVersion.PackageType.AIR"); //$NON-NLS-1$
		}
		else if (packageType == IApolloBuildTargetSettings.IPackageType.AIRI)
		{
			packageLabel = Messages.getString("ExportReleaseVersion.PackageType.AIRI"); //$NON-NLS-1$
		}
		else if (packageType == IApolloBuildTargetSettings.IPackageType.NATIVE)
		{
			packageLabel = Messages.getString("ExportReleaseVersion.PackageType.NATIVE"); //$NON-NLS-1$
		}
		
		return packageLabel;
    }
    
    /**
     * Creates the SDK dependent packager implementation for the project's
     * Flex SDK; returns null for a null project.
     * @param project
     * @throws CoreException
     */
    protected <T extends IPackager> T getAIRFileCreator(IActionScriptProject project, Class<T> implementedInterface)
    		   throws CoreException
    {
    	// For a null project null is returned, and callers then fail when they use the packager.
    	if( project == null )
    	{
    		return null;
    	}
        IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();
        // The packager comes from the project's Flex SDK, which must support the AIR feature.
        return (T) flexSDK.createSDKDependentImplementation(implementedInterface,
														null,  
														new FlexSDKFeature[] { FlexSDKFeature.AIR });
    }
    
    /**
     * Returns the interface to implement based on the air package type.
     */
    protected Class<? extends IAIRPackager> getAIRPackager(IApolloBuildTargetSettings.IPackageType packageType)
	{
    	switch (packageType)
    	{
    	case AIR:
    		return IAIRPackager.class;
    	case AIRI:
    		return IAIRPackager.class;    		
    	case NATIVE:
    		return IAIRNativeInstallerPackager.class;
    	// Any other package type falls back to the plain AIR packager.
    	default:
    		return IAIRPackager.class;
    	}
	}
}
