package com.adobe.flexbuilder.exportimport.releaseversion;

import com.adobe.flexbuilder.exportimport.releaseversion.sourcepub.SourcePublishSet;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;

import java.util.HashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableContext;

/**
 * The IReleaseVersionManager is responsible for exporting your Flex project as an AIR file. You can think of it as the
 * bridge between all of the steps that makes up the Export Release Version wizard. You shouldn't really need to use any
 * of the methods in this class unless you are modifying this export functionality, partially because going through all
 * the different objects to do the work can be a little bit cumbersome.
 * 
 * 
 */
public interface IExportReleaseVersionManager
{
    /**
     * Initializes this manager's output container. It will determine the correct output container based on the project
     * and package type.
     * 
     * @param asproject -
     *            the IActionScriptProject that will be exported
     * @param packageType -
     *            the package type you are exporting to
     * @param platformValues -
     *            platform specific values
     * @throws CoreException
     */
    
    public void init(IActionScriptProject asproject, IApolloBuildTargetSettings.IPackageType packageType,
            HashMap<String, String> platformValues) throws CoreException;

    /**
     * Builds the project. You might want to call this before doing the actual exporting to, say, make sure that your
     * SWF is successfully built. This method will return an IStatus object that lets you know how it went and tell you
     * any problems it ran into.
     * 
     * @param buildRunnableContext -
     *            the IRunnableContext that will be used in the build process.
     * @param project -
     *            the IActionScriptProject that is building and exporting
     * @param additionalBuildTargets -
     *            additional targets to be built
     * @param outputFolderPath -
     *            the path for the swf to be outputted to
     * @param appName -
     *            the file name of the swf that will be outputted
     * @param isdebug -
     *            whether to build the project with -debug=true or -debug=false
     * @param inApp -
     *            the IFile that is used as the main application swf
     * @param configFile -
     *            the os path to the config file that is used in the build process.
     * @param forceCompilerArguments -
     *            this parameter should remain false for everything but very specific cases. this forces the compiler
     *            arguments to be used in this build process as opposed to just what is saved to the asproject
     * @param sourcePublishSet -
     *            options for the sourcePublishSet
     * @return the IStatus of how the build process went.
     */
    public IStatus doBuild(IRunnableContext buildRunnableContext, IActionScriptProject project,
            IFile[] additionalBuildTargets, IPath outputFolderPath, String appName, boolean isdebug, IFile inApp,
            IPath configFile, boolean forceCompilerArguments, SourcePublishSet sourcePublishSet);

    /**
     * Exports the project. Will use the outputContainer and packageType settings saved in the export wizard if any
     * custom handling is needed. It is recommended that you do a build first before exporting if you want to do some
     * error handling.
     * 
     * @param packageType -
     *            the type of package you want to build
     * @param outputFilePath -
     *            the path for where your AIR file should be outputted to
     * @param actionScriptProject -
     *            the project that will be exported
     * @param inApp -
     *            the IFile that is used as the main application MXML file.
     * @param appNameToPackage -
     *            reference to what the name of the application should be, without the '.air,' '.p12,' '.pfx' extensions
     *            appended.
     * @param monitor -
     *            the IProgressMonitor that will be used in this process
     * @return the IStatus of how the package process went.
     */
    public IStatus doExport(IApolloBuildTargetSettings.IPackageType packageType, IPath outputFilePath,
            IActionScriptProject actionScriptProject, IFile inApp, String appNameToPackage, IProgressMonitor monitor);

    /**
     * gets the output container to be used in the export process.
     */
    public IContainer getOutputContainer();
}
