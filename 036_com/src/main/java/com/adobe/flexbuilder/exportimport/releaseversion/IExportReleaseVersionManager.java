package com.adobe.flexbuilder.exportimport.releaseversion;

import com.adobe.flexbuilder.project.air.export.IPackager;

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
     * Builds the release version of the applications of the project.
     * 
     * @param buildRunnableContext -
     *            the context the build runs in (null to run it directly)
     * @param project -
     *            the project to build
     * @param applications -
     *            the applications to build
     * @param outputFolderPath -
     *            the folder the release SWFs are written to
     * @param locale -
     *            the locale to build for, or null for the project's
     * @param publishSource -
     *            whether the application source is published with the release
     * @param publishSourceApp -
     *            the application whose source is published
     * @param publishSourceOutputFolder -
     *            the folder the source is published to
     * @param overwritePublishSourceURL -
     *            whether the view-source URL of the application is replaced
     * @param sourcePublishSet -
     *            options for the sourcePublishSet
     * @param advancedTelemetryPassword -
     *            the password that protects advanced telemetry, or null
     * @return the IStatus of how the build process went.
     */
    public IStatus doBuild(IRunnableContext buildRunnableContext, IActionScriptProject project,
            IFile[] applications, IPath outputFolderPath, String locale, boolean publishSource, IFile publishSourceApp,
            IPath publishSourceOutputFolder, boolean overwritePublishSourceURL, SourcePublishSet sourcePublishSet,
            String advancedTelemetryPassword);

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

    /**
     * Creates the SDK's implementation of the packager interface for the project.
     */
    public <T extends IPackager> T getAIRFileCreator(IActionScriptProject project, Class<T> implementedInterface) throws CoreException;

    /**
     * @return the packager interface that makes packages of the type
     */
    public Class<? extends IPackager> getAIRPackager(IApolloBuildTargetSettings.IPackageType packageType);

    /**
     * Gives the packager what it needs to package the application.
     */
    public void initPackager(IPackager packager, IApolloBuildTargetSettings.IPackageType packageType, IPath destination,
            IActionScriptProject project, IFile application, String applicationName, IFile applicationXml) throws CoreException;
}
