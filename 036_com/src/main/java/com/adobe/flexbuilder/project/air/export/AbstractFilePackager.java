package com.adobe.flexbuilder.project.air.export;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * AbstractFilePackager is the base class for the classes
 * which create installation files for Apollo projects.
 *
 */
public abstract class AbstractFilePackager implements IPackager
{
    /**
     * The destination file
     */
    protected IPath destination;

    /**
     * The files that will be packaged into the file.
     */
    protected IFile[] filesForExport;

    /**
     * The app descriptor file
     */
    protected IFile appXMLFile;

    /**
     * The root folder for the content files
     */
    protected IPath rootFolder;

    /**
     * The certificate used to sign
     */
    protected IPath certificate;

    /**
     * The password for the certificate (in case of signing)
     */
    protected String certificatePassword;

    /**
     * Timestamp enablement (in case of signing)
     */
    protected boolean timestamp = true;

    /**
     * The datamodel of the Apollo Project
     */
    protected IActionScriptProject project;

    /**
     * Progress Monitor (for packaging operation)
     */
    protected IProgressMonitor monitor;

    /**
     * Returned packager errors are added to this array.
     */
    protected ArrayList<String> packagerErrors;

    /**
     * Only stores the references; nothing is validated or copied here, so callers must not change
     * the array afterwards.
     */
    @Override
    public void init(final IPath destination,
            final IFile[] filesToExport,
            final IFile appXMLFile,
            final IPath rootFolder,
            final IActionScriptProject project)
    {
        this.destination = destination;
        this.filesForExport = filesToExport;
        this.appXMLFile = appXMLFile;
        this.rootFolder = rootFolder;
        this.project = project;
    }

    /**
     * Timestamping defaults to true until this is called.
     */
    @Override
    public void setTimestampEnabled(final boolean enabled)
    {
        this.timestamp = enabled;
    }

    @Override
    public void setCertificate(final IPath certificate)
    {
        this.certificate = certificate;
    }

    @Override
    public void setCertificatePassword(final String password)
    {
        certificatePassword = password;
    }

    @Override
    public void setProgressMonitor(final IProgressMonitor monitor)
    {
        this.monitor = monitor;
    }

    /**
     * Creates the parent directory of the destination if necessary.
     * 
     * @throws IOException
     */
    protected void validateDestination() throws IOException
    {
        // Nothing is done when the destination already exists, even if it is a directory.
        final File file = destination.toFile();
        if (!file.exists())
        {
            final File parentFile = file.getParentFile();

            // A destination with no parent, such as a bare root, cannot be written to, so this
            // fails early.
            if (parentFile == null)
            {
                // Bad parent path
                throw new IOException(Messages.getString("AIRFileCreator.invalidParentPath") + file.toString()); //$NON-NLS-1$
            }

            if (!parentFile.exists())
            {
                // Not exists?: create-it
                boolean b = parentFile.mkdirs();
                // mkdirs returns false both on failure and when another thread created the folder
                // first; either case is reported as an error here.
                if (!b)
                {
                    throw new IOException(Messages.getString("AIRFileCreator.createParentError") + parentFile.toString()); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Makes sure the destination path ends with the given file extension.
     */
    protected void validatePackageExtension(String correctFileExtension)
    {
        // Example: "app.zip" with "air" becomes "app.air", and "app" becomes "app.air". The
        // comparison is case sensitive, so "APP.AIR" is rewritten too.
        final String fileExtension = destination.getFileExtension();
        if (fileExtension == null)
        {
            destination = destination.addFileExtension(correctFileExtension);
        }
        else if (fileExtension.compareTo(correctFileExtension) != 0)
        {
            destination = destination.removeFileExtension();
            destination = destination.addFileExtension(correctFileExtension);
        }
    }

    /**
     * Packagers that take no changes to their command line build the standard package.
     */
    public ArrayList<String> create(AIRPackageParameterModificationHandler parameterModificationHandler) throws CoreException
    {
        return create();
    }

    /**
     * Check if the created file lives inside the project, and
     * if so mark the file as a derived file.
     * 
     * @throws CoreException
     */
    protected void markDerived() throws CoreException
    {
        // The prefix test is on file system locations, so a destination outside the project
        // location is left untouched.
        final IPath projectLocation = project.getProject().getLocation();
        if (projectLocation.isPrefixOf(destination))
        {
            final IContainer project = this.project.getProject();

            final IPath destinationRelative = PathUtils.absoluteToRelative(destination, project.getLocation());
            IFile f = project.getFile(destinationRelative);

            // If the project's location path is the prefix to the installer location, it means
            // that the resource is inside the project and might be a derivative of the project
            // resources.
            f.refreshLocal(IContainer.DEPTH_ZERO, null);

            // setDerived would fail on a resource that does not exist, so it is only called after
            // the refresh finds it.
            if (f.exists())
            {
                f.setDerived(true);
            }
        }
    }
}
