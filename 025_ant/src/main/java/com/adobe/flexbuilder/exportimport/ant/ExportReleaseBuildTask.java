package com.adobe.flexbuilder.exportimport.ant;

import com.adobe.flexbuilder.exportimport.ExportImportPlugin;
import com.adobe.flexbuilder.exportimport.releaseversion.IExportReleaseVersionManager;
import com.adobe.flexbuilder.exportimport.releaseversion.sourcepub.SourcePublishSet;
import com.adobe.flexbuilder.exportimport.releaseversion.ui.PublishDialog;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings.IPackageType;
import com.adobe.flexbuilder.project.compiler.internal.ReleaseProblemStatus;
import com.adobe.flexbuilder.ui.asn.ASNUIBridge;
import com.adobe.flexbuilder.util.ProjectUtil;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DynamicAttribute;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Ant task that compiles a Flex/ActionScript project in release mode and, for AIR-based projects,
 * optionally packages the result into an installer. Attributes arrive through the setters;
 * anything Ant does not map to a setter lands in the shared attribute map via setDynamicAttribute.
 */
public class ExportReleaseBuildTask extends Task implements DynamicAttribute
{   
	private String m_project;
	private String m_application = "";
	private String m_certificatePath;
	private String m_destDir = "";
	private boolean m_publishSource = false;
	private boolean m_failOnError = true;
	private boolean m_verbose;
	private String m_locale;
	private IPackageType m_packageType;
	private String m_basefilename;
	private String advancedTelemetryPassword;
	private String m_destFile;
	private Boolean m_package;
	/**
	 * Packaging options handed to the release manager in intialize(). Certificate, password,
	 * timestamp and any unknown attribute share this map, so a dynamic attribute with the same
	 * name overwrites an explicit setter value, and the reverse.
	 */
	private HashMap<String,String> attributes = new HashMap<String,String>();
	
	private IExportReleaseVersionManager m_exportReleaseVersionManager;

	@Override
	public void execute() 
	{  
		try 
		{
			// disable build if Pro features are disabled 
			ASNUIBridge.throwIfFlexBuilderProFeaturesDisabled();
			
			// Must run before anything else: it creates the release manager and settles the
			// package type, which decides the output folder used by the log message below and
			// whether doit() packages at all.
			intialize();
			logCompilingMessage();
			boolean succeeded = doit();
			// With failonerror false a failed build only logs its problems and the task returns
			// normally.
			if (!succeeded && m_failOnError)
				throw new BuildException(Messages.getString("ExportReleaseBuildTask.buildFailed")); //$NON-NLS-1$
		}
		catch (CoreException ex)
		{
			// A CoreException without status or with another code is wrapped whole, so Ant reports
			// its cause and stack as well.
			IStatus status = ex.getStatus();
			// this status code carries a message meant to be shown as is
			if (status != null && (status.getCode() == 2389))
			{
				throw new BuildException(ex.getMessage());
			}
			else
			{
				throw new BuildException(ex);
			}
		}
	}

	public void intialize()
	{
		try
		{
			// getActionScriptProject() throws BuildException if the project is missing, closed,
			// inaccessible or lacks the ActionScript nature, so a bad 'project' attribute stops
			// the task here.
			m_exportReleaseVersionManager = ExportImportPlugin.getExportReleaseBuildManager(getActionScriptProject());
			// An explicit packagetype or target always wins. Otherwise an AIR project packages
			// unless package="false": with a certificate it builds a signed .air, without one an
			// unsigned .airi. A non-AIR project only accepts the default, so any package attribute
			// is rejected there.
			if (m_packageType == null)
			{
				if (isAIRProjectSelected())
				{
					if (m_package != Boolean.FALSE)
						m_packageType = (m_certificatePath != null ? IPackageType.AIR : IPackageType.AIRI);
				}
				else if (m_package != null)
				{
					throw new BuildException(Messages.getString("ExportReleaseBuildTask.packageAttributeOnlyAppliesToAirProjects")); //$NON-NLS-1$
				}
			}
			
			IActionScriptProject project = getActionScriptProject();
			// Source publishing is only kept for desktop AIR projects and non-AIR projects; for
			// other AIR targets it is silently turned off even when the attribute asked for it.
			if (project instanceof IAIRBasedProject && !((IAIRBasedProject) project).isDesktopProject())
				m_publishSource = false;
			
			// Gets the final package type, possibly null for a plain build, plus the packaging
			// attributes collected so far.
			m_exportReleaseVersionManager.init(getActionScriptProject(), m_packageType, attributes);
		}
		catch (CoreException ex)
		{
			throw new BuildException(ex);
		}
	}
	
	private void logCompilingMessage() throws CoreException
	{
		String startingMessage;
		IFile[] applications = getApplications();
		String destination = getBuildOutputFolder().toString();
		// The single-app message takes only the destination, the multi-app one the count and the
		// destination, so the two resource strings need different placeholders.
		if (applications.length == 1)
			startingMessage = MessageFormat.format(Messages.getString("ExportReleaseBuildTask.compilingOneApp"), destination); //$NON-NLS-1$
		else
			startingMessage = MessageFormat.format(Messages.getString("ExportReleaseBuildTask.compilingApps"), applications.length, destination); //$NON-NLS-1$
		log(startingMessage, Project.MSG_INFO);
	}

	
	/**
	 * Build the application and optionally package it.
	 * @return	success or failure
	 * @throws CoreException 
	 */
	private boolean doit() throws CoreException
	{
		// Packaging only runs after a successful build and only when a package type was settled in
		// intialize().
		if (!doBuild())
			return false;

		if (m_packageType != null && !doPackage())
			return false;
		
		return true;
	}
	
	/**
	 * Build the application(s)
	 * @return	success or failure
	 * @throws CoreException 
	 */
	private boolean doBuild() throws CoreException
	{
		long startTime = System.currentTimeMillis();

		boolean publishSource = isPublishSource();
		// The source app, source folder and publish set are only computed when publishing source;
		// otherwise null is passed for each.
		IStatus status = m_exportReleaseVersionManager.doBuild(null, getActionScriptProject(), getApplications(), getBuildOutputFolder(), getLocale(), 
				publishSource, 
				publishSource ? getPublishSourceApp() : null, 
				publishSource ? getPublishSourceDir() : null, 
				false, 
				publishSource ? getPublishSet() : null,
				getAdvancedTelemetryPassword());
		logProblems(status);
		
		if (m_verbose)
		{
			long elapsedTime = (System.currentTimeMillis() - startTime);
			log(MessageFormat.format(Messages.getString("ExportReleaseBuildTask.compilationCompleted"), elapsedTime), Project.MSG_INFO); //$NON-NLS-1$
		}
		
		// Warnings and infos still count as success; only ERROR or CANCEL severity fails the
		// build.
		return status.getSeverity() == IStatus.OK 
			|| status.getSeverity() == IStatus.INFO
			|| status.getSeverity() == IStatus.WARNING;
	}
	
	private String getLocale() 
	{
		return m_locale;
	}
	
	/**
	 * @return the advanced telemetry password.
	 */
	public String getAdvancedTelemetryPassword() 
	{
		return advancedTelemetryPassword;
	}
	
	/**
	 * Set the advanced telemetry password.
	 * @param advancedTelemetryPassword        Advanced telemetry password.
	 */
	public void setAdvancedTelemetryPassword(String advancedTelemetryPassword) 
	{
		this.advancedTelemetryPassword = advancedTelemetryPassword;
	}

	private void logProblems(IStatus status)
	{
		// Walks multi-statuses recursively so every leaf problem is logged. Leaves with OK or
		// CANCEL severity keep -1 and are skipped.
		if (!status.isOK())
		{
			if (status.isMultiStatus())
			{
				for (IStatus s : status.getChildren())
					logProblems(s);
			}
			else 
			{
				int severity = -1;
				switch (status.getSeverity())
				{
				case IStatus.ERROR:
					severity = Project.MSG_ERR;
					break;
				case IStatus.WARNING:
					severity = Project.MSG_WARN;
					break;
				case IStatus.INFO:
					severity = Project.MSG_INFO;
					break;
				}
				if (severity != -1)
					log(getAntMessage(status), severity);
			}
		}
	}
	
	private String getAntMessage(IStatus status)
	{
		// Release problems supply their own Ant-specific text in place of the generic status
		// message.
		if (status instanceof ReleaseProblemStatus)
			return ((ReleaseProblemStatus) status).getAntMessage();
		else
			return status.getMessage();
	}
	
	/**
	 * Package an already built application.
	 * @return	success or failure
	 * @throws CoreException 
	 */
	private boolean doPackage() throws CoreException
	{
		long startTime = System.currentTimeMillis();
		// Only the first application is packaged; getApplications() refuses "*" for AIR projects,
		// so there is exactly one here.
		IStatus status = m_exportReleaseVersionManager.doExport(m_packageType, getDestFile(), getActionScriptProject(), 
				getApplications()[0],
				getApplicationName(), 
				new NullProgressMonitor());

		// The temporary build folder is removed whether packaging succeeded or not. A failed
		// delete is only logged as a warning and never fails the task.
		deleteTempOutputFolder();
		
		logProblems(status);
		
		if (m_verbose)
		{
			long elapsedTime = (System.currentTimeMillis() - startTime);
			log(MessageFormat.format(Messages.getString("ExportReleaseBuildTask.packageCompleted"), elapsedTime), Project.MSG_INFO); //$NON-NLS-1$
		}

		// Only checked when Java assertions are enabled; the return value below is what decides
		// success.
		assert(status.getSeverity() != IStatus.ERROR);
		
		if (status.getSeverity() != IStatus.ERROR)
		{
			return true;
		}
		return false;
	}

	/**
	 * Determine the name of the application
	 * @return the application name without its extension, or an empty string
	 * @throws CoreException 
	 */
	private String getApplicationName() throws CoreException
	{
		// The main application may be null when the project has none, which yields an empty name.
		IFile application = getApplications()[0];
		if (application == null)
			return "";
		return ProjectUtil.trimApplicationExtension(application);
	}

	private void deleteTempOutputFolder()
	{
		try {
			m_exportReleaseVersionManager.getOutputContainer().delete(true, new NullProgressMonitor());
		} catch (CoreException e) {
			log(e, Project.MSG_WARN);
		}
	}

	private IProject getEclipseProject()
	{
		// m_project must be set; the workspace root resolves it by name and the checks below turn
		// each unusable state into its own message.
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(m_project);
		if (!p.exists())
			throw new BuildException(MessageFormat.format(Messages.getString("ExportReleaseBuildTask.projectDoesNotExist"), p.getName(), ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString())); //$NON-NLS-1$
		if (!p.isOpen())
			throw new BuildException(MessageFormat.format(Messages.getString("ExportReleaseBuildTask.projectClosed"), p.getName())); //$NON-NLS-1$
		if (!p.isAccessible())
			throw new BuildException(MessageFormat.format(Messages.getString("ExportReleaseBuildTask.projectNotAccessible"), p.getName())); //$NON-NLS-1$
		return p;
	}
	
	private IActionScriptProject getActionScriptProject() throws CoreException
	{
		IProject p = getEclipseProject();
		if (!p.hasNature("com.adobe.flexbuilder.project.actionscriptnature")) //$NON-NLS-1$
			throw new BuildException(MessageFormat.format(Messages.getString("ExportReleaseBuildTask.notFlexProject"), p.getName())); //$NON-NLS-1$
		
		IActionScriptProject asProject = ActionScriptCore.getProject(getEclipseProject());
		if (asProject == null)
			throw new BuildException(MessageFormat.format(Messages.getString("ExportReleaseBuildTask.couldNotOpenProject"), p.getName())); //$NON-NLS-1$
		
		return asProject;
	}
	
	private IFile[] getApplications() throws CoreException
	{
		// The empty default means the project's main application.
		if (m_application.equals("")) //$NON-NLS-1$
			return new IFile[] { getActionScriptProject().getMainApplication() };
		
		if (m_application.equals("*")) //$NON-NLS-1$
		{
			// AIR projects can only build one application
			if (isAIRProjectSelected())
				throw new BuildException(Messages.getString("ExportReleaseBuildTask.airProjectMustHaveExactlyOneApp")); //$NON-NLS-1$
			return getActionScriptProject().getApplicationFiles();
		}

		return new IFile[] { getAppFromName(m_application, "application") }; //$NON-NLS-1$
	}


	private IFile getAppFromName(String name, String attributeName) throws CoreException
	{
		if (name == null)
			throw new BuildException(MessageFormat.format(Messages.getString("ExportReleaseBuildTask.attributeNotSpecified"), attributeName)); //$NON-NLS-1$
		
		// A name without a dot is matched against application file names with their extension
		// stripped, so "Main" matches "Main.mxml". Two matches are reported as ambiguous rather
		// than picking one.
		if (name.indexOf('.') == -1)
		{
			IFile retval = null;
			for (IFile app : getActionScriptProject().getApplicationFiles())
			{
				if (app.getFullPath().removeFileExtension().lastSegment().equals(name))
				{
					if (retval != null)
						throw new BuildException(MessageFormat.format(Messages.getString("ExportReleaseBuildTask.ambiguousAppName"), name)); //$NON-NLS-1$
					retval = app;
				}
			}
			if (retval == null)
				throw new BuildException(MessageFormat.format(Messages.getString("ExportReleaseBuildTask.unknownApp"), name)); //$NON-NLS-1$
			
			return retval;
		}
		// A name with a dot is taken as a path relative to the project and must be one of the
		// project's application files.
		IFile app = getEclipseProject().getFile(name);
		
		if (!Arrays.asList(getActionScriptProject().getApplicationFiles()).contains(app))
		{
			throw new BuildException(MessageFormat.format(Messages.getString("ExportReleaseBuildTask.unknownApp"), name)); //$NON-NLS-1$
		}
		
		return app;
	}
	
	
	private IPath getBuildOutputFolder()
	{
		IPath path = getDestDir();
		// When packaging, the build always goes to a temporary folder inside the project, ignoring
		// destdir, because doPackage() deletes that folder afterwards. Otherwise an empty destdir
		// falls back to "bin-release".
		if (m_packageType != null)
		{
			path = new Path("bin-release-temp"); //$NON-NLS-1$
		}
		else if (path.isEmpty())
		{
			path = new Path("bin-release"); //$NON-NLS-1$
		}
		
		return makeAbsolute(path);
	}

	private IPath makeAbsolute(IPath path)
	{
		if (!path.isAbsolute())
		{
			// Relative paths are resolved against the project folder on disk, for example
			// "bin-release" becomes <project location>/bin-release.
			path = getEclipseProject().getFolder(path).getLocation();
		}
		return path;
	}
	
	private String getBasefilename() throws CoreException
	{
		if (m_basefilename == null)
			return getApplicationName();
		return m_basefilename;
	}
	
	private IPath getDestDir()
	{
		// The empty default is allowed and returns an empty path; a non-empty value must not be
		// the filesystem root.
		if ((m_destDir != null) && (m_destDir.length() > 0))
			checkPath(m_destDir, "destdir"); //$NON-NLS-1$
		return new Path(m_destDir);
	}

	private void checkPath(String path, String attributeName)
	{
		if (path == null)
			throw new BuildException(MessageFormat.format(Messages.getString("ExportReleaseBuildTask.attributeNotSpecified"), attributeName)); //$NON-NLS-1$
		if (path.length() == 0)
			throw new BuildException(MessageFormat.format(Messages.getString("ExportReleaseBuildTask.invalidAttributeWithPath"), attributeName, path)); //$NON-NLS-1$
		Path p = new Path(path);
		// Rejects a bare root such as "/", which is absolute with no segments.
		if (p.isAbsolute() && p.segmentCount() == 0)
			throw new BuildException(MessageFormat.format(Messages.getString("ExportReleaseBuildTask.rootDirNotLegal"), attributeName)); //$NON-NLS-1$
	}

	protected String getPackageExtension(IPackageType type)
	{
		if (type != null)
		{
			if (type == IApolloBuildTargetSettings.IPackageType.AIR)
			{
				return "air";
			}
			if (type == IApolloBuildTargetSettings.IPackageType.AIRI)
			{
				return "airi";
			}
			if (type == IApolloBuildTargetSettings.IPackageType.NATIVE)
			{
				String os = Platform.getOS();
				// Every OS other than Windows gets "dmg".
				return (os.equals(Platform.OS_WIN32)) ? "exe" : "dmg";
			}
		}
		return "";
	}

	private IPath getDestFile() throws CoreException
	{
		String airExtension = getPackageExtension(m_packageType); 
		String destFile;
		// An explicit destfile is used as given. Otherwise the name is destdir/basefilename plus
		// the package extension, for example destdir "out", app "Main", type AIR gives
		// out/Main.air.
		if (m_destFile != null)
		{
			destFile = m_destFile;
		}
		else
		{
			IPath path = getDestDir().append(getBasefilename());
			
			if (airExtension != null && (airExtension.trim().length() > 0 ))
			{
				path = path.addFileExtension(airExtension);
			}
			destFile = path.toOSString();
		}
		if (destFile == null || destFile.length() == 0)
			throw new BuildException(MessageFormat.format(Messages.getString("ExportReleaseBuildTask.invalidDestfile"), destFile)); //$NON-NLS-1$
		
		IPath retval = makeAbsolute(new Path(destFile));
		// Either way the final file must carry the extension of the package type; destfile
		// "out/Main.zip" with type AIR is rejected.
		if (airExtension != null && (airExtension.trim().length() > 0 ) && !airExtension.equals(retval.getFileExtension()))
		{
			throw new BuildException(MessageFormat.format(Messages.getString("ExportReleaseBuildTask.wrongExtension"), airExtension, retval)); //$NON-NLS-1$
		}
		return retval;
	}

	private SourcePublishSet getPublishSet() throws CoreException
	{
		return PublishDialog.getDefaultPublishSet(getActionScriptProject(), getBuildOutputFolder());
	}
	
	private boolean isPublishSource()
	{
		return m_publishSource;
	}
	    
	private IFile getPublishSourceApp() throws CoreException
	{
		IFile[] apps = getApplications();
		// With several applications the source view is published for the main application.
		if (apps.length == 1)
			return apps[0];

		return getActionScriptProject().getMainApplication();
	}
		
	private IPath getPublishSourceDir() throws CoreException 
	{
		return new Path(PublishDialog.getDefaultPublishSourceOutputFolder(getActionScriptProject()));
	}

    private boolean isAIRProjectSelected() throws CoreException
    {
       if (getActionScriptProject() != null)
       {
           if (getActionScriptProject() instanceof IAIRBasedProject)
           {
               return true;
           }
       }
       return false;
    }

	/**
	 * Selects the application(s) to build: empty for the main application,
	 * "*" for all applications, or the name or path of one application.
	 * @param apps the application to set
	 */
	public void setApplication(String apps) 
	{
		m_application = apps;
	}

	/**
	 * @param value the basefilename to set
	 */
	public void setBasefilename(String value) 
	{
		m_basefilename = value;
	}

	/**
	 * Specifies the certificate used for packaging. <br>
	 * 
	 * @param value
	 *            Certificate path.
	 */
	public void setCertificate(String value) 
	{
		m_certificatePath = value;
		attributes.put("certificate", value);
	}

	/**
	 * Specifies the build output folder for the main build. <br>
	 * 
	 * @param value
	 *            Specifies the build output folder as a pathname relative to the
	 *            project root.
	 */
	public void setDestDir(String value) 
	{
		m_destDir = value;
	}

	/**
	 * Specifies the output file name for the build. <br>
	 * 
	 * @param value
	 *            Output file name.
	 */
	public void setDestFile(String value) 
	{
		m_destFile = value;
	}

	/**
	 * @param value
	 * <br>
	 * Specifies whether to stop the Ant build if the build fails.
	 * A value of true stops the build, a value of false does not stop the build.
	 * <br>
	 *  Default is true.
	 */
	public void setFailonerror(boolean value) 
	{
		m_failOnError = value;
	}

	/**
	 * @param value The locale to set.
	 * 
	 */
	public void setLocale(String value) 
	{
		m_locale = value;
	}

	/**
	 * Whether the build task should package the application into an installer.
	 * <br>
	 * This attribute has no default. However, it only applies to AIR-based projects. If it is specified for non-AIR projects, an exception will be thrown.
	 * 
	 * @param value Whether the build task should package the application into an installer.
	 */
	public void setPackage(boolean value)
	{
		m_package = value;
	}

	/**
	 * @param value
	 * <br>
	 * Specifies the target installer type. <br>
	 *            Valid values are:
     * <ul>
     * <li>air: Build an .air installer application.</li>
     * <li>airi: Build a .airi installer application.</li>
     * <li>native: Build a native installer in the format native to the platform on which the build is performed. When the module is running on a Windows system, the module builds a .exe installer. Otherwise, the module builds a .dmg installer.</li>
     * </ul>
	 */
    public void setPackagetype(String value)
    {
        if (value != null && value.length() > 0)
        {
            // The value is upper-cased before lookup, so "air", "AIR" and "Air" all select the
            // same type.
            m_packageType = IApolloBuildTargetSettings.IPackageType.valueOf(value.toUpperCase());
            if (m_packageType == null)
            {
                // we don't know what package type they want; just ignore it
                log(MessageFormat.format(Messages.getString("ExportReleaseBuildTask.warnIgnorePackageType"), value), Project.MSG_WARN); //$NON-NLS-1$
            }
        }
    }
	

    /**
     * See {@link #setCertificate(String)}.
     * 
     * @param value
     */
	public void setPassword(String value) 
	{
		attributes.put("password", value);
	}

	/**
	 * The name of the Eclipse project being built.<br>
	 * This attribute has no default and must be specified.
	 * 
	 * @param project
	 */
	public void setProject(String project) 
	{
		m_project = project;
	}

	/**
	 * @param publishSource if true, the source code is published with the build
	 * 
	 * <br>
	 * If not specified, defaults to false
	 */
	public void setPublishSource(boolean publishSource) 
	{
		m_publishSource = publishSource;
	}
	
	/**
	 * An alias for 'packagetype'.
	 * 
	 * @param value
	 */
	public void setTarget(String value)
	{
	    setPackagetype(value);
	}

	/**
	 * See {@link #setCertificate(String)}.
	 * 
	 * @param value
	 */
	public void setTimestamp(String value) 
	{
		attributes.put("timestamp", value);
	}

	/**
	 * @param value if true, logs the completion time of the compilation and packaging
	 * 
	 * <br>
	 * Defaults to false
	 */
	public void setVerbose(boolean value) 
	{
		m_verbose = value;
	}

	public void setDynamicAttribute(String name, String value) throws BuildException 
	{
		// Each dynamic attribute is stored under its own name and passed to the release manager
		// with the others.
		attributes.put(name, value);
	}
}
