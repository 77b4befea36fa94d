package com.adobe.flexide.project.multiplatform;

import java.util.HashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Lets a platform handle package and deploy in its own way.
 */
public interface IMultiPlatformExportReleaseHandler 
{
    /**
     * Called with the project and custom options, and may throw CoreException.
     */
    void init(IMultiPlatformActionScriptProject project, HashMap<String, String> customOptions) throws CoreException;
	      
	/**
	 * doPackage - generates an installation file. 
     *
	 * @param  project		      The AIR ActionScript project that contains the build that will be packaged.
     * @param  desc_xml           The AIR application descriptor path.
     * @param  signingOptionsFile Code signing options.
     * @param  customOptionsFile  Custom packaging options.
	 * @param  airFile			  The path of the file that is to be generated.
	 * @param  filesPkg			  The application package container.
	 * @param  monitor			  A monitor for reporting progress and for receiving cancellation notifications.
	 * @return  Status indicating the success of the operation.
	 */
	IStatus doPackage(IMultiPlatformActionScriptProject project, IPath desc_xml, IFile signingOptionsFile, IFile customOptionsFile, IPath airFile, 
			IContainer filesPkg, IProgressMonitor monitor);
    
    /**
     * doDeploy - deploys an adapted installation file.
     * @param  project             The project that contains the build that will be deployed.
     * @param  airFile             The file that will be installed.
     * @param  deviceName          The name of the device the file will be deployed to.
     * @param  monitor             A monitor for reporting progress and for receiving cancellation notifications.
     * @return  Status indicating the success of the operation.
     */
    public IStatus doDeploy(IMultiPlatformActionScriptProject project, IPath airFile,
                                            String deviceName, IProgressMonitor monitor);

}
