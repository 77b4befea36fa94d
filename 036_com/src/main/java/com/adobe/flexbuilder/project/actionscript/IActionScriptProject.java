package com.adobe.flexbuilder.project.actionscript;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;

import java.net.URL;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Represents a Flex/ActionScript IProject.
 * Plays the same role as {@link com.adobe.flexbuilder.mxmlparser.core.IWorkspace}.
 */
public interface IActionScriptProject extends IAdaptable {

	/**
	 * Returns a copy of the project for modification. We don't allow you to directly change this,
	 * but make a copy.
	 * 
	 * @see IActionScriptProjectSettings
	 * @return mutable settings
	 */
	IMutableActionScriptProjectSettings getProjectSettingsClone();

	IActionScriptProjectSettings getProjectSettings();

	void setProjectDescription( IMutableActionScriptProjectSettings resolver, IProgressMonitor monitor ) throws CoreException;

	/**
	 * Web-launchable is a separate property from isLaunchable below.
	 */
	boolean isWebLaunchable();
		
	boolean isLaunchable();
	boolean isLaunchableFile( IFile file );
	/**
	 * Fully qualified class names, not file paths.
	 */
	String[] getLaunchableRootClasses();
	String[] getApplicationRootClasses();
	
	IFile[] getApplicationFiles();
	
	IFile[] getModuleFiles();

	/**
	 * @return the source files of the project's ActionScript workers
	 */
	IFile[] getWorkerFiles();

	/**
	 * @return true if the file is the source of one of the project's workers
	 */
	boolean isWorker(IFile file);
	
	/**
	 * The URL depends on the launch mode, the file being launched and the compile working
	 * directory.
	 */
	URL getDefaultLaunchURL(LaunchMode mode, IFile launchableFile, IContainer compileCwd);
	

	/**
	 * TODO move to getProjectSettings
	 */
	IProject getProject();
	
	/**
	 * Returns an immutable view onto all libraries. It is worth calling this in 
	 * a guarded block. 
	 * @return Immutable library path.
	 */
	public IClassPathEntry[] getLibraryPathFlattened();

	IFile getMainApplication();
	void createMainApplication( IProgressMonitor monitor );

	/**
	 * Gets the main output container, in the current workspace.
	 * @return workspace container
	 */
	IContainer getOutputContainer();
	/**
	 * Output container for one named build target. The overload without an argument gives the main
	 * output container.
	 */
	IContainer getOutputContainer(String buildTarget);
	
	/**
	 * Return output debug html file in current workspace.
	 * @param mainFile Main application file in the current workspace 
	 * @return
	 */
	IFile getOutputDebugHTMLFile( IFile mainFile );
	
	/**
	 * Each output getter maps a workspace application file to its artifact for the matching mode:
	 * debug, release or profile. Release HTML also takes a temporary location.
	 */
	IFile getOutputDebugSWFFile( IFile mainFile );
	
	IFile getOutputReleaseHTMLFile( IFile mainFile, IContainer tempLocation);
	IFile getOutputReleaseSWFFile( IFile mainFile );
	IFile getOutputProfileHTMLFile( IFile mainFile );
	IFile getOutputProfileSWFFile( IFile mainFile );

	IContainer getMainSourceContainer();

	/**
	 * Older name of {@link #getMainSourceContainer()}.
	 */
	default IContainer getSourceContainer()
	{
		return getMainSourceContainer();
	}

	IContainer[] getSourceContainers();
	/**
	 * Maps a source-relative path to a workspace resource. ProjectSourcePathResolver treats a null
	 * return as unresolved.
	 */
	IResource resolveSourcePath(String sourcePath);

	/**
	 * Returns the path relative to the main source folder
	 * @param resource
	 * @return path without leading slash
	 */
	IPath getMainSourceRelativePath( IResource resource );
	
	/**
	 * Returns the path relative to the source folders
	 * @param resource
	 * @return path without leading slash, relative to closest match
	 */
	IPath makeSourceRelativePath( IResource resource );

	/**
	 * True for a container that is itself a source folder. isDescendentOfSourceContainer also
	 * accepts folders nested inside one.
	 */
	boolean isSourceContainer( IContainer container );

	/**
	 * Returns true if project supports binary/source applications.
	 * @return boolean
	 */
	boolean supportsApplications();
	
	/**
	 * Returns true if project supports creation of FXPs.
	 * @return boolean
	 */
	boolean supportsFXP();

	/**
	 * isApplication checks for any application file, while isMainApplication checks only for the
	 * single main one.
	 */
	boolean isApplication( IFile file );
	boolean isMainApplication(IFile file);

	/**
	 * Removes this project model. The effect on resources on disk is not shown here.
	 */
	void remove();
	
	String getDefaultApplicationContents( IPath path );
	/**
	 * The extension used when creating a new application file. Compare
	 * getValidApplicationExtensions, which lists all accepted extensions including the leading
	 * dot.
	 */
	String getDefaultApplicationExtension();

	/**
	 * Returns a list of valid extensions including the leading dot. Always lowercase.
	 * @return Array of unique extensions (with the leading dot)
	 */
	Set<String> getValidApplicationExtensions();

	IFlexSDKFilter getFlexSDKFilter();

	/**
	 * Decides per file whether it opens in the design view.
	 */
	boolean shouldLoadIntoDesignView( IPath path );

	IFile getFile(IPath path) throws CoreException;

	boolean isDescendentOfSourceContainer( IContainer container );
	
	/**
	 * SDK4.0 Unified builder related flag
	 * Checks if the current project is referring to the unified 
	 * builder/sdk or not. This would aid unit tests writers as well.
	 * @return true if it is unified build project. False for pre sdk4 and sdk4otherlang.
	 */
	boolean isSDK4MXOnlyProject();
	
	/**
	 * Checks if the SDK is spark sdk only 
	 * @return True if its SDK4Spark only
	 */
	boolean isSDK4SparkOnlyProject();

	/**
	 * Name of the compiler configuration in use.
	 */
	String getConfigName();
	/**
	 * @return the library path the compiler uses (see
	 *         {@link IActionScriptProjectSettings#computeCompilerLibraryPath()})
	 */
	public IClassPathEntry[] computeCompilerLibraryPath();

	/**
	 * @return true if the file is the source of one of the project's modules
	 */
	public boolean isModule(IFile file);
}
