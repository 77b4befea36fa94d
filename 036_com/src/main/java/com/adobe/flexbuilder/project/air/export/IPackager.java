package com.adobe.flexbuilder.project.air.export;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Packaging to create installation files for Apollo
 * projects.
 * 
 */
public interface IPackager
{  
    /**
     * Initialize the packager.
     * 
     * @param destination The destination file of the packaging process.
     * @param files An array of files to include in the package.
     * @param appXMLFile The application descriptor file.
     * @param rootContentFolder The root folder of the package.
     * @param project The Apollo project making the request.
     */
    void init(final IPath destination, final IFile[] files, final IFile appXMLFile, final IPath rootContentFolder, final IActionScriptProject project);
    

    /**
     * Creates the actual package. Returns a list of strings containing any 
     * packager errors encountered.
     * This method can throw a CoreException
     */
    ArrayList<String> create() throws CoreException;

    /**
     * Creates the package with the user's changes to the packaging command line applied.
     */
    ArrayList<String> create(AIRPackageParameterModificationHandler parameterModificationHandler) throws CoreException;
    
    /**
     * 
     * If set to true, will enable timestamping for the installation package
     *
     * @param enabled True enables timestamping.
     */
    void setTimestampEnabled(final boolean enabled);

    /**
     * Sets the certificate used in signing of the package.
     * 
     * @param certificate
     */
    void setCertificate(final IPath certificate);

    /**
     * Sets certificate password used in signing of the package.
     * 
     * @param password
     */
    void setCertificatePassword(final String password);
    
    /**
     * Sets a monitor to report progress to the user.
     */
    void setProgressMonitor(final IProgressMonitor monitor);
}
